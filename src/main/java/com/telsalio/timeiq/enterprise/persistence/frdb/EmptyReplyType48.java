/*
 * Marks request type 48; parseReply stores no status and reads nothing from the reader.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

class EmptyReplyType48 extends FrdbReply implements FrdbConstants
{
    EmptyReplyType48(final boolean sync) {
        this.requestType = 48;
    }
    
    @Override
    void parseReply(final int statusCode, final ProtocolReader reader) {
    }
}
