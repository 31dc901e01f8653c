/*
 * Looks up values of a regular series X at positions given by the values of Y: each Y observation
 * holds either a case number, when X's calendar has a case frequency, or a date, and the result
 * takes the X value found there, on Y's calendar with X's type. checkInfoConsistent checks the
 * pair and fills the transient fields that the range, scalar and series lookups then read, so it
 * has to run first. getObservationsImpl builds series results and getTiqValueImpl scalar ones;
 * both use the same bounds and alignment checks and status mapping.
 */
package com.telsalio.timeiq.functors.operators;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.data.ArrayAdapter;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.data.TiqValue;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.TiqDate;
import com.telsalio.timeiq.dates.TiqFrequency;
import com.telsalio.timeiq.functorsupport.AbstractBinaryFunctor;

import java.util.Properties;

public class IndexBy extends AbstractBinaryFunctor {

  static final long serialVersionUID = 2L;

  /**
   * Shared switches read by the logical and comparison operators; they stay false, so each
   * element takes its normal path and loops run to their end.
   */
  public static boolean skipFlag = false;
  public static boolean checkFlag = false;
  /** Stays false: IfThenElse takes the index of the series branch. */
  public static boolean skipMinMaxIndex = false;

  /**
   * Transient fields are not serialized, so after deserialization they hold defaults until
   * checkInfoConsistent runs again.
   */
  private transient TiqType yType;
  private transient RegularCalendar xCalendar;
  private transient long minIndex, maxIndex;
  private transient long caseMinIndex, caseMaxIndex;
  private transient boolean caseIndexed;

  public IndexBy(Properties options) {
    super();
    setOptions(options);
  }

  public IndexBy(TiqView X, TiqView Y) {
    super(X, Y);
  }

  public IndexBy(TiqView X, TiqView Y, Properties options) {
    this(X, Y);
    setOptions(options);
  }

  public IndexBy() {
    super();
  }

  public IndexBy copy(TiqView X, TiqView Y) {
    return new IndexBy(X, Y);
  }

  @Override
  protected boolean supportsIgnore() {
    return false;
  }

  /**
   * Checks run in order: both views present, X a regular series, Y's class choosing the result
   * class, X's type defined, then the type Y must have given X's calendar.
   */
  @Override
  protected void checkInfoConsistent(TimeScaling timeScaling) throws FunctorConsistencyChkException {

    // Check Missing View
    if (xTiqView == null) {
      throw new FunctorConsistencyChkException(this, "MissingArgument", null);
    }
    if (yTiqView == null) {
      throw new FunctorConsistencyChkException(this, "MissingArgument", null);
    }

    // check class consistent
    if (xTiqView.getTiqClass() != TiqClass.REGULAR_SERIES) {
      throw new FunctorConsistencyChkException(this, "UnsupportedClass", null);
    }
    // Class code 1 on Y gives a regular-series result and code 5 a scalar one; any other Y class
    // is rejected.
    switch (yTiqView.getTiqClass().getCode()) {
      case 1:
        resultTiqClass = TiqClass.REGULAR_SERIES;
        break;
      case 5:
        resultTiqClass = TiqClass.SCALAR;
        break;
      default:
        throw new FunctorConsistencyChkException(this, "UnsupportedClass", null);
    }

    // The result carries X's values, so it takes X's type, not Y's.
    resultTiqType = xTiqView.getTiqType();

    // The tiq type of X must be defined
    if (resultTiqType == TiqType.UNDEFINED) {
      throw new FunctorConsistencyChkException(this, "UnsupportedType", null);
    }

    yType = yTiqView.getTiqType();
    xCalendar = xTiqView.getCalendar();
    // The result lines up with Y, one value per Y observation, so it uses Y's calendar.
    resultCalendar = yTiqView.getCalendar();

    // With a case-frequency X, Y values are case numbers that must be numeric and are later
    // checked against X's case bounds; otherwise they must be DATE values.
    if (xCalendar.getFrequency().isCase()) {
      if (!yType.isNumeric()) {
        // No case indexing occurs without numeric case index
        throw new FunctorConsistencyChkException(this, "UnsupportedType", null);
      }

      caseMinIndex = xCalendar.minIndex();
      caseMaxIndex = xCalendar.maxIndex();
      caseIndexed = true;
    } else {
      if (yType != TiqType.DATE) {
        throw new FunctorConsistencyChkException(this, "UnsupportedType", null);
      }

      // date indexing: no case index range check
      caseIndexed = false;
    }

    // The range is set here only when Y is a series; the undefined marker is one above
    // Long.MIN_VALUE.
    if (yTiqView.isSeries()) {
      if (xTiqView.getMinIndex() == -9223372036854775807L) {
        // X has no defined range, so the result range stays undefined.
        minIndex = -9223372036854775807L;
        maxIndex = -9223372036854775807L;
      } else {
        // There can be no observations in the result outside of the range for which
        // the Y tiq view provides observations.
        minIndex = yTiqView.getMinIndex();
        maxIndex = yTiqView.getMaxIndex();
      }
    }

  }

  @Override
  protected RegularCalendar getBasisImpl(TimeScaling timeScaling) throws FunctorConsistencyChkException {
    // Case-frequency results get a null basis, all others DAILY.
    return resultCalendar.getFrequency().isCase() ? null : RegularCalendar.DAILY;
  }

  @Override
  protected TiqObserved getObservedImpl(TimeScaling timeScaling) throws FunctorConsistencyChkException {
    return TiqObserved.UNDEFINED;
  }

  @Override
  protected long getMinIndexImpl(TimeScaling timeScaling) throws FunctorConsistencyChkException {
    return minIndex;
  }

  @Override
  protected long getMaxIndexImpl(TimeScaling timeScaling) throws FunctorConsistencyChkException {
    return maxIndex;
  }

  @Override
  protected boolean isNicImpl(long index, TimeScaling timeScaling) throws FunctorConsistencyChkException {
    // only NIC when index is NIC in controlling series
    return yTiqView.isNic(index);
  }

  @Override
  protected TiqValue getTiqValueImpl(long index, long jndex, TimeScaling timeScaling) throws FunctorConsistencyChkException {
    // The index arguments are not read; the scalar Y's single value chooses the X position.
    TiqValue yValue = yTiqView.getTiqValue();
    byte status = yValue.getStatus();
    // A missing Y gives the result type's default value and keeps Y's status.
    if (TiqHelper.isMissing(status)) {
      return new TiqValue(TiqHelper.defaultValue(resultTiqType), status);
    }

    long indexY = yValue.getLongValue();
    if (caseIndexed && ((indexY < caseMinIndex) || (indexY > caseMaxIndex))) {
      Object[] msg = {new Long(indexY).toString()};
      throw new FunctorConsistencyChkException(this, "InvalidCaseIndex", msg);
    }

    // The Y value must fall on a period of X's calendar; the message shows it as a
    // millisecond-frequency date.
    if (!xCalendar.aligns(indexY)) {
      Object[] msg = {new TiqDate(indexY, TiqFrequency.MILLISECONDLY).toString()};
      throw new FunctorConsistencyChkException(this, "DateAlignment", msg);
    }

    // A one-observation window of X at the Y position is fetched, so only element 0 is read.
    ObservationList obsX = xTiqView.getObservations(indexY, indexY);
    byte[] xStatuses = obsX.getStatuses();
    // X status -8 becomes -32 with a default value; any other X status is copied along with the
    // value.
    if (xStatuses[0] == -8) {
      return new TiqValue(TiqHelper.defaultValue(resultTiqType), (byte)-32);
    } else {
      ArrayAdapter xAdapter = obsX.getValues();
      return new TiqValue(xAdapter.get(0), xStatuses[0]);
    }
  }

  @Override
  protected ObservationList getObservationsImpl(long index, long jndex, TimeScaling timeScaling) throws FunctorConsistencyChkException {
    TiqFrequency resultFrequency = resultCalendar.getFrequency();
    // Long.MIN_VALUE on either bound means use the range found by checkInfoConsistent.
    if (index == Long.MIN_VALUE) {
      index = minIndex;
    }
    if (jndex == Long.MIN_VALUE) {
      jndex = maxIndex;
    }

    // An undefined range or an inverted one (index > jndex) yields an empty list of the result
    // type.
    if (index == -9223372036854775807L || jndex == -9223372036854775807L || index > jndex)
      return new ObservationList(resultTiqType, resultFrequency);

    // All of X is loaded once, and each Y row is mapped to a row of it.
    ObservationList xObs = xTiqView.getObservations();
    ArrayAdapter xAdapter = xObs.getValues();
    long xFirstIndex = xObs.getFirstIndex();
    byte[] xStatuses = xObs.getStatuses();
    int xSize = xStatuses.length;

    ObservationList yObs = yTiqView.getObservations(index, jndex);
    long[] yIndexes = yObs.getValues().getLongArray();
    byte[] yStatuses = yObs.getStatuses();
    int ySize = yStatuses.length;

    byte[] returnStatuses = new byte[ySize];
    // The result array is sized to Y, one entry per Y row, with X's type and X's adapter
    // frequency.
    ArrayAdapter returnAdapter = ArrayAdapter.makeList(this, ySize, resultTiqType, xAdapter.getFrequency());
    Object missingValue = TiqHelper.defaultValue(resultTiqType);
    for (int yRow = 0; yRow < ySize; yRow++) {
      // Missing Y rows pass Y's status through with a default value and skip every lookup.
      if (TiqHelper.isMissing(yStatuses[yRow])) {
        returnStatuses[yRow] = yStatuses[yRow];
        returnAdapter.set(yRow, missingValue);
        continue;
      }
      if (caseIndexed && ((yIndexes[yRow] < caseMinIndex) || (yIndexes[yRow] > caseMaxIndex))) {
        Object[] msg = {new Long(yIndexes[yRow]).toString()};
        throw new FunctorConsistencyChkException(this, "InvalidCaseIndex", msg);
      }

      if (!xCalendar.aligns(yIndexes[yRow])) {
        Object[] msg = {new TiqDate(yIndexes[yRow], TiqFrequency.MILLISECONDLY).toString()};
        throw new FunctorConsistencyChkException(this, "DateAlignment", msg);
      }

      // An empty X gives status -96 for every non-missing Y row.
      if (xSize == 0) {
        returnStatuses[yRow] = -96;
        returnAdapter.set(yRow, missingValue);
        continue;
      }

      // row of X addressed by the Y value
      int xRow = (int) xCalendar.periodsBetween(xFirstIndex, yIndexes[yRow]);
      // Rows outside X's data, such as row 10 when X holds 10 rows, also get status -96 and a
      // default value.
      if (xRow < 0 || xRow >= xSize) {
        returnStatuses[yRow] = -96;
        returnAdapter.set(yRow, missingValue);
        continue;
      }
      if (xStatuses[xRow] == -8) {
        returnStatuses[yRow] = -32;
        returnAdapter.set(yRow, missingValue);
      } else {
        returnStatuses[yRow] = xStatuses[xRow];
        returnAdapter.set(yRow, xAdapter.get(xRow));
      }
    }
    // The list spans the requested index to jndex on Y's calendar.
    return new ObservationList(resultCalendar, index, jndex, returnAdapter, returnStatuses);
  }

}
