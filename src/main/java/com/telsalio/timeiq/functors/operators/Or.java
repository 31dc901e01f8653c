package com.telsalio.timeiq.functors.operators;

import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractBinaryElementLogicalFunctor;

import java.util.Properties;

/**
 * Implements the evaluation of the binary logical "or" operator
 * on the given pair of operands. See the interfaces 
 * and abstract classes implemented and extended for more information.
 *
 * @see com.telsalio.timeiq.functorsupport.AbstractBinaryElementLogicalFunctor
 */
public class Or extends AbstractBinaryElementLogicalFunctor {

	/**
	 * Keep serialization uid constant. Note that when deserialized the version
	 * numbers of the relevant classes must match.
	 */
	static final long serialVersionUID = 0x2L;


	/**
	 * Constructs a new {@link Or Or } object without specifying any operands
	 * or options.
	 */
	public Or() {
		super();
	}
	
	/**
	 * Constructs a new {@link Or Or } object, specifying only any
	 * options for the construction.
	 * 
	 * @param	options	The Properties object containing the options
	 */
	public Or(Properties options) {
		super();
		setOptions(options);
	}

	/**
	 * Constructs a new {@link Or Or } object with the given
	 * views specified as its operands. Currently,
	 * it does this by simply calling the same constructor in
	 * the parent class.
	 * 
	 * @param	lToken	The left-hand operand
	 * @param	rToken	The right-hand operand
	 */
	public Or(TiqView lToken, TiqView rToken) {
		super(lToken, rToken);
	}


	/**
	 * Constructs a new {@link Or Or } object with the given
	 * views specified as its operands and the given options.
	 * 
	 * @param 	lToken	The left-hand operand
	 * @param 	rToken	The right-hand operand
	 * @param	options	The Properties object containing the options
	 */
	public Or(TiqView lToken, TiqView rToken, Properties options) {
		super(lToken, rToken);
		setOptions(options);
	}

	
	/**
	 * Makes a copy of this {@link Or Or } object, with the 
	 * operands replaced with the views provided.
	 * 
	 * @param 	lToken	The LHS operand
	 * @param 	rToken	The RHS operand
	 */
	public Or copy(TiqView lToken, TiqView rToken) {
		// The copy receives only the operands; this object's options are not passed on.
		Or copy = new Or(lToken, rToken);
		return copy;
	}
	
	/**
	 * Calculates the value of this functor on the given pair of arguments,
	 * storing the value and status at index <code>i</code> of the
	 * (previously allocated) answer arrays. A negative status marks a
	 * missing value:
	 * <ul><li>If both are defined, the result is both values 'or'ed,
	 * with the greater of the two statuses.</li>
	 * <li>If only one is defined and its value is <code>true</code>, the result
	 * is <code>true</code> with its status; otherwise the result is
	 * <code>false</code> with the status of the missing one.</li>
	 * <li>If both are missing, the result is <code>false</code> with the lesser
	 * of the two statuses.</li>
	 * </ul>
	 * 
	 * @param	lval	The LHS value
	 * @param	lstatus	The exception status for the LHS value
	 * @param	rval	The RHS value
	 * @param	rstatus	The exception status for the RHS value
	 * @param	avals	The "answer" array to be stored, for <code>boolean</code> values
	 * @param	astat	The "answer" array to be stored, for the exception status values
	 * @param	i		The index to be calculated.
	 */
	protected void calculate(boolean lval, byte lstatus, boolean rval, byte rstatus, boolean[] avals, byte[] astat, int i) {
		// A status of 0 or more marks a defined value. When both are defined, the values are or'ed
		// and the greater status is kept; for example, statuses 2 and 0 give 2.
		if ( lstatus >= 0 && rstatus >= 0 ) {
			avals[i] = lval | rval;
			astat[i] = (lstatus>rstatus) ? lstatus : rstatus;
		}
		else if ( lstatus<0 && rstatus<0 ) {
			avals[i] = false;
			// When both are missing, the value is false and the lesser status wins; for example,
			// -3 and -1 give -3.
			astat[i] = (lstatus<rstatus) ? lstatus : rstatus;
		}
		else /* exactly one of lstatus, rstatus is >= 0 */ {
			// Exactly one side is defined here. A defined true decides the "or" whatever the
			// missing side holds.
			if ( lstatus < 0 ) {
				// rstatus >= 0
				if ( rval==true ) {
					avals[i] = true;
					astat[i] = rstatus;
					// Returning here keeps the true result; otherwise the two lines below would
					// overwrite it with false and the missing status.
					return;
				}
				// A defined false cannot decide an "or", so the result is false with the missing
				// side's status. For example, lstatus -1 with rval false and rstatus 0 gives false
				// with status -1.
				avals[i] = false;
				astat[i] = lstatus;
			}
			else {
				// lstatus >= 0
				if ( lval==true ) {
					avals[i] = true;
					astat[i] = lstatus;
					return;
				}
				avals[i] = false;
				astat[i] = rstatus;
			}
		}
	}

	/**
	 * We only support <code>boolean</code> operands
	 * 
	 * @param	lType	the Timeiq type of the LHS operand
	 * @param	rType	the Timeiq type of the RHS operand
	 * @return			the input Timeiq type
	 */
	protected TiqType getInputTiqType(TiqType lType, TiqType rType) {
		// Any pair other than two booleans gives UNDEFINED.
		if ( lType == TiqType.BOOLEAN && rType == TiqType.BOOLEAN) {
			return TiqType.BOOLEAN;
		}
		else {
			return TiqType.UNDEFINED;			
		}
	}

	/**
	 * The result has the same type as the input.
	 * 
	 * @param	iType	the input Timeiq type to the operator
	 * @return			the result Timeiq type.
	 */
	protected TiqType getResultTiqType(TiqType iType) {
		// The result type is therefore either BOOLEAN or UNDEFINED, following getInputTiqType.
		return iType;
	}

	/**
	 * Determines the {@link com.telsalio.timeiq.TiqClass TiqClass} of the
	 * result of this functor, given the {@link com.telsalio.timeiq.TiqClass TiqClass}es
	 * of the arguments: if either is a formula the result is undefined;
	 * if either is a regular series so is the result;
	 * if both are a scalar the result is as well; otherwise the result is
	 * undefined.
	 * 
	 * @param	laClass	The TiqClass of the LHS operand
	 * @param	raClass	The TiqClass of the RHS operand
	 * @return			The TiqClass of the result
	 */
	protected TiqClass getResultTiqClass(TiqClass laClass, TiqClass raClass) {
		// FORMULA is tested first, so a formula paired with a regular series still gives
		// UNDEFINED. Any class with isRegular() true on either side gives REGULAR_SERIES.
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
