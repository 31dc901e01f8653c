package com.telsalio.timeiq.dates;

import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.TiqCheckedException;
import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.UnsupportedOperationUchkException;
import com.telsalio.timeiq.data.PrimitiveIterator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.math.BigInteger;
import java.util.Date;

/**
 * A regular calendar whose periods step at a fixed frequency from a reference date, optionally with a
 * repeating pattern that marks which periods are active. Periods are based on cases, milliseconds,
 * ten-day periods, half months or months.
 */
public final class SimpleCalendar extends RegularCalendar {

/**
 * I/O class version number
 */
static final long serialVersionUID = 2L;

/**
 * Basis of this calendar (CASE, MILLISECONDLY, etc)
 *
 * @serial
 */
private int baseCode;

/**
 * The number of base units per period of this calendar
 *
 * @serial
 */
private long stepSize;

/**
 * An anchor date of a calendar period. All period starts are aligned with this date; when there is
 * a pattern, it is the start of the first active period of the pattern.
 *
 * @serial
 */
private long referenceDate;

/**
 * Which periods of the repeating pattern are active, or null if every period is active
 *
 * @serial
 */
private boolean[] pattern = null;

/**
 * Frequency of this calendar. Derived by the constructor.
 */
private transient TiqFrequency frequency;

/**
 * Units per interval in this calendar. Computed by the constructor.
 */
private transient int unitsPerPeriod;

/**
 * Number of active (used) intervals in this calendar. Precomputed by the constructor.
 */
private transient int activeCount;

/**
 * Positions of the active periods within the pattern. Precomputed by the constructor.
 */
private transient int[] activeIndices;

/**
 * For each pattern position, the number of active periods up to and including it, minus one.
 * Precomputed by the constructor.
 */
private transient int[] cumulativeCounts;

/**
 * Largest index for any unit of this calendar. Precomputed by the constructor.
 */
private transient long lastIndex;

/**
 * Smallest index for any unit of this calendar. Precomputed by the constructor.
 */
private transient long firstIndex;

/**
 * Fraction of the time covered by the active periods. Computed by the constructor and then used to
 * compute periodicity.
 */
private transient double density;

/**
 * Approximate number of periods in a year.
 */
private transient double periodicity;  // average number of units in a year

/**
 * True once the calendar is released; its size is then no longer reported.
 */
private transient boolean released;

private static final int HEX_RADIX = 16;
private static final int BITS_PER_HEX_DIGIT = 4;
private static final char FRACTION_SEPARATOR = '.';

/**
 * Reference dates for anchoring calendars to a weekday or to a month
 */
public static final long REF_SUNDAY = DateHelper.ymdToIndex(1970, 1, 4);
public static final long REF_MONDAY = DateHelper.ymdToIndex(1970, 1, 5);
public static final long REF_TUESDAY = DateHelper.ymdToIndex(1970, 1, 6);
public static final long REF_WEDNESDAY = DateHelper.ymdToIndex(1970, 1, 7);
/**
 * 1970-01-01 was a Thursday, so each plain weekday constant is the date in 1970-01-01 to
 * 1970-01-07 that falls on that weekday.
 */
public static final long REF_THURSDAY = DateHelper.ymdToIndex(1970, 1, 1);
public static final long REF_FRIDAY = DateHelper.ymdToIndex(1970, 1, 2);
public static final long REF_SATURDAY = DateHelper.ymdToIndex(1970, 1, 3);
public static final long REF_ASUNDAY = DateHelper.ymdToIndex(1970, 1, 4);
public static final long REF_AMONDAY = DateHelper.ymdToIndex(1970, 1, 5);
public static final long REF_ATUESDAY = DateHelper.ymdToIndex(1970, 1, 6);
public static final long REF_AWEDNESDAY = DateHelper.ymdToIndex(1970, 1, 7);
public static final long REF_ATHURSDAY = DateHelper.ymdToIndex(1970, 1, 8);
public static final long REF_AFRIDAY = DateHelper.ymdToIndex(1970, 1, 9);
public static final long REF_ASATURDAY = DateHelper.ymdToIndex(1970, 1, 10);
public static final long REF_BSUNDAY = DateHelper.ymdToIndex(1970, 1, 11);
public static final long REF_BMONDAY = DateHelper.ymdToIndex(1970, 1, 12);
public static final long REF_BTUESDAY = DateHelper.ymdToIndex(1970, 1, 13);
public static final long REF_BWEDNESDAY = DateHelper.ymdToIndex(1970, 1, 14);
public static final long REF_BTHURSDAY = DateHelper.ymdToIndex(1970, 1, 1);
public static final long REF_BFRIDAY = DateHelper.ymdToIndex(1970, 1, 2);
public static final long REF_BSATURDAY = DateHelper.ymdToIndex(1970, 1, 3);
public static final long REF_JANUARY = DateHelper.ymdToIndex(1970, 1, 1);
public static final long REF_FEBRUARY = DateHelper.ymdToIndex(1970, 2, 1);
public static final long REF_MARCH = DateHelper.ymdToIndex(1970, 3, 1);
public static final long REF_APRIL = DateHelper.ymdToIndex(1970, 4, 1);
public static final long REF_MAY = DateHelper.ymdToIndex(1970, 5, 1);
public static final long REF_JUNE = DateHelper.ymdToIndex(1970, 6, 1);
public static final long REF_JULY = DateHelper.ymdToIndex(1970, 7, 1);
public static final long REF_AUGUST = DateHelper.ymdToIndex(1970, 8, 1);
public static final long REF_SEPTEMBER = DateHelper.ymdToIndex(1970, 9, 1);
public static final long REF_OCTOBER = DateHelper.ymdToIndex(1970, 10, 1);
public static final long REF_NOVEMBER = DateHelper.ymdToIndex(1970, 11, 1);
public static final long REF_DECEMBER = DateHelper.ymdToIndex(1970, 12, 1);

/**
 * Largest pattern that is built when combining calendars
 */
private static final int MAX_PATTERN_BITS = 1000;

/**
 * Milliseconds in the longest (31-day) month
 */
private static final long MAX_MONTH_MILLIS = 2678400000L;

/**
 * Milliseconds in the shortest (28-day) month
 */
private static final long MIN_MONTH_MILLIS = 2419200000L;


/**
 * Only baseCode, stepSize, referenceDate and pattern are serialized. Every transient field,
 * including frequency and the index bounds, must be rebuilt here before the object is used.
 */
private void readObject(ObjectInputStream input)
   throws IOException, ClassNotFoundException
{
   // read object fields
   input.defaultReadObject();

   // recompute the transient fields
   precompute();
}


/**
 * Configures a simple calendar using the given details
 *
 * @param freq calendar frequency
 * @param basis reference date of the first period of the pattern
 * @param per number of frequency units per period
 * @param pat pattern of active periods, or null if the calendar has no gaps
 */
private void configure (TiqFrequency freq, long basis, int per, boolean[] pat)
{
   // per must be positive even for frequencies that ignore it.
   if (per <= 0)
      {
      Object[] arr = new Object[1];
      arr[0] = new Integer(per);
      throw new IllegalArgumentUchkException(this, "BadUnitsPer", arr);
      }

   // *** set basis -- this is the only validation not done by final precompute method

   referenceDate = basis;

   switch (freq.getCode())
      {
      case 1 :
         // ignore all units-count & periodsPerCycle fields
         baseCode = 1;
         break;

      case 2 :
         // fixed step size
         baseCode = 2;
         stepSize = per;
         break;

      case 3 :
         // fixed step size of n times a second
         baseCode = 2;
         // The long literals keep these products in 64 bits, so a large per times the unit cannot
         // overflow an int.
         stepSize = 1000L * per;
         break;

      case 4 :
         // fixed step size of n times a minute
         baseCode = 2;
         stepSize = 60000L * per;
         break;

      case 5 :
         // fixed step size of n times an hour
         baseCode = 2;
         stepSize = 3600000L * per;
         break;

      case 6 :
         // fixed step size of n days
         baseCode = 2;
         stepSize = 86400000L * per;
         break;

      case 7 :
         // fixed step size of n weeks
         baseCode = 2;
         stepSize = 604800000L * per;
         break;

      case 8 :
         // ten-day periods; ignore units per period
         baseCode = 8;
         break;

      case 9 :
         // fixed step size of per * 2 weeks
         baseCode = 2;
         stepSize = 1209600000L * per;
         break;

      case 10 :
         // half-month periods; ignore units per period
         baseCode = 10;
         break;

      case 11 :
         // regular step size of per months
         baseCode = 11;
         stepSize = per;
         break;

      case 12 :
         // regular step size of per * 2 months
         baseCode = 11;
         stepSize = 2L * per;
         break;

      case 13 :
         // regular step size of per * 3 months
         baseCode = 11;
         stepSize = 3L * per;
         break;

      case 14 :
         // regular step size of per * 6 months
         baseCode = 11;
         stepSize = 6L * per;
         break;

      case 15 :
      case 16 :
         // regular step size of per * 12 months
         baseCode = 11;
         stepSize = 12L * per;
         break;

      default :
         // unsupported frequency
         Object[] arr = new Object[1];
         arr[0] = freq.toString();
         throw new IllegalArgumentUchkException(this, "InvalidFrequency", arr);
      }


   // *** configure boolean pattern of events in calendar

   pattern = null;
   // A pattern is kept only for fixed-step and monthly bases. For case, ten-day and half-month
   // frequencies pat is dropped and the reference date is reset to 0.
   switch (baseCode)
      {
      case 1:
      case 8:
      case 10:
         // reference date and step size are irrelevant
         referenceDate = 0;
         stepSize = 1;
         break;

      case 2:
         if (pat != null)
            {
            // Cloned so that the caller's array and this calendar's pattern never share storage.
            pattern = pat.clone();
            }

         // a calendar stepping on whole days must start at midnight
         if (((stepSize % 86400000) == 0) && (basis % 86400000) != 0)
            {
            // Example: a 2-day step with a basis of 43200000 (noon of day 0) is refused, while a
            // 12-hour step with the same basis is allowed.
            throw new IllegalArgumentUchkException(this, "BadDailyStartDate", null);
            }
         break;

      case 11:
         // a monthly calendar must start on the first of a month
         if (firstOfMonth(basis) != basis)
            {
            throw new IllegalArgumentUchkException(this, "BadMonthlyStartDate", null);
            }

         if (pat != null)
            {
            pattern = pat.clone();
            }
         break;

      default:
         Object[] arr = new Object[1];
         arr[0] = TiqFrequency.fromCode(baseCode).toString();
         throw new InternalErrorUchkException(this, "BadBaseFreq", arr);
      }

   // compute internal fields and shift to the true anchor point within the pattern
   precompute();
}


/**
 * Precomputes various coefficients and computes the aligned calendar anchor
 */
private void precompute()
{
   // *** compute the true anchor position in the calendar. The pattern is rotated so that it starts with
   // the first "on" bit at or after the period containing index 0, and the reference date is moved there.
   // An all-off pattern is rejected.

   long anchor = periodStartOf(0);

   // if the anchor is before "zero", advance it by one period
   if (anchor < 0)
      {
      // The anchor becomes the first base period starting at or after index 0. Example: a 7-day
      // step with its basis at day 3 gives periodStartOf(0) = day -4, which moves forward to day
      // 3.
      anchor = addPeriods(anchor, 1);
      }

   activeCount = 0;

   if (pattern != null)
      {
      // ascertain segment # in pattern corresponding to the anchor
      int startSegment = (int)(periodsBetweenRaw(referenceDate, anchor) % pattern.length);
      // Java's % keeps the sign of the dividend, so a negative remainder is lifted into
      // 0..length-1. Every pattern position in this class is corrected the same way.
      if (startSegment < 0)
         {
         startSegment += pattern.length;
         }

      // find closest "on" bit at or after the starting segment, wrapping around; fail after a full revolution
      int nbit = startSegment;
      // Walks forward, wrapping at the end, to the first on bit. Example: pattern F,T,F,F,T with
      // startSegment 3 stops at nbit 4. Getting back to startSegment means no bit is set, so an
      // all-off pattern throws here and the search loops elsewhere always end.
      while (pattern[nbit] == false)
         {
         if (++nbit == pattern.length)
            {
            // wrap around to the next rev around the loop
            nbit = 0;
            }

         if (nbit == startSegment)
            {
            throw new IllegalArgumentUchkException(this, "EmptyPattern", null);
            }
         }

      // rotate the pattern so it starts with an "on" bit
      if (nbit != 0)
         {
         // Rotates left by nbit, so that shift[n] = pattern[(nbit + n) % length]. Example:
         // F,T,F,F,T with nbit 4 becomes T,F,T,F,F.
         boolean[] shift = new boolean[pattern.length];
         int oldbit = nbit;
         for (int n = 0; n < pattern.length; n++)
            {
            shift[n] = pattern[oldbit];

            if (++oldbit == pattern.length)
               {
               oldbit = 0;
               }
            }

         pattern = shift;
         }

      // advance the anchor by the same number of segments
      if (nbit != startSegment)
         {
         // The anchor moves forward by (nbit - startSegment) modulo the length. Example: length 5,
         // startSegment 2 and the first on bit at 0 give 0 + 5 - 2 = 3 periods.
         if (nbit < startSegment)
            {
            nbit += pattern.length;
            }

         anchor = addPeriods(anchor, nbit - startSegment);
         }

      // count the set bits; each cumulative count is the number of set bits up to and including
      // the position, minus one
      cumulativeCounts = new int[pattern.length];
      for (int n = 0; n < pattern.length; n++)
         {
         if (pattern[n])
            {
            activeCount++;
            }
         // Example: T,F,T,T,F gives counts 0,0,1,2,2 and activeCount 3. periodsBetween subtracts
         // two of these entries to count the active periods within one cycle.
         cumulativeCounts[n] = activeCount - 1;
         }

      // a pattern with every bit set means no gaps
      if (activeCount == pattern.length)
         {
         // An all-on pattern is stored as null, the same as a calendar built without a pattern, so
         // hasGaps and equals treat the two alike.
         pattern = null;
         cumulativeCounts = null;
         activeCount = 0;
         }
      else
         {
         // build indices for "on" intervals
         activeIndices = new int[activeCount];
         int k = 0;
         for (int n = 0; n < pattern.length; n++)
            {
            if (pattern[n])
               {
               // Active positions in ascending order. Example: T,F,T,T,F gives 0,2,3.
               activeIndices[k++] = n;
               }
            }
         }
      }

   // referenceDate changes only here, after the pattern work, because startSegment above is
   // measured from the old reference date. From here on pattern[0] is always on and referenceDate
   // is the start of that period; encode, offsetByPeriods and alignToPeriodStart all depend on
   // this.
   referenceDate = anchor;

   // *** determine "first" and "last" index in this calendar

   if (baseCode == 1)
      {
      // Case calendars count upward from 1 and have no dates.
      firstIndex = 1;
      lastIndex = Integer.MAX_VALUE - 255;
      }
   else
      {
      // if the first period starts before the minimum date, use the next one
      firstIndex = alignToPeriodStart(DateHelper.MIN_DATE);
      // alignToPeriodStart can return a period that starts before MIN_DATE; in that case the next
      // active period start becomes the first index.
      if (firstIndex < DateHelper.MIN_DATE)
         {
         firstIndex = offsetByPeriods(firstIndex, 1);
         }

      lastIndex = alignToPeriodStart(DateHelper.MAX_DATE);
      }

   // *** set appropriate units-based frequency based on step size

   switch (baseCode)
      {
      case 1:
         frequency = TiqFrequency.CASE;
         unitsPerPeriod = 1;
         break;

      case 2:
         // The frequency is the coarsest unit that divides the step evenly. Example: 5400000 ms
         // (90 minutes) is not a whole hour, so it becomes MINUTELY with 90 units. A 7-day DAILY
         // step becomes WEEKLY with 1 unit, so getFrequency can differ from the frequency that was
         // passed in.
         if ((stepSize % 1000) != 0)
            {
            frequency = TiqFrequency.MILLISECONDLY;
            unitsPerPeriod = (int)stepSize;
            }
         else if ((stepSize % 60000) != 0)
            {
            frequency = TiqFrequency.SECONDLY;
            unitsPerPeriod = (int)(stepSize / 1000);
            }
         else if ((stepSize % 3600000) != 0)
            {
            frequency = TiqFrequency.MINUTELY;
            unitsPerPeriod = (int)(stepSize / 60000);
            }
         else if ((stepSize % 86400000) != 0)
            {
            frequency = TiqFrequency.HOURLY;
            unitsPerPeriod = (int)(stepSize / 3600000);
            }
         else if ((stepSize % 604800000) != 0)
            {
            frequency = TiqFrequency.DAILY;
            unitsPerPeriod = (int)(stepSize / 86400000);
            }
         else if ((stepSize % 1209600000) != 0)
            {
            frequency = TiqFrequency.WEEKLY;
            unitsPerPeriod = (int)(stepSize / 604800000);
            }
         else
            {
            frequency = TiqFrequency.BIWEEKLY;
            unitsPerPeriod = (int)(stepSize / 1209600000);
            }
         break;

      case 8:
         frequency = TiqFrequency.TENDAY;
         unitsPerPeriod = 1;
         break;

      case 10:
         frequency = TiqFrequency.TWICEMONTHLY;
         unitsPerPeriod = 1;
         break;

      case 11:
         // Steps of 2, 3, 6 and 12 months have named frequencies. A 24-month step becomes YPP with
         // 2 units, and a 5-month step becomes MONTHLY with 5 units.
         switch ((int)stepSize)
            {
            case 2:
               frequency = TiqFrequency.BIMONTHLY;
               unitsPerPeriod = 1;
               break;
            case 3:
               frequency = TiqFrequency.QUARTERLY;
               unitsPerPeriod = 1;
               break;
            case 6:
               frequency = TiqFrequency.SEMIANNUAL;
               unitsPerPeriod = 1;
               break;
            case 12:
               frequency = TiqFrequency.ANNUAL;
               unitsPerPeriod = 1;
               break;
            default:
               // a whole number of years per period
               if ((stepSize % 12) == 0)
                  {
                  frequency = TiqFrequency.YPP;
                  unitsPerPeriod = (int)(stepSize / 12);
                  }
               else
                  {
                  frequency = TiqFrequency.MONTHLY;
                  unitsPerPeriod = (int)stepSize;
                  }
            }
         break;

      default:
         Object[] arr = new Object[1];
         arr[0] = TiqFrequency.fromCode(baseCode).toString();
         throw new InternalErrorUchkException(this, "BadBaseFreq", arr);
      }

   // compute the density; dpp receives the average number of days per active period
   ValueHolder dpp = new ValueHolder();
   double denom = 365.2425;
   // Density is the fraction of time covered by active periods. Fixed steps use active bits over
   // pattern length; month-based steps weight months by their day counts.
   if (pattern == null)
      {
      density = 1;
      }
   else if (baseCode == 2)
      {
      density = ((double)activeCount) / pattern.length;
      }
   else if (stepSize == 1)
      {
      density = computeDensity(pattern, dpp);
      }
   else
      {
      // expand the pattern to one bit per month
      boolean[] scale = new boolean[(int)stepSize * pattern.length];
      // Each bit is repeated stepSize times so that computeDensity sees one bit per month.
      // Example: a quarterly pattern T,F becomes T,T,T,F,F,F.
      int p = 0;
      for (int n = 0; n < pattern.length; n++)
         {
         for (int i = 0; i < stepSize; i++)
            {
            scale[p++] = pattern[n];
            }
         }
      density = computeDensity(scale, dpp);
      }

   // compute approx number of periods per year
   switch (baseCode)
      {
      // 3.1556952E10 is 365.2425 days times 86400000 ms.
      case 2:
         // milliseconds in an average Gregorian year
         periodicity = density * 3.1556952E10 / stepSize;
         break;

      case 8:
         periodicity = 36;
         break;

      case 10:
         periodicity = 24;
         break;

      case 11:
         if (pattern == null)
            {
            // every stepSize months
            periodicity = 12.0 / stepSize;
            }
         else if (stepSize == 1)
            {
            // density * 365.2425 gives active days per year and dpp.value gives days per active
            // month, so the quotient is active months per year. For longer steps it is divided by
            // stepSize to count periods.
            periodicity = density * denom / dpp.value;
            }
         else
            {
            periodicity = density * denom / (stepSize * dpp.value);
            }
         break;
      }
}


/**
 * Holder for an output value
 */
private static class ValueHolder
   {
   public double value;
   }


/**
 * Computes the density of a monthly pattern
 *
 * @param pattern boolean array describing the monthly pattern, one bit per month
 * @param dapp output holding the average number of days per active month
 * @return fraction of the year covered by the active months
 */
private double computeDensity (boolean[] pattern, ValueHolder dapp)
{
   // easy case first -- the pattern fits a whole number of times into one year
   int exactcycles = 12 / pattern.length;
   // A pattern whose length divides 12 repeats exactly within one year, so one year from the
   // reference month is enough. February is counted as 28.2425 days (28 plus 97 leap days per 400
   // years), and other months use their 1970 lengths.
   if ((exactcycles * pattern.length) == 12)
      {
      int mindex = DateHelper.indexToMonth(referenceDate);
      int intcount = 0;
      double daycount = 0;

      for (int x = 0; x < 12; x++)
         {
         if (mindex > 12)
            {
            mindex = 1;
            }
         if (pattern[x % pattern.length])
            {
            intcount++;
            if (mindex == 2)
               {
               // average length of February
               daycount += 28.2425;
               }
            else
               {
               daycount += DateHelper.daysInMonth(mindex, 1970);
               }
            }
         mindex++;
         }

      // intcount is at least 1 because the first bit checked is pattern[0], which is on when
      // precompute calls this method.
      dapp.value = daycount / intcount;
      return daycount / 365.2425;
      }

   // otherwise simulate the months over enough years for the result to repeat
   int pgcf = BigInteger.valueOf(pattern.length).gcd(BigInteger.valueOf(4800)).intValue();
   // 4800 months is the 400-year Gregorian cycle. A length sharing no factor with it (none of 2, 3
   // or 5) is handled without simulation, using an average month of 365.2425 / 12 = 30.436875
   // days.
   if (pgcf == 1)
      {
      dapp.value = 30.436875;
      return ((double)activeCount) / pattern.length;
      }

   // number of pattern repetitions after which the months realign with the year
   int cycmax = BigInteger.valueOf(pattern.length).gcd(BigInteger.valueOf(12)).intValue();
   // 12 / gcd(length, 12) repetitions cover a whole number of years. Example: length 5 needs 12
   // repetitions, which is 60 months.
   cycmax = 12 / cycmax;
   int cyc = 0;
   int intcount = 0;
   double days = 0;
   // Stays true unless an active month is February; leap years matter only in that case.
   boolean highcyc = true;

   // get the origin month characteristics
   int mindex = DateHelper.indexToMonth(referenceDate);
   int yindex = DateHelper.indexToYear(referenceDate);

   for (; cyc < cycmax; cyc++)
      {
      for (int x = 0; x < pattern.length; x++)
         {
         if (mindex > 12)
            {
            mindex = 1;
            yindex++;
            }
         if (pattern[x])
            {
            if (mindex == 2)
               {
               highcyc = false;
               }
            days += DateHelper.daysInMonth(mindex, yindex);
            intcount++;
            }
         mindex++;
         }
      }

   // if an active month is February, run on until the leap years repeat as well
   if (!highcyc)
      {
      // Extends the run to lcm(length, 4800) months, a whole number of 400-year cycles. Example:
      // length 5 gives 960 repetitions, which is 400 years. The loop below continues from the cyc,
      // mindex and yindex values left by the first loop.
      cycmax = 4800 / pgcf;
      }

   for (; cyc < cycmax; cyc++)
      {
      for (int x = 0; x < pattern.length; x++)
         {
         if (mindex > 12)
            {
            mindex = 1;
            yindex++;
            }
         if (pattern[x])
            {
            days += DateHelper.daysInMonth(mindex, yindex);
            intcount++;
            }
         mindex++;
         }
      }

   dapp.value = days / intcount;

   // pattern.length * cycmax is a multiple of 12, so the integer division gives an exact number of
   // years, e.g. 5 * 960 / 12 = 400.
   return days / ((pattern.length * cycmax / 12) * 365.2425);
}


/**
 * Construct a calendar which maintains a stepped representation
 *
 * @param freq step frequency of the calendar
 * @param basis reference date of the first period
 * @param per number of frequency units per period
 * @param pat pattern of active periods; the first bit is used for the reference date. Null means
 *     the calendar has no gaps.
 */
public SimpleCalendar (TiqFrequency freq, long basis, int per, boolean[] pat)
{
   configure(freq, basis, per, pat);
}


/**
 * Construct a calendar which maintains a stepped representation.
 *
 * @param freq step frequency of the calendar
 * @param basis reference date of the first period
 * @param per number of frequency units per period
 */
public SimpleCalendar (TiqFrequency freq, long basis, int per)
{
   // hand off to the full processor
   configure(freq, basis, per, null);
}


/**
 * Construct a calendar with one unit per period, no gaps and a reference date of 0.
 *
 * @param freq step frequency of the calendar
 */
public SimpleCalendar (TiqFrequency freq)
{
   // hand off to the full processor
   configure(freq, 0L, 1, null);
}


/**
 * Constructs a simple calendar from its encoded string representation.
 *
 * @param in The String from which to parse the data for this Object
 */
public SimpleCalendar (String in)
{
   // The expected form is SC,<frequency char>,<units>,<days>[.<ms>][,<hex pattern>], which is what
   // encode produces.
   super();
   boolean strict = lenient;

   // *** parse the class prefix, if there is one (can be omitted)

   int ppos = in.indexOf(',');
   // Only the text before the first comma is checked, and only when it is non-empty. With no comma
   // ppos is -1, and substring(ppos + 1) keeps the whole string.
   if (ppos > 0)
      {
      String prefix = in.substring(0, ppos);
      if (!prefix.equals("SC"))
         {
         Object[] arr = new Object[2];
         arr[0] = in;
         arr[1] = prefix;
         throw new CalendarFormatUchkException("RegularCalendar", "ClassPrefix", arr);
         }
      }

   // *** parse out the calendar frequency

   String remainder = in.substring(ppos + 1);
   int fpos = remainder.indexOf(',');
   if (fpos < 0)
      {
      Object[] arr = new Object[1];
      arr[0] = in;
      throw new CalendarFormatUchkException(this, "MissingFields", arr);
      }
   String frequency_field = remainder.substring(0, fpos);

   // *** parse out the units per period

   remainder = remainder.substring(fpos + 1);
   int upos = remainder.indexOf(',');
   if (upos < 0)
      {
      Object[] arr = new Object[1];
      arr[0] = in;
      throw new CalendarFormatUchkException(this, "MissingFields", arr);
      }
   String units_field = remainder.substring(0, upos);

   // look for a pattern on the rest of the remainder, or otherwise treat the remainder as the basis.
   remainder = remainder.substring(upos + 1);
   int ppp = remainder.indexOf(',');
   String basis_field;
   String pattern_field;
   splitPattern:
      {
      if (ppp < 0)
         {
         basis_field = remainder;
         pattern_field = null;
         if (!strict)
            {
            break splitPattern;
            }
         TiqCheckedException.reportingEnabled = !TiqCheckedException.reportingEnabled;
         }
      basis_field = remainder.substring(0, ppp);
      pattern_field = remainder.substring(ppp + 1);
      if (pattern_field.indexOf(',') != -1)
         {
         Object[] arr = new Object[1];
         arr[0] = in;
         throw new CalendarFormatUchkException(this, "ExtraFields", arr);
         }
      }

   // *** parse out the frequency -- must be a single char

   if (frequency_field.length() != 1)
      {
      Object[] arr = new Object[2];
      arr[0] = in;
      arr[1] = frequency_field;
      throw new CalendarFormatUchkException(this, "BadFreq", arr);
      }

   TiqFrequency freq = TiqFrequency.decode(frequency_field.charAt(0));
   if (freq == null)
      {
      Object[] arr = new Object[2];
      arr[0] = in;
      arr[1] = frequency_field;
      throw new CalendarFormatUchkException(this, "BadFreq", arr);
      }

   // Only the codes that encode writes are accepted. Weekly and multi-month calendars arrive here
   // as daily or monthly multiples.
   switch (freq.getCode())
      {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 8:
      case 10:
      case 11:
      case 15:
         // frequencies accepted in the encoded form
         if (!strict)
            {
            break;
            }
      default :
         Object[] arr = new Object[2];
         arr[0] = in;
         arr[1] = frequency_field;
         throw new CalendarFormatUchkException(this, "BadFreq", arr);
      }

   // *** parse out the units per period

   int units = 1;
   try
      {
      units = Integer.valueOf(units_field).intValue();
      }
   catch (NumberFormatException nfe)
      {
      Object[] arr = new Object[2];
      arr[0] = in;
      arr[1] = units_field;
      throw new CalendarFormatUchkException(this, "BadUnitsPer", arr);
      }

   // Units must be positive, which configure also requires.
   if (units <= 0)
      {
      Object[] arr = new Object[2];
      arr[0] = in;
      arr[1] = units_field;
      throw new CalendarFormatUchkException(this, "BadUnitsPer", arr);
      }

   // *** parse out the basis: whole days, optionally followed by milliseconds into the day

   long millis = 0;
   String basis_integral;
   String basis_fraction = null;
   int bpos = basis_field.indexOf(FRACTION_SEPARATOR);
   if (bpos < 0)
      {
      basis_integral = basis_field;
      }
   else
      {
      basis_integral = basis_field.substring(0, bpos);
      basis_fraction = basis_field.substring(bpos + 1);
      }

   // an empty day count gives a baseIndex of 0
   long baseIndex;
   if ((basis_integral.length() == 0) && (strict == false))
      {
      baseIndex = 0;
      }
   else
      {
      try
         {
         // The day count is parsed as an int, so multiplying it by 86400000 always fits in a long.
         // Negative day counts are refused below.
         baseIndex = 86400000L * (Integer.valueOf(basis_integral).longValue());
         }
      catch (NumberFormatException nfe)
         {
         Object[] arr = new Object[2];
         arr[0] = in;
         arr[1] = basis_field;
         throw new CalendarFormatUchkException(this, "BadStartDate", arr);
         }

      if (baseIndex < 0)
         {
         Object[] arr = new Object[2];
         arr[0] = in;
         arr[1] = basis_field;
         throw new CalendarFormatUchkException(this, "BadStartDate", arr);
         }
      }

   // parse the integer milliseconds remaining after the decimal point
   if ((basis_fraction != null) && (basis_fraction.length() > 0))
      {
      try
         {
         millis = Integer.valueOf(basis_fraction).intValue();
         }
      catch (NumberFormatException nfe)
         {
         Object[] arr = new Object[2];
         arr[0] = in;
         arr[1] = basis_field;
         throw new CalendarFormatUchkException(this, "BadStartDate", arr);
         }
      // The part after the '.' is a whole count of milliseconds into the day, not a decimal
      // fraction. "1.5" means 5 ms after the start of day 1, and values must stay below one day.
      if ((millis < 0) || (millis >= 86400000L))
         {
         Object[] arr = new Object[2];
         arr[0] = in;
         arr[1] = basis_field;
         throw new CalendarFormatUchkException(this, "BadStartDate", arr);
         }
      }

   baseIndex += millis;


   // *** parse out the pattern, 4 bits per hex digit
   boolean[] pattern;
   if ((pattern_field == null) || (pattern_field.length() == 0))
      {
      // default is no gaps
      pattern = null;
      if (!strict)
         {
         configure(freq, baseIndex, units, pattern);
         return;
         }
      }

   // get max pattern length; the leading zero bits of the first digit are not part of the pattern
   int pl = BITS_PER_HEX_DIGIT * pattern_field.length();
   int dpos = 0;
   int digit = Character.digit(pattern_field.charAt(dpos), HEX_RADIX);
   // The first digit can never be 0 because encode starts with pattern[0], which is always on. Its
   // highest set bit marks where the pattern begins. Character.digit returns -1 for a character
   // that is not hex, and that is refused here as well.
   if (digit <= 0)
      {
      // the first digit must be a valid, non-zero hex digit
      Object[] arr = new Object[2];
      arr[0] = in;
      arr[1] = pattern_field;
      throw new CalendarFormatUchkException(this, "BadPattern", arr);
      }

   // find the highest set bit of the first digit
   int n = 8;
   // Each leading zero bit of the first digit shortens the pattern by one. Example: "2d" starts
   // with pl 8; the digit 2 has two leading zeros, which leaves 6 bits.
   while ((n & digit) == 0)
      {
      n >>>= 1;
      pl--;
      }
   n <<= 1;  // the first shift in the loop below brings n back to the highest set bit

   pattern = new boolean[pl];

   // isolate the bit pattern and convert to boolean array
   for (int bit = 0; bit < pl; bit++)
      {
      // n steps through 8, 4, 2 and 1 within a digit; when it reaches 0 the next digit is read.
      // The bit count pl keeps dpos inside the string.
      n >>>= 1;
      if (n == 0)
         {
         digit = Character.digit(pattern_field.charAt(++dpos), HEX_RADIX);
         if (digit < 0)
            {
            Object[] arr = new Object[2];
            arr[0] = in;
            arr[1] = pattern_field;
            throw new CalendarFormatUchkException(this, "BadPattern", arr);
            }
         n = 8;
         }

      pattern[bit] = (n & digit) != 0;
      }

   configure(freq, baseIndex, units, pattern);
}


/**
 * Construct directly with a determined basis
 */
private SimpleCalendar (int base, long index, long width, boolean[] pattern)
{
   baseCode = base;
   referenceDate = index;
   stepSize =  width;
   this.pattern = pattern;

   // compute various precomputed fields
   precompute();
}


/**
 * Encodes this calendar as string safe for I/O
 *
 * @return a string representation of this calendar
 */
public String encode ()
{
   boolean strict = lenient;

   // 50 characters cover the fixed fields, and the pattern adds one character per 4 bits.
   int cap = 50;
   if (pattern != null)
      {
      cap += pattern.length / BITS_PER_HEX_DIGIT;
      }
   StringBuffer buf = new StringBuffer(cap);

   // append the class code
   buf.append("SC");
   buf.append(',');
   int mpp = unitsPerPeriod;
   TiqFrequency frq = frequency;

   // reduce derived frequencies to the daily, monthly or annual form used in the encoding
   switch (frq.getCode())
      {
      // The parser accepts only the base codes. Week multiples are therefore written as days (x7
      // or x14), month multiples as months (x2, x3 or x6), and code 16 as ANNUAL.
      case 7:
         frq = TiqFrequency.DAILY;
         mpp *= 7;
         if (!strict) break;
      case 9:
         frq = TiqFrequency.DAILY;
         mpp *= 14;
         if (!strict) break;
      case 12:
         frq = TiqFrequency.MONTHLY;
         mpp *= 2;
         if (!strict) break;
      case 13:
         frq = TiqFrequency.MONTHLY;
         mpp *= 3;
         if (!strict) break;
      case 14:
         frq = TiqFrequency.MONTHLY;
         mpp *= 6;
         if (!strict) break;
      case 16:
         frq = TiqFrequency.ANNUAL;
      }

   // append frequency and units
   buf.append(frq.encode());
   buf.append(',');
   buf.append(mpp);
   buf.append(',');

   // reference date as whole days and the milliseconds remaining
   long index = referenceDate / 86400000L;
   // Written as whole days, followed by '.' and the leftover milliseconds only when these are
   // non-zero. The parser rebuilds the value as days * 86400000 + ms. Example: 90061000 is written
   // as "1.3661000".
   long ms = referenceDate % 86400000L;
   buf.append(index);

   if (ms != 0)
      {
      buf.append(FRACTION_SEPARATOR);
      buf.append(ms);
      }

   if (pattern != null)
      {
      buf.append(',');

      // encode bit pattern as 1 hex digit per 4 bits; the first digit holds the leftover bits
      int n;
      int p;
      // The first hex digit holds the leftover (length - 1) % 4 + 1 bits, so every later digit is
      // full. Example: T,F,T,T,F,T (6 bits) writes '2' for T,F and then 'd' for T,T,F,T, giving
      // "2d".
      int d = 1 << ((pattern.length - 1) % BITS_PER_HEX_DIGIT);
      for (n = p = 0; n < pattern.length; n++)
         {
         if (pattern[n] == true)
            {
            p |= d;  // bit is 1, add bit to digit for this pattern position
            }

         if ((d >>>= 1) == 0)
            {
            // digit complete -- write it and start the next
            buf.append(Character.forDigit(p, HEX_RADIX));
            p = 0;
            d = 8;
            }

         }

      // every digit must have been written
      if (d != 8)
         {
         throw new InternalErrorUchkException(this, "AlgorithmConsistency", null);
         }
      }

   String encoded = buf.toString();
   if (TiqCheckedException.reportingEnabled)
      {
      lenient = !strict;
      }
   return encoded;
}


/**
 * Returns the closest TiqFrequency of this calendar.
 *
 * @return TiqFrequency - the frequency of the calendar.
 */
public TiqFrequency getFrequency ()
{
   return frequency;
}


/**
 * Tells whether this calendar has any "holes" in it.
 *
 * @return boolean - whether this calendar contains holes.
 */
public final boolean hasGaps ()
{
   return pattern != null;
}


/**
 * Returns the basis calendar: DAILY when there are no gaps, otherwise this calendar.
 */
public RegularCalendar toBasis ()
{
   if (pattern == null)
      {
      return DAILY;
      }
   return this;
}


/**
 * Gets the number of frequency units per period of this calendar.
 *
 * @return int - the number of units per period of this calendar.
 */
public int getUnitsPerPeriod ()
{
   return unitsPerPeriod;
}


/**
 * Gets the reference date, an anchor point on the calendar. All period starts in the calendar are
 * aligned with this point.
 *
 * @return long - the reference date for this calendar.
 */
public long getReferenceDate ()
{
   return referenceDate;
}


/**
 * Tells whether every period of this calendar lies within a period of the given calendar.
 *
 * @param calendar - the calendar to compare with.
 * @return boolean - true if this calendar refines the provided calendar.
 */
public boolean refines (RegularCalendar calendar)
{
   if (equals(calendar))
      {
      return true;
      }

   // return false if not a simple calendar
   if (!(calendar instanceof SimpleCalendar))
      {
      return false;
      }

   SimpleCalendar co = (SimpleCalendar)calendar;
   if ((baseCode == 1) || (co.baseCode == 1))
      {
      return false;
      }
   if ((pattern == null) && (co.pattern != null))
      {
      return false;
      }

   boolean aligned = gridAligns(co);
   if (!aligned)
      {
      // without aligned grids only a gappy calendar on a finer step can refine
      if (!hasGaps() || ((baseCode == co.baseCode)) && (stepSize >= co.stepSize))
         {
         return false;
         }
      }
   else
      {
      // aligned grids and no holes in the other calendar
      if (co.pattern == null)
         {
         return true;
         }
      }

   // check each period over the common cycle length of both patterns
   if (baseCode == co.baseCode)
      {
      int p1len = pattern == null ? 1 : pattern.length;
      int p2len = co.pattern == null ? 1 : co.pattern.length;
      // The common cycle, in base units, is the lcm of both cycle lengths. Example: daily steps
      // with patterns of 7 and 14 give 14 days, so bits is 14.
      BigInteger b1 = BigInteger.valueOf(p1len * stepSize);
      BigInteger b2 = BigInteger.valueOf(p2len * co.stepSize);
      BigInteger scale = b1.multiply(b2).divide(b1.gcd(b2));
      long bits = scale.divide(BigInteger.valueOf(stepSize)).longValue();

      long start = referenceDate;
      long end;
      try
         {
         end = periodsFrom(start, bits);
         }
      catch (DateOverflowChkException doce)
         {
         // the cycle does not fit in the calendar's range
         return false;
         }

      while (start < end)
         {
         long last = co.endOfPeriod(co.startsBefore(start));

         // the period must start inside a period of the other calendar
         if (start >= last)
            {
            return false;
            }

         // and must end within it
         if (!aligned)
            {
            if (endOfPeriod(start) > last)
               {
               return false;
               }
            }

         start = endsStrictlyAfter(last);
         }
      return true;
      }
   return false;
}


/**
 * Helper for refines: tells whether the period boundaries of the given calendar lie on this calendar's grid
 */
private boolean gridAligns (SimpleCalendar co)
{
   // if basis codes are identical, stepSize of finer calendar must divide stepSize of coarser calendar.
   if (baseCode == co.baseCode)
      {
      if ((co.stepSize % stepSize) != 0)
         {
         return false;
         }
      }
   else
      {
      switch (baseCode)
         {
         // Ten-day, half-month and monthly boundaries fall at midnight, so a millisecond step must
         // divide a day.
         case 2:
            // the step must divide a day
            if ((86400000L % stepSize) != 0)
               {
               return false;
               }
            break;

         // Monthly periods never lie on the grid of another base.
         case 11:
            return false;

         case 8:
         case 10:
            // ten-day and half-month periods align with months
            if (co.baseCode != 11)
               {
               return false;
               }
            break;

         default:
            Object[] arr = new Object[1];
            arr[0] = TiqFrequency.fromCode(baseCode).toString();
            throw new InternalErrorUchkException(this, "BadBaseFreq", arr);
         }
      }

   // the other calendar's reference date must start a period of this calendar
   return periodStartOf(co.referenceDate) == co.referenceDate;
}


/**
 * Describes the frequency, units, reference date and pattern of this calendar.
 */
public String toString ()
{
   boolean strict = lenient;
   StringBuffer sbuf = new StringBuffer(frequency.toString());

   // add the units and reference date unless this is a case calendar
   escapeCasing:
   {
   if (baseCode != 1)
      {
      if (unitsPerPeriod != 1)
         {
         sbuf.append("(").append(unitsPerPeriod);
         if (referenceDate != REF_JANUARY)
            {
            sbuf.append(", ").append(formatIndex(referenceDate)).append(")");
            if (!strict) break escapeCasing;
            }
         sbuf.append(")");
         if (!strict) break escapeCasing;
         }

      if (referenceDate != REF_JANUARY)
         {
         sbuf.append("(").append(formatIndex(referenceDate)).append(")");
         }
      }
   }

   // list the starts of the active periods of one pattern cycle
   if (pattern != null)
      {
      sbuf.append('[');

      long as = referenceDate;
      TiqDateFormat sdf = new TiqDateFormat(DateHelper.frequencyToPattern(frequency));
      sdf.setTimeZone(DateHelper.GMT_ZONE);

      TiqFrequency freq = getFrequency();

      adjustPatternLen:
      {
      // For a 7-bit daily pattern, the list is rewound through earlier active days while the
      // weekday number keeps dropping, so it begins at the lowest weekday number reached.
      if ((pattern.length == 7) && (freq == TiqFrequency.DAILY) && (this.unitsPerPeriod == 1))
         {
         // weekly pattern shows the day names, starting from the earliest day of the week
         sbuf.append("Weekly pattern: ");
         sdf.applyPattern("EEE");
         int dayIndex = DateHelper.indexToWeekDay(as);
         if (dayIndex == 1)
            {
            break adjustPatternLen;
            }
         do
            {
            long nstart = startsStrictlyBefore(as);
            int nday = DateHelper.indexToWeekDay(nstart);
            if (nday > dayIndex)
               {
               break adjustPatternLen;
               }
            as = nstart;
            dayIndex = nday;
            }
         while (!strict);
         }

      // a pattern spanning one day shows times of day, else use just period count
      if ((baseCode == 2) && ((stepSize * pattern.length) == 86400000L))
         {
         sbuf.append("Daily pattern: ");
         if (freq == TiqFrequency.MILLISECONDLY)
            {
            sdf.applyPattern("HH:mm:ss.SSS");
            if (!strict) break adjustPatternLen;
            }
         if (freq == TiqFrequency.SECONDLY)
            {
            sdf.applyPattern("HH:mm:ss");
            if (!strict) break adjustPatternLen;
            }
         sdf.applyPattern("HH:mm");
         if (strict)
            {
            sbuf.append(pattern.length).append(" period pattern: ");
            }
         }
      else
         {
         sbuf.append(pattern.length).append(" period pattern: ");
         }
      }

      sbuf.append(sdf.format(new Date(as)));

      // One entry per active period of one cycle, activeCount entries in all.
      int index = 1;
      while (index < activeCount)
         {
         as = startsStrictlyAfter(as);
         sbuf.append(", ").append(sdf.format(new Date(as)));
         index++;
         }

      sbuf.append(']');
      }
   return sbuf.toString();
}


/**
 * Helper for formating indices
 */
private String formatIndex (long index)
{
   return DateHelper.indexToString(index, DateHelper.getFormat(getFrequency(), index));
}


/**
 * equals override
 */
public boolean equals (Object obj)
{
   if (this == obj)
      {
      return true;
      }
   if ((obj == null) || (getClass() != obj.getClass()))
      {
      return false;
      }
   SimpleCalendar rcal = (SimpleCalendar)obj;
   if ((baseCode != rcal.baseCode) || (stepSize != rcal.stepSize) || (referenceDate != rcal.referenceDate) ||
         ((pattern == null) && (rcal.pattern != null)) || ((pattern != null) && (rcal.pattern == null)))
      {
      return false;
      }
   if ((pattern == null) && (rcal.pattern == null))
      {
      return true;
      }
   if (pattern.length != rcal.pattern.length)
      {
      return false;
      }
   for (int n = 0; n < pattern.length; n++)
      {
      if (pattern[n] != rcal.pattern[n])
         {
         return false;
         }
      }
   return true;
}


/**
 * Hashcode override
 */
public int hashCode ()
{
   // simple hash of the fields, with the pattern bits folded in
   long t = baseCode +  stepSize + referenceDate;
   int h = ((int)t & 0xFFFFFFFF) ^ ((int)(t >>> 32));
   if (pattern != null)
      for (int x = 0; x < pattern.length; x++)
         {
         if (pattern[x])
            {
            // Pattern bits are folded modulo 32. Calendars that are equal still hash alike,
            // because equals compares the same fields.
            h ^= (1 << (x % 32));
            }
      }
   return h;
}


/**
 * Number of months from the month of one index to the month of another.
 *
 * @param startIndex - starting date
 * @param endIndex - ending date
 * @return long - number of months
 */
private static long monthsBetween (long startIndex, long endIndex)
{
   int syr = DateHelper.indexToYear(startIndex);
   int smo = DateHelper.indexToMonth(startIndex);
   int eyr = DateHelper.indexToYear(endIndex);
   int emo = DateHelper.indexToMonth(endIndex);
   return (emo - smo) + (12L * (eyr - syr));
}


   public double periodicity ()
{
   return periodicity;
}


   /**
    * Get a measure of the length of a calendar's periods, approximately the number of days in each period.
    *
    * @return length of a period in days
    */
   public double getPeriodLength ()
{
   double length = 1;
   switch (baseCode)
      {
      case 2:
         length = stepSize / 86400000.0;
         break;
      case 8:
         // 10.145625 is 365.2425 / 36 and 15.2184375 is 365.2425 / 24, the average length over the
         // Gregorian year.
         length = 10.145625;
         break;
      case 10:
         length = 15.2184375;
         break;
      case 11:
         length = 365.2425 * stepSize / 12.0;
         break;
      }
   return length;
}


   /**
    * Gets the fraction of the time covered by the active periods.
    *
    * @return the density of this calendar
    */
   public double density ()
{
   return density;
}


   /**
    * Tells whether all periods have the same length.
    */
   public boolean equalPeriods ()
{
   // true for case and millisecondly which have a const # of millis per period.
   switch (baseCode)
      {
      case 1:
      case 2:
         return true;
      default:
         return false;
      }
}


   /**
    * Gets the number of periods between the two date indices. The result may be positive or negative,
    * depending on the order of the two indices.
    *
    * @return long - the number of periods between the first and the second index
    */
   public long periodsBetween (long startIndex, long endIndex)

{
   // check arguments
   if ((startIndex == -9223372036854775807L) || (startIndex == Long.MIN_VALUE))
      {
      // Long.MIN_VALUE and Long.MIN_VALUE + 1 are refused as dates here and in the other public
      // index methods.
      throw new IllegalArgumentUchkException(this, "InvalidValue", new Object[] {"startIndex", indexToString(startIndex)});
      }
   if ((endIndex == -9223372036854775807L) || (endIndex == Long.MIN_VALUE))
      {
      throw new IllegalArgumentUchkException(this, "InvalidValue", new Object[] {"endIndex", indexToString(endIndex)});
      }

   if (pattern == null)
      {
      return periodsBetweenRaw(startIndex, endIndex);
      }

   // map both dates to the start of active periods; a start index past the end of its active period
   // moves to the next active period
   long istart = alignToPeriodStart(startIndex);

   // A start at or past the end of its aligned active period lies in a gap, so counting begins at
   // the next active period.
   long firstAnchor = addPeriods(istart, 1);
   if (firstAnchor <= startIndex)
      {
      istart = offsetByPeriods(istart, 1);
      }

   long iend = alignToPeriodStart(endIndex);
   long correction = periodsBetweenRaw(istart, iend);
   // Whole cycles between the two points, floored: a negative remainder takes off one more cycle.
   long units = correction / pattern.length;
   if ((correction % pattern.length) < 0)
      {
      units -= 1;
      }

   // active periods up to the end position in the pattern
   int anchorIndex = (int)(periodsBetweenRaw(referenceDate, iend) % pattern.length);
   if (anchorIndex < 0)
      {
      anchorIndex += pattern.length;
      }
   int count = cumulativeCounts[anchorIndex];

   // minus active periods up to the start position
   anchorIndex = (int)(periodsBetweenRaw(referenceDate, istart) % pattern.length);
   if (anchorIndex < 0)
      {
      anchorIndex += pattern.length;
      }
   count -= cumulativeCounts[anchorIndex];
   if (count < 0)
      {
      // Example: pattern T,F,T,T (counts 0,0,1,2, activeCount 3) from position 2 to position 0 of
      // the next cycle gives 0 - 1 = -1, then +3 = 2 active steps, with units 0.
      count += activeCount;
      }

   // add full patterns back in
   return count + (units * activeCount);
}


   /**
    * Unchecked number of base periods from one date to a second, ignoring the pattern.
    *
    * @param start - starting date to check
    * @param end - ending date to check
    * @return number of periods
    */
   private long periodsBetweenRaw (long start, long end)
{
   switch (baseCode)
      {
      case 1:
         return end - start;

      case 2:
         start = periodStartOf(start);
         end = periodStartOf(end);
         // Both ends are aligned to period starts first, so this division is exact.
         return (end - start) / stepSize;

      case 8:
      case 10:
         {
         int segs = (baseCode == 8) ? 3 : 2;  // periods in a month
         int sizeDays = 30 / segs;

         start = periodStartOf(start);
         end = periodStartOf(end);

         int syr = DateHelper.indexToYear(start);
         int smo = DateHelper.indexToMonth(start);
         int sday = DateHelper.indexToDay(start);
         int eyr = DateHelper.indexToYear(end);
         int emo = DateHelper.indexToMonth(end);

         // Both dates are period starts, so the day difference divides exactly by 10 or 15.
         // Example: from the 21st to the 1st of the next month gives (1 - 21) / 10 + 3 = 1.
         return ((DateHelper.indexToDay(end) - sday) / sizeDays) + segs * ((emo - smo) + 12L * (eyr - syr));
         }

      case 11:
         start = periodStartOf(start);
         end = periodStartOf(end);
         return monthsBetween(start, end) / stepSize;
      }
   throw new InternalErrorUchkException(this, "BadBaseFreq", new Object[]{TiqFrequency.fromCode(baseCode).toString()});
}


   /**
    * Returns the number of millis between two dates that lie within active periods of this calendar.
    *
    * @param startIndex a date in the calendar
    * @param endIndex a date in the calendar
    *
    * @return number of millis between the two dates; negative if the end is before the start
    */
   public long millisBetween (long startIndex, long endIndex)
{
   boolean strict = lenient;
   // check arguments
   if ((startIndex == -9223372036854775807L) || (startIndex == Long.MIN_VALUE))
      {
      throw new IllegalArgumentUchkException(this, "InvalidValue", new Object[] {"startIndex", indexToString(startIndex)});
      }
   if ((endIndex == -9223372036854775807L) || (endIndex == Long.MIN_VALUE))
      {
      throw new IllegalArgumentUchkException(this, "InvalidValue", new Object[] {"endIndex", indexToString(endIndex)});
      }

   if (pattern == null)
      {
      return endIndex - startIndex;
      }

   long diff = 0;

   // map both dates to the start of active periods
   long istart = alignToPeriodStart(startIndex);
   long iend = alignToPeriodStart(endIndex);

   // account for the part of the start period before the start date, or move to the next period
   springRecheck:
   {
   // A start inside an active period subtracts the part of that period before it, since the sum
   // below counts from istart. Otherwise a start in a gap moves to the next active period.
   if (inAPeriod(startIndex))
      {
      diff -= startIndex - istart;
      if (!strict) break springRecheck;
      }
   if (istart < startIndex)
      {
      istart = offsetByPeriods(istart, 1);
      }
   }

   endRecheck:
   {
   // likewise for the end date
   if (inAPeriod(endIndex))
      {
      diff += endIndex - iend;
      if (!strict) break endRecheck;
      }
   if (iend < endIndex)
      {
      iend = offsetByPeriods(iend, 1);
      }
   }

   // fixed-length periods
   if (baseCode == 2)
      {
      // Every active fixed-step period is exactly stepSize ms long.
      return diff + (stepSize * periodsBetween(istart, iend));
      }

   // otherwise sum the lengths of the periods in between
   if (istart < iend)
      {
      CalendarIterator iter = iterator(istart, startsStrictlyBefore(iend));
      do
         {
         diff += iter.getEndIndex() - iter.getStartIndex();
         }
      while (iter.advance());
      }
   else if (iend < istart)
      {
      CalendarIterator iter = iterator(iend, startsStrictlyBefore(istart));
      do
         {
         diff -= iter.getEndIndex() - iter.getStartIndex();
         }
      while (iter.advance());
      }
   return diff;
}


   /**
    * Adds a number of months to the month of the given index.
    *
    * @return the first day of the resulting month
    */
   private static long addMonths (long index, int months)
{
   int yr = DateHelper.indexToYear(index);
   int mo = DateHelper.indexToMonth(index);
   mo += months;
   // Splits the month total into years using floor division. Example: March plus -5 months gives
   // mo -2; (-3) % 12 = -3, so mo is -2 and is lifted to 10; (-2 - 10) / 12 = -1 year, which gives
   // October of the previous year. The result is always the 1st of a month.
   int yrunits = (mo - 1) % 12;
   int addunits = mo;
   mo = yrunits + 1;
   if (mo <= 0)
      {
      mo += 12;
      }
   addunits = (addunits - mo) / 12;
   return DateHelper.ymdToIndexUnchecked(yr + addunits, mo, 1);
}


   /**
    * Constructs the date which occurs periodsToMove periods away from a given index date.
    *
    * @param startIndex index date in the calendar
    * @param periodsToMove the number of periods past the date (if the move is positive)
    *     or back from the date (if the move is negative)
    *
    * @return the resulting date
    */
   public long periodsFrom (long startIndex, long periodsToMove)
throws DateOverflowChkException
{
   // check arguments
   if ((startIndex == -9223372036854775807L) || (startIndex == Long.MIN_VALUE))
      {
      throw new IllegalArgumentUchkException(this, "InvalidValue", new Object[] {"startIndex", indexToString(startIndex)});
      }

   long mdate = offsetByPeriods(startIndex, periodsToMove);

   // check for overflows
   if ((mdate < firstIndex) || (mdate > lastIndex))
      {
      throw chkOverflowException();
      }
   return mdate;
}


   /**
    * Unchecked version of periodsFrom.
    *
    * @param startIndex index date in the calendar
    * @param periodsToMove the number of active periods to move
    *
    * @return the resulting date
    */
   private long offsetByPeriods (long startIndex, long periodsToMove)
{
   if (pattern == null)
      {
      return addPeriods(startIndex, periodsToMove);
      }

   // align to an active period; if the start index is past its end, count one more period
   long mdate = alignToPeriodStart(startIndex);

   // addPeriods(mdate, 1) is the end of the aligned active period. A start at or past that point
   // lies in a gap, and the aligned period counts as one of the moves.
   if (addPeriods(mdate, 1) <= startIndex)
      {
      periodsToMove++;
      }

   // position of the aligned period among the active periods
   int segIndex = (int)(periodsBetween(referenceDate, mdate) % activeCount);
   if (segIndex < 0)
      {
      segIndex += activeCount;
      }

   // whole patterns to move
   long units = periodsToMove / activeCount;

   // remaining active periods to move within the pattern
   int distance = (int)(periodsToMove % activeCount);
   // Floor division by activeCount, so distance stays within 0..activeCount-1 and units absorbs
   // the borrow.
   if (distance < 0)
      {
      distance += activeCount;
      units--;
      }

   // convert the move in active periods to a move in base periods
   int stop = activeIndices[segIndex];
   // Converts active steps into base periods. Example: pattern T,F,T,F,F (active at 0 and 2),
   // moving 1 from position 2: segIndex wraps to 0, stop becomes 2 - 5 = -3, and distance is 0 -
   // (-3) = 3 base periods, landing on position 0 of the next cycle.
   segIndex += distance;
   if (segIndex >= activeCount)
      {
      // wrap into the next pattern cycle
      segIndex -= activeCount;
      stop -= pattern.length;
      }
   distance = activeIndices[segIndex] - stop;

   return addPeriods(mdate, (units * pattern.length) + distance);
}


   /**
    * Moves a number of base periods from a given index date, ignoring the pattern.
    *
    * @return the start of the resulting period
    */
   private long addPeriods (long index, long periods)
{
   int year;
   int month;
   int day;

   switch (baseCode)
      {
      case 1:
         return index + periods;

      // fixed step size
      case 2:
         return periodStartOf(index) + stepSize * periods;

      case 8:
         index = periodStartOf(index);
         day = DateHelper.indexToDay(index);

         // three ten-day periods per month
         long nwmonth = periods / 3;
         int bizstep = (int)(periods % 3);
         bizstep *= 10;
         // periods % 3 keeps the sign, so the day moves by -20 to 20 from 1, 11 or 21. A result
         // above 21 or below 1 wraps by 30 days into the adjacent month. Example: day 21 plus one
         // period gives 31, which becomes the 1st of the next month; day 1 minus one period gives
         // -9, which becomes the 21st of the previous month.
         day += bizstep;

         // carry into the adjacent month
         if (day > 21)
            {
            day -= 30;
            nwmonth++;
            }
         else if (day <  1)
            {
            day += 30;
            nwmonth--;
            }

         year = DateHelper.indexToYear(index);
         month = DateHelper.indexToMonth(index);
         nwmonth = month + nwmonth;

         // coerce month back into its bounds
         month = (int)((nwmonth - 1) % 12) + 1;
         // The month is floor-normalized into 1..12 and the remainder is carried into the year, as
         // in addMonths.
         if (month <=  0)
            {
            month += 12;
            }
         nwmonth = (nwmonth - month) / 12;

         return DateHelper.ymdToIndexUnchecked((year + (int)nwmonth), month, day);

      case 10:
         index = periodStartOf(index);
         day = DateHelper.indexToDay(index);

         // two half-month periods per month
         nwmonth = periods / 2;
         bizstep = (int)(periods % 2);
         bizstep *= 15;
         // The same scheme applies to days 1 and 16: 16 + 15 = 31 becomes the 1st of the next
         // month, and 1 - 15 = -14 becomes the 16th of the previous month.
         day += bizstep;

         // carry into the adjacent month
         if (day > 16)
            {
            day -= 30;
            nwmonth++;
            }
         else if (day <  1)
            {
            day += 30;
            nwmonth--;
            }

         year = DateHelper.indexToYear(index);
         month = DateHelper.indexToMonth(index);
         nwmonth = month + nwmonth;

         // coerce month back into its bounds
         month = (int)((nwmonth - 1) % 12) + 1;
         if (month <=  0)
            {
            month += 12;
            }
         nwmonth = (nwmonth - month) / 12;

         return DateHelper.ymdToIndexUnchecked((year + (int)nwmonth), month, day);

      case 11:
         long fnrange = stepSize * periods;

         // the month count must fit in an int
         if ((fnrange > Integer.MAX_VALUE) || (fnrange < Integer.MIN_VALUE))
            {
            throw uchkOverflowException();
            }

         return addMonths(periodStartOf(index), (int)fnrange);
      }
   throw new InternalErrorUchkException(this, "BadBaseFreq", new Object[]{TiqFrequency.fromCode(baseCode).toString()});
}


   /**
    * Returns the first day of the month containing the index.
    *
    * @param index a date
    * @return long the first of the month
    */
   private static long firstOfMonth (long index)
{
   return DateHelper.ymdToIndexUnchecked(DateHelper.indexToYear(index), DateHelper.indexToMonth(index), 1);
}


   /**
    * Tells if the given index is within an active period of this calendar.
    *
    * @param index the date in this calendar
    *
    * @return true if this index is in an interval in this calendar, false if part of a gap
    */
   public boolean inAPeriod (long index)
{
   // check arguments
   if ((index == -9223372036854775807L) || (index == Long.MIN_VALUE))
      {
      throw new IllegalArgumentUchkException(this, "InvalidValue", new Object[] {"index", indexToString(index)});
      }

   // no gaps means it is definitely in an interval
   if (pattern == null)
      {
      return true;
      }

   // adjust test argument to period start and return status of corresponding bit
   index = periodStartOf(index);

   int segIndex = (int)(periodsBetweenRaw(referenceDate, index) % pattern.length);
   if (segIndex < 0)
      {
      segIndex += pattern.length;
      }
   return pattern[segIndex];
}


   /**
    * Gets the maximum number of periods of this calendar that may fit within one period
    * of a coarser frequency.
    *
    * @param freq the frequency of the coarser calendar
    * @return the number of periods of this calendar
    */
   public long maxPeriodLength (TiqFrequency freq)
{
   switch (freq.getCode())
      {
      case 0:
      case 8:
      case 10:
         throw new IllegalArgumentUchkException(this, "InvalidFrequency", new Object[] {freq.toString()});
      }

   int ims = freq.millisecondsPerPeriod();
   int months = freq.monthsPerPeriod();

   switch (baseCode)
      {
      case 1:
         if (freq == TiqFrequency.CASE)
            {
            return 1;
            }
         else
            {
            return 0;
            }

      case 2:
         if (ims != 0)
            {
            // Ceiling division. Example: a 90-minute step against hourly (3600000) gives 2.
            return (stepSize + ims - 1L) / ims;
            }
         if (months != 0)
            {
            // The shortest 28-day month gives the largest count against month-based frequencies.
            return (stepSize + months * MIN_MONTH_MILLIS - 1L) / (months * MIN_MONTH_MILLIS);
            }
         break;

      // the longest ten-day period has 11 days
      case 8:
         if (ims != 0)
            {
            // 950400000 is 11 days, the longest ten-day period (the 21st to the 31st). 1382400000
            // below is 16 days, the 16th to the 31st.
            return (950400000L + ims - 1) / ims;
            }
         if (months != 0)
            {
            return 1;
            }
         break;

      // the longest half-month period has 16 days
      case 10:
         if (ims != 0)
            {
            return (1382400000L + ims - 1) / ims;
            }
         if (months != 0)
            {
            return 1;
            }
         break;

      case 11:
         if (ims != 0)
            {
            // Longest 31-day months give the upper bound. Example: monthly against daily gives
            // (2678400000 + 86399999) / 86400000 = 31.
            return (stepSize * MAX_MONTH_MILLIS + ims - 1L) / ims;
            }
         if (months != 0)
            {
            return (stepSize + months - 1L) / months;
            }
         break;
      }
   throw new InternalErrorUchkException(this, "AlgorithmConsistency", null);
}


   /**
    * Returns the start of the active period on or before the given date.
    *
    * @param index a date in the calendar
    * @return long the start of the period
    */
   public final long startsBefore (long index)
{
   // check argument
   if ((index == -9223372036854775807L) || (index == Long.MIN_VALUE))
      {
      throw new IllegalArgumentUchkException(this, "InvalidValue", new Object[] {"index", indexToString(index)});
      }

   long getAnother = alignToPeriodStart(index);

   // Out-of-range results raise an unchecked overflow, whereas periodsFrom raises a checked one.
   if ((getAnother < firstIndex) || (getAnother > lastIndex))
      {
      throw uchkOverflowException();
      }
   return getAnother;
}


   /**
    * Returns the start of the active period on or before the given date, unchecked.
    *
    * @param index a date in the calendar
    * @return long the start of the period
    */
   private long alignToPeriodStart (long index)
{
   index = periodStartOf(index);

   // if no holes, we're finished
   if (pattern == null)
      {
      return index;
      }

   int units = (int)(periodsBetweenRaw(referenceDate, index) % pattern.length);
   if (units < 0)
      {
      units += pattern.length;
      }

   // step back until an "on" bit is reached
   int bitsAccumulated = 0;
   // Steps back to the nearest on bit. The loop always ends because precompute refuses all-off
   // patterns.
   while (pattern[units] == false)
      {
      bitsAccumulated--;
      units--;
      if (units < 0)
         {
         units += pattern.length;
         }
      }

   if (bitsAccumulated < 0)
      {
      index = addPeriods(index, bitsAccumulated);
      }
   return index;
}


/**
 * Returns the start of the base period containing the index, ignoring the pattern.
 */
private long periodStartOf (long index)
{
   switch (baseCode)
      {
      case 1 :
         return index;

      case 2 :
         // Integer division truncates toward zero, so an index before the reference date is first
         // moved back by stepSize - 1 to round down. Example: reference 0, step 10, index -3 gives
         // -12 / 10 = -1, so the period starts at -10; index 3 gives 0.
         if (index < referenceDate)
            {
            index -= stepSize - 1;
            }
         return referenceDate + ((index - referenceDate) / stepSize) * stepSize;

      case 8:
         // periods start on the 1st, 11th and 21st
         int year = DateHelper.indexToYear(index);
         int month = DateHelper.indexToMonth(index);
         int day = DateHelper.indexToDay(index);
         // The period starting on the 21st runs to the end of the month, so it is 8 to 11 days
         // long.
         if (day >=  21)
            {
            day = 21;
            }
         else if (day >=  11)
            {
            day = 11;
            }
         else
            {
            day = 1;
            }
         return DateHelper.ymdToIndexUnchecked(year, month, day);

      case 10:
         // periods start on the 1st and 16th
         year = DateHelper.indexToYear(index);
         month = DateHelper.indexToMonth(index);
         if (DateHelper.indexToDay(index) >=  16)
            {
            day = 16;
            }
         else
            {
            day = 1;
            }
         return DateHelper.ymdToIndexUnchecked(year, month, day);

      case 11 :
         // 1st of same month easy case
         if (stepSize == 1)
            {
            return firstOfMonth(index);
            }

         // round the months since the reference date down to a multiple of the step
         long months = monthsBetween(referenceDate, index);
         // Months are floor-rounded the same way. Example: reference January 2000, step 3, index
         // in November 1999: months -2 becomes -4, and -4 / 3 = -1, so the period starts in
         // October 1999.
         if (months < 0)
            {
            months -= stepSize - 1;
            }

         int wrap = (int)(months / stepSize * stepSize);

         return addMonths(referenceDate, wrap);
      }
   throw new InternalErrorUchkException(this, "BadBaseFreq", new Object[]{TiqFrequency.fromCode(baseCode).toString()});
}


/**
 * Returns the end of the period containing the given date.
 *
 * @param index a date in the calendar
 * @return long the end of the period
 */
public final long endOfPeriod (long index)
{
   // The end is the start of the next base period, and it must lie inside the calendar's index
   // range.
   long startIndex = addPeriods(startsBefore(index), 1);
   if ((startIndex < firstIndex) || (startIndex > lastIndex))
      {
      throw uchkOverflowException();
      }
   return startIndex;
}


public CalendarIterator iterator (long rawStartIndex, long rawEndIndex)
{
   long istart = endsStrictlyAfter(rawStartIndex);
   // Long.MIN_VALUE is passed through unaligned, because startsBefore refuses it.
   long iend = rawEndIndex == Long.MIN_VALUE ? Long.MIN_VALUE : startsBefore(rawEndIndex);

   if (pattern == null)
      {
      switch (baseCode)
         {
         case 1:
         case 2:
            return new FixedStepIterator(this, istart, iend);

         case 8:
         case 10:
            return new DateRangeIterator(this, istart, iend);

         case 11:
            return new MonthEndIterator(this, istart, iend);
         }
      }
   else
      {
      switch (baseCode)
         {
         case 2:
            return new PeriodicIterator(this, istart, iend);

         case 11:
            return new MonthlyIterator(this, istart, iend);
         }
      }

   throw new InternalErrorUchkException(this, "AlgorithmConsistency", null);
}


/**
 * Returns the last legal index in this calendar.
 */
public final long maxIndex ()
{
   return lastIndex;
}


/**
 * Returns the first legal index in this calendar.
 */
public final long minIndex ()
{
   return firstIndex;
}


/**
 * Returns the frequency on which a simple calendar of the given frequency is based:
 * DAILY for weekly frequencies, MONTHLY for multi-month frequencies, else the frequency itself.
 *
 * @param freq the frequency
 * @return TiqFrequency - the common frequency
 */
public static TiqFrequency commonFrequency (TiqFrequency freq)
{
   switch (freq.getCode())
      {
      case 0:
      case 1:
         throw new IllegalArgumentUchkException("SimpleCalendar", "InvalidValue", new Object[] {"freq", freq.toString()});

      case 7:
      case 9:
         return TiqFrequency.DAILY;

      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
         return TiqFrequency.MONTHLY;

      default:
         return freq;
      }
}


/**
 * Combines two calendars with the same basis, step and aligned reference dates into one whose pattern is
 * the union or intersection of both patterns.
 *
 * @param source the first calendar
 * @param other the second calendar
 * @param useUnion true for the union of the active periods, false for the intersection
 * @return the combined calendar, or null if the calendars cannot be combined
 */
public static SimpleCalendar conformCalendars (SimpleCalendar source, SimpleCalendar other, boolean useUnion)
{
   boolean strict = lenient;
   if ((source.baseCode != other.baseCode) || (source.stepSize != other.stepSize))
      {
      return null;
      }
   // the reference dates must lie on the same grid
   if ((other.referenceDate != source.referenceDate) && (other.referenceDate != source.addPeriods(source.referenceDate, source.periodsBetweenRaw(source.referenceDate, other.referenceDate))))
      {
      return null;
      }

   // a calendar without gaps decides the result on its own
   boolean[] bits;
   int obcount;

   // A gap-free calendar covers every period: in a union it is the result, and in an intersection
   // the other calendar is the result.
   if (useUnion)
   {
      if (source.pattern == null)
      {
         return source;
      } else
      if (other.pattern == null)
      {
         return other;
      }
   } else
   {
      if (source.pattern == null)
      {
         return other;
      } else
      if (other.pattern == null)
      {
         return source;
      }
   }

   // combined pattern length is the lcm of both pattern lengths
   if (source.pattern.length == other.pattern.length) {
      obcount = source.pattern.length;
      if (strict) {
         int subColCount = BigInteger.valueOf(source.pattern.length).gcd(BigInteger.valueOf(other.pattern.length)).intValue();
         obcount = source.pattern.length * (other.pattern.length / subColCount);
      }
   } else {
      // The combined length is the lcm of both lengths, e.g. 4 and 6 give 12.
      int subColCount = BigInteger.valueOf(source.pattern.length).gcd(BigInteger.valueOf(other.pattern.length)).intValue();
      obcount = source.pattern.length * (other.pattern.length / subColCount);
   }

   bits = new boolean[obcount];
   int m = 0;
   // Position in other's pattern of source's reference date, so that each bit of source is paired
   // with the matching bit of other.
   int n = (int)(other.periodsBetweenRaw(other.referenceDate, source.referenceDate) % other.pattern.length);
   if (n < 0)
     {
      n += other.pattern.length;
     }

   // blend each bit of both patterns
   for (int c = 0; c < bits.length; c++)
      {
      bits[c] = useUnion ? (source.pattern[m] || other.pattern[n]) : (source.pattern[m] && other.pattern[n]);

      if (++m == source.pattern.length)
         {
         m = 0;
         }

      if (++n == other.pattern.length)
         {
         n = 0;
         }
      }

   try
   {
   // An intersection with no active period fails in precompute with EmptyPattern and becomes null
   // here. The constructor reruns configure, so the result is re-anchored, and it becomes gap-free
   // if every bit is on.
   return new SimpleCalendar(source.frequency, source.referenceDate, source.unitsPerPeriod, bits);
   } catch (IllegalArgumentUchkException iae)
   {
      return null;
   }
}


/**
 * Finds a calendar that can serve as the basis of both given date calendars.
 *
 * @param me the first calendar
 * @param co the second calendar
 *
 * @return Calendar - a calendar covering the active periods of both calendars, or DAILY
 *
 * @throws IllegalArgumentUchkException if either calendar does not have a date frequency
 */
public static RegularCalendar conformBasis (SimpleCalendar me, SimpleCalendar co)
{
   if (!me.getFrequency().isDate() || !co.getFrequency().isDate())
      {
      Object[] arg = new Object[1];
      arg[0] = "conformBasis";
      throw new IllegalArgumentUchkException("SimpleCalendar", "NeedDateFrequency", arg);
      }

   if ((me.pattern != null) && (co.pattern != null) && (me.baseCode == co.baseCode))
      {
      SimpleCalendar union = conformCalendars(me, co, true);
      if (union != null)
         {
         return union;
         }

      // build the union pattern on a common finer calendar
      SimpleCalendar lcm = lcmCalendar(me, co);
      // Pattern lengths are converted to steps of the common calendar before taking their lcm. The
      // division is exact because lcmCalendar's step is a gcd that includes both steps.
      BigInteger b1 = BigInteger.valueOf(me.pattern.length * (me.stepSize / lcm.stepSize));
      BigInteger b2 = BigInteger.valueOf(co.pattern.length * (co.stepSize / lcm.stepSize));
      BigInteger gcd = b1.gcd(b2);
      int ibits = b2.multiply(b1.divide(gcd)).intValue();
      // Combined patterns longer than MAX_PATTERN_BITS fall back to DAILY.
      if (ibits > MAX_PATTERN_BITS)
         {
         return DAILY;
         }

      boolean[] bits = new boolean[ibits];
      PrimitiveIterator piter = lcm.indexIterator(lcm.referenceDate);

      // a period is active if it is active in either calendar
      int a = 0;
      while (a < ibits)
         {
         long scanner = piter.nextLong();
         bits[a] = me.inAPeriod(scanner) || co.inAPeriod(scanner);
         a++;
         }

      return new SimpleCalendar(lcm.baseCode, lcm.referenceDate, lcm.stepSize, bits).toBasis();
      }
   return DAILY;
}


/**
 * Helper method: finds a calendar without gaps whose periods align with those of both calendars.
 * Returns null for case calendars.
 */
static SimpleCalendar lcmCalendar (SimpleCalendar me, SimpleCalendar co)
{
   if ((me.baseCode == 1) || (co.baseCode == 1))
      {
      return null;
      }

   long ome = me.referenceDate;
   long ims = me.stepSize;
   int omebase = me.baseCode;
   long co1stRef = co.referenceDate;
   long co1stLen = co.stepSize;
   int co1stbase = co.baseCode;

   if ((omebase != 2) && (co1stbase != 2))
      {
      // two monthly calendars: gcd of the steps and of the distance between the reference dates
      if ((omebase == 11) && (co1stbase == 11))
         {
         // The step is the gcd of both steps and of the distance between the reference dates, so
         // the boundaries of both grids lie on it. Example: steps of 6 and 4 months with
         // references 2 months apart give gcd(6, 4, 2) = 2.
         BigInteger bigGcd = BigInteger.valueOf(ims).gcd(BigInteger.valueOf(co1stLen));
         if (ome != co1stRef)
            {
            bigGcd = bigGcd.gcd(BigInteger.valueOf(Math.abs(monthsBetween(ome, co1stRef))));
            }
         return new SimpleCalendar(omebase, ome, bigGcd.longValue(), null);
         }

      if (omebase == co1stbase)
         {
         return me;
         }

      // one is monthly: return the other, finer one
      if (omebase == 11)
         {
         // A ten-day or half-month calendar starts a period on every 1st, so its grid contains
         // every monthly boundary.
         return co;
         }
      if (co1stbase == 11)
         {
         return me;
         }
      // Ten-day and half-month calendars share boundaries only on the 1st, so DAILY is used.
      return DAILY;
      }

   // a non-millisecond calendar is treated as stepping by days
   if (omebase != 2)
      {
      // Ten-day, half-month and monthly boundaries all fall at midnight, so these bases are
      // treated as 86400000 ms steps. Example: a 12-hour step against a monthly calendar gives
      // gcd(43200000, 86400000) = 43200000.
      ims = 86400000L;
      }
   if (co1stbase != 2)
      {
      co1stLen = 86400000L;
      }

   // gcd of the steps and of the distance between the reference dates
   BigInteger bigGcd = BigInteger.valueOf(ims).gcd(BigInteger.valueOf(co1stLen));
   if (ome != co1stRef)
      {
      bigGcd = bigGcd.gcd(BigInteger.valueOf(Math.abs(ome - co1stRef)));
      }
   return new SimpleCalendar(2, ome, bigGcd.longValue(), null);
}


/**
 * Applies the gaps of the given basis calendar to this calendar, which must not have gaps.
 *
 * @param rc the basis calendar
 * @return Calendar - a calendar whose periods are active where they overlap active periods of the basis,
 *     the basis itself if it lies on the same grid, or this calendar if no such calendar can be built
 *
 * @throws UnsupportedOperationUchkException if this calendar has gaps or the basis is not a simple calendar
 */
public RegularCalendar applyBasis (RegularCalendar rc)
{
   boolean strict = lenient;

   if (hasGaps())
      {
      Object[] arg = new Object[1];
      arg[0] = "applyBasis";
      throw new UnsupportedOperationUchkException(this, "HasGaps", arg);
      }

   // return this if no holes in base calendar
   if (!rc.hasGaps())
      {
      return this;
      }

   if (!(rc instanceof SimpleCalendar))
      {
      Object[] arg = new Object[1];
      arg[0] = "applyBasis";
      throw new UnsupportedOperationUchkException(this, "NonSimple", arg);
      }

   SimpleCalendar cc = (SimpleCalendar)rc;

   if ((baseCode == 1) || (cc.baseCode == 1))
      {
      return this;
      }

   // ten-day and half-month calendars are left unchanged
   if ((baseCode == 8) || (baseCode == 10))
      {
      return this;
      }

   long fir = referenceDate;
   long ims = stepSize;
   long ref2nd = cc.referenceDate;
   long co2ndLen = cc.stepSize;
   int to = cc.pattern.length;

   if (baseCode == cc.baseCode)
      {
      // same step on the same grid: the basis itself fits
      if (ims == co2ndLen)
         {
         long ipdiff;
         if (baseCode == 2)
            {
            ipdiff = ref2nd - fir;
            if (strict)
               {
               ipdiff = monthsBetween(fir, ref2nd);
               }
            }
         else
            {
            ipdiff = monthsBetween(fir, ref2nd);
            }
         // The same step and a reference difference that is a multiple of it mean the two grids
         // coincide, so the basis calendar itself fits.
         if ((ipdiff % ims) == 0)
            {
            return rc;
            }
         }

      // a period of this calendar spanning the whole basis pattern cannot be refined
      if (ims >= co2ndLen * to)
         {
         return this;
         }
      // nbits is lcm(ims, co2ndLen * to) / ims, the number of this calendar's periods in one
      // common cycle. Example: a 2-day step against a 1-day basis with a 7-bit pattern gives 14 /
      // 2 = 7.
      long nbits = (co2ndLen * to / BigInteger.valueOf(ims).gcd(BigInteger.valueOf(co2ndLen * to)).longValue());
      if (nbits > MAX_PATTERN_BITS)
         {
         return this;
         }

      // build the resulting pattern
      int bitCount = (int)nbits;
      boolean[] fstab = new boolean[bitCount];
      CalendarIterator citer = iterator(fir);

      fillPattern:
      {
      // When this step is at most three basis steps, both calendars are walked together; longer
      // steps are tested one period at a time below.
      if (ims <= (3L * co2ndLen))
         {
         // walk both calendars: periods before a basis period are off, periods overlapping it are on
         CalendarIterator iter = cc.iterator(cc.endsStrictlyAfter(fir));
         int tbit = 0;
         do
            {
            long startRef0 = iter.getStartIndex();
            long endRef0 = iter.getEndIndex();

            while (citer.getEndIndex() <= startRef0)
               {
               fstab[tbit++] = false;
               if (tbit >= bitCount)
                  {
                  break fillPattern;
                  }
               citer.advance();
               }

            while (citer.getStartIndex() < endRef0)
               {
               fstab[tbit++] = true;
               if (tbit >= bitCount)
                  {
                  break fillPattern;
                  }
               citer.advance();
               }

            iter.advance();
            }
         while (!strict);
         }

      // a period is on if an active basis period starts before it ends
      for (int n = 0; n < bitCount; n++)
         {
         fstab[n] = cc.endsStrictlyAfter(citer.getStartIndex()) < citer.getEndIndex();
         citer.advance();
         }
      }

      // The result keeps this calendar's reference date and step.
      return new SimpleCalendar(baseCode, fir, ims, fstab);
      }
   return this;
}


/**
 * Marks this calendar as released, after which objectSize reports no size.
 */
void release ()
{
   released = true;
}


/**
 * Reported memory size.
 *
 * @return int calendar heap size estimate
 */
public int objectSize ()
{
   if (released)
      {
      return 0;
      }

   // fixed estimate for the object itself
   int ocs = 96;

   // 96 is a fixed estimate for the object itself; the pattern arrays are added only when a
   // pattern is present.
   if (pattern != null)
      {
      ocs += TiqHelper.objectSize(pattern) + TiqHelper.objectSize(activeIndices) + TiqHelper.objectSize(cumulativeCounts);
      }
   return ocs;
}


/**
 * Access to step size
 *
 * @return step size
 */
static long stepOf (SimpleCalendar cal)
{
   return cal.stepSize;
}


/**
 * Access to base code
 *
 * @return base code
 */
static int basisOf (SimpleCalendar cal)
{
   return cal.baseCode;
}


/**
 * Access to simple cal reference date
 *
 * @return reference date
 */
static long referenceOf (SimpleCalendar cal)
{
   return cal.referenceDate;
}


/**
 * Access to the number of active periods in the pattern
 *
 * @return active bit count
 */
static int activeCountOf (SimpleCalendar cal)
{
   return cal.activeCount;
}


/**
 * Access to active indices
 *
 * @return indices
 */
static int[] activeIndicesOf (SimpleCalendar cal)
{
   return cal.activeIndices;
}


/**
 * access to bit pattern
 *
 * @return bit pattern
 */
static boolean[] patternOf (SimpleCalendar cal)
{
   return cal.pattern;
}
}
