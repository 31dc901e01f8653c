package com.telsalio.timeiq.enterprise.cache;

/**
 * Interface for predicates.
 */

public interface Predicate {

/**
 * Does the predicate hold for x?
 */

	boolean isTrue (Object x);

	}
