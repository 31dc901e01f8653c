/*
 * Defines exactly two constants, START with code 0 and END with code 1, each registered with
 * helper6 through the private constructor. elements, fromCode and fromString all delegate to
 * helper6, which is built over the values and names arrays.
 */
package com.telsalio.timeiq.dates;

import com.telsalio.timeiq.AbstractEnumeratedType;
import com.telsalio.timeiq.EnumeratedTypeHelper;

import java.util.Enumeration;

/**
* Class that describes whether an associated date is the start or end of an
* interval
*/

public final class WhichEnd extends AbstractEnumeratedType {

	public static final int START_END = 0;

	public static final int END_END = 1;

	private static final String[] names = { "START", "END" };

	/**
	 * The static block fills this by code after both constants exist, so the codes must stay 0 and
	 * 1 to index it.
	 */
	private static final WhichEnd[] values = new WhichEnd[names.length];

	private static EnumeratedTypeHelper helper6 = new EnumeratedTypeHelper(
			values, names);

	public static final WhichEnd START = new WhichEnd(START_END);

	public static final WhichEnd END = new WhichEnd(END_END);

	static {
		values[START_END] = START;
		values[END_END] = END;
	}

	private WhichEnd(int code) {
		super(code, helper6);
	}

	public static Enumeration elements() {
		return helper6.elements();
	}

	public static WhichEnd fromCode(int code) {
		return (WhichEnd) helper6.fromCode(code);
	}

	public static WhichEnd fromString(String name) {
		return (WhichEnd) helper6.fromString(name);
	}
}
