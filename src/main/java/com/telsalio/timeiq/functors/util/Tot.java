/*
 * Reduces a regular series of observations to one scalar, choosing the reduction from a mode code:
 * 5 sums, 6 averages, 4 takes the minimum, 1 and 2 take the first and last element, and any other
 * code takes the maximum. checkInfoConsistent fixes the mode through resolveObserved, which uses
 * the input view's observed code unless forceDefault is set or that code is 0, in which case
 * defaultCode applies. The calculate overloads then read mode, so they rely on that check having
 * run first. Options pass through setOptions and getOptions, and copy uses that pair to carry the
 * settings onto another view.
 */
package com.telsalio.timeiq.functors.util;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractUnaryIgnoreFunctor;
import com.telsalio.timeiq.functorsupport.FunctorHelper;

import java.util.Properties;

public class Tot extends AbstractUnaryIgnoreFunctor
{
	static final long serialVersionUID = 2L;

	// persistent vars
	private int defaultCode;
	/**
	 * When true, defaultCode is used even if the input view reports its own observed code.
	 */
	private boolean forceDefault;
	
	// functor state
	private transient int mode;
	
	public Tot()
	{
		// Code 5 selects the sum branch of calculate whenever the default applies.
		defaultCode = 5; // sum
		forceDefault = false;
		// mode is transient, so a deserialized instance also starts at 0 and must be checked again
		// before calculate.
		mode = 0; // undefined until checked
	}
	
	public Tot(Properties options)
	{
		this();
		// Options are applied after the defaults, so only keys present in options override them.
		setOptions(options);
	}
	
	public Tot(TiqView a)
	{
		super(a);
		
		// The defaults are repeated here because this constructor must call super(a) and so cannot
		// chain to this().
		defaultCode = 5; // sum
		forceDefault = false;
		mode = 0; // undefined until checked
	}
	
	public Tot(TiqView a, Properties options)
	{
		this(a);
		setOptions(options);
	}

	public Tot copy(TiqView a)
	{
		// The clone receives this instance's settings as strings through getOptions and
		// setOptions, bound to view a.
		return new Tot(a, getOptions());
	}
	
	public void setOptions(Properties options)
	{
		// A null options object leaves every setting, including the superclass ones, unchanged.
		if (options != null)
		{
			super.setOptions(options);
			
			String tmp = options.getProperty("defaultObserved");
			if (tmp != null)
			{
				TiqObserved obs = TiqObserved.fromString(tmp);
				// An unparseable value raises BadOptionValue with the offending text and key, and
				// defaultCode keeps its previous value.
				if (obs == null)
				{
					Object[] args = new Object[] {tmp, "defaultObserved"};
					throw new IllegalArgumentUchkException(this, "BadOptionValue", args);
				}
				defaultCode = obs.getCode();
			}
			// The current forceDefault is passed as the fallback, so an absent key keeps the
			// existing flag.
			forceDefault = FunctorHelper.getBooleanOption(this, options, "forceDefaultObserved", forceDefault);
		}
	}
	
	public Properties getOptions()
	{
		Properties out = super.getOptions();
		// Written back as strings so that a copy built from these options restores the same
		// default and force flag.
		out.put("defaultObserved", TiqObserved.fromCode(defaultCode).toString());
		out.put("forceDefaultObserved", forceDefault? "true" : "false");
		return out;
	}
	
	public void setDefaultObserved(TiqObserved obs)
	{
		defaultCode = obs.getCode();
		// Calls resetChecked because mode was resolved from the old default and is only recomputed
		// by checkInfoConsistent.
		resetChecked();
	}
	
	public TiqObserved getDefaultObserved()
	{
		return TiqObserved.fromCode(defaultCode);
	}
	
	public void setForceDefaultObserved(boolean f)
	{
		forceDefault = f;
		resetChecked();
	}
	
	public boolean getForceDefaultObserved()
	{
		return forceDefault;
	}
	
//	-----------------------------------------------------------------
	
	protected void calculate(double[] srcData, byte[] srcStatuses, double[] dstData, byte[] dstStatuses, boolean check)
	{
		final boolean DEBUG = TimeScale.debugFlag != 0;
		// n comes from the status array; srcData is read at the same indexes, so it must be at
		// least as long.
		final int n = srcStatuses.length;
		
		double tot = 0.0;
		int count = 0;
		byte maxSeverity = 0;
		// minStatus only ever moves below 0, so it ends as the most negative status seen, or 0
		// when none is negative.
		byte minStatus = 0;
		
		// Statuses at or above angle count as usable values; negative statuses are skipped by
		// every aggregate and only feed minStatus.
		final int angle = 0;
		final double missing = Double.NaN;
		final double max = Double.MAX_VALUE;
		
		switch (mode)
		{
			case 5: // sum
				for (int k = 0; k < n; k++)
				{
					if (srcStatuses[k] >= angle)
					{
						count++;
						tot += srcData[k];
						if (srcStatuses[k] > maxSeverity)
						{
							maxSeverity = srcStatuses[k]; 
							// With debug off, the continue skips the minStatus test, which a
							// status of 0 or more could never pass anyway.
							if (!DEBUG)
								continue;
						}
					}
					if (srcStatuses[k] < minStatus)
						minStatus = srcStatuses[k];
				}
				break;
			
			case 6: // average
								
				for (int k = 0; k < n; k++)
				{
					if (srcStatuses[k] >= angle)
					{
						count++;
						tot += srcData[k];
						if (srcStatuses[k] > maxSeverity)
						{
							maxSeverity = srcStatuses[k]; 
							if (!DEBUG)
								continue;
						}
					}
					if (srcStatuses[k] < minStatus)
						minStatus = srcStatuses[k];
				}
				break;
			
			// Reached for every mode other than 1, 2, 4, 5 and 6, not only for a maximum code.
			default: // maximum
				// The maximum starts at -MAX_VALUE, so any larger usable value replaces it; NaN
				// data never does, since a comparison with NaN is false.
				tot = -max;
				for (int k = 0; k < n; k++)
				{
					if (srcStatuses[k] >= angle)
					{
						count++;
						
						if (srcData[k] > tot)
							tot = srcData[k];
						
						if (srcStatuses[k] > maxSeverity)
						{
							maxSeverity = srcStatuses[k]; 
							if (!DEBUG)
								continue;
						}
					}
					if (srcStatuses[k] < minStatus)
						minStatus = srcStatuses[k];
				}
				break;
                
			case 4: // minimum
				// The minimum starts at MAX_VALUE; when check is true and no value is usable, the
				// count test below writes missing instead of this seed.
				tot = max;
				for (int k = 0; k < n; k++)
				{
					if (srcStatuses[k] >= angle)
					{
						count++;
						
						if (srcData[k] < tot)
							tot = srcData[k];
						
						if (srcStatuses[k] > maxSeverity)
						{
							maxSeverity = srcStatuses[k]; 
							if (!DEBUG)
								continue;
						}
					}
					if (srcStatuses[k] < minStatus)
						minStatus = srcStatuses[k];
				}
				break;

			case 1: // first observation
				// First and last copy the element and its status as they are, even when that
				// status is negative, and need n of at least 1.
				dstData[0] = srcData[0];
				dstStatuses[0] = srcStatuses[0];
                return;
                
			case 2: // last observation
				dstData[0] = srcData[n - 1];
				dstStatuses[0] = srcStatuses[n - 1];
				return;
		}
		
		// With check true, one usable value is enough; with check false, all n must be usable. For
		// statuses {0, -96, 2}, count is 2: check true yields the aggregate with status 2, check
		// false yields missing with status -96.
		if (count < (check? 1 : n)) // at least one non-errorneous value is present
		{
			dstData[0] = missing;
			dstStatuses[0] = minStatus;
			if (!DEBUG)
			    return;
		}
		
		switch (mode)
		{
			case 6: // average
				// The divisor is the count of usable values, not n, so skipped elements do not
				// lower the average: {4, skipped, 8} averages to 6.
				dstData[0] = tot / count;
				if (DEBUG)
				    dstData[0] = tot;
				break;
                
			default:
				dstData[0] = tot;
		}
		// The result carries the highest usable status, which is 0 when all usable statuses are 0.
		dstStatuses[0] = maxSeverity;
	}
	
	/**
	 * Same reduction as the double overload in float arithmetic, with NaN for missing and plus or
	 * minus Float.MAX_VALUE as the minimum and maximum seeds.
	 */
	protected void calculate(float[] srcData, byte[] srcStatuses, float[] dstData, byte[] dstStatuses, boolean check)
	{
		final boolean DEBUG = TimeScale.debugFlag != 0;
		final int n = srcStatuses.length;
		
		float tot = 0;
		int count = 0;
		byte maxSeverity = 0;
		byte minStatus = 0;
		
		final int angle = 0;
		final float missing = Float.NaN;
		final float max = Float.MAX_VALUE;
		
		switch (mode)
		{
			case 5: // sum
				for (int k = 0; k < n; k++)
				{
					if (srcStatuses[k] >= angle)
					{
						count++;
						// Float accumulation rounds on large sums; adding 1 to 16777216f leaves it
						// unchanged.
						tot += srcData[k];
						if (srcStatuses[k] > maxSeverity)
						{
							maxSeverity = srcStatuses[k]; 
							if (!DEBUG)
								continue;
						}
					}
					if (srcStatuses[k] < minStatus)
						minStatus = srcStatuses[k];
				}
				break;
			
			case 6: // average
								
				for (int k = 0; k < n; k++)
				{
					if (srcStatuses[k] >= angle)
					{
						count++;
						tot += srcData[k];
						if (srcStatuses[k] > maxSeverity)
						{
							maxSeverity = srcStatuses[k]; 
							if (!DEBUG)
								continue;
						}
					}
					if (srcStatuses[k] < minStatus)
						minStatus = srcStatuses[k];
				}
				break;
			
			default: // maximum
				tot = -max;
				for (int k = 0; k < n; k++)
				{
					if (srcStatuses[k] >= angle)
					{
						count++;
						
						if (srcData[k] > tot)
							tot = srcData[k];
						
						if (srcStatuses[k] > maxSeverity)
						{
							maxSeverity = srcStatuses[k]; 
							if (!DEBUG)
								continue;
						}
					}
					if (srcStatuses[k] < minStatus)
						minStatus = srcStatuses[k];
				}
				break;
                
			case 4: // minimum
				tot = max;
				for (int k = 0; k < n; k++)
				{
					if (srcStatuses[k] >= angle)
					{
						count++;
						
						if (srcData[k] < tot)
							tot = srcData[k];
						
						if (srcStatuses[k] > maxSeverity)
						{
							maxSeverity = srcStatuses[k]; 
							if (!DEBUG)
								continue;
						}
					}
					if (srcStatuses[k] < minStatus)
						minStatus = srcStatuses[k];
				}
				break;

			case 1: // first observation
				dstData[0] = srcData[0];
				dstStatuses[0] = srcStatuses[0];
                return;
                
			case 2: // last observation
				dstData[0] = srcData[n - 1];
				dstStatuses[0] = srcStatuses[n - 1];
				return;
		}
		
		if (count < (check? 1 : n)) // at least one non-errorneous value is present
		{
			dstData[0] = missing;
			dstStatuses[0] = minStatus;
			if (!DEBUG)
			    return;
		}
		
		switch (mode)
		{
			case 6: // average
				dstData[0] = tot / count;
				if (DEBUG)
				    dstData[0] = tot;
				break;
                
			default:
				dstData[0] = tot;
		}
		dstStatuses[0] = maxSeverity;
	}
	
	/**
	 * Long variant: missing is written as 0, so a missing result can be told apart from a real 0
	 * only by its negative status.
	 */
	protected void calculate(long[] srcData, byte[] srcStatuses, long[] dstData, byte[] dstStatuses, boolean check)
	{
		final boolean DEBUG = TimeScale.debugFlag != 0;
		final int n = srcStatuses.length;
		
		long tot = 0;
		int count = 0;
		byte maxSeverity = 0;
		byte minStatus = 0;
		
		final int angle = 0;
		final long missing = 0; 
		final long max = Long.MAX_VALUE;
		
		switch (mode)
		{
			case 5: // sum
				for (int k = 0; k < n; k++)
				{
					if (srcStatuses[k] >= angle)
					{
						count++;
						// The sum wraps around on overflow, as Java long addition does.
						tot += srcData[k];
						if (srcStatuses[k] > maxSeverity)
						{
							maxSeverity = srcStatuses[k]; 
							if (!DEBUG)
								continue;
						}
					}
					if (srcStatuses[k] < minStatus)
						minStatus = srcStatuses[k];
				}
				break;
			
			case 6: // average
								
				for (int k = 0; k < n; k++)
				{
					if (srcStatuses[k] >= angle)
					{
						count++;
						tot += srcData[k];
						if (srcStatuses[k] > maxSeverity)
						{
							maxSeverity = srcStatuses[k]; 
							if (!DEBUG)
								continue;
						}
					}
					if (srcStatuses[k] < minStatus)
						minStatus = srcStatuses[k];
				}
				break;
			
			default: // maximum
				tot = -max;
				for (int k = 0; k < n; k++)
				{
					if (srcStatuses[k] >= angle)
					{
						count++;
						
						if (srcData[k] > tot)
							tot = srcData[k];
						
						if (srcStatuses[k] > maxSeverity)
						{
							maxSeverity = srcStatuses[k]; 
							if (!DEBUG)
								continue;
						}
					}
					if (srcStatuses[k] < minStatus)
						minStatus = srcStatuses[k];
				}
				break;
                
			case 4: // minimum
				tot = max;
				for (int k = 0; k < n; k++)
				{
					if (srcStatuses[k] >= angle)
					{
						count++;
						
						if (srcData[k] < tot)
							tot = srcData[k];
						
						if (srcStatuses[k] > maxSeverity)
						{
							maxSeverity = srcStatuses[k]; 
							if (!DEBUG)
								continue;
						}
					}
					if (srcStatuses[k] < minStatus)
						minStatus = srcStatuses[k];
				}
				break;

			case 1: // first observation
				dstData[0] = srcData[0];
				dstStatuses[0] = srcStatuses[0];
                return;
                
			case 2: // last observation
				dstData[0] = srcData[n - 1];
				dstStatuses[0] = srcStatuses[n - 1];
				return;
		}
		
		if (count < (check? 1 : n)) // at least one non-errorneous value is present
		{
			dstData[0] = missing;
			dstStatuses[0] = minStatus;
			if (!DEBUG)
			    return;
		}
		
		switch (mode)
		{
			case 6: // average
				// Long division truncates toward zero, so {3, 4} averages to 3.
				dstData[0] = tot / count;
				if (DEBUG)
				    dstData[0] = tot;
				break;
                
			default:
				dstData[0] = tot;
		}
		dstStatuses[0] = maxSeverity;
	}
	
	/**
	 * Int variant: -max is Integer.MIN_VALUE + 1, and that value seeds the maximum.
	 */
	protected void calculate(int[] srcData, byte[] srcStatuses, int[] dstData, byte[] dstStatuses, boolean check)
	{
		final boolean DEBUG = TimeScale.debugFlag != 0;
		final int n = srcStatuses.length;
		
		int tot = 0;
		int count = 0;
		byte maxSeverity = 0;
		byte minStatus = 0;
		
		final int angle = 0;
		final int missing = 0;
		final int max = Integer.MAX_VALUE;
		
		switch (mode)
		{
			case 5: // sum
				for (int k = 0; k < n; k++)
				{
					if (srcStatuses[k] >= angle)
					{
						count++;
						// Int sums wrap on overflow: Integer.MAX_VALUE + 1 becomes
						// Integer.MIN_VALUE.
						tot += srcData[k];
						if (srcStatuses[k] > maxSeverity)
						{
							maxSeverity = srcStatuses[k];
							if (!DEBUG)
								continue;
						}
					}
					if (srcStatuses[k] < minStatus)
						minStatus = srcStatuses[k];
				}
				break;

			case 6: // average
								
				for (int k = 0; k < n; k++)
				{
					if (srcStatuses[k] >= angle)
					{
						count++;
						tot += srcData[k];
						if (srcStatuses[k] > maxSeverity)
						{
							maxSeverity = srcStatuses[k]; 
							if (!DEBUG)
								continue;
						}
					}
					if (srcStatuses[k] < minStatus)
						minStatus = srcStatuses[k];
				}
				break;
			
			default: // maximum
				tot = -max;
				for (int k = 0; k < n; k++)
				{
					if (srcStatuses[k] >= angle)
					{
						count++;
						
						if (srcData[k] > tot)
							tot = srcData[k];
						
						if (srcStatuses[k] > maxSeverity)
						{
							maxSeverity = srcStatuses[k]; 
							if (!DEBUG)
								continue;
						}
					}
					if (srcStatuses[k] < minStatus)
						minStatus = srcStatuses[k];
				}
				break;
                
			case 4: // minimum
				tot = max;
				for (int k = 0; k < n; k++)
				{
					if (srcStatuses[k] >= angle)
					{
						count++;
						
						if (srcData[k] < tot)
							tot = srcData[k];
						
						if (srcStatuses[k] > maxSeverity)
						{
							maxSeverity = srcStatuses[k]; 
							if (!DEBUG)
								continue;
						}
					}
					if (srcStatuses[k] < minStatus)
						minStatus = srcStatuses[k];
				}
				break;

			case 1: // first observation
				dstData[0] = srcData[0];
				dstStatuses[0] = srcStatuses[0];
                return;
                
			case 2: // last observation
				dstData[0] = srcData[n - 1];
				dstStatuses[0] = srcStatuses[n - 1];
				return;
		}
		
		if (count < (check? 1 : n)) // at least one non-errorneous value is present
		{
			dstData[0] = missing;
			dstStatuses[0] = minStatus;
			if (!DEBUG)
			    return;
		}
		
		switch (mode)
		{
			case 6: // average
				// Integer division truncates toward zero: {-3, -4} averages to -3.
				dstData[0] = tot / count;
				if (DEBUG)
				    dstData[0] = tot;
				break;
                
			default:
				dstData[0] = tot;
		}
		dstStatuses[0] = maxSeverity;
	}
	
//	-----------------------------------------------------------------
	
	protected void checkInfoConsistent(TimeScaling s) throws FunctorConsistencyChkException
    {
		// Without an input view there is no observed code to resolve, so the check fails with
		// MissingArgument before mode is touched.
		if (xTiqView == null)
			throw new FunctorConsistencyChkException(this, "MissingArgument", null);
		
        // mode is resolved before the superclass check; getResultTiqType reads mode to decide
        // whether the result is DOUBLE.
        resolveObserved(s);
        super.checkInfoConsistent(s);
        
        // With debug off, code 0 survives resolution only when the applicable defaultCode is
        // itself 0.
        if (mode == 0) // undefined observed
        {
			Object[] args = new Object[] {"observed", Integer.toString(mode)};
			throw new FunctorConsistencyChkException(this, "InvalidValue", args);
        }
    }
	
	protected TiqType getResultTiqType(TiqType t)
	{
		// An average of a numeric input is always DOUBLE; every other case takes its type from the
		// code mapping below.
		if (mode == 6 && t.isNumeric()) // average
			return TiqType.DOUBLE;
		else
		{
			switch (t.getCode())
			{
			// Codes 1 to 3 all map to INTEGER, while 4, 5 and 6 map to LONG, FLOAT and DOUBLE; any
			// other code gives UNDEFINED.
			case 1 :
			case 2 :
			case 3 :
				return TiqType.INTEGER;
			case 4 :
				return TiqType.LONG;
			case 5 :
				return TiqType.FLOAT;
			case 6 :
				return TiqType.DOUBLE;
			}
			return TiqType.UNDEFINED;
		}
	}
	
	protected TiqClass getResultTiqClass(TiqClass c)
	{
		// Only a regular series reduces to a scalar; any other input class makes the result class
		// UNDEFINED.
		if (c == TiqClass.REGULAR_SERIES)
			return TiqClass.SCALAR;
		else
			return TiqClass.UNDEFINED;
	}
	
	private void resolveObserved(TimeScaling s) throws FunctorConsistencyChkException
	{
		final boolean DEBUG = TimeScale.debugFlag != 0;
		
		// With debug off, forceDefault means the input view's observed code is never read.
		if (forceDefault)
		{
			mode = defaultCode;
			if (!DEBUG)
			    return;
		}
		
		int xObsCode = xTiqView.getObserved(s).getCode();
		// An input reporting code 6 sets mode 6 and averages, while an input reporting code 0
		// falls back to defaultCode, for example 5, which sums.
		if (xObsCode == 0) // undefined observed
		{
			mode = defaultCode;
			if (!DEBUG)
			    return;
		}
		
		mode = xObsCode;
	}
}
