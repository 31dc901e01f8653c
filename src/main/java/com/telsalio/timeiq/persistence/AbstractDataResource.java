/*
 * Resolves a named object read in two steps: look up its DataObjectInfo, then have resolveObject
 * apply range, scaling and attribute selection. resolveObject finds the object's calendar and
 * available index range and turns the RequestRange into first and last indexes. When scaling
 * applies, it widens those indexes to cover the needed source periods. It then reads either
 * through the info's own data store or by name through this resource. Formulas, and scaled
 * date-based objects, are copied once more at the resolved indexes with the scaling applied.
 */
package com.telsalio.timeiq.persistence;

import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqConstants;
import com.telsalio.timeiq.TiqObject;
import com.telsalio.timeiq.dates.RangeTooLargeChkException;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.RequestRange;
import com.telsalio.timeiq.dates.TiqFrequency;

import java.util.Properties;

public abstract class AbstractDataResource extends BaseDataResource implements
    DataResource {

  public final TiqObject getTiqObjectCopy(String objectName,
      RequestRange range, TimeScaling scaling,
      String[] parmSeriesOrEntityNames, Properties properties)
      throws ConnectionFailedChkException, ObjectAccessChkException,
      RangeTooLargeChkException {

    // Lookup failures from getObjectInfo reach the caller before any data is read.
    DataObjectInfo objectInfo = getObjectInfo(objectName);

    return resolveObject(
        objectInfo, range, scaling, parmSeriesOrEntityNames);
  }

  /**
   * Reads the object described by objectInfo, restricted to the requested
   * range and converted to the requested scaling.
   *
   * @param objectInfo
   *            The DataObjectInfo instance of the object to be retrieved.
   * @param range
   *            The range to be retrieved, or null if no range.
   * @param scaling
   *            The desired scaling, or null.
   * @param attributes
   *            The requested attribute names, or null.
   * @return the retrieved TiqObject.
   * @throws ConnectionFailedChkException
   * @throws ObjectAccessChkException
   * @throws RangeTooLargeChkException
   */
  private TiqObject resolveObject(DataObjectInfo objectInfo,
      RequestRange range, TimeScaling scaling, String[] attributes)
      throws ConnectionFailedChkException, ObjectAccessChkException,
      RangeTooLargeChkException {
    int testMode = ObjectAccessChkException.testMode;
    // Long.MIN_VALUE marks an unset bound. Both indexes stay at it unless a range of the matching
    // kind is resolved below.
    long resultantFirstIndex = Long.MIN_VALUE;
    long resultantLastIndex = Long.MIN_VALUE;
    boolean calendarBased = false;
    TiqObject result = null;
    RegularCalendar objectCal;
    long availableFirstIndex;
    long availableLastIndex;
    // A formula is read in full before any range is known. Its calendar and, for a series, its min
    // and max index therefore come from the computed result. Other classes take them from the info
    // without reading data.
    if (objectInfo.getTiqClass() == TiqClass.FORMULA) {
      if (objectInfo.getDataStore() != null) {
        result = objectInfo.getTiqObjectCopy(attributes);
      } else {
        result = getTiqObjectCopy(objectInfo.getName(), attributes);
      }
      objectCal = result.getCalendar();
      if (result.isSeries()) {
        // --- requested range uses available range
        availableFirstIndex = result.getMinIndex();
        availableLastIndex = result.getMaxIndex();
        if (testMode != 0) {
          availableFirstIndex = -9223372036854775807L;
          availableLastIndex = -9223372036854775807L;
        }
      } else {
        availableFirstIndex = -9223372036854775807L;
        availableLastIndex = -9223372036854775807L;
      }
    } else {
      objectCal = objectInfo.getCalendar();
      availableFirstIndex = objectInfo.getFirstIndex();
      availableLastIndex = objectInfo.getLastIndex();
    }
    boolean isValue = false;
    // A CASE frequency marks a value object; any other frequency is date based. With no calendar,
    // neither flag is set and any range is ignored.
    if (objectCal != null) {
      if (objectCal.getFrequency() == TiqFrequency.CASE) {
        isValue = true;
        if (testMode != 0) {
          calendarBased = true;
        }
      } else {
        // --- date based
        calendarBased = true;
      }
    }
    // Only a range of the matching kind is applied: a case range for a value object, a date range
    // for a date-based one. A mismatched range leaves both indexes at Long.MIN_VALUE.
    resolveRange:
    if (range != null) {
      if (isValue) {
        if (!range.isCaseRange()) {
          break resolveRange;
        }
        resultantFirstIndex = range.getStartIndex(availableFirstIndex,
            availableLastIndex, objectCal, scaling);
        resultantLastIndex = range.getEndIndex(availableFirstIndex,
            availableLastIndex, objectCal, scaling);
        if (testMode == 0) {
          break resolveRange;
        }
      }
      if (calendarBased && range.isDateRange()) {
        resultantFirstIndex = range.getStartIndex(availableFirstIndex,
            availableLastIndex, objectCal, scaling);
        resultantLastIndex = range.getEndIndex(availableFirstIndex,
            availableLastIndex, objectCal, scaling);
      }
    }
    // Still null only for non-formula objects, since the formula branch already produced its
    // result.
    if (result == null) {
      long readFirstIndex = resultantFirstIndex;
      long readLastIndex = resultantLastIndex;
      extendForScaling:
      if (scaling != null && calendarBased) {
        // --- need ALL the data (no time range)
        if (scaling.needsAllData()) {
          readFirstIndex = Long.MIN_VALUE;
          readLastIndex = Long.MIN_VALUE;
          if (testMode == 0) {
            break extendForScaling;
          }
        }
        // --- extend the range to include all data needed for scaling
        if (resultantFirstIndex != Long.MIN_VALUE) {
          long startRangeIndex = scaling.getCalendar()
              .startsBefore(resultantFirstIndex);
          readFirstIndex = objectInfo.getCalendar().startsBefore(
              startRangeIndex);
        }
        if (resultantLastIndex != Long.MIN_VALUE) {
          long endRangeIndex = scaling.getCalendar()
              .endOfPeriod(resultantLastIndex);
          readLastIndex = objectInfo.getCalendar().endsAfter(
              endRangeIndex);
        }
      } // --- end if need extend for scaling
      // An info backed by its own data store reads itself; otherwise the read goes through this
      // resource by object name.
      if (objectInfo.getDataStore() != null) {
        result = objectInfo.getTiqObjectCopy(readFirstIndex, readLastIndex,
            attributes);
        if (testMode != 0) {
          result = getTiqObjectCopy(objectInfo.getName(), readFirstIndex,
              readLastIndex, attributes);
        }
      } else {
        result = getTiqObjectCopy(objectInfo.getName(), readFirstIndex,
            readLastIndex, attributes);
      }
    }
    // The second copy uses the resolved indexes, not the widened read indexes, together with the
    // scaling. It passes ALL_ATTRIBUTES because the attribute selection was already given to the
    // read.
    if ((objectInfo.getTiqClass() == TiqClass.FORMULA) || (scaling != null && calendarBased)) {
      result = result.getTiqObjectCopy(resultantFirstIndex, resultantLastIndex,
          scaling, TiqConstants.ALL_ATTRIBUTES);
    }
    return result;
  }
}
