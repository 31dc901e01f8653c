/*
 * Mutable record that StoreTable keeps per handle id: the data store, its request, a reference
 * count and a lock flag.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.persistence.DataStore;

final class StoreEntry {
   DataStore store;
   FrdbDataStore request;
   int refCount;
   boolean locked;


   StoreEntry(DataStore store, FrdbDataStore request, int refCount) {
      this.store = store;
      this.request = request;
      this.refCount = refCount;
   }
}
