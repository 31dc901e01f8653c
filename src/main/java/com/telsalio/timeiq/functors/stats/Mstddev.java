/*
 * Computes a moving sample standard deviation over a regular series, with one overload for float
 * samples and one for double, and pairs each output value with a byte flag. Each calculate first
 * squares the valid samples, then walks backward from every output position until span non-missing
 * samples have been seen, adding up the values and their squares. Options (span and trimValue)
 * come from constructors, setters or a Properties object, and the setters call resetChecked after
 * storing a value. checkInfoConsistent requires a span of at least 1 and a zero trimValue, and
 * getResultTiqType and getResultTiqClass state which inputs give which result.
 */
package com.telsalio.timeiq.functors.stats;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractUnaryIgnoreFunctor;

import java.util.Properties;

public class Mstddev
    extends AbstractUnaryIgnoreFunctor
{
	static final long serialVersionUID = 2L;

    /**
     * Number of non-missing samples per window; the default 0 is rejected by checkInfoConsistent,
     * so a usable instance needs a span of at least 1 from a constructor or setSpan.
     */
    private int	span = 0;
	/**
	 * Only 0 gets past setTrimValue and checkInfoConsistent, and calculate never reads it; it is
	 * only carried through copies and options.
	 */
	private float	trimValue = 0;

	//--- Constructors
    public Mstddev() {
    }
    public Mstddev(java.util.Properties p) {
    	setOptions(p);
    }
	public Mstddev(TiqView argView, int span)
	{
		super(argView);
		this.span = span;
    }
	public Mstddev(TiqView argView, int span,
			java.util.Properties p)
	{
		super(argView);
    	setOptions(p);
    	this.span = span;
    }

	/**
	 * Used by copy: the superclass copies its own state from source, and this constructor adds
	 * span and trimValue.
	 */
	Mstddev(TiqView argView, Mstddev source)
	{
		super(argView, source);
		this.span = source.span;
		this.trimValue = source.trimValue;
    }

	//--- Copy function
    public Mstddev copy(TiqView newParent)
	{
          return new Mstddev(newParent, this);
    }

	//--- Options
    public void setSpan(int span) {
        this.span = span;
        resetChecked();
    }
    public int getSpan() {
    	return this.span;
    }

	public void setTrimValue(float trimValue)
	{
		// Any nonzero value throws, and so does NaN, because NaN != 0 is true.
		if (trimValue != 0) {
			Object[] args = { "trimValue", String.valueOf(trimValue) };
			throw new IllegalArgumentUchkException(this, "InvalidValue", args);
		}
		this.trimValue = trimValue;
		resetChecked();
	}
	public float getTrimValue()
	{
		return trimValue;
	}

    public void setOptions (Properties p)
    {
    	if (p != null) {
	        super.setOptions(p);
	        String opt;
	        // get the trim value
	        opt = p.getProperty("trimValue");
	        // new Float throws NumberFormatException on a malformed string, and the parsed value
	        // still goes through the zero-only check in setTrimValue.
	        if (opt != null)	setTrimValue(new Float(opt).floatValue());
    	}
    }

    public Properties getOptions()
    {
        java.util.Properties p = super.getOptions();
        p.put("trimValue", "" + trimValue);
        return p;
    }

	/**
	 * The window reaches span-1 positions before the current one; for example, span 5 gives a lag
	 * of 4.
	 */
	protected int getFunctorLag()	{
		return span - 1;
	}

/*--- Moving sample standard deviation over the last span non-missing samples.
	Flag -8 marks a missing sample, flags >= 0 mark valid samples.
	With partial results more than one valid sample is enough,
	otherwise all span samples must be valid.
*/
  	protected void calculate(
    		double[] sampleStdDev, byte[] sampleFlag,
    		double[] result, byte[] resultFlags, boolean partial)
	{
		int cflag = AgrRate.checkFlag2;

		int len = sampleFlag.length;
		double s1, s2=0;
		int cnt, nnan, nov, nun, i=0;
		byte fmin, fmax, f;

		/* Start out with the squares of the valid samples */
		double sumSet[] = new double[len];
		// The squares are computed once per sample because the backward walks revisit each sample
		// up to span times; entries for samples that are not valid stay 0 and are never added.
		for (i = 0;  i < len;  i++) {
			f = sampleFlag[i];
			if (f >= 0)
				sumSet[i] = sampleStdDev[i]*sampleStdDev[i];
			if (cflag != 0)  break;
		}

		// Output slot crsr - trueLag holds the value for input index crsr, so the first output
		// belongs to input index trueLag.
		for (int crsr = trueLag;  crsr < len; crsr++) {

			byte obsFlag = sampleFlag[crsr];

			// A missing current sample gives NaN flagged -8 without looking at the window.
			if (obsFlag == -8) {
				result[crsr - trueLag] = Double.NaN;
				resultFlags[crsr - trueLag] = obsFlag;
				if (cflag == 0)  continue;
			}

			cnt = nun = nov = nnan = 0;
			fmin = fmax = obsFlag;
			s1 = s2 = 0;

			/* walk back until span non-missing samples have been seen */
			for (int j = 0 ; nnan < span && j <= crsr; j++) {
				// Example with span 2 and flags 0, -8, 0 at indices 1, 2, 3 and crsr 3: index 3
				// counts, index 2 is skipped as missing, index 1 counts, and the walk ends with
				// cnt 2. The walk also stops at index 0, so early positions can see fewer samples.
				i = crsr - j;
				f = sampleFlag[i];
				if (f >= 0) {
					s1 += sampleStdDev[i];
                    s2 += sumSet[i];
                    if (f > fmax)  fmax = f;
                    cnt++;
                    nnan++;
                    if (cflag == 0)  continue;
                }
				/* flags < 0 other than missing still count toward the span */
				if (f != -8) {
					// A negative flag other than -8 takes up a window slot without adding a value,
					// so cnt falls short of span, and fmin keeps the lowest such flag.
					if (f < fmin) fmin = f;
					nnan++;
                }
				if (cflag != 0)  break;
            }
			// cnt never exceeds span, so without partial only a full window of span valid samples
			// passes, while with partial two valid samples are enough. With span 1, one sample
			// passes, and the divisor cnt-1 is 0, so the result is NaN flagged -32.
			if (cnt <= (partial? 1: span - 1))	{
				result[crsr - trueLag] = Double.NaN;
				resultFlags[crsr - trueLag] = fmin;
				if (cflag == 0)  continue;
				}
			/* The sample standard deviation sqrt((s2-s1*s1/cnt)/(cnt-1)) */
			result[crsr - trueLag] = Math.sqrt(( s2 - s1*s1/cnt ) / (cnt-1));
			// Worked example: values 2, 4, 6 give s1 = 12 and s2 = 56, so (56 - 144/3)/2 = 4 and
			// the result is 2. A NaN here, from a NaN input or from a variance pushed slightly
			// below zero by rounding, is flagged -32; otherwise the result takes the highest flag
			// in the window.
			if (Double.isNaN(result[crsr - trueLag])) {
				resultFlags[crsr - trueLag] = -32;
				if (cflag != 0)
					resultFlags[crsr - trueLag] = fmax;
				}
			else	resultFlags[crsr - trueLag] = fmax;
			if (cflag != 0)  break;
			}
		return;
		}



	protected void calculate(
    		float[] sampleStdDev, byte[] sampleFlag,
    		float[] result, byte[] resultFlags, boolean partial)
	{
		// Same algorithm as the double overload, but the float samples are summed and squared in
		// double and only the final square root is narrowed to float.
		int cflag = AgrRate.checkFlag2;

		int len = sampleFlag.length;
		double s1, s2=0;
		int cnt, nnan, nov, nun, i=0;
		byte fmin, fmax, f;

		/* Start out with the squares of the valid samples */
		double sumSet[] = new double[len];
		for (i = 0;  i < len;  i++) {
			f = sampleFlag[i];
			if (f >= 0)
				sumSet[i] = (double)sampleStdDev[i]*(double)sampleStdDev[i];
			if (cflag != 0)  break;
		}

		for (int crsr = trueLag;  crsr < len; crsr++) {

			byte obsFlag = sampleFlag[crsr];

			if (obsFlag == -8) {
				result[crsr - trueLag] = Float.NaN;
				resultFlags[crsr - trueLag] = obsFlag;
				if (cflag == 0)  continue;
			}

			cnt = nun = nov = nnan = 0;
			fmin = fmax = obsFlag;
			s1 = s2 = 0;

			/* walk back until span non-missing samples have been seen */
			for (int j = 0 ; nnan < span && j <= crsr; j++) {
				i = crsr - j;
				f = sampleFlag[i];
				if (f >= 0) {
					s1 += sampleStdDev[i];
                    s2 += sumSet[i];
                    if (f > fmax)  fmax = f;
                    cnt++;
                    nnan++;
                    if (cflag == 0)  continue;
                }
				/* flags < 0 other than missing still count toward the span */
				if (f != -8) {
					if (f < fmin) fmin = f;
					nnan++;
                }
				if (cflag != 0)  break;
            }
			// Together with the next test, this gives the same acceptance rule as the double
			// overload: partial needs at least two valid samples, and otherwise exactly span are
			// required.
			if (cnt <= 1 && partial)	{
				result[crsr - trueLag] = Float.NaN;
				resultFlags[crsr - trueLag] = fmin;
				if (cflag == 0)  continue;
				}
			if (partial || cnt == span)	{
				/* The sample standard deviation sqrt((s2-s1*s1/cnt)/(cnt-1)) */
				result[crsr - trueLag] = (float) Math.sqrt(( s2 - s1*s1/cnt ) / (cnt-1));
				if (Float.isNaN(result[crsr - trueLag])) {
					resultFlags[crsr - trueLag] = -32;
					// The continue skips the fmax assignment below, so the -32 flag is kept.
					if (cflag == 0)  continue;
					}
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



	/*--- Type inspection ---*/

	//--- Result scalar type dependent on source type
    protected TiqType getResultTiqType(TiqType sourceType)
    {
        // Codes that Msum maps to INTEGER or FLOAT results give FLOAT here, and codes it maps to
        // LONG or DOUBLE give DOUBLE; code 7, which Msum maps to STRING, is UNDEFINED here.
        switch (sourceType.getCode())
        {
	        case 1:
	        case 2:
	        case 3:
	        case 5:
	    		return TiqType.FLOAT;

	        case 4:
	        case 6:
	    		return TiqType.DOUBLE;

	        default:
		        return TiqType.UNDEFINED;
        }
    }

    protected TiqClass getResultTiqClass(TiqClass sourceClass)
    {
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

        // With span 0 the lag would be -1 and the backward walk would never run, because nnan <
        // span is false from the start.
        if (span < 1)
        {
			Object[] args = { "span", String.valueOf(span) };
			throw new FunctorConsistencyChkException(this, "InvalidValue", args);
        }
        if (trimValue != 0) {
			Object[] args = { "trimValue", String.valueOf(trimValue) };
			throw new FunctorConsistencyChkException(this, "InvalidValue", args);
        }
	}
}
