/*
 * Builds a type-15 request that sends a target handle followed by the version, mode, packed flags,
 * name and owner given to the constructor. Only the target is set afterward, and send throws
 * without it. The reply is a ColumnListReply that gets the same read-only and exclusive settings
 * plus the target's index, so setTarget must also come before createResponse.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.InternalErrorUchkException;

import java.io.IOException;

/**
 * This class asks the server to create an object for a target.  The read-only
 * and exclusive settings are sent as flag bits.
 */
class CreateObjectRequest extends FrdbRequest implements FrdbConstants {
    private ObjectHandle target = null;
    
    private int version;
    
    private int mode;
    
    /**
     * Sent as flag bit 1.
     */
    private boolean readOnly;
    
    /**
     * Sent as flag bit 2.
     */
    private boolean exclusive;
    
    private String name;
    
    private String owner;
    
    CreateObjectRequest(String name, int version, int mode, String owner, boolean readOnly, boolean exclusive) {
        requestType = 15;
        this.version = version;
        this.mode = mode;
        this.readOnly = readOnly;
        this.exclusive = exclusive;
        this.name = name;
        this.owner = owner;
    }
    
    void setTarget(ObjectHandle target) {
        checkNotSent();
        this.target = target;
    }
    
    void send(ProtocolOutputStream stream) throws IOException {
        checkNotSent();
        
        if (target == null)
            throw new InternalErrorUchkException(this, "SendIncompleteRequest", null);
        
        // Both settings true give flags 3, read-only alone gives 1, exclusive alone gives 2 and
        // neither gives 0; the result is written as a short.
        int flags = 0;
        if (readOnly)
            flags |= 1;
        if (exclusive)
            flags |= 2;
        
        stream.writeShort((short) 15);
        target.write(stream);
        stream.writeInt(version);
        stream.writeInt(mode);
        stream.writeShort((short) flags);
        stream.writeString(name);
        stream.writeString(owner);
        stream.flush((short) 15);
        sent = true;
    }
    
    FrdbReply createResponse() {
        return new ColumnListReply(sent, readOnly, exclusive, target.getIndex());
    }
}
