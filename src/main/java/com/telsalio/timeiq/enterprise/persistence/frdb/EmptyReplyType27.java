/*
 * Marks request type 27; parseReply stores no status and reads nothing from the reader.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

class EmptyReplyType27 extends FrdbReply implements FrdbConstants
{
    EmptyReplyType27(final boolean sync) {
        this.requestType = 27;
    }
    
    @Override
    void parseReply(final int statusCode, final ProtocolReader reader) {
    }
}
