package com.telsalio.timeiq.enterprise.connections;

import com.telsalio.timeiq.persistence.ConnectionFailedChkException;

import java.util.Enumeration;
import java.util.Properties;

/**
 * Someone that can supply connections.
 * You typically get a FameConnectionSource from a
 * <code>FameConnectionPoolFactory</code> by specifying a pool name.
 * @see FameConnection
 * @see FameConnectionPoolFactory
 */
public interface FameConnectionSource {

   /**
    * Returns a connection from this source.
    * @exception        ConnectionFailedChkException   if no connection is
    *                                  available.
    */
   public FameConnection getConnection() throws ConnectionFailedChkException;

   /**
    * Returns an enumeration of all data stores allowed by the pool.
    * @return  an <code>Enumeration</code> of data stores.
    * @exception        ConnectionFailedChkException   if no connection is
    *                                 available.
    */
   public Enumeration getDataStoreList() throws ConnectionFailedChkException;

   /**
    * Returns an enumeration of the writable data stores allowed by this
    * source.
    * @return   an <code>Enumeration</code> of data store names.
    * @see #getDataStoreList()
    */
   public Enumeration getWritableDataStoreList();

   /**
    * Enumerates all data resources accessible through the connection
    * source.
    * @return   an <code>Enumeration</code> of resource names.
    */
   public Enumeration getResourceList() throws ConnectionFailedChkException;

   /**
    * Returns a snapshot of the current status of the connection
    * source.
    * @see #getInitialConnections()
    * @see #getMaxConnections()
    */
   public PoolStatus getStatus();

   /**
    * Returns the initial number of connections in the pool.
    */
   public int getInitialConnections();

   /**
    * Returns the maximum number of connections permitted in the pool.
    * @see #getInitialConnections()
    */
   public int getMaxConnections();

   /**
    * Returns the capacity of the cache.
    */
   public int getCacheCapacity();

   /**
    * Returns the connection properties for this source.
    */
   public Properties getConnectionProperties();

   /**
    * Adds a listener for resource change events.
    */
   public void addResourceChangeListener(ResourceChangeListener l);

   /**
    * Removes an earlier added listener for resource change events.
    */
   public void removeResourceChangeListener(ResourceChangeListener l);

   /**
    * Shuts down this connection source.
    */
   public void shutdown();
}
