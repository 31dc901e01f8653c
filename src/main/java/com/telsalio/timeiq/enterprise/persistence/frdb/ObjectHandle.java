package com.telsalio.timeiq.enterprise.persistence.frdb;

/**
 * The handle of a database opened on the server: the channel and reference count that the open
 * reply returns and that requests send as their target or context. It is read and written as a
 * ChannelState, and the connection's registry looks data stores up by it.
 */
class ObjectHandle
    extends ChannelState
{
    ObjectHandle()
    {
        super();
    } // ObjectHandle
} // ObjectHandle
