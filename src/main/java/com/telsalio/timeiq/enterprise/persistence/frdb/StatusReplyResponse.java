package com.telsalio.timeiq.enterprise.persistence.frdb;

import java.io.IOException;

/**
 * An FrdbReply subclass corresponding to the status reply to a BatchRequest.
 */
class StatusReplyResponse extends FrdbReply implements FrdbConstants {
    /**
    * Prepare for a StatusReplyResponse object.
    */
    StatusReplyResponse(boolean request) {
        // The status reply uses ITC type 42.
        requestType = 42;
    }
    
    /**
    * Fills in a StatusReplyResponse from the return data.
    * @param statusCode the status code returned by the server.
    * @param reader the reader holding the rest of the reply.
    */
    void parseReply(int statusCode, ProtocolReader reader) throws IOException {
        // The value returned by getProtocolLevel is not kept; only the status code and an optional
        // message are stored.
        this.statusCode = statusCode;
        reader.getProtocolLevel();
        
        // A zero status carries no error message, so errorMessage is read only for nonzero codes.
        if (this.statusCode != 0) {
            // Get the error message.
            errorMessage = reader.readString();
        }
        
        // The stream is finished on both paths, whether or not a message was read.
        reader.finishStream();
    }
    
}
