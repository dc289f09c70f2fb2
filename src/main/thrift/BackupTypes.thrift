// The types whose generated classes are committed in src/main/java/.../thift/ (ETableType,
// STableCell, SBackupConfigResult). This file is only included, never generated: the field ids,
// types and defaults here must match those classes.

namespace java com.dalrovex.messagebackup.thift

include "BackupResult.thrift"

enum ETableType {
  ETT_M_SMS = 1,
  ETT_M_PDU = 2,
  ETT_M_THREADS = 3,
  ETT_M_PART = 4,
  ETT_C_CONTACTS = 5,
  ETT_C_RAWCONTACTS = 6,
  ETT_C_DATA = 7,
  ETT_C_CANONICALADDRESSES = 8,
  ETT_C_GROUPS = 9,
  ETT_M_PENDING = 10,
  ETT_C_SETTINGS = 11,
  ETT_M_DRAFT = 12,
  ETT_P_SIMINFO = 13,
  ETT_M_THREADSSMS = 14,
  ETT_M_IMFT = 15,
  ETT_M_IMFTFILE = 16,
  ETT_M_IMTHUMBNAIL = 17,
  ETT_M_IMCHATS = 18,
  ETT_M_THREADS2 = 19,
  ETT_M_IMTHREADS = 20,
  ETT_TEST = 21,
}

// One cursor cell. ColType is the Cursor.FIELD_TYPE_* of the column (1 int, 2 float, 3 string,
// 4 blob), and the Data* field of that type carries the value.
struct STableCell {
  1: i32 ColIndex = 0,
  2: i32 RowIndex = 0,
  3: i32 ColType = 0,
  4: string ColName = "",
  5: bool DataBool = false,
  6: i64 DataInt = 0,
  7: double DataDouble = 0.0,
  8: string DataString = "",
  9: binary DataBlob,
}

struct SBackupConfigResult {
  1: BackupResult.SResult CommandResult,
  2: bool ignoreMMS,
  3: i32 protocolversion,
  4: i32 servertype,
}
