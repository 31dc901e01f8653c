package com.telsalio.timeiq.functors.date;

import com.telsalio.timeiq.AbstractEnumeratedType;
import com.telsalio.timeiq.EnumeratedTypeHelper;

import java.util.Enumeration;

/**
 * Enumerated alignment option: BEFORE, AFTER or NEAR.
 */

public class Alignment extends AbstractEnumeratedType {
	
	public static final int BEFORE_TYPE = 0;
	public static final int AFTER_TYPE  = 1;
	public static final int NEAR_TYPE   = 2;
	
	// Note... Changes to NAMES array should correspond to changes
        // in its corresponding VALUES array definition below!

	private static final String[] NAMES = {
		"BEFORE", "AFTER", "NEAR"
	};
	
	// Note... Changes to VALUES array should correspond to changes
        // in its corresponding NAMES array definition above!
	
	private static final Alignment[] VALUES = new Alignment[NAMES.length];
	
	/**
	 * Must be declared before the constants, because their constructors pass HELPER and static
	 * fields initialise in textual order.
	 */
	private static EnumeratedTypeHelper HELPER =
		new EnumeratedTypeHelper(VALUES, NAMES);
	
	public static final String AlignmentKey = "alignment";
	
	public static final Alignment BEFORE = new Alignment(BEFORE_TYPE);
	public static final Alignment AFTER  = new Alignment(AFTER_TYPE);
	public static final Alignment NEAR   = new Alignment(NEAR_TYPE);
	
	static {
		// Each constant is stored at the index equal to its code, in the same order as NAMES.
		VALUES[BEFORE_TYPE] = BEFORE;
		VALUES[AFTER_TYPE]  = AFTER;
		VALUES[NEAR_TYPE]   = NEAR;
	}
	
	private Alignment(int code) {
		super(code, HELPER);
	}
	
	/**
	 * @return an enumeration of the possible instances
	 */
	
	public static Enumeration elements() { return HELPER.elements(); }
	
	/**
	 * Returns an instance from a code.
	 */
	
	public static Alignment fromCode(int code) {
		return (Alignment) HELPER.fromCode(code);
	}
	
	/**
	 * Returns an instance from a string.
	 */
	
	public static Alignment fromString(String name) {
		return (Alignment) HELPER.fromString(name);
	}
}
