package com.telsalio.timeiq.formulas;

import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.NotFoundChkException;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

/**
 * An ordered list of TiqViewMaps, searched in order for a view.
 */

public class TiqViewMapSequence implements TiqViewMap {
    
    /**
     * A list of TiqViewMaps.
     */
    List maps = new Vector();

    /**
     * Add a TiqViewMap at the lowest priority (end of the list).
     * @param next   The TiqViewMap to add
     */
    public void add(TiqViewMap next) {
        maps.add(next);
    }

    /**
     * Add a TiqViewMap with the given priority. Highest priority is specified by index 0.
     * @param priority The priority at which to add
     * @param next The TiqViewMap to add
     */
    public void add(int priority, TiqViewMap next) {
        // Index 0 is the highest priority. List.add throws IndexOutOfBoundsException when priority
        // exceeds the current size.
        maps.add(priority,next);
    }

    /** Remove a TiqViewMap from the sequence.
     * @param next TiqViewMap to remove
     */
    public void remove(TiqViewMap next) {
        // Only the first equal entry is removed.
        maps.remove(next);
    }

    /** Remove a TiqViewMap from a given priority. Highest priority is 0.
     * @param priority    The priority from which to remove
     */
    public void remove(int priority) {
        maps.remove(priority);
    }

    /**
     * Get an iterator that returns TiqViewMaps from highest to lowest priority.
     * @return The iterator
     */
    public Iterator iterator() {
        return maps.iterator();
    }

    /**
     * Get a list iterator; can encompass first, previous, next, and last.
     * @return The iterator
     */
    public ListIterator listIterator() {
        return maps.listIterator();
    }

    /**
     * Get a TiqView.
     * @param logicalName Name of the view
     * @return The view
     * @exception ObjectAccessChkException, ConnectionFailedChkException
     */
    public TiqView getTiqView(String logicalName)
        throws ObjectAccessChkException, ConnectionFailedChkException {
        TiqView v = null;
        Iterator iter = iterator();
        while (iter.hasNext()) {
            try {
                // The first map returning a non-null view wins. NotFoundChkException moves the
                // search to the next map, and any other exception stops it and propagates.
                v = ((TiqViewMap)iter.next()).getTiqView(logicalName);
            } catch(NotFoundChkException e) {
                //ignore; try again
                v = null;
            }
            if ( v != null ) break;
        }
        // An empty sequence, or null from every map, ends in NotFoundChkException with the name as
        // argument.
        if ( v == null ) throw new NotFoundChkException(this,"",new Object[] { logicalName });
        return v;
    }

}
