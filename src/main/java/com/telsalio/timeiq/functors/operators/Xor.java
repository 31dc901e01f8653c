/*
 * Computes the exclusive-or of two boolean views element by element. Each value and its combined
 * status are written into the caller's arrays at resultOffset. Only BOOLEAN pairs are accepted,
 * the result type is always BOOLEAN, and the result class follows the scalar and regular-series
 * rule.
 */
package com.telsalio.timeiq.functors.operators;

import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractBinaryElementLogicalFunctor;

import java.util.Properties;

public class Xor extends AbstractBinaryElementLogicalFunctor {
	static final long serialVersionUID = 2L;

	public Xor() {
		super();
	}

	public Xor(Properties options) {
		super();
		setOptions(options);
	}

	public Xor(TiqView view1, TiqView view2) {
		super(view1, view2);
	}

	public Xor(TiqView view1, TiqView view2, Properties options) {
		super(view1, view2);
		setOptions(options);
	}

	public Xor copy(TiqView newXTiqView, TiqView newYTiqView) {
		return new Xor(newXTiqView, newYTiqView);
	}

	protected void calculate(boolean arg1, byte status1,  boolean arg2, byte status2,
		 boolean[] logResults, byte[] resultStatuses, int resultOffset) {

		if(status1 >= 0 && status2 >= 0) {
			// When both inputs are valid, the larger status is kept: statuses 0 and 2 give status
			// 2.
			logResults[resultOffset] = arg1 ^ arg2;
			resultStatuses[resultOffset] = status1>status2? status1: status2;
			if (!IndexBy.checkFlag) {
				return;
			}
			return;
		}

		//Unless arg1 and arg2 are both successful, result is false
		logResults[resultOffset] = false;
		// Any negative status yields false with the lowest status, so -32 with 0 gives status -32.
		resultStatuses[resultOffset] = status1 < status2? status1: status2;
	}

	protected TiqType getInputTiqType(TiqType tiqType1, TiqType tiqType2) {
		if (tiqType1 == TiqType.BOOLEAN
			&& tiqType2 == TiqType.BOOLEAN) {
			return TiqType.BOOLEAN;
		}
		return TiqType.UNDEFINED;
	}

	protected TiqType getResultTiqType(TiqType inputTiqType) {
		return TiqType.BOOLEAN;
	}

	protected TiqClass getResultTiqClass(
		TiqClass tiqClass1,
		TiqClass tiqClass2) {

		// FORMULA on either side gives UNDEFINED before regularity is checked.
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
