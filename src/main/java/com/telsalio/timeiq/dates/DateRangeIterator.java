package com.telsalio.timeiq.dates;

final class DateRangeIterator implements CalendarIterator {
  
  int currentYear;

  int currentMonth;

  int currentDay;

  //reset after each call to advance
  int nextYear;

  int nextMonth;

  int nextDay;

  int limitYear;

  int limitMonth;

  int limitDay;

  private final SimpleCalendar calendar;

  // days per period: 15 when the calendar basis is 10, else 10
  int stepDays;

  public DateRangeIterator(
          final SimpleCalendar cal,
          final long startIndex,
          final long endIndex) {

    calendar = cal;
    // Zero means the next date has not been computed yet; computeNext() fills it in on demand.
    nextDay = 0;
    // The step also fixes how far getEndIndex() looks ahead of the start.
    stepDays = SimpleCalendar.basisOf(calendar) == 10 ? 15 : 10;

    currentYear = DateHelper.indexToYear(startIndex);
    currentMonth = DateHelper.indexToMonth(startIndex);
    currentDay = DateHelper.indexToDay(startIndex);

    // An end index of Long.MIN_VALUE means no limit: a negative limitDay makes
    // advance() always succeed. Unless RegularCalendar.lenient is set, the
    // remaining limit fields are left unset.
    if (endIndex == Long.MIN_VALUE) {
      limitDay = -1;
      if (!RegularCalendar.lenient) {
        return;
      }
    }

    limitYear = DateHelper.indexToYear(endIndex);
    limitMonth = DateHelper.indexToMonth(endIndex);
    limitDay = endIndex == Long.MIN_VALUE ? -1 : DateHelper.indexToDay(endIndex);

  }

  /*
   * Returns the current start index of this range iterator.
   */
  public long getStartIndex() {
    return DateHelper.ymdToIndexUnchecked(currentYear, currentMonth, currentDay);
  }

  /*
   * Returns the current end date of this range iterator (one period ahead of
   * the current start index).
   */
  public long getEndIndex() {
    // The computed next date is kept until advance(), so repeated calls give the same end and
    // advance() reuses it.
    computeNext();
    return DateHelper.ymdToIndexUnchecked(nextYear, nextMonth, nextDay);
  }

  /*
   * Advances the current start index to the next period. Returns true if the
   * current range is still within the limit range, false if not.
   */
  public boolean advance() {
    // compute next date:
    computeNext();
    // set next date to current date:
    currentDay = nextDay;
    currentMonth = nextMonth;
    currentYear = nextYear;
    // reset next date:
    nextDay = 0;
    // The limit is inclusive: a start that lands exactly on the limit date still returns true.
    return limitDay < 0 /* see constructor comment */
        || currentYear < limitYear
        || (currentYear == limitYear
        && (currentMonth < limitMonth
        || (currentMonth == limitMonth && currentDay <= limitDay)));
  }

  private void computeNext() {
    // A positive nextDay means the next date is already cached for the current date.
    if (nextDay > 0) {
      return;
    }
    // Any day past 30 rolls over to day 1 of the next month. With a step of 15, day 20 gives 35,
    // which becomes day 1 of the next month. With a step of 10, day 16 simply becomes 26.
    nextDay = currentDay + stepDays;
    nextMonth = currentMonth;
    nextYear = currentYear;
    if (nextDay > 30) {
      nextDay = 1;
      nextMonth++;
      if (nextMonth > 12) {
        nextMonth = 1;
        nextYear++;
      }
    }
  }

}
