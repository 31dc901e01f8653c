/*
 * Holds a date-indexed series of typed values, each paired with a status byte, in one of two
 * layouts. An irregular list keeps a sorted LongList of date indexes beside the values. A regular
 * list keeps only a RegularCalendar plus start and end indexes, and position n maps to
 * calendar.periodsFrom(startIndex, n). Readers such as get, getIndex, getIndexes and the
 * date-conversion methods derive each date from whichever layout is present. Every setObservation
 * overload funnels through positionFor, which inserts into the index list or grows the calendar
 * range through extendRange, then writes the status and then the value. Values, statuses and, when
 * present, indexes must always stay the same length, since size() reads only the statuses.
 */
package com.telsalio.timeiq.data;

import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.TiqCheckedException;
import com.telsalio.timeiq.TiqConstants;
import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.UnsupportedOperationUchkException;
import com.telsalio.timeiq.dates.DateHelper;
import com.telsalio.timeiq.dates.DateOverflowChkException;
import com.telsalio.timeiq.dates.IndexValueRange;
import com.telsalio.timeiq.dates.IndexValues;
import com.telsalio.timeiq.dates.RangeTooLargeChkException;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.SimpleCalendar;
import com.telsalio.timeiq.dates.TiqDate;
import com.telsalio.timeiq.dates.TiqFrequency;
import com.telsalio.timeiq.persistence.DateAlignmentChkException;

import java.io.Serializable;
import java.text.Format;
import java.util.AbstractList;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.TimeZone;

/**
 * An ObservationList maintains a collection of dated observations with an
 * associated TiqType. Each observation has an associated status. The
 * observations in the collection are ordered by date index. The list is
 * either regular (backed by a calendar and a start/end index range) or
 * irregular (backed by an explicit list of date indexes).
 */
public final class ObservationList extends AbstractList
  implements Serializable, Cloneable, TiqConstants {

  static final long serialVersionUID = 2L;

  // Irregular lists keep their date indexes here; null for regular lists
  private LongList indexes = null;

  // Set for regular lists only
  private RegularCalendar calendar = null;

  /**
   * Used only when calendar is set; both endpoints are calendar-aligned, and an empty regular list
   * holds -9223372036854775807L in both, the same value getFirstIndex and getLastIndex return when
   * empty.
   */
  private long startIndex;                // first date index in values
  private long endIndex;                  // last date index in values

  /**
   * Parallel to statuses position by position; its element type is what getTiqType reports and
   * what checkElementType enforces on writes.
   */
  private ArrayAdapter values;

  /**
   * Its length defines size(); where TiqHelper.isMissing accepts a status, the value slot at that
   * position holds TiqHelper.defaultValue rather than a caller value.
   */
  private ByteList statuses;

  /**
   * Stored as a code and turned back into a TiqFrequency by fromCode on each use; regular lists
   * take it from the calendar, and several methods test it directly against 0 and 1.
   */
  private int frequencyCode;

  /**
   * Selectors for getIndexesAsStrings: BEGINNING formats each index as is, END formats the end of
   * each period.
   */
  public static final int BEGINNING = 0, END = 1;

  // CONSTRUCTORS

  /**
   * Creates an observation list with explicit date indexes.
   *
   * @param indexArray  date indexes
   * @param values  observation values
   * @param statuses  status codes
   * @param freq  frequency of the list
   */

  public ObservationList (long[] indexArray, ArrayAdapter values, byte[] statuses, TiqFrequency freq) {
    // Wraps the arrays in list objects; the constructor below does all validation.
    this(new LongList(indexArray), values, new ByteList(statuses), freq);
  }


  /**
   * Creates an observation list with explicit date indexes.
   *
   * @param indexes long-valued list of indexes
   * @param values  observation values
   * @param statuses  byte-valued list of status codes
   * @param freq  frequency of the list
   */

  public ObservationList (LongList indexes, ArrayAdapter values, ByteList statuses, TiqFrequency freq) {
    // All three lists must have equal length; the exception carries both sizes so the mismatch can
    // be reported.
    if (values.size() != indexes.size())
      throw new IllegalArgumentUchkException(this, "SizesDoNotMatch",
                                             new Object[]{"valueArray", new Integer(values.size()),
                                             "indexArray", new Integer(indexes.size())});
    if (statuses.size() != indexes.size())
      throw new IllegalArgumentUchkException(this, "SizesDoNotMatch",
                                             new Object[]{"statusArray", new Integer(statuses.size()),
                                             "indexArray", new Integer(indexes.size())});

    // Only the first and last indexes are checked against the two reserved values; callers must
    // supply indexes in ascending order, because getObservation, positionFor and deleteObservation
    // binary-search this list.
    if (indexes.size() > 0) {
      if (indexes.getLong(0) == -9223372036854775807L || indexes.getLong(0) == Long.MIN_VALUE)
        throw new IllegalArgumentUchkException(this, "InvalidValue",
                                               new Object[]{"indexArray[0]", DateHelper.indexToString(indexes.getLong(0), null)});
      int last = indexes.size() - 1;
      // last != 0 skips checking the same single element twice.
      if (last != 0 && (indexes.getLong(last) == -9223372036854775807L || indexes.getLong(last) == Long.MIN_VALUE))
        throw new IllegalArgumentUchkException(this, "InvalidValue",
                                               new Object[]{"indexArray[" + last + "]", DateHelper.indexToString(indexes.getLong(last), null)});
    }

    // An irregular list leaves calendar null, so startIndex and endIndex stay unused for its whole
    // life.
    frequencyCode = freq.getCode();
    this.values = values;
    this.statuses = statuses;
    // The list objects are kept rather than copied, so later inserts and removals by positionFor
    // and deleteObservation change the very LongList, ArrayAdapter and ByteList the caller passed.
    this.indexes = indexes;
  }


  /**
   * Creates a regular list with short form status codes.
   *  startIndex and endIndex are in terms of cal.getFrequency().
   *
   * @param cal target calendar
   * @param startIndex  startIndex in terms of cal.getFrequency()
   * @param endIndex  endIndex in terms of cal.getFrequency()
   * @param values  observation values
   * @param statArray  short form byte-encoded status codes
   */

  public ObservationList (RegularCalendar cal, long startIndex, long endIndex,
                          ArrayAdapter values, byte[] statArray) {
    // Wraps the status array; the ByteList constructor below checks its length against the aligned
    // range.
    this(cal, startIndex, endIndex, values, new ByteList(statArray));
  }


  /**
   * Creates a regular list.
   *  startIndex and endIndex are in terms of cal.getFrequency().
   *
   * @param cal target calendar
   * @param startIndex  startIndex in terms of cal.getFrequency()
   * @param endIndex  endIndex in terms of cal.getFrequency()
   * @param values  observation values
   * @param statuses  status codes
   */

  public ObservationList (RegularCalendar cal, long startIndex, long endIndex,
                          ArrayAdapter values, ByteList statuses) {
    // Number of calendar periods from the aligned start to the aligned end, inclusive; values and
    // statuses must match it exactly.
    long length;
    checkRange: {
      // Either endpoint equal to -9223372036854775807L means an empty list: both endpoints are
      // forced to that value and the expected length is 0.
      if (startIndex == -9223372036854775807L || endIndex == -9223372036854775807L) {
        length = 0L;
        startIndex = -9223372036854775807L;
        endIndex = -9223372036854775807L;
        if (!ArrayAdapter.checkPending)
          break checkRange;
        TiqCheckedException.reportingEnabled = !TiqCheckedException.reportingEnabled;
      }
      // Long.MIN_VALUE is never accepted as an endpoint.
      if (startIndex == Long.MIN_VALUE)
        throw new IllegalArgumentUchkException(this, "InvalidValue",
                                               new Object[]{"startIndex", DateHelper.indexToString(startIndex, null)});
      if (endIndex == Long.MIN_VALUE)
        throw new IllegalArgumentUchkException(this, "InvalidValue",
                                               new Object[]{"endIndex", DateHelper.indexToString(endIndex, null)});
      // The raw endpoints are first aligned to the calendar by endsStrictlyAfter and startsBefore,
      // so the arrays must be sized for the aligned range; for example, if periodsBetween returns
      // 11 for the aligned endpoints, length is 12.
      startIndex = cal.endsStrictlyAfter(startIndex);
      endIndex = cal.startsBefore(endIndex);
      length = cal.periodsBetween(startIndex, endIndex) + 1;
    }

    if (values.size() != length)
      throw new IllegalArgumentUchkException(this, "SizesDoNotMatch",
                                             new Object[]{"valueArray", new Integer(values.size()),
                                             "index range", new Long(length)});
    if (statuses.size() != length)
      throw new IllegalArgumentUchkException(this, "SizesDoNotMatch",
                                             new Object[]{"statusArray", new Integer(statuses.size()),
                                             "index range", new Long(length)});

    // Endpoints are stored in aligned form, so getFirstIndex and getLastIndex return
    // calendar-aligned indexes.
    this.calendar = cal;
    this.startIndex = startIndex;
    this.endIndex = endIndex;
    this.values = values;
    this.statuses = statuses;

    // Frequency comes from the calendar; there is no separate frequency parameter to disagree with
    // it.
    frequencyCode = cal.getFrequency().getCode();
  }


  /**
   * Builds an empty irregular list. The value list is made with TiqFrequency.MILLISECONDLY
   * whatever freq is, so getValueFrequency and getFrequency can differ.
   */
  public ObservationList (TiqType type, TiqFrequency freq) {
    this.values = ArrayAdapter.makeList(this, 0, type, TiqFrequency.MILLISECONDLY);
    this.indexes = new LongList(new long[0]);
    this.statuses = new ByteList(new byte[0]);
    frequencyCode = freq.getCode();
  }

  /**
   * Builds an empty regular list: indexes stay null and both endpoints hold the empty marker, so
   * the first write takes extendRange's size-0 branch.
   */
  public ObservationList (TiqType type, RegularCalendar cal) {
    this.values = ArrayAdapter.makeList(this, 0, type, TiqFrequency.MILLISECONDLY);
    this.statuses = new ByteList(new byte[0]);
    this.calendar = cal;
    this.startIndex = -9223372036854775807L;
    this.endIndex = -9223372036854775807L;
    frequencyCode = cal.getFrequency().getCode();
  }


  /**
   * Deep-copies the value, status and index lists while sharing the calendar; super.clone cannot
   * fail here because the class implements Cloneable.
   */
  public Object clone() {
    ObservationList s;
    try {
      s = (ObservationList) super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new InternalErrorUchkException(this, "UnexpectedException", new Object[]{e.toString()});
    }
    // Without these copies, the clone and the original would share storage, and setObservation on
    // one would change the other.
    s.values = (ArrayAdapter) values.clone();
    s.statuses = (ByteList) statuses.clone();
    if (indexes != null)
      s.indexes = (LongList) indexes.clone();
    return s;
  }


  // METHODS
  public ObservationList extract (int fromIdx, int toIdx) {
    ArrayAdapter values = this.values.extract(fromIdx, toIdx);
    ByteList statuses = (ByteList) this.statuses.extract(fromIdx, toIdx);

    if (calendar == null) {
      LongList indexes = (LongList) this.indexes.extract(fromIdx, toIdx);
      return new ObservationList(indexes, values, statuses, getFrequency());
    }
    else {
      try {
        // An overflow while computing the endpoints is rethrown unchecked, since positions inside
        // the list should map to valid dates.
        return new ObservationList(calendar, calendar.periodsFrom(startIndex, fromIdx),
                                   calendar.periodsFrom(startIndex, toIdx - 1), values, statuses);
      }
      catch (DateOverflowChkException e) {
        throw new InternalErrorUchkException(this, "UnexpectedException", new Object[]{e.toString()});
      }
    }
  }

  //// AbstractList methods

  /**
   * Returns the observation at the specified position.
   *
   * @param index  index of the element to return; must be between 0
   *                  and size()-1 inclusive
   * @return the specified element as an Observation
   *
   * @undoc
   */

  public Object get (int index) {
    // Each call builds a new Observation; the irregular layout reads the stored date index, while
    // the regular layout computes it from the position.
    if (indexes != null)
      return new Observation(indexes.getLong(index), values.get(index), statuses.getByte(index));
    else {
      Object value = values.get(index);
      try {
        // An overflow in periodsFrom surfaces as IndexOutOfBoundsException, the same exception an
        // out-of-range position gives.
        return new Observation(calendar.periodsFrom(startIndex, index), value, statuses.getByte(index));
      }
      catch (DateOverflowChkException e) {
        throw new IndexOutOfBoundsException();
      }
    }
  }

  /**
   * Statuses define the length; the other lists are kept equal to it by every mutator.
   */
  public int size() {
    return statuses.size();
  }


  public TiqFrequency getFrequency() {
    return TiqFrequency.fromCode(frequencyCode);
  }

  /**
   * Frequency recorded on the value list, which can differ from getFrequency, for example in lists
   * built by the two empty-list constructors.
   */
  public TiqFrequency getValueFrequency() {
    return values.getFrequency();
  }


  public RegularCalendar getCalendar() {
    return calendar;
  }


  /**
   * Looks up by date index, not position. In a regular list the index must fall inside a calendar
   * period and its position is periodsBetween(first index, index); an index 3 periods after the
   * first gives position 3, and it is found only if size() > 3. Otherwise NoSuchElementException
   * is thrown.
   */
  public final Observation getObservation (long index) {
    int i;
    if (index == -9223372036854775807L || index == Long.MIN_VALUE)
      throw new IllegalArgumentUchkException(this, "InvalidValue",
                                             new Object[]{"index", DateHelper.indexToString(index, null)});
    if (calendar != null) {
      if (!calendar.inAPeriod(index))
        throw new NoSuchElementException();

      long j;
      // An empty list forces j to -1 so the lookup fails without measuring periods from the empty
      // marker.
      if (size() == 0) {
        j = -1;
        if (ArrayAdapter.checkPending) {
          j = calendar.periodsBetween(getFirstIndex(), index);
        }
      }
      else
        j = calendar.periodsBetween(getFirstIndex(), index);

      if (j < 0 || j >= size())
        throw new NoSuchElementException();

      if (!ArrayAdapter.checkPending)
        return (Observation) get((int) j);
    }
    // Irregular path: a negative binarySearch result means the date is absent.
    i = indexes.binarySearch(index);
    if (i < 0)
      throw new NoSuchElementException();

    return (Observation) get(i);
  }

  public final Observation getObservation (TiqDate d) {
    // frequency code 1 is CASE
    if (frequencyCode == 1)
      throw new UnsupportedOperationUchkException(this, "UnsupportedFreq",
                                                  new Object[]{"CASE", "getObservation(TiqDate)"});
    // The date is reduced to its internal long index and resolved like any other date index.
    return getObservation(d.toInternal());
  }


  /**
   * Returns an observation that represents the value at the requested position
   *  in this observation list.
   *
   * @param index  element number (not date index!)
   */
  public Observation getObservation (int index) {
    // Takes a position, not a date. Java picks this overload for an int argument and
    // getObservation(long) for a long, so a date index held in an int would be read as a position.
    return (Observation) this.get(index);
  }

  public TiqValue getTiqValue(int n) {
    // Pairs the raw value with its status; no date is computed.
    return new TiqValue(values.get(n), statuses.getByte(n));
  }


  /**
   * The irregular path relies on LongList for bounds. The regular path checks bounds itself
   * because periodsFrom would still compute a date for a position past the end.
   */
  public long getIndex (int n) {
    if (indexes != null)
      return indexes.getLong(n);
    if (n < 0 || n >= size())
      throw new IndexOutOfBoundsException();
    try {
      return calendar.periodsFrom(startIndex, n);
    }
    catch (DateOverflowChkException e) {
      throw new IndexOutOfBoundsException();
    }
  }


  /**
   * Returns the observation value of the requested observation.
   * Note that no indication of missing data or status is given.
   *
   * @param index element number (not date index!)
   * @return  the stored value at this position
   */

   public Object getValue (int index) {
    // For a position whose status is missing, this returns the default value the setters wrote,
    // not a caller value.
    return values.get(index);
  }

  /**
   * The typed getters delegate to the value list, which decides how a stored value of another
   * TiqType is handled.
   */
  public byte getByteValue (int n) {
    return values.getByte(n);
  }

  public short getShortValue (int n) {
    return values.getShort(n);
  }

  public int getIntValue (int n) {
    return values.getInt(n);
  }

  public long getLongValue (int n) {
    return values.getLong(n);
  }

  public float getFloatValue (int n) {
    return values.getFloat(n);
  }

  public double getDoubleValue (int n) {
    return values.getDouble(n);
  }

  public boolean getBooleanValue (int n) {
    return values.getBoolean(n);
  }

  /**
   * Returns a status byte for the observation in this
   *  list that uses the requested index.
   *
   * @param index element number (not date index!)
   */

  public byte getStatus (int index) {
    return statuses.getByte(index);
  }


  /**
   * Returns -9223372036854775807L when empty in both layouts, matching the empty marker that
   * regular lists store.
   */
  public long getFirstIndex () {
    if (size() == 0)
      return -9223372036854775807L;
    else {
      if (indexes == null)
        return startIndex;
      else
        return indexes.getLong(0);
    }
  }

  public long getLastIndex () {
    if (size() == 0)
      return -9223372036854775807L;
    else {
      if (indexes == null)
        return endIndex;
      else
        return indexes.getLong(indexes.size() - 1);
    }
  }


  /**
   * Returns an iterator over the date indexes of this observation
   * list.
   */

  public PrimitiveIterator indexIterator() {
    // Empty lists get an iterator bound to this list; regular lists iterate the calendar from
    // startIndex to endIndex; irregular lists walk the stored indexes.
    if (size() == 0)
      return new EmptyObservationIterator(this);
    else {
      return calendar != null ? calendar.indexIterator(startIndex, endIndex) :
                                new ObservationListIterator(this);
    }
  }

  // Returns the underlying index list, or a temporary one built from the index range
  public LongList getIndexList () {
    // For a regular list this is a new list built on every call, so changing it does not affect
    // the observations; for an irregular list it is the live index list, and any change must keep
    // it in step with values and statuses.
    return indexes != null ? indexes :
                             new LongList(getIndexes());
  }

  /**
   * Returns the date indexes of the observations as an array of longs.
   *
   * @return array of date indexes
   */

  public long[] getIndexes () {
    // Regular lists generate the dates from the calendar range; irregular lists copy them out of
    // the index list.
    if (size() == 0)
      return new long [0];
    else
      return indexes != null ? indexes.getLongArray() : calendar.getIndexes(startIndex, endIndex);
  }

  public String[] getIndexesAsStrings() {
    // Passes a null format string and selects BEGINNING.
    return getIndexesAsStrings((String) null);
  }

  /**
   * Returns the date indexes of this observation list as an array of
   *  strings. The time interval used is the beginning, and the format
   *  used is dependent on the index frequency.
   *
   * @return array of formatted date indexes
   *
   * @see SimpleCalendar
   */

  public String[] getIndexesAsStrings (String formatString) {
    return getIndexesAsStrings(formatString, BEGINNING);
  }

  public String[] getIndexesAsStrings (String formatString, int beginningOrEnd) {
    return getIndexesAsStrings(formatString, beginningOrEnd, null);
  }

  public String[] getIndexesAsStrings (String formatString, int beginningOrEnd, RegularCalendar start) {
    return getIndexesAsStrings(formatString, beginningOrEnd, start, null);
  }

  /**
   * The loops take exactly one index from the iterator per status, so the iterator and size() must
   * describe the same elements. BEGINNING formats each index directly, END formats
   * cal.endDateOfPeriod of it with the optional start and end calendars, and any other selector
   * throws WhichEnd.
   */
  public String[] getIndexesAsStrings (String formatString, int beginningOrEnd, RegularCalendar start, RegularCalendar end) {
    // frequency code 0 is UNDEFINED
    if (frequencyCode == 0)
      throw new UnsupportedOperationUchkException(this, "UnsupportedFreq",
                                                  new Object[]{"UNDEFINED", "getIndexesAsStrings"});

    // The format depends on the list frequency together with the optional pattern string.
    Format format = DateHelper.getFormat(TiqFrequency.fromCode(frequencyCode), formatString);

    String[] stringArray = new String [statuses.size()];
    PrimitiveIterator iter = indexIterator();

    if (beginningOrEnd == BEGINNING) {
      for (int i = 0; ; i++) {
        if (i >= statuses.size())
          return stringArray;
        stringArray[i] = DateHelper.indexToString(iter.nextLong(), format);
        if (ArrayAdapter.checkPending)
          break;
      }
    }

    if (beginningOrEnd == END) {
      // Irregular lists have no calendar, so a SimpleCalendar at the list frequency supplies
      // period ends.
      RegularCalendar cal = calendar != null ? calendar : new SimpleCalendar(TiqFrequency.fromCode(frequencyCode));

      for (int i = 0; ; i++) {
        if (i >= statuses.size())
          return stringArray;
        stringArray[i] = DateHelper.indexToString(cal.endDateOfPeriod(iter.nextLong(), start, end), format);
        if (ArrayAdapter.checkPending)
          break;
      }
    }

    // Reached only when beginningOrEnd is neither BEGINNING nor END.
    throw new IllegalArgumentUchkException(this, "WhichEnd", null);
  }


  /**
   * Returns the TiqDate[] array of dates that represent index values
   * for this observation list. Exception thrown if frequency
   * is <CODE>TiqFrequency.CASE</CODE> or <CODE>TiqFrequency.UNDEFINED</CODE>
   * (i.e. irregular).
   *
   * @see #getIndexesAsJavaDates(TimeZone)
   */

  public TiqDate[] getIndexesAsDates () {
    // Codes 1 and 0 are rejected because their indexes do not convert to calendar dates here.
    if (frequencyCode == 1 || frequencyCode == 0)
      throw new UnsupportedOperationUchkException(this, "UnsupportedFreq",
                                                  new Object[]{TiqFrequency.fromCode(frequencyCode).toString(),
                                                  "getIndexesAsDates"});

    TiqFrequency freq = TiqFrequency.fromCode(frequencyCode);
    TiqDate[] date = new TiqDate [size()];

    // The irregular path returns from inside the loop once every slot is filled, so it never
    // reaches the calendar path, which would fail with no calendar.
    if (indexes != null) {
      for (int i = 0; ; i++) {
        if (i >= date.length)
          return date;
        date[i] = new TiqDate(indexes.getLong(i), freq);
        if (ArrayAdapter.checkPending)
          break;
      }
    }

    try {
      for (int i = 0; i < date.length; i++) {
        // Regular path: each date is recomputed as position i periods after startIndex.
        date[i] = new TiqDate(calendar.periodsFrom(startIndex, i), freq);
        if (ArrayAdapter.checkPending)
          break;
      }
    }
    catch (DateOverflowChkException e) {
      throw new InternalErrorUchkException(this, "UnexpectedException", new Object[]{e.toString()});
    }

    return date;
  }

  public Date[] getIndexesAsJavaDates () {
    return getIndexesAsJavaDates(null);
  }

  public Date[] getIndexesAsJavaDates (TimeZone tz) {
    // Same frequency rule as getIndexesAsDates; a null time zone falls back to the JVM default.
    if (frequencyCode == 1 || frequencyCode == 0)
      throw new UnsupportedOperationUchkException(this, "UnsupportedFreq",
                                                  new Object[]{TiqFrequency.fromCode(frequencyCode).toString(),
                                                  "getIndexesAsJavaDates"});

    if (tz == null)
      tz = TimeZone.getDefault();

    Date[] date = new Date [size()];

    if (indexes != null) {
      for (int i = 0; ; i++) {
        if (i >= date.length)
          return date;
        date[i] = DateHelper.indexToJavaDate(indexes.getLong(i), tz);
        if (ArrayAdapter.checkPending)
          break;
      }
    }

    try {
      for (int i = 0; i < date.length; i++) {
        date[i] = DateHelper.indexToJavaDate(calendar.periodsFrom(startIndex, i), tz);
        if (ArrayAdapter.checkPending)
          break;
      }
    }
    catch (DateOverflowChkException e) {
      throw new InternalErrorUchkException(this, "UnexpectedException", new Object[]{e.toString()});
    }

    return date;
  }


  /**
   * Returns the values of this observation list as an ArrayAdapter.
   *
   * @see ArrayAdapter
   * @see #getTiqType
   */

  public ArrayAdapter getValues () {
    // Returns the live value list, the same object as getValueList; any resize through it must be
    // matched on the statuses and, for regular lists, followed by adjustLastIndex.
    return values;
  }

  public ArrayAdapter getValueList () {
    return values;
  }

  /**
   * Returns the status values of this observation list as a byte array.
   *
   * @return byte array of numeric status values
   */

  public byte[] getStatuses() {
    // Returns the statuses as a byte array, while getStatusList returns the live ByteList.
    return statuses.getByteArray();
  }

  public ByteList getStatusList () {
    return statuses;
  }


   public TiqType getTiqType() {
    return values.getTiqType();
  }


  /**
   * Recomputes endIndex from startIndex and the current length after values and statuses were
   * resized through their live lists. Start P with 5 elements gives endIndex = periodsFrom(P, 4);
   * length 0 resets both endpoints to the empty marker. Only regular lists qualify.
   */
  public void adjustLastIndex() {
    if (calendar == null)
      throw new UnsupportedOperationUchkException(this, "Irregular", null);
    if (values.size() != statuses.size())
      throw new InternalErrorUchkException(this, "AlgorithmConsistency", null);
    if (statuses.size() == 0) {
      startIndex = -9223372036854775807L;
      endIndex = -9223372036854775807L;
      if (!ArrayAdapter.checkPending)
        return;
    }
    try {
      endIndex = calendar.periodsFrom(startIndex, statuses.size() - 1);
    }
    catch (DateOverflowChkException e) {
      throw new InternalErrorUchkException(this, "UnexpectedException", new Object[]{e.toString()});
    }
  }


  // Returns the position for the date index, inserting or extending storage as needed
  private int positionFor (long index) throws RangeTooLargeChkException, DateAlignmentChkException {
    // Both reserved index values are rejected before any storage changes.
    if (index == -9223372036854775807L || index == Long.MIN_VALUE)
      throw new IllegalArgumentUchkException(this, "InvalidValue",
                                             new Object[]{"index", DateHelper.indexToString(index, null)});

    int i;
    if (calendar == null) {
      // Irregular path: a hit returns the existing position. A miss turns the binarySearch result
      // into the insertion point; for indexes [10, 20, 30] and index 25 the result -3 gives i = 2.
      i = indexes.binarySearch(index);
      if (i >= 0)
        return i;
      else {
        i = -i - 1;
        int origSize = indexes.size();
        // All three lists are grown before shifting so the copy targets exist; the value and
        // status slots at i keep their old contents until the caller overwrites them.
        indexes.setSize(origSize + 1);
        values.setSize(origSize + 1);
        statuses.setSize(origSize + 1);
        // When i equals origSize the new index is appended, and no shift is needed.
        if (i < origSize) {
          ArrayAdapter.copy(indexes, i, indexes, i + 1, origSize - i);
          ArrayAdapter.copy(values, i, values, i + 1, origSize - i);
          ArrayAdapter.copy(statuses, i, statuses, i + 1, origSize - i);
        }
        indexes.set(i, index);
        return i;
      }
    }
    else {
      // A regular list accepts only calendar-aligned indexes; it grows to cover the index, then
      // reads the position from the possibly earlier startIndex.
      if (!calendar.aligns(index))
        throw new DateAlignmentChkException(this, "",
                                            new Object[]{RegularCalendar.MILLISECONDLY.indexToString(index)});

      extendRange(index, index);
      return (int) calendar.periodsBetween(startIndex, index);
    }
  }


  // Grows a regular list so that it covers [newStartIndex, newEndIndex]; new slots get status -96
  private void extendRange (long newStartIndex, long newEndIndex) throws RangeTooLargeChkException {

    // An inverted range asks for nothing and changes nothing.
    if (newEndIndex < newStartIndex)
      return;

    int origValuesSize = size();

    // If first observation, adjust endpoints to new
    if (origValuesSize == 0) {
      // The first write sets the range to exactly the requested span, and every status in it is
      // set to -96.
      long numPeriods = calendar.periodsBetween(newStartIndex, newEndIndex) + 1;
      if (numPeriods > Integer.MAX_VALUE)
        throw new RangeTooLargeChkException(this);
      int newValueListSize = (int) numPeriods;

      startIndex = newStartIndex;
      endIndex   = newEndIndex;
      values.setSize(newValueListSize);
      statuses.setSize(newValueListSize);
      statuses.set(0, newValueListSize, -96);
      if (!ArrayAdapter.checkPending)
        return;
    }

    int leftPad = 0;

    long observationsStartIndex = startIndex;
    long observationsEndIndex   = endIndex;

    // A range already covered changes nothing, which is why deleteObservation's call through
    // setObservation cannot grow the list.
    if (newStartIndex >= observationsStartIndex && newEndIndex <= observationsEndIndex)
      return;

    // leftPad counts the new slots at the front; an old start of P+3 and a new start of P give
    // leftPad 3.
    if (newStartIndex < observationsStartIndex) {
      startIndex = newStartIndex;
      leftPad = (int) calendar.periodsBetween(newStartIndex, observationsStartIndex);
    }

    if (newEndIndex > observationsEndIndex)
      endIndex = newEndIndex;

    // The total length is measured from the final endpoints and must fit in an int.
    long newValueListSizeL = calendar.periodsBetween(startIndex, endIndex) + 1;
    if (newValueListSizeL > Integer.MAX_VALUE)
      throw new RangeTooLargeChkException(this);
    int newValueListSize = (int) newValueListSizeL;

    // If needed, extend list first
    values.setSize(newValueListSize);
    statuses.setSize(newValueListSize);

    // New slots at the back are filled before the shift. With 4 elements, leftPad 2 and one new
    // period at the end, the size becomes 7: position 6 is set first, then old positions 0..3 move
    // to 2..5, then positions 0..1 are reset.
    if (newValueListSize > origValuesSize + leftPad)
      statuses.set(origValuesSize + leftPad, newValueListSize - (origValuesSize + leftPad), -96);

    // Existing elements move right by leftPad, and the front slots get the type's default value
    // and the same status.
    if (leftPad > 0) {
      ArrayAdapter.copy(values, 0, values, leftPad, origValuesSize);
      values.set(0, leftPad, TiqHelper.defaultValue(getTiqType()));

      ArrayAdapter.copy(statuses, 0, statuses, leftPad , origValuesSize);
      statuses.set(0, leftPad, -96);
    }
  }

  /**
   * The type is checked before positionFor, so a wrong type throws before the list grows. A status
   * that TiqHelper.isMissing accepts stores the default value whatever value was given, which lets
   * deleteObservation pass null.
   */
  public void setObservation (long index, Object value, byte status) throws RangeTooLargeChkException, DateAlignmentChkException {
    if (!TiqHelper.isMissing(status))
      values.checkElementType(value);
    int i = positionFor(index);
    statuses.set(i, status);
    if (TiqHelper.isMissing(status)) {
      values.set(i, TiqHelper.defaultValue(values.getTiqType()));
      if (!ArrayAdapter.checkPending)
        return;
    }
    values.set(i, value);
  }

  public final void setObservation (long index, Object value) throws RangeTooLargeChkException, DateAlignmentChkException {
    // Status 0 is used when the caller gives none.
    setObservation(index, value, (byte) 0);
  }

  public final void setObservation (Observation newObs) throws RangeTooLargeChkException, DateAlignmentChkException {
    setObservation(newObs.getIndex(), newObs.getValue(), newObs.getStatus());
  }

  public final void setObservation (long index, TiqValue value) throws RangeTooLargeChkException, DateAlignmentChkException {
    setObservation(index, value.getValue(), value.getStatus());
  }


  /**
   * The primitive overloads check the value list against the TiqType matching the Java parameter
   * type, unless the status is missing, and otherwise follow the same
   * position-then-status-then-value order as the Object version.
   */
  public final void setObservation (long index, int value, byte status) throws RangeTooLargeChkException, DateAlignmentChkException {
    if (!TiqHelper.isMissing(status))
      values.checkElementType(TiqType.INTEGER);
    int i = positionFor(index);
    statuses.set(i, status);
    if (TiqHelper.isMissing(status)) {
      values.set(i, TiqHelper.defaultValue(values.getTiqType()));
      if (!ArrayAdapter.checkPending)
        return;
    }
    values.set(i, value);
  }

  public final void setObservation (long index, int value) throws RangeTooLargeChkException, DateAlignmentChkException {
    setObservation(index, value, (byte) 0);
  }

  public final void setObservation (long index, long value, byte status) throws RangeTooLargeChkException, DateAlignmentChkException {
    if (!TiqHelper.isMissing(status))
      values.checkElementType(TiqType.LONG);
    int i = positionFor(index);
    statuses.set(i, status);
    if (TiqHelper.isMissing(status)) {
      values.set(i, TiqHelper.defaultValue(values.getTiqType()));
      if (!ArrayAdapter.checkPending)
        return;
    }
    values.set(i, value);
  }

  public final void setObservation (long index, long value) throws RangeTooLargeChkException, DateAlignmentChkException {
    setObservation(index, value, (byte) 0);
  }

  public final void setObservation (long index, float value, byte status) throws RangeTooLargeChkException, DateAlignmentChkException {
    if (!TiqHelper.isMissing(status))
      values.checkElementType(TiqType.FLOAT);
    int i = positionFor(index);
    statuses.set(i, status);
    if (TiqHelper.isMissing(status)) {
      values.set(i, TiqHelper.defaultValue(values.getTiqType()));
      if (!ArrayAdapter.checkPending)
        return;
    }
    values.set(i, value);
  }

  public final void setObservation (long index, float value) throws RangeTooLargeChkException, DateAlignmentChkException {
    setObservation(index, value, (byte) 0);
  }

  public final void setObservation (long index, double value, byte status) throws RangeTooLargeChkException, DateAlignmentChkException {
    if (!TiqHelper.isMissing(status))
      values.checkElementType(TiqType.DOUBLE);
    int i = positionFor(index);
    statuses.set(i, status);
    if (TiqHelper.isMissing(status)) {
      values.set(i, TiqHelper.defaultValue(values.getTiqType()));
      if (!ArrayAdapter.checkPending)
        return;
    }
    values.set(i, value);
  }

  public final void setObservation (long index, double value) throws RangeTooLargeChkException, DateAlignmentChkException {
    setObservation(index, value, (byte) 0);
  }

  public final void setObservation (long index, boolean value, byte status) throws RangeTooLargeChkException, DateAlignmentChkException {
    if (!TiqHelper.isMissing(status))
      values.checkElementType(TiqType.BOOLEAN);
    int i = positionFor(index);
    statuses.set(i, status);
    if (TiqHelper.isMissing(status)) {
      values.set(i, TiqHelper.defaultValue(values.getTiqType()));
      if (!ArrayAdapter.checkPending)
        return;
    }
    values.set(i, value);
  }

  public final void setObservation (long index, boolean value) throws RangeTooLargeChkException, DateAlignmentChkException {
    setObservation(index, value, (byte) 0);
  }

  public final void setObservation (TiqDate date, Object value, byte status) throws RangeTooLargeChkException, DateAlignmentChkException {
    // Throws when this list's frequency is CASE; otherwise the date becomes its internal index.
    if (getFrequency() == TiqFrequency.CASE)
      throw new DateAlignmentChkException(this, "MustBeCase", null);
    setObservation(date.toInternal(), value, status);
  }

  public final void setObservation (TiqDate date, Object value) throws RangeTooLargeChkException, DateAlignmentChkException {
    setObservation(date, value, (byte) 0);
  }

  public final void setObservation (TiqDate date, TiqValue value) throws RangeTooLargeChkException, DateAlignmentChkException {
    setObservation(date, value.getValue(), value.getStatus());
  }

  public final void setObservation (TiqDate date, int value, byte status) throws RangeTooLargeChkException, DateAlignmentChkException {
    if (getFrequency() == TiqFrequency.CASE)
      throw new DateAlignmentChkException(this, "MustBeCase", null);
    setObservation(date.toInternal(), value, status);
  }

  public final void setObservation (TiqDate date, int value) throws RangeTooLargeChkException, DateAlignmentChkException {
    setObservation(date, value, (byte) 0);
  }

  public final void setObservation (TiqDate date, long value, byte status) throws RangeTooLargeChkException, DateAlignmentChkException {
    if (getFrequency() == TiqFrequency.CASE)
      throw new DateAlignmentChkException(this, "MustBeCase", null);
    setObservation(date.toInternal(), value, status);
  }

  public final void setObservation (TiqDate date, long value) throws RangeTooLargeChkException, DateAlignmentChkException {
    setObservation(date, value, (byte) 0);
  }

  public final void setObservation (TiqDate date, float value, byte status) throws RangeTooLargeChkException, DateAlignmentChkException {
    if (getFrequency() == TiqFrequency.CASE)
      throw new DateAlignmentChkException(this, "MustBeCase", null);
    setObservation(date.toInternal(), value, status);
  }

  public final void setObservation (TiqDate date, float value) throws RangeTooLargeChkException, DateAlignmentChkException {
    setObservation(date, value, (byte) 0);
  }

  public final void setObservation (TiqDate date, double value, byte status) throws RangeTooLargeChkException, DateAlignmentChkException {
    if (getFrequency() == TiqFrequency.CASE)
      throw new DateAlignmentChkException(this, "MustBeCase", null);
    setObservation(date.toInternal(), value, status);
  }

  public final void setObservation (TiqDate date, double value) throws RangeTooLargeChkException, DateAlignmentChkException {
    setObservation(date, value, (byte) 0);
  }

  public final void setObservation (TiqDate date, boolean value, byte status) throws RangeTooLargeChkException, DateAlignmentChkException {
    if (getFrequency() == TiqFrequency.CASE)
      throw new DateAlignmentChkException(this, "MustBeCase", null);
    setObservation(date.toInternal(), value, status);
  }

  public final void setObservation (TiqDate date, boolean value) throws RangeTooLargeChkException, DateAlignmentChkException {
    setObservation(date, value, (byte) 0);
  }



  /**
   * Merges another list into this one. CASE and date lists cannot mix, and element types must be
   * compatible. Unless both lists use the same calendar object, each observation is written one at
   * a time through setObservation.
   */
  public final void setObservations (ObservationList newObservations) throws RangeTooLargeChkException, DateAlignmentChkException {
    if (newObservations.size() == 0)
      return;

    boolean thisIsCase = getFrequency() == TiqFrequency.CASE,
            newIsCase  = newObservations.getFrequency() == TiqFrequency.CASE;

    if (thisIsCase != newIsCase) {
      if (thisIsCase)
        throw new DateAlignmentChkException(this, "MustBeCase", null);
      else
        throw new DateAlignmentChkException(this, "MustBeDate", null);
    }

    values.checkElementType(newObservations.getTiqType());

    // Calendars are compared by reference, so an equal but distinct calendar takes the
    // per-observation path.
    if (calendar == null || newObservations.calendar != calendar) {
      for (int i = 0; i < newObservations.size(); i++) {
        setObservation((Observation) newObservations.get(i));
        if (ArrayAdapter.checkPending)
          break;
      }
      return;
    }

    // Same calendar: copy values and statuses directly into the extended range
    extendRange(newObservations.startIndex, newObservations.endIndex);
    // Computed after extendRange, because startIndex may have moved earlier; a start of P here and
    // P+2 in the other list gives diffIdx 2, so element i lands at position i + 2.
    int diffIdx = (int) calendar.periodsBetween(startIndex, newObservations.startIndex);

    for (int i = 0; i < newObservations.size(); i++) {
        values.set(i + diffIdx, newObservations.values.get(i));
        statuses.set(i + diffIdx, newObservations.statuses.getByte(i));
        if (ArrayAdapter.checkPending)
          break;
    }
  }


  /**
   * Clearing an empty list does nothing; a regular list also resets its endpoints, and an
   * irregular list also empties its indexes.
   */
  public void clear() {
    if (size() == 0)
      return;

    values.clear();
    statuses.clear();

    if (calendar != null) {
      startIndex = -9223372036854775807L;
      endIndex = -9223372036854775807L;
      if (!ArrayAdapter.checkPending)
        return;
    }
    indexes.clear();
  }


  /**
   * A range on an equal calendar is handled in bulk by trimming the front, trimming the back or
   * blanking interior positions. Any other IndexValues falls back to deleting index by index.
   */
  public final void deleteObservations (IndexValues indexesToBeRemoved) throws DateAlignmentChkException {
    if (indexesToBeRemoved.size() == 0)
      return;

    if (size() == 0)
      return;

    if (indexesToBeRemoved instanceof IndexValueRange) {
      IndexValueRange ivr = (IndexValueRange) indexesToBeRemoved;
      RegularCalendar cal = getCalendar();
      RegularCalendar rangeCal = ivr.getCalendar();
      if (rangeCal.equals(cal)) {
        long obsStartIndex  = startIndex,
             obsEndIndex    = endIndex;

        long deleteStartIndex = ivr.getFirstIndex(),
             deleteEndIndex   = ivr.getLastIndex();

        // No overlap means nothing to delete.
        if (deleteStartIndex > obsEndIndex || deleteEndIndex < obsStartIndex)
          return;

        // The deletion covers the front. For observations P..P+9 and deletion up to P+3, 4
        // elements go, 6 shift down, and startIndex moves to the period after P+3.
        if (deleteStartIndex <= obsStartIndex) {
          if (deleteEndIndex >= obsEndIndex) {
            clear();
            return;
          }

          int indexesToRemove = (int) cal.periodsBetween(obsStartIndex, deleteEndIndex) + 1;
          int newSize = size() - indexesToRemove;

          ArrayAdapter newValues = getValueList();
          ByteList newStatuses = getStatusList();
          ArrayAdapter.copy(newValues, indexesToRemove, newValues, 0, newSize);
          newValues.setSize(newSize);

          ArrayAdapter.copy(newStatuses, indexesToRemove, newStatuses, 0, newSize);
          newStatuses.setSize(newSize);
          startIndex = cal.startsStrictlyAfter(deleteEndIndex);

          if (!ArrayAdapter.checkPending)
            return;
        }

        // The deletion covers the back. For observations P..P+9 and deletion from P+7, 3 elements
        // are cut, the size becomes 7, and endIndex moves to the period before P+7.
        if (deleteEndIndex >= obsEndIndex) {
          int obsLength = (int) cal.periodsBetween(deleteStartIndex, obsEndIndex) + 1;
          int newSize = size() - obsLength;

          ArrayAdapter newValues = getValueList();
          ByteList newStatuses = getStatusList();
          newValues.setSize(newSize);
          newStatuses.setSize(newSize);
          endIndex = cal.startsStrictlyBefore(deleteStartIndex);

          if (!ArrayAdapter.checkPending)
            return;
        }

        // Interior deletion keeps the size and endpoints. For observations P..P+9 and deletion
        // P+2..P+4, positions 2..4 get status -96 and default values.
        int deleteStartPositionInt = (int) cal.periodsBetween(obsStartIndex, deleteStartIndex);
        int deleteEndPositionInt   = (int) cal.periodsBetween(obsStartIndex, deleteEndIndex);

        ArrayAdapter newValues = getValueList();
        ByteList newStatuses = getStatusList();
        newStatuses.set(deleteStartPositionInt, deleteEndPositionInt - deleteStartPositionInt + 1, -96);
        newValues.set(deleteStartPositionInt, deleteEndPositionInt - deleteStartPositionInt + 1, TiqHelper.defaultValue(getTiqType()));
        return;
      }
    }

    // Per-index fallback; each index is deleted by date, so indexes absent from this list are
    // skipped.
    for (Long nextIndex : (Iterable<Long>) indexesToBeRemoved) {
      deleteObservation(nextIndex);
      if (ArrayAdapter.checkPending)
        break;
    }
  }


  /**
   * Removes from this observation list the observation that uses the
   *   specified date index.
   *
   * @param index date index of the observation to remove
   * @return true if the observation was deleted, false if not deleted;
   *            this method returns false if the data at the specified
   *            index is not in the collection
   */

  public final boolean deleteObservation (long index) throws DateAlignmentChkException {
    // An irregular list removes the element at the same offset from all three lists and returns
    // false when the date is absent.
    if (indexes != null) {
      int indexOffset = indexes.binarySearch(index);
      if (indexOffset < 0)
          return false;
      indexes.remove(indexOffset);
      values.remove(indexOffset);
      statuses.remove(indexOffset);
      return true;
    }
    else {
      // A regular list only blanks the slot: the index must align and lie inside the range, and
      // setObservation writes status -96 with a default value, leaving the size unchanged.
      if (!calendar.aligns(index))
        throw new DateAlignmentChkException(this, "",
                                            new Object[]{RegularCalendar.MILLISECONDLY.indexToString(index)});
      if (index < startIndex || index > endIndex)
        return false;
      try {
        setObservation(index, null, (byte) -96);
      }
      catch (RangeTooLargeChkException e) {
        // An index already inside the range never makes extendRange grow, so this exception is not
        // expected here.
        throw new InternalErrorUchkException(this, "UnexpectedException", new Object[]{e.toString()});
      }
      return true;
    }
  }


  // Removes leading and trailing observations with status -96
  public void trimNDs () {
    // Counts leading -96 statuses.
    int iFront = 0;

    while (iFront < size() && statuses.getByte(iFront) == -96) {
      iFront++;
      if (ArrayAdapter.checkPending)
        break;
    }

    // If every status is -96, the list becomes empty, with endpoints reset for regular lists.
    if (iFront == size()) {
      clear();
      return;
    }

    int iRear  = size() - 1;

    // This scan needs no lower bound, since at least one status that is not -96 exists at or after
    // iFront.
    while (statuses.getByte(iRear) == -96) {
      iRear--;
      if (ArrayAdapter.checkPending)
        break;
    }

    // Statuses [-96, -96, 0, 5, -96] give iFront 2, iRear 3 and newSize 2.
    int newSize = iRear - iFront + 1;
    if (newSize == size())
      return;

    if (iFront > 0) {
      ArrayAdapter.copy(values, iFront, values, 0, newSize);
      ArrayAdapter.copy(statuses, iFront, statuses, 0, newSize);
    }

    values.setSize(newSize);
    statuses.setSize(newSize);

    if (calendar != null) {
      try {
        // endIndex is computed first because both lines offset from the old startIndex; reversing
        // them would shift endIndex by iFront extra periods.
        endIndex = calendar.periodsFrom(startIndex, iRear);
        startIndex = calendar.periodsFrom(startIndex, iFront);
      }
      catch (DateOverflowChkException e) {
        throw new InternalErrorUchkException(this, "UnexpectedException", new Object[]{e.toString()});
      }
    }
    else {
      // Irregular lists shift their dates the same way so positions stay matched.
      if (iFront > 0)
        ArrayAdapter.copy(indexes, iFront, indexes, 0, newSize);
      indexes.setSize(newSize);
    }
  }


  /**
   * Optimize the storage capacity of this list by reducing it to the
   * smallest size necessary to contain the obs list contents.
   */

  public void trimToSize () {
    // Only capacity changes; contents and size stay the same.
    values.trimToSize();
    statuses.trimToSize();
    if (indexes != null)
        indexes.trimToSize();
  }


  // Values at positions with a missing status are not compared
  public boolean equals (Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    // Size, type (compared by reference) and frequency code must agree first.
    ObservationList other = (ObservationList) o;
    if (size() != other.size())
      return false;
    if (getTiqType() != other.getTiqType())
      return false;
    if (frequencyCode != other.frequencyCode)
      return false;

    // Both irregular: indexes and statuses must be equal, and values are compared only where the
    // status is not missing.
    if (indexes != null && other.indexes != null) {
      if (!indexes.equals(other.indexes) || !statuses.equals(other.statuses))
        return false;
      for (int i = 0; i < indexes.size(); i++) {
        if (!TiqHelper.isMissing(statuses.getByte(i)) && !values.get(i).equals(other.values.get(i)))
          return false;
      }
      return true;
    }

    // Both regular: the same startIndex, an equal calendar and equal statuses fix the same dates,
    // so only values at positions that are not missing remain to compare.
    if (indexes == null && other.indexes == null) {
      if (startIndex != other.startIndex || !calendar.equals(other.calendar))
        return false;
      if (!statuses.equals(other.statuses))
        return false;
      for (int i = 0; i < statuses.size(); i++) {
        if (!TiqHelper.isMissing(statuses.getByte(i)) && !values.get(i).equals(other.values.get(i)))
          return false;
      }
      return true;
    }

    // A regular and an irregular list are never equal, even with identical dates.
    return false;
  }

  /**
   * Mirrors equals by ignoring values at missing statuses. A non-empty list folds, per element,
   * the long hash of its date index, its status and, when not missing, its value hash; index 5
   * with status 0 contributes 5 XOR the value hash. An empty list hashes its calendar or frequency
   * code with its type.
   */
  public int hashCode () {
    if (isEmpty()) {
      TiqType type = getTiqType();
      if (calendar != null)
        return calendar.hashCode() ^ type.hashCode();
      return frequencyCode ^ type.hashCode();
    }

    long[] indexArray = getIndexes();
    int hash = 1;
    for (int i = 0; i < indexArray.length; i++) {
      int elementHash = (int) (indexArray[i] ^ (indexArray[i] >>> 32)) ^ statuses.getByte(i);
      if (!TiqHelper.isMissing(statuses.getByte(i)))
        elementHash ^= values.get(i).hashCode();
      hash = 31 * hash + elementHash;
      if (ArrayAdapter.checkPending)
        break;
    }
    return hash;
  }

  public int objectSize () {
    // Sums a fixed 48 with the sizes reported by the value and status lists, plus the index list
    // and calendar when present.
    int size = 48 + statuses.objectSize() + values.objectSize();
    if (indexes != null)
      size += indexes.objectSize();
    if (calendar != null)
      size += calendar.objectSize();
    return size;
  }

  // Package access to the index list of an irregular list (null for regular lists)
  static LongList indexListOf (ObservationList list) {
    return list.indexes;
  }
}
