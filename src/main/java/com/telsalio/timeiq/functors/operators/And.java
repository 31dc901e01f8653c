package com.telsalio.timeiq.functors.operators;

import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractBinaryElementLogicalFunctor;

import java.util.Properties;

/**
 * A functor that applies the logical "and" operation to its two boolean input values, taking
 * missing values into account.
 */
public class And extends AbstractBinaryElementLogicalFunctor
{
	static final long serialVersionUID = 2L;
	
	public And()
	{
	}

	/**
	 * Create an instance of this functor with the given options
	 */
	public And(Properties options)
	{
		super();
		setOptions(options);
	}

	/**
	 * Create an instance of this functor to apply the transformation to the input data provided.
	 */
	public And(TiqView inputLeft, TiqView inputRight)
	{
		super(inputLeft, inputRight);
	}

	/**
	 * Create an instance of this functor to apply a transformation to the input data provided given the
	 * specified options
	 */
	public And(TiqView inputLeft, TiqView inputRight, Properties options)
	{
		super(inputLeft, inputRight);
		setOptions(options);
	}

	/**
	 * Create a copy of this functor for new inputs
	 */
	public And copy(TiqView newInputLeft, TiqView newInputRight)
	{
		And copy = new And(newInputLeft, newInputRight);
		return copy;
	}

	// Calculate a result based on the left and right input values; a negative status marks a missing value
	protected void calculate(boolean flagLeft, byte valueLeft, boolean flagRight, byte valueRight, boolean[] flags, byte[] values, int resultSize)
	{
		// Both present: the flag is the logical and, and the status is the larger of the two; for
		// example, statuses 0 and 2 give 2.
		if (valueLeft >= 0 && valueRight >= 0)
		{
			flags[resultSize] = (flagLeft && flagRight);
			values[resultSize] = (valueLeft > valueRight) ? valueLeft : valueRight;
		}
		else if ((valueLeft < 0) && (valueRight < 0))
		{
			// both missing: result is missing with the smaller status
			flags[resultSize] = false;
			values[resultSize] = (valueLeft < valueRight) ? valueLeft : valueRight;
		}
		else if (valueLeft < 0)
		{
			// One side is missing. A present false still makes the result false with that side's
			// status, because false and anything is false. Otherwise the missing status is passed
			// on.
			if (!flagRight)
			{
				flags[resultSize] = false;
				values[resultSize] = valueRight;
				return;
			}
			flags[resultSize] = false;
			values[resultSize] = valueLeft;
		}
		else if (valueRight < 0)
		{
			// Mirrors the case above with the sides swapped: a present false on the left decides
			// the result.
			if (!flagLeft)
			{
				flags[resultSize] = false;
				values[resultSize] = valueLeft;
				return;
			}
			flags[resultSize] = false;
			values[resultSize] = valueRight;
		}
	}

	// Calculate the TiqType used for the calculation from the left and right input types
	protected TiqType getInputTiqType(TiqType inputLeft, TiqType inputRight)
	{
		// Only two BOOLEAN inputs are accepted; any other pairing is UNDEFINED.
		if (inputLeft == TiqType.BOOLEAN && inputRight == TiqType.BOOLEAN) return TiqType.BOOLEAN;
		return TiqType.UNDEFINED;
	}

	// Calculate the TiqType of this functor based on the input type specified
	protected TiqType getResultTiqType(TiqType input)
	{
		return input;
	}

	// Calculate the TiqClass of this functor based on the inputs provided
	protected TiqClass getResultTiqClass(TiqClass inputClassLeft, TiqClass inputClassRight)
	{
		// Same class rules as the arithmetic operators: FORMULA is rejected, any regular operand
		// gives a regular series, and two scalars give a scalar.
		if (inputClassLeft == TiqClass.FORMULA || inputClassRight == TiqClass.FORMULA) return TiqClass.UNDEFINED;
		if (inputClassLeft.isRegular() || inputClassRight.isRegular()) return TiqClass.REGULAR_SERIES;
		if (inputClassLeft == TiqClass.SCALAR && inputClassRight == TiqClass.SCALAR) return TiqClass.SCALAR;

		return TiqClass.UNDEFINED;
	}
}
