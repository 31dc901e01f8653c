/*
 * Computes a moving sum over a regular series: for each position it walks backward from the
 * current sample, adding up to span non-missing samples, and writes the sum with a byte flag.
 * There is one calculate overload per sample type; strings are joined in time order instead of
 * added, and rejected outputs are NaN for float and double, 0 for int and long, and the empty
 * string for strings. The ignoreAddition option is stored in the inherited ignoreMissing field,
 * which each constructor sets to false ahead of any setOptions call. getResultTiqType gives each
 * source code its matching result type, and checkInfoConsistent requires a span of at least 1.
 */
package com.telsalio.timeiq.functors.stats;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractUnarySeriesFunctor;
import com.telsalio.timeiq.functorsupport.FunctorHelper;

import java.util.Properties;

public class Msum extends AbstractUnarySeriesFunctor
{
	static final long serialVersionUID = 2L;

	/**
	 * Number of non-missing samples per window; the default 0 fails checkInfoConsistent.
	 */
	private int	span = 0;

    public Msum() {
    	ignoreMissing = false;
    }
    public Msum(java.util.Properties p) {
    	// ignoreMissing is set before setOptions, so an ignoreAddition property can override it.
    	ignoreMissing = false;
    	setOptions(p);
    }
	public Msum(TiqView argView, int span)
	{
		super(argView);
		this.span = span;
		ignoreMissing = false;
    }
	public Msum(TiqView argView, int span,
			java.util.Properties p)
	{
		super(argView);
    	this.span = span;
		ignoreMissing = false;
    	setOptions(p);
    }

	public Msum copy(TiqView newParent)
	{
		// The copy is rebuilt from span and the ignoreAddition setting rather than through a copy
		// constructor.
		Msum c = new Msum(newParent, span);
		c.ignoreMissing = ignoreMissing;
		return c;
    }

    public void setSpan(int span)
    {
	    // Only a changed span calls resetChecked; setting the same value does nothing.
	    if (span != this.span)
	    {
	        this.span = span;
			resetChecked();
		}
    }

    public int getSpan()
    {
    	return this.span;
    }

	protected int getFunctorLag()	{ return span - 1; }

    public void setOptions (java.util.Properties p)
    {
    	if (p != null) {
			super.setOptions(p);
	        // The option key is ignoreAddition, but the value goes into the ignoreMissing field;
	        // the current value is passed as the last argument to getBooleanOption.
	        ignoreMissing = FunctorHelper.getBooleanOption(this, p,
	        		"ignoreAddition", ignoreMissing);
    		}
    	}

    public java.util.Properties getOptions()
    {
        java.util.Properties p = super.getOptions();
        // Written back as the string true or false under the same key that setOptions reads.
        p.put("ignoreAddition", ignoreMissing ? "true" : "false");
        return p;
        }

    public void setIgnoreAddition(boolean ignoreAddition)
    {
        // As with setSpan, only an actual change calls resetChecked.
        if (ignoreAddition != ignoreMissing)
        {
            this.ignoreMissing = ignoreAddition;
            resetChecked();
        }
    }

    public boolean getIgnoreAddition() {
      return ignoreMissing;
    }


	/* Moving sum over the last span non-missing samples; strings are concatenated.
	   Flag -8 marks a missing sample, flags >= 0 mark valid samples. */
	protected void calculate(
    		String[] sampleStr, byte[] sampleFlag, String[] result, byte[] resultFlags, boolean partial)
	{
		int cflag = AgrRate.checkFlag2;

		int len = sampleFlag.length;

		String sum;
		byte fmin, fmax;

		// Output slot crsr - trueLag holds the value for input index crsr.
		for (int crsr = trueLag;  crsr < len; crsr++) {

			byte obsFlag = sampleFlag[crsr];

			// A missing current sample gives an empty string flagged -8 without walking the
			// window.
			if (obsFlag == -8) {
				result[crsr - trueLag] = "";
				resultFlags[crsr - trueLag] = obsFlag;
				if (cflag == 0)  continue;
			}

			int cnt = 0;
			int nnan = 0;
			sum = "";
			fmin = fmax = obsFlag;

			/* walk back until span non-missing samples have been seen */
			for (int j = 0 , i = 0; nnan < span && j <= crsr; j++) {
				i = crsr - j;
				if (sampleFlag[i] >= 0) {
					// Prepending keeps the text in time order: for span 3 and valid samples a, b,
					// c at indices crsr-2 to crsr, the result is abc.
					sum = sampleStr[i]+sum;
                    int f = sampleFlag[i];
                    if (f > fmax)  fmax = (byte)f;
                    cnt++;
                    nnan++;
                    if (cflag == 0)  continue;
                }
				/* flags < 0 other than missing still count toward the span */
				if (sampleFlag[i] != -8) {
					// A negative flag other than -8 takes up a window slot without adding text,
					// and fmin keeps the lowest such flag.
					int f = sampleFlag[i];
					if (f < fmin) fmin = (byte)f;
					nnan++;
                }
				if (cflag != 0)  break;
            }
			// With partial, a window with no valid samples gives an empty string and the lowest
			// flag, while a single valid sample is enough for a result.
			if (cnt == 0 && partial)	{
				result[crsr - trueLag] = "";
				resultFlags[crsr - trueLag] = fmin;
				if (cflag == 0)  continue;
				}
			// Without partial, the window must hold exactly span valid samples, so a slot taken by
			// a negative non-missing flag, or a walk that reaches index 0 first, gives an empty
			// string with fmin.
			if (partial || cnt == span)	{
				result[crsr - trueLag] = sum;
				resultFlags[crsr - trueLag] = fmax;
				if (cflag != 0) {
					result[crsr - trueLag] = "";
					resultFlags[crsr - trueLag] = fmin;
					}
				}
			else {
				result[crsr - trueLag] = "";
				resultFlags[crsr - trueLag] = fmin;
				}
			if (cflag != 0)  break;
			}
		return;
		}




	protected void calculate(
    		double[] sampleStdDev, byte[] sampleFlag,
    		double[] result, byte[] resultFlags, boolean partial)
	{
		int cflag = AgrRate.checkFlag2;

		int len = sampleFlag.length;
		double s1;
		byte fmin, fmax;

		// Same walk as the string overload, with the values added. Example: span 2, values 5, 1,
		// x, 2 with flags 0, 0, -8, 0 and crsr 3 give 2 + 1 = 3, because the missing index 2 is
		// skipped.
		for (int crsr = trueLag;  crsr < len; crsr++) {

			byte obsFlag = sampleFlag[crsr];

			if (obsFlag == -8) {
				result[crsr - trueLag] = Double.NaN;
				resultFlags[crsr - trueLag] = obsFlag;
				if (cflag == 0)  continue;
			}

			int cnt = 0;
			int nnan = 0;
			fmin = fmax = obsFlag;
			s1 = 0;

			/* walk back until span non-missing samples have been seen */
			for (int j = 0 , i = 0; nnan < span && j <= crsr; j++) {
				i = crsr - j;
				if (sampleFlag[i] >= 0) {
					s1 += sampleStdDev[i];
                    int f = sampleFlag[i];
                    if (f > fmax)  fmax = (byte)f;
                    cnt++;
                    nnan++;
                    if (cflag == 0)  continue;
                }
				/* flags < 0 other than missing still count toward the span */
				if (sampleFlag[i] != -8) {
					int f = sampleFlag[i];
					if (f < fmin) fmin = (byte)f;
					nnan++;
                }
				if (cflag != 0)  break;
            }
			if (cnt == 0 && partial)	{
				result[crsr - trueLag] = Double.NaN;
				resultFlags[crsr - trueLag] = fmin;
				if (cflag == 0)  continue;
				}
			if (partial || cnt == span)	{
				result[crsr - trueLag] = s1;
				resultFlags[crsr - trueLag] = fmax;
				if (cflag != 0) {
					result[crsr - trueLag] = Double.NaN;
					resultFlags[crsr - trueLag] = fmin;
					}
				}
			else {
				result[crsr - trueLag] = Double.NaN;
				resultFlags[crsr - trueLag] = fmin;
				}
			if (cflag != 0)  break;
			}
		return;
		}



	protected void calculate(
    		float[] sampleStdDev, byte[] sampleFlag,
    		float[] result, byte[] resultFlags, boolean partial)
	{
		int cflag = AgrRate.checkFlag2;

		int len = sampleFlag.length;
		// The running sum is a float, so rounding builds up at float precision, unlike the float
		// overload of Mstddev, which sums in double.
		float s1;
		byte fmin, fmax;

		for (int crsr = trueLag;  crsr < len; crsr++) {

			byte obsFlag = sampleFlag[crsr];

			if (obsFlag == -8) {
				result[crsr - trueLag] = Float.NaN;
				resultFlags[crsr - trueLag] = obsFlag;
				if (cflag == 0)  continue;
			}

			int cnt = 0;
			int nnan = 0;
			fmin = fmax = obsFlag;
			s1 = 0;

			/* walk back until span non-missing samples have been seen */
			for (int j = 0 , i = 0; nnan < span && j <= crsr; j++) {
				i = crsr - j;
				if (sampleFlag[i] >= 0) {
					s1 += sampleStdDev[i];
                    int f = sampleFlag[i];
                    if (f > fmax)  fmax = (byte)f;
                    cnt++;
                    nnan++;
                    if (cflag == 0)  continue;
                }
				/* flags < 0 other than missing still count toward the span */
				if (sampleFlag[i] != -8) {
					int f = sampleFlag[i];
					if (f < fmin) fmin = (byte)f;
					nnan++;
                }
				if (cflag != 0)  break;
            }
			if (cnt == 0 && partial)	{
				result[crsr - trueLag] = Float.NaN;
				resultFlags[crsr - trueLag] = fmin;
				if (cflag == 0)  continue;
				}
			if (partial || cnt == span)	{
				result[crsr - trueLag] = s1;
				resultFlags[crsr - trueLag] = fmax;
				if (cflag != 0) {
					result[crsr - trueLag] = Float.NaN;
					resultFlags[crsr - trueLag] = fmin;
					}
				}
			else {
				result[crsr - trueLag] = Float.NaN;
				resultFlags[crsr - trueLag] = fmin;
				}
			if (cflag != 0)  break;
			}
		return;
		}

	protected void calculate(
    		long[] sampleLong, byte[] sampleFlag,
    		long[] result, byte[] resultFlags, boolean partial)
	{
		int cflag = AgrRate.checkFlag2;

		int len = sampleFlag.length;
		// Missing and rejected outputs are 0, so only the flag tells them apart from a real zero
		// sum.
		long s1;
		byte fmin, fmax;

		for (int crsr = trueLag;  crsr < len; crsr++) {

			byte obsFlag = sampleFlag[crsr];

			if (obsFlag == -8) {
				result[crsr - trueLag] = 0;
				resultFlags[crsr - trueLag] = obsFlag;
				if (cflag == 0)  continue;
			}

			int cnt = 0;
			int nnan = 0;
			fmin = fmax = obsFlag;
			s1 = 0;

			/* walk back until span non-missing samples have been seen */
			for (int j = 0 , i = 0; nnan < span && j <= crsr; j++) {
				i = crsr - j;
				if (sampleFlag[i] >= 0) {
					// Long addition wraps around on overflow under Java arithmetic, and the flag
					// does not show it.
					s1 += sampleLong[i];
                    int f = sampleFlag[i];
                    if (f > fmax)  fmax = (byte)f;
                    cnt++;
                    nnan++;
                    if (cflag == 0)  continue;
                }
				/* flags < 0 other than missing still count toward the span */
				if (sampleFlag[i] != -8) {
					int f = sampleFlag[i];
					if (f < fmin) fmin = (byte)f;
					nnan++;
                }
				if (cflag != 0)  break;
            }
			if (cnt == 0 && partial)	{
				result[crsr - trueLag] = 0;
				resultFlags[crsr - trueLag] = fmin;
				if (cflag == 0)  continue;
				}
		    if (partial || cnt == span)	{
		    	result[crsr - trueLag] = s1;
		    	resultFlags[crsr - trueLag] = fmax;
		    	if (cflag != 0) {
		    		result[crsr - trueLag] = 0;
		    		resultFlags[crsr - trueLag] = fmin;
		    		}
		    	}
				else {
					result[crsr - trueLag] = 0;
					resultFlags[crsr - trueLag] = fmin;
					}
			if (cflag != 0)  break;
				}
			return;
		}


	protected void calculate(
    		int[] sampleInt, byte[] sampleFlag,
    		int[] result, byte[] resultFlags, boolean partial)
	{
		int cflag = AgrRate.checkFlag2;

		int len = sampleFlag.length;
		// s1 is an int, so a window sum beyond int range wraps around under Java arithmetic.
		int s1;
		byte fmin, fmax;

		for (int crsr = trueLag;  crsr < len; crsr++) {

			byte obsFlag = sampleFlag[crsr];

			if (obsFlag == -8) {
				result[crsr - trueLag] = 0;
				resultFlags[crsr - trueLag] = obsFlag;
				if (cflag == 0)  continue;
			}

			int cnt = 0;
			int nnan = 0;
			fmin = fmax = obsFlag;
			s1 = 0;

			/* walk back until span non-missing samples have been seen */
			for (int j = 0 , i = 0; nnan < span && j <= crsr; j++) {
				i = crsr - j;
				if (sampleFlag[i] >= 0) {
					s1 += sampleInt[i];
                    int f = sampleFlag[i];
                    if (f > fmax)  fmax = (byte)f;
                    cnt++;
                    nnan++;
                    if (cflag == 0)  continue;
                }
				/* flags < 0 other than missing still count toward the span */
				if (sampleFlag[i] != -8) {
					int f = sampleFlag[i];
					if (f < fmin) fmin = (byte)f;
					nnan++;
                }
				if (cflag != 0)  break;
            }
			if (cnt == 0 && partial)	{
				result[crsr - trueLag] = 0;
				resultFlags[crsr - trueLag] = fmin;
				if (cflag == 0)  continue;
				}
		    if (partial || cnt == span)	{
		    	result[crsr - trueLag] = s1;
		    	resultFlags[crsr - trueLag] = fmax;
		    	if (cflag != 0) {
		    		result[crsr - trueLag] = 0;
		    		resultFlags[crsr - trueLag] = fmin;
		    		}
		    	}
				else {
					result[crsr - trueLag] = 0;
					resultFlags[crsr - trueLag] = fmin;
					}
			if (cflag != 0)  break;
				}
			return;
		}



	/*--- Type inspection ---*/

	//--- Result scalar type dependent on source type
    protected TiqType getResultTiqType(TiqType sourceType)
    {
        // Codes 1 to 3 give INTEGER, 4 gives LONG, 5 FLOAT, 6 DOUBLE and 7 STRING, which line up
        // with the int, long, float, double and String overloads; any other code gives UNDEFINED.
        switch (sourceType.getCode())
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

	        case 7:
	    		return TiqType.STRING;

	        default:
		        return TiqType.UNDEFINED;
        }
    }

    protected TiqClass getResultTiqClass(TiqClass sourceClass)
    {
        // Only a regular series source is accepted, and every other class gives UNDEFINED.
        if (sourceClass == TiqClass.REGULAR_SERIES)
        	return TiqClass.REGULAR_SERIES;
        else
        	return TiqClass.UNDEFINED;
    }

	/*--- Consistency checking ---*/
    protected void checkInfoConsistent(TimeScaling timeScaling)
        throws FunctorConsistencyChkException
    {
		super.checkInfoConsistent(timeScaling);

        // With span 0 the backward walk never runs, because nnan < span is false from the start,
        // and the lag would be -1.
        if (span < 1)
        {
			Object[] args = { "span", Integer.toString(span) };
			throw new FunctorConsistencyChkException(this, "InvalidValue", args);
        }
	}
}
