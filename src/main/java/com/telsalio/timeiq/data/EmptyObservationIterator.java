package com.telsalio.timeiq.data;

import java.util.NoSuchElementException;

/**
 * An iterator over an ObservationList that has no elements.
 */
class EmptyObservationIterator
	extends PrimitiveIterator
{
	private final ObservationList list;

	EmptyObservationIterator(ObservationList list) {
		this.list = list;
	}

	public long nextLong() {
		// Overrides the inherited ClassCastException so that nextLong() reports exhaustion just as
		// next() does.
		throw new NoSuchElementException();
	}

	public Object next() {
		throw new NoSuchElementException();
	}

	public boolean hasNext() {
		return false;
	}


} // class EmptyObservationIterator
