package com.telsalio.timeiq.functorsupport;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.functors.util.MissingTreatment;
import com.telsalio.timeiq.functors.util.SortDirection;

/** AbstractSortInRangeFunctor is the abstract superclass for functors that order all observations of the source time
 * series within a specified time range.
 */
public abstract class AbstractSortInRangeFunctor extends AbstractSortFunctor
{
   /* show compatibility of different serialized versions */
   static final long serialVersionUID = 2L;

   // set when the end of the requested range was left open
   protected boolean obeyOmit = false;


   public AbstractSortInRangeFunctor()
   {
      super();
   }


   public AbstractSortInRangeFunctor(TiqView sourceTiq)
   {
      super(sourceTiq);
   }


   protected AbstractSortInRangeFunctor(TiqView sourceTiq, SortDirection sortDirection, MissingTreatment missingTreatment)
   {
      super(sourceTiq);
      setMissingTreatment(missingTreatment);
      setSortDirection(sortDirection);
   }


   /**
    * obeyOmit is set on every call, from the end argument only; an open start leaves it alone.
    */
   protected ObservationList getObservationsImpl(long startIndex, long endIndex, TimeScaling timeScaling)
      throws FunctorConsistencyChkException
   {
      // Open range ends are replaced by the functor's own bounds.
      if(startIndex == Long.MIN_VALUE) {
         startIndex = getMinIndexImpl(timeScaling);
         // An empty source gives an empty list in the source calendar's frequency.
         if(startIndex == -9223372036854775807L)
            return new ObservationList(resultType, xTiqView.getCalendar(timeScaling).getFrequency());
      }
      if(endIndex == Long.MIN_VALUE) {
         endIndex = getMaxIndexImpl(timeScaling);
         obeyOmit = true;
         if(endIndex == -9223372036854775807L)
            return new ObservationList(resultType, xTiqView.getCalendar(timeScaling).getFrequency());
      }
      else {
         obeyOmit = false;
      }
      // empty range
      if(startIndex > endIndex)
         return new ObservationList(resultType, xTiqView.getCalendar(timeScaling).getFrequency());

      // Only the requested range is fetched and sorted.
      return calculateSeries(xTiqView.getObservations(startIndex, endIndex, timeScaling));
   }

}
