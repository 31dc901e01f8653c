/*
 * Computes a moving maximum over typed series. Each calculate overload walks back from every
 * position until span entries that are not NA (-8) have been counted. It also tracks the highest
 * status among valid entries and the lowest status among the other non-NA entries, and from these
 * picks the output value and status. span is the only state of its own; setSpan clears the checked
 * flag so that checkInfoConsistent runs again before the next use.
 */
package com.telsalio.timeiq.functors.stats;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractUnaryIgnoreFunctor;

import java.util.Properties;

/**
 * Moving maximum over the last span non-NA observations.
 * Status -8 marks NA; non-negative statuses mark valid values.
 */
public class Mmax extends AbstractUnaryIgnoreFunctor {

	/**
	 * Window length, counted in non-NA entries. It stays 0 until a constructor or setSpan assigns
	 * it, and checkInfoConsistent rejects anything below 1.
	 */
	private int span = 0;

	static final long serialVersionUID = 2L;

	public Mmax() {
		super();
	}

	public Mmax(Properties jf) {
		super();
		setOptions(jf);
	}

	public Mmax(TiqView arg, int span) {
		super(arg);
		this.span = span;
	}

	public Mmax(TiqView arg, int span, Properties jf) {
		super(arg);
		this.span = span;
		setOptions(jf);
	}

	/**
	 * Used by copy to bind a new view while keeping this instance's span.
	 */
	Mmax(TiqView arg, Mmax mmax) {
		super(arg, mmax);
		this.span = mmax.span;
	}

	public Mmax copy(TiqView argn) {
		return new Mmax(argn, this);
	}

	public void setSpan(int s) {
		this.span = s;
		// Clears the earlier consistency result so a changed span is validated again.
		resetChecked();
	}

	public int getSpan() {
		return span;
	}

	protected int getFunctorLag() {
		// Reports span - 1 as the lag: a full window needs that many earlier entries besides the
		// current one.
		return span - 1;
	}

	/**
	 * Strings compare lexicographically with compareTo. maxVal starts at "", so any non-empty
	 * valid string replaces it.
	 */
	protected void calculate(String d_in[], byte s_in[], String d_out[], byte s_out[], boolean retNullsOrZeros) {
		int n = s_in.length;
		String maxVal = "";
		int nonMissCnt, oSt, iSt;
		byte curStar, maxStar;
		// Output index oSt runs trueLag places behind iSt, so the output arrays hold n - trueLag
		// entries.
		for (oSt = 0, iSt = trueLag; iSt < n; iSt++, oSt++) {
			// NA
			if (s_in[iSt] == -8) {
				d_out[oSt] = "";
				s_out[oSt] = -8;
				continue;
			}

			nonMissCnt = 0;
			maxVal = "";
			curStar = s_in[iSt];
			maxStar = s_in[iSt];
			// walk back until span non-NA entries have been seen
			for (int j = 0, cnt = 0; cnt < span && j <= iSt; j++) {
				int skipIdx = iSt - j;
				if (s_in[skipIdx] >= 0) {
					if (d_in[skipIdx].compareTo(maxVal) > 0) {
						maxVal = d_in[skipIdx];
					}
					if (s_in[skipIdx] > maxStar) {
						maxStar = s_in[skipIdx];
					}
					nonMissCnt++;
					cnt++;
				} else if (s_in[skipIdx] != -8) {
					if (s_in[skipIdx] < curStar) {
						curStar = s_in[skipIdx];
					}
					cnt++;
				}
			}

			// With no valid entries, or with a short window when retNullsOrZeros is false, the
			// output is empty with the lowest status. Example: span 3, statuses [0, -2, 1], flag
			// false gives nonMissCnt 2, which is below 3, so the output is "" with status -2.
			if (nonMissCnt == 0 && retNullsOrZeros) {
				d_out[oSt] = "";
				s_out[oSt] = curStar;
			} else if (retNullsOrZeros || nonMissCnt == span) {
				d_out[oSt] = maxVal;
				s_out[oSt] = maxStar;
			} else {
				d_out[oSt] = "";
				s_out[oSt] = curStar;
			}
		}
	}

	/**
	 * Same walk and choice as the string version. -Double.MAX_VALUE is the floor the first valid
	 * value replaces, and missing results become NaN.
	 */
	protected void calculate(double d_in[], byte s_in[], double d_out[], byte s_out[], boolean retNullsOrZeros) {
		int n = s_in.length;
		int oSt, iSt;
		int nonMissCnt;
		byte curStar, msgStar;
		double maxVal = -Double.MAX_VALUE;
		for (oSt = 0, iSt = trueLag; iSt < n; iSt++, oSt++) {
			// NA
			if (s_in[iSt] == -8) {
				d_out[oSt] = Double.NaN;
				s_out[oSt] = s_in[iSt];
				continue;
			}

			nonMissCnt = 0;
			maxVal = -Double.MAX_VALUE;
			curStar = s_in[iSt];
			msgStar = curStar;
			// walk back until span non-NA entries have been seen
			for (int j = 0, cnt = 0; cnt < span && j <= iSt; j++) {
				int skipIdx = iSt - j;
				if (s_in[skipIdx] >= 0) {
					if (d_in[skipIdx] > maxVal) {
						maxVal = d_in[skipIdx];
					}
					if (s_in[skipIdx] > curStar) {
						curStar = s_in[skipIdx];
					}
					nonMissCnt++;
					cnt++;
				} else if (s_in[skipIdx] != -8) {
					if (s_in[skipIdx] < msgStar) {
						msgStar = s_in[skipIdx];
					}
					cnt++;
				}
			}

			if (nonMissCnt == 0 && retNullsOrZeros) {
				d_out[oSt] = Double.NaN;
				s_out[oSt] = msgStar;
			} else if (retNullsOrZeros || nonMissCnt == span) {
				d_out[oSt] = maxVal;
				s_out[oSt] = curStar;
			} else {
				d_out[oSt] = Double.NaN;
				s_out[oSt] = msgStar;
			}
		}
	}

	/**
	 * Here curStar holds the running float maximum, curStarMsg the highest valid status and
	 * minStar the lowest status.
	 */
	protected void calculate(float d_in[], byte s_in[], float d_out[], byte s_out[], boolean retNullsOrZeros) {
		int n = s_in.length;
		int oSt, iSt;
		byte minStar;
		int nonMissCnt;
		float curStar = -Float.MAX_VALUE;
		for (oSt = 0, iSt = trueLag; iSt < n; iSt++, oSt++) {
			// NA
			if (s_in[iSt] == -8) {
				d_out[oSt] = Float.NaN;
				s_out[oSt] = s_in[iSt];
				continue;
			}

			nonMissCnt = 0;
			minStar = s_in[iSt];
			curStar = -Float.MAX_VALUE;
			byte curStarMsg = s_in[iSt];
			// walk back until span non-NA entries have been seen
			for (int j = 0, cnt = 0; cnt < span && j <= iSt; j++) {
				int skipIdx = iSt - j;
				if (s_in[skipIdx] >= 0) {
					if (d_in[skipIdx] > curStar) {
						curStar = d_in[skipIdx];
					}
					if (s_in[skipIdx] > curStarMsg) {
						curStarMsg = s_in[skipIdx];
					}
					nonMissCnt++;
					cnt++;
				} else if (s_in[skipIdx] != -8) {
					if (s_in[skipIdx] < minStar) {
						minStar = s_in[skipIdx];
					}
					cnt++;
				}
			}

			if (nonMissCnt == 0 && retNullsOrZeros) {
				d_out[oSt] = Float.NaN;
				s_out[oSt] = minStar;
			} else if (retNullsOrZeros || nonMissCnt == span) {
				d_out[oSt] = curStar;
				s_out[oSt] = curStarMsg;
			} else {
				d_out[oSt] = Float.NaN;
				s_out[oSt] = minStar;
			}
		}

	}

	/**
	 * Long variant. Long.MIN_VALUE is the starting maximum, and NA or missing results are written
	 * as 0L.
	 */
	protected void calculate(long d_in[], byte s_in[], long d_out[], byte s_out[], boolean retNullsOrZeros) {
		int n = s_in.length;
		int oSt, iSt;
		byte minStar;
		int nonMissCnt;
		long curStar = Long.MIN_VALUE;
		for (oSt = 0, iSt = trueLag; iSt < n; iSt++, oSt++) {
			// NA
			if (s_in[iSt] == -8) {
				d_out[oSt] = 0L;
				s_out[oSt] = s_in[iSt];
				continue;
			}
			nonMissCnt = 0;
			minStar = s_in[iSt];
			curStar = Long.MIN_VALUE;
			byte curStarMsg = s_in[iSt];
			// walk back until span non-NA entries have been seen
			for (int j = 0, cnt = 0; cnt < span && j <= iSt; j++) {
				int skipIdx = iSt - j;
				if (s_in[skipIdx] >= 0) {
					if (d_in[skipIdx] > curStar) {
						curStar = d_in[skipIdx];
					}
					if (s_in[skipIdx] > curStarMsg) {
						curStarMsg = s_in[skipIdx];
					}
					nonMissCnt++;
					cnt++;
				} else if (s_in[skipIdx] != -8) {
					if (s_in[skipIdx] < minStar) {
						minStar = s_in[skipIdx];
					}
					cnt++;
				}
			}

			if (nonMissCnt == 0 && retNullsOrZeros) {
				d_out[oSt] = 0L;
				s_out[oSt] = minStar;
			} else if (retNullsOrZeros || nonMissCnt == span) {
				d_out[oSt] = curStar;
				s_out[oSt] = curStarMsg;
			} else {
				d_out[oSt] = 0L;
				s_out[oSt] = minStar;
			}
		}
	}

	/**
	 * Int variant. Its NA and missing outputs are 0, so the value alone does not mark a missing
	 * entry; only the status does.
	 */
	protected void calculate(int d_in[], byte s_in[], int d_out[], byte s_out[], boolean retNullsOrZeros) {
		int n = s_in.length;
		int curStar = Integer.MIN_VALUE;
		byte minStar, maxStar;
		int nonMissCnt, oSt, iSt;
		for (oSt = 0, iSt = trueLag; iSt < n; iSt++, oSt++) {
			// NA
			if (s_in[iSt] == -8) {
				d_out[oSt] = 0;
				s_out[oSt] = s_in[iSt];
				continue;
			}
			maxStar = minStar = s_in[iSt];
			nonMissCnt = 0;
			curStar = Integer.MIN_VALUE;
			// walk back until span non-NA entries have been seen
			for (int j = 0, cnt = 0; cnt < span && j <= iSt; j++) {
				int skipIdx = iSt - j;
				if (s_in[skipIdx] >= 0) {
					if (d_in[skipIdx] > curStar) {
						curStar = d_in[skipIdx];
					}
					if (s_in[skipIdx] > maxStar) {
						maxStar = s_in[skipIdx];
					}
					nonMissCnt++;
					cnt++;
				} else if (s_in[skipIdx] != -8) {
					if (s_in[skipIdx] < minStar) {
						minStar = s_in[skipIdx];
					}
					cnt++;
				}
			}
			if (nonMissCnt == 0 && retNullsOrZeros) {
				d_out[oSt] = 0;
				s_out[oSt] = minStar;
			} else if (retNullsOrZeros || nonMissCnt == span) {
				d_out[oSt] = curStar;
				s_out[oSt] = maxStar;
			} else {
				d_out[oSt] = 0;
				s_out[oSt] = minStar;
			}
		}

	}

	protected TiqType getResultTiqType(TiqType inType) {
		// Codes 1 to 3 all map to INTEGER, and any code not listed gives UNDEFINED.
		int a = inType.getCode();
		switch (a) {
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
		case 7:
			return TiqType.STRING;
		case 9:
			return TiqType.DATE;
		default:
			return TiqType.UNDEFINED;
		}
	}

	protected TiqClass getResultTiqClass(TiqClass inType) {
		// Only regular series keep their class; every other class maps to UNDEFINED.
		if (inType == TiqClass.REGULAR_SERIES)
			return TiqClass.REGULAR_SERIES;
		else
			return TiqClass.UNDEFINED;
	}

	protected void checkInfoConsistent(TimeScaling ts) throws FunctorConsistencyChkException {
		// Rejects a span below 1 after the superclass checks, because with such a span the window
		// loop would never count an entry.
		super.checkInfoConsistent(ts);
		if (span < 1)
			throw new FunctorConsistencyChkException(this, "InvalidValue", new Object[] { "span", Integer.toString(span) });
	}
}
