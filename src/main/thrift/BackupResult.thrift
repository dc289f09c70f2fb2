// The result every ThriftBackup call answers with. Generated into the app (SResult, EResultType).
// It has a file of its own because SBackupConfigResult in BackupTypes.thrift embeds SResult and
// the service file includes BackupTypes.thrift: thrift cannot follow an include cycle.

namespace java com.dalrovex.messagebackup.thift

// The numbers are the wire values; the app only compares the constants, so they are chosen here
// and must stay as they are once a program on the other side uses them.
enum EResultType {
  ASTSuccess = 1,
  ASTUpdate = 2,
  ASTErrorContinue = 3,
  ASTErrorBreak = 4,
}

struct SResult {
  1: EResultType ResultType,
  2: string ResultString,
}
