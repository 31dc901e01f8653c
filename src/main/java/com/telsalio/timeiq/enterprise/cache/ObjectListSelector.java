package com.telsalio.timeiq.enterprise.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Contains a list of object names to be selected from a database.
 * This is meant to be used in conjunction with the cache and serialization methods. 
 * Example of usage:
 * <pre><code>
 * ObjectListSelector ols = new ObjectListSelector();
 * ols.add (new ObjectName("TS1"));
 * ols.add (new ObjectName("TS2"));
 * </code></pre>
 * 
 * A serializable ArrayList specialization.
 */

public final class ObjectListSelector extends ArrayList implements Serializable {

// serialized version UID

	static final long serialVersionUID = 2L;

// Methods

/**
 * Constructs an empty list
 */

	public ObjectListSelector () {
		}

/**
 * Constructs an empty list with an initial capacity
 */

	public ObjectListSelector (int initialCapacity) {

		// The initial capacity only presizes the list; it starts empty.
		super(initialCapacity);
		}

/**
 * Constructs an ObjectListSelector from an array
 */

	public ObjectListSelector (Object[] array) {

		// The elements are copied, so later changes to the array do not show in this list.
		super(Arrays.asList(array));
		}

/**
 * Constructs an ObjectListSelector from any collection
 */

	public ObjectListSelector (Collection c) {

		super(c);
		}
	}
