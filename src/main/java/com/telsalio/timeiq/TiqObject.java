/*
 * Abstract base class holding an object's identity (name and GLOID), a map of named attributes,
 * class and type codes and a value calendar, plus the logic that stores it in a DataStore.
 * Series-only and scalar-only accessors throw here for subclasses to override. The TimeScaling
 * overloads return the stored class, type, observed and basis unless the object is a series whose
 * calendar frequency is a date; in that case a TimeScale derives them. Every mutation goes through
 * recordChange, which bumps the version number and notifies view-change listeners synchronously.
 * After create or overwrite with primaryDestination the object is tracked: changed attribute names
 * are collected, update writes them inside the store's transaction, prepCommit vetoes a commit if
 * changes came after the last update, and postCommit resets the flags and reloads the object info.
 */
package com.telsalio.timeiq;

import com.telsalio.timeiq.data.Attribute;
import com.telsalio.timeiq.data.AttributeMap;
import com.telsalio.timeiq.data.AttributeType;
import com.telsalio.timeiq.data.Observation;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.data.TiqValue;
import com.telsalio.timeiq.dates.DateHelper;
import com.telsalio.timeiq.dates.RangeTooLargeChkException;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.TiqDate;
import com.telsalio.timeiq.dates.TiqFrequency;
import com.telsalio.timeiq.functors.util.TimeScale;
import com.telsalio.timeiq.license.LicenseCheck;
import com.telsalio.timeiq.persistence.Connection;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.DataObjectInfo;
import com.telsalio.timeiq.persistence.DataStore;
import com.telsalio.timeiq.persistence.DateAlignmentChkException;
import com.telsalio.timeiq.persistence.GLOID;
import com.telsalio.timeiq.persistence.NotFoundChkException;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;
import com.telsalio.timeiq.persistence.RollbackChkException;
import com.telsalio.timeiq.persistence.Server;
import com.telsalio.timeiq.persistence.Transactable;
import com.telsalio.timeiq.persistence.TransactionChkException;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public abstract class TiqObject
   implements TiqView, Serializable, Cloneable
{

   static {
      // Runs once when the class is initialized, so the product check happens before any instance
      // or static member of this class can be used.
      LicenseCheck.getInstance().checkProduct("TIMEIQ", new Character('F'), Boolean.FALSE, Server.isBeta());
   }

   static final long serialVersionUID = 2L;


   private String sourceCode = null;


   /**
    * Identity in the store; the copy constructor gives each copy its own GLOID instance, and
    * gloidOf reads this field directly.
    */
   private GLOID gloid;


   /**
    * Set only by markPersistent; it never goes back to false and is part of equals and hashCode.
    */
   private boolean persistent;


   /**
    * True only between a successful setTracked(true) and setTracked(false); while true, setName,
    * setDataStore, create and overwrite all refuse to run.
    */
   private boolean tracked;


   /**
    * Raised by recordChange only while tracked and cleared by postCommit; hasChangesPending also
    * requires tracked, so a stale true after untracking is never reported.
    */
   private boolean changesPending;


   /**
    * Starts true, turns false on any tracked change, and is restored by update or postCommit;
    * prepCommit rolls back while it is false.
    */
   private boolean fullyUpdated = true;


   /**
    * Both constructors give it a value (a copy of the map passed in, or an empty map), and
    * deleteAttributes("*") replaces it with a fresh empty map rather than clearing it.
    */
   private AttributeMap attributes;


   /**
    * Names of attributes touched since the last commit, passed to AttributeMap.writeAttribs; it
    * exists only while tracked, which is why each add is guarded by the tracked flag.
    */
   private HashSet changedAttributes;


   private String name;


   /**
    * Bound to this object when built, so the copy constructor and copyObjectInfo rebuild it for
    * the new owner instead of sharing the source's instance.
    */
   private TiqObjectInfo objectInfo;


   /**
    * Transient, so a deserialized object has no store until setDataStore or a create/overwrite
    * call supplies one.
    */
   private transient DataStore dataStore;


   /**
    * Created lazily by the first listener added; transient, so listeners are not serialized.
    */
   private transient Vector viewChangeListeners;


   /**
    * Counts recordChange calls on this instance; transient and not copied, so deserialized objects
    * and copies start at 0.
    */
   private transient int versionNumber;
   int classCode = 0;
   RegularCalendar valueCalendar;
   int typeCode = 0;
   /**
    * Set by markChanged only while tracked and cleared by postCommit.
    */
   boolean pendingCommitChange = false;

   /**
    * Subclass hook called by update inside the current transaction; the flags here are adjusted
    * only after it returns, so an exception from it leaves fullyUpdated false.
    */
   abstract void writeChanges()
      throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException;


   /**
    * Copies the attribute map passed in so later changes by the caller do not reach this object,
    * and takes the name from the GLOID's object name, leaving it null when no GLOID is given.
    */
   TiqObject(GLOID gloID, DataStore dataStore, AttributeMap am, TiqClass tiqClass, TiqType tiqType, RegularCalendar calendar) {
      this.gloid = gloID;
      this.dataStore = dataStore;

      if (am != null) {
         this.attributes = new AttributeMap(am);
      } else {
         this.attributes = new AttributeMap();
      }
      this.classCode = tiqClass.getCode();
      this.typeCode = tiqType.getCode();
      this.valueCalendar = calendar;

      if (gloID == null) {
         this.name = null;
         if (AbstractEnumeratedType.checkFlag == 0) {
            return;
         }
      }
      this.name = gloID.getObjectName();
   }


   /**
    * Copy constructor: shares the data store and calendar but copies the GLOID and attribute map.
    * Tracking state, pending-change flags, the changed-attribute set, listeners and the version
    * number are not copied, so the copy starts untracked, with fullyUpdated true and version 0.
    */
   TiqObject(TiqObject source) {
      this.sourceCode = source.sourceCode;
      this.gloid = (source.gloid == null) ? null : new GLOID(source.gloid);

      this.persistent = source.persistent;
      this.dataStore = source.dataStore;
      this.attributes = (source.attributes == null) ? null : new AttributeMap(source.attributes);
      this.classCode = source.classCode;
      this.typeCode = source.typeCode;

      this.valueCalendar = source.valueCalendar;
      this.name = source.name;

      if (source.objectInfo != null) {
         this.objectInfo = new TiqObjectInfo(this, source.objectInfo);
      }
   }






   /**
    * Rebuilds the source's object info bound to this object; does nothing when the source has
    * none, keeping any info already here.
    */
   void copyObjectInfo(TiqObject source) {
      if (source.objectInfo != null)
         this.objectInfo = new TiqObjectInfo(this, source.objectInfo);
   }

   public void addTiqViewChangeListener(TiqViewChangeListener l) {
      if (this.viewChangeListeners == null) {
         this.viewChangeListeners = new Vector(10);
      }
      this.viewChangeListeners.addElement(l);
   }

   public void removeTiqViewChangeListener(TiqViewChangeListener l) {
      if (this.viewChangeListeners == null) {
         return;
      }
      this.viewChangeListeners.removeElement(l);
   }

   /**
    * False both before the first listener is added and after all listeners have been removed.
    */
   public boolean hasListeners() {
      return (this.viewChangeListeners != null && this.viewChangeListeners.size() != 0);
   }

   public int getVersionNumber() {
      return this.versionNumber;
   }


   /**
    * Dispatches on a clone of the listener vector taken under the instance lock, so a listener
    * that adds or removes listeners during the callback changes only future notifications. One
    * event instance is shared by every listener, and callbacks run on the caller's thread before
    * recordChange returns.
    */
   void notifyViewChangeListeners() {
      if (this.viewChangeListeners == null || this.viewChangeListeners.size() == 0) {
         return;
      }
      Vector vChange;
      synchronized (this) {
         vChange = (Vector)this.viewChangeListeners.clone();
      }
      Enumeration enumeration = vChange.elements();

      TiqViewChangedEvent e = new TiqViewChangedEvent(this);

      while (enumeration.hasMoreElements()) {
         ((TiqViewChangeListener)enumeration.nextElement()).tiqViewChanged(e);

         if (AbstractEnumeratedType.checkFlag != 0)
            break;
      }
   }

   /**
    * Base behaviour for non-series objects; every other getObservations overload funnels here, so
    * a series subclass only needs to override this one.
    */
   public ObservationList getObservations(long firstIndex, long lastIndex, TimeScaling timeScaling) throws RangeTooLargeChkException {
      Object[] args = new Object[1];
      args[0] = "getObservations";
      throw new UnsupportedOperationUchkException(this, "MustBeSeries", args);
   }

   /**
    * Passes Long.MIN_VALUE for both indexes and no scaling; a RangeTooLargeChkException from that
    * call is rethrown unchecked as an internal error.
    */
   public ObservationList getObservations() {
      try {
         return getObservations(Long.MIN_VALUE, Long.MIN_VALUE, null);

      }
      catch (RangeTooLargeChkException e) {


         Object[] args = new Object[1];
         args[0] = e.toString();
         throw new InternalErrorUchkException(this, "UnexpectedException", args);
      }
   }

   public ObservationList getObservations(long firstIndex, long lastIndex) throws RangeTooLargeChkException {
      return getObservations(firstIndex, lastIndex, null);
   }

   public ObservationList getObservations(TimeScaling timeScaling) throws RangeTooLargeChkException {
      return getObservations(Long.MIN_VALUE, Long.MIN_VALUE, timeScaling);
   }

   /**
    * The scaling argument is ignored, since scaling never turns a non-series into a series here.
    */
   public final boolean isSeries(TimeScaling timeScaling) {
      return isSeries();
   }

   public final boolean isSeries() {
      return getTiqClass().isSeries();
   }

   public final boolean isRegular() {
      return isRegular(null);
   }

   /**
    * Unlike isSeries, this consults the scaled class, so a dated series scaled with any technique
    * other than CONFORM reports as regular.
    */
   public final boolean isRegular(TimeScaling timeScaling) {
      return getTiqClass(timeScaling).isRegular();
   }

   public TiqValue getTiqValue() {
      Object[] args = new Object[1];
      args[0] = "getTiqValue";
      throw new UnsupportedOperationUchkException(this, "MustBeScalar", args);
   }

   /**
    * Range and scaling are ignored; scalar subclasses only need to override the no-argument form.
    */
   public TiqValue getTiqValue(long firstIndex, long lastIndex, TimeScaling timeScaling) {
      return getTiqValue();
   }


   public Observation getObservation(long index) throws DateAlignmentChkException {
      throw new UnsupportedOperationUchkException(this, "MustBeSeries", new Object[] { "getObservation" });
   }

   public Observation getObservation(long index, TimeScaling timeScaling) throws DateAlignmentChkException, FunctorConsistencyChkException {
      throw new UnsupportedOperationUchkException(this, "MustBeSeries", new Object[] { "getObservation" });
   }

   public TiqClass getTiqClass() {
      return TiqClass.fromCode(this.classCode);
   }

   /**
    * The stored class is kept for a null scaling, a non-series or a non-date frequency, and also
    * for CONFORM scaling. Any other technique on a dated series yields REGULAR_SERIES. For
    * example, a dated irregular series with a non-CONFORM scaling reports REGULAR_SERIES.
    */
   public TiqClass getTiqClass(TimeScaling timeScaling) {
      if (timeScaling == null || !isSeries() || !getCalendar().getFrequency().isDate()) {
         return TiqClass.fromCode(this.classCode);
      }

      if (timeScaling.getTechnique() == TiqTechnique.CONFORM) {
         return TiqClass.fromCode(this.classCode);
      }
      return TiqClass.REGULAR_SERIES;
   }

   public final TiqType getTiqType() {
      return TiqType.fromCode(this.typeCode);
   }

   /**
    * For a dated series the type comes from a TimeScale built over this object; if that scale
    * reports a functor consistency error, the unscaled type is returned instead of failing.
    */
   public final TiqType getTiqType(TimeScaling timeScaling) {
      if (timeScaling == null || !isSeries() || !getCalendar().getFrequency().isDate()) {
         return TiqType.fromCode(this.typeCode);
      }

      TimeScale timeScale = new TimeScale(this, timeScaling);
      try {
         return timeScale.getTiqType();
      }
      catch (FunctorConsistencyChkException e) {


         return TiqType.fromCode(this.typeCode);
      }
   }

   /**
    * Non-series objects have no calendar in this base class; series subclasses are expected to
    * override this, since the scaled accessors dereference it once isSeries is true.
    */
   public RegularCalendar getCalendar() {
      return null;
   }

   /**
    * For a dated series the scaling's own calendar replaces this object's calendar; otherwise the
    * unscaled calendar, possibly null, is returned.
    */
   public RegularCalendar getCalendar(TimeScaling timeScaling) {
      RegularCalendar cal = getCalendar();

      if (timeScaling == null || !isSeries() || !cal.getFrequency().isDate()) {
         return cal;
      }

      return timeScaling.getCalendar();
   }

   public long getMaxIndex(TimeScaling timeScaling) {
      Object[] args = new Object[1];
      args[0] = "getMaxIndex";
      throw new UnsupportedOperationUchkException(this, "MustBeSeries", args);
   }

   public final long getMaxIndex() {
      return getMaxIndex(null);
   }

   public long getMinIndex(TimeScaling timeScaling) {
      Object[] args = new Object[1];
      args[0] = "getMinIndex";
      throw new UnsupportedOperationUchkException(this, "MustBeSeries", args);
   }

   public final long getMinIndex() {
      return getMinIndex(null);
   }

   /**
    * Long.MIN_VALUE and Long.MIN_VALUE + 1 are rejected as arguments; every other index returns
    * false in this base class.
    */
   public boolean isNic(long index, TimeScaling timeScaling) {
      if (index != -9223372036854775807L && index != Long.MIN_VALUE) {
         return false;
      }
      throw new IllegalArgumentUchkException(this, "InvalidValue", new Object[] { "index", DateHelper.indexToString(index, null) });
   }

   public final boolean isNic(long index) {
      return isNic(index, null);
   }

   public TiqObserved getObserved() {
      return TiqObserved.UNDEFINED;
   }

   /**
    * Same fallback pattern as getTiqType: derived through a TimeScale only for dated series, and
    * the unscaled value is used when the scale is inconsistent.
    */
   public TiqObserved getObserved(TimeScaling timeScaling) {
      if (timeScaling == null || !isSeries() || !getCalendar().getFrequency().isDate()) {
         return getObserved();
      }

      TimeScale timeScale = new TimeScale(this, timeScaling);
      try {
         return timeScale.getObserved();
      }
      catch (FunctorConsistencyChkException e) {


         return getObserved();
      }
   }

   public RegularCalendar getBasis() {
      return null;
   }

   /**
    * Same fallback pattern as getObserved, applied to the basis calendar.
    */
   public RegularCalendar getBasis(TimeScaling timeScaling) {
      if (timeScaling == null || !isSeries() || !getCalendar().getFrequency().isDate()) {
         return getBasis();
      }

      TimeScale timeScale = new TimeScale(this, timeScaling);
      try {
         return timeScale.getBasis();
      }
      catch (FunctorConsistencyChkException e) {


         return getBasis();
      }
   }

   /**
    * All copy overloads funnel into the abstract four-argument form, which subclasses implement;
    * this form converts an unexpected range error into an internal error.
    */
   public TiqObject getTiqObjectCopy() {
      try {
         return getTiqObjectCopy(Long.MIN_VALUE, Long.MIN_VALUE, null, null);

      }
      catch (RangeTooLargeChkException e) {


         Object[] args = new Object[1];
         args[0] = e.toString();
         throw new InternalErrorUchkException(this, "UnexpectedException", args);
      }
   }

   public TiqObject getTiqObjectCopy(long firstIndex, long lastIndex) throws RangeTooLargeChkException {
      return getTiqObjectCopy(firstIndex, lastIndex, null, null);
   }

   public TiqObject getTiqObjectCopy(TimeScaling timeScaling) throws RangeTooLargeChkException {
      return getTiqObjectCopy(Long.MIN_VALUE, Long.MIN_VALUE, timeScaling, null);
   }

   public TiqObject getTiqObjectCopy(long firstIndex, long lastIndex, TimeScaling timeScaling) throws RangeTooLargeChkException {
      return getTiqObjectCopy(firstIndex, lastIndex, timeScaling, null);
   }

   public abstract TiqObject getTiqObjectCopy(long firstIndex, long lastIndex, TimeScaling timeScaling, String[] attribNames) throws RangeTooLargeChkException;

   public final RegularCalendar getValueCalendar() {
      return this.valueCalendar;
   }

   /**
    * The scaling argument is ignored; the value calendar is the same with or without scaling.
    */
   public final RegularCalendar getValueCalendar(TimeScaling timeScaling) {
      return this.valueCalendar;
   }

   public abstract TiqFrequency getValueFrequency();

   public abstract boolean hasData();

   public abstract void setValueCalendar(RegularCalendar calendar) throws DateAlignmentChkException;

   /**
    * Returns null when there is no map or when no attribute has that name.
    */
   public Attribute getAttribute(String attribName) {
      if (this.attributes == null) {
         return null;
      }
      return this.attributes.getAttribute(attribName);
   }

   /**
    * Returns a clone so that callers who modify the result do not alter this object's attributes
    * or bypass change tracking.
    */
   public final AttributeMap getAttributes() {
      if (this.attributes == null) {
         return null;
      }
      return (AttributeMap)this.attributes.clone();
   }

   /**
    * A null array gives an empty map; "*" as the first name gives every attribute; otherwise only
    * the names that exist are copied and unknown names are skipped. For example, {"A", "B"} with
    * only A present returns a map holding just A.
    */
   public final AttributeMap getAttributes(String[] attribNames) {
      if (attribNames == null) {
         return new AttributeMap();
      }

      if (attribNames[0].equals("*")) {
         return getAttributes();
      }

      AttributeMap am = new AttributeMap();



      for (int i = 0; i < attribNames.length; i++) {
         Attribute attrib = this.attributes.getAttribute(attribNames[i]);
         if (attrib != null) {
            am.setAttribute(attrib);
         }

         if (AbstractEnumeratedType.checkFlag != 0)
            break;
      }
      return am;
   }

   /**
    * Applies each attribute through setAttribute, so each one is validated, counted as a separate
    * change and notifies listeners on its own.
    */
   public final void setAttributes(AttributeMap inputAttribs) {
      Iterator iterator = inputAttribs.iterator();

      while (iterator.hasNext()) {
         Attribute attrib = (Attribute)iterator.next();
         setAttribute(attrib);

         if (AbstractEnumeratedType.checkFlag != 0)
            break;
      }
   }

   /**
    * When tracked, every check against the data store runs before the map is modified, so an
    * exception from a validator leaves the attributes unchanged. Values whose status counts as
    * missing skip the value checks; date attributes are checked against their own calendar, and
    * other values are checked with a command label built from the attribute name and object name.
    */
   public final void setAttribute(Attribute inputAttrib) {
      byte attrStatus = inputAttrib.getStatus();

      // this status removes the attribute instead of setting it
      if (attrStatus == -96) {
         // Deleting a name that is absent still records a change and bumps the version, unlike
         // deleteAttribute.
         this.attributes.deleteAttribute(inputAttrib.getName());

         if (this.tracked) {
            this.changedAttributes.add(inputAttrib.getName());
         }
         recordChange();

         return;
      }

      if (this.tracked) {
         dataStore.dsValidateStatus(attrStatus, false);
         dataStore.dsValidateAttributeType(inputAttrib);
      }

      if (!TiqHelper.isMissing(attrStatus)) {

         if (inputAttrib.getAttributeType() == AttributeType.DATE) {


            if (this.tracked) {
               dataStore.dsValidateValueCalendar(inputAttrib.getCalendar());
               dataStore.dsValidateDate((TiqDate)inputAttrib.getValue(), inputAttrib.getCalendar());
            }
         } else {


            if (this.tracked) {
               StringBuffer sbCommand = new StringBuffer();
               sbCommand.append("setAttribute (").append(inputAttrib.getName()).append("(").append(this.name).append("))");
               dataStore.dsValidateValue(sbCommand.toString(), inputAttrib.getValue());
            }
         }
      }


      this.attributes.setAttribute(inputAttrib);
      recordChange();

      if (this.tracked) {
         this.changedAttributes.add(inputAttrib.getName());
      }
   }

   /**
    * The array must be non-null and non-empty, because element 0 is read unconditionally. A
    * leading "*" removes everything with a single recordChange; when tracked, every current name
    * is recorded first, so the writer knows which stored attributes to remove. Named deletes
    * record a change only for names that were actually present.
    */
   public final void deleteAttributes(String[] attribNames) {





      int m = AbstractEnumeratedType.checkFlag;

      if (attribNames[0].equals("*")) {
         if (this.tracked) {
            Iterator iterator = this.attributes.iterator();

            while (iterator.hasNext()) {
               this.changedAttributes.add(((Attribute)iterator.next()).getName());






               if (m != 0)
                  break;
            }
         }
         this.attributes = new AttributeMap();

         recordChange();

         if (m == 0)
            return;
      }
      int i = 0;


      do {
         if (this.attributes.deleteAttribute(attribNames[i])) {

            if (this.tracked) {
               this.changedAttributes.add(attribNames[i]);
            }
            recordChange();
         }
         i++;
      } while (i < attribNames.length &&
         m == 0);
   }

   /**
    * Records a change only when the name was present, so deleting a missing attribute leaves the
    * version number unchanged.
    */
   public final void deleteAttribute(String attribName) {
      if (this.attributes.deleteAttribute(attribName)) {

         if (this.tracked) {
            this.changedAttributes.add(attribName);
         }
         recordChange();
      }
   }

   /**
    * Hands the changed-name set to the map writer; that set is null when the object is untracked.
    */
   protected void writeAttribs()
      throws ObjectAccessChkException, ConnectionFailedChkException {
      this.attributes.writeAttribs(getGLOID().getObjectName(), this.dataStore, this.changedAttributes);
   }


   public final GLOID getGLOID() {
      return this.gloid;
   }



   public final void setGLOID(GLOID gloid) {
      this.gloid = gloid;
   }

   public final DataStore getDataStore() {
      return this.dataStore;
   }


   /**
    * Refused while tracked, because the change set and pending flags belong to the store the
    * object is tracked against.
    */
   public final void setDataStore(DataStore dataStore) {
      if (this.tracked) {
         Object[] args = new Object[1];
         args[0] = "setDataStore";
         throw new UnsupportedOperationUchkException(this, "Tracked", args);
      }
      this.dataStore = dataStore;
   }

   public DataObjectInfo getObjectInfo() {
      return this.objectInfo;
   }

   /**
    * The formula flag in the info is derived from whether the given class is FORMULA.
    */
   public void createObjectInfo(long firstIndex, long lastIndex, TiqDate creationDate, TiqDate modificationDate, String trueName, TiqClass tiqClass) {
      this.objectInfo = new TiqObjectInfo(this, firstIndex, lastIndex, creationDate, modificationDate, trueName, (tiqClass == TiqClass.FORMULA));
   }

   public final boolean isPersistent() {
      return this.persistent;
   }

   final void markPersistent() {
      this.persistent = true;
   }

   public final boolean isTrackedForChanges() {
      return this.tracked;
   }

   /**
    * Requires both a data store and a name, even when switching tracking off. Setting the current
    * value again does nothing, so an existing change set is not discarded; switching on starts an
    * empty set and switching off drops it.
    */
   public void setTracked(boolean set) {
      if (this.dataStore == null || this.name == null) {
         Object[] args = new Object[1];
         args[0] = "setTracked";
         throw new UnsupportedOperationUchkException(this, "NameAndDataStore", args);
      }

      if (set == this.tracked)
         return;
      this.tracked = set;

      if (this.tracked) {
         this.changedAttributes = new HashSet();
      } else {
         this.changedAttributes = null;
      }
   }

   public void setTracked() {
      setTracked(true);
   }

   /**
    * Returns, rather than throws, a RollbackChkException naming the connection's service when a
    * tracked change was recorded after the last update or commit; null means this object does not
    * block the commit.
    */
   public TransactionChkException prepCommit(Connection connection) {
      if (!this.fullyUpdated) {
         UnsupportedOperationUchkException e = new UnsupportedOperationUchkException(this, "PartialUpdate", new Object[] { this.name });






         return new RollbackChkException(this, "", new Object[] { connection.getService(), e.toString() });
      }

      return null;
   }

   /**
    * Clears all pending-change state, then reloads the object info from the store. If the store
    * lookup throws, the flags are already reset and the old info is kept.
    */
   public void postCommit()
      throws ObjectAccessChkException, ConnectionFailedChkException {
      this.changedAttributes = new HashSet();
      this.pendingCommitChange = false;
      this.changesPending = false;
      this.fullyUpdated = true;

      if (this.dataStore != null) {
         DataObjectInfo info = this.dataStore.getObjectInfo(this.name);
         this.objectInfo = new TiqObjectInfo(this, info.getFirstIndex(), info.getLastIndex(), info.getCreationDate(), info.getModificationDate(), info.getTrueName(), (info.getTiqClass() == TiqClass.FORMULA));
      }
   }

   /**
    * Unlike recordChange, this also sets pendingCommitChange, which postCommit clears again.
    */
   final void markChanged() {
      if (this.tracked) {
         this.pendingCommitChange = true;
      }
      recordChange();
   }

   /**
    * The version number increases and listeners are notified on every change, tracked or not; only
    * the commit flags depend on tracking.
    */
   void recordChange() {
      if (this.tracked) {
         this.changesPending = true;
         this.fullyUpdated = false;
      }
      this.versionNumber++;
      notifyViewChangeListeners();
   }

   public final boolean hasChangesPending() {
      return (this.tracked && this.changesPending);
   }

   public boolean isNameList() {
      return false;
   }

   /**
    * Copied by the copy constructor and compared in equals and hashCode.
    */
   public final String getSourceCode() {
      return this.sourceCode;
   }









   public final void setSourceCode(String sourceCode) {
      this.sourceCode = sourceCode;
   }

   public final String getName() {
      return this.name;
   }

   /**
    * Refused while tracked; otherwise counts as a change, so listeners hear about renames.
    */
   public final void setName(String name) {
      if (this.tracked) {
         Object[] args = new Object[1];
         args[0] = "setName";
         throw new UnsupportedOperationUchkException(this, "Tracked", args);
      }

      this.name = name;
      recordChange();
   }

   public abstract Object clone();

   /**
    * Uses the current store and name with no primary destination, Long.MIN_VALUE + 1 as freshness
    * and 0 as minimum latency, and rethrows an unexpected range error unchecked.
    */
   public final void create()
      throws ObjectAccessChkException, ConnectionFailedChkException {
      try {
         create(this.dataStore, this.name, false, -9223372036854775807L, 0);

      }
      catch (RangeTooLargeChkException e) {


         Object[] args = new Object[1];
         args[0] = e.toString();
         throw new InternalErrorUchkException(this, "UnexpectedException", args);
      }
   }

   public final void create(DataStore dataStore)
      throws ObjectAccessChkException, ConnectionFailedChkException {
      try {
         create(dataStore, this.name, false, -9223372036854775807L, 0);

      }
      catch (RangeTooLargeChkException e) {


         Object[] args = new Object[1];
         args[0] = e.toString();
         throw new InternalErrorUchkException(this, "UnexpectedException", args);
      }
   }

   public final void create(DataStore dataStore, String name)
      throws ObjectAccessChkException, ConnectionFailedChkException {
      try {
         create(dataStore, name, false, -9223372036854775807L, 0);

      }
      catch (RangeTooLargeChkException e) {


         Object[] args = new Object[1];
         args[0] = e.toString();
         throw new InternalErrorUchkException(this, "UnexpectedException", args);
      }
   }

   public final void create(DataStore dataStore, String name, boolean primaryDestination)
      throws ObjectAccessChkException, ConnectionFailedChkException {
      try {
         create(dataStore, name, primaryDestination, -9223372036854775807L, 0);

      }
      catch (RangeTooLargeChkException e) {


         Object[] args = new Object[1];
         args[0] = e.toString();
         throw new InternalErrorUchkException(this, "UnexpectedException", args);
      }
   }

   public final void create(DataStore dataStore, String name, boolean primaryDestination, long freshness)
      throws ObjectAccessChkException, RangeTooLargeChkException, ConnectionFailedChkException {
      create(dataStore, name, primaryDestination, freshness, 0);
   }

   /**
    * Only objects with no calendar or a date-frequency calendar may take a TiqDate freshness,
    * which is converted to its internal index.
    */
   public final void create(DataStore dataStore, String name, boolean primaryDestination, TiqDate freshness)
      throws ObjectAccessChkException, RangeTooLargeChkException, ConnectionFailedChkException {
      RegularCalendar thisCalendar = getCalendar();

      if (thisCalendar != null && !thisCalendar.getFrequency().isDate()) {
         Object[] args = new Object[1];
         args[0] = "create(..., TiqDate, ...)";
         throw new IllegalArgumentUchkException(this, "NeedDateFrequency", args);
      }

      create(dataStore, name, primaryDestination, freshness.toInternal(), 0);
   }

   public final void create(DataStore dataStore, String name, boolean primaryDestination, TiqDate freshness, int minLatency)
      throws ObjectAccessChkException, RangeTooLargeChkException, ConnectionFailedChkException {
      RegularCalendar thisCalendar = getCalendar();

      if (thisCalendar != null && !thisCalendar.getFrequency().isDate()) {
         Object[] args = new Object[1];
         args[0] = "create(..., TiqDate, ...)";
         throw new IllegalArgumentUchkException(this, "NeedDateFrequency", args);
      }

      create(dataStore, name, primaryDestination, freshness.toInternal(), minLatency);
   }

   /**
    * The order of checks matters: the transaction and tracking checks come before setName and
    * setDataStore, which would throw themselves if the object were tracked. setName counts as a
    * change and notifies listeners before the store call. With primaryDestination the object takes
    * the store's info, or registers with the transaction when the store cannot find it yet, and
    * then becomes tracked.
    */
   public void create(DataStore dataStore, String name, boolean primaryDestination, long freshness, int minLatency)
      throws ObjectAccessChkException, RangeTooLargeChkException, ConnectionFailedChkException {
      Transactable trans = (dataStore == null) ? null : dataStore.getTransactable();

      // A store without a Transactable skips this check; a store with one must have an open
      // transaction.
      if (trans != null && trans.hasTransaction() == false) {
         Object[] args = new Object[1];
         args[0] = "create";
         throw new UnsupportedOperationUchkException(this, "NoTransaction", args);
      }

      if (this.tracked) {
         Object[] args = new Object[1];
         args[0] = "create";
         throw new UnsupportedOperationUchkException(this, "Tracked", args);
      }

      if (name == null || dataStore == null) {
         Object[] args = new Object[1];
         args[0] = "create";
         throw new UnsupportedOperationUchkException(this, "NameAndDataStore", args);
      }

      setName(name);
      setDataStore(dataStore);



      dataStore.createObject(name, this, freshness, minLatency);



      if (primaryDestination) {
         try {
            DataObjectInfo info = dataStore.getObjectInfo(name);
            createObjectInfo(info.getFirstIndex(), info.getLastIndex(), info.getCreationDate(), info.getModificationDate(), info.getTrueName(), info.getTiqClass());
         }
         catch (NotFoundChkException e) {


            trans.addChangedObject(this);
         }

         // Tracking starts only after the object has been written, so the write itself is not
         // counted as a pending change.
         setTracked();
      }
   }

   /**
    * Same defaults as create(): current store and name, Long.MIN_VALUE + 1 as freshness and 0 as
    * minimum latency.
    */
   public final void overwrite()
      throws ObjectAccessChkException, ConnectionFailedChkException {
      try {
         overwrite(this.dataStore, this.name, false, -9223372036854775807L, 0);

      }
      catch (RangeTooLargeChkException e) {


         Object[] args = new Object[1];
         args[0] = e.toString();
         throw new InternalErrorUchkException(this, "UnexpectedException", args);
      }
   }

   public final void overwrite(DataStore dataStore)
      throws ObjectAccessChkException, ConnectionFailedChkException {
      try {
         overwrite(dataStore, this.name, false, -9223372036854775807L, 0);

      }
      catch (RangeTooLargeChkException e) {


         Object[] args = new Object[1];
         args[0] = e.toString();
         throw new InternalErrorUchkException(this, "UnexpectedException", args);
      }
   }

   public final void overwrite(DataStore dataStore, String name)
      throws ObjectAccessChkException, ConnectionFailedChkException {
      try {
         overwrite(dataStore, name, false, -9223372036854775807L, 0);

      }
      catch (RangeTooLargeChkException e) {


         Object[] args = new Object[1];
         args[0] = e.toString();
         throw new InternalErrorUchkException(this, "UnexpectedException", args);
      }
   }

   public final void overwrite(DataStore dataStore, String name, boolean primaryDestination)
      throws ObjectAccessChkException, ConnectionFailedChkException {
      try {
         overwrite(dataStore, name, primaryDestination, -9223372036854775807L, 0);

      }
      catch (RangeTooLargeChkException e) {


         Object[] args = new Object[1];
         args[0] = e.toString();
         throw new InternalErrorUchkException(this, "UnexpectedException", args);
      }
   }

   public final void overwrite(DataStore dataStore, String name, boolean primaryDestination, long freshness)
      throws ObjectAccessChkException, ConnectionFailedChkException, RangeTooLargeChkException {
      overwrite(dataStore, name, primaryDestination, freshness, 0);
   }

   /**
    * Same sequence and preconditions as the five-argument create, except that the store is asked
    * to overwrite an existing object rather than create one.
    */
   public void overwrite(DataStore dataStore, String name, boolean primaryDestination, long freshness, int minLatency)
      throws ObjectAccessChkException, ConnectionFailedChkException, RangeTooLargeChkException {
      Transactable trans = (dataStore == null) ? null : dataStore.getTransactable();

      if (trans != null && trans.hasTransaction() == false) {
         Object[] args = new Object[1];
         args[0] = "overwrite";
         throw new UnsupportedOperationUchkException(this, "NoTransaction", args);
      }

      if (this.tracked) {
         Object[] args = new Object[1];
         args[0] = "overwrite";
         throw new UnsupportedOperationUchkException(this, "Tracked", args);
      }

      if (name == null || dataStore == null) {
         Object[] args = new Object[1];
         args[0] = "create";
         throw new UnsupportedOperationUchkException(this, "NameAndDataStore", args);
      }

      setName(name);
      setDataStore(dataStore);



      dataStore.overwriteObject(name, this, freshness, minLatency);



      if (primaryDestination) {
         try {
            DataObjectInfo info = dataStore.getObjectInfo(name);
            createObjectInfo(info.getFirstIndex(), info.getLastIndex(), info.getCreationDate(), info.getModificationDate(), info.getTrueName(), info.getTiqClass());
         }
         catch (NotFoundChkException e) {


            trans.addChangedObject(this);
         }

         setTracked();
      }
   }

   /**
    * Requires tracking and an open transaction on the store. The subclass writes its changes first
    * and the object is then registered with the transaction; fullyUpdated is restored only if both
    * steps finish without throwing.
    */
   public void update()
      throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException {
      if (!this.tracked) {
         Object[] args = new Object[1];
         args[0] = "update";
         throw new UnsupportedOperationUchkException(this, "NotTracked", args);
      }

      DataStore dataStore = getDataStore();
      Transactable trans = dataStore.getTransactable();

      if (trans.hasTransaction() == false) {
         Object[] args = new Object[1];
         args[0] = "update";
         throw new UnsupportedOperationUchkException(this, "NoTransaction", args);
      }

      writeChanges();
      trans.addChangedObject(this);

      this.fullyUpdated = true;
   }

   /**
    * For type code 9, a Long or TiqDate value is converted to a date index and checked for range
    * and against the value calendar, and also against the store when tracked; values of any other
    * class return unchecked. All other types go through the generic value check, plus the store's
    * check when tracked.
    */
   final void validateAttributeValue(String attribName, Object attribValue) throws DateAlignmentChkException {
      int flag = AbstractEnumeratedType.checkFlag;
      if (this.typeCode == 9) {





         long dateIndex;

         if (attribValue instanceof Long) {
            dateIndex = ((Long)attribValue).longValue();

            if (flag != 0) {
               return;
            }
         } else if (attribValue instanceof TiqDate) {
            dateIndex = ((TiqDate)attribValue).toInternal();

            if (flag != 0) {
               return;
            }
         } else {
            return;
         }

         DateHelper.validateDateIndex(this, dateIndex);
         TiqHelper.validateDateValue(this, dateIndex, this.valueCalendar);
         if (this.tracked) {
            TiqDate date = new TiqDate(dateIndex);
            this.dataStore.dsValidateDate(date, this.valueCalendar);
         }
      } else {

         TiqHelper.validateValue(attribName, attribValue);
         if (this.tracked) {
            this.dataStore.dsValidateValue(attribName, attribValue);
         }
      }
   }

   /**
    * The status is checked against whether the object is dated, which is false when there is no
    * calendar or its frequency is not a date.
    */
   final void validateStatus(byte status) {
      RegularCalendar cal = getCalendar();
      boolean dated = (cal != null && cal.getFrequency().isDate());

      TiqHelper.validateStatus(this, status, dated);

      if (this.tracked) {
         this.dataStore.dsValidateStatus(status, dated);
      }
   }

   /**
    * Recorded under the fixed name DESCRIPTION in the change set so the writer picks it up like
    * any other attribute.
    */
   public final void setDescription(String description) {
      this.attributes.setDescription(description);

      if (this.tracked) {
         this.changedAttributes.add("DESCRIPTION");
      }
      recordChange();
   }

   /**
    * Recorded under the fixed name DOCUMENTATION in the change set, just as setDescription records
    * DESCRIPTION.
    */
   public final void setDocumentation(String documentation) {
      this.attributes.setDocumentation(documentation);

      if (this.tracked) {
         this.changedAttributes.add("DOCUMENTATION");
      }
      recordChange();
   }

   public final String getDescription() {
      return this.attributes.getDescription();
   }

   public final String getDocumentation() {
      return this.attributes.getDocumentation();
   }

   /**
    * Requires the exact same runtime class and compares the data store by identity. Tracking
    * flags, object info, listeners and version number are ignored, so a tracked object can equal
    * its untracked copy.
    */
   public boolean equals(Object obj) {
      if (this == obj)
         return true;
      if (obj == null || getClass() != obj.getClass()) {
         return false;
      }
      TiqObject other = (TiqObject)obj;
      if ((this.name != other.name && (this.name == null || !this.name.equals(other.name))))


         return false;
      if ((this.sourceCode != other.sourceCode && (this.sourceCode == null || !this.sourceCode.equals(other.sourceCode))))


         return false;
      if ((this.gloid != other.gloid && (this.gloid == null || !this.gloid.equals(other.gloid))))


         return false;
      if (this.persistent != other.persistent)
         return false;
      if (this.dataStore != other.dataStore)
         return false;
      if ((this.attributes != other.attributes && (this.attributes == null || !this.attributes.equals(other.attributes))))


         return false;
      if (this.classCode != other.classCode)
         return false;
      if (this.typeCode != other.typeCode)
         return false;
      if ((this.valueCalendar != other.valueCalendar && (this.valueCalendar == null || !this.valueCalendar.equals(other.valueCalendar))))
      {


         return false;
      }
      return true;
   }

   /**
    * Sums the hashes of a subset of the fields compared in equals and leaves out the name, so
    * equal objects always get equal hashes and objects differing only by name collide.
    */
   public int hashCode() {
      int hash = 0;
      hash += ((this.sourceCode == null) ? 0 : this.sourceCode.hashCode());
      hash += ((this.gloid == null) ? 0 : this.gloid.hashCode());
      hash += this.persistent ? 10000 : 0;
      hash += ((this.dataStore == null) ? 0 : this.dataStore.hashCode());
      hash += this.attributes.hashCode();
      hash += this.classCode;
      hash += this.typeCode << 3;
      hash += ((this.valueCalendar == null) ? 0 : this.valueCalendar.hashCode());

      return hash;
   }

   /**
    * Estimated footprint in bytes: a fixed base plus the reported sizes of each non-null member.
    */
   public int objectSize() {





      int size = 56;

      if (this.sourceCode != null) {
         size += TiqHelper.objectSize(this.sourceCode);
      }
      if (this.name != null) {
         size += TiqHelper.objectSize(this.name);
      }
      if (this.gloid != null) {
         size += this.gloid.objectSize();
      }
      if (this.attributes != null) {
         size += this.attributes.objectSize();
      }
      if (this.objectInfo != null) {
         size += this.objectInfo.objectSize();
      }
      if (this.valueCalendar != null) {
         size += this.valueCalendar.objectSize();
      }
      if (this.changedAttributes != null) {
         // estimate of the hash set's footprint from its entry count and table size
         int nodes = this.changedAttributes.size();

         int buckets = 16;

         // The table starts at 16 buckets and doubles while the entries exceed three quarters of
         // it. For example, 20 names exceed 12, so the table grows to 32 buckets, and since 20 is
         // not above 24 it stops there.
         while (nodes > 3 * (buckets >> 2)) {
            buckets <<= 1;

            if (AbstractEnumeratedType.checkFlag != 0)
               break;
         }
         // Continuing the example, 32 buckets and 20 names add 48 + 8 * ((128 + 19) / 8) + 24 * 20
         // = 48 + 144 + 480 = 672; an empty set adds 48 + 80 = 128.
         size += 48 + 8 * ((buckets * 4 + 12 + 7) / 8) + 24 * nodes;
      }

      return size;
   }

   /**
    * Package-level static access to the stored GLOID, returning the field itself rather than a
    * copy.
    */
   static GLOID gloidOf(TiqObject obj) {
      return obj.gloid;
   }
}
