package com.telsalio.timeiq.functors.stats;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractUnaryIgnoreFunctor;

import java.util.Properties;

/**
 * Moving variance functor.
 * 
 * <dl>
 * <dt>Parameters</dt>
 * <dd><code>span</code> number of periods the variance is taken over
 * <dt>Options</dt>
 * <dd><code>trimValue</code> only 0 is accepted
 * </dl>
 *
 */
public class Mvar 
	extends AbstractUnaryIgnoreFunctor
{
    static final long serialVersionUID = 2L;
    
	/**
	 * Zero until set. checkInfoConsistent rejects values below 1, and getFunctorLag returns
	 * span-1.
	 */
	private int span = 0;
    private float trimValue = 0;

	public Mvar() { }
	public Mvar(Properties options)
    {
		super();
		setOptions(options);
	}
	public Mvar(TiqView source, int span)
    {
		super(source);
		this.span = span;
	}

	public Mvar(TiqView source, int span, Properties options)
    {
		super(source);
		setOptions(options);
		this.span = span;
	}
	Mvar(TiqView source, Mvar template)
    {
		super(source, template);
		this.span = template.span;
        this.trimValue = template.trimValue;
	}

	public Mvar copy(TiqView source)
    {
		return new Mvar(source, this);
	}

	/**
	 * Sets the <var>span</var> parameter.
	 */
	public void setSpan(int span)
    {
		this.span = span;
		resetChecked();
	}

	/**
	 * Returns the <var>span</var> parameter.
	 */
	public int getSpan()
    {
		return span;
	}
    public void setTrimValue(float trimValue)
    {
        // Only 0 is accepted. Any other value throws here, and checkInfoConsistent repeats the
        // test.
        if (trimValue != 0)
        {
            throw new IllegalArgumentUchkException(this, "InvalidValue",
                new Object[] { "trimValue", "" + trimValue });
        }
        this.trimValue = trimValue;
		resetChecked();
    }
	public float getTrimValue()
    {
		return trimValue;
	}

	public void setOptions(Properties options)
    {
        // A null Properties is ignored entirely, superclass options included. A non-numeric
        // trimValue fails in the Float parse before setTrimValue sees it.
        if (options != null)
        {
            super.setOptions(options);
            String value = options.getProperty("trimValue");
            if (null != value)
            {
                setTrimValue(new Float(value));
            }
        }
	}
    public Properties getOptions()
    {
        Properties properties = super.getOptions();
        properties.put("trimValue", "" + trimValue);
        return properties;
    }
	/**
	 * A window of span points ends at the current point, so span-1 earlier points are needed; span
	 * 5 gives lag 4.
	 */
	protected int getFunctorLag() { return span-1; }
	
	/**
	 * Output index j trails input index i by trueLag. Only codes of 0 or above mark usable
	 * observations that enter the sums.
	 */
	protected void calculate(double[] sourceValues, byte[] sourceCodes,
		double[] resultValues, byte[] resultCodes, boolean correctLag)
    {		
        // Calculate squares
		int size = sourceCodes.length;
        // Squares are taken once per point so that overlapping windows reuse them. Entries with
        // negative codes stay 0 and are never read.
        double[] squared = new double[size];
		for (int i = 0; i < size; i++)
        {
			byte sourceCode = sourceCodes[i];
			if (sourceCode >= 0)
            {
				double sourceValue = sourceValues[i];
                squared[i] = sourceValue * sourceValue;
			}
		}

		double sum, summ_sq;
		int len;

        for (int i = trueLag, j = 0; i < size; i++, j++)
        {
            byte sourceCode = sourceCodes[i];
            // A -8 point yields a -8 result without looking back.
            if (sourceCode == -8)
            {
                resultValues[j] = Double.NaN;
                resultCodes[j] = -8;
                continue;
            }
            // Both codes are seeded with the current point's code. resultCode then rises to the
            // highest usable code, and minCode falls to the lowest other negative code met.
            byte resultCode = sourceCode, minCode = sourceCode;
            summ_sq = sum = len = 0;

            // Walk back until span observations are seen; begin-of-data points are skipped
            for (int k = 0, counted = 0; counted < span && k <= i; k++)
            {
                // -8 entries advance k without being counted, so the window reaches further back
                // past them. The walk stops at index 0, and then fewer than span slots are filled.
                int index = i-k;
                sourceCode = sourceCodes[index];
                if (sourceCode >= 0) {
                    sum += sourceValues[index];
                    summ_sq += squared[index];
                    if (sourceCode > resultCode)
                    {
                        // TiqCode = max(source codes).
                        resultCode = sourceCode;
                    }
                    ++len;
                    ++counted;
                }
                else if (sourceCode != -8)
                {
                    // Other negative codes fill a window slot without adding to the sums. The
                    // lowest of them is kept for a missing result.
                    if (sourceCode < minCode)
                    {
                        minCode = sourceCode;
                    }
                    ++counted;
                }
            }

            // With correctLag, any window holding two or more usable points yields a variance;
            // without it, all span slots must be usable. Example: values 1, 2, 3 give sum 6 and
            // squares 14, so (14 - 36/3)/2 = 1.
            if ((len <= 1) && correctLag)
            {
                resultValues[j] = Double.NaN;
                resultCodes[j] = minCode;
            } 
            else if (correctLag || (len == span))
            {
                /*
                 * - "div by len-1" gives the unbiased sample variance
                 */
                resultValues[j] = ((summ_sq-(sum*sum/len))/(len-1));
                resultCodes[j] = resultCode;
            } 
            else
            {
                resultValues[j] = Double.NaN;
                resultCodes[j] = minCode;
            }
		}
	}

	/**
	 * Same rules as the double version. Squares and sums are held in double, and only the final
	 * variance is narrowed to float.
	 */
	protected void calculate(float[] sourceValues, byte[] sourceCodes,
		float[] resultValues, byte[] resultCodes, boolean correctLag)
    {		
		// Calculate squares
		int size = sourceCodes.length;
        double[] squared = new double[size];
		for (int i = 0; i < size; i++)
        {
			byte sourceCode = sourceCodes[i];
			if (sourceCode >= 0)
            {
                double sourceValue = sourceValues[i];
				squared[i] = sourceValue * sourceValue;
			}
		}

		double sum, summ_sq;
		int len;
        
        for (int i = trueLag, j = 0; i < size; i++, j++)
        {
            byte sourceCode = sourceCodes[i];
			
			if (sourceCode == -8) {
				resultValues[j] = Float.NaN; 
				resultCodes[j] = -8;
				continue;
			}
			byte resultCode = sourceCode, minCode = sourceCode;
			summ_sq = sum = len = 0;
	
			// Walk back until span observations are seen; begin-of-data points are skipped
			for (int k = 0, counted = 0; counted < span && k <= i; k++)
            {
				int index = i-k;
				sourceCode = sourceCodes[index];
				if (sourceCode >= 0) {
					sum += sourceValues[index];
					summ_sq += squared[index];
					if (sourceCode > resultCode) {
						// TiqCode = max(source codes).
						resultCode = sourceCode;
					}
					++len;
					++counted;
				}
				else if (sourceCode != -8) {
					if (sourceCode < minCode) {
						minCode = sourceCode;
					}
					++counted;
				}
			}
				
			if ((len <= 1) && correctLag)
            {
				resultValues[j] = Float.NaN;
				resultCodes[j] = minCode;
			} else if (correctLag || (len == span)) {				
				/*
				 * - "div by len-1" gives the unbiased sample variance
				 */
				resultValues[j] = (float)((summ_sq-(sum*sum/len))/(len-1));				
				resultCodes[j] = resultCode;
			} else {
				resultValues[j] = Float.NaN;
				resultCodes[j] = minCode;
			}
		}
	}

	/**
	 * Every accepted source type gives a FLOAT or DOUBLE result, never an integral one. Other
	 * codes give UNDEFINED.
	 */
	protected TiqType getResultTiqType(TiqType sourceType) {
		switch(sourceType.getCode()) {
			case 1:
			case 2:
			case 3:
			case 5:
					return TiqType.FLOAT;
			case 4:
			case 6:
				return TiqType.DOUBLE;
		}
		return TiqType.UNDEFINED;
	}
	/**
	 * Only regular series are accepted, and the result keeps that class.
	 */
	protected TiqClass getResultTiqClass(TiqClass sourceClass)
    {
		if (sourceClass == TiqClass.REGULAR_SERIES) {
			return TiqClass.REGULAR_SERIES;
		}
		return TiqClass.UNDEFINED;
	}

	protected void checkInfoConsistent(TimeScaling timeScaling)
		throws FunctorConsistencyChkException
    {
		super.checkInfoConsistent(timeScaling);
		
		// A span below 1 would give a negative lag and a window that never collects a point.
		if (span < 1) {
			throw new FunctorConsistencyChkException(this, "InvalidValue",
				new Object[] { "span", Integer.toString(span) });
		}
        if (trimValue != 0) {
			throw new FunctorConsistencyChkException(this, "InvalidValue",
				new Object[] { "trimValue", Float.toString(trimValue) });
		}
	}

}
