package com.telsalio.timeiq.enterprise.connections;

/**
 * Body of the maintenance thread of a <code>OneServerConnectionPool</code>:
 * opens or closes connections until the pool holds the wanted number.
 */
final class PoolCleanupTask implements Runnable {
	private final OneServerConnectionPool owner;

	PoolCleanupTask(OneServerConnectionPool owner) {
		this.owner = owner;
	}

	public void run() {
		OneServerConnectionPool.maintainConnectionsOf(owner);
	}
}
