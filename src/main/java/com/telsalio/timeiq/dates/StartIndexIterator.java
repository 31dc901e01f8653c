package com.telsalio.timeiq.dates;

import com.telsalio.timeiq.data.PrimitiveIterator;

import java.util.NoSuchElementException;

/**
* An iterator that provides period start values for a calendar over a given
* range of dates.
*/
class StartIndexIterator extends PrimitiveIterator {
	final private RegularCalendar calendar;
	private CalendarIterator iterator;

	private boolean hasMore;

	StartIndexIterator(RegularCalendar calendar, long minIndex, long maxIndex) {
		this.calendar = calendar;
		this.hasMore = true;
		this.iterator = this.calendar.iterator(minIndex, maxIndex);
	}

	public long nextLong() {
		// The start is returned even when advance reports no more, so the last period in range is
		// still delivered; any call after that throws.
		if (!hasMore) {
			throw new NoSuchElementException();
		}

		long result = this.iterator.getStartIndex();
		hasMore = this.iterator.advance();
		return result;
	}

	public Object next() {
		return new Long(nextLong());
	}

	public boolean hasNext() {
		return hasMore;
	}
}
