package com.telsalio.timeiq.dates;

public interface RangeEnd {

/** Gets the date or time index of the beginning or end of the case, based on the given
  * start and end indexes.
  * @param startIndex Index of beginning of case.
  * @param endIndex Index of end of case.
  * @param c The calendar instance used for date and time calculations.
  * @return The index of the beginning or end of this case.
  */

  long getIndex(long startIndex, long endIndex, RegularCalendar c);


/** Gets the date or time index of the beginning or end of this case.
  * @return The index of the beginning or end of this case; undefined for relative range ends.
  */

  long getIndex();


/** Is the object open for the case beginning?
  */
  boolean isOpenForStart();

/** Is the object open for the case ending?
  */
  boolean isOpenForEnd();


  boolean isStartRelative();

  boolean isEndRelative();

  /**
   * For the relative ends in this package this is always false. They need the three-argument
   * getIndex to yield an index.
   */
  boolean isAbsolute();


/** String representation for date ranges.
  */

  String toDateString();


/** String representation for case ranges; may be null. */

  String toCaseString();
}
