/*
 * Walks, in order, the array that EnumeratedTypeHelper.getInstances returns for one helper. The
 * array is fetched again on every call, the cursor only moves forward, and nextElement throws
 * NoSuchElementException once the end is reached.
 */
package com.telsalio.timeiq;

import java.util.Enumeration;
import java.util.NoSuchElementException;

final class ArrayEnumeration implements Enumeration {

    ArrayEnumeration(EnumeratedTypeHelper aHelper) {
        helper = aHelper;
        index = 0;
    }

    public boolean hasMoreElements() {
        return (index < EnumeratedTypeHelper.getInstances(helper).length);
    }

    public Object nextElement() throws NoSuchElementException {
        if (hasMoreElements() == true) {
            return (EnumeratedTypeHelper.
                getInstances(helper)[index++]);
        } else {
            throw new NoSuchElementException();
        }
    }

    private final EnumeratedTypeHelper helper;
    private int index;

}
