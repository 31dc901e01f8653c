package com.telsalio.timeiq.enterprise.cache;

import com.telsalio.timeiq.messages.MessageCenter;
import com.telsalio.timeiq.messages.MessageType;
import com.telsalio.timeiq.messages.Messenger;

import java.util.AbstractSequentialList;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * This class implements the linked list structure used to implement Most Recently used access
 * for objects in {@link MRUcache}. Note: this is a package protected level class only.
 * 
 * @see CacheEntry
 * @see MRUcache
 * 
 */
final class MruList extends AbstractSequentialList implements List {
	/**
	 * Sentinel that holds no object and is always in the ring; an empty list is the header linked
	 * to itself, so no link is ever null.
	 */
	private CacheEntry header = new CacheEntry(null);

	/**
	 * Kept only by insertBefore and unlink and never recounted from the ring.
	 */
	private int count = 0;

	MruList() {
		header.previous = header.next = header;
	}

	@Override
	public ListIterator listIterator(int index) {
		return new CacheIterator(this, index);
	}

	@Override
	public void clear() {
		// Drops every entry at once by relinking the header; the dropped entries keep their old
		// links.
		this.count = 0;
		this.header.previous = this.header.next = this.header;
	}

	/**
	 * Get the first element in this List or the header of the ring structure
	 *
	 * @return the first element in the list
	 */
	CacheEntry first() {
		// On an empty list this is the header itself, so callers must compare against the header,
		// not null.
		return header.next;
	}

	/**
	 * insert an entry element before the referenced entry in the list
	 *
	 * @param e     the new element to be inserted in the list
	 * @param entry the element before which the new element will be inserted
	 * @return the Entry that was inserted
	 */
	CacheEntry insertBefore(CacheEntry e, CacheEntry entry) {
		// e takes its links from entry before the neighbours are rewired, because entry.previous
		// is overwritten on the next line but one.
		e.next = entry;
		e.previous = entry.previous;
		e.next.previous = e;
		e.previous.next = e;
		count++;
		return e;
	}

	/**
	 * Append an entry to the end of this list
	 *
	 * @return the Entry that was inserted
	 */
	CacheEntry append2(CacheEntry e) {
		// Inserting before the header puts e at the end, as header.previous.
		return insertBefore(e, header);
	}

	/**
	 * Unlink an element from the list by joining its neighbours.
	 *
	 * @param e the Entry to be unlinked
	 */
	void unlink(CacheEntry e) {
		// Unlinking the header would break the ring. The entry's own links are not cleared.
		if (e == header)
			throw new NoSuchElementException();
		e.next.previous = e.previous;
		e.previous.next = e.next;
		count--;
	}

	/**
	 * Move an Entry in the list to the end of the list
	 *
	 * @param e the Entry to move to the end of the list
	 */
	void moveToEnd(CacheEntry e) {
		if (e == header)
			throw new NoSuchElementException();
		// An entry that is already last is left alone, so count is not touched.
		if (e != header.previous) {
			unlink(e);
			append2(e);
		}
	}

	/**
	 * get the number of elements in this list
	 *
	 * @return number of elements in the list
	 */
	@Override
	public int size() {
		return count;
	}

	/**
	 * This method, as its name suggests, logs both ends of the train.
	 * 
	 * @param length the length that will be logged on each end.
	 * @param type   The MessageType that will be logged
	 */
	public synchronized void logTrain(int length, MessageType type) {
		Messenger messenger = MessageCenter.getInstance();
		int i = 0;
		CacheEntry e = header.next;
		int m;

		messenger.send(getClass(), type, Messenger.DETAIL_LEVEL, "Current cache size = " + size());
		// An empty list logs only the size line.
		if (size() == 0) {
			return;
		}
		messenger.send(getClass(), type, Messenger.DETAIL_LEVEL, "MOST_RECENT:");

		while (e != header && i < length) {
			i++;
			messenger.send(getClass(), type, Messenger.DETAIL_LEVEL, e.getObject().toString());
			e = e.next;
		}

		e = header.previous;
		i = 0;

		// Limits overlap between the two ends. With size 4 and length 3, m = 2 and the tail logs 2
		// entries; with size 10 and length 3, m = 8 and length stays 3.
		m = size() - length + 1;
		if (length > m)
			length = m;

		// With size 2 and length 5, m is -2, so this raises length to 1 and at least one tail
		// entry is logged.
		if (length < 1)
			length = 1;
		messenger.send(getClass(), type, Messenger.DETAIL_LEVEL, "LEAST_RECENT:");

		while (e != header && i < length) {
			i++;
			messenger.send(getClass(), type, Messenger.DETAIL_LEVEL, e.getObject().toString());
			e = e.previous;
		}
	}

	/**
	 * Lets CacheIterator reach the private sentinel.
	 */
	static CacheEntry headerOf(MruList list) {
		return list.header;
	}
}
