/*
 * Holds a database control block that read and write carry over the protocol stream in one fixed
 * order: flags, field count, then (only when the count is positive) the record size and one
 * offset/type pair per field, and last the three ints _freeHead, _freeTail and _indexRoot. write
 * mirrors read, so a block that is read and written back gives the same sequence of values.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.IllegalArgumentUchkException;

import java.io.IOException;

class FrdbDbcb
    implements FrdbConstants
{
    /**
     * Until read runs, _numberFields is -1, so getDimension reports -1 and write emits no field
     * table.
     */
    FrdbDbcb()
    {
        super();
        _flags = 0;
        _numberFields = -1;
        _recordSize = 0;
        _fieldOffsets = null;
        _fieldTypes = null;
        _freeHead = 1;
        _freeTail = 0;
        _indexRoot = 0;
        _label = null;
        _checksum = 0;
    } // FrdbDbcb

    void read( ProtocolReader p_in )
        throws IOException
    {
        p_in.getProtocolLevel();

        _flags = p_in.readInt();
        _numberFields = p_in.readShort();

        // A negative count is rejected before any array is sized from it; zero is allowed and
        // means no record size or field table follows.
        if ( _numberFields < 0 )
        {
            Object[] parms = new Object[] { "numberFields" };
            throw new IllegalArgumentUchkException( this,
                                                    "NotPositive",
                                                    parms );
        } // if

        if ( _numberFields > 0 )
        {
            _recordSize = p_in.readShort();
            if ( _recordSize < 0 )
            {
                Object[] parms = new Object[] { "recordSize" };
                throw new IllegalArgumentUchkException( this,
                                                        "NotPositive",
                                                        parms );
            } // if

            _fieldOffsets = new int[ _numberFields ];
            _fieldTypes = new short[ _numberFields ];

            for ( int i = 0; i < _numberFields; i++ )
            {
                // Offsets are kept as unsigned 16-bit values from 0 to 65535, so a raw short of -1
                // is stored as 65535.
                _fieldOffsets[ i ] = p_in.readShort() & 0xffff;
                _fieldTypes[ i ] = p_in.readShort();
            } // for
        } // if

        _freeHead = p_in.readInt();
        _freeTail = p_in.readInt();
        _indexRoot = p_in.readInt();
    } // read

    void write( ProtocolOutputStream p_out )
        throws IOException
    {
        p_out.getProtocolLevel();

        p_out.writeInt( _flags );
        p_out.writeShort( _numberFields );

        if ( _numberFields > 0 )
        {
            p_out.writeShort( _recordSize );

            for ( int i = 0; i < _numberFields; i++ )
            {
                // Masking and casting back restores the 16-bit pattern read widened, e.g. 65535 is
                // written as the short -1.
                p_out.writeShort( (short) ( _fieldOffsets[ i ] & 0xffff ));
                p_out.writeShort( _fieldTypes[ i ] );
            } // for
        } // if

        p_out.writeInt( _freeHead );
        p_out.writeInt( _freeTail );
        p_out.writeInt( _indexRoot );
    } // write

    int getFreeHead()
    {
        return( _freeHead );
    } // getFreeHead

    int getFreeTail()
    {
        return( _freeTail );
    } // getFreeTail

    // The database dimension is its number of fields.
    int getDimension()
    {
        return( _numberFields );
    } // getDimension


    private int _flags;
    private short _numberFields;
    private short _recordSize;
    private int[] _fieldOffsets;
    private short[] _fieldTypes;
    private int _freeHead;
    private int _freeTail;
    private int _indexRoot;
    private String _label;
    private int _checksum;
} // FrdbDbcb
