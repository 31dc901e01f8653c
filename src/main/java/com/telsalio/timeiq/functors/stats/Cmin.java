package com.telsalio.timeiq.functors.stats;

import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractUnaryIgnoreFunctor;

import java.util.Properties;

/**
 * Cumulative minimum: at each observation, the minimum of the valid values
 * seen so far in the series.
 */
public class Cmin
		extends
			AbstractUnaryIgnoreFunctor {
	
	static final long serialVersionUID = 2L;
	
	public Cmin() {
		super();
	}
	
	public Cmin(Properties options) {
		super();
		setOptions(options);
	}
	
	public Cmin(TiqView tiq) {
		super(tiq);
	}
	
	public Cmin(TiqView tiq, Properties options) {
		super(tiq);
		setOptions(options);
	}
	
	Cmin(TiqView tiq, Cmin functor) {
		super(tiq, functor);
	}
	
	public Cmin copy(TiqView tiq) {
		return new Cmin(tiq, this);
	}
	
	protected void calculate(String[] vals, byte[] codes, String[] newvals,
			byte[] newcodes, boolean doPast) {
		boolean fixingDupes = AgrRate.checkFlag2 != 0;
		int timeSize = codes.length;
		// Strings have no largest value to start from, so the loop below seeds prevVal with the
		// first valid value before any comparison.
		String prevVal = "";
		byte prevCode = 0;
		byte badCode = 0;
		int i = 0;
		
		// Find the first valid value
		while (i < timeSize) {
			if (codes[i] >= 0) {
				prevVal = vals[i];
				// we have a min
				if (!fixingDupes)
					break;
			}
			i++;
			if (fixingDupes)
				break;
		}
		
		// With doPast, points before the first valid value come out empty. From there on, a point
		// with a negative code other than -8 repeats the running minimum and code instead of
		// ending the series.
		if (doPast) {
			// Deal with the time periods to the left of the first valid date
			i = 0;
			while (i < timeSize && (codes[i] < 0 || fixingDupes)) {
				newvals[i] = "";
				// pass on flag value (including n/a)
				if (codes[i] == -8 && !fixingDupes)
					newcodes[i] = (byte) -8;
				else {
					// badCode only moves downward, so each leading point carries the most negative
					// code seen so far. For example, codes -3, -5, -3 give -3, -5, -5. A -8 point
					// bypasses this and never changes badCode.
					if (codes[i] < badCode)
						badCode = codes[i];
					newcodes[i] = badCode;
				}
				i++;
				if (fixingDupes)
					break;
			}
			// Compute mins from the first valid date on
			do {
				// Unless fixingDupes is set, this loop ends only through this return. So the pass
				// below runs only when doPast is false.
				if (i >= timeSize)
					return;
				if (codes[i] != (byte) -8) {
					if (codes[i] >= 0) {
						// compareTo orders strings lexicographically, so "10" ranks below "9".
						if (vals[i].compareTo(prevVal) < 0)
							prevVal = vals[i];
						newvals[i] = prevVal;
						// The result code is the largest code among the valid points so far, so a
						// worse-quality point keeps marking every later minimum.
						if (codes[i] > prevCode)
							prevCode = codes[i];
						newcodes[i] = prevCode;
					}
					if (codes[i] < 0 || fixingDupes) {
						// An invalid point after the first valid one keeps the last minimum and
						// code, e.g. values 5, (code -3), 2 give 5, 5, 2.
						newvals[i] = prevVal;
						newcodes[i] = prevCode;
						// empty
						if (fixingDupes) {
							newvals[i] = "";
							newcodes[i] = (byte) -8;
						}
					}
				} else {
					// A -8 point comes out empty but leaves the running minimum and code
					// untouched, so later points still see earlier values.
					newvals[i] = "";
					// empty
					newcodes[i] = (byte) -8;
				}
				i++;
			} while (!fixingDupes);
		}
		// Compute mins
		i = 0;
		// Without doPast, the first negative code other than -8 ends the cumulative result. For
		// example, codes 0, -3, 0 give a minimum, then empty with -3, then empty with -3 again.
		while (i < timeSize) {
			if (codes[i] != (byte) -8) {
				// badCode is still 0 only while no invalid point has been seen. Once it turns
				// negative, no later value is taken into the minimum.
				if (codes[i] >= 0 && badCode == 0) {
					if (vals[i].compareTo(prevVal) < 0)
						prevVal = vals[i];
					newvals[i] = prevVal;
					if (codes[i] > prevCode)
						prevCode = codes[i];
					newcodes[i] = prevCode;
				}
				if (codes[i] < 0 || badCode != 0 || fixingDupes) {
					newvals[i] = "";
					if (codes[i] < badCode)
						badCode = codes[i];
					newcodes[i] = badCode;
					// empty
					if (fixingDupes) {
						newvals[i] = "";
						newcodes[i] = (byte) -8;
					}
				}
			} else {
				newvals[i] = "";
				// empty
				newcodes[i] = (byte) -8;
			}
			i++;
			if (fixingDupes)
				break;
		}
	}
	
	/**
	 * Find minimum for all dates from first available obs through last.
	 */
	protected void calculate(double[] vals, byte[] codes, double[] newvals,
			byte[] newcodes, boolean doPast) {
		boolean fixingDupes = AgrRate.checkFlag2 != 0;
		int timeSize = codes.length;
		// Starting at the largest double lets the first valid value take over as the minimum. For
		// example, 5, 3, 7 give 5, 3, 3.
		double prevVal = Double.MAX_VALUE;
		byte prevCode = 0;
		byte badCode = 0;
		int i = 0;
		
		// Same rules as the string version; only the empty value differs (NaN here, 0 for the
		// integral versions).
		if (doPast) {
			// deal with the time periods to the left of the first valid date
			while (i < timeSize && (codes[i] < 0 || fixingDupes)) {
				newvals[i] = Double.NaN;
				// pass on flag value
				if (codes[i] == -8 && !fixingDupes)
					newcodes[i] = (byte) -8;
				else {
					if (codes[i] < badCode)
						badCode = codes[i];
					newcodes[i] = badCode;
				}
				i++;
				if (fixingDupes)
					break;
			}
			// compute mins from the first valid date on
			do {
				if (i >= timeSize)
					return;
				if (codes[i] != (byte) -8) {
					if (codes[i] >= 0) {
						if (vals[i] < prevVal)
							prevVal = vals[i];
						newvals[i] = prevVal;
						if (codes[i] > prevCode)
							prevCode = codes[i];
						newcodes[i] = prevCode;
					}
					if (codes[i] < 0 || fixingDupes) {
						newvals[i] = prevVal;
						newcodes[i] = prevCode;
						// empty
						if (fixingDupes) {
							newvals[i] = Double.NaN;
							newcodes[i] = (byte) -8;
						}
					}
				} else {
					newvals[i] = Double.NaN;
					// empty
					newcodes[i] = (byte) -8;
				}
				i++;
			} while (!fixingDupes);
		}
		// compute mins
		i = 0;
		while (i < timeSize) {
			if (codes[i] != (byte) -8) {
				if (codes[i] >= 0 && badCode == 0) {
					if (vals[i] < prevVal)
						prevVal = vals[i];
					newvals[i] = prevVal;
					if (codes[i] > prevCode)
						prevCode = codes[i];
					newcodes[i] = prevCode;
				}
				if (codes[i] < 0 || badCode != 0 || fixingDupes) {
					newvals[i] = Double.NaN;
					if (codes[i] < badCode)
						badCode = codes[i];
					newcodes[i] = badCode;
					// empty
					if (fixingDupes) {
						newvals[i] = Double.NaN;
						newcodes[i] = (byte) -8;
					}
				}
			} else {
				newvals[i] = Double.NaN;
				// empty
				newcodes[i] = (byte) -8;
			}
			i++;
			if (fixingDupes)
				break;
		}
		
	}
	
	/**
	 * Find minimum for all dates from first available obs through last. Helper
	 * method to make functor able to perform this cumulative chore.
	 */
	protected void calculate(float[] vals, byte[] codes, float[] newvals,
			byte[] newcodes, boolean doPast) {
		boolean fixingDupes = AgrRate.checkFlag2 != 0;
		int timeSize = codes.length;
		// Starts at the largest float so the first valid value replaces it.
		float prevVal = Float.MAX_VALUE;
		byte prevCode = 0;
		byte badCode = 0;
		int i = 0;
		
		if (doPast) {
			// deal with the time periods to the left of the first valid date
			while (i < timeSize && (codes[i] < 0 || fixingDupes)) {
				newvals[i] = Float.NaN;
				// pass on flag value (including n/a)
				if (codes[i] == -8 && !fixingDupes)
					newcodes[i] = (byte) -8;
				else {
					if (codes[i] < badCode)
						badCode = codes[i];
					newcodes[i] = badCode;
				}
				i++;
				if (fixingDupes)
					break;
			}
			// compute mins from the first valid date on
			do {
				if (i >= timeSize)
					return;
				if (codes[i] != (byte) -8) {
					if (codes[i] >= 0) {
						if (vals[i] < prevVal)
							prevVal = vals[i];
						newvals[i] = prevVal;
						if (codes[i] > prevCode)
							prevCode = codes[i];
						newcodes[i] = prevCode;
					}
					if (codes[i] < 0 || fixingDupes) {
						newvals[i] = prevVal;
						newcodes[i] = prevCode;
						// empty
						if (fixingDupes) {
							newvals[i] = Float.NaN;
							newcodes[i] = (byte) -8;
						}
					}
				} else {
					newvals[i] = Float.NaN;
					// empty
					newcodes[i] = (byte) -8;
				}
				i++;
			} while (!fixingDupes);
		}
		// compute mins
		i = 0;
		while (i < timeSize) {
			if (codes[i] != (byte) -8) {
				if (codes[i] >= 0 && badCode == 0) {
					if (vals[i] < prevVal)
						prevVal = vals[i];
					newvals[i] = prevVal;
					if (codes[i] > prevCode)
						prevCode = codes[i];
					newcodes[i] = prevCode;
				}
				if (codes[i] < 0 || badCode != 0 || fixingDupes) {
					newvals[i] = Float.NaN;
					if (codes[i] < badCode)
						badCode = codes[i];
					newcodes[i] = badCode;
					// empty
					if (fixingDupes) {
						newvals[i] = Float.NaN;
						newcodes[i] = (byte) -8;
					}
				}
			} else {
				newvals[i] = Float.NaN;
				// empty
				newcodes[i] = (byte) -8;
			}
			i++;
			if (fixingDupes)
				break;
		}
		
	}
	
	protected void calculate(long[] vals, byte[] codes, long[] newvals,
			byte[] newcodes, boolean doPast) {
		boolean fixingDupes = AgrRate.checkFlag2 != 0;
		int timeSize = codes.length;
		// Starts at the largest long so the first valid value replaces it. Empty points are
		// written as 0 because long has no NaN.
		long prevVal = Long.MAX_VALUE;
		byte prevCode = 0;
		byte badCode = 0;
		int i = 0;
		
		if (doPast) {
			// deal with the time periods to the left of the first valid date
			while (i < timeSize && (codes[i] < 0 || fixingDupes)) {
				newvals[i] = 0;
				// pass on flag value (including n/a)
				if (codes[i] == -8 && !fixingDupes)
					newcodes[i] = (byte) -8;
				else {
					if (codes[i] < badCode)
						badCode = codes[i];
					newcodes[i] = badCode;
				}
				i++;
				if (fixingDupes)
					break;
			}
			// compute mins from the first valid date on
			do {
				if (i >= timeSize)
					return;
				if (codes[i] != (byte) -8) {
					if (codes[i] >= 0) {
						if (vals[i] < prevVal)
							prevVal = vals[i];
						newvals[i] = prevVal;
						if (codes[i] > prevCode)
							prevCode = codes[i];
						newcodes[i] = prevCode;
					}
					if (codes[i] < 0 || fixingDupes) {
						newvals[i] = prevVal;
						newcodes[i] = prevCode;
						// empty
						if (fixingDupes) {
							newvals[i] = 0;
							newcodes[i] = (byte) -8;
						}
					}
				} else {
					newvals[i] = 0;
					// empty
					newcodes[i] = (byte) -8;
				}
				i++;
			} while (!fixingDupes);
		}
		// compute mins
		i = 0;
		while (i < timeSize) {
			if (codes[i] != (byte) -8) {
				if (codes[i] >= 0 && badCode == 0) {
					if (vals[i] < prevVal)
						prevVal = vals[i];
					newvals[i] = prevVal;
					if (codes[i] > prevCode)
						prevCode = codes[i];
					newcodes[i] = prevCode;
				}
				if (codes[i] < 0 || badCode != 0 || fixingDupes) {
					newvals[i] = 0;
					if (codes[i] < badCode)
						badCode = codes[i];
					newcodes[i] = badCode;
					// empty
					if (fixingDupes) {
						newvals[i] = 0;
						newcodes[i] = (byte) -8;
					}
				}
			} else {
				newvals[i] = 0;
				// empty
				newcodes[i] = (byte) -8;
			}
			i++;
			if (fixingDupes)
				break;
		}
		
	}
	
	protected void calculate(int[] vals, byte[] codes, int[] newvals,
			byte[] newcodes, boolean doPast) {
		boolean fixingDupes = AgrRate.checkFlag2 != 0;
		int timeSize = codes.length;
		// Starts at the largest int so the first valid value replaces it. Empty points are written
		// as 0.
		int prevVal = Integer.MAX_VALUE;
		byte prevCode = 0;
		byte badCode = 0;
		int i = 0;
		
		if (doPast) {
			// deal with the time periods to the left of the first valid date
			while (i < timeSize && (codes[i] < 0 || fixingDupes)) {
				newvals[i] = 0;
				// pass on flag value
				if (codes[i] == -8 && !fixingDupes)
					newcodes[i] = (byte) -8;
				else {
					if (codes[i] < badCode)
						badCode = codes[i];
					newcodes[i] = badCode;
				}
				i++;
				if (fixingDupes)
					break;
			}
			// compute mins from the first valid date on
			do {
				if (i >= timeSize)
					return;
				if (codes[i] != (byte) -8) {
					if (codes[i] >= 0) {
						if (vals[i] < prevVal)
							prevVal = vals[i];
						newvals[i] = prevVal;
						if (codes[i] > prevCode)
							prevCode = codes[i];
						newcodes[i] = prevCode;
					}
					if (codes[i] < 0 || fixingDupes) {
						newvals[i] = prevVal;
						newcodes[i] = prevCode;
						// empty
						if (fixingDupes) {
							newvals[i] = 0;
							newcodes[i] = (byte) -8;
						}
					}
				} else {
					newvals[i] = 0;
					// empty
					newcodes[i] = (byte) -8;
				}
				i++;
			} while (!fixingDupes);
		}
		// compute mins
		i = 0;
		while (i < timeSize) {
			if (codes[i] != (byte) -8) {
				if (codes[i] >= 0 && badCode == 0) {
					if (vals[i] < prevVal)
						prevVal = vals[i];
					newvals[i] = prevVal;
					if (codes[i] > prevCode)
						prevCode = codes[i];
					newcodes[i] = prevCode;
				}
				if (codes[i] < 0 || badCode != 0 || fixingDupes) {
					newvals[i] = 0;
					if (codes[i] < badCode)
						badCode = codes[i];
					newcodes[i] = badCode;
					// empty
					if (fixingDupes) {
						newvals[i] = 0;
						newcodes[i] = (byte) -8;
					}
				}
			} else {
				newvals[i] = 0;
				// empty
				newcodes[i] = (byte) -8;
			}
			i++;
			if (fixingDupes)
				break;
		}
		
	}
	
	/**
	 * Determines the functor type of the result based on the input type by
	 * mapping each possible input type to an functor type that can safely hold
	 * the result.
	 * @param type is the input TiqType.
	 * @return the resulting TiqType.
	 */
	protected TiqType getResultTiqType(TiqType type) {
		// The minimum of a series is one of its own values, so each type code maps to a type that
		// holds the input unchanged. Any code not listed gives UNDEFINED.
		switch (type.getCode()) {
			case 7 :
				return TiqType.STRING;
			case 1 :
			case 2 :
			case 3 :
				return TiqType.INTEGER;
			case 5 :
				return TiqType.FLOAT;
			case 6 :
				return TiqType.DOUBLE;
			case 4 :
			case 9 :
				return TiqType.LONG;
		}
		return TiqType.UNDEFINED;
	}
	
	/**
	 * Maps the input class to a result class. Returns REGULAR_SERIES for a
	 * regular series input, otherwise UNDEFINED.
	 * @param clss the class of the input.
	 */
	protected TiqClass getResultTiqClass(TiqClass clss) {
		if (clss == TiqClass.REGULAR_SERIES)
			return TiqClass.REGULAR_SERIES;
		else
			return TiqClass.UNDEFINED;
	}
}
