package com.telsalio.timeiq.enterprise.persistence.frdb;

import java.io.IOException;

class EntityReply extends FrdbReply implements FrdbConstants
{
    private DbAttributes entity;
    
    EntityReply(final boolean sync) {
        this.entity = null;
        this.requestType = 8;
    }
    
    /**
     * On a nonzero status an error string comes first. On success the body is one DbAttributes
     * record. finishStream runs on every exit path.
     */
    @Override
    void parseReply(final int statusCode, final ProtocolReader reader) throws IOException {
        this.statusCode = statusCode;
        reader.getProtocolLevel();
        if (this.statusCode != 0) {
            this.errorMessage = reader.readString();
            if (!FrdbHelper.legacyDates) {
                reader.finishStream();
                return;
            }
        }
        (this.entity = new DbAttributes()).readFrom(reader);
        reader.finishStream();
    }
    
    DbAttributes getEntity() {
        return this.entity;
    }
}
