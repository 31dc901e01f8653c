package com.telsalio.timeiq.functors.math;

import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractUnaryElementFunctor;

import java.util.Properties;

/**
 * A functor that truncates its input values.
 */
public class Trunc extends AbstractUnaryElementFunctor
{
	/**
	 * Serialization version for this class. Changing it prevents instances serialized under the
	 * old value from being read back.
	 */
	static final long serialVersionUID = 2L;

	public Trunc()
	{
	}

	/**
	 * Create an instance of this functor with the given options
	 */
	public Trunc(Properties options)
	{
		super();
		setOptions(options);
	}

	/**
	 * Create an instance of this functor to apply the transformation to the input data provided.
	 */
	public Trunc(TiqView input)
	{
		super(input);
	}

	/**
	 * Create an instance of this functor to apply a transformation to the input data provided given the
	 * specified options
	 */
	public Trunc(TiqView input, Properties options)
	{
		super(input);
		setOptions(options);
	}

	/**
	 * Create a copy of this functor for a new input
	 */
	public Trunc copy(TiqView newInput)
	{
		Trunc copy = new Trunc(newInput);
		return copy;
	}

	// Calculate a result based on the input value
	protected double calculate(double input)
	{
		// Rounding toward zero discards the fraction, so -2.7 gives -2.0 and 2.7 gives 2.0.
		return input < 0 ? Math.ceil(input) : Math.floor(input);
	}

	// Calculate a result based on the input value
	protected float calculate(float input)
	{
		// Truncates toward zero in the same way as the double version; for example, -1.5f gives
		// -1.0f.
		return (float) (input < 0 ? Math.ceil(input) : Math.floor(input));
	}

	// Calculate a result based on the input value
	protected long calculate(long input)
	{
		// A long has no fraction, so its value is returned unchanged.
		return input;
	}

	// Calculate a result based on the input value
	protected int calculate(int input)
	{
		return input;
	}

	// Calculate the TiqType of this functor based on the input type specified
	protected TiqType getResultTiqType(TiqType input)
	{
		// The result type follows the input type code. Codes 1 to 3 all yield INTEGER, and any
		// code outside 1 to 6 yields UNDEFINED.
		switch (input.getCode())
		{
			case 1:
			case 2:
			case 3:
				return TiqType.INTEGER;
			case 4:
				return TiqType.LONG;
			case 5:
				return TiqType.FLOAT;
			case 6:
				return TiqType.DOUBLE;
			default:
				return TiqType.UNDEFINED;
		}
	}

	// Calculate the TiqClass of this functor based on the input provided
	protected TiqClass getResultTiqClass(TiqClass inputClass)
	{
		// Only regular series and scalars are supported; every other input class makes the result
		// UNDEFINED.
		if (inputClass == TiqClass.REGULAR_SERIES) return TiqClass.REGULAR_SERIES;
		if (inputClass == TiqClass.SCALAR) return TiqClass.SCALAR;
		return TiqClass.UNDEFINED;
	}
}
