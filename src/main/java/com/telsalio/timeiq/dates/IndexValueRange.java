package com.telsalio.timeiq.dates;

import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.TiqConstants;

import java.util.AbstractList;

/** Range of date/time indexes of a regular calendar that is specifiable by setting the lengths of the
  * range, or the first and last indexes.
  * <p>
  * Think of it as an AbstractList implementation. */

public final class IndexValueRange extends AbstractList implements IndexValues, TiqConstants {
  static final long serialVersionUID = 2;

  /**
   * When periodCount is 0 the range is empty, and the getters report the undefined marker whatever
   * these fields hold.
   */
  private long firstIndex, lastIndex;
  private RegularCalendar calendar;

  private int periodCount;


/** Setting all field values. The single point of initializing the instances
  * (except the IndexValueRange(RegularCalendar) and copy constructors).
  * <p>
  * Indexes outside the calendar's range and ranges with too many periods are rejected. */

  void setBounds(RegularCalendar cal, long firstIndex, long lastIndex) throws RangeTooLargeChkException {
// Illegal values are rejected unconditionally.
    if (firstIndex == Long.MIN_VALUE)
      throw new IllegalArgumentUchkException(this, "InvalidValue", new Object[]{"firstIndex", DateHelper.indexToString(firstIndex, null)});
    if (lastIndex == Long.MIN_VALUE)
      throw new IllegalArgumentUchkException(this, "InvalidValue", new Object[]{"lastIndex", DateHelper.indexToString(lastIndex, null)});

    // The undefined marker skips both the check and the snapping. A defined first index moves to
    // the index returned by endsStrictlyAfter; if that overflows, the given value is kept.
    if (firstIndex != -9223372036854775807L) {
      if (firstIndex < cal.minIndex())
        throw new RangeTooLargeChkException(this, "FirstIndexTooSmall", null);

      try {
        firstIndex = cal.endsStrictlyAfter(firstIndex);
      }
      catch (DateOverflowUchkException exc) {}
    }

    // A defined last index is moved by startsBefore, and the given value is kept on overflow.
    if (lastIndex != -9223372036854775807L) {
      if (lastIndex > cal.maxIndex())
        throw new RangeTooLargeChkException(this, "LastIndexTooLarge", null);
      try {
        lastIndex = cal.startsBefore(lastIndex);
      }
      catch (DateOverflowUchkException exc) {}
    }

    // Bounds that cross after snapping give an empty range, not an error.
    if (firstIndex != -9223372036854775807L && lastIndex != -9223372036854775807L && firstIndex > lastIndex) {
      firstIndex = -9223372036854775807L;
      lastIndex = -9223372036854775807L;
    }

    // Fields are written only after every check passes, so an exception leaves the range
    // unchanged. Example: equal first and last give periodsBetween 0 and periodCount 1. Counts
    // above Integer.MAX_VALUE are refused because size() returns an int.
    if (firstIndex != -9223372036854775807L && lastIndex != -9223372036854775807L) {
      long pc = cal.periodsBetween(firstIndex, lastIndex) + 1;
      if (pc > Integer.MAX_VALUE)
        throw new RangeTooLargeChkException(this);
      periodCount = (int)pc;
      this.lastIndex = lastIndex;
      this.firstIndex = firstIndex;
      calendar = cal;
    }
    else {
      // With either bound undefined the range is empty. The defined bound is still stored, so a
      // later setter can complete the range.
      calendar = cal;
      this.firstIndex = firstIndex;
      this.lastIndex = lastIndex;
      periodCount = 0;
    }
  }


/** Create a range of given {@code calendar}, from {@code firstPeriod} to {@code lastPeriod}
  * identified as indexes.
  * <p>
  * The given date parameters must be within the definition range of the calendar. */

  public IndexValueRange(RegularCalendar calendar, long firstPeriod, long lastPeriod)
      throws RangeTooLargeChkException {
    setBounds(calendar, firstPeriod, lastPeriod);
  }


/** Create a range of given {@code calendar}, from {@code firstPeriod} to {@code lastPeriod}
  * identified as dates.
  * <p>
  * The given date parameters must be within the definition range of the calendar. */

  public IndexValueRange(RegularCalendar calendar, TiqDate firstPeriod, TiqDate lastPeriod)
      throws RangeTooLargeChkException {
    setBounds(calendar, firstPeriod.toInternal(), lastPeriod.toInternal());
  }


/** The requested range is empty. */

  public IndexValueRange(RegularCalendar calendar) {
    this.calendar = calendar;
    lastIndex = -9223372036854775807L;
    firstIndex = -9223372036854775807L;
    periodCount = 0;
  }


/** The requested range is the range of the given object, copied.
  * <p>
  * This constructor does not cause overflow. */

  public IndexValueRange(IndexValueRange indexValues) {
    firstIndex = indexValues.firstIndex;
    lastIndex = indexValues.lastIndex;
    calendar = indexValues.calendar;
    periodCount = indexValues.periodCount;
  }


  /** Set the first index to {@code firstPeriod}.
    */
  public void setFirstIndex(long firstPeriod) throws RangeTooLargeChkException {
    // modCount lets AbstractList iterators fail fast after the bounds change. On an empty range
    // lastIndex is the undefined marker, so setting only the first index keeps the range empty.
    modCount++;
    setBounds(calendar, firstPeriod, lastIndex);
  }


  /** Set the first index to {@code firstPeriod}.
    */
  public void setFirstIndex(TiqDate firstPeriod) throws RangeTooLargeChkException {
    setFirstIndex(firstPeriod.toInternal());
  }


  /** Set the last index to {@code lastPeriod}.
    */
  public void setLastIndex(long lastPeriod) throws RangeTooLargeChkException {
    modCount++;
    setBounds(calendar, firstIndex, lastPeriod);
  }


  /** Set the last index to {@code lastPeriod}.
    */
  public void setLastIndex(TiqDate lastPeriod) throws RangeTooLargeChkException {
    setLastIndex(lastPeriod.toInternal());
  }


  /** Set the last index from the first index and {@code periodLength}.
    * @throws DateOverflowChkException. */

  public void setPeriodsFromStart(int periodLength) throws DateOverflowChkException {
    modCount++;
    // A non-positive length empties the range.
    if (periodLength <= 0){
      lastIndex = -9223372036854775807L;
      firstIndex = -9223372036854775807L;
      periodCount = 0;
      return;
    }
    // The last index is periodLength - 1 periods after the first. For example, a length of 3 ends
    // two periods after firstIndex.
    lastIndex = calendar.periodsFrom(firstIndex, periodLength - 1L);
    periodCount = periodLength;
  }


  /** Set the first index from the last index and {@code periodLength}.
    * @throws DateOverflowChkException.
    */

  public void setPeriodsFromEnd(int periodLength) throws DateOverflowChkException {
    modCount++;
    if (periodLength <= 0){
      lastIndex = -9223372036854775807L;
      firstIndex = -9223372036854775807L;
      periodCount = 0;
      return;
    }
    // The first index lies periodLength - 1 periods before the last.
    firstIndex = calendar.periodsFrom(lastIndex, -periodLength + 1L);
    periodCount = periodLength;
  }

// Interface of AbstractList

  public long getLong(int index) {
    // A calendar overflow is reported as IndexOutOfBoundsException, so callers see the List
    // contract.
    if (index < 0 || index >= periodCount)
      throw new IndexOutOfBoundsException();
    try {
      return calendar.periodsFrom(firstIndex, index);
    }
    catch (DateOverflowChkException exc) {
      throw new IndexOutOfBoundsException();
    }
  }


/** Convert a date index value to an object of the same meaning. */

  public Object get(int index) {
    return new Long(getLong(index));
  }


/** The number of included indexes. */

  public int size() {
    return periodCount;
  }


/** Search for the given {@code element} within the periods of the range and return the position
  * if present; otherwise, returns -1. */

  public int indexOf(Object element) {
    if (!(element instanceof Long) || periodCount == 0)
      return -1;
    // The position is the period distance from the first index, for example 0 for firstIndex
    // itself. A negative result, or one at or past periodCount, means the element is not present.
    long i = calendar.periodsBetween(firstIndex, (Long)element);
    return i >= 0 && i < periodCount ? (int)i : -1;
  }


/** Search for the given {@code element} within the periods of the range and return the position
  * if present; otherwise, returns -1. */

  public int lastIndexOf(Object element) {
    if (!(element instanceof Long) || periodCount == 0)
      return -1;
    // Each period appears at most once, so the last position equals the first.
    long i = calendar.periodsBetween(firstIndex, (Long)element);
    return i >= 0 && i < periodCount ? (int)i : -1;
  }


  public Object first() { return new Long(getFirstIndex()); }


  public Object last() { return new Long(getLastIndex()); }

// Interface of IndexValues

/** The first of the specified indexes or INDEX_UNDEFINED if empty. */

  public long getFirstIndex() {
    if (periodCount == 0)
      return -9223372036854775807L;
    return firstIndex;
  }


/** The last of the specified indexes or INDEX_UNDEFINED if empty. */

  public long getLastIndex() {
    if (periodCount == 0)
      return -9223372036854775807L;
    return lastIndex;
  }


/** The included indexes, computed by the calendar. */

  public long[] getIndexes() {
    if (periodCount == 0)
      return new long[0];
    return calendar.getIndexes(firstIndex, lastIndex);
  }


/** The calendar which defines the meaning of the indexes. */

  public RegularCalendar getCalendar() {
    return calendar;
  }

// Override at Object

  public boolean equals(Object o) {
    return o instanceof IndexValueRange && equals((IndexValueRange)o);
  }

  public boolean equals(IndexValueRange v) {
    // periodCount follows from the bounds, so it is not compared.
    return calendar.equals(v.calendar) && firstIndex == v.firstIndex && lastIndex == v.lastIndex;
  }


/** Return a String in the format: {@code calendar.toString()}:
  * {@code "firstIndex - lastIndex"}. */

  public String toString() {
    return new StringBuffer().append(calendar).append(": ").append(calendar.indexToString(firstIndex))
        .append(" - ").append(calendar.indexToString(lastIndex)).toString();
  }

  public int hashCode() {
    // Only the calendar and firstIndex are used, and equal ranges share both. The high and low
    // halves of firstIndex are folded into an int.
    return calendar.hashCode() + (int)firstIndex + (int)(firstIndex >>> 32);
  }

// Override at Object

/* Returns a copy of this range. */
  public Object clone() { return new IndexValueRange(this); }
}
