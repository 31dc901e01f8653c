package com.telsalio.timeiq.dates;

import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.TiqConstants;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.UnsupportedOperationUchkException;
import com.telsalio.timeiq.data.PrimitiveIterator;
import com.telsalio.timeiq.license.LicenseCheck;
import com.telsalio.timeiq.persistence.Server;

import java.io.Serializable;
import java.text.Format;

/**
 * This class is the base class for modelling regular calendars.
 */
public abstract class RegularCalendar implements Serializable, TiqConstants
{
    /**
     * Changing this value makes previously serialized instances unreadable.
     */
    static final long serialVersionUID = 2;

    /**
     * Charactor used to separate fields in the persistent image.
     * This character should not appear in any string representation of a field.
     */
    protected static final char sepChar = ',';

    /**
     * getCalendar returns these same instances for their frequencies, so they are shared by every
     * caller that goes through it.
     */
    public static final SimpleCalendar CASE = new SimpleCalendar(TiqFrequency.CASE);
    public static final SimpleCalendar DAILY = new SimpleCalendar(TiqFrequency.DAILY);
    public static final SimpleCalendar MONTHLY = new SimpleCalendar(TiqFrequency.MONTHLY);
    public static final SimpleCalendar QUARTERLY = new SimpleCalendar(TiqFrequency.QUARTERLY);
    public static final SimpleCalendar ANNUAL = new SimpleCalendar(TiqFrequency.ANNUAL);
    public static final SimpleCalendar MILLISECONDLY = new SimpleCalendar(TiqFrequency.MILLISECONDLY);
	public static final SimpleCalendar SECONDLY = 
            new SimpleCalendar(TiqFrequency.SECONDLY);
    public static final SimpleCalendar MINUTELY = 
            new SimpleCalendar(TiqFrequency.MINUTELY);
    public static final SimpleCalendar HOURLY = new SimpleCalendar(TiqFrequency.HOURLY);
    /** a business day calendar. */
    private static final boolean [] weekdayMask = 
    {
        true, true, true, true, true, false, false
    };
    /**
     * 1970-01-05 is a Monday. The mask has seven entries: five true, then two false.
     */
    public static final SimpleCalendar BUSINESS = 
            new SimpleCalendar(TiqFrequency.DAILY, DateHelper.ymdToIndex(1970, 1, 5), 1, weekdayMask);
    
    /**
     * release() is called on each shared calendar once, after all of them are constructed. The
     * product check runs once, when the class is first loaded.
     */
    static
    {
        CASE.release();
        DAILY.release();
        MONTHLY.release();
        QUARTERLY.release();
        ANNUAL.release();
        MILLISECONDLY.release();
        SECONDLY.release();
        MINUTELY.release();
        HOURLY.release();
        BUSINESS.release();
        LicenseCheck.getInstance().checkProduct(
            "TIMEIQ", 
            new Character('F'), Boolean.FALSE,
            Server.isBeta());                    
    }

    /**
     * Be lenient about parsing formats.
     */
    public static boolean lenient = false;
        
    /**
     * Returns an appropriate DateOverflowUchkException based on whether or
     * not this is the Case calender.
     *
     * @return an appropriate DateOverflowUchkException based on whether or
     *      not this is the Case calender.
     */
    protected DateOverflowUchkException uchkOverflowException()
    {
        // The Case calendar gets the "Case" variant of the exception; every other frequency gets
        // the plain one.
        if (getFrequency() == TiqFrequency.CASE)
            return new DateOverflowUchkException(this, "Case", null);
        else
            return new DateOverflowUchkException(this);
    }

    /**
     * Returns an appropriate DateOverflowChkException based on whether or
     * not this is the Case calender.
     *
     * @return an appropriate DateOverflowChkException based on whether or
     *      not this is the Case calender.
     */
    protected DateOverflowChkException chkOverflowException()
    {
        // This mirrors uchkOverflowException, but for the checked exception type.
        if (getFrequency() == TiqFrequency.CASE)
            return new DateOverflowChkException(this, "Case", null);
        else
            return new DateOverflowChkException(this);
    }

    /**
     * Returns the RegularCalendar with the given frequency.
     * If possible it will return a cached SimpleCalendar, otherwise a new
     * SimpleCalendar will be created.
     *
     * @param frequency
     *      definition of the period over which this calendar operates.
     * @return the RegularCalendar with the given frequency.
     */
    public static RegularCalendar getCalendar(TiqFrequency frequency)
    {
        // Only these seven codes come from the cache. Quarterly, Case and any other code get a new
        // SimpleCalendar on each call, so comparing by identity with QUARTERLY, CASE or BUSINESS
        // will not match a result from here.
        switch (frequency.getCode())
        {
            case 2:  // millisecondly
                return MILLISECONDLY;
            case 3:  // secondly
                return SECONDLY;
            case 4:  // minutely
                return MINUTELY;
            case 5:  // hourly
                return HOURLY;
            case 6:  // daily
                return DAILY;
            case 11:  // monthly
                return MONTHLY;
            case 15:  // annual
                return ANNUAL;
        }
        return new SimpleCalendar(frequency);
    }

    /**
     * Constructs a RegularCalendar from a canonical string as returned
     * from encode.
     *
     * @return a RegularCalendar from a canonical string.
     *
     * @param calendarImage
     *      canonical image of the calendar to be returned.
     *
     * @throws CalendarFormatUchkException if calendarImage is not formatted
     *      properly.
     */
    public static RegularCalendar decode(String calendarImage)
    {
        // The prefix is the text before the first separator. With no separator,
        // the whole image is the prefix, so a bare "SC" is accepted.
        int index = calendarImage.indexOf(sepChar);
        String prefix = (index != -1) ? calendarImage.substring(0, index) :
                                        calendarImage;
        // The full image, prefix included, is passed to SimpleCalendar. "SC" is the only prefix
        // recognised.
        if (prefix.equals("SC"))
            return new SimpleCalendar(calendarImage);
        else
        {
            // The message arguments are the whole image first, then the rejected prefix.
            Object [] args = { calendarImage, prefix };
            throw new CalendarFormatUchkException("RegularCalendar",
                "ClassPrefix", args);
        }
    }

    /**
     * Returns a string of the form "SC, ..." that can decoded by decode
     * to obtain this calendar.
     *
     * @return a string of the form "SC, ..." that can decoded by decode
     *      to obtain this calendar.
     */
    public abstract String encode();

    /**
     * Returns a default pattern for rendering indexes.
     *
     * @return a default pattern for rendering indexes.
     */
    public final String defaultIndexImage()
    {
        return DateHelper.frequencyToPattern(getFrequency());
    }

    /**
     * Returns a default String image of a date or period index.
     *
     * @return a default String image of a date or period index.
     *
     * @param index
     *      internal representation of the date to be rendered.
     */
    public final String indexToString(long index)
    {
        // The format is built on first use and then reused. It depends only on the frequency.
        if (indexFormat == null)
            indexFormat = DateHelper.getFormat(getFrequency(), null);
        return DateHelper.indexToString(index, indexFormat);
    }

    /**
     * Transient, so it is null after deserialization and is rebuilt by indexToString.
     */
    private transient Format indexFormat = null;

    /**
     * Returns the TiqFrequency of this RegularCalendar.
     *
     * @return the TiqFrequency of this RegularCalendar.
     */
    public abstract TiqFrequency getFrequency();

    /**
     * Returns true if this calendar has gaps.
     *
     * @return true if there are indexes corresponding to days, month or years,
     *      etc., which correspond to no interval.
     */
    public abstract boolean hasGaps();

    /**
     * Returns the basis calendar of this RegularCalendar.
     *
     * @return the basis calendar for this RegularCalendar.
     */
    public abstract RegularCalendar toBasis();

    /**
     * Returns a CalendarIterator of constants intervals, beginning with
     * the interval which contains the given date or contains the next
     * constant interval after the date.
     *
     * @return a CalendarIterator of constants intervals, beginning with
     *      the interval which contains the given date or contains the next
     *      constant interval after the date.
     *
     * @param dateStarts
     *      internal representation of the date from which the generated
     *      intervals should start.
     *
     */
	public CalendarIterator iterator(long dateStarts)
	{
		// Long.MIN_VALUE is passed as startOfEnd for the form with no end date.
		return iterator(dateStarts, Long.MIN_VALUE);
	}

    /**
     * Returns a CalendarIterator of constants intervals beginning after
     * dateStarts and continuing while each interval's starting date is
     * before the end date.
     *
     * @return a CalendarIterator of constants intervals starting after
     *      dateStarts.
     *
     * @param dateStarts
     *      internal representation of the first date to be generated.
     *
     * @param startOfEnd
     *      iteration should end when a period starts at or after
     *      startOfEnd.
     */
    public abstract CalendarIterator iterator(long dateStarts, long startOfEnd);

    /**
     * Returns an iterator of period start indexes beginning at dateStarts.
     *
     * @return an iterator of period start indexes.
     *
     * @param dateStarts
     *      internal representation of the date from which the generated
     *      indexes should start.
     *
     */
    public PrimitiveIterator indexIterator(long dateStarts)
    {
    	// Same open-ended convention as iterator(long): Long.MIN_VALUE as startOfEnd.
    	return new StartIndexIterator(this, dateStarts, Long.MIN_VALUE);
    }

    /**
     * Returns an iterator of period start indexes beginning at dateStarts
     * and ending at startOfEnd.
     *
     * @param dateStarts
     *      internal representation of the first date to be generated.
     *
     * @param startOfEnd
     *      iteration should end when a period starts at or after
     *      startOfEnd.
     *
     * @return an iterator of period start indexes.
     *
     */
    public PrimitiveIterator indexIterator(long dateStarts, long startOfEnd)
    {
    	return new StartIndexIterator(this, dateStarts, startOfEnd);
    }

    /**
     * Returns true if every interval defined by this RegularClender is
     * refined by some interval associated with another.
     *
     * @return true if every interval defined by this RegularClender is
     *      refined by some interval associated with another.
     *
     * @param other
     *      a RegularCalendar under consideration.
     */
    public abstract boolean refines(RegularCalendar other);

    /**
     * Returns true if the given internal representation of a date falls in
     * some period of this calendar.
     *
     * @return true if the given time falls in some period.
     */
    public abstract boolean inAPeriod(long time);

    /**
     * Returns true if some interval begins at the given internal representation
     * of a date.
     *
     * @return true if some interval begins at the given internal representation
     *      of a date.
     */
    public final boolean aligns(long time)
    {
        // A time aligns exactly when it is its own period start. Any time inside a period maps to
        // an earlier start.
        return time == startsBefore(time);
    }

    /**
     * Returns the number of periods between the given dates.
     *
     * @return the number of periods between the given dates.
     *
     * @param start
     *      internal representation of the earlier date.
     *
     * @param end
     *      internal representation of the later date.
     */
    public abstract long periodsBetween(long start, long end);

    /**
     *
     * Returns the time in between two times.
     */
    public abstract long millisBetween(long startDate, long endDate);

    /**
     * Returns the date which lies the given number of periods from start.
     *
     * @return the date which lies daysExpanded periods from start.
     *
     * @param start
     *      internal representation of the starting date.
     *
     * @param daysExpanded
     *      The number of periods from start to the desired date.
     *
     * @throws DateOverflowChkException if the date exceeds the range
     *      allowed by this calendar.
     */
    public abstract long periodsFrom(long start, long daysExpanded)
            throws DateOverflowChkException;

    /**
     * Returns the length of an average period.
     *
     * @return the length of an average period.
     */
    public abstract double getPeriodLength();

    /**
     * Returns true if every period has the same length.  If this is true,
     *  then periodicity() should return that length.
     *
     * @return true if every period has the same length.
     */
    public abstract boolean equalPeriods();

    /**
     * Returns the normal length of a period.
     *
     * @return the normal length of a period.
     */
    public abstract double periodicity();
    
    /**
     * This function returns the normal length of a period, taking scaling
     * into consideration.  
     *
     * @param when
     *      date/time at which the scaling calculation is being performed.
     *
     * @param basisScaling
     *      scaling against basis.
     *
     * @return the normal length of a period.
     */    
    public double periodicity(long when, TiqObserved basisScaling)
    {
        // The public static flag is read once, so the whole call sees one value even if the flag
        // changes meanwhile.
        boolean lenientNow = lenient;
        
        //if equalPeriods is true, any scaling would produce the same result.
        if (equalPeriods())
            return periodicity();
        
        // This is strictly earlier than when, so under start scaling end - start is never zero. It
        // throws DateOverflowUchkException when no earlier period exists.
        long startTime = startsStrictlyBefore(when); 
        long start;
        long end;
        // Code 1 measures from period starts and code 2 from period ends. Any other code uses
        // midpoints. When lenient is set, codes 1 and 2 also fall back to midpoints.
        switch (basisScaling.getCode())
        {
            case 1 :  // start
                start = startTime;
                end = when;
                if (lenientNow)
                {
                   start = (startTime + endOfPeriod(startTime)) / 2;
                   end = (when + endOfPeriod(when)) / 2;
                }
                break;
            case 2 :  // end
                start = endOfPeriod(startTime);
                end = endOfPeriod(when);
                if (lenientNow)
                {
                   start = (startTime + endOfPeriod(startTime)) / 2;
                   end = (when + endOfPeriod(when)) / 2;
                } 
                break;
            default:  // period midpoints
                // Midpoints use integer division, e.g. a period from 100 to 161 gives (100 + 161)
                // / 2 = 130.
                start = (endOfPeriod(startTime) + startTime) / 2;
                end = (endOfPeriod(when) + when) / 2;
                break;
        }

        // 3.1556952E10 is the average Gregorian year in milliseconds.
        if (hasGaps())
          return density() * 3.1556952E10 / millisBetween(start, end);
        else
          return 3.1556952E10 / (end - start);
    }

    /**
     * This function returns an iterator of normal lengths of periods.  
     *
     * @param when
     *      date/time at which the scaling is being checked.
     *
     * @param basisScaling
     *      the basis scaling being checked.
     *
     * @return an iterator of normal lengths of periods.
     *
     * @see #periodicity()
     */
    public PrimitiveIterator periodicities(long when, TiqObserved basisScaling)
    {
        // With equal periods, one constant-length iterator serves every scaling, so when is
        // ignored.
        long endTime;
        if (equalPeriods())
        {
            return everyPeriodIterator();
        }
        else
        {
            // This is the start of the first period that ends strictly after when. Both
            // non-default scalings are anchored on it.
            endTime = endsStrictlyAfter(when);
            switch (basisScaling.getCode())
            {
                case 1:  // start
                    // Start scaling steps back to the period that begins strictly before endTime.
                    long startTime = startsStrictlyBefore(endTime);
                    return startPeriodIterator(startTime);
                case 2:  // end
                    return startPeriodIterator(endTime);
                default:
                    return averagePeriodIterator(endTime);
            }
        }

    }

    private PrimitiveIterator everyPeriodIterator()
    {
        return new EqualPeriodicityIterator(this);
    }

    private PrimitiveIterator startPeriodIterator(long start)
    {
        return new PeriodicityIterator(this, start);
    }

    private PrimitiveIterator averagePeriodIterator(long start)
    {
        return new AveragePeriodicityIterator(this, start);
    }

   /**
     * Returns the normal length of a period over the given range, taking
     * scaling into consideration.
     *
     * @return the normal length of a period over the given range.
     *
     * @param start
     *      internal representation of the start of the range.
     *
     * @param end
     *      internal representation of the end of the range.
     *
     * @param basisScaling
     *      scaling against basis.
     *
     * @throws IllegalArgumentUchkException if the range holds no period.
     */
    public double periodicity(long start, long end, TiqObserved basisScaling)
    {
        // The lenient flag is read once for the same reason as in periodicity(long, TiqObserved).
        boolean lenientNow = lenient;

        //if equalPeriods is true, any scaling would produce the same result.
        if (equalPeriods())
            return periodicity();
        
        // startTime is the first period that ends strictly after start. endTime is the last period
        // start at or before end.
        long startTime = endsStrictlyAfter(start); //initial fromDate
        long endTime = startsBefore(end);  //final toDate

        // If no period starts after startTime within the range, the range is empty and an
        // exception is thrown. Past this point periodsBetween(startTime, endTime) is positive.
        if (endTime <= startTime )
            throw new IllegalArgumentUchkException(this, "EmptyRange", null);
        // The same scaling rules as in periodicity(long, TiqObserved), applied to the range ends.
        switch (basisScaling.getCode())
        {
            case 1 :  // start
                start =  startTime;
                end =  endTime;
                if (lenientNow)
                {
                    start =  (startTime + endOfPeriod(startTime)) / 2;
                    end =  (endTime + endOfPeriod(endTime)) / 2;
                }
                break;
            case 2 :  // end
                 start = endOfPeriod(startTime);
                 end = endOfPeriod(endTime);
                 if (lenientNow)
                 {
                    start =  (startTime + endOfPeriod(startTime)) / 2;
                    end =  (endTime + endOfPeriod(endTime)) / 2;
                 }
                 break;
            default:  // period midpoints
                 start =  (endOfPeriod(startTime) + startTime) / 2;
                 end =  (endOfPeriod(endTime) + endTime) / 2;
                 break;
        }
 
      // The count of periods is scaled to one average year. For example, density 1 with 12 periods
      // spread over 3.1556952E10 ms gives 12.0.
      return density() * 3.1556952E10 * 
             periodsBetween(startTime, endTime) / millisBetween(start, end);
    }
    
    
    /**
     * This function returns the density of a regular calendar.
     *
     * @return the density of the regular calendar.
     * 
     * @see #periodicity() 
     */
    public abstract double density();

    /**
     * Returns the time before or equal to the given date that designates the
     * beginning of a period of the RegularCalendar.
     *
     * @return the time before or equal to the given date that designates the
     *      beginning of a period of the RegularCalendar.
     *
     * @param time
     *      internal representation of the date in question.
     */
    public abstract long startsBefore(long time);

    /**
     * Returns the time before the given date that designates the
     * beginning of a period of the RegularCalendar.
     *
     * @return the time before the given date that designates the
     *      beginning of a period of the RegularCalendar.
     *
     * @param time
     *      internal representation of the date in question.
     *
     * @throws DateOverflowUchkException if no period starts before time.
     */
    public final long startsStrictlyBefore(long time)
    {
        // startsBefore may return time itself. If so, step back one more period so the result is
        // strictly earlier.
        long start = startsBefore(time);
        if (start >= time)
            try
            {
                start = periodsFrom(start, -1);
            }
            catch (DateOverflowChkException  e)
            {
                // The checked overflow is rethrown unchecked through the Case-aware factory.
                throw uchkOverflowException();
            }
        return start;
    }

    /**
     * Returns the time after or equal to the given date that designates the
     * beginning of a period.
     *
     * @return the time after or equal to the given date that designates the
     *      beginning of a period.
     *
     * @param time
     *      internal representation of the date in question.
     *
     * @throws DateOverflowUchkException if no period starts after time.
     */
    public final long startsAfter(long time)
    {
        // A time that is already a period start is returned unchanged. Otherwise the result moves
        // to the next period start.
        long start = startsBefore(time);
        if (start < time)
            try
            {
                start = periodsFrom(start, 1);
            }
            catch (DateOverflowChkException  e)
            {
                throw uchkOverflowException();
            }
        return start;
    }

    /**
     * Returns the time after the given date that designates the
     * beginning of a period.
     *
     * @return the time after the given date that designates the
     *      beginning of a period.
     *
     * @param time
     *      internal representation of the date in question.
     *
     * @throws DateOverflowUchkException if no period starts after time.
     */
    public final long startsStrictlyAfter(long time)
    {
        try
        {
                // This always advances one period from the period containing time, even when time
                // is itself a start.
                return periodsFrom(startsBefore(time), 1);
        }
        catch (DateOverflowChkException  e)
        {
            throw uchkOverflowException();
        }
    }

    /**
     * Returns the time one period before the given time.
     *
     * @param time
     *      internal representation of the date in question.
     * @return the time one period before time.
     *
     * @throws DateOverflowUchkException if no previous period exists.
     */
    public final long endsBefore(long time)
    {
        try
        {
            // This steps back one period from time itself, without aligning first. The result is a
            // period start only if time is one.
            return periodsFrom(time, -1);
        }
        catch (DateOverflowChkException  e)
        {
            throw uchkOverflowException();
        }
    }

    /**
     * Returns the start of the period which ends at or after the given time.
     *
     * @param time
     *      internal representation of the date in question.
     * @return the start of the period which ends at or after time.
     *
     */
    public final long endsAfter(long time)
    {
        // If the period before time ends before time, the following period is the answer. A period
        // ending exactly at time is kept.
        long start = startsStrictlyBefore(time);
        if (endOfPeriod(start) < time)
            start = startsStrictlyAfter(start);
        return start;
    }

    /**
     * Returns the start of the period which ends strictly after the given
     * time.
     *
     * @param time
     *      internal representation of the date in question.
     * @return the start of the period which ends strictly after time.
     *
     */
    public final long endsStrictlyAfter(long time)
    {
        // A period ending exactly at time does not count, so the result moves on to the next
        // period.
        long start = startsBefore(time);
        if (endOfPeriod(start) <= time)
            try
            {
                start = periodsFrom(start, 1);
            }
            catch (DateOverflowChkException  e)
            {
                throw uchkOverflowException();
            }
        return start;
    }

    /**
     * Returns the time at which the period starting at periodStarts ends.
     *
     * @param periodStarts
     *      date at which some period begins
     *
     * @return the time at which the period starting at periodStarts ends.
     *
     */
    public abstract long endOfPeriod(long periodStarts);

    /**
     * Returns false if the first or last element of indexes does not
     * designate the beginning of a period or if the distance from index[0]
     * to the last index is not equal to the number of columns.  No check on
     * the sort order is implied.
     *
     * @param indexes
     *      locations of columns.
     *
     * @return false if the indexes do not conform to this calendar.
     */
    public boolean checkIndexesConform(long [] indexes)
    {
        // An empty array always conforms. A single index only has to be a period start.
        switch (indexes.length)
        {
            case 0 : return true;
            case 1 : return aligns(indexes[0]);
            default:
              int lastPosition = indexes.length - 1;
              // Only the two ends and the count are checked. For {a, b, c}, periodsBetween(a, c)
              // must be 2. Interior values and their order are not checked.
              return (aligns(indexes[0])
                      && aligns(indexes[lastPosition]) &&
                      lastPosition == periodsBetween(indexes[0], indexes[lastPosition]));
        }
    }

    /**
     * Returns an array of indexes for the closed range [start, end].
     *
     * @param start
     *      internal representation of the start of the range to be returned.
     *
     * @param end
     *      internal representation of the end of the range to be returned.
     *
     * @return an array of indexes for the closed range [start, end].
     *
     * @throws DateOverflowUchkException if the number of elements is greater
     *      than Integer.MAX_VALUE.
     */
    public long [] getIndexes(long start, long end)
    {
    	// The range is closed, so periodsBetween = 4 gives 5 indexes. Java arrays are int-indexed,
    	// hence the Integer.MAX_VALUE cap.
    	long length = periodsBetween(start, end) + 1;
        if (length > Integer.MAX_VALUE)
            throw uchkOverflowException();
            
        long [] indexes = new long[(int)length];
        PrimitiveIterator helper = indexIterator(start);
        for (int i = 0; i < indexes.length; ++i )
        {
            indexes[i] = helper.nextLong();
        }
        return indexes;
    }

    /**
     * Returns the largest internal date index supported by this calendar
     * calendar.
     *
     * @return the largest internal date index supported by this calendar
     *      calendar.
     */
    public abstract long maxIndex();

    /**
     * Returns the minimum index allowed for this calendar.
     *
     * @return the minimum index allowed for this calendar.
     */
    public abstract long minIndex();

    /**
     * Returns the end date index for the period which begins at the given
     * internal representation of a date.
     *
     * @param periodStart
     *      internal representation date in question.
     *
     * @param basis
     *      basis to apply to originCalendar, or null.
     *
     * @param originCalendar
     *      calendar used to step back from the end of the period, or null
     *      for the calendar of this calendar's simple frequency.
     */
    public final long endDateOfPeriod(long periodStart, RegularCalendar basis,
            RegularCalendar originCalendar)
    {
        // With no origin calendar, the calendar of this calendar's simple frequency is used.
        TiqFrequency freq = getFrequency();
        if (originCalendar == null)
        {
            originCalendar = getCalendar(freq.toSimpleFrequency());
        }
        RegularCalendar dailyCal = (basis == null) ? originCalendar :
                       originCalendar.applyBasis(basis);
        // The result is one dailyCal period before the end of this period. endsBefore throws
        // DateOverflowUchkException if that step overflows.
        long midNightEndIndex = endOfPeriod(periodStart);
        long maxDate = dailyCal.endsBefore(midNightEndIndex);
        return maxDate;
    }

    /**
     * Returns a calendar conforming to both x and y.
     *
     * @param x
     *      primitive date for a recurring interval.
     *
     * @param y
     *      primitive date for a recurring interval.
     *
     * @param allowDateLoss
     *      if true, then data lost will not cause an exception to be
     *      thrown.
     *
     * @throws UnsupportedOperationUchkException if x or y are not
     *      SimpleCalendars.
     */
    public static RegularCalendar conformCalendars(RegularCalendar x,
        RegularCalendar y, boolean allowDateLoss)
    {
        // Only pairs of SimpleCalendars are supported. Any other combination throws.
        if (x instanceof SimpleCalendar && y instanceof SimpleCalendar)
            return SimpleCalendar.conformCalendars((SimpleCalendar)x, 
               (SimpleCalendar)y, allowDateLoss);
        else
        {
            Object [] arg = { "conformCalendars" };
            throw new UnsupportedOperationUchkException("RegularCalendar",
                "NonSimple", arg);
        }
    }

    /**
     * Returns the basis conforming to x and y.
     *
     * @param x
     *      RegularCalendar for a recurring interval having a basis frequency
     *      or null.
     *
     * @param y
     *      RegularCalendar for a recurring interval having a basis frequency.
     *      or null.
     *
     * @throws UnsupportedOperationUchkException if x or y are not
     *      SimpleCalendars.
     */
    public static RegularCalendar conformBasis(RegularCalendar x,
            RegularCalendar y)
    {
        // A null on either side returns the other argument unchanged. Two nulls give null.
        if (x == null)
            return y;
        if (y == null)
            return x;

        if (x instanceof  SimpleCalendar && y instanceof SimpleCalendar)
            return SimpleCalendar.conformBasis((SimpleCalendar)x, (SimpleCalendar)y);
        else
        {
            Object [] arg = { "conformBasis" };
            throw new UnsupportedOperationUchkException("RegularCalendar",
                "NonSimple", arg);
        }
    }

    /**
     * Returns the maximum length of a period recognized by frequency.
     *
     * @return the maximum length of a period recognized by frequency.
     *
     * @param basisFrequency
     *      the frequency in question.
     *
     */
    public abstract long maxPeriodLength(TiqFrequency basisFrequency);

    /**
     * Returns a regular calendar refining both x and y.
     *
     * @param x
     *      RegularCalendar to be refined.
     *
     * @param y
     *      RegularCalendar to be refined.
     *
     * @param allowGaps
     *      if false, an exception is thrown.
     *
     */
    public static RegularCalendar commonRefinement(RegularCalendar x, 
        RegularCalendar y, boolean allowGaps)
    {
        // allowGaps is tested before the types, so false always throws, even for two
        // SimpleCalendars.
        if (!allowGaps)
        {
            Object [] arg = { "commonRefinement" };
            throw new UnsupportedOperationUchkException("RegularCalendar",
                "Gaps", arg);
        }
        // Both arguments must be SimpleCalendars. Anything else throws NonSimple.
        if (x instanceof SimpleCalendar && y instanceof SimpleCalendar)
            return SimpleCalendar.lcmCalendar((SimpleCalendar)x,
                (SimpleCalendar)y);
        else
        {
            Object [] arg = { "commonRefinement" };
            throw new UnsupportedOperationUchkException("RegularCalendar", "NonSimple", arg);
        }
    }

    /**
     * Returns a RegularCalendar having the same frequency but using x's
     * basis information.
     *
     * @param x
     *      RegularCalendar supplying the basis.
     *
     */
    public abstract RegularCalendar applyBasis(RegularCalendar x);

    public abstract int objectSize();
}
