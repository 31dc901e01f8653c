package com.telsalio.timeiq.dates;

import com.telsalio.timeiq.IllegalArgumentUchkException;

public class GenericRange extends RequestRange {
  static final long serialVersionUID = 2;

  /**
   * @param start Beginning of the range.
   * @param end End of the range.
   * @exception IllegalArgumentUchkException if either of {@code start} or {@code end}
   * is an instance of DateRelativeRangeEnd.
   */
  public GenericRange(RangeEnd start, RangeEnd end) {
    super(start, end);
    // The super constructor must run first, so the type check comes after it. A date-relative end
    // is refused on either side, and when both sides are date-relative the message names start.
    if (start instanceof DateRelativeRangeEnd || end instanceof DateRelativeRangeEnd)
      throw new IllegalArgumentUchkException(
        this,
        "InvalidArgumentType",
        new Object[]{(start instanceof DateRelativeRangeEnd) ? "start" : "end", "DateRelativeRangeEnd"});
  }


  /**
   * @param startIndex Beginning of the range.
   * @param endIndex End of the range.
   */
  public GenericRange(long startIndex, long endIndex) {
    this(toStartRangeEnd(startIndex), toEndRangeEnd(endIndex));
  }


  private static RangeEnd toStartRangeEnd(long startIndex) {
    // The undefined marker, Long.MIN_VALUE + 1, is refused. Long.MIN_VALUE means an open end: a
    // zero-offset period-relative end that resolves to the case's own start.
    if (startIndex == -9223372036854775807L)
      throw new IllegalArgumentUchkException("GenericRange", "InvalidValue", new Object[]{"startIndex", "INDEX_UNDEFINED"});
    if (startIndex == Long.MIN_VALUE)
      return new PeriodRelativeRangeEnd(0, WhichEnd.START);
    return new AbsoluteRangeEnd(startIndex);
  }


  private static RangeEnd toEndRangeEnd(long endIndex) {
    if (endIndex == -9223372036854775807L)
      throw new IllegalArgumentUchkException("GenericRange", "InvalidValue", new Object[]{"endIndex", "INDEX_UNDEFINED"});
    // The end side uses the same mapping: Long.MIN_VALUE resolves to the case's own end.
    if (endIndex == Long.MIN_VALUE)
      return new PeriodRelativeRangeEnd(0, WhichEnd.END);
    return new AbsoluteRangeEnd(endIndex);
  }

  public boolean isCaseRange()  {  return true;  }

  public boolean isDateRange()  {  return true;  }
}
