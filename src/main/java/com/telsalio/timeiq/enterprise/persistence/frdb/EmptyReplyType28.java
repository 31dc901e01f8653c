/*
 * Marks request type 28; parseReply stores no status and reads nothing from the reader.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

class EmptyReplyType28 extends FrdbReply implements FrdbConstants
{
    EmptyReplyType28(final boolean sync) {
        this.requestType = 28;
    }
    
    @Override
    void parseReply(final int statusCode, final ProtocolReader reader) {
    }
}
