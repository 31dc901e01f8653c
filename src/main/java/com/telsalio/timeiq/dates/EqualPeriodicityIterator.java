package com.telsalio.timeiq.dates;

import com.telsalio.timeiq.data.PrimitiveIterator;

/**
* An iterator that provides a periodicity for every period of a calendar.
*/
class EqualPeriodicityIterator extends PrimitiveIterator {

	final private RegularCalendar calendar;

	double periodicity;

	/**
	 * The periodicity is read once, and every call returns that same value.
	 */
	EqualPeriodicityIterator(RegularCalendar calendar) {
		this.calendar = calendar;
		periodicity = this.calendar.periodicity();
	}

	public double nextDouble() {
		return periodicity;
	}

	public Object next() {
		return new Double(nextDouble());
	}

	/**
	 * Never ends; the caller decides how many values to take.
	 */
	public boolean hasNext() {
		return true;
	}
}
