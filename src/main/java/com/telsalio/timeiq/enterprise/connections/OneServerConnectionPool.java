package com.telsalio.timeiq.enterprise.connections;

import com.telsalio.timeiq.TiqCheckedException;
import com.telsalio.timeiq.messages.Messenger;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.Session;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Set;
import java.util.Vector;

/**
 * OneServerConnectionPool contains connections to a single server.  It starts
 * a thread which will attempt to connect as long as it is asked for connections
 * and the actual number of connections differs from the wanted number.   
 */
final class OneServerConnectionPool implements ResourceChangeListener {
			
	/** the pool this instance of servers belongs to  */
	private final FameConnectionPool pool;
    /** the name of the server this pool connects to */
	private String serverName;
	/** this strings is meaninful to humans and prefixes the string for this server */
	private String label;
	/** this constant string is used as a fast substitute for the dynamically constructed label */
	private String logPrefix;
    /** thread used to maintain this pool. */
	private Thread maintenanceThread;
	/** our connections queue  */
	private LinkedList idleConnections;
	/**
	 * Connections handed out by takeConnection and not yet returned. Idle plus busy is the total
	 * that is compared against wantedCount everywhere in this class.
	 */
	private Set busyConnections;
	/**
	 * Target count set by ensureConnections. The maintenance thread rereads it under the pool lock
	 * on each pass, so a new target takes effect on its next iteration.
	 */
	private int wantedCount;
	/**
	 * Failure from the latest attempt to open a connection, cleared again by the next successful
	 * one. isUsable and the first-loss check in maintainConnections rely on it being null after
	 * any success.
	 */
	private ConnectionFailedChkException lastException;
    private boolean active;

	OneServerConnectionPool(FameConnectionPool pool, String server) {
		this.pool = pool;
		this.idleConnections = new LinkedList();
		this.busyConnections = new HashSet();
        active = true;
        serverName = server;
        label = pool.poolName + ":" + serverName;
        logPrefix = label + ": ";
	}
	
	/**
	 * verify that we have the right number of connections by spawning a persistent
	 * thread when necessary.  The thread will attempt to add connections
	 * as long as the number of connections differs from the wanted number.
	 */
	void ensureConnections(int connCount){  
		wantedCount = connCount;
        int currentCount = getTotalCount();
        pool.messenger.send(getClass(), Messenger.DEVEL_TYPE, Messenger.TRACE_LEVEL,
					logPrefix+"ensure "+wantedCount + " connections when we have "+
					currentCount + " connections and "+
                    ((maintenanceThread != null) ? "a" : "no") + " thread running");  
	    // Interrupting wakes the thread from its back-off sleep, so it rereads the counts at once
	    // instead of waiting out the current delay.
	    if (maintenanceThread != null && currentCount >= wantedCount) {
            // We have the right count: stop the thread if one is running
            maintenanceThread.interrupt();
            if (CachingConnectionPool.mode == 0)
                return;
        }
		// Only one maintenance thread exists per server pool. A new one starts only while the
		// field is null, and the thread clears the field itself on every exit path. It is a
		// daemon, so a thread still retrying does not keep the JVM alive.
		if (maintenanceThread == null &&  currentCount != wantedCount)  {
			PoolCleanupTask task = new PoolCleanupTask(this);
			maintenanceThread = new Thread(task, "addOrRemoveConnections "+label);
			maintenanceThread.setDaemon(true);
			maintenanceThread.start();
        }
    }

    ConnectionFailedChkException getLastException()
    {
        return lastException;
    }

	/**
	 * Body of the maintenance thread. Each pass compares the total with wantedCount under the pool
	 * lock: equal ends the thread, above it closes idle connections, and below it opens one
	 * connection and loops.
	 */
	private void maintainConnections() {
		int mode = CachingConnectionPool.mode;
		// Wait between failed attempts. It doubles after each failure while below 32 s, so the
		// waits run 1, 2, 4, 8, 16, 32, 32... seconds, and it is reset to 1 s after a success.
		long delay = 1000;    // 1 second
		try {
			while (true) {
				int currentCount;
				int wanted;
				synchronized (pool) {
					currentCount = getTotalCount();
					wanted = wantedCount;
					if (currentCount == wanted) {
						// We have the right count: we are done.
						maintenanceThread = null;
						return;
					}
				}
				if (currentCount >= wanted) {
					synchronized (pool) {
						if (wantedCount != 0 && pool.listeners.size() > 0) {
							// only shrink when nothing is wanted or nobody listens
                            maintenanceThread = null;
                            return;
                        }
						// Only idle connections are closed, taken from the tail, which holds the
						// most recently added or returned ones. Busy connections are left alone
						// until returnConnection applies the same rule to them.
						while (getTotalCount() > wantedCount && !idleConnections.isEmpty()) {
							// need to close some connections
							((PooledConnection2)idleConnections.removeLast()).closeConnection();
							if (mode != 0)
								break;
						}
						maintenanceThread = null;
						return;
					}
				}
				try {              
                    // Opened outside the pool lock, so a slow or failing connect does not hold up
                    // threads taking or returning connections.
                    PooledConnection2 connection = new PooledConnection2(this,serverName,pool.loginInfo,pool.resources,pool.writableStores,pool.otherTable);
				    synchronized (pool) {
						// A recorded lastChange with a pool connection count of 0 marks recovery
						// after every connection was lost. Listeners receive lastChange again on a
						// separate notifier thread.
						if (pool.lastChange != null && pool.totalCount() == 0) {
							pool.messenger.send(getClass(), Messenger.OPS_TYPE, Messenger.STATUS_LEVEL,
										"Obtained a connection after loosing all connections");
                            Vector vec = (Vector)pool.listeners.clone();
                            if (vec.size() > 0) {
                                new ResourceChangeNotifier(this,vec,
                                                           pool.lastChange).start();
                            }
						}
						idleConnections.addLast(connection);
						lastException = null;
						delay = 1000;
						if (pool.lastChange == null) {
                            // register the resources of the first connection
                            registerResources(connection);
                        }
                        connection.addResourceChangeListener(this);
						currentCount = getTotalCount();
						pool.messenger.send(getClass(), Messenger.OPS_TYPE, Messenger.STATUS_LEVEL,
									"added connection@" +
									Integer.toHexString(connection.hashCode()) +
									": current connections = " + 
									currentCount + " wanted connections = " + wantedCount);
						pool.notifyFirstWaiter();
						if (currentCount == wantedCount)
						{
							// we are done
							maintenanceThread = null;
							return;
						}
					}
				}
                catch (InterruptedException iex)
                {
                }
                catch (TiqCheckedException ex)
                {
					synchronized (pool) {
						currentCount = getTotalCount();
						wanted = wantedCount;
						pool.messenger.send(getClass(), Messenger.OPS_TYPE, Messenger.ERROR_LEVEL,
											"Error in connection constructor: "+ex.toString()+
											" only "+currentCount+" connections created out of "+wanted);
						ConnectionFailedChkException failure;
						if (ex instanceof ConnectionFailedChkException) {
							failure = (ConnectionFailedChkException) ex;
						} else {
							failure = new FameConnectionChkException(this,"",
                                                                     new Object[] {ex.toString()});                                    
						}
                        // handleNoConnections runs only for the first failure that finds no
                        // connections after a success or at start. Later failures find
                        // lastException already set and do not repeat it.
                        boolean firstLoss = (lastException == null) && 
                            (currentCount == 0);
						lastException = failure;
						if (firstLoss) {
							handleNoConnections();
						}
					}
					if (currentCount < wanted) {
						// need more connections: little delay to try to avoid 
						// a persistent error to become a CPU hog.
						try {
							Thread.currentThread();
							// Thread.interrupted also clears the flag, so an interrupt from
							// ensureConnections skips this one sleep rather than ending the loop.
							if (!Thread.interrupted())
								Thread.sleep(delay);
                        }
						catch (InterruptedException iex)
						{
						}
						if (delay < (32*1000))
						{
							delay = delay * 2;
						}
					}
				}
			}
		}
		catch (Error ex) {
			// maintenanceThread is cleared before rethrowing, so a later ensureConnections can
			// start a replacement thread.
			pool.messenger.send(getClass(), Messenger.OPS_TYPE, Messenger.ERROR_LEVEL,
						"abnormal termination: "+ex);
			maintenanceThread = null;
			throw ex;
		}
		catch (RuntimeException ex) {
			pool.messenger.send(getClass(), Messenger.OPS_TYPE, Messenger.ERROR_LEVEL,
						"abnormal termination: "+ex);
			maintenanceThread = null;
			throw ex;                
		}
	}

	/**
	 * Records the resource names of a connection as pool.lastChange. That event is resent to
	 * listeners on recovery and after a connection is discarded.
	 */
	private void registerResources(PooledConnection2 conn) {
        pool.lastChange = 
            new ResourceChangeEvent(pool,0);
		for (Enumeration e = conn.getResourceNames(); e.hasMoreElements();) {            
			pool.lastChange.addResource((String)e.nextElement());
            if (CachingConnectionPool.mode != 0)
                break;
        }
    }

    boolean hasIdleConnections() {
		return (!idleConnections.isEmpty());
    }

    int getIdleCount() {
		return idleConnections.size();
    }

    int getTotalCount() {
		return (idleConnections.size() + busyConnections.size());
    }

    int getBusyCount() {
		return busyConnections.size();
    }

    boolean isUsable() {
        // having at least one connections is good enough for usability
        return (lastException == null || (getTotalCount() > 0)); 
    }
	
	/**
	 * Get a server connection from this pool
     *
	 * @return        the connection
	 */
	PooledConnection2 takeConnection() {
		// Oldest idle connection first. Returned connections go to the tail, so idle connections
		// are used in rotation.
		if (hasIdleConnections()) {
			PooledConnection2 connection = (PooledConnection2)idleConnections.removeFirst();
			busyConnections.add(connection);
			return connection;
		}
		// Returns null after logging when nothing is idle, so callers check hasIdleConnections
		// first.
		pool.messenger.send(getClass(),Messenger.OPS_TYPE,Messenger.ERROR_LEVEL,
					logPrefix +
                    "Internal inconsistency: no connections available" +
                    " in FameConnectonPool.OneServerConnPool.getServerConnection()");
        return null;
    }

	/**
	 * Add a connection object to the pool
	 * @param 	connection	the connection object
	 */
	void returnConnection(PooledConnection2 connection)
	{
		synchronized (pool) {
			pool.messenger.send(getClass(), Messenger.DEVEL_TYPE, Messenger.METHOD_LEVEL,
						logPrefix + "returned connection@" +
						Integer.toHexString(connection.hashCode()) + " to pool");
			busyConnections.remove(connection);

			// Same shrink rule as maintainConnections: a surplus connection is closed only when
			// nothing is wanted or no listener is registered.
			if (getTotalCount() + 1 > wantedCount && 
					(wantedCount == 0 || pool.listeners.size() == 0)) {
				connection.closeConnection();
				if (CachingConnectionPool.mode == 0)
					return;
			}
			if (connection.isUsable()) {
				idleConnections.addLast(connection);
				pool.messenger.send(getClass(), Messenger.DEVEL_TYPE, Messenger.METHOD_LEVEL,
							logPrefix + "connection@"+
							Integer.toHexString(connection.hashCode()) +
							" pushed on queue: " + pool.idleCount() +
							" connections now available");
				pool.notifyFirstWaiter();
				if (CachingConnectionPool.mode == 0)
					return;
			}
     
			pool.messenger.send(getClass(), Messenger.OPS_TYPE, Messenger.STATUS_LEVEL,
						logPrefix + "returned connection@" +
						Integer.toHexString(connection.hashCode()) + " discarded, no longer open");
            busyConnections.remove(connection);
            // The unusable connection is queued only so that discardClosedConnections finds it,
            // drops it together with its listener registration, and requests a replacement.
            idleConnections.addLast(connection); // just add it for discard
            discardClosedConnections();
            // The Vector is cloned under the lock, so the notifier thread iterates a snapshot of
            // the listeners.
            Vector vec = (Vector)pool.listeners.clone();
            if (vec.size() > 0) {
                new ResourceChangeNotifier(this,vec,
                                           pool.lastChange).start();
            }
		}
    }

	/**
	 * Removes idle connections that are no longer usable and detaches this pool from their
	 * resource events. When none remain, handleNoConnections reports the loss; otherwise
	 * ensureConnections is asked to restore wantedCount.
	 */
	private void discardClosedConnections() {
		synchronized (pool) {
			ListIterator cnxIterator = idleConnections.listIterator();
			boolean modified = false;
			while (cnxIterator.hasNext()) {
				PooledConnection2 connection = (PooledConnection2) cnxIterator.next();
				if (!connection.isUsable()) {
					pool.messenger.send(getClass(), Messenger.OPS_TYPE, Messenger.STATUS_LEVEL,
								logPrefix + "connection@"+
								Integer.toHexString(connection.hashCode()) +
								" discarded, no longer open");
					cnxIterator.remove();
                    connection.removeResourceChangeListener(this);
					modified = true;
					if (CachingConnectionPool.mode != 0)
						break;
				}
			}
			if (modified) {
				if (getTotalCount() == 0) {
					handleNoConnections();
					if (CachingConnectionPool.mode == 0)
						return;
				}
				ensureConnections(wantedCount);
    		}
		}
	}   

	/**
	 * Called when this server has no connections left. Every path ends in pool.stop(), and
	 * the pool's unavailable event (unmodifiableEvent) reaches listeners only from the final block.
	 */
	private void handleNoConnections() {
        if (pool.reconnectIntervall > 0) {
            pool.messenger.send(getClass(), Messenger.OPS_TYPE, Messenger.ERROR_LEVEL,
                        logPrefix + "no connections to "+serverName);
            if (CachingConnectionPool.mode == 0) {
                pool.stop();
                return;
            }
        }
        pool.messenger.send(getClass(), Messenger.OPS_TYPE, Messenger.SEVERE_LEVEL,
                    logPrefix + "no connections to any server");
        Vector vec = (Vector)pool.listeners.clone();
        if (vec.size() > 0) {
            new ResourceChangeNotifier(this,vec,
                                       pool.unmodifiableEvent).start();
        }
        pool.stop();
    }
    
	Session getSession() {
		return pool.session;
	}

  public void resourceChange(ResourceChangeEvent change) {
    if(change.getType() == 3) {
      // type 3: drop closed connections and forward the pool's current event instead
      discardClosedConnections();
      change = pool.lastChange;
    }
    Vector vec = (Vector)pool.listeners.clone();
    for (int i = 0; i < vec.size(); i++) {
      ((ResourceChangeListener)vec.get(i)).resourceChange(change);
        if (CachingConnectionPool.mode != 0) {
            break;
        }
    }      
  }

	static void maintainConnectionsOf(OneServerConnectionPool serverPool) {
		serverPool.maintainConnections();
	}

	static String labelOf(OneServerConnectionPool serverPool) {
		return serverPool.label;
	}

	static FameConnectionPool poolOf(OneServerConnectionPool serverPool) {
		return serverPool.pool;
	}
}
