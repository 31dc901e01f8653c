package com.telsalio.timeiq.data;

import java.util.NoSuchElementException;

/**
 * An iterator on an index list, which iterates over the long primitive index list
 *  of an ObservationList
 */
class ObservationListIterator
    extends PrimitiveIterator
{

    int position;

    private final ObservationList list;

    ObservationListIterator(ObservationList list) {
        this.list = list;
        this.position = 0;
    }

    public long nextLong() {
        try {
            // position advances before getLong runs, so a failed call still moves past the end.
            return ObservationList.indexListOf(list).getLong(position++);
        } catch (IndexOutOfBoundsException e) {
            // Reported as NoSuchElementException, as Iterator requires.
            throw new NoSuchElementException();
        }
    }

    public Object next() {
        return new Long(nextLong());
    }

    public boolean hasNext() {
        // The size is read on each call.
        return position < ObservationList.indexListOf(list).size();
    }

} // class ObservationListIterator
