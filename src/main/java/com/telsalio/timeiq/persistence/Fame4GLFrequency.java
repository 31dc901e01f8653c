/*
 * Wraps a SimpleCalendar that passes a set of support rules and turns its date indexes into text.
 * The text is a plain number, a day string followed by two-digit time fields, or the day, short
 * month name and year of the period's last day. The constructor checks the calendar, caches its
 * frequency code and picks the smallest index; getMaxIndex works out the largest index on every
 * call. indexToString clamps into that range before formatting. formatFrequency builds the
 * frequency name used by toString and, with units per period always included for intraday codes,
 * by indexToQualifiedLiteral.
 */
package com.telsalio.timeiq.persistence;

import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.UnsupportedOperationUchkException;
import com.telsalio.timeiq.dates.DateHelper;
import com.telsalio.timeiq.dates.DateOverflowChkException;
import com.telsalio.timeiq.dates.DateOverflowUchkException;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.SimpleCalendar;
import com.telsalio.timeiq.dates.TiqFrequency;

import java.text.NumberFormat;

/*
 * This class represents the frequency of a TIQ object typically retrieved
 * or stored in FAME.
 * It supports only a part of the possible TIQ frequencies.
 * Typically, those among the constants:
 *
 *		RegularCalendar.CASE
 *		RegularCalendar.ANNUAL
 *		RegularCalendar.QUARTERLY
 *		RegularCalendar.MONTHLY
 *		RegularCalendar.DAILY
 *		RegularCalendar.BUSINESS
 *		RegularCalendar.HOURLY
 *		RegularCalendar.MINUTELY
 *		RegularCalendar.SECONDLY
 *
 * Other regular calendars may be constructed by application code provided
 * that they satisfy certain conditions which are checked at construction
 * time.
 * Calendars with gaps are only accepted if they are the business calendar.
 * For hourly, minutely and secondly calendars the reference date must be
 * in January, and the number of units per period must divide the number
 * of such units in a day and be less than 1024.
 */
public final class Fame4GLFrequency {

	// members
	private int frequencyCode;	// consistent with calendar.getFrequency().getCode()
	/**
	 * The checked calendar; every index and name computed here comes from it, and equality and
	 * hashing use nothing else.
	 */
	private SimpleCalendar calendar;
	private long minIndex;	// this one is the first element of the calendar,
								// not the first out-of-range element.

	private static int maxPeriodSpan;
	private static long defaultStartIndex; // start index for intraday frequencies

	private static long earliestIndex; // lower bound for the first period
	private static long latestIndex; // upper bound when the period span overflows
	private static NumberFormat indexFormat = NumberFormat.getInstance();

	static {
		// This static block must come before the one that builds the constants, because Java runs
		// static initializers in textual order and the constructor reads defaultStartIndex and
		// earliestIndex. maxPeriodSpan caps how many periods getMaxIndex counts from minIndex.
		maxPeriodSpan = Integer.MAX_VALUE - 255; 
		defaultStartIndex = DateHelper.ymdToIndex(1980, 1, 1);
		earliestIndex = DateHelper.ymdToIndex(1850, 1, 1);
		latestIndex = DateHelper.ymdToIndex(10000, 1, 1);
		// Pads the hour, minute and second fields to at least two digits, so 7 prints as 07; this
		// one shared instance is locked in indexToString.
		indexFormat.setMinimumIntegerDigits(2);
	}

//
//	Static constants:
//
	public static final Fame4GLFrequency CASE;
	public static final Fame4GLFrequency ANNUAL;
	public static final Fame4GLFrequency QUARTERLY;
	public static final Fame4GLFrequency MONTHLY;
	public static final Fame4GLFrequency DAILY;
	public static final Fame4GLFrequency BUSINESS;
	public static final Fame4GLFrequency HOURLY;
	public static final Fame4GLFrequency MINUTELY;
	public static final Fame4GLFrequency SECONDLY;
	

	static {
		// DAILY must exist before any intraday indexToString call, because that method formats the
		// day part through DAILY.
		CASE = new Fame4GLFrequency(RegularCalendar.CASE);
		ANNUAL = new Fame4GLFrequency(RegularCalendar.ANNUAL);
		QUARTERLY = new Fame4GLFrequency(RegularCalendar.QUARTERLY);
		MONTHLY = new Fame4GLFrequency(RegularCalendar.MONTHLY);
		DAILY = new Fame4GLFrequency(RegularCalendar.DAILY);
		BUSINESS = new Fame4GLFrequency(RegularCalendar.BUSINESS);
		HOURLY = new Fame4GLFrequency(RegularCalendar.HOURLY);
		MINUTELY = new Fame4GLFrequency(RegularCalendar.MINUTELY);
		SECONDLY = new Fame4GLFrequency(RegularCalendar.SECONDLY);
	}


//
// Constructor
//
	public Fame4GLFrequency(RegularCalendar cal) {
	
		// A rejected calendar raises IllegalArgumentUchkException with key InvalidValue and the
		// calendar's text as parameters.
		if (!isSupportedCalendar(cal)) {
			throw new IllegalArgumentUchkException(this, "InvalidValue",
				new Object[] { "calendar", cal.toString() });
		}

		// The cast holds because isSupportedCalendar accepts only SimpleCalendar instances.
		calendar = (SimpleCalendar) cal;
		frequencyCode = cal.getFrequency().getCode();
		// Code 1 starts at 1 without asking the calendar, intraday codes 3 to 5 start at the fixed
		// 1980 index, and every other code gets its start from the calendar using the 1850 lower
		// bound.
		switch(frequencyCode) {
			case 1:
				minIndex = 1;
				break;

			case 3:
			case 4:
			case 5:
				minIndex = defaultStartIndex;
				break;

			default:
				minIndex = cal.startsAfter(earliestIndex);
		}
	}

//
// Private methods
//
	/**
	 * Rules for the supported regular calendars
	 */ 
	private boolean isSupportedCalendar(RegularCalendar calendar) {

		// Any other RegularCalendar kind is refused.
		if (!(calendar instanceof SimpleCalendar)) {
			return false;
		}

		SimpleCalendar simpleCalendar = (SimpleCalendar) calendar;

		if (simpleCalendar.hasGaps()) {
			return simpleCalendar.equals(RegularCalendar.BUSINESS);
		}

		// Codes in the first group are accepted with any units per period. Codes 3 to 5 go through
		// the intraday check, 11 needs exactly one unit and 16 at most 30. Code 2 and any unknown
		// code fall to default and are refused.
		switch(simpleCalendar.getFrequency().getCode()) {
			case 1:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 12:
			case 13:
			case 14:
			case 15:
				return true;

			// seconds in a day
			case 3:
				return isDivisibleFromJanuary(simpleCalendar, 86400);

			// minutes in a day
			case 4:
				return isDivisibleFromJanuary(simpleCalendar, 1440);

			// hours in a day
			case 5:
				return isDivisibleFromJanuary(simpleCalendar, 24);

			case 11:
				return simpleCalendar.getUnitsPerPeriod() == 1;

			case 16:
				return simpleCalendar.getUnitsPerPeriod() <= 30;

			default:
				return false;
		}
	}
	
	private boolean isDivisibleFromJanuary(SimpleCalendar calendar,
							int packRatio) {
		// Example: an hourly-code calendar with 6 units passes because 24 % 6 == 0, while 5 units
		// fail. For the seconds code, 1200 divides 86400 but still fails the limit of 1024. A
		// reference other than REF_JANUARY always fails.
		int upp = calendar.getUnitsPerPeriod();
		return calendar.getReferenceDate() == SimpleCalendar.REF_JANUARY &&
				packRatio % upp == 0 &&  upp < 1024;
	}

//
// Public methods
//
	public long getMinIndex() {
		return minIndex;
	}

	public long getMaxIndex() {
		try	{
			// Index reached maxPeriodSpan - 1 periods after minIndex, so the range covers
			// maxPeriodSpan periods; it is recomputed on every call.
			return calendar.periodsFrom(minIndex, maxPeriodSpan - 1);
		}		
		catch (DateOverflowChkException e) {
			// When that count goes beyond what the calendar can represent, in checked or unchecked
			// form, the bound becomes the calendar's endsBefore of the year-10000 limit.
			return calendar.endsBefore(latestIndex);
		}
		catch (DateOverflowUchkException e) {
			return calendar.endsBefore(latestIndex);
		}
	}

	/**
	 * Long.MIN_VALUE is a marker that prints as an asterisk without clamping; any other index is
	 * clamped into the min..max range before formatting.
	 */
	public String indexToString(long dateIndex) {
		// special case on the minimum value.
		if (dateIndex == Long.MIN_VALUE) {
			return "*";
		}

		// clamp the date index
		clamp: {
			// With testMode at zero, an index below the minimum becomes the minimum and the block
			// is left, so the minimum is formatted unchanged.
			if (dateIndex < getMinIndex()) {
				dateIndex = getMinIndex();
				if (ObjectAccessChkException.testMode == 0) {
					break clamp;
				}
			}
			// An index above the maximum becomes the maximum. An index in range is replaced by the
			// calendar's startsBefore value before formatting.
			if (dateIndex > getMaxIndex()) {
				dateIndex = getMaxIndex();
				if (ObjectAccessChkException.testMode != 0) {
					dateIndex = calendar.startsBefore(dateIndex);
				}
			}
			else {
				dateIndex = calendar.startsBefore(dateIndex);
			}
		}

		// Code 1 prints the clamped number itself, so 42 gives 42.
		switch(frequencyCode) {
			case 1:
				return Long.toString(dateIndex);

			case 3:
			case 4:
			case 5:
				// The day part comes from DAILY formatting the same index, which applies DAILY's
				// own clamping and its day, month and year layout.
				String dayString = DAILY.indexToString(dateIndex);
				StringBuffer timeStringBuf = new StringBuffer(dayString);
				// NumberFormat is not thread-safe, and indexFormat is static and shared, so every
				// use of it is locked.
				synchronized (indexFormat) {
				timeStringBuf.append(':').append(
					indexFormat.format(DateHelper.indexToHour(dateIndex)));
				// Code 5 stops after the hour, code 4 adds the minute, and code 3 also adds the
				// second. For example, code 4 at 9:05 gives the day string followed by :09:05.
				if (frequencyCode != 5) {
					timeStringBuf.append(':').append(
						indexFormat.format(DateHelper.indexToMinute(dateIndex)));
					if (frequencyCode == 3) {
						timeStringBuf.append(':').append(
							indexFormat.format(DateHelper.indexToSecond(dateIndex)));
					}
				}
				}
				return timeStringBuf.toString();
			default:
				// The remaining supported codes, 6 to 16, format the daily end date that the
				// calendar reports for the period at dateIndex.
				long date = calendar.endDateOfPeriod(
								dateIndex, null, RegularCalendar.DAILY);
				switch(frequencyCode) {
					// Codes 11 to 16 show only the short month name and the year, joined with no
					// separator; the other codes put the day number first.
					case 11:
					case 12:
					case 13:
					case 14:
					case 15:
					case 16:
						return new StringBuffer().append(
									DateHelper.indexToShortMonthName(date))
								.append(DateHelper.indexToYear(date)).toString();

					default:
						return new StringBuffer().append(
									DateHelper.indexToDay(date))
								.append(DateHelper.indexToShortMonthName(date))
								.append(DateHelper.indexToYear(date)).toString();
				}
		}
	}

	public String indexToQualifiedLiteral(long dateIndex) {

		// Codes 1, 7, 9 and 16 have no qualified literal, and codes 12 to 15 have one only with a
		// January reference. These checks run before the Long.MIN_VALUE test, so such calendars
		// throw even for that marker.
		switch(frequencyCode) {
			case 1:
			case 7:
			case 9:
			case 16:
				throw new UnsupportedOperationUchkException(this,
					"UnsupportedFreq", new Object[] { toString(),
						"indexToQualifiedLiteral" });
			case 12:
			case 13:
			case 14:
			case 15:
				if (calendar.getReferenceDate() != SimpleCalendar.REF_JANUARY) {
					throw new UnsupportedOperationUchkException(this,
							"UnsupportedFreq",
							new Object[] { toString(), "indexToQualifiedLiteral" });
				}
		}

		// special case on the minimum value.
		if (dateIndex == Long.MIN_VALUE) {
			return "*";
		}
		
		// Passing true makes intraday codes always carry their units per period. A one-unit
		// hourly-code calendar therefore gives its name followed by (1), then the index text in
		// brackets.
		String frequencyString = formatFrequency(true);
		return new StringBuffer().append(frequencyString)
					.append("(").append(indexToString(dateIndex))
					.append(")").toString();
	}

	/**
	 * Same text as the qualified form, except that intraday calendars with one unit per period
	 * leave out the (1).
	 */
	public String toString() {
		return formatFrequency(false);
	}

	private String formatFrequency(boolean forQualifiedLiteral) {
		// Every code that isSupportedCalendar accepts, 1 and 3 to 16, has a branch here. Accepting
		// a new code there needs a matching branch, or the closing throw is reached.
		switch(frequencyCode) {
			case 1:
			case 8:
			case 10:
			case 11:
				return calendar.getFrequency().toString();

			case 3:
			case 4:
			case 5:
				// Units per period appear whenever they differ from 1, so 15 units give the name
				// followed by (15); qualified literals always show them.
				if (forQualifiedLiteral || calendar.getUnitsPerPeriod() != 1) {
					return new StringBuffer().append(calendar.getFrequency()
						.toString()).append("(").append(calendar.getUnitsPerPeriod())
							.append(")").toString();
				}
				return calendar.getFrequency().toString();

			case 6:
				// Code 6 covers both the plain daily calendar and the business calendar, told
				// apart by equality with the BUSINESS constant.
				if (calendar.equals(RegularCalendar.BUSINESS)) {
					return "BUSINESS";
				}
				return "DAILY";

			case 7:
			{
				// The weekday of the last day of the reference-date period goes in brackets after
				// the frequency name.
				long end = calendar.endDateOfPeriod(
							calendar.getReferenceDate(), null,
							RegularCalendar.DAILY);
				return new StringBuffer().append(
								calendar.getFrequency().toString())
							.append("(").append(DateHelper.indexToWeekDayName(end))
							.append(")").toString();
			}

			case 9:
			{
				// Same layout as code 7, but with DateHelper's biweekly day name.
				long end = calendar.endDateOfPeriod(
							calendar.getReferenceDate(), null,
							RegularCalendar.DAILY);
				return new StringBuffer().append(
								calendar.getFrequency().toString())
							.append("(").append(DateHelper.indexToBiweekDayName(end))
							.append(")").toString();
			}

			case 12:
			case 13:
			case 14:
			case 15:
			{
				if (calendar.getReferenceDate() == SimpleCalendar.REF_JANUARY) {
					// useless arg, redundancy by internal rule.
					return calendar.getFrequency().toString();
				}
				// For a non-January reference, the bracket holds the short name of the month in
				// which the period found by endsBefore(REF_JANUARY) ends.
				long dec = calendar.endsBefore(SimpleCalendar.REF_JANUARY);
				long end = calendar.endDateOfPeriod(
							dec, null, RegularCalendar.MONTHLY);
				return new StringBuffer().append(
								calendar.getFrequency().toString())
							.append("(").append(DateHelper.indexToShortMonthName(end))
							.append(")").toString();
			}

			case 16:
			{
				int period = calendar.getUnitsPerPeriod();
				long end = calendar.endDateOfPeriod(calendar.getReferenceDate(),
												null, RegularCalendar.MONTHLY);
				// The output is YPP(span, base), where base is the end year modulo the span. For
				// example, span 5 and an end year leaving remainder 3 give YPP(5, 3). A reference
				// period that does not end in December adds its short month name as a third
				// argument.
				int base = DateHelper.indexToYear(end) % period;
				int refMonth = DateHelper.indexToMonth(end);
				return (refMonth == 12) ?
					new StringBuffer().append("YPP(").append(period)
					.append(", ").append(base)
					.append(")").toString()
					:
					new StringBuffer().append("YPP(").append(period)
					.append(", ").append(base)
					.append(", ").append(DateHelper.indexToShortMonthName(end))
					.append(")").toString();
			}
		}

		throw new InternalErrorUchkException(this, "AlgorithmConsistency", null);
	}

    public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}

		Fame4GLFrequency frequency = (Fame4GLFrequency)obj;
		// Only the calendar is compared. frequencyCode and minIndex are derived from it in the
		// constructor, so they agree whenever the calendars are equal.
		return calendar.equals(frequency.calendar);
    }

    public int hashCode() {
		// Hashes the same calendar that equals compares, so equal objects get equal hashes.
		return calendar.hashCode();
	}



	/* Some methods for TIQ interoperability */

	public TiqFrequency getFrequency() {
		// These four methods pass straight to the wrapped calendar, so their results follow its
		// rules and not the clamped range of this class.
		return calendar.getFrequency();
	}

	public boolean aligns(long date) {
		return calendar.aligns(date);
	}

	public long endsStrictlyAfter(long date) {
		return calendar.endsStrictlyAfter(date);
	}

	public long startsAfter(long date) {
		return calendar.startsAfter(date);
	}

}
