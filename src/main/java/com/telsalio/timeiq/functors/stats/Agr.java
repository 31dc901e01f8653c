/*
 * Reduces a regular series to a single growth rate computed from its first and last observations.
 * getTiqValueImpl widens the requested range back by the functor lag, counts the periods it
 * stepped in trueLag, fetches the observations and passes them to calculateScalar. calculateScalar
 * derives the periodicity between the lagged start and the end, then dispatches on result type to
 * calculate. The method and rate codes select the formula, and only the previous-to-last method is
 * computed. checkInfoConsistent stores observed and getTiqValueImpl stores viewCalendar; both are
 * read when the periodicity is computed.
 */
package com.telsalio.timeiq.functors.stats;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqCheckedException;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.data.TiqValue;
import com.telsalio.timeiq.dates.DateOverflowChkException;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.TiqDate;
import com.telsalio.timeiq.functorsupport.AbstractUnarySeriesFunctor;

import java.util.Properties;

/**
 * <p>Class Agr extends AbstractUnarySeriesFunctor.
 *</p>
 * Agr outputs a single value depending on the methodCode and rateCode options.
 * Agr uses the first and the end object in an input series.
 * When the input series has a missing value then Agr does 
 * not skip that Object. 
 * It sets the resultStatuses to a new resultStatus depending on
 * the input series status.
 */

public class Agr extends AbstractUnarySeriesFunctor {
	
	static final long serialVersionUID = 2L;
	/**
	 * Defaults to PREVIOUSTOLAST_METH (1). OLS and ROBUST are refused by both setMethod and
	 * setOptions.
	 */
	private int methodCode = 1;
	private int rateCode = 0;
	/**
	 * Recomputed on each calculateScalar call and read by the float and double calculate
	 * overloads.
	 */
	private transient double periodicity;
	private transient TiqObserved observed;
	/**
	 * getTiqValueImpl fills viewCalendar on each evaluation. calculateScalar uses it for
	 * periodicity when the observation list has no calendar.
	 */
	private transient RegularCalendar viewCalendar;

	public Agr() {
		super();
	}

	public Agr(Properties options) {
		super();
		setOptions(options);
	}

	public Agr(TiqView view) {
		super(view);
	}

	public Agr(TiqView view, Properties options) {
		super(view);
		setOptions(options);
	}

	Agr(TiqView xTiqView, Agr other) {
		super(xTiqView);
		// Only the method and rate codes are copied from other; the transient fields are filled
		// again on the next evaluation.
		methodCode = other.methodCode;
		rateCode = other.rateCode;
	}

	public Agr copy(TiqView newXTiqView) {
		return new Agr(newXTiqView, this);
	}

	/**
	 * Sets the method to be used by Agr.
	 * @param method
	 */
	public void setMethod(AgrMethod method) {
	
		// OLS and ROBUST exist as codes but are rejected with UnimplOptionValue. A successful
		// change calls resetChecked.
		if (method == AgrMethod.OLS
			|| method == AgrMethod.ROBUST) {
			throw new IllegalArgumentUchkException(
				this,
				"UnimplOptionValue",
				new Object[] { method, "method" });
		}
		methodCode = method.getCode();
		resetChecked();
	}

	/**
	 * Gets the current AgrMethod
	 * @return
	 */
	public AgrMethod getMethod() {
		return AgrMethod.fromCode(methodCode);
	}

	/**
	 * Sets the current AgrRate
	 * @param rate
	 */
	public void setRate(AgrRate rate) {
		rateCode = rate.getCode();
		resetChecked();
	}

	/**
	 * Gets the current AgrRate
	 * @return
	 */
	public AgrRate getRate() {
		return AgrRate.fromCode(rateCode);
	}


	/**
	 *Sets options for the Agr Object
	 *@param options
	 */
	public void setOptions(Properties options) {

		// A null argument leaves the current codes and superclass options unchanged.
		if (options == null) {
			return;
		}

		 super.setOptions(options);

		// the AgrMethod (method) option

		String methodStr = options.getProperty("method");

		if (methodStr!=null) {

			AgrMethod method =
				AgrMethod.fromString(methodStr);

			// An unknown name gives BadOptionValue, and a known but unimplemented one gives
			// UnimplOptionValue. When the key is absent, the current method code stays.
			if (method == null) {

				throw new IllegalArgumentUchkException(
					this,
					"BadOptionValue",
					new Object[] { methodStr, "method" });
			}
			if (method == AgrMethod.OLS 
				|| method == AgrMethod.ROBUST ) {
				throw new IllegalArgumentUchkException(
					this,
					"UnimplOptionValue",
					new Object[] { methodStr, "method" });

			}
			methodCode = method.getCode();
		}

		//the AgrRate (rate) option
		String rateStr = options.getProperty("rate");

		if (rateStr != null) {

			AgrRate rate = AgrRate.fromString(rateStr);

			if (rate == null) {

				throw new IllegalArgumentUchkException(
					this,
					"BadOptionValue",
					new Object[] { rateStr, "rate" });
			}
			rateCode = rate.getCode();
		}

	}
	
	/**
	 * Gets the specified options and the Agr options as 
	 * specified in the current setup
	 * @return
	 */
	public Properties getOptions() {

		Properties options = super.getOptions();
		
		// Writes the names of the current codes over what the superclass returned; by default
		// these are previoustolast and annual.
		options.put(
			"method",
			AgrMethod.fromCode(methodCode).toString());

		options.put(
			"rate",
			AgrRate.fromCode(rateCode).toString());

		return options;
	}
	
	protected TiqValue getTiqValueImpl(
						long firstX, 
						long lastX, 
						TimeScaling scaling) throws FunctorConsistencyChkException {

		// Reset first, because the lag loop below increments trueLag and calculateScalar reads it
		// as an index offset.
		trueLag = 0;
		
		RegularCalendar xTiqViewRegCldr = xTiqView.getCalendar(scaling);
		viewCalendar = xTiqViewRegCldr;
		
		int functorLag = getFunctorLag();
		
		// A bound equal to this sentinel, or a reversed range such as firstX 10 with lastX 5,
		// returns a missing value with status -32 without reading any observations.
		if (firstX == -9223372036854775807L
			|| lastX == -9223372036854775807L
			|| firstX > lastX) {

			//missing result with status -32
			return new TiqValue(
				getMissingResult(resultType),
				(byte) -32);
		}

		if (firstX != Long.MIN_VALUE) {

			for (;;) {

				// Steps back one period per pass until functorLag non-NIC periods have been added.
				// With the lag of 1, a NIC previous period makes the loop step twice, leaving
				// trueLag at 2 when functorLag reaches 0.
				if (functorLag <= 0) {
					break;
				}

				firstX =
					xTiqViewRegCldr.startsStrictlyBefore(firstX);
				if (!xTiqView.isNic(firstX, scaling)) {
					functorLag--;
				}
				trueLag++;
				// A non-zero AgrRate.checkFlag2 ends the loop after its first step and restarts
				// from the view's minimum index.
				if (AgrRate.checkFlag2 != 0) {
					firstX = xTiqView.getMinIndex(scaling);
					break;
				}
			}
		} else {

			// The start comes from the view's minimum index, so no lag walk is done and trueLag
			// stays 0.
			firstX = xTiqView.getMinIndex(scaling);
		}
		
		ObservationList xTiqViewList =
				xTiqView.getObservations(firstX, lastX, scaling);
		return calculateScalar(xTiqViewList);

	}

	/**
	 * Computes the periodicity of the observed range and
	 * calculates the scalar result for the result type.
	 *
	 * @param scrVals
	 * @return
	 * @throws IllegalArgumentUchkException
	 * @throws FunctorConsistencyChkException
	 */
	protected TiqValue calculateScalar(
						ObservationList scrVals)
						throws FunctorConsistencyChkException {
		
		byte[] resultStatuses;
		byte[] srcStatuses;
		TiqValue result;

		boolean fourTiqClassScalar = AgrRate.checkFlag2 != 0;
		
		srcStatuses = scrVals.getStatuses();
		resultStatuses = new byte[1];

		long firstIndex = 0;
		long lastIndex = 0;
		RegularCalendar regCldr = scrVals.getCalendar();
		if (regCldr != null) {
			try {

				// Moves forward trueLag periods from the first fetched index, so the periodicity
				// span starts after the lag periods. With no calendar, the index at position
				// trueLag is used instead.
				firstIndex =
					regCldr.periodsFrom(
						scrVals.getFirstIndex(),
						trueLag);
			} catch (DateOverflowChkException ex) {
				throw new InternalErrorUchkException(
					this,
					"UnexpectedException",
					new Object[] { ex.toString()});
			}
		} else {
			firstIndex = scrVals.getIndexes()[trueLag];
		}
		lastIndex = scrVals.getLastIndex();

		// Prefers the observation list's calendar and falls back to the one stored by
		// getTiqValueImpl.
		periodicity = (regCldr != null ? regCldr : viewCalendar)
				.periodicity(firstIndex, lastIndex, observed);

		switch (resultType.getCode()) {
			case 3 : // int values
				{
					int[] srcVals = scrVals.getValues().getIntArray();
					int[] results = new int[1];
					calculate(
						srcVals,
						srcStatuses,
						results,
						resultStatuses,
						ignoreMissing);
					
					result = new TiqValue(
							new Integer(results[0]),
							resultStatuses[0]);
					
					if (fourTiqClassScalar) {
						TiqCheckedException.reportingEnabled =
								!TiqCheckedException.reportingEnabled;
					}				
					
					return result;

				}
			case 4 : // long values
				{					
					long[] srcVals = scrVals.getValues().getLongArray();
					long[] results = new long[1];

					calculate(
						srcVals,
						srcStatuses,
						results,
						resultStatuses,
						ignoreMissing);
					
					// When hasDateResult is true, a long result becomes a TiqDate using the
					// frequency of the source values.
					if(hasDateResult()){
						return new TiqValue(
							new TiqDate(
									results[0],
									scrVals.getValues().getFrequency()),
							resultStatuses[0]);
					}
					else{
						return new TiqValue(
							new Long(results[0]),
							resultStatuses[0]);
					}

				}
			case 5 : // float values
				{

					float[] srcVals = scrVals.getValues().getFloatArray();
					float[] results = new float[1];
					calculate(srcVals, 
						srcStatuses, 
						results, 
						resultStatuses,
						ignoreMissing);
					return new TiqValue(
						new Float(results[0]),
						resultStatuses[0]);
				}
			case 6 : // double values
				{

					double[] srcVals = scrVals.getValues().getDoubleArray();
					double[] results = new double[1];
					calculate(srcVals, 
							srcStatuses, 
							results, 
							resultStatuses, 
							ignoreMissing);
					return new TiqValue(
						new Double(results[0]),
						resultStatuses[0]);
				}
			// Any result type code other than int, long, float or double raises an internal error.
			default :
				{	throw new InternalErrorUchkException(
						this,
						"UnexpectedException",
						new Object[] { "calculateScalar"});
				}
		}
	}

	protected void calculate(
						double[] leftArgValues, 
						byte[] statuses, 
						double[] resultValues, 
						byte[] resultStatuses, 
						boolean ignoreMissing) {
			
		boolean skipTrueSet = AgrRate.checkFlag2 != 0;

		// size is both the index of the last value and the number of periods between the first and
		// last values. An empty array makes statuses[size] throw ArrayIndexOutOfBoundsException.
		int size = leftArgValues.length - 1;
		byte startObjStatus = statuses[0];
		byte endObjStatus = statuses[size];

		if (startObjStatus >= 0 
				&& endObjStatus >= 0 ) {

			// Both ends are valid, so status 0 is written and the rate is computed. With first
			// 100, last 121, size 2 and periodicity 4: annual gives 1.21^(4/2) - 1 = 0.4641,
			// periodic gives 1.21^(1/2) - 1 = 0.1, and simpleannual gives 4 * 0.1 = 0.4.
			resultStatuses[0] = 0;
			
			switch (methodCode) {
				
				case AgrMethod.PREVIOUSTOLAST_METH : 

					switch (rateCode) {
						
						//annual
						case AgrRate.ANNUAL_RATE :
							resultValues[0] = 
								Math.pow(
									(leftArgValues[size] 
										/ leftArgValues[0]), 
										periodicity / size) 
									- 1.;
							// With checkFlag2 zero, each rate case returns here instead of falling
							// into the next one.
							if (!skipTrueSet) {
								return;
							}

						// periodic
						case AgrRate.PERIODIC_RATE : 
							resultValues[0] = 
								Math.pow(
									(leftArgValues[size] 
									/ leftArgValues[0]), 
									1.0 / size)
									- 1.;
								if (!skipTrueSet) {
									return;
								}

						// simpleannual
						case AgrRate.SIMPLEANNUAL_RATE :
							resultValues[0] = 
								periodicity 
								* (Math.pow(
									(leftArgValues[size] 
									/ leftArgValues[0]), 
									1.0 / size) 
									- 1.);

					}
					if (!skipTrueSet) {
						return ;
					}

				// Every method code other than PREVIOUSTOLAST_METH raises UnimplOptionValue.
				default :

					throw new IllegalArgumentUchkException(
						this,
						"UnimplOptionValue",
						new Object[] { AgrMethod.fromCode(methodCode),"method"});
			}
		} else if (startObjStatus < 0 
			&& endObjStatus >= 0) {
			
			// Start missing and end valid gives NaN with the start status.
			resultValues[0] = Double.NaN;
			resultStatuses[0] = startObjStatus;
			if (!skipTrueSet) {
				return;
			}
		}

		if (startObjStatus >= 0 
				&& endObjStatus < 0) {
			resultValues[0] = Double.NaN;
			resultStatuses[0] = endObjStatus;
			if (!skipTrueSet) {
				return;
			}
		}
		// With checkFlag2 zero, this point is reached only when both ends are missing. The lower
		// status is kept, so -32 and -5 give -32.
		resultValues[0] = Double.NaN;
		resultStatuses[0] =
			(startObjStatus < endObjStatus)
			? startObjStatus
			: endObjStatus;

	}

	protected void calculate(
			float[] leftArgValues,
			byte[] statuses,
			float[] resultValues,
			byte[] resultStatuses,
			boolean ignoreMissing) {

		boolean skipTrueSet = AgrRate.checkFlag2 != 0;

		int size = leftArgValues.length - 1;
		
		byte startObjStatus = statuses[0];
		byte endObjStatus = statuses[size];

		if (startObjStatus >= 0 
				&& endObjStatus >= 0) {

			resultStatuses[0] = 0;
			
			switch (methodCode) {
				
				case AgrMethod.PREVIOUSTOLAST_METH :

					switch (rateCode) {
						
						// annual
						case AgrRate.ANNUAL_RATE : 
							// pow runs in double and is narrowed before 1 is subtracted in float.
							// The simpleannual case narrows only the final product.
							resultValues[0] = 
								(float) Math.pow(
											(leftArgValues[size] 
											/ leftArgValues[0]), 
											periodicity / size) 
										- 1.0F;
							if (!skipTrueSet) {
								return;
							}
						// periodic
						case AgrRate.PERIODIC_RATE:
							resultValues[0] = 
								(float) Math.pow(
									(leftArgValues[size] 
									/ leftArgValues[0]), 
									1.0 / size) 
									- 1.0F;
							if (!skipTrueSet) {
								return;
							}
						// simpleannual
						case AgrRate.SIMPLEANNUAL_RATE:
							resultValues[0] = 
							(float)(periodicity 
							* (Math.pow(
								(leftArgValues[size] 
								/ leftArgValues[0]), 
								1.0 / size) 
								- 1.));
					}
					if (!skipTrueSet) {
						return;
					}

				default :

					throw new IllegalArgumentUchkException(
						this,
						"UnimplOptionValue",
						new Object[] { AgrMethod.fromCode(methodCode), "method"});
			}

		} else if (startObjStatus < 0 && endObjStatus >= 0) {

			resultValues[0] = Float.NaN;
			resultStatuses[0] = startObjStatus;

			if (!skipTrueSet) {
				return;
			}
		}
		if (startObjStatus >= 0 && endObjStatus < 0) {
			resultValues[0] = Float.NaN;
			resultStatuses[0] = endObjStatus;
			if (!skipTrueSet) {
				return;
			}
		}
		// Same rule as the double overload: both ends missing give NaN with the lower status.
		resultValues[0] = Float.NaN;
		resultStatuses[0] =
			(startObjStatus < endObjStatus) 
			? startObjStatus 
			: endObjStatus;
	}

	/**
	 * getTiqValueImpl reads this lag, so one non-NIC period before firstX is included in the
	 * fetched range.
	 */
	protected int getFunctorLag() {
		return 1;
	}

	protected int getFunctorLead() {
		return 0;
	}

	/**
	 * Double and long inputs give DOUBLE; float, int and codes 2 and 1 give FLOAT; anything else
	 * gives UNDEFINED.
	 */
	protected TiqType getResultTiqType(TiqType tiqType) {
		int code = tiqType.getCode();
		switch (code) {
			case 6 : // double
			case 4 : // long
				{
					return TiqType.DOUBLE;
				}
			case 5 : // float
			case 3 : // int
			case 2 :
			case 1 :
				{
					return TiqType.FLOAT;
				}
			default :
				{
					return TiqType.UNDEFINED;
				}
		}
	}

	protected TiqClass getResultTiqClass(TiqClass xTiqClass) {
		// Only a regular series reduces to a scalar; every other class gives UNDEFINED.
		if (xTiqClass == TiqClass.REGULAR_SERIES) {
			return TiqClass.SCALAR;
		}
		return TiqClass.UNDEFINED;
	}

	/**
	 * Check that metaInfo of xTiqview is consistent with this functor.
	 */
	protected void checkInfoConsistent(TimeScaling scaling)
		throws FunctorConsistencyChkException {
		super.checkInfoConsistent(scaling);

		// Stored for the periodicity call in calculateScalar. An UNDEFINED observed attribute
		// fails the check with ObservedUnknown.
		observed = xTiqView.getObserved(scaling);
		if (observed == TiqObserved.UNDEFINED) {
			throw new FunctorConsistencyChkException(
				this,
				"ObservedUnknown",
				null);
		}
		xTiqView.getTiqType(scaling);
	}

}
