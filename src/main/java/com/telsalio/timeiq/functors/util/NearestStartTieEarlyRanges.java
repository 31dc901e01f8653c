/*
 * Maps each source period to an inclusive run of result periods. A result period straddling a
 * source boundary goes to the side where it covers more time, with both spans measured by
 * millisBetween under the time scale's basis, and equal spans go to the later source period.
 * Contiguous periods continue from the previous call's r.last, so the caller must keep passing the
 * same Range.
 */
package com.telsalio.timeiq.functors.util;

import com.telsalio.timeiq.dates.CalendarIterator;
import com.telsalio.timeiq.dates.RegularCalendar;

class NearestStartTieEarlyRanges implements RangeCursor {

    NearestStartTieEarlyRanges(TimeScale _observed, RegularCalendar dataSourceCalendar,
                               RegularCalendar resultCalendar, long bootstrapStart) {
        timeScale = _observed;
        firstRange = true;
        iterator = dataSourceCalendar.iterator(bootstrapStart);
        // Seeded with the end of the source period before the bootstrap one, because the first
        // call's span comparison reads it.
        previousEnd = dataSourceCalendar.endOfPeriod(dataSourceCalendar
                                                         .startsStrictlyBefore(iterator.getStartIndex()));
        boundaries = resultCalendar;
    }

    public boolean nextRange(Range r) {
        currentStart = iterator.getStartIndex();
        if (firstRange || currentStart != previousEnd || TimeScale.flowFlag != 0) {
            r.first = boundaries.endsStrictlyAfter(currentStart);
            // If the period covers less time after the data start than before it, it belongs to
            // the previous run; on equality it stays here.
            if (TimeScale.basisOf(timeScale).millisBetween(currentStart, boundaries.endOfPeriod(r.first)) < TimeScale
                .basisOf(timeScale).millisBetween(r.first, previousEnd))
                r.first = boundaries.startsStrictlyAfter(r.first);
        } else {
            r.first = boundaries.startsStrictlyAfter(r.last);
        }
        firstRange = false;
        previousEnd = iterator.getEndIndex();
        iterator.advance();
        // Re-read after advancing, so the end-side comparison looks at the following source
        // period's start.
        currentStart = iterator.getStartIndex();
        r.last = boundaries.startsStrictlyBefore(previousEnd);
        // The last period is dropped when it reaches at least as far into the next source period
        // as it covers of this one.
        if (TimeScale.basisOf(timeScale).millisBetween(currentStart, boundaries.endOfPeriod(r.last)) >= TimeScale.basisOf(timeScale)
            .millisBetween(r.last, previousEnd))
            r.last = boundaries.startsStrictlyBefore(r.last);
        return r.last >= r.first;
    }

    private CalendarIterator iterator;
    private RegularCalendar boundaries;
    private long previousEnd;
    private long currentStart;
    private boolean firstRange;
    private final TimeScale timeScale;
}
