/*
 * For each source period in turn, selects result periods from the first returned by startsAfter
 * for its start through the last starting strictly before its end. Only the iterator position
 * carries between calls.
 */
package com.telsalio.timeiq.functors.util;

import com.telsalio.timeiq.dates.CalendarIterator;
import com.telsalio.timeiq.dates.RegularCalendar;

class PlainStartRanges implements RangeCursor {

    PlainStartRanges(RegularCalendar sourceCalendar, RegularCalendar resultCalendar, long bootstrapStart) {
        iterator = sourceCalendar.iterator(bootstrapStart);
        boundaries = resultCalendar;
    }

    public boolean nextRange(Range r) {
        long currentStart = iterator.getStartIndex();
        long currentEnd = iterator.getEndIndex();
        iterator.advance();
        r.first = boundaries.startsAfter(currentStart);
        r.last = boundaries.startsStrictlyBefore(currentEnd);
        return r.last >= r.first;
    }

    private CalendarIterator iterator;
    private RegularCalendar boundaries;
}
