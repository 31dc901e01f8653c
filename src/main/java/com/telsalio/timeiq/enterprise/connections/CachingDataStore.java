package com.telsalio.timeiq.enterprise.connections;

import com.telsalio.timeiq.Namelist;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqObject;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.data.Attribute;
import com.telsalio.timeiq.data.AttributeMap;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.data.TiqValue;
import com.telsalio.timeiq.dates.IndexValues;
import com.telsalio.timeiq.dates.RangeTooLargeChkException;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.RequestRange;
import com.telsalio.timeiq.dates.TiqDate;
import com.telsalio.timeiq.enterprise.cache.MRUcache;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.DataObjectInfo;
import com.telsalio.timeiq.persistence.DataStore;
import com.telsalio.timeiq.persistence.DateAlignmentChkException;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;
import com.telsalio.timeiq.persistence.ScreeningCriteria;
import com.telsalio.timeiq.persistence.Transactable;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;

/**
 * Data store wrapper that reads objects through a shared cache and evicts
 * them from it on writes.
 */
final class CachingDataStore extends DataStore {

    /** Our cache. */
    private MRUcache cache;
    /** Our connection name. */
    private String connectionName;
    /** Connection to the datastore. */
    private DataStore delegate;

    CachingDataStore(MRUcache cache, String connName, DataStore delegate) {
        this.cache = cache;
        // The connection name is half of every cache key built below. Two wrappers with different
        // names over the same store keep separate entries.
        this.connectionName = connName;
        this.delegate = delegate;
        // Mode, database name and encoding are copied from the wrapped store, so this wrapper
        // reports the same values as the store it wraps. They are read once here and are not
        // refreshed if the delegate changes later.
        openMode = delegate.getMode();
        dataBaseName = delegate.toString();
        characterEncoding = delegate.getEncoding();
    }

    /**
     * Do nothing.
     */
    @Override
    protected void closeImpl() {
    }

    /**
     * Do nothing.
     */
    @Override
    protected void finalize() {
    }

    /**
     * Closing never reaches the delegate. Only this wrapper's closed flag changes, so the wrapped
     * store has to be closed by whoever opened it.
     */
    @Override
    public void close() {
        // Only mark this wrapper closed; the wrapped store stays open
        closed = true;
    }

    /**
     * Transactions are the delegate's own. Committing or rolling back through it does not evict
     * anything from the cache.
     */
    @Override
    public Transactable getTransactable() {
        // Just invoke the method in the wrapped object
        return delegate.getTransactable();
    }

    @Override
    public Properties getProperties() {
        // Just invoke the method in the wrapped object
        return delegate.getProperties();
    }

    @Override
    public void dsValidateStatus(byte pStatus, boolean pIsNaFlagged) {
        // Just invoke the method in the wrapped object
        delegate.dsValidateStatus(pStatus, pIsNaFlagged);
    }

    @Override
    public void dsValidateValue(String pName, Object pValue) {
        // Just invoke the method in the wrapped object
        delegate.dsValidateValue(pName, pValue);
    }

    @Override
    public void dsValidateDate(TiqDate pDate, RegularCalendar pCalendar) {
        // Just invoke the method in the wrapped object
        delegate.dsValidateDate(pDate, pCalendar);
    }

    @Override
    public void dsValidateValueCalendar(RegularCalendar pCalendar) {
        // Just invoke the method in the wrapped object
        delegate.dsValidateValueCalendar(pCalendar);
    }

    @Override
    public void dsValidateBasis(TiqType pType, RegularCalendar pCalendar) {
        // Just invoke the method in the wrapped object
        delegate.dsValidateBasis(pType, pCalendar);
    }

    @Override
    public void dsValidateObserved(TiqType pType, TiqObserved pObserved) {
        // Just invoke the method in the wrapped object
        delegate.dsValidateObserved(pType, pObserved);
    }

    @Override
    public void dsValidateAttributeType(Attribute pAttribute) {
        // Just invoke the method in the wrapped object
        delegate.dsValidateAttributeType(pAttribute);
    }

    @Override
    public Namelist getAliases(String pObjName)
            throws ObjectAccessChkException, ConnectionFailedChkException {
        // Just invoke the method in the wrapped object
        return delegate.getAliases(pObjName);
    }

    @Override
    public Namelist getEntityAliases(String pObjName, int pEntity)
            throws ObjectAccessChkException, ConnectionFailedChkException {
        // Just invoke the method in the wrapped object
        return delegate.getEntityAliases(pObjName, pEntity);
    }

    @Override
    public Namelist getItemAliases(String pObjName)
            throws ObjectAccessChkException, ConnectionFailedChkException {
        // Just invoke the method in the wrapped object
        return delegate.getItemAliases(pObjName);
    }

    @Override
    public String getDbDescription()
            throws ObjectAccessChkException, ConnectionFailedChkException {
        // Just invoke the method in the wrapped object
        return delegate.getDbDescription();
    }

    @Override
    public String getDbDocumentation()
            throws ObjectAccessChkException, ConnectionFailedChkException {
        // Just invoke the method in the wrapped object
        return delegate.getDbDocumentation();
    }

    @Override
    public TiqDate getDbCreationDate()
            throws ObjectAccessChkException, ConnectionFailedChkException {
        // Just invoke the method in the wrapped object
        return delegate.getDbCreationDate();
    }

    @Override
    public TiqDate getDbModificationDate()
            throws ObjectAccessChkException, ConnectionFailedChkException {
        // Just invoke the method in the wrapped object
        return delegate.getDbModificationDate();
    }

    /**
     * Database-level description is not an object, so nothing is evicted from the cache.
     */
    @Override
    public void setDbDescription(String pDescription)
            throws ObjectAccessChkException, ConnectionFailedChkException {
        // Just invoke the method in the wrapped object
        delegate.setDbDescription(pDescription);
    }

    @Override
    public void setDbDocumentation(String pDocumentation)
            throws ObjectAccessChkException, ConnectionFailedChkException {
        // Just invoke the method in the wrapped object
        delegate.setDbDocumentation(pDocumentation);
    }

    /**
     * Alias changes pass straight through. No cache entry is evicted for the object.
     */
    @Override
    public void setAliases(String pObjName, Namelist pAliases)
            throws ObjectAccessChkException, ConnectionFailedChkException {
        // Just invoke the method in the wrapped object
        delegate.setAliases(pObjName, pAliases);
    }

    @Override
    public void setAliases(String pObjName, String[] pAliases)
            throws ObjectAccessChkException, ConnectionFailedChkException {
        // Just invoke the method in the wrapped object
        delegate.setAliases(pObjName, pAliases);
    }

    @Override
    public void addAlias(String pObjName, String pAlias)
            throws ObjectAccessChkException, ConnectionFailedChkException {
        // Just invoke the method in the wrapped object
        delegate.addAlias(pObjName, pAlias);
    }

    @Override
    public void deleteAlias(String pObjName, String pAlias)
            throws ObjectAccessChkException, ConnectionFailedChkException {
        // Just invoke the method in the wrapped object
        delegate.deleteAlias(pObjName, pAlias);
    }

    @Override
    public void setItemAliases(String pObjName, Namelist pAliases)
            throws ObjectAccessChkException, ConnectionFailedChkException {
        // Just invoke the method in the wrapped object
        delegate.setItemAliases(pObjName, pAliases);
    }

    @Override
    public void setItemAliases(String pObjName, String[] pAliases)
            throws ObjectAccessChkException, ConnectionFailedChkException {
        // Just invoke the method in the wrapped object
        delegate.setItemAliases(pObjName, pAliases);
    }

    @Override
    public void addItemAlias(String pObjName, String pAlias)
            throws ObjectAccessChkException, ConnectionFailedChkException {
        // Just invoke the method in the wrapped object
        delegate.addItemAlias(pObjName, pAlias);
    }

    @Override
    public void deleteItemAlias(String pObjName, String pAlias)
            throws ObjectAccessChkException, ConnectionFailedChkException {
        // Just invoke the method in the wrapped object
        delegate.deleteItemAlias(pObjName, pAlias);
    }

    @Override
    public void setEntityAliases(String pObjName, int pEntity, Namelist pAliases)
            throws ObjectAccessChkException, ConnectionFailedChkException {
        // Just invoke the method in the wrapped object
        delegate.setEntityAliases(pObjName, pEntity, pAliases);
    }

    @Override
    public void setEntityAliases(String pObjName, int pEntity, String[] pAliases)
            throws ObjectAccessChkException, ConnectionFailedChkException {
        // Just invoke the method in the wrapped object
        delegate.setEntityAliases(pObjName, pEntity, pAliases);
    }

    @Override
    public void addEntityAlias(String pObjName, int pEntity, String pAlias)
            throws ObjectAccessChkException, ConnectionFailedChkException {
        // Just invoke the method in the wrapped object
        delegate.addEntityAlias(pObjName, pEntity, pAlias);
    }

    @Override
    public void deleteEntityAlias(String pObjName, int pEntity, String pAlias)
            throws ObjectAccessChkException, ConnectionFailedChkException {
        // Just invoke the method in the wrapped object
        delegate.deleteEntityAlias(pObjName, pEntity, pAlias);
    }

    @Override
    public void setObservations(String pName, ObservationList pObsList)
            throws ObjectAccessChkException,
            DateAlignmentChkException, ConnectionFailedChkException {
        // Invoke the method in the wrapped object
        delegate.setObservations(pName, pObsList);
        // The write goes to the wrapped store first and the cache entry is dropped only after that
        // call returns. If the delegate throws, the entry stays cached, because the old contents
        // are still what the store holds. The key pairs the connection name with the object name,
        // so only this connection's entry is evicted.
        cache.remove(new ObjectKey(connectionName, pName));
    }

    @Override
    public void setObservation(String pName, long pIx, Object pValue,
                               byte pStatus)
            throws ObjectAccessChkException, DateAlignmentChkException,
            ConnectionFailedChkException {
        // Invoke the method in the wrapped object
        delegate.setObservation(pName, pIx, pValue, pStatus);
        // A write to a single index still evicts the whole object's entry, because the cache is
        // keyed by object, not by observation.
        cache.remove(new ObjectKey(connectionName, pName));
    }

    @Override
    public void setObservation(String pName, long pIx, float pValue,
                               byte pStatus)
            throws ObjectAccessChkException, DateAlignmentChkException,
            ConnectionFailedChkException {
        // Invoke the method in the wrapped object
        delegate.setObservation(pName, pIx, pValue, pStatus);
        cache.remove(new ObjectKey(connectionName, pName));
    }

    @Override
    public void setObservation(String pName, long pIx, double pValue,
                               byte pStatus)
            throws ObjectAccessChkException, DateAlignmentChkException,
            ConnectionFailedChkException {
        // Invoke the method in the wrapped object
        delegate.setObservation(pName, pIx, pValue, pStatus);
        cache.remove(new ObjectKey(connectionName, pName));
    }

    @Override
    public void setObservation(String pName, long pIx, byte pValue,
                               byte pStatus)
            throws ObjectAccessChkException, DateAlignmentChkException,
            ConnectionFailedChkException {
        // Invoke the method in the wrapped object
        delegate.setObservation(pName, pIx, pValue, pStatus);
        cache.remove(new ObjectKey(connectionName, pName));
    }

    @Override
    public void setObservation(String pName, long pIx, short pValue,
                               byte pStatus)
            throws ObjectAccessChkException, DateAlignmentChkException,
            ConnectionFailedChkException {
        // Invoke the method in the wrapped object
        delegate.setObservation(pName, pIx, pValue, pStatus);
        cache.remove(new ObjectKey(connectionName, pName));
    }

    @Override
    public void setObservation(String pName, long pIx, int pValue,
                               byte pStatus)
            throws ObjectAccessChkException, DateAlignmentChkException,
            ConnectionFailedChkException {
        // Invoke the method in the wrapped object
        delegate.setObservation(pName, pIx, pValue, pStatus);
        cache.remove(new ObjectKey(connectionName, pName));
    }

    @Override
    public void setObservation(String pName, long pIx, long pValue,
                               byte pStatus)
            throws ObjectAccessChkException, DateAlignmentChkException,
            ConnectionFailedChkException {
        // Invoke the method in the wrapped object
        delegate.setObservation(pName, pIx, pValue, pStatus);
        cache.remove(new ObjectKey(connectionName, pName));
    }

    @Override
    public void setObservation(String pName, long pIx, boolean pValue,
                               byte pStatus)
            throws ObjectAccessChkException, DateAlignmentChkException,
            ConnectionFailedChkException {
        // Invoke the method in the wrapped object
        delegate.setObservation(pName, pIx, pValue, pStatus);
        cache.remove(new ObjectKey(connectionName, pName));
    }

    @Override
    public void replaceObservations(String pName, ObservationList pObsList,
                                    byte pStatus)
            throws ObjectAccessChkException, DateAlignmentChkException,
            ConnectionFailedChkException {
        // Invoke the method in the wrapped object
        delegate.replaceObservations(pName, pObsList, pStatus);
        // A replace is a write, so the entry goes only after the delegate returns normally.
        cache.remove(new ObjectKey(connectionName, pName));
    }

    @Override
    public void deleteObservations(String pName, IndexValues pStart)
            throws ObjectAccessChkException, DateAlignmentChkException,
            ConnectionFailedChkException {
        // Invoke the method in the wrapped object
        delegate.deleteObservations(pName, pStart);
        // Deleting observations from a start index onward changes the object, so its entire cached
        // entry is dropped, as for any other write.
        cache.remove(new ObjectKey(connectionName, pName));
    }

    @Override
    public void deleteObservation(String pName, long pIx)
            throws ObjectAccessChkException, DateAlignmentChkException,
            ConnectionFailedChkException {
        // Invoke the method in the wrapped object
        delegate.deleteObservation(pName, pIx);
        cache.remove(new ObjectKey(connectionName, pName));
    }

    @Override
    public void setTiqValue(String pName, TiqValue pTiqValue)
            throws ObjectAccessChkException, DateAlignmentChkException,
            ConnectionFailedChkException {
        // Invoke the method in the wrapped object
        delegate.setTiqValue(pName, pTiqValue);
        // Every overload of setTiqValue follows the same order: write to the delegate, then evict
        // this connection's key.
        cache.remove(new ObjectKey(connectionName, pName));
    }

    @Override
    public void setTiqValue(String pName, Object pValue, byte pStatus)
            throws ObjectAccessChkException, DateAlignmentChkException,
            ConnectionFailedChkException {
        // Invoke the method in the wrapped object
        delegate.setTiqValue(pName, pValue, pStatus);
        cache.remove(new ObjectKey(connectionName, pName));
    }

    @Override
    public void setTiqValue(String pName, float pValue, byte pStatus)
            throws ObjectAccessChkException, DateAlignmentChkException,
            ConnectionFailedChkException {
        // Invoke the method in the wrapped object
        delegate.setTiqValue(pName, pValue, pStatus);
        cache.remove(new ObjectKey(connectionName, pName));
    }

    @Override
    public void setTiqValue(String pName, double pValue, byte pStatus)
            throws ObjectAccessChkException, DateAlignmentChkException,
            ConnectionFailedChkException {
        // Invoke the method in the wrapped object
        delegate.setTiqValue(pName, pValue, pStatus);
        cache.remove(new ObjectKey(connectionName, pName));
    }

    @Override
    public void setTiqValue(String pName, byte pValue, byte pStatus)
            throws ObjectAccessChkException, DateAlignmentChkException,
            ConnectionFailedChkException {
        // Invoke the method in the wrapped object
        delegate.setTiqValue(pName, pValue, pStatus);
        cache.remove(new ObjectKey(connectionName, pName));
    }

    @Override
    public void setTiqValue(String pName, short pValue, byte pStatus)
            throws ObjectAccessChkException, DateAlignmentChkException,
            ConnectionFailedChkException {
        // Invoke the method in the wrapped object
        delegate.setTiqValue(pName, pValue, pStatus);
        cache.remove(new ObjectKey(connectionName, pName));
    }

    @Override
    public void setTiqValue(String pName, int pValue, byte pStatus)
            throws ObjectAccessChkException, DateAlignmentChkException,
            ConnectionFailedChkException {
        // Invoke the method in the wrapped object
        delegate.setTiqValue(pName, pValue, pStatus);
        cache.remove(new ObjectKey(connectionName, pName));
    }

    @Override
    public void setTiqValue(String pName, long pValue, byte pStatus)
            throws ObjectAccessChkException, DateAlignmentChkException,
            ConnectionFailedChkException {
        // Invoke the method in the wrapped object
        delegate.setTiqValue(pName, pValue, pStatus);
        cache.remove(new ObjectKey(connectionName, pName));
    }

    @Override
    public void setTiqValue(String pName, TiqDate pValue, byte pStatus)
            throws ObjectAccessChkException, DateAlignmentChkException,
            ConnectionFailedChkException {
        // Invoke the method in the wrapped object
        delegate.setTiqValue(pName, pValue, pStatus);
        cache.remove(new ObjectKey(connectionName, pName));
    }

    @Override
    public void setTiqValue(String pName, boolean pValue, byte pStatus)
            throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException {
        // Invoke the method in the wrapped object
        delegate.setTiqValue(pName, pValue, pStatus);
        cache.remove(new ObjectKey(connectionName, pName));
    }

    @Override
    public void setObserved(String pObjName, TiqObserved pObserved)
            throws ObjectAccessChkException, ConnectionFailedChkException {
        // Invoke the method in the wrapped object
        delegate.setObserved(pObjName, pObserved);
        // Changing the observed setting is metadata, not data, but the object is cached as a
        // whole, so the entry is evicted here too.
        cache.remove(new ObjectKey(connectionName, pObjName));
    }

    @Override
    public void setBasis(String pObjName, RegularCalendar pBasis)
            throws ObjectAccessChkException, ConnectionFailedChkException {
        // Invoke the method in the wrapped object
        delegate.setBasis(pObjName, pBasis);
        // A new basis changes the object as read back, so the cached copy is dropped after the
        // delegate accepts it.
        cache.remove(new ObjectKey(connectionName, pObjName));
    }

    @Override
    public boolean setValueCalendar(String pObjName, RegularCalendar pCalendar, TiqObject pTiqObject) throws ObjectAccessChkException,
            DateAlignmentChkException, ConnectionFailedChkException {
        // Invoke the method in the wrapped object
        boolean ret = delegate.setValueCalendar(pObjName, pCalendar, pTiqObject);
        // The result is kept in a local so the eviction runs before returning, whatever the
        // delegate answered.
        cache.remove(new ObjectKey(connectionName, pObjName));
        return ret;
    }

    @Override
    public void deleteObject(String pObjName) throws ObjectAccessChkException, ConnectionFailedChkException {
        // Invoke the method in the wrapped object
        delegate.deleteObject(pObjName);
        // The entry is removed once the object is gone from the store. Otherwise a later read
        // could be served from the cache.
        cache.remove(new ObjectKey(connectionName, pObjName));
    }

    @Override
    public void renameObject(String pFromName, String pToName) throws ObjectAccessChkException, ConnectionFailedChkException {
        // Invoke the method in the wrapped object
        delegate.renameObject(pFromName, pToName);
        // Only the entry under the old name is evicted. No cache entry is touched for the new
        // name.
        cache.remove(new ObjectKey(connectionName, pFromName));
    }

    /**
     * Creating an object passes straight through, and no cache entry is touched.
     */
    @Override
    public void createObject(String pObjName, TiqObject pTiqObject, long pBeginTime, int pDimension)
            throws ObjectAccessChkException, ConnectionFailedChkException,
            RangeTooLargeChkException {
        // Just invoke the method in the wrapped object
        delegate.createObject(pObjName, pTiqObject, pBeginTime, pDimension);
    }

    @Override
    public void createEntity(String pObjName, int pDim) throws ObjectAccessChkException, ConnectionFailedChkException {
        // Just invoke the method in the wrapped object
        delegate.createEntity(pObjName, pDim);
    }

    /**
     * Entity changes pass through, then the cache entry of the entity's stored object, named
     * "%" + entity number + upper-case entity name, is evicted.
     */
    @Override
    public void deleteEntity(String pEntityName, int pEntityNum) throws ObjectAccessChkException, ConnectionFailedChkException {
        // Invoke the method in the wrapped object
        delegate.deleteEntity(pEntityName, pEntityNum);
        cache.remove(new ObjectKey(connectionName, "%" + pEntityNum + pEntityName.toUpperCase(Locale.ENGLISH)));
    }

    @Override
    public void renameEntity(String pOldName, String pNewName, int pEntityNum) throws ObjectAccessChkException, ConnectionFailedChkException {
        // Invoke the method in the wrapped object
        delegate.renameEntity(pOldName, pNewName, pEntityNum);
        cache.remove(new ObjectKey(connectionName, "%" + pEntityNum + pOldName.toUpperCase(Locale.ENGLISH)));
    }

    @Override
    public void overwriteObject(String pObjName, TiqObject pDestTiqObject, long pBeginTime, int pDimension)
            throws ObjectAccessChkException, ConnectionFailedChkException, RangeTooLargeChkException {
        // Invoke the method in the wrapped object
        delegate.overwriteObject(pObjName, pDestTiqObject, pBeginTime, pDimension);
        // Overwriting replaces the stored object, so the cached copy for this name is evicted
        // after the delegate succeeds.
        cache.remove(new ObjectKey(connectionName, pObjName));
    }

    @Override
    public void setAttribute(String pObjName, Attribute pAttribute) throws ObjectAccessChkException, ConnectionFailedChkException {
        // Invoke the method in the wrapped object
        delegate.setAttribute(pObjName, pAttribute);
        // Attribute changes are part of the cached object, so its entry is dropped after the
        // write.
        cache.remove(new ObjectKey(connectionName, pObjName));
    }

    @Override
    public AttributeMap getObjectAttributesTemplate() throws ObjectAccessChkException, ConnectionFailedChkException {
        // Just invoke the method in the wrapped object
        return delegate.getObjectAttributesTemplate();
    }

    /**
     * Attribute reads go to the delegate directly, not through the cache.
     */
    @Override
    public Attribute getAttribute(String pObjName, String pName)
            throws ObjectAccessChkException, ConnectionFailedChkException {
        // Just invoke the method in the wrapped object
        return delegate.getAttribute(pObjName, pName);
    }

    @Override
    public void setDescription(String pObjName, String pDescription) throws ObjectAccessChkException, ConnectionFailedChkException {
        // Invoke the method in the wrapped object
        delegate.setDescription(pObjName, pDescription);
        // The description is cached along with the object, so the entry is evicted after it
        // changes.
        cache.remove(new ObjectKey(connectionName, pObjName));
    }

    @Override
    public void setDocumentation(String pObjName, String pDocumentation) throws ObjectAccessChkException, ConnectionFailedChkException {
        // Invoke the method in the wrapped object
        delegate.setDocumentation(pObjName, pDocumentation);
        // The documentation is cached along with the object, so the entry is evicted after it
        // changes.
        cache.remove(new ObjectKey(connectionName, pObjName));
    }

    @Override
    public Enumeration matchWildCard(String pWildCard, ScreeningCriteria pScreeningCriteria, int pObjType, String pWhereTerm, boolean pTransientObjs)
            throws ObjectAccessChkException, ConnectionFailedChkException {
        // Invoke the method in the wrapped object and wrap the result
        Enumeration enumeration = delegate.matchWildCard(pWildCard, pScreeningCriteria, pObjType, pWhereTerm, pTransientObjs);
        // The delegate's enumeration is wrapped together with this caching store rather than
        // returned as is.
        return new DataStoreEnumeration(this, enumeration);
    }

    @Override
    public DataObjectInfo getObjectInfo(String pObjName)
            throws ObjectAccessChkException, ConnectionFailedChkException {
        // Invoke the method in the wrapped object and wrap the result
        DataObjectInfo info = delegate.getObjectInfo(pObjName);
        // The info is wrapped with the same cache and connection name that this class uses to
        // build its keys.
        return new CachedDataObjectInfo(cache, connectionName, info);
    }

    @Override
    public TiqObject getTiqObjectCopy(String pObjName, RequestRange pRange, TimeScaling pScaling, String[] pEntityList, Properties pProperties) throws ConnectionFailedChkException, ObjectAccessChkException, RangeTooLargeChkException {
        // Fetch the cached object
        ObjectKey key = new ObjectKey(connectionName, pObjName);
        // Reads never call the delegate here. The cache is asked for a copy under this
        // connection's key, so anything that changes an object must evict that key or readers keep
        // getting the old copy.
        return cache.getTiqObjectCopy(key, pRange, pScaling, pEntityList, true, pProperties);
    }

    @Override
    public boolean exists(String pObjName) throws ConnectionFailedChkException, ObjectAccessChkException {
        // Search the cache
        ObjectKey key = new ObjectKey(connectionName, pObjName);
        // A cached key answers true without contacting the store. A missing key does not mean the
        // object is absent, since entries are only present once cached, so a miss falls through to
        // the delegate.
        if (cache.containsKey(key)) {
            return true;
        }

        // Just invoke the method in the delegate
        return delegate.exists(pObjName);
    }

    /**
     * Gives other classes of this package access to the cache of a store.
     */
    static MRUcache getCache(CachingDataStore dataStore) {
        // Only for use inside this package. A null store argument throws NullPointerException.
        return dataStore.cache;
    }

    /**
     * Gives other classes of this package access to the connection name of a store.
     */
    static String getConnectionName(CachingDataStore cachingDataStore) {
        // Only for use inside this package. A null store argument throws NullPointerException.
        return cachingDataStore.connectionName;
    }
}
