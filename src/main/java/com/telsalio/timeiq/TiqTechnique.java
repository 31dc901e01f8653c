package com.telsalio.timeiq;

import java.util.Enumeration;

/**
 * TIQ_TECHNIQUE specifies different algorithms for calculating values between
 *                the observations of the TiqView. 
 */
public final class TiqTechnique extends AbstractEnumeratedType {

	// values
	/**
	 * UNDEFINED_TECHNIQUE  = 0
	 */
	public final static int UNDEFINED_TECHNIQUE = 0;
	/**
	 * DISCRETE_TECHNIQUE   = 1<br>
	 * The step function spans a date range of 1 interval.
	 */
	public final static int DISCRETE_TECHNIQUE  = 1;
	/**
	 * CONFORM_TECHNIQUE    = 2<br>
	 * Use the available data and the given calendar to conform to it. 
	 */
	public final static int CONFORM_TECHNIQUE   = 2;
	/**
	 * CONSTANT_TECHNIQUE   = 3<br>
	 * the step function spans a date range defined by the corresponding coordinate of the basis calendar.
	 */
	public final static int CONSTANT_TECHNIQUE  = 3;
	/**
	 * LINEAR_TECHNIQUE     = 4<br>
	 * linear interpolation 
	 */
	public final static int LINEAR_TECHNIQUE    = 4;
	/**
	 * CUBIC_TECHNIQUE      = 5<br>
	 * cubic interpolation
	 */
	public final static int CUBIC_TECHNIQUE     = 5;

	/**
	 * Labels are indexed by code, so their order must match the *_TECHNIQUE values.
	 */
	private final static String[] techniqueLabels = {
		"undefined", "discrete", "conform", "constant", "linear", "cubic"
	};
	private final static TiqTechnique[] techniqueInstances 
		= new TiqTechnique[techniqueLabels.length];
	/**
	 * Must precede the constants below, whose constructors pass techniqueHelper; otherwise they
	 * would receive null.
	 */
	private static EnumeratedTypeHelper techniqueHelper
		= new EnumeratedTypeHelper(techniqueInstances, techniqueLabels);

	// constants
	/**
	 * UNDEFINED  - undefined
	 */
	public final static TiqTechnique UNDEFINED   = new TiqTechnique(UNDEFINED_TECHNIQUE);
	/**
	 * DISCRETE   - discrete
	 */
	public final static TiqTechnique DISCRETE    = new TiqTechnique(DISCRETE_TECHNIQUE);
	/**
	 * CONFORM    - conform
	 */
	public final static TiqTechnique CONFORM     = new TiqTechnique(CONFORM_TECHNIQUE);
	/**
	 * CONSTANT   - constant
	 */
	public final static TiqTechnique CONSTANT    = new TiqTechnique(CONSTANT_TECHNIQUE);
	/**
	 * LINEAR     - linear
	 */
	public final static TiqTechnique LINEAR      = new TiqTechnique(LINEAR_TECHNIQUE);
	/**
	 * CUBIC      - cubic
	 */
	public final static TiqTechnique CUBIC       = new TiqTechnique(CUBIC_TECHNIQUE);

	/**
	 * Private, so the six constants are the only instances.
	 */
	private TiqTechnique(int code) { super(code, techniqueHelper); }

	static {
		// Runs after all constants exist; each code must be an index below techniqueLabels.length.
		techniqueInstances[UNDEFINED_TECHNIQUE] = UNDEFINED;
		techniqueInstances[DISCRETE_TECHNIQUE]  = DISCRETE;
		techniqueInstances[CONFORM_TECHNIQUE]   = CONFORM;
		techniqueInstances[CONSTANT_TECHNIQUE]  = CONSTANT;
		techniqueInstances[LINEAR_TECHNIQUE]    = LINEAR;
		techniqueInstances[CUBIC_TECHNIQUE]     = CUBIC;
	}
	
	public static Enumeration elements() { return techniqueHelper.elements(); }

	/* Getters and factories: */
	public static TiqTechnique getTiqTechnique(int code) { return fromCode(code);  }
	public static TiqTechnique fromCode(int code)   
		{ return  (TiqTechnique) techniqueHelper.fromCode(code);   }
	public static TiqTechnique fromString(String str) 
		{ return  (TiqTechnique) techniqueHelper.fromString(str);   }

	/** utilities: */
	/**
	 * Returns true for the interpolating techniques, LINEAR and CUBIC.
	 */
	public boolean isSpline() {
		// Only LINEAR and CUBIC return true. Every other code, including UNDEFINED, returns false.
		switch(this.getCode()) {
			case TiqTechnique.LINEAR_TECHNIQUE :
			case TiqTechnique.CUBIC_TECHNIQUE  : return true;
			default                            : return false;
		} 
	} 
} // class TiqTechnique
