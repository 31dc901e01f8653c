/*
 * Sends a type-12 request for a range of entries under a cursor of a target. The range is written
 * as its first and last index rather than as a start and count. The count is passed to the
 * BlockWriteReply that reads the answer.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.InternalErrorUchkException;

import java.io.IOException;

class FetchRangeRequest extends FrdbRequest implements FrdbConstants {
    private ObjectHandle target = null;
    private FieldRecord cursor = null;
    private int offset = -1;
    private int count = -1;
    
    FetchRangeRequest() {
        requestType = 12;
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
    
    void send(ProtocolOutputStream stream) throws IOException {
        checkNotSent();
        
        if (cursor == null || target == null || offset == -1 || count == -1)
            throw new InternalErrorUchkException(this, "SendIncompleteRequest", null);
        
        stream.writeShort((short) 12);
        target.write(stream);
        cursor.write(stream);
        stream.writeInt(offset);
        // The end is inclusive: offset 10 with count 5 sends 10 and 14, and a count of 0 sends an
        // end one below the start.
        stream.writeInt(offset + count - 1);
        
        stream.flush((short) 12);
        sent = true;
    }
    
    FrdbReply createResponse() {
        return new BlockWriteReply(sent, count);
    }
}
