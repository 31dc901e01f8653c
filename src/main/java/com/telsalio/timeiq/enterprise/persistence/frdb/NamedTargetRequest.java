/*
 * Sends a type-5 request that pairs a target handle with a name stored in upper case. It creates a
 * NamedColumnReply from the target's index and that same upper-case name. The table name passed to
 * setName is used only to build the exception.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.persistence.InvalidNameChkException;

import java.io.IOException;

class NamedTargetRequest extends FrdbRequest implements FrdbConstants {
    private ObjectHandle target = null;
    private String name = null;
    
    NamedTargetRequest() {
        requestType = 5;
    }
    
    // Names longer than 64 characters are rejected.
    void setName(String name, String table_name) throws InvalidNameChkException {
        checkNotSent();
        // The name is stored before the length check, so a 65-character name both throws and
        // replaces any earlier name; 64 characters are accepted.
        this.name = name.toUpperCase();
        if (name.length() > 64)
            throw new InvalidNameChkException(this, "", new Object[] {name, table_name});
    }
    
    void setTarget(ObjectHandle target) {
        checkNotSent();
        this.target = target;
    }
    
    void send(ProtocolOutputStream stream) throws IOException {
        checkNotSent();
        
        if (name == null || target == null)
            throw new InternalErrorUchkException(this, "SendIncompleteRequest", null);
        
        stream.writeShort((short) 5);
        target.write(stream);
        stream.writeString(name);
        stream.flush((short) 5);
        sent = true;
    }
    
    FrdbReply createResponse() {
        return new NamedColumnReply(sent, target.getIndex(), name);
    }
}
