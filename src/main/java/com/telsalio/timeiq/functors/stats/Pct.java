package com.telsalio.timeiq.functors.stats;

import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractUnarySeriesFunctor;

import java.util.Properties;

/**
 * Percentage difference functor.
 * 
 * <dl>
 * <dt>Options</dt>
 * <dd>No options
 * </dl>
 *
 */
public class Pct
	extends AbstractUnarySeriesFunctor
{
    static final long serialVersionUID = 2L;
    
	public Pct() { }
	public Pct(Properties options)
    {
		super();
		setOptions(options);
	}
	public Pct(TiqView source)
    {
		super(source);
	}
	public Pct(TiqView source, Properties options)
    {
		super(source);
		setOptions(options);
	}

	public Pct copy(TiqView source)
    {
		return new Pct(source);
	}

	/**
	 * Each result compares a point with the one before it, so one earlier point is needed.
	 */
	protected int getFunctorLag() { return 1; }

	/**
	 * Output index j trails input index i by trueLag.
	 */
	protected void calculate(
		double[] sourceValues, byte[] sourceCodes, double[] resultValues, 
		byte[] resultCodes, boolean correctLag)
    {
        int len = sourceCodes.length;
        
        double prevValue = 0.0;
        byte prevCode = 0;
        // Seed prev from the nearest entry before trueLag whose code is not -8. The loop stops at
        // index 0, and if every entry there is coded -8 prev keeps code -8.
        int k = 1;
        do {
        	int index = trueLag-k;
        	prevCode = sourceCodes[index];
        	if ( prevCode != -8) {
        		prevValue = sourceValues[index];
        		break;
        	}
        	++k;
        } while (k <= trueLag); 
        
		for(int i = trueLag, j = 0; i < len; ++i, ++j) {
			
			// A -8 point yields -8 and leaves prev untouched, so the next point is compared with
			// the last non -8 one.
			if (sourceCodes[i] != -8) {			
				
				/* There are following cases when result is MISSING :
				 *   1. old or new value are MISS
				 *   2. old or new value is not positive
				 */
				if ((sourceCodes[i] < 0) || (prevCode < 0)) {
					// A missing result carries the lower of the two codes.
					resultCodes[j] = ((sourceCodes[i] < prevCode) ? sourceCodes[i] : prevCode);
					resultValues[j] = Double.NaN;
				} 
				else if ((sourceValues[i] <= 0) || (prevValue <= 0))
                {
					/* percentage undefined for non-positive values */
					resultCodes[j] = -32;
					resultValues[j] = Double.NaN;
				} 
                else 
                {
					// Example: prev 80 and current 100 give 100 * (1.25 - 1) = 25. The code is the
					// higher of the two.
					resultValues[j] = 100.0 * (sourceValues[i] / prevValue - 1.0);				
					resultCodes[j] = (sourceCodes[i] > prevCode) ? sourceCodes[i] : prevCode;
				} 
			
				// prev advances even when this result was missing or undefined, so a missing point
				// also makes the next result missing.
				prevCode = sourceCodes[i];
				prevValue = sourceValues[i];
			}
            else
            	{
            		resultValues[j] = Double.NaN;	
            		resultCodes[j] = -8;
            	}
		}
	}

	/**
	 * Same rules as the double version, computed in float arithmetic.
	 */
	protected void calculate(
		float[] sourceValues, byte[] sourceCodes, float[] resultValues, 
		byte[] resultCodes, boolean correctLag)
    {
        int len = sourceCodes.length;
        
        float prevValue = 0;
        byte prevCode = 0;
        int k = 1;
        do {
        	int index = trueLag-k;
        	prevCode = sourceCodes[index];
        	if (prevCode != -8) {
        		prevValue = sourceValues[index];
        		break;
        	}
        	++k;
        } while (k <= trueLag);
		
		for(int i = trueLag, j = 0; i < len; ++i, ++j) {
			
			if (sourceCodes[i] != -8) {			
				
				/* There are following cases when result is MISSING :
				 *   1. old or new value are MISS
				 *   2. old or new value is not positive
				 */
				if ((sourceCodes[i] < 0) || (prevCode < 0)) {
					resultCodes[j] = ((sourceCodes[i] < prevCode) ? sourceCodes[i] : prevCode);
					resultValues[j] = Float.NaN;
				} 
				else if ((sourceValues[i] <= 0) || (prevValue <= 0))
 				{
					/* percentage undefined for non-positive values */
					resultCodes[j] = -32;
					resultValues[j] = Float.NaN;
				} 
                else 
                {
					resultValues[j] = 100 * (sourceValues[i] / prevValue - 1);				
					resultCodes[j] = (sourceCodes[i] > prevCode) ? sourceCodes[i] : prevCode;
				} 
                
				prevCode = sourceCodes[i];
				prevValue = sourceValues[i];
			}
            else
            	{
            		resultValues[j] = Float.NaN;	
            		resultCodes[j] = -8;
            	}
		}
	}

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

}
