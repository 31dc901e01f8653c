package com.telsalio.timeiq.dates;

/**
* Supports iterating uniformly in basis dates.
*/

final class FixedStepIterator implements CalendarIterator {

	private final SimpleCalendar calendar;

	long start, end;

	public FixedStepIterator(SimpleCalendar calendar, long minIndex,
			long maxIndex) {
		this.calendar = calendar;
		start = minIndex;
		end = maxIndex;
	}

	/**
	 * Returns the start index of the Calendar period about which this iterator
	 * is pointing.
	 */
	public long getStartIndex() {
		return start;
	}

	/**
	 * Returns the end index of the Calendar period about which this iterator is
	 * pointing.
	 */
	public long getEndIndex() {
		return start + SimpleCalendar.stepOf(this.calendar);
	}

	/**
	 * Advances to the next Calendar period.
	 * 
	 * @return <code>true</code> if there are more Calendar periods, or
	 *         <code>false</code>if there are no more Calendar periods.
	 */
	public boolean advance() {
		start += SimpleCalendar.stepOf(this.calendar);
		// Long.MIN_VALUE as end means no limit; otherwise the last period starts at or before end.
		return (end == Long.MIN_VALUE || start <= end);
	}
}
