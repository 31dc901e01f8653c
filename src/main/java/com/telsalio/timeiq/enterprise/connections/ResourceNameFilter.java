package com.telsalio.timeiq.enterprise.connections;

import com.telsalio.timeiq.enterprise.cache.Predicate;

import java.util.Set;

/**
 * Selects the cache keys of a <code>CachingConnectionPool</code> that
 * belong to one of a set of resources.
 */
final class ResourceNameFilter implements Predicate {
	/** names of the changed resources */
	private final Set resources;

	/** the pool is the cache's owner; only the names are needed */
	ResourceNameFilter(CachingConnectionPool owner, Set resources) {
		this.resources = resources;
	}

	public boolean isTrue(Object key) {
		return resources.contains(((ObjectKey)key).getResourceName());
	}
}
