/*
 * Writes the queued TypedRequest items in vector order and flushes each one under the code it
 * reports from getCode. It then closes the batch with a type-42 record inside a saved unit of
 * work. One StatusReplyResponse handles the answer to the whole batch. setItems must be called
 * before send, because each item writes only its own body and this class does the flushing.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.InternalErrorUchkException;

import java.io.IOException;
import java.util.Vector;

/**
 * This request sends a batch of typed requests followed by a request of type 42,
 * which is answered with a status reply.
 */
class BatchRequest extends FrdbRequest implements FrdbConstants {
    private ObjectHandle target = null;
    private Vector items = null;

    BatchRequest() {
        requestType = 42;
    }

    void setTarget(ObjectHandle target) {
        checkNotSent();
        this.target = target;
    }

    void setItems(Vector items) {
        this.items = items;
    }
    
    void send(ProtocolOutputStream stream) throws IOException {
        checkNotSent();

        if (items == null)
            throw new InternalErrorUchkException(this, "SendIncompleteRequest", null);
        
        TypedRequest current = null;
        // An empty vector is allowed, and then only the closing record is sent.
        for (int i = 0; i < items.size(); ++i) {
            current = (TypedRequest) items.elementAt(i);
            current.send(stream);
            stream.flush(current.getCode());
        }
        
        stream.saveUnitOfWork();
        stream.writeShort((short) 42);
        stream.writeInt(stream.getPosition());
        stream.flush((short) 42);
        stream.flushUnitOfWork();
        sent = true;
    }
    
    FrdbReply createResponse() {
        return new StatusReplyResponse(sent);
    }
}
