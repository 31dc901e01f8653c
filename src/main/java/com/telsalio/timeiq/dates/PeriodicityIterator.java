/*
 * Yields an unending stream of doubles, one per calendar period from startTime onward, and hasNext
 * always reports true.
 */
package com.telsalio.timeiq.dates;

import com.telsalio.timeiq.data.PrimitiveIterator;

/**
* An iterator that provides a density for every period of a calendar.
*/
class PeriodicityIterator extends PrimitiveIterator {

	final private RegularCalendar calendar;
	final private long startTime;

	CalendarIterator iterator;

	double msPerYear;

	PeriodicityIterator(RegularCalendar calendar, long startTime) {
		this.calendar = calendar;
		this.startTime = startTime;
		this.iterator = this.calendar.iterator(this.startTime);
		msPerYear = this.calendar.density() * 3.1556952E10;
	}

	public double nextDouble() {
		// This is read before advance(), so each value describes the period that is current at the
		// call: msPerYear divided by that period's index span.
		double d = msPerYear / (iterator.getEndIndex() - iterator.getStartIndex());
		iterator.advance();
		return d;
	}

	public Object next() {
		return new Double(nextDouble());
	}

	public boolean hasNext() {
		return true;
	}
}
