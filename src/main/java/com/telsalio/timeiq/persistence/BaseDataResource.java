/*
 * Base DataResource that reduces its many convenience overloads to a few wider methods left to
 * subclasses: getObjectInfo, getTiqObjectCopy with indexes or with properties, and the
 * five-argument matchWildCard. It also bulk-loads objects, or just their infos, for a ListSelector
 * or a WildCardSelector. List selection keeps one result slot per requested name, with null where
 * the object could not be read. Wildcard selection adds only the matches it could read. Timeouts
 * are rethrown, while access errors are absorbed per object, except a failed wildcard lookup,
 * which becomes InternalErrorUchkException.
 */
package com.telsalio.timeiq.persistence;

import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqObject;
import com.telsalio.timeiq.dates.RangeTooLargeChkException;
import com.telsalio.timeiq.dates.RequestRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public abstract class BaseDataResource implements DataResource {

  /**
   * Absence is detected only through NotFoundChkException. Other access and connection failures
   * from getObjectInfo propagate instead of returning false.
   */
  public boolean exists(String objectName) throws ObjectAccessChkException,
      ConnectionFailedChkException {

    try {
      getObjectInfo(objectName);
      return true;
    } catch (NotFoundChkException nfe) {
      return false;
    }
  }

  public final TiqObject getTiqObjectCopy(String objectName)
      throws ObjectAccessChkException, ConnectionFailedChkException {

    // Both indexes are Long.MIN_VALUE, the value AbstractDataResource treats as an unset bound,
    // and the names are null.
    return getTiqObjectCopy(objectName, Long.MIN_VALUE, Long.MIN_VALUE, null);
  }

  public final TiqObject getTiqObjectCopy(String objectName,
      String[] parmSeriesOrEntityNames) throws ObjectAccessChkException,
      ConnectionFailedChkException {

    return getTiqObjectCopy(objectName, Long.MIN_VALUE, Long.MIN_VALUE,
        parmSeriesOrEntityNames);
  }

  public final TiqObject getTiqObjectCopy(String objectName, long startIndex,
      long endIndex) throws ObjectAccessChkException,
      ConnectionFailedChkException {

    return getTiqObjectCopy(objectName, startIndex, endIndex, null);
  }

  public final TiqObject getTiqObjectCopy(String objectName, RequestRange range,
      TimeScaling scaling, String[] parmSeriesOrEntityNames)
      throws ConnectionFailedChkException, ObjectAccessChkException,
      RangeTooLargeChkException {

    return getTiqObjectCopy(
        objectName, range, scaling, parmSeriesOrEntityNames, null);
  }

  /**
   * When not given, the wildcard overloads use a fresh ScreeningCriteria, at most 100 entries, an
   * empty filter type and descending set to false.
   */
  public final Enumeration matchWildCard(String wildCard)
      throws ObjectAccessChkException, ConnectionFailedChkException {

    return matchWildCard(wildCard, new ScreeningCriteria(), 100, "", false);
  }

  public final Enumeration matchWildCard(String wildCard,
      ScreeningCriteria criteria) throws ObjectAccessChkException,
      ConnectionFailedChkException {

    return matchWildCard(wildCard, criteria, 100, "", false);
  }

  public final Enumeration matchWildCard(String wildCard,
      ScreeningCriteria sc, int maxEntries) throws ObjectAccessChkException,
      ConnectionFailedChkException {

    return matchWildCard(wildCard, sc, maxEntries, "", false);
  }

  public final Enumeration matchWildCard(String wildCard, int maxEntries)
      throws ObjectAccessChkException, ConnectionFailedChkException {

    return matchWildCard(
        wildCard, new ScreeningCriteria(), maxEntries, "", false);
  }

  public final Enumeration matchWildCard(String wildCard, String filterType)
      throws ObjectAccessChkException, ConnectionFailedChkException {

    return matchWildCard(wildCard, new ScreeningCriteria(), 100, filterType,
        false);
  }

  public final Enumeration matchWildCard(String wildCard, boolean descending)
      throws ObjectAccessChkException, ConnectionFailedChkException {

    return matchWildCard(
        wildCard, new ScreeningCriteria(), 100, "", descending);
  }

  public final Enumeration matchWildCard(String wildCard, ScreeningCriteria sc,
      String filterType, boolean descending) throws ObjectAccessChkException,
      ConnectionFailedChkException {

    return matchWildCard(wildCard, sc, 100, filterType, descending);
  }

  /**
   * A call without a range is not expected to raise RangeTooLargeChkException. If it does, it is
   * rethrown unchecked, carrying the original exception's text.
   */
  public final TiqObject[] getTiqObjects(ObjectSelector selector)
      throws ConnectionFailedChkException, TimeOutChkException {
    try {
      return getTiqObjects(selector, null);
    } catch (RangeTooLargeChkException e) {
      throw new InternalErrorUchkException(this, "UnexpectedException",
          new Object[] { e.toString() });
    }
  }

  public final TiqObject[] getTiqObjects(ObjectSelector selector,
      RequestRange range) throws ConnectionFailedChkException,
      TimeOutChkException, RangeTooLargeChkException {

    return getTiqObjects(selector, range, null);
  }

  public final TiqObject[] getTiqObjects(ObjectSelector selector,
      RequestRange range, TimeScaling scaling)
      throws ConnectionFailedChkException, TimeOutChkException,
      RangeTooLargeChkException {

    return getTiqObjects(selector, range, scaling, null);
  }

  /**
   * Passes null for both the error list and the properties, so callers of this form never see
   * per-object access errors.
   */
  public TiqObject[] getTiqObjects(ObjectSelector selector,
      RequestRange range, TimeScaling scaling,
      String[] parmSeriesOrEntityNames) throws ConnectionFailedChkException,
      TimeOutChkException, RangeTooLargeChkException {

    return getTiqObjects(selector, range, scaling, parmSeriesOrEntityNames,
        null, null);
  }

  /**
   * Dispatches on the selector's runtime type. A selector that is neither a ListSelector nor a
   * WildCardSelector gets IllegalArgumentUchkException naming its class. A null selector fails
   * both instanceof tests and then throws NullPointerException at getClass().
   */
  public TiqObject[] getTiqObjects(ObjectSelector selector,
      RequestRange range, TimeScaling scaling,
      String[] parmSeriesOrEntityNames, ArrayList objErrors, Properties props)
      throws ConnectionFailedChkException, TimeOutChkException,
      RangeTooLargeChkException {
    int tstMode = ObjectAccessChkException.testMode;
    ArrayList results = new ArrayList();
    if (selector instanceof ListSelector) {
      // --- fills results array list
      collectFromList((ListSelector) selector, range, scaling,
          parmSeriesOrEntityNames, objErrors, props, results);
      if (tstMode == 0) {
        return (TiqObject[]) results.toArray(new TiqObject[results.size()]);
      }
    }
    if (selector instanceof WildCardSelector) {
      // --- fills results array list
      collectFromWildCard((WildCardSelector) selector, range, scaling,
          parmSeriesOrEntityNames, props, results);
      if (tstMode == 0) {
        return (TiqObject[]) results.toArray(new TiqObject[results.size()]);
      }
    }
    throw new IllegalArgumentUchkException(this, "InvalidArgumentType",
        new Object[] { "selector", selector.getClass().toString() });
  }

  /**
   * Reads each name in iteration order and adds exactly one entry per name, null when the read
   * failed with an access error. If objErrors is given, each error is stored at the same index as
   * its object's slot. Those indexes line up only if the list starts empty. No padding follows the
   * last failure, so objErrors can be shorter than results.
   */
  private void collectFromList(ListSelector listSelector, RequestRange range,
      TimeScaling scaling, String[] parmSeriesOrEntityNames, ArrayList objErrors,
      Properties props, List results) throws ConnectionFailedChkException,
      TimeOutChkException, RangeTooLargeChkException {
    int idx = 0;
    TiqObject tiqObject = null;
    Iterator itr = listSelector.iterator();
    while (itr.hasNext()) {
      String objName = (String) itr.next();
      try {
        tiqObject = getTiqObjectCopy(objName, range, scaling,
            parmSeriesOrEntityNames, props);
      } catch (TimeOutChkException toe) {
        throw toe;
      } catch (ObjectAccessChkException oae) {
        // Reset so the object from the previous name is not added again in this name's slot.
        tiqObject = null;
        if (objErrors != null) {
          // --- pad so that the error sits at the index of its object
          int diff = idx - objErrors.size();
          if (diff > 0) {
            objErrors.ensureCapacity(idx + 1);
            objErrors.addAll(Collections.nCopies(diff, null));
          }
          objErrors.add(oae);
        }
      }
      results.add(tiqObject);
      idx++;
      if (ObjectAccessChkException.testMode != 0) {
        break;
      }
    }
  }

  private void collectFromWildCard(WildCardSelector wcSelector,
      RequestRange range, TimeScaling scaling, String[] parmSeriesOrEntityNames,
      Properties props, List results) throws ConnectionFailedChkException,
      TimeOutChkException, RangeTooLargeChkException {
    Enumeration objectInfoList = null;
    try {
      // Uses the four-argument overload: at most 100 matches, an empty filter type and descending
      // order.
      objectInfoList = matchWildCard(wcSelector.getWildCard(), wcSelector
          .getCriteria(), "", true);
    } catch (TimeOutChkException toe) {
      throw toe;
    } catch (ObjectAccessChkException oae) {
      // A failed lookup aborts the whole call as an internal error. A timeout keeps its own type
      // because it is caught first.
      throw new InternalErrorUchkException(this,
          "UnexpectedException", new Object[] { oae.toString() });
    }
    TiqObject tiqObject = null;
    DataObjectInfo objectInfo = null;
    while (objectInfoList.hasMoreElements()) {
      objectInfo = (DataObjectInfo) objectInfoList.nextElement();
      try {
        // Each matched info reads itself with the given range, scaling, names and properties. An
        // object that fails with an access error is skipped, so it leaves no slot, unlike the list
        // path.
        tiqObject = objectInfo.getTiqObjectCopy(range, scaling,
            parmSeriesOrEntityNames, props);
      } catch (TimeOutChkException toe) {
        throw toe;
      } catch (ObjectAccessChkException oae) {
        if (ObjectAccessChkException.testMode == 0) {
          continue;
        }
        // --- bail if test mode
        break;
      }
      results.add(tiqObject);
    }
  }

  /**
   * Same dispatch as getTiqObjects, but collects DataObjectInfo entries without reading any object
   * data. An unsupported selector type gets the same IllegalArgumentUchkException.
   */
  public DataObjectInfo[] getObjectInfos(ObjectSelector selector)
      throws ConnectionFailedChkException, TimeOutChkException {
    int tstMode = ObjectAccessChkException.testMode;
    ArrayList results = new ArrayList();
    if (selector instanceof ListSelector) {
      // --- fills results array list
      collectInfosFromList((ListSelector) selector, results);
      if (tstMode == 0) {
        return (DataObjectInfo[]) results.toArray(new DataObjectInfo[results
            .size()]);
      }
    }
    if (selector instanceof WildCardSelector) {
      // --- fills results array list
      collectInfosFromWildCard((WildCardSelector) selector, results);
      if (tstMode == 0) {
        return (DataObjectInfo[]) results.toArray(new DataObjectInfo[results
            .size()]);
      }
    }
    throw new IllegalArgumentUchkException(this, "InvalidArgumentType",
        new Object[] { "selector", selector.getClass().toString() });
  }

  /**
   * One entry per name in iteration order. A name whose lookup fails with an access error gets
   * null, while timeouts and connection failures propagate.
   */
  private void collectInfosFromList(ListSelector listSelector, List results)
      throws ConnectionFailedChkException, TimeOutChkException {
    DataObjectInfo objInfo = null;
    Iterator itr = listSelector.iterator();
    while (itr.hasNext()) {
      String objName = (String) itr.next();
      try {
        objInfo = getObjectInfo(objName);
      } catch (TimeOutChkException toe) {
        throw toe;
      } catch (ObjectAccessChkException oae) {
        // Reset so a failed lookup does not repeat the previous name's info.
        objInfo = null;
      }
      results.add(objInfo);
      if (ObjectAccessChkException.testMode != 0) {
        break;
      }
    }
  }

  private void collectInfosFromWildCard(WildCardSelector wcSelector, List results)
      throws ConnectionFailedChkException, TimeOutChkException {
    Enumeration objectInfoList = null;
    try {
      // The two-argument overload allows at most 100 matches with descending false, while
      // collectFromWildCard asks for descending order.
      objectInfoList = matchWildCard(wcSelector.getWildCard(), wcSelector
          .getCriteria());
    } catch (TimeOutChkException toe) {
      throw toe;
    } catch (ObjectAccessChkException oae) {
      throw new InternalErrorUchkException(this,
          "UnexpectedException", new Object[] { oae.toString() });
    }
    // Matches are added as the enumeration returns them; the caller's toArray into a
    // DataObjectInfo array needs every element to be a DataObjectInfo.
    while (objectInfoList.hasMoreElements()) {
      results.add(objectInfoList.nextElement());
      if (ObjectAccessChkException.testMode != 0) {
        break;
      }
    }
  }
}
