package com.telsalio.timeiq.functors;

import com.telsalio.timeiq.RegularSeries;
import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.data.TiqValue;
import com.telsalio.timeiq.dates.IndexValueRange;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.TiqDate;

/** Builds small series for the functor tests and prints results compactly. */
public final class TestSeries {

  /** Status of a value given as NaN. */
  public static final byte NA = -64;

  private TestSeries() {
  }

  /** An annual double series from firstYear; NaN entries are missing (NA). */
  public static RegularSeries annual(int firstYear, double... values) throws Exception {
    byte[] statuses = new byte[values.length];
    for (int i = 0; i < values.length; i++) {
      statuses[i] = Double.isNaN(values[i]) ? NA : 0;
    }
    return series(RegularCalendar.ANNUAL, new TiqDate(firstYear), values, statuses);
  }

  /** A monthly double series starting with the given month. */
  public static RegularSeries monthly(int year, int month, double... values) throws Exception {
    return series(RegularCalendar.MONTHLY, new TiqDate(year, month), values, new byte[values.length]);
  }

  /** A series of any value array (double[], String[], boolean[], ...) on calendar. */
  public static RegularSeries series(RegularCalendar calendar, TiqDate first, Object values, byte[] statuses) throws Exception {
    long start = first.toInternal();
    long end = calendar.periodsFrom(start, statuses.length - 1);
    return new RegularSeries(new IndexValueRange(calendar, start, end), values, statuses);
  }

  /**
   * "first-date: v1 v2 ..." with missing values shown by status name and (nearly) whole doubles
   * as integers.
   */
  public static String dump(TiqView view) throws Exception {
    ObservationList list = view.getObservations();
    StringBuffer out = new StringBuffer();
    if (list.size() > 0) {
      out.append(list.getIndexesAsStrings()[0]).append(':');
    }
    for (int i = 0; i < list.size(); i++) {
      out.append(' ').append(text(list.getValue(i), list.getStatus(i)));
    }
    return out.toString();
  }

  /** The value of a scalar result, as dump shows one value. */
  public static String scalar(TiqView view) throws Exception {
    TiqValue value = view.getTiqValue();
    return text(value.getValue(), value.getStatus());
  }

  private static String text(Object value, byte status) {
    if (TiqHelper.isMissing(status)) {
      return TiqHelper.statusToString(status);
    }
    if (value instanceof Double || value instanceof Float) {
      double d = ((Number) value).doubleValue();
      return Math.abs(d - Math.rint(d)) < 1e-9 ? String.valueOf((long) Math.rint(d)) : String.valueOf(value);
    }
    return String.valueOf(value);
  }
}
