package com.telsalio.timeiq;

import java.util.Enumeration;

/**
 * TiqObserved specifies how a value is observed within an interval.
 */ 
public final class TiqObserved extends AbstractEnumeratedType {

	// values
	/**
	 * UNDEFINED_OBS     = 0
	 * The observation type is undefined.
	 */
	public final static int UNDEFINED_OBS = 0;
	/**
	 * BEGINNING_OBS     = 1<br>
	 * The value is observed at the beginning of an interval.
	 */
	public final static int BEGINNING_OBS = 1;
	/**
	 * END_OBS           = 2<br>
	 * The value is observed at the end of an interval.
	 */
	public final static int END_OBS       = 2;
	/**
	 * HIGH_OBS          = 3<br>
	 * The value is observed at it's highest at the interval.
	 */
	public final static int HIGH_OBS      = 3;
	/**
	 * LOW_OBS           = 4<br>
	 * The value is observed at it's lowest point during the interval.
	 */
	public final static int LOW_OBS       = 4;
	/**
	 * SUMMED_OBS        = 5<br>
	 * The value is a summation of all values during the interval.
	 */
	public final static int SUMMED_OBS    = 5;
	/**
	 * AVERAGED_OBS      = 6<br>
	 * The value is an average which is calculated from all values during the interval.
	 */
	public final static int AVERAGED_OBS  = 6;

	/**
	 * Labels are indexed by code, so their order must match the *_OBS values above.
	 */
	private final static String[]    observedLabels = {
		"undefined", "beginning", "end", "high",
		"low",       "summed",    "averaged"
	};
	private final static TiqObserved[] observedInstances 
		= new TiqObserved[observedLabels.length];
	/**
	 * Must be initialized before the constants below, because their constructors pass
	 * observedHelper. Declared after them, it would still be null.
	 */
	private static EnumeratedTypeHelper observedHelper
		= new EnumeratedTypeHelper(observedInstances, observedLabels);

	// constants
	/**
	 * UNDEFINED     - the observation type is undefined.
	 */
	public final static TiqObserved UNDEFINED   = new TiqObserved(UNDEFINED_OBS);
	/**
	 * BEGINNING     - the value is observed at the beginning of an interval.
	 */
	public final static TiqObserved BEGINNING   = new TiqObserved(BEGINNING_OBS);
	/**
	 * END           - the value is observed at the end of an interval.
	 */
	public final static TiqObserved END         = new TiqObserved(END_OBS);
	/**
	 * HIGH          - the value is observed at it's highest at the interval.
	 */
	public final static TiqObserved HIGH        = new TiqObserved(HIGH_OBS);
	/**
	 * LOW           - the value is observed at it's lowest point during the interval.
	 */
	public final static TiqObserved LOW         = new TiqObserved(LOW_OBS);
	/**
	 * SUMMED        - the value is a summation of all values during the interval.
	 */
	public final static TiqObserved SUMMED      = new TiqObserved(SUMMED_OBS);
	/**
	 * AVERAGED      - the value is an average which is calculated from all values during the interval.
	 */
	public final static TiqObserved AVERAGED    = new TiqObserved(AVERAGED_OBS);

	


	/**
	 * Private, so the seven constants are the only instances.
	 */
	private TiqObserved(int code) {  super(code, observedHelper);  }

	static {
		// Runs after the constant initializers above in textual order, so every slot gets a
		// constructed instance. Each code must be a valid index below observedLabels.length.
		observedInstances[UNDEFINED_OBS] = UNDEFINED;
		observedInstances[BEGINNING_OBS] = BEGINNING;
		observedInstances[END_OBS]       = END;
		observedInstances[HIGH_OBS]      = HIGH;
		observedInstances[LOW_OBS]       = LOW;
		observedInstances[SUMMED_OBS]    = SUMMED;
		observedInstances[AVERAGED_OBS]  = AVERAGED;
	}
	
	public static Enumeration elements() {  return observedHelper.elements();  }

	/* Getters and factories: */
	public static TiqObserved getTiqObserved(int code) { return fromCode(code); }
	/**
	 * Lookup goes through the shared helper; getTiqObserved is an alias.
	 */
	public static TiqObserved fromCode(int code) 
		{ return (TiqObserved) observedHelper.fromCode(code); }
	public static TiqObserved fromString(String type) 
		{ return (TiqObserved) observedHelper.fromString(type); }
} // class TiqObserved
