/*
 * Wraps the server's match enumeration so that each DataObjectInfo it hands out comes wrapped in a
 * GuardedDataObjectInfo with its PooledConnection, and is handed out only while that connection is
 * open.
 */
package com.telsalio.timeiq.enterprise.connections;

import com.telsalio.timeiq.persistence.DataObjectInfo;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Implements an Enumeration over Wild card matches.
 */
final class WildCardMatchEnumeration implements java.util.Enumeration {

	Enumeration matches;
    private final PooledConnection connection;

	WildCardMatchEnumeration(PooledConnection connection, Enumeration matches) {
        this.connection = connection;
		this.matches = matches;
    }
	public boolean hasMoreElements()
	{
		return matches.hasMoreElements();
    }

	public Object nextElement()
	{
		if (hasMoreElements()) {
            // The open check comes after hasMoreElements, so a closed connection throws even when
            // matches remain; hasMoreElements itself does no check.
            PooledConnection.checkOpenOf(connection, 
                                         "WildCardMatches.nextElement");
			DataObjectInfo info = (DataObjectInfo) matches.nextElement();
			return new GuardedDataObjectInfo(connection,info);
		} else {
			throw new NoSuchElementException();
        }
    }
}
