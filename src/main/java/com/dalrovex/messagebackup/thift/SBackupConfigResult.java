/*
 * Holds one record of four values, a nested SResult plus a boolean and two 32-bit integers, and
 * moves it to and from Apache Thrift protocols. The three primitive fields record whether they are
 * present in a small byte of bit flags, while the nested SResult counts as present whenever it is
 * non-null. read and write pick one of two encodings. The standard scheme writes tagged fields
 * followed by a stop marker. The tuple scheme writes a 4-bit presence mask followed by only the
 * present values. Java serialization goes through the same write and read over a compact protocol,
 * and equals, hashCode and compareTo work on field values.
 */
package com.dalrovex.messagebackup.thift;

import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

/**
 * Implementing TBase lets generic Thrift code reach each field through the _Fields ids, and the
 * Comparable ordering comes from compareTo further down.
 */
@SuppressWarnings("all") public class SBackupConfigResult implements org.apache.thrift.TBase<SBackupConfigResult, SBackupConfigResult._Fields>, java.io.Serializable, Cloneable, Comparable<SBackupConfigResult> {
  /**
   * The standard scheme passes this descriptor to writeStructBegin; only the field descriptors
   * below carry ids that a reader matches on.
   */
  private static final org.apache.thrift.protocol.TStruct STRUCT_DESC = new org.apache.thrift.protocol.TStruct("SBackupConfigResult");

  /**
   * Id 1 with wire type STRUCT. The standard reader matches on this id and type, not on the name,
   * so changing an id breaks compatibility with data already written.
   */
  private static final org.apache.thrift.protocol.TField COMMAND_RESULT_FIELD_DESC = new org.apache.thrift.protocol.TField("CommandResult", org.apache.thrift.protocol.TType.STRUCT, (short)1);
  private static final org.apache.thrift.protocol.TField IGNORE_MMS_FIELD_DESC = new org.apache.thrift.protocol.TField("ignoreMMS", org.apache.thrift.protocol.TType.BOOL, (short)2);
  private static final org.apache.thrift.protocol.TField PROTOCOLVERSION_FIELD_DESC = new org.apache.thrift.protocol.TField("protocolversion", org.apache.thrift.protocol.TType.I32, (short)3);
  private static final org.apache.thrift.protocol.TField SERVERTYPE_FIELD_DESC = new org.apache.thrift.protocol.TField("servertype", org.apache.thrift.protocol.TType.I32, (short)4);

  /**
   * Both factories are shared statically; read and write choose between them from the protocol's
   * scheme class on every call.
   */
  private static final SchemeFactory STANDARD_SCHEME_FACTORY = new SBackupConfigResultStandardSchemeFactory();
  private static final SchemeFactory TUPLE_SCHEME_FACTORY = new SBackupConfigResultTupleSchemeFactory();

  /**
   * Absent exactly when null; this field has no bit in __isset_bitfield.
   */
  public SResult CommandResult;
  /**
   * Assigning these public primitives directly does not set their isset bits, so the tuple writer
   * and compareTo still treat them as absent until a setter or set...IsSet(true) is called.
   */
  public boolean ignoreMMS;
  public int protocolversion;
  public int servertype;

  /** The set of fields this struct contains, along with convenience methods for finding and manipulating them. */
  public enum _Fields implements org.apache.thrift.TFieldIdEnum {
    COMMAND_RESULT((short)1, "CommandResult"),
    IGNORE_MMS((short)2, "ignoreMMS"),
    PROTOCOLVERSION((short)3, "protocolversion"),
    SERVERTYPE((short)4, "servertype");

    /**
     * Filled once in the static block below from each constant's field name; findByName is an
     * exact, case-sensitive lookup in this map.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();

    static {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    public static _Fields findByThriftId(int fieldId) {
      // The ids here must stay in step with the TField descriptors and with the switch in the
      // standard reader.
      switch(fieldId) {
        case 1: // COMMAND_RESULT
          return COMMAND_RESULT;
        case 2: // IGNORE_MMS
          return IGNORE_MMS;
        case 3: // PROTOCOLVERSION
          return PROTOCOLVERSION;
        case 4: // SERVERTYPE
          return SERVERTYPE;
        default:
          // An unknown id yields null rather than an exception; fieldForId passes that null
          // straight back to its caller.
          return null;
      }
    }

    /**
     * Find the _Fields constant that matches fieldId, throwing an exception
     * if it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      // Wraps the lookup for callers that treat an unknown id as an error.
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
      return fields;
    }

    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    public static _Fields findByName(String name) {
      // For example, "CommandResult" finds COMMAND_RESULT, while "commandResult" returns null.
      return byName.get(name);
    }

    private final short _thriftId;
    private final String _fieldName;

    _Fields(short thriftId, String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }

    public short getThriftFieldId() {
      return _thriftId;
    }

    public String getFieldName() {
      return _fieldName;
    }
  }

  // isset id assignments
  private static final int __IGNOREMMS_ISSET_ID = 0;
  /**
   * Bit positions inside __isset_bitfield. After setIgnoreMMS and setServertype only bits 0 and 2
   * are set, so the byte holds 0b101, which is 5.
   */
  private static final int __PROTOCOLVERSION_ISSET_ID = 1;
  private static final int __SERVERTYPE_ISSET_ID = 2;
  private byte __isset_bitfield = 0;
  /**
   * Read-only after class initialisation; the static block also registers it with FieldMetaData
   * under this class.
   */
  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(_Fields.class);
    // DEFAULT requirement means neither required nor optional, so validate never checks that any
    // field is present.
    tmpMap.put(_Fields.COMMAND_RESULT, new FieldMetaData("CommandResult", org.apache.thrift.TFieldRequirementType.DEFAULT,
        new StructMetaData(org.apache.thrift.protocol.TType.STRUCT, SResult.class)));
    tmpMap.put(_Fields.IGNORE_MMS, new FieldMetaData("ignoreMMS", org.apache.thrift.TFieldRequirementType.DEFAULT,
        new FieldValueMetaData(org.apache.thrift.protocol.TType.BOOL)));
    tmpMap.put(_Fields.PROTOCOLVERSION, new FieldMetaData("protocolversion", org.apache.thrift.TFieldRequirementType.DEFAULT,
        new FieldValueMetaData(org.apache.thrift.protocol.TType.I32)));
    tmpMap.put(_Fields.SERVERTYPE, new FieldMetaData("servertype", org.apache.thrift.TFieldRequirementType.DEFAULT,
        new FieldValueMetaData(org.apache.thrift.protocol.TType.I32)));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(SBackupConfigResult.class, metaDataMap);
  }

  /**
   * Leaves CommandResult null and every isset bit clear.
   */
  public SBackupConfigResult() {
  }

  /**
   * Marks all three primitives present; CommandResult counts as present only if the argument
   * passed in is non-null.
   */
  public SBackupConfigResult(
    SResult CommandResult,
    boolean ignoreMMS,
    int protocolversion,
    int servertype)
  {
    this();
    this.CommandResult = CommandResult;
    this.ignoreMMS = ignoreMMS;
    setIgnoreMMSIsSet(true);
    this.protocolversion = protocolversion;
    setProtocolversionIsSet(true);
    this.servertype = servertype;
    setServertypeIsSet(true);
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public SBackupConfigResult(SBackupConfigResult other) {
    // Copying the whole byte keeps the presence flags identical to those of the source.
    __isset_bitfield = other.__isset_bitfield;
    if (other.isSetCommandResult()) {
      // Builds a new SResult through its copy constructor instead of sharing the source's
      // reference.
      this.CommandResult = new SResult(other.CommandResult);
    }
    this.ignoreMMS = other.ignoreMMS;
    this.protocolversion = other.protocolversion;
    this.servertype = other.servertype;
  }

  public SBackupConfigResult deepCopy() {
    return new SBackupConfigResult(this);
  }

  @Override
  public void clear() {
    // Returns the object to the same state the no-argument constructor produces: all flags clear,
    // primitives zero or false.
    this.CommandResult = null;
    setIgnoreMMSIsSet(false);
    this.ignoreMMS = false;
    setProtocolversionIsSet(false);
    this.protocolversion = 0;
    setServertypeIsSet(false);
    this.servertype = 0;
  }

  public SResult getCommandResult() {
    return this.CommandResult;
  }

  /**
   * Returns this so that calls can be chained.
   */
  public SBackupConfigResult setCommandResult(SResult CommandResult) {
    this.CommandResult = CommandResult;
    return this;
  }

  public void unsetCommandResult() {
    this.CommandResult = null;
  }

  /** Returns true if field CommandResult is set (has been assigned a value) and false otherwise */
  public boolean isSetCommandResult() {
    return this.CommandResult != null;
  }

  /**
   * Passing true does nothing, because presence follows the reference; the readers call it after
   * assigning a new SResult.
   */
  public void setCommandResultIsSet(boolean value) {
    if (!value) {
      this.CommandResult = null;
    }
  }

  public boolean isIgnoreMMS() {
    return this.ignoreMMS;
  }

  public SBackupConfigResult setIgnoreMMS(boolean ignoreMMS) {
    this.ignoreMMS = ignoreMMS;
    // Setting the value also marks it present, which matters for the tuple writer and for
    // compareTo.
    setIgnoreMMSIsSet(true);
    return this;
  }

  /**
   * Only clears the flag; the stored value stays, the getter still returns it, and equals still
   * compares it.
   */
  public void unsetIgnoreMMS() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __IGNOREMMS_ISSET_ID);
  }

  /** Returns true if field ignoreMMS is set (has been assigned a value) and false otherwise */
  public boolean isSetIgnoreMMS() {
    return EncodingUtils.testBit(__isset_bitfield, __IGNOREMMS_ISSET_ID);
  }

  /**
   * EncodingUtils.setBit sets the bit when value is true and clears it when false, leaving the
   * other two bits untouched.
   */
  public void setIgnoreMMSIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __IGNOREMMS_ISSET_ID, value);
  }

  public int getProtocolversion() {
    return this.protocolversion;
  }

  public SBackupConfigResult setProtocolversion(int protocolversion) {
    this.protocolversion = protocolversion;
    setProtocolversionIsSet(true);
    return this;
  }

  public void unsetProtocolversion() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __PROTOCOLVERSION_ISSET_ID);
  }

  /** Returns true if field protocolversion is set (has been assigned a value) and false otherwise */
  public boolean isSetProtocolversion() {
    return EncodingUtils.testBit(__isset_bitfield, __PROTOCOLVERSION_ISSET_ID);
  }

  public void setProtocolversionIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __PROTOCOLVERSION_ISSET_ID, value);
  }

  public int getServertype() {
    return this.servertype;
  }

  public SBackupConfigResult setServertype(int servertype) {
    this.servertype = servertype;
    setServertypeIsSet(true);
    return this;
  }

  public void unsetServertype() {
    __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __SERVERTYPE_ISSET_ID);
  }

  /** Returns true if field servertype is set (has been assigned a value) and false otherwise */
  public boolean isSetServertype() {
    return EncodingUtils.testBit(__isset_bitfield, __SERVERTYPE_ISSET_ID);
  }

  public void setServertypeIsSet(boolean value) {
    __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __SERVERTYPE_ISSET_ID, value);
  }

  /**
   * A null value unsets the field. A non-null value is cast to SResult, Boolean or Integer and
   * then unboxed, so a value of the wrong type throws ClassCastException.
   */
  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
    case COMMAND_RESULT:
      if (value == null) {
        unsetCommandResult();
      } else {
        setCommandResult((SResult)value);
      }
      break;

    case IGNORE_MMS:
      if (value == null) {
        unsetIgnoreMMS();
      } else {
        setIgnoreMMS((Boolean)value);
      }
      break;

    case PROTOCOLVERSION:
      if (value == null) {
        unsetProtocolversion();
      } else {
        setProtocolversion((Integer)value);
      }
      break;

    case SERVERTYPE:
      if (value == null) {
        unsetServertype();
      } else {
        setServertype((Integer)value);
      }
      break;

    }
  }

  /**
   * Returns the stored value boxed, whether or not the field is marked present.
   */
  public Object getFieldValue(_Fields field) {
    // Switching on a null field throws NullPointerException before any case is reached.
    switch (field) {
    case COMMAND_RESULT:
      return getCommandResult();

    case IGNORE_MMS:
      return isIgnoreMMS();

    case PROTOCOLVERSION:
      return getProtocolversion();

    case SERVERTYPE:
      return getServertype();

    }
    // Unreachable for the four constants; only reached if a constant were added without a matching
    // case.
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  public boolean isSet(_Fields field) {
    // Unlike getFieldValue, a null field here fails with IllegalArgumentException.
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case COMMAND_RESULT:
      return isSetCommandResult();
    case IGNORE_MMS:
      return isSetIgnoreMMS();
    case PROTOCOLVERSION:
      return isSetProtocolversion();
    case SERVERTYPE:
      return isSetServertype();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    // Delegates to the typed overload; any other type, including a subclass-free mismatch, returns
    // false.
    if (that instanceof SBackupConfigResult)
      return this.equals((SBackupConfigResult)that);
    return false;
  }

  public boolean equals(SBackupConfigResult that) {
    if (that == null)
      return false;
    if (this == that)
      return true;

    // CommandResult must be present on both sides or absent on both; when both are present they
    // are compared with SResult.equals.
    boolean this_present_CommandResult = this.isSetCommandResult();
    boolean that_present_CommandResult = that.isSetCommandResult();
    if (this_present_CommandResult || that_present_CommandResult) {
      if (!(this_present_CommandResult && that_present_CommandResult))
        return false;
      if (!this.CommandResult.equals(that.CommandResult))
        return false;
    }

    // The primitives are compared by value alone, with no regard to their isset bits.
    if (this.ignoreMMS != that.ignoreMMS)
      return false;

    if (this.protocolversion != that.protocolversion)
      return false;

    if (this.servertype != that.servertype)
      return false;

    return true;
  }

  @Override
  public int hashCode() {
    int hashCode = 1;

    // A present CommandResult adds 131071 and an absent one adds 524287. With it absent, the first
    // step gives 1 * 8191 + 524287 = 532478. Later steps overflow int and wrap, which does not
    // matter because equal fields still give equal hashes.
    hashCode = hashCode * 8191 + ((isSetCommandResult()) ? 131071 : 524287);
    if (isSetCommandResult())
      hashCode = hashCode * 8191 + CommandResult.hashCode();

    // Follows the same rule as equals: only the value of ignoreMMS is mixed in, not its flag.
    hashCode = hashCode * 8191 + ((ignoreMMS) ? 131071 : 524287);

    hashCode = hashCode * 8191 + protocolversion;

    hashCode = hashCode * 8191 + servertype;

    return hashCode;
  }

  @Override
  public int compareTo(SBackupConfigResult other) {
    // Objects of different classes are ordered by class name before any field is looked at.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;

    // Boolean ordering puts false before true, so an object without a field sorts before one that
    // has it. Unlike equals, this ordering uses the isset bits of all four fields.
    lastComparison = Boolean.valueOf(isSetCommandResult()).compareTo(other.isSetCommandResult());
    if (lastComparison != 0) {
      return lastComparison;
    }
    // Values are compared only when both sides have the field, since the flag comparison above has
    // already returned if they differed.
    if (isSetCommandResult()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.CommandResult, other.CommandResult);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetIgnoreMMS()).compareTo(other.isSetIgnoreMMS());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetIgnoreMMS()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.ignoreMMS, other.ignoreMMS);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetProtocolversion()).compareTo(other.isSetProtocolversion());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetProtocolversion()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.protocolversion, other.protocolversion);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    lastComparison = Boolean.valueOf(isSetServertype()).compareTo(other.isSetServertype());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetServertype()) {
      lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.servertype, other.servertype);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  /**
   * Returns null for an id outside 1 to 4.
   */
  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }

  /**
   * Any protocol whose scheme is not StandardScheme is sent to the tuple scheme, which then casts
   * it to TTupleProtocol.
   */
  public void read(org.apache.thrift.protocol.TProtocol iprot) throws org.apache.thrift.TException {
    // any scheme other than the standard one is handled by the tuple scheme
    (StandardScheme.class.equals(iprot.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme().read(iprot, this);
  }

  public void write(org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException {
    (StandardScheme.class.equals(oprot.getScheme()) ? STANDARD_SCHEME_FACTORY : TUPLE_SCHEME_FACTORY).getScheme().write(oprot, this);
  }

  @Override
  public String toString() {
    // Prints every value whether or not it is marked present; a null CommandResult is shown as the
    // text null.
    StringBuilder sb = new StringBuilder("SBackupConfigResult(");

    sb.append("CommandResult:");
    if (this.CommandResult == null) {
      sb.append("null");
    } else {
      sb.append(this.CommandResult);
    }
    sb.append(", ");
    sb.append("ignoreMMS:");
    sb.append(this.ignoreMMS);
    sb.append(", ");
    sb.append("protocolversion:");
    sb.append(this.protocolversion);
    sb.append(", ");
    sb.append("servertype:");
    sb.append(this.servertype);
    sb.append(")");
    return sb.toString();
  }

  /**
   * Only checks the nested SResult, because no field here is required.
   */
  public void validate() throws org.apache.thrift.TException {
    // check for sub-struct validity
    if (CommandResult != null) {
      CommandResult.validate();
    }
  }

  /**
   * Java serialization writes the Thrift compact encoding to the stream, and any TException is
   * rethrown as IOException.
   */
  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
    try {
      write(new org.apache.thrift.protocol.TCompactProtocol(new org.apache.thrift.transport.TIOStreamTransport(out)));
    } catch (org.apache.thrift.TException te) {
      throw new java.io.IOException(te);
    }
  }

  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
    try {
      // java serialization doesn't call the default constructor, so the isset flags are reset here
      __isset_bitfield = 0;
      // Reuses the Thrift readers, so the stream must hold what writeObject wrote.
      read(new org.apache.thrift.protocol.TCompactProtocol(new org.apache.thrift.transport.TIOStreamTransport(in)));
    } catch (org.apache.thrift.TException te) {
      throw new java.io.IOException(te);
    }
  }

  private static class SBackupConfigResultStandardSchemeFactory implements SchemeFactory {
    public SBackupConfigResultStandardScheme getScheme() {
      return new SBackupConfigResultStandardScheme();
    }
  }

  private static class SBackupConfigResultStandardScheme extends StandardScheme<SBackupConfigResult> {

    /**
     * Reads tagged fields until a STOP field. A known id arriving with the wrong wire type is
     * skipped, leaving the earlier value and flag in place, and unknown ids are skipped so that
     * input with extra fields still parses.
     */
    public void read(org.apache.thrift.protocol.TProtocol iprot, SBackupConfigResult struct) throws org.apache.thrift.TException {
      org.apache.thrift.protocol.TField schemeField;
      iprot.readStructBegin();
      while (true)
      {
        schemeField = iprot.readFieldBegin();
        if (schemeField.type == org.apache.thrift.protocol.TType.STOP) { 
          break;
        }
        switch (schemeField.id) {
          case 1: // COMMAND_RESULT
            if (schemeField.type == org.apache.thrift.protocol.TType.STRUCT) {
              // A fresh SResult replaces any existing one before it reads its own fields.
              struct.CommandResult = new SResult();
              struct.CommandResult.read(iprot);
              struct.setCommandResultIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 2: // IGNORE_MMS
            if (schemeField.type == org.apache.thrift.protocol.TType.BOOL) {
              struct.ignoreMMS = iprot.readBool();
              struct.setIgnoreMMSIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 3: // PROTOCOLVERSION
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.protocolversion = iprot.readI32();
              struct.setProtocolversionIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          case 4: // SERVERTYPE
            if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
              struct.servertype = iprot.readI32();
              struct.setServertypeIsSet(true);
            } else { 
              org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          default:
            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
        }
        // Every field, whether read or skipped, is closed before the next tag is read.
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      // Validation runs only after the stop marker, so a nested SResult is checked after the whole
      // struct has been read.
      struct.validate();
    }

    public void write(org.apache.thrift.protocol.TProtocol oprot, SBackupConfigResult struct) throws org.apache.thrift.TException {
      // Validation runs before anything is written, so a failure leaves the output untouched.
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      // A null CommandResult is left out entirely, while the three primitives below are always
      // written, even when unset. A standard-scheme round trip therefore comes back with all three
      // flags set.
      if (struct.CommandResult != null) {
        oprot.writeFieldBegin(COMMAND_RESULT_FIELD_DESC);
        struct.CommandResult.write(oprot);
        oprot.writeFieldEnd();
      }
      oprot.writeFieldBegin(IGNORE_MMS_FIELD_DESC);
      oprot.writeBool(struct.ignoreMMS);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(PROTOCOLVERSION_FIELD_DESC);
      oprot.writeI32(struct.protocolversion);
      oprot.writeFieldEnd();
      oprot.writeFieldBegin(SERVERTYPE_FIELD_DESC);
      oprot.writeI32(struct.servertype);
      oprot.writeFieldEnd();
      // The stop field is what ends the reader's loop.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

  private static class SBackupConfigResultTupleSchemeFactory implements SchemeFactory {
    public SBackupConfigResultTupleScheme getScheme() {
      return new SBackupConfigResultTupleScheme();
    }
  }

  private static class SBackupConfigResultTupleScheme extends TupleScheme<SBackupConfigResult> {

    @Override
    public void write(org.apache.thrift.protocol.TProtocol prot, SBackupConfigResult struct) throws org.apache.thrift.TException {
      // This cast fails with ClassCastException if a protocol that is not a TTupleProtocol arrives
      // here.
      org.apache.thrift.protocol.TTupleProtocol oprot = (org.apache.thrift.protocol.TTupleProtocol) prot;
      // Bit i stands for field id i + 1. With only protocolversion and servertype set, bits 2 and
      // 3 are set and only those two integers follow the mask.
      BitSet optionals = new BitSet();
      if (struct.isSetCommandResult()) {
        optionals.set(0);
      }
      if (struct.isSetIgnoreMMS()) {
        optionals.set(1);
      }
      if (struct.isSetProtocolversion()) {
        optionals.set(2);
      }
      if (struct.isSetServertype()) {
        optionals.set(3);
      }
      // The width of 4 must match readBitSet(4) on the reading side, and the values after it go
      // out in id order, which the reader relies on.
      oprot.writeBitSet(optionals, 4);
      if (struct.isSetCommandResult()) {
        struct.CommandResult.write(oprot);
      }
      if (struct.isSetIgnoreMMS()) {
        oprot.writeBool(struct.ignoreMMS);
      }
      if (struct.isSetProtocolversion()) {
        oprot.writeI32(struct.protocolversion);
      }
      if (struct.isSetServertype()) {
        oprot.writeI32(struct.servertype);
      }
    }

    @Override
    public void read(org.apache.thrift.protocol.TProtocol prot, SBackupConfigResult struct) throws org.apache.thrift.TException {
      org.apache.thrift.protocol.TTupleProtocol iprot = (org.apache.thrift.protocol.TTupleProtocol) prot;
      // Fields missing from the mask keep whatever value and flag the target already had, because
      // the struct is not cleared first.
      BitSet incoming = iprot.readBitSet(4);
      if (incoming.get(0)) {
        // Read in the same id order the writer used; reading out of order would misread every
        // value that follows.
        struct.CommandResult = new SResult();
        struct.CommandResult.read(iprot);
        struct.setCommandResultIsSet(true);
      }
      if (incoming.get(1)) {
        struct.ignoreMMS = iprot.readBool();
        struct.setIgnoreMMSIsSet(true);
      }
      if (incoming.get(2)) {
        struct.protocolversion = iprot.readI32();
        struct.setProtocolversionIsSet(true);
      }
      if (incoming.get(3)) {
        struct.servertype = iprot.readI32();
        struct.setServertypeIsSet(true);
      }
    }
  }

}
