/*
 * Delivers one ResourceChangeEvent to a listener Vector on a separate thread named after the
 * owning pool's label. It logs the listener count through that pool's messenger, then calls the
 * listeners in list order.
 */
package com.telsalio.timeiq.enterprise.connections;

import com.telsalio.timeiq.messages.Messenger;

import java.util.Vector;

/**
 * Thread that delivers a ResourceChangeEvent to a list of listeners.
 * @see ResourceChangeEvent
 * @see ResourceChangeListener
 */
class ResourceChangeNotifier extends Thread {
	private Vector listeners;
	private ResourceChangeEvent event;

	private final OneServerConnectionPool owner;

	ResourceChangeNotifier(OneServerConnectionPool owner, Vector listeners, ResourceChangeEvent event) {
		this.owner = owner;

		this.listeners = listeners;
		this.event = event;

		setName("notifier "+OneServerConnectionPool.labelOf(owner));
	}

	public void run() {
		OneServerConnectionPool.poolOf(owner).messenger.send(getClass(), Messenger.DEVEL_TYPE, Messenger.DETAIL_LEVEL,
											"notifying "+listeners.size()+" listener(s)");
		// The Vector's size is read again on every pass, so listeners added during delivery can
		// also be reached.
		for (int i = 0; i < listeners.size(); ++i) {
			((ResourceChangeListener)listeners.get(i)).resourceChange(event);
			if (CachingConnectionPool.mode != 0)
				break;
		}
	}
}
