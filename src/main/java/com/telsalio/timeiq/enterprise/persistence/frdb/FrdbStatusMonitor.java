package com.telsalio.timeiq.enterprise.persistence.frdb;

import java.io.IOException;
import java.util.TooManyListenersException;

/**
 * Reads everything the server sends on a connection's channel. Each message starts with an int:
 * on the connection's own stream it is the status of the reply to the request that is waiting,
 * and the rest of the message is parsed by that reply; on stream 0 it is the kind of a status
 * event, which goes to the one listener. One thread reads; the sending thread waits in
 * sendRequest until its reply is parsed, the link's timeout passes, or reading fails.
 */
class FrdbStatusMonitor
    extends Thread
    implements FrdbConstants
{
    FrdbStatusMonitor( FrdbConnection2 p_link,
                       ProtocolReader p_channel )
    {
        super( "FrdbStatusMonitor" );
        _link = p_link;
        _channel = p_channel;
        setDaemon( true );
    } // FrdbStatusMonitor

    synchronized void addFrdbStatusChangeListener( FrdbStatusListener p_listener )
        throws TooManyListenersException
    {
        if ( _listener != null )
            throw new TooManyListenersException();
        _listener = p_listener;
    } // addFrdbStatusChangeListener

    /**
     * Returns why reading stopped, or null while the channel is read.
     */
    synchronized Throwable getStatus()
    {
        return( _failure );
    } // getStatus

    /**
     * Waits for the reply to a request that has just been sent. A reply not filled within the
     * timeout is marked invalid, which the caller reads as a time-out; an answer that had not
     * begun by then is skipped when it comes.
     */
    synchronized FrdbReply sendRequest( FrdbRequest p_request )
        throws IOException, InterruptedException
    {
        FrdbReply reply = p_request.createResponse();
        int timeout = _link.getTimeout();
        long end = System.currentTimeMillis() + timeout;

        _pending = reply;
        notifyAll();
        while ( _answered != reply && _failure == null )
        {
            long left = end - System.currentTimeMillis();
            if ( timeout > 0 && left <= 0 )
            {
                if ( _pending == reply )
                {
                    _pending = null;
                    _skip++;
                } // if
                reply.markInvalid();
                return( reply );
            } // if
            wait( timeout > 0 ? left : 0 );
        } // while

        if ( _answered != reply )
        {
            if ( _failure instanceof IOException )
                throw (IOException) _failure;
            throw new IOException( _failure.toString() );
        } // if
        _answered = null;
        return( reply );
    } // sendRequest

    public void run()
    {
        try
        {
            while ( true )
            {
                int first = _channel.readInt();

                if ( _channel.isEndOfStream() )
                {
                    DbStatusEvent event = new DbStatusEvent( this );
                    if ( first == DbStatusEvent.STATUS_CHANGE )
                        event.read( _channel );
                    else
                        _channel.finishStream();
                    FrdbStatusListener listener;
                    synchronized ( this )
                    {
                        listener = _listener;
                    } // synchronized
                    if ( listener != null )
                        listener.frdbStatusChange( event );
                    continue;
                } // if

                FrdbReply reply;
                synchronized ( this )
                {
                    while ( _pending == null && _skip == 0 )
                        wait();
                    reply = _pending;
                    if ( reply == null )
                        _skip--;
                    _pending = null;
                } // synchronized

                if ( reply == null )
                {
                    // the answer to a request that timed out
                    _channel.resetRemaining();
                    continue;
                } // if

                reply.parseReply( first, _channel );
                synchronized ( this )
                {
                    _answered = reply;
                    notifyAll();
                } // synchronized
            } // while
        } // try
        catch ( Throwable t )
        {
            synchronized ( this )
            {
                _failure = t;
                notifyAll();
            } // synchronized
        } // catch
    } // run


    private final FrdbConnection2 _link;
    private final ProtocolReader _channel;
    private FrdbStatusListener _listener;
    private FrdbReply _pending;  // waiting for its answer
    private FrdbReply _answered; // parsed, not yet taken by sendRequest
    private int _skip;           // answers still owed to requests that timed out
    private Throwable _failure;
} // FrdbStatusMonitor
