/*
 * Subtracts Y from X element by element for two views, with calculate overloads for double, float,
 * long and int. The input-type table keeps integral pairs integral, so the int and long overloads
 * are used. It gives UNDEFINED for strings, dates, booleans and objects. The result class follows
 * the same scalar and regular-series rule as Power.
 */
package com.telsalio.timeiq.functors.operators;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractBinaryElementArithmeticFunctor;

import java.util.Properties;

public class Subtract extends AbstractBinaryElementArithmeticFunctor {
	static final long serialVersionUID = 2L;

	public Subtract() {
		super();
	}

	public Subtract(Properties options) {
		super();
		setOptions(options);
	}

	public Subtract(TiqView view1, TiqView view2) {
		super(view1, view2);
	}

	public Subtract(
		TiqView view1,
		TiqView view2,
		Properties options) {
		super(view1, view2);
		setOptions(options);
	}

	public Subtract copy(TiqView newXTiqView, TiqView newYTiqView) {
		return new Subtract(newXTiqView, newYTiqView);
	}

	protected double calculate(double arg1, double arg2) {
		return arg1 - arg2;
	}

	protected float calculate(float arg1, float arg2) {
		return arg1 - arg2;
	}

	protected long calculate(long arg1, long arg2) {
		// Overflow wraps as usual in Java, so Long.MIN_VALUE - 1 yields Long.MAX_VALUE with no
		// change of status.
		return arg1 - arg2;
	}

	protected int calculate(int arg1, int arg2) {
		// Same wraparound for int: Integer.MIN_VALUE - 1 gives Integer.MAX_VALUE. SHORT and BYTE
		// pairs are typed INTEGER by the table below.
		return arg1 - arg2;
	}

	protected String calculate(String arg1, String arg2)
		throws FunctorConsistencyChkException {
		// getInputTiqType never returns STRING, so this overload is not expected to run. Reaching
		// it raises an unchecked internal error rather than the declared checked exception.
		throw new InternalErrorUchkException(
			this,
			"AlgorithmConsistency",
			new Object[] { "calculate(String,String)" });
	}

	/**
	 * Returns 0, where Power returns 1.
	 */
	protected int getActualValueForMissing() { return 0; }
	
	/**
	 * Promotion examples: SHORT with BYTE gives INTEGER, INTEGER with LONG gives LONG, and LONG
	 * with FLOAT gives DOUBLE.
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
			return TiqType.LONG;
		}
		if (tiqType1 == TiqType.INTEGER
			|| tiqType2 == TiqType.INTEGER) {
			return TiqType.INTEGER;
		}
		if (tiqType1 == TiqType.SHORT || tiqType2 == TiqType.SHORT) {
			return TiqType.INTEGER;
		}
		if (tiqType1 == TiqType.BYTE || tiqType2 == TiqType.BYTE) {
			return TiqType.INTEGER;
		}
		return TiqType.UNDEFINED;
	}

	protected TiqType getResultTiqType(TiqType inputTiqType) {
			return inputTiqType;
	}


	protected TiqClass getResultTiqClass(
		TiqClass tiqClass1,
		TiqClass tiqClass2) {

		// FORMULA on either side takes precedence over a regular series. Two scalars give SCALAR,
		// and any other pair gives UNDEFINED.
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

}
