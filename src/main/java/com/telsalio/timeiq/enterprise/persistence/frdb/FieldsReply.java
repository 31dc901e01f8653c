package com.telsalio.timeiq.enterprise.persistence.frdb;

import java.io.IOException;

// hide this class from the API
// package-private class
class FieldsReply
    extends FrdbReply
    implements FrdbConstants
{
    // complete construction and initialization
    FieldsReply( boolean p_debug,
                 int p_requestIndex,
                 String p_fieldName )
    {
        super();
        _fields = null;
        requestType = 7;
        _requestIndex = p_requestIndex;
        _fieldName = p_fieldName;
    } // FieldsReply

    // parse a reply from the data store
    void parseReply( int p_statusCode,
                     ProtocolReader p_in )
        throws IOException
    {
        statusCode = p_statusCode;

        p_in.getProtocolLevel();

        // handle unsuccessful requests
        if ( statusCode != 0 )
        {
            // no more information to parse for this status
            if ( statusCode == 512 )
            {
                p_in.finishStream();
                return;
            } // if

            // Other failures carry a message before the stream ends.
            errorMessage = p_in.readString();
            p_in.finishStream();
            return;
        } // if

        // parse the field record from the reply
        _fields = new FieldRecord( _requestIndex );
        _fields.read( p_in );
        // The field name comes from the request, not from the stream.
        _fields.setFieldName( _fieldName );

        p_in.finishStream();
    } // parseReply

    /**
     * Null when parsing did not reach the field record.
     */
    FieldRecord getResult()
    {
        return( _fields );
    } // getResult

    private int _requestIndex;
    String _fieldName;
    private FieldRecord _fields;
} // FieldsReply
