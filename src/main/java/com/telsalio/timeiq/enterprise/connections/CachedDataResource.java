package com.telsalio.timeiq.enterprise.connections;

import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqObject;
import com.telsalio.timeiq.UnsupportedOperationUchkException;
import com.telsalio.timeiq.dates.RangeTooLargeChkException;
import com.telsalio.timeiq.dates.RequestRange;
import com.telsalio.timeiq.enterprise.cache.MRUcache;
import com.telsalio.timeiq.persistence.BaseDataResource;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.DataObjectInfo;
import com.telsalio.timeiq.persistence.DataResource;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;
import com.telsalio.timeiq.persistence.ScreeningCriteria;

import java.util.Enumeration;
import java.util.Properties;

/*
// TiQ data resources cached on Connection open
*/
final class CachedDataResource extends BaseDataResource implements DataResource {

  /**
   * Entries are keyed by resourceName plus the object name, so objects of different resources do
   * not collide in this cache.
   */
  private MRUcache cache;
  private String resourceName;
  private DataResource wrapped;


  /**
   * Connections cached data resource constructor.
   *
   * @param cache         MRUcache holding data objects
   * @param resourceName  name of data resource
   * @param wrapped           resource to be cached
   */
  CachedDataResource(MRUcache cache, String resourceName, DataResource wrapped) {
    this.cache = cache;
    this.resourceName = resourceName;
    this.wrapped = wrapped;
  }  // constructor


  //
  // I/O operations

  /**
   * Return a copy of an object whole data as a TiQ object.
   * Overrides DataResource getTiqObjectCopy()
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
    // Data comes only from the cache; the wrapped resource is not called from this method.
    ObjectKey objectKey = new ObjectKey(resourceName, objectName);
    return cache.getTiqObjectCopy(objectKey, from, to, attributeNames);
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
    ObjectKey objectKey = new ObjectKey(resourceName, objectName);
    return cache.getTiqObjectCopy(objectKey, range, timeScaling, attributeNames, true, context);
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
    throw new UnsupportedOperationUchkException(
                  this, "", new Object[] {"getTrackedObject"});
  } // getTrackedObject


  //
  // getters

  /**
   * Match a screening name wild card.
   * Overrides  DataResource matchWildCard()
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
    // Matching itself bypasses the cache and asks the wrapped resource directly. The results are
    // wrapped together with this resource.
    return new ResourceInfoEnumeration(
                 this, wrapped.matchWildCard(pattern, criteria, opt, prefix, showAttrbutes));
  }  // matchWildCard


  /**
   * Test if a named object exists in this resource.
   * Overrides DataResource.exists()
   *
   * @param objectName  name of object to check
   *
   * @return true if cached or present in the wrapped resource
   */
  public boolean exists(String objectName)
    throws ObjectAccessChkException, ConnectionFailedChkException {
    ObjectKey objectKey = new ObjectKey(resourceName, objectName);
    // A cache hit answers true without asking the wrapped resource. An object still cached counts
    // as existing even if the wrapped resource no longer holds it.
    if (cache.containsKey(objectKey))
      return true;
    return wrapped.exists(objectName);
  }  // exists


  /**
   * Get information about a specific data object in this resource.
   * Overrides DataResource.getObjectInfo()
   *
   * @param objectName  name of object to get info
   *
   * @return object info
   */
  public DataObjectInfo getObjectInfo(String objectName)
    throws ObjectAccessChkException, ConnectionFailedChkException {
    // The wrapped resource is asked for the info now, so its errors surface here. Only later copy
    // reads through the returned info use the cache.
    return new CachedDataObjectInfo(cache, resourceName, wrapped.getObjectInfo(objectName));
  }  // getObjectInfo


  /**
   * Package accessor for the cache of a resource.
   */
  static MRUcache getCache(CachedDataResource resource) {
    // Static accessor so other classes in the package can reach the cache without widening the
    // field.
    return resource.cache;
  }  // getCache


  /**
   * Package accessor for the name of a resource.
   */
  static String getResourceName(CachedDataResource resource) {
    return resource.resourceName;
  }  // getResourceName


}  // CachedDataResource
