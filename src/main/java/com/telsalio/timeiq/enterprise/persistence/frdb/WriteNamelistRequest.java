/*
 * Builds request 28 for a context and name with a type byte, and creates the empty reply. For type
 * 0 the request also sends three ints and a list of strings. The legacyDates setting from
 * FrdbHelper is read on each send and takes part in the check that decides whether the request may
 * go out.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.InternalErrorUchkException;

import java.io.IOException;

class WriteNamelistRequest extends TypedRequest
    implements FrdbConstants
{
    private ObjectHandle context = null;
    private String name = null;
    private byte type = (byte) -1;
    private int first = -1;
    private int second = -1;
    private int third = -1;
    private String[] values = null;
    
    WriteNamelistRequest() {
    }

    short getCode() {
        return 28;
    }
    
    void setContext(ObjectHandle context) {

        checkNotSent();
        this.context = context;
    }
    
    void setName(String name) {

        this.name = name;
    }

    void setType(byte type) {

        this.type = type;
    }

    void setFirst(int first) {

        this.first = first;
    }
    
    void setSecond(int second) {

        this.second = second;
    }

    void setThird(int third) {

        this.third = third;
    }
    
    void setValues(String[] values) {

        this.values = values;
    }

    void send(ProtocolOutputStream out) throws IOException {
        
        boolean legacyDates = FrdbHelper.legacyDates;
        
        checkNotSent();
        
        // && binds tighter than ||, so send proceeds in three cases: every listed field is set, or
        // type is -1 and legacyDates is false, or type is anything but 0. Type 0 can pass only
        // through the first group, so first, second, third and values are all set when they are
        // written below.
        if (context != null && type != -1 && first != -1 && second != -1 && third != -1 
                && values != null
                || type == (byte) -1 && !legacyDates
                || type != (byte) 0)
        {   
            out.writeShort((short) 28);
            context.writeTo(out);
            out.writeString(name);
            out.writeByte((int) type);
            
            // Only type 0 carries the three ints and the strings. The strings are written in array
            // order with no count before them.
            if (type == (byte) 0) {
                out.writeInt(first);
                out.writeInt(second);
                out.writeInt(third);
                
                for (int i = 0; i < values.length; i++) {
                    out.writeString(values[i]);
                }   
            }
        }

        else {
            throw new InternalErrorUchkException(this, "SendIncompleteRequest", null);
        }
    }
    
    FrdbReply createResponse() {
        return new EmptyReplyType48(sent);
    }
}
