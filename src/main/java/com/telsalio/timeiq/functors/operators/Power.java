/*
 * Computes X raised to the power Y element by element for two views, replacing any infinite result
 * with NaN and status -32. The base class runs the element loop. This class supplies the double
 * and float calculate overloads, the type-promotion table that selects between them, and the
 * result-class rule. setOptions always leaves ignoreMissing off.
 */
package com.telsalio.timeiq.functors.operators;

import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractBinaryElementArithmeticFunctor;

import java.util.Properties;

/**
 *	This functor computes pow(X,Y).
 */
public class Power extends AbstractBinaryElementArithmeticFunctor{
	static final long serialVersionUID = 2L;
	
	public Power() {
		super();
	}

	public Power(Properties options) {
		super();
		// setOptions runs after the superclass constructor, so ignoreMissing ends up false
		// whatever the options say.
		setOptions(options);
	}

	public Power(TiqView view1, TiqView view2) {
		super(view1, view2);
	}

	public Power(TiqView view1, TiqView view2, Properties options) {
		super(view1, view2);
		setOptions(options);
	}

	/**
	 * OPERATION: pow(X,Y)
	 */
	protected double calculate(double arg1, double arg2) {
		try {
			// An overflow such as pow(10, 400) gives Infinity, which becomes NaN with status -32.
			// A NaN from a negative base and fractional exponent, such as pow(-8, 0.5), is
			// returned as it is, with the status untouched.
			double result = Math.pow(arg1, arg2);
			if (Double.isInfinite(result)) {
				resultStatus = -32;
				result = Double.NaN;
			}
			return result;
		} catch (ArithmeticException e) {
			resultStatus = -32;
			return Double.NaN;
		}
	}

	/**
	 * OPERATION: pow(X,Y)
	 */
	protected float calculate(float arg1, float arg2) {
		try {
			// pow is evaluated in double and then narrowed, so a value above Float.MAX_VALUE, such
			// as pow(10f, 40f), becomes float Infinity here and is then mapped to NaN.
			float result = (float)Math.pow(arg1, arg2);
			if (Float.isInfinite(result)) {
				resultStatus = -32;
				result = Float.NaN;
			}
			return result;
		} catch (ArithmeticException e) {
			resultStatus = -32;
			return Float.NaN;
		}
	}

	public Power copy(TiqView newView1, TiqView newView2) {
		return new Power(newView1, newView2);
	}

	protected int getActualValueForMissing() { return 1; }

	/**
	 * Only numeric pairs get a type, and integral pairs are promoted to FLOAT or DOUBLE because
	 * only the two floating-point calculate overloads exist. For example, INTEGER with SHORT gives
	 * FLOAT, and FLOAT with LONG gives DOUBLE.
	 */
	protected TiqType getInputTiqType(TiqType tiqType1, TiqType tiqType2) {
		if (tiqType1 == TiqType.UNDEFINED
			|| tiqType2 == TiqType.UNDEFINED) {
			return TiqType.UNDEFINED;
		}
		if (tiqType1 == TiqType.OBJECT
			|| tiqType2 == TiqType.OBJECT) {
			return TiqType.UNDEFINED;
		}
		if (tiqType1 == TiqType.BOOLEAN
			|| tiqType2 == TiqType.BOOLEAN) {
			return TiqType.UNDEFINED;
		}
		if (tiqType1 == TiqType.STRING
			|| tiqType2 == TiqType.STRING) {
			return TiqType.UNDEFINED;
		}
		if (tiqType1 == TiqType.DATE
			|| tiqType2 == TiqType.DATE) {
			return TiqType.UNDEFINED;
		}
		if (tiqType1 == TiqType.DOUBLE
			|| tiqType2 == TiqType.DOUBLE) {
			return TiqType.DOUBLE;
		}
		if (tiqType1 == TiqType.FLOAT
			|| tiqType2 == TiqType.FLOAT) {
			if (tiqType1 == TiqType.LONG
				|| tiqType2 == TiqType.LONG) {
				return TiqType.DOUBLE;
			} else {
				return TiqType.FLOAT;
			}
		}
		if (tiqType1 == TiqType.LONG || tiqType2 == TiqType.LONG) {
			return TiqType.DOUBLE;
		}
		if (tiqType1 == TiqType.INTEGER
			|| tiqType2 == TiqType.INTEGER) {
			return TiqType.FLOAT;
		}
		if (tiqType1 == TiqType.SHORT || tiqType2 == TiqType.SHORT) {
			return TiqType.FLOAT;
		}
		if (tiqType1 == TiqType.BYTE || tiqType2 == TiqType.BYTE) {
			return TiqType.FLOAT;
		}
		return TiqType.UNDEFINED;
	}

	protected TiqClass getResultTiqClass(
		TiqClass tiqClass1,
		TiqClass tiqClass2) {

		// FORMULA is tested first, so FORMULA paired with a regular series gives UNDEFINED, while
		// a scalar paired with a regular series gives REGULAR_SERIES.
		if (tiqClass1 == TiqClass.FORMULA
			|| tiqClass2 == TiqClass.FORMULA) {
			return TiqClass.UNDEFINED;
		}
		if (tiqClass1.isRegular() || tiqClass2.isRegular()) {
			return TiqClass.REGULAR_SERIES;
		}
		if (tiqClass1 == TiqClass.SCALAR
			&& tiqClass2 == TiqClass.SCALAR) {
			return TiqClass.SCALAR;
		}
		return TiqClass.UNDEFINED;
	}

	protected TiqType getResultTiqType(TiqType inputTiqType) {
			return inputTiqType;
	}

	public void setOptions(Properties options) {
		super.setOptions(options);
		// Cleared after the superclass applies the options, so no option can turn on the ignoring
		// of missing values here.
		ignoreMissing = false;
	}
}
