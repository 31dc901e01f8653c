/*
 * Tests RegularSeries and Scalar with the native licence granted first. The series tests start
 * from a monthly series over February to April 2001 with NC in March. They check reads by date, by
 * index and by any index inside a month, padding and trimming on writes, ranges that reach outside
 * the data, attribute copies and change events. The scalar test checks how each fixed type coerces
 * or refuses a written value.
 */
package com.telsalio.timeiq;

import com.telsalio.timeiq.data.Attribute;
import com.telsalio.timeiq.data.BadStatusCodeUchkException;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.dates.DateHelper;
import com.telsalio.timeiq.dates.IndexValueRange;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.TiqDate;
import com.telsalio.timeiq.dates.TiqFrequency;
import com.telsalio.timeiq.persistence.DateAlignmentChkException;
import com.telsalio.timeiq.testsupport.NativeLicence;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class SeriesTest implements TiqConstants {

  @BeforeClass
  public static void licence() {
    NativeLicence.pass();
  }

  /**
   * The index of the first day of month m of 2001, which is where that monthly period starts.
   */
  private static long month(int m) {
    return DateHelper.ymdToIndex(2001, m, 1);
  }

  private static RegularSeries febToApr() throws TiqCheckedException {
    return new RegularSeries(new IndexValueRange(RegularCalendar.MONTHLY, month(2), month(4)),
        new double[] {1, 2, 3}, new byte[] {0, STATUS_NC, 0});
  }

  @Test
  public void seriesStoresAndReturnsObservationsOverARange() throws TiqCheckedException {
    RegularSeries s = febToApr();
    final int[] changes = {0};
    // Counts change events; the one-element array lets the lambda update the count.
    s.addTiqViewChangeListener(e -> changes[0]++);
    assertEquals(TiqClass.REGULAR_SERIES, s.getTiqClass());
    assertEquals(TiqType.DOUBLE, s.getTiqType());
    assertEquals(TiqFrequency.MONTHLY, s.getFrequency());
    assertEquals(1.0, s.getObservation(new TiqDate(2001, 2, 1, TiqFrequency.MONTHLY)).getDoubleValue(), 0);
    assertEquals(STATUS_NC, s.getObservation(month(3)).getStatus());
    // Any index inside April, here the 17th, reads April's observation.
    assertEquals(3.0, s.getObservation(DateHelper.ymdToIndex(2001, 4, 17)).getDoubleValue(), 0);

    s.setObservation(month(6), 6.0);  // beyond the end: May is padded as ND
    assertEquals(month(6), s.getMaxIndex());
    assertEquals(STATUS_ND, s.getObservation(month(5)).getStatus());
    s.setObservation(new TiqDate(2001, 3, 1, TiqFrequency.MONTHLY), 2.5);
    assertEquals("[980985600000 1.0, 983404800000 2.5, 986083200000 3.0, 988675200000 ND, 991353600000 6.0]",
        s.getObservations().toString());
    // A range starting in January, before the data, comes back from January, with ND for that
    // month; position 2 is March, rewritten as 2.5.
    ObservationList part = s.getObservations(month(1), month(3));
    assertEquals(month(1), part.getFirstIndex());
    assertEquals(STATUS_ND, part.getStatus(0));
    assertEquals(2.5, part.getDoubleValue(2), 0);
    // The two writes, June with its padding and then March, made two change events; the reads made
    // none.
    assertEquals(2, changes[0]);

    s.setName("GDP");
    s.setAttribute(new Attribute("UNITS", "kg"));
    s.setAttribute(new Attribute("SCALE", Integer.valueOf(3)));
    assertEquals("kg", s.getAttribute("UNITS").getValue());
    // The copy takes only March to April and the UNITS attribute, and later changes to s leave the
    // copy's UNITS as it was.
    RegularSeries copy = (RegularSeries) s.getTiqObjectCopy(month(3), month(4), null, new String[] {"UNITS"});
    assertEquals("GDP", copy.getName());
    assertEquals(Arrays.asList("UNITS"), Arrays.asList(copy.getAttributes().getNames()));
    assertEquals(2, copy.size());
    s.deleteAttribute("UNITS");
    s.setAttribute(new Attribute("SCALE", null, STATUS_ND));  // ND deletes the attribute
    assertEquals(0, s.getAttributes().getNames().length);
    assertEquals("kg", copy.getAttribute("UNITS").getValue());
  }

  @Test
  public void scalarHoldsOneValueOfAFixedType() throws TiqCheckedException {
    Scalar d = new Scalar(Double.valueOf(4.25));
    assertEquals(TiqClass.SCALAR, d.getTiqClass());
    // An int written to a double scalar is stored as the double 7.0, and the type stays DOUBLE.
    d.setTiqValue(7);
    assertEquals(7.0, d.getTiqValue().getValue());
    assertEquals(TiqType.DOUBLE, d.getTiqType());
    d.setTiqValue(1.0, STATUS_NA);
    // NA stores NaN whatever value is passed, and hasData turns false.
    assertTrue(Double.isNaN((Double) d.getTiqValue().getValue()));
    assertFalse(d.hasData());
    Scalar i = new Scalar(Integer.valueOf(3));
    // An integer scalar drops the fraction of 4.9 and keeps 4.
    i.setTiqValue(4.9);
    assertEquals(4, i.getTiqValue().getValue());
    Scalar s = new Scalar("abc");
    s.setTiqValue("x", STATUS_NA);
    // An NA string scalar holds the empty string, not the "x" passed in.
    assertEquals("", s.getTiqValue().getValue());
    Scalar date = new Scalar(new TiqDate(2001, 3, 1, TiqFrequency.MONTHLY), RegularCalendar.MONTHLY);
    assertEquals("Mar2001", date.getTiqValue().getValue().toString());
    assertEquals(d, d.getTiqObjectCopy());

    assertThrows(ClassCastException.class, () -> d.setTiqValue("str"));
    assertThrows(ClassCastException.class, () -> new Scalar(Boolean.TRUE).setTiqValue(3));
    assertThrows(IllegalArgumentUchkException.class, () -> new Scalar(TiqType.DOUBLE, (byte) 0));
    // A daily date on the 5th does not start a monthly period, so a monthly date scalar rejects
    // it.
    assertThrows(DateAlignmentChkException.class,
        () -> new Scalar(new TiqDate(2001, 3, 5, TiqFrequency.DAILY), RegularCalendar.MONTHLY));
  }

  @Test
  public void missingPointsAndBadWritesAreHandledByTheRules() throws TiqCheckedException {
    RegularSeries s = febToApr();
    s.setObservation(month(1), 5.0, STATUS_ND);  // ND outside the range: nothing happens
    s.setObservation(month(4), 5.0, STATUS_ND);  // ND at the end is trimmed off
    // After the trim the series ends at March, whose NC status is kept.
    assertEquals("[980985600000 1.0, 983404800000 NC]", s.getObservations().toString());
    s.setObservation(month(3), 9.0, STATUS_NA);  // missing points carry the default value
    assertTrue(Double.isNaN(s.getObservation(month(3)).getDoubleValue()));
    // Reads past the end give ND without growing the series, and a range past the end still has
    // one entry per month.
    assertEquals(STATUS_ND, s.getObservation(month(12)).getStatus());
    assertEquals(3, s.getObservations(month(7), month(9)).size());

    // The 14th lies inside February but does not start it; writes need an index at a period start.
    assertThrows(DateAlignmentChkException.class, () -> s.setObservation(DateHelper.ymdToIndex(2001, 2, 14), 1.0));
    assertThrows(BadStatusCodeUchkException.class, () -> s.setObservation(month(5), 1.0, (byte) 5));
    assertThrows(ClassCastException.class, () -> s.setObservation(month(5), "x"));
    assertThrows(IllegalArgumentUchkException.class, () -> s.getObservation(INDEX_UNDEFINED));
    assertThrows(IllegalArgumentUchkException.class,
        () -> new RegularSeries(RegularCalendar.QUARTERLY, TiqType.STRING, TiqObserved.AVERAGED, null));
    // None of the refused writes changed the series.
    assertEquals("[980985600000 1.0, 983404800000 NA]", s.getObservations().toString());
  }

  @Test
  public void indexFarBeforeTheFirstIsMissing() throws TiqCheckedException {
    // first is large enough that 10000000000 - 4294967295 = 5705032705 is still a positive index.
    long first = 10000000000L;
    RegularSeries s = new RegularSeries(new IndexValueRange(RegularCalendar.MILLISECONDLY, first, first + 1),
        new double[] {1, 2}, new byte[] {0, 0});
    // 2^32 - 1 periods before the first: the offset must not wrap round to 1
    assertEquals(STATUS_ND, s.getObservation(first - 0xFFFFFFFFL).getStatus());
  }
}
