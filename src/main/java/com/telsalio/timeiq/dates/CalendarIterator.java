package com.telsalio.timeiq.dates;

/**
 * Steps through successive periods. Call advance() first, and read the start and end indexes only
 * while its last call returned true.
 */
public interface CalendarIterator {

	/**
	 * May be called only after <code>advance()</code> returns true.
	 * @return returns the start index of the desired frequency.
	 */
	long getStartIndex();

	/**
	 * May be called only after <code>advance()</code> returns true.
	 * @return returns the end index of the desired frequency.
	 */
	long getEndIndex();

	/** @return true if there is another period to iterate over; else false */
	boolean advance();
}
