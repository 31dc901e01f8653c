package com.telsalio.timeiq.functors.util;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.data.ArrayAdapter;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.data.TiqValue;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.TiqDate;
import com.telsalio.timeiq.dates.TiqFrequency;
import com.telsalio.timeiq.functorsupport.AbstractBinaryFunctor;

import java.util.Hashtable;
import java.util.Properties;

/**    <code>Lookup</code> works as follows: for each entry in the first
    argument (<code>xTiqView</code>), try to find an entry with the
    same value and status in the second argument
    (<code>yTiqView</code>), and return its index.  The index is
    returned as a <code>Long</code> when the <code>yTiqView</code> has
    a case calendar, otherwise as a date.

    <h5>Lookup: Processing Modes</h5>

    The <code>yTiqView</code> can be sorted or unsorted.  An unsorted
    <code>yTiqView</code> has to be linearly searched, while a sorted
    <code>yTiqView</code> allows a binary search.

    <h5>Lookup: Missing Values</h5>

    When no match is found, the default value of the result type is
    returned with a missing status.

    <h5>Lookup: Additional Properties</h5>

    <ul>
    <li><code>occurrence</code>: (<i>from</i> <code>FIRST</code> / <code>ALL</code>,
    <i>default:</i> <code>FIRST</code>).  Defines the occurrence
    treatment property.  With <code>ALL</code>, each repeated value in
    <code>xTiqView</code> is matched after the previous match of the
    same value.
    </li>

    <li><code>sortStatus</code>: (<i>from</i> <code>SORTED</code> / <code>UNSORTED</code>,
    <i>default:</i> <code>UNSORTED</code>).  Defines if the data is or
    isn't sorted; an attempt to verify this is not made.</li>
    </ul>**/
public class Lookup extends AbstractBinaryFunctor {
    /**
     * Only occurrence and sortStatus are serialized; the transient fields below are rebuilt by
     * checkInfoConsistent.
     */
    static final long serialVersionUID = 2L;

    // Constants for the 'occurrence' property
    private static final String OCCURRENCE_FIRST = "FIRST";
    private static final String OCCURRENCE_ALL = "ALL";

    // Constants for the 'sortStatus' property
    private static final String SORT_SORTED = "SORTED";
    private static final String SORT_UNSORTED = "UNSORTED";

    /* The properties for occurrence and sortStatus are the only persistent members... */
    private String occurrence = OCCURRENCE_FIRST;
    private String sortStatus = SORT_UNSORTED;

    /**
     * These hold the index range of the result, copied from x in checkInfoConsistent. Both are
     * -9223372036854775807L when x has no data, and both are 0 for a scalar x.
     */
    private transient long minIndex;
    private transient long maxIndex;

    /**
     * This is refreshed from the result calendar on each call to getObservationsImpl.
     */
    private transient TiqFrequency frequency;
    private transient TiqType yTiqType2;
    private transient TiqType xTiqType2;
    private transient TiqClass xTiqClass2;
    private transient TiqClass yTiqClass2;

    private transient RegularCalendar xCalendar, yCalendar;

    /** Construct a <code>Lookup</code>.

        This constructor has the same effect as the constructor with one
        argument, passing it a <code>null</code> object. **/
    public Lookup() {
    }

    /** Construct a <code>Lookup</code> and define the functor options.

        This constructor has the same effect as the default
        constructor followed by a setOptions call on the object.
        @param options	Functor options. **/
    public Lookup(Properties options) {
        setOptions(options);
    }

    /**
     * A sortStatus of "*" keeps UNSORTED. Any other value is stored as given, not upper-cased as
     * setSortStatus does, so it must match "SORTED" exactly.
     */
    public Lookup(TiqView x, TiqView y, String sortStatus) {
        super(x, y);
        if (sortStatus != "*") {
            this.sortStatus = sortStatus;
        }
    }

    /**
     * occurrence is stored as given, so only the exact string "ALL" turns on all-occurrence
     * matching.
     */
    public Lookup(TiqView x, TiqView y, String sortStatus, String occurrence) {
        super(x, y);
        if (sortStatus != "*") {
            this.sortStatus = sortStatus;
        }
        this.occurrence = occurrence;
    }

    public Lookup(TiqView x, TiqView y) {
        super(x, y);
    }

    /**
     * The options are applied last. With non-null options they replace both strings, and a key
     * that is absent resets its setting to the default.
     */
    public Lookup(TiqView x, TiqView y, String sortStatus, String occurrence,
                  Properties options) {
        super(x, y);
        if (sortStatus != "*") {
            this.sortStatus = sortStatus;
        }
        this.occurrence = occurrence;
        setOptions(options);
    }

    /**
     * This is used by copy. It takes the two string settings from stRef but no other options.
     */
    Lookup(TiqView x, TiqView y, Lookup stRef) {
        this(x, y);
        this.sortStatus = stRef.sortStatus;
        this.occurrence = stRef.occurrence;
    }

    /** Copy this Lookup with new arguments, but with the same
        optional arguments. */
    public Lookup copy(TiqView x, TiqView y) {
        return new Lookup(x, y, this);
    }

    /** Convert an index to a result object.
     *
     * The result is a <code>Long</code> for <code>LONG</code> results,
     * otherwise a date in the frequency of the y calendar.
     *
     * @param asLong  The index converted.
     *
     * @return The equivalent of asLong in our internal types.
     */
    private Object indexToValue(long asLong) {
        // LONG is chosen in checkInfoConsistent when y has a case calendar, and then the y index
        // is returned as is.
        if (resultTiqType == TiqType.LONG) {
            return new Long(asLong);
        } else {
            // Otherwise the y index is read as a date in the frequency of y.
            return new TiqDate(asLong, yCalendar.getFrequency());
        }
    }

    /** Get the value for the <code>IndexedTiqValue</code>.
        @param startIndex   Start index, ignored.
        @param endIndex     End index, ignored.
        @param ts           Time scaling.
        @return             The <code>TiqValue</code> object. */
    protected TiqValue getTiqValueImpl(long startIndex, long endIndex,
                                       TimeScaling ts)
            throws FunctorConsistencyChkException {
        int i;
        boolean finishedLoop = false;
		
        // we find the value as well as the status in the TiqValue object.
        final TiqValue xTiqValue = xTiqView.getTiqValue();
        // A match needs an equal status as well as an equal value.
        final byte xStatus = xTiqValue.getStatus();

        // accelerate access to Y arguments.
        
        final ObservationList yobs = yTiqView.getObservations();
        final ArrayAdapter yValues = yobs.getValues();
        final byte[] yStatuses = yobs.getStatuses();
        // The length of the status array is the number of y observations.
        final int last = yStatuses.length;
        final long[] yIndexes = yobs.getIndexes();

        int status = 0;
        Object value = null;
        // This value is returned with a missing status when nothing matches.
        Object disposableResult = TiqHelper.defaultValue(resultTiqType);

        // this loop implements a linear order search; sorted data stops
        // at the first negative status.
        for (i=0; i < last
                 && ((!SORT_SORTED.equals(sortStatus)) || (yStatuses[i] >= 0)
                     || (TimeScale.debugFlag!=0)); ++i) {
            // The first match in y order wins. The occurrence setting is not consulted for a
            // single value.
            if ((xStatus==yStatuses[i]) &&
                xTiqValue.getValue().equals(yValues.get(i))) {
                value = indexToValue(yIndexes[i]);
                status = 0;
                finishedLoop = true;
                break;
            }
        }

        if (!finishedLoop){ 
            // No match gives the default value with status -32.
            return new TiqValue(disposableResult, (byte) -32);
        } else {
            return new TiqValue(value, (byte) status);
        }
    }

    /** Get values from the <code>ObservationList</code> starting at an
        index.
        @param startIndex   Start index to be retrieved.
        @param endIndex     Last index to be retrieved.
        @param ts           Time scaling.
        @return             The <code>ObservationList</code> object. */
    protected ObservationList
        getObservationsImpl(long startIndex, long endIndex, TimeScaling ts)
        throws FunctorConsistencyChkException {

        int i, j, k;

        boolean finishedLoop = false; // when we want to break 

        /* Set the frequency based on a calendar */
        frequency = resultCalendar.getFrequency();

        // Long.MIN_VALUE means the bound was not given, so the range is taken from
        // checkInfoConsistent.
        if (startIndex == Long.MIN_VALUE) {
            startIndex = getMinIndexImpl(null);
        }
        if (endIndex == Long.MIN_VALUE) {
            endIndex = getMaxIndexImpl(null);
        }

        // A missing-index bound or an inverted range yields an empty list.
        if (startIndex == -9223372036854775807L ||
            endIndex == -9223372036854775807L || startIndex > endIndex) {
            return new ObservationList(resultTiqType, frequency);
        }
        
        // accelerate access to X arguments. use start and end index.
        
        final ObservationList xobs = xTiqView.getObservations(startIndex, 
                                                              endIndex) ;
        final ArrayAdapter xValues = xobs.getValues();
        final byte[] xStatuses = xobs.getStatuses();
        // There is one result slot per x observation in the requested range.
        final int xLast = xStatuses.length;

        // accelerate access to Y arguments.
        
        final ObservationList yobs = yTiqView.getObservations();
        final ArrayAdapter yValues = yobs.getValues();
        final byte[] yStatuses = yobs.getStatuses();
        final int yLast = yStatuses.length;
        final long[] yIndexes = yobs.getIndexes();

        // provide space for the status data.
        byte[] aStatuses = new byte[xLast];

        // provide space for the result.
        ArrayAdapter resultObs = 
            ArrayAdapter.makeList(this, xLast, resultTiqType, 
                                  yCalendar.getFrequency());
        Object disposableResult = TiqHelper.defaultValue(resultTiqType);
		
        int status = 0;
        
        // for occurrence/all mode we build a Hashtable of the last hit
        // for each value.
        
        Hashtable m = new Hashtable();
        // This is the position in y of the previous hit for the current x value, or -1 when that
        // value has not matched yet.
        int previousHit = -1;

        for (i=0; i < xLast; ++i) {
            // The x status has to equal the y status for a match.
            status = xStatuses[i];
            finishedLoop = false;

            search: {
                // In ALL mode, each repeat of an x value takes the next later matching y entry.
                // For example, y values A,B,A at positions 0..2 and x values A,A,A give 0, then 2,
                // then missing.
                if (occurrence.equals(OCCURRENCE_ALL)){
                    // resume the search after the previous hit of this value
                    try {
                       // m.get returns null for a value not seen yet, and unboxing it throws
                       // NullPointerException, which means no previous hit.
                       previousHit = ((Integer) m.get(xValues.get(i))).intValue(); 
                    } catch (java.lang.NullPointerException npe) {
                        previousHit = -1 ;
                    } catch (Exception f) {
                        throw new InternalErrorUchkException(this, "UnexpectedException",
                                                             new Object[] {f.toString()});
                    }
                    
                    // The search starts just after the previous hit, or at 0.
                    j = (previousHit >= 0 ? (previousHit+1) : 0);
                    do {
                        // Past the end of y, the entry stays unmatched and the sorted and linear
                        // searches are skipped.
                        if (j >= yLast) break search;
                        if ((status==yStatuses[j]) &&
                            xValues.get(i).equals(yValues.get(j))) {
                            // Recording the hit makes the next equal x value start after it.
                            m.put(xValues.get(i), new Integer(j));
                            resultObs.set(i, indexToValue(yIndexes[j]));
                            aStatuses[i] = 0;
                            finishedLoop = true;
                            // After a hit, j moves past yLast, so the next pass leaves the search
                            // block as well.
                            j = yLast;
                        }            
                        j++;
                    } while (TimeScale.debugFlag==0);
                }

                // This binary search trusts the sortStatus setting and assumes y ascends in
                // TiqValue.compareTo order.
                if (sortStatus.equals(SORT_SORTED)) {
                    /*
                     * The following loop implements a binary search.
                     */

                    int lowerBound = 0;
                    int upperBound = yLast;

                    try {
                        for(;;) {
                        
			    if (lowerBound > upperBound) break;
			    j = (lowerBound + upperBound)/2;
			
			    // we want to compare the TiqValue objects...
			    int tmp = xobs.getTiqValue(i).compareTo(yobs.getTiqValue(j));

			    if (tmp > 0) {
                                lowerBound = j+1;
                                if (TimeScale.debugFlag==0) continue;
                            }
                        
			    if (tmp < 0) {
                                upperBound = j-1;
                                if (TimeScale.debugFlag==0) continue;
                            }
                        
			    // Equal by compareTo but with a different status leaves the entry unmatched;
			    // neighbouring equal entries are not examined.
			    if (tmp == 0){
                                if (status==yStatuses[j]) {
                                    resultObs.set(i, indexToValue(yIndexes[j]));
                                    aStatuses[i] = 0;
                                    finishedLoop = true;
                                }
			        break;
                            }
                        }
                        // Found or not, the sorted search ends here without a linear pass.
                        break search;
                    } catch(Exception e) {

                        /*
                         * No assumption made of the validity of the
                         * 'sortStatus' property relative to the input
                         * data; a failed comparison leaves the entry
                         * unmatched.
                         */
                        if (TimeScale.debugFlag==0) break search;
                    }
                }

                // linear search.
                for (k=0; k < yLast; ++k) {
                    // The first match in y order wins. FIRST mode on unsorted data reaches this
                    // loop.
                    if ((status == yStatuses[k]) &&
                        (xValues.get(i).equals(yValues.get(k)))) {
                    
                        resultObs.set(i, indexToValue(yIndexes[k]));
                        aStatuses[i] = 0;
                        finishedLoop  = true;
		        if (TimeScale.debugFlag==0) break;
                    }
                    if (TimeScale.debugFlag!=0) break;
                 }
            }

            // Unmatched entries get the default value with status -32.
            if (!finishedLoop) {
                resultObs.set(i, disposableResult);
                aStatuses[i] = -32;
            }
            
            if (TimeScale.debugFlag!=0) break;
        }
        
        // The result keeps the requested x range on the result calendar, which is the calendar of
        // x.
        return new ObservationList(resultCalendar, startIndex, endIndex, 
                                   resultObs, aStatuses);
    }

    public void setSortStatus(String s) {
        // Upper-casing lets any letter case match the constants.
        sortStatus = s.toUpperCase();
        resetChecked();
    }

    public String getSortStatus() {
        return sortStatus;
    }
    
    public void setOccurrence(String s) {
        occurrence = s.toUpperCase();
        resetChecked();
    }

    public String getOccurrence() {
        return occurrence;
    }

    public Properties getOptions() {
        Properties options = super.getOptions();
        options.put("occurrence", occurrence);
        options.put("sortStatus", sortStatus);
        return options;
    }

    public void setOptions(Properties options) {
        if (options != null) {
            super.setOptions(options);
            // A key that is absent resets its setting to the default, replacing any earlier setter
            // call.
            setSortStatus(options.getProperty("sortStatus", options.getProperty("sortstatus", SORT_UNSORTED)));
            setOccurrence(options.getProperty("occurrence", OCCURRENCE_FIRST));
        }
    }

    /** Ignore options are not supported by <code>Lookup</code>.
        @return <code>false</code>.
    */
    protected boolean supportsIgnore() {
        return false;
    }
    /****************************** NIC ******************************/

    /** Return <code>true</code> if the functor is not in calculation
        by the specified date, otherwise <code>false</code>
        */
    protected boolean isNicImpl(long effectiveDate, TimeScaling ts) 
        throws FunctorConsistencyChkException {
        // This functor is NIC exactly when y, the searched view, is NIC.
        return yTiqView.isNic(effectiveDate);
    }

    /** Helper to set the instance variables for the class.

        Checks the classes of the arguments and sets the result class,
        type and calendar as well as the min and max indices.

        @param ts the time scaling on which the checks are done
        @throws FunctorConsistencyChkException if an argument is
        missing or of an unsupported class **/
    protected void checkInfoConsistent(TimeScaling ts) 
        throws FunctorConsistencyChkException {

        // Both arguments are required before any of their properties are read.
        if (xTiqView == null || yTiqView == null) {
            throw new FunctorConsistencyChkException(this, "MissingArgument", 
                                                     null);
        }
        xTiqType2 = xTiqView.getTiqType(); 
        yTiqType2 = yTiqView.getTiqType();
        xCalendar = xTiqView.getCalendar();
        yCalendar = yTiqView.getCalendar();
         
        xTiqClass2 = xTiqView.getTiqClass();
        yTiqClass2 = yTiqView.getTiqClass();

        // The result lies on the calendar of x. y only supplies the indexes that are returned.
        resultCalendar = xTiqView.getCalendar();

        // class codes: 1 is a regular series, 5 a scalar
        switch(xTiqClass2.getCode()) {

        case 1:
            resultTiqClass = TiqClass.REGULAR_SERIES;
            break;
        case 5:
            resultTiqClass = TiqClass.SCALAR;
            break;
        default:
            throw new FunctorConsistencyChkException(this, "UnsupportedClass", 
                                                     null);
        }
            
        // Only a regular-series y is accepted, and it also fixes the result type.
        switch(yTiqClass2.getCode()) {
        case 1:
            // If the y calendar is Case then the only sensible output
            // format is Long, otherwise we can return dates.
            if (yCalendar.getFrequency().isCase()) {
                resultTiqType = TiqType.LONG;
            }
            else {
                resultTiqType = TiqType.DATE;
            }
            // the start and end index are taken from the xTiqView.
            if (xTiqView.isSeries()) {
                // For an x without data, both bounds are kept at the missing index so
                // getObservationsImpl returns an empty list.
                if (xTiqView.getMinIndex() == -9223372036854775807L) {
                    minIndex = -9223372036854775807L;
                    maxIndex = -9223372036854775807L;
                    break;
                }
                minIndex = xTiqView.getMinIndex();
                maxIndex = xTiqView.getMaxIndex();
            } else if (xTiqClass2 == TiqClass.SCALAR) {
                // A scalar x has the single index 0.
                minIndex = 0L;
                maxIndex = 0L;
            }
            break;
        default:
            throw new 
                FunctorConsistencyChkException(this, "UnsupportedClass", null);
        } 
    }

    /** This is an internal index which is calculated in checkInfoConsistent 
        using the min and max indices from the XTiqView. 
    **/
    protected long getMinIndexImpl(TimeScaling ts) 
        throws FunctorConsistencyChkException {
        return minIndex;
    }

    /** This is an internal index which is calculated in checkInfoConsistent 
        using the min and max indices from the XTiqView. 
    **/
    protected long getMaxIndexImpl(TimeScaling ts) 
        throws FunctorConsistencyChkException {
        return maxIndex;
    }
    

    /** Get the value calendar.
        @param ts	Time scaling.
        @return		The value calendar if set, otherwise the Y calendar.
    */
    protected RegularCalendar getValueCalendarImpl(TimeScaling ts) 
        throws FunctorConsistencyChkException {
        // A value calendar that has been set takes precedence. Otherwise the values are y indexes,
        // so the calendar of y is used.
        if (valueCalendar != null) {
            return valueCalendar;
        }
        else {
            return yTiqView.getCalendar(ts);
        }
    }
}
