/*
 * Sends the bare code 18 with no arguments, flushed under the same code, and reads the answer with
 * a RemEvalReply. checkNotSent limits it to one send.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import java.io.IOException;

class SimpleCommandRequest extends FrdbRequest implements FrdbConstants {
    SimpleCommandRequest() {
        requestType = 18;
    }
    
    void send(ProtocolOutputStream stream) throws IOException {
        checkNotSent();
        
        stream.writeShort((short) 18);
        stream.flush((short) 18);
        sent = true;
    }
    
    FrdbReply createResponse() {
        return new RemEvalReply(sent);
    }
}
