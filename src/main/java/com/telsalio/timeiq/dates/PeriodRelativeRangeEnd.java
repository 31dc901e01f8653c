package com.telsalio.timeiq.dates;

import java.io.Serializable;

/** The order of the affected periods is used to identify a period based on a period identified by a
  * reference date and any number of periods of a calendar.
  */

public final class PeriodRelativeRangeEnd implements RangeEnd, Serializable {
  static final long serialVersionUID = 2;

// The fields "offset", etc. do not conflict with getOffset() and so on because
// the whole class is immutable and none of the fields are exposed.

  private int offset;
  private int whichEnd;


  /**
   * The offset counts periods of the calendar passed to getIndex, so no frequency is stored.
   */
  public PeriodRelativeRangeEnd(int offset, WhichEnd whichEnd) {
      this.offset = offset;
      this.whichEnd = whichEnd.getCode();
  }

  public int getOffset() {
    return offset;
  }

  public WhichEnd getWhichEnd() {
    return WhichEnd.fromCode(whichEnd);
  }

  public long getIndex() {
    return -9223372036854775807L;
  }

  public long getIndex(long startIndex, long endIndex, RegularCalendar c) {
    try {
      // Code 0 is the start, and any other code the end. Only inward offsets move the reference:
      // offset 2 on a start gives periodsFrom(start, 2), and offset -3 on an end gives
      // periodsFrom(end, -3).
      switch (whichEnd) {
        case 0:
          // An undefined reference index yields Long.MIN_VALUE.
          if (startIndex == -9223372036854775807L)
            return Long.MIN_VALUE;
          if (offset <= 0)
            return startIndex;
          return c.periodsFrom(startIndex, offset);
        default:
          if (endIndex == -9223372036854775807L)
            return Long.MIN_VALUE;
          if (offset >= 0)
            return endIndex;
          return c.periodsFrom(endIndex, offset);
      }
    }
    catch (DateOverflowChkException exc) {
      // Overflow clamps a forward-moving start to maxIndex and a backward-moving end to minIndex.
      switch (whichEnd) {
        case 0:
          return c.maxIndex();
        default:
          return c.minIndex();
      }
    }
  }


/** Is the object open for the case beginning?
  * @return true if <i>offset</i> {@code <=} 0  and  this.getWhichEnd() == WhichEnd.START */

  public boolean isOpenForStart() {
    return whichEnd == 0  &&  offset <= 0;
  }

/** Is the object open for the case ending?
  * @return true if <i>offset</i> {@code >=} 0  and  this.getWhichEnd() == WhichEnd.END */

  public boolean isOpenForEnd() {
    return whichEnd == 1  &&  offset >= 0;
  }


  public boolean isStartRelative() {
    return whichEnd == 0;
  }

  public boolean isEndRelative() {
    return whichEnd == 1;
  }

  public boolean isAbsolute() {
    return false;
  }

  public String toString() {

    StringBuffer buf = new StringBuffer(50);
    if (offset > 0) {
      buf.append(offset).append(" observations after ");
    }
    if (offset < 0) {
      buf.append(-offset).append(" observations before ");
    }

    switch (whichEnd) {
      case 0: buf.append("beginning"); break;
      default: buf.append("end");
    }
    return buf.toString();
  }


  public String toDateString() {
    return toString();
  }


  /**
   * Unlike the date-relative end, this has a case string, which is the same text as the date
   * string.
   */
  public String toCaseString() { return toString(); }

  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    PeriodRelativeRangeEnd ref = (PeriodRelativeRangeEnd)o;

    return ref.offset == offset && ref.whichEnd == whichEnd;
  }

  public int hashCode() {
    // Example: offset 5 on the end, code 1, gives 5 + 31 = 36.
    return offset + 31*whichEnd;
  }
}
