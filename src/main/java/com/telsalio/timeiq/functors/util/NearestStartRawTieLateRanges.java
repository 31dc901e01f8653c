/*
 * Maps each source period to an inclusive run of result periods. A result period that straddles a
 * source boundary goes to the side holding the larger share, measured by plain subtraction of the
 * long values, and equal shares go to the earlier source period. Contiguous periods continue from
 * the previous r.last, so callers must reuse one Range object.
 */
package com.telsalio.timeiq.functors.util;

import com.telsalio.timeiq.dates.CalendarIterator;
import com.telsalio.timeiq.dates.RegularCalendar;

class NearestStartRawTieLateRanges implements RangeCursor {

    NearestStartRawTieLateRanges(RegularCalendar dataSourceCalendar, RegularCalendar resultCalendar, long bootstrapStart) {
        firstRange = true;
        iterator = dataSourceCalendar.iterator(bootstrapStart);
        // Seeded with the end of the period before the bootstrap one, since the first call's share
        // comparison already reads previousEnd.
        previousEnd = dataSourceCalendar.endOfPeriod(dataSourceCalendar
                                                         .startsStrictlyBefore(iterator.getStartIndex()));
        boundaries = resultCalendar;
    }

    public boolean nextRange(Range r) {
        currentStart = iterator.getStartIndex();
        if (firstRange || currentStart != previousEnd || TimeScale.flowFlag != 0) {
            r.first = boundaries.endsStrictlyAfter(currentStart);
            // With currentStart 100, previousEnd 100 and r.first 90 ending at 110, 10 <= 10 holds,
            // so the tied period is skipped here and stays with the previous run.
            if (boundaries.endOfPeriod(r.first) - currentStart <= previousEnd - r.first)
                r.first = boundaries.startsStrictlyAfter(r.first);
        } else {
            r.first = boundaries.startsStrictlyAfter(r.last);
        }
        firstRange = false;
        previousEnd = iterator.getEndIndex();
        iterator.advance();
        currentStart = iterator.getStartIndex();
        r.last = boundaries.startsStrictlyBefore(previousEnd);
        // Only a strictly larger reach into the next source period drops the last period; a tie
        // keeps it here.
        if (boundaries.endOfPeriod(r.last) - currentStart > previousEnd - r.last)
            r.last = boundaries.startsStrictlyBefore(r.last);
        return r.last >= r.first;
    }

    private CalendarIterator iterator;
    private RegularCalendar boundaries;
    private long previousEnd;
    private long currentStart;
    private boolean firstRange;
}
