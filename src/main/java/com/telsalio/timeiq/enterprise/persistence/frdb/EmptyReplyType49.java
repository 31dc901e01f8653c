/*
 * Marks request type 49; parseReply stores no status and reads nothing from the reader.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

class EmptyReplyType49 extends FrdbReply implements FrdbConstants
{
    EmptyReplyType49(final boolean sync) {
        this.requestType = 49;
    }
    
    @Override
    void parseReply(final int statusCode, final ProtocolReader reader) {
    }
}
