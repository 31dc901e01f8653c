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
import com.telsalio.timeiq.dates.TiqFrequency;
import com.telsalio.timeiq.functorsupport.AbstractSortToCaseFunctor;

import java.util.Arrays;
import java.util.Properties;

/**
  This is an implementation of a functor: SortData.

  A SortData functor calculates a case frequency series, with the same
  number of observations as the input series, reordering the values (keeping
  the status of the original observation) according to sort direction and 
  missing treatment.

  <p>In other words, a SortData functor will sort the values of one input 
  series. It will not sort multiple series according to one series (you would
  apply a SortIndex functor to discover the indexes with which to do this).

 */
 
public class SortData extends AbstractSortToCaseFunctor {


/*
 * Constructors
 */

/**
 Cannonical form of the constuctor with default calculated options.
 */
  public SortData() {
    super();
  } /*------ constructor SortData ------*/


/**
 Composable form of the constuctor with specified options.
 */
  public SortData(Properties pfOptions) {
    super();
    setOptions(pfOptions);
  } /*------ constructor SortData ------*/


/*
 * Canonical Constructors.
 */

/**
 Constructor: a SortData  with the specified view;
 */
  public SortData(TiqView xTiqView) {
    super(xTiqView);
  }


/**
 Constructor: a SortData  with the specified view and
 options.
 */
  public SortData(TiqView xTiqView, Properties pfOptions) {
    super(xTiqView);
    setOptions(pfOptions);
  }


/**
 Copy constructor.
 */
  SortData(TiqView xNewTiqView, SortDirection xSortDirection,
				      MissingTreatment xMissingTreatment) {
    super(xNewTiqView);
    setSortDirection(xSortDirection);
    setMissingTreatment(xMissingTreatment);
  } /*------ constructor SortData ------*/


/*
 * Related Copy-Constructors
 */

/**
 Copy-constructor of the SortData with new views and same constructor options
 as an original.
*/
  public SortData copy(TiqView xNewTiqView) {
    return new SortData(xNewTiqView, getSortDirection(), getMissingTreatment());
  } /*------ copy ------*/


/*
 * Calculation
 */

/**
 Helper function to calculate the output sorted values.
 */
  protected ObservationList calculateSeries(ObservationList newObservations) 
    throws FunctorConsistencyChkException {
  
    // startIndex and endIndex are 1-based positions in the sorted order. Example: 2 to 4 gives 3
    // values, read from observations[1] through observations[3].
    int size = endIndex - startIndex + 1;
  
    Observation[] observations = (Observation[])
                             newObservations.toArray(new Observation[newObservations.size()]);
  
    java.util.Arrays.sort(observations, sortMethod);
  
    // For this missing treatment, scans from the end to find the last sorted position that holds a
    // non-missing value.
    if(missingTreatment.getCode() == 2){
      for(int i = observations.length-1; i >= 0; --i){
        if(TiqHelper.isMissing(observations[i].getStatus()) == false){
          // If that position lies before the requested start and either bound is open, no
          // non-missing value is in range, so an empty list is returned.
          if(i < startIndex-1 && (startIndexOpen || endIndexOpen)){
            return new ObservationList(resultType, TiqFrequency.CASE);
          }
          
          // An open end is pulled back to the last non-missing position. Example: 5 observations
          // with the last 2 missing give i = 2, so endIndex becomes 3.
          if(i < endIndex-1 && endIndexOpen){
            endIndex = i+1;
            size = endIndex - startIndex + 1;
            if(TimeScale.debugFlag != 0){
              break;
            }
          }
          
          break;
        }
        if(TimeScale.debugFlag!=0){
	  break;
	}
      }
    }
    
    ArrayAdapter newArray = ArrayAdapter.makeList(this, size, resultType, TiqFrequency.CASE);
    byte[] mStatus = new byte[size];
  
    int rightSize = size;
  
    // The requested range may run past the observations. Example: 4 observations with startIndex 3
    // and size 5 give rightSize 2, and the other 3 slots are padded.
    if(startIndex + size - 1 > observations.length){
      rightSize = Math.max(0, observations.length - startIndex + 1);
    }
  
    for(int i = 0; i < rightSize; ++i){
      mStatus[i] = observations[i + startIndex - 1].getStatus();
      newArray.set(i, observations[i + startIndex - 1].getValue());
      if(TimeScale.debugFlag!=0){
	break;
      }
    }
  
  
    // Padding uses the type's default value and a fixed status byte.
    for(int i = rightSize; i < size; ++i){
      mStatus[i] = (byte) -96;
      newArray.set(i, TiqHelper.defaultValue(resultType));
      if(TimeScale.debugFlag!=0){
	break;
      }
    }
  
  
    return new ObservationList(RegularCalendar.getCalendar(TiqFrequency.CASE), startIndex,
                               endIndex, newArray, mStatus);
  }


/*
 * Calendar Operations
 */

/**
 Helper function returning the coreect type for the index.
 */
  protected TiqType getResultTiqType(TiqType tiqType){
    return tiqType;
  } /*------ getResultTiqType ------*/

 /**
 *  Gets the Valid Calendar for the TiqValue method.
 */
  protected RegularCalendar getValueCalendarImpl(TimeScaling xTimeScaling)
                              throws FunctorConsistencyChkException {
  // An explicitly set value calendar takes priority over the view's own value calendar.
  if(valueCalendar != null){
    	return valueCalendar;
  	}
  	return xTiqView.getValueCalendar(xTimeScaling);
 	
  } /*------ getValueCalendarImpl ------*/


/*
 * Protected and private Data
 */

  static final long serialVersionUID = 2;

} /*---------- class SortData ----------*/
