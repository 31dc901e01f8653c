package com.telsalio.timeiq.functors.operators;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.data.BooleanList;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.data.TiqValue;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.functorsupport.AbstractBinaryElementFunctor;

import java.io.Serializable;
import java.util.Properties;

/**
 * Implements the evaluation of a binary '!=' operator, representing the logical
 * "not-equal" relationship between its arguments. See the interfaces
 * and abstract classes implemented and extended for more information.
 *
 * @see com.telsalio.timeiq.functorsupport.AbstractBinaryElementFunctor
 */
public class NE extends AbstractBinaryElementFunctor implements Serializable, Cloneable {

	/**
	 * Keep serialization uid constant. Note that when deserialized the version
	 * numbers of the relevant classes must match.
	 */
	static final long serialVersionUID = 0x2L;
	
	/**
	 * Constructs a new {@link NE NE } object without specifying any operands
	 * or options.
	 */
	public NE() {
		super();
	}
	
	/**
	 * Constructs a new {@link NE NE } object, specifying only any
	 * options for the construction.
	 * 
	 * @param	options	The Properties object containing the options
	 */
	public NE(Properties options) {
		super();
		// Options are applied only after the parent constructor has run.
		setOptions(options);
	}
	
	/**
	 * Constructs a new {@link NE NE } object with the given
	 * views specified as its operands. Currently,
	 * it does this by simply calling the same constructor in
	 * the parent class.
	 * 
	 * @param	lToken	The left-hand operand
	 * @param	rToken	The right-hand operand
	 */
	public NE(TiqView lToken, TiqView rToken) {
		super(lToken, rToken);
	}

	/**
	 * Constructs a new {@link NE NE } object with the given
	 * views specified as its operands and the given options.
	 * 
	 * @param 	lToken	The left-hand operand
	 * @param 	rToken	The right-hand operand
	 * @param	options	The Properties object containing the options
	 */
	public NE(TiqView lToken, TiqView rToken, Properties options) {
		super(lToken, rToken);
		setOptions(options);
	}

	/**
	 * Makes a copy of this {@link NE NE } object, with the 
	 * operands replaced with the views provided.
	 * 
	 * @param 	lToken	The left-hand operand
	 * @param 	rToken	The right-hand operand
	 */
	public NE copy(TiqView lToken, TiqView rToken) {
		// The copy receives only the operands; this object's options are not passed on.
		NE copy = new NE(lToken, rToken);
		return copy;
	}
	
	/**
	 * Calculates the functor's value, returning it as
	 * an {@link com.telsalio.timeiq.data.ObservationList ObservationList }.
	 * This version is called when both operands are series.
	 * <p>
	 * Where either operand is missing, the result is <code>true</code>
	 * unless both statuses are the same. All result statuses are set to 0.
	 * 
	 * @param	lval	The {@link com.telsalio.timeiq.data.ObservationList ObservationList }
	 *					of values to be used as the first operand for the calculation.
	 * @param	rval	The {@link com.telsalio.timeiq.data.ObservationList ObservationList }
	 *					of values to be used as the second operand for the calculation.
	 * @return			The values of the calculation, as an ObservationList.
	 * @throws FunctorConsistencyChkException
	 */
	protected ObservationList calculateSeries(ObservationList lval, ObservationList rval) throws FunctorConsistencyChkException {
		// each case evaluates every element and then leaves the switch
		byte[] lstat = lval.getStatuses();
		byte[] rstat = rval.getStatuses();
		// The length comes from the left statuses only. The right statuses and all value arrays
		// are indexed up to the same size, so each must be at least as long as lstat or the loop
		// throws ArrayIndexOutOfBoundsException. An empty left series gives an empty result.
		int size = lstat.length;
		// stat is the same array as lstat, so each stat[i] = 0 overwrites the status array
		// returned by lval.getStatuses(). lstat[i] is always read before stat[i] is cleared at
		// that index.
		byte[] stat = lstat;
		boolean[] res = new boolean[size];
		// Only result code 8 is handled; any other result type throws InternalErrorUchkException.
		switch (resultTiqType.getCode()) {
		case 8:
			switch (inputTiqType.getCode()) {
			case 7: {
				String[] lstringArray = lval.getValues().getStringArray();
				String[] rstringArray = rval.getValues().getStringArray();
				for (int i = 0; i < size; i++) {
					if ( TiqHelper.isMissing(lstat[i]) || TiqHelper.isMissing(rstat[i]) ) {
						// Values of a missing entry are not compared here, only statuses. Example:
						// both operands missing with the same status give false whatever their
						// values. One missing and one present always give true, since equal
						// statuses would make isMissing agree.
						res[i] = lstat[i]!=rstat[i];
					}
					else {
						// Strings are compared by content. A null left string throws
						// NullPointerException; a null right string gives true.
						res[i] = !lstringArray[i].equals( rstringArray[i] );
					}
					// Every result status is set to 0, even where an operand was missing, so
					// missing inputs never produce a missing result.
					stat[i] = 0;
				}
				break;
			}
			case 6: {
				double[] ldoubleArray = lval.getValues().getDoubleArray();
				double[] rdoubleArray = rval.getValues().getDoubleArray();
				for (int i = 0; i < size; i++) {
					if ( TiqHelper.isMissing(lstat[i]) || TiqHelper.isMissing(rstat[i]) ) {
						res[i] = lstat[i]!=rstat[i];
					}
					else {
						// Java != on doubles: NaN against NaN gives true, while 0.0 against -0.0
						// gives false.
						res[i] = ldoubleArray[i]!=rdoubleArray[i];
					}
					stat[i] = 0;
				}
				break;
			}
			case 5: {
				float[] lfloatArray = lval.getValues().getFloatArray();
				float[] rfloatArray = rval.getValues().getFloatArray();
				for (int i = 0; i < size; i++) {
					if ( TiqHelper.isMissing(lstat[i]) || TiqHelper.isMissing(rstat[i]) ) {
						res[i] = lstat[i]!=rstat[i];
					}
					else {
						// Same float rules as the double case: NaN is unequal to itself, and 0.0f
						// equals -0.0f.
						res[i] = lfloatArray[i]!=rfloatArray[i];
					}
					stat[i] = 0;
				}
				break;
			}
			// Codes 4 and 9 share one branch and are both compared as long values.
			case 4:
			case 9: {
				long[] llongArray = lval.getValues().getLongArray();
				long[] rlongArray = rval.getValues().getLongArray();
				for (int i = 0; i < size; i++) {
					if ( TiqHelper.isMissing(lstat[i]) || TiqHelper.isMissing(rstat[i]) ) {
						res[i] = lstat[i]!=rstat[i];
					}
					else {
						res[i] = llongArray[i]!=rlongArray[i];
					}
					stat[i] = 0;
					}
				break;
			}
			case 3: {
				int[] lintArray = lval.getValues().getIntArray();
				int[] rintArray = rval.getValues().getIntArray();
				for (int i = 0; i < size; i++) {
					if ( TiqHelper.isMissing(lstat[i]) || TiqHelper.isMissing(rstat[i]) ) {
						res[i] = lstat[i]!=rstat[i];
					}
					else {
						res[i] = lintArray[i]!=rintArray[i];
					}
					stat[i] = 0;
				}
				break;
			}
			case 8: {
				boolean[] lboolArray = lval.getValues().getBooleanArray();
				boolean[] rboolArray = rval.getValues().getBooleanArray();
				for (int i = 0; i < size; i++) {
					if ( TiqHelper.isMissing(lstat[i]) || TiqHelper.isMissing(rstat[i]) ) {
						res[i] = lstat[i]!=rstat[i];
					}
					else {
						res[i] = lboolArray[i]!=rboolArray[i];
					}
					stat[i] = 0;
				}
				break;
			}
			// Any input code not listed above throws instead of yielding a result.
			default:
				Object[] args = new Object[]{"calculateSeries"};
				throw new InternalErrorUchkException(
					this,
					"AlgorithmConsistency",
					args
				);
			} // switch (inputTiqType.getCode())
			// The inner breaks only leave the inner switch. This break leaves the outer one, so
			// control does not fall into its default and throw.
			break;
		default:
			Object[] args = new Object[]{"calculateSeries"};
			throw new InternalErrorUchkException(
				this,
				"AlgorithmConsistency",
				args
			);
		} // switch (resultTiqType.getCode())

		BooleanList resValues = new BooleanList(res);

		// The calendar comes from the left series, or from the right when the left has none. The
		// first and last index always come from lval, even when the calendar came from rval.
		RegularCalendar calendar = lval.getCalendar(); 
		if (calendar == null) calendar = rval.getCalendar();
		ObservationList result;
		// With a calendar the result spans lval's first..last index range; without one it reuses
		// lval's explicit indexes and frequency.
		if (calendar != null) {
			result = new ObservationList(
				calendar,
				lval.getFirstIndex(),
				lval.getLastIndex(),
				resValues,
				stat
			);
		}
		else {
			result = new ObservationList(
				lval.getIndexes(),
				resValues,
				stat,
				lval.getFrequency()
			);
		}
		return result;
	}


	
	/**
	 * Calculates the functor's value, returning it as
	 * an {@link com.telsalio.timeiq.data.ObservationList ObservationList }.
	 * This version is called when the left-hand operand is a series
	 * and the right-hand operand is a scalar.
	 * 
	 * @param	lval	The {@link com.telsalio.timeiq.data.ObservationList ObservationList }
	 *					of values to be used as the first operand for the calculation.
	 * @param	rval	The {@link com.telsalio.timeiq.data.TiqValue TiqValue}
	 *					to be used as the second operand for the calculation.
	 * @return			The values of the calculation, as an ObservationList.
	 * @throws FunctorConsistencyChkException
	 */
	protected ObservationList calculateSeries(ObservationList lval, TiqValue rval) throws FunctorConsistencyChkException {
		byte[] lstat = lval.getStatuses();
		// The scalar's single status is tested against every element. A missing scalar therefore
		// makes each result true, except where the element has exactly the same status.
		byte rstat = rval.getStatus();
		int size = lstat.length;
		byte[] stat = lstat;
		boolean[] res = new boolean[size];
		switch (resultTiqType.getCode()) {
		case 8:
			switch (inputTiqType.getCode()) {
			case 7: {
				String[] lstringArray = lval.getValues().getStringArray();
				// The scalar value is read once, before the loop, and compared with every element.
				String  rstringArray = rval.getStringValue();
				for (int i = 0; i < size; i++) {
					if ( TiqHelper.isMissing(lstat[i]) || TiqHelper.isMissing(rstat) ) {
						res[i] = lstat[i]!=rstat;
					}
					else {
						res[i] = !lstringArray[i].equals( rstringArray );
					}
					stat[i] = 0;
				}
				break;
			}
			case 6: {
				double[] ldoubleArray = lval.getValues().getDoubleArray();
				double rdoubleArray = rval.getDoubleValue();
				for (int i = 0; i < size; i++) {
					if ( TiqHelper.isMissing(lstat[i]) || TiqHelper.isMissing(rstat) ) {
						res[i] = lstat[i]!=rstat;
					}
					else {
						res[i] = ldoubleArray[i]!=rdoubleArray;
					}
					stat[i] = 0;
				}
				break;
			}
			case 5: {
				float[] lfloatArray = lval.getValues().getFloatArray();
				float rfloatArray = rval.getFloatValue();
				for (int i = 0; i < size; i++) {
					if ( TiqHelper.isMissing(lstat[i]) || TiqHelper.isMissing(rstat) ) {
						res[i] = lstat[i]!=rstat;
					}
					else {
						res[i] = lfloatArray[i]!=rfloatArray;
					}
					stat[i] = 0;
				}
				break;
			}
			case 4:
			case 9: {
				long[] llongArray = lval.getValues().getLongArray();
				long rlongArray = rval.getLongValue();
				for (int i = 0; i < size; i++) {
					if ( TiqHelper.isMissing(lstat[i]) || TiqHelper.isMissing(rstat) ) {
						res[i] = lstat[i]!=rstat;
					}
					else {
						res[i] = llongArray[i]!=rlongArray;
					}
					stat[i] = 0;
				}
				break;
			}
			case 3: {
				int[] lintArray = lval.getValues().getIntArray();
				int rintArray = rval.getIntValue();
				for (int i = 0; i < size; i++) {
					if ( TiqHelper.isMissing(lstat[i]) || TiqHelper.isMissing(rstat) ) {
						res[i] = lstat[i]!=rstat;
					}
					else {
						res[i] = lintArray[i]!=rintArray;
					}
					stat[i] = 0;
				}
				break;
			}
			case 8: {
				boolean[] lboolArray = lval.getValues().getBooleanArray();
				boolean rboolArray = rval.getBooleanValue();
				for (int i = 0; i < size; i++) {
					if ( TiqHelper.isMissing(lstat[i]) || TiqHelper.isMissing(rstat) ) {
						res[i] = lstat[i]!=rstat;
					}
					else {
						res[i] = lboolArray[i]!=rboolArray;
					}
					stat[i] = 0;
				}
				break;
			}
			default:
				Object[] args = new Object[]{"calculateSeries"};
				throw new InternalErrorUchkException(
					this,
					"AlgorithmConsistency",
					args
				);
			} // switch (inputTiqType.getCode())
			break;
		default:
			Object[] args = new Object[]{"calculateSeries"};
			throw new InternalErrorUchkException(
				this,
				"AlgorithmConsistency",
				args
			);
		} // switch (resultTiqType.getCode())

		BooleanList resValues = new BooleanList(res);

		ObservationList result;
		// Only the series operand can supply a calendar or indexes, so the result's shape always
		// follows lval.
		RegularCalendar calendar = lval.getCalendar(); 
		if (calendar != null) {
			result = new ObservationList(
				calendar,
				lval.getFirstIndex(),
				lval.getLastIndex(),
				resValues,
				stat
			);
		}
		else {
			result = new ObservationList(
				lval.getIndexes(),
				resValues,
				stat,
				lval.getFrequency()
			);
		}

		return result;
	}
	
	/**
	 * Calculates the functor's value, returning it as
	 * an {@link com.telsalio.timeiq.data.ObservationList ObservationList }.
	 * This version is called when the left-hand operand is a scalar
	 * and the right-hand operand is a series; the operands are
	 * swapped and passed on.
	 * 
	 * @param	lval	The {@link com.telsalio.timeiq.data.TiqValue TiqValue}
	 *					to be used as the first operand for the calculation.
	 * @param	rval	The {@link com.telsalio.timeiq.data.ObservationList ObservationList }
	 *					of values to be used as the second operand for the calculation.
	 * @return			The values of the calculation, as an ObservationList.
	 * @throws FunctorConsistencyChkException
	 */
	protected ObservationList calculateSeries(TiqValue lval, ObservationList rval) throws FunctorConsistencyChkException {
		// Swapping is valid because both the status test and the value test are symmetric. The
		// result takes its indexes and statuses from the series operand.
		return calculateSeries( rval, lval );
	}

	/**
	 * Calculates the functor's value, returning it as
	 * a scalar {@link com.telsalio.timeiq.data.TiqValue TiqValue }
	 * with a status of 0.
	 * 
	 * @param	lval	The {@link com.telsalio.timeiq.data.TiqValue TiqValue }
	 *					to be used as the first operand for the calculation.
	 * @param	rval	The {@link com.telsalio.timeiq.data.TiqValue TiqValue }
	 *					to be used as the second operand for the calculation.
	 * @return			The values of the calculation, as a TiqValue.
	 * @throws FunctorConsistencyChkException
	 */
	protected  TiqValue calculateScalar(TiqValue lval, TiqValue rval) throws FunctorConsistencyChkException {
		// each case leaves the switch after its comparison
		byte lstat = lval.getStatus();
		byte rstat = rval.getStatus();
		// The scalar result always carries status 0, even when an operand was missing.
		byte stat = 0;
		boolean res;
		switch (resultTiqType.getCode()) {
		case 8:
			switch (inputTiqType.getCode()) {
			case 7: 
				{
					String lstringValue = lval.getStringValue();
					String rstringValue = rval.getStringValue();
					if ( TiqHelper.isMissing(lstat) || TiqHelper.isMissing(rstat) ) {
						res = lstat!=rstat;
					}
					else {
						res = !lstringValue.equals( rstringValue );
					}
					break;
				}
			case 6: 
				{
					double ldoubleValue = lval.getDoubleValue();
					double rdoubleValue = rval.getDoubleValue();
					if ( TiqHelper.isMissing(lstat) || TiqHelper.isMissing(rstat) ) {
						res = lstat!=rstat;
					}
					else {
						res = ldoubleValue!=rdoubleValue;
					}
					break;
				}
			case 5: 
				{
					float lfloatValue = lval.getFloatValue();
					float rfloatValue = rval.getFloatValue();
					if ( TiqHelper.isMissing(lstat) || TiqHelper.isMissing(rstat) ) {
						res = lstat!=rstat;
					}
					else {
						res = lfloatValue!=rfloatValue;
					}
					break;
				}
			case 4:
			case 9: 
				{
					long llongValue = lval.getLongValue();
					long rlongValue = rval.getLongValue();
					if ( TiqHelper.isMissing(lstat) || TiqHelper.isMissing(rstat) ) {
						res = lstat!=rstat;
					}
					else {
						res = llongValue!=rlongValue;
					}
					break;
				}
			case 3: 
				{
					int lintValue = lval.getIntValue();
					int rintValue = rval.getIntValue();
					if ( TiqHelper.isMissing(lstat) || TiqHelper.isMissing(rstat) ) {
						res = lstat!=rstat;
					}
					else {
						res = lintValue!=rintValue;
					}
					break;
				}
			case 8: 
				{
					boolean lboolValue = lval.getBooleanValue();
					boolean rboolValue = rval.getBooleanValue();
					if ( TiqHelper.isMissing(lstat) || TiqHelper.isMissing(rstat) ) {
						res = lstat!=rstat;
					}
					else {
						res = lboolValue!=rboolValue;
					}
					break;
				}
				default:
					Object[] args = new Object[]{"calculateScalar"};
					throw new InternalErrorUchkException(
						this,
						"AlgorithmConsistency",
						args
					);
			} // switch (inputTiqType.getCode())
			break;
		default:
			Object[] args = new Object[]{"calculateScalar"};
			throw new InternalErrorUchkException(
				this,
				"AlgorithmConsistency",
				args
			);
		} // switch (resultTiqType.getCode())
	
		return new TiqValue( new Boolean( res ), stat );
	}
	

	/**
	 * Indicates whether this functor supports ignoring values.
	 * 
	 * @return false
	 */
	protected boolean supportsIgnore() {
		return false;
	}
	
	/**
	 * Determines the {@link com.telsalio.timeiq.TiqType TiqType} in which the
	 * operands are compared, given the {@link com.telsalio.timeiq.TiqType TiqType}s
	 * of the two operands.
	 * 
	 * @param	laType	The TiqType of the LHS operand
	 * @param	raType	The TiqType of the RHS operand
	 * @return			The input TiqType 
	 */
	protected TiqType getInputTiqType(TiqType laType, TiqType raType) {
		// The order of these tests sets precedence. Undefined and object types are rejected first;
		// strings, dates and booleans then match only their own kind. So STRING with INTEGER, or
		// BOOLEAN with DOUBLE, gives UNDEFINED.
		if ( laType == TiqType.UNDEFINED || raType == TiqType.UNDEFINED  ) {
			return TiqType.UNDEFINED;
		}
		else if ( laType == TiqType.OBJECT || raType == TiqType.OBJECT  ) {
			return TiqType.UNDEFINED;
		}
		else if ( laType == TiqType.STRING && raType == TiqType.STRING ) {
			return TiqType.STRING;
		}
		else if ( laType == TiqType.STRING || raType == TiqType.STRING ) {
			return TiqType.UNDEFINED;
		}
		else if ( laType == TiqType.DATE && raType == TiqType.DATE ) {
			return TiqType.DATE;
		}
		else if ( laType == TiqType.DATE || raType == TiqType.DATE ) {
			return TiqType.UNDEFINED;
		}
		else if ( laType == TiqType.BOOLEAN && raType == TiqType.BOOLEAN) {
			return TiqType.BOOLEAN;
		}
		else if ( laType == TiqType.BOOLEAN || raType == TiqType.BOOLEAN) {
			return TiqType.UNDEFINED;
		}
		else if ( laType == TiqType.DOUBLE || raType == TiqType.DOUBLE) {
			return TiqType.DOUBLE;
		}
		else if ( laType == TiqType.FLOAT || raType == TiqType.FLOAT) {
			// float combined with long is compared as double
			if ( laType == TiqType.LONG || raType == TiqType.LONG) {
				return TiqType.DOUBLE;
			}
			return TiqType.FLOAT;
		}
		else if ( laType == TiqType.LONG || raType == TiqType.LONG) {
			return TiqType.LONG;
		}
		else if ( laType == TiqType.INTEGER || raType == TiqType.INTEGER) {
			return TiqType.INTEGER;
		}
		else if ( laType == TiqType.SHORT || raType == TiqType.SHORT) {
			return TiqType.INTEGER;
		}
		else if ( laType == TiqType.BYTE || raType == TiqType.BYTE) {
			return TiqType.INTEGER;
		}
		else {
			return TiqType.UNDEFINED;			
		}
	}
	
	/**
	 * Determines the {@link com.telsalio.timeiq.TiqType TiqType} of the
	 * result of this functor.
	 * 
	 * @param	paType	The input TiqType (not used).
	 * @return			Always BOOLEAN.
	 */
	protected TiqType getResultTiqType(TiqType paType) {
		return TiqType.BOOLEAN;
	}
		
	/**
	 * Determines the {@link com.telsalio.timeiq.TiqClass TiqClass} of the
	 * result of this functor, given the {@link com.telsalio.timeiq.TiqClass TiqClass}es
	 * of the arguments: if either operand is a formula the result is undefined;
	 * if either operand is a regular series then the result is one; otherwise, if both
	 * operands are scalar so is the result; otherwise the result is undefined.
	 * 
	 * @param	laClass	The TiqClass of the LHS operand
	 * @param	raClass	The TiqClass of the RHS operand
	 * @return			The TiqClass of the result
	 */
	protected TiqClass getResultTiqClass(TiqClass laClass, TiqClass raClass) {
		// FORMULA is tested first, so a formula paired with a regular series still gives
		// UNDEFINED.
		if ( laClass == TiqClass.FORMULA || raClass == TiqClass.FORMULA ) {
			return TiqClass.UNDEFINED;
		}
		else if ( laClass.isRegular() || raClass.isRegular() ) {
			return TiqClass.REGULAR_SERIES;
		}
		else if ( laClass == TiqClass.SCALAR && raClass == TiqClass.SCALAR ) {
			return TiqClass.SCALAR;
		}
		else {
			return TiqClass.UNDEFINED;
		}
	}

	
}
