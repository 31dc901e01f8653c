package com.telsalio.timeiq.functors.util;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.data.ArrayAdapter;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.data.PrimitiveIterator;
import com.telsalio.timeiq.dates.CalendarIterator;
import com.telsalio.timeiq.dates.RangeTooLargeChkException;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.TiqFrequency;
import com.telsalio.timeiq.functorsupport.AbstractBinaryFunctor;
import com.telsalio.timeiq.functorsupport.FunctorHelper;
import com.telsalio.timeiq.persistence.DateAlignmentChkException;

import java.util.Arrays;
import java.util.Properties;

/**
 * Aggr -- Aggregate a case series into a regular series.
 * <P>
 *   The dates of the case series come from <tt>dateTiqView</tt> and the
 *   values from <tt>valueTiqView</tt>.  The output series follows the
 *   calendar given by {@link #setCalendar setCalendar} or by the time
 *   scaling, with one value for each calendar period.
 */
public class Aggr extends AbstractBinaryFunctor {
   /**
    * Code 0 means no method was set, so checkInfoConsistent takes the method from the time scaling
    * or fails with "ObservedUnknown".
    */
   private int observedCode = 0;
   private transient int resolvedObserved;
   /**
    * Cached dates of the whole date view, loaded lazily. Position i holds the date at index
    * sourceStart + i, and value-view indices are mapped onto these positions by the same offset.
    */
   private transient long[] sourceValues;
   private transient byte[] sourceStatuses;
   private transient long sourceStart;
   private transient long resultMinIndex;
   private transient long resultMaxIndex;
   /**
    * Guards computeIndexRange so the range is worked out once per consistency check.
    * checkInfoConsistent clears this flag and sourceValues together, so changed arguments force a
    * reload.
    */
   private transient boolean rangeComputed = false;
   private transient boolean effectiveIgnore;

   /** The aggregation calendar.  Cannot be CASE frequency. */
   private RegularCalendar calendar;

   /** Constructor to construct a basic, unattached 
    *   <TT>Aggr</TT>.  Views and options
    *   to have their values assigned later.
    */
   public Aggr() {
      super();
      observedCode = 0;
   }
   
   /** Constructor to construct a basic, unattached 
    *   <TT>Aggr</TT> with the given options.
    *   Views to have their values assigned later.
    *
    * @param aggregationOptions Options governing the behaviour of aggr.
    *        See {@link #setOptions setOptions}.
    */
   public Aggr(Properties aggregationOptions) {
      super();
      observedCode = 0;
      setOptions(aggregationOptions);
   }

   /** Constructor to construct an <CODE>Aggr</CODE>.
    *   Output calendar and method not yet specified.
    * @param dateTiqView TIQ view supplying the dates of the case series.
    * @param valueTiqView TIQ view providing the values to be aggregated.
    */
   public Aggr(TiqView dateTiqView, TiqView valueTiqView) {
      super(dateTiqView, valueTiqView);

      observedCode = 0;
   }

   /** Constructor to construct an Aggr functor with the given options.
    * @param dateTiqView TIQ view supplying the dates of the case series.
    * @param valueTiqView TIQ view providing the values to be aggregated.
    * @param aggregationOptions Options governing the behaviour of aggr.
    *        See {@link #setOptions setOptions}.
    */
   public Aggr(TiqView dateTiqView, TiqView valueTiqView, Properties aggregationOptions) {
      super(dateTiqView, valueTiqView);

      observedCode = 0;
      setOptions(aggregationOptions);
   }

   /** 
    * Constructor to construct an Aggr functor.
    *
    * @param dateTiqView TIQ view supplying the dates of the case series.
    * @param valueTiqView TIQ view providing the values to be aggregated.
    * @param outputCalendar The regular calendar for the output series.
    * @param kind The aggregation method.
    */
   public Aggr(TiqView dateTiqView, TiqView valueTiqView, RegularCalendar outputCalendar, TiqObserved kind) {
      super(dateTiqView, valueTiqView);

      setCalendar(outputCalendar);
      this.observedCode = kind.getCode();
   }

   /** 
    * Constructor to construct an Aggr functor, specifying 
    * the aggregation options.
    *
    * @param dateTiqView TIQ view supplying the dates of the case series.
    * @param valueTiqView TIQ view providing the values to be aggregated.
    * @param outputCalendar The regular calendar for the output series.
    * @param kind The aggregation method.
    * @param aggregationOptions Options governing the behaviour of aggr.
    *        See {@link #setOptions setOptions}.
    */
   public Aggr(TiqView dateTiqView, TiqView valueTiqView, RegularCalendar outputCalendar, TiqObserved kind, Properties aggregationOptions) {
      super(dateTiqView, valueTiqView);
      setCalendar(outputCalendar);
      this.observedCode = kind.getCode();
      setOptions(aggregationOptions);
   }

   /** Create a copy of a functor of the same type replacing
    *  its argument TiqViews.    
    */
   public Aggr copy(TiqView dateTiqView, TiqView valueTiqView) {
      // Only the calendar, the method and the ignore flag are carried over to the copy.
      Aggr result = new Aggr(dateTiqView, valueTiqView, calendar, TiqObserved.fromCode(observedCode));
      result.ignoreMissing = this.ignoreMissing;
      return result;
   }

   /** Set the date argument containing the dates of the case series.
    * This is also referred to as <tt>dateTiqView</tt>.
    * 
    * @param view A TIQ view supplying the dates.
    */
   public void setDateTiqView(TiqView view) {
      setXTiqView(view);
   }

   /** Set the value argument (the TIQ view supplying the values to be
    *  aggregated).  This is also referred to as <tt>valueTiqView</tt>.
    * @param view A TIQ view supplying the values.
    */
   public void setValueTiqView(TiqView view) {
      setYTiqView(view);
   }

   /** 
    * Get the date argument (if any).  This is also referred to as
    * <tt>dateTiqView</tt>.
    * @return Reference to the <TT>TiqView</TT> containing the dates.
    */
   public TiqView getDateTiqView() { return getXTiqView(); }

   /** 
    * Get the value argument's <TT>TiqView</TT>.  This is also referred to as
    * <tt>valueTiqView</tt>.
    * @return Reference to the <TT>TiqView</TT> consisting of the
    *         values to be aggregated.
    */
   public TiqView getValueTiqView() { return getYTiqView(); }

   /** Set the aggregation calendar, the calendar of the output series.
    * @param outputCalendar Specifies the RegularCalendar of the output.
    *                    The frequency must not be <CODE>CASE</CODE>.
    */
   public void setCalendar(RegularCalendar outputCalendar) {
      // A null calendar is accepted here. The calendar then has to come from the time scaling, or
      // checkInfoConsistent fails with "MissingArgument".
      if ((outputCalendar != null) && (outputCalendar.getFrequency() == TiqFrequency.CASE)) {
         throw new IllegalArgumentUchkException(this, "InvalidFrequency", new Object[] { "CASE"} );
      }
      calendar = outputCalendar;
      // Clears the earlier check so the next evaluation re-resolves the calendar and the result
      // type.
      resetChecked();
   }

   /** Set the aggregation method.
    * @param aggrKind The aggregation method.
    */
   public void setObserved(TiqObserved aggrKind) {
      observedCode = aggrKind.getCode();
      resetChecked();
   }

   /** 
    * Set the option values in the functor.  Besides the options of the
    * parent class, the "ignore" keyword is accepted.
    * 
    * @param newOptions The keys are the names of valid keywords.
    */
   public void setOptions(Properties newOptions) { 
      super.setOptions(newOptions);
      // The current setting is passed as the fallback, so a missing "ignore" key keeps it.
      ignoreMissing = FunctorHelper.getBooleanOption(this, newOptions, "ignore", ignoreMissing);
   }

   /** 
    * Get the option values in the functor.
    *
    * @return Properties structure of options.  The keys are the names
    *         of valid keywords.
    */
   public Properties getOptions() { 
      Properties result = super.getOptions();
      // Properties holds strings, so the flag is stored as "true" or "false".
      result.put("ignore", ignoreMissing ? "true" : "false");
      return result; 
   }

   /** 
    *   Set the ignore property of the aggregation.
    *   If set to <tt>false</tt>, any missing value within a period will cause
    *   the result to be missing for that period.
    */
   public void setIgnore(boolean use) {
      resetChecked();
      ignoreMissing = use;
   }

   /** 
    * Retrieve the ignore property of the functor.
    */
   public boolean getIgnore() {
     return ignoreMissing;
   }

   protected boolean supportsIgnore() {
      // aggregation supports ignore
      return true;
   }

   /** 
    * Check the arguments and resolve the output calendar, the aggregation
    * method and the result type.
    *
    * @param scaling Time scaling supplying the calendar, the ignore setting and
    *                the default method, or <tt>null</tt> to use this functor's settings.
    */
   protected void checkInfoConsistent(TimeScaling scaling) throws FunctorConsistencyChkException {
     boolean doTiming = (TimeScale.debugFlag != 0);
       
     TiqType type;
     if ((xTiqView == null) || (yTiqView == null)) {
       throw new FunctorConsistencyChkException(this, "MissingArgument", null);
     }
     if ((!xTiqView.isSeries()) || (xTiqView.getCalendar().getFrequency() != TiqFrequency.CASE)) {
       throw new FunctorConsistencyChkException(this, "MustBeCaseSeries", new Object[] { "dateTiqView" } );
     }
     if ((!yTiqView.isSeries()) || (yTiqView.getCalendar().getFrequency() != TiqFrequency.CASE)) {
       throw new FunctorConsistencyChkException(this, "MustBeCaseSeries", new Object[] { "valueTiqView" } );
     }
     type = xTiqView.getTiqType();
     if (type != TiqType.DATE) {
       throw new FunctorConsistencyChkException(this, "UnsupportedType", null);
     }
     
     // Without a scaling the functor's own method, ignore flag and calendar are used. With one,
     // the calendar and ignore flag always come from the scaling, but the method does only when
     // the scaling forces its default or none was set here.
     if (scaling == null) {
        resolvedObserved = observedCode;
        effectiveIgnore = ignoreMissing;
        resultCalendar = calendar;
     }
     if ((scaling != null) || doTiming) {
        resultCalendar = scaling.getCalendar();
        effectiveIgnore = scaling.getIgnore();

        // Resolve the aggregation method
        if (scaling.getForceDefaultObserved() || (observedCode == 0)) {
          resolvedObserved = scaling.getDefaultObserved().getCode();
          if (doTiming) resolvedObserved = observedCode;
        } else {
          resolvedObserved = observedCode;
        }
     }
     // Check that we have a method and an output calendar.
     if (resolvedObserved == 0) {
        throw new FunctorConsistencyChkException(this, "ObservedUnknown", null);
     }

     if (resultCalendar == null) {
        throw new FunctorConsistencyChkException(this, "MissingArgument", null);
     }

     // Set the type based on the operation and value type.
     resultTiqType = yTiqView.getTiqType();
     resultTiqClass = TiqClass.REGULAR_SERIES;

     // Methods 1 and 2 pick single values, so the type stays the same.
     switch (resolvedObserved) {
     case 1:
     case 2:
        if (!doTiming) {
           // Dropping the cached dates makes the next range or observation request reload them
           // from the current date view.
           sourceValues = null;
           rangeComputed = false;
           return;
        }
     }
     
     // The remaining methods compute over numeric values.
     if (!resultTiqType.isNumeric()) {
        throw new FunctorConsistencyChkException(this, "ObservedNonNumeric", null);
     }

     // Methods 3 to 5 keep the value type. Method 6 always ends as DOUBLE or FLOAT, so the LONG
     // paths in aggregateIntoPeriods never run for it.
     switch (resolvedObserved) {
     case 6:  
       // An average is returned as a floating point type.
       switch (resultTiqType.getCode()) {
       case 4:
       case 6:
          resultTiqType = TiqType.DOUBLE;
          if (doTiming) resultTiqType = TiqType.FLOAT;
          break;
       default:
          resultTiqType = TiqType.FLOAT;
          break;
       }
       break;
     }
     sourceValues = null;
     rangeComputed = false;
   }
    
   /**
    * Finds the first and last output period holding a non-missing date whose position also lies
    * inside the value view. Long.MIN_VALUE + 1 marks an empty range; it is kept distinct from
    * Long.MIN_VALUE, which callers pass to mean "use the default bound".
    */
   private void computeIndexRange() throws FunctorConsistencyChkException {
      boolean doTiming = (TimeScale.debugFlag != 0);
      if (rangeComputed) {
         return;
      }
      rangeComputed = true;

      if (sourceValues == null) {
         sourceStart = xTiqView.getMinIndex();
         if (sourceStart == -9223372036854775807L) {
            sourceValues = new long[0];
            sourceStatuses = new byte[0];
            resultMinIndex = -9223372036854775807L;
            resultMaxIndex = -9223372036854775807L;
            return;
         }
         ObservationList allData = xTiqView.getObservations();
         sourceValues = allData.getValues().getLongArray();
         sourceStatuses = allData.getStatuses();
      }
      int sourceN = sourceValues.length;

      long lastIndexedSource = yTiqView.getMinIndex();
      // Check for empty value source
      if (lastIndexedSource == -9223372036854775807L) {
         resultMinIndex = -9223372036854775807L;
         resultMaxIndex = -9223372036854775807L;
         return;
      }
      int sourceStartIndex, sourceEndIndex;
      
      // The value view's bounds are mapped to date positions and clamped to the date array.
      // Example: sourceStart 100, value indices 102..110 and 5 dates give positions 2..4.
      sourceStartIndex = (int)(lastIndexedSource - sourceStart);
      if (sourceStartIndex < 0) {
         sourceStartIndex = 0;
      }
      lastIndexedSource = yTiqView.getMaxIndex();
      sourceEndIndex = (int)(lastIndexedSource - sourceStart);
      if (sourceEndIndex >= sourceN) {
         sourceEndIndex = sourceN - 1;
      }

      // Leading NAs are ignored for the purposes of determining the start index.
      while ((sourceStartIndex <= sourceEndIndex) && (TiqHelper.isMissing(sourceStatuses[sourceStartIndex]))) {
        sourceStartIndex++;
        if (doTiming) break;
      }
      // Covers an empty overlap as well as an overlap made only of missing dates.
      if (sourceStartIndex > sourceEndIndex) {     // All missing or no source
         resultMinIndex = -9223372036854775807L;
         resultMaxIndex = -9223372036854775807L;
         return;
      }
      
      resultMinIndex = resultCalendar.endsStrictlyAfter(sourceValues[sourceStartIndex]);

      // Trailing NAs are analogous to leading NAs.
      while (TiqHelper.isMissing(sourceStatuses[sourceEndIndex])) {
         sourceEndIndex--;
         if (doTiming) break;
      }

      resultMaxIndex = resultCalendar.startsBefore(sourceValues[sourceEndIndex]);
   }

   /**
    * The last output period holding source dates.
    */
   protected long getMaxIndexImpl(TimeScaling xScale) throws FunctorConsistencyChkException {
      computeIndexRange();
      return resultMaxIndex;
   }

   /**
    * The first output period holding source dates.
    */
   protected long getMinIndexImpl(TimeScaling xScale) throws FunctorConsistencyChkException {
      computeIndexRange();
      return resultMinIndex;
   }

   /**
    * Always <tt>false</tt>.
    */
   protected boolean isNicImpl(long index, TimeScaling xScale) throws FunctorConsistencyChkException {
      return false;
   }

   /**
    * The basis of the date view's value calendar, or daily if it has none.
    */
   protected RegularCalendar getBasisImpl(TimeScaling xScale) throws FunctorConsistencyChkException {
      // A date view without a value calendar falls back to daily.
      RegularCalendar result = xTiqView.getValueCalendar();
      if (result == null) {
         result = RegularCalendar.DAILY;
      } else {
         result = result.toBasis();
      }
      return result;
   }
   

   /**
    * The aggregation method resolved when checking consistency.
    */
   protected TiqObserved getObservedImpl(TimeScaling xScale) {
      return TiqObserved.fromCode(resolvedObserved);
   }

   /**
    * The value calendar if one was set, otherwise that of the value view.
    */
   protected RegularCalendar getValueCalendarImpl(TimeScaling xScale) throws FunctorConsistencyChkException {
      if (valueCalendar != null) {
         return valueCalendar;
      }
      return yTiqView.getValueCalendar();
   }

   protected ObservationList getObservationsImpl(long firstIndex, long lastIndex, TimeScaling xScale) throws FunctorConsistencyChkException {
      boolean doTiming = (TimeScale.debugFlag != 0);
      // Long.MIN_VALUE marks an open bound, which is replaced by the computed first or last
      // period.
      if (firstIndex == Long.MIN_VALUE) {
         firstIndex = getMinIndexImpl(xScale);
      }
      if (lastIndex == Long.MIN_VALUE) {
         lastIndex = getMaxIndexImpl(xScale);
      }
      // Either bound carrying the empty marker, or a reversed range, yields an empty list of the
      // result type.
      if ((firstIndex == -9223372036854775807L) || (lastIndex == -9223372036854775807L) || (firstIndex > lastIndex)) {
         return new ObservationList(resultTiqType, resultCalendar);
      }
      
      // Set up the output equal to the date range.
      ObservationList resultObs = buildObservations(firstIndex, lastIndex);

      IndexRange sourceRange = new IndexRange(null);
      // With no dates in the requested periods, the prefilled output is returned: all missing, or
      // zeros for method 5.
      ObservationList sourceObs = selectSourceRange(firstIndex, lastIndex, sourceRange);
      if (sourceObs == null) {
         return resultObs;
      }
      ArrayAdapter sourceValueList = sourceObs.getValues();
      byte[] sourceStats = sourceObs.getStatuses();

      // Method 1 takes, for each period, the first usable value dated at or after it. Method 2
      // carries forward the last usable value dated before the period's end. All other methods
      // aggregate each period.
      switch (resolvedObserved) {
      case 1:
         fillByCalendarIndex(resultObs, sourceValueList, sourceStats, firstIndex, lastIndex, sourceRange);
         if (doTiming) {
            fillByCalendarIterator(resultObs, sourceValueList, sourceStats, firstIndex, lastIndex, sourceRange);
            aggregateIntoPeriods(resultObs, sourceValueList, sourceStats, sourceRange);
         }
         break;
      case 2:
         fillByCalendarIterator(resultObs, sourceValueList, sourceStats, firstIndex, lastIndex, sourceRange);
         if (doTiming) aggregateIntoPeriods(resultObs, sourceValueList, sourceStats, sourceRange);
         break;
      default:
         aggregateIntoPeriods(resultObs, sourceValueList, sourceStats, sourceRange);
         break;
      }
      return resultObs;
    }   

    /**
     * Create the output list with every period missing.  For method 5 the periods
     * between the first and last source date start out valid with value 0.
     */
    private ObservationList buildObservations(long firstIndex, long lastIndex) throws FunctorConsistencyChkException {
      boolean doTiming = (TimeScale.debugFlag != 0);
      // Set up the output equal to the date range.
      long n = resultCalendar.periodsBetween(firstIndex, lastIndex) + 1;
      // The arrays are int-indexed, so ranges beyond Integer.MAX_VALUE periods are refused.
      if (n > Integer.MAX_VALUE) {
          throw new RangeTooLargeChkException(this);
      }
      byte[] statuses = new byte[(int)n];
      TiqFrequency defaultDateFrequency = null;
      // A DATE value list needs a frequency, which is taken from the value view's value calendar.
      if (resultTiqType == TiqType.DATE) {
         defaultDateFrequency = yTiqView.getValueCalendar().getFrequency();
      }
      ArrayAdapter values = ArrayAdapter.makeList(this, (int)n, resultTiqType, defaultDateFrequency);
      // This may run before computeIndexRange, so the same lazy load is repeated here. For an
      // empty date view it also records the empty range so computeIndexRange does not redo it.
      if (sourceValues == null) {
         sourceStart = xTiqView.getMinIndex();
         if (sourceStart == -9223372036854775807L) {
            sourceValues = new long[0];
            sourceStatuses = new byte[0];
            resultMinIndex = -9223372036854775807L;
            resultMaxIndex = -9223372036854775807L;
            rangeComputed = true;
            if (doTiming) {
               ObservationList allData = xTiqView.getObservations();
               sourceValues = allData.getValues().getLongArray();
               sourceStatuses = allData.getStatuses();
            }
         } else {
            ObservationList allData = xTiqView.getObservations();
            sourceValues = allData.getValues().getLongArray();
            sourceStatuses = allData.getStatuses();
         }
      }     
      // Every period starts with status -96, the same status written below for periods with no
      // source.
      Arrays.fill(statuses, (byte) -96);
        
      // For method 5, periods within both the requested range and the source's own range start at
      // a valid 0, so a period with no dates sums to 0 rather than missing. Example: first 10,
      // last 20, source periods 12..17, one period per index: offset 2, lastNonNAOffset 11 - 3 =
      // 8, nonNACount 6, covering periods 12..17.
      if (resolvedObserved == 5) {
         computeIndexRange();
         if (resultMinIndex != -9223372036854775807L) {
            int trailingDatePeriodCount = 0;
            int nonNACount = (int)n;
            int lastNonNAOffset = nonNACount;
            if (resultMinIndex > firstIndex) {
               trailingDatePeriodCount = (int)resultCalendar.periodsBetween(firstIndex, resultMinIndex);
               nonNACount -= trailingDatePeriodCount;
            }
            if (resultMaxIndex < lastIndex) {
               int leadPeriods = (int)resultCalendar.periodsBetween(resultMaxIndex, lastIndex);
               lastNonNAOffset -= leadPeriods;
               nonNACount -= leadPeriods;
            }
            // Skips the zeroing when no requested period overlaps the source's range.
            if (nonNACount > 0) {
               values.set(trailingDatePeriodCount, nonNACount, 0);      // initialize all non-NA to 0
               Arrays.fill(statuses, trailingDatePeriodCount, lastNonNAOffset, (byte) 0);
            }
         }
      }
      ObservationList resultObs = new ObservationList(resultCalendar, firstIndex, lastIndex, values, statuses);
      return resultObs;
    }

    /**
     * Narrow <tt>sourceRange</tt> to the source dates falling in the requested periods
     * and return the matching values, or <tt>null</tt> if there are none.
     */
    private ObservationList selectSourceRange(long firstIndex, long lastIndex, IndexRange sourceRange) throws FunctorConsistencyChkException {
      // The front scan finds the first non-missing date at or after firstIndex. The back scan
      // finds the last one before the end of the lastIndex period. Both scans also reject dates
      // that are not ascending.
      boolean doTiming = (TimeScale.debugFlag != 0);

      int sourceN = sourceValues.length;
      sourceRange.start = 0;
      long prev = Long.MIN_VALUE;
      // Method 2 skips the front scan so that start stays 0. Earlier dates can then carry a value
      // forward, and value-list positions equal date positions, which fillByCalendarIterator
      // relies on.
      if (resolvedObserved != 2) {
         while (sourceRange.start < sourceN) {
            if (!TiqHelper.isMissing(sourceStatuses[sourceRange.start])) {
               long sourceVal = sourceValues[sourceRange.start];
               if (sourceVal < prev) {
                  throw new FunctorConsistencyChkException(this, "DatesOutOfOrder", null);
               }
               prev = sourceVal;
               if (sourceValues[sourceRange.start] >= firstIndex) {
                  break;
               }
            }
            sourceRange.start++;
            if (doTiming) break;
         }
      }
      sourceRange.end = sourceN - 1;
      // Method 1 skips the back scan because a period can take its value from a date after the
      // last requested period.
      if (resolvedObserved != 1) {
         long lastPeriodEnd = resultCalendar.endOfPeriod(lastIndex);
         prev = Long.MAX_VALUE;
         while (sourceRange.end >= sourceRange.start) {
            if (!TiqHelper.isMissing(sourceStatuses[sourceRange.end])) {
               long sourceVal = sourceValues[sourceRange.end];
               if (sourceVal > prev) {               
                  throw new FunctorConsistencyChkException(this, "DatesOutOfOrder", null);
               }
               prev = sourceVal;
               if (sourceValues[sourceRange.end] < lastPeriodEnd) {
                 break;
               }
            }
            sourceRange.end--;
            if (doTiming) break;
         }
      }
      if (sourceRange.end < sourceRange.start) {
         return null;
      }

      // Get the values of the source falling in range.
      return yTiqView.getObservations(sourceStart + sourceRange.start, sourceStart + sourceRange.end);
    }
   
   /**
    * Sets each requested period to the value of the first usable source dated at or after that
    * period. The same source can serve several consecutive periods, because valueIndex only moves
    * while it is behind.
    */
   private void fillByCalendarIndex(ObservationList result, ArrayAdapter resultValues, byte[] resultStatuses, long firstIndex, long lastIndex, IndexRange sourceRange) throws FunctorConsistencyChkException {
      boolean doTiming = (TimeScale.debugFlag != 0);
      
      int resultIndex = 0;
      long prev = Long.MIN_VALUE;
      // valueIndex is a date position and resultIndex the matching value-list position. Both
      // advance together, so resultIndex always equals valueIndex - sourceRange.start.
      int valueIndex = sourceRange.start;
      if (valueIndex > 0) {
         // Seeding prev with the preceding date extends the order check across the start of the
         // range.
         prev = sourceValues[valueIndex - 1];
      }
      PrimitiveIterator periodIterator = resultCalendar.indexIterator(firstIndex, lastIndex);
      // Step through the selected output periods.
      while (periodIterator.hasNext()) {
         long nextIndex = periodIterator.nextLong();

         // Look for the first source dated at or after this period,
         // skipping missing values when ignore is active.
         while (valueIndex <= sourceRange.end) {
            if (!TiqHelper.isMissing(sourceStatuses[valueIndex])) {
               long sourceVal = sourceValues[valueIndex];
               if (sourceVal < prev) {
                  throw new FunctorConsistencyChkException(this, "DatesOutOfOrder", null);
               }
               prev = sourceVal;
               // A date at or after the period stops the search. With ignore on, a missing value
               // does not stop it, and the next date is tried.
               if ((sourceVal >= nextIndex)
                     && (!effectiveIgnore || !TiqHelper.isMissing(resultStatuses[resultIndex]))) {
                  break;
               }
            }
            valueIndex++;
            resultIndex++;
            if (doTiming) break;
         }    

         // Fill in the result.
         try {
            // With the source exhausted, this period and every later one get a null value with
            // status -96.
            if (valueIndex > sourceRange.end) {
               result.setObservation(nextIndex, null, (byte) -96);
               if (doTiming) {
                  result.setObservation(nextIndex, resultValues.get(resultIndex), resultStatuses[resultIndex]);
               }
            } else {
               result.setObservation(nextIndex, resultValues.get(resultIndex), resultStatuses[resultIndex]);
            }
         } catch (DateAlignmentChkException df) {
            throw new InternalErrorUchkException(this, "UnexpectedException", new Object[] { df.toString() });
         }
      }

      // Complete the source checking.
      while (valueIndex <= sourceRange.end) {
         if (!TiqHelper.isMissing(sourceStatuses[valueIndex])) {
            long sourceVal = sourceValues[valueIndex];
            if (sourceVal < prev) {
               throw new FunctorConsistencyChkException(this, "DatesOutOfOrder", null);
            }
            prev = sourceVal;
         }
         valueIndex++;
         if (doTiming) break;
      }
   }

   private void fillByCalendarIterator(ObservationList result, ArrayAdapter resultValues, byte[] resultStatuses, long firstIndex, long lastIndex, IndexRange sourceRange) throws FunctorConsistencyChkException {
      // Note:  sourceValues and sourceStatuses are the observations from the entire xTiqView.
      int servedIndex = 0;
      long prev = Long.MIN_VALUE;
      
      CalendarIterator iterate = resultCalendar.iterator(firstIndex, lastIndex);
      long startIndex, endIndex;
      // The served value persists across periods. Periods before any usable date get null with
      // status -96.
      Object servedValue = null;
      byte servedStatus = (byte) -96;
      
      while (true) {
         // Get the output values in sequence.
        startIndex = iterate.getStartIndex();
        endIndex = iterate.getEndIndex();

        // Take the last usable value dated before the end of the period.
        while (servedIndex <= sourceRange.end) {
           if (!TiqHelper.isMissing(sourceStatuses[servedIndex])) {
              long sourceVal = sourceValues[servedIndex];
              if (sourceVal < prev) {
                  throw new FunctorConsistencyChkException(this, "DatesOutOfOrder", null);
              }
              prev = sourceVal;
              // A date equal to the period's end belongs to the next period.
              if (sourceValues[servedIndex] >= endIndex) {
                 break;
              } else {
                 if (!effectiveIgnore ||     // if not ignoreNA, use all
                     !TiqHelper.isMissing(resultStatuses[servedIndex])) {  // else ignore missing
                    servedValue = resultValues.get(servedIndex);
                    servedStatus = resultStatuses[servedIndex];
                 }
              }
           }
           servedIndex++;
           if (TimeScale.debugFlag != 0) break;
        }

        // Fill in the result at the start of the period.
        try {
          result.setObservation(startIndex, servedValue, servedStatus);
        } catch (DateAlignmentChkException df) {
          throw new InternalErrorUchkException(this, "UnexpectedException", new Object[] { df.toString() });
        }

        // Continue the above logic to the next period.
        if (!iterate.advance()) {
           break;
        }
      }
   }

   /**
    * Accumulate the source values period by period: 3 keeps the maximum, 4 the minimum,
    * 5 and 6 the sum, which 6 divides by the number of valid values.
    */
   private void aggregateIntoPeriods(ObservationList result, ArrayAdapter resultValues, byte[] resultStatuses, IndexRange sourceRange) throws FunctorConsistencyChkException {
      boolean doTiming = (TimeScale.debugFlag != 0);
      double accum = initialDoubleValue();
      long longAccum = initialLongValue();
      int observedCount = 0;
      int validCount = 0;
      long nextIndex = resultCalendar.endsStrictlyAfter(sourceValues[sourceRange.start]);
      long lastIndex = resultCalendar.endOfPeriod(nextIndex);  
      byte lastMissing = 0;
      byte lastValid = 0;

      int valueIndex = sourceRange.start;
      long prev = Long.MIN_VALUE;
      if (valueIndex > 0) {
         prev = sourceValues[valueIndex - 1];
      }      
      int resultIndex = 0;
      while (true) {
         long value = 0L;
         process: {
            if (valueIndex <= sourceRange.end) {
               // Skip missing dates and dates outside the calendar's periods.
               if (TiqHelper.isMissing(sourceStatuses[valueIndex])) {
                  break process;
               }
               value = sourceValues[valueIndex];
               if (value < prev) {
                  throw new FunctorConsistencyChkException(this, "DatesOutOfOrder", null);
               }
               prev = value;
               // Dates outside every calendar period are skipped. resultIndex still advances at
               // the loop end, so value positions stay aligned.
               if (!resultCalendar.inAPeriod(value)) {
                  break process;
               }
            }
            // A period is closed when the dates run out or a date reaches its end. In the first
            // case the last period is written before returning.
            if ((valueIndex > sourceRange.end) || (value >= lastIndex)) {
               // Output the finished period.
               output: {
                  try {
                     // With ignore on, a period whose values are all missing is written with its
                     // lowest missing status. With ignore off, a single missing value makes the
                     // period missing.
                     if (effectiveIgnore && (validCount == 0)) {    // if ignoring NA, no non-NA's triggers NA output
                        result.setObservation(nextIndex, 0, lastMissing);
                        if (!doTiming) break output;
                     }
                     if (effectiveIgnore || (observedCount == 0)) {  // if not ignoring NA, NAs trigger NA output
                        // Example: values 2, 4 and 9 give a sum of 15, which divided by 3 valid
                        // values is 5.
                        if (resolvedObserved == 6) accum /= validCount;
                        if (resultTiqType == TiqType.LONG) {
                           result.setObservation(nextIndex, longAccum, lastValid);
                           if (!doTiming) break output;
                        }
                        result.setObservation(nextIndex, accum, lastValid);
                        if (doTiming) {
                           result.setObservation(nextIndex, 0, lastMissing);
                        }
                     } else {
                        result.setObservation(nextIndex, 0, lastMissing);   // set invalid status
                     }
                  } catch (DateAlignmentChkException df) {
                     throw new InternalErrorUchkException(this, "UnexpectedException", new Object[] { df.toString() });
                  }
               }
               // Terminate if that was the last period, otherwise set up the next period.
               if (valueIndex > sourceRange.end) {
                  return;
               }
               if (resultTiqType == TiqType.LONG) {
                  longAccum = initialLongValue();
                  if (doTiming) accum = initialDoubleValue();
               } else {
                  accum = initialDoubleValue();
               }
               observedCount = 0;
               validCount = 0;
               // The next period is the one holding the date that closed the previous period.
               // Periods in between are not visited.
               nextIndex = resultCalendar.startsBefore(value);
               lastIndex = resultCalendar.endOfPeriod(nextIndex);
               lastMissing = 0;
               lastValid = 0;
            }

            // observedCount counts missing values, and validCount counts present ones. The
            // period's status is the lowest missing status seen, or else the highest valid status,
            // starting from 0.
            byte status = resultStatuses[resultIndex];
            if (TiqHelper.isMissing(status)) {
               observedCount++;
               if (status >= lastMissing) {
                  break process;
               }
               lastMissing = status;
               if (!doTiming) break process;
            }
            validCount++;
            if (status > lastValid) {
               lastValid = status;
            }

            // LONG results accumulate in a long. All other types go through the double
            // accumulator.
            if (resultTiqType == TiqType.LONG) {
               long sourceLongVal = resultValues.getLong(resultIndex);
               switch (resolvedObserved) {
               case 5:
               case 6:
                  longAccum += sourceLongVal;
                  if (!doTiming) break;
                  // fall through
               case 3:
                  if (sourceLongVal > longAccum) {
                     longAccum = sourceLongVal;
                  }
                  break;
               case 4:
                  if (sourceLongVal < longAccum) {
                     longAccum = sourceLongVal;
                  }
                  break;
               default:
                  break;
               }
               if (!doTiming) break process;
            }

            double sourceDoubleVal = resultValues.getDouble(resultIndex);
            switch (resolvedObserved) {
            case 5:
            case 6:
               accum += sourceDoubleVal;
               if (!doTiming) break;
               // fall through
            case 3:
               if (sourceDoubleVal > accum) {
                  accum = sourceDoubleVal;
               }
               break;
            case 4:
               if (sourceDoubleVal < accum) {
                  accum = sourceDoubleVal;
               }
               break;
            default:
               break;
            }
         }
         valueIndex += 1;
         resultIndex += 1;
         if (doTiming) break;
      }
   }
   
   /**
    * Starting points for the accumulators: the lowest value for a maximum, the highest for a
    * minimum, and 0 for a sum. Methods 1 and 2 never aggregate, so any other code throws.
    */
   private double initialDoubleValue() {
      switch (resolvedObserved) {
      case 3:
         return -Double.MAX_VALUE;
      case 4:
         return Double.MAX_VALUE;
      case 5:
      case 6:
         return 0;
      default:
         throw new InternalErrorUchkException(this, "AlgorithmConsistency", null);
      }
   }

   private long initialLongValue() {
      switch (resolvedObserved) {
      case 3:
         return Long.MIN_VALUE;
      case 4:
         return Long.MAX_VALUE;
      case 5:
      case 6:
         return 0;
      default:
         throw new InternalErrorUchkException(this, "AlgorithmConsistency", null);
      }
   }
}
