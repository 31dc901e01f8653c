/*
 * Builds request 46, which sends an index byte and a counted byte payload for a context, and
 * creates its empty reply.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.InternalErrorUchkException;

import java.io.IOException;

/**
 * Request type 46: sends an index byte and a counted byte payload
 */

class SetDbTextRequest extends TypedRequest
             implements FrdbConstants
{
    
    private ObjectHandle context = null;
    private byte[] payload = null;
    /**
     * -1 marks the index unset, so byte 0xFF cannot be sent as an index.
     */
    private byte index = (byte) -1;
    
    SetDbTextRequest() {
        requestType = 46;
    }

    short getCode() {
        return 46;
    }
    
    void setContext(ObjectHandle context) {

        checkNotSent();
        this.context = context;
    }

    void setPayload(byte[] text) {

        payload = text;
    }

    void setIndex(byte index) {

        this.index = index;
    }

    
    void send(ProtocolOutputStream out) throws IOException 
    {
        checkNotSent();
        
        // All three parameters must be set. Otherwise nothing is written and
        // InternalErrorUchkException is thrown.
        if (context != null && payload != null && index != -1) {
            out.writeShort((short) 46);
            context.writeTo(out);
            // The index byte goes before the payload.
            out.writeByte((int) index);
            out.writeCountedBytes(payload);
            sent = true;
        }
        
        else {
            throw new InternalErrorUchkException(this, "SendIncompleteRequest", null);
        }
    }
    
    FrdbReply createResponse() {
        return new EmptyReplyType46(sent);
    }
}
