/*
 * Converts between calendar fields and date indexes, where an index counts milliseconds of
 * wall-clock time from midnight on 1 January 1970, with no zone offset left in it. To read fields,
 * the index is shifted to an absolute day number with EPOCH_OFFSET_MILLIS and run through an
 * integer Gregorian day-number algorithm; time-of-day fields come from remainders of the shifted
 * millis. Building an index validates year, month, day and time, and allows only the first instant
 * of MAX_YEAR + 1 beyond them. Formatting picks a pattern per frequency and sets every date format
 * to GMT, so the wall-clock millis print without a shift.
 */
package com.telsalio.timeiq.dates;

import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.TiqConstants;
import com.telsalio.timeiq.data.BadValueUchkException;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.util.Date;
import java.util.TimeZone;

public final class DateHelper implements TiqConstants {

	//-------------------------------- public constants ----------------------------------
	public static final int 	SUNDAY=1;
	public static final int   MONDAY=2;
	public static final int   TUESDAY=3;
	public static final int   WEDNESDAY=4;
	public static final int   THURSDAY=5;
	public static final int   FRIDAY=6;
	public static final int   SATURDAY=7;

  /**
   * Indexed by weekday minus one, so SUNDAY (1) maps to element 0.
   */
  private static final String[] WEEKDAY_NAMES={
    "SUNDAY",
    "MONDAY",
    "TUESDAY",
    "WEDNESDAY",
    "THURSDAY",
    "FRIDAY",
    "SATURDAY",
  };

	public static final int   ASUNDAY=1;
	public static final int   AMONDAY=2;
	public static final int   ATUESDAY=3;
	public static final int   AWEDNESDAY=4;
	public static final int   ATHURSDAY=5;
	public static final int   AFRIDAY=6;
	public static final int   ASATURDAY=7;
	public static final int   BSUNDAY=8;
	public static final int   BMONDAY=9;
	public static final int   BTUESDAY=10;
	public static final int   BWEDNESDAY=11;
	public static final int   BTHURSDAY=12;
	public static final int   BFRIDAY=13;
	public static final int   BSATURDAY=14;

	/**
	 * Names for a 14-day cycle, indexed by indexToBiweekDay minus one; the A week runs first, then
	 * the B week.
	 */
	private static final String[] BIWEEKDAY_NAMES={
       "ASUNDAY"
      ,"AMONDAY"
      ,"ATUESDAY"
      ,"AWEDNESDAY"
      ,"ATHURSDAY"
      ,"AFRIDAY"
      ,"ASATURDAY"
      ,"BSUNDAY"
      ,"BMONDAY"
      ,"BTUESDAY"
      ,"BWEDNESDAY"
      ,"BTHURSDAY"
      ,"BFRIDAY"
      ,"BSATURDAY"
	};

  public static final int JANUARY = 1;
  public static final int FEBRUARY = 2;
  public static final int MARCH = 3;
  public static final int APRIL = 4;
  public static final int MAY = 5;
  public static final int JUNE = 6;
  public static final int JULY = 7;
  public static final int AUGUST = 8;
  public static final int SEPTEMBER = 9;
  public static final int OCTOBER = 10;
  public static final int NOVEMBER = 11;
  public static final int DECEMBER = 12;

  private static final String[] MONTH_NAMES = {

    "JANUARY",
    "FEBRUARY",
    "MARCH",
    "APRIL",
    "MAY",
    "JUNE",
    "JULY",
    "AUGUST",
    "SEPTEMBER",
    "OCTOBER",
    "NOVEMBER",
    "DECEMBER",
  };

  /**
   * Filled by the static block below with the first three letters of each MONTH_NAMES entry.
   */
  private static final String[] SHORT_MONTH_NAMES = new String[12];

	public static final int MSEC_PER_SECOND=1000;
	public static final int SECOND_PER_MINUTE=60;
	public static final int MINUTE_PER_HOUR=60;
	public static final int HOUR_PER_DAY= 24;
	public static final int MSEC_PER_MINUTE=MSEC_PER_SECOND*SECOND_PER_MINUTE;
	public static final int MSEC_PER_HOUR=MSEC_PER_MINUTE*MINUTE_PER_HOUR;
	public static final int MSEC_PER_DAY=MSEC_PER_HOUR*HOUR_PER_DAY;

  public static final int MIN_YEAR = 1600;
	public static final int MAX_YEAR = 9999;

	static final int DAYS_PER_4_YEARS=1461;
	static final int DAYS_PER_400_YEARS=146097;
	public static final int LEAP_YEARS_PER_400_YEARS = 97;
	public static final double AVERAGE_DAYS_IN_FEBRUARY = 28.2425;
	public static final double AVERAGE_DAYS_PER_YEAR = 365.2425;
	public static final double AVERAGE_MILLISECONDS_PER_YEAR = 3.1556952E10;
	/**
	 * Absolute day number of 1 January 1970, which makes index 0 that midnight: 25202 + 306 +
	 * 693960 + 1 - 306 = 719163.
	 */
	static final int EPOCH_DAY=ymdToDayNumber(1970, JANUARY, 1);
	/**
	 * Milliseconds from day number 0 up to 1970. Adding it to an index gives a non-negative count
	 * for every supported date, so division and remainder by a day, hour or minute floor correctly
	 * before 1970.
	 */
	static final long EPOCH_OFFSET_MILLIS = EPOCH_DAY*(long)MSEC_PER_DAY;
	static final TimeZone GMT_ZONE=TimeZone.getTimeZone("GMT");
	/**
	 * MAX_DATE is midnight starting MAX_YEAR + 1, one day past the last valid day, and
	 * validateDateIndex accepts it as an inclusive bound; MIN_DATE is midnight starting MIN_YEAR.
	 */
	public static final long MAX_DATE = epochDayToIndex(ymdToDayNumber(MAX_YEAR + 1, 1, 1));
	public static final long MIN_DATE = epochDayToIndex(ymdToDayNumber(MIN_YEAR, 1, 1));
	/**
	 * Built during class initialization, and static fields initialize in text order, so GMT_ZONE
	 * and the epoch constants must stay declared above it.
	 */
	private static final Format DEFAULT_FORMAT=getFormat(TiqFrequency.MILLISECONDLY, null);

	//------------------------------- static variables ----------------------------------
	private static int[] DAYS_IN_MONTH={31,28,31,30,31,30,31,31,30,31,30,31};
	static {
		for(int i = 0;i < 12;++i) SHORT_MONTH_NAMES[i] = MONTH_NAMES[i].substring(0, 3);
	}
	//-------------------------------- public methods -------------------------------------
	public static int indexToYear(long date) {
		return dayNumberToYear(indexToEpochDay(date));
	}
	public static int indexToMonth(long date) {
		return dayNumberToMonth(indexToEpochDay(date));
	}
	public static String indexToMonthName(long date) {
		return MONTH_NAMES[indexToMonth(date)-1];
	}
	public static String indexToShortMonthName(long date) {
		return SHORT_MONTH_NAMES[indexToMonth(date)-1];
	}
	public static int indexToDay(long date) {
		return dayNumberToDay(indexToEpochDay(date));
	}
	public static int indexToHour(long date) {
		// The shifted value is reduced by the day before dividing. An index of -1 gives
		// (EPOCH_OFFSET_MILLIS - 1) % MSEC_PER_DAY = 86399999, which is hour 23 of 31 December
		// 1969; the three methods below work the same way with smaller units.
		return (int) ((date + EPOCH_OFFSET_MILLIS) % MSEC_PER_DAY) / MSEC_PER_HOUR;
	}
	public static int indexToMinute(long date) {
		return (int) ((date + EPOCH_OFFSET_MILLIS) % MSEC_PER_HOUR) / MSEC_PER_MINUTE;
	}
	public static int indexToSecond(long date) {
		return (int) ((date + EPOCH_OFFSET_MILLIS) % MSEC_PER_MINUTE) / MSEC_PER_SECOND;
	}
	public static int indexToMillisecond(long date) {
		return (int) ((date + EPOCH_OFFSET_MILLIS) % MSEC_PER_SECOND);
	}
	/**
	 * Works on the absolute day number: 1 January 1970 is 719163, and 719163 % 7 + 1 = 5,
	 * THURSDAY.
	 */
	public static int indexToWeekDay(long dateNumber) {
		return dayIndexToWeekDay(indexToEpochDay(dateNumber));
	}
	public static String indexToWeekDayName(long dateNumber) {
		return WEEKDAY_NAMES[indexToWeekDay(dateNumber)-1];
	}
	/**
	 * The same day gives 719163 % 14 + 1 = 12, BTHURSDAY, which fixes where the A and B weeks
	 * fall.
	 */
	public static int indexToBiweekDay(long dateNumber) {
		return dayIndexToBiweekDay(indexToEpochDay(dateNumber));
	}
	public static String indexToBiweekDayName(long dateNumber) {
		return BIWEEKDAY_NAMES[indexToBiweekDay(dateNumber)-1];
	}
	public static long ymdToIndex(int year, int month, int day) {
		// The first day of MAX_YEAR + 1 skips validation because that year lies outside the valid
		// range, yet its midnight is the MAX_DATE instant.
		if (year != MAX_YEAR + 1 || month != 1 || day != 1) {
			validateYearMonthDay(year, month, day);
		}
		return epochDayToIndex(ymdToDayNumber(year, month, day));
	}
	/**
	 * Throws an exception if a given index is not a valid date index.
	 *
	 * @param source 	Source of the exception, if any
	 * @param index		The index to validate.
	 *
	 * @exception 		BadValueUchkException	If the index does not lie in the valid range for a date index:
	 *												<code>MIN_DATE</code> &le; <code>index</code> &le; <code>MAX_DATE</code>.
	 *
	 * @see #MIN_DATE
	 * @see #MAX_DATE
	 */
	public static void validateDateIndex(Object source, long index) {
		if(index < DateHelper.MIN_DATE || index > DateHelper.MAX_DATE) {
			Object[] p = {index + ""};
			throw new BadValueUchkException(source, "Date", p);
		}
	}
	static long ymdToIndexUnchecked(int year, int month, int day) {
		return epochDayToIndex(ymdToDayNumber(year, month, day));
	}
	public static long ymdhmsToIndex(int year, int month, int day, int hour, int minute, int second) {
		validateHourMinuteSecond(year, month, day, hour, minute, second);
		// The time parts fit in int (23 hours is 82800000 ms) and widen to long when added to the
		// day's index.
		return ymdToIndex(year, month, day)
			+ hour * DateHelper.MSEC_PER_HOUR
			+ minute * DateHelper.MSEC_PER_MINUTE
			+ second * DateHelper.MSEC_PER_SECOND;
	}
	public static long ymdhmsToIndex(int year, int month, int day, int hour, int minute, double second) {
		validateHourMinuteSecond(year, month, day, hour, minute, second);
		int intSec = (int) second;
		// Whole seconds and a rounded millisecond part are added separately: 12.3456 gives 12 s
		// and Math.round(345.6) = 346 ms.
		int fracSec = (int) Math.round(DateHelper.MSEC_PER_SECOND * (second - intSec));
		return ymdToIndex(year, month, day)
						+ hour * DateHelper.MSEC_PER_HOUR
						+ minute * DateHelper.MSEC_PER_MINUTE
						+ intSec * DateHelper.MSEC_PER_SECOND
						+ fracSec;
	}
	private static void validateYearMonthDay(int year, int month, int day) {
		if (year < MIN_YEAR || year > MAX_YEAR
				|| month < JANUARY || month > DECEMBER
				|| day < 1 || day > daysInMonth(month, year)) {
			Object[] p = {year + "", month + "", day + ""};
			throw new IllegalArgumentUchkException("DateHelper", "YearMonthDay", p);
		}
	}
	private static void validateHourMinuteSecond(int year, int month, int day, int hour, int minute, double second) {
		// Accepts the MAX_DATE instant with any second value that rounds to zero milliseconds.
		if (year == MAX_YEAR + 1 && month == 1 && day == 1 && hour == 0 && minute == 0
				&& second > -.0005 && second < .0005) {
			return;		// allow special index, "the end of time"
		}
		validateYearMonthDay(year, month, day);
		if (hour < 0 || hour > HOUR_PER_DAY - 1) {
			Object[] p = {"hour", hour + ""};
			throw new IllegalArgumentUchkException("DateHelper", "InvalidValue", p);
		}
		if (minute < 0 || minute > MINUTE_PER_HOUR - 1) {
			Object[] p = {"minute", minute + ""};
			throw new IllegalArgumentUchkException("DateHelper", "InvalidValue", p);
		}
		// Seconds must round to 0 through 59999 ms: 59.9994 passes and yields 59 s plus 999 ms,
		// while 59.9995 and above are rejected rather than becoming 60 s.
		if (second <= -.0005 || second >= 59.9995) {
			Object[] p = {"second", second + ""};
			throw new IllegalArgumentUchkException("DateHelper", "InvalidValue", p);
		}
	}
	public static long now() {
		return javaDateToIndex(new Date(), null);
	}
	public static long now(TiqFrequency frequency) {
		frequency = frequency.toSimpleFrequency();
		if (frequency == TiqFrequency.CASE) {
			Object[] p = {"CASE"};
			throw new IllegalArgumentUchkException("DateHelper", "InvalidFrequency", p);
		}
		Date d = new Date();
		RegularCalendar cal = RegularCalendar.getCalendar(frequency);
		// The current wall-clock index, as from now(), is passed to the calendar for the
		// simplified frequency, and that calendar's startsBefore result is returned.
		return cal.startsBefore(javaDateToIndex(d, null));
	}
	public static Date indexToJavaDate(long index, TimeZone zone) {
		if(zone == null) {
			zone = TimeZone.getDefault();
		}
		// Inverse of javaDateToIndex: removes the raw offset, then removes one more hour if the
		// resulting instant falls in daylight time, turning wall-clock millis back into an
		// instant.
		Date d = new Date(index - zone.getRawOffset());
		if (zone.inDaylightTime(d)) {
			d = new Date(d.getTime() - MSEC_PER_HOUR);
		}
		return d;
	}
	public static long javaDateToIndex(Date d, TimeZone zone) {
		if(zone == null) {
			zone = TimeZone.getDefault();
		}
		// Adds the zone's raw offset, plus one hour during daylight time, so the index holds
		// wall-clock time in that zone. For a zone one hour ahead of GMT with no daylight time,
		// GMT midnight on 1 January 1970 gives 3600000, which is 01:00. A null zone means the JVM
		// default.
		long index = d.getTime() + zone.getRawOffset();
		if (zone.inDaylightTime(d)) {
			index += MSEC_PER_HOUR;
		}
		return index;
	}
	public static int indexToDayIndex(long index) {
		// Days since 1 January 1970, unlike indexToEpochDay, which keeps the absolute day number;
		// adding the offset before dividing keeps the result floored for earlier dates.
		return (int) ((index + EPOCH_OFFSET_MILLIS) / MSEC_PER_DAY - EPOCH_DAY);
	}

	static long dayIndexToMillis(int dayIndex) {
		return (long) dayIndex * MSEC_PER_DAY;
	}

	static int indexToEpochDay(long dateNumber) {
		// Returns the absolute day number that the dayNumberTo methods expect, so index 0 gives
		// EPOCH_DAY rather than 0.
		return (int) ((dateNumber + EPOCH_OFFSET_MILLIS) / MSEC_PER_DAY);
	}
	static long epochDayToIndex(int dayNumber) {
		// Takes an absolute day number and returns midnight of that day as an index; EPOCH_DAY
		// gives 0.
		return (long) (dayNumber - EPOCH_DAY) * MSEC_PER_DAY;
	}
	// converts a Gregorian year, month and day to a day number; January and February
	// are counted as months 13 and 14 of the previous year
	private static int ymdToDayNumber(int year, int month, int day) {
		// Moving January and February to months 13 and 14 of the previous year puts any leap day
		// at the end of the counted year, so the month step below stays fixed.
		if(month<3) {
			month+=12;
			year-= 1;
		}
		int century = year/100;
		// Counts 146097 / 4 days per century, truncated: century 19 gives 693960.
		int centuryDays = century * DAYS_PER_400_YEARS / 4;
		// Days from 1 March to the first of the month: month 3 gives 0, and month 4 gives (612 -
		// 457) / 5 = 31.
		int secondTerm = ((153 * month) - 457)/5;
		int twoDigitYear = year % 100;
		int twoDigitDays =  twoDigitYear * DAYS_PER_4_YEARS / 4;
		return twoDigitDays +  secondTerm + centuryDays + day  - 306;
	}
	// inverse day number to year function, using same method
	private static int dayNumberToYear(int n){
		// Tracing n = 719163: 4n + 1223 = 2877875, which gives c = 1900 and y = 1969. The month
		// step then yields 1991, and 1991 / 153 = 13 exceeds 12, so the year rolls to 1970.
		n = 4 * n + 1223;
		int c = n / 146097 * 100;
		n = (n % 146097) / 4 * 4 + 3;
		int y = n / 1461 + c;
		n = (n % 1461) / 4 * 5 + 461;
		return n/153>12 ? y+1 : y;
	}

	private static int dayNumberToMonth(int n){
		n = 4 * n + 1223;
		n = (n % 146097) / 4 * 4 + 3;
		n = (n % 1461) / 4 * 5 + 461;
		// For 719163 this is 1991 / 153 = 13, reported as month 1.
		n = n/153;
		return n>12 ? n-12 : n;
	}
	private static int dayNumberToDay(int n){
		n = 4 * n + 1223;
		n = (n % 146097) / 4 * 4 + 3;
		n = (n % 1461) / 4 * 5 + 461;
		// For 719163 this is (1991 % 153 + 5) / 5 = (2 + 5) / 5 = 1.
		n = (n % 153 + 5)/5;
		return n;
	}
	static int dayIndexToWeekDay(int n)
		{
		// Java's remainder is negative for negative n, so a result in 1 through 7 needs a
		// non-negative day number, which indexToEpochDay gives for supported dates.
		return n%7+1;
		}
	static int dayIndexToBiweekDay(int n)
		{
		return n%14+1;
		}
	public static int daysInMonth(int month, int year)
		{
		// February of a leap year gives 29; every other month comes from DAYS_IN_MONTH, which
		// holds 28 for February. The month must be 1 through 12 or the array access fails.
		return ((month != FEBRUARY) || !isLeap(year)) ? DAYS_IN_MONTH[month-1] : 29;
		}
	public static int daysInYear(int year)
		{
		return isLeap(year) ? 366 : 365;
		}
	public static boolean isLeap(int year){
	 	return ((year % 4 == 0) && ((year % 100 != 0) || (year % 400 == 0)));
	}
	public static Format getFormat(TiqFrequency frequency, String model) {
		// The CASE frequency formats indexes as plain numbers. A model is applied as a pattern
		// only when the default NumberFormat is a DecimalFormat; otherwise the number format is
		// returned without it.
		if(frequency == TiqFrequency.CASE) {
			NumberFormat nf=NumberFormat.getInstance();

			if(model == null) return nf;
			try {
				DecimalFormat df=(DecimalFormat)nf;
				df.applyPattern(model);
				return df;
			}
			catch(ClassCastException cc) {
				return nf;
			}
		}

		// Date frequencies fall back to frequencyToPattern when no model is given, and the format
		// is set to GMT so wall-clock millis print without a zone shift.
		if(model == null) model = frequencyToPattern(frequency);
		TiqDateFormat sdf = new TiqDateFormat(model);
		sdf.setTimeZone(GMT_ZONE);
		return sdf;
	}
	public static Format getFormat(TiqFrequency frequency, long index) {
		// In lenient mode no branch breaks out of the block, so every check falls through and the
		// search always ends at MILLISECONDLY; otherwise the first match wins.
		boolean doNotTruncateAnything=RegularCalendar.lenient;
		switch(frequency.getCode()) {
			// Codes 1 and 2 skip the index inspection and use the frequency's own format.
			case 1:
			case 2:
				return getFormat(frequency, null);
		}
		// pick the coarsest frequency whose periods start at the given index
		TiqFrequency indexFrequency;
		found: {
			// Checks run from coarse to fine: midnight on 1 January picks ANNUAL, midnight on the
			// 1st picks MONTHLY, other midnights pick DAILY, then whole hours, minutes and
			// seconds. For example, 15 March 1999 12:30:00 picks MINUTELY.
			if ((index % MSEC_PER_DAY) == 0) {
				if(indexToDay(index) == 1) {
					if(indexToMonth(index) == 1) {
						indexFrequency = TiqFrequency.ANNUAL;
						if (!doNotTruncateAnything) break found;
					}
					indexFrequency = TiqFrequency.MONTHLY;
					if (!doNotTruncateAnything) break found;
				}
				indexFrequency = TiqFrequency.DAILY;
				if (!doNotTruncateAnything) break found;
			}
			if ((index % MSEC_PER_MINUTE) == 0) {
				if ((index % MSEC_PER_HOUR) == 0) {
					indexFrequency = TiqFrequency.HOURLY;
					if (!doNotTruncateAnything) break found;
				}
				indexFrequency = TiqFrequency.MINUTELY;
				if (!doNotTruncateAnything) break found;
			}
			if((index % MSEC_PER_SECOND) == 0) {
				indexFrequency = TiqFrequency.SECONDLY;
				if(doNotTruncateAnything) indexFrequency = TiqFrequency.MILLISECONDLY;
			}
			else {
				indexFrequency = TiqFrequency.MILLISECONDLY;
			}
		}
		// The requested and the detected frequency both go to TiqFrequency.conformFrequency, and
		// its result chooses the pattern.
		return getFormat(TiqFrequency.conformFrequency(frequency, indexFrequency), null);
	}
	// maps a frequency code to its default date pattern
	static String frequencyToPattern(TiqFrequency frequency) {
		String model = "";
		switch(frequency.getCode()) {
			case 2:
				model = "dMMMyyyy:HH:mm:ss.SSS";
				break;
			case 3:
				model = "dMMMyyyy:HH:mm:ss";
				break;
			case 4:
			case 5:
				model = "dMMMyyyy:HH:mm";
				break;
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				model = "dMMMyyyy";
				break;
			case 11:
			case 12:
			case 13:
			case 14:
				model = "MMMyyyy";
				break;
			case 15:
			case 16:
				model = "yyyy";
				break;
			case 1:
				// Code 1 maps to a null model; codes outside the listed ones keep the empty
				// pattern.
				model = null;
				break;
		}
		return model;
	}
	public static String indexToString(long index, Format fmt) {
		// The two sentinel indexes print by name before any format is applied.
		if(index == -9223372036854775807L) {
			return "INDEX_UNDEFINED";
		}
		else if (index == Long.MIN_VALUE) {
			return "RANGE_OPEN_END";
		}
		if(fmt instanceof DateFormat) {
			DateFormat sdf = (DateFormat) fmt;
			// Changes the caller's format to GMT, since a Date built from the index would
			// otherwise print shifted by the local zone.
			if(sdf.getTimeZone() != GMT_ZONE) {
 				sdf.setTimeZone(GMT_ZONE);
			}
			return fmt.format(new Date(index));
		}
		else if(fmt instanceof NumberFormat) {
			NumberFormat nf = (NumberFormat) fmt;
			// A number format prints the raw millisecond count.
			return nf.format(index);
		}
		return Long.toString(index);
	}
	public static String dateIndexToString(long dateIndex) {
		// Uses the daily-frequency choice of getFormat, so the pattern depends on how the index is
		// aligned.
		return indexToString(dateIndex, getFormat(TiqFrequency.DAILY, dateIndex));
	}
	public static long timeUnitsFrom(TiqFrequency freq, long index, int offset)
		throws DateOverflowChkException {
		// Fixed-length frequencies shift by millisecondsPerPeriod * offset, and the result must
		// stay inside the SECONDLY calendar's index range or a checked DateOverflowChkException is
		// thrown.
		long n = freq.millisecondsPerPeriod();
		if (n != 0) {
			index += n * offset;
			if (index > RegularCalendar.SECONDLY.maxIndex()
					|| index < RegularCalendar.SECONDLY.minIndex()) {
				throw new DateOverflowChkException("DateHelper");
			}
			return index;
		}
		// Month-based frequencies move to the target month through the MONTHLY calendar, then
		// rebuild the date with the original day clamped to that month's length. For example, 31
		// January plus one month gives 28 February in 2001 and 29 February in 2004. Hour, minute
		// and second are kept, but the index's milliseconds are not passed on.
		int m = freq.monthsPerPeriod();
		if (m != 0) {
			long monthIndex = RegularCalendar.MONTHLY.periodsFrom(index, m * offset);
			int y = indexToYear(monthIndex);
			int mo = indexToMonth(monthIndex);
			int d = indexToDay(index);
			int endOfMonth = daysInMonth(mo, y);
			if (d > endOfMonth) {
				d = endOfMonth;
			}
			return ymdhmsToIndex(y, mo, d,
				indexToHour(index), indexToMinute(index), indexToSecond(index));
		}
		// A frequency with neither a fixed millisecond length nor a month count is rejected.
		Object[] p = {freq.toString()};
		throw new IllegalArgumentUchkException("DateHelper", "InvalidFrequency", p);
	}
}
