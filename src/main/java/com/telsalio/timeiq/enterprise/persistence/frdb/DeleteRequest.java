/*
 * A TypedRequest that writes code 23, a target handle, a name and a position, but does not flush.
 * BatchRequest flushes each item under getCode after calling its send.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.InternalErrorUchkException;

import java.io.IOException;

class DeleteRequest extends TypedRequest implements FrdbConstants {
    private ObjectHandle target = null;
    private String name = null;
    private int position = -1;
    
    void setTarget(ObjectHandle target) {
        checkNotSent();
        this.target = target;
    }
    
    void setName(String name) {
        this.name = name;
    }
    
    void setPosition(int position) {
        this.position = position;
    }
        
    void send(ProtocolOutputStream stream) throws IOException {
        checkNotSent();
        
        // A position of -1 means unset and is rejected; the name is not among the checked fields.
        if (target == null || position == -1)
            throw new InternalErrorUchkException(this, "SendIncompleteRequest", null);
            
        stream.writeShort((short) 23);
        target.write(stream);
        stream.writeString(name);
        stream.writeInt(position);
    }
        
    short getCode() {
        return 23;
    }
        
    FrdbReply createResponse() {
        return new EmptyReplyType23(sent);
    }
}
