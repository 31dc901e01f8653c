package com.telsalio.timeiq.functorsupport;

import static com.telsalio.timeiq.functors.TestSeries.dump;
import static com.telsalio.timeiq.functors.TestSeries.series;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.data.Attribute;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.TiqDate;
import com.telsalio.timeiq.functors.util.Any;
import com.telsalio.timeiq.testsupport.NativeLicence;

import org.junit.BeforeClass;
import org.junit.Test;

/** Calendar conforming of Any and copies of functors. */
public class FunctorSupportTest {

  @BeforeClass
  public static void setUp() {
    NativeLicence.pass();
  }

  /** A business-day series first and a daily one after it: all are read on the daily calendar. */
  @Test
  public void anyConformsEverySeriesToTheCommonCalendar() throws Exception {
    double n = Double.NaN;
    byte m = -64;
    // Mon 1 Jan .. Fri 12 Jan 2001: only 1 Jan present; daily: only Sat 6 and Sun 7 Jan present.
    TiqView business = series(RegularCalendar.BUSINESS, new TiqDate(2001, 1, 1),
        new double[] {1, n, n, n, n, n, n, n, n, n}, new byte[] {0, m, m, m, m, m, m, m, m, m});
    TiqView daily = series(RegularCalendar.DAILY, new TiqDate(2001, 1, 1),
        new double[] {n, n, n, n, n, 6, 7, n, n, n, n, n}, new byte[] {m, m, m, m, m, 0, 0, m, m, m, m, m});
    assertEquals("1: 1Jan2001 6Jan2001 7Jan2001", dump(new Any(new TiqView[] {business, daily})));
  }

  @Test
  public void copiesStandApart() throws Exception {
    assertNull(((Any) new Any().clone()).getTiqViews());

    Any original = new Any();
    original.setAttribute(new Attribute("UNITS", "bn"));
    Any copy = (Any) original.clone();
    copy.setAttribute(new Attribute("SCALE", Integer.valueOf(3)));
    assertNull(original.getAttribute("SCALE"));
    assertEquals("bn", copy.getAttribute("UNITS").getValue());
  }
}
