/*
 * Single-method callback that receives a DataStoreChangeEvent describing changed data stores.
 */
package com.telsalio.timeiq.persistence;

import java.util.EventListener;

public interface DataStoreChangeListener extends EventListener {
	public void dataStoreChange(DataStoreChangeEvent event);
}
