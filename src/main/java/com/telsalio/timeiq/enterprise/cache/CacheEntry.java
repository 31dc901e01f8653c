package com.telsalio.timeiq.enterprise.cache;

/**
 * Cache Entry used to support a LRU map. This class, associated with a MR data structure,  
 * helps the MRUcache to keep a certain size.
 */

final class CacheEntry {

/**
 * cache entry object
 */

	CacheEntry2 entry;

/**
 * link used by the MRU list
 */

	CacheEntry previous;

/**
 * link used by the MRU list
 */

	CacheEntry next;

/**
 * Creates an entry wrapping the given cached object.
 */

	CacheEntry (CacheEntry2 obj) {

		// previous and next are left null here and are set only by the MRU list.
		entry = obj;
		}

/**
 * (informative)
 * Gets the cached object of this entry.
 */

	CacheEntry2 getObject () {

		return entry;
		}

/**
 * (informative)
 * Gets entry key, used to identify the entry in the cache
 */

	Object getKey () {

		return entry.getKey();
		}

/**
 * Estimates how much memory this entry uses: a fixed overhead plus the
 * size of the object it references.
 */

	int getSize () {

		// The size is a 16-byte fixed overhead plus the object's own estimate; an object of 1000
		// bytes gives 1016.
		int aproxSize = 16; // aprox for the entry itself

		// With no object, only the overhead is counted.
		if (entry != null)
			aproxSize += entry.objectSize();

		return aproxSize;
		}
	}
