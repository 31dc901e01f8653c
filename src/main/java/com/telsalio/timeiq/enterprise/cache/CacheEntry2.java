package com.telsalio.timeiq.enterprise.cache;

import com.telsalio.timeiq.Formula;
import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.RegularSeries;
import com.telsalio.timeiq.Series;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqCheckedException;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqObject;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.UnsupportedOperationUchkException;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.dates.AbsoluteRangeEnd;
import com.telsalio.timeiq.dates.CaseRange;
import com.telsalio.timeiq.dates.DateHelper;
import com.telsalio.timeiq.dates.DateRange;
import com.telsalio.timeiq.dates.DateRelativeRangeEnd;
import com.telsalio.timeiq.dates.GenericRange;
import com.telsalio.timeiq.dates.PeriodRelativeRangeEnd;
import com.telsalio.timeiq.dates.RangeEnd;
import com.telsalio.timeiq.dates.RangeTooLargeChkException;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.RequestRange;
import com.telsalio.timeiq.dates.SimpleCalendar;
import com.telsalio.timeiq.dates.TiqFrequency;
import com.telsalio.timeiq.dates.WhichEnd;
import com.telsalio.timeiq.messages.MessageCenter;
import com.telsalio.timeiq.messages.Messenger;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.DataObjectInfo;
import com.telsalio.timeiq.persistence.DateAlignmentChkException;
import com.telsalio.timeiq.persistence.GLOID;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;

import java.text.Format;
import java.util.Properties;

/** 
 * A single entry in an <code>MRUcache</code>, holding the cached object 
 * under the key by which it is known within the cache. 
 *
 * @see MRUcache
 */
class CacheEntry2 {
  
  /** 
   * The key by which this entry will be known within its <code>MRUcache</code>. 
   */
  private Object key;
  
  /** 
   * The object cached in this entry. 
   */
  private TiqObject cachedObject;
  
  /** 
   * <tt>true</tt> if the cached object includes its attributes. 
   */
  private boolean attributesLoaded;
  
  /** 
   * <tt>true</tt> if we've determined that starting and ending indexes 
   * are included in this entry. 
   */
  private boolean startKnown, endKnown;

  /** 
   * The approximate size in bytes of this entry, or 0 if not yet computed. 
   */
  private int size;
  
  /** 
   * <tt>true</tt> if the size computed by <code>objectSize</code> is kept. 
   */
  private boolean sizeTracking;
  
  /** 
   * The base size for a single entry without its object (approximately). 
   */
  private static int BASE_SIZE = 24;
  
  /** 
   * The range used when none has been requested. 
   */
  private static final RequestRange UNBOUNDED_RANGE = 
      new GenericRange(Long.MIN_VALUE, Long.MIN_VALUE);

  /** 
   * An object representing the properties that parameterize data accesses 
   * when none have been specified. 
   */
  private static final Properties EMPTY_PROPERTIES = new Properties();

  /** 
   * Constructor used for queries, allowing the caller to supply the key without 
   * an actual object to cache. 
   * 
   * @param  key  an <code>Object</code> that will be used to name this 
   *              entry
   */
  public CacheEntry2(Object key) {
    // An entry made this way holds no object, and getTiqObjectCopy allows for a null cachedObject.
    this.key = key;
  }
  
  /** 
   * Creates an entry caching the given object. 
   * 
   * @param  key  an <code>Object</code> used to name this object in the cache
   * @param  object  the <code>TiqObject</code> to be cached
   * @param  attributesLoaded  <tt>true</tt> if <i>object</i> includes its 
   *         attributes
   * @param  startKnown  <tt>true</tt> if <i>object</i> includes its first point 
   *         in time 
   * @param  endKnown  <tt>true</tt> if <i>object</i> includes its last point 
   *         in time 
   */
  public CacheEntry2(Object key, TiqObject object, boolean attributesLoaded, 
                     boolean startKnown, boolean endKnown) {
    int status = MRUcache.debugMode;

    this.key = key;
    this.cachedObject = object;
    this.attributesLoaded = attributesLoaded;
    
    DataObjectInfo sourceInfo = infoOfSource();
    if (cachedObject.isSeries()) {
      try {
        if (sourceInfo != null && sourceInfo.getTiqClass() != TiqClass.FORMULA) {
          long firstIndex = sourceInfo.getFirstIndex();
          // A first index of -9223372036854775807, one above Long.MIN_VALUE, marks an empty
          // source, so both ends count as cached.
          if (firstIndex == -9223372036854775807L) {
            // Empty 'non-formula'. 
            //
            this.startKnown = true;
            this.endKnown = true;
            if (status == 0) {
              return;
            }
          }
          
          // A source first index at or after the cached minimum means the cached object holds the
          // start. Likewise, a last index at or before the cached maximum means it holds the end.
          // For example, source 5..40 with cached 3..40 marks both ends known.
          long cachedFirstIndex = cachedObject.getMinIndex();
          if (cachedFirstIndex != -9223372036854775807L && firstIndex >= cachedFirstIndex) {
            this.startKnown = true; 
          }
          long cachedLastIndex = cachedObject.getMaxIndex();
          if (cachedLastIndex != -9223372036854775807L && 
              sourceInfo.getLastIndex() <= cachedLastIndex) {
            this.endKnown = true;
            if (status == 0) {
              return;
            }
          }
          else {
            return;
          }
        }
        
        // Without usable source info, an end is known only when the cached object reaches that
        // limit of its own calendar.
        if (startKnown || cachedObject.getMinIndex() == cachedObject.getCalendar().minIndex()) {
          this.startKnown = true;
        }
        if (endKnown || cachedObject.getMaxIndex() == cachedObject.getCalendar().maxIndex()) {
          this.endKnown = true;
        }
      }
      catch (TiqCheckedException exception) {
        // The constructor declares no checked exceptions, so a failed index query surfaces as an
        // internal error.
        throw new InternalErrorUchkException(this, "UnexpectedException", 
            new Object[] {exception.toString()});
      }
    }
  }
  
  /** 
   * Tells this entry whether its size is to be kept once computed. 
   * 
   * @param  infoNeeded  <tt>true</tt> if our size may be computed for the 
   *         associated cache
   */
  public synchronized void setSizeTracking(boolean infoNeeded) {
    // Turning tracking off discards any stored estimate, so an outdated size is not reused if
    // tracking is turned on again.
    if ((this.sizeTracking = infoNeeded) == false) {
      this.size = 0;
    }
  }
  
  /** 
   * Returns the key of this cache entry. 
   *
   * @return  the object used to name this entry in the cache
   */
  public Object getKey() {
    return key;
  }
  
  /** 
   * Gets the object cached under this entry's key, reading from the 
   * database whatever the cached object lacks. 
   *  
   * @param   range  the range or subset defining the contents of the result 
   *          (may be <i>null</i> for all)
   * @param   scaling  a <code>TimeScaling</code> that specifies frequency 
   *          conversion for series (may be <i>null</i> for none)
   * @param   attributeNames  the names of metadata to include in the result 
   *          (may be <i>null</i> for none)
   * @param   properties  accessor parameterization for the object to be returned 
   *          (may be <i>null</i> for none)
   * @param   getter  the source of any needed additional data or attributes 
   * @param   logging  <tt>true</tt> if database access should be reported through 
   *          the <code>MessageCenter</code>
   * @param   status  an object created for this particular invocation of this 
   *          entry by the <code>MRUcache</code>
   * @param   mru  the outer cache for this entry 
   * @return  the requested object (always a copy of the cached object)
   * @exception  ConnectionFailedChkException  if the database connection 
   *             failed
   * @exception  ObjectAccessChkException  if accessing the object fails 
   *             (including accesses to nonexistent objects)
   * @exception  RangeTooLargeChkException  if a needed range is too large
   */
  public synchronized TiqObject getTiqObjectCopy(RequestRange range, TimeScaling scaling, 
                                                 String[] attributeNames, Properties properties, 
                                                 Getter getter, boolean logging, 
                                                 CacheStatus status, MRUcache mru) 
      throws ConnectionFailedChkException, ObjectAccessChkException, 
              RangeTooLargeChkException {
    int status2 = MRUcache.debugMode;

    if (range == null) range = UNBOUNDED_RANGE;
    // EMPTY_PROPERTIES is shared by every entry. Code that needs to set properties clones them
    // first, as fetchFromDatabase and fetchRanged do.
    if (properties == null) properties = EMPTY_PROPERTIES;
    CacheOptions options = new CacheOptions(getter, properties, attributeNames);
    // checked is true only when attributes are requested and not already loaded. It decides
    // whether every read below asks for attributes.
    options.checked = attributesLoaded != true && attributeNames != null && 
        attributeNames.length != 0;
    if (status.version == 0) {
      // status.version is filled only once per invocation, so a rerun keeps the size measured
      // before the first attempt. It stays 0 when size tracking is off.
      status.version = this.sizeTracking ? this.objectSize() : 0;
    }
    
    // Decide whether the result can be built from the cached object or the 
    // database has to be read first. 
    // 
    if (cachedObject != null) {
      resolveRange(range, scaling, options);
    }
    refresh: {
      // resolveRange sets compressed and active when the cached object covers the requested start
      // and end. With both true and no attributes, identity or formula source missing, the
      // database is not touched.
      if (options.compressed && options.active) {
        if (options.checked == false && options.enabled == false && options.hidden == false) {
          break refresh;
        }
        // The cached range suffices, but metadata is still missing. 
        //
        fetchFromDatabase(getter, logging, attributeNames, status, options);
        if (status2 == 0) {
          break refresh;
        }
      }
      // Marks that this access went to the database.
      status.loaded = true;
      TiqObject dataResult;
      // With nothing cached, or only a cached formula, there is nothing to extend, so the
      // requested range is read. Otherwise only what lies outside the cached observations is read.
      if (cachedObject == null || cachedObject.getTiqClass() == TiqClass.FORMULA) {
        dataResult = fetchRanged(getter, range, scaling, logging, options);
      }
      else {
        dataResult = fetchScaled(getter, scaling, logging, attributeNames, options);
        if (status2 != 0) {
          dataResult = fetchRanged(getter, range, scaling, logging, options);
        }
      }
      // Fails if the fetched object has no info. 
      infoOf(dataResult);
      
      // adoptSource fails only when observations could not be merged into the cached series. The
      // entry is then emptied and the whole request run again. With no cached object, the rerun
      // reads through fetchRanged and adopts that result as the cached object.
      if (adoptSource(dataResult, status, options) == false) {
        // The cached object could not take the fetched observations; drop 
        // it and start over. 
        //
        cachedObject = null;
        size = 0;
        startKnown = false;
        endKnown = false;
        status.stale = true;
        return getTiqObjectCopy(range, scaling, attributeNames, options.properties,
                                getter, logging, status, mru);
      }
      
      // Bounds are rechecked only while some end of the source is still not known to be cached.
      if (cachedObject.isSeries() && (startKnown == false || endKnown == false)) {
        updateBounds(options);
      }
    }
    
    TiqObject findings = buildResult(range, scaling, attributeNames, options);
    if (TiqCheckedException.reportingEnabled) {
      status2++;
    }
    return findings;
  }
  
  private void resolveRange(RequestRange requestedRange, TimeScaling scaling, 
                            CacheOptions options)
      throws ObjectAccessChkException, ConnectionFailedChkException, 
              RangeTooLargeChkException {
    int status = MRUcache.debugMode;

    DataObjectInfo sourceInfo = infoOfSource();
    
    // hidden is set when the source is a formula whose source code was asked for but is not
    // cached. enabled is set when full info was asked for but neither a GLOID nor a true name is
    // cached. Both apply only with fameDbOptions.
    options.hidden = options.fameDbOptions && options.formulaSource && 
      sourceInfo.getTiqClass() == TiqClass.FORMULA && cachedObject.getSourceCode() == null;
    options.enabled = options.fameDbOptions && options.minimumInfo == false && 
        cachedObject.getGLOID() == null && sourceInfo.getTrueName() == null;

    if ((options.formulaEvaluation == false && sourceInfo.getTiqClass() == TiqClass.FORMULA) || 
        cachedObject.getTiqClass() == TiqClass.SCALAR) {
      
      // Scalars, and formulas read without evaluation, are complete as cached. 
      // 
      options.compressed = true;
      options.active = true;
    }
    else {
      if (options.compressed == false && cachedObject.getTiqClass() != TiqClass.FORMULA) {
        RegularCalendar calendar = cachedObject.getCalendar();
        if (scaling != null && requestedRange.isDateRange() && calendar.getFrequency().isDate()) {
          
          // Going to have to scale options.range... 
          // 
          options.range = toScaledRange(requestedRange, scaling);
          if (status != 0) {
            options.range = requestedRange;
          }
        }
        else {
          options.range = requestedRange;
        }
        
        long cachedMin = cachedObject.getMinIndex();
        long cachedMax = cachedObject.getMaxIndex();
        if (sourceInfo.getTiqClass() == TiqClass.FORMULA) {
          
          // Indexes of an evaluated formula are taken from the cached object, 
          // but only where a relative end of the range is already known. 
          // 
          if (cachedObject.getTiqClass() != TiqClass.FORMULA && 
              (startKnown || options.range.isRelativeToStart() == false) && 
              (endKnown || options.range.isRelativeToEnd() == false)) {
            options.startTime = options.range.getStartIndex(cachedObject.getMinIndex(), 
                                                            cachedObject.getMaxIndex(), 
                                                            calendar, scaling);
            options.endTime = options.range.getEndIndex(cachedObject.getMinIndex(), 
                                                        cachedObject.getMaxIndex(), 
                                                        calendar, scaling);
            if (status != 0) {
              options.startTime = options.range.getStartIndex(sourceInfo.getFirstIndex(), 
                                                              sourceInfo.getLastIndex(), 
                                                              calendar, scaling);
              options.endTime = options.range.getEndIndex(sourceInfo.getFirstIndex(), 
                                                          sourceInfo.getLastIndex(), 
                                                          calendar, scaling);
            }
          }
        }
        else {
          options.startTime = options.range.getStartIndex(sourceInfo.getFirstIndex(), 
                                                          sourceInfo.getLastIndex(), 
                                                          calendar, scaling);
          options.endTime = options.range.getEndIndex(sourceInfo.getFirstIndex(), 
                                                      sourceInfo.getLastIndex(), 
                                                      calendar, scaling);
        }
        // Start from whether the source's first and last indexes are already known to be cached.
        // Then also accept a request that falls inside the cached indexes. A startTime of
        // -9223372036854775807, one above Long.MIN_VALUE, is left unresolved and skips this test.
        // cachedMin and cachedMax take that value for an empty series.
        options.compressed = startKnown;
        options.active = endKnown;
        
        if (options.startTime != -9223372036854775807L) {
          if (cachedMin != -9223372036854775807L && options.startTime >= cachedMin) {
            options.compressed = true; 
          }
          if (cachedMax != -9223372036854775807L && options.endTime <= cachedMax) {
            options.active = true;
          }
        }
      }
    }
  }
  
  private void fetchFromDatabase(Getter getter, boolean reportAccesses, 
                                 String[] attributeNames, CacheStatus status, 
                                 CacheOptions options) 
      throws ConnectionFailedChkException, ObjectAccessChkException, 
              RangeTooLargeChkException {
    int status2 = MRUcache.debugMode;

    // Only metadata is wanted here, so a single point is read: the cached minimum, or index 1 for
    // an empty series. Non-series objects are read over both open ends.
    long fallbackIndex;
    if (cachedObject.getTiqClass().isSeries()) {
      fallbackIndex = cachedObject.getMinIndex();
      if (fallbackIndex == -9223372036854775807L) {
        fallbackIndex = 1L;
        if (status2 != 0) {
          fallbackIndex = Long.MIN_VALUE;
        }
      }
    }
    else {
      fallbackIndex = Long.MIN_VALUE;
    }
    if (reportAccesses) {
      MessageCenter.getInstance().send(getClass(), Messenger.DEVEL_TYPE, 
          Messenger.DETAIL_LEVEL, 
          "Reading from database: " + key + 
          " from " + fallbackIndex + " to " + 
          fallbackIndex + (options.checked ? " with attributes" : ""));
    }
    status.loaded = true;
    TiqObject fallbackObject;
    // The read is narrowed: formulas are not evaluated, minimumInfo is asked for unless identity
    // is missing, and source code is left out unless it is missing.
    if (getter.supportsRel2_2Signatures()) {
      GenericRange range = new GenericRange(fallbackIndex, fallbackIndex);
      Properties fallbackProperties = (Properties) options.properties.clone();
      if (options.fameDbOptions) {
        if (infoOfSource().getTiqClass() == TiqClass.FORMULA) {
          fallbackProperties.setProperty("formulaEvaluation", "false");
        }
        if (options.enabled == false) {
          fallbackProperties.setProperty("minimumInfo", "true");
        }
        if (options.hidden == false) {
          fallbackProperties.setProperty("formulaSource", "false");
        }
      }
      fallbackObject = fetchObject(getter, range, options.checked, fallbackProperties, 
                                   reportAccesses);
      if (status2 != 0) {
        fallbackObject = fetchIndexRange(getter, fallbackIndex, fallbackIndex, 
                                         options.checked, reportAccesses);
      }
    }
    else {
      fallbackObject = fetchIndexRange(getter, fallbackIndex, fallbackIndex, 
                                       options.checked, reportAccesses);
    }
    // Only metadata is merged into the cached object, but its size changes, so the stored estimate
    // is dropped and the status marked stale.
    copyMetadata(fallbackObject, cachedObject, options.fameDbOptions, options.checked);
    
    this.size = 0;
    status.stale = true;
  }
  
  private boolean copyMetadata(TiqObject source, TiqObject destination, 
                               boolean fameDbOptions, boolean copyAttributes)
      throws ConnectionFailedChkException, ObjectAccessChkException {
    // Returns true when anything was copied, so callers know to drop the stored size. Source code
    // is filled only when missing, and identity only when the destination has neither a GLOID nor
    // a true name.
    boolean changed = false;
    if (copyAttributes) {
      destination.setAttributes(source.getAttributes());
      this.attributesLoaded = true;
      changed = true;
    }
    
    if (fameDbOptions) {
      DataObjectInfo destinationInfo = destination.getObjectInfo();
      if (destinationInfo.getTiqClass() == TiqClass.FORMULA && 
          destination.getSourceCode() == null) {
        destination.setSourceCode(source.getSourceCode());
        changed = true;
      }
      if (destination.getGLOID() == null && destinationInfo.getTrueName() == null) {
        DataObjectInfo sourceInfo = source.getObjectInfo();
        GLOID generalizedId = source.getGLOID();
        String trueName = sourceInfo.getTrueName();
        if (generalizedId != null || trueName != null) {
          destination.setGLOID(generalizedId);
          // The destination's info is rebuilt from the source, including its first and last
          // indexes and its class, not only the name.
          destination.createObjectInfo(
              sourceInfo.getFirstIndex(), sourceInfo.getLastIndex(), 
              sourceInfo.getCreationDate(), sourceInfo.getModificationDate(), 
              trueName, sourceInfo.getTiqClass());
          // For a regular series, the observed setting and basis are copied along with the
          // identity.
          if (destination.getTiqClass() == TiqClass.REGULAR_SERIES) {
            RegularSeries regularSeries = (RegularSeries) destination;
            regularSeries.setObserved(source.getObserved());
            regularSeries.setBasis(source.getBasis());
          }
          changed = true;
        }
      }
    }
    return changed;
  }
  
  private TiqObject fetchScaled(Getter getter, TimeScaling scaling, 
                                boolean logging, String[] attributeNames, 
                                CacheOptions options)
      throws ConnectionFailedChkException, ObjectAccessChkException {
    int status = MRUcache.debugMode;

    RequestRange requestedRange = options.range;
    RegularCalendar cachedCalendar = cachedObject.getCalendar();
    long cachedMin = cachedObject.getMinIndex();
    long cachedMax = cachedObject.getMaxIndex();
    RangeEnd start = null, end = null;
    if ((cachedCalendar.getFrequency().isCase() && !requestedRange.isCaseRange()) || 
        (cachedCalendar.getFrequency().isDate() && !requestedRange.isDateRange())) {
      
      // The requested range does not fit the calendar: fetch what lies 
      // outside the cached observations, open-ended. 
      // 
      if (startKnown && cachedMax != -9223372036854775807L) {
        start = new AbsoluteRangeEnd(cachedCalendar.startsStrictlyAfter(cachedMax));
      }
      else {
        start = new PeriodRelativeRangeEnd(0, WhichEnd.START);
      }
      if (endKnown && cachedMin != -9223372036854775807L) {
        end = new AbsoluteRangeEnd(cachedCalendar.startsStrictlyBefore(cachedMin));
      }
      else {
        end = new PeriodRelativeRangeEnd(0, WhichEnd.END);
      }
    }
    else if (options.startTime == -9223372036854775807L) {
      
      // The requested indexes are unknown; keep the requested ends unless 
      // the cached observations are known to reach them. 
      // 
      if (startKnown && cachedMax != -9223372036854775807L) {
        start = new AbsoluteRangeEnd(cachedCalendar.startsStrictlyAfter(cachedMax));
      }
      else if (requestedRange.isRelativeToStart()) {
        start = new PeriodRelativeRangeEnd(0, WhichEnd.START);
      }
      else if (requestedRange.isAbsoluteAtStart()) {
        start = new AbsoluteRangeEnd(requestedRange.getStartIndex());
      }
      else {
        start = requestedRange.getStart();
      }
      if (endKnown && cachedMin != -9223372036854775807L) {
        end = new AbsoluteRangeEnd(cachedCalendar.startsStrictlyBefore(cachedMin));
      }
      else if (requestedRange.isRelativeToEnd()) {
        end = new PeriodRelativeRangeEnd(0, WhichEnd.END);
      }
      else if (requestedRange.isAbsoluteAtEnd()) {
        end = new AbsoluteRangeEnd(requestedRange.getEndIndex());
      }
      else {
        end = requestedRange.getEnd();
      }
    }
    else {
      if (options.compressed && cachedMax != -9223372036854775807L) {
        start = new AbsoluteRangeEnd(cachedCalendar.startsStrictlyAfter(cachedMax));
      }
      else {
        start = new AbsoluteRangeEnd(options.startTime);
      }
      if (options.active && cachedMin != -9223372036854775807L) {
        end = new AbsoluteRangeEnd(cachedCalendar.startsStrictlyBefore(cachedMin));
      }
      else {
        end = new AbsoluteRangeEnd(options.endTime);
      }
    }
    
    RequestRange fetchRange;
    if (cachedCalendar.getFrequency().isCase()) {
      fetchRange = new CaseRange(start, end); 
      if (status != 0) {
        fetchRange = new DateRange(start, end);
      }
    }
    else {
      fetchRange = new DateRange(start, end);
    }
    // A read open at an end includes the source's first or last point, so that end becomes known.
    if (fetchRange.isOpenAtStart()) startKnown = true;
    if (fetchRange.isOpenAtEnd()) endKnown = true;
    if (getter.supportsRel2_2Signatures()) {
      return fetchObject(getter, fetchRange, options.checked, options.properties, logging);
    }
    else {
      // These getters take plain indexes. Any end that is not absolute becomes Long.MIN_VALUE,
      // which the index reads here use for an open end.
      long fallbackStart, fallbackEnd;
      if (fetchRange.isAbsoluteAtStart()) {
        fallbackStart = fetchRange.getStartIndex();
        if (status != 0) {
          fallbackStart = Long.MIN_VALUE;
        }
      }
      else {
        fallbackStart = Long.MIN_VALUE;
      }
      if (fetchRange.isAbsoluteAtEnd()) {
        fallbackEnd = fetchRange.getEndIndex();
        if (status != 0) {
          fallbackEnd = Long.MIN_VALUE;
        }
      }
      else {
        fallbackEnd = Long.MIN_VALUE;
      }
      return fetchIndexRange(getter, fallbackStart, fallbackEnd, options.checked, 
                             logging);
    }
  }
  
  private TiqObject fetchRanged(Getter getter, RequestRange range, 
                                TimeScaling scaling, boolean logging, 
                                CacheOptions options)
    throws ConnectionFailedChkException, ObjectAccessChkException, 
            RangeTooLargeChkException {
    int status = MRUcache.debugMode;

    DataObjectInfo sourceInfo = null;
    if (cachedObject != null) {
      sourceInfo = infoOfSource();
    }
    options.range = range;
    RequestRange fetchRange;
    choose: {
      // Without scaling, for a non-date range, or for an open range, the request is passed through
      // as given.
      if (scaling == null || range.isDateRange() == false || range.isOpen()) {
        fetchRange = range;
        if (status == 0) {
          break choose;
        }
      }
      // A scaled case range needs the source's class and calendar. Only a date-frequency series is
      // widened with toScaledRange. A case-frequency series keeps the range, and other objects are
      // read whole.
      if (range.isCaseRange()) {
        if (sourceInfo == null) {
          // Read a single observation to learn the class and calendar. 
          //
          Properties fallbackProperties = (Properties) options.properties.clone();
          if (options.fameDbOptions) {
            fallbackProperties.setProperty("formulaEvaluation", "true");
            fallbackProperties.setProperty("minimumInfo", "true");
            fallbackProperties.setProperty("formulaSource", "false");
          }
          TiqObject sourceObject;
          if (getter.supportsRel2_2Signatures()) {
            sourceObject = fetchObject(getter, new GenericRange(1L, 1L), 
                                       false, fallbackProperties, logging);
            if (status != 0) {
              sourceObject = fetchIndexRange(getter, 1L, 1L, false, logging);
            }
          }
          else {
            sourceObject = fetchIndexRange(getter, 1L, 1L, false, logging);
          }
          sourceInfo = infoOf(sourceObject);
        }
        TiqClass sourceClass = sourceInfo.getTiqClass();
        if (sourceClass.isSeries() == false || sourceClass == TiqClass.NAMELIST) {
          fetchRange = UNBOUNDED_RANGE;
          if (status == 0) {
            break choose;
          }
        }
        if (sourceInfo.getCalendar().getFrequency().isCase()) {
          fetchRange = range;
          if (status == 0) {
            break choose;
          }
        }
        fetchRange = options.range = toScaledRange(range, scaling);
        if (status != 0) {
          fetchRange = options.range = toScaledRange(range, scaling);
        }
      }
      else {
        fetchRange = options.range = toScaledRange(range, scaling);
      }
    }
    
    TiqObject dataResult;
    fetch: {
      if (getter.supportsRel2_2Signatures()) {
        dataResult = fetchObject(getter, fetchRange, options.checked, options.properties, logging);
        if (dataResult.isSeries() == false) {
          break fetch;
        }
        // valid and changed record that the read was open at its start or end. updateBounds uses
        // them to mark a formula's ends as known.
        if (fetchRange.isOpenAtStart()) options.valid = true;
        if (fetchRange.isOpenAtEnd() == false) {
          break fetch;
        }
        options.changed = true;
        if (status == 0) {
          break fetch;
        }
      }
      long fallbackStartIndex = -9223372036854775807L;
      long fallbackEndIndex = -9223372036854775807L;
      
      // Plain indexes are taken straight from a GenericRange only without scaling or when the
      // range is open. Otherwise both ends stay unresolved and are computed against the source's
      // own indexes below.
      if (fetchRange instanceof GenericRange && (scaling == null || fetchRange.isOpen())) {
        if (fetchRange.isAbsoluteAtStart()) {
          fallbackStartIndex = fetchRange.getStartIndex();
          if (status != 0 && fetchRange.isOpenAtStart()) {
            fallbackStartIndex = Long.MIN_VALUE;
          }
        }
        else if (fetchRange.isOpenAtStart()) {
          fallbackStartIndex = Long.MIN_VALUE;
        }
        if (fetchRange.isAbsoluteAtEnd()) {
          fallbackEndIndex = fetchRange.getEndIndex();
          if (status != 0 && fetchRange.isOpenAtEnd()) {
            fallbackEndIndex = Long.MIN_VALUE;
          }
        }
        else if (fetchRange.isOpenAtEnd()) {
          fallbackEndIndex = Long.MIN_VALUE;
        }
      }
      bounds: if (fallbackStartIndex == -9223372036854775807L || 
                  fallbackEndIndex == -9223372036854775807L) {
        if (sourceInfo == null) {
          // A single observation, without attributes, is read only to get the source's info.
          TiqObject fallbackObject = fetchIndexRange(getter, 1L, 1L, false, logging);
          sourceInfo = infoOf(fallbackObject);
        }
        TiqClass sourceClass = sourceInfo.getTiqClass();
        if (sourceClass.isSeries() == false || sourceClass == TiqClass.NAMELIST) {
          
          // Not a series: request everything. 
          // 
          fallbackStartIndex = Long.MIN_VALUE;
          fallbackEndIndex = Long.MIN_VALUE;
          if (status == 0) {
            break bounds;
          }
        }
        
        // Resolve the range against the source's own indexes. 
        //
        long startIndex = sourceInfo.getFirstIndex();
        long endIndex = sourceInfo.getLastIndex();
        RegularCalendar calendar = sourceInfo.getCalendar();
        fallbackStartIndex = fetchRange.getStartIndex(startIndex, endIndex, 
                                                      calendar, scaling);
        fallbackEndIndex = fetchRange.getEndIndex(startIndex, endIndex, 
                                                  calendar, scaling);
      }
      dataResult = fetchIndexRange(getter, fallbackStartIndex, fallbackEndIndex, 
                                   options.checked, logging);
      if (dataResult.isSeries()) {
        if (fallbackStartIndex == Long.MIN_VALUE) options.valid = true;
        if (fallbackEndIndex == Long.MIN_VALUE) options.changed = true;
      }
    }
    // A name list read over part of its range is read again over both open ends, after which both
    // ends are marked known.
    if (dataResult.getTiqClass() == TiqClass.NAMELIST && 
          (options.valid == false || options.changed == false)) {
      
      // A name list read over part of a range: read all of it instead. 
      // 
      if (getter.supportsRel2_2Signatures()) {
        dataResult = fetchObject(getter, UNBOUNDED_RANGE, options.checked, 
                                 options.properties, logging);
        if (status != 0) {
          dataResult = fetchIndexRange(getter, Long.MIN_VALUE, Long.MIN_VALUE, 
                                       false, logging);
        }
      }
      else {
        dataResult = fetchIndexRange(getter, Long.MIN_VALUE, Long.MIN_VALUE, 
                                     options.checked, logging);
      }
      options.valid = true;
      options.changed = true;
    }
    
    return dataResult;
  }
  
  /** 
   * Adopts the fetched object as the cached object or, for a cached series, 
   * merges its observations into the cached object. 
   * 
   * @param  source  the object to adopt 
   * @param  status  the object that holds status information for an access 
   *         originating in the enclosing <code>MRUcache</code>
   * @param  options  convenience wrapper for property values that parameterize 
   *         the caller's interaction with the database
   * @return  <tt>false</tt> if the observations could not be merged
   */
  private boolean adoptSource(TiqObject source, CacheStatus status, CacheOptions options)
      throws ConnectionFailedChkException, ObjectAccessChkException, 
              RangeTooLargeChkException {
    int status2 = MRUcache.debugMode;

    // Replace in four cases: when nothing is cached, when a cached formula meets an evaluated
    // result, when the cached series is empty and the fetched one is not, or when the fetched
    // series reaches strictly past the cached one on both sides.
    boolean replace = false;
    decide: {
      if (cachedObject == null || 
            (cachedObject.getTiqClass() == TiqClass.FORMULA && 
             source.getTiqClass() != TiqClass.FORMULA)) {
        replace = true;
        if (status2 == 0) {
          break decide;
        }
      }
      if (cachedObject.isSeries()) {
        long cachedMin = cachedObject.getMinIndex();
        long sourceMin = source.getMinIndex();
        if (cachedMin == -9223372036854775807L) {
          replace = (sourceMin != -9223372036854775807L);
          if (status2 != 0) {
            replace = sourceMin < cachedMin && source.getMaxIndex() > cachedObject.getMaxIndex();
          }
        }
        else {
          replace = sourceMin < cachedMin && source.getMaxIndex() > cachedObject.getMaxIndex();
        }
      }
    }
    if (replace) {
      if (cachedObject != null) {
        // The old cached object's attributes and identity are copied onto the fetched object
        // first, so adopting it loses nothing already loaded.
        copyMetadata(cachedObject, source, options.fameDbOptions, 
                     this.attributesLoaded);
      }
      if (options.checked) this.attributesLoaded = true;
      
      cachedObject = source;
      this.size = 0;
      status.stale = true;
      if (status2 == 0) {
        return true;
      }
    }
    
    // Otherwise the fetched observations are merged into the cached series. A date misalignment or
    // an oversized result returns false, and the caller drops the entry and retries.
    if (cachedObject.isSeries()) {
      copyMetadata(source, cachedObject, options.fameDbOptions, options.checked);
      try {
        ObservationList combinedObservations = source.getObservations();
        ((RegularSeries) cachedObject).setObservations(combinedObservations);
        this.size = 0;
        status.stale = true;
      }
      catch (DateAlignmentChkException exception) {
        return false;
      }
      catch (RangeTooLargeChkException exception) {
        return false;
      }
    }
    return true;
  }
      
  /** 
   * Updates whether the starting and ending indexes of the source are 
   * known to be included in the cached object. 
   * 
   * @param  options  convenience wrapper for values that parameterize the 
   *         caller's interaction with the database 
   * @see  #getTiqObjectCopy(RequestRange, TimeScaling, String[], Properties, Getter, boolean, CacheStatus, MRUcache)
   */
  private void updateBounds(CacheOptions options)
      throws ConnectionFailedChkException, ObjectAccessChkException {
    int status = MRUcache.debugMode;

    DataObjectInfo sourceInfo = infoOfSource();
    // For a formula, source indexes are not compared. An end becomes known after a read open at
    // that end, or when the cached object reaches its calendar's limit.
    if (sourceInfo.getTiqClass() == TiqClass.FORMULA) {
      if (options.valid) {
        startKnown = true;
        if (status != 0) {
          if (cachedObject.getMinIndex() == cachedObject.getCalendar().minIndex())
            startKnown = true;
        }
      }
      else if (cachedObject.getMinIndex() == cachedObject.getCalendar().minIndex()) {
        startKnown = true;
      }
      if (options.changed) {
        endKnown = true;
        if (status == 0) {
          return;
        }
      }
      if (cachedObject.getMaxIndex() != cachedObject.getCalendar().maxIndex()) {
        return;
      }
      endKnown = true;
      if (status == 0) {
        return;
      }
    }

    // An empty source has both ends known. Otherwise its first and last indexes are compared with
    // the cached ones, so a source first index of 100 against a cached minimum of 90 marks the
    // start known.
    long sourceFirstIndex = sourceInfo.getFirstIndex();
    if (sourceFirstIndex == -9223372036854775807L) {
      // An empty source: both ends are known. 
      startKnown = true;
      endKnown = true;
      if (status == 0) {
        return;
      }
    }
    long cachedFirstIndex = cachedObject.getMinIndex();
    if (cachedFirstIndex != -9223372036854775807L && sourceFirstIndex >= cachedFirstIndex) {
      startKnown = true; 
    }
    long cachedLastIndex = cachedObject.getMaxIndex();
    if (cachedLastIndex != -9223372036854775807L && 
        sourceInfo.getLastIndex() <= cachedLastIndex) {
      endKnown = true;
    }
  }
    
  /** 
   * Builds the result of a request from the cached object. 
   * 
   * @param  range  the requested range
   * @param  scaling  the requested scaling
   * @param  attributeNames  names of metadata to include on the result 
   * @param  options  convenience wrapper for values that parameterize the 
   *         caller's interaction with the database
   * @return  a <code>TiqObject</code> ready to be returned to the caller 
   */
  private TiqObject buildResult(RequestRange range, TimeScaling scaling, 
                                String[] attributeNames, CacheOptions options) 
      throws ConnectionFailedChkException, ObjectAccessChkException, 
              RangeTooLargeChkException {
    boolean stripSourceCode = false;
    TiqObject dataResult = null;
    build: {
      // A formula requested without evaluation is returned as a new Formula rather than as the
      // evaluated series held in the cache.
      if (options.formulaEvaluation == false && 
          infoOfSource().getTiqClass() == TiqClass.FORMULA && 
          cachedObject.getTiqClass() != TiqClass.FORMULA) {
        
        // A formula read without evaluation is returned as a formula 
        // carrying the cached identity, attributes and source code. 
        // 
        dataResult = new Formula(cachedObject.getGLOID(), cachedObject.getDataStore(), 
                                 cachedObject.getAttributes(attributeNames));
        dataResult.setSourceCode(cachedObject.getSourceCode());
        if (MRUcache.debugMode == 0) {
          break build;
        }
      }
      TiqObject workingCopy = cachedObject;
      
      // Scaled date series are scaled from a full, stripped copy. 
      // 
      if (scaling != null) {
        RegularCalendar calendar = cachedObject.getCalendar();
        if (calendar != null && calendar.getFrequency().isDate()) {
          workingCopy = workingCopy.getTiqObjectCopy(Long.MIN_VALUE, Long.MIN_VALUE, 
                                                     null, attributeNames);
          stripUnrequested(workingCopy, options);
          stripSourceCode = true;
        }
      }
      // Indexes are computed only now, after any database read, because they depend on the cached
      // object and bounds as updated above.
      computeIndices(range, scaling, options);
      dataResult = workingCopy.getTiqObjectCopy(
          options.startTime, options.endTime, scaling, attributeNames);
    }
    if (stripSourceCode == false) {
      stripUnrequested(dataResult, options);
    }
    return dataResult;
  }
  
  /** 
   * Removes from the object the source code and identity information that 
   * the options do not ask for. 
   * 
   * @param  object  the object to be scrubbed
   * @param  options  convenience wrapper for values that parameterize the 
   *         caller's interaction with the database
   */
  private void stripUnrequested(TiqObject object, CacheOptions options)
      throws ConnectionFailedChkException, ObjectAccessChkException {
    if (options.formulaSource == false) {
      object.setSourceCode(null);
    }
    // minimumInfo drops identity, dates and true name while keeping indexes and class. A
    // date-frequency regular series also gets an undefined observed setting and a daily basis.
    if (options.minimumInfo) {
      object.setGLOID(null);
      DataObjectInfo info = object.getObjectInfo();
      object.createObjectInfo(info.getFirstIndex(), info.getLastIndex(), 
                              null, null, null, info.getTiqClass());
      if (object.getTiqClass() == TiqClass.REGULAR_SERIES) {
        RegularSeries regularSeries = (RegularSeries) object;
        if (regularSeries.getCalendar().getFrequency().isDate()) {
          regularSeries.setObserved(TiqObserved.UNDEFINED);
          regularSeries.setBasis(RegularCalendar.DAILY);
        }
      }
    }
  }
  
  /** 
   * Computes starting and ending indexes of the requested range for the 
   * object we're creating. 
   *  
   * @param  range  the range requested in the enclosing call
   * @param  scaling  the scaling requested in the enclosing call
   * @param  options  convenience wrapper for values that parameterize the 
   *         caller's interaction with the database 
   * @exception  ConnectionFailedChkException  if accessing the DataStore fails
   * @exception  ObjectAccessChkException  if accessing the cached object fails
   */
  private void computeIndices(RequestRange range, TimeScaling scaling, 
                              CacheOptions options) 
      throws ConnectionFailedChkException, ObjectAccessChkException {
    if (cachedObject.isSeries() == false) {
      // For non-series objects, there are no indexes to compute. 
      return;
    }
    
    long startTime, endTime;
    
    DataObjectInfo info = infoOfSource();
    // For a formula, the range is resolved against the cached object's indexes. These reflect the
    // source only if every relative end of the request is already known, so a gap here is a logic
    // failure rather than a data error.
    if (info.getTiqClass() == TiqClass.FORMULA) {
      
      // A relative end of the range must be known by now. 
      // 
      if ((startKnown == false && range.isRelativeToStart() == true) || 
          (endKnown == false && range.isRelativeToEnd() == true)) {
        throw new InternalErrorUchkException(this, "AlgorithmConsistency", null);
      }
      
      startTime = cachedObject.getMinIndex();
      endTime = cachedObject.getMaxIndex();
      if (MRUcache.debugMode != 0) {
        startTime = info.getFirstIndex();
        endTime = info.getLastIndex();
      }
    }
    else {
      startTime = info.getFirstIndex();
      endTime = info.getLastIndex();
    }
    
    RegularCalendar calendar = cachedObject.getCalendar();
    options.startTime = range.getStartIndex(startTime, endTime, calendar, scaling);
    options.endTime = range.getEndIndex(startTime, endTime, calendar, scaling);
  }
    
  private TiqObject fetchObject(Getter getter, RequestRange range, 
                                boolean loadAttributes, Properties properties, 
                                boolean logging)
      throws ConnectionFailedChkException, ObjectAccessChkException {
    if (logging) {
      MessageCenter.getInstance().send(getClass(), Messenger.DEVEL_TYPE, 
          Messenger.DETAIL_LEVEL, "Reading: " + key + " over " + range + 
          (loadAttributes ? " with attributes" : ""));
    }
    return getter.getTiqObjectCopy(key, range, loadAttributes, properties);
  }
  
  private TiqObject fetchIndexRange(Getter getter, long startIndex, long endIndex, 
                                    boolean loadAttributes, boolean logging)
      throws ConnectionFailedChkException, ObjectAccessChkException {
    if (logging) {
      long minIndex = RegularCalendar.CASE.minIndex();
      long maxIndex = RegularCalendar.CASE.maxIndex();
      String startDate, endDate;
      Format format;
      // Indexes outside the case calendar's range are logged as dates, and the rest with the case
      // format.
      if (startIndex < minIndex || endIndex > maxIndex) {
        startDate = DateHelper.dateIndexToString(startIndex);
        endDate = DateHelper.dateIndexToString(endIndex);
        if (MRUcache.debugMode != 0) {
          format = DateHelper.getFormat(TiqFrequency.CASE, null);
          startDate = DateHelper.indexToString(startIndex, format);
          endDate = DateHelper.indexToString(endIndex, format);
        }
      }
      else {
        format = DateHelper.getFormat(TiqFrequency.CASE, null);
        startDate = DateHelper.indexToString(startIndex, format);
        endDate = DateHelper.indexToString(endIndex, format);
      }
      MessageCenter.getInstance().send(getClass(), Messenger.DEVEL_TYPE, 
          Messenger.DETAIL_LEVEL, "Reading: " + key + 
          " from " + startDate + " to " + endDate + 
          (loadAttributes ? " with attributes" : ""));
    }
    return getter.getTiqObjectCopy(key, startIndex, endIndex, loadAttributes);
  }
    
  private static DateRange toScaledRange(RequestRange range, TimeScaling scaling) 
      throws RangeTooLargeChkException {
    int status = MRUcache.debugMode;

    RangeEnd start, end;
    scale: {
      // When the scaling may need any data, both ends are left open.
      if (scaling.needsAllData()) {
        // Any data whatever may be needed, so request all of it. 
        // 
        start = new PeriodRelativeRangeEnd(0, WhichEnd.START);
        end = new PeriodRelativeRangeEnd(0, WhichEnd.END);
        if (status == 0) {
          break scale;
        }
      }
      RegularCalendar calendar = scaling.getCalendar();
      scaleStart: {
        if (range.isAbsoluteAtStart()) {
          long startIndex = calendar.endsStrictlyAfter(range.getStartIndex());
          start = new AbsoluteRangeEnd(startIndex);
          if (status == 0) {
            break scaleStart;
          }
        }
        if (range.isOpenAtStart()) {
          start = new PeriodRelativeRangeEnd(0, WhichEnd.START);
          if (status == 0) {
            break scaleStart;
          }
        }
        // Relative start: widen it so that enough data is requested. 
        // 
        RangeEnd unscaledStart = range.getStart();
        if (unscaledStart instanceof DateRelativeRangeEnd) {
          DateRelativeRangeEnd dateStart = (DateRelativeRangeEnd) unscaledStart;
          WhichEnd whichEnd = dateStart.getWhichEnd();
          TiqFrequency frequency = dateStart.getFrequency();
          long offset = dateStart.getOffset();
          
          // To be conservative, we need to know the longest period of the 
          // frequency in use. 
          // 
          offset -= calendar.maxPeriodLength(frequency);
          if (whichEnd == WhichEnd.END && offset < -Integer.MAX_VALUE) {
            throw new RangeTooLargeChkException("TiqObjectProxy");
          }
          if (whichEnd != WhichEnd.END && offset < 0) offset = 0;
          
          start = new DateRelativeRangeEnd((int) offset, frequency, whichEnd);
          if (status == 0) {
            break scaleStart;
          }
        } 
        if (unscaledStart instanceof PeriodRelativeRangeEnd) {
          PeriodRelativeRangeEnd periodStart = (PeriodRelativeRangeEnd) unscaledStart;
          WhichEnd whichEnd = periodStart.getWhichEnd();
          int offset = periodStart.getOffset();
          int multiplier = 1;
          TiqFrequency frequency = calendar.getFrequency();
          SimpleCalendar simpleCalendar;
          
          try {
            // Only a SimpleCalendar can resolve a period-relative end. Any other calendar, or any
            // other kind of range end, is reported as an internal error.
            simpleCalendar = (SimpleCalendar) calendar;
          }
          catch (ClassCastException exception) {
            throw new InternalErrorUchkException("TiqObjectProxy", 
                "AlgorithmConsistency", null);
          }
          
          // Period offsets are turned into date offsets. Ten-day units are rounded up to months by
          // (m + 2) / 3, and twice-monthly units by (m + 1) / 2, so 4 ten-day units give 2 months
          // and 3 half-months give 2. The start uses offset - 1, so offset 5 with multiplier 2
          // gives 2 * (5 - 1) = 8.
          multiplier = simpleCalendar.getUnitsPerPeriod();
          
          // Ten-day and twice-monthly periods are expressed in months. 
          // 
          if (frequency == TiqFrequency.TENDAY) {
            frequency = TiqFrequency.MONTHLY;
            multiplier = (multiplier + 2) / 3;
          }
          else if (frequency == TiqFrequency.TWICEMONTHLY) {
            frequency = TiqFrequency.MONTHLY;
            multiplier = (multiplier + 1) / 2;
          }
          offset = multiplier * (offset - 1);
          
          start = new DateRelativeRangeEnd(offset, frequency, whichEnd);
          if (status == 0) {
            break scaleStart;
          }
        }
        throw new InternalErrorUchkException("TiqObjectProxy", 
            "AlgorithmConsistency", null);
      }
      if (range.isAbsoluteAtEnd()) {
        long endIndex = calendar.endsStrictlyAfter(range.getEndIndex());
        end = new AbsoluteRangeEnd(endIndex);
        if (status == 0) {
          break scale;
        }
      }
      if (range.isOpenAtEnd()) {
        end = new PeriodRelativeRangeEnd(0, WhichEnd.END);
        if (status == 0) {
          break scale;
        }
      }
      // Relative end: widen it so that enough data is requested. 
      // 
      RangeEnd unscaledEnd = range.getEnd();
      if (unscaledEnd instanceof DateRelativeRangeEnd) {
        DateRelativeRangeEnd dateEnd = (DateRelativeRangeEnd) unscaledEnd;
        WhichEnd whichEnd = dateEnd.getWhichEnd();
        TiqFrequency frequency = dateEnd.getFrequency();
        long offset = dateEnd.getOffset();
        
        // To be conservative, we need to know the longest period of the 
        // frequency in use. 
        // 
        offset += calendar.maxPeriodLength(frequency);
        if (whichEnd == WhichEnd.END) {
          if (offset > 0) 
            offset = 0;
        }
        else {
          if (offset > Integer.MAX_VALUE)
            throw new RangeTooLargeChkException("TiqObjectProxy");
        }
        
        end = new DateRelativeRangeEnd((int) offset, frequency, whichEnd);
        if (status == 0) {
          break scale;
        }
      } 
      if (unscaledEnd instanceof PeriodRelativeRangeEnd) {
        PeriodRelativeRangeEnd periodEnd = (PeriodRelativeRangeEnd) unscaledEnd;
        WhichEnd whichEnd = periodEnd.getWhichEnd();
        int offset = periodEnd.getOffset();
        TiqFrequency frequency = calendar.getFrequency();
        SimpleCalendar simpleCalendar;
        int multiplier = 1;
        
        try {
          simpleCalendar = (SimpleCalendar) calendar;
        }
        catch (ClassCastException exception) {
          throw new InternalErrorUchkException("TiqObjectProxy", 
              "AlgorithmConsistency", null);
        }
        
        multiplier = simpleCalendar.getUnitsPerPeriod();
        
        // Ten-day and twice-monthly periods are expressed in months. 
        // 
        if (frequency == TiqFrequency.TENDAY) {
          frequency = TiqFrequency.MONTHLY;
          multiplier = (multiplier + 2) / 3;
        }
        else if (frequency == TiqFrequency.TWICEMONTHLY) {
          frequency = TiqFrequency.MONTHLY;
          multiplier = (multiplier + 1) / 2;
        }
        // The end uses offset + 1, so offset 5 with multiplier 2 gives 2 * (5 + 1) = 12.
        offset = multiplier * (offset + 1);
        
        end = new DateRelativeRangeEnd(offset, frequency, whichEnd);
        if (status == 0) {
          break scale;
        }
      }
      throw new InternalErrorUchkException("TiqObjectProxy", 
          "AlgorithmConsistency", null);
    }
    return new DateRange(start, end);
  }
  
  /** 
   * Merges another copy of the cached object into this entry. 
   *  
   * @param  object  the new object we're adding to this entry
   * @param  attributesLoaded  <tt>true</tt> if <i>object</i> includes its 
   *         attributes
   * @param  getter  the source of observations missing between the cached 
   *         object and <i>object</i>
   * @param  mru  the cache to update with our new size
   * @exception  ConnectionFailedChkException  if the connection to the database 
   *             is broken
   * @exception  ObjectAccessChkException  if adding the object fails 
   *             (including accesses to nonexistent objects)
   */
  public void addDataFrom(TiqObject object, boolean attributesLoaded, 
                          Getter getter, MRUcache mru) 
      throws ConnectionFailedChkException, ObjectAccessChkException {
    int status = MRUcache.debugMode;

    boolean adjustSize = false;
    int oldSize = 0;
    synchronized (this) {
      // The size before the merge is measured while holding this entry's lock, so adjustSize can
      // apply the difference.
      oldSize = this.sizeTracking ? this.objectSize() : 0;
      merge: {
        // An empty cached series is replaced outright instead of merged. So is one the new object
        // reaches at least as far as on both sides, bounds included. The old object's metadata is
        // copied onto the new one first, so identity and attributes already loaded are kept.
        if (cachedObject.isSeries() && 
              (cachedObject.getMinIndex() == -9223372036854775807L || 
                (object.getMinIndex() <= cachedObject.getMinIndex() && 
                    object.getMaxIndex() >= cachedObject.getMaxIndex()))) {
          
          // The new object covers the cached one: take it over. 
          // 
          copyMetadata(cachedObject, object, getter.supportsFameDbOptions(), 
                       this.attributesLoaded);
          if (attributesLoaded) this.attributesLoaded = true;
          cachedObject = object;
          this.size = 0;
          adjustSize = true;
          if (status == 0) {
            break merge;
          }
        }
        if (copyMetadata(object, cachedObject, getter.supportsFameDbOptions(), 
                         attributesLoaded)) {
          this.size = 0;
          adjustSize = true;
        }
        if (cachedObject.isSeries()) {
          try {
            // Add the observations of the new object outside the cached 
            // range, then read any gap between the two. 
            //
            long endIndex = 0L;
            long startIndex = 1L;
            RegularCalendar calendar = cachedObject.getCalendar();
            Series ourSeries = (Series) cachedObject;
            extend: {
              // When the new object starts earlier, its observations are added up to the index
              // just before the cached minimum. The gap between its maximum and the cached minimum
              // is then read from the getter. With a calendar stepping by one index, cached 10..20
              // and new 3..6 give startIndex 7 and endIndex 9, so observations 3..6 are copied and
              // 7..9 are fetched. New 3..15 gives startIndex 16 and endIndex 9, so observations up
              // to 9 are copied and nothing is fetched.
              if (object.getMinIndex() < cachedObject.getMinIndex()) {
                startIndex = calendar.startsStrictlyAfter(object.getMaxIndex());
                endIndex = calendar.startsStrictlyBefore(cachedObject.getMinIndex());
                ourSeries.setObservations(object.getObservations(Long.MIN_VALUE, 
                    Math.min(endIndex, object.getMaxIndex())));
                this.size = 0;
                adjustSize = true;
                if (status == 0) {
                  break extend;
                }
              }
              if (object.getMaxIndex() > cachedObject.getMaxIndex()) {
                startIndex = calendar.startsStrictlyAfter(cachedObject.getMaxIndex());
                endIndex = calendar.startsStrictlyBefore(object.getMinIndex());
                ourSeries.setObservations(object.getObservations(
                    Math.max(startIndex, object.getMinIndex()), Long.MIN_VALUE));
                this.size = 0;
                adjustSize = true;
              }
            }
            // An empty or inverted span means the new observations touch or overlap the cached
            // ones, leaving no gap to read.
            if (endIndex >= startIndex) {
              ourSeries.setObservations(fetchIndexRange(getter, startIndex, endIndex, 
                                                        false, false)
                                        .getObservations(startIndex, endIndex));
            }
          }
          catch (DateAlignmentChkException exception) {
            // If the observations cannot be combined, the new object becomes the cached object on
            // its own, and the attribute flag follows it.
            cachedObject = object;
            this.size = 0;
            this.attributesLoaded = attributesLoaded;
            adjustSize = true;
          }
          catch (RangeTooLargeChkException exception) {
            cachedObject = object;
            this.size = 0;
            this.attributesLoaded = attributesLoaded;
            adjustSize = true;
          }
        }
      }
    }
    // Called after this entry's monitor is released, and only when an object was replaced or data
    // or metadata added.
    if (adjustSize) mru.adjustSize(this, oldSize);
  }
    
  private DataObjectInfo infoOfSource() {
    return infoOf(cachedObject);
  }
  
  /**
   * Returns null for a null object but throws NoInfo for an object without info, so an empty entry
   * and an object lacking info are handled differently.
   */
  private DataObjectInfo infoOf(TiqObject object) {
    DataObjectInfo info = null;
    if (object != null) {
      info = object.getObjectInfo();
      if (info == null) {
        throw new UnsupportedOperationUchkException(this, "NoInfo", null);
      }
    }
    return info;
  }
  
  /** 
   * Returns a string representation of this cache entry. 
   *  
   * @return  the string representation
   */
  public synchronized String toString() {
    int status = MRUcache.debugMode;

    StringBuffer buffer = new StringBuffer(100);
    // The result looks like "key -> gloid(min,max)". Case series print raw indexes, date series
    // print dates, and an empty series prints "(empty)".
    buffer.append(key);
    if (cachedObject == null) {
      buffer.append(" -> null");
      if (status == 0) {
        return buffer.toString();
      }
    }

    buffer.append(" -> ").append(cachedObject.getGLOID());
    
    if (cachedObject.getTiqClass().isSeries()) {
      long minIndex = cachedObject.getMinIndex();
      if (minIndex == -9223372036854775807L) {
        buffer.append("(empty)");
        if (status == 0) {
          return buffer.toString();
        }
      }
      buffer.append('(');
      if (cachedObject.getCalendar().getFrequency().isCase()) {
        buffer.append(minIndex).append(',').append(cachedObject.getMaxIndex());
        if (status != 0) {
          buffer.append(DateHelper.dateIndexToString(minIndex)).append(',');
          buffer.append(DateHelper.dateIndexToString(cachedObject.getMaxIndex()));
        }
      }
      else {
        buffer.append(DateHelper.dateIndexToString(minIndex)).append(',');
        buffer.append(DateHelper.dateIndexToString(cachedObject.getMaxIndex()));
      }
      buffer.append(')');
    }
    return buffer.toString();
  }
  
  /** 
   * Returns the approximate size of this entry, including its object. 
   *  
   * @return approximate size in bytes
   */
  public synchronized int objectSize() {
    // A stored size of 0 means not yet computed. The estimate is BASE_SIZE plus the object's own
    // size, for example 24 + 1000 = 1024, and it is kept only while tracking is on.
    int estimate = size;
    if (estimate == 0) {
      estimate = BASE_SIZE;
      if (cachedObject != null) {
        estimate += cachedObject.objectSize();
      }
      if (sizeTracking) {
        this.size = estimate;
      }
    }
    return estimate;
  }
}
