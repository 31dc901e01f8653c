package com.telsalio.timeiq.dates;

import com.telsalio.timeiq.IllegalArgumentUchkException;

import java.io.Serializable;

/**
 * An immutable range end placed a number of frequency units from the start or end of a case. It
 * has no index of its own and only resolves against given start and end indexes.
 */
public final class DateRelativeRangeEnd implements RangeEnd, Serializable {
  static final long serialVersionUID = 2;

// The fields "offset", etc. do not conflict with getOffset() and so on because
// the whole class is immutable and none of the fields are exposed.

  private int offset;
  private int whichEnd;
  private int frequencyCode;


/** @exception IllegalArgumentUchkException <br> if the given frequency is not supported. */

  public DateRelativeRangeEnd(int offset, TiqFrequency frequency, WhichEnd whichEnd) {
    this.offset = offset;
    frequencyCode = frequency.getCode();
    // Frequency codes 0, 1, 8 and 10 are refused. The field is set before this check, but no
    // object is produced when it throws.
    switch (frequencyCode) {
      case 0:
      case 1: case 8: case 10:
        throw new IllegalArgumentUchkException(this, "InvalidFrequency", new Object[]{frequency.toString()});
    }
    this.whichEnd = whichEnd.getCode();
  }

  public int getOffset() {
    return offset;
  }

  public TiqFrequency getFrequency() {
    return TiqFrequency.fromCode(frequencyCode);
  }

  public WhichEnd getWhichEnd() {
    return WhichEnd.fromCode(whichEnd);
  }

  /**
   * A relative end has no fixed index, so this always returns the undefined marker, Long.MIN_VALUE
   * + 1.
   */
  public long getIndex() {
    return -9223372036854775807L;
  }

  public long getIndex(long startIndex, long endIndex, RegularCalendar c) {
    try {
      // Code 0 is the start, and any other code is handled as the end. Only offsets that point
      // into the case move it: a start moves forward for offset > 0, and an end moves back for
      // offset < 0. Any other offset returns the reference index unchanged.
      switch (whichEnd) {
        case 0:
          // An undefined reference index yields Long.MIN_VALUE, not the undefined marker.
          if (startIndex == -9223372036854775807L)
            return Long.MIN_VALUE;
          if (offset <= 0)
            return startIndex;
          return DateHelper.timeUnitsFrom(TiqFrequency.fromCode(frequencyCode), startIndex, offset);
        default:
          if (endIndex == -9223372036854775807L)
            return Long.MIN_VALUE;
          if (offset >= 0)
            return endIndex;
          return DateHelper.timeUnitsFrom(TiqFrequency.fromCode(frequencyCode), endIndex, offset);
      }
    }
    catch (DateOverflowChkException exc) {
      // Overflow clamps to the calendar limit in the direction of the move: a start moving forward
      // goes to maxIndex, and an end moving back goes to minIndex.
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
      buf.append(offset).append(' ');
      buf.append(TiqFrequency.fromCode(frequencyCode).unitsName()).append(" after ");
    }
    if (offset < 0) {
      buf.append(-offset).append(' ');
      buf.append(TiqFrequency.fromCode(frequencyCode).unitsName()).append(" before ");
    }

    switch (whichEnd) {
      case 0: buf.append("beginning"); break;
      default: buf.append("end");
    }
    return buf.toString();
  }


/** Implements RangeEnd. */

  public String toDateString() { return toString(); }


  public String toCaseString() { return null; }

  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    DateRelativeRangeEnd ref = (DateRelativeRangeEnd)o;
    return ref.offset == offset && ref.whichEnd == whichEnd  &&  ref.frequencyCode == frequencyCode;
  }

  public int hashCode() {
    // Example: offset 3, whichEnd 1 and frequencyCode 2 give 3 + 31 + 1922 = 1956.
    return offset + 31*whichEnd + 31*31*frequencyCode;
  }
}
