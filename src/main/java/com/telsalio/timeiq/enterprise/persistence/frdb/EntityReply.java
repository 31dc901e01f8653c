package com.telsalio.timeiq.enterprise.persistence.frdb;

import java.io.IOException;

class EntityReply extends FrdbReply implements FrdbConstants
{
    private DbaAttributes entity;
    
    EntityReply(final boolean sync) {
        this.entity = null;
        this.requestType = 8;
    }
    
    /**
     * On a nonzero status an error string comes first. On success the body is one DbaAttributes
     * record. finishStream runs on every exit path.
     */
    @Override
    void parseReply(final int statusCode, final ProtocolReader reader) throws IOException {
        this.statusCode = statusCode;
        reader.getProtocolLevel();
        if (this.statusCode != 0) {
            this.errorMessage = reader.readString();
            reader.finishStream();
            return;
        }
        (this.entity = new DbaAttributes()).readFrom(reader);
        reader.finishStream();
    }
    
    DbaAttributes getEntity() {
        return this.entity;
    }
}
