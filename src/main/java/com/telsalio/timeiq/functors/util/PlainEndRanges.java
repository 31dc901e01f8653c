/*
 * For each source period in turn, selects result periods from the first ending strictly after its
 * start through the last returned by endsBefore for its end. Nothing carries between calls except
 * the iterator position, so no previous Range contents are read.
 */
package com.telsalio.timeiq.functors.util;

import com.telsalio.timeiq.dates.CalendarIterator;
import com.telsalio.timeiq.dates.RegularCalendar;

class PlainEndRanges implements RangeCursor {

    PlainEndRanges(RegularCalendar sourceCalendar, RegularCalendar resultCalendar, long bootstrapPeriod) {
        iterator = sourceCalendar.iterator(bootstrapPeriod);
        boundaries = resultCalendar;
    }

    public boolean nextRange(Range r) {
        long currentStart = iterator.getStartIndex();
        long currentEnd = iterator.getEndIndex();
        iterator.advance();
        r.first = boundaries.endsStrictlyAfter(currentStart);
        r.last = boundaries.endsBefore(currentEnd);
        return r.last >= r.first;
    }

    private CalendarIterator iterator;
    private RegularCalendar boundaries;
}
