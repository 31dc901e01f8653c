package com.telsalio.timeiq.functors.operators;

import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractBinaryElementArithmeticFunctor;
import com.telsalio.timeiq.functorsupport.FunctorHelper;

import java.util.Properties;

/**
 * A functor that adds its two input values (strings are concatenated).
 */
public class Add extends AbstractBinaryElementArithmeticFunctor
{
	static final long serialVersionUID = 2L;

	public Add()
	{
	}
	
	/**
	 * Create an instance of this functor with the given options
	 */
	public Add(Properties options)
	{
		super();
		setOptions(options);
	}

	/**
	 * Create an instance of this functor to apply the transformation to the input data provided.
	 */
	public Add(TiqView inputLeft, TiqView inputRight)
	{
		super(inputLeft, inputRight);
	}

	/**
	 * Create an instance of this functor to apply a transformation to the input data provided given the
	 * specified options
	 */
	public Add(TiqView inputLeft, TiqView inputRight, Properties options)
	{
		super(inputLeft, inputRight);
		setOptions(options);
	}

	/**
	 * Create a copy of this functor and its options
	 */
	public Add copy(TiqView newInputLeft, TiqView newInputRight)
	{
		Add copy = new Add(newInputLeft, newInputRight);
		// Carries the missing-value setting over so the copy handles missing values the same way
		// as this functor.
		copy.ignoreMissing = ignoreMissing;
		return copy;
	}

	// Calculate a result based on the left and right input values
	protected String calculate(String inputLeft, String inputRight)
	{
		// StringBuffer appends a null operand as the text "null".
		return new StringBuffer().append(inputLeft).append(inputRight).toString();
	}

	// Calculate a result based on the left and right input values
	protected double calculate(double inputLeft, double inputRight)
	{
		return inputLeft + inputRight;
	}

	// Calculate a result based on the left and right input values
	protected float calculate(float inputLeft, float inputRight)
	{
		return inputLeft + inputRight;
	}

	// Calculate a result based on the left and right input values
	protected long calculate(long inputLeft, long inputRight)
	{
		// Overflow wraps silently; for example, Long.MAX_VALUE + 1 gives Long.MIN_VALUE.
		return inputLeft + inputRight;
	}

	// Calculate a result based on the left and right input values
	protected int calculate(int inputLeft, int inputRight)
	{
		// Overflow wraps silently; for example, Integer.MAX_VALUE + 1 gives Integer.MIN_VALUE.
		return inputLeft + inputRight;
	}

	/**
	 * Review the options for the following:
	 * <ul>
	 * <li>ignoreAddition: (boolean) if "true", then a missing value in either series is ignored and the result is
	 * assumed to be zero (0) for that input in the calculation</li>
	 * </ul>
	 * 
	 * @param options
	 */
	public void setOptions(Properties options)
	{
		// With null options nothing changes, and the superclass is not consulted.
		if (options != null)
		{
			super.setOptions(options);
			// The current setting is the default, so omitting "ignoreAddition" keeps it as it is.
			ignoreMissing = FunctorHelper.getBooleanOption(this, options, "ignoreAddition", ignoreMissing);
		}
	}

	/**
	 * Return a Properties object containing options for this functor indicating current settings.
	 */
	public Properties getOptions()
	{
		Properties properties = super.getOptions();
		// Written under the same key that setOptions reads, so the returned properties can be
		// passed back to restore this setting.
		properties.put("ignoreAddition", ignoreMissing ? "true" : "false");
		return properties;
	}

	/**
	 * Set "ignoreAddition" (i.e., ignore missing values for either operand in an addition, treating them
	 * as zero) on or off
	 */
	public void setIgnoreAddition(boolean ignore)
	{
		// The checked state is reset only on an actual change, so repeating the current value does
		// no extra work.
		if (ignore != ignoreMissing)
		{
			ignoreMissing = ignore;
			resetChecked();
		}
	}

	/**
	 * Retrieve a boolean indicating whether for this functor, the option "ignoreAddition" is on or off (i.e., whether this
	 * functor ignores missing values in an operand and treats them as zero (0) in the addition)
	 */
	public boolean getIgnoreAddition()
	{
		return ignoreMissing;
	}

	// Return the actual value to be used in the operation, in the place of a missing value
	protected int getActualValueForMissing()
	{
		// Zero leaves the other operand unchanged; for example, with missing values ignored, 5 +
		// missing gives 5.
		return 0;
	}

	// Calculate the TiqType used for the calculation from the left and right input types
	protected TiqType getInputTiqType(TiqType inputLeft, TiqType inputRight)
	{
		// The order of these checks matters. Unusable types are rejected first, then STRING wins
		// over every numeric type, so text plus 3 is concatenated.
		if (inputLeft == TiqType.UNDEFINED || inputRight == TiqType.UNDEFINED) return TiqType.UNDEFINED;
		if (inputLeft == TiqType.OBJECT || inputRight == TiqType.OBJECT) return TiqType.UNDEFINED;
		if (inputLeft == TiqType.BOOLEAN || inputRight == TiqType.BOOLEAN) return TiqType.UNDEFINED;
		if (inputLeft == TiqType.DATE || inputRight == TiqType.DATE) return TiqType.UNDEFINED;
		if (inputLeft == TiqType.STRING || inputRight == TiqType.STRING) return TiqType.STRING;
		if (inputLeft == TiqType.DOUBLE || inputRight == TiqType.DOUBLE) return TiqType.DOUBLE;
		// A FLOAT paired with a LONG gives DOUBLE rather than FLOAT, which keeps more of the
		// long's digits.
		if (inputLeft == TiqType.FLOAT || inputRight == TiqType.FLOAT)
		{
			if (inputLeft == TiqType.LONG || inputRight == TiqType.LONG)
				return TiqType.DOUBLE;
			else
			return TiqType.FLOAT;
		}
		if (inputLeft == TiqType.LONG || inputRight == TiqType.LONG) return TiqType.LONG;
		if (inputLeft == TiqType.INTEGER || inputRight == TiqType.INTEGER) return TiqType.INTEGER;
		// SHORT and BYTE operands are computed as INTEGER, as Java arithmetic does.
		if (inputLeft == TiqType.SHORT || inputRight == TiqType.SHORT) return TiqType.INTEGER;
		if (inputLeft == TiqType.BYTE || inputRight == TiqType.BYTE) return TiqType.INTEGER;
		return TiqType.UNDEFINED;
	}

	// Calculate the TiqType of this functor based on the input type specified
	protected TiqType getResultTiqType(TiqType input)
	{
		return input;
	}

	// Calculate the TiqClass of this functor based on the left and right inputs provided
	protected TiqClass getResultTiqClass(TiqClass inputClassLeft, TiqClass inputClassRight)
	{
		// If either operand is regular, the result is a regular series, so a scalar plus a series
		// gives a series. Only two scalars give a scalar.
		if (inputClassLeft == TiqClass.FORMULA || inputClassRight == TiqClass.FORMULA) return TiqClass.UNDEFINED;
		if (inputClassLeft.isRegular() || inputClassRight.isRegular()) return TiqClass.REGULAR_SERIES;
		if (inputClassLeft == TiqClass.SCALAR && inputClassRight == TiqClass.SCALAR) return TiqClass.SCALAR;

		return TiqClass.UNDEFINED;
	}

}
