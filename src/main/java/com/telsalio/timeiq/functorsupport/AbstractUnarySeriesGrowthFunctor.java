package com.telsalio.timeiq.functorsupport;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.data.ArrayAdapter;
import com.telsalio.timeiq.data.DateList;
import com.telsalio.timeiq.data.DoubleList;
import com.telsalio.timeiq.data.FloatList;
import com.telsalio.timeiq.data.IntList;
import com.telsalio.timeiq.data.LongList;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.data.PrimitiveIterator;
import com.telsalio.timeiq.data.StringList;
import com.telsalio.timeiq.dates.DateOverflowChkException;
import com.telsalio.timeiq.dates.RegularCalendar;

/**
 * This class is the common ancestor of frequency preserving unary functor with growth
 * rates (e.g. unary functors that take a series as input and produce a
 * series of the same frequency as output).
 */
public abstract class AbstractUnarySeriesGrowthFunctor extends AbstractUnarySeriesFunctor 
{
    static final long serialVersionUID = 2;

    /**
     * Set in checkInfoConsistent and passed to the calendar when periodicities are built.
     */
    private transient TiqObserved observed = null;

    public AbstractUnarySeriesGrowthFunctor() {
    }

    /**
     * Constructor
     *
     * @param tiqview     TiqView argument of unary functor
     */
    public AbstractUnarySeriesGrowthFunctor(TiqView tiqview) {
        super(tiqview);
        return;
    }

    /**
     * Perform the actual Series oriented functor calculation, non overridable.
     * <p>
     * Functors that have different input data types compared to output
     * data types have to override this method.
     */
    protected ObservationList calculateSeries(ObservationList obsList)
        throws FunctorConsistencyChkException 
    {
        boolean abortLoops = AbstractFunctor.abortLoops;

        byte[] status = obsList.getStatuses();
        int     resultLen = status.length - trueLag - trueLead;
        byte[]  attrib = new byte[resultLen];

        ArrayAdapter resArray;

        long[] timeIndices = null;

        long minTime = 0;   
        long maxTime = 0;

        RegularCalendar regCal = obsList.getCalendar();

        // Determine timing

        if(regCal == null) {
            long[]  intLongs = obsList.getIndexes();

            timeIndices = new long[resultLen];
            for(int i=0; i < resultLen; i++) {
                timeIndices[i] = intLongs[i + trueLag];
                if(abortLoops) break;
            }
            // Min and max are obtained in a different way
        }
        else {                                   // According to calendar
            try {
                minTime = regCal.periodsFrom(obsList.getFirstIndex(), trueLag);
                maxTime = regCal.periodsFrom(obsList.getLastIndex(), -trueLead);
            }
            catch(DateOverflowChkException doe) {
                Object[] args = { doe.toString() };
                throw new InternalErrorUchkException(this, "UnexpectedException", args);
            }
        }
        
        // outer 'done:' block needed as calculate() does not return the array of resultType data
        done:
        do {
            switch(resultType.getCode()) {
            case 7:
            { 
                String[] observations = obsList.getValues().getStringArray();
                String[] actualResult = new String[resultLen];
                // Growth calculations always receive ignoreMissing as false, whatever the field
                // holds.
                calculate(observations, status, actualResult, attrib, false);
                resArray = new StringList(actualResult);
                if(!abortLoops) break done;
            }
            case 6:
            {
                double[] observations = obsList.getValues().getDoubleArray();

                // create double array for periods (missing slots included)
                double[] doublePeriods = new double[status.length];
                PrimitiveIterator periodIt = obsList.getCalendar().periodicities(obsList.getFirstIndex(), observed);
                int n = 0;
                while ( n < status.length ) {
                    doublePeriods[n++] = periodIt.nextDouble();
                    if(abortLoops) break;
                }

                double[] actualResult = new double[resultLen];
                // The periods array is as long as the input, not the result.
                calculate(observations, status, doublePeriods, actualResult, attrib, false);
                resArray = new DoubleList(actualResult);
                if(!abortLoops) break done;
            }
            case 5:
            {
                float[] observations = obsList.getValues().getFloatArray();

                // create a double array for periods (missing slots included)
                double[] doublePeriods = new double[status.length];
                PrimitiveIterator periodIt = obsList.getCalendar().periodicities(obsList.getFirstIndex(), observed);
                int n = 0;
                while ( n < status.length ) {
                    doublePeriods[n++] = periodIt.nextDouble();
                    if(abortLoops) break;
                }

                float[] actualResult = new float[resultLen];
                calculate(observations, status, doublePeriods, actualResult, attrib, false);
                resArray = new FloatList(actualResult);
                if(!abortLoops) break done;
            }
            // Unlike the parent, code 9 has no case here and reaches the default.
            case 4: 
            {
                long[] observations = obsList.getValues().getLongArray();
                long[] actualResult = new long[resultLen];
                calculate(observations, status, actualResult, attrib, false);
                if(hasDateResult()) {
                    resArray = new DateList(actualResult, obsList.getValues().getFrequency());
                }
                else {
                    resArray = new LongList(actualResult);
                }
                if(!abortLoops) break done;
            }
            case 3:
            {
                int[] observations = obsList.getValues().getIntArray();
                int[] actualResult = new int[resultLen];
                calculate(observations, status, actualResult, attrib, false);
                resArray = new IntList(actualResult);
                if(!abortLoops) break done;
            }
            default:
            {
                Object[] args = { "calculateSeries" };
                throw new InternalErrorUchkException(this, "UnexpectedException", args);
            }
            }
        } while(abortLoops);

        if(regCal != null) {
            return(new ObservationList(regCal, minTime, maxTime, resArray, attrib));
        }
        else {
            return(new ObservationList(timeIndices, resArray, attrib, obsList.getFrequency()));
        }
    }
    
    /**
     * Tell info objects that object info is consistent.
     */
    protected void checkInfoConsistent(TimeScaling timeScaling)
            throws FunctorConsistencyChkException 
    {
        super.checkInfoConsistent(timeScaling);

        // The calendar needs a defined observation point, so UNDEFINED is treated as END.
        observed = xTiqView.getObserved(timeScaling);
        if(observed == TiqObserved.UNDEFINED) {
            observed = TiqObserved.END;
        }
    }

    /**
     * Dummy. Actual implementations have to be supplied by subclasses, according to
     * supported types.
     *
     * @param obs    The samples array
     * @param stat   The statuses array for the samples
     * @param res    The array of resultant values to be filled.
     * @param attrib The array of resultant statuses to fill 
     */
    protected void calculate(String [] obs, byte[] stat, 
                             String[] res,  byte[] attrib,
                             boolean ignoreMissing)
        throws FunctorConsistencyChkException {
        throw new FunctorConsistencyChkException(this, "MissingMethod", null);
    }

    /**
     * periods[i] belongs to obs[i] and has the same length as obs.
     */
    protected void calculate(double[] obs, byte[] stat, 
                             double[] periods,
                             double[] res,  byte[] attrib,
                             boolean ignoreMissing) 
        throws FunctorConsistencyChkException {
        throw new FunctorConsistencyChkException(this, "MissingMethod", null);
    }

    protected void calculate(float[] obs, byte[] stat, 
                             double[] periods,
                             float[] res,  byte[] attrib,
                             boolean ignoreMissing) 
        throws FunctorConsistencyChkException {
        throw new FunctorConsistencyChkException(this, "MissingMethod", null);
    }
        
    protected void calculate(long[] obs, byte[] stat, 
                             long[] res,  byte[] attrib,
                             boolean ignoreMissing) 
        throws FunctorConsistencyChkException {
        throw new FunctorConsistencyChkException(this, "MissingMethod", null);
    }
        
    protected void calculate(int[] obs, byte[] stat, 
                             int[] res,  byte[] attrib,
                             boolean ignoreMissing) 
        throws FunctorConsistencyChkException {
        throw new FunctorConsistencyChkException(this, "MissingMethod", null);
    }
}
