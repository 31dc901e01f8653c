/*
 * Maps each source period to an inclusive run of result periods. A result period that straddles a
 * source boundary goes to the side holding the larger share, with shares taken by plain
 * subtraction of the long values, and equal shares go to the later source period. Contiguous
 * periods continue from the previous r.last, so the same Range must be reused across calls.
 */
package com.telsalio.timeiq.functors.util;

import com.telsalio.timeiq.dates.CalendarIterator;
import com.telsalio.timeiq.dates.RegularCalendar;

class NearestStartRawTieEarlyRanges implements RangeCursor {

    NearestStartRawTieEarlyRanges(RegularCalendar dataSourceCalendar, RegularCalendar resultCalendar, long bootstrapStart) {
        firstRange = true;
        iterator = dataSourceCalendar.iterator(bootstrapStart);
        // Seeded with the end of the period before the bootstrap one, because the first call's
        // share comparison reads previousEnd.
        previousEnd = dataSourceCalendar.endOfPeriod(dataSourceCalendar
                                                         .startsStrictlyBefore(iterator.getStartIndex()));
        boundaries = resultCalendar;
    }

    public boolean nextRange(Range r) {
        currentStart = iterator.getStartIndex();
        if (firstRange || currentStart != previousEnd || TimeScale.flowFlag != 0) {
            r.first = boundaries.endsStrictlyAfter(currentStart);
            // For example, currentStart 100, previousEnd 100 and r.first 90 ending at 110 give 10
            // < 10, which is false, so that period stays in this run.
            if (boundaries.endOfPeriod(r.first) - currentStart < previousEnd - r.first)
                r.first = boundaries.startsStrictlyAfter(r.first);
        } else {
            r.first = boundaries.startsStrictlyAfter(r.last);
        }
        firstRange = false;
        previousEnd = iterator.getEndIndex();
        iterator.advance();
        // Re-read after advancing, so the end-side comparison measures how far the last period
        // reaches into the next source period.
        currentStart = iterator.getStartIndex();
        r.last = boundaries.startsStrictlyBefore(previousEnd);
        if (boundaries.endOfPeriod(r.last) - currentStart >= previousEnd - r.last)
            r.last = boundaries.startsStrictlyBefore(r.last);
        return r.last >= r.first;
    }

    private CalendarIterator iterator;
    private RegularCalendar boundaries;
    private long previousEnd;
    private long currentStart;
    private boolean firstRange;
}
