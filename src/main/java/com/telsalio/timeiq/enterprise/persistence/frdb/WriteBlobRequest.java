/*
 * Sends a block of bytes: code 19, the name or an empty string, the counted bytes, and at protocol
 * level 6 or higher an int for the flag. It flushes under 19, while getRequestType reports the 47
 * set in the constructor. A GenericValueReply reads the answer.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.InternalErrorUchkException;

import java.io.IOException;

/**
 * This request writes a block of binary data under an optional name.
 */
class WriteBlobRequest extends FrdbRequest implements FrdbConstants {
    private byte[] data = null;
    private String name = null;
    private boolean flag = false;
    
    WriteBlobRequest() {
        requestType = 47;
    }
    
    void setData(byte[] data) {
        checkNotSent();
        this.data = data;
    }
    
    void setName(String name) {
        checkNotSent();
        this.name = name;
    }
    
    void setFlag(boolean flag) {
        checkNotSent();
        this.flag = flag;
    }
    
    void send(ProtocolOutputStream stream) throws IOException {
        checkNotSent();
        
        if (data == null)
            throw new InternalErrorUchkException(this, "SendIncompleteRequest", null);
        
        protocolLevel = stream.getProtocolLevel();
        stream.writeShort((short) 19);
        // A null name is sent as an empty string, so only the data is required.
        if (name != null)
            stream.writeString(name);
        else
            stream.writeString("");
        stream.writeCountedBytes(data);
        // Below level 6 the flag is not written, so setFlag changes nothing on those streams.
        if (protocolLevel >= 6)
            stream.writeInt(flag ? 1 : 0);
        stream.flush((short) 19);
        sent = true;
    }

    FrdbReply createResponse() {
        return new GenericValueReply(sent);
    }
}
