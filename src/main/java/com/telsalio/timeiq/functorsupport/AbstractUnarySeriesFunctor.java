package com.telsalio.timeiq.functorsupport;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.data.ArrayAdapter;
import com.telsalio.timeiq.data.DateList;
import com.telsalio.timeiq.data.DoubleList;
import com.telsalio.timeiq.data.FloatList;
import com.telsalio.timeiq.data.IntList;
import com.telsalio.timeiq.data.LongList;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.data.StringList;
import com.telsalio.timeiq.data.TiqValue;
import com.telsalio.timeiq.dates.DateOverflowChkException;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.TiqDate;

/**
 * This class is the common ancestor of most frequency preserving unary functor
 * subclasses (e.g. unary functors that take a series as input and produce a
 * series of the same frequency as output).
 */
public abstract class AbstractUnarySeriesFunctor extends AbstractUnaryFunctor 
{
    static final long serialVersionUID = 2;

    protected boolean ignoreMissing = true;
    /**
     * Transient per-call state: getObservationsImpl sets these and calculateSeries reads them, so
     * calculateSeries relies on a preceding getObservationsImpl call on this instance. Being
     * transient, they are not serialized.
     */
    protected transient int trueLag = 0;   // Amount lag in steps
    protected transient int trueLead = 0;  // Amount lead in steps
    /**
     * Cached bounds from minMaxCalc. They are valid only while minMaxCalculated is true, and
     * checkInfoConsistent clears that flag.
     */
    private transient long maxIndex = 0;
    private transient long minIndex = 0;
    private transient boolean minMaxCalculated = false;
    /**
     * Set in checkInfoConsistent from the input view's type and read by hasDateResult.
     */
    private transient boolean dateType = false;

    public AbstractUnarySeriesFunctor() {
    }

    /**
     * Constructor
     *
     * @param tiqview     TiqView argument of unary functor
     */
    public AbstractUnarySeriesFunctor(TiqView tiqview) {
        super(tiqview);
        return;
    }

    /** 
     * Copy constructor.
     */
    protected AbstractUnarySeriesFunctor(TiqView  tiqview,
                                         AbstractUnarySeriesFunctor  abstractUnarySeriesFunctor) 
    {
        // Only ignoreMissing is copied. The cached bounds, lag counts and date flag keep their
        // defaults until checkInfoConsistent and the next request set them.
        super(tiqview, abstractUnarySeriesFunctor);

        ignoreMissing = abstractUnarySeriesFunctor.ignoreMissing;
    }

    /**
     * The bounds are computed at most once between consistency checks. The min and max getters
     * share one calculation.
     */
    protected long getMinIndexImpl(TimeScaling timeScaling)
        throws FunctorConsistencyChkException 
    {
        minMaxCalc(timeScaling);
        return(minIndex);
    }

    protected long getMaxIndexImpl(TimeScaling timeScaling)
        throws FunctorConsistencyChkException 
    {
        minMaxCalc(timeScaling);
        return(maxIndex);
    }

    /** 
     * Determine minimum and maximum time index for this functor (default algorithm),
     * takes into account the possible lags and leads of the actual functor.
     */
    protected void minMaxCalc(TimeScaling timeScaling)
        throws FunctorConsistencyChkException
    {
        boolean abortLoops = AbstractFunctor.abortLoops;

        // Bounds are recomputed only after checkInfoConsistent has reset the flag.
        if(!minMaxCalculated) {
            int functorLag = getFunctorLag();
            int functorLead = getFunctorLead();

            RegularCalendar regCal = xTiqView.getCalendar(timeScaling);

            minIndex = xTiqView.getMinIndex(timeScaling);
            maxIndex = xTiqView.getMaxIndex(timeScaling);
            // The value one above Long.MIN_VALUE marks an indefinite bound. An indefinite start,
            // or an indefinite end when abortLoops is false, is passed through untrimmed.
            if((minIndex == -9223372036854775807L) ||
               ((maxIndex == -9223372036854775807L) && !abortLoops)) {
                ;  // Nothing to be done
            }
            else if(ignoreMissing) {
                ;  // Nothing more to be done
            }
            else {  // Cut off data at start/end (if any)
                // The start moves forward by up to functorLag periods and stops early at a period
                // reported as NIC. For example, with lag 2 and no NIC periods, minIndex ends two
                // periods later.
                int irregularAtStart = 0;
                while((irregularAtStart < functorLag) &&
                      (!xTiqView.isNic(minIndex, timeScaling) || abortLoops)) {
                    minIndex = regCal.startsStrictlyAfter(minIndex);
                    irregularAtStart++;
                    if(abortLoops) break;
                }
                int irregularAtEnd = 0;
                // The end moves back by up to functorLead periods in the same way.
                while((irregularAtEnd < functorLead) &&
                      (!xTiqView.isNic(maxIndex, timeScaling) || abortLoops)) {
                    maxIndex = regCal.startsStrictlyBefore(maxIndex);
                    irregularAtEnd++;
                    if(abortLoops) break;
                }
            }
            // Trimming a short series can make the bounds cross; both are then marked indefinite
            // rather than left inverted.
            if(minIndex > maxIndex) {
                minIndex = -9223372036854775807L;  // For lack of information, set time bounds
                maxIndex = -9223372036854775807L;  //  to indefinite.
            }

            minMaxCalculated = true;
        }
    }


    /**
     * Given a min and max time in the context of the given time scaling
     * this routine calculates the observations according to the algorithm
     * of this functor. That means the lags and leads of the functor have to
     * be consulted.
     *
     * @param minTime     Minimum time to calculate
     * @param maxTime     Maximum time to calculate
     * @param timeScaling The time scaling requested
     */
    protected ObservationList getObservationsImpl(long minTime, long maxTime, 
                                                  TimeScaling timeScaling)
        throws FunctorConsistencyChkException {
        boolean abortLoops = AbstractFunctor.abortLoops;
        // Reset on every request so that calculateSeries never sees counts from an earlier call.
        trueLag = 0;
        trueLead = 0;

        RegularCalendar regCal = xTiqView.getCalendar(timeScaling);
        int functorLag = getFunctorLag();
        int functorLead = getFunctorLead();
        
        // Long.MIN_VALUE means the caller gave no bound, and the functor's own bound is used. That
        // bound may be the indefinite marker one higher, which yields an empty list.
        if(minTime == Long.MIN_VALUE) {
            minTime = getMinIndexImpl(timeScaling);
            if(minTime == -9223372036854775807L) {
                return(new ObservationList(resultType, regCal.getFrequency()));
            }
        }
        if(maxTime == Long.MIN_VALUE) {
            maxTime = getMaxIndexImpl(timeScaling);
            if(maxTime == -9223372036854775807L) {
                return(new ObservationList(resultType, regCal.getFrequency()));
            }
        }
        // An empty or inverted range yields an empty list before any extra periods are fetched.
        if(minTime > maxTime) {                  // At fringe of existing data
            return(new ObservationList(resultType, regCal.getFrequency()));
        }
        
        // Get extra periods to be able to perform lagging and leading
        
        while(functorLag > 0) {
            minTime = regCal.startsStrictlyBefore(minTime);
            if(!xTiqView.isNic(minTime, timeScaling)) {
                functorLag--;
            }
            trueLag++;
            if(abortLoops) break;
        }
        // Same widening at the end: trueLead counts all periods stepped, NIC ones included.
        while(functorLead > 0) {
            maxTime = regCal.startsStrictlyAfter(maxTime);
            if(!xTiqView.isNic(maxTime, timeScaling)) {
                functorLead--;
            }
            trueLead++;
            if(abortLoops) break;
        }

        ObservationList obsList = 
            xTiqView.getObservations(minTime, maxTime, timeScaling);

        // Calculate

        return(calculateSeries(obsList));
    }
    
    /**
     * Tell info objects that object info is consistent.
     */
    protected void checkInfoConsistent(TimeScaling timeScaling)
        throws FunctorConsistencyChkException 
    {
        super.checkInfoConsistent(timeScaling);

        // Forces minMaxCalc to recompute with the current view state.
        minMaxCalculated = false;
        dateType = xTiqView.getTiqType(timeScaling) == TiqType.DATE;
        return;
    }

    /**
     * Call the method doing the actual calculation for the value of the unary
     * series functor. Generics are supplied by dummies which have to be replaced
     * by subclass methods for the data type in question.
     * <p>
     * Descendants which have different types for input values as compared
     * to output values have to define their own getValueImpl/calculateValue
     * combination instead.
     *
     * @param minTime      Minimum time to calculate
     * @param maxTime      Maximum time to calculate
     * @param timeScaling  The time scaling requested
     * @see #getObservationsImpl
     */
    protected TiqValue getTiqValueImpl(long minTime,
                                           long maxTime,
                                           TimeScaling timeScaling)
        throws FunctorConsistencyChkException 
    {
        ObservationList obsList;

        // No lag or lead widening is done here. An indefinite bound or an inverted range yields a
        // missing value of the result type.
        if((minTime == -9223372036854775807L) || (maxTime == -9223372036854775807L)) {
            return(new TiqValue(getMissingResult(resultType),  (byte) -32)); 
        }
        if(minTime > maxTime) {  // At fringe of existing data
            return(new TiqValue(getMissingResult(resultType),  (byte) -32)); 
        }

        obsList = xTiqView.getObservations(minTime, maxTime, timeScaling);

        return(calculateScalar(obsList));
    }
   

    /**
     * Perform the actual Series oriented functor calculation, non overridable.
     * <p>
     * Functors that have different input data types compared to output
     * data types have to override this method.
     */
    protected ObservationList calculateSeries(ObservationList obsList)
        throws FunctorConsistencyChkException {
        boolean abortLoops = AbstractFunctor.abortLoops;

        byte[] status = obsList.getStatuses();
        // The extra lag and lead slots fetched by getObservationsImpl produce no output. For
        // example, 10 input slots with trueLag 2 and trueLead 1 give 7 results.
        int     resultLen = status.length - trueLag - trueLead;
        byte[]  attrib = new byte[resultLen];

        ArrayAdapter resArray;

        long[] timeIndices = null;

        long minTime = 0;   
        long maxTime = 0;

        RegularCalendar regCal = obsList.getCalendar();

        // Determine timing

        if(regCal == null) {
            // Without a calendar the result keeps the input indexes, shifted past the trueLag
            // leading slots.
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
                // With a calendar the result span runs from trueLag periods after the first input
                // index to trueLead periods before the last.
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
                calculate(observations, status, actualResult, attrib, ignoreMissing);
                resArray = new StringList(actualResult);
                // A matching case exits through "break done" once resArray is filled.
                if(!abortLoops) break done;
            }
            case 6:
            {
                double[] observations = obsList.getValues().getDoubleArray();
                double[] actualResult = new double[resultLen];
                calculate(observations, status, actualResult, attrib, ignoreMissing);
                resArray = new DoubleList(actualResult);
                if(!abortLoops) break done;
            }
            case 5:
            {
                float[] observations = obsList.getValues().getFloatArray();
                float[] actualResult = new float[resultLen];
                calculate(observations, status, actualResult, attrib, ignoreMissing);
                resArray = new FloatList(actualResult);
                if(!abortLoops) break done;
            }
            // Codes 4 and 9 both use long arrays. The date flag decides whether they are wrapped
            // as dates with the values' frequency or as plain longs.
            case 4:
            case 9: 
            {
                long[] observations = obsList.getValues().getLongArray();
                long[] actualResult = new long[resultLen];
                calculate(observations, status, actualResult, attrib, ignoreMissing);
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
                calculate(observations, status, actualResult, attrib, ignoreMissing);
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
     * Default implementation supporting scalar functors of moving window type.
     */
    protected TiqValue calculateScalar(ObservationList obsList)
      throws FunctorConsistencyChkException {

        // Scalar results use one-element arrays. The overridden calculate writes the value to
        // res[0] and its status to attrib[0].
        byte[] status = obsList.getStatuses();
        byte[] attrib = new byte[1];  // Resultant status if return value != missing

        // Invoke the particular implementation

        switch (resultType.getCode()) {
        case 3:
        {
            int[] observations = obsList.getValues().getIntArray();
            int[] actualResult = new int[1];
            calculate(observations, status, actualResult, attrib, ignoreMissing);
            return(new TiqValue(new Integer(actualResult[0]), attrib[0]));
        }
        case 4:
        case 9: 
        {
            long[] observations = obsList.getValues().getLongArray();
            long[] actualResult = new long[1];
            calculate(observations, status, actualResult, attrib, ignoreMissing);
            if(hasDateResult()) {
                return(new TiqValue
                           (new TiqDate(actualResult[0], obsList.getValues().getFrequency()), 
                             attrib[0]));
            }
            else {
                return(new TiqValue(new Long(actualResult[0]), attrib[0]));
            }
        }
        case 5:
        {
            float[] observations = obsList.getValues().getFloatArray();
            float[] actualResult = new float[1];
            calculate(observations, status, actualResult, attrib, ignoreMissing);
            return(new TiqValue(new Float(actualResult[0]), attrib[0]));
        }
            
        case 6:
        {
            double[] observations = obsList.getValues().getDoubleArray();
            double[] actualResult = new double[1];
            calculate(observations, status, actualResult, attrib, ignoreMissing);
            return(new TiqValue(new Double(actualResult[0]), attrib[0]));
        }
        case 7:
        { 
            String[] observations = obsList.getValues().getStringArray();
            String[] actualResult = new String[1];
            calculate(observations, status, actualResult, attrib, ignoreMissing);
            return(new TiqValue(actualResult[0], attrib[0]));
        }
        default:
        {
            Object[] args = { "calculateScalar" };
            throw new InternalErrorUchkException(this, "UnexpectedException", args);
        }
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
     * @param ignoreMissing Flag telling to use information available in case of missing values in input data. 
     */
    protected void calculate(String [] obs, byte[] stat, 
                             String[] res,  byte[] attrib,
                             boolean ignoreMissing)
        throws FunctorConsistencyChkException {
        // Reached only when a subclass does not override the overload for this element type.
        // Subclasses supply just the types they support.
        throw new FunctorConsistencyChkException(this, "MissingMethod", null);
    }

    protected void calculate(double[] obs, byte[] stat, 
                             double[] res,  byte[] attrib, 
                             boolean ignoreMissing)
        throws FunctorConsistencyChkException {
        throw new FunctorConsistencyChkException(this, "MissingMethod", null);
    }

    protected void calculate(float[] obs, byte[] stat, 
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

    /**
     * Returns the calculation lag to take into account. Return 0 in this
     * generic version (e.g. no lag required).
     */
    protected int getFunctorLag() {
        return(0);
    }

    /**
     * Returns the calculation lead to take into account. Return 0 in this
     * generic version (e.g. no lead required).
     */
    protected int getFunctorLead() {
        return(0);
    }

    /**
     * Value stored in a missing TiqValue: NaN for floating types, zero, false or "" otherwise. The
     * switch tests resultType, and unlisted codes throw.
     */
    protected Object getMissingResult(TiqType tiqType) {
        switch(resultType.getCode()) {
        case 3:
            return(new Integer(0));
        case 4: 
        case 9:
            return(new Long(0L));    
        case 5:     
            return(new Float(Float.NaN));      
        case 8:
            return(new Boolean(false));
        case 6:
            return(new Double(Double.NaN));  
        case 7:
            return(""); 
        default:
            Object[] args = { "calculateScalar" };
            throw new InternalErrorUchkException(this, "UnexpectedException", args);
        }
    }

    /**
     * Returns whether the result type of this functor is Date.
     * Needed by e.g. scalar functor which have to know
     * that they have to create a TiqDate instead of just a TiqValue(Long).
     */
    protected final boolean hasDateResult() {
        // Valid only after checkInfoConsistent. It reflects the input view's type.
        return(dateType);
    }

}
