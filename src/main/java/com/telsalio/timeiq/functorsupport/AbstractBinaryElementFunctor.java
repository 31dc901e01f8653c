package com.telsalio.timeiq.functorsupport;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.data.TiqValue;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.TiqFrequency;

import java.util.Properties;

/**
 * Functor which calculates result values from corresponding element values of two tiqs.
 */
public abstract class AbstractBinaryElementFunctor
    extends AbstractBinaryFunctor
{

    static final long serialVersionUID = 2L;

    /**
    * Constructor for persistence.
    */
    public AbstractBinaryElementFunctor()
    {
    }

    /**
     * Constructor.
     *
     * @param xTiqView  the left side argument
     * @param yTiqView  the right side argument
     */
    public AbstractBinaryElementFunctor(TiqView xTiqView, TiqView yTiqView)
    {
        super(xTiqView, yTiqView);
    }


    //
    // implementation of accessor methods
    //


    protected long getMaxIndexImpl(TimeScaling requestedScaling)
        throws FunctorConsistencyChkException
    {
        // if either tiq is a scalar, the other one determines the range
        if (xTiqClass == TiqClass.SCALAR)
            return yTiqView.getMaxIndex(timeScaling);
        else if (yTiqClass == TiqClass.SCALAR)
            return xTiqView.getMaxIndex(timeScaling);

        // Indexes are read under the timeScaling field chosen in checkInfoConsistent, not under
        // requestedScaling, so that method must have run first.
        long xMaxIndex = xTiqView.getMaxIndex(timeScaling);
        long yMaxIndex = yTiqView.getMaxIndex(timeScaling);

        // With ignoreMissing, the range is the union of both argument ranges; otherwise it is the
        // intersection. For x ending at 10 and y ending at 12, the last index is 12 with
        // ignoreMissing and 10 without.
        if (ignoreMissing)  {
            // A side reporting -9223372036854775807L (Long.MIN_VALUE + 1) is skipped here, so the
            // other side's end is taken. If both sides report it, it is returned unchanged.
            if (xMaxIndex == -9223372036854775807L)
                return yMaxIndex;
            else if (yMaxIndex == -9223372036854775807L)
                return xMaxIndex;
            else
                return (xMaxIndex > yMaxIndex) ? xMaxIndex: yMaxIndex;
        } else  {
            // Without ignoreMissing, this value on either side propagates, and getObservationsImpl
            // then returns an empty list.
            if ((xMaxIndex == -9223372036854775807L) || (yMaxIndex == -9223372036854775807L))
                return -9223372036854775807L;
            return (xMaxIndex > yMaxIndex) ?  yMaxIndex : xMaxIndex;
        }
    }


    /**
     * Mirror of getMaxIndexImpl. For x starting at 3 and y at 5, the first index is 3 with
     * ignoreMissing (union) and 5 without (intersection). A scalar side never limits the range.
     */
    protected long getMinIndexImpl(TimeScaling requestedScaling)
        throws FunctorConsistencyChkException
    {
        if (xTiqClass == TiqClass.SCALAR)
            return yTiqView.getMinIndex(timeScaling);
        else if (yTiqClass == TiqClass.SCALAR)
            return xTiqView.getMinIndex(timeScaling);

        long xMinIndex = xTiqView.getMinIndex(timeScaling);
        long yMinIndex = yTiqView.getMinIndex(timeScaling);

        if (ignoreMissing)  {
            if (xMinIndex == -9223372036854775807L)
                return yMinIndex;
            else if (yMinIndex == -9223372036854775807L)
                return xMinIndex;
            else
                return (xMinIndex < yMinIndex)
                       ? xMinIndex  : yMinIndex;
        } else  {
            if ((xMinIndex == -9223372036854775807L) || (yMinIndex == -9223372036854775807L))
                return -9223372036854775807L;
            return (xMinIndex < yMinIndex)
                ? yMinIndex : xMinIndex;
        }
    }


    protected ObservationList getObservationsImpl(
        long startIndex, long endIndex, TimeScaling requestedScaling )
        throws FunctorConsistencyChkException
    {
        // A startIndex or endIndex of Long.MIN_VALUE asks for the whole range and is replaced by
        // the min or max index.
        long reqStartIndex = ( startIndex == Long.MIN_VALUE )
            ? getMinIndexImpl( timeScaling )
            : startIndex;

        long reqEndIndex = ( endIndex == Long.MIN_VALUE )
            ? getMaxIndexImpl( timeScaling )
            : endIndex;

        // An empty list of the result type and frequency is returned when either bound is
        // Long.MIN_VALUE + 1 or the range is inverted, e.g. start 10, end 5. In that case the
        // views are not queried for data.
        if ((reqStartIndex == -9223372036854775807L)
            || (reqEndIndex == -9223372036854775807L)
            || (reqStartIndex > reqEndIndex))
            return new ObservationList( resultTiqType, resultCalendar.getFrequency() );

        // Both views are fetched over the same reqStartIndex..reqEndIndex, so calculateSeries can
        // pair elements by position. A scalar side is reduced to one TiqValue over that range.
        if ( xTiqClass.isSeries() && yTiqClass.isSeries() )
            return calculateSeries(
                xTiqView.getObservations( reqStartIndex, reqEndIndex, timeScaling ),
                yTiqView.getObservations( reqStartIndex, reqEndIndex, timeScaling ) );
        else if ( xTiqClass == TiqClass.SCALAR && yTiqClass.isSeries() )
            return calculateSeries(
                xTiqView.getTiqValue( reqStartIndex, reqEndIndex, timeScaling ),
                yTiqView.getObservations( reqStartIndex, reqEndIndex, timeScaling ) );
        else if ( xTiqClass.isSeries() && yTiqClass == TiqClass.SCALAR )
            return calculateSeries(
                xTiqView.getObservations( reqStartIndex, reqEndIndex, timeScaling ),
                yTiqView.getTiqValue( reqStartIndex, reqEndIndex, timeScaling ) );
        else {
            // Reached when neither side is a series.
            Object[] msgParms = { "getObservationsImpl" };
            throw new InternalErrorUchkException(this, "AlgorithmConsistency", msgParms );
        }
    }


    protected TiqValue getTiqValueImpl(
        long startIndex, long endIndex, TimeScaling requestedScaling )
        throws FunctorConsistencyChkException
    {
        return calculateScalar(
            xTiqView.getTiqValue( startIndex, endIndex, timeScaling ),
            yTiqView.getTiqValue( startIndex, endIndex, timeScaling ) );
    }


    /**
     * Fixes resultCalendar, timeScaling, the argument classes and types, and the result class and
     * type, in that order; the index, observation and NIC methods read these fields. Any step
     * without a usable result throws FunctorConsistencyChkException.
     */
    protected void checkInfoConsistent(TimeScaling requestedScaling)
        throws FunctorConsistencyChkException
    {
        // check for mandatory properties
        if (xTiqView == null || yTiqView == null)  {
            throw new FunctorConsistencyChkException(this, "MissingArgument", null);
        }

        // -----------------
        // 1. conform calendars and verify time scaling to be USED
        // -----------------

        boolean conformed = false;
        RegularCalendar lCalendar = xTiqView.getCalendar( requestedScaling );
        RegularCalendar rCalendar = yTiqView.getCalendar( requestedScaling );
        // Calendars are conformed only when both are non-null and differ. A null on one side makes
        // the other the result calendar, which may itself be null.
        conform:
        {
            if ( lCalendar == null )
            {
                resultCalendar = rCalendar;
                break conform;
            }
            if ( rCalendar == null )
            {
                resultCalendar = lCalendar;
                break conform;
            }
            if ( lCalendar.equals( rCalendar ) )
            {
                resultCalendar = lCalendar;
                break conform;
            }
            // Differing calendars are rejected when either has CASE frequency or the caller
            // supplied a scaling.
            if ( lCalendar.getFrequency() == TiqFrequency.CASE
                 || rCalendar.getFrequency() == TiqFrequency.CASE )
            {
                throw new FunctorConsistencyChkException( this, "CannotConform", null );
            }
            if ( requestedScaling != null )
            {
                throw new FunctorConsistencyChkException( this, "CannotConform", null );
            }
            resultCalendar = RegularCalendar.conformCalendars( lCalendar, rCalendar, ignoreMissing );
            // RegularCalendar.conformCalendars returns null if it cannot conform
            if ( resultCalendar == null )
                throw new FunctorConsistencyChkException( this, "CannotConform", null );

            conformed = true;
        }

        // choose the time scaling to be used
        if ( requestedScaling != null )
        {
            // if user requested a scaling, just use what they requested...
            timeScaling = requestedScaling;
        } else if ( conformed )  {

            // if conforming required, set the timeScaling field to the RegularTimeScaling ("geometry")
            // unique to this functor, per facet of conforming...

            Properties properties = new Properties();
            properties.put( "technique", "conform" );
            // The conform scaling is built from resultCalendar, so later steps query the argument
            // views against the conformed calendar.
            timeScaling = new TimeScaling( resultCalendar, properties );
        } else  {
            // ...else no time scaling applies
            timeScaling = null;
        }

        // -----------------
        // 2. verify TiqClass's and assign resultTiqClass
        // -----------------
        xTiqClass = xTiqView.getTiqClass(timeScaling);
        // Classes and types are read under the timeScaling just chosen, so step 1 must run first.
        yTiqClass = yTiqView.getTiqClass(timeScaling);
        resultTiqClass = getResultTiqClass(xTiqClass, yTiqClass);
        if (resultTiqClass == TiqClass.UNDEFINED) {
            throw new FunctorConsistencyChkException(this, "UnsupportedClass", null);
        }

        // -----------------
        // 3. verify TiqType's and assign resultTiqType
        // -----------------
        xTiqType = xTiqView.getTiqType(timeScaling);
        yTiqType = yTiqView.getTiqType(timeScaling);

        // get type of values to be calculated on, and then check for UNDEFINED

        inputTiqType = getInputTiqType(xTiqType, yTiqType);
        // The result type is derived from the input type, so the input type must be valid first.
        if (inputTiqType == TiqType.UNDEFINED) {
            throw new FunctorConsistencyChkException(this, "UnsupportedType", null);
        }

        // get type of results, and then check for UNDEFINED
        resultTiqType = getResultTiqType(inputTiqType);
        if (resultTiqType == TiqType.UNDEFINED) {
            throw new FunctorConsistencyChkException(this, "UnsupportedType", null);
        }
    }


    /**
     * Scalar sides never contribute a NIC. With ignoreMissing, a position is NIC only when both
     * series are NIC there; otherwise a NIC on either side makes it NIC.
     */
    protected boolean isNicImpl(long index, TimeScaling requestedScaling)
        throws FunctorConsistencyChkException
    {
        boolean xNic = false;
        boolean yNic = false;

        // scalar results have no NICs
        if (resultTiqClass == TiqClass.SCALAR)
            return false;

        if (xTiqClass.isSeries())
            xNic = xTiqView.isNic(index, timeScaling);
        if (yTiqClass.isSeries())
            yNic = yTiqView.isNic(index, timeScaling);

        if (ignoreMissing)  {
            return xNic && yNic;
        } else  {
            return xNic || yNic;
        }
    }


    //
    // abstract implementation methods
    //


    protected abstract TiqClass getResultTiqClass(TiqClass x, TiqClass y);

    /**
    * Determine common datatype for internal calculations.
    * For numeric differences, use this method to perform type promotions as needed
    * For logical differences, implement to cast or throw Exception.
    *
    *  @param lType  the left hand type
    *  @param rType  the right hand type
    */
    protected abstract TiqType getInputTiqType(TiqType lType, TiqType rType);

    /**
     * Return TiqType to use for result values for getObservations().
     * For numeric datatypes, use this method to perform type promotions as needed.
     * For logical datatypes, just return the input type.
     *
     * @param inputType  the type the calculation is performed on
     */
    protected abstract TiqType getResultTiqType(TiqType inputType);

    protected abstract ObservationList calculateSeries(ObservationList lList, ObservationList rList)
        throws FunctorConsistencyChkException;

    protected abstract ObservationList calculateSeries(ObservationList lList, TiqValue rValue)
        throws FunctorConsistencyChkException;

    protected abstract ObservationList calculateSeries(TiqValue lValue, ObservationList rList)
        throws FunctorConsistencyChkException;

    protected abstract TiqValue calculateScalar(TiqValue lValue, TiqValue rValue)
        throws FunctorConsistencyChkException;

}
