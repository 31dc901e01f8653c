/*
 * Base for DataObjectInfo implementations. Its final getObject* accessors forward to the plain
 * getters, and its shorter getTiqObjectCopy overloads funnel into wider ones that are left to
 * subclasses. Where no index bounds are given, both indexes are passed as Long.MIN_VALUE, the
 * value AbstractDataResource treats as an unresolved bound. Where no names are given, null is
 * passed. Subclasses therefore change behavior through the getters and the widest copy methods,
 * not through these final wrappers.
 */
package com.telsalio.timeiq.persistence;

import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqObject;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.dates.RangeTooLargeChkException;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.RequestRange;
import com.telsalio.timeiq.dates.TiqDate;

public abstract class AbstractDataObjectInfo implements DataObjectInfo {

  /**
   * Final, so each accessor always returns exactly what the corresponding getter returns.
   */
  public final String getObjectName() throws ObjectAccessChkException,
      ConnectionFailedChkException {

    return getName();
  }

  public final String getObjectDocumentation() throws ObjectAccessChkException,
      ConnectionFailedChkException {

    return getDocumentation();
  }

  public final String getObjectDescription() throws ObjectAccessChkException,
      ConnectionFailedChkException {

    return getDescription();
  }

  public final RegularCalendar getObjectBasis() throws ObjectAccessChkException,
      ConnectionFailedChkException {

    return getBasis();
  }

  public final TiqObserved getObjectObserved() throws ObjectAccessChkException,
      ConnectionFailedChkException {

    return getObserved();
  }

  public final TiqDate getObjectCreationDate() throws ObjectAccessChkException,
      ConnectionFailedChkException {

    return getCreationDate();
  }

  public final TiqDate getObjectModificationDate()
      throws ObjectAccessChkException, ConnectionFailedChkException {

    return getModificationDate();
  }

  public final TiqObject getTiqObjectCopy() throws ObjectAccessChkException,
      ConnectionFailedChkException {

    // Passes Long.MIN_VALUE for both indexes and null names to the three-argument index form.
    return getTiqObjectCopy(Long.MIN_VALUE, Long.MIN_VALUE, null);
  }

  public final TiqObject getTiqObjectCopy(long startIndex, long endIndex)
      throws ObjectAccessChkException, ConnectionFailedChkException {

    // Same index form, with null for the series or entity names.
    return getTiqObjectCopy(startIndex, endIndex, null);
  }

  public final TiqObject getTiqObjectCopy(String[] parmSeriesOrEntityNames)
      throws ObjectAccessChkException, ConnectionFailedChkException {

    // Keeps the name selection but sets both indexes to the Long.MIN_VALUE unbounded marker.
    return getTiqObjectCopy(
        Long.MIN_VALUE, Long.MIN_VALUE, parmSeriesOrEntityNames);
  }

  public final TiqObject getTiqObjectCopy(RequestRange range,
      TimeScaling scaling, String[] parmSeriesOrEntityNames)
      throws ObjectAccessChkException, ConnectionFailedChkException,
      RangeTooLargeChkException {

    // Passes null for the Properties argument of the four-argument overload, which
    // BaseDataResource's wildcard path calls directly.
    return getTiqObjectCopy(range, scaling, parmSeriesOrEntityNames, null);
  }
}
