package com.telsalio.timeiq.functors.stats;

import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractUnaryIgnoreFunctor;

import java.util.Properties;

/**
   A class that computes the cumulative average of an underlying regular series.
   The following rules apply:
   <ol>
   <li>An element with status -8 gives NaN with status -8 and does not enter the average.
   <li>In partial mode, elements with a negative status before the first valid element give NaN
    with the lowest status seen so far; after that, elements with a negative status repeat the
    last average and its status.
   <li>Otherwise, from the first element with a negative status onward the result is NaN
    with the lowest status seen so far.
   </ol>

@see com.telsalio.timeiq.functorsupport.AbstractUnaryIgnoreFunctor
*/
public class Cave extends AbstractUnaryIgnoreFunctor{

    static final long serialVersionUID = 2L;
  // Constructors
  /**
  Constructs a default <code>Cave</code> functor.
  */
  public Cave(){
  super();}

  /**
  Constructs a <code>Cave</code> functor.
  Sets options according to the input <code>Properties</code>.
  @param p A <code>Properties</code> object containing the options.
  */
  public Cave(Properties p){
  super();
  setOptions(p);
  }

  /**
  Constructs a <code>Cave</code> functor from input time series.

  @param x The given TiqView.
  */
 public Cave(TiqView x){
   super(x);}

  /**
       * Constructs a <code>Cave</code> functor from input time series. Sets options according to the input
       * <code>Properties</code>.
       *
       * @param x The given TiqView.
  @param p A <code>Properties</code> object containing the options.
  */
 public Cave(TiqView x, Properties p){
   super(x); setOptions(p);}

 Cave(TiqView tv, Cave af){
   super(tv,af);}

  /**
       * Returns a copy of this functor over the given TiqView.
       *
       * @param target The given TiqView.
  */
 public Cave copy(TiqView target){
   return new Cave(target, this);
 }

  // Cumulative average for doubles.
  protected void calculate(double[] xval, byte[] xStatus, double[] cave, byte[] status, boolean isPartial) {

      int nValues = xStatus.length;

      //initialize
      double sum = 0.0;
      double average = 0.0;
      int noVal = 0;
      byte maxS = 0;
      byte minS = 0;

      // In partial mode a negative status never stops the average; after the first valid element
      // it only repeats the last result.
      if (isPartial){
        int i = 0;
        // leading elements before the first valid one
        for (; i < nValues && xStatus[i] < 0; i++){
            cave[i] = Double.NaN;
            if (xStatus[i] == -8){
              status[i] = -8;
              continue;
            }
            if (xStatus[i] < minS) minS = xStatus[i];
            status[i] = minS;
        };
        for (; i < nValues; i++) {
          if (xStatus[i] == -8) {
            cave[i] = Double.NaN;
            status[i] = -8;
            continue;
          }
          if (xStatus[i]>=0){
            sum +=xval[i];
            noVal ++;
            // The average is recomputed from the running sum. Example: the values 2, 4, an error,
            // 6 give 2, 3, 3, 4.
            average = sum/noVal;
            cave[i] = average;
            if (xStatus[i] > maxS) maxS = xStatus[i];
            // The status is cumulative: it is the highest valid status seen so far, not just this
            // element's.
            status[i] = maxS;
            continue;
          }
          // An error after the first valid element repeats the previous average and status and is
          // not added to the sum.
          cave[i] = average;
          status[i] = maxS;
        }
      } else {
        for (int i = 0; i < nValues; i++) {
          if (xStatus[i] == -8) {
            cave[i] = Double.NaN;
            status[i] = -8;
          } else if ((xStatus[i]>=0)&&(minS==0)){
            sum +=xval[i];
            noVal ++;
            cave[i] = sum/noVal;
            if (xStatus[i] > maxS) maxS = xStatus[i];
            status[i] = maxS;
          } else {
            cave[i] = Double.NaN;
            if (xStatus[i] < minS) minS = xStatus[i];
            status[i] = minS;
          }
        }
      }
  }

  // Cumulative average for floats.
  protected void calculate(float[] xval, byte[] xStatus, float[] cave, byte[] status, boolean isPartial) {

    int nValues = xStatus.length;

    //initialize
    float sum = 0f;
    // The running sum is kept in float.
    float average = 0f;
    int noVal = 0;
    byte maxS = 0;
    byte minS = 0;

    if (isPartial){
      int i = 0;
      // leading elements before the first valid one
      for (; i < nValues && xStatus[i] < 0; i++){
        cave[i] = Float.NaN;
        if (xStatus[i] == -8){
          status[i] = -8;
          continue;
        }
        if (xStatus[i] < minS) minS = xStatus[i];
        status[i] = minS;
      };
      for (; i < nValues; i++) {
        if (xStatus[i] == -8) {
          cave[i] = Float.NaN;
          status[i] = -8;
          continue;
        }
        if (xStatus[i]>=0){
          sum +=xval[i];
          noVal ++;
          average = sum/noVal;
          cave[i] = average;
          if (xStatus[i] > maxS) maxS = xStatus[i];
          status[i] = maxS;
          continue;
        }
        cave[i] = average;
        status[i] = maxS;
      }
    } else {
      for (int i = 0; i < nValues; i++) {
        if (xStatus[i] == -8) {
          cave[i] = Float.NaN;
          status[i] = -8;
        } else if ((xStatus[i]>=0)&&(minS==0)){
          sum +=xval[i];
          noVal ++;
          cave[i] = sum/noVal;
          if (xStatus[i] > maxS) maxS = xStatus[i];
          status[i] = maxS;
        } else {
          cave[i] = Float.NaN;
          if (xStatus[i] < minS) minS = xStatus[i];
          status[i] = minS;
        }
      }
    }
  }

  /** Gets the TiqType of an Cave TiqView,
      given the Tiqtype of an underlying TiqView.
      @param xTiqType TiqType of an underlying TiqView
      @return a TiqType. Returns <code>UNDEFINED</code> if
      an invalid argument is passed.
@see com.telsalio.timeiq.TiqType
  */
  protected TiqType getResultTiqType(TiqType xTiqType){
    switch(xTiqType.getCode()){
      case 1:
      case 2:
      case 3:
      case 5: return TiqType.FLOAT;
      case 4:
      case 6: return TiqType.DOUBLE;
      default: return TiqType.UNDEFINED;
    }
  }

  /** Gets the TiqClass of a Cave TiqView.
      @param xTiqClass TiqClass of an underlying TiqView
      @return REGULAR_SERIES for a <code>REGULAR_SERIES</code> input, UNDEFINED otherwise
  */
  protected TiqClass getResultTiqClass(TiqClass xTiqClass){
    return (xTiqClass == TiqClass.REGULAR_SERIES) ? TiqClass.REGULAR_SERIES : TiqClass.UNDEFINED;
  }
}
