/*
 * Enumerates the levels from MessageLevel.getLevels() in array order, stopping after LEVEL_COUNT
 * entries and throwing NoSuchElementException past the end.
 */
package com.telsalio.timeiq.messages;

import java.util.Enumeration;
import java.util.NoSuchElementException;

class LevelEnumeration implements Enumeration {
	private int index = 0;

	public boolean hasMoreElements() {
		return index < MessageLevel.LEVEL_COUNT;
	}

	public Object nextElement() throws NoSuchElementException {
		if (!hasMoreElements()) {
			throw new NoSuchElementException();
		}
		return MessageLevel.getLevels()[index++];
	}
}
