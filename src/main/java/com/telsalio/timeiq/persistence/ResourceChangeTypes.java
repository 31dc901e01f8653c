package com.telsalio.timeiq.persistence;

/**
 * The types of resource and data store change events, by index: 0 the resources changed, 1 they
 * were locked, 2 they were unlocked, 3 they became unavailable.
 */
public interface ResourceChangeTypes {

	/** The name of each event type, indexed by type. */
	String[] names = { "changed", "locked", "unlocked", "unavailable" };
}
