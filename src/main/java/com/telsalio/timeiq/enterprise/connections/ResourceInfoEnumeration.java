/*
 * Adapts an enumeration of DataObjectInfo so that each element comes back as a
 * CachedDataObjectInfo bound to the owning CachedDataResource's cache and resource name. The order
 * and count of elements follow the wrapped enumeration.
 */
package com.telsalio.timeiq.enterprise.connections;

import com.telsalio.timeiq.persistence.DataObjectInfo;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Wraps an enumeration of <code>DataObjectInfo</code>, returning each
 * element as a <code>CachedDataObjectInfo</code> of its owner.
 */
final class ResourceInfoEnumeration implements Enumeration {
	Enumeration enumeration;
	private final CachedDataResource owner;

	ResourceInfoEnumeration(CachedDataResource owner, Enumeration enumeration) {
		this.owner = owner;
		this.enumeration = enumeration;
	}

	public boolean hasMoreElements() { return enumeration.hasMoreElements(); }

	public Object nextElement() {
		// Once the source is exhausted, this throws NoSuchElementException. Otherwise each call
		// wraps the next element in a new CachedDataObjectInfo.
		if (hasMoreElements())
			return new CachedDataObjectInfo(CachedDataResource.getCache(owner),
														CachedDataResource.getResourceName(owner),
														(DataObjectInfo)enumeration.nextElement());
		throw new NoSuchElementException();
	}
}
