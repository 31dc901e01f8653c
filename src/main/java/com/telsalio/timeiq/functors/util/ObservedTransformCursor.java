package com.telsalio.timeiq.functors.util;

import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.dates.CalendarIterator;

/**
 * This class defines an object that walks a calendar (supplied by the
 * caller) and computes one index at a time for the desired
 * move on the calendar
 *
 */
class ObservedTransformCursor{
    TimeTransform transform;
    
    CalendarIterator     iterator;
    boolean              beginning;

    ObservedTransformCursor( CalendarIterator cIterator,
                             TimeTransform transform, 
                             TiqObserved observed )
    {
        // Only TiqObserved.BEGINNING reads start indexes; every other value, including null, makes
        // the cursor read end indexes.
        this.beginning =  observed == TiqObserved.BEGINNING;
        this.iterator = cIterator;
        this.transform = transform;
    }
    
    /**
     * move to the beginning or end index of the next date of the calendar,
     * returning the transformed index of the current date
     *
     */
    double next()
    {
        double result;
        if ( beginning )
        {
            result = transform.transform( iterator.getStartIndex() );
            if (TimeScale.debugFlag != 0)
                result = transform.transform( iterator.getEndIndex() );
        }
        else
        {
            result = transform.transform( iterator.getEndIndex() );
        }
        // The advance comes after the read, so each call returns the transformed index of the
        // current date and leaves the iterator on the next date.
        this.iterator.advance();
        return result;
    }

}
