/*
 * Builds request 27 and creates its empty reply. The request writes a list of byte arrays for a
 * context under a name, with a kind and a row and column index. All six parameters must be set
 * before send, which then writes the code and the fields in a fixed order.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.InternalErrorUchkException;

import java.io.IOException;

class WriteStringsRequest extends TypedRequest
                  implements FrdbConstants {

    // Instance variables
    //-------------------------------------
    
    private ObjectHandle context;
    /**
     * -1 marks rowIndex, colIndex and kind unset, so -1 cannot be sent for any of them.
     */
    private int rowIndex = -1;
    private int colIndex = -1;
    /**
     * name, context and data start as null, which send treats as unset.
     */
    private String name;
    private short kind = -1;
    private byte[][] data;
    
    WriteStringsRequest() {}

    short getCode() {
        return 27;
    }

    
    // Changing parameters
    //-------------------------------------
    
    void setContext(ObjectHandle context) {

        checkNotSent();
        this.context = context;
    }

    void setRowIndex(int rowIndex) {

        this.rowIndex = rowIndex;
    }

    void setColIndex(int colIndex) {

        this.colIndex = colIndex;
    }

    void setName(String name) {

        this.name = name;
    }
    
    void setKind(short kind) {

        this.kind = kind;
    }
    
    void setData(byte[][] data) {

        this.data = data;
    }

    
    // Sending
    //-------------------------------------
    
    void send(ProtocolOutputStream outputStream) throws IOException 
    {
        checkNotSent();
        
        if (context != null && rowIndex != -1 && colIndex != -1 && data != null
             && kind != -1 && name != null)
        {
            
            outputStream.writeShort((short) 27);
            context.writeTo(outputStream);
            outputStream.writeString(name);
            // kind goes out as a short between the name and the two int indexes.
            outputStream.writeShort(kind);
            outputStream.writeInt(rowIndex);
            outputStream.writeInt(colIndex);
            // The arrays go out through writeByteArrays as one block after the indexes.
            outputStream.writeByteArrays(data);
        }

        else {
            throw new InternalErrorUchkException(this, "SendIncompleteRequest", null);
        }
            
    }

    
    // Receiving
    //-------------------------------------

    FrdbReply createResponse() {
        // Creates the same reply type that RenameRequest creates.
        return new EmptyReplyType27(sent);
    }
}
