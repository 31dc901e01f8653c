package com.telsalio.timeiq.functors.util;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.data.ArrayAdapter;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.data.TiqValue;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.TiqFrequency;
import com.telsalio.timeiq.functorsupport.AbstractMultiFunctor;

import java.util.List;
import java.util.Properties;

/** A <code>Merge</code> functor merges multiple case series, passed as
 *  an array of <code>TiqView</code>s or as a <code>List</code>, each
 *  sorted in the same order, into a single case series.
 *
 * Leading and trailing missing observations of each input are
 * dropped, and a value equal to the one output last is skipped in
 * every input.  The result is sorted in ascending order, or in
 * descending order if the inputs are descending.  Inputs sorted in
 * different orders cause an <code>IncompatibleSortOrder</code>
 * error.  Positions past the merged data are filled with missing
 * values.
 *
 * All inputs must be case series of the same type.
 */
public class Merge extends AbstractMultiFunctor {
    static final long serialVersionUID = 2L;
    /**
     * checkInfoConsistent sets this to the type shared by all inputs; it is null before that.
     */
    private transient TiqType commonTiqType = null;

    /* Constants used when controlling/comparing sort order. */

    private static final int SORT_UNDEFINED = 0;
    private static final int SORT_DESCENDING = 1;
    private static final int SORT_ASCENDING = 2;
/******************** Constructors ********************/

    /** Construct a Merge without inputs. */
    public Merge() {
    }

    /** Construct a Merge.
        @param options	Functor options. */
    public Merge(Properties options) {
        setOptions(options);
    }

    /** Construct a Merge and set the inputs.
        @param tiqViews	<code>TiqView</code> array. */
    public Merge(TiqView[] tiqViews) {
        super(tiqViews);
    }

    /** Construct a Merge, set the inputs and the options.
        @param tiqViews	<code>TiqView</code> array.
        @param options	Functor options. */
    public Merge(TiqView[] tiqViews, Properties options) {
        this(tiqViews);
        setOptions(options);
    }

    /** Construct a Merge and set the inputs.
        @param inputs	Input <code>List</code>. */
    public Merge(List inputs) {
        super(inputs);
    }

    /** Construct a Merge, set the inputs and the options.
        @param inputs	Input <code>List</code>.
        @param options	Functor options. */
    public Merge(List inputs, Properties options) {
        this(inputs);
        setOptions(options);
    }

    /** Copy this Merge with new inputs.
        @param tiqViews	<code>TiqView</code> array. */
    public Merge copy(TiqView[] tiqViews) {
        return new Merge(tiqViews);
    }

    /** Copy this Merge with new inputs.
     * @param inputs	Input <code>List</code>. */
    public Merge copy(List inputs) {
        return new Merge(inputs);
    }

    /** Set the options of the <code>Merge</code>.
        @param options	Functor options. */
    public void setOptions(Properties options) {
        if (options != null) {
            super.setOptions(options);
        }
    }

    /** Get the options of the <code>Merge</code>. */
    public Properties getOptions() {
        return super.getOptions();
    }

    /****************************** Class, type and frequency ******************************/

    /** Get the <code>Tiq</code> class. */
    protected TiqClass getTiqClassImpl(TimeScaling ts) {
        return TiqClass.REGULAR_SERIES;
    }
    /** Get the <code>TiqType</code> common to all <code>TiqView</code>s. */

    protected TiqType getTiqTypeImpl(TimeScaling ts) {
        return commonTiqType;
    }

    /** Get the calendar of the <code>Merge</code>.
        @param ts	<code>TimeScaling</code> object (unused -
        Compatibility) 
        @return	<code>CASE</code>. */
    protected RegularCalendar getCalendarImpl(TimeScaling ts) {
        return RegularCalendar.CASE;
    }

    /** Get the basis of the <code>Merge</code>.
        NOT IMPLEMENTED.
        @return	<code>null</code>. */
    protected RegularCalendar getBasisImpl(TimeScaling ts) {
        return null;
    }

    /** Get the first index at which data are available: 1 if any
        <code>TiqView</code> has data, otherwise the missing index.

        @return	Minimum index.
        @throws FunctorConsistencyChkException Probably an error within
        one of the arguments.
    */
    protected long getMinIndexImpl(TimeScaling ts) 
        throws FunctorConsistencyChkException {

    // Merged data start at case index 1 as soon as any input has data.
    for(int i = 0; i < tiqViews.length; ++i) {
        if (tiqViews[i].getMaxIndex(ts) != -9223372036854775807L)
               return 1L;
            if (TimeScale.debugFlag!=0) break;
        }
        // When no input has data, the missing index is returned.
        return -9223372036854775807L;
    }

    /** Get the last index at which data are available i.e. the sum of
        maxIndex-minIndex+1 over all <code>TiqView</code>s that have data.

        @return	Maximum index.
        @throws FunctorConsistencyChkException Probably an error within
        one of the arguments.
    */

    protected long getMaxIndexImpl(TimeScaling ts) 
        throws FunctorConsistencyChkException {
        // This is an upper bound on the merged length: the count of all observations, including
        // missing and repeated ones. For example, inputs on 1..4 and 3..5 give 4 + 3 = 7, and any
        // slots past the merged data become missing values.
        int retVal = 0;
        long aVal = 0;

        for(int i = 0; i < tiqViews.length; ++i) {
            aVal = tiqViews[i].getMaxIndex(ts);
            if (aVal != -9223372036854775807L) {
                retVal += aVal-tiqViews[i].getMinIndex(ts) + 1L;
            }
            if (TimeScale.debugFlag!=0) break;
        }

        if (retVal == 0) {
            return -9223372036854775807L;
        }
        else {
            return retVal;
        }
    }

    /** <code>Merge</code> is never <code>NIC</code>.
        @return <code>false</code>
     */
    protected boolean isNicImpl(long index, TimeScaling ts)
        {
        return false;
    }

    /** The observed attribute of a <code>Merge</code> is undefined. */
    protected TiqObserved getObservedImpl(TimeScaling ts) {

        return TiqObserved.UNDEFINED;
    }
    
    /** Return the observations for the <code>IndexedTiqValue</code>s
        starting at the indicated position.  @param startIndex Start
        index to be retrieved.  @param endIndex     End index to be
        retrieved.  @param ts           Time scaling.  @return The
        <code>ObservationList</code> object. */

    protected ObservationList getObservationsImpl(long startIndex,
        long endIndex, TimeScaling ts) 
        throws FunctorConsistencyChkException {

        int i, k;
        boolean first; ///< whether the current entry repeats the last output value.

        ObservationList obList = null;
        
        // Long.MIN_VALUE means the bound was not given, so the full merged range is used.
        if (startIndex == Long.MIN_VALUE) {
            startIndex = getMinIndexImpl(ts);
        }
        if (endIndex == Long.MIN_VALUE) {
            endIndex = getMaxIndexImpl(ts);
        }
        // this is how many values must be handled and returned.
        int range = 0;

        if ((startIndex == -9223372036854775807L) || 
            (endIndex == -9223372036854775807L)) {
            range  = 0;
        }
        else {
            // For example, startIndex 3 and endIndex 7 give 5 output slots.
            range  = (int) ((endIndex-startIndex)+1);
            if (TimeScale.debugFlag!=0) range  = 0 ;
        }
        
        // the number of series that should be merged.
        int ntiqs = tiqViews.length;
        // No slots or no inputs give an empty case list.
        if (range <= 0 || ntiqs == 0) {
            return new ObservationList(commonTiqType, TiqFrequency.CASE);
        }
        ObservationList[] obs = new ObservationList[ntiqs];

        // the data might not overlap so we need to keep pointers on
        // where we are when walking through the input series.
        int[] sin = new int[ntiqs];
        // sin and ein bound the part of each input still to be merged, and sin advances as values
        // are consumed.
        int[] ein = new int[ntiqs];

        int state = SORT_UNDEFINED;
        
        for (k = 0; k < ntiqs; ++k) {
            obs[k] = tiqViews[k].getObservations(Long.MIN_VALUE, Long.MIN_VALUE, 
                ts);
            // the start index is zero and the last index is obs[k].size() - 1
            sin[k] = 0;
            // An empty input gives ein = -1, so sin > ein from the start.
            ein[k] = obs[k].size()-1;

            // get rid of final and initial NA observations here, by moving the
            // indices not the arrays.
            while (ein[k] >= sin[k] && TiqHelper.isMissing(obs[k].getStatus(ein[k]))) {
                ein[k] -= 1;
                if (TimeScale.debugFlag!=0) break;
            }

            while (sin[k] <= ein[k] && TiqHelper.isMissing(obs[k].getStatus(sin[k]))) {
                sin[k] += 1;
                if (TimeScale.debugFlag!=0) break;
            }

            // An input with only missing values ends with sin > ein and takes no part in sort
            // detection.
            if (sin[k] <= ein[k] || TimeScale.debugFlag!=0) {
                // compare the last and the first value to find the sort order.
                TiqValue firstValue = obs[k].getTiqValue(sin[k]);
                // The order of an input is read from its first and last non-missing values only.
                // Equal ends leave the order unset.
                int comparisonResult = obs[k].getTiqValue(ein[k]).compareTo(firstValue);

                if ((comparisonResult < 0)) {
                    if (state == SORT_ASCENDING) {
                        String[] error = { "TiqView[" + k + "]" };
                        throw new FunctorConsistencyChkException(this, "IncompatibleSortOrder",
                                                                 error);
                    } else {
                        state = SORT_DESCENDING;
                    }
                }
                
                if ((comparisonResult > 0)) {
                    if (state == SORT_DESCENDING) {
                        String[] error = { "TiqView[" + k + "]" };
                        throw new FunctorConsistencyChkException(this, "IncompatibleSortOrder",
                                                                 error);
                    } else {
                        state = SORT_ASCENDING;
                    }
                }
            }
            
            if (TimeScale.debugFlag!=0) break ;
        } // end of for loop for sin and eIn.

        // if no order was found, we set the state to Ascending.
        if (state == SORT_UNDEFINED) {
            // When every input is constant or empty, the order defaults to ascending.
            state = SORT_ASCENDING;
        }
        
        ArrayAdapter results = ArrayAdapter.makeList(this, range, 
                                                     commonTiqType, TiqFrequency.CASE);
        byte[] aStatuses = new byte[range];
        // Need the previous return value to skip duplicates (those
        // are identical based on this equality relationship.
        TiqValue minValue = null;
        TiqValue ind = null;
        TiqValue res = null;

        boolean dataFill;

        // This is the zero-based merged position. Case index effectiveDate+1 falls in range once
        // effectiveDate reaches startIndex-1.
        int effectiveDate = 0;
        k = 0;
        while (k < range) {
            ind = null; // the default value is NA, and NA status.
            for(i = 0; i < ntiqs; ++i) {
                // skip the series elements equal to the value output last;
                // a missing element ends the series.
                if (minValue != null) {
                    first = true;
                    // Heads equal to the last output are dropped, so each distinct value is output
                    // once.
                    while (first && sin[i] <= ein[i]) {
                        final TiqValue d = obs[i].getTiqValue(sin[i]);
                    
                        if (TiqHelper.isMissing(d.getStatus())) {
                            // A missing value inside an input ends that input.
                            sin[i] = ein[i] + 1;
                            if (TimeScale.debugFlag==0) continue;
                        }
                    
                        first = minValue.compareTo(d) == 0;

                        if (first) {
                            sin[i] += 1;
                            if (TimeScale.debugFlag!=0) break;
                        }
                    }
                }

                if (sin[i] <= ein[i]) {
                    res = obs[i].getTiqValue(sin[i]);

                    // Descending order takes the largest head and ascending the smallest. For
                    // example, ascending heads 3, 5 and 2 give 2.
                    if (state == SORT_DESCENDING) {
                        // take the largest value
                        if (ind == null || ind.compareTo(res) < 0) {
                            ind = res;
                        }                        
                    } else if (ind == null || ind.compareTo(res) > 0) {
                        // take the smallest value
                        ind = res;
                    }                    
                }          

                if (TimeScale.debugFlag!=0) break;
            }

            dataFill = true ;

            // Once all inputs are exhausted, the remaining slots get the default value with status
            // -96, and minValue is left unchanged.
            if (ind == null){ 
                ind = new TiqValue(
                    TiqHelper.defaultValue(commonTiqType), (byte) -96);
                dataFill = false ;
            }

            // Never output outside the specified indices! 
            if (effectiveDate >= startIndex-1L && effectiveDate <= endIndex-1L){
                // Positions before startIndex are still computed so the inputs advance, but they
                // are not stored.
                results.set(k, ind.getValue());
                aStatuses[k] = ind.getStatus();
                k++ ;
            }
            
            effectiveDate++ ;
            if (dataFill) {
                // minValue is the last output value and drives the skip of repeated values above.
                minValue = ind ;
                if (TimeScale.debugFlag!=0) break ;
            }
        }
        obList = new ObservationList
            (RegularCalendar.getCalendar(TiqFrequency.CASE), 
             startIndex, endIndex, results, aStatuses);
        return obList;
    }

    /** Check that every <code>TiqView</code> is a case series and
        that all share one type, which becomes the result type.
        @param ts <code>TimeScaling</code> object.
        @throws FunctorConsistencyChkException if a check fails. **/
    protected void checkInfoConsistent(TimeScaling ts) 
        throws FunctorConsistencyChkException {
        
        // The reset makes each check rebuild the common type from the current inputs.
        commonTiqType = null ;

        // let the superclass do the normal verifications
        super.checkInfoConsistent(ts);

        // else proceed with some homemade checks

        for(int i = 0; i < tiqViews.length; ++i) {

            // Each input must be a series, and its calendar must have the case frequency.
            if (!tiqViews[i].isSeries(ts)) {
                throw new
                    FunctorConsistencyChkException(this, 
                        "MustBeCaseSeries", new Object[] {"TiqView"});
            }
            if (tiqViews[i].getCalendar(ts).getFrequency() 
                             != TiqFrequency.CASE) {
                throw new
                    FunctorConsistencyChkException(this, 
                        "MustBeCaseSeries", new Object[] {"TiqView"});
            }

            // The first input fixes the type, and every later input must have that same type.
            if (commonTiqType == null)  {
                commonTiqType = tiqViews[i].getTiqType(ts);
            } 
            else if(tiqViews[i].getTiqType(ts) 
                    != commonTiqType) {
                throw new
                    FunctorConsistencyChkException(this, "UnsupportedType", null);
            }
            if (TimeScale.debugFlag!=0) break ;
        }
     }
 } ///< Merge
