package com.telsalio.timeiq.functorsupport;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.dates.RangeTooLargeChkException;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.TiqFrequency;
import com.telsalio.timeiq.functors.util.MissingTreatment;
import com.telsalio.timeiq.functors.util.SortDirection;

/** AbstractSortToCaseFunctor is the abstract superclass for functors that sort the source observations into
 * a case series.
 */
public abstract class AbstractSortToCaseFunctor extends AbstractSortFunctor
   {

   /* show compatibility of different serialized versions */
   static final long serialVersionUID = 2L;

   /**
    * These are written on every getObservationsImpl call for subclasses to read during
    * calculateSeries.
    */
   protected transient int startIndex;
   protected transient int endIndex;
   protected transient boolean startIndexOpen;  // indicates whether the original interval was open at the start
   protected transient boolean endIndexOpen;    // indicates whether the original interval was open at the end


   public AbstractSortToCaseFunctor()
      {super();}


   public AbstractSortToCaseFunctor(TiqView sourceTiq)
      {super(sourceTiq);}


   AbstractSortToCaseFunctor(TiqView sourceTiq, SortDirection sortDirection, MissingTreatment missingTreatment)
      {
      super(sourceTiq);
      setMissingTreatment(missingTreatment);
      setSortDirection(sortDirection);
      }


   /**
    * Indexes here are case positions from 1 to the number of source periods. For example, a
    * monthly source from Jan through Dec gives 1 to 12. The whole source is fetched whatever the
    * range.
    */
   protected ObservationList getObservationsImpl(long startIndex, long endIndex, TimeScaling timeScaling)
      throws FunctorConsistencyChkException
      {

      // track whether the original interval was open
      startIndexOpen = false;
      if(startIndex == Long.MIN_VALUE)  {
         startIndex = getMinIndexImpl(timeScaling);
         startIndexOpen = true;
         // With an explicit start and an open end on an empty source, the end becomes the empty
         // marker. It lies below any start, so the empty-range check returns.
         if(startIndex == -9223372036854775807L)
            return new ObservationList(resultType, TiqFrequency.CASE);
      }
      endIndexOpen = false;
      if(endIndex == Long.MIN_VALUE)  {
         endIndex = getMaxIndexImpl(timeScaling);
         endIndexOpen = true;
      }
      // Sorting needs every source observation, so the case range does not limit the fetch.
      ObservationList sourceObservations = xTiqView.getObservations(timeScaling);

      // empty range
      if(startIndex > endIndex)
         return new ObservationList(resultType, TiqFrequency.CASE);

      // Save index range of interest of the source series, so that we can use it in sub-classes when computing results
      this.startIndex = (int)startIndex;
      // The int copies are taken before the range checks. The checks use the long values and throw
      // before calculateSeries can see a truncated copy.
      this.endIndex = (int)endIndex;
      if(endIndex-startIndex+1 > Integer.MAX_VALUE)
         throw new RangeTooLargeChkException(this);
      if(endIndex > RegularCalendar.CASE.maxIndex())
         throw new RangeTooLargeChkException(this, "LastIndexTooLarge", null);
      if(startIndex < RegularCalendar.CASE.minIndex())
         throw new RangeTooLargeChkException(this, "FirstIndexTooSmall", null);
      return calculateSeries(sourceObservations);
      }


   /**
    * A non-empty source always gives a case series starting at 1.
    */
   protected long getMinIndexImpl(TimeScaling timeScaling) throws FunctorConsistencyChkException
      {
      if(xTiqView.getMinIndex(timeScaling) == -9223372036854775807L)
         return -9223372036854775807L;
      else
         return 1L;
      }

   /**
    * The maximum is the source period count: periodsBetween is 0 for equal indexes, so one is
    * added.
    */
   protected long getMaxIndexImpl(TimeScaling timeScaling) throws FunctorConsistencyChkException
      {
      if(xTiqView.getMinIndex(timeScaling) == -9223372036854775807L
      || xTiqView.getMaxIndex(timeScaling) == -9223372036854775807L)
         return -9223372036854775807L;
      else {
         // number of source periods in the source range
         return xTiqView.getCalendar(timeScaling).periodsBetween(xTiqView.getMinIndex(timeScaling),
                                                                 xTiqView.getMaxIndex(timeScaling)) + 1;
         }
      }

   protected RegularCalendar getCalendarImpl(TimeScaling timeScaling)
      {
      return RegularCalendar.CASE;
      }


   }
