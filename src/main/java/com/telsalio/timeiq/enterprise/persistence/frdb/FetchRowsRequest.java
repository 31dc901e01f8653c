/*
 * Sends a type-10 request with a target handle, a cursor record and the inclusive index range. It
 * builds a TypedValueReply from the cursor's type code and the count, so setCursor must come
 * before createResponse as well as before send.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.InternalErrorUchkException;

import java.io.IOException;

/**
 * Requests the values from offset to offset + count - 1 for a cursor of the
 * target.
 */
class FetchRowsRequest extends FrdbRequest implements FrdbConstants {
    private ObjectHandle target = null;
    private FieldRecord cursor = null;
    private int offset = -1;
    private int count = -1;
    
    FetchRowsRequest() {
        requestType = 10;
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
        
        // -1 marks offset and count as unset; offset 0 with count 3 sends 0 and 2.
        if (cursor == null || target == null || offset == -1 || count == -1)
            throw new InternalErrorUchkException(this, "SendIncompleteRequest", null);
        
        stream.writeShort((short) 10);
        target.write(stream);
        cursor.write(stream);
        stream.writeInt(offset);
        stream.writeInt(offset + count - 1);
        
        stream.flush((short) 10);
        sent = true;
    }
    
    FrdbReply createResponse() {
        return new TypedValueReply(sent, cursor.getTypeCode(), count);
    }
}
