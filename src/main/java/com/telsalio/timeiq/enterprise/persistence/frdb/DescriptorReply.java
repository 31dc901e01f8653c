/*
 * Decodes the reply to request type 9 into one AttributeDescriptor, reading the error string
 * instead when the status is nonzero.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import java.io.IOException;

class DescriptorReply extends FrdbReply implements FrdbConstants
{
    private AttributeDescriptor descriptor;
    
    DescriptorReply(final boolean sync) {
        this.descriptor = null;
        this.requestType = 9;
    }
    
    @Override
    void parseReply(final int statusCode, final ProtocolReader reader) throws IOException {
        this.statusCode = statusCode;
        reader.getProtocolLevel();
        if (this.statusCode != 0) {
            this.errorMessage = reader.readString();
            reader.finishStream();
            return;
        }
        (this.descriptor = new AttributeDescriptor()).readFrom(reader);
        reader.finishStream();
    }
    
    /**
     * Returns null when parseReply saw a nonzero status or has not run, since the field is
     * assigned only on success.
     */
    AttributeDescriptor getDescriptor() {
        return this.descriptor;
    }
}
