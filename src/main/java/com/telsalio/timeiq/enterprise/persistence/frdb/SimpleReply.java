/*
 * Parses the reply to request type 47: it records the given status and, only on a nonzero status,
 * reads one error string; nothing is read on success, and finishStream ends the reply on both
 * paths.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import java.io.IOException;

class SimpleReply
    extends FrdbReply
    implements FrdbConstants
{
    // construction/initialization/finalization
    public SimpleReply( boolean p_debug )
    {
        super();
        requestType = 47;
    } // SimpleReply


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

} // SimpleReply
