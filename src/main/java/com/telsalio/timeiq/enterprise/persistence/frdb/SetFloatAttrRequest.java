/*
 * Builds request 45 with a float value and a unit string, and creates its empty reply. send checks
 * that each parameter was set. It then writes the code, context, name, type byte, unit, the value
 * and a fixed int 1.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.InternalErrorUchkException;

import java.io.IOException;

/**
 * Request type 45, using a 'float' value
 */

class SetFloatAttrRequest extends TypedRequest
                  implements FrdbConstants
{

    private ObjectHandle context = null;
    private String name = null;
    private String unit = null;
    /**
     * NaN marks the value unset, so send refuses a NaN value.
     */
    private float value = Float.NaN;
    private byte type = (byte) -1;

    SetFloatAttrRequest() {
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

    void setUnit(String unit) {
        this.unit = unit;
    }

    void setValue(float value) {
        this.value = value;
    }
    
    void setType(byte type) {
        this.type = type;
    }

    void send(ProtocolOutputStream out) throws IOException 
    {
        
        checkNotSent();
        
        // The unit is required for every type here, as in the double variant.
        if (context != null && name != null && unit != null && !Float.isNaN(value) 
               && type != -1)
        {
            out.writeShort((short) 45);
            context.writeTo(out);
            out.writeString(name);
            out.writeByte((int) type);
            out.writeString(unit);
            out.writeFloat(value);
            // A constant int 1 always ends the request.
            out.writeInt(1);
            sent = true;
        }
        
        else {
            throw new InternalErrorUchkException(this, "SendIncompleteRequest", null);
        }
        
    }

    FrdbReply createResponse() {
        return new EmptyReplyType45E(sent);
    }
}
