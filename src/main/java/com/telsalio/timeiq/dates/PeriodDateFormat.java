/*
 * Reports the month of the shared calendar as a period number, either a quarter (period char 'q')
 * or a half-year (any other char), and turns a parsed period number back into the first month of
 * that period. The calendar and number format come from the parent format, so setting a date on
 * that calendar decides what format prints.
 */
package com.telsalio.timeiq.dates;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;

class PeriodDateFormat extends DateFormat {
  
  private TiqDateFormat parentFormat;

  private int monthsPerPeriod;

  private int digitCount;

  private boolean fixedWidth;

  private static final int MAX_DIGITS = 10;

  PeriodDateFormat(
          final TiqDateFormat parent,
          final char period,
          final int digits,
          final boolean fixed) {
    this.parentFormat = parent;
    this.monthsPerPeriod = period == 'q' ? 3 : 6;
    this.digitCount = digits;
    this.fixedWidth = fixed;
    calendar = parentFormat.getCalendar();
    numberFormat = parentFormat.getNumberFormat();
  }

  @Override
  public StringBuffer format(
          final Date date,
          final StringBuffer buf,
          final FieldPosition fp) {
    // Calendar.MONTH counts from zero, so for August (7) a quarter gives 7 / 3 + 1 = 3 and a
    // half-year gives 7 / 6 + 1 = 2.
    final int p = calendar.get(Calendar.MONTH) / monthsPerPeriod + 1;
    // The digit limits are set again on each call because parseMonth changes them on the same
    // number format.
    numberFormat.setMinimumIntegerDigits(digitCount);
    numberFormat.setMaximumIntegerDigits(MAX_DIGITS);
    buf.append(numberFormat.format(p));
    return buf;
  }

  @Override
  public Date parse(final String string, final ParsePosition pos) {
    return null;
  }

  public String parseMonth(final String string, final ParsePosition pos) {

    final int startPos = pos.getIndex();
    String sub = string;
    if (fixedWidth) {
      // With fixed width, the string is cut at startPos + digitCount, so at most digitCount
      // characters are read; it returns null when fewer remain.
      if (startPos + digitCount > string.length()) {
        return null;
      }
      sub = string.substring(0, startPos + digitCount);
    }

    final Number num = numberFormat.parse(sub, pos);
    if (num == null) {
      return null;
    }

    // This gives the first month of the period, counting from one: quarter 3 becomes (3 - 1) * 3 +
    // 1 = 7, printed as "07" with two minimum digits.
    final int p = (num.intValue() - 1) * monthsPerPeriod + 1;
    numberFormat.setMinimumIntegerDigits(2);
    numberFormat.setMaximumIntegerDigits(MAX_DIGITS);
    return numberFormat.format(p);

  }

}
