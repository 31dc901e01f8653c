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
import com.telsalio.timeiq.enterprise.cache.MRUcache;
import com.telsalio.timeiq.persistence.AbstractDataObjectInfo;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.DataObjectInfo;
import com.telsalio.timeiq.persistence.DataStore;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;

import java.util.Properties;

/*
// Get info on an object from a Connections cache
*/
final class CachedDataObjectInfo extends AbstractDataObjectInfo implements DataObjectInfo {

  /**
   * Copy reads are served from this cache. Entries are keyed by resourceName plus the object name;
   * the wrapped info is not asked for data.
   */
  private MRUcache cache;
  private String resourceName;
  /**
   * Every metadata getter delegates straight to this info; only the two getTiqObjectCopy reads go
   * through the cache.
   */
  private DataObjectInfo wrapped;


  /**
   * Constructor used by CachedDataResource.getObjectInfo()
   * Wraps (not caches) an object info
   *
   * @param cache         cache used to read object copies
   * @param resourceName  name of the resource holding the object
   * @param wrapped       data object info to wrap
   */
  CachedDataObjectInfo(MRUcache cache, String resourceName, DataObjectInfo wrapped) {
    // Nothing is checked for null here, so a null argument fails only at first use, with a
    // NullPointerException.
    this.cache = cache;
    this.resourceName = resourceName;
    this.wrapped = wrapped;
  }


  //
  // getters

  /**
   * Get the name of this data object.
   * Overrides DataObjectInfo getName()
   *
   * @return  object name
   */
  public String getName()
    throws ObjectAccessChkException, ConnectionFailedChkException {
    return wrapped.getName();
  }  // getName


  /**
   * Get the data store where this object resides.
   * Overrides DataObjectInfo.getDataStore()
   *
   * @return data store (null if not applicable)
   */
  public DataStore getDataStore() {
    // Always null, even though the wrapped info may have a store; the underlying store is not
    // exposed through this object.
    return null;
  }  // getDataStore


  /**
   * Get the true (fully qualified) name of this data object.
   * Overrides DataObjectInfo.getTrueName()
   *
   * @return        true object name
   */
  public String getTrueName()
    throws ObjectAccessChkException, ConnectionFailedChkException {
    return wrapped.getTrueName();
  }  // getTrueName


  /**
   * Get the class of this object.
   * Overrides DataObjectInfo.getTiqClass()
   *
   * @return  object class
   */
  public TiqClass getTiqClass()
    throws ObjectAccessChkException, ConnectionFailedChkException {
    return wrapped.getTiqClass();
  }  // getTiqClass


  /**
   * Get the data type of this object.
   * Overrides DataObjectInfo.getTiqType()
   *
   * @return  object data type
   */
  public TiqType getTiqType()
    throws ObjectAccessChkException, ConnectionFailedChkException {
    return wrapped.getTiqType();
  }  // getTiqType


  /**
   * Get the time indices calendar of this object.
   * Overrides DataObjectInfo.getCalendar()
   *
   * @return object calendar
   */
  public RegularCalendar getCalendar()
    throws ObjectAccessChkException, ConnectionFailedChkException {
    return wrapped.getCalendar();
  }  // getCalendar


  /**
   * Get the displayed time indices calendar of this object.
   * Overrides DataObjectInfo.getValueCalendar()
   *
   * @return object value calendar
   */
  public RegularCalendar getValueCalendar()
    throws ObjectAccessChkException, ConnectionFailedChkException {
    return wrapped.getValueCalendar();
  }  // getValueCalendar


  /**
   * Get the index of the first element in this object.
   * Overrides DataObjectInfo.getFirstIndex()
   *
   * @return  index of the first element
   */
  public long getFirstIndex()
    throws ObjectAccessChkException, ConnectionFailedChkException {
    return wrapped.getFirstIndex();
  }  // getFirstIndex


  /**
   * Get the index of the last element in this object.
   * Overrides DataObjectInfo.getLastIndex()
   *
   * @return  index of the last element
   */
  public long getLastIndex()
    throws ObjectAccessChkException, ConnectionFailedChkException {
    return wrapped.getLastIndex();
  }  // getLastIndex


  /////////////////////////////////////////////////
  //
  // attributes


  //
  // getters

  /**
   * Get an attribute from this object.
   * Overrides DataObjectInfo.getAttribute()
   *
   * @param attributeName  name of requested attribute
   *
   * @return requested attribute
   */
  public Attribute getAttribute(String attributeName)
    throws ObjectAccessChkException, ConnectionFailedChkException {
    return wrapped.getAttribute(attributeName);
  }  // getAttribute


  /**
   * Get selected attributes from this object.
   * Overrides DataObjectInfo.getAttributes()
   *
   * @param attributeNames  names of requested attributes
   *
   * @return requested attributes
   */
  public AttributeMap getAttributes(String[] attributeNames)
    throws ObjectAccessChkException, ConnectionFailedChkException {
    return wrapped.getAttributes(attributeNames);
  }  // getAttributes


  /////////////////////////////////////////////////
  //
  // object description


  //
  // getters

  /**
   * Get the documentation about this object.
   * Overrides DataObjectInfo.getDocumentation()
   *
   * @return object documentation
   */
  public String getDocumentation()
    throws ObjectAccessChkException, ConnectionFailedChkException {
    return wrapped.getDocumentation();
  }  // getDocumentation


  /**
   * Get the description of this object.
   * Overrides DataObjectInfo.getDescription()
   *
   * @return object description
   */
  public String getDescription()
    throws ObjectAccessChkException, ConnectionFailedChkException {
    return wrapped.getDescription();
  }  // getDescription


  /////////////////////////////////////////////////
  //
  // observation scope


  //
  // getters

  /**
   * Get the basis of this object.
   * Overrides DataObjectInfo.getBasis()
   *
   * @return object basis
   */
  public RegularCalendar getBasis()
    throws ObjectAccessChkException, ConnectionFailedChkException {
    return wrapped.getBasis();
  }  // getBasis


  /**
   * Get the observed data type of this object.
   * Overrides DataObjectInfo.getObserved()
   *
   * @return object observed data type
   */
  public TiqObserved getObserved()
    throws ObjectAccessChkException, ConnectionFailedChkException {
    return wrapped.getObserved();
  }  // getObserved


  /////////////////////////////////////////////////
  //
  // time stamps


  //
  // getters

  /**
   * Get the creation date of this object.
   * Overrides DataObjectInfo.getCreationDate()
   *
   * @return creation date
   */
  public TiqDate getCreationDate()
    throws ObjectAccessChkException, ConnectionFailedChkException {
    return wrapped.getCreationDate();
  }  // getCreationDate


  /**
   * Get the date of last modification of this object.
   * Overrides DataObjectInfo.getModificationDate()
   *
   * @return modification date
   */
  public TiqDate getModificationDate()
    throws ObjectAccessChkException, ConnectionFailedChkException {
    return wrapped.getModificationDate();
  }  // getModificationDate


  /////////////////////////////////////////////////
  //
  // I/O operations


  //
  // getters

  /**
   * Return a copy of this whole object into a TiQ object, read through the cache.
   * Overrides DataObjectInfo.getTiqObjectCopy()
   *
   * @param from             first selected index
   * @param to               last selected index
   * @param attributeNames   names attributes to read
   *
   * @return tiq object
   */
  public TiqObject getTiqObjectCopy(long from, long to, String[] attributeNames)
    throws ObjectAccessChkException, ConnectionFailedChkException {
    // getName() asks the wrapped info, so it can throw before the cache is touched. The key has
    // the same shape CachedDataResource builds, so both paths share cache entries when the names
    // agree.
    ObjectKey objectKey = new ObjectKey(resourceName, getName());
    // On a hit or a miss the cache alone decides how the copy is filled; the wrapped info's own
    // getTiqObjectCopy is never called from here.
    return cache.getTiqObjectCopy(objectKey, from, to, attributeNames);
  }  // getTiqObjectCopy


  /**
   * Read a series from the data object into a TiQ object, through the cache.
   * Overrides DataObjectInfo.getTiqObjectCopy()
   *
   * @param range            range of dates to be read
   * @param timeScaling      time scaling characteristics
   * @param attributeNames   names attributes to read
   * @param context          context properties from caller
   *
   * @return tiq object
   */
  public TiqObject getTiqObjectCopy(RequestRange range, TimeScaling timeScaling,
                                    String[] attributeNames, Properties context)
    throws ObjectAccessChkException, ConnectionFailedChkException, RangeTooLargeChkException {
    ObjectKey objectKey = new ObjectKey(resourceName, getName());
    // Passes true for the flag, as CachedDataResource does for the same read, so reads by info and
    // by resource behave alike.
    return cache.getTiqObjectCopy(objectKey, range, timeScaling, attributeNames, true, context);
  }  // getTiqObjectCopy


  /**
   * Return the tracked data object (e.g. a TiQ object).
   * Overrides DataObjectInfo.getTrackedObject()
   * Not supported: always throws.
   */
  public TiqObject getTrackedObject() {
    // Unchecked, so callers need no catch clause. The message key is empty and the operation name
    // goes in the arguments.
    throw new UnsupportedOperationUchkException(
                  this, "", new Object[] {"getTrackedObject"});
  } // getTrackedObject


  //
  // operations

  /**
   * Delete this data object.
   * Overrides DataObjectInfo.deleteObject()
   * Not supported: always throws.
   */
  public void deleteObject() {
    // Deletion is never forwarded to the wrapped info; the object stays in its store and in the
    // cache.
    throw new UnsupportedOperationUchkException(
                  this, "", new Object[] {"deleteObject"});
  }  // deleteObject


}  // CachedDataObjectInfo
