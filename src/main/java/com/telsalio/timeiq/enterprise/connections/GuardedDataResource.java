package com.telsalio.timeiq.enterprise.connections;

import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqObject;
import com.telsalio.timeiq.UnsupportedOperationUchkException;
import com.telsalio.timeiq.dates.RangeTooLargeChkException;
import com.telsalio.timeiq.dates.RequestRange;
import com.telsalio.timeiq.messages.MessageCenter;
import com.telsalio.timeiq.messages.Messenger;
import com.telsalio.timeiq.persistence.BaseDataResource;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.DataObjectInfo;
import com.telsalio.timeiq.persistence.DataResource;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;
import com.telsalio.timeiq.persistence.ScreeningCriteria;

import java.util.Enumeration;
import java.util.Properties;

/*
// TiQ data resources (read-only) guarded under Connections open restrictions
*/
final class GuardedDataResource extends BaseDataResource implements DataResource {

  private PooledConnection connection;  // open connection where resource info used to access
  private DataResource wrapped;
  private Messenger messenger;


  /**
   * Connections guarded data resource constructor.
   *
   * @param connection  connection where resource info used to access (e.g. from)
   * @param wrapped         data resource to be guarded
   */
  GuardedDataResource(PooledConnection connection, DataResource wrapped) {
    // The messenger is looked up once, at construction, and reused for every lost-connection
    // report.
    this.messenger = MessageCenter.getInstance();
    this.connection = connection;
    this.wrapped = wrapped;
  }  // constructor


  //
  // I/O operations

  /**
   * Return a copy of an object whole data as a TiQ object.
   * Overrides BaseDataResource.getTiqObjectCopy()
   *
   * @param objectName      name of object to read
   * @param from            first selected index
   * @param to              last selected index
   * @param attributeNames  names attributes to read
   *
   * @return tiq object
   */
  public TiqObject getTiqObjectCopy(String objectName, long from, long to, String[] attributeNames)
    throws ObjectAccessChkException, ConnectionFailedChkException {
    // The closed-connection check sits outside the try. Its exception is unchecked and is never
    // caught below, so it does not trigger a shutdown.
    checkOpen("getTiqObjectCopy");
    try {
      // Unlike GuardedDataObjectInfo, which wraps the store in a GuardedDataStore, a copy read by
      // resource name is returned with no store at all.
      TiqObject object = wrapped.getTiqObjectCopy(objectName, from, to, attributeNames);
      object.setDataStore(null);  // detach the copy from its data store
      return object;
    } catch (ConnectionFailedChkException ex) {
      // Only ConnectionFailedChkException leads to a report and a shutdown.
      // ObjectAccessChkException passes through and leaves the connection open.
      reportLostConnection("getTiqObjectCopy", ex);
      // The same exception is rethrown after the connection is shut down, so the caller still sees
      // the original failure.
      throw ex;
    }
  }  // getTiqObjectCopy


  /**
   * Read a series from a data object into a TiQ object.
   * Overrides BaseDataResource.getTiqObjectCopy()
   *
   * @param objectName       name of object to read
   * @param range            range of dates to be read
   * @param timeScaling      time scaling characteristics
   * @param attributeNames   names attributes to read
   * @param context          context properties from caller
   *
   * @return tiq object
   */
  public TiqObject getTiqObjectCopy(String objectName, RequestRange range, TimeScaling timeScaling,
                                    String[] attributeNames, Properties context)
    throws ObjectAccessChkException, ConnectionFailedChkException, RangeTooLargeChkException {
    checkOpen("getTiqObjectCopy");
    try {
      TiqObject object = wrapped.getTiqObjectCopy(
                           objectName, range, timeScaling, attributeNames, context);
      object.setDataStore(null);  // detach the copy from its data store
      return object;
    } catch (ConnectionFailedChkException ex) {
      // RangeTooLargeChkException is not caught, so an oversized range never shuts the connection
      // down.
      reportLostConnection("getTiqObjectCopy", ex);
      throw ex;
    }
  }  // getTiqObjectCopy


  /**
   * Return the tracked data object (e.g. a TiQ object).
   * Overrides DataResource getTrackedObject()
   *
   * @param objectName  name of tracked object to be built
   *
   * @return tiq object (not supported)
   */
  public TiqObject getTrackedObject(String objectName)
    throws ObjectAccessChkException, ConnectionFailedChkException {
    // No open check and no delegation; tracked objects are refused on any connection.
    throw new UnsupportedOperationUchkException(
                  this, "", new Object[] {"getTrackedObject"});
  } // getTrackedObject


  //
  // getters

  /**
   * Match a screening name wild card.
   * Overrides  BaseDataResource matchWildCard()
   *
   * @param pattern        pattern used to screen true object names
   * @param criteria       criteria used to screen objects
   * @param opt            option
   * @param prefix         prefix to be added to found object names
   * @param showAttrbutes  include attributes to found objects?
   *
   * @return enumeration of matched objects
   */
  public Enumeration matchWildCard(String pattern, ScreeningCriteria criteria,
                                   int opt, String prefix, boolean showAttrbutes)
    throws ObjectAccessChkException, ConnectionFailedChkException {
    checkOpen("matchWildCard");
    try {
      // Only a failure of the initial match is caught. Errors raised later while the enumeration
      // is consumed are not reported from here.
      return new WildCardMatchEnumeration(
                   connection, wrapped.matchWildCard(pattern, criteria, opt, prefix, showAttrbutes));
    } catch (ConnectionFailedChkException ex) {
      reportLostConnection("matchWildCard", ex);
      throw ex;
    }
  }  // matchWildCard


  /**
   * Test if a named object exists in this resource.
   * Overrides BaseDataResource.exists()
   *
   * @param objectName  name of object to check
   *
   * @return true if exists
   */
  public boolean exists(String objectName)
    throws ObjectAccessChkException, ConnectionFailedChkException {
    checkOpen("exists");
    try {
      return wrapped.exists(objectName);
    } catch (ConnectionFailedChkException ex) {
      reportLostConnection("exists", ex);
      throw ex;
    }
  }  // exists


  /**
   * Get information about a specific data object in this resource.
   * Overrides BaseDataResource.getObjectInfo()
   *
   * @param objectName  name of object to get info
   *
   * @return object info
   */
  public DataObjectInfo getObjectInfo(String objectName)
    throws ObjectAccessChkException, ConnectionFailedChkException {
    checkOpen("getObjectInfo");
    try {
      // The returned info is guarded by this same connection, so its getters start throwing once
      // the connection is explicitly closed.
      return new GuardedDataObjectInfo(connection, wrapped.getObjectInfo(objectName));
    } catch (ConnectionFailedChkException ex) {
      reportLostConnection("getObjectInfo", ex);
      throw ex;
    }
  }  // getObjectInfo


  /**
   * Check if underlying connection is open.
   * Internal method.
   *
   * @param operation  name of the processed operation (reported if closed)
   */
  private void checkOpen(String operation) {
    // Reports the bare operation name, without the "DataObjectInfo." prefix the object-level check
    // adds.
    if (connection.explicitlyClosed())
      throw new UnsupportedOperationUchkException(
                    this, "ClosedConnection", new Object[] {operation});
  }  // checkOpen


  /**
   * Report lost connection and close it.
   * Internal method.
   *
   * @param operation  name of the processed operation (used in the report)
   * @param ex         raised exception when detecting the lost connection
   */
  private void reportLostConnection(String operation, ConnectionFailedChkException ex) {
    // The first message carries only the exception text for operations; the next one passes the
    // whole exception for developers.
    messenger.send(getClass(), Messenger.OPS_TYPE, Messenger.WARNING_LEVEL,
                   operation + " lostConnection exception: " + ex.getMessage());
    messenger.send(getClass(), Messenger.DEVEL_TYPE, Messenger.WARNING_LEVEL, ex);
    // The shutdown comes after both messages are sent. Every caller then rethrows the original
    // exception.
    connection.shutdown();  // force close of the lost connection
  }  // reportLostConnection


  /**
   * Package accessor checking that the connection of a resource is open.
   */
  static void checkOpen(GuardedDataResource resource, String operation) {
    // Static entry point so other package classes can apply the same open check to a resource.
    resource.checkOpen(operation);
  }  // checkOpen


  /**
   * Package accessor for the connection of a resource.
   */
  static PooledConnection getConnection(GuardedDataResource resource) {
    return resource.connection;
  }  // getConnection

}  // GuardedDataResource
