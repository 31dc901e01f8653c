/*
 * Marks request type 23; parseReply stores no status and reads nothing from the reader.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

class EmptyReplyType23 extends FrdbReply implements FrdbConstants
{
    EmptyReplyType23(final boolean sync) {
        this.requestType = 23;
    }
    
    @Override
    void parseReply(final int statusCode, final ProtocolReader reader) {
    }
}
