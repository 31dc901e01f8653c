/*
 * Checks summary, moving and cumulative statistics and Shift on small annual series set up once.
 * The tests focus on how each treats missing values and on early periods that lack earlier data.
 */
package com.telsalio.timeiq.functors;

import static com.telsalio.timeiq.functors.TestSeries.annual;
import static com.telsalio.timeiq.functors.TestSeries.dump;
import static com.telsalio.timeiq.functors.TestSeries.scalar;
import static com.telsalio.timeiq.functors.TestSeries.series;
import static org.junit.Assert.assertEquals;

import com.telsalio.timeiq.RegularSeries;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.TiqDate;
import com.telsalio.timeiq.functors.date.Shift;
import com.telsalio.timeiq.functors.stats.AgrRate;
import com.telsalio.timeiq.functors.stats.Ave;
import com.telsalio.timeiq.functors.stats.Corr;
import com.telsalio.timeiq.functors.stats.Csum;
import com.telsalio.timeiq.functors.stats.Diff;
import com.telsalio.timeiq.functors.stats.Growth;
import com.telsalio.timeiq.functors.stats.Mave;
import com.telsalio.timeiq.functors.stats.Pct;
import com.telsalio.timeiq.functors.stats.Sum;
import com.telsalio.timeiq.functors.stats.Var;
import com.telsalio.timeiq.testsupport.NativeLicence;

import org.junit.BeforeClass;
import org.junit.Test;

/** Summary and moving statistics, and Shift. */
public class StatsTest {

  private static RegularSeries x;   // 2000: 1 2 NA 4
  private static RegularSeries z;   // 2000: 2 4 8 16 32

  @BeforeClass
  public static void setUp() throws Exception {
    NativeLicence.pass();
    x = annual(2000, 1, 2, Double.NaN, 4);
    z = annual(2000, 2, 4, 8, 16, 32);
  }

  @Test
  public void aveIgnoresMissingUnlessToldNotToAndTrims() throws Exception {
    // The NA is skipped: (1 + 2 + 4) / 3.
    assertEquals("2.3333333333333335", scalar(new Ave(x)));
    Ave strict = new Ave(x);
    strict.setIgnore(false);
    assertEquals("NA", scalar(strict));
    Ave trimmed = new Ave(annual(2000, 1, 2, 3, 10, 4));
    trimmed.setTrimValue(0.2);      // drops 1 and 10
    assertEquals("3", scalar(trimmed));
  }

  @Test
  public void medianOfValuesWithPositiveStatusIsNoData() throws Exception {
    // Every status here is 1, above zero; with TRIM_MEDIAN the result is ND rather than 2.
    Ave median = new Ave(series(RegularCalendar.ANNUAL, new TiqDate(2000), new double[] {1, 2, 3}, new byte[] {1, 1, 1}));
    median.setTrimValue(Ave.TRIM_MEDIAN);
    assertEquals("ND", scalar(median));
  }

  @Test
  public void varianceNeedsTwoUsableValues() throws Exception {
    // One usable value is too few for a variance, so the result is NC.
    assertEquals("NC", scalar(new Var(annual(2000, 5, Double.NaN))));
  }

  @Test
  public void floatCorrelationOfLargeCloseValues() throws Exception {
    RegularSeries a = series(RegularCalendar.ANNUAL, new TiqDate(2000), new float[] {10000, 10001, 10002, 10003}, new byte[4]);
    RegularSeries b = series(RegularCalendar.ANNUAL, new TiqDate(2000), new float[] {10000, 10002, 10001, 10003}, new byte[4]);
    // Deviations from the means are -1.5 -0.5 0.5 1.5 and -1.5 0.5 -0.5 1.5. Their products sum to
    // 4 and each sum of squares is 5, so 4 / 5 = 0.8 is expected exactly from floats near 10000.
    assertEquals("0.8", scalar(new Corr(a, b)));
  }

  @Test
  public void sumCountsMissingUnlessIgnoreAdditionIsSet() throws Exception {
    assertEquals("62", scalar(new Sum(z)));
    assertEquals("NA", scalar(new Sum(x)));
    Sum lenient = new Sum(x);
    lenient.setIgnoreAddition(true);
    // With setIgnoreAddition the NA is skipped: 1 + 2 + 4 = 7.
    assertEquals("7", scalar(lenient));
  }

  @Test
  public void movingAverage() throws Exception {
    // The first window holds only 2, then (2 + 4) / 2 = 3, and so on.
    assertEquals("2000: 2 3 6 12 24", dump(new Mave(z, 2)));
    // ignoring missing, each window averages what it has
    assertEquals("2000: 1 1.5 2 4", dump(new Mave(x, 2)));
    Mave strict = new Mave(x, 2);
    strict.setIgnore(false);
    // When not ignoring, the result starts at 2001 with (1 + 2) / 2 = 1.5, and both windows
    // holding 2002 are NA.
    assertEquals("2001: 1.5 NA NA", dump(strict));
  }

  @Test
  public void changesAndCumulativeSums() throws Exception {
    // 2000 has no earlier value, so ND; each later value doubles, a 100 percent change.
    assertEquals("2000: ND 100 100 100 100", dump(new Pct(z)));
    assertEquals("2000: ND 100 NA NA", dump(new Pct(x)));
    assertEquals("2001: 2 4 8 16", dump(new Diff(z)));
    // Differencing twice: first differences 2 4 8 16 from 2001, then 2 4 8 from 2002.
    assertEquals("2002: 2 4 8", dump(new Diff(z, 2, 1)));
    // Differences two periods apart: 8 - 2 = 6, 16 - 4 = 12, 32 - 8 = 24.
    assertEquals("2002: 6 12 24", dump(new Diff(z, 1, 2)));
    assertEquals("2000: 2 6 14 30 62", dump(new Csum(z)));
    // Once the NA enters the running sum, every later total is NA.
    assertEquals("2000: 1 3 NA NA", dump(new Csum(x)));
  }

  @Test
  public void growthComparesWithTheValueOffsetCalendarEntriesEarlier() throws Exception {
    // 2003 is not in the calendar (NIC), so 2005 compares 16 with 4 from 2002
    RegularSeries nic = series(RegularCalendar.ANNUAL, new TiqDate(2000),
        new double[] {1, 2, 4, 0, 8, 16, 32}, new byte[] {0, 0, 0, -8, 0, 0, 0});
    Growth growth = new Growth(nic, 2);
    growth.setRate(AgrRate.PERIODIC);
    // 2000 and 2001 have no entry two places back, so ND. Each other pair has ratio 4 over two
    // entries, and 4 ^ (1 / 2) - 1 = 1.
    assertEquals("2000: ND ND 1 NIC 1 1 1", dump(growth));
  }

  @Test
  public void shiftMovesValuesByWholePeriods() throws Exception {
    // the value at t is the input's value at t + offset
    assertEquals("1999: 2 4 8 16 32", dump(new Shift(z, 1)));
    assertEquals("2002: 2 4 8 16 32", dump(new Shift(z, -2)));
  }
}
