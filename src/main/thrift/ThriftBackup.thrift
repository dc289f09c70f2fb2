// The service the desktop program serves and the phone calls. The control calls
// (SendADeviceInfo, GetBackupConfig, Offline) go over TBinaryProtocol to port P, the data calls
// over TCompactProtocol to port P+1, both unframed. Argument ids and the results of the calls
// whose answer the app ignores are chosen here: every call answers an SResult.

namespace java com.dalrovex.messagebackup.thift

include "BackupResult.thrift"
include "BackupTypes.thrift"

service ThriftBackup {
  BackupResult.SResult SendADeviceInfo(1: map<string, string> infos, 2: bool ignoreNotifyUpdate),
  BackupTypes.SBackupConfigResult GetBackupConfig(),
  BackupResult.SResult Offline(1: i32 processId),

  BackupResult.SResult BackupStart(1: i32 totalCount),
  BackupResult.SResult SendTableStart2(1: BackupTypes.ETableType tableType, 2: bool isRetry),
  BackupResult.SResult SendTableRow(1: map<i32, BackupTypes.STableCell> row),
  BackupResult.SResult SendTableRows(1: map<i32, map<i32, BackupTypes.STableCell>> rows),
  BackupResult.SResult SendFileChunk(1: string fileName, 2: i32 chunkIndex, 3: i32 chunkCount, 4: binary data),
  BackupResult.SResult SendFileChunk2(1: string fileName, 2: i32 chunkIndex, 3: i32 chunkCount, 4: binary data),
  BackupResult.SResult BackupFinish(1: bool complete),

  BackupResult.SResult BackupStartWhatsapp(1: i32 reserved, 2: i32 waType, 3: string key64Digit, 4: string firstDbPath),
  BackupResult.SResult BackupFinishWhatsapp(1: bool success, 2: string key64Digit),

  BackupResult.SResult SendLog(1: string logText),
}
