/*
 * Turns a boolean series into the list of indexes at which it is true and not missing, numbered 1
 * to passed on the CASE calendar. countObservations fetches the whole input once, tallies missing,
 * passed and failed, and caches the list; checkInfoConsistent drops the cache so the next query
 * recounts. getObservationsImpl walks the cached list and writes each passing index as a long date
 * or, for a case-calendar input, as an int, padding positions beyond the passes with missing
 * entries.
 */
package com.telsalio.timeiq.functors.util;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqConstants;
import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.data.ArrayAdapter;
import com.telsalio.timeiq.data.DateList;
import com.telsalio.timeiq.data.IntList;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.functorsupport.AbstractUnaryFunctor;

import java.util.Properties;

public class Which extends AbstractUnaryFunctor
{
	static final long serialVersionUID = 2L;

	/**
	 * Null means the counts below are stale; countObservations refills it together with all four
	 * counts.
	 */
	private transient ObservationList cachedObservations;
	
	private transient int total;
	private transient int missing;
	private transient int failed;
	private transient int passed;
	
	
	public Which()
    {
    }
    
    public Which(Properties p)
    {
        setOptions(p);
    }
    
    public Which(TiqView a)
    {
        super(a);
    }

    public Which(TiqView a, Properties p)
    {
        super(a);
        setOptions(p);
    }
    
    Which(TiqView a, Which f)
    {
    	super(a, f);
    }
    
    public Which copy(TiqView a)
    {
        return new Which(a, this);
    }
    
//    -----------------------------------------------------------------------------
    
    protected TiqClass getResultTiqClass(TiqClass c)
	{
		if (c.isSeries())
		{
			if (c == TiqClass.NAMELIST)
				return TiqClass.REGULAR_SERIES;
			else
				return c;
		}
		else
			return TiqClass.UNDEFINED;
	}
	
	protected TiqType getResultTiqType(TiqType t)
	{
		// Only boolean input is accepted; a CASE-calendar input yields INTEGER positions, and any
		// other calendar yields DATE values.
		if (t != TiqType.BOOLEAN)
			return TiqType.UNDEFINED;
		else
			return xCalendar == RegularCalendar.CASE? TiqType.INTEGER : TiqType.DATE;
	}
	
    protected void checkInfoConsistent(TimeScaling s) throws FunctorConsistencyChkException
    {
		super.checkInfoConsistent(null);
		// A case frequency forces INTEGER here even when getResultTiqType chose DATE.
		if (xCalendar.getFrequency().isCase())
		    resultType = TiqType.INTEGER; // change from DATE
		// Clearing the cache makes the next count re-read the input.
		cachedObservations = null;
    }
    
    protected RegularCalendar getBasisImpl(TimeScaling s) throws FunctorConsistencyChkException
    {
        return null;
    }
    
    protected TiqObserved getObservedImpl(TimeScaling s) throws FunctorConsistencyChkException
    {
        return TiqObserved.UNDEFINED;
    }
    
    protected long getMinIndexImpl(TimeScaling s) throws FunctorConsistencyChkException
    {
        countObservations();
        // With no passes, both bounds collapse to Long.MIN_VALUE + 1; with 3 passes the range is 1
        // to 3.
        return passed > 0? 1 : Long.MIN_VALUE + 1;
    }
    
    protected long getMaxIndexImpl(TimeScaling s) throws FunctorConsistencyChkException
    {
        countObservations();
        return passed > 0? passed : Long.MIN_VALUE + 1;
    }
    
    protected RegularCalendar getCalendarImpl(TimeScaling s)
    {
        return RegularCalendar.CASE;
    }
    
    protected RegularCalendar getValueCalendarImpl(TimeScaling s) throws FunctorConsistencyChkException
    {
        // Falls back to the input view's calendar when no value calendar is set.
        return valueCalendar != null? valueCalendar : xTiqView.getCalendar(s);
    }
    
    protected boolean isNicImpl(long targetIndex, TimeScaling s)
    {
        return false;
    }
    
    private void countObservations() throws FunctorConsistencyChkException
    {
        if (cachedObservations != null)
            return;
        cachedObservations = xTiqView.getObservations();
        byte[] xStatuses = cachedObservations.getStatuses();
        boolean[] xValues = cachedObservations.getValues().getBooleanArray();
        
        total = xStatuses.length;
        missing = 0;
        passed = 0;
        failed = 0;
        
        for (int i = 0 ; i < total; i++)
		{
			// Missing entries count only toward missing, whatever their boolean value, so total
			// equals missing plus passed plus failed.
			if (TiqHelper.isMissing(xStatuses[i]))
			{
				missing++;
				continue;
			}
			
			if (xValues[i])
			{
				passed++;
			}
			else
				failed++;
		}
    }
    
    public int getTotal()throws FunctorConsistencyChkException
    {
		// Each getter requires a completed check and then counts lazily, so repeated calls reuse
		// the cached tallies.
		checkChecked(null);
		countObservations();
		return total;
    }
    
    public int getMissing()throws FunctorConsistencyChkException
    {
		checkChecked(null);
		countObservations();
		return missing;
    }
    
    public int getPassed()throws FunctorConsistencyChkException
    {
		checkChecked(null);
		countObservations();
		return passed;
    }
    
    public int getFailed()throws FunctorConsistencyChkException
    {
		checkChecked(null);
		countObservations();
		return failed;
    }
    
    protected ObservationList getObservationsImpl(long begin, long end, TimeScaling s) throws FunctorConsistencyChkException
	{
		
		final int n;
		countObservations();
		
		// Long.MIN_VALUE for either bound means open, defaulting to the full range 1 to passed.
		if (begin == Long.MIN_VALUE)
			begin = 1;
		if (end == Long.MIN_VALUE)
			end = passed;
		
		// A reversed range is normalised to begin 2 and end 1, so n is 0 and the result is empty.
		if (end - begin + 1 <= 0)
		{
			begin = 2;
			end = 1;
		}
		n = (int) (end - begin + 1);
		
		byte[] retStatuses = new byte[n];
		
		byte[] xStatuses = cachedObservations.getStatuses();
		boolean[] xValues = cachedObservations.getValues().getBooleanArray();
		long[] xIndexes = cachedObservations.getIndexes();
		
		// count is the output slot of the next passing entry; starting at 1 - begin skips passes
		// before begin. With begin 3, count starts at -2, so the third pass lands in slot 0.
		int count = (int) (1 - begin);
		ArrayAdapter retValues = null;
		
		int[] tmpValuesInt = null;
		long[] tmpValuesLong = null;
		boolean isLong = resultType == TiqType.DATE;
		if (isLong)
			tmpValuesLong = new long[n];
		else
			tmpValuesInt = new int[n];
		
		if (n > 0)
		{
			for (int k = 0; k < total; k++)
			{
				if (TiqHelper.isMissing(xStatuses[k]))
					continue;
				
				if (!xValues[k])
					continue;
				
				if (count >= 0 && count < n)
				{
					retStatuses[count] = 0;
					if (isLong)
					{
						tmpValuesLong[count] = xIndexes[k];
					}
					else
						tmpValuesInt[count] = (int) xIndexes[k]; // cast to int
				}
				count++;
				
				// Stops once n slots are filled, so passes beyond end are never read.
				if (count >= n)
					break;
			}
		}
		
		// Pad the result array with missing data if necessary
		if (count < 0)
			count = 0;
		if (isLong)
		{
			for (int j = count; j < n; j++)
			{
				tmpValuesLong[j] = TiqConstants.DATE_MISSING;
				// Slots past the last pass, for example end 5 with 3 passes, get the missing
				// marker and status -96.
				retStatuses[j] = -96;
			}
			// Dates are built with the input calendar's frequency.
			retValues = new DateList(tmpValuesLong, xTiqView.getCalendar().getFrequency());
		}
		else
		{
			for (int j = count; j < n; j++)
			{
				tmpValuesInt[j] = 0;
				retStatuses[j] = -96;
			}
			retValues = new IntList(tmpValuesInt);
		}
		// The output is indexed begin to end on the CASE calendar, which matches getMinIndexImpl
		// and getMaxIndexImpl when both bounds are open.
		ObservationList out = new ObservationList(RegularCalendar.CASE, begin, end, retValues, retStatuses);
		return out;
	}
}
