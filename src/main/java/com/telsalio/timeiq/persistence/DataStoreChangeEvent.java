package com.telsalio.timeiq.persistence;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

public class DataStoreChangeEvent extends EventObject implements ResourceChangeTypes {
	private Set dataStores;
	private int type;

	/**
	 * names comes from ResourceChangeTypes. A type outside its bounds throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final String getTypeName(int event) {
		return names[event];
	}

	/**
	 * Construct a data store change event.
	 * 
	 * @param source source of event
	 * @param type type of event defined in interface ResourceChangeTypes
	 */
	public DataStoreChangeEvent(Object source, int type) {
		super(source);
		this.type = type;
		this.dataStores = new HashSet();
	}

	/**
	 * Add a dataStore to the set of dataStores changed.
	 * 
	 * @param dataStore the changed data store
	 */
	public void addDataStore(DataStore dataStore) {
		// Backed by a HashSet, so a store equal to one already added is kept once.
		this.dataStores.add(dataStore);
	}

	/**
	 * Get the type of this event.
	 * 
	 * @return type of event defined in interface ResourceChangeTypes
	 */
	public int getType() {
		return this.type;
	}

	/**
	 * Makes the set of changed data stores unmodifiable.
	 */
	public void makeUnmodifiable() {
		// After this, addDataStore throws UnsupportedOperationException, and getDataStores returns
		// the read-only view.
		this.dataStores = Collections.unmodifiableSet(this.dataStores);
	}

	/**
	 * Get the set of changed data stores.
	 * 
	 * @return Set of changed data stores
	 */
	public Set getDataStores() {
		return this.dataStores;
	}
}
