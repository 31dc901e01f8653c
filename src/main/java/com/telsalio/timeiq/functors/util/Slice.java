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
import com.telsalio.timeiq.dates.DateHelper;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.TiqDate;
import com.telsalio.timeiq.dates.TiqFrequency;
import com.telsalio.timeiq.functorsupport.AbstractMultiFunctor;

import java.util.List;
import java.util.Properties;

/**
 Slice is an implementation of the MultiFunctor interface that is used to
 calculate a view consisting of the slice at a certain index, of each
 element in an array.
*/
public class Slice extends AbstractMultiFunctor {

/*
 * Constructors
 */

/**
 Cannonical form of the constuctor with default calculated options.
*/
  public Slice() {
    // The output type stays null until checkInfoConsistent derives it from the views. -1 is the
    // default slice index.
    tiqType = null;
    sliceIndex = -1;
  } /*------ constructor Slice ------*/

/**
 Constructor of the Slice with specified options.
*/
  public Slice(Properties pfOptions) {
    this();
    setOptions(pfOptions);
  } /*------ constructor Slice ------*/

/**
 Constructor of the Slice with views and a slice index.
*/
  public Slice(TiqView[] xTiqViews, long i) {
    // The slice index is an index on each series view's calendar, not a position in the view
    // array.
    super(xTiqViews);
    sliceIndex = i;
  } /*------ constructor Slice ------*/

  public Slice(TiqView[] xTiqViews, TiqDate td) {
    super(xTiqViews);
    // A date is stored as its internal index, so the date and index constructor forms give the
    // same state.
    sliceIndex = td.toInternal();
  } /*------ constructor Slice ------*/

/**
 Constructor of the Slice with specified options.
*/
  public Slice(TiqView[] xTiqViews, long i, Properties pfOptions) {
    this(xTiqViews, i);
    setOptions(pfOptions);
  } /*------ constructor Slice ------*/

  public Slice(TiqView[] xTiqViews, TiqDate td, Properties pfOptions) {
    this(xTiqViews, td);
    setOptions(pfOptions);
  } /*------ constructor Slice ------*/

/**
 Constructor of the Slice with views and a slice index.
*/
  public Slice(List vTiqViews, long i) {
    super(vTiqViews);
    sliceIndex = i;
  } /*------ constructor Slice ------*/

  public Slice(List vTiqViews, TiqDate td) {
    super(vTiqViews);
    sliceIndex = td.toInternal();
  } /*------ constructor Slice ------*/

/**
 Constructor of the Slice with specified options.
*/
  public Slice(List vTiqViews, long i, Properties pfOptions) {
    this(vTiqViews, i);
    setOptions(pfOptions);
  } /*------ constructor Slice ------*/

  public Slice(List vTiqViews, TiqDate td, Properties pfOptions) {
    this(vTiqViews, td);
    setOptions(pfOptions);
  } /*------ constructor Slice ------*/

/*
 * Related Copy-Constructors
 */

//the copy-constructor for the TiqView[] WITH new variables
/**
 Copy-constructor of the Slice with new views and same constructor options.
*/
  Slice(TiqView[] xNewTiqViews, Slice xMultiFunSlice) {
    // Only the slice index is carried to the copy. Options applied through setOptions are not
    // passed on.
    this(xNewTiqViews, xMultiFunSlice.sliceIndex);
  } /*------ constructor Slice ------*/

//the copy-constructor for the List WITH new variables
/**
 Copy-constructor of the Slice with new views and same constructor
 options as an original. 
*/
  Slice(List vNewTiqViews, Slice xMultiFunSlice) {
    this(vNewTiqViews, xMultiFunSlice.sliceIndex);
  } /*------ constructor Slice ------*/

  public Slice copy(TiqView[] xNewTiqViews) {
    return new Slice(xNewTiqViews, this);
  } /*------ copy ------*/
  
  public Slice copy(List vNewTiqViews) {
    return new Slice(vNewTiqViews, this);
  } /*------ copy ------*/

/*
 * Operation Startup
 */

/**
 Gets Slice options.
 */
  public Properties getOptions() {
    Properties pfOptions = super.getOptions();
    return pfOptions;
  }

/**
 Sets Slice options
 */
  public void setOptions(Properties pfOptions) {
    if (pfOptions == null) {
      return;
    }
    super.setOptions(pfOptions);
  }

  public void setSliceIndex(long newIndex) {
    // Resetting the check makes checkInfoConsistent run again, so the new index is validated
    // against the series calendar before the next read.
    sliceIndex = newIndex;
    resetChecked();
  } /*------ setSliceIndex ------*/

  public void setSliceIndex(TiqDate td) {
    sliceIndex = td.toInternal();
    resetChecked();
  } /*------ setSliceIndex ------*/

  public long getSliceIndex() {
    return sliceIndex;
  } /*------ getSliceIndex ------*/

/*
 * Output Getting
 */

  protected TiqClass getTiqClassImpl(TimeScaling xTimeScaling) {
    // Output is always a case series. Its index is the 1-based position of a view in the array.
    return TiqClass.REGULAR_SERIES;
  }

  protected TiqType getTiqTypeImpl(TimeScaling xTimeScaling) {
    return tiqType;
  }

  protected RegularCalendar getCalendarImpl(TimeScaling xTimeScaling) {

    return RegularCalendar.CASE;
  }

  protected RegularCalendar getBasisImpl(TimeScaling xTimeScaling) {
    return null;
  }
  
  // -9223372036854775807L marks a view without a valid index
  protected long getMinIndexImpl(TimeScaling xTimeScaling)
                                         throws FunctorConsistencyChkException {
      // Returns the 1-based position of the first view that is a scalar or a series with a valid
      // max index. Example: views [empty series, series, scalar] give 2.
      for (int i = 0; i < tiqViews.length; i++) {
	if(!tiqViews[i].isSeries(xTimeScaling) ||
	    tiqViews[i].getMaxIndex(xTimeScaling) != -9223372036854775807L){
          return i + 1;	
	}
	if(TimeScale.debugFlag!=0){
	  break;
	}
      }
      
      // Reached when no view qualifies, including when the view array is empty.
      return -9223372036854775807L;
  }
  
  protected long getMaxIndexImpl(TimeScaling xTimeScaling)
                                         throws FunctorConsistencyChkException {
    // Mirrors getMinIndexImpl but scans from the end. For the example above it gives 3.
    for(int i = tiqViews.length-1; i >=0; i--){
      if(!tiqViews[i].isSeries(xTimeScaling) ||
	  tiqViews[i].getMaxIndex(xTimeScaling) != -9223372036854775807L){
	return i + 1;
      }
      if(TimeScale.debugFlag!=0){
	break;
      }
    }
    
    return -9223372036854775807L;
  }

  protected boolean isNicImpl(long i, TimeScaling xTimeScaling) {
    return false;
  }

  protected TiqObserved getObservedImpl(TimeScaling xTimeScaling) {
    return TiqObserved.UNDEFINED;
  }


/*
 * Observation Getting
 */

  protected ObservationList getObservationsImpl(long minIndex, 
					        long maxIndex,
					        TimeScaling xTimeScaling)
					     throws FunctorConsistencyChkException{
    // Long.MIN_VALUE means the caller left this bound open, so the functor's own range is used.
    if(minIndex == Long.MIN_VALUE){
      minIndex = getMinIndexImpl(xTimeScaling);
    }
    
    if(maxIndex == Long.MIN_VALUE){
      maxIndex = getMaxIndexImpl(xTimeScaling);
    }
    
    int size;
    
    // If either bound is the no-index marker, the result is an empty list rather than a size
    // computed from the marker.
    if(minIndex == -9223372036854775807L || maxIndex == -9223372036854775807L){
      size = 0;
    } else {
      // Example: minIndex 2 and maxIndex 3 give 2 observations.
      size = (int)(maxIndex-minIndex+1);
    }
    
    if(TimeScale.debugFlag!=0){
      size = 0;
    }
    
    if(size <= 0){
      return new ObservationList(tiqType, TiqFrequency.CASE);
    }
    
    ArrayAdapter mData = ArrayAdapter.makeList(this, size, tiqType,
					       TiqFrequency.CASE);
    byte[] mStatus = new byte[size];
    
    int o=0;
    
    // Converts the 1-based output index to a 0-based view position.
    int i = (int)(minIndex-1);
    while(o < size){
      TiqValue tiqValue = null; 
      // Positions past the last view produce no value and are padded below.
      if(i < tiqViews.length){
	if(tiqViews[i].isSeries(xTimeScaling)){
	  // A series contributes only its single observation at sliceIndex.
	  tiqValue = tiqViews[i].getObservations(sliceIndex,
	                              sliceIndex, xTimeScaling).getTiqValue(0);
	} else {
	  // A scalar contributes its value unchanged, whatever the slice index.
	  tiqValue = tiqViews[i].getTiqValue(Long.MIN_VALUE, 
	                                     Long.MIN_VALUE, xTimeScaling);
	}
	++i;
      }
      
      if(tiqValue == null){
	// Padding uses the type's default value and the same fixed status byte the sort functors pad
	// with.
	tiqValue = new TiqValue(TiqHelper.defaultValue(tiqType),
	                        (byte) -96);
      }
      
      mData.set(o, tiqValue.getValue());
      mStatus[o] = tiqValue.getStatus();
      
      ++o;
      if(TimeScale.debugFlag!=0){
	break;
      }
    }
    
   
    
    return new ObservationList(RegularCalendar.getCalendar(
	                                 TiqFrequency.CASE), minIndex, maxIndex,
	                                 mData, mStatus);
  }
/*
 * Consistency Checking and reseting 
 */


/**
 Checks that the views are either all series with the same calendar or all
 scalars, of one type, and that the slice index is valid.
 */
  protected void checkInfoConsistent(TimeScaling xTimeScaling)
                                  throws FunctorConsistencyChkException {
    super.checkInfoConsistent(xTimeScaling);
    
      
      /* Check Consistency */
    RegularCalendar timeSeriesCls = null;
    boolean hasSeries = false;
    boolean hasScalar = false;
    // Cleared first so a type from an earlier check cannot survive. With no views it stays null
    // and no index check is made.
    tiqType = null;
    
    for (int i = 0; i < tiqViews.length; i++) {
      // Only scalars and series are accepted.
      if ((tiqViews[i].getTiqClass(xTimeScaling) != TiqClass.SCALAR) &&
          !(tiqViews[i].isSeries(xTimeScaling))) {
        throw new FunctorConsistencyChkException(this,
              "UnsupportedClass", null);
      }
      
      if (tiqType == null) {
	tiqType = tiqViews[i].getTiqType(xTimeScaling);
      } else if (tiqViews[i].getTiqType(xTimeScaling) != tiqType) {
        throw new FunctorConsistencyChkException(this,
				     "UnsupportedType", null);
      }
      if (tiqViews[i].isSeries(xTimeScaling)) {
        // Series and scalars cannot be mixed, in either order.
        if (hasScalar) {
          throw new FunctorConsistencyChkException(this,
				     "UnsupportedClass", null);
        }
        RegularCalendar currentCal = null;
	currentCal =
	             tiqViews[i].getCalendar(xTimeScaling);

	if (timeSeriesCls == null) {
	  timeSeriesCls = currentCal;
	} else {
	  // Every series must share the first series' calendar, because one slice index is applied to
	  // all of them.
	  if (!currentCal.equals(timeSeriesCls)) {
            throw new FunctorConsistencyChkException(this,
				"UnsupportedCalendar", null);
	  }
	}
	hasSeries = true;
      } else {
        if (hasSeries) {
          throw new FunctorConsistencyChkException(this,
	      "UnsupportedClass", null);
        }
	hasScalar = true;
      }
      if(TimeScale.debugFlag!=0){
	break;
      }
    }
    
    if(hasSeries){
      // For a dated calendar the index must be at or after the calendar's start and must fall on
      // one of its dates. Errors show the index as a date string.
      if(timeSeriesCls.getFrequency() != TiqFrequency.CASE){
	if(sliceIndex<timeSeriesCls.minIndex()){
	  Object[] args = new Object[2];
	  args[0] = "sliceIndex";
	  args[1] = DateHelper.dateIndexToString(sliceIndex);
          throw new FunctorConsistencyChkException(
				this,
				"InvalidValue", args);
	}
	
	if(!timeSeriesCls.aligns(sliceIndex)){
	  Object[] args = new Object[1];
	  args[0] = DateHelper.dateIndexToString(sliceIndex);
	  throw new FunctorConsistencyChkException(this,
		       "DateAlignment", args);
	}	
      } else {
	// For a case calendar only the lower bound is checked, and the index is reported as a plain
	// number.
	if(sliceIndex<timeSeriesCls.minIndex()){
	  Object[] args = new Object[2];
	  args[0] = "sliceIndex";
	  args[1] = new Long(sliceIndex);
          throw new FunctorConsistencyChkException(
				this,
				"InvalidValue", args);
	}
      }
    }
    
  } /*------ checkInfoConsistent ------*/

  
/*
 * Protected and private Data
 */

  static final long serialVersionUID = 2;
  /**
   * Transient, so it is null after deserialization until the next consistency check sets it.
   */
  private transient TiqType tiqType;
  private long sliceIndex = -1L;

} /*---------- class Slice ----------*/
