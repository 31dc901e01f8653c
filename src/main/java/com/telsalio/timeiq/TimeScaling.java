package com.telsalio.timeiq;

import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.TiqFrequency;
import com.telsalio.timeiq.functors.util.TimeScale;
import com.telsalio.timeiq.functorsupport.FunctorHelper;

import java.io.Serializable;
import java.util.Properties;

/**
 * TimeScaling contains options which define how time-series data should be scaled.
 */
public final class TimeScaling implements Serializable, Cloneable {

	/**
	 * Changing this value makes previously serialized TimeScaling instances fail to deserialize.
	 */
	static final long serialVersionUID = 2L;

	/**
	 * This is null only when the constructor was given null. setCalendar reads its argument's
	 * frequency, so it cannot set null. A CASE-frequency calendar is never stored.
	 */
	private RegularCalendar calendar=null;

	/**
	 * Incremented by the option setters and once per setOptions call with non-null options, so a
	 * reader can compare it to see whether options changed. setFunctor leaves it unchanged.
	 */
	private int version = 0;

	/**
	 * Only whether a functor was supplied is kept, not the functor itself. While set, setOptions
	 * does not accept "auto" for fullSpline and getOptions never reports it.
	 */
	private boolean hasFunctor = false;

	/**
	 * Scaling starts disabled and stays off until ignore is set to false.
	 */
	private boolean ignore = true;
	/**
	 * Enumerated options are held as int codes and turned back into objects by fromCode on each
	 * read, so a stored code must be one fromCode accepts.
	 */
	private int techniqueCode = 3;
	private int defaultObservedCode = 0;
	private boolean forceDefaultObserved = false;
	/**
	 * fullSpline false with fullSplineAuto true is the "auto" state. Any explicit fullSpline value
	 * clears fullSplineAuto.
	 */
	private boolean fullSpline = false;
	private boolean fullSplineAuto = true;
	private int discreteGroupingCode = 0;
	private int discreteTieBreakerCode = 0;
	private boolean discreteUseBasis = false;
	private boolean discreteFill = true;
	private String dumpFileName = null;


	/**
	 * Returns the value of the ignore flag, which determines whether time scaling on a series should be
	 * done at all.
	 *
	 * @return the value of the ignore flag.
	 */
	public boolean getIgnore() {
		return ignore;
	}

	/**
	 * Returns the time-scaling technique used in conversion.
	 *
	 * @return the time-scaling technique used in conversion.
	 */
	public TiqTechnique getTechnique() {
		/* The technique is stored as a code and looked up here. */
		return TiqTechnique.fromCode(techniqueCode);
	}

  /**
   * Returns the method to handle missing data.
   *
   * @return the method to handle missing data
   */
	public TiqObserved getDefaultObserved() {
		return TiqObserved.fromCode(defaultObservedCode);
	}

	/**
	 * Returns the value of the forceDefaultObserved flag, which determines whether the observed-value method determined
	 * by <code>getDefaultObserved()</code> will be used for all frequencies.
	 * @return the value of the forceDefaultObserved flag.
	 */
	public boolean getForceDefaultObserved() {
		return forceDefaultObserved;
	}

	/**
	 * Returns the value of the fullSpline flag which determines whether spline techniques should use all
	 * data in conversion.
	 *
	 * @return the value of the fullSpline flag.
	 */
	public boolean getFullSpline() {
		return fullSpline;
	}

	/** Return the value of isFullSplineAuto() 
	 *
	 * @return the value of isFullSplineAuto().
	 */
	 public boolean isFullSplineAuto() {
		return fullSplineAuto;
	}

	/** Returns the way discrete conversion is to group occurrences.
	 *
	 * @return the way discrete conversion is to group occurrences.
	 */
	public DiscreteGrouping getDiscreteGrouping() {
		/* The grouping is stored as a code and looked up here. */
		return DiscreteGrouping.fromCode(discreteGroupingCode);
	}

	/** Returns the method used for discrete conversion to break ties.
	 *
	 * @see DiscreteTieBreaker
	 * @return the method used for discrete conversion to break ties.
	 */
	public DiscreteTieBreaker getDiscreteTieBreaker() {
		/* The tie breaker is stored as a code and looked up here. */
		return DiscreteTieBreaker.fromCode(discreteTieBreakerCode);
	}

	/** Returns the value of the discrete conversion useBasis flag.
	 *
	 * @return the value of the discrete conversion useBasis flag.
	 */
	public boolean getDiscreteUseBasis() {
		return discreteUseBasis;
	}

	/** Returns the value of the discrete conversion fill flag.
	 *
	 * @return the value of the discrete conversion fill flag.
	 */
	public boolean getDiscreteFill() {
		return discreteFill;
	}

	/**
	 * Returns <code>true</code> if the technique is a spline technique and either the fullSpline flag
	 * or automatic full-spline selection is set.
	 *
	 * @return <code>true</code> if all available source data is required.
	 */
	public boolean needsAllData() {
		// Auto counts as full. A spline technique with fullSpline false and fullSplineAuto true
		// gives true; after setFullSpline(false) it gives false. A non-spline technique always
		// gives false.
		return (getTechnique().isSpline() && (fullSpline || fullSplineAuto));
	}

	/**
	 * Returns the dump file name set through the <code>dumpFileName</code> option.
	 *
	 * @return the dump file name, or <code>null</code> if none is set.
	 */
	public String getDumpFileName() {
		return dumpFileName;
	}

	/** Specifies a TimeScaleFunctor. <code>null</code> specifies no functor.
	 *
	 * @param timeScale a TimeScaleFunctor defining how to convert.
	 */
	public void setFunctor(TimeScale timeScale) {
		// Passing null clears the flag.
		hasFunctor = (timeScale != null);
	}


	/**
	 * Sets the ignore flag to true iff time scaling should be ignored.
	 * @param ignore the new value of the ignore flag.
	 */
	public void setIgnore(boolean ignore) {
		this.ignore = ignore;
		++version;
	}

	/** Sets the conversion technique to use.
	 *
	 * @param technique the conversion technique to use.
	 * @exception IllegalArgumentUchkException if the argument is UNDEFINED. An illegal string triggers
	 * <code>IllegalArgumentUchkException</code> when converting from a <code>String</code> option via
   * <code>setOptions()</code>.
	 */
	public void setTechnique(TiqTechnique technique) {
		// UNDEFINED is rejected, so this setter never stores a code that maps back to UNDEFINED. A
		// null technique throws NullPointerException at getCode.
		if (technique == TiqTechnique.UNDEFINED)
			throw new IllegalArgumentUchkException(this, "BadOptionValue", new Object[]{"UNDEFINED", "technique"});
		techniqueCode = technique.getCode();
		++version;
	}

	 /** Set the method to use in case of missing data.
	 *
	 * @param observed the method to use in case of missing data.
	 */
	public void setDefaultObserved(TiqObserved observed) {
		defaultObservedCode = observed.getCode();
		++version;
	}

	/** Sets the forceDefaultObserved flag which, when set, forces every frequency conversion
	 *  to use the observed method set by <code>setDefaultObserved()</code>.
	 *
	 * @param forceDefaultObserved the new value of the forceDefaultObserved flag.
	 */
	public void setForceDefaultObserved(boolean forceDefaultObserved) {
		this.forceDefaultObserved = forceDefaultObserved;
		++version;
	}

	/** The fullSpline flag selects between full spline (use all observations) and base spline (only use
	 * aligned observations).
	 * @param fullSpline <code>true</code> to select full splines in conversion using splines, <code>false</code> to use base splines.
	 */
	public void setFullSpline(boolean fullSpline) {
		this.fullSpline = fullSpline;
		/* When an explicit option is set, automatic selection should be turned off. */
		this.fullSplineAuto = false;
		++version;
	}

	/** Sets the way discrete conversion is to group occurrences.
	 *
	 * @param grouping the way discrete conversion is to group occurrences.
	 */
	public void setDiscreteGrouping(DiscreteGrouping grouping) {
		discreteGroupingCode = grouping.getCode();
		++version;
	}

	/** Sets the way discrete conversion is to break ties.
	 *
	 * @param tieBreaker the way discrete conversion is to break ties.
	 */
	public void setDiscreteTieBreaker(DiscreteTieBreaker tieBreaker) {
		discreteTieBreakerCode = tieBreaker.getCode();
		++version;
	}

	/** Sets whether discrete conversion is to use the basis flag.
	 *
	 * @param useBasis whether discrete conversion is to use the basis flag.
	 */
	public void setDiscreteUseBasis(boolean useBasis) {
		discreteUseBasis = useBasis;
		++version;
	}

	/** Sets whether discrete conversion is to use the fill flag.
	 *
	 * @param fill whether discrete conversion is to use the fill flag.
	 */
	public void setDiscreteFill(boolean fill) {
		discreteFill = fill;
		++version;
	}


	/** Sets the reference calendar that will be used
	 * when time scaling is performed.
	 *
	 * @param calendar pivot calendar.
	 * @exception IllegalArgumentUchkException if the frequency is CASE.
	 */
	public void setCalendar(RegularCalendar calendar) {
		// Unlike the constructor, this does not accept a null calendar, since its frequency is
		// read first.
		if (calendar.getFrequency()==TiqFrequency.CASE)
			throw new IllegalArgumentUchkException(this, "InvalidFrequency", new Object[]{"CASE"});
		this.calendar = calendar;
		++version;
	}


	/** Sets up options using a descriptor. Unknown keys are silently skipped.
	 *
	 * <h4>Options:</h4>
	 * <table border=2>
	 * <tr><th>Option name</th> <th>String value</th> <th>Default value</th> <th>Comment</th></tr>
	 * <tr><td>ignore</td> <td>true|false</td> <td>true</td> <td>true iff time scaling is to be ignored</td></tr>
	 * <tr><td>technique</td> <td>%enum TiqTechnique arguments%</td> <td></td> <td></td></tr>
	 * <tr><td>defaultObserved</td> <td>%enum TiqObserved arguments%</td> <td></td> <td></td></tr>
	 * <tr><td>forceDefaultObserved</td> <td>true|false</td> <td>false</td> <td>contains the value of the forceDefaultObserved flag.</td></tr>
   * <tr><td>fullSpline</td> <td>true|false|auto</td> <td>auto</td> <td>contains the value of the fullSpline flag.</td></tr>
	 * <tr><td>discreteGrouping</td> <td>%enum DiscreteGrouping arguments%</td> <td></td> <td></td></tr>
	 * <tr><td>discreteTieBreaker</td> <td>%enum DiscreteTieBreaker arguments%</td> <td></td> <td></td></tr>
	 * <tr><td>dumpFileName</td> <td>file name</td> <td></td> <td>contains the dump file name.</td></tr>
	 * <tr><td>discreteUseBasis</td> <td>true|false</td> <td>false</td> <td>contains the value of discreteUseBasis option flag.</td></tr>
	 * <tr><td>discreteFill</td> <td>true|false</td> <td>true</td> <td>contains the value of discreteFill option flag.</td></tr>
	 * </table>
	 *
	 * @param options the option to set.
	 * @exception IllegalArgumentUchkException if an option has an incorrect value.
	 */
	public void setOptions(Properties options) {

		// Null options leave every field and the version untouched.
		if (options!=null) {
			// Each boolean option falls back to the current value when its key is absent, so only
			// keys that are present change anything.
			ignore = FunctorHelper.getBooleanOption(this,options,"ignore",ignore);

			String opt;

			// Options are applied in order. If a later value is invalid, the ones already read
			// stay applied and the version is not incremented.
			if ((opt = options.getProperty("technique")) != null) {
				TiqTechnique t = TiqTechnique.fromString(opt);
	 			// Both an unrecognised string, which comes back as null, and UNDEFINED are
	 			// refused, matching setTechnique.
	 			if ((t==null) || (t==TiqTechnique.UNDEFINED))
					throw new IllegalArgumentUchkException(this, "BadOptionValue", new Object[]{opt,"technique"});
				techniqueCode = t.getCode();
			}

			if ((opt = options.getProperty("defaultObserved")) != null) {
				TiqObserved o = TiqObserved.fromString(opt);
	 			if (o==null)
					throw new IllegalArgumentUchkException(this, "BadOptionValue", new Object[]{opt,"method"});
				defaultObservedCode = o.getCode();
			}

			forceDefaultObserved = FunctorHelper.getBooleanOption(this,options,"forceDefaultObserved",forceDefaultObserved);

			if ((opt = options.getProperty("fullSpline")) != null) {
				// "auto" in any letter case is honoured only when no functor is set. Otherwise the
				// value goes to the boolean parser like any other, and any explicit value switches
				// auto off.
				if (!hasFunctor && opt.equalsIgnoreCase("auto")) {
					fullSplineAuto = true;
				} else {
				
					fullSpline = FunctorHelper.getBooleanOption(this,options,"fullSpline",fullSpline);
					fullSplineAuto = false;
				}
			}

			if ((opt = options.getProperty("discreteGrouping")) != null) {
	 			DiscreteGrouping g = DiscreteGrouping.fromString(opt);
	 			if (g==null)
					throw new IllegalArgumentUchkException(this, "BadOptionValue", new Object[]{opt,"discreteGrouping"});
				discreteGroupingCode = g.getCode();
			}

			if ((opt = options.getProperty("discreteTieBreaker")) != null) {
	 			DiscreteTieBreaker tb = DiscreteTieBreaker.fromString(opt);
	 			if (tb==null)
					throw new IllegalArgumentUchkException(this, "BadOptionValue", new Object[]{opt,"discreteTieBreaker"});
				discreteTieBreakerCode = tb.getCode();
			}

			// An absent key keeps the current name; setOptions cannot set it back to null.
			if ((opt = options.getProperty("dumpFileName")) != null)
				dumpFileName = opt;
			discreteUseBasis = FunctorHelper.getBooleanOption(this,options,"discreteUseBasis",discreteUseBasis);
			discreteFill = FunctorHelper.getBooleanOption(this,options,"discreteFill",discreteFill);

			// One increment per call, however many keys were present.
			++version;
		}
	}

 	/** Gets options as a descriptor.
	 *
	 * @return options.
	 * @see #setOptions(Properties)
	 */
	public Properties getOptions() {
		return getOptions(new Properties());
	}

 	/** Gets options as a descriptor.
	 *
	 * @return options.
	 * @see #setOptions(Properties)
	 */
	public Properties getOptions(Properties result) {
		// Writes into the given Properties, replacing these keys and leaving any others in place.
		result.put("ignore",ignore ? "true" : "false");
		result.put("technique", TiqTechnique.fromCode(techniqueCode).toString());
		result.put("defaultObserved", TiqObserved.fromCode(defaultObservedCode).toString());
		result.put("forceDefaultObserved",forceDefaultObserved ? "true" : "false");
		// Mirrors setOptions: "auto" is written only when no functor is set, so the result can be
		// passed back to setOptions.
		result.put("fullSpline",(!hasFunctor && fullSplineAuto) ? "auto" : (fullSpline ? "true" : "false"));
		result.put("discreteGrouping", DiscreteGrouping.fromCode(discreteGroupingCode).toString());
		result.put("discreteTieBreaker", DiscreteTieBreaker.fromCode(discreteTieBreakerCode).toString());
		result.put("discreteUseBasis",discreteUseBasis ? "true" : "false");
		result.put("discreteFill",discreteFill ? "true" : "false");
		return result;
	}

	/** Creates a new TimeScaling.
	 *
	 * @param calendar Reference calendar, may be <code>null</code>
	 * @param options Any options that TimeScaling needs.
	 * @exception IllegalArgumentUchkException if the calendar frequency is CASE or options are specified incorrectly.
	 * @see #setOptions(java.util.Properties)
	 */
	public TimeScaling(RegularCalendar calendar, Properties options) {
		// Here a null calendar is accepted; only a CASE calendar is refused.
		if ((calendar!=null) && (calendar.getFrequency()==TiqFrequency.CASE))
			throw new IllegalArgumentUchkException(this, "InvalidFrequency", new Object[]{"CASE"});
		this.calendar = calendar;
		// Runs after the calendar is stored, so an invalid option throws from the constructor.
		setOptions(options);
	}

	/* Creates a new TimeScaling from an existing TimeScaling. */
	public TimeScaling(TimeScaling m) {
		// The calendar reference is shared with m, not copied.
		this.calendar = m.calendar;
    this.hasFunctor = m.hasFunctor;
    this.ignore = m.ignore;
		this.techniqueCode = m.techniqueCode;
		this.defaultObservedCode = m.defaultObservedCode;
		this.forceDefaultObserved = m.forceDefaultObserved;
		this.fullSpline = m.fullSpline;
		this.fullSplineAuto = m.fullSplineAuto;
		this.discreteGroupingCode = m.discreteGroupingCode;
		this.discreteTieBreakerCode = m.discreteTieBreakerCode;
		this.discreteUseBasis = m.discreteUseBasis;
		this.discreteFill = m.discreteFill;
		this.dumpFileName = m.dumpFileName;
	}

	/** Returns the calendar this object holds.
	 *
	 * @return Calendar in this object.
	 */
	public RegularCalendar getCalendar() {
		return calendar;
	}

	/** For internal use only. A version which is increased after every options change.
	 *
	 * @return A version which is increased after every options change.
	 */
	public int getVersion() {
		return version;
	}


	/** Returns a description of this object.
	 *
	 * @return the calendar followed by the options.
	 */
	public String toString() {
		return String.valueOf(calendar) + " - " + getOptions().toString();
	}

	/** Returns a hash code for this object.
	 *
	 * @return Hash code of this object.
	 */
	public int hashCode() {
		// Codes are shifted into the high bits and the six flags below take bits 0 to 5; for
		// example, techniqueCode 1 contributes 1<<29 = 0x20000000. Only fields that equals also
		// compares are used, so equal objects hash alike.
		int hash = (calendar == null ? 0 : calendar.hashCode()) ^ (techniqueCode<<29) ^ (defaultObservedCode<<25) ^ (discreteGroupingCode<<23) ^ (discreteTieBreakerCode<<22);
		int shift=0;
		// Each ++shift is a separate statement outside its if, so every flag keeps a fixed bit
		// whether or not the earlier flags are set.
		if (ignore) hash ^= (1<<shift); ++shift;
		if (forceDefaultObserved) hash ^= (1<<shift); ++shift;
		if (fullSpline) hash ^= (1<<shift); ++shift;
		if (fullSplineAuto) hash ^= (1<<shift); ++shift;
		if (discreteUseBasis) hash ^= (1<<shift); ++shift;
		if (discreteFill) hash ^= (1<<shift);
		return hash;
	}

	/** Compares this object with another one for semantical equivalence.
	 *
   * @param oo The other TimeScaling to compare with.
	 * @return true iff both objects are equivalent.
   */
	public boolean equals (Object oo) {
		if(this == oo) 
      return true;
    // The class is final, so the exact-class test behaves like instanceof here.
    if(oo == null || this.getClass() != oo.getClass())
			return false;
 	  TimeScaling m = (TimeScaling) oo;
		return (calendar == null ? m.calendar == null : calendar.equals(m.calendar))
			&& (hasFunctor==m.hasFunctor)
      && (ignore==m.ignore) && (techniqueCode==m.techniqueCode)
			&& (defaultObservedCode == m.defaultObservedCode)
			&& (forceDefaultObserved == m.forceDefaultObserved)
			&& (fullSpline == m.fullSpline)
			&& (fullSplineAuto == m.fullSplineAuto)
			&& (discreteGroupingCode == m.discreteGroupingCode)
			&& (discreteTieBreakerCode == m.discreteTieBreakerCode)
			&& (discreteUseBasis == m.discreteUseBasis)
			&& (discreteFill == m.discreteFill);
	}


	/** Returns a copy of the object.
	 *
   * @see TimeScaling#TimeScaling(com.telsalio.timeiq.TimeScaling)
	 */
	public Object clone() {
		// Built through the copy constructor rather than super.clone, so both copies share the
		// calendar.
		return new TimeScaling(this);
	}

	/**
	 * For internal use only.
	 */
	public int objectSize() {
		// A fixed base estimate; the calendar and file name are added only when present.
		int count = 48;
    if(calendar != null)
		  count  +=  calendar.objectSize();
		if(dumpFileName != null)
			count += TiqHelper.objectSize(dumpFileName);
		return count;
	}

}
