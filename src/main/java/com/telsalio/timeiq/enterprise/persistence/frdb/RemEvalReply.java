/*
 * Parses the reply to request type 1: it records the given status and, only on a nonzero status,
 * reads one error string; nothing is read on success, and finishStream ends the reply on both
 * paths.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import java.io.IOException;

class RemEvalReply
    extends FrdbReply
    implements FrdbConstants
{
    // construction/initialization/finalization
    RemEvalReply( boolean p_dummy )
    {
        super();
        requestType = 1;
    } // RemEvalReply


    // package-private instance methods
    void parseReply( int p_statusCode,
                     ProtocolReader p_in )
        throws IOException
    {
        statusCode = p_statusCode;
        p_in.getProtocolLevel();

        if ( statusCode != 0 )
            errorMessage = p_in.readString();

        p_in.finishStream();
    } // parseReply

} // RemEvalReply
