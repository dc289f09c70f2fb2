package com.dalrovex.messagebackup.thift;

import org.apache.thrift.TEnum;

/**
 * Each constant's number is its wire value, so renumbering or reusing one breaks reading data
 * already written. Values run 1 to 21 with no gaps.
 */
public enum ETableType implements TEnum {
  ETT_M_SMS(1),
  ETT_M_PDU(2),
  ETT_M_THREADS(3),
  ETT_M_PART(4),
  ETT_C_CONTACTS(5),
  ETT_C_RAWCONTACTS(6),
  ETT_C_DATA(7),
  ETT_C_CANONICALADDRESSES(8),
  ETT_C_GROUPS(9),
  ETT_M_PENDING(10),
  ETT_C_SETTINGS(11),
  ETT_M_DRAFT(12),
  ETT_P_SIMINFO(13),
  ETT_M_THREADSSMS(14),
  ETT_M_IMFT(15),
  ETT_M_IMFTFILE(16),
  ETT_M_IMTHUMBNAIL(17),
  ETT_M_IMCHATS(18),
  ETT_M_THREADS2(19),
  ETT_M_IMTHREADS(20),
  ETT_TEST(21);

  /**
   * This differs from ordinal(): ETT_M_SMS has ordinal 0 but value 1, so encode with getValue.
   */
  private final int value;

  private ETableType(int value) {
    this.value = value;
  }

  /**
   * Get the integer value of this enum value, as defined in the Thrift IDL.
   */
  public int getValue() {
    return value;
  }

  /**
   * Find a the enum type by its integer value, as defined in the Thrift IDL.
   * @return null if the value is not found.
   */
  public static ETableType findByValue(int value) { 
    // A constant added above without a matching case here decodes as null.
    switch (value) {
      case 1:
        return ETT_M_SMS;
      case 2:
        return ETT_M_PDU;
      case 3:
        return ETT_M_THREADS;
      case 4:
        return ETT_M_PART;
      case 5:
        return ETT_C_CONTACTS;
      case 6:
        return ETT_C_RAWCONTACTS;
      case 7:
        return ETT_C_DATA;
      case 8:
        return ETT_C_CANONICALADDRESSES;
      case 9:
        return ETT_C_GROUPS;
      case 10:
        return ETT_M_PENDING;
      case 11:
        return ETT_C_SETTINGS;
      case 12:
        return ETT_M_DRAFT;
      case 13:
        return ETT_P_SIMINFO;
      case 14:
        return ETT_M_THREADSSMS;
      case 15:
        return ETT_M_IMFT;
      case 16:
        return ETT_M_IMFTFILE;
      case 17:
        return ETT_M_IMTHUMBNAIL;
      case 18:
        return ETT_M_IMCHATS;
      case 19:
        return ETT_M_THREADS2;
      case 20:
        return ETT_M_IMTHREADS;
      case 21:
        return ETT_TEST;
      // Unknown numbers such as 0 or 22 give null rather than an exception, so callers must check.
      default:
        return null;
    }
  }
}
