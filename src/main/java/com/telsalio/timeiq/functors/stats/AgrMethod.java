package com.telsalio.timeiq.functors.stats;

import com.telsalio.timeiq.AbstractEnumeratedType;
import com.telsalio.timeiq.EnumeratedTypeHelper;

import java.util.Enumeration;

/**
 * Methods for Agr.
 * <p>Method is specified by the method code
 * defined by the following static fields:</p>
 * <pre>
 *	OLS_METH;
 * ROBUST_METH;
 * PREVIOUSTOLAST_METH;
 * </pre>
 * <p>each of which is defined by a String name and an int
 * method code.</p>
 * <p>PREVIOUSTOLAST_METH method is the default method. Only this method is allowed now.</p>
 * */
public final class AgrMethod extends AbstractEnumeratedType {

	public final static int OLS_METH = 0;
	public final static int PREVIOUSTOLAST_METH = 1;
	public final static int ROBUST_METH = 2;
	
	/**
	 * Names are indexed by code, so their order must match the constants: "ols" is 0,
	 * "previoustolast" is 1, and "robust" is 2.
	 */
	private final static String[] names =
		new String[] {
			"ols",
			"previoustolast",
			"robust" };

	private final static AgrMethod[] instances = new AgrMethod[names.length];

	/**
	 * This must be declared above the instance constants, because their constructors pass it to
	 * super and a later declaration would still be null at that point. The static block fills
	 * instances afterwards.
	 */
	private static EnumeratedTypeHelper helper7 =
		new EnumeratedTypeHelper(instances, names);

	public static final AgrMethod OLS = new AgrMethod(OLS_METH);
	public static final AgrMethod PREVIOUSTOLAST = new AgrMethod( PREVIOUSTOLAST_METH);
	public static final AgrMethod ROBUST = new AgrMethod( ROBUST_METH);

	
	static {
		instances[OLS_METH] = OLS;
		instances[PREVIOUSTOLAST_METH] = PREVIOUSTOLAST;
		instances[ROBUST_METH] = ROBUST;
	}

	private AgrMethod(int code) {
		super(code, helper7);
	}

	public static Enumeration elements() {
		return helper7.elements();
	}

	/**
		 * Returns the instance for the argument code.
		 */
	public static AgrMethod fromCode(int code) {
		return(AgrMethod) helper7.fromCode(code);
	}

	/**
		 * Returns the instance for the argument name.
		 */
	public static AgrMethod fromString(String name) {
		// A null result means the name is unknown, and Agr.setOptions turns that into
		// BadOptionValue.
		return(AgrMethod) helper7.fromString(name);
	}

}
