package com.telsalio.timeiq.enterprise.connections;

import com.telsalio.timeiq.persistence.ConnectionFailedChkException;

import java.util.Collections;
import java.util.Enumeration;

/**
 * The names of the resources of a <code>FameConnectionPool</code>, as
 * reported by one of its connections when the enumeration is made.
 */
class ResourceKeyEnumeration implements Enumeration {
	private final Enumeration names;

	ResourceKeyEnumeration(FameConnectionPool pool) throws ConnectionFailedChkException {
		this(pool, false);
	}

	/**
	 * Takes a connection from the pool, waiting for one if needed, copies
	 * its data store names (dataStores) or its resource names, and gives it back.
	 */
	ResourceKeyEnumeration(FameConnectionPool pool, boolean dataStores) throws ConnectionFailedChkException {
		FameConnection connection = pool.getConnection();
		try {
			names = Collections.enumeration(Collections.list(
				dataStores ? connection.getDataStoreList() : connection.getResourceList()));
		} finally {
			connection.close();
		}
	}

	public boolean hasMoreElements() { return names.hasMoreElements(); }

	public Object nextElement() { return names.nextElement(); }
}
