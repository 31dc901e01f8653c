/*
 * Maps each source period to an inclusive run of result periods, assigning result periods by where
 * they start, with distances judged by the time scale's basis. The iterator advances once per
 * call. Contiguous source periods continue from the previous call's r.last, so the same Range must
 * be reused.
 */
package com.telsalio.timeiq.functors.util;

import com.telsalio.timeiq.dates.CalendarIterator;
import com.telsalio.timeiq.dates.RegularCalendar;

class StartAlignedRanges implements RangeCursor {

    StartAlignedRanges(TimeScale _observed, RegularCalendar dataSourceCalendar,
                       RegularCalendar resultCalendar, long bootstrapStart) {
        timeScale = _observed;
        firstRange = true;
        iterator = dataSourceCalendar.iterator(bootstrapStart);
        boundaries = resultCalendar;
    }

    public boolean nextRange(Range r) {
        long dataStart = iterator.getStartIndex();
        if (firstRange || dataStart != previousEnd || TimeScale.flowFlag != 0) {
            r.first = boundaries.startsBefore(dataStart);
            // A result period starting measurably before the data start belongs to an earlier run,
            // so first moves to the next one.
            if (TimeScale.basisOf(timeScale).millisBetween(r.first, dataStart) > 0L)
                r.first = boundaries.startsStrictlyAfter(r.first);
        } else {
            r.first = boundaries.startsStrictlyAfter(r.last);
        }
        firstRange = false;
        previousEnd = iterator.getEndIndex();
        iterator.advance();
        r.last = boundaries.startsStrictlyBefore(previousEnd);
        // A last period that starts exactly at the source end, as the basis sees it, belongs to
        // the next run.
        if (TimeScale.basisOf(timeScale).millisBetween(r.last, previousEnd) == 0L)
            r.last = boundaries.startsStrictlyBefore(r.last);
        return r.last >= r.first;
    }

    private CalendarIterator iterator;
    private RegularCalendar boundaries;
    private long previousEnd;
    private boolean firstRange;
    private final TimeScale timeScale;
}
