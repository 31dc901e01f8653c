/*
 * Orders TiqValue objects for sorting. Values whose status counts as missing go before or after
 * all present values, as positiveIfMissingAtEnd decides, and every other result is scaled by
 * direction, so one comparator serves ascending and descending sorts. The left value's type picks
 * how both are compared: as numbers, booleans, strings, or any Comparable.
 */
package com.telsalio.timeiq.data;

import com.telsalio.timeiq.TiqHelper;

import java.util.Comparator;

class ValueComparator implements Comparator {
	//------------------------------- constructors ----------------------------------------------------
	ValueComparator(int positiveIfMissingAtEnd, int direction) {
		this.direction = direction;
		this.positiveIfMissingAtEnd = positiveIfMissingAtEnd;
	}
	//------------------------------- exported instance methods -------------------------------------
	public int compare(Object lhs, Object rhs) {
		TiqValue v1 = (TiqValue) lhs;
		TiqValue v2 = (TiqValue) rhs;
		if(TiqHelper.isMissing(TiqValue.peekStatus(v1))) {
			if(TiqHelper.isMissing(TiqValue.peekStatus(v2))) {
				// Two missing values are ordered by status code, with the higher status first when
				// direction is positive.
				return direction * (TiqValue.peekStatus(v2) - TiqValue.peekStatus(v1));
			}
			else return positiveIfMissingAtEnd;
		}
		if(TiqHelper.isMissing(TiqValue.peekStatus(v2))) {
			return -positiveIfMissingAtEnd;
		}
		if(TiqValue.peekValue(v1) instanceof Number) {
			Number n1 = (Number) TiqValue.peekValue(v1);
			Number n2 = (Number) TiqValue.peekValue(v2);
			// The left value's type alone decides the numeric mode: 2L against 2.5 compares as
			// longs 2 and 2, giving 0.
			if(TiqValue.peekValue(v1) instanceof Double ||
			   TiqValue.peekValue(v1) instanceof Float) {
				double d1 = n1.doubleValue();
				double d2 = n2.doubleValue();
				return d1 > d2 ? direction : d1 == d2 ? 0 : -direction;
			}
			else {
				long l1 = n1.longValue();
				long l2 = n2.longValue();
				return l1 > l2 ? direction : l1 == l2 ? 0 : -direction;
			}
		}
		else if(TiqValue.peekValue(v1) instanceof Boolean) {
			boolean b1 = ((Boolean) TiqValue.peekValue(v1)).booleanValue();
			boolean b2 = ((Boolean) TiqValue.peekValue(v2)).booleanValue();
			// True sorts above false when direction is positive.
			return b1 == b2 ? 0 : b1 ? direction : -direction;
		}
		else if(TiqValue.peekValue(v1) instanceof String) {
			String s1 = (String) TiqValue.peekValue(v1);
			String s2 = (String) TiqValue.peekValue(v2);
			return direction * s1.compareTo(s2);
		}
		else {
			// Any other type must be Comparable to the right value, or the cast or compareTo
			// fails.
			Comparable c1 = (Comparable) TiqValue.peekValue(v1);
			return direction * c1.compareTo(TiqValue.peekValue(v2));
		}
	}
	//------------------------------- instance variables ----------------------------------------------
	int positiveIfMissingAtEnd;
	int direction;
}
