package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.InternalErrorUchkException;

import java.io.IOException;

// hide this class from the API
// package-private class
abstract class FrdbReply
    implements FrdbConstants
{
    /**
     * Implementations set statusCode from p_statusCode, read any error message or payload, and
     * call finishStream() on every path.
     */
    abstract void parseReply( int p_statusCode,
                              ProtocolReader p_in )
        throws IOException;

    // invalidate this reply
    void markInvalid()
    {
        // -2 marks an invalid reply, -1 (the initial value) means no status yet, and 0 means
        // success.
        statusCode = -2;
    } // markInvalid

    boolean isOk()
    {
        return( statusCode == 0 );
    } // isOk

    int getStatusCode()
    {
        return( statusCode );
    } // getStatusCode

    boolean hasStatus()
    {
        return( statusCode != -1 );
    } // hasStatus

    boolean isInvalid()
    {
        return( statusCode == -2 );
    } // isInvalid

    boolean isSuccess()
    {
        return( isOk() );
    } // isSuccess

    int getStatus()
    {
        return( statusCode );
    } // getStatus

    int getCode()
    {
        return( statusCode );
    } // getCode

    // The message read with a failure status, or null; unlike getErrorMessage it never throws.
    String getMessage()
    {
        return( errorMessage );
    } // getMessage

    // The status monitor marks a reply invalid when no answer came within the read timeout.
    boolean isTimedOut()
    {
        return( isInvalid() );
    } // isTimedOut

    String getErrorMessage()
    {
        // No message exists on success or before a status arrives; an invalid reply returns
        // whatever message was read, possibly null.
        if ( statusCode == 0 ||
             statusCode == -1 )
        {
            Object[] parms = new Object[] { "getErrorMessage" };
            throw new InternalErrorUchkException( this,
                                                  "ReplyNotValid",
                                                  parms );
        } // if

        return( errorMessage );
    } // getErrorMessage


    protected short requestType = -1;
    protected int statusCode = -1;
    protected String errorMessage = null;
} // FrdbReply
