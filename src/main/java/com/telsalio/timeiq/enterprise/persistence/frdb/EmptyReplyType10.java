/*
 * Marks request type 10; parseReply stores no status and reads nothing from the reader.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

class EmptyReplyType10 extends FrdbReply implements FrdbConstants
{
    EmptyReplyType10(final boolean sync) {
        this.requestType = 10;
    }
    
    @Override
    void parseReply(final int statusCode, final ProtocolReader reader) {
    }
}
