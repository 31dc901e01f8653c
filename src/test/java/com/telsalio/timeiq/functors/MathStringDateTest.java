/*
 * Runs math, string and date functors directly on small series and checks each result as text from
 * TestSeries.dump. The checks include which inputs give NA, NC or an empty string. The dates
 * helper builds a series whose values are day dates, which PeriodsBetween compares.
 */
package com.telsalio.timeiq.functors;

import static com.telsalio.timeiq.functors.TestSeries.annual;
import static com.telsalio.timeiq.functors.TestSeries.dump;
import static com.telsalio.timeiq.functors.TestSeries.monthly;
import static com.telsalio.timeiq.functors.TestSeries.series;
import static org.junit.Assert.assertEquals;

import com.telsalio.timeiq.RegularSeries;
import com.telsalio.timeiq.dates.IndexValueRange;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.TiqDate;
import com.telsalio.timeiq.functors.date.PeriodsBetween;
import com.telsalio.timeiq.functors.date.ShiftMonth;
import com.telsalio.timeiq.functors.math.Abs;
import com.telsalio.timeiq.functors.math.Log;
import com.telsalio.timeiq.functors.math.Round;
import com.telsalio.timeiq.functors.math.Trunc;
import com.telsalio.timeiq.functors.string.SubString;
import com.telsalio.timeiq.functors.string.Trim;
import com.telsalio.timeiq.functors.string.Upper;
import com.telsalio.timeiq.testsupport.NativeLicence;

import org.junit.BeforeClass;
import org.junit.Test;

/** Math, string and date functors. */
public class MathStringDateTest {

  @BeforeClass
  public static void licence() {
    NativeLicence.pass();
  }

  /** An annual series from 2000 whose values are the given days. */
  static RegularSeries dates(TiqDate... days) throws Exception {
    long[] values = new long[days.length];
    for (int i = 0; i < days.length; i++) {
      // Each day is stored as its internal long, the same form the range start uses.
      values[i] = days[i].toInternal();
    }
    long start = new TiqDate(2000).toInternal();
    IndexValueRange range = new IndexValueRange(RegularCalendar.ANNUAL, start,
        RegularCalendar.ANNUAL.periodsFrom(start, days.length - 1));
    return new RegularSeries(range, values, new byte[days.length], RegularCalendar.DAILY);
  }

  @Test
  public void absLogRound() throws Exception {
    assertEquals("2000: 1.5 2 NA", dump(new Abs(annual(2000, -1.5, 2, Double.NaN))));
    // log of zero is not computable
    assertEquals("2000: 0 1 NC", dump(new Log(annual(2000, 1, Math.E, 0))));
    RegularSeries r = annual(2000, 1.25, -2.5, 3.14159);
    // Without setDecimal each value rounds to a whole number: 1.25 gives 1 and -2.5 gives -2.
    assertEquals("2000: 1 -2 3", dump(new Round(r)));
    Round two = new Round(r);
    two.setDecimal(2);
    assertEquals("2000: 1.25 -2.5 3.14", dump(two));
  }

  @Test
  public void truncKeepsValuesBeyondTheIntRange() throws Exception {
    // Truncation goes toward zero, so -2.7 gives -2, and 5e9 + 0.5 gives 5000000000, past the
    // largest int.
    assertEquals("2000: -2 5000000000", dump(new Trunc(annual(2000, -2.7, 5e9 + 0.5))));
  }

  @Test
  public void upperSubStringTrim() throws Exception {
    RegularSeries s = series(RegularCalendar.ANNUAL, new TiqDate(2000),
        new String[] {" ab c ", "xYz", "pq"}, new byte[] {0, 0, -64});
    // Upper keeps the blanks, so " AB C " shows them beside the separators, and the NA status of
    // "pq" passes through.
    assertEquals("2000:  AB C  XYZ NA", dump(new Upper(s)));
    assertEquals("2000: ab c xYz NA", dump(new Trim(s)));
    // positions count from 1 and the end is clipped to the length
    assertEquals("2000: ab Yz NA", dump(new SubString(s, 2, 3)));
  }

  @Test
  public void subStringStartingPastTheEndIsEmpty() throws Exception {
    // "abc" has no fifth character, while "abcdefgh" from 5 to 7 gives "efg".
    RegularSeries s = series(RegularCalendar.ANNUAL, new TiqDate(2000),
        new String[] {"abcdefgh", "abc"}, new byte[2]);
    // an empty result is marked not computable, as for an all-trimmed string
    assertEquals("2000: efg NC", dump(new SubString(s, 5, 7)));
  }

  @Test
  public void shiftMonthAndPeriodsBetween() throws Exception {
    // like Shift, the value at t is the input's value at t + offset months
    assertEquals("Sep2000: 1 2 3", dump(new ShiftMonth(monthly(2000, 11, 1, 2, 3), 2)));
    // Shifting by -3 moves the start from Nov2000 three months later, to Feb2001.
    assertEquals("Feb2001: 1 2 3", dump(new ShiftMonth(monthly(2000, 11, 1, 2, 3), -3)));
    RegularSeries from = dates(new TiqDate(2000, 1, 1), new TiqDate(2000, 3, 1));
    RegularSeries to = dates(new TiqDate(2000, 6, 1), new TiqDate(2001, 3, 1));
    // Counted in months, Jan to Jun 2000 is 5 and Mar 2000 to Mar 2001 is 12.
    assertEquals("2000: 5 12", dump(new PeriodsBetween(from, to, RegularCalendar.MONTHLY)));
    // Counted in years, the same pairs give 0 (2000 to 2000) and 1 (2000 to 2001).
    assertEquals("2000: 0 1", dump(new PeriodsBetween(from, to, RegularCalendar.ANNUAL)));
  }
}
