/*
 * Decodes the reply to request type 2 into a handle and a control block, which callers reach only
 * through guarded getters. The constructor's kind decides whether a trailing name is expected, and
 * on a nonzero status only the error string is consumed.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.InternalErrorUchkException;

import java.io.IOException;

/**
 * Reply to request 2: an ObjectHandle, then an FrdbDbcb, plus a trailing name string when kind
 * is 8.
 */
class ConnectionInfoReply extends FrdbReply implements FrdbConstants
{
    private int kind;
    private ObjectHandle rcid;
    private FrdbDbcb dbcb;
    private String name;
    
    ConnectionInfoReply(final int kind, final boolean sync) {
        this.kind = -1;
        this.rcid = null;
        this.dbcb = null;
        this.name = null;
        this.kind = kind;
        this.requestType = 2;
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
        (this.rcid = new ObjectHandle()).readFrom(reader);
        (this.dbcb = new FrdbDbcb()).read(reader);
        // The name is read only for kind 8, and for any other kind it stays null.
        if (this.kind == 8) {
            this.name = reader.readString();
        }
        reader.finishStream();
    }
    
    ObjectHandle getRcid() {
        // Asking a failed reply for its results throws rather than returning the unset field.
        if (this.statusCode != 0) {
            throw new InternalErrorUchkException(this, "ReplyNotValid", new Object[] { "getRcid" });
        }
        return this.rcid;
    }
    
    FrdbDbcb getDbcb() {
        if (this.statusCode != 0) {
            throw new InternalErrorUchkException(this, "ReplyNotValid", new Object[] { "getDbcb" });
        }
        return this.dbcb;
    }
}
