package com.telsalio.timeiq.enterprise.connections;

import com.telsalio.timeiq.UnsupportedOperationUchkException;
import com.telsalio.timeiq.enterprise.cache.MRUcache;
import com.telsalio.timeiq.messages.MessageCenter;
import com.telsalio.timeiq.messages.Messenger;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Set;

/**
 * This class defines a connection pool that maintains a Most Recently Used (MRU) cache that
 * takes advantage that recently used objects are more likely to be reused next.
 * 
 * @see MRUcache
 */
public final class CachingConnectionPool implements FameConnectionSource, ResourceChangeListener {
	private Messenger messenger = MessageCenter.getInstance();

	private FameConnectionSource source;

	private MRUcache cache;

	/**
	 * Holds the one CachingConnection each thread may have at a time.
	 */
	private ThreadLocal connectionHolder;

	public static int mode;

	/**
	 * size is the MRU cache capacity; the getter is bound to this pool.
	 */
	CachingConnectionPool(FameConnectionSource source, int size) {
		this.source = source;
		this.cache = new MRUcache(size, new PooledObjectGetter(this, null));
		this.connectionHolder = new ThreadLocal();
		// resourceChange keeps the cache in step with the resources of the source
		source.addResourceChangeListener(this);
	}

	/**
	 * Get a list of resources (Fame repositories) available through this connection pool. The resources enumerated by this enumeration can be passed into
	 * getTiqObject().
	 *
	 * @return an Enumeration over objects of type String where each object is a compatible resource name
	 *
	 */
	@Override
	public Enumeration getResourceList() throws ConnectionFailedChkException {
		return source.getResourceList();
	}

	public Enumeration getDataStoreList() throws ConnectionFailedChkException {
		return source.getDataStoreList();
	}

	/**
	 * Get a list of writable dataStores available through the connection pool.
	 *
	 * @return an Enumeration over objects of type String where each object is a user dataStore name
	 */
	@Override
	public Enumeration getWritableDataStoreList() {
		return source.getWritableDataStoreList();
	}

	@Override
	public PoolStatus getStatus() {
		return source.getStatus();
	}

	@Override
	public com.telsalio.timeiq.enterprise.connections.FameConnection getConnection() throws ConnectionFailedChkException {
		// Built before the lock is taken; if the thread already holds a connection, this one is
		// dropped and an exception is thrown.
		CachingConnection connection = new CachingConnection(this);

		// The slot is claimed before connect(), so a second call from the same thread fails even
		// while the first is still connecting.
		synchronized (this) {
			if (this.connectionHolder.get() != null)
				throw new UnsupportedOperationUchkException(this, "OnePerThread", null);
			this.connectionHolder.set(connection);
		}
		try {
			connection.connect();
		} catch (ConnectionFailedChkException e) {
			// Freeing the slot on failure lets the same thread call getConnection() again; the
			// original exception is then rethrown.
			synchronized (this) {
				this.connectionHolder.set(null);
			}
			throw e;
		}
		return connection;
	}

	public void clearCache() {
		this.cache.clear();
	}

	public void resetCacheStatistics() {
		this.cache.resetStatistics();
	}

	public int cacheSize() {
		return this.cache.size();
	}

	public int getHits() {
		return this.cache.getHits();
	}

	public int getReads() {
		return this.cache.getReads();
	}

	public int getFailures() {
		return this.cache.getFailures();
	}

	/**
	 * @param listener a resource change listener
	 */
	@Override
	public void addResourceChangeListener(ResourceChangeListener listener) {
		source.addResourceChangeListener(listener);
	}

	@Override
	public void removeResourceChangeListener(ResourceChangeListener listener) {
		source.removeResourceChangeListener(listener);
	}

	@Override
	public void resourceChange(ResourceChangeEvent e) {
		// Types 0 and 1 remove only entries matched by ResourceNameFilter, type 3 clears the whole
		// cache, and any other type leaves the cache as it is.
		switch (e.getType()) {
		case 0:
		case 1: {
			// drop only the cached objects of the affected resources
			Set resources = e.getResources();
			cache.remove(new ResourceNameFilter(this, resources));
			if (mode != 0)
				break;
			return;
		}
		case 3:
			break;
		default:
			return;
		}
		this.cache.clear();
	}

	@Override
	public void shutdown() {
		source.shutdown();
	}

	public int getCacheCapacity() {
		return this.cache.getCapacity();
	}

	@Override
	public Properties getConnectionProperties() {
		return source.getConnectionProperties();
	}

	@Override
	public int getInitialConnections() {
		return source.getInitialConnections();
	}

	@Override
	public int getMaxConnections() {
		return source.getMaxConnections();
	}

	/**
	 * Package-level access to private state for other classes in this package; none of these add
	 * checks.
	 */
	static ThreadLocal getConnectionHolder(CachingConnectionPool parent) {
		return parent.connectionHolder;
	}

	static FameConnectionSource getSource(CachingConnectionPool parent) {
		return parent.source;
	}

	static MRUcache getCache(CachingConnectionPool parent) {
		return parent.cache;
	}
}
