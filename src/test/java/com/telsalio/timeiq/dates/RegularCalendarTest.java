/*
 * Tests dates and regular calendars with the native licence granted first. The tests cover the
 * text forms of dates and formats with quarter and half-year fields, the day round trip over the
 * whole date range, moving between periods and calendars, and counting periods and periodicities.
 * They also cover range lookups and the errors raised for bad dates, ranges and calendar codes.
 * ymd gives the index that starts a day, and the tests compare against it.
 */
package com.telsalio.timeiq.dates;

import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.data.PrimitiveIterator;
import com.telsalio.timeiq.testsupport.NativeLicence;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import static org.junit.Assert.*;

public class RegularCalendarTest {

  @BeforeClass
  public static void licence() {
    NativeLicence.pass();
  }

  private static long ymd(int y, int m, int d) {
    return DateHelper.ymdToIndex(y, m, d);
  }

  @Test
  public void formatsAndParsesDates() throws ParseException {
    assertEquals("15Feb2001:13:45:30.250", new TiqDate(2001, 2, 15, 13, 45, 30, 250).toString());
    assertEquals("15Feb2001", new TiqDate(2001, 2, 15, TiqFrequency.DAILY).toString());
    assertEquals("Feb2001", new TiqDate(2001, 2, 1, TiqFrequency.MONTHLY).toString());
    assertEquals("THURSDAY", DateHelper.indexToWeekDayName(ymd(2001, 2, 15)));
    DateFormat daily = (DateFormat) DateHelper.getFormat(TiqFrequency.DAILY, null);
    // The daily format parses back to exactly the index ymd gives, so the parsed time and the
    // index are the same number.
    assertEquals(ymd(2001, 2, 15), daily.parse("15Feb2001").getTime());
    // period fields: 'q' quarters and 'p' half-years, parsed back to the start of the period
    DateFormat quarter = (DateFormat) DateHelper.getFormat(TiqFrequency.QUARTERLY, "yyyy'Q'q");
    assertEquals("2001Q3", DateHelper.indexToString(ymd(2001, 8, 1), quarter));
    assertEquals(ymd(2001, 7, 1), quarter.parse("2001Q3").getTime());
    DateFormat half = (DateFormat) DateHelper.getFormat(TiqFrequency.SEMIANNUAL, "p/yyyy");
    assertEquals("2/2001", DateHelper.indexToString(ymd(2001, 8, 1), half));
    assertEquals(ymd(2001, 7, 1), half.parse("2/2001").getTime());
  }

  @Test
  public void dayNumbersRoundTripOverTheWholeRange() {
    // Steps of 37 days plus an hour land at changing times of day, and each i must fall inside the
    // day rebuilt from its own year, month and day.
    for (long i = DateHelper.MIN_DATE; i < DateHelper.MAX_DATE; i += 37L * DateHelper.MSEC_PER_DAY + 3600000) {
      long day = ymd(DateHelper.indexToYear(i), DateHelper.indexToMonth(i), DateHelper.indexToDay(i));
      assertTrue(i >= day && i - day < DateHelper.MSEC_PER_DAY);
    }
    // 2000 has a 29 February and 1900 does not, since 1900 is divisible by 100 but not by 400.
    assertEquals(ymd(2000, 3, 1) - DateHelper.MSEC_PER_DAY, ymd(2000, 2, 29));
    assertEquals(ymd(1900, 3, 1) - DateHelper.MSEC_PER_DAY, ymd(1900, 2, 28));
    assertEquals(0L, ymd(1970, 1, 1));
  }

  @Test
  public void convertsBetweenFrequencies() throws DateOverflowChkException {
    long mid = ymd(2001, 5, 17);
    assertEquals(ymd(2001, 5, 1), RegularCalendar.MONTHLY.startsBefore(mid));
    // startsBefore gives the start of the period holding the index, and startsStrictlyAfter gives
    // the next start.
    assertEquals(ymd(2001, 6, 1), RegularCalendar.MONTHLY.startsStrictlyAfter(mid));
    assertEquals(ymd(2001, 4, 1), RegularCalendar.QUARTERLY.startsBefore(mid));
    assertEquals(ymd(2001, 7, 1), RegularCalendar.QUARTERLY.endOfPeriod(ymd(2001, 4, 1)));
    // 19 May 2001 is a Saturday, so the next business-day start is Monday the 21st.
    assertEquals(ymd(2001, 5, 21), RegularCalendar.BUSINESS.startsAfter(ymd(2001, 5, 19)));
    // a month step keeps the day but clamps it to the end of the month
    assertEquals(ymd(2001, 2, 28), DateHelper.timeUnitsFrom(TiqFrequency.MONTHLY, ymd(2001, 1, 31), 1));
    assertEquals(TiqFrequency.DAILY, TiqFrequency.conformFrequency(TiqFrequency.MONTHLY, TiqFrequency.DAILY));
    // An annual calendar whose years start on 1 July, so 1 March 2001 falls in the year that
    // starts on 1 July 2000.
    RegularCalendar fiscal = new SimpleCalendar(TiqFrequency.ANNUAL, ymd(1970, 7, 1), 1);
    assertEquals(ymd(2000, 7, 1), fiscal.startsBefore(ymd(2001, 3, 1)));
    assertEquals(fiscal, RegularCalendar.decode(fiscal.encode()));
    assertEquals(RegularCalendar.BUSINESS, RegularCalendar.decode(RegularCalendar.BUSINESS.encode()));
  }

  @Test
  public void countsPeriodsBetweenDates() throws DateOverflowChkException {
    // January 2000 is 14 months before the March 2001 period; the 15th inside March adds nothing.
    assertEquals(14, RegularCalendar.MONTHLY.periodsBetween(ymd(2000, 1, 1), ymd(2001, 3, 15)));
    // Counts go negative when the end is earlier, and June 1990 lies in 1990, 11 years before
    // 2001.
    assertEquals(-11, RegularCalendar.ANNUAL.periodsBetween(ymd(2001, 1, 1), ymd(1990, 6, 1)));
    // 1 and 8 January 2001 are both Mondays, five business days apart.
    assertEquals(5, RegularCalendar.BUSINESS.periodsBetween(ymd(2001, 1, 1), ymd(2001, 1, 8)));
    assertEquals(9, RegularCalendar.CASE.periodsBetween(1, 10));
    assertEquals(ymd(2002, 2, 1), RegularCalendar.MONTHLY.periodsFrom(ymd(2001, 1, 1), 13));
    assertEquals(ymd(2001, 1, 8), RegularCalendar.BUSINESS.periodsFrom(ymd(2001, 1, 5), 1));
    assertArrayEquals(new long[] {ymd(2001, 1, 1), ymd(2001, 4, 1), ymd(2001, 7, 1), ymd(2001, 10, 1)},
        RegularCalendar.QUARTERLY.getIndexes(ymd(2001, 1, 1), ymd(2001, 12, 1)));
    assertEquals(12.007972602739725,
        RegularCalendar.MONTHLY.periodicity(ymd(2001, 1, 1), ymd(2002, 1, 1), TiqObserved.END), 1e-9);
  }

  @Test
  public void countsStayPositiveForLongPeriods() {
    assertEquals(1, new SimpleCalendar(TiqFrequency.TENDAY).maxPeriodLength(TiqFrequency.BIWEEKLY));
    assertEquals(2, new SimpleCalendar(TiqFrequency.TWICEMONTHLY).maxPeriodLength(TiqFrequency.BIWEEKLY));
  }

  @Test
  public void rangeFindsOnlyItsOwnIndexes() throws RangeTooLargeChkException {
    IndexValueRange ten = new IndexValueRange(RegularCalendar.MILLISECONDLY, 0, 9);
    assertEquals(5, ten.indexOf(5L));
    // An index 2^32 above a member must not be found, for example by comparing only its low 32
    // bits.
    assertEquals(-1, ten.indexOf((1L << 32) + 5));
    assertEquals(-1, ten.lastIndexOf((1L << 32) + 5));
  }

  @Test
  public void rangeErrorsKeepTheirKindUnderLenientParsing() {
    // lenient is a static flag, so the finally block resets it for the other tests.
    RegularCalendar.lenient = true;
    try {
      RangeTooLargeChkException e = assertThrows(RangeTooLargeChkException.class,
          () -> new IndexValueRange(RegularCalendar.ANNUAL, RegularCalendar.ANNUAL.minIndex() - 1, 0));
      // The code name tells a too-small first index apart from other range errors.
      assertEquals("FIRST_INDEX_TOO_SMALL", e.getCodeName());
    } finally {
      RegularCalendar.lenient = false;
    }
  }

  @Test
  public void periodFieldsParseInTheFormatsZone() throws ParseException {
    TiqDateFormat quarter = new TiqDateFormat("yyyy'Q'q");
    quarter.setTimeZone(TimeZone.getTimeZone("GMT+05:00"));
    // Midnight of 1 July in GMT+05:00 comes five hours, 5 * 3600000 ms, before the index ymd
    // gives.
    assertEquals(ymd(2001, 7, 1) - 5 * 3600000L, quarter.parse("2001Q3").getTime());
  }

  @Test
  public void periodicitiesFollowTheScaling() {
    long when = ymd(2001, 1, 1);
    double jan = 11.782016, feb = 13.044375, apr = 12.174750;
    assertNext(RegularCalendar.MONTHLY.periodicities(when, TiqObserved.END), jan, feb, jan, apr);
    assertNext(RegularCalendar.MONTHLY.periodicities(when, TiqObserved.BEGINNING), jan, jan, feb, jan);
    assertNext(RegularCalendar.MONTHLY.periodicities(when, TiqObserved.AVERAGED), jan, 12.381102, 12.381102, 11.975164);
    assertNext(RegularCalendar.DAILY.periodicities(when, TiqObserved.END), 365.2425, 365.2425, 365.2425);
  }

  /**
   * Checks that the iterator yields at least the given values in order, each within 1e-6; it may
   * yield more after them.
   */
  private static void assertNext(PrimitiveIterator it, double... expected) {
    for (double e : expected) {
      assertTrue(it.hasNext());
      assertEquals(e, it.nextDouble(), 1e-6);
    }
  }

  @Test
  public void rejectsBadDatesAndRanges() {
    DateFormat daily = (DateFormat) DateHelper.getFormat(TiqFrequency.DAILY, null);
    // A daily format needs the day, so a month and year alone fail to parse.
    assertThrows(ParseException.class, () -> daily.parse("Feb2001"));
    assertBad("day 30", () -> new TiqDate(2001, 2, 30, TiqFrequency.DAILY));
    assertBad("1599", () -> DateHelper.ymdToIndex(1599, 12, 31));
    assertBad("hour", () -> DateHelper.ymdhmsToIndex(2001, 1, 1, 24, 0, 0));
    assertBad("millisecond", () -> new TiqDate(2001, 2, 3, 4, 5, 6, 1000));
    assertBad("outside the range", () -> new TiqDate(DateHelper.MAX_DATE + 1, TiqFrequency.DAILY));
    assertBad("CASE", () -> DateHelper.timeUnitsFrom(TiqFrequency.CASE, 5, 1));
    // 1 and 20 January lie in the same month, so no monthly period lies between them and the
    // message says empty.
    assertBad("empty", () -> RegularCalendar.MONTHLY.periodicity(ymd(2001, 1, 1), ymd(2001, 1, 20), TiqObserved.END));
    // Five months on from the last index before MAX_DATE passes the end of the date range.
    assertThrows(DateOverflowChkException.class, () -> RegularCalendar.MONTHLY.periodsFrom(DateHelper.MAX_DATE - 1, 5));
    assertTrue(assertThrows(CalendarFormatUchkException.class, () -> RegularCalendar.decode("XX,1"))
        .getMessage().contains("XX"));
  }

  /**
   * Runs r, expects an IllegalArgumentUchkException, and checks that its message contains
   * inMessage, showing the message if the check fails.
   */
  private static void assertBad(String inMessage, ThrowingRunnable r) {
    String m = assertThrows(IllegalArgumentUchkException.class, r).getMessage();
    assertTrue(m, m.contains(inMessage));
  }
}
