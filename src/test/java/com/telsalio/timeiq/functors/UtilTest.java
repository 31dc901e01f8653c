/*
 * Checks the utility functors: interpolation, sorting and merging, cross lists, overlays,
 * frequency conversion, aggregation of dated cases, Which and Tot. Sorted, merged and listed
 * results are indexed by case position from 1, while in-range sorts and the others keep the
 * input's dates. Setters or a Properties object choose how a functor fills or reduces values.
 */
package com.telsalio.timeiq.functors;

import static com.telsalio.timeiq.functors.TestSeries.NA;
import static com.telsalio.timeiq.functors.TestSeries.annual;
import static com.telsalio.timeiq.functors.TestSeries.dump;
import static com.telsalio.timeiq.functors.TestSeries.monthly;
import static com.telsalio.timeiq.functors.TestSeries.scalar;
import static com.telsalio.timeiq.functors.TestSeries.series;
import static org.junit.Assert.assertEquals;

import com.telsalio.timeiq.RegularSeries;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.dates.IndexValueRange;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.TiqDate;
import com.telsalio.timeiq.dates.TiqFrequency;
import com.telsalio.timeiq.functors.util.Aggr;
import com.telsalio.timeiq.functors.util.CrossList;
import com.telsalio.timeiq.functors.util.Ctot;
import com.telsalio.timeiq.functors.util.Interp;
import com.telsalio.timeiq.functors.util.InterpMethod;
import com.telsalio.timeiq.functors.util.Merge;
import com.telsalio.timeiq.functors.util.MissingTreatment;
import com.telsalio.timeiq.functors.util.Overlay;
import com.telsalio.timeiq.functors.util.SortData;
import com.telsalio.timeiq.functors.util.SortDataInRange;
import com.telsalio.timeiq.functors.util.SortDirection;
import com.telsalio.timeiq.functors.util.SortIndex;
import com.telsalio.timeiq.functors.util.TimeScale;
import com.telsalio.timeiq.functors.util.Tot;
import com.telsalio.timeiq.functors.util.Which;
import com.telsalio.timeiq.testsupport.NativeLicence;

import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/** Interpolation, sorting and merging, overlays, frequency conversion, Which and Tot. */
public class UtilTest {

  private static RegularSeries gaps;   // 2000: 1 NA NA 4
  private static RegularSeries b;      // 2000: 2 3 6 4

  @BeforeClass
  public static void setUp() throws Exception {
    NativeLicence.pass();
    gaps = annual(2000, 1, Double.NaN, Double.NaN, 4);
    b = annual(2000, 2, 3, 6, 4);
  }

  @Test
  public void interpFillsGaps() throws Exception {
    // By default each gap repeats the value before it.
    assertEquals("2000: 1 1 1 4", dump(new Interp(gaps)));
    Interp linear = new Interp(gaps);
    linear.setMethod(InterpMethod.LINEAR);
    linear.setDefaultObserved(TiqObserved.END);
    // Linear steps from 1 to 4 over three periods add 1 each.
    assertEquals("2000: 1 2 3 4", dump(linear));
  }

  @Test
  public void geometricInterpFillsARangeInsideAGap() throws Exception {
    Interp geometric = new Interp(annual(2000, 1, Double.NaN, Double.NaN, 8));
    geometric.setMethod(InterpMethod.GEOMETRIC);
    geometric.setDefaultObserved(TiqObserved.END);
    long from = new TiqDate(2001).toInternal(), to = new TiqDate(2002).toInternal();
    // Geometric steps from 1 to 8 over three periods double each time, giving 2 then 4; index 1 of
    // the 2001 to 2002 window is 2002.
    assertEquals(4, geometric.getObservations(from, to).getValues().getDoubleArray()[1], 1e-9);
  }

  @Test
  public void sortDataAndMerge() throws Exception {
    SortData a = new SortData(annual(2000, 5, 1, 3));
    // The sorted result is indexed by position from 1, not by year.
    assertEquals("1: 1 3 5", dump(a));
    assertEquals("1: 2 3 4 6", dump(new SortData(b)));
    // the value both inputs hold is taken once and the result keeps the combined length
    assertEquals("1: 1 2 3 4 5 6 ND", dump(new Merge(new TiqView[] {a, new SortData(b)})));
  }

  @Test
  public void sortKeepsTheLastValueAndPadsPastTheEnd() throws Exception {
    SortDataInRange inRange = new SortDataInRange(annual(2000, 5, 1, 3));
    inRange.setMissingTreatment(MissingTreatment.OMIT);
    // Sorting within the range keeps the 2000 start.
    assertEquals("2000: 1 3 5", dump(inRange));
    // positions 5 and 6 of three values are padding
    assertEquals(-96, new SortData(annual(2000, 5, 1, 3)).getObservations(5, 6).getStatus(1));
    // SortIndex pads positions past its three values with the same -96 status as SortData.
    assertEquals(-96, new SortIndex(annual(2000, 5, 1, 3)).getObservations(5, 6).getStatus(1));
  }

  @Test
  public void copiesKeepTheSortOrder() throws Exception {
    RegularSeries s = annual(2000, 5, 1, 3);
    SortData down = new SortData(s);
    down.setSortDirection(SortDirection.DOWN);
    // The copy on s still sorts down: 5 3 1.
    assertEquals("1: 5 3 1", dump(down.copy(s)));
    SortDataInRange inRange = new SortDataInRange(s);
    inRange.setSortDirection(SortDirection.DOWN);
    assertEquals("2000: 5 3 1", dump(inRange.copy(s)));
  }

  @Test
  public void inputsWithoutValuesGiveResults() throws Exception {
    // Every input value is NA, and so is each result.
    assertEquals("2000: NA NA", dump(new Ctot(annual(2000, Double.NaN, Double.NaN))));
    IndexValueRange cases = new IndexValueRange(RegularCalendar.CASE, 1, 2);
    RegularSeries ab = new RegularSeries(cases, new String[] {"a", "b"}, new byte[2]);
    RegularSeries none = new RegularSeries(cases, new String[] {"q", "r"}, new byte[] {NA, NA});
    // The all-NA input contributes nothing; only a and b from the second input appear.
    assertEquals("1: a b", dump(new CrossList(new TiqView[] {none, ab})));
  }

  @Test
  public void overlayTakesTheFirstValuePresent() throws Exception {
    // In 2001 and 2002 gaps is NA, so b's 3 and 6 fill in; elsewhere gaps wins.
    assertEquals("2000: 1 3 6 4", dump(new Overlay(new TiqView[] {gaps, b})));
  }

  @Test
  public void timeScaleConvertsFrequency() throws Exception {
    RegularSeries m = monthly(2000, 1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13);
    TimeScale annualSum = new TimeScale(m, RegularCalendar.ANNUAL);
    annualSum.setDefaultObserved(TiqObserved.SUMMED);
    // 1 + ... + 12 = 78 for 2000; 2001 holds only January's 13.
    assertEquals("2000: 78 13", dump(annualSum));
    // averages weigh months by their days: July to September give 735 / 92
    TimeScale quarterAve = new TimeScale(m, RegularCalendar.QUARTERLY);
    quarterAve.setDefaultObserved(TiqObserved.AVERAGED);
    // The first quarter gives (31 * 1 + 29 * 2 + 31 * 3) / 91 = 2 in leap-year 2000, the fourth
    // gives 1012 / 92 = 11, and the 2001 quarter holds January alone.
    assertEquals("Jan2000: 2 5 7.989130434782608 11 13", dump(quarterAve));
    TimeScale quarterEnd = new TimeScale(annual(2000, 2, 3), RegularCalendar.QUARTERLY);
    quarterEnd.setDefaultObserved(TiqObserved.END);
    // END puts each year's value into each of its four quarters.
    assertEquals("Jan2000: 2 2 2 2 3 3 3 3", dump(quarterEnd));
  }

  @Test
  public void aggrSumsCaseValuesIntoTheirPeriods() throws Exception {
    // Jan 15 falls in January, while Feb 1 and Feb 20 share February.
    long[] days = {new TiqDate(2000, 1, 15).toInternal(), new TiqDate(2000, 2, 1).toInternal(),
        new TiqDate(2000, 2, 20).toInternal()};
    IndexValueRange cases = new IndexValueRange(RegularCalendar.CASE, 1, 3);
    RegularSeries dates = new RegularSeries(cases, days, new byte[3], RegularCalendar.DAILY);
    RegularSeries values = new RegularSeries(cases, new double[] {1, 2, 4}, new byte[3]);
    // January sums to 1 and February to 2 + 4 = 6.
    assertEquals("Jan2000: 1 6", dump(new Aggr(dates, values, RegularCalendar.MONTHLY, TiqObserved.SUMMED)));
  }

  @Test
  public void whichListsTheDatesOfTrueValues() throws Exception {
    RegularSeries flags = series(RegularCalendar.ANNUAL, new TiqDate(2000),
        new boolean[] {true, false, true, true}, new byte[] {0, 0, -64, 0});
    // The 2002 entry holds true, but status -64 marks it missing, so only 2000 and 2003 are
    // listed.
    assertEquals("1: 2000 2003", dump(new Which(flags)));
  }

  @Test
  public void totReducesBytheObservedMode() throws Exception {
    // By default the total is 2 + 3 + 6 + 4 = 15.
    assertEquals("15", scalar(new Tot(b)));
    Properties averaged = new Properties();
    averaged.put("defaultObserved", "averaged");
    // The averaged option gives 15 / 4 = 3.75.
    assertEquals("3.75", scalar(new Tot(b, averaged)));
  }
}
