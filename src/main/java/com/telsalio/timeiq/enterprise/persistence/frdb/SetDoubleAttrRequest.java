/*
 * Builds request 45 with a double value and a unit string, and creates its empty reply. send
 * checks that each parameter was set. It then writes the code, context, name, type byte, unit, the
 * value and a fixed int 1.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.InternalErrorUchkException;

import java.io.IOException;

/**
 * Request type 45, using a 'double' value
 */

class SetDoubleAttrRequest extends TypedRequest
                   implements FrdbConstants
{
    private ObjectHandle context = null;
    private String name = null;
    private String unit = null;
    /**
     * NaN marks the value unset, so send refuses a NaN value.
     */
    private double value = Double.NaN;
    private byte type = (byte) -1;
    
    SetDoubleAttrRequest() {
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
    
    void setValue(double value) {

        this.value = value;
    }

    void setType(byte type) {

        this.type = type;
    }

    void send(ProtocolOutputStream out) throws IOException 
    {
        checkNotSent();
        
        // Unlike SetAttrRequest, this request requires the unit for every type.
        if (context != null && name != null && unit != null && !Double.isNaN(value) 
            && type != -1)
        {
            out.writeShort((short) 45);
            context.writeTo(out);
            out.writeString(name);
            out.writeByte((int) type);
            out.writeString(unit);
            out.writeDouble(value);
            // A constant int 1 always ends the request.
            out.writeInt(1);
            sent = true;
        }
        
        else {
            throw new InternalErrorUchkException(this, "SendIncompleteRequest", null);
        }
    }
    
    FrdbReply createResponse() {
        return new EmptyReplyType45C(sent);
    }
}
