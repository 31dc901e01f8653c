/*
 * Builds request 26 and creates its empty reply. The request writes a header of name, type,
 * length, code, index and flag for a context, followed by one array of values. The type short both
 * goes into the header and picks which of the four arrays is sent: floats, doubles or bytes for
 * three listed types, and ints for every other type. Only the array that matches the type needs to
 * be set; the others are ignored.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.InternalErrorUchkException;

import java.io.IOException;

/**
 * Request type 0x1a: writes an array of data values
 */

class WriteDataRequest extends TypedRequest
               implements FrdbConstants
{    

    private ObjectHandle context = null;
    /**
     * -1 marks each int and short field unset. send refuses any field that still holds it, so -1
     * itself cannot be sent.
     */
    private int code = -1;
    private int index = -1;
    private int flag = -1;
    private String name = null;
    private short type = -1;
    private short length = -1;
    private float[] floats = null;
    private double[] doubles = null;
    private byte[] bytes = null;
    private int[] ints = null;

    // Constructor
    //-------------------------------------

    WriteDataRequest() { }


    // Accessing parameters
    //-------------------------------------

    short getCode() {
        return 26;
    }

    void setContext(ObjectHandle context) {

        checkNotSent();
        this.context = context;
    }
    
    void setCode(int code) {

        this.code = code;
    }

    void setIndex(int index) {

        this.index = index;
    }

    void setFlag(boolean flag) {

        // Stored as 1 or 0 so that -1 stays free as the unset marker.
        this.flag = flag ? 1 : 0;
    }
    
    void setName(String name) {

        this.name = name;
    }

    void setType(short type) {

        this.type = type;
    }

    void setLength(short length) {

        this.length = length;
    }

    void setFloats(float[] value) {
        
        this.floats = value;
    }

    void setDoubles(double[] value) {

        this.doubles = value;
    }

    void setBytes(byte[] bytes) {

        this.bytes = bytes;
    }

    void setInts(int[] ints) {

        this.ints = ints;
    }

    
    // Sending
    //-------------------------------------
    
    void send(ProtocolOutputStream out) throws IOException
    {
        
        checkNotSent();
        
        // Check whether we have enough parameters
        if (context == null || code == -1 || index == -1 || flag == -1
           || type == -1 || length == -1 || name == null)
        {
            // Any header field still unset stops the send before anything is written.
            throw new InternalErrorUchkException(this, "SendIncompleteRequest", null);
        }
        
        // Send parameters
        out.writeShort((short) 26);
        // Header order is context, name, type, length, code, index and flag; the value array
        // follows.
        context.writeTo(out);
        out.writeString(name);
        out.writeShort(type);
        out.writeShort(length);
        out.writeInt(code);
        out.writeInt(index);
        out.writeInt(flag);

        // The type selects which value array is written
        switch (type) {
        
            // Types -10240, -11264 and -14336 select floats, doubles and bytes, and each branch
            // needs its own array set. These checks run after the header has already been written
            // to out.
            case (-10240): {
                if (floats == null) {
                    throw new InternalErrorUchkException(this, "SendIncompleteRequest", null);
                }
                out.writeFloats(floats);
                break;
                
            }
            
            case (-11264): {
                if (doubles == null) {
                    throw new InternalErrorUchkException(this, "SendIncompleteRequest", null);
                }
                out.writeDoubles(doubles);
                break;

            }
            
            case (-14336): {
                if (bytes == null) {
                    throw new InternalErrorUchkException(this, "SendIncompleteRequest", null);
                }
                out.writeBytes(bytes);
                break;

            }
            
            // Every other type sends ints, including any type not listed above.
            default: {
                if (ints == null) {
                    throw new InternalErrorUchkException(this, "SendIncompleteRequest", null);
                }
                out.writeInts(ints);
            }
        }
    }


    // Receiving
    //-------------------------------------

    FrdbReply createResponse() {
        return new EmptyReplyType10(sent);
    }
}
