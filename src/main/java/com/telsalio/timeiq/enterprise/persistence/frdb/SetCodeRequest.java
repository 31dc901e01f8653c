/*
 * Builds request 45 with an int value and no unit, and creates its empty reply. send needs
 * context, name, value and type set, and writes them after the code.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.InternalErrorUchkException;

import java.io.IOException;

class SetCodeRequest extends TypedRequest
             implements FrdbConstants
{
    private ObjectHandle context = null;
    private String name = null;
    /**
     * -1 marks the value unset, so a value of -1 can never be sent; send throws instead.
     */
    private int value = -1;
    private byte type = (byte) -1;
    
    SetCodeRequest() {
        requestType = 45;
    }

    short getCode() {
        return 45;
    }
    
    void setContext(ObjectHandle context) {

        checkNotSent();
        this.context = context;
    }

    void setName(String name) {

        this.name = name;
    }

    void setValue(int value) {

        this.value = value;
    }

    void setType(byte type) {

        this.type = type;
    }

    void send(ProtocolOutputStream out) throws IOException 
    {
        checkNotSent();
        
        if (context != null && name != null && value != -1 && type != -1) {
            
            out.writeShort((short) 45);
            context.writeTo(out);
            out.writeString(name);
            // The type is written as one byte and then the int value, with no unit string between
            // them as the attribute variants have.
            out.writeByte((int) type);
            out.writeInt(value);
            sent = true;
        } 
        else {
            // Reached when any of the four parameters still holds its unset marker. Nothing has
            // been written at that point.
            throw new InternalErrorUchkException(this, "SendIncompleteRequest", null);
        }
    }
    
    FrdbReply createResponse() {
        return new EmptyReplyType45D(sent);
    }
}
