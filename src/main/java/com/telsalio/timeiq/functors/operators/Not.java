package com.telsalio.timeiq.functors.operators;

import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractUnaryElementFunctor;

import java.util.Properties;

/**
 * Implements the evaluation of a unary '!' operator, representing the logical
 * "not" of its operand. See the interfaces and 
 * abstract classes implemented and extended for more information.
 *
 * @see com.telsalio.timeiq.functorsupport.AbstractUnaryElementFunctor
 */
public class Not extends AbstractUnaryElementFunctor {

	/**
	 * Keep serialization uid constant. Note that when deserialized the version
	 * numbers of the relevant classes must match.
	 */
	static final long serialVersionUID = 0x2L;


	/**
	 * Constructs a new {@link Not Not } object without specifying any operands
	 * or options.
	 */
	public Not() {
		super();
	}
	
	/**
	 * Constructs a new {@link Not Not } object, specifying only any
	 * options for the construction. 
	 * 
	 * @param	options	The Properties object containing the options
	 */
	public Not(Properties options) {
		super();
		setOptions(options);
	}

	/**
	 * Constructs a new {@link Not Not } object with the given
	 * view specified as its operand. Currently,
	 * it does this by simply calling the same constructor in
	 * the parent class.
	 * 
	 * @param	lToken	The operand
	 */
	public Not(TiqView lToken) {
		super(lToken);
	}


	/**
	 * Constructs a new {@link Not Not } object with the given
	 * view specified as its operand and the given options.
	 * 
	 * @param	lToken	The operand
	 * @param	options	The Properties object containing the options
	 */
	public Not(TiqView lToken, Properties options) {
		super(lToken);
		setOptions(options);
	}

	
	/**
	 * Makes a copy of this {@link Not Not } object, with the 
	 * operand replaced with the view provided.
	 * 
	 * @param 	lToken	The operand
	 */
	public Not copy(TiqView lToken) {
		// The copy receives only the operand; this object's options are not passed on.
		Not copy = new Not(lToken);
		return copy;
	}
	
	/**
	 * Calculates the logical negation of the given <code>boolean</code> 
	 * operand.
	 * 
	 * @param	val	The operand to the calculation.
	 * @return		The calculated boolean value.
	 */
	protected boolean calculate(boolean val) {
		return !val;
	}

	/**
	 * Only <code>boolean</code> operands are supported.
	 * 
	 * @param	laType	the Timeiq type of the operand
	 * @return			the result Timeiq type.
	 */
	protected TiqType getResultTiqType(TiqType laType) {
		// Only operand type code 8 is accepted; every other operand type gives UNDEFINED.
		switch ( laType.getCode() ) {
		case 8:
			return TiqType.BOOLEAN;
		default:
			return TiqType.UNDEFINED;
		}
	}

	/**
	 * Determines the {@link com.telsalio.timeiq.TiqClass TiqClass} of the
	 * result of this functor, given the {@link com.telsalio.timeiq.TiqClass TiqClass}
	 * of the argument: if the operand is a regular series so is the result;
	 * if it is a scalar the result is as well; otherwise the result is
	 * undefined.
	 * 
	 * @param	laClass	The TiqClass of the operand
	 * @return			The TiqClass of the result
	 */
	protected TiqClass getResultTiqClass(TiqClass laClass) {
		// Only exact REGULAR_SERIES is accepted here, not isRegular() as in the binary operators.
		// A class whose isRegular() is true but which is not REGULAR_SERIES therefore gives
		// UNDEFINED.
		if ( laClass == TiqClass.REGULAR_SERIES ) {
			return TiqClass.REGULAR_SERIES;
		}
		else if ( laClass == TiqClass.SCALAR ) {
			return TiqClass.SCALAR;
		}
		else {
			return TiqClass.UNDEFINED;
		}
	}

}
