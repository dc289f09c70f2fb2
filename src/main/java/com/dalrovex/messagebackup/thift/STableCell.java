/*
 * Holds one record of nine fields for Thrift transport: two int indexes, an int type code, a name
 * string, and five value slots of different kinds (boolean, 64-bit integer, double, string and
 * binary). Callers fill it through chained setters or the public fields, then write or read it
 * through a TProtocol, where scheme() chooses the tagged standard encoding or the compact tuple
 * encoding. Presence of the six primitive fields is tracked as bits in one shared byte, while the
 * three object fields count as present when they are non-null. equals, hashCode and compareTo all
 * walk the fields in field-id order. Java serialization is routed through the compact protocol.
 */
package com.dalrovex.messagebackup.thift;

/**
 * Each value field has a getter, a chaining setter, an unset method and an isSet test, plus the
 * generic _Fields-driven accessors that Thrift tooling uses.
 */
public class STableCell implements
        org.apache.thrift.TBase<STableCell, STableCell._Fields>, java.io.Serializable, Cloneable, Comparable<STableCell> {
    /**
     * The struct name passed to writeStructBegin by the standard scheme.
     */
    private static final org.apache.thrift.protocol.TStruct STRUCT_DESC = new org.apache.thrift.protocol.TStruct(
            "STableCell");

    /**
     * Each descriptor pairs a wire name with a wire type and a field id. The ids 1 to 9 must match
     * the cases in _Fields.findByThriftId and in the standard reader's switch, or fields are
     * skipped on read.
     */
    private static final org.apache.thrift.protocol.TField COL_INDEX_FIELD_DESC = new org.apache.thrift.protocol.TField(
            "ColIndex", org.apache.thrift.protocol.TType.I32, (short) 1);
    private static final org.apache.thrift.protocol.TField ROW_INDEX_FIELD_DESC = new org.apache.thrift.protocol.TField(
            "RowIndex", org.apache.thrift.protocol.TType.I32, (short) 2);
    private static final org.apache.thrift.protocol.TField COL_TYPE_FIELD_DESC = new org.apache.thrift.protocol.TField(
            "ColType", org.apache.thrift.protocol.TType.I32, (short) 3);
    private static final org.apache.thrift.protocol.TField COL_NAME_FIELD_DESC = new org.apache.thrift.protocol.TField(
            "ColName", org.apache.thrift.protocol.TType.STRING, (short) 4);
    private static final org.apache.thrift.protocol.TField DATA_BOOL_FIELD_DESC = new org.apache.thrift.protocol.TField(
            "DataBool", org.apache.thrift.protocol.TType.BOOL, (short) 5);
    private static final org.apache.thrift.protocol.TField DATA_INT_FIELD_DESC = new org.apache.thrift.protocol.TField(
            "DataInt", org.apache.thrift.protocol.TType.I64, (short) 6);
    private static final org.apache.thrift.protocol.TField DATA_DOUBLE_FIELD_DESC = new org.apache.thrift.protocol.TField(
            "DataDouble", org.apache.thrift.protocol.TType.DOUBLE, (short) 7);
    private static final org.apache.thrift.protocol.TField DATA_STRING_FIELD_DESC = new org.apache.thrift.protocol.TField(
            "DataString", org.apache.thrift.protocol.TType.STRING, (short) 8);
    /**
     * Binary data travels with the STRING wire type. The standard reader tells it apart from a
     * text string only by field id 9, which routes it to readBinary.
     */
    private static final org.apache.thrift.protocol.TField DATA_BLOB_FIELD_DESC = new org.apache.thrift.protocol.TField(
            "DataBlob", org.apache.thrift.protocol.TType.STRING, (short) 9);

    /**
     * Both factories are shared by all instances. scheme() picks one per call, based on the
     * protocol it is handed.
     */
    private static final org.apache.thrift.scheme.SchemeFactory STANDARD_SCHEME_FACTORY = new STableCellStandardSchemeFactory();
    private static final org.apache.thrift.scheme.SchemeFactory TUPLE_SCHEME_FACTORY = new STableCellTupleSchemeFactory();

    /**
     * The fields are public, so direct assignment is possible, but it bypasses the isset bits for
     * the six primitives. isSetX and the tuple scheme then still report them as absent.
     */
    public int ColIndex;
    public int RowIndex;
    public int ColType;
    /**
     * For ColName, DataString and DataBlob, null means "not set". No bit is kept for them.
     */
    public java.lang.String ColName;
    public boolean DataBool;
    public long DataInt;
    public double DataDouble;
    public java.lang.String DataString;
    /**
     * The no-arg constructor leaves this null, so a fresh cell has no blob and isSetDataBlob is
     * false.
     */
    public java.nio.ByteBuffer DataBlob;

    /**
     * The set of fields this struct contains, along with convenience methods
     * for finding and manipulating them.
     */
    public enum _Fields implements org.apache.thrift.TFieldIdEnum {
        COL_INDEX((short) 1, "ColIndex"),
        ROW_INDEX((short) 2, "RowIndex"),
        COL_TYPE((short) 3, "ColType"),
        COL_NAME((short) 4, "ColName"),
        DATA_BOOL((short) 5, "DataBool"),
        DATA_INT((short) 6, "DataInt"),
        DATA_DOUBLE((short) 7, "DataDouble"),
        DATA_STRING((short) 8, "DataString"),
        DATA_BLOB((short) 9, "DataBlob");

        /**
         * Filled once in the static block from every constant's wire name, so lookups are exact
         * and case-sensitive: "ColIndex" finds COL_INDEX, "colindex" finds nothing.
         */
        private static final java.util.Map<java.lang.String, _Fields> byName = new java.util.HashMap<java.lang.String, _Fields>();

        static {
            for (_Fields field : java.util.EnumSet.allOf(_Fields.class)) {
                byName.put(field.getFieldName(), field);
            }
        }

        /**
         * Find the _Fields constant that matches fieldId, or null if its not
         * found.
         */
        public static _Fields findByThriftId(int fieldId) {
            // Maps a wire field id to its constant. Any id outside 1 to 9, such as 10 from a newer
            // writer, yields null rather than an exception.
            switch (fieldId) {
                case 1: // COL_INDEX
                    return COL_INDEX;
                case 2: // ROW_INDEX
                    return ROW_INDEX;
                case 3: // COL_TYPE
                    return COL_TYPE;
                case 4: // COL_NAME
                    return COL_NAME;
                case 5: // DATA_BOOL
                    return DATA_BOOL;
                case 6: // DATA_INT
                    return DATA_INT;
                case 7: // DATA_DOUBLE
                    return DATA_DOUBLE;
                case 8: // DATA_STRING
                    return DATA_STRING;
                case 9: // DATA_BLOB
                    return DATA_BLOB;
                default:
                    return null;
            }
        }

        /**
         * Find the _Fields constant that matches fieldId, throwing an exception
         * if it is not found.
         */
        public static _Fields findByThriftIdOrThrow(int fieldId) {
            // Same lookup, but an unknown id like 0 raises IllegalArgumentException naming that
            // id.
            _Fields fields = findByThriftId(fieldId);
            if (fields == null)
                throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
            return fields;
        }

        /**
         * Find the _Fields constant that matches name, or null if its not
         * found.
         */
        public static _Fields findByName(java.lang.String name) {
            // Returns null for an unknown or null name, since HashMap.get accepts a null key.
            return byName.get(name);
        }

        /**
         * The id is fixed per constant and is what getThriftFieldId reports to Thrift tooling.
         */
        private final short _thriftId;
        private final java.lang.String _fieldName;

        _Fields(short thriftId, java.lang.String fieldName) {
            _thriftId = thriftId;
            _fieldName = fieldName;
        }

        public short getThriftFieldId() {
            return _thriftId;
        }

        public java.lang.String getFieldName() {
            return _fieldName;
        }
    }

    // isset id assignments
    private static final int __COLINDEX_ISSET_ID = 0;
    /**
     * Bit positions inside __isset_bitfield. Only the six primitive fields get one, so bits 0 to 5
     * are used and all fit in a single byte.
     */
    private static final int __ROWINDEX_ISSET_ID = 1;
    private static final int __COLTYPE_ISSET_ID = 2;
    private static final int __DATABOOL_ISSET_ID = 3;
    private static final int __DATAINT_ISSET_ID = 4;
    private static final int __DATADOUBLE_ISSET_ID = 5;
    /**
     * Starts at 0, so every primitive field begins unset even though it holds a default value.
     */
    private byte __isset_bitfield = 0;
    /**
     * Maps each field to its name, requirement level and wire type, for reflective Thrift tooling.
     */
    public static final java.util.Map<_Fields, org.apache.thrift.meta_data.FieldMetaData> metaDataMap;
    static {
        // An EnumMap keeps entries in declaration order, which is field-id order.
        java.util.Map<_Fields, org.apache.thrift.meta_data.FieldMetaData> tmpMap = new java.util.EnumMap<_Fields, org.apache.thrift.meta_data.FieldMetaData>(
                _Fields.class);
        tmpMap.put(_Fields.COL_INDEX, new org.apache.thrift.meta_data.FieldMetaData("ColIndex",
                org.apache.thrift.TFieldRequirementType.DEFAULT, new org.apache.thrift.meta_data.FieldValueMetaData(
                        org.apache.thrift.protocol.TType.I32)));
        tmpMap.put(_Fields.ROW_INDEX, new org.apache.thrift.meta_data.FieldMetaData("RowIndex",
                org.apache.thrift.TFieldRequirementType.DEFAULT, new org.apache.thrift.meta_data.FieldValueMetaData(
                        org.apache.thrift.protocol.TType.I32)));
        tmpMap.put(_Fields.COL_TYPE, new org.apache.thrift.meta_data.FieldMetaData("ColType",
                org.apache.thrift.TFieldRequirementType.DEFAULT, new org.apache.thrift.meta_data.FieldValueMetaData(
                        org.apache.thrift.protocol.TType.I32)));
        tmpMap.put(_Fields.COL_NAME, new org.apache.thrift.meta_data.FieldMetaData("ColName",
                org.apache.thrift.TFieldRequirementType.DEFAULT, new org.apache.thrift.meta_data.FieldValueMetaData(
                        org.apache.thrift.protocol.TType.STRING)));
        tmpMap.put(_Fields.DATA_BOOL, new org.apache.thrift.meta_data.FieldMetaData("DataBool",
                org.apache.thrift.TFieldRequirementType.DEFAULT, new org.apache.thrift.meta_data.FieldValueMetaData(
                        org.apache.thrift.protocol.TType.BOOL)));
        tmpMap.put(_Fields.DATA_INT, new org.apache.thrift.meta_data.FieldMetaData("DataInt",
                org.apache.thrift.TFieldRequirementType.DEFAULT, new org.apache.thrift.meta_data.FieldValueMetaData(
                        org.apache.thrift.protocol.TType.I64)));
        tmpMap.put(_Fields.DATA_DOUBLE, new org.apache.thrift.meta_data.FieldMetaData("DataDouble",
                org.apache.thrift.TFieldRequirementType.DEFAULT, new org.apache.thrift.meta_data.FieldValueMetaData(
                        org.apache.thrift.protocol.TType.DOUBLE)));
        tmpMap.put(_Fields.DATA_STRING, new org.apache.thrift.meta_data.FieldMetaData("DataString",
                org.apache.thrift.TFieldRequirementType.DEFAULT, new org.apache.thrift.meta_data.FieldValueMetaData(
                        org.apache.thrift.protocol.TType.STRING)));
        // The extra true flag marks this STRING-typed field as binary, telling it apart from
        // ColName and DataString in the metadata.
        tmpMap.put(_Fields.DATA_BLOB, new org.apache.thrift.meta_data.FieldMetaData("DataBlob",
                org.apache.thrift.TFieldRequirementType.DEFAULT, new org.apache.thrift.meta_data.FieldValueMetaData(
                        org.apache.thrift.protocol.TType.STRING, true)));
        // Wrapped read-only before publishing, so the shared static map cannot be altered by
        // callers.
        metaDataMap = java.util.Collections.unmodifiableMap(tmpMap);
        // Registers the map with Thrift's global registry, keyed by this class, so metadata can be
        // found from the class alone.
        org.apache.thrift.meta_data.FieldMetaData.addStructMetaDataMap(STableCell.class, metaDataMap);
    }

    /**
     * Assigns defaults but sets no isset bits, so the int, boolean, long and double fields read as
     * unset. ColName and DataString become "" and therefore count as set, while DataBlob stays
     * null.
     */
    public STableCell() {
        this.ColIndex = 0;

        this.RowIndex = 0;

        this.ColType = 0;

        this.ColName = "";

        this.DataBool = false;

        this.DataInt = 0L;

        this.DataDouble = 0.0;

        this.DataString = "";

    }

    /**
     * Copies the bit byte first so presence matches the source. Strings are shared because they
     * are immutable, and the blob gets its own buffer through copyBinary, so later writes to one
     * copy do not reach the other.
     */
    public STableCell(STableCell other) {
        __isset_bitfield = other.__isset_bitfield;
        this.ColIndex = other.ColIndex;
        this.RowIndex = other.RowIndex;
        this.ColType = other.ColType;
        // When the source's ColName is null, this copy keeps null too, since no constructor
        // defaults run here.
        if (other.isSetColName()) {
            this.ColName = other.ColName;
        }
        this.DataBool = other.DataBool;
        this.DataInt = other.DataInt;
        this.DataDouble = other.DataDouble;
        if (other.isSetDataString()) {
            this.DataString = other.DataString;
        }
        if (other.isSetDataBlob()) {
            this.DataBlob = org.apache.thrift.TBaseHelper.copyBinary(other.DataBlob);
        }
    }

    /**
     * Calls this() first for the string defaults, then marks all six primitives as set. A null
     * ColName or DataString argument leaves that field unset, and a null blob stays null.
     */
    public STableCell(int ColIndex, int RowIndex, int ColType, java.lang.String ColName, boolean DataBool, long DataInt,
            double DataDouble, java.lang.String DataString, java.nio.ByteBuffer DataBlob) {
        this();
        this.ColIndex = ColIndex;
        setColIndexIsSet(true);
        this.RowIndex = RowIndex;
        setRowIndexIsSet(true);
        this.ColType = ColType;
        setColTypeIsSet(true);
        this.ColName = ColName;
        this.DataBool = DataBool;
        setDataBoolIsSet(true);
        this.DataInt = DataInt;
        setDataIntIsSet(true);
        this.DataDouble = DataDouble;
        setDataDoubleIsSet(true);
        this.DataString = DataString;
        // Copies the caller's buffer, so changing the caller's ByteBuffer afterwards does not
        // change this cell.
        this.DataBlob = org.apache.thrift.TBaseHelper.copyBinary(DataBlob);
    }

    /**
     * Delegates to the copy constructor, which duplicates the blob bytes, so the result shares no
     * mutable state with this cell.
     */
    public STableCell deepCopy() {
        return new STableCell(this);
    }

    /**
     * Returns each value to the no-arg constructor's default, and sets DataBlob to null so
     * isSetDataBlob reports false.
     */
    public void clear() {
        this.ColIndex = 0;

        this.RowIndex = 0;

        this.ColType = 0;

        this.ColName = "";

        this.DataBool = false;

        this.DataInt = 0L;

        this.DataDouble = 0.0;

        this.DataString = "";

        this.DataBlob = null;
    }

    public int getColIndex() {
        return this.ColIndex;
    }

    /**
     * Also sets the matching isset bit, then returns this so calls can be chained, for example new
     * STableCell().setColIndex(2).setRowIndex(5).
     */
    public STableCell setColIndex(int ColIndex) {
        this.ColIndex = ColIndex;
        setColIndexIsSet(true);
        return this;
    }

    /**
     * Clears only the bit and leaves the stored value in place. The standard writer still emits
     * ColIndex afterwards, while the tuple writer leaves it out.
     */
    public void unsetColIndex() {
        __isset_bitfield = org.apache.thrift.EncodingUtils.clearBit(__isset_bitfield, __COLINDEX_ISSET_ID);
    }

    /**
     * Returns true if field ColIndex is set (has been assigned a value) and
     * false otherwise
     */
    public boolean isSetColIndex() {
        // Reads bit 0 of __isset_bitfield. The field's value plays no part, so a ColIndex of 0 set
        // through setColIndex still reports true.
        return org.apache.thrift.EncodingUtils.testBit(__isset_bitfield, __COLINDEX_ISSET_ID);
    }

    public void setColIndexIsSet(boolean value) {
        __isset_bitfield = org.apache.thrift.EncodingUtils.setBit(__isset_bitfield, __COLINDEX_ISSET_ID, value);
    }

    public int getRowIndex() {
        return this.RowIndex;
    }

    public STableCell setRowIndex(int RowIndex) {
        this.RowIndex = RowIndex;
        setRowIndexIsSet(true);
        return this;
    }

    public void unsetRowIndex() {
        __isset_bitfield = org.apache.thrift.EncodingUtils.clearBit(__isset_bitfield, __ROWINDEX_ISSET_ID);
    }

    /**
     * Returns true if field RowIndex is set (has been assigned a value) and
     * false otherwise
     */
    public boolean isSetRowIndex() {
        return org.apache.thrift.EncodingUtils.testBit(__isset_bitfield, __ROWINDEX_ISSET_ID);
    }

    public void setRowIndexIsSet(boolean value) {
        __isset_bitfield = org.apache.thrift.EncodingUtils.setBit(__isset_bitfield, __ROWINDEX_ISSET_ID, value);
    }

    public int getColType() {
        return this.ColType;
    }

    public STableCell setColType(int ColType) {
        this.ColType = ColType;
        setColTypeIsSet(true);
        return this;
    }

    public void unsetColType() {
        __isset_bitfield = org.apache.thrift.EncodingUtils.clearBit(__isset_bitfield, __COLTYPE_ISSET_ID);
    }

    /**
     * Returns true if field ColType is set (has been assigned a value) and
     * false otherwise
     */
    public boolean isSetColType() {
        return org.apache.thrift.EncodingUtils.testBit(__isset_bitfield, __COLTYPE_ISSET_ID);
    }

    public void setColTypeIsSet(boolean value) {
        __isset_bitfield = org.apache.thrift.EncodingUtils.setBit(__isset_bitfield, __COLTYPE_ISSET_ID, value);
    }

    public java.lang.String getColName() {
        return this.ColName;
    }

    /**
     * Passing null here makes the field unset, because presence is decided by nullness.
     */
    public STableCell setColName(java.lang.String ColName) {
        this.ColName = ColName;
        return this;
    }

    public void unsetColName() {
        this.ColName = null;
    }

    /**
     * Returns true if field ColName is set (has been assigned a value) and
     * false otherwise
     */
    public boolean isSetColName() {
        return this.ColName != null;
    }

    /**
     * Only false has an effect, by nulling the name. True does nothing, because a non-null value
     * already counts as set.
     */
    public void setColNameIsSet(boolean value) {
        if (!value) {
            this.ColName = null;
        }
    }

    public boolean isDataBool() {
        return this.DataBool;
    }

    public STableCell setDataBool(boolean DataBool) {
        this.DataBool = DataBool;
        setDataBoolIsSet(true);
        return this;
    }

    public void unsetDataBool() {
        __isset_bitfield = org.apache.thrift.EncodingUtils.clearBit(__isset_bitfield, __DATABOOL_ISSET_ID);
    }

    /**
     * Returns true if field DataBool is set (has been assigned a value) and
     * false otherwise
     */
    public boolean isSetDataBool() {
        return org.apache.thrift.EncodingUtils.testBit(__isset_bitfield, __DATABOOL_ISSET_ID);
    }

    public void setDataBoolIsSet(boolean value) {
        __isset_bitfield = org.apache.thrift.EncodingUtils.setBit(__isset_bitfield, __DATABOOL_ISSET_ID, value);
    }

    public long getDataInt() {
        return this.DataInt;
    }

    public STableCell setDataInt(long DataInt) {
        this.DataInt = DataInt;
        setDataIntIsSet(true);
        return this;
    }

    public void unsetDataInt() {
        __isset_bitfield = org.apache.thrift.EncodingUtils.clearBit(__isset_bitfield, __DATAINT_ISSET_ID);
    }

    /** Returns true if field DataInt is set (has been assigned a value) and
     * false otherwise */
    public boolean isSetDataInt() {
        return org.apache.thrift.EncodingUtils.testBit(__isset_bitfield, __DATAINT_ISSET_ID);
    }

    public void setDataIntIsSet(boolean value) {
        __isset_bitfield = org.apache.thrift.EncodingUtils.setBit(__isset_bitfield, __DATAINT_ISSET_ID, value);
    }

    public double getDataDouble() {
        return this.DataDouble;
    }

    public STableCell setDataDouble(double DataDouble) {
        this.DataDouble = DataDouble;
        setDataDoubleIsSet(true);
        return this;
    }

    public void unsetDataDouble() {
        __isset_bitfield = org.apache.thrift.EncodingUtils.clearBit(__isset_bitfield, __DATADOUBLE_ISSET_ID);
    }

    /**
     * Returns true if field DataDouble is set (has been assigned a value) and
     * false otherwise
     */
    public boolean isSetDataDouble() {
        return org.apache.thrift.EncodingUtils.testBit(__isset_bitfield, __DATADOUBLE_ISSET_ID);
    }

    public void setDataDoubleIsSet(boolean value) {
        __isset_bitfield = org.apache.thrift.EncodingUtils.setBit(__isset_bitfield, __DATADOUBLE_ISSET_ID, value);
    }

    public java.lang.String getDataString() {
        return this.DataString;
    }

    public STableCell setDataString(java.lang.String DataString) {
        this.DataString = DataString;
        return this;
    }

    public void unsetDataString() {
        this.DataString = null;
    }

    /**
     * Returns true if field DataString is set (has been assigned a value) and
     * false otherwise
     */
    public boolean isSetDataString() {
        return this.DataString != null;
    }

    public void setDataStringIsSet(boolean value) {
        if (!value) {
            this.DataString = null;
        }
    }

    /**
     * rightSize trims the buffer to its remaining bytes, and the setter stores a fresh copy of it.
     * The method then returns that stored buffer's backing array, so writing to the returned array
     * changes the cell's blob.
     */
    public byte[] getDataBlob() {
        setDataBlob(org.apache.thrift.TBaseHelper.rightSize(DataBlob));
        return DataBlob == null ? null : DataBlob.array();
    }

    /**
     * Hands back a copy, so the caller may move its position or change its bytes without affecting
     * the cell.
     */
    public java.nio.ByteBuffer bufferForDataBlob() {
        return org.apache.thrift.TBaseHelper.copyBinary(DataBlob);
    }

    public STableCell setDataBlob(byte[] DataBlob) {
        // Clones the array before wrapping it, so later edits to the caller's array are not seen.
        // Null clears the blob.
        this.DataBlob = DataBlob == null ? (java.nio.ByteBuffer) null : java.nio.ByteBuffer.wrap(DataBlob.clone());
        return this;
    }

    public STableCell setDataBlob(java.nio.ByteBuffer DataBlob) {
        this.DataBlob = org.apache.thrift.TBaseHelper.copyBinary(DataBlob);
        return this;
    }

    public void unsetDataBlob() {
        this.DataBlob = null;
    }

    /**
     * Returns true if field DataBlob is set (has been assigned a value) and
     * false otherwise
     */
    public boolean isSetDataBlob() {
        return this.DataBlob != null;
    }

    public void setDataBlobIsSet(boolean value) {
        if (!value) {
            this.DataBlob = null;
        }
    }

    /**
     * Generic setter used by reflective code. Null unsets the field, and any other value is cast
     * to the field's boxed type, so passing, say, a Long for COL_INDEX throws ClassCastException.
     */
    public void setFieldValue(_Fields field, java.lang.Object value) {
        switch (field) {
            case COL_INDEX:
                if (value == null) {
                    unsetColIndex();
                } else {
                    setColIndex((java.lang.Integer) value);
                }
                break;

            case ROW_INDEX:
                if (value == null) {
                    unsetRowIndex();
                } else {
                    setRowIndex((java.lang.Integer) value);
                }
                break;

            case COL_TYPE:
                if (value == null) {
                    unsetColType();
                } else {
                    setColType((java.lang.Integer) value);
                }
                break;

            case COL_NAME:
                if (value == null) {
                    unsetColName();
                } else {
                    setColName((java.lang.String) value);
                }
                break;

            case DATA_BOOL:
                if (value == null) {
                    unsetDataBool();
                } else {
                    setDataBool((java.lang.Boolean) value);
                }
                break;

            case DATA_INT:
                if (value == null) {
                    unsetDataInt();
                } else {
                    setDataInt((java.lang.Long) value);
                }
                break;

            case DATA_DOUBLE:
                if (value == null) {
                    unsetDataDouble();
                } else {
                    setDataDouble((java.lang.Double) value);
                }
                break;

            case DATA_STRING:
                if (value == null) {
                    unsetDataString();
                } else {
                    setDataString((java.lang.String) value);
                }
                break;

            case DATA_BLOB:
                if (value == null) {
                    unsetDataBlob();
                } else {
                    // Both byte[] and ByteBuffer are accepted here. Any other type fails the
                    // ByteBuffer cast.
                    if (value instanceof byte[]) {
                        setDataBlob((byte[]) value);
                    } else {
                        setDataBlob((java.nio.ByteBuffer) value);
                    }
                }
                break;

        }
    }

    /**
     * Returns primitives boxed, for example an Integer for COL_INDEX. A null field makes the
     * switch throw NullPointerException.
     */
    public java.lang.Object getFieldValue(_Fields field) {
        switch (field) {
            case COL_INDEX:
                return getColIndex();

            case ROW_INDEX:
                return getRowIndex();

            case COL_TYPE:
                return getColType();

            case COL_NAME:
                return getColName();

            case DATA_BOOL:
                return isDataBool();

            case DATA_INT:
                return getDataInt();

            case DATA_DOUBLE:
                return getDataDouble();

            case DATA_STRING:
                return getDataString();

            case DATA_BLOB:
                // Goes through getDataBlob, so reading the blob this way also replaces the stored
                // buffer with a trimmed copy.
                return getDataBlob();

        }
        // Every constant returns above, so this is reached only if a constant is added to _Fields
        // without a case here.
        throw new java.lang.IllegalStateException();
    }

    /**
     * Returns true if field corresponding to fieldID is set (has been assigned
     * a value) and false otherwise
     */
    public boolean isSet(_Fields field) {
        // Rejects null up front with IllegalArgumentException, whereas getFieldValue and
        // setFieldValue fail on null with NullPointerException from the switch.
        if (field == null) {
            throw new java.lang.IllegalArgumentException();
        }

        switch (field) {
            case COL_INDEX:
                return isSetColIndex();
            case ROW_INDEX:
                return isSetRowIndex();
            case COL_TYPE:
                return isSetColType();
            case COL_NAME:
                return isSetColName();
            case DATA_BOOL:
                return isSetDataBool();
            case DATA_INT:
                return isSetDataInt();
            case DATA_DOUBLE:
                return isSetDataDouble();
            case DATA_STRING:
                return isSetDataString();
            case DATA_BLOB:
                return isSetDataBlob();
        }
        throw new java.lang.IllegalStateException();
    }

    @Override
    public boolean equals(java.lang.Object that) {
        if (that == null)
            return false;
        // Any non-STableCell object compares unequal, and so does null.
        if (that instanceof STableCell)
            return this.equals((STableCell) that);
        return false;
    }

    /**
     * The six primitives are compared by value alone, without checking their isset bits. The three
     * object fields must match in presence and, when present, in content.
     */
    public boolean equals(STableCell that) {
        if (that == null)
            return false;
        if (this == that)
            return true;

        if (this.ColIndex != that.ColIndex)
            return false;

        if (this.RowIndex != that.RowIndex)
            return false;

        if (this.ColType != that.ColType)
            return false;

        // Both absent counts as a match. One absent and one present returns false before
        // ColName.equals could meet a null.
        boolean this_present_ColName = true && this.isSetColName();
        boolean that_present_ColName = true && that.isSetColName();
        if (this_present_ColName || that_present_ColName) {
            if (!(this_present_ColName && that_present_ColName))
                return false;
            if (!this.ColName.equals(that.ColName))
                return false;
        }

        if (this.DataBool != that.DataBool)
            return false;

        if (this.DataInt != that.DataInt)
            return false;

        // Compared with !=, so two NaN values make cells unequal, while 0.0 and -0.0 count as
        // equal.
        if (this.DataDouble != that.DataDouble)
            return false;

        boolean this_present_DataString = true && this.isSetDataString();
        boolean that_present_DataString = true && that.isSetDataString();
        if (this_present_DataString || that_present_DataString) {
            if (!(this_present_DataString && that_present_DataString))
                return false;
            if (!this.DataString.equals(that.DataString))
                return false;
        }

        boolean this_present_DataBlob = true && this.isSetDataBlob();
        boolean that_present_DataBlob = true && that.isSetDataBlob();
        if (this_present_DataBlob || that_present_DataBlob) {
            if (!(this_present_DataBlob && that_present_DataBlob))
                return false;
            // ByteBuffer.equals compares only the remaining bytes, so two buffers with the same
            // content but different capacities still match.
            if (!this.DataBlob.equals(that.DataBlob))
                return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Covers the same fields that equals compares, so equal cells hash alike. Each step
        // multiplies by 8191 and lets int overflow wrap. For example, ColIndex 1 gives 1*8191+1 =
        // 8192, and a RowIndex of 0 then gives 8192*8191 = 67100672.
        int hashCode = 1;

        hashCode = hashCode * 8191 + ColIndex;

        hashCode = hashCode * 8191 + RowIndex;

        hashCode = hashCode * 8191 + ColType;

        // Adds one of two distinct markers for "present" and "absent", so a null name and an empty
        // name hash differently.
        hashCode = hashCode * 8191 + ((isSetColName()) ? 131071 : 524287);
        if (isSetColName())
            hashCode = hashCode * 8191 + ColName.hashCode();

        hashCode = hashCode * 8191 + ((DataBool) ? 131071 : 524287);

        hashCode = hashCode * 8191 + org.apache.thrift.TBaseHelper.hashCode(DataInt);

        hashCode = hashCode * 8191 + org.apache.thrift.TBaseHelper.hashCode(DataDouble);

        hashCode = hashCode * 8191 + ((isSetDataString()) ? 131071 : 524287);
        if (isSetDataString())
            hashCode = hashCode * 8191 + DataString.hashCode();

        hashCode = hashCode * 8191 + ((isSetDataBlob()) ? 131071 : 524287);
        if (isSetDataBlob())
            hashCode = hashCode * 8191 + DataBlob.hashCode();

        return hashCode;
    }

    @Override
    public int compareTo(STableCell other) {
        // Instances of different classes, such as a subclass, are ordered by class name before any
        // field is compared. A null argument throws NullPointerException.
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }

        int lastComparison = 0;

        // For each field in id order, unset sorts before set. For the primitives this uses the
        // isset bits, so a cell from the no-arg constructor sorts before one whose ColIndex was
        // set to 0 through setColIndex.
        lastComparison = java.lang.Boolean.compare(isSetColIndex(), other.isSetColIndex());
        if (lastComparison != 0) {
            return lastComparison;
        }
        // Values are compared only when both sides are set, since the presence check above has
        // already returned if they differ.
        if (isSetColIndex()) {
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.ColIndex, other.ColIndex);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = java.lang.Boolean.compare(isSetRowIndex(), other.isSetRowIndex());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetRowIndex()) {
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.RowIndex, other.RowIndex);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = java.lang.Boolean.compare(isSetColType(), other.isSetColType());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetColType()) {
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.ColType, other.ColType);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = java.lang.Boolean.compare(isSetColName(), other.isSetColName());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetColName()) {
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.ColName, other.ColName);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = java.lang.Boolean.compare(isSetDataBool(), other.isSetDataBool());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDataBool()) {
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.DataBool, other.DataBool);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = java.lang.Boolean.compare(isSetDataInt(), other.isSetDataInt());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDataInt()) {
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.DataInt, other.DataInt);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = java.lang.Boolean.compare(isSetDataDouble(), other.isSetDataDouble());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDataDouble()) {
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.DataDouble, other.DataDouble);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = java.lang.Boolean.compare(isSetDataString(), other.isSetDataString());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDataString()) {
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.DataString, other.DataString);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = java.lang.Boolean.compare(isSetDataBlob(), other.isSetDataBlob());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDataBlob()) {
            // TBaseHelper compares the buffers' remaining bytes, and the first field that differs
            // decides the result.
            lastComparison = org.apache.thrift.TBaseHelper.compareTo(this.DataBlob, other.DataBlob);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Returns null for an id outside 1 to 9, exactly like _Fields.findByThriftId.
     */
    public _Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    /**
     * Decodes in place into this object. A field missing from the input keeps whatever value it
     * already had.
     */
    public void read(org.apache.thrift.protocol.TProtocol iprot) throws org.apache.thrift.TException {
        scheme(iprot).read(iprot, this);
    }

    public void write(org.apache.thrift.protocol.TProtocol oprot) throws org.apache.thrift.TException {
        scheme(oprot).write(oprot, this);
    }

    /**
     * Prints primitives by value whether or not their bits are set. A null string or blob appears
     * as the text null, and the blob is rendered by TBaseHelper.
     */
    @Override
    public java.lang.String toString() {
        java.lang.StringBuilder sb = new java.lang.StringBuilder("STableCell(");

        sb.append("ColIndex:");
        sb.append(this.ColIndex);
        sb.append(", ");
        sb.append("RowIndex:");
        sb.append(this.RowIndex);
        sb.append(", ");
        sb.append("ColType:");
        sb.append(this.ColType);
        sb.append(", ");
        sb.append("ColName:");
        if (this.ColName == null) {
            sb.append("null");
        } else {
            sb.append(this.ColName);
        }
        sb.append(", ");
        sb.append("DataBool:");
        sb.append(this.DataBool);
        sb.append(", ");
        sb.append("DataInt:");
        sb.append(this.DataInt);
        sb.append(", ");
        sb.append("DataDouble:");
        sb.append(this.DataDouble);
        sb.append(", ");
        sb.append("DataString:");
        if (this.DataString == null) {
            sb.append("null");
        } else {
            sb.append(this.DataString);
        }
        sb.append(", ");
        sb.append("DataBlob:");
        if (this.DataBlob == null) {
            sb.append("null");
        } else {
            org.apache.thrift.TBaseHelper.toString(this.DataBlob, sb);
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Nothing is checked because no field is marked required. It is still called after every
     * standard read and before every standard write.
     */
    public void validate() throws org.apache.thrift.TException {
    }

    /**
     * Java serialization writes the struct through TCompactProtocol straight onto the object
     * stream. A Thrift failure is rethrown as IOException so it fits the serialization contract.
     */
    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
        try {
            write(new org.apache.thrift.protocol.TCompactProtocol(
                    new org.apache.thrift.transport.TIOStreamTransport(out)));
        } catch (org.apache.thrift.TException te) {
            throw new java.io.IOException(te);
        }
    }

    /**
     * No constructor of this class runs during Java deserialization, so ColName and DataString
     * stay null unless the stream carries them.
     */
    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, java.lang.ClassNotFoundException {
        try {
            // reset the isset flags before reading the fields back
            __isset_bitfield = 0;
            read(new org.apache.thrift.protocol.TCompactProtocol(
                    new org.apache.thrift.transport.TIOStreamTransport(in)));
        } catch (org.apache.thrift.TException te) {
            // Decoding errors surface as IOException, wrapping the original TException.
            throw new java.io.IOException(te);
        }
    }

    private static class STableCellStandardSchemeFactory implements
            org.apache.thrift.scheme.SchemeFactory {
        /**
         * Returns a new, stateless scheme instance on every call.
         */
        public STableCellStandardScheme getScheme() {
            return new STableCellStandardScheme();
        }
    }

    private static class STableCellStandardScheme extends
            org.apache.thrift.scheme.StandardScheme<STableCell> {

        /**
         * Reads tagged fields until the STOP marker. An id it does not know, or a known id
         * carrying the wrong wire type, is skipped with TProtocolUtil.skip rather than failing, so
         * extra fields in the input are tolerated.
         */
        public void read(org.apache.thrift.protocol.TProtocol iprot, STableCell struct)
                throws org.apache.thrift.TException {
            org.apache.thrift.protocol.TField schemeField;
            iprot.readStructBegin();
            while (true) {
                schemeField = iprot.readFieldBegin();
                if (schemeField.type == org.apache.thrift.protocol.TType.STOP) {
                    break;
                }
                // Each matched case stores the value straight into the public field, then marks it
                // present.
                switch (schemeField.id) {
                    case 1: // COL_INDEX
                        if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
                            struct.ColIndex = iprot.readI32();
                            struct.setColIndexIsSet(true);
                        } else {
                            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 2: // ROW_INDEX
                        if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
                            struct.RowIndex = iprot.readI32();
                            struct.setRowIndexIsSet(true);
                        } else {
                            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 3: // COL_TYPE
                        if (schemeField.type == org.apache.thrift.protocol.TType.I32) {
                            struct.ColType = iprot.readI32();
                            struct.setColTypeIsSet(true);
                        } else {
                            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 4: // COL_NAME
                        if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
                            struct.ColName = iprot.readString();
                            // The call with true leaves ColName unchanged. It is present simply
                            // because readString returned a non-null value.
                            struct.setColNameIsSet(true);
                        } else {
                            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 5: // DATA_BOOL
                        if (schemeField.type == org.apache.thrift.protocol.TType.BOOL) {
                            struct.DataBool = iprot.readBool();
                            struct.setDataBoolIsSet(true);
                        } else {
                            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 6: // DATA_INT
                        if (schemeField.type == org.apache.thrift.protocol.TType.I64) {
                            struct.DataInt = iprot.readI64();
                            struct.setDataIntIsSet(true);
                        } else {
                            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 7: // DATA_DOUBLE
                        if (schemeField.type == org.apache.thrift.protocol.TType.DOUBLE) {
                            struct.DataDouble = iprot.readDouble();
                            struct.setDataDoubleIsSet(true);
                        } else {
                            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 8: // DATA_STRING
                        if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
                            struct.DataString = iprot.readString();
                            struct.setDataStringIsSet(true);
                        } else {
                            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 9: // DATA_BLOB
                        if (schemeField.type == org.apache.thrift.protocol.TType.STRING) {
                            // The buffer from readBinary is stored as is, without the copy that
                            // setDataBlob would make.
                            struct.DataBlob = iprot.readBinary();
                            struct.setDataBlobIsSet(true);
                        } else {
                            org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    default:
                        org.apache.thrift.protocol.TProtocolUtil.skip(iprot, schemeField.type);
                }
                // readFieldEnd must follow each field, skipped ones included, to keep the
                // protocol's framing in step.
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
            struct.validate();
        }

        /**
         * The three int fields and the boolean, long and double fields are always written,
         * whatever their isset bits say. The three object fields are written only when non-null.
         * For example, a cell with a null ColName emits every field id except 4.
         */
        public void write(org.apache.thrift.protocol.TProtocol oprot, STableCell struct)
                throws org.apache.thrift.TException {
            struct.validate();

            oprot.writeStructBegin(STRUCT_DESC);
            oprot.writeFieldBegin(COL_INDEX_FIELD_DESC);
            oprot.writeI32(struct.ColIndex);
            oprot.writeFieldEnd();
            oprot.writeFieldBegin(ROW_INDEX_FIELD_DESC);
            oprot.writeI32(struct.RowIndex);
            oprot.writeFieldEnd();
            oprot.writeFieldBegin(COL_TYPE_FIELD_DESC);
            oprot.writeI32(struct.ColType);
            oprot.writeFieldEnd();
            if (struct.ColName != null) {
                oprot.writeFieldBegin(COL_NAME_FIELD_DESC);
                oprot.writeString(struct.ColName);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldBegin(DATA_BOOL_FIELD_DESC);
            oprot.writeBool(struct.DataBool);
            oprot.writeFieldEnd();
            oprot.writeFieldBegin(DATA_INT_FIELD_DESC);
            oprot.writeI64(struct.DataInt);
            oprot.writeFieldEnd();
            oprot.writeFieldBegin(DATA_DOUBLE_FIELD_DESC);
            oprot.writeDouble(struct.DataDouble);
            oprot.writeFieldEnd();
            if (struct.DataString != null) {
                oprot.writeFieldBegin(DATA_STRING_FIELD_DESC);
                oprot.writeString(struct.DataString);
                oprot.writeFieldEnd();
            }
            if (struct.DataBlob != null) {
                oprot.writeFieldBegin(DATA_BLOB_FIELD_DESC);
                oprot.writeBinary(struct.DataBlob);
                oprot.writeFieldEnd();
            }
            // The STOP marker is what ends the reader's loop. Without it, the read would run on
            // into unrelated bytes.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    private static class STableCellTupleSchemeFactory implements
            org.apache.thrift.scheme.SchemeFactory {
        public STableCellTupleScheme getScheme() {
            return new STableCellTupleScheme();
        }
    }

    /**
     * Writes no field ids. It sends a 9-bit presence mask and then the present values in id order,
     * so both ends must agree on the same field list and order.
     */
    private static class STableCellTupleScheme extends
            org.apache.thrift.scheme.TupleScheme<STableCell> {

        @Override
        public void write(org.apache.thrift.protocol.TProtocol prot, STableCell struct) throws org.apache.thrift.TException {
            // Works only with a TTupleProtocol, and any other protocol fails this cast with
            // ClassCastException.
            org.apache.thrift.protocol.TTupleProtocol oprot = (org.apache.thrift.protocol.TTupleProtocol) prot;
            java.util.BitSet optionals = new java.util.BitSet();
            // Bit n of the mask stands for field id n+1. For a no-arg-constructed cell with no
            // setters called, only bits 3 and 7 are set (the two "" strings), so only those two
            // values follow.
            if (struct.isSetColIndex()) {
                optionals.set(0);
            }
            if (struct.isSetRowIndex()) {
                optionals.set(1);
            }
            if (struct.isSetColType()) {
                optionals.set(2);
            }
            if (struct.isSetColName()) {
                optionals.set(3);
            }
            if (struct.isSetDataBool()) {
                optionals.set(4);
            }
            if (struct.isSetDataInt()) {
                optionals.set(5);
            }
            if (struct.isSetDataDouble()) {
                optionals.set(6);
            }
            if (struct.isSetDataString()) {
                optionals.set(7);
            }
            if (struct.isSetDataBlob()) {
                optionals.set(8);
            }
            // Always exactly 9 bits, one per field. The reader must ask for the same count, or
            // every following value is misaligned.
            oprot.writeBitSet(optionals, 9);
            // The values must be written in the same order as the mask bits, because the reader
            // consumes them in that fixed order.
            if (struct.isSetColIndex()) {
                oprot.writeI32(struct.ColIndex);
            }
            if (struct.isSetRowIndex()) {
                oprot.writeI32(struct.RowIndex);
            }
            if (struct.isSetColType()) {
                oprot.writeI32(struct.ColType);
            }
            if (struct.isSetColName()) {
                oprot.writeString(struct.ColName);
            }
            if (struct.isSetDataBool()) {
                oprot.writeBool(struct.DataBool);
            }
            if (struct.isSetDataInt()) {
                oprot.writeI64(struct.DataInt);
            }
            if (struct.isSetDataDouble()) {
                oprot.writeDouble(struct.DataDouble);
            }
            if (struct.isSetDataString()) {
                oprot.writeString(struct.DataString);
            }
            if (struct.isSetDataBlob()) {
                oprot.writeBinary(struct.DataBlob);
            }
        }

        @Override
        public void read(org.apache.thrift.protocol.TProtocol prot, STableCell struct)
                throws org.apache.thrift.TException {
            org.apache.thrift.protocol.TTupleProtocol iprot = (org.apache.thrift.protocol.TTupleProtocol) prot;
            // A field whose bit is clear is left untouched in the target, so it keeps its earlier
            // value or default.
            java.util.BitSet incoming = iprot.readBitSet(9);
            if (incoming.get(0)) {
                struct.ColIndex = iprot.readI32();
                struct.setColIndexIsSet(true);
            }
            if (incoming.get(1)) {
                struct.RowIndex = iprot.readI32();
                struct.setRowIndexIsSet(true);
            }
            if (incoming.get(2)) {
                struct.ColType = iprot.readI32();
                struct.setColTypeIsSet(true);
            }
            if (incoming.get(3)) {
                struct.ColName = iprot.readString();
                struct.setColNameIsSet(true);
            }
            if (incoming.get(4)) {
                struct.DataBool = iprot.readBool();
                struct.setDataBoolIsSet(true);
            }
            if (incoming.get(5)) {
                struct.DataInt = iprot.readI64();
                struct.setDataIntIsSet(true);
            }
            if (incoming.get(6)) {
                struct.DataDouble = iprot.readDouble();
                struct.setDataDoubleIsSet(true);
            }
            if (incoming.get(7)) {
                struct.DataString = iprot.readString();
                struct.setDataStringIsSet(true);
            }
            if (incoming.get(8)) {
                struct.DataBlob = iprot.readBinary();
                struct.setDataBlobIsSet(true);
            }
        }
    }

    /**
     * Picks the standard scheme when the protocol reports StandardScheme, and the tuple scheme for
     * any other answer. The generic return type is an unchecked cast to whatever the caller
     * expects.
     */
    private static <S extends org.apache.thrift.scheme.IScheme> S scheme(org.apache.thrift.protocol.TProtocol proto) {
        return (org.apache.thrift.scheme.StandardScheme.class.equals(proto.getScheme()) ? STANDARD_SCHEME_FACTORY
                : TUPLE_SCHEME_FACTORY).getScheme();
    }
}
