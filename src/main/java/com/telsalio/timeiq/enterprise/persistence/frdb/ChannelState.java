package com.telsalio.timeiq.enterprise.persistence.frdb;

import java.io.IOException;

/**
 * A channel number and position whose wire format depends on the protocol level: level 6 and up
 * uses a short and an int, level 5 two shorts, and older levels a single byte with no position.
 */
class ChannelState
    implements FrdbConstants
{
    ChannelState()
    {
        super();
        // -1 marks values not yet read.
        _channel = (short)-1;
        _position = -1;
    } // ChannelState

    void read( ProtocolReader p_in )
        throws IOException
    {
        int protocol_version = p_in.getProtocolLevel();

        if ( protocol_version >= 6 )
        {
            _channel = p_in.readShort();
            _position = p_in.readInt();
            return;
        } // if
        if ( protocol_version >= 5 )
        {
            _channel = p_in.readShort();
            _position = p_in.readShort();
            return;
        } // if
        _channel = p_in.readByte();
        // Older levels carry no position, so it reads as 0.
        _position = 0;
    } // read

    void write( ProtocolOutputStream p_out )
        throws IOException
    {
        int protocol_version = p_out.getProtocolLevel();

        if ( protocol_version >= 6 )
        {
            p_out.writeShort( _channel );
            p_out.writeInt( _position );
            return;
        } // if
        if ( protocol_version >= 5 )
        {
            p_out.writeShort( _channel );
            // Only the low 16 bits are sent: 70000 goes out as 4464, and 40000 reads back as
            // -25536 because read() takes a signed short.
            p_out.writeShort( (short) ( _position & 0xffff ));
            return;
        } // if
        // The byte form drops the position.
        p_out.writeByte( _channel );
    } // write

    short getSlot()
    {
        return( _channel );
    } // getSlot

    int getPosition()
    {
        return( _position );
    } // getPosition

    void setPosition( int p_position )
    {
        _position = p_position;
    } // setPosition

    // The channel goes by getId in the request and registry code and by getChannel and
    // getChannelId in the status code; the position is its reference count, also read as
    // generation and index.
    short getId()
    {
        return( _channel );
    } // getId

    short getChannel()
    {
        return( _channel );
    } // getChannel

    short getChannelId()
    {
        return( _channel );
    } // getChannelId

    int getRefCount()
    {
        return( _position );
    } // getRefCount

    int getGeneration()
    {
        return( _position );
    } // getGeneration

    int getIndex()
    {
        return( _position );
    } // getIndex

    void setIndex( int p_index )
    {
        _position = p_index;
    } // setIndex

    void readFrom( ProtocolReader p_in )
        throws IOException
    {
        read( p_in );
    } // readFrom

    void writeTo( ProtocolOutputStream p_out )
        throws IOException
    {
        write( p_out );
    } // writeTo


    private short _channel;
    private int _position;
} // ChannelState
