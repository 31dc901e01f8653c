package com.telsalio.timeiq.dates;

/**
* Supports iterating periodic dates which are months.
*/

final class MonthlyIterator implements CalendarIterator {

	private final SimpleCalendar calendar;

	int year, // start year
	month,// start month (0-11)
	periodIndex, // index into active pattern
	periodLength, // cumulative sum of active pattern up to
	// periodIndex
	endYear,// end year
	endMonth;// end month

	public MonthlyIterator(SimpleCalendar calendar, long minIndex, long maxIndex) {
		this.calendar = calendar;
		// Position of minIndex within the active pattern. Java's % keeps the sign of the dividend,
		// so dates before the reference give a negative remainder, shifted up here; for example,
		// -1 with 4 active periods becomes 3.
		periodIndex = (int) (this.calendar.periodsBetween(
				SimpleCalendar.referenceOf(this.calendar), minIndex) % SimpleCalendar
				.activeCountOf(this.calendar));
		if (periodIndex < 0) {
			periodIndex += SimpleCalendar.activeCountOf(this.calendar);
		}
		periodLength = SimpleCalendar.activeIndicesOf(this.calendar)[periodIndex];
		year = DateHelper.indexToYear(minIndex);
		// DateHelper months are 1 to 12; this iterator keeps them 0 to 11.
		month = DateHelper.indexToMonth(minIndex) - 1;
		if (maxIndex == Long.MIN_VALUE) {
			// endMonth -1 marks no end, so advance always returns true.
			endMonth = -1;
			return;
		}
		endYear = DateHelper.indexToYear(maxIndex);
		endMonth = DateHelper.indexToMonth(maxIndex) - 1;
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
		int e_year = year;
		int e_month = month + (int) SimpleCalendar.stepOf(this.calendar);
		// Example: month 10 plus a step of 3 gives 13, which becomes month 1 of the next year.
		if (e_month > 11) {
			e_year += e_month / 12;
			e_month = e_month % 12;
		}
		return DateHelper.ymdToIndexUnchecked(e_year, e_month + 1, 1);
	}

	/**
	 * Advances to the next Calendar period.
	 * 
	 * @return <code>true</code> if there are more Calendar periods, or
	 *         <code>false</code>if there are no more Calendar periods.
	 */
	public boolean advance() {
		if (++periodIndex == SimpleCalendar.activeCountOf(this.calendar)) {
			periodIndex = 0;
			// On wraparound, subtracting the pattern length keeps the next difference of active
			// indices positive.
			periodLength -= SimpleCalendar.patternOf(this.calendar).length;
		}
		// -- advance month
		int toAdvance = SimpleCalendar.activeIndicesOf(this.calendar)[periodIndex]
				- periodLength;
		month += SimpleCalendar.stepOf(this.calendar) * toAdvance;
		periodLength = SimpleCalendar.activeIndicesOf(this.calendar)[periodIndex];
		if (month > 11) {
			year += month / 12;
			month = month % 12;
		}
		// The end month is inclusive.
		return (endMonth < 0 || year < endYear || (year == endYear && month <= endMonth));
	}
}
