package com.telsalio.timeiq.functorsupport;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.data.ArrayAdapter;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.dates.DateHelper;
import com.telsalio.timeiq.dates.DateOverflowChkException;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.functors.date.Alignment;

import java.util.Properties;

/** Class AbstractShiftMonthFunctor is used for functors that shift a monthly source series to the
 * right or to the left. You can specify a number of months to shift by.
 */

public abstract class AbstractShiftMonthFunctor extends AbstractUnaryFunctor
   {

   /* show compatibility of different serialized versions */
   static final long serialVersionUID = 2L;

/* Model type specific attributes */
   private boolean offsetSet = false;
   private int offset = 0;
   /**
    * The alignment is kept as a code so it survives serialization; the transient alignment field
    * is rebuilt from it in checkInfoConsistent.
    */
   private int alignmentCode = 2;

/* transient cached attributes */
   private transient Alignment alignment;
   /**
    * These cached values are only valid after checkInfoConsistent has run for the current
    * settings.
    */
   private transient RegularCalendar calendar;
   private transient long minIndex;
   private transient long maxIndex;
   private transient double periodicity;


   /**  Constructs a new functor to shift a monthly time series. */
   public AbstractShiftMonthFunctor()
      {
      }


   /**  Constructs a new functor to shift a monthly time series from its source series.
    * @param      sourceSeries     the time series that has to be shifted
    */
   public AbstractShiftMonthFunctor(TiqView sourceSeries)
      {
      super(sourceSeries);
      }

   /**  Constructs a new functor to shift a monthly time series. Method <code>setOffset</code>
    * needs to be called to complete the object for computation.
    * @param        options  accept{alignment}
    */
   public AbstractShiftMonthFunctor(Properties options)
      {
      // The offset stays unset here, so checkInfoConsistent fails with MissingArgument until
      // setOffset is called.
      setOptions(options);
      }

   /**  Constructs a new functor to shift a monthly time series from its source series.
    * Method <code>setOffset</code> still needs to be called to complete the object for computation.
    * @param        sourceSeries time series to be shifted
    * @param        options  accept{alignment}
    */
   public AbstractShiftMonthFunctor(TiqView sourceSeries, Properties options)
      {
      super(sourceSeries);
      setOptions(options);
      }


   /**  Constructs a new functor to shift a monthly time series from its source series.
    * @param      sourceSeries  the time series that has to be shifted
    * @param      offset   the number of months to shift the series to the right ( > 0) or in other words: the
    * number of months to lag the time series
    */
   public AbstractShiftMonthFunctor(TiqView sourceSeries, int offset)
      {
      super(sourceSeries);
      setOffset(offset);
      }


   /**  Constructs a new functor to shift a monthly time series from its source series.
    * @param      sourceSeries     the time series that has to be shifted
    * @param      offset   the number of months to shift the series to the right ( > 0) or in other words: the
    * number of months to lag the time series
    * @param      options  accept{alignment}
    */
   public AbstractShiftMonthFunctor(TiqView sourceSeries, int offset, Properties options)
      {
      super(sourceSeries);
      setOptions(options);
      setOffset(offset);
      }


   /**  Specifies the number of months to shift the result series from the original series.
    * @param        offset   the number of months to shift a series
    */
   public void setOffset(int offset)
      {
      this.offset = offset;
      offsetSet = true;
      // Changing the offset must invalidate an earlier consistency check, because the cached
      // bounds depend on it.
      resetChecked();
      }

   /** Returns the number of months the resulting time series is shifted from the original series.
    */
   public int getOffset()
      {
      return offset;
      }

   /** Sets the alignment that is used if the computed value would be on a month that is too short. This is in general
    * only relevant for shifting 29-31 days to February or 31 days to a short month.
    */
   public void setAlignment(Alignment alignment)
      {
      // A null alignment throws NullPointerException here.
      alignmentCode = alignment.getCode();
      resetChecked();
      }

   public Alignment getAlignment()
      {
      return Alignment.fromCode(alignmentCode);
      }


   /** Sets the TiqOptions for this functor.
    */
   public void setOptions(Properties options)
   {
      if(options != null)
      {
         super.setOptions(options);

         // An absent option keeps the current alignment. An unrecognised value throws
         // BadOptionValue with the value and the option name.
         String option = options.getProperty("alignment");
         if(option != null)
         {
            Alignment align = Alignment.fromString(option);
            if(align != null)
            {
               setAlignment(align);
            }
            else
            {
               Object[] arg = new Object[] {option, "alignment"};
               throw new IllegalArgumentUchkException(this, "BadOptionValue", arg);
            }
         }
      }
   }


    /** Returns a <code>Properties</code> instance which holds the options used by this functor.
    */
   public Properties getOptions()
      {
      Properties options = super.getOptions();
      options.put("alignment", Alignment.fromCode(alignmentCode).toString());
      return options;
      }


   /**
    * This is false until setOffset has been called. An offset of 0 still counts as set.
    */
   protected boolean offsetIsSet()
      {
      return offsetSet;
      }

   /**
    * This stays 0 until checkInfoConsistent has cached the calendar.
    */
   protected double getResultPeriodicity()
      {
      return periodicity;
      }


   protected TiqType getResultTiqType(TiqType sourceType)
      {
      return sourceType;
      }


   protected TiqClass getResultTiqClass(TiqClass sourceTiqClass)
      {
      // The result of a shift is a regular series if the source is a series (regular or irregular).
      return sourceTiqClass.isSeries() ? TiqClass.REGULAR_SERIES : TiqClass.UNDEFINED;
      }


   protected void checkInfoConsistent(TimeScaling timeScaling) throws FunctorConsistencyChkException
      {
      super.checkInfoConsistent(timeScaling);

      // Every index computation below needs the offset, so it is required even when it is 0.
      if(! offsetSet)
         throw new FunctorConsistencyChkException(this, "MissingArgument", null);

      // Cache a couple of properties.
      calendar = xTiqView.getCalendar(timeScaling);
      // The result uses the source calendar, so result and source indexes share one periodicity.
      periodicity = calendar.periodicity();
      minIndex = xTiqView.getMinIndex(timeScaling);
      maxIndex = xTiqView.getMaxIndex(timeScaling);
      // Cache Alignment
      alignment = Alignment.fromCode(alignmentCode);
      }



   /**
    * Returns the first result index whose shifted index is not before the source start. The walk
    * starts from the source start shifted back with BEFORE alignment and moves forward one period
    * at a time.
    */
   protected long getMinIndexImpl(TimeScaling timeScaling) throws FunctorConsistencyChkException
      {
      // -9223372036854775807L (one above Long.MIN_VALUE) marks an empty series; Long.MIN_VALUE
      // itself marks an open range end.
      if(minIndex == -9223372036854775807L)
         return -9223372036854775807L;

      if(offset == 0)  {
         return minIndex;
      }
      try  {
         // candidate is aligned on the month that is just before the source index minus the period
         long candidate = alignIndex(minIndex, -offset, Alignment.BEFORE);
         long result = alignIndex(candidate, offset, alignment);
         // Month-end alignment can map the first candidate to a date before the source start, so
         // candidates are advanced until one maps inside.
         while(result < minIndex)
               {
               candidate = calendar.startsStrictlyAfter(candidate);
               result = alignIndex(candidate, offset, alignment);
               if(abortLoops) break;
               }
         // If the first candidate that reaches the source start already maps past the source end,
         // no result index has source data.
         if(result > maxIndex)
            return -9223372036854775807L;  // empty series
            else
            return candidate;
      }
   catch(DateOverflowChkException e)
      {
      Object[] arg = new Object[] {"offset", new Integer(offset)};
      throw new FunctorConsistencyChkException(this, "InvalidValue", arg);
      }
   }


   /**
    * Mirror of getMinIndexImpl: starts from the source end shifted back with AFTER alignment and
    * steps backward.
    */
   protected long getMaxIndexImpl(TimeScaling timeScaling) throws FunctorConsistencyChkException
      {
      if(maxIndex == -9223372036854775807L)
         return -9223372036854775807L;

      if(offset == 0)
         return maxIndex;

      try  {
         // candidate is aligned on the month that is just after the source index minus the period
         long candidate = alignIndex(maxIndex, -offset, Alignment.AFTER);
         long result = alignIndex(candidate, offset, alignment);
         while(result > maxIndex)  {
               candidate = calendar.startsStrictlyBefore(candidate);
               result = alignIndex(candidate, offset, alignment);
               if(abortLoops) break;
               }
         if(result < minIndex)
            return -9223372036854775807L;  // empty series
            else
            return candidate;
      }
   catch(DateOverflowChkException e)
      {
      Object[] arg = new Object[] {"offset", new Integer(offset)};
      throw new FunctorConsistencyChkException(this, "InvalidValue", arg);
      }
   }


   protected ObservationList getObservationsImpl(long startIndex, long endIndex, TimeScaling timeScaling)
      throws FunctorConsistencyChkException
      {
      // CASE where there is no shift
      if(offset == 0)
         return xTiqView.getObservations(startIndex, endIndex, timeScaling);

      // Replace open range ends by the functor's own bounds
      if(startIndex == Long.MIN_VALUE)
         startIndex = getMinIndexImpl(timeScaling);

      if(endIndex == Long.MIN_VALUE)
         endIndex = getMaxIndexImpl(timeScaling);

      // CASE where result is empty. If possible, return empty result list of right type,
      // with very small overhead.
      if(startIndex == -9223372036854775807L
      || endIndex == -9223372036854775807L
      || endIndex < startIndex)
         {
         // An empty list still carries the result type and the calendar frequency.
         return new ObservationList(resultType, calendar.getFrequency());
         }

      try  {
         // One source block covering the shifted range is fetched, and each result position then
         // indexes into it.
         long shiftedStartIndex = alignIndex(startIndex, offset, alignment);
         long shiftedEndIndex   = alignIndex(endIndex, offset, alignment);
         ObservationList sourceObservations = xTiqView.getObservations(shiftedStartIndex, shiftedEndIndex, timeScaling);
         byte[] sourceStatuses = sourceObservations.getStatuses();
         ArrayAdapter sourceValues  = sourceObservations.getValues();

         // There is one result observation per calendar period from startIndex to endIndex.
         long[] resultIndexes = calendar.getIndexes(startIndex, endIndex);
         int nrObs = resultIndexes.length;
         byte[] destStatuses = new byte[nrObs];
         ArrayAdapter destValues  = ArrayAdapter.makeList(this, nrObs, resultType, calendar.getFrequency());
         long sourceIndex;
         int i = 0;
         TiqHelper.defaultValue(resultType);
         while(i < destValues.size())  {
            sourceIndex = alignIndex(resultIndexes[i], offset, alignment);
            // This is the 0-based offset into the fetched block. It relies on the block starting
            // at shiftedStartIndex.
            long index = calendar.periodsBetween(shiftedStartIndex, sourceIndex);
            // If the shifted index falls outside the fetched block, no value is copied and the
            // fixed status below is used.
            if(index >= 0 && index < sourceStatuses.length)  {
               destValues.set(i, sourceValues.get((int)index));
               destStatuses[i] = sourceStatuses[(int)index];
               }
               else {
               destStatuses[i] = -96;
                  if(abortLoops)
                     {
                     destValues.set(i, sourceValues.get((int)index));
                     destStatuses[i] = sourceStatuses[(int)index];
                     }
               }
            i++;
            if(abortLoops) break;
            }
         return new ObservationList(calendar, startIndex, endIndex, destValues, destStatuses);

      }
   catch(DateOverflowChkException e)
      {
      Object[] arg = new Object[] {"offset", new Integer(offset)};
      throw new FunctorConsistencyChkException(this, "InvalidValue", arg);
      }
   }


   /**
    * Moves originalIndex by shift months on the monthly calendar, keeping day and time of day,
    * then snaps the result to a period of the cached calendar. Example: 31 Jan + 1 in a non-leap
    * year gives 1 Mar 00:00 with NEAR or AFTER, and 28 Feb 23:59:59.999 with BEFORE, before
    * snapping.
    */
   private long alignIndex(long originalIndex, int shift, Alignment shiftAlignment) throws DateOverflowChkException
       {
       boolean applyAlignNear = (shiftAlignment == Alignment.NEAR);
       boolean applyAlignBefore = (shiftAlignment == Alignment.BEFORE);
       boolean applyAlignAfter = (shiftAlignment == Alignment.AFTER);

       // All components are read before truncation, because only month and year are replaced by
       // the shift.
       int millisecond = DateHelper.indexToMillisecond(originalIndex);
       double secs = DateHelper.indexToSecond(originalIndex) + millisecond/1000d;
       int minute = DateHelper.indexToMinute(originalIndex);
       int hour = DateHelper.indexToHour(originalIndex);
       int day = DateHelper.indexToDay(originalIndex);
       int month = DateHelper.indexToMonth(originalIndex);
       int year = DateHelper.indexToYear(originalIndex);

       // Truncate time components below month and lag the date
       long startIndex = RegularCalendar.MONTHLY.startsBefore(originalIndex);
       // Shifting from the month start keeps varying month lengths out of the month arithmetic.
       long index = RegularCalendar.MONTHLY.periodsFrom(startIndex, shift);
       month = DateHelper.indexToMonth(index);
       year = DateHelper.indexToYear(index);

       // check whether lagged day does not exist in this month (29 Feb in a non-leap year)
       // and adapt the date to the selected alignment
       int lastMonthDay = DateHelper.daysInMonth(month, year);
       if(day > lastMonthDay)
          {
          if(applyAlignNear || applyAlignAfter)
                {
                // set to first moment of the first day of next month
                secs = 0d;
                minute  = 0;
                hour = 0;
                day = 1;
                // December has 31 days and never gets here, so wrapping 12 to 1 never needs a year
                // change.
                month = (month % 12) + 1;
                }
                else {
                    // set to last day of the month
                    secs = 59.999d;
                    minute  = 59;
                    hour = 23;
                    day = lastMonthDay;
                    }
          }

       index = DateHelper.ymdhmsToIndex(year, month, day, hour, minute, secs);

       //the date may need alignment. Is the before or after index nearer?
       long indexAfter = calendar.startsAfter(index);
       long indexBefore = calendar.startsBefore(index);
       if(applyAlignAfter)
            {
            index = indexAfter;
            if(!abortLoops) return index;
            }

       if(applyAlignBefore)
            {
            index = indexBefore;
            if(!abortLoops) return index;
            }

       if(applyAlignNear)
            {
            // With NEAR, a tie goes to the later index, since only a strictly smaller distance
            // picks the earlier one.
            long diffAfter  = indexAfter  - index;
            long diffBefore = index - indexBefore;
            if(diffBefore < diffAfter)
                {
                index = indexBefore;
                if(!abortLoops) return index;
                }
            index = indexAfter;
            return index;
            }
        // Any other alignment returns the shifted date index without snapping it to the calendar.
        return index;

        }

   }
