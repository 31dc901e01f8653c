/*
 * Sends a type-8 request that holds only a target handle and expects an EntityReply. setTarget
 * must be called before send, and neither method may be called after the request has gone out.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.InternalErrorUchkException;

import java.io.IOException;

class DbAttrRequest extends FrdbRequest implements FrdbConstants {
    private ObjectHandle target = null;
    
    DbAttrRequest() {
        requestType = 8;
    }
    
    void setTarget(ObjectHandle target) {
        checkNotSent();
        this.target = target;
    }
    
    void send(ProtocolOutputStream stream) throws IOException {
        checkNotSent();
        
        if (target == null)
            throw new InternalErrorUchkException(this, "SendIncompleteRequest", null);

        stream.writeShort((short) 8);
        target.write(stream);
        stream.flush((short) 8);
        sent = true;
    }
    
    FrdbReply createResponse() {
        return new EntityReply(sent);
    }
}
