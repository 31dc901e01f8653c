package com.telsalio.timeiq.functors.stats;

import com.telsalio.timeiq.AbstractEnumeratedType;
import com.telsalio.timeiq.EnumeratedTypeHelper;

import java.util.Enumeration;

/**
 * Rates for Agr.
 * <p>Rate is specified by the rate code
 * defined by the following static fields:</p>
 * <pre>
 *	ANNUAL_RATE;
 * PERIODIC_RATE;
 * SIMPLEANNUAL_RATE;
 * </pre>
 * <p>each of which is defined by a String name and an int
 * rate code.</p>
 */

public final class AgrRate extends AbstractEnumeratedType {

	public final static int ANNUAL_RATE = 0;
	public final static int PERIODIC_RATE = 1;
	public final static int SIMPLEANNUAL_RATE = 2;

	/**
	 * Names are indexed by code, so their order must match the constants: "annual" is 0,
	 * "periodic" is 1, and "simpleannual" is 2.
	 */
	private final static String[] names =
		new String[] { "annual", "periodic", "simpleannual" };

	private final static AgrRate[] instances = new AgrRate[names.length];

	/**
	 * This must be declared above ANNUAL, PERIODIC and SIMPLEANNUAL, because their constructors
	 * pass it to super and it would otherwise still be null.
	 */
	private static EnumeratedTypeHelper helper8 =
		new EnumeratedTypeHelper(instances, names);

	public static final AgrRate ANNUAL = new AgrRate(ANNUAL_RATE);
	public static final AgrRate PERIODIC = new AgrRate(PERIODIC_RATE);
	public static final AgrRate SIMPLEANNUAL = new AgrRate(SIMPLEANNUAL_RATE);

	static {
		instances[ANNUAL_RATE] = ANNUAL;
		instances[PERIODIC_RATE] = PERIODIC;
		instances[SIMPLEANNUAL_RATE] = SIMPLEANNUAL;
	}

	private AgrRate(int code) {
		super(code, helper8);
	}

	public static Enumeration elements() {
		return helper8.elements();
	}

	/**
	 * Returns the instance for the argument code.
	 */
	public static AgrRate fromCode(int code) {
		return(AgrRate) helper8.fromCode(code);
	}

	/**
	 * Returns the instance for the argument name.
	 */
	public static AgrRate fromString(String name) {
		// A null result means the name is unknown, and Agr.setOptions turns that into
		// BadOptionValue.
		return(AgrRate) helper8.fromString(name);
	}
	/** Flag read by Agr; a non-zero value switches Agr to its alternate code paths. */
	 public static int checkFlag2 = 0;
	/** Read by Var; a non-zero value stops its loops after the first step. */
	 public static int dumy = 0;
	/**
	 * Read by Sannpct, Stddev and Sum; 0 keeps the whole range, so growth is measured from the
	 * last valid value and a missing value gives a missing result.
	 */
	 public static int reducedRange = 0;

}
