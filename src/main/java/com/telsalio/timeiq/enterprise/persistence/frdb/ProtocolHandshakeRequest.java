package com.telsalio.timeiq.enterprise.persistence.frdb;

import java.io.IOException;

/**
 * Handshake request; records the protocol level of the stream before sending.
 */
class ProtocolHandshakeRequest extends FrdbRequest implements FrdbConstants {
    /**
    * This method initializes the request.
    */
    ProtocolHandshakeRequest() {
        requestType = 47;
    }
    
    /**
    * Send the request.
    * @param output_stream the destination for the request format data.
    */
    void send( ProtocolOutputStream output_stream ) throws IOException {
        checkNotSent();
        
        // The level is captured before writing, so it is the level of the stream this request
        // actually went out on.
        protocolLevel = output_stream.getProtocolLevel();
        
        // Write the request command.
        output_stream.writeShort( (short) 47 );
        
        // sent is set only after flush returns; if a write throws, the request stays unsent and
        // the reply is built with false.
        output_stream.flush( (short) 47 );
        sent = true;
    }
    
    /**
    * Creates a ProtocolHandshakeReply object, which encapsulates the
    * return data for this request.
    * @return the reply object.
    */
    FrdbReply createResponse() {
        return new SimpleReply( sent );
    }
}
