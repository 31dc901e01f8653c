/*
 * Closes the object named by a handle. send writes the current request type and then the handle,
 * and flushes under that same type. An AckReply handles the answer.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.InternalErrorUchkException;

import java.io.IOException;

class CloseRequest extends FrdbRequest implements FrdbConstants {
    private ObjectHandle target = null;
    
    CloseRequest() {
        requestType = 3;
    }
    
    void setTarget(ObjectHandle target) {
        checkNotSent();
        this.target = target;
    }
    
    /**
     * Changes the code from 3 to 43; call this before send, because send writes whatever
     * requestType holds at that moment.
     */
    void useAlternateType() {
        requestType = 43;
    }
    
    void send(ProtocolOutputStream stream) throws IOException {
        checkNotSent();
        
        if (target == null)
            throw new InternalErrorUchkException(this, "SendIncompleteRequest", null);
        
        stream.writeShort(requestType);
        target.write(stream);
        stream.flush(requestType);
        sent = true;
    }
    
    FrdbReply createResponse() {
        return new AckReply(sent);
    }
}
