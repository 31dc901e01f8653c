/*
 * Walks the circular doubly linked ring of an MruList, where the header entry marks both ends, so
 * hasNext and hasPrevious compare against it. The cursor sits before next, and index mirrors its
 * position. Removal and insertion go through the list's unlink and insertBefore so its count stays
 * right.
 */
package com.telsalio.timeiq.enterprise.cache;

import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * List iterator over the entries of an {@link MruList}.
 */
final class CacheIterator implements ListIterator {
	private final MruList list;

	CacheEntry next;

	CacheEntry lastReturned;

	int index;

	CacheIterator(MruList list, int index) {
		this.list = list;
		if (index < 0 || index > list.size())
			throw new IndexOutOfBoundsException("Index: " + index);
		this.index = index;
		// Start at the first entry and step forward index times; when index equals size the cursor
		// lands on the header, so hasNext is false.
		next = MruList.headerOf(list).next;
		while (index > 0) {
			next = next.next;
			--index;
		}
	}

	@Override
	public boolean hasNext() {
		return next != MruList.headerOf(list);
	}

	@Override
	public boolean hasPrevious() {
		return next.previous != MruList.headerOf(list);
	}

	@Override
	public Object next() {
		if (!hasNext())
			throw new NoSuchElementException();
		lastReturned = next;
		next = next.next;
		index++;
		return lastReturned;
	}

	@Override
	public Object previous() {
		if (!hasPrevious())
			throw new NoSuchElementException();
		next = next.previous;
		index--;
		lastReturned = next;
		return lastReturned;
	}

	@Override
	public void remove() {
		if (lastReturned == null)
			throw new IllegalStateException();
		// After previous(), next is the returned entry, so next steps past it; after next(), the
		// removed entry lay before the cursor, so index drops.
		if (next == lastReturned) {
			next = next.next;
		} else
			index--;
		list.unlink(lastReturned);
		lastReturned = null;
	}

	@Override
	public void set(Object o) {
		if (lastReturned == null)
			throw new IllegalStateException();
		CacheEntry e = (CacheEntry) o;
		if (next == lastReturned)
			next = e;
		e.next = lastReturned.next;
		e.previous = lastReturned.previous;
		e.next.previous = e;
		e.previous.next = e;
		lastReturned = e;
	}

	@Override
	public void add(Object o) {
		CacheEntry e = (CacheEntry) o;
		list.insertBefore(e, next);
		index++;
		lastReturned = null;
	}

	@Override
	public int nextIndex() {
		return index;
	}

	@Override
	public int previousIndex() {
		return index - 1;
	}
}
