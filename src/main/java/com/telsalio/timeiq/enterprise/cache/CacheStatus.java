package com.telsalio.timeiq.enterprise.cache;

/**
 * Status flags and version of a cached object.
 */
class CacheStatus {
	/**
	 * These start as false, false and 0 until a caller sets them.
	 */
	boolean loaded;

	boolean stale;

	int version;
}
