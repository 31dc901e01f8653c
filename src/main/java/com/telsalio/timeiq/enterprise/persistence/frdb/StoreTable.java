/*
 * Keeps a synchronized map from a handle's short id to a StoreEntry, filled by register and
 * emptied by unregister. Every lookup rebuilds the Short key from getId, so entries are matched by
 * id value. updateRefCount copies the handle's current reference count into the entry, toggles its
 * lock flag and reports the change as a small code.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.persistence.DataStore;

import java.util.HashMap;

final class StoreTable {
   private HashMap stores = new HashMap();


   private StoreTable() {}

   synchronized StoreEntry getEntry(ChannelState handle) {
      return (StoreEntry)this.stores.get(new Short(handle.getId()));
   }

   synchronized DataStore getStore(ObjectHandle handle) {
      StoreEntry entry = this.getEntry(handle);
      return entry == null?null:entry.store;
   }

   synchronized int getRefCount(ChannelState handle) throws IllegalArgumentException {
      StoreEntry entry = this.getEntry(handle);
      if(entry == null) {
         throw new IllegalArgumentException();
      } else {
         return entry.refCount;
      }
   }

   /**
    * Action 1 unlocks, returning 2 if the entry was locked and 0 if not. Any other action locks,
    * returning 1, or -1 when the entry was already locked and is left as it was.
    */
   synchronized int updateRefCount(ChannelState handle, byte action) {
      StoreEntry entry = this.getEntry(handle);
      entry.refCount = handle.getRefCount();
      switch(action) {
      case 1:
         if(entry.locked) {
            entry.locked = false;
            return 2;
         }

         return 0;
      default:
         if(entry.locked) {
            return -1;
         } else {
            entry.locked = true;
            return 1;
         }
      }
   }

   synchronized void register(FrdbDataStore request, DataStore store) {
      ObjectHandle handle = request.getHandle();
      this.stores.put(new Short(handle.getId()), new StoreEntry(store, request, handle.getRefCount()));
   }

   synchronized void unregister(ObjectHandle handle) {
      this.stores.remove(new Short(handle.getId()));
   }

   StoreTable(AccessTag tag) {
      this();
   }
}
