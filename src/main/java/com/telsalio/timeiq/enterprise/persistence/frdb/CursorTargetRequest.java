/*
 * Sends a type-9 request made of a target handle followed by a cursor record, each writing its own
 * bytes, and expects a DescriptorReply. Both must be set before send, which throws if either is
 * missing or if the request was already sent.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.InternalErrorUchkException;

import java.io.IOException;

class CursorTargetRequest extends FrdbRequest implements FrdbConstants {
    private ObjectHandle target = null;
    private FieldRecord cursor = null;
    
    CursorTargetRequest() {
        requestType = 9;
    }
    
    void setCursor(FieldRecord cursor) {
        checkNotSent();
        this.cursor = cursor;
    }
    
    void setTarget(ObjectHandle target) {
        checkNotSent();
        this.target = target;
    }
    
    void send(ProtocolOutputStream stream) throws IOException {
        checkNotSent();
        
        if (cursor == null || target == null)
            throw new InternalErrorUchkException(this, "SendIncompleteRequest", null);
        
        stream.writeShort((short) 9);
        target.write(stream);
        cursor.write(stream);
        
        stream.flush((short) 9);
        sent = true;
    }
    
    FrdbReply createResponse() {
        return new DescriptorReply(sent);
    }
}
