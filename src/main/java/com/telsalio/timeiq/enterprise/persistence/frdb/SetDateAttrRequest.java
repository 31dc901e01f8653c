/*
 * Uses code 45, like SetBooAttrRequest, but writes a different tail after the name: a level byte,
 * the value string, a short of flags and an int limit. It does not flush itself; BatchRequest
 * flushes each item under getCode. An EmptyReplyType45B reads the answer.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.InternalErrorUchkException;

import java.io.IOException;

class SetDateAttrRequest extends TypedRequest implements FrdbConstants {
    private ObjectHandle target = null;
    private String name = null;
    private String value = null;
    // 2147483393 means the limit has not been set.
    private int limit = 2147483393;
    /**
     * Zero flags and a level of -1 mark those fields as unset, so send requires nonzero flags and
     * a level other than -1.
     */
    private short flags = 0;
    private byte level = -1;
    
    SetDateAttrRequest() {
        requestType = 45;
    }
    
    short getCode() {
        return 45;
    }
    
    void setTarget(ObjectHandle target) {
        checkNotSent();
        this.target = target;
    }
    
    void setName(String name) {
        this.name = name;
    }
    
    void setValue(String value) {
        this.value = value;
    }
    
    void setLimit(int limit) {
        this.limit = limit;
    }
    
    void setFlags(short flags) {
        this.flags = flags;
    }
    
    void setLevel(byte level) {
        this.level = level;
    }
    
    void send(ProtocolOutputStream stream) throws IOException {
        checkNotSent();
        
        if (target == null || name == null || value == null ||
            limit == 2147483393 ||
            flags == 0 || level == -1)
        {
            throw new InternalErrorUchkException(this, "SendIncompleteRequest", null);
        }
        
        stream.writeShort((short) 45);
        target.write(stream);
        stream.writeString(name);
        stream.writeByte((int) level);
        stream.writeString(value);
        stream.writeShort(flags);
        // The limit is written last, after the flags.
        stream.writeInt(limit);
        
        sent = true;
    }
    
    FrdbReply createResponse() {
        return new EmptyReplyType45B(sent);
    }
}
