package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.InternalErrorUchkException;

import java.io.UnsupportedEncodingException;

/**
 * Internal class for DbLink FRDB.
 * Builds a request message for the server.
 */

class FrdbMessage
{	private StringBuffer buffer;
	private char        separator = '\u0001';

	FrdbMessage()
	{	buffer = new StringBuffer( 100 );
		buffer.append( "XX" );			// Overwritten by toBytes
	}

	void appendByte( byte value )
	{ buffer.append( value );
	}

	void appendChar( char value )
	{	buffer.append( value );
	}

	void append( String value )
	{	buffer.append( value );
	}

	void setSeparator( char value )
	{ separator = value;
	}

	void appendField( String fieldName, String value )
	{	buffer.append( fieldName );
		buffer.append( value );
		buffer.append( separator );
	}

	void appendField( String fieldName, int value )
	{	buffer.append( fieldName );
		buffer.append( value );
		buffer.append( separator );
	}

	byte[] toBytes()
	{ byte[] bytes = null;

		try
		{ bytes = buffer.toString().getBytes( "ASCII" );
		}
		catch ( UnsupportedEncodingException e )
		{	throw new InternalErrorUchkException( this, "UnexpectedException", new Object[] { e.toString() } );
		}

		bytes[0] = (byte) bytes.length;
		bytes[1] = 0;
		return bytes;
	}
}
