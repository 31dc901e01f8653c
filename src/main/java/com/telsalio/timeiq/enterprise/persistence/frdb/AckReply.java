package com.telsalio.timeiq.enterprise.persistence.frdb;

import java.io.IOException;

// hide this class from the API
// package-private class
class AckReply
    extends FrdbReply
    implements FrdbConstants
{
    // construction/initialization/finalization
    public AckReply( boolean p_debug )
    {
        super();
        // Request type 3; parseReply reads an error message only for a non-zero status and
        // finishes the stream either way.
        requestType = 3;
    } // AckReply


    // package-private instance methods
    void parseReply( int p_statusCode,
                     ProtocolReader p_in )
        throws IOException
    {
        // copy in the completion code
        statusCode = p_statusCode;

        p_in.getProtocolLevel();

        if ( statusCode != 0 )
            errorMessage = p_in.readString();

        p_in.finishStream();
    } // parseReply

} // AckReply
