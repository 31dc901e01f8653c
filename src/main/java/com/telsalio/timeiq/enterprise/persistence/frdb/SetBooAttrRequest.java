/*
 * A TypedRequest with code 45 that writes a target handle, a name, a mode byte, a value string and
 * a kind byte, in that order. It does not flush; BatchRequest flushes each item under getCode
 * after send. An EmptyReplyType45A reads the answer.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.InternalErrorUchkException;

import java.io.IOException;

class SetBooAttrRequest extends TypedRequest implements FrdbConstants {
    private ObjectHandle target = null;
    private String name = null;
    private String value = null;
    // 2 means the kind has not been set.
    private byte kind = 2;
    /**
     * -1 marks the mode as unset; any other byte value is accepted.
     */
    private byte mode = -1;
    
    SetBooAttrRequest() {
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
    
    void setKind(byte kind) {
        this.kind = kind;
    }
    
    void setMode(byte mode) {
        this.mode = mode;
    }
    
    void send(ProtocolOutputStream stream) throws IOException {
        checkNotSent();
        
        if (target == null || name == null || value == null ||
            kind == 2 || mode == -1)
        {
            throw new InternalErrorUchkException(this, "SendIncompleteRequest", null);
        }
        
        stream.writeShort((short) 45);
        target.write(stream);
        stream.writeString(name);
        // The mode is written before the value and the kind after it.
        stream.writeByte((int) mode);
        stream.writeString(value);
        stream.writeByte((int) kind);
        
        sent = true;
    }
    
    FrdbReply createResponse() {
        return new EmptyReplyType45A(sent);
    }
}
