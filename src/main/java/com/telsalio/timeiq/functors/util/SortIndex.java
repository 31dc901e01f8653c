package com.telsalio.timeiq.functors.util;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.data.ArrayAdapter;
import com.telsalio.timeiq.data.Observation;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.TiqDate;
import com.telsalio.timeiq.dates.TiqFrequency;
import com.telsalio.timeiq.functorsupport.AbstractSortToCaseFunctor;

import java.util.Arrays;
import java.util.Properties;

/**
  This is an implementation of a functor: SortIndex.

  A SortIndex functor calculates a case frequency series listing the index
  of the values after applying the sortDirection and missingTreatment.

 */
 
public class SortIndex extends AbstractSortToCaseFunctor {


/*
 * Constructors
 */

/**
 Cannonical form of the constuctor with default calculated options.
 */
  public SortIndex() {
    super();
  } /*------ constructor SortIndex ------*/


/**
 Composable form of the constuctor with specified options.
 */
  public SortIndex(Properties pfOptions) {
    super();
    setOptions(pfOptions);
  } /*------ constructor SortIndex ------*/


/*
 * Canonical Constructors.
 */

/**
 Constructor: a SortIndex  with the specified view;
 */
  public SortIndex(TiqView xTiqView) {
    super(xTiqView);
  }


/**
 Constructor: a SortIndex  with the specified view and
 options.
 */
  public SortIndex(TiqView xTiqView, Properties pfOptions) {
    super(xTiqView);
    setOptions(pfOptions);
  }


/**
 Copy constructor.
 */
  SortIndex(TiqView xNewTiqView, SortDirection xSortDirection,
				      MissingTreatment xMissingTreatment) {
    super(xNewTiqView);
    setSortDirection(xSortDirection);
    setMissingTreatment(xMissingTreatment);
  } /*------ constructor SortIndex ------*/


/*
 * Related Copy-Constructors
 */

/**
 Copy-constructor of the SortIndex with new views and same constructor options
 as an original.
*/
  public SortIndex copy(TiqView xNewTiqView) {
    return new SortIndex(xNewTiqView, getSortDirection(), getMissingTreatment());
  } /*------ copy ------*/


/*
 * Calculation
 */

/**
 Helper function to calculate the sort indexes.
 */
  protected ObservationList calculateSeries(ObservationList newObservations)
      throws FunctorConsistencyChkException {
  
    // Uses the same 1-based position range as SortData, but the output holds original indexes
    // instead of values.
    int size = endIndex - startIndex + 1;
    Observation[] observations = (Observation[])
                             newObservations.toArray(new Observation[newObservations.size()]);
                             
    java.util.Arrays.sort(observations, sortMethod);
    
    
    // Trims trailing missing positions the same way as SortData.calculateSeries.
    if(missingTreatment.getCode() == 2){
      for(int i = observations.length-1; i >= 0; --i){
	if(TiqHelper.isMissing(observations[i].getStatus()) == false){
          if(i < startIndex-1 && (startIndexOpen || endIndexOpen)){
            return new ObservationList(resultType, TiqFrequency.CASE);
          }

	  if(i < endIndex-1 && endIndexOpen){
	    endIndex = i+1;
	    size = endIndex - startIndex + 1;
	    if(TimeScale.debugFlag != 0){
	      break;
	    }
	  }

	  break;
	}
	if(TimeScale.debugFlag != 0){
	  break;
	}
      }
    }
    
    ArrayAdapter newArray = ArrayAdapter.makeList(this, size, resultType, TiqFrequency.CASE);
    byte[] mStatus = new byte[size];
    int rightSize = size;
  
    if(startIndex + size - 1 > observations.length){
      rightSize = Math.max(0, observations.length - startIndex + 1);
    }
  
    // Copied positions always get status 0, whatever the status of the source observation.
    java.util.Arrays.fill(mStatus, 0, rightSize, (byte)0);
  
    // INTEGER output holds plain positions. DATE output holds dates built from each observation's
    // index.
    if(resultType == TiqType.INTEGER){
      for(int i = 0; i < rightSize; ++i){
        newArray.set(i, (int)observations[i + startIndex-1].getIndex());
        if(TimeScale.debugFlag!=0){
	  break;
	}    
      }
    } else {
      for(int i = 0; i < rightSize; ++i){
        newArray.set(i, new TiqDate(observations[i + startIndex-1].getIndex()));
        if(TimeScale.debugFlag!=0){
	  break;
        }
      }
    }
  
  // Positions past the observations get the default value and a fixed status byte.
  if(rightSize < size){
    Arrays.fill(mStatus, rightSize, size, (byte) -96);
    newArray.set(rightSize, size - rightSize, TiqHelper.defaultValue(resultType));
  }
  
  return new ObservationList(RegularCalendar.getCalendar(TiqFrequency.CASE), startIndex, endIndex,
  newArray, mStatus);

  }


/*
 * Calendar Operations
 */

/**
 *  Helper function returning the coreect type for the index.
 */
  protected TiqType getResultTiqType(TiqType tiqType){
  
    // The result type follows the frequency of xCalendar: INTEGER for case, DATE otherwise.
    if(xCalendar.getFrequency() == TiqFrequency.CASE){
      return TiqType.INTEGER;
    }
    
    return TiqType.DATE;
  
  } /*------ getResultTiqType ------*/
  
 /**
 *  Gets the Valid Calendar for the TiqValue method.
 */
  protected RegularCalendar getValueCalendarImpl(TimeScaling xTimeScaling)
                              throws FunctorConsistencyChkException {
  if(valueCalendar != null){
    	return valueCalendar;
  	}
  	// Unlike SortData, the fallback is the view's calendar, not its value calendar, because the
  	// output values are indexes on that calendar.
  	return xTiqView.getCalendar(xTimeScaling);
 	
  } /*------ getValueCalendarImpl ------*/


/*
 * Protected and private Data
 */

  static final long serialVersionUID = 2;

} /*---------- class SortIndex ----------*/
