package com.telsalio.timeiq.functorsupport;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.data.ArrayAdapter;
import com.telsalio.timeiq.data.DoubleList;
import com.telsalio.timeiq.data.FloatList;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.data.TiqValue;
import com.telsalio.timeiq.dates.DateOverflowChkException;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.TiqFrequency;

import java.util.Properties;

public abstract class AbstractBinarySeriesFunctor extends AbstractBinaryFunctor
{
	static final long serialVersionUID = 2L;

    transient protected int trueLag;
    transient protected int trueLead;
    
    private transient long startIndex; // private time range for which
    private transient long endIndex;   // intervals need to be calculated
    
    public AbstractBinarySeriesFunctor() { super(); }

    public AbstractBinarySeriesFunctor(TiqView xView, TiqView yView)
    { super(xView, yView); }

    /**
     * Only the ignore flag is copied from other; the views come from the arguments.
     */
    protected AbstractBinarySeriesFunctor(TiqView xView, 
													  TiqView yView,
													  AbstractBinarySeriesFunctor other)
    { this(xView, yView);  ignoreMissing = other.ignoreMissing; }

	// --- FUNCTOR INTERFACE --------------------------------------------------
	public void setOptions(Properties options)
	{ 
		super.setOptions(options);
		// When the "ignore" option is absent, the current flag is kept.
		ignoreMissing = FunctorHelper.getBooleanOption(this, options, "ignore",
														ignoreMissing);
	}

	public Properties getOptions()
	{
		Properties options = super.getOptions();
		// The flag is stored as the string "true" or "false" so that it reads back through
		// setOptions.
		options.put("ignore", ignoreMissing ? Boolean.TRUE.toString()
											  : Boolean.FALSE.toString());
		return options;
	}

    public void setIgnore(boolean ignoreMissing)
    {
        // The result calendar depends on ignoreMissing, so the cached consistency check must be
        // redone.
        this.ignoreMissing = ignoreMissing;
        resetChecked();
    }

    public boolean getIgnore()
    { return ignoreMissing; }

    protected final boolean supportsIgnore()
    { return true; }

	// --- ABSTRACT FUNCTOR INTERFACE -----------------------------------------

	protected long getMaxIndexImpl(TimeScaling scaling)
    throws FunctorConsistencyChkException
    {
    	boolean loopFlag = AbstractFunctor.abortLoops;

        // These calls use the timeScaling field set by checkInfoConsistent, not the scaling
        // argument.
        long xMaxIndex = xTiqView.getMaxIndex(timeScaling);
        long yMaxIndex = yTiqView.getMaxIndex(timeScaling);

		// If either input reports this index, the result reports it as well.
		if ((xMaxIndex == -9223372036854775807L) || (yMaxIndex == -9223372036854775807L))
		    return -9223372036854775807L;

        // When missing values are ignored, the result runs to the later of the two ends.
        if (ignoreMissing) return (xMaxIndex > yMaxIndex) ? xMaxIndex : yMaxIndex;
        // start at the earlier of the two end points and step backward,
        // at most by the functor lead, while the index is not a NIC
        
        int others = getFunctorLead();
        int calcLead = 0;

        // Each step moves back one period of resultCalendar, and at most getFunctorLead steps are
        // taken. With ends at 100 and 98, a lead of 2 and no NICs, the result is 96.
        long date = (xMaxIndex > yMaxIndex) ? yMaxIndex : xMaxIndex;
		while (calcLead < others && 
				(!isNicImpl(date, timeScaling) || loopFlag)) {
		   date = resultCalendar.startsStrictlyBefore(date);
		   calcLead++;
		   if (loopFlag)
		   	break;
		}
		return date;
    }

    protected long getMinIndexImpl(TimeScaling scaling)
    throws FunctorConsistencyChkException
    {
        boolean loopFlag = AbstractFunctor.abortLoops;
    	long xMinIndex = xTiqView.getMinIndex(timeScaling);
        long yMinIndex = yTiqView.getMinIndex(timeScaling);

		if ((xMinIndex == -9223372036854775807L) || (yMinIndex == -9223372036854775807L))
		    return -9223372036854775807L;

        // When missing values are ignored, the result starts at the earlier of the two starts.
        if (ignoreMissing) return (xMinIndex < yMinIndex) ? xMinIndex : yMinIndex;

        // start at the later of the two start points and step forward,
        // at most by the functor lag, while the index is not a NIC

        int others = getFunctorLag();
        // This mirrors getMaxIndexImpl. With starts at 10 and 12, a lag of 1 and no NICs, the
        // result is 13.
        long date = (xMinIndex < yMinIndex) ? yMinIndex : xMinIndex;

        int calcLag = 0;
        while (calcLag < others && (!isNicImpl(date, timeScaling) || loopFlag)) {
            date = resultCalendar.startsStrictlyAfter(date);
            calcLag++;
		    if (loopFlag) 
		    	break;
        }
        return date;
    }

    protected ObservationList getObservationsImpl(long startIndex, long endIndex,
                                                  TimeScaling scaling)
    throws FunctorConsistencyChkException
    {
        // Stuff that should happen for all calculations.
        if (!computeRange(startIndex, endIndex))
        {
            // An unusable range gives an empty list that still carries the result type and
            // frequency.
            ObservationList list = new ObservationList(resultTiqType,
            								resultCalendar.getFrequency());
            return list;
        }

        // Both inputs are read over the same widened range, so their lists line up index for
        // index.
        ObservationList xData = xTiqView.getObservations(this.startIndex, this.endIndex,
                                                          timeScaling);
        ObservationList yData = yTiqView.getObservations(this.startIndex, this.endIndex,
                                                          timeScaling);
        // Do the special stuff.
        return calculateSeries(xData, yData);
    }

	protected TiqValue getTiqValueImpl(long startIndex, long endIndex, TimeScaling scaling)
    throws FunctorConsistencyChkException
    {
        // Stuff that should happen for all calculations.
        if (!computeRange(startIndex, endIndex)) {
            // For an unusable range the scalar is NaN with status -96.
            Double v = new Double(Double.NaN);
            return new TiqValue(v, (byte) -96);
        }
        ObservationList xData = xTiqView.getObservations(this.startIndex, this.endIndex,
                                                            timeScaling);
        ObservationList yData = yTiqView.getObservations(this.startIndex, this.endIndex,
                                                            timeScaling);
        // Do the special stuff.
        return calculateScalar(xData, yData);
    }

    // Figure out real start/end points, taking lag/lead into account.
    private boolean computeRange(long startIndex, long endIndex)
    throws FunctorConsistencyChkException
    {
    	// Returns false when no range is usable. Otherwise it leaves the widened range in the
    	// startIndex and endIndex fields and the step counts in trueLag and trueLead.
    	boolean loopFlag = AbstractFunctor.abortLoops;
        // figure out inputs
        if (startIndex != Long.MIN_VALUE) {
	        // A start of Long.MIN_VALUE means none was given, so the functor's own minimum is
	        // used. An end of Long.MIN_VALUE works the same way with the maximum.
	        this.startIndex = startIndex;
	        if (loopFlag)
	         	this.startIndex = getMinIndexImpl(timeScaling);
        } else {
            this.startIndex = getMinIndexImpl(timeScaling);
        }
	
        if (endIndex != Long.MIN_VALUE) {
	        this.endIndex = endIndex;
	        if (loopFlag)
	         	this.endIndex = getMaxIndexImpl(timeScaling);
        } else {
            this.endIndex = getMaxIndexImpl(timeScaling);
        }

        // no usable range
        if (this.startIndex == -9223372036854775807L || 
                this.endIndex == -9223372036854775807L || 
                this.startIndex > this.endIndex) {
			return false;
        }

        // Adjust start/end points to include calculation lags/leads.
        int others = getFunctorLag();
        int calcLead = getFunctorLead();

        // Set the fully adjusted start date.
        // I.e. we keep moving backward until we have passed the number
        // of lags requested on indexes that are not NICs.
        trueLag = 0;
        trueLead = 0;

        while (others > 0) {

            this.startIndex = resultCalendar.startsStrictlyBefore(this.startIndex);

			// NIC periods are stepped over without counting toward the lag, so the widened range
			// still holds the full number of non-NIC periods.
			if (!isNicImpl(this.startIndex, timeScaling)) others--;

            // trueLag counts every period stepped over, NIC or not, while others counts only
            // non-NIC periods. With a lag of 2 and one NIC passed on the way, trueLag ends at 3.
            trueLag++; 
            if (loopFlag)
    	       	break;
        }
        while (calcLead > 0) {
            this.endIndex = resultCalendar.startsStrictlyAfter(this.endIndex);

			if (!isNicImpl(this.endIndex, timeScaling)) calcLead--;

            trueLead++;
            if (loopFlag)
    	       	break;
        }
        return true;
    }

    /**
     * This relies on the trueLag and trueLead values left by computeRange for the same request, so
     * it must run only after computeRange has returned true.
     */
    protected ObservationList calculateSeries(ObservationList xObsList,
														ObservationList yObsList)
	throws FunctorConsistencyChkException
    {
     	boolean loopFlag = AbstractFunctor.abortLoops;
        byte[] xStatuses = xObsList.getStatuses();
        byte[] yStatuses = yObsList.getStatuses();

		int totalDataSize = xStatuses.length; // both lists should be the same size

		// The ranges are a little tricky. We now adjust the output where ranges
		// overlap. We're potentially only using several intervals from the
		// beginning and end of the lists.
        byte[] result = new byte[totalDataSize - trueLag - trueLead];
        long[] indexes=null;

		long arrayStart = 0;
		long arrayEnd = 0;
		// take the calendar from x, otherwise from y
		ObservationList obsListForRegCal = xObsList;
		// The calendar of x is preferred, and y's is used only when x's list has none. If neither
		// list has a calendar, the output is irregular.
		RegularCalendar regCal = obsListForRegCal.getCalendar();
		if (regCal == null) {
			obsListForRegCal = yObsList;
		    regCal = obsListForRegCal.getCalendar();
		}
		if (regCal == null) {
		   // not on regular calendar - we have irregular
			long xIndexes[] = xObsList.getIndexes();
			indexes = new long[result.length];
			for (int i=0;i<result.length;i++) {
				// Irregular dates come from x only, skipping its first trueLag entries.
				indexes[i] = xIndexes[i+trueLag]; // decide dates from x
                if (loopFlag)
        	       	break;

			}
		} else {
            try {
                // The regular output range is the first index moved forward trueLag periods and
                // the last index moved back trueLead periods. This matches the trimmed length of
                // result.
                arrayStart = regCal.periodsFrom(obsListForRegCal.getFirstIndex(), 
                                                      trueLag);
                arrayEnd = regCal.periodsFrom(obsListForRegCal.getLastIndex(), 
                                                      -trueLead);
            }
            catch (DateOverflowChkException e)
            {
                String cat = "UnexpectedException";
                Object args[] = { e.toString() };
                throw new InternalErrorUchkException(this, cat, args);
            }
		}
		// calculate the values and statuses, respecting the ignoreMissing flag
        ArrayAdapter values;
        // Only float and double results are handled; any other result type raises an internal
        // error.
        switch (resultTiqType.getCode())
        {
            case 5: // float
				float xFloatValues[] = xObsList.getValues().getFloatArray();
				float yFloatValues[] = yObsList.getValues().getFloatArray();
				float results[] = new float[result.length];
				calculate(xFloatValues,xStatuses,yFloatValues,yStatuses,
                           results,result,ignoreMissing);
				values = new FloatList(results);
                break;

            case 6: // double
				double xDoubleValues[] = xObsList.getValues().getDoubleArray();
				double yDoubleValues[] = yObsList.getValues().getDoubleArray();
				double dresults[] = new double[result.length];
				calculate(xDoubleValues,xStatuses,yDoubleValues,yStatuses,
						   dresults, result,ignoreMissing);
				values = new DoubleList(dresults);
                break;

            default:
                Object[] args = new Object[1];
                args[0] = "calculateSeries";
                throw new InternalErrorUchkException(this, "UnexpectedException",
                                                     args);
        }

		if (regCal != null)
			return new ObservationList(regCal,arrayStart,arrayEnd,values,result);
		return new ObservationList(indexes,values,result, xObsList.getFrequency());
    }

	// assumes xObsList and yObsList are scalar
    protected TiqValue calculateScalar(ObservationList xObsList,
                                                 ObservationList yObsList)
	throws FunctorConsistencyChkException
    {
        // Each input and the result are read and written through one slot only.
        byte[] xStatuses = xObsList.getStatuses();
        byte[] yStatuses = yObsList.getStatuses();
        byte[] result = new byte[1];

        switch (resultTiqType.getCode())
        {
            case 5: // float
				float xFloatValues[] = xObsList.getValues().getFloatArray();
				float yFloatValues[] = yObsList.getValues().getFloatArray();
				float floatres[] = new float[1];
                calculate(xFloatValues,xStatuses,yFloatValues,yStatuses,
                          floatres,result,ignoreMissing);
				return new TiqValue(new Float(floatres[0]), result[0]);

            case 6: // double
				double xDoubleValues[] = xObsList.getValues().getDoubleArray();
				double yDoubleValues[] = yObsList.getValues().getDoubleArray();
				double doubleres[] = new double[1];
                calculate(xDoubleValues,xStatuses,yDoubleValues,yStatuses,
                          doubleres,result,ignoreMissing);
				return new TiqValue(new Double(doubleres[0]), result[0]);

            default:
            	Object[] args = new Object[1];
                args[0] = "calculateScalar";
                throw new InternalErrorUchkException(this, "UnexpectedException",
                                                     args);
        }
    }

	// --- ABSTRACT FUNCTOR INTERFACE -----------------------------------------
    protected void checkInfoConsistent(TimeScaling scaling)
    throws FunctorConsistencyChkException
	{
        // Both inputs must be present before anything else is derived.
        if ( xTiqView == null || yTiqView == null )
        {
            String cat = "MissingArgument";
            throw new FunctorConsistencyChkException(this, cat, null);
        }

        RegularCalendar xCal = xTiqView.getCalendar(scaling);
        RegularCalendar yCal = yTiqView.getCalendar(scaling);

		boolean calCompatible = false;

		chooseCalendar: {
			// If either calendar is missing, the other one is used as is, and no conforming
			// scaling is built.
			if (xCal == null) {
				resultCalendar = yCal;
				break chooseCalendar;
			}
			if (yCal == null) {
				resultCalendar = xCal;
				break chooseCalendar;
			}
			// Equal calendars need no conforming either.
			if (xCal.equals(yCal)) {
				resultCalendar = xCal;
				break chooseCalendar;
			}
			// A CASE-frequency calendar cannot be conformed with a different calendar.
			if (xCal.getFrequency() == TiqFrequency.CASE
				|| yCal.getFrequency() == TiqFrequency.CASE)
			{
	            String cat = "CannotConform";
	            throw new FunctorConsistencyChkException(this, cat, null);
	        }

			// the calendars differ: use the scaling's calendar if one is given,
			// otherwise conform the two calendars
			if (scaling == null)
			{
			   // conformCalendars receives ignoreMissing, so changing that flag can change the
			   // result calendar.
			   resultCalendar = RegularCalendar.conformCalendars(xCal, yCal, ignoreMissing);
			}
			else resultCalendar = scaling.getCalendar();

			if (resultCalendar == null) {
				String cat = "CannotConform";
				throw new FunctorConsistencyChkException(this,cat,null);
			}
			calCompatible = true;
		}

        // Reuse the given scaling; otherwise build a conforming one when the
        // calendars had to be conformed.
        if (scaling != null) this.timeScaling = scaling;
		else if (calCompatible) {
            // The built scaling carries only the conform technique over the result calendar. All
            // later lookups on both inputs use it.
            Properties minimalFunctorOptions = new Properties();
            minimalFunctorOptions.put("technique", "conform");
			this.timeScaling = new TimeScaling(resultCalendar, minimalFunctorOptions);
        }
        else this.timeScaling = null;

		// The class is checked before the types, and every lookup here uses the scaling chosen
		// above.
		xTiqClass = xTiqView.getTiqClass(timeScaling);
        yTiqClass = yTiqView.getTiqClass(timeScaling);
        resultTiqClass = getResultTiqClass(xTiqClass, yTiqClass);
        if (resultTiqClass == TiqClass.UNDEFINED) {
            String cat = "UnsupportedClass";
            throw new FunctorConsistencyChkException(this, cat, null);
        }

        xTiqType = xTiqView.getTiqType(timeScaling);
        yTiqType = yTiqView.getTiqType(timeScaling);
        inputTiqType = getInputTiqType(xTiqType, yTiqType);
        if (inputTiqType == TiqType.UNDEFINED) {
            String cat = "UnsupportedType";
            throw new FunctorConsistencyChkException(this, cat, null);
        }

        // The result type depends only on the merged input type, not on x and y separately.
        resultTiqType = getResultTiqType(inputTiqType);
        if (resultTiqType == TiqType.UNDEFINED) {
            String cat = "UnsupportedType";
            throw new FunctorConsistencyChkException(this, cat, null);
        }

    }

    // --- ABSTRACT METHOD INTERFACE ------------------------------------------
    // Abstract methods to implement in subclasses.

    // Return the resulting TiqClass from combining X and Y, or
    // TiqClass.UNDEFINED if the combination is not supported.
    protected abstract TiqClass getResultTiqClass(TiqClass xClass,
                                                    TiqClass yClass);

    // Return the TiqType that appropriately merges the X and Y values,
    // or TiqType.UNDEFINED if the combination is not supported.
    protected abstract TiqType getInputTiqType(TiqType xType, TiqType yType);

    // Given the merged type of the X and Y values, return the
    // calculation result type.
    protected abstract TiqType getResultTiqType(TiqType inputType);

    // Actual scalar and series calculation methods here.  These
    // calculate methods take an extra boolean flag that indicates
    // whether missing values should be ignored.  The result arrays
    // and the status arrays are filled in with the results.
    protected abstract
    void calculate(double[] x, byte[] xStatus,
    			   double[] y, byte[] yStatus,
                   double[] result,  // doubles
                   byte[] status,    // result status
                   boolean overrideMissing);
    protected abstract
    void calculate(float[] x, byte[] xStatus,
    			   float[] y, byte[] yStatus,
                   float[] result,   // floats
                   byte[] status,    // result status
                   boolean overrideMissing);

    // Return the amount of observations this calculation looks into
    // the future or past, respectively.
    protected abstract
        int getFunctorLead();

    protected abstract
        int getFunctorLag();

    protected boolean isNicImpl(long index, TimeScaling scaling)
    throws FunctorConsistencyChkException
    {
		boolean xIsNic = false;
		boolean yIsNic = false;

		// A scalar result never has NICs. Only series inputs are consulted, and a NIC in either
		// input makes the index a NIC.
		if (resultTiqClass == TiqClass.SCALAR) return false;

		if (xTiqClass.isSeries()) xIsNic = xTiqView.isNic(index, timeScaling);
		if (yTiqClass.isSeries()) yIsNic = yTiqView.isNic(index, timeScaling);

	    return xIsNic || yIsNic;
    }

}


/*
FUNCTOR: ABSTRACT CLASS: AbstractBinarySeriesFunctor
DESCRIPTION: This class is a basis for implementing a binary functor that
takes two numeric scalar or series arguments that may have different
calendars and calculates a result over the conformed calendar. It handles
different start/end times, NICs, lags and leads at the beginning or end
of the time range, and the ignore-missing option.
*/
