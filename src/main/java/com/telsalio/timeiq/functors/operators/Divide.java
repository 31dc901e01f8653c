package com.telsalio.timeiq.functors.operators;

import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractBinaryElementArithmeticFunctor;

import java.util.Properties;

/**
 * A functor that performs arithmetic division on its two inputs. Division by zero sets the
 * result status to -32.
 */
public class Divide extends AbstractBinaryElementArithmeticFunctor
{
	static final long serialVersionUID = 2L;

	public Divide()
	{
	}
	
	/**
	 * Create an instance of this functor with the given options
	 */
	public Divide(Properties options)
	{
		super();
		setOptions(options);
	}

	/**
	 * Create an instance of this functor to apply the transformation to the input data provided.
	 */
	public Divide(TiqView inputLeft, TiqView inputRight)
	{
		super(inputLeft, inputRight);
	}

	/**
	 * Create an instance of this functor to apply a transformation to the input data provided given the
	 * specified options
	 */
	public Divide(TiqView inputLeft, TiqView inputRight, Properties options)
	{
		super(inputLeft, inputRight);
		setOptions(options);
	}

	/**
	 * Create a copy of this functor for new inputs
	 */
	public Divide copy(TiqView newInputLeft, TiqView newInputRight)
	{
		return new Divide(newInputLeft, newInputRight);
	}

	/**
	 * Apply the options; missing values are never ignored for division.
	 */
	public void setOptions(Properties options)
	{
		// Must run before the line below, which overrides any missing-value setting the superclass
		// may have read from the options.
		super.setOptions(options);
		ignoreMissing = false;
	}

	// Calculate a result based on the left and right input values
	protected double calculate(double inputLeft, double inputRight)
	{
		// A zero divisor, including -0.0, sets status -32 and returns NaN instead of an infinity.
		if (inputRight == 0)
		{
			resultStatus = -32;
			return Double.NaN;
		}
		return inputLeft / inputRight;
	}

	// Calculate a result based on the left and right input values
	protected float calculate(float inputLeft, float inputRight)
	{
		// Same zero-divisor rule as the double version, returning Float.NaN.
		if (inputRight == 0)
		{
			resultStatus = -32;
			return Float.NaN;
		}
		return inputLeft / inputRight;
	}

	// Calculate a result based on the left and right input values
	protected long calculate(long inputLeft, long inputRight)
	{
		// Integer types have no NaN, so 0 is returned and the -32 status marks the result.
		if (inputRight == 0)
		{
			resultStatus = -32;
			return 0;
		}
		// Integer division truncates toward zero; for example, -7 / 2 gives -3.
		return inputLeft / inputRight;
	}

	// Calculate a result based on the left and right input values
	protected int calculate(int inputLeft, int inputRight)
	{
		if (inputRight == 0)
		{
			resultStatus = -32;
			return 0;
		}
		return inputLeft / inputRight;
	}

	// Return the actual value to be used in the operation, in the place of a missing value
	protected int getActualValueForMissing()
	{
		// One leaves the dividend unchanged; for example, 8 / 1 gives 8.
		return 1;
	}

	// Calculate the TiqType used for the calculation from the left and right input types
	protected TiqType getInputTiqType(TiqType inputLeft, TiqType inputRight)
	{
		if (inputLeft == TiqType.UNDEFINED || inputRight == TiqType.UNDEFINED) return TiqType.UNDEFINED;
		if (inputLeft == TiqType.OBJECT || inputRight == TiqType.OBJECT) return TiqType.UNDEFINED;
		if (inputLeft == TiqType.BOOLEAN || inputRight == TiqType.BOOLEAN) return TiqType.UNDEFINED;
		// Unlike addition, STRING operands are rejected.
		if (inputLeft == TiqType.STRING || inputRight == TiqType.STRING) return TiqType.UNDEFINED;
		if (inputLeft == TiqType.DATE || inputRight == TiqType.DATE) return TiqType.UNDEFINED;
		if (inputLeft == TiqType.DOUBLE || inputRight == TiqType.DOUBLE) return TiqType.DOUBLE;
		if (inputLeft == TiqType.FLOAT || inputRight == TiqType.FLOAT)
		{
			// A FLOAT paired with a LONG is computed as DOUBLE, the same widening rule Add uses.
			if (inputLeft == TiqType.LONG || inputRight == TiqType.LONG)
				return TiqType.DOUBLE;
			else
				return TiqType.FLOAT;
		}
		if (inputLeft == TiqType.LONG || inputRight == TiqType.LONG) return TiqType.LONG;
		if (inputLeft == TiqType.INTEGER || inputRight == TiqType.INTEGER) return TiqType.INTEGER;
		if (inputLeft == TiqType.SHORT || inputRight == TiqType.SHORT) return TiqType.INTEGER;
		if (inputLeft == TiqType.BYTE || inputRight == TiqType.BYTE) return TiqType.INTEGER;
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
		// FORMULA is rejected, any regular operand gives a regular series, and two scalars give a
		// scalar.
		if (inputClassLeft == TiqClass.FORMULA || inputClassRight == TiqClass.FORMULA) return TiqClass.UNDEFINED;
		if (inputClassLeft.isRegular() || inputClassRight.isRegular()) return TiqClass.REGULAR_SERIES;
		if (inputClassLeft == TiqClass.SCALAR && inputClassRight == TiqClass.SCALAR) return TiqClass.SCALAR;

		return TiqClass.UNDEFINED;
	}
}
