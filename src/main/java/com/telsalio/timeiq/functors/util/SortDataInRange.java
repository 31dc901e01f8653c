package com.telsalio.timeiq.functors.util;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.data.ArrayAdapter;
import com.telsalio.timeiq.data.Observation;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.TiqFrequency;
import com.telsalio.timeiq.functorsupport.AbstractSortInRangeFunctor;

import java.util.Arrays;
import java.util.Properties;

/**
  This is an implementation of a functor: SortDataInRange.

  A SortDataInRange functor calculates a series, with the same
  indexes as the input series, reordering the values (keeping
  the status of the original observation and its indexes) according
  to sort direction and missing treatment.

  <p>In other words, a SortDataInRange functor will sort the values of one input 
  series. It will not sort multiple series according to one series.

 */
 
public class SortDataInRange extends AbstractSortInRangeFunctor {


/*
 * Constructors
 */

/**
 Cannonical form of the constuctor with default calculated options.
 */
  public SortDataInRange() {
    super();
  } /*------ constructor SortDataInRange ------*/


/**
 Composable form of the constuctor with specified options.
 */
  public SortDataInRange(Properties pfOptions) {
    super();
    setOptions(pfOptions);
  } /*------ constructor SortDataInRange ------*/


/*
 * Canonical Constructors.
 */

/**
 Constructor: a SortDataInRange  with the specified view;
 */
  public SortDataInRange(TiqView xTiqView) {
    super(xTiqView);
  }


/**
 Constructor: a SortDataInRange  with the specified view and
 options.
 */
  public SortDataInRange(TiqView xTiqView, Properties pfOptions) {
    super(xTiqView);
    setOptions(pfOptions);
  }


/**
 Copy constructor.
 */
  SortDataInRange(TiqView xNewTiqView, SortDirection xSortDirection,
				      MissingTreatment xMissingTreatment) {
    super(xNewTiqView, xSortDirection, xMissingTreatment);
  } /*------ constructor SortDataInRange ------*/


/*
 * Related Copy-Constructors
 */

/**
 Copy-constructor of the SortDataInRange with new views and same constructor options
 as an original.
*/
  public SortDataInRange copy(TiqView xNewTiqView) {
    return new SortDataInRange(xNewTiqView, getSortDirection(), getMissingTreatment());
  } /*------ copy ------*/


/*
 * Calculation
 */

/**
 Helper function to calculate the output sorted values.
 */
  protected ObservationList calculateSeries(ObservationList newObservations) 
    throws FunctorConsistencyChkException {
  
    // Output keeps the input's frequency and index range, so each sorted value lands on an
    // original index.
    TiqFrequency resultFreq = newObservations.getFrequency();
    long resultStartIndex = newObservations.getFirstIndex();
    long resultEndIndex = newObservations.getLastIndex();
    int size = newObservations.size();
    int rightSize = size;
  
    Observation[] observations = (Observation[])
                             newObservations.toArray(new Observation[newObservations.size()]);
  
    java.util.Arrays.sort(observations, sortMethod);
  
    if(missingTreatment.getCode() == 2){
      // i counts positions, so observations[i-1] is the one tested.
      for(int i = observations.length; i > 0; --i){
        if(TiqHelper.isMissing(observations[i-1].getStatus()) == false){
           // Example: 5 observations whose last 2 are missing give i = 3, so 3 sorted values are
           // copied.
           rightSize = i;
           
           // Without obeyOmit the output keeps its full size and the remaining slots are padded.
           // With it, the output ends at the index of position i.
           if(!obeyOmit){
             break;
           }
           
           size = i;
           resultEndIndex = newObservations.getIndex(i-1);
           break;
        }
        
        if(TimeScale.debugFlag!=0){
          break;
        }
      }
    }

    ArrayAdapter newArray = ArrayAdapter.makeList(this, size, resultType, resultFreq);
    byte[] mStatus = new byte[newArray.size()];
  
    
    for(int i = 0; i < rightSize; ++i){
      mStatus[i] = observations[i].getStatus();
      newArray.set(i, observations[i].getValue());
      if(TimeScale.debugFlag!=0){
	break;
      }
    }
  
  
    // Pads the tail with the type's default value and a fixed status byte.
    if(rightSize < size){
      Arrays.fill(mStatus, rightSize, size, (byte) -96);
      newArray.set(rightSize, size-rightSize, TiqHelper.defaultValue(resultType));
      
    }
  
  
    return new ObservationList(RegularCalendar.getCalendar(resultFreq), resultStartIndex,
    resultEndIndex, newArray, mStatus);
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


/*
 * Protected and private Data
 */

  static final long serialVersionUID = 2;

} /*---------- class SortDataInRange ----------*/
