package com.telsalio.timeiq.enterprise.connections;

import java.util.EventListener;

/**
 * Receives one or more ResourceChangeEvents.
 * A <code>FameConnectionSource</code> provides an operation,
 * <code>addResourceChangeListener(ResourceChangeListener)</code>,
 * that allows the client application to be notified when its resources
 * change. To receive notices of resource changes, implement this interface
 * and pass an object of the class to the
 * appropriate <code>addResourceChangeListener</code> operation.
 * @see ResourceChangeEvent
 * @see FameConnectionSource
 */
public interface ResourceChangeListener extends EventListener {

	/**
	 * Receives a ResourceChangeEvent.
	 * @see ResourceChangeEvent
	 */
	public void resourceChange(ResourceChangeEvent evt);
}
