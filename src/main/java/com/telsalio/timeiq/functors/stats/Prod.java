/*
 * Computes the product of all observations in a series and returns it as one scalar. Each typed
 * calculate overload walks every source entry. Entries with a non-negative code are multiplied
 * into the running product and raise the result code to the highest code seen. Entries with a
 * negative code either force the product to zero (when valueForMissing is 0) or lower a tracked
 * minimum code. Too few valid entries give a missing result carrying that minimum code. Both
 * option setters keep valueForMissing and the inherited ignoreMissing flag in step, and copy
 * carries both to the clone.
 */
package com.telsalio.timeiq.functors.stats;

import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractUnarySeriesFunctor;
import com.telsalio.timeiq.functorsupport.FunctorHelper;

import java.util.Properties;

/**
 * Product of values.
 * <p>
 * <dl>
 * <dt>Options</dt><dd>No special options
 * <dt>Missing value options</dt><dd>Values of <var>valueForMissing</var>:<br>
 * <ul>
 * <li> <samp>0</samp></li>
 * <li> <samp>1</samp></li>
 * <li> <samp>missing</samp></li>
 * </ul>
 * </dl>
 * 
 */

public class Prod
	extends AbstractUnarySeriesFunctor
{
    static final long serialVersionUID = 2L;
    
	/**
	 * -1 stands for "missing", while 0 and 1 are the substitute values; getValueForMissing turns
	 * -1 back into "missing".
	 */
	private int valueForMissing = -1;
	{
		// This initializer runs before every constructor body, so by default a single missing
		// entry makes the whole product missing, matching valueForMissing of -1.
		ignoreMissing = false;
	}
	
	public Prod() {}
	public Prod(Properties options)
    {
		super();
		setOptions(options);
	}
	public Prod(TiqView source)
    {
		super(source);
	}
	
	public Prod(
		TiqView source, Properties options)
    {
		super(source);
		setOptions(options);
	}

	public Prod copy(TiqView source)
    {
		Prod clon = new Prod(source);
		// The source-only constructor applies no options, so both fields are copied explicitly to
		// keep the clone's missing-value behaviour.
		clon.valueForMissing = valueForMissing;
		clon.ignoreMissing = ignoreMissing;
		return clon;
	}

	protected void calculate(
		double[] sourceValues, byte[] sourceCodes, 
		double[] resultValues, byte[] resultCodes, boolean correctLag)
    {
		double product = 1.0;
		int count = 0;
		byte resultCode = 0;
		byte minCode = 0;
		int length = sourceCodes.length;

		for (int i = 0; i < length; i++)
        {
			byte sourceCode = sourceCodes[i];
			if (sourceCode < 0)
            {
				// With 0 the product drops to zero, and later valid entries cannot change it.
				// minCode is not updated in that case. With 1 a missing entry is skipped, which is
				// the same as multiplying by 1.
				if (valueForMissing == 0)
                {
					product = 0.0;
				} 
				else if (sourceCode < minCode)
                {
					minCode = sourceCode;
				}
			} 
            else 
            {
				product *= sourceValues[i];
				count++;
				if (sourceCode > resultCode)
                {
					resultCode = sourceCode;
				}
			}			
		}

		// Example: codes {0,0,-1} with values {2,3,x} give count 2. By default the threshold is
		// the length, 3, so the result is NaN with code -1. With valueForMissing 1 the threshold
		// is 1, so the result is 6 with code 0. An empty source gives 1.0 with code 0 when
		// ignoreMissing is false.
		if (count < (ignoreMissing ? 1 : length))
        {
			resultValues[0] = Double.NaN;
			resultCodes[0] = minCode;
		} 
        else 
        {
			resultValues[0] = product;
			resultCodes[0] = resultCode;
		}
	}

	protected void calculate(float[] sourceValues, byte[] sourceCodes,
		float[] resultValues, byte[] resultCodes, boolean correctLag)
    {
		float product = (float)1.0;
		int count = 0;
		byte resultCode = 0;
		byte minCode = 0;
		int length = sourceCodes.length;

		for (int i = 0; i < length; i++)
        {
			byte sourceCode = sourceCodes[i];
			if (sourceCode < 0)
            {
				if (valueForMissing == 0)
                {
					product = 0.0F;
				} 
				else if (sourceCode < minCode)
                {
					minCode = sourceCode;
				}
			} 
            else 
            {
				product *= sourceValues[i];
				count++;
				if (sourceCode > resultCode)
                {
					resultCode = sourceCode;
				}
			}			
		}

		if (count < (ignoreMissing ? 1 : length))
        {
			resultValues[0] = Float.NaN;
			resultCodes[0] = minCode;
		} 
        else 
        {
			resultValues[0] = product;
			resultCodes[0] = resultCode;
		}
	}
	
	protected void calculate(long[] sourceValues, byte[] sourceCodes,
		long[] resultValues, byte[] resultCodes, boolean correctLag)
    {
		long product = 1L;
		int count = 0;
		byte resultCode = 0;
		byte minCode = 0;
		int length = sourceCodes.length;

		for (int i = 0; i < length; i++)
        {
			byte sourceCode = sourceCodes[i];
			if (sourceCode < 0) {
				if (valueForMissing == 0)
                {
					product = 0L;
				} 
				else if (sourceCode < minCode) {
					minCode = sourceCode;
				}
			} 
            else 
            {
				// Long multiplication wraps silently on overflow, and the int overload behaves the
				// same way.
				product *= sourceValues[i];
				count++;
				if (sourceCode > resultCode)
                {
					resultCode = sourceCode;
				}
			}			
		}
	
		if (count < (ignoreMissing ? 1 : length))
        {
			// Integer types have no NaN, so a missing product is written as 0 and only the code
			// marks it missing.
			resultValues[0] = 0L;
			resultCodes[0] = minCode;
		} 
        else 
        {
			resultValues[0] = product;
			resultCodes[0] = resultCode;
		}
	}
	
	protected void calculate(int[] sourceValues, byte[] sourceCodes,
		int[] resultValues, byte[] resultCodes, boolean correctLag)
    {
		int product = 1;
		int count = 0;
		byte resultCode = 0;
		byte minCode = 0;
		int length = sourceCodes.length;

		for (int i = 0; i < length; i++)
        {
			byte sourceCode = sourceCodes[i];
			if (sourceCode < 0)
            {
				if (valueForMissing == 0)
                {
					product = 0;
				} 
				else if (sourceCode < minCode)
                {
					minCode = sourceCode;
				}
			} 
            else 
            {
				product *= sourceValues[i];
				count++;
				if (sourceCode > resultCode)
                {
					resultCode = sourceCode;
				}
			}			
		}

		if (count < (ignoreMissing ? 1 : length))
        {
			resultValues[0] = 0;
			resultCodes[0] = minCode;
		} 
        else
        {
			resultValues[0] = product;
			resultCodes[0] = resultCode;
		}
	}

	/**
	 * Sets the value used in place of missing observations.
	 * It can be valued to <samp>0</samp>, <samp>1</samp> or <samp>missing</samp>.
	 * Default value is <samp>missing</samp>.
	 */ 
	public void setValueForMissing(String valueForMissing_)
    {
		if (valueForMissing_.equals("0")) {
			valueForMissing = 0;
		} else if (valueForMissing_.equals("1")) {
			valueForMissing = 1;
		} else if (valueForMissing_.equals("missing")) {
			valueForMissing = -1;
		} else {
			throw new IllegalArgumentUchkException(this,
				"BadOptionValue", new Object[] {
					valueForMissing_, "valueForMissing" });	
		} 

		// Either substitute value lets partial data still produce a product, so the count
		// threshold drops to one valid entry.
		ignoreMissing = valueForMissing == 0 || valueForMissing == 1;
	
	}
	public String getValueForMissing()
    {
		switch (valueForMissing) {
			case -1:
				return "missing";
			default:
				return "" + valueForMissing;
		}
	}
	public void setOptions(Properties options)
    {
		if (options == null) return;		
		super.setOptions(options);		
		String value;		
		value = options.getProperty("valueForMissing");
		if (value != null)
        {			
			// Parsing is delegated to FunctorHelper here, and ignoreMissing is then derived from
			// the stored value. A null options object returns early and leaves both fields
			// unchanged.
			valueForMissing =
				FunctorHelper.getValueForMissingOption
					(this, value);		
			ignoreMissing = valueForMissing != -1;	
		}	
	}
	
	public Properties getOptions()
    {
		Properties result = super.getOptions();
		// Storing the string form lets the option round-trip through setOptions.
		result.put("valueForMissing", getValueForMissing());
		return result;
	}
	
	protected TiqType getResultTiqType(TiqType sourceType) {
		// Source codes 1 to 3 yield INTEGER, 4 yields LONG, 5 FLOAT and 6 DOUBLE. Any other code
		// gives UNDEFINED.
		switch(sourceType.getCode())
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
		}
		
		return TiqType.UNDEFINED;
	}
	protected TiqClass getResultTiqClass(TiqClass sourceClass)
    {
		// A regular series collapses to one scalar, which is why each calculate writes only index
		// 0 of the result arrays.
		if (sourceClass == TiqClass.REGULAR_SERIES)
        {
			return TiqClass.SCALAR;
		}
		
		return TiqClass.UNDEFINED;	
	}
}
