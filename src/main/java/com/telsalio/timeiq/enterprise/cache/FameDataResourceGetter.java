/*
 * Implements Getter by forwarding each request to one DataResource, for single objects by index
 * pair or RequestRange and for lists of objects. Ids are cast or copied to Strings, and the
 * attribute flag becomes ALL_ATTRIBUTES or null. All three capability queries return true, so the
 * cache may use the multi-object, options and RequestRange forms.
 */
package com.telsalio.timeiq.enterprise.cache;

import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.TiqConstants;
import com.telsalio.timeiq.TiqObject;
import com.telsalio.timeiq.dates.RangeTooLargeChkException;
import com.telsalio.timeiq.dates.RequestRange;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.DataResource;
import com.telsalio.timeiq.persistence.ListSelector;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;
import com.telsalio.timeiq.persistence.TimeOutChkException;

import java.util.ArrayList;
import java.util.Properties;

public class FameDataResourceGetter implements Getter {
  
  private DataResource dataResource;

  public FameDataResourceGetter(final DataResource dataResource) {
    this.dataResource = dataResource;
  }

  /**
   * Behaves the same as the single-object request in DataResourceGetter, with the id cast to
   * String.
   */
  public TiqObject getTiqObjectCopy(
          final Object id,
          final long startIndex,
          final long endIndex,
          final boolean loadAllAttributes)
          throws ConnectionFailedChkException,
          ObjectAccessChkException {

    return dataResource.getTiqObjectCopy(
            (String) id,
            startIndex,
            endIndex,
            loadAllAttributes ? TiqConstants.ALL_ATTRIBUTES : null);

  }

  public TiqObject getTiqObjectCopy(
          final Object id,
          final RequestRange range,
          final boolean loadAllAttributes,
          final Properties options)
          throws ConnectionFailedChkException,
          ObjectAccessChkException {

    // A RangeTooLargeChkException is not expected here and is reported as an
    // internal error:
    try {
      // The options are passed on unchanged and may be null.
      return dataResource.getTiqObjectCopy(
              (String) id,
              range,
              null,
              loadAllAttributes ? TiqConstants.ALL_ATTRIBUTES : null,
              options);
    }
    catch (final RangeTooLargeChkException e) {
      // The error names this getter as its source, uses the key "UnexpectedException" and carries
      // the text of the caught exception as its only argument.
      throw new InternalErrorUchkException(
              this,
              "UnexpectedException",
              new Object[] {
                  e.toString()
              });
    }

  }

  public TiqObject[] getTiqObjects(
          final ObjectListSelector ids,
          final RequestRange range,
          final boolean loadAllAttributes)
          throws ConnectionFailedChkException,
          TimeOutChkException,
          RangeTooLargeChkException {

    // Delegates to the full form with no result list and no options.
    return getTiqObjects(ids, range, loadAllAttributes, null, null);

  }

  public TiqObject[] getTiqObjects(
          final ObjectListSelector ids,
          final RequestRange range,
          final boolean loadAllAttributes,
          final ArrayList resultObjects,
          final Properties options)
          throws ConnectionFailedChkException,
          TimeOutChkException,
          RangeTooLargeChkException {

    // The array is sized from ids.size() so that toArray fills it completely before the
    // ListSelector is built.
    final String[] list = new String[ids.size()];
    ids.toArray(list);
    final ListSelector listSelector = new ListSelector(list);
    // resultObjects and options go to the data resource as given, null included; a
    // RangeTooLargeChkException here reaches the caller instead of being wrapped.
    return dataResource.getTiqObjects(
            listSelector,
            range,
            null,
            loadAllAttributes ? TiqConstants.ALL_ATTRIBUTES : null,
            resultObjects,
            options);

  }

  /**
   * These true results tell the cache it may call getTiqObjects, pass non-null lists or options,
   * and use the RequestRange signatures.
   */
  public boolean supportsMultiObject() {
    return true;
  }

  public boolean supportsFameDbOptions() {
    return true;
  }

  public boolean supportsRel2_2Signatures() {
    return true;
  }
}
