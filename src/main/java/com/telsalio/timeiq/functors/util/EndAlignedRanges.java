/*
 * Maps each successive source-calendar period to an inclusive run of result-calendar periods,
 * assigning result periods by where they end. Each call reads one source period and advances the
 * iterator. When source periods are contiguous, the run starts right after the previous call's
 * r.last, so the caller must pass the same Range on every call.
 */
package com.telsalio.timeiq.functors.util;

import com.telsalio.timeiq.dates.CalendarIterator;
import com.telsalio.timeiq.dates.RegularCalendar;

class EndAlignedRanges implements RangeCursor {

    EndAlignedRanges(TimeScale _observed, RegularCalendar dataSourceCalendar,
                     RegularCalendar resultCalendar, long bootstrapStart) {
        timeScale = _observed;
        firstRange = true;
        iterator = dataSourceCalendar.iterator(bootstrapStart);
        boundaries = resultCalendar;
    }

    public boolean nextRange(Range r) {
        long dataStart = iterator.getStartIndex();
        // On the first call or after a gap, first is found afresh. A result period whose end the
        // basis cannot separate from the data start is left to the earlier run.
        if (firstRange || dataStart != previousEnd || TimeScale.flowFlag != 0) {
            r.first = boundaries.endsStrictlyAfter(dataStart);
            if (TimeScale.basisOf(timeScale).millisBetween(
                dataStart, boundaries.endOfPeriod(r.first)) == 0L)
                r.first = boundaries.startsStrictlyAfter(r.first);
        } else {
            r.first = boundaries.startsStrictlyAfter(r.last);
        }
        firstRange = false;
        previousEnd = iterator.getEndIndex();
        iterator.advance();
        r.last = boundaries.endsAfter(previousEnd);
        // A last period ending measurably after the source end is dropped to the one before it.
        if (TimeScale.basisOf(timeScale).millisBetween(
            previousEnd, boundaries.endOfPeriod(r.last)) > 0L)
            r.last = boundaries.startsStrictlyBefore(r.last);
        return r.last >= r.first;
    }

    private CalendarIterator iterator;
    private RegularCalendar boundaries;
    private long previousEnd;
    private boolean firstRange;
    private final TimeScale timeScale;
}
