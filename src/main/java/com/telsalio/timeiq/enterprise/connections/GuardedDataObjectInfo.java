package com.telsalio.timeiq.enterprise.connections;

import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqObject;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.UnsupportedOperationUchkException;
import com.telsalio.timeiq.data.Attribute;
import com.telsalio.timeiq.data.AttributeMap;
import com.telsalio.timeiq.dates.RangeTooLargeChkException;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.RequestRange;
import com.telsalio.timeiq.dates.TiqDate;
import com.telsalio.timeiq.persistence.AbstractDataObjectInfo;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.DataObjectInfo;
import com.telsalio.timeiq.persistence.DataStore;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;

import java.util.Properties;

/*
// TiQ data object information read from an open pooled Connection
*/
final class GuardedDataObjectInfo extends AbstractDataObjectInfo {

  /**
   * Every guarded getter tests this connection first. Once it is explicitly closed, those calls
   * throw instead of reaching the wrapped info.
   */
  private PooledConnection connection;  // open connection where object used to access
  /**
   * Not checked for null; a null wrapped info fails at the first delegated call.
   */
  private DataObjectInfo wrapped;


  /**
   * Data object info guarded by an open connection.
   * Package visible constructor from GuardedDataResource
   *
   * @param connection  connection where object info used to access (e.g. from)
   * @param wrapped         data object info to be guarded
   */
  GuardedDataObjectInfo(PooledConnection connection, DataObjectInfo wrapped) {
    this.connection = connection;
    this.wrapped = wrapped;
  }  // constructor


  //
  // getters

  /**
   * Get the name of this data object.
   * Overrides AbstractDataObjectInfo.getName()
   *
   * @return  the name of this data object
   */
  public String getName()
    throws ObjectAccessChkException, ConnectionFailedChkException {
    // The check runs before delegation, so a closed connection is reported even if the wrapped
    // info could still answer.
    checkOpen("getName");
    return wrapped.getName();
  }  // getName


  /**
   * Get the data store where this object resides.
   * Overrides AbstractDataObjectInfo.getDataStore()
   *
   * @return data store (null if not applicable)
   */
  public DataStore getDataStore() {
    // Not guarded: returns null with no open check, so it keeps working after the connection
    // closes.
    return null;
  }  // getDataStore


  /**
   * Get the true (fully qualified) name of this data object.
   * Overrides AbstractDataObjectInfo.getTrueName()
   *
   * @return true object name
   */
  public String getTrueName()
    throws ObjectAccessChkException, ConnectionFailedChkException {
    checkOpen("getTrueName");
    return wrapped.getTrueName();
  }  // getTrueName


  /**
   * Get the class of this object.
   * Overrides AbstractDataObjectInfo.getTiqClass()
   *
   * @return object class
   */
  public TiqClass getTiqClass()
    throws ObjectAccessChkException, ConnectionFailedChkException {
    checkOpen("getTiqClass");
    return wrapped.getTiqClass();
  }  // getTiqClass


  /**
   * Get the data type of this object.
   * Overrides AbstractDataObjectInfo.getTiqType()
   *
   * @return object data type
   */
  public TiqType getTiqType()
    throws ObjectAccessChkException, ConnectionFailedChkException {
    checkOpen("getTiqType");
    return wrapped.getTiqType();
  }  // getTiqType


  /**
   * Get the time indices calendar of this object.
   * Overrides AbstractDataObjectInfo.getCalendar()
   *
   * @return object calendar
   */
  public RegularCalendar getCalendar()
    throws ObjectAccessChkException, ConnectionFailedChkException {
    checkOpen("getCalendar");
    return wrapped.getCalendar();
  }  // getCalendar


  /**
   * Get the displayed time indices calendar of this object.
   * Overrides AbstractDataObjectInfo.getValueCalendar()
   *
   * @return object value calendar
   */
  public RegularCalendar getValueCalendar()
    throws ObjectAccessChkException, ConnectionFailedChkException {
    checkOpen("getValueCalendar");
    return wrapped.getValueCalendar();
  }  // getValueCalendar


  /**
   * Get the time index of the first element in this object.
   * Overrides AbstractDataObjectInfo.getFirstIndex()
   *
   * @return first element index
   */
  public long getFirstIndex()
    throws ObjectAccessChkException, ConnectionFailedChkException {
    checkOpen("getFirstIndex");
    return wrapped.getFirstIndex();
  }  // getFirstIndex


  /**
   * Get the time index of the last element in this object.
   * Overrides AbstractDataObjectInfo.getLastIndex()
   *
   * @return  last element index
   */
  public long getLastIndex()
    throws ObjectAccessChkException, ConnectionFailedChkException {
    checkOpen("getLastIndex");
    return wrapped.getLastIndex();
  }  // getLastIndex


  /////////////////////////////////////////////////
  //
  // attributes


  //
  // getters

  /**
   * Get selected attributes from this object.
   * Overrides AbstractDataObjectInfo.getAttributes()
   *
   * @param attributeNames  names of requested attributes
   *
   * @return requested attributes
   */
  public AttributeMap getAttributes(String[] attributeNames)
    throws ObjectAccessChkException, ConnectionFailedChkException {
    checkOpen("getAttributes");
    return wrapped.getAttributes(attributeNames);
  }  // getAttributes


  /**
   * Get an attribute from this object.
   * Overrides AbstractDataObjectInfo.getAttribute()
   *
   * @param attributeName  name of requested attribute
   *
   * @return requested attribute
   */
  public Attribute getAttribute(String attributeName)
    throws ObjectAccessChkException, ConnectionFailedChkException {
    checkOpen("getAttribute");
    return wrapped.getAttribute(attributeName);
  }  // getAttribute


  /////////////////////////////////////////////////
  //
  // object description


  //
  // getters

  /**
   * Get the documentation about this object.
   * Overrides AbstractDataObjectInfo.getDocumentation()
   *
   * @return object documentation
   */
  public String getDocumentation()
    throws ObjectAccessChkException, ConnectionFailedChkException {
    checkOpen("getDocumentation");
    return wrapped.getDocumentation();
  }  // getDocumentation


  /**
   * Get the description of this object.
   * Overrides AbstractDataObjectInfo.getDescription()
   *
   * @return object description
   */
  public String getDescription()
    throws ObjectAccessChkException, ConnectionFailedChkException {
    checkOpen("getDescription");
    return wrapped.getDescription();
  }  // getDescription


  /////////////////////////////////////////////////
  //
  // observation scope


  //
  // getters

  /**
   * Get the basis of this object.
   * Overrides AbstractDataObjectInfo.getBasis()
   *
   * @return object basis
   */
  public RegularCalendar getBasis()
    throws ObjectAccessChkException, ConnectionFailedChkException {
    checkOpen("getBasis");
    return wrapped.getBasis();
  }  // getBasis


  /**
   * Get the observed data type of this object.
   * Overrides AbstractDataObjectInfo.getObserved()
   *
   * @return object observed data type
   */
  public TiqObserved getObserved()
    throws ObjectAccessChkException, ConnectionFailedChkException {
    checkOpen("getObserved");
    return wrapped.getObserved();
  }  // getObserved


  /////////////////////////////////////////////////
  //
  // time stamps


  //
  // getters

  /**
   * Get the creation date of this object.
   * Overrides AbstractDataObjectInfo.getCreationDate()
   *
   * @return creation date
   */
  public TiqDate getCreationDate()
    throws ObjectAccessChkException, ConnectionFailedChkException {
    checkOpen("getCreationDate");
    return wrapped.getCreationDate();
  }  // getCreationDate


  /**
   * Get the date of last modification of this object.
   * Overrides AbstractDataObjectInfo.getModificationDate()
   *
   * @return modification date
   */
  public TiqDate getModificationDate()
    throws ObjectAccessChkException, ConnectionFailedChkException {
    checkOpen("getModificationDate");
    return wrapped.getModificationDate();
  }  // getModificationDate


  /////////////////////////////////////////////////
  //
  // I/O operations


  //
  // getters

  /**
   * Return a copy of this whole object into a TiQ object.
   * Overrides AbstractDataObjectInfo.getTiqObjectCopy()
   *
   * @param from            first selected index
   * @param to              last selected index
   * @param attributeNames  names attributes to read
   *
   * @return tiq object, with its data store guarded by the connection
   */
  public TiqObject getTiqObjectCopy(long from, long to, String[] attributeNames)
    throws ObjectAccessChkException, ConnectionFailedChkException {
    checkOpen("getTiqObjectCopy");
    // A ConnectionFailedChkException from the wrapped info propagates as is. Unlike
    // GuardedDataResource, nothing is reported and the connection is not shut down here.
    TiqObject object = wrapped.getTiqObjectCopy(from, to, attributeNames);
    // The copy's store is replaced by a GuardedDataStore over the same connection, so later access
    // through the copy stays tied to that connection. A null object from the wrapped info fails
    // here with a NullPointerException.
    object.setDataStore(new GuardedDataStore(connection, object.getDataStore()));
    return object;
  }  // getTiqObjectCopy


  /**
   * Return the tracked data object (e.g. a TiQ object).
   * Overrides AbstractDataObjectInfo.getTrackedObject()
   * Not supported: always throws.
   */
  public TiqObject getTrackedObject() {
    // No open check: this throws the unsupported-operation error whether the connection is open or
    // closed.
    throw new UnsupportedOperationUchkException(
                  this, "", new Object[] {"getTrackedObject"});
  } // getTrackedObject


  /**
   * Read a series from the data object into a TiQ object.
   * Overrides AbstractDataObjectInfo.getTiqObjectCopy()
   *
   * @param range           range of dates to be read
   * @param timeScaling     time scaling characteristics
   * @param attributeNames  names attributes to read
   * @param context         context properties from caller
   *
   * @return tiq object, with its data store guarded by the connection
   */
  public TiqObject getTiqObjectCopy(RequestRange range, TimeScaling timeScaling,
                                    String[] attributeNames, Properties context)
    throws ObjectAccessChkException, ConnectionFailedChkException, RangeTooLargeChkException {
    checkOpen("getTiqObjectCopy");
    TiqObject object = wrapped.getTiqObjectCopy(range, timeScaling, attributeNames, context);
    // Same wrapping as the index-range read, so both copy paths hand back a store guarded by the
    // connection.
    object.setDataStore(new GuardedDataStore(connection, object.getDataStore()));
    return object;
  }  // getTiqObjectCopy


  //
  // operations

  /**
   * Delete this data object.
   * Overrides AbstractDataObjectInfo.deleteObject()
   * Not supported: always throws.
   */
  public void deleteObject() {
    // No open check and no delegation; deletion is refused even on an open connection.
    throw new UnsupportedOperationUchkException(
                  this, "", new Object[] {"deleteObject"});
  }  // deleteObject


  /**
   * Check if underlying connection is open.
   * Internal method.
   *
   * @param operation  name of the processed operation (reported if closed)
   */
  private void checkOpen(String operation) {
    // Only an explicit close is tested. The operation is reported with a "DataObjectInfo." prefix,
    // e.g. "getName" becomes "DataObjectInfo.getName", which sets it apart from
    // GuardedDataResource, which reports the bare name.
    if (connection.explicitlyClosed())
      throw new UnsupportedOperationUchkException(
                    this, "ClosedConnection",
                    new Object[] {"DataObjectInfo." + operation});
  }  // checkOpen


}  // GuardedDataObjectInfo
