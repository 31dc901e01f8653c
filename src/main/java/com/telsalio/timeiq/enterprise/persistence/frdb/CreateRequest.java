/*
 * Sends a type-2 request carrying a name, a type string, an offset and a length, in that order.
 * The offset is also passed to the ConnectionInfoReply that reads the answer. All four values must
 * be set through the setters before send is called.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.InternalErrorUchkException;

import java.io.IOException;

/**
 * This class asks the server to create a new named object of a given type.
 */
class CreateRequest extends FrdbRequest implements FrdbConstants {
    private String name = null;
    private String type = null;
    /**
     * -1 marks offset and length as unset, so send rejects a real value of -1 for either one.
     */
    private int offset = -1;
    private int length = -1;
    
    CreateRequest() {
        requestType = 2;
    }
    
    void setNames(String name, String new_type) {
        checkNotSent();
        
        this.name = name;
        this.type = new_type;
    }
    
    void setOffset(int new_offset) {
        checkNotSent();
        
        this.offset = new_offset;
    }
    
    void setLength(int new_length) {
        checkNotSent();
        
        this.length = new_length;
    }
    
    /**
     * The setters and send throw once the request has gone out, so each request is sent at most
     * once.
     */
    void send(ProtocolOutputStream output_stream) throws IOException {
        checkNotSent();
        
        if( name == null || type == null || offset == -1 || length == -1 )
            throw new InternalErrorUchkException( this, "SendIncompleteRequest", null );
        
        output_stream.writeShort( (short) 2 );
        output_stream.writeString( name );
        output_stream.writeString( type );
        output_stream.writeInt( offset );
        output_stream.writeInt( length );
        
        output_stream.flush( (short) 2 );
        sent = true;
    }
    
    FrdbReply createResponse() {
        return new ConnectionInfoReply(offset, sent);
    }
}
