/*
 * Records the stream's protocol level and then sends the bare code 0, flushed under the same code.
 * createResponse returns null instead of a reply object.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import java.io.IOException;

class TerminateRequest extends FrdbRequest implements FrdbConstants {
    TerminateRequest() {
        requestType = 0;
    }
    
    void send(ProtocolOutputStream stream) throws IOException {
        checkNotSent();
        
        protocolLevel = stream.getProtocolLevel();
        
        stream.writeShort((short) 0);
        stream.flush((short) 0);
        sent = true;
    }
    
    // No reply object is created for this request.
    FrdbReply createResponse() {
        return null;
    }
}
