/*
 * Sends a type-7 request made of the parameters handle followed by the cursor record. The
 * statement text is not written; createResponse passes it, with the parameters' index, to the
 * FieldsReply.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.InternalErrorUchkException;

import java.io.IOException;

/**
 * This request asks the server to execute a statement.
 */
class StatementExecuteRequest extends FrdbRequest implements FrdbConstants {
    private FieldRecord setCursor;
    private ObjectHandle parameters;
    private String statement;
    
    StatementExecuteRequest() {
        requestType = 7;
    }
    
    void setCursor(FieldRecord cursor) {
        checkNotSent();
        setCursor = cursor;
    }
    
    void setParameters(ObjectHandle params) {
        checkNotSent();
        parameters = params;
    }
    
    void setStatement(String statement) {
        this.statement = statement;
    }
    
    void send(ProtocolOutputStream stream) throws IOException {
        checkNotSent();
        
        // All three fields must be set, including the statement, even though only the reply uses
        // it.
        if (setCursor == null || parameters == null || statement == null)
            throw new InternalErrorUchkException(this, "SendIncompleteRequest", null);
        
        stream.writeShort((short) 7);
        parameters.write(stream);
        setCursor.write(stream);
        
        stream.flush((short) 7);
        sent = true;
    }
    
    FrdbReply createResponse() {
        // parameters must be set before this is called, since its index is passed to the reply.
        return new FieldsReply(sent, parameters.getIndex(), statement);
    }
}
