package com.telsalio.timeiq.functors.util;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.data.ArrayAdapter;
import com.telsalio.timeiq.data.Observation;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.TiqDate;
import com.telsalio.timeiq.dates.TiqFrequency;
import com.telsalio.timeiq.functorsupport.AbstractSortInRangeFunctor;

import java.util.Arrays;
import java.util.Properties;

/**
  This is an implementation of a functor: SortIndexInRange.

  An SortIndexInRange functor calculates a series, with the same indexes
  as the source series, listing the index of the values after applying
  the sortDirection and missingTreatment flags.

  <p>See {@link SortDirection} and {@link MissingTreatment} for more into
  on the flags you can set using this functor. 

  <p>You can use this function to get, for example, the dates of the three
  highest values.

 */
 
public class SortIndexInRange extends AbstractSortInRangeFunctor {


/*
 * Constructors
 */

/**
 Cannonical form of the constuctor with default calculated options.
 */
  public SortIndexInRange() {
    super();
  } /*------ constructor SortIndexInRange ------*/


/**
 Composable form of the constuctor with specified options.
 */
  public SortIndexInRange(Properties pfOptions) {
    super();
    setOptions(pfOptions);
  } /*------ constructor SortIndexInRange ------*/


/*
 * Canonical Constructors.
 */

/**
 Constructor: a SortIndexInRange  with the specified view;
 */
  public SortIndexInRange(TiqView xTiqView) {
    super(xTiqView);
  }


/**
 Constructor: a SortIndexInRange  with the specified view and
 options.
 */
  public SortIndexInRange(TiqView xTiqView, Properties pfOptions) {
    super(xTiqView);
    setOptions(pfOptions);
  }


/**
 Copy constructor.
 */
  SortIndexInRange(TiqView xNewTiqView, SortDirection xSortDirection,
				      MissingTreatment xMissingTreatment) {
    super(xNewTiqView, xSortDirection, xMissingTreatment);
  } /*------ constructor SortIndexInRange ------*/


/*
 * Related Copy-Constructors
 */

/**
 Copy-constructor of the SortIndexInRange with new views and same constructor options
 as an original.
*/
  public SortIndexInRange copy(TiqView xNewTiqView) {
    return new SortIndexInRange(xNewTiqView, getSortDirection(), getMissingTreatment());
  } /*------ copy ------*/


/*
 * Calculation
 */

/**
 Helper function to calculate the sort indexes.
 */
  protected ObservationList calculateSeries(ObservationList newObservations)
      throws FunctorConsistencyChkException {
  
    TiqFrequency resultFreq = newObservations.getFrequency();
    // This local variable shadows the inherited resultType, so only this method's choice governs
    // the output.
    TiqType resultType = TiqType.DATE;
    long resultStartIndex = newObservations.getFirstIndex();
    long resultEndIndex = newObservations.getLastIndex();
    int size = newObservations.size();
    int rightSize = size;
                             
    // Frequency code 1 selects INTEGER output. Every other frequency produces dates.
    if(newObservations.getFrequency().getCode() == 1){
      resultType = TiqType.INTEGER;
    }
                             
    Observation[] observations = (Observation[])
                             newObservations.toArray(new Observation[newObservations.size()]);
                             
    java.util.Arrays.sort(observations, sortMethod);
    
    
    if(missingTreatment.getCode() == 2){
      // i counts positions, so observations[i-1] is the one tested.
      for(int i = observations.length; i > 0; --i){
	if(TiqHelper.isMissing(observations[i-1].getStatus()) == false){
           // With obeyOmit the output ends at the index of the last non-missing position, as in
           // SortDataInRange.
           if(obeyOmit){
             size = i;
             rightSize = i;
             resultEndIndex = newObservations.getIndex(i-1);
             break;
           }
           
           // Without obeyOmit the size is kept. Example: 5 observations with the last 2 missing
           // give rightSize 3, so positions 3 to 4 are padded.
           rightSize = i;
           break;
	}
	if(TimeScale.debugFlag != 0){
	  break;
	}
      }
    }
    
    ArrayAdapter newArray = ArrayAdapter.makeList(this, size, resultType, resultFreq);
    byte[] mStatus = new byte[newArray.size()];
  
    if(resultType == TiqType.INTEGER){
      java.util.Arrays.fill(mStatus, 0, rightSize, (byte)0);
      
      for(int i = 0; i < rightSize; ++i){
        newArray.set(i, (int)observations[i].getIndex());
        if(TimeScale.debugFlag!=0){
	  break;
	}    
      }
    } else {
      // The date branch writes every slot, including its status. The padding step below then
      // overwrites the slots from rightSize on.
      java.util.Arrays.fill(mStatus, 0, newArray.size(), (byte)0);
      for(int i = 0; i < newArray.size(); ++i){
        newArray.set(i, new TiqDate(observations[i].getIndex()));
        if(TimeScale.debugFlag!=0){
	  break;
        }
      }
    }
  
  // Padding uses the type's default value and a fixed status byte.
  if(rightSize < size){
    Arrays.fill(mStatus, rightSize, size, (byte) -96);
    newArray.set(rightSize, size - rightSize, TiqHelper.defaultValue(resultType));
  }
  
  return new ObservationList(RegularCalendar.getCalendar(resultFreq), resultStartIndex,
  resultEndIndex, newArray, mStatus);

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


/*
 * Protected and private Data
 */

  static final long serialVersionUID = 2;

} /*---------- class SortIndexInRange ----------*/
