/*
 * Marks request type 45, as its sibling classes do; parseReply stores no status and reads nothing.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import java.io.IOException;

class EmptyReplyType45E extends FrdbReply implements FrdbConstants
{
    EmptyReplyType45E(final boolean sync) {
        this.requestType = 45;
    }
    
    @Override
    void parseReply(final int statusCode, final ProtocolReader reader) throws IOException {
    }
}
