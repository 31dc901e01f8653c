package com.telsalio.timeiq.persistence;

import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqObject;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.data.Attribute;
import com.telsalio.timeiq.data.AttributeMap;
import com.telsalio.timeiq.dates.RangeTooLargeChkException;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.RequestRange;
import com.telsalio.timeiq.dates.TiqDate;

import java.util.Properties;

/**
 * Information about a TimeIQ object in a data store,
 * with access to copies of the object.
 *
 * @see DataStore
 *
 */
public interface DataObjectInfo {

  /** Returns the name of the object.
      @see DataObjectInfo#getName */
  public abstract String getObjectName()
      throws ObjectAccessChkException, ConnectionFailedChkException;

  /** Returns the name of the object. */
  public abstract String getName()
      throws ObjectAccessChkException, ConnectionFailedChkException;

  /**
   * Gets the data store containing the object.
   */
  public abstract DataStore getDataStore()
      throws ObjectAccessChkException, ConnectionFailedChkException;

  /** Returns the true name of the object.
      @see #getName
  */
  public abstract String getTrueName()
      throws ObjectAccessChkException, ConnectionFailedChkException;

  /**
   * Returns the TiqClass of the object. Like every method here, it can throw
   * ObjectAccessChkException or ConnectionFailedChkException, so callers must handle both even for
   * this simple lookup.
   */
  public abstract TiqClass getTiqClass()
      throws ObjectAccessChkException, ConnectionFailedChkException;

  /** Returns the TiqType of the object. */
  public abstract TiqType getTiqType()
      throws ObjectAccessChkException, ConnectionFailedChkException;

  /** Returns the calendar of the object. */
  public abstract RegularCalendar getCalendar()
      throws ObjectAccessChkException, ConnectionFailedChkException;

  /** Returns the calendar of the values. */
  public abstract RegularCalendar getValueCalendar()
      throws ObjectAccessChkException, ConnectionFailedChkException;

  /**
      Returns the first index of the object.
  */
  public abstract long getFirstIndex()
      throws ObjectAccessChkException, ConnectionFailedChkException;

  /**
      Returns the last index of the object.
  */
  public abstract long getLastIndex()
      throws ObjectAccessChkException, ConnectionFailedChkException;

  /** Returns the requested attributes that are stored with
      the object.

      @param	attributeNames
          The set of required attributes.
  */
  public abstract AttributeMap getAttributes(String[] attributeNames)
      throws ObjectAccessChkException, ConnectionFailedChkException;

  /** Returns the requested attribute that is stored with
      the object.
   * @param attributeName the attribute name
      @see #getAttributes
  */
  public abstract Attribute getAttribute(String attributeName)
      throws ObjectAccessChkException, ConnectionFailedChkException;

  /** Returns the Documentation of the object.
    @see #getAttribute
  */
  public abstract String getObjectDocumentation()
      throws ObjectAccessChkException, ConnectionFailedChkException;

  /** Returns the Documentation of the object.
    @see #getAttribute
  */
  public abstract String getDocumentation()
      throws ObjectAccessChkException, ConnectionFailedChkException;

  /** Returns the Description of the object.
    @see #getAttribute
  */
  public abstract String getObjectDescription()
      throws ObjectAccessChkException, ConnectionFailedChkException;

  /** Returns the Description of the object.
    @see #getAttribute
  */
  public abstract String getDescription()
      throws ObjectAccessChkException, ConnectionFailedChkException;

  /** Returns the basis calendar of the object. */
  public abstract RegularCalendar getObjectBasis()
      throws ObjectAccessChkException, ConnectionFailedChkException;

  /** Returns the basis calendar of the object. */
  public abstract RegularCalendar getBasis()
      throws ObjectAccessChkException, ConnectionFailedChkException;

  /** Returns the observed attribute of the object. */
  public abstract TiqObserved getObjectObserved()
      throws ObjectAccessChkException, ConnectionFailedChkException;

  /** Returns the observed attribute of the object. */
  public abstract TiqObserved getObserved()
      throws ObjectAccessChkException, ConnectionFailedChkException;

  /** Returns the creation date of the object.
   * @see #getModificationDate */
  public abstract TiqDate getObjectCreationDate()
      throws ObjectAccessChkException, ConnectionFailedChkException;

  /** Returns the creation date of the object.
  @see #getModificationDate */
  public abstract TiqDate getCreationDate()
      throws ObjectAccessChkException, ConnectionFailedChkException;

  /** Returns the modification date of the object.
   * @see #getCreationDate
   */
  public abstract TiqDate getObjectModificationDate()
      throws ObjectAccessChkException, ConnectionFailedChkException;

  /** Returns the modification date of the object.
  @see #getCreationDate
  */
  public abstract TiqDate getModificationDate()
      throws ObjectAccessChkException, ConnectionFailedChkException;

  /** Returns a copy of the object. */
  public abstract TiqObject getTiqObjectCopy()
      throws ObjectAccessChkException, ConnectionFailedChkException;

  /** Returns a copy of the object for the given index range. */
  public abstract TiqObject getTiqObjectCopy(long startIndex, long endIndex)
      throws ObjectAccessChkException, ConnectionFailedChkException;

  /** Same as getTiqObjectCopy() with only the selected attributes. */
  public abstract TiqObject getTiqObjectCopy(String[] attributes)
      throws ObjectAccessChkException, ConnectionFailedChkException;

  /** Returns a copy of the object for the given index range
      with only the selected attributes. */
  public abstract TiqObject getTiqObjectCopy(long start, long end, String[] attributes)
      throws ObjectAccessChkException, ConnectionFailedChkException;

  /** Returns a copy of the object for the given request range and time scaling
      with only the selected attributes. */
  public abstract TiqObject getTiqObjectCopy(RequestRange range,
                                        TimeScaling tScaling, String[] attributes)
      throws ObjectAccessChkException, ConnectionFailedChkException,
             RangeTooLargeChkException;

  /** Returns a copy of the object for the given request range and time scaling
      with only the selected attributes and the given properties. */
  public abstract TiqObject getTiqObjectCopy(RequestRange range, TimeScaling tScaling,
                 String[] attrNames, Properties props)
      throws ObjectAccessChkException, ConnectionFailedChkException,
             RangeTooLargeChkException;

  /** Returns the tracked object. */
  public abstract TiqObject getTrackedObject() throws ObjectAccessChkException, ConnectionFailedChkException;

  /** Deletes the object. */
   public abstract void deleteObject()
       throws ObjectAccessChkException, ConnectionFailedChkException;

}
