/*
 * Hands out object copies from the pool's shared MRUcache and forwards every other request, mostly
 * unchanged, to one connection taken from the pool's source. connect() must run before any other
 * method, because every forwarder dereferences the wrapped connection. A closed flag, set once by
 * close(), makes most methods throw through checkOpen. close() also clears the pool's per-thread
 * holder when it still points at this object, and it does that under the pool's lock. The two
 * static methods at the end let other classes in this package run the open check and reach the
 * wrapped connection.
 */
package com.telsalio.timeiq.enterprise.connections;

import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqObject;
import com.telsalio.timeiq.UnsupportedOperationUchkException;
import com.telsalio.timeiq.dates.RangeTooLargeChkException;
import com.telsalio.timeiq.dates.RequestRange;
import com.telsalio.timeiq.enterprise.cache.MRUcache;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.DataObjectInfo;
import com.telsalio.timeiq.persistence.DataResource;
import com.telsalio.timeiq.persistence.DataStore;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;
import com.telsalio.timeiq.persistence.ObjectSelector;
import com.telsalio.timeiq.persistence.ScreeningCriteria;
import com.telsalio.timeiq.persistence.TimeOutChkException;
import com.telsalio.timeiq.persistence.TransactionChkException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

/**
 * The connection handed out by a <code>CachingConnectionPool</code>: object
 * copies are read through the pool's <code>MRUcache</code>, everything else is
 * forwarded to a connection of the wrapped source. A thread holds at most one
 * of these at a time; on a cache miss the cache's getter reads through the
 * connection of the current thread.
 * @see CachingConnectionPool
 * @see PooledObjectGetter
 */
final class CachingConnection implements FameConnection {

	/**
	 * The source of the wrapped connection, the cache and the per-thread holder are all reached
	 * through static accessors of CachingConnectionPool given this pool.
	 */
	private final CachingConnectionPool pool;
	/** the connection of the wrapped source, set by connect() */
	private FameConnection connection;
	/** set once by close and never reset */
	private boolean closed;

	/**
	 * Does not connect. The connection field stays null until connect(), so calling any forwarder
	 * earlier throws NullPointerException.
	 */
	CachingConnection(CachingConnectionPool pool) {
		this.pool = pool;
	}

	/**
	 * Takes a connection from the wrapped source.
	 */
	void connect() throws ConnectionFailedChkException {
		// Each call takes a new connection from the source and replaces whatever the field held
		// before.
		connection = CachingConnectionPool.getSource(pool).getConnection();
	}

	/**
	 * Looked up on every call rather than stored, so each request uses the cache the pool returns
	 * at that moment.
	 */
	private MRUcache cache() {
		return CachingConnectionPool.getCache(pool);
	}

	/**
	 * The method name is the only message argument, so the string each caller passes appears in
	 * the error text under the ClosedConnection key.
	 */
	private void checkOpen(String method) {
		if (closed)
			throw new UnsupportedOperationUchkException(this, "ClosedConnection",
														new Object[] {method});
	}

	// Metadata and remote evaluation, forwarded

	public Enumeration getResourceList() throws ConnectionFailedChkException {
		// These five queries do not call checkOpen. After close() they still reach the wrapped
		// connection, and whatever happens then is up to it.
		return connection.getResourceList();
	}

	public Enumeration getDataStoreList() throws ConnectionFailedChkException {
		return connection.getDataStoreList();
	}

	public Enumeration getWritableDataStoreList() throws ConnectionFailedChkException {
		return connection.getWritableDataStoreList();
	}

	public boolean supportsRemEval() throws ConnectionFailedChkException {
		return connection.supportsRemEval();
	}

	public boolean allowsRemEval() throws ConnectionFailedChkException {
		return connection.allowsRemEval();
	}

	/**
	 * Every remEval overload checks under the single name "remEval" and forwards its arguments
	 * unchanged. Results are not cached.
	 */
	public TiqObject remEval(String exp) throws ObjectAccessChkException, ConnectionFailedChkException {
		checkOpen("remEval");
		return connection.remEval(exp);
	}

	public TiqObject remEval(String exp, String tiqResources) throws ObjectAccessChkException, ConnectionFailedChkException {
		checkOpen("remEval");
		return connection.remEval(exp, tiqResources);
	}

	public TiqObject remEval(String expression, String resources, boolean includeFormulas)
			throws ObjectAccessChkException, ConnectionFailedChkException {
		checkOpen("remEval");
		return connection.remEval(expression, resources, includeFormulas);
	}

	public TiqObject remEval(String exp, String tiqResources, String dataStores)
			throws ObjectAccessChkException, ConnectionFailedChkException {
		checkOpen("remEval");
		return connection.remEval(exp, tiqResources, dataStores);
	}

	public TiqObject remEval(String expression, String resources, boolean includeFormulas, long startTime, long endTime)
			throws ObjectAccessChkException, ConnectionFailedChkException {
		checkOpen("remEval");
		return connection.remEval(expression, resources, includeFormulas, startTime, endTime);
	}

	public TiqObject remEval(String expression, String resources, long startTime, long endTime)
			throws ObjectAccessChkException, ConnectionFailedChkException {
		checkOpen("remEval");
		return connection.remEval(expression, resources, startTime, endTime);
	}

	public TiqObject remEval(String expression, String tiqResources, String dataStores, boolean includeFormulas,
			long startTime, long endTime) throws ObjectAccessChkException, ConnectionFailedChkException {
		checkOpen("remEval");
		return connection.remEval(expression, tiqResources, dataStores, includeFormulas, startTime, endTime);
	}

	// Object copies, through the cache

	public TiqObject getTiqObjectCopy(String resources, String name)
			throws ObjectAccessChkException, ConnectionFailedChkException {
		// A new ObjectKey is built from the resources and name on every call, and the cache is
		// asked for that key.
		checkOpen("getTiqObjectCopy");
		return cache().getTiqObjectCopy(new ObjectKey(resources, name));
	}

	public TiqObject getTiqObjectCopy(String resources, String name, String[] expressions)
			throws ObjectAccessChkException, ConnectionFailedChkException {
		checkOpen("getTiqObjectCopy");
		// With no range given, Long.MIN_VALUE is passed as both start and end, and the expressions
		// go through to the cache as given.
		return cache().getTiqObjectCopy(new ObjectKey(resources, name), Long.MIN_VALUE, Long.MIN_VALUE, expressions);
	}

	public TiqObject getTiqObjectCopy(String resources, String name, long startTime, long endTime)
			throws ObjectAccessChkException, ConnectionFailedChkException {
		checkOpen("getTiqObjectCopy");
		return cache().getTiqObjectCopy(new ObjectKey(resources, name), startTime, endTime);
	}

	public TiqObject getTiqObjectCopy(String resources, String name, long startTime, long endTime, String[] expressions)
			throws ObjectAccessChkException, ConnectionFailedChkException {
		checkOpen("getTiqObjectCopy");
		return cache().getTiqObjectCopy(new ObjectKey(resources, name), startTime, endTime, expressions);
	}

	public TiqObject getTiqObjectCopy(String resources, String name, RequestRange range, TimeScaling timeScaling,
			String[] options) throws ObjectAccessChkException, ConnectionFailedChkException, RangeTooLargeChkException {
		checkOpen("getTiqObjectCopy");
		// The RequestRange overloads pass a literal true to the cache, and the Properties form
		// adds req as a last argument.
		return cache().getTiqObjectCopy(new ObjectKey(resources, name), range, timeScaling, options, true);
	}

	public TiqObject getTiqObjectCopy(String resources, String name, RequestRange range, TimeScaling timeScaling,
			String[] options, Properties req)
			throws ObjectAccessChkException, ConnectionFailedChkException, RangeTooLargeChkException {
		checkOpen("getTiqObjectCopy");
		return cache().getTiqObjectCopy(new ObjectKey(resources, name), range, timeScaling, options, true, req);
	}

	public DataObjectInfo getObjectInfo(String resources, String name)
			throws ObjectAccessChkException, ConnectionFailedChkException {
		checkOpen("getObjectInfo");
		// The info is read from the wrapped connection, not from the cache, and is then wrapped
		// with the cache and the resources string. If the lookup throws, no wrapper is built.
		return new CachedDataObjectInfo(cache(), resources, connection.getObjectInfo(resources, name));
	}

	// Searches, forwarded

	public Enumeration matchWildCard(String resources, String expessions)
			throws ObjectAccessChkException, ConnectionFailedChkException {
		// Wildcard searches bypass the cache. The enumerations come straight from the wrapped
		// connection, unwrapped.
		checkOpen("matchWildCard");
		return connection.matchWildCard(resources, expessions);
	}

	public Enumeration matchWildCard(String resources, String expessions, String dataStore)
			throws ObjectAccessChkException, ConnectionFailedChkException {
		checkOpen("matchWildCard");
		return connection.matchWildCard(resources, expessions, dataStore);
	}

	public Enumeration matchWildCard(String resources, String namePatterns, boolean argument)
			throws ObjectAccessChkException, ConnectionFailedChkException {
		checkOpen("matchWildCard");
		return connection.matchWildCard(resources, namePatterns, argument);
	}

	public Enumeration matchWildCard(String resources, String namePatterns, ScreeningCriteria criteria)
			throws ObjectAccessChkException, ConnectionFailedChkException {
		checkOpen("matchWildCard");
		return connection.matchWildCard(resources, namePatterns, criteria);
	}

	public Enumeration matchWildCard(String resources, String namePatterns, ScreeningCriteria criteria,
			String dataStore, boolean argument) throws ObjectAccessChkException, ConnectionFailedChkException {
		checkOpen("matchWildCard");
		return connection.matchWildCard(resources, namePatterns, criteria, dataStore, argument);
	}

	public Enumeration matchWildCard(String resources, String namePatterns, ScreeningCriteria criteria,
			int frequency, String type, boolean print) throws ObjectAccessChkException, ConnectionFailedChkException {
		checkOpen("matchWildCard");
		return connection.matchWildCard(resources, namePatterns, criteria, frequency, type, print);
	}

	/**
	 * Unlike getObjectInfo, these bulk results are returned as the wrapped connection built them,
	 * without cache wrappers.
	 */
	public DataObjectInfo[] getObjectInfos(String resources, ObjectSelector criteria)
			throws ConnectionFailedChkException, TimeOutChkException {
		checkOpen("getObjectInfos");
		return connection.getObjectInfos(resources, criteria);
	}

	public TiqObject[] getTiqObjects(String resources, ObjectSelector criteria)
			throws ConnectionFailedChkException, TimeOutChkException {
		checkOpen("getTiqObjects");
		return connection.getTiqObjects(resources, criteria);
	}

	public TiqObject[] getTiqObjects(String resources, ObjectSelector criteria, RequestRange requestRange)
			throws ConnectionFailedChkException, TimeOutChkException, RangeTooLargeChkException {
		checkOpen("getTiqObjects");
		return connection.getTiqObjects(resources, criteria, requestRange);
	}

	public TiqObject[] getTiqObjects(String resources, ObjectSelector criteria, RequestRange requestRange,
			TimeScaling unit) throws ConnectionFailedChkException, TimeOutChkException, RangeTooLargeChkException {
		checkOpen("getTiqObjects");
		return connection.getTiqObjects(resources, criteria, requestRange, unit);
	}

	public TiqObject[] getTiqObjects(String resources, ObjectSelector criteria, RequestRange requestRange,
			TimeScaling stepSize, String[] returnAttributes)
			throws ConnectionFailedChkException, TimeOutChkException, RangeTooLargeChkException {
		checkOpen("getTiqObjects");
		return connection.getTiqObjects(resources, criteria, requestRange, stepSize, returnAttributes);
	}

	public TiqObject[] getTiqObjects(String resources, ObjectSelector criteria, RequestRange requestRange,
			TimeScaling dateFormat, String[] evaluationRequests, ArrayList annotationsAllowed, Properties readTimeout)
			throws ConnectionFailedChkException, TimeOutChkException, RangeTooLargeChkException {
		checkOpen("getTiqObjects");
		return connection.getTiqObjects(resources, criteria, requestRange, dateFormat, evaluationRequests,
										annotationsAllowed, readTimeout);
	}

	// Resources and stores, read through the cache

	public DataResource getDataResource(String resourceName)
			throws ConnectionFailedChkException, ObjectAccessChkException {
		checkOpen("getDataResource");
		// The wrapped connection's resource is fetched first and then wrapped with the cache and
		// the name. A failure there throws before any wrapper exists.
		return new CachedDataResource(cache(), resourceName, connection.getDataResource(resourceName));
	}

	public DataStore getDataStore(String dataStoreName)
			throws ConnectionFailedChkException, ObjectAccessChkException {
		checkOpen("getDataStore");
		// The same order applies here: fetch from the wrapped connection, then wrap with the cache
		// and the store name.
		return new CachingDataStore(cache(), dataStoreName, connection.getDataStore(dataStoreName));
	}

	// Transactions, forwarded

	public boolean hasTransaction() {
		// All transaction calls run checkOpen. After close(), begin, commit and rollback throw an
		// unchecked exception instead of reaching the wrapped connection.
		checkOpen("hasTransaction");
		return connection.hasTransaction();
	}

	public void addChangedObject(TiqObject tqo) {
		checkOpen("addChangedObject");
		connection.addChangedObject(tqo);
	}

	public void begin() throws ConnectionFailedChkException {
		checkOpen("begin");
		connection.begin();
	}

	public void commit() throws ObjectAccessChkException, ConnectionFailedChkException, TransactionChkException {
		checkOpen("commit");
		connection.commit();
	}

	public void rollback() throws ObjectAccessChkException, ConnectionFailedChkException, TransactionChkException {
		checkOpen("rollback");
		connection.rollback();
	}

	// Life cycle

	/**
	 * Closes the wrapped connection and frees the thread's place in the pool.
	 * Only the first call does anything.
	 */
	public void close() {
		// Only the first call gets past this test; any later call returns at once.
		if (closed)
			return;
		// The flag is set before the wrapped close runs, so checkOpen refuses calls from here on
		// even if connection.close() throws.
		closed = true;
		connection.close();
		// The holder is changed under the pool's lock. ThreadLocal.get returns the calling
		// thread's value, so the slot is cleared only when close runs on a thread whose slot still
		// holds this object. A different connection in that slot is left in place.
		synchronized (pool) {
			ThreadLocal holder = CachingConnectionPool.getConnectionHolder(pool);
			if (holder.get() == this)
				holder.set(null);
		}
	}

	public boolean isOpen() {
		// Once closed, this returns false without asking the wrapped connection. Before that, it
		// reports the wrapped connection's state.
		return !closed && connection.isOpen();
	}

	public boolean explicitlyClosed() {
		// True only after close() on this object. The wrapped connection failing or closing on its
		// own does not set it.
		return closed;
	}

	public ConnectionFailedChkException getConnectionException() {
		// Returns null once closed. Before that, it returns whatever the wrapped connection
		// reports.
		return closed ? null : connection.getConnectionException();
	}

	/**
	 * Static entry point so that PooledObjectGetter can run the private open check.
	 */
	static void checkAccess(CachingConnection conn, String method) {
		// Gives callers outside this class the same ClosedConnection exception, with their own
		// method name in the message.
		conn.checkOpen(method);
	}

	/**
	 * Returns the field as it stands, which is null before connect(), and the same object even
	 * after close().
	 */
	static FameConnection getWrappedConnection(CachingConnection conn) {
		return conn.connection;
	}
}
