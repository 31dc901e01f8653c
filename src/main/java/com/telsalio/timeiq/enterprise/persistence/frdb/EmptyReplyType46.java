/*
 * Marks request type 46; parseReply declares IOException but stores no status and reads nothing
 * from the reader.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import java.io.IOException;

class EmptyReplyType46 extends FrdbReply implements FrdbConstants
{
    EmptyReplyType46(final boolean sync) {
        this.requestType = 46;
    }
    
    @Override
    void parseReply(final int statusCode, final ProtocolReader reader) throws IOException {
    }
}
