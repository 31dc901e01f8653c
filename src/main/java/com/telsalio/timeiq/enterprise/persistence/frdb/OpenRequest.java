package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.InternalErrorUchkException;

import java.io.IOException;

/**
 * This class makes the standard request to the server to open a file.
 */
class OpenRequest extends FrdbRequest implements FrdbConstants {
    private String name = null;
    private int sequence = -1;
    
    /**
    * Initialize the request type.
    */
    OpenRequest() {
        requestType = 1;
    }
    
    /**
    * Set the name of the file to be opened.
    * @param newName the name to set.
    */
    void setName( String newName ){
        checkNotSent();
        
        name = newName;
    }
    
    /**
    * Set the sequence number, which is sent at protocol level 6 and above.
    * @param new_sequence the sequence number to send.
    */
    void setSequence( int new_sequence ) {
        checkNotSent();
        
        sequence = new_sequence;
    }
    
    /**
    * This method sends the request to the server.
    */
    void send( ProtocolOutputStream output_stream ) throws IOException {
        checkNotSent();
        
        // -1 marks an unset sequence, so it must be set even below level 6, where it is never
        // written.
        if (name == null || sequence == -1)
            throw new InternalErrorUchkException(this, "SendIncompleteRequest", null );
        
        // The level decides below whether the sequence field is part of the message.
        protocolLevel = output_stream.getProtocolLevel();
        
        // Write the request command, the name of the file, and the fixed code 8030.
        output_stream.writeShort( (short) 1 );
        output_stream.writeString( name );
        // The value 8030 follows the name in every open request.
        output_stream.writeInt( 8030 );
        
        // Servers below level 6 receive no sequence field.
        if (protocolLevel >= 6)
            output_stream.writeInt( sequence );
        
        // Flush the stream.
        output_stream.flush( (short) 1 );
        sent = true;
    }
    
    /**
    * Create a response object matching the type of this request object.
    */
    FrdbReply createResponse() {
        return new VersionReply( sent );
    }
}
