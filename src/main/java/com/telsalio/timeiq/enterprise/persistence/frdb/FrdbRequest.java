package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.InternalErrorUchkException;

import java.io.IOException;

/**
 * Objects of this class encapsulate a request to the database server.  Each
 * request sets its own request type code and creates the object that handles
 * the reply to it.
 */
abstract class FrdbRequest implements FrdbConstants {
    /**
     * This is the protocol level number of the stream the request was sent on.
     */
    protected int protocolLevel = 0;
    
    /**
     * This is set to the request type code of this request.
     */
    protected short requestType = -1;
    
    /**
     * Set to true once the request has been sent.
     */
    protected boolean sent = false;
    
    /**
     * Write this request to the given output stream.
     *
     * @param stream the ProtocolOutputStream used for generating output.
     */
    abstract void send(ProtocolOutputStream stream) throws IOException;
    
    /**
     * Get an object for dealing with the response to this request.
     *
     * @return an instance of a class knowledgeable of the response to this request.
     */
    abstract FrdbReply createResponse();
    
    /**
     * Throw an exception if the request has already been sent.
     */
    void checkNotSent() {
        // Setters and send call this so a request cannot be changed or written again once it has
        // gone out.
        if (sent)
            throw new InternalErrorUchkException(this, "RequestSent", null);
    }
    
    /**
     * Return the ITC code for this request.
     *
     * @return the itc code corresponding to this instance.
     */
    int getRequestType() {
        // Returns -1 for subclasses that never assign requestType, such as DeleteRequest and
        // NewObjectRequest; batch items are identified through getCode instead.
        return requestType;
    }
}
