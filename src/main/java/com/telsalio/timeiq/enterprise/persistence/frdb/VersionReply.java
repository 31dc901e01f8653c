/*
 * Parses a version reply for request type 1: on status zero it reads a version int and a flags
 * int, otherwise an error string, then it finishes the stream. The getters hand out those values
 * only after a successful parse.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.InternalErrorUchkException;

import java.io.IOException;

// hide this class from the API
// package-private class
class VersionReply
    extends FrdbReply
    implements FrdbConstants
{
    // construction/initialization/finalization
    VersionReply( boolean p_dummy )
    {
        super();
        requestType = 1;
        _version = -1;
        _flags = 0;
    } // VersionReply


    // package-private instance methods

    void parseReply( int p_statusCode,
                     ProtocolReader p_in )
        throws IOException
    {
        statusCode = p_statusCode;

        p_in.getProtocolLevel();

        if ( statusCode != 0 )
        {
            errorMessage = p_in.readString();
        } // if
        else
        {
            // Version comes before flags in the body; on failure both keep their defaults of -1
            // and 0.
            _version = p_in.readInt();
            _flags = p_in.readInt();
        } // if

        p_in.finishStream();
    } // parseReply

    int getVersion()
    {
        // Any nonzero status throws, including the base class's -1 before parseReply has run and
        // -2 after markInvalid.
        if ( statusCode != 0 )
        {
            Object[] parms = new Object[] { "getDatabaseVersion" };
            throw new InternalErrorUchkException( this,
                                                  "ReplyNotValid",
                                                  parms );
        } // if

        return( _version );
    } // getVersion

    int getFlags()
    {
        if ( statusCode != 0 )
        {
            Object[] parms = new Object[] { "getDatabaseFlags" };
            throw new InternalErrorUchkException( this,
                                                  "ReplyNotValid",
                                                  parms );
        } // if

        return( _flags );
    } // getFlags


    // private instance data
    private int _version;
    private int _flags;
} // VersionReply
