package com.telsalio.timeiq.junit;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.Namelist;
import com.telsalio.timeiq.TiqCheckedException;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqObject;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.data.ArrayAdapter;
import com.telsalio.timeiq.data.Attribute;
import com.telsalio.timeiq.data.AttributeMap;
import com.telsalio.timeiq.data.AttributeType;
import com.telsalio.timeiq.data.DateList;
import com.telsalio.timeiq.data.Observation;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.data.TiqValue;
import com.telsalio.timeiq.dates.DateHelper;
import com.telsalio.timeiq.dates.RangeTooLargeChkException;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.TiqDate;
import com.telsalio.timeiq.dates.TiqFrequency;
import com.telsalio.timeiq.functorsupport.Functor;
import com.telsalio.timeiq.persistence.GLOID;

import java.text.Format;
import java.util.Arrays;
import java.util.Iterator;

import junit.framework.TestCase;

/**
* Subclasses are used for all series and scalar testing.  It provides
* extra assertions that compare Timeiq objects in a way that makes the identification of flaws
* easier.  Moreover, this class provides logic that allows the tests to
* fail at the first discovered flaw instead of reporting many identical errors
* which obscure the cause of the flaws.
*/
public abstract class TiqTestCase extends TestCase {

  /** The platform line separator used between reported differences. */
  private static String lineSeparator = System.getProperty("line.separator");

  /** When set, the diff helpers stop after the first difference they find. */
  public static boolean failFast;

  /** Constructs a test case */
  public TiqTestCase(String testName) {
    super(testName);
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////////
  //	Assert Methods
  ///////////////////////////////////////////////////////////////////////////////////////////////////

  /**
  * Checks that a Series View contains no non-missing values.
  * @param actual the actual empty Series
  */
  public static void assertEmptySeries(
    TiqView actual
  ) throws FunctorConsistencyChkException {

    assertEmptySeries(null, actual);
  }

  /**
  * Checks that a Series View contains no non-missing values.
  * @param message the identifying message for the AssertionFailedError (null ok)
  * @param actual the actual empty Series
  */
  public static void assertEmptySeries(
    String message,
    TiqView actual
  ) throws FunctorConsistencyChkException {

    // failFast is read once into a local, so one call behaves consistently even if the static flag
    // changes while it runs.
    boolean failFast = TiqTestCase.failFast;

    String prefix = (message == null) ?
      "expected:<empty series> but was <" :
      message + " expected:<empty series> but was <";

    if (actual == null) {
      fail(prefix + "null>");
      if (!failFast) return;
      else TiqCheckedException.reportingEnabled = !TiqCheckedException.reportingEnabled;
    }

    // Only series can be empty in this sense. Any other class fails with its class shown.
    if (!actual.isSeries()) {
      fail(prefix + actual.getTiqClass() + ">");
      if (!failFast) return;
    }

    // An empty series reports Long.MIN_VALUE+1 as its min index. Any other value means the view
    // holds data, and its range is printed.
    long minIndex = actual.getMinIndex();
    if (minIndex != Long.MIN_VALUE+1) {
      RegularCalendar calendar = actual.getCalendar();
      fail(prefix + "series with range " + calendar + ": " +
        calendar.indexToString(minIndex) + " TO " +
        calendar.indexToString(actual.getMaxIndex()) + ">");
    }
  }

  /**
  * Exact match for values.  Match the class, type, value (including status),
  * calendar and index.
  * @param expected the expected view
  * @param actual the actual view
  */
  public static void assertEqualValues(
    TiqView expected,
    TiqView actual
  ) throws FunctorConsistencyChkException {

    assertEqualValues(null, expected, actual);
  }

  /**
  * Exact match for values.  Match the class, type, value (including status),
  * calendar and index.
  * @param expected the expected view
  * @param actual the actual view
  * @param message the identifying message for the AssertionFailedException (null ok)
  */
  public static void assertEqualValues(
    String message,
    TiqView expected,
    TiqView actual
  ) throws FunctorConsistencyChkException {

    assertEqualValues(message, expected, actual, 0);
  }

  /**
  * Near match for values.  Match the class, type, value (including status),
  * calendar and index.  Missing values must match exactly, but float and
  * double series values can be within a certain relative difference.
  * @param expected the expected view
  * @param actual the actual view
  * @param percentAccuracy the allowed relative error
  */

  public static void assertEqualValues(
    TiqView expected,
    TiqView actual,
    double percentAccuracy
  ) throws FunctorConsistencyChkException {

    assertEqualValues(null, expected, actual, percentAccuracy);
  }

  /**
  * Near match for values.  Match the class, type, value (including status),
  * calendar and index.  Missing values must match exactly, but float and
  * double series values can be within a certain relative difference.
  * @param expected the expected view
  * @param actual the actual view
  * @param message the identifying message for the AssertionFailedException (null ok)
  * @param percentAccuracy the allowed relative error
  */
  public static void assertEqualValues(
    String message,
    TiqView expected,
    TiqView actual,
    double percentAccuracy
  ) throws FunctorConsistencyChkException {

    // The identity test also covers both being null, which would otherwise be reported as an
    // unexpected null result.
    if (expected == actual) return;

    StringBuffer buf = new StringBuffer(500);
    if (message != null) buf.append(message);

    // This variant compares class, type, values and value calendar only. Name and attributes are
    // not checked, unlike assertEquals for TiqView.
    if (diffView(buf, expected, actual, percentAccuracy)) {
      fail(buf.toString());
    }
    if (diffCalendar(buf, "value", expected.getValueCalendar(), actual.getValueCalendar())) {
      fail(buf.toString());
    }
  }

  /**
  * Exact match for TiqObjects.  Match the class and name, attributes, value
  * type, source code, etc.
  * @param expected the expected TiqObject
  * @param actual the actual TiqObject
  */
  public static void assertEquals(
    TiqObject expected,
    TiqObject actual
  ) {
    assertEquals(null, expected, actual);
  }

  /**
  * Exact match for TiqObjects.  Match the class and name, attributes, value
  * type, source code, etc.
  * @param expected the expected TiqObject
  * @param actual the actual TiqObject
  * @param message the identifying message for the AssertionFailedException (null ok)
  */
  public static void assertEquals(
    String message,
    TiqObject expected,
    TiqObject actual
  ) {
    assertEquals(message, expected, actual, 0);
  }

  /**
  * Near match for TiqObjects.  Match the class and name, attributes, value
  * type, source code, etc.  Missing values must match
  * exactly, but float and double series values can be within a certain
  * relative difference.
  * @param expected the expected TiqObject
  * @param actual the actual TiqObject
  * @param percentAccuracy the allowed relative error
  */
  public static void assertEquals(
    TiqObject expected,
    TiqObject actual,
    double percentAccuracy
  ) {
    assertEquals(null, expected, actual, percentAccuracy);
  }

  /**
  * Near match for TiqObjects.  Match the class and name, attributes, value
  * type, source code, etc.  Missing values must match
  * exactly, but float and double series values can be within a certain
  * relative difference.
  * @param expected the expected TiqObject
  * @param actual the actual TiqObject
  * @param message the identifying message for the AssertionFailedException (null ok)
  * @param percentAccuracy the allowed relative error
  */
  public static void assertEquals(
    String message,
    TiqObject expected,
    TiqObject actual,
    double percentAccuracy
  ) {
    if (expected == actual) return;

    StringBuffer buf = new StringBuffer(500);
    if (message != null) buf.append(message);

    // diffView declares FunctorConsistencyChkException, but this method does not. Any such
    // exception is turned into an unchecked internal error instead.
    try {
      if (diffView(buf, expected, actual, percentAccuracy)) {
        fail(buf.toString());
      }
    } catch (FunctorConsistencyChkException excep) {
      // Not expected here, so it is reported as an internal error.
      throw new InternalErrorUchkException(
        "TiqTestCase", "UnexpectedException",
        new Object[] {excep.toString()}
      );
    }
    if (diffCalendar(buf, "value", expected.getValueCalendar(), actual.getValueCalendar())) {
      fail(buf.toString());
    }
    // Object-level fields such as name, source code, GLOID, persistence, DataStore and attributes
    // are checked last, after the values and value calendar already match.
    if (diffObject(buf, expected, actual)) {
      fail(buf.toString());
    }
  }

  /**
  * Exact match of arrays in order, reporting at most 5 differences.
  * @param expected the expected array
  * @param actual the actual array
  */
  public static void assertEquals(
    Object[] expected,
    Object[] actual
  ) {
    assertEquals(null, expected, actual);
  }

  /**
  * Exact match of arrays in order, reporting at most 5 differences.
  * @param message the identifying message for the AssertionFailedException (null ok)
  * @param expected the expected array
  * @param actual the actual array
  */
  public static void assertEquals(
    String message,
    Object[] expected,
    Object[] actual
  ) {
    // Arrays.equals already accepts nulls and equal arrays, so diffArrays runs only when a failure
    // is certain.
    if (Arrays.equals(expected, actual)) return;

    StringBuffer buf = new StringBuffer(500);
    if (message != null) buf.append(message);

    diffArrays(buf, expected, actual);
    fail(buf.toString());
  }

  /**
  * Exact match for Functors.  Match the class, type, value, calendar, index,
  * name and options.
  * @param expected the expected Functor
  * @param actual the actual Functor
  */
  public static void assertEquals(
    Functor expected,
    Functor actual
  ) throws FunctorConsistencyChkException {

    assertEquals(null, expected, actual);
  }

  /**
  * Exact match for Functors.  Match the class, type, value, calendar, index,
  * name and options.
  * @param expected the expected Functor
  * @param actual the actual Functor
  * @param message the identifying message for the AssertionFailedException (null ok)
  */
  public static void assertEquals(
    String message,
    Functor expected,
    Functor actual
  ) throws FunctorConsistencyChkException {

    assertEquals(message, expected, actual, 0);
  }

  /**
  * Near match for Functors.  Match the class, type, value, calendar, index,
  * name and options.  Missing values must match
  * exactly, but float and double series values can be within a certain
  * relative difference.
  * @param expected the expected Functor
  * @param actual the actual Functor
  * @param percentAccuracy the allowed relative error
  */
  public static void assertEquals(
    Functor expected,
    Functor actual,
    double percentAccuracy
  ) throws FunctorConsistencyChkException {

    assertEquals(null, expected, actual, percentAccuracy);
  }

  /**
  * Near match for Functors.  Match the class, type, value, calendar, index,
  * name and options.  Missing values must match
  * exactly, but float and double series values can be within a certain
  * relative difference.
  * @param expected the expected Functor
  * @param actual the actual Functor
  * @param message the identifying message for the AssertionFailedException (null ok)
  * @param percentAccuracy the allowed relative error
  */
  public static void assertEquals(
    String message,
    Functor expected,
    Functor actual,
    double percentAccuracy
  ) throws FunctorConsistencyChkException {

    if (expected == actual) return;

    // The cast selects the TiqView overload, so values, calendars, name and attributes are checked
    // before the options.
    assertEquals(message, (TiqView) expected, (TiqView) actual, percentAccuracy);

    // The suffix is added only to a non-null message. A null message stays null, which the array
    // overload accepts.
    if (message != null) message += " options";
    assertEquals(message, expected.getOptions(), actual.getOptions());
  }

  /**
  * Exact match for TiqViews.  Match the class, name, attributes, type, value,
  * calendar and index (if a series).  Do not compare the options.
  * @param expected the expected TiqView
  * @param actual the actual TiqView
  */
  public static void assertEquals(
    TiqView expected,
    TiqView actual
  ) throws FunctorConsistencyChkException {

    assertEquals(null, expected, actual);
  }

  /**
  * Exact match for TiqViews.  Match the class, name, attributes, type, value,
  * calendar and index (if a series).  Do not compare the options.
  * @param expected the expected TiqView
  * @param actual the actual TiqView
  * @param message the identifying message for the AssertionFailedException (null ok)
  */
  public static void assertEquals(
    String message,
    TiqView expected,
    TiqView actual
  ) throws FunctorConsistencyChkException {

    assertEquals(message, expected, actual, 0);
  }

  /**
  * Near match for TiqViews.  Match the class, name, attributes, type, value,
  * calendar and index (if a series).  Do not compare the options.
  * Missing values must match exactly, but float and double series values can
  * be within a certain relative difference.
  * @param expected the expected TiqView
  * @param actual the actual TiqView
  * @param percentAccuracy the allowed relative error
  */
  public static void assertEquals(
    TiqView expected,
    TiqView actual,
    double percentAccuracy
  ) throws FunctorConsistencyChkException {

    assertEquals(null, expected, actual, percentAccuracy);
  }

  /**
  * Near match for TiqViews.  Match the class, name, attributes, type, value,
  * calendar and index (if a series).  Do not compare the options.
  * Missing values must match exactly, but float and double series values can
  * be within a certain relative difference.
  * @param expected the expected TiqView
  * @param actual the actual TiqView
  * @param message the identifying message for the AssertionFailedException (null ok)
  * @param percentAccuracy the allowed relative error
  */
  public static void assertEquals(
    String message,
    TiqView expected,
    TiqView actual,
    double percentAccuracy
  ) throws FunctorConsistencyChkException {

    if (expected == actual) return;

    StringBuffer buf = new StringBuffer(500);
    if (message != null) buf.append(message);

    if (diffView(buf, expected, actual, percentAccuracy)) {
      fail(buf.toString());
    }
    if (diffCalendar(buf, "value", expected.getValueCalendar(), actual.getValueCalendar())) {
      fail(buf.toString());
    }
    if (diffNameAndAttributes(buf, expected, actual)) {
      fail(buf.toString());
    }
  }

  private static boolean diffNameAndAttributes(
    StringBuffer buf,
    TiqView expected,
    TiqView actual
  ) {
    // The non-short-circuit | runs both checks, so a name difference and an attribute difference
    // are both written to the message instead of stopping at the first.
    return diffString(buf, "name", expected.getName(), actual.getName()) |
      diffAttributeMap(buf, expected.getAttributes(), actual.getAttributes());
  }

  /**
  * Near or exact match of ObservationLists.  Match the TiqType, index,
  * frequency, calendar, elements, and status.
  * @param expected the expected ObservationList
  * @param actual the actual ObservationList
  */
  public static void assertEquals(
    ObservationList expected,
    ObservationList actual
  ) throws FunctorConsistencyChkException {

    assertEquals(null, expected, actual);
  }

  /**
  * Near or exact match of ObservationLists.  Match the TiqType, index,
  * frequency, calendar, elements, and status.
  * @param expected the expected ObservationList
  * @param actual the actual ObservationList
  * @param message the identifying message for the AssertionFailedException (null ok)
  */
  public static void assertEquals(
    String message,
    ObservationList expected,
    ObservationList actual
  ) throws FunctorConsistencyChkException {

    assertEquals(message, expected, actual, 0);
  }

  /**
  * Near or exact match of ObservationLists.  Match the TiqType, index,
  * frequency, calendar, elements, and status.
  * @param expected the expected ObservationList
  * @param actual the actual ObservationList
  * @param percentAccuracy the allowed relative error
  */
  public static void assertEquals(
    ObservationList expected,
    ObservationList actual,
    double percentAccuracy
  ) throws FunctorConsistencyChkException {

    assertEquals(null, expected, actual, percentAccuracy);
  }

  /**
  * Near or exact match of ObservationLists.  Match the TiqType, index,
  * frequency, calendar, elements, and status.
  * @param expected the expected ObservationList
  * @param actual the actual ObservationList
  * @param message the identifying message for the AssertionFailedException (null ok)
  * @param percentAccuracy the allowed relative error
  */
  public static void assertEquals(
    String message,
    ObservationList expected,
    ObservationList actual,
    double percentAccuracy
  ) throws FunctorConsistencyChkException {

    if (expected == actual) return;

    StringBuffer buf = new StringBuffer(500);
    if (message != null) buf.append(message);

    if (diffObservationList(buf, expected, actual, percentAccuracy)) {
      fail(buf.toString());
    }
  }

  /**
  * Exact match of Attributes.  Match the name, status, value,
  * calendar, and attribute type.
  * @param expected the expected Attribute
  * @param actual the actual Attribute
  */
  public static void assertEquals(
    Attribute expected,
    Attribute actual
  ) {
    assertEquals("", expected, actual);
  }

  /**
  * Exact match of Attributes.  Match the name, status, value,
  * calendar, and attribute type.
  * @param expected the expected Attribute
  * @param actual the actual Attribute
  * @param message the identifying message for the AssertionFailedException (null ok)
  */
  public static void assertEquals(
    String message,
    Attribute expected,
    Attribute actual
  ) {
    if (expected == actual) return;

    StringBuffer buf = new StringBuffer(500);
    if (message != null) buf.append(message);

    if (diffAttribute(buf, expected, actual)) {
      fail(buf.toString());
    }
  }

  /**
  * Exact match of AttributeMaps.  Match the name, status, value,
  * calendar, and attribute type.
  * @param expected the expected AttributeMap
  * @param actual the actual AttributeMap
  */
  public static void assertEquals(
    AttributeMap expected,
    AttributeMap actual
  ) {
    assertEquals("", expected, actual);
  }

  /**
  * Exact match of AttributeMaps.  Match the name, status, value,
  * calendar, and attribute type.
  * @param expected the expected AttributeMap
  * @param actual the actual AttributeMap
  * @param message the identifying message for the AssertionFailedException (null ok)
  */
  public static void assertEquals(
    String message,
    AttributeMap expected,
    AttributeMap actual
  ) {
    if (expected == actual) return;

    StringBuffer buf = new StringBuffer(500);
    if (message != null) buf.append(message);

    if (diffAttributeMap(buf, expected, actual)) {
      fail(buf.toString());
    }
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////////
  //	Helper Methods
  ///////////////////////////////////////////////////////////////////////////////////////////////////

  /**
  * Compares the class, type and values of two views, appending any
  * difference to the buffer.
  */
  private static boolean diffView(
    StringBuffer buf,
    TiqView expected,
    TiqView actual,
    double percentAccuracy
  ) throws FunctorConsistencyChkException {

    // actual is tested first. Both being null never reaches here, because every caller returns
    // early when expected == actual.
    if (actual == null) {
      buf.append(lineSeparator).append("Unexpected null result");
      return true;
    }
    if (expected == null) {
      buf.append(lineSeparator).append("Unexpected non-null result");
      return true;
    }
    // Class is checked before type, and type before values. Each mismatch returns at once, since
    // later comparisons make no sense across different classes or types.
    if (expected.getTiqClass() != actual.getTiqClass()) {
      buf.append(lineSeparator).append("expected class:<");
      buf.append(expected.getTiqClass()).append("> but was:<");
      buf.append(actual.getTiqClass()).append(">");
      return true;
    }
    if (expected.getTiqType() != actual.getTiqType()) {
      buf.append(lineSeparator).append("expected type:<");
      buf.append(expected.getTiqType()).append("> but was:<");
      buf.append(actual.getTiqType()).append(">");
      return true;
    }
    // Only series and scalars have their values compared. Other classes pass this step and rely on
    // the calendar, name and attribute checks done by the callers.
    if (expected.isSeries()) {
      return diffSeries(buf, expected, actual, percentAccuracy);

    } else if (expected.getTiqClass() == TiqClass.SCALAR) {
      return diffValue(buf, expected.getTiqValue(), actual.getTiqValue(), percentAccuracy);
    } else {
      return false;
    }
  }

  private static boolean diffSeries(
    StringBuffer buf,
    TiqView expected,
    TiqView actual,
    double percentAccuracy
  ) throws FunctorConsistencyChkException {

    RegularCalendar expectedCalendar = expected.getCalendar();
    if (diffCalendar(buf, "series", expectedCalendar, actual.getCalendar())) return true;

    long expectedFirst = expected.getMinIndex();
    long actualFirst = actual.getMinIndex();
    long expectedLast = expected.getMaxIndex();
    long actualLast = actual.getMaxIndex();
    // Values are compared only over the overlap of the two ranges. A range mismatch is reported
    // above, but matching values inside the overlap still count as equal. For example, 1..10
    // against 3..12 compares indices 3 through 10.
    long commonStart = Math.max(expectedFirst, actualFirst);
    long commonEnd = Math.min(expectedLast, actualLast);
    boolean differenceFound = false;

    if (expectedFirst != actualFirst || expectedLast != actualLast) {
      buf.append(lineSeparator);
      // Long.MIN_VALUE+1 is the min index these helpers treat as an empty series. Either side
      // being empty gets its own message, and the comparison stops there.
      if (expectedFirst == Long.MIN_VALUE+1) {
        buf.append("expected empty series but range was:<");
        // The actual indices are formatted with the expected calendar. This is valid only because
        // diffCalendar above returned early unless the two calendars are equal.
        buf.append(expectedCalendar.indexToString(actualFirst)).append(" TO ");
        buf.append(expectedCalendar.indexToString(actualLast)).append(">");
        return true;

      } else if (actualFirst == Long.MIN_VALUE+1) {
        buf.append("expected range:<");
        buf.append(expectedCalendar.indexToString(expectedFirst)).append(" TO ");
        buf.append(expectedCalendar.indexToString(expectedLast));
          buf.append("> but was empty");
        return true;

      } else {
        buf.append("expected range:<");
        buf.append(expectedCalendar.indexToString(expectedFirst)).append(" TO ");
        buf.append(expectedCalendar.indexToString(expectedLast));
        buf.append("> but was:<");
        buf.append(expectedCalendar.indexToString(actualFirst)).append(" TO ");
        buf.append(expectedCalendar.indexToString(actualLast)).append(">");
        differenceFound = true;
      }
    }

    // The overlap is empty when the ranges are disjoint (commonStart > commonEnd) or when one side
    // is empty. In that case no observations are fetched and only the range message explains the
    // failure.
    if (commonStart != Long.MIN_VALUE+1 && commonStart <= commonEnd) {
      // Only float and double series get a tolerance. Every other type is forced back to exact
      // equality, even when the caller passed a non-zero accuracy.
      if (expected.getTiqType() != TiqType.FLOAT &&
        expected.getTiqType() != TiqType.DOUBLE
      ) {
        percentAccuracy = 0;
      }
      try {
        ObservationList expectedData = expected.getObservations(commonStart, commonEnd);
        ObservationList actualData = actual.getObservations(commonStart, commonEnd);

        differenceFound |= diffObservations(buf, expectedData, actualData, percentAccuracy, expected.getTiqType());
      } catch (RangeTooLargeChkException ignored) {
        // Not expected here; it is reported in the message.
        buf.append("newLine");
        buf.append("Unexpected exception getting observation lists: ");
        buf.append("newLine").append(ignored);
      }
    }

    // The observed setting is compared even when the ranges or values already differ, so all
    // series-level differences appear together.
    if (expected.getObserved() != actual.getObserved()) {
      buf.append(lineSeparator).append("expected observed:<");
      buf.append(expected.getObserved()).append("> but was:<");
      buf.append(actual.getObserved()).append(">");
      differenceFound = true;
    }

    RegularCalendar expectedBasis = expected.getBasis();
    RegularCalendar actualBasis = actual.getBasis();
    if (expectedBasis == null) {
      if (actualBasis == null) return differenceFound;

      buf.append(lineSeparator).append("expected basis:<");
      buf.append(expectedBasis).append("> but was:<");
      buf.append(actualBasis).append(">");
      differenceFound = true;
      return differenceFound;
    }
    if (!expectedBasis.equals(actualBasis)) {
      buf.append(lineSeparator).append("expected basis:<");
      buf.append(expectedBasis).append("> but was:<");
      buf.append(actualBasis).append(">");
      differenceFound = true;
    }
    return differenceFound;
  }

  private static boolean diffObservationList(
    StringBuffer buf,
    ObservationList expected,
    ObservationList actual,
    double percentAccuracy
  ) {
    // The static flag is copied once, as in the other helpers, so the whole comparison uses one
    // setting.
    boolean failFast = TiqTestCase.failFast;

    RegularCalendar expectedCalendar = expected.getCalendar();
    RegularCalendar actualCalendar = actual.getCalendar();
    // A null calendar marks an irregular ObservationList, as the messages here state. Identical
    // calendar references, including both null, skip this block.
    if (expectedCalendar != actualCalendar) {
      boolean calendarDiffers;
      // Every path out of this labelled block assigns calendarDiffers, and a break leaves the
      // block early once a difference has been recorded.
      checkCalendars: {
        if (actualCalendar == null) {
          buf.append(lineSeparator).append("unexpected irregular ObservationList");
          calendarDiffers = true;
          if (!failFast) break checkCalendars;
        }
        if (expectedCalendar == null) {
          buf.append(lineSeparator).append("unexpected regular ObservationList");
          calendarDiffers = true;
          if (failFast) {
            calendarDiffers = diffCalendar(buf, "regular ObservationList",
              expectedCalendar, actualCalendar
            );
          }
        } else {
          calendarDiffers = diffCalendar(buf, "regular ObservationList",
            expectedCalendar, actualCalendar
          );
        }
      }
      if (calendarDiffers) return true;
    }

    ArrayAdapter expectedValues = expected.getValues();
    ArrayAdapter actualValues = actual.getValues();
    TiqType expectedType = expectedValues.getTiqType();
    TiqType actualType = actualValues.getTiqType();
    if (expectedType != actualType) {
      buf.append(lineSeparator).append("expected TiqType:<");
      buf.append(expectedType).append("> but was:<");
      buf.append(actualType).append('>');
      return true;
    }

    TiqFrequency expectedFreq = expected.getFrequency();
    // The frequency must match before the index ranges are compared, because the indices below are
    // formatted with the expected frequency only.
    if (expectedFreq != actual.getFrequency()) {
      buf.append(lineSeparator).append("expected TiqFrequency:<");
      buf.append(expectedFreq).append("> but was:<");
      buf.append(actual.getFrequency()).append('>');
      return true;
    }

    long expectedFirst = expected.getFirstIndex();
    long actualFirst = actual.getFirstIndex();
    long expectedLast = expected.getLastIndex();
    long actualLast = actual.getLastIndex();
    // The lists are compared element by element only when both ranges are identical. Any range
    // difference is reported instead of the values.
    if (expectedFirst == actualFirst && expectedLast == actualLast) {
      return diffObservations(buf, expected, actual, percentAccuracy, expectedType);

    } else {
      buf.append(lineSeparator);
      Format format = DateHelper.getFormat(expectedFreq, null);
      if (expectedFirst == Long.MIN_VALUE+1) {
        buf.append("expected empty range but was:<");
        buf.append(DateHelper.indexToString(actualFirst, format)).append(" TO ");
        buf.append(DateHelper.indexToString(actualLast, format)).append(">");
        return true;

      } else if (actualFirst == Long.MIN_VALUE+1) {
        buf.append("expected range:<");
        buf.append(DateHelper.indexToString(expectedFirst, format)).append(" TO ");
        buf.append(DateHelper.indexToString(expectedLast, format));
          buf.append("> but was empty");
        return true;

      } else {
        buf.append("expected range:<");
        buf.append(DateHelper.indexToString(expectedFirst, format)).append(" TO ");
        buf.append(DateHelper.indexToString(expectedLast, format));
        buf.append("> but was:<");
        buf.append(DateHelper.indexToString(actualFirst, format)).append(" TO ");
        buf.append(DateHelper.indexToString(actualLast, format)).append(">");
        return true;
      }
    }
  }

  private static boolean diffObservations(
    StringBuffer buf,
    ObservationList expected,
    ObservationList actual,
    double percentAccuracy,
    TiqType elemType
  ) {
    int diffs = 0;
    ArrayAdapter expectedValues = expected.getValues();
    ArrayAdapter actualValues = actual.getValues();
    // For date-valued lists, both value arrays are cast to DateList. A frequency mismatch there is
    // reported on its own, because the observations would otherwise look equal while differing
    // only in frequency.
    if (elemType == TiqType.DATE) {
      TiqFrequency expectedDateFrequency = ((DateList) expectedValues).getFrequency();
      TiqFrequency actualDateFrequency = ((DateList) actualValues).getFrequency();
      if (expectedDateFrequency != actualDateFrequency) {
        buf.append(lineSeparator).append("expected DateList value frequency:<");
        buf.append(expectedDateFrequency).append("> but was:<");
        buf.append(actualDateFrequency).append(">");
        return true;
      }
    }

    Iterator expectedEnum = expected.iterator();
    Iterator actualEnum = actual.iterator();
    Format format = DateHelper.getFormat(expected.getFrequency(), null);
    // Reporting stops after 5 differing observations, or after the first one when failFast is set,
    // so that one flaw does not flood the message.
    while (expectedEnum.hasNext() && diffs < 5) {
      Observation expectedObs = (Observation) expectedEnum.next();
      Observation actualObs = (Observation) actualEnum.next();
      if (!observationsMatch(expectedObs, actualObs, percentAccuracy, elemType)) {
        diffs++;
        buf.append(lineSeparator).append("expected observation:<");
        buf.append(expectedObs.toString(format)).append("> but was:<");
        buf.append(actualObs.toString(format)).append('>');
        if (failFast) break;
      }
    }
    // After the reporting limit is reached, the rest of the list is scanned only to add a single
    // "..." when a further difference exists. This relies on both lists having the same length,
    // which callers ensure by comparing equal index ranges.
    while (expectedEnum.hasNext()) {
      if (!expectedEnum.next().equals(actualEnum.next())) {
        buf.append(lineSeparator).append("...");
        break;
      }
    }
    return diffs > 0;
  }

  private static boolean diffArrays(StringBuffer buf, Object[] expected, Object[] actual) {
    int diffCount = 0;

    if (expected == null || actual == null) {
      buf.append(lineSeparator).append("expected array:<");
      buf.append(expected == null ? "null" : "non-null").append("> but was:<");
      buf.append(actual == null ? "null" : "non-null").append('>');
      return true;
    }

    if (actual.length != expected.length) {
      buf.append(lineSeparator).append("expected array length:<");
      buf.append(expected.length).append("> but was:<");
      buf.append(actual.length).append('>');
    }

    for (int i = 0, n = Math.min(expected.length, actual.length); i < n; i++) {
      Object expectedValue = expected[i];
      Object actualValue = actual[i];

      // Elements of expected must be non-null, because equals is called on them. Only the
      // overlapping prefix of two arrays of different lengths is compared element by element.
      if (!expectedValue.equals(actualValue)) {
        diffCount++;
        buf.append(lineSeparator).append("expected element " + i + ":<");
        buf.append(expectedValue).append("> but was:<");
        buf.append(actualValue).append('>');
      }
      if (failFast && diffCount > 0) break;
      if (diffCount >= 5) break;
    }
    return diffCount > 0;
  }

  private static boolean observationsMatch(
    Observation  expected,
    Observation  actual,
    double percentAccuracy,
    TiqType elemType
  ) {
    // Zero accuracy means exact matching through Observation.equals, which covers index, status
    // and value together.
    if (percentAccuracy == 0) {
      return expected.equals(actual);
    } else
    if (expected.getIndex() == actual.getIndex() &&
      expected.getStatus() == actual.getStatus()
    ) {
      // Index and status already match exactly at this point. Missing observations then match
      // without looking at their values, so the tolerance applies only to observations that have
      // values.
      if (TiqHelper.isMissing(expected.getStatus()) && expected.getStatus() == actual.getStatus()) {
        return true;

      } else {
        double expectedD = expected.getDoubleValue();
        double actualD = actual.getDoubleValue();
        // A zero expected value would divide by zero in the relative check, so zero must be
        // matched exactly by zero whatever the tolerance.
        if (expectedD == 0) {
          return (actualD == 0);
        } else {
          // The tolerance is relative and given as a fraction, not a percent: the check is
          // |actual/expected - 1| <= percentAccuracy. For example, expected 200 and actual 201
          // give 0.005, which passes with 0.01 (one percent) but fails with 0.001.
          return (Math.abs((actualD/expectedD - 1)) <= percentAccuracy);
        }
      }
    } else {
      return false;
    }
  }

  private static boolean valuesMatch(
    TiqValue  expected,
    TiqValue  actual,
    double percentAccuracy
  ) {
    if (percentAccuracy == 0) {
      return expected.equals(actual);
    } else {
      double expectedD = expected.getDoubleValue();
      double actualD = actual.getDoubleValue();
      if (expectedD == 0) {
        return (actualD == 0);
      } else {
        // This uses the same relative rule as observationsMatch: with expected 50.0, actual 49.0
        // and accuracy 0.05, |0.98 - 1| = 0.02 passes. The zero case above avoids dividing by
        // zero.
        return (Math.abs((actualD/expectedD - 1)) <= percentAccuracy);
      }
    }
  }

  private static boolean diffValue(
    StringBuffer buf,
    TiqValue expected,
    TiqValue actual,
    double percentAccuracy
  ) {
    if (percentAccuracy != 0) {
      if (!valuesMatch(expected, actual, percentAccuracy)) {
        if (expected.getTiqType() == TiqType.DATE) {
          TiqDate expectedDate = expected.getDateValue();
          TiqDate actualDate = actual.getDateValue();
          // When two dates have the same internal value but are unequal, the difference can only
          // be their frequency. That is reported instead of two date strings that would print
          // alike.
          if (expectedDate.toInternal() == actualDate.toInternal()) {
            buf.append(lineSeparator).append("expected value frequency:<");
            buf.append(expectedDate.getFrequency()).append("> but was:<");
            buf.append(actualDate.getFrequency()).append(">");
            return true;
          }
        }
        buf.append(lineSeparator).append("expected value:<");
        buf.append(expected).append("> but was:<");
        buf.append(actual).append(">");
        return true;
      }
    } else if (!expected.equals(actual)) {
      if (expected.getTiqType() == TiqType.DATE) {
        TiqDate expectedDate = expected.getDateValue();
        TiqDate actualDate = actual.getDateValue();
        // This is the same date frequency check as above, for the exact-match path.
        if (expectedDate.toInternal() == actualDate.toInternal()) {
          buf.append(lineSeparator).append("expected value frequency:<");
          buf.append(expectedDate.getFrequency()).append("> but was:<");
          buf.append(actualDate.getFrequency()).append(">");
          return true;
        }
      }
      buf.append(lineSeparator).append("expected value:<");
      buf.append(expected).append("> but was:<");
      buf.append(actual).append(">");
      return true;
    }
    return false;
  }

  private static boolean diffCalendar(
    StringBuffer buf,
    String string,
    RegularCalendar expected,
    RegularCalendar actual
  ) {
    // The identity test covers both being null. After that, a null expected with a non-null actual
    // always counts as different, so equals is never called on null.
    if (expected == actual) return false;

    if (expected != null && expected.equals(actual)) return false;

    buf.append(lineSeparator).append("expected ").append(string).append(" calendar:<");
    buf.append(expected).append("> but was:<");
    buf.append(actual).append(">");
    return true;
  }

  private static boolean diffGLOID(
    StringBuffer buf,
    GLOID expected,
    GLOID actual
  ) {
    // This is null-safe in the same way as diffCalendar: both null match, and a single null
    // differs.
    if (expected == actual) return false;

    if (expected != null &&
      expected.equals(actual)
    ) return false;

    buf.append(lineSeparator).append("expected GLOID:<");
    buf.append(expected).append("> but was:<");
    buf.append(actual).append('>');
    return true;
  }

  private static boolean diffObject(
    StringBuffer buf,
    TiqObject expected,
    TiqObject actual
  ) {
    boolean differenceFound = false;

    // Each check is combined with |= so that every field difference lands in the buffer, not just
    // the first one found.
    differenceFound |= diffString(buf, "name", expected.getName(), actual.getName());
    differenceFound |= diffString(buf, "source code", expected.getSourceCode(), actual.getSourceCode());
    differenceFound |= diffGLOID(buf, expected.getGLOID(), actual.getGLOID());

    differenceFound |= diffBoolean(buf, "is persistent", expected.isPersistent(), actual.isPersistent());
    differenceFound |= diffGeneric(buf, "DataStore", expected.getDataStore(), actual.getDataStore());
    differenceFound |= diffAttributeMap(buf, expected.getAttributes(), actual.getAttributes());

    // Namelists carry a status of their own that the generic object fields do not cover. The cast
    // is valid because both classes are already known to match from diffView.
    if (expected.getTiqClass() == TiqClass.NAMELIST) {
      Namelist expectedTeam = (Namelist) expected;
      Namelist actualTeam = (Namelist) actual;
      if (expectedTeam.getStatus() != actualTeam.getStatus()) {
        buf.append(lineSeparator).append("expected Namelist status <");
        buf.append(TiqHelper.statusToString(expectedTeam.getStatus())).append("> but was <");
        buf.append(TiqHelper.statusToString(actualTeam.getStatus())).append('>');
        differenceFound = true;
      }
    }
    return differenceFound;
  }

  private static boolean diffString(
    StringBuffer buf,
    String fieldName,
    String expected,
    String actual
  ) {
    // Both null match. A null expected against any actual string differs.
    if (expected == actual) return false;

    if (expected != null &&
      expected.equals(actual)
    ) return false;

    buf.append(lineSeparator).append("expected ").append(fieldName).append(":<");
    buf.append(expected).append("> but was:<");
    buf.append(actual).append(">");
    return true;
  }

  private static boolean diffBoolean(
    StringBuffer buf,
    String fieldName,
    boolean expected,
    boolean actual
  ) {
    if (expected == actual) return false;

    buf.append(lineSeparator)
      .append("expected ").append(fieldName).append(":<")
      .append(expected).append("> but was:<")
      .append(actual).append(">");
    return true;
  }

  private static boolean diffGeneric(
    StringBuffer buf,
    String fieldName,
    Object expected,
    Object actual
  ) {
    // This compares by identity only. Two distinct but equal objects are reported as different.
    if (expected == actual) return false;

    buf.append(lineSeparator).append("expected ").append(fieldName).append(":<");
    buf.append(expected).append("> but was:<");
    buf.append(actual).append(">");
    return true;
  }

  private static boolean diffAttributeMap(
    StringBuffer buf,
    AttributeMap expected,
    AttributeMap actual
  ) {
    boolean failFast = TiqTestCase.failFast;

    if (expected == actual) return false;

    if (expected == null) {
      buf.append(lineSeparator).append("expected null attribute set but was non-null");
      return true;
    }
    if (actual == null) {
      buf.append(lineSeparator).append("expected non-null attribute set but was null");
      return true;
    }
    // Once the maps are unequal, both directions are walked. Attributes that differ or are missing
    // from actual are found first, then attributes present only in actual. The method reports a
    // difference even if neither walk writes a line.
    if (!expected.equals(actual)) {
      for (Iterator i = expected.iterator(); i.hasNext();) {
        Attribute expectedAttr = (Attribute) i.next();
        String name = expectedAttr.getName();
        Attribute actualAttr = actual.getAttribute(name);
        diffAttribute(buf, expectedAttr, actualAttr);
        if (failFast) break;
      }
      for (Iterator i = actual.iterator(); i.hasNext();) {
        Attribute actualAttr = (Attribute) i.next();
        String name = actualAttr.getName();
        Attribute expectedAttr = expected.getAttribute(name);
        // An attribute present only in actual cannot be compared field by field, so its value is
        // printed through attributeValueToString instead.
        if (expectedAttr == null) {
          buf.append(lineSeparator)
            .append("expected attribute ").append(name).append(":<null> but was:<")
            .append(attributeValueToString(actualAttr.getValue(), actualAttr.getAttributeType()))
            .append(">");
          if (failFast) break;
          continue;
        }
        diffAttribute(buf, expectedAttr, actualAttr);
        if (failFast) break;
      }
      return true;
    }
    return false;
  }

  private static boolean diffAttribute(
    StringBuffer buf,
    Attribute expected,
    Attribute actual
  ) {
    // expected must be non-null. A null actual means the attribute is missing from that map, and
    // it is reported as "not set".
    String name = expected.getName();
    if (actual == null) {
      buf.append(lineSeparator)
        .append("expected attribute ").append(name).append(":<")
        .append(expected.getValue()).append("> but was:<")
        .append("not set").append(">");
      return true;
    }
    byte expectedStatus = expected.getStatus();
    byte actualStatus = actual.getStatus();
    if (expectedStatus != actualStatus) {
      buf.append(lineSeparator)
        .append("expected attribute status ").append(name).append(":<")
        .append(expectedStatus).append("> but was:<")
        .append(actualStatus).append(">");
      return true;
    }
    AttributeType expectedType = expected.getAttributeType();
    AttributeType actualType = actual.getAttributeType();
    if (expectedType != actualType) {
      buf.append(lineSeparator)
        .append("expected attribute type ").append(name).append(":<")
        .append(expectedType).append("> but was:<")
        .append(actualType).append(">");
      return true;
    }
    // The cases below cast each value to the Java type the code expects for that attribute type
    // code. The types were checked equal above, so both sides share a case. Codes without a case
    // compare only status, type and calendar.
    switch (expectedType.getCode()) {
      case 9: {
        TiqDate expectedDate = (TiqDate) expected.getValue();
        TiqDate actualDate = (TiqDate) actual.getValue();
        if (!expectedDate.equals(actualDate)) {
          buf.append(lineSeparator)
            .append("expected date attribute ").append(name).append(":<")
            .append(expectedDate).append("> but was:<")
            .append(actualDate).append(">");
          return true;
        }
        break;
      }
      case 8: {
        boolean expectedBool = ((Boolean) expected.getValue()).booleanValue();
        boolean actualBool = ((Boolean) actual.getValue()).booleanValue();
        if (expectedBool != actualBool) {
          buf.append(lineSeparator)
            .append("expected boolean attribute ").append(name).append(":<")
            .append(expectedBool).append("> but was:<")
            .append(actualBool).append(">");
          return true;
        }
        break;
      }
      case 5: {
        float expectedFloat = ((Float) expected.getValue()).floatValue();
        float actualFloat = ((Float) actual.getValue()).floatValue();
        // NaN never equals itself, so two NaN values would look different under != alone. The
        // second condition lets a pair of NaNs pass, while a NaN against a number still fails.
        if (expectedFloat != actualFloat &&
          (!Float.isNaN(expectedFloat) || !Float.isNaN(actualFloat))
        ) {
          buf.append(lineSeparator)
            .append("expected float attribute ").append(name).append(":<")
            .append(expectedFloat).append("> but was:<")
            .append(actualFloat).append(">");
          return true;
        }
        break;
      }
      case 6: {
        double expectedDouble = ((Double) expected.getValue()).doubleValue();
        double actualDouble = ((Double) actual.getValue()).doubleValue();
        // As for floats, two NaN doubles are treated as matching even though != is true for them.
        if (expectedDouble != actualDouble &&
          (!Double.isNaN(expectedDouble) || !Double.isNaN(actualDouble))
        ) {
          buf.append(lineSeparator)
            .append("expected double attribute ").append(name).append(":<")
            .append(expectedDouble).append("> but was:<")
            .append(actualDouble).append(">");
          return true;
        }
        break;
      }
      case 7: {
        String expectedString = (String) expected.getValue();
        String actualString = (String) actual.getValue();
        if (!expectedString.equals(actualString)) {
          buf.append(lineSeparator)
            .append("expected string attribute ").append(name).append(":<")
            .append(expectedString).append("> but was:<")
            .append(actualString).append(">");
          return true;
        }
        break;
      }
      case 11: {
        String expectedString = namelistToString((String[]) expected.getValue());
        String actualString = namelistToString((String[]) actual.getValue());
        if (!expectedString.equals(actualString)) {
          buf.append(lineSeparator)
            .append("expected namelist attribute ").append(name).append(":<")
            .append(expectedString).append("> but was:<")
            .append(actualString).append(">");
          return true;
        }
        break;
      }
    }
    RegularCalendar expectedCal = expected.getCalendar();
    RegularCalendar actualCal = actual.getCalendar();
    // Only a non-null expected calendar is checked. An attribute without a calendar in expected
    // accepts any calendar in actual.
    if (expectedCal != null && !expectedCal.equals(actualCal)) {
      buf.append(lineSeparator)
        .append("expected calendar ").append(name).append(":<")
        .append(expectedCal.toString()).append("> but was:<")
        .append(actualCal).append(">");
      return true;
    }
    return false;
  }

  private static String attributeValueToString(Object value, AttributeType aType) {
    switch (aType.getCode()) {
      case 9:
        return ((TiqDate) value).toString();
      case 8:
        return ((Boolean) value).toString();
      case 10:
        return (value).toString();
      case 5:
        return ((Float) value).toString();
      case 6:
        return ((Double) value).toString();
      case 7:
        // String values are wrapped in bars so that leading or trailing blanks are visible in the
        // failure message.
        return "|" + (String) value + "|";
      case 11:
        return namelistToString((String[]) value);
    }
    // Codes without a case are shown as "||".
    return "||";
  }

  private static String namelistToString(String[] value) {
    // The capacity is a rough guess of 50 characters per name plus the braces. For example, 3
    // names reserve 155 characters. The buffer grows if the guess is short.
    StringBuffer buf = new StringBuffer(value.length * 50 + 5);
    buf.append('{');
    for (int i = 0; i < value.length; i++) {
      if (i != 0) buf.append(", ");
      // Names are upper-cased, so namelist attributes compare without regard to case.
      buf.append(value[i].toUpperCase());
    }
    buf.append('}');
    return buf.toString();
  }
}
