package com.telsalio.timeiq.enterprise.connections;

import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;

import java.util.Enumeration;

/**
 * This class defines a connection manager for Fame resources. A user of this connection manager
 * supplies a <code>FameConnectionRequest</code> that will operate on a <code>FameConnection</code> checked out from this connection manager.
 * The connection is checked out prior to performing the request operation and closed upon completion of <code>processRequest</code>.
 *
 * If the request operation throws a <code>ConnectionFailedChkException</code>, the connection is closed and the request is re-run with a new
 * connection, up to eight attempts in all. If the last attempt still fails, then <code>ConnectionFailedChkException</code> will be thrown to the
 * caller.
 *
 * @see FameConnectionRequest
 * @see CachingConnectionPool
 *
 */
public class FameConnectionManager {
	/**
	 * Caps processUsing at 8 calls for each processRequest.
	 */
	private static final int maxRetries = 8;

	FameConnectionSource source;

	public FameConnectionManager(FameConnectionSource connectionPool) {
		this.source = connectionPool;
	}

	public Enumeration getResourceList() throws ConnectionFailedChkException {
		return source.getResourceList();
	}

	public Enumeration getDataStoreList() throws ConnectionFailedChkException {
		return source.getDataStoreList();
	}

	public Enumeration getWritableDataStoreList() throws ConnectionFailedChkException {
		return source.getWritableDataStoreList();
	}

	public void processRequest(FameConnectionRequest request) throws ConnectionFailedChkException, ObjectAccessChkException {
		// Taken outside the try, so a failure here propagates with nothing to close.
		FameConnection connection = this.source.getConnection();
		ConnectionFailedChkException e = null;
		try {
			for (int i = 0; i < maxRetries; i++)
				try {
					request.processUsing(connection);
					// Cleared so that success after earlier failures does not throw.
					e = null;

					break;
				} catch (ConnectionFailedChkException ce) {
					e = ce;
					connection.close();
					// Nulled before the new request so that, if getConnection throws, finally does
					// not close the failed connection a second time.
					connection = null;
					// A replacement is fetched even after the last failed attempt; finally then
					// closes it unused.
					connection = this.source.getConnection();
					if (CachingConnectionPool.mode != 0)
						break;
				}
			// Only the last ConnectionFailedChkException is thrown. An ObjectAccessChkException
			// from the request is not retried and passes straight through.
			if (e != null)
				throw e;
		} finally {
			// Closes whichever connection is current, on success or on failure.
			if (connection != null)
				connection.close();
		}
	}

	public void addResourceChangeListener(ResourceChangeListener listener) {
		this.source.addResourceChangeListener(listener);
	}

	public void removeResourceChangeListener(ResourceChangeListener listener) {
		this.source.removeResourceChangeListener(listener);
	}
}
