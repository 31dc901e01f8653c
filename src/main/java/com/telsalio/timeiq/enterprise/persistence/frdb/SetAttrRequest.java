/*
 * Builds request 45, which sets a named attribute whose value goes out as a counted byte array,
 * and creates its empty reply. Callers fill context, name, type and value, plus unit when the type
 * is a packed code. send checks these, writes the code, the context and the fields, and then marks
 * the request sent.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.InternalErrorUchkException;

import java.io.IOException;

/**
 * Request type 45, using a counted byte value
 */

class SetAttrRequest extends TypedRequest
                     implements FrdbConstants
{

    // Instance variables
    //-------------------------------------
    
    private ObjectHandle context = null;
    private String name = null;
    private String unit = null;
    private byte[] value = null;
    /**
     * -1 is the unset marker, so a type byte of 0xFF cannot be sent.
     */
    private byte type = (byte) -1;
    
    
    // Constructor
    //-------------------------------------

    SetAttrRequest() {
        requestType = 45;
    }

    
    // Accessing parameters
    //-------------------------------------
        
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

    void setUnit(String unit) {

        this.unit = unit;
    }

    void setValue(byte[] value) {

        this.value = value;
    }

    void setType(byte type) {

        this.type = type;
    }

    
    // Sending
    //-------------------------------------
    
    void send(ProtocolOutputStream outputStream) throws IOException 
    {   
        
        checkNotSent();
        short tmpType = type;
        // The type is widened as unsigned before the packed-code test, so (byte) -123 becomes 133,
        // not -123.
        tmpType = (short) (tmpType & 0x0ff);
        
        // Check if we have any required parameters missing
        // Param unit is only required for packed codes
        if (context != null && name != null && value != null && type != -1
            && (!FrdbHelper.isPackedCode(tmpType) || unit != null)) 
        { 
            outputStream.writeShort((short) 45);
            
            // Write parameters
            context.writeTo(outputStream);
            outputStream.writeString(name);
            outputStream.writeByte((int) type);
            // The unit goes on the wire only for packed codes, matching the check above.
            if (FrdbHelper.isPackedCode(tmpType)) {
                outputStream.writeString(unit);
            }
            
            // Uses writeCountedBytes, where the float and double variants of request 45 write a
            // fixed-size value followed by an int 1.
            outputStream.writeCountedBytes(value);
            sent = true;
        }
        else {
            throw new InternalErrorUchkException(this, "SendIncompleteRequest", null);
        }
        
    }
    
    FrdbReply createResponse() {
        return new EmptyReplyType45F(sent);
    }

}
