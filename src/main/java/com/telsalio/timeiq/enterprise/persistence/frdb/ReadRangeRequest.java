/*
 * Sends a type-38 request naming a target, a cursor, an inclusive index range and a short of
 * flags. The count is passed to the BlockReadReply that reads the answer.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.InternalErrorUchkException;

import java.io.IOException;

class ReadRangeRequest extends FrdbRequest implements FrdbConstants {
    private ObjectHandle target = null;
    private FieldRecord cursor = null;
    private int offset = -1;
    private int count = -1;
    /**
     * Zero means unset, so send requires a nonzero flags value.
     */
    private short flags = 0;
    
    ReadRangeRequest() {
        requestType = 38;
    }
    
    void setCursor(FieldRecord cursor) {
        checkNotSent();
        this.cursor = cursor;
    }
    
    void setTarget(ObjectHandle target) {
        checkNotSent();
        this.target = target;
    }

    void setOffset(int offset) {
        this.offset = offset;
    }

    void setCount(int count) {
        this.count = count;
    }

    void setFlags(short flags) {
        this.flags = flags;
    }
    
    void send(ProtocolOutputStream stream) throws IOException {
        checkNotSent();
        
        if (cursor == null || target == null || offset == -1 || count == -1
            || flags == 0)
        {
            throw new InternalErrorUchkException(this, "SendIncompleteRequest", null);        
        }
        
        stream.writeShort((short) 38);
        target.write(stream);
        cursor.write(stream);
        stream.writeInt(offset);
        // The last index is offset + count - 1, so offset 4 with count 2 sends 4 and 5.
        stream.writeInt(offset + count - 1);
        // The flags follow the range here, while the fetch requests end at the range.
        stream.writeShort(flags);
        
        stream.flush((short) 38);
        sent = true;
    }
    
    FrdbReply createResponse() {
        return new BlockReadReply(sent, count);
    }
}
