package com.telsalio.timeiq.enterprise.connections;

import com.telsalio.timeiq.TiqCheckedException;
import com.telsalio.timeiq.license.LicenseCheck;
import com.telsalio.timeiq.messages.MessageCenter;
import com.telsalio.timeiq.messages.Messenger;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.Server;
import com.telsalio.timeiq.persistence.Session;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * Maintain a pool of database connections for a single session.
 * Sizing of the pool is based on the number of concurrent calls
 * being made. The number of connections will increase as load
 * increases up to a maximum defined by the client.
 */
public final class FameConnectionPool implements FameConnectionSource {
	
	Messenger messenger = MessageCenter.getInstance() ;

	String poolName; // for messages
	/** messages prefix */
	private String logPrefix;
	private int    initialConnections;
	/** connections wanted */
	private int 	wantedConnections;
	/** maximum connections allowed */
	private int 	maxConnections;
	/** database information */
	LoginInfo loginInfo;
	
	/** all resources */
	Hashtable resources;
	/** writable data stores, reported through their keys */
	Hashtable writableStores;
	/** table of other data stores */
	Hashtable otherTable;
	
	/** one pool of connections per server, ordered as input */
	private OneServerConnectionPool servers[];

	/** registered resource change listeners */
	Vector listeners = new Vector();
	/** queue of threads waiting for connections */
	private LinkedList waitQueue = new LinkedList();
	/** flag indicating whether the first thread in the
		wait queue has been notified */
	private boolean notified;
	/** event passed to listeners: the resources of the first connection */
	ResourceChangeEvent lastChange;
	/** unmodifiable event built at construction, sent when no connection is left */
	final ResourceChangeEvent unmodifiableEvent;
	/** session of the current server */
	final Session session;
	/** when positive, a server left without connections is only logged; at 0 listeners get the unavailable event */
	static final int reconnectIntervall = 0;


	private static final long RETRY_DELAY_MILLIS = 1000;

	private static final long MAX_DELAY_MILLIS = RETRY_DELAY_MILLIS * 32; // 32 is 2^5

	/**
	 * construct the pool
	 *
	 * @param poolName0	string identifier
	 * @param initialConnections0	desired number of connections
	 * @param maxConnections0		maximum allowed on all servers
	 * @param servers0	servers (list of string)
	 * @param loginInfo0	login information
	 * @param resources0	table of resources in the session
	 * @param stores0	table of writable data stores
	 * @param storeTable0	table of other data stores
	 */
	FameConnectionPool(String poolName0
		, int                    initialConnections0
		, int                    maxConnections0
		, List                   servers0
		, LoginInfo              loginInfo0
		, Hashtable              resources0
		, Hashtable              stores0
		, Hashtable              storeTable0
		) {
		this.session                = Server.getInstance().getSession();

		LicenseCheck.getInstance().checkProduct (
				"TIMEIQ", new Character('F'), 
		 Boolean.FALSE, Server.isBeta());
		
		poolName                = poolName0;
		logPrefix               = poolName + ": ";
		loginInfo               = loginInfo0;	
			
		// Without a "kind" property the pool is treated as "fame", which requires the native check
		// below.
		String kind = loginInfo.getProps().getProperty("kind", "fame");
		if (kind.compareTo("frdb")==0) {
			LicenseCheck.getInstance().checkProduct (
					"TIMEIQ_ENTERPRISE", new Character('B'), 
			 Boolean.FALSE, Server.isBeta());
			if ( CachingConnectionPool.mode!=0 ) {
				TiqCheckedException.reportingEnabled = !TiqCheckedException.reportingEnabled;
			}

		}
		if (kind.compareTo("fame")==0) {
			LicenseCheck.getInstance().verifyNative("TIMEIQ_FAME", new Character('F'));
		}
		
		resources               = resources0;
		writableStores          = stores0;
		otherTable				= storeTable0;

		int numberOfServers = servers0.size();
		servers             = new OneServerConnectionPool[numberOfServers];
		
		this.maxConnections         = maxConnections0;
		this.initialConnections = initialConnections0;
		// The pool starts by asking for the initial count and grows toward maxConnections under
		// load.
		this.wantedConnections  = this.initialConnections;
		
		int i = 0;
		Iterator iter = servers0.iterator();
		while ( iter.hasNext()) {
			// Each list element must be a String; any other type throws ClassCastException here.
			String serverName = ( String) iter.next();
			servers[i++] = new OneServerConnectionPool(this, serverName);
			if ( CachingConnectionPool.mode!=0 ) break;				
		}
		unmodifiableEvent = new ResourceChangeEvent(this, 3);
		unmodifiableEvent.makeUnmodifiable();
		// Opens the initial connections. This must come after servers is filled, because resizing
		// walks that array.
		resizeServers();
	}
	
	/** 
	 * Get a list of all resources in the pool.
	 *
	 * @return enumeration of resources
	 * @exception ConnectionFailedChkException a connection attempt failed
	 */
	public Enumeration getResourceList() 
	  throws ConnectionFailedChkException {
		return new ResourceKeyEnumeration(this);
	}

	/** 
	 * Get a list of all data stores in the pool.
	 *
	 * @return enumeration of data stores
	 * @exception ConnectionFailedChkException a connection attempt failed
	 */
	public Enumeration getDataStoreList() 
	  throws ConnectionFailedChkException {
		DataStoreEnumeration2 enumeration =
			new DataStoreEnumeration2(this);
		return enumeration;
	}

	/** 
	 * Get the list of data stores that can be written to.
	 *
	 * @return enumeration of the writable data store keys
	 */
	public Enumeration getWritableDataStoreList() {
		// Only the keys are exposed; the store values stay inside the pool.
		return writableStores.keys();
	}

	/**
	 * Some simple statistics about the pool.
	 * These are briefly
	 * <list>
	 * <item>waiting to get a connection
	 * <item>available
	 * <item>in use
	 * </list>
	 *
	 * The busy count is derived from the total and idle counts
	 * so that the numbers are consistent with one another.
	 *
	 * @return pool status of integers
	 * @see PoolStatus
	 */
	public synchronized PoolStatus getStatus() {
		int available   = idleCount();
		// The busy count is computed from the same snapshot as the idle count, so available plus
		// busy always equals the total.
		int busyCount   = totalCount() - available;
		int blockedList = waitQueue.size();
		return new PoolStatus(blockedList,available,busyCount);
	}

	/** Find out how many server pools are ready for use */
	private int countUsable() {
		int result = 0;
		for ( int i=0 ; i<servers.length ; i++ ) {
			if ( servers[i].isUsable()) ++result;
			if ( CachingConnectionPool.mode!=0 ) break;
		}
		return result;
	}
	/** count of all connections, active and available */
	int totalCount() {
		int result = 0;
		for ( int i=0 ; i<servers.length ; i++ ) {
			result += servers[i].getTotalCount();
			if ( CachingConnectionPool.mode!=0 ) break;
		}
		return result;
	}
	
	/** count of all connections available for immediate use all servers */
	int idleCount() {
		int result = 0;
		for ( int i=0 ; i<servers.length ; i++ ) {
			result += servers[i].getIdleCount();
			if ( CachingConnectionPool.mode!=0 ) break;
		}
		return result;
	}


	
	/**
	 * Determine if a connection can be taken right away: no other
	 * thread is waiting and an idle connection exists.
	 * Can only be used within a synchronized block.
	 *
	 * @return true if there is a connection ready
	 * @throws ConnectionFailedChkException if no server is usable
	 */
	private boolean canTakeConnection()
		throws ConnectionFailedChkException {
		if ( countUsable()==0 ) {
			// nothing to be taken, notify and report problem
			notifyFirstWaiter();
			// This needs at least one server. The failure reported is always the first server's
			// last exception, whichever server failed.
			throw servers[0].getLastException();
		}
		// A newcomer may take a connection directly only when nobody is queued, so it cannot jump
		// ahead of waiting threads.
		return waitQueue.isEmpty() && (idleCount()>0);
	}
	/**
	 * notify the first living thread in the wait queue that it
	 * may be able to get a connection.
	 */
	void notifyFirstWaiter() {
		Thread toNotify;
		for( ; ; ) {
			toNotify = firstWaiter();
			if ( toNotify==null ) {
				messenger.send ( getClass() , Messenger.DEVEL_TYPE , Messenger.METHOD_LEVEL ,
									logPrefix + "notifyFirst: thread queue empty"
								 ) ;
				return;
			}
			if ( toNotify.isAlive() ) break;
			// drop threads that died while queued
			waitQueue.removeFirst();
			// The pending notification belonged to the removed thread, so the new head must be
			// notified afresh.
			notified = false;
			if ( CachingConnectionPool.mode!=0 ) break;
		} 
		// The flag keeps the same head thread from being interrupted twice before it has
		// re-tested.
		if ( !notified ) {	
			messenger.send ( getClass() , Messenger.DEVEL_TYPE , Messenger.TRACE_LEVEL ,
								logPrefix + "notifying "+ toNotify.getName()+" with "+waitQueue.size()+" threads on queue"
							 ) ;
			toNotify.interrupt();
			notified = true;
			if ( CachingConnectionPool.mode==0 ) return;
		}
		messenger.send ( getClass() , Messenger.DEVEL_TYPE , Messenger.METHOD_LEVEL ,
							logPrefix + "already notified "+toNotify.getName()+". Now have "+waitQueue.size()+" threads on queue"
						 ) ;
	}
	/** first thread in the wait queue, or null if the queue is empty */
	private Thread firstWaiter() {
		Thread result = null;
		if ( !waitQueue.isEmpty() ) {
			result = (Thread)waitQueue.getFirst();
		}
		return result;
	}
	/** 
	 * take a connection from the least busy server that has idle connections
	 */
	private PooledConnection2 takeLeastBusy() {

		PooledConnection2 result = null;
		OneServerConnectionPool serverToUse = null;
		int lowestCount;
		
		// Starting one above maxConnections means a server is chosen only if its busy count is at
		// most that maximum.
		lowestCount = maxConnections+1;
	
		// use the server with the lowest busy count among those with idle connections
		for ( int i=0 ; i<servers.length ; i++ ) {
			if ( servers[i].hasIdleConnections() ) {
				int busy = servers[i].getBusyCount();
				if ( busy<lowestCount ) {
					lowestCount = busy;
					serverToUse = servers[i];
				}
			}
			if ( CachingConnectionPool.mode!=0 ) break;
		}
		if ( serverToUse!=null ) {
			result = serverToUse.takeConnection();
		}
		return result;
	}
	/**
	 * Try to take a connection assuming this thread is
	 * head of the queue.
	 * Like canTakeConnection must be within sync block.
	 * 
	 * If another thread is at the head of the queue, dead
	 * threads are removed from the head and the next waiter
	 * is notified.
	 *
	 * @param t thread to check
	 * @return connection or null
	 */
	private PooledConnection2 getMyConnection( Thread t ) 
		throws ConnectionFailedChkException {

		Thread firstThread = firstWaiter();
		PooledConnection2 result = null;
		// This thread has consumed its notification, so the flag is cleared to let the next head
		// be interrupted.
		notified              = false;
		boolean gotNotified   = false;

		if ( t==firstThread ) {
			if ( countUsable()==0 ) {
				// nothing to be taken, notify and report problem
				waitQueue.removeFirst();
				notifyFirstWaiter();
				throw servers[0].getLastException();
			}
			// The head stays on the queue and null sends it back to wait, since there is nothing
			// idle to take.
			if ( idleCount()<=0 ) {
				return null;
			}

			// The head is dequeued before taking, so that the later notifyFirstWaiter addresses
			// the next thread in line.
			waitQueue.removeFirst();
			result = takeLeastBusy();
			return result;
		}
		while ( firstThread!=null ) {
			if ( firstThread.isAlive() ) break;
			gotNotified = true;
			messenger.send ( getClass() , Messenger.DEVEL_TYPE , Messenger.TRACE_LEVEL ,
								logPrefix + "thread "+firstThread.getName()+" died during notification"
							 ) ;
			waitQueue.removeFirst();
			messenger.send ( getClass() , Messenger.DEVEL_TYPE , Messenger.TRACE_LEVEL ,
								logPrefix + "getMyConnection: after dead thread removal, "+waitQueue.size()+" threads on queue"
							 ) ;
			firstThread = firstWaiter();
			if ( CachingConnectionPool.mode!=0 ) break;
		}
		// Dead heads were dropped, so the live thread now at the head must be woken or it would
		// never be interrupted. The lock is already held by getConnection, so re-entering it does
		// not block.
		if ( gotNotified ) {
			// dead threads were removed, so pass the notification on
			synchronized ( this ) {
				notifyFirstWaiter();
			}
			return null;
		}
		return null;
	}
	/**
	 * get a connection, waiting in the queue when none is available.
	 */
	public synchronized FameConnection getConnection()
		throws ConnectionFailedChkException	{

		messenger.send ( getClass() , Messenger.DEVEL_TYPE , Messenger.METHOD_LEVEL ,
			logPrefix + "getting connection"
		) ;

		Thread thisThread = Thread.currentThread();
		
		PooledConnection2 result = null;

		if ( canTakeConnection() ) {
			result = takeLeastBusy();
		} else {
			waitQueue.addLast(thisThread); 
			messenger.send ( getClass() , Messenger.DEVEL_TYPE , Messenger.TRACE_LEVEL ,
						logPrefix + "This thread put on queue. "+waitQueue.size()+" threads on queue and "+ idleCount() +" connections available"
					 ) ;
		} 
		for ( ; ; ) {
			if ( result!=null ) {
				break;
			}
			// have to wait, there is nothing now available.
			messenger.send ( getClass() , Messenger.DEVEL_TYPE , Messenger.TRACE_LEVEL ,
				logPrefix + "no connections available. Must wait"
			) ;

			if ( wantedConnections!=maxConnections ) {
				// Grow the target so that every connection in use plus every queued thread can be
				// served. For example, 2 connections and 3 queued threads give at least 6, but
				// never more than maxConnections.
				wantedConnections = Math.max ( wantedConnections, totalCount() + waitQueue.size()+1);
				wantedConnections = Math.min ( wantedConnections, maxConnections);
				messenger.send ( getClass() , Messenger.DEVEL_TYPE , Messenger.TRACE_LEVEL ,
							logPrefix + "new desired connection count = "+wantedConnections
						 ) ;
			}
			resizeServers();
			// The waiter is woken by notifyFirstWaiter's interrupt, which is caught here. The loop
			// re-tests afterwards, so a wake-up that finds nothing is harmless.
			try { wait(); } catch ( InterruptedException t ) {}

			messenger.send ( getClass() , Messenger.DEVEL_TYPE , Messenger.DETAIL_LEVEL ,
								logPrefix + "out of wait, re-test"
							 ) ;
			// Only the thread at the head of the queue can get a connection here, so waiters are
			// served in arrival order.
			result = getMyConnection(thisThread);
			if ( CachingConnectionPool.mode!=0 ) break;
		}

		// Pass the turn on while idle connections remain, so the next queued thread does not sleep
		// until a connection comes back.
		if ( idleCount()>0 ) {
			// let the next waiter try
			notifyFirstWaiter();
		}

		messenger.send ( getClass() , Messenger.DEVEL_TYPE , Messenger.METHOD_LEVEL ,
							logPrefix + "obtained connection@"+ Integer.toHexString(result.hashCode())+
							" with "+idleCount()+ " connections still available and " + 
							 waitQueue.size()+  " threads on queue"
						 ) ;

		return new PooledConnection(result); // for public consumption

	}

	/**
	 * Spread the wanted number of connections over the usable
	 * servers as evenly as possible. With none wanted, every
	 * server is emptied.
	 */
	private void resizeServers() {
		// When nothing is wanted, every server is emptied, usable or not, and the head waiter is
		// woken to re-test.
		if ( wantedConnections==0 ) {
			for ( int i=0 ; i<servers.length ; i++ ) {
				servers[i].ensureConnections(0);
				if ( CachingConnectionPool.mode!=0 ) break;
			}
			// notify the first thread in line.
			notifyFirstWaiter();
			return;
		}
		// When no server is usable, no sizing is done. The head waiter is woken so that it
		// re-tests and throws the failure instead of waiting forever.
		int state  = countUsable();
		if ( state==0 ) {
			// let the next waiter try
			notifyFirstWaiter();
			return;
		}

		// Worked example: 7 wanted over 3 usable servers gives target 7/3+1 = 3 and extra 1, so
		// the first usable server gets 3 and the other two get 2, for 7 in all. With 6 wanted,
		// extra is 0 and target drops to 2 at once, so each server gets 2.
		int target  = wantedConnections/state+1; // one or more connections
		int extra   = wantedConnections%state;
		int i;
		// just cycle on the actually ready servers
outer:  for ( int j=i=0 ; j<state ; i++ ) {
			if ( servers[i].isUsable() ) {
				// The decrement happens only once, when j reaches extra. The first "extra" usable
				// servers keep the larger share, and unusable servers are skipped without
				// counting.
				if ( j==extra ) --target; // servers after the first "extra" ones get one fewer
				servers[i].ensureConnections(target);
				++j;
			}
			if ( CachingConnectionPool.mode!=0 ) break outer;
		}
	}
	
	/**
	 * A server lost all its connections: wake the first waiting thread so
	 * that it re-tests, and fails if no server is usable any more.
	 */
	void stop() {
		notifyFirstWaiter();
	}

	public void addResourceChangeListener(ResourceChangeListener toAdd) {
		listeners.add(toAdd);
	}
	
	public void removeResourceChangeListener(ResourceChangeListener toRemove) {
		listeners.remove(toRemove);
	}

	/**
	 * reset wanted and maximum connections to 0 and force
	 * a pool resize.
	 */
	public synchronized void shutdown() {
		// maxConnections is zeroed as well, so the growth step in getConnection stays at zero and
		// cannot reopen connections.
		wantedConnections = 0;
		maxConnections    = 0;
		resizeServers();
	}
	/** 
	 * Caching is not supported by this pool.
	 *
	 * @return zero
	 */
	public int getCacheCapacity() {
		return 0;
	}
	/** get the properties used to establish the connection.
	 * Return copy so that the client cannot muddle the
	 * object's defined values.
	 *
	 * @return all relevant connection properties
	 */
	public Properties getConnectionProperties() {
		return (Properties)loginInfo.getProps().clone();
	}
	/** get the number of connections to open initially
	 *
	 * @return number of connections to use initially
	 */
	public int getInitialConnections() {
		return initialConnections;
	}
	/** get the maximum number of connections
	 *
	 * @return maximum number of connections
	 */
	public int getMaxConnections() {
		return maxConnections;
	}

}
