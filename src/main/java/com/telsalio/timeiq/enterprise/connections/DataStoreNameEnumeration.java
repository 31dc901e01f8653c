/*
 * Lazily walks the owning connection's resource map and yields the names of entries whose value is
 * a DataStore, optionally only those whose store reports READ_WRITE mode. hasMoreElements()
 * advances the shared iterator to the next matching entry and holds it in currentEntry, so calling
 * it repeatedly never skips an entry. nextElement() returns the held key and clears it, so the
 * following check has to advance again.
 */
package com.telsalio.timeiq.enterprise.connections;

import com.telsalio.timeiq.persistence.DataStore;
import com.telsalio.timeiq.persistence.TiqAccess;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

// Backs
//    getDataStoreNames()
//    getWritableDataStoreNames()

class DataStoreNameEnumeration
        implements Enumeration {  
    // Iterator of PooledConnection2.resources
    Iterator iterator;
    /**
     * Matching entry found but not yet returned; null means the iterator has to be advanced before
     * answering.
     */
    Map.Entry currentEntry;
    boolean writableOnly;
    private final PooledConnection2 owner;

    public DataStoreNameEnumeration
            (PooledConnection2 owner, boolean writable) {
        this.owner = owner;
        iterator = PooledConnection2.getResourceMap
                (this.owner).entrySet().iterator();
        writableOnly = writable;
    }

    public boolean hasMoreElements() {
        Object value;
        boolean done;
        // An entry already held from an earlier call is still pending, so the answer is yes
        // without touching the iterator.
        if (currentEntry != null) {
            return true;
        }
        while (iterator.hasNext()) {
            currentEntry = (Map.Entry) iterator.next();
            value = currentEntry.getValue();
            // Sequences and any other non-DataStore resources fail this test and are passed over.
            done = (value instanceof DataStore);
            if (done && writableOnly) {
                done = ((DataStore)value).getMode()
                        == TiqAccess.READ_WRITE;
            }
            if (done)
                break;
            else {
                currentEntry = null;    // get another
                if (CachingConnectionPool.mode != 0) return false;
            }
        }
        return (currentEntry != null);
    }

    public Object nextElement() {
        Object result;
        if (hasMoreElements()) {
            result = currentEntry.getKey();
            currentEntry = null;        // next request uses another
            return result;
        } else {
            throw new NoSuchElementException();
        }
    }
}
