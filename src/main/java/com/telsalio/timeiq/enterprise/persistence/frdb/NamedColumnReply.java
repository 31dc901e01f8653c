/*
 * Decodes the reply to request type 5 into one FieldRecord, built with the constructor's index and
 * named with the constructor's name.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import java.io.IOException;

class NamedColumnReply extends FrdbReply implements FrdbConstants
{
    String name;
    private FieldRecord column;
    private int index;
    
    NamedColumnReply(final boolean sync, final int index, final String name) {
        this.column = null;
        this.index = -1;
        this.requestType = 5;
        this.index = index;
        this.name = name;
    }
    
    @Override
    void parseReply(final int statusCode, final ProtocolReader reader) throws IOException {
        this.statusCode = statusCode;
        reader.getProtocolLevel();
        if (this.statusCode != 0) {
            // Status 512 carries no error string, so errorMessage stays unset and only
            // finishStream runs.
            if (this.statusCode == 512) {
                reader.finishStream();
                return;
            }
            this.errorMessage = reader.readString();
            reader.finishStream();
            return;
        }
        (this.column = new FieldRecord(this.index)).read(reader);
        // The name comes from the constructor, not from the reply body.
        this.column.setFieldName(this.name);
        reader.finishStream();
    }
    
    /**
     * Null whenever the status was nonzero, including 512.
     */
    FieldRecord getColumn() {
        return this.column;
    }
}
