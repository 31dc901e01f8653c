package com.telsalio.timeiq.enterprise.connections;

import java.io.Serializable;

/**
 * An indication of the status of a connection pool.
 */
public class PoolStatus implements Serializable {
	/**
	 * Changing this value makes PoolStatus objects serialized with the old value fail to
	 * deserialize.
	 */
	static final long serialVersionUID = 2;
	private int queueLength;
   private int idleConnectionCount;
   private int busyConnectionCount;


   /**
    * Construct a new <code>PoolStatus</code>.
    * @param queueLen       the number of clients waiting for a connection.
    * @param nIdleConns     the number of currently-not-in-use connections.
    * @param nBusyConns     the number of in-use connections.
    */
   public PoolStatus(int queueLen, int nIdleConns, int nBusyConns) {
	// The counts are a snapshot taken at construction and never change afterwards.
	queueLength = queueLen;
	idleConnectionCount = nIdleConns;
	busyConnectionCount = nBusyConns;
   }

   /**
    * Returns the length of the queue of clients waiting for connections.
    */
   public int getQueueLength() {
	return queueLength;
   }

   /**
    * Returns the number of connections that are currently allocated to clients.
    * @see #getIdleConnectionCount()
    */
   public int getBusyConnectionCount() {
	return busyConnectionCount;
   }

   /**
    * Returns the number of connections that are not currently allocated to clients.
    * @see #getBusyConnectionCount()
    */
   public int getIdleConnectionCount() {
	return idleConnectionCount;
   }

   /**
    * Returns a printable representation of this status.
    */
   public String toString() {
	return "queue length = " + queueLength + " " +
		"idle connections = " + idleConnectionCount + " " +
		"busy connections = " + busyConnectionCount;
   }
}
