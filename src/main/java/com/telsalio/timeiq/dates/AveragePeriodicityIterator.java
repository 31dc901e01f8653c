package com.telsalio.timeiq.dates;

import com.telsalio.timeiq.data.PrimitiveIterator;

/**
* An iterator that provides, for each period of a calendar, a density averaged
* over that period and the one before it.
*/
class AveragePeriodicityIterator extends PrimitiveIterator {

	final private RegularCalendar calendar;
	final private long startTime;
	CalendarIterator iterator;
	double msPerYear;
	long lastSpan;

	AveragePeriodicityIterator(RegularCalendar calendar, long startTime) {
		this.calendar = calendar;
		this.startTime = startTime;
		msPerYear = this.calendar.density() * 3.1556952E10;
		// Positioned one period earlier, so the first value averages that period with the first
		// one the iterator advances to.
		this.iterator = this.calendar.iterator(calendar.startsStrictlyBefore(this.startTime));
		lastSpan = iterator.getEndIndex() - iterator.getStartIndex();
	}

	public double nextDouble() {
		iterator.advance();
		long span = iterator.getEndIndex() - iterator.getStartIndex();
		// Mean of two spans. Example: spans 28 and 31 give 2 * msPerYear / 59.
		double d = 2.0 * msPerYear / (span + lastSpan);
		lastSpan = span;
		return d;
	}

	public Object next() {
		return new Double(nextDouble());
	}

	public boolean hasNext() {
		return true;
	}
}
