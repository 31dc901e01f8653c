/*
 * Fetches object copies for the cache through the FameConnection wrapped by the pool's current
 * CachingConnection, so a fetch succeeds only while a caching connection is held. Keys must be
 * ObjectKey instances, whose resource and object names address the object.
 */
package com.telsalio.timeiq.enterprise.connections;

import com.telsalio.timeiq.TiqConstants;
import com.telsalio.timeiq.TiqObject;
import com.telsalio.timeiq.UnsupportedOperationUchkException;
import com.telsalio.timeiq.enterprise.cache.Getter;
import com.telsalio.timeiq.enterprise.cache.SingleObjectGetter;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;

/**
 * Fetches object copies through the current caching connection of a
 * <code>CachingConnectionPool</code>.
 * @see Getter
 * @see SingleObjectGetter
 */
class PooledObjectGetter extends SingleObjectGetter implements Getter {
	private final CachingConnectionPool pool;

	/**
	 * Create a new data object getter associated with the connection pool supplied.
	 */
	private PooledObjectGetter(CachingConnectionPool pool) {
		super();
		this.pool = pool;
	}

	public TiqObject getTiqObjectCopy(Object key, long iStart, long iEnd, boolean bAllIDs)
		throws ConnectionFailedChkException, ObjectAccessChkException {
		ObjectKey objectKey = (ObjectKey)key;
		// The pool's connection holder yields the current caching connection. A null result means
		// none is held, and the call ends in the ClosedConnection exception below.
		CachingConnection cachingConnection
			= (CachingConnection)CachingConnectionPool.getConnectionHolder(pool).get();
		if (cachingConnection != null) {
			CachingConnection.checkAccess(cachingConnection, "getTiqObjectCopy");
			FameConnection connection = CachingConnection.getWrappedConnection(cachingConnection);
			// A true bAllIDs requests TiqConstants.ALL_ATTRIBUTES, while false passes null as the
			// attribute argument.
			return connection.getTiqObjectCopy(objectKey.getResourceName(), objectKey.getObjectName(),
														  iStart, iEnd, bAllIDs ? TiqConstants.ALL_ATTRIBUTES : null);
		}
		throw new UnsupportedOperationUchkException(this, "ClosedConnection",
																  new Object[]{"getTiqObjectCopy"});
	}

	/**
	 * Package-visible entry point whose EmptyMarker argument only sets it apart from the private
	 * constructor.
	 */
	PooledObjectGetter(CachingConnectionPool pool, EmptyMarker marker) {
		this(pool);
	}
}
