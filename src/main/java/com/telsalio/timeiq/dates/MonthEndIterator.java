package com.telsalio.timeiq.dates;

/**
* Supports iterating month based periods, computing the end of each period
* lazily.
*/

final class MonthEndIterator implements CalendarIterator {

	private final SimpleCalendar calendar;

	int year, // start year
	month,// start month (0-11)
	nextYear,// end year
	nextMonth,// end month
	limitYear,// limit end year
	limitMonth;// limit end month

	public MonthEndIterator(SimpleCalendar calendar, long minIndex,
			long maxIndex) {
		this.calendar = calendar;
		// nextMonth -1 marks the end of the current period as not yet computed.
		nextYear = 0;
		nextMonth = -1;
		year = DateHelper.indexToYear(minIndex);
		month = DateHelper.indexToMonth(minIndex) - 1;
		if (maxIndex == Long.MIN_VALUE) {
			limitMonth = -1;
			return;
		}
		limitYear = DateHelper.indexToYear(maxIndex);
		limitMonth = DateHelper.indexToMonth(maxIndex) - 1;
	}

	/**
	 * Returns the start index of the Calendar period about which this iterator
	 * is pointing.
	 */
	public long getStartIndex() {
		return DateHelper.ymdToIndexUnchecked(year, month + 1, 1);
	}

	/**
	 * Returns the end index of the Calendar period about which this iterator is
	 * pointing.
	 */
	public long getEndIndex() {
		computeEnd();
		return DateHelper.ymdToIndexUnchecked(nextYear, nextMonth + 1, 1);
	}

	/**
	 * Advances to the next Calendar period.
	 * 
	 * @return <code>true</code> if there are more Calendar periods, or
	 *         <code>false</code>if there are no more Calendar periods.
	 */
	public boolean advance() {
		// The next period starts where the current one ends, so the end must be known before
		// moving.
		computeEnd();
		month = nextMonth;
		year = nextYear;
		// Forces the end of the new period to be computed on demand.
		nextMonth = -1;
		// limitMonth -1 means unbounded; otherwise the limit month is inclusive.
		return (limitMonth < 0 || year < limitYear || (year == limitYear && month <= limitMonth));
	}

	/**
	 * Computes the end of the Calendar period about which this iterator is
	 * pointing. To avoid unnecessary computation, this method returns
	 * immediately if it has already been called since the last call to the
	 * 'advance' method.
	 */
	private void computeEnd() {
		if (nextMonth > 0) {
			return;
		}
		nextYear = year;
		nextMonth = month + (int) SimpleCalendar.stepOf(this.calendar);
		// Example: month 11 plus a step of 1 gives 12, which becomes month 0 of the next year.
		if (nextMonth > 11) {
			nextYear += nextMonth / 12;
			nextMonth = nextMonth % 12;
		}
	}
}
