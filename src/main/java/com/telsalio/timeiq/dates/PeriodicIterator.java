package com.telsalio.timeiq.dates;

/**
* Supports iterating periodic dates.
*/

final class PeriodicIterator implements CalendarIterator {

	private final SimpleCalendar calendar;

	long start, end;

	int periodIndex, periodLength;

	public PeriodicIterator(SimpleCalendar calendar, long minIndex, long maxIndex) {
		this.calendar = calendar;
		// Same pattern positioning as in MonthlyIterator, but start counts basis indices, not
		// months.
		periodIndex = (int) (this.calendar.periodsBetween(
				SimpleCalendar.referenceOf(this.calendar), minIndex) % SimpleCalendar
				.activeCountOf(this.calendar));
		if (periodIndex < 0) {
			periodIndex += SimpleCalendar.activeCountOf(this.calendar);
		}
		periodLength = SimpleCalendar.activeIndicesOf(this.calendar)[periodIndex];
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
		if (++periodIndex >= SimpleCalendar.activeCountOf(this.calendar)) {
			periodIndex -= SimpleCalendar.activeCountOf(this.calendar);
			periodLength -= SimpleCalendar.patternOf(this.calendar).length;
		}
		// -- advance start
		int toAdvance = SimpleCalendar.activeIndicesOf(this.calendar)[periodIndex]
				- periodLength;
		start += SimpleCalendar.stepOf(this.calendar) * toAdvance;
		periodLength = SimpleCalendar.activeIndicesOf(this.calendar)[periodIndex];
		// Long.MIN_VALUE as end means no limit; otherwise the end is inclusive.
		return (end == Long.MIN_VALUE || start <= end);
	}
}
