package com.telsalio.timeiq.enterprise.cache;

import com.telsalio.timeiq.TiqObject;
import com.telsalio.timeiq.dates.RangeTooLargeChkException;
import com.telsalio.timeiq.dates.RequestRange;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;
import com.telsalio.timeiq.persistence.TimeOutChkException;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Defines the interface that connects the object cache to the data resource
 * that will be used to load objects on demand.
 */
public interface Getter {
  
  /*
   * Queries if this getter is able to deal with multiple simultaneous object
   * requests
   */
  boolean supportsMultiObject();

  /*
   * Queries if this getter accepts a non-null arrayList or properties argument
   */
  boolean supportsFameDbOptions();

  /*
   * Queries if this getter accepts the Rel2_2 signatures
   */
  boolean supportsRel2_2Signatures();

  /* returns a single-object TIQ data structure for object idSelector */
  TiqObject getTiqObjectCopy(
          Object idSelector,
          long startIndex,
          long endIndex,
          boolean loadAllAttributes)
          throws ConnectionFailedChkException,
          ObjectAccessChkException;

  /* returns a single-object TIQ data structure for object idSelector */
  TiqObject getTiqObjectCopy(
          Object idSelector,
          RequestRange range,
          boolean loadAllAttributes,
          Properties options)
          throws ConnectionFailedChkException,
          ObjectAccessChkException;

  /*
   * returns a list of multi-object TIQ data structures for objects named in
   * idSelectors
   */
  TiqObject[] getTiqObjects(
          ObjectListSelector idSelectors,
          RequestRange range,
          boolean loadAllAttributes)
          throws ConnectionFailedChkException,
          TimeOutChkException,
          RangeTooLargeChkException;

  /*
   * returns a list of multi-object TIQ data structures for objects named in
   * idSelectors
   */
  TiqObject[] getTiqObjects(
          ObjectListSelector idSelectors,
          RequestRange range,
          boolean loadAllAttributes,
          ArrayList resultObjects,
          Properties options)
          throws ConnectionFailedChkException,
          TimeOutChkException,
          RangeTooLargeChkException;

}
