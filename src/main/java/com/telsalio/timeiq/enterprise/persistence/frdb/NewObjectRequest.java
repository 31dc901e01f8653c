/*
 * A TypedRequest that describes a new column on a target. send writes code 48, the handle, the
 * name and then the numeric settings in a fixed order, and leaves the flush to BatchRequest, which
 * calls getCode after send. Each numeric field starts at a marker value that send rejects, so each
 * setter except setName, setNullable and setUnique must be called first.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.InternalErrorUchkException;

import java.io.IOException;

class NewObjectRequest extends TypedRequest implements FrdbConstants {
    private ObjectHandle target = null;
    private String name = null;
    private int tableId = -1;
    private short columnType = -1;
    private short columnFlags = -1;
    private int precision = -1;
    private int scale = -1;
    private int width = -1;
    private int sizeLimit = -1;
    /**
     * Any negative ratio counts as unset, not just -1.
     */
    private float ratio = -1;
    /**
     * Nullable and unique default to 0 and are sent as ints, 1 for true and 0 for false.
     */
    private int nullable = 0;
    private int unique = 0;
    
    short getCode() {
        return 48;
    }
    
    void setTarget(ObjectHandle target) {
        checkNotSent();
        this.target = target;
    }
    
    void setName(String name) {
        this.name = name;
    }
    
    void setTableId(int tableId) {
        this.tableId = tableId;
    }
    
    void setColumnType(short columnType) {
        this.columnType = columnType;
    }
    
    void setColumnFlags(short columnFlags) {
        this.columnFlags = columnFlags;
    }
    
    void setPrecision(int precision) {
        this.precision = precision;
    }
    
    void setScale(int scale) {
        this.scale = scale;
    }
    
    void setWidth(int width) {
        this.width = width;
    }
    
    void setSizeLimit(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }
    
    void setRatio(float ratio) {
        this.ratio = ratio;
    }
    
    void setNullable(boolean nullable) {
        this.nullable = nullable ? 1 : 0;
    }
    
    void setUnique(boolean unique) {
        this.unique = unique ? 1 : 0;
    }
        
    void send(ProtocolOutputStream stream) throws IOException {
        checkNotSent();
        
        // The name is not among the checked fields.
        if (target == null || tableId == -1 || columnType == -1 || columnFlags == -1 ||
            precision == -1 || scale == -1 || width == -1 || sizeLimit == -1 ||
            ratio < 0)
        {
            throw new InternalErrorUchkException(this, "SendIncompleteRequest", null);
        }
        
        stream.writeShort((short) 48);
        target.write(stream);
        stream.writeString(name);
        stream.writeInt(tableId);
        // Type and flags are written as shorts, the ratio as a float, and the rest as ints.
        stream.writeShort(columnType);
        stream.writeShort(columnFlags);
        stream.writeInt(precision);
        stream.writeInt(scale);
        stream.writeInt(width);
        stream.writeInt(sizeLimit);
        stream.writeFloat(ratio);
        stream.writeInt(nullable);
        stream.writeInt(unique);
    }
    
    FrdbReply createResponse() {
        return new EmptyReplyType48(sent);
    }
}
