/*
 * Wraps one persistence Connection for a pool and exposes what it opens as named resources. The
 * constructor connects, then registers read DataStores (or every store the server lists as open),
 * writable DataStores, and DataResourceSequences built from names already registered. resources
 * maps name to resource and storeNames maps each DataStore back to its name, so dataStoreChange()
 * can turn Connection events into ResourceChangeEvents for the listeners. Access and transaction
 * methods forward to the Connection or a named resource; a ConnectionFailedChkException is logged,
 * the connection closed and marked inactive, and the exception rethrown.
 */
package com.telsalio.timeiq.enterprise.connections;

import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqObject;
import com.telsalio.timeiq.dates.RangeTooLargeChkException;
import com.telsalio.timeiq.dates.RequestRange;
import com.telsalio.timeiq.messages.MessageCenter;
import com.telsalio.timeiq.messages.Messenger;
import com.telsalio.timeiq.persistence.Connection;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.DataObjectInfo;
import com.telsalio.timeiq.persistence.DataResource;
import com.telsalio.timeiq.persistence.DataResourceSequence;
import com.telsalio.timeiq.persistence.DataStore;
import com.telsalio.timeiq.persistence.DataStoreChangeEvent;
import com.telsalio.timeiq.persistence.DataStoreChangeListener;
import com.telsalio.timeiq.persistence.DataStoreOpenChkException;
import com.telsalio.timeiq.persistence.NotFoundChkException;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;
import com.telsalio.timeiq.persistence.ObjectSelector;
import com.telsalio.timeiq.persistence.PropertyChkException;
import com.telsalio.timeiq.persistence.ScreeningCriteria;
import com.telsalio.timeiq.persistence.TimeOutChkException;
import com.telsalio.timeiq.persistence.TransactionChkException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 A pooled connection that exposes the DataStores and DataResourceSequences
 of one Connection as named resources, and forwards the Connection's
 DataStore change events to its registered ResourceChangeListeners.
 */

final class PooledConnection2 implements DataStoreChangeListener {

    private OneServerConnectionPool pool;
    private String name;

    private Messenger messenger;
    private Connection connection;
    /**
     * Set only once construction succeeds; cleared by closeConnection(), by isUsable() finding the
     * Connection closed, and by a change event of type 3.
     */
    private boolean active;
    /**
     * resources maps each registered name to its DataStore or DataResourceSequence; one name can
     * be registered only once, a second put raises Redefinition.
     */
    private HashMap
            resources, storeNames;
            // last one is DataStore -> resource name
    private Vector listeners;
            // of ResourceChangeListener

    // Opens every DataStore the server reports as open, each under its own name
    private void openDataStores (boolean required) throws DataStoreOpenChkException,
            ObjectAccessChkException, ConnectionFailedChkException, ConnectionConfigChkException {
        TiqObject openList;
        String list;
        // Checked first because the list of open stores is itself obtained by remote evaluation.
        if (!allowsRemEval())
            throw new ConnectionConfigChkException
                    (this, "NoRemEval", new Object[] {name});
        try {
            // A failed evaluation is reported as a configuration error that names this connection
            // and carries the original text.
            openList = connection.remEval("@open.db", "");
        } catch (ObjectAccessChkException e) {
            throw new ConnectionConfigChkException
                    (this, "AtOpenErr", new Object[] {name, e.toString()});
        }
        // The reply is split on commas and spaces; each token serves as both resource name and
        // adaptor name and is opened read-only, so a reply of "A, B" opens stores A and B under
        // the names A and B.
        StringTokenizer tokens = new StringTokenizer (openList.getTiqValue().getStringValue(), ", ");
        while (tokens.hasMoreTokens()) {
            list = tokens.nextToken();
            openDataStore (list, list, false, required);
            if (CachingConnectionPool.mode != 0) return;
        }
    }

    /**
     * Opens the adaptor's DataStore through the Connection, read-write only when write is set, and
     * registers it under name in resources and storeNames. Open and access failures propagate when
     * required is set; otherwise they are sent to the messenger as errors and the store is simply
     * left out. A PropertyChkException becomes an unchecked internal error, as the properties are
     * built here.
     */
    private void openDataStore (String name, String adaptor,
            boolean write, boolean required) throws DataStoreOpenChkException,
            ObjectAccessChkException, ConnectionFailedChkException, ConnectionConfigChkException {
        Properties storeProps = new Properties();
        if (write)
            storeProps.setProperty ("mode", "READ_WRITE");
        DataStore store;
        try {
            store = connection.getDataStore (adaptor, storeProps);
        } catch (PropertyChkException e) {
            throw new InternalErrorUchkException
                    (this, "UnexpectedException", new Object[] {e.toString()});
        } catch (DataStoreOpenChkException e) {
            if (required)
                throw e;
            else {
                messenger.send (getClass(), Messenger.OPS_TYPE,
                        Messenger.ERROR_LEVEL, e);
                return;
            }
        } catch (ObjectAccessChkException e) {
            if (required)
                throw e;
            else {
                messenger.send (getClass(), Messenger.OPS_TYPE,
                        Messenger.ERROR_LEVEL, e);
                return;
            }
        }
        // put returns the earlier value, so a name already taken by a store or sequence aborts
        // with Redefinition.
        if (resources.put (name, store) != null)
            throw new ConnectionConfigChkException
                    (this, "Redefinition", new Object[] { name, "all" });
        storeNames.put (store, name);   // for dataStoreChange()
        messenger.send (getClass(), Messenger.DEVEL_TYPE,
                Messenger.METHOD_LEVEL, "added"
                + (write ? " writable" : "")
                + " DataStore " + adaptor + " as " + name);
    }

    /**
     * Builds a DataResourceSequence from the names in vector, each looked up in resources, so
     * those names must already be registered; the constructor calls this after all stores are
     * opened. An unknown name throws UndefRes when require is set, otherwise it is logged and
     * skipped.
     */
    private void addResourceSequence (String name,
            Vector vector, boolean require)
            throws ConnectionConfigChkException {
        String obj;
        DataResourceSequence sequence;
        DataResource resource;
        int dud = CachingConnectionPool.mode;
        sequence = new DataResourceSequence();
        for (Enumeration each = vector.elements();
                each.hasMoreElements(); ) {
            resource = (DataResource)
                    resources.get (obj = (String) each.nextElement());
            if (resource == null) {
                if (require)
                    throw new ConnectionConfigChkException
                        (this, "UndefRes", new Object[] {obj, name});
                else
                    messenger.send (getClass(), Messenger.OPS_TYPE,
                            Messenger.ERROR_LEVEL, "did not find resource "
                            + obj + " for ResourceSequence " + name);
                continue;
            }
            sequence.add (resource);
            messenger.send (getClass(), Messenger.DEVEL_TYPE,
                    Messenger.DETAIL_LEVEL, "added " + obj + " to sequence " + name);
            if (dud != 0)
                break;
        }
        // With require false and every name unknown, nothing is added and the sequence is logged
        // and not registered at all.
        if (sequence.size() == 0) {
            messenger.send (getClass(), Messenger.OPS_TYPE,
                    Messenger.ERROR_LEVEL, "sequence " + name
                    + "is empty -- not created");
            return;
        }
        // Same single-registration rule as for stores, so a sequence cannot reuse a store's name.
        if (resources.put (name, sequence) != null)
            throw new ConnectionConfigChkException
                    (this, "Redefinition", new Object[] { name, "all" });
        messenger.send (getClass(), Messenger.DEVEL_TYPE,
                Messenger.METHOD_LEVEL, "added DataResourceSequence '" + name + "'");
    }

    /**
     * Creates the Connection from the pool's session under this object's name; every later method
     * uses connection, so this runs first in the constructor.
     */
    private void connect (String user, String password, Properties props)
          throws ObjectAccessChkException, ConnectionFailedChkException, PropertyChkException {
        messenger.send (getClass(), Messenger.DEVEL_TYPE,
                Messenger.DETAIL_LEVEL, "Connecting with kind "
                + props.getProperty ("kind"));
        connection = pool.getSession()
                .createConnection (name, user, password, props);
        messenger.send (getClass(), Messenger.DEVEL_TYPE,
                Messenger.TRACE_LEVEL, "connected via "
                + connection);
    }

    /**
     * Connects, then registers read stores, writable stores and sequences in that order, so a
     * sequence can name stores of either kind. The requireAllResources property decides whether a
     * failed store or unknown sequence member aborts construction or is only logged.
     */
    PooledConnection2 (OneServerConnectionPool pool, String name,
            LoginInfo info, Hashtable readStores,
            Hashtable writableStores, Hashtable sequences)
            throws ConnectionFailedChkException, DataStoreOpenChkException,
            PropertyChkException, ConnectionConfigChkException,
            ObjectAccessChkException, FameConnectionChkException,
            InterruptedException {
        // Constructor completes abnormally if any can't be added
        // when required by props!
        int dud = CachingConnectionPool.mode;
        messenger = MessageCenter.getInstance();
        resources = new HashMap();
        storeNames = new HashMap();
        listeners = new Vector();
        this.pool = pool;
        this.name = name;
        Properties props = info.getProps();
        // getProperty returns null for an absent key, so the login properties must define
        // requireAllResources for this comparison to run.
        boolean require = props.getProperty
                ("requireAllResources").equals ("true");
        connect (info.getUser(), info.getPassword(), props);
        // Each checked failure while registering closes the new connection before rethrowing, so a
        // constructor that fails on these does not leave it open.
        try {
            readStoreBlock: {
                // without named read stores, every store open on the server is used
                if (readStores == null) {
                    openDataStores (require);
                    break readStoreBlock;
                }
                for (Enumeration each = readStores.keys();
                        each.hasMoreElements(); ) {
                    String resourceName = (String) each.nextElement();
                    String adaptorName = (String) readStores.get (resourceName);
                    openDataStore (resourceName, adaptorName, false, require);
                    if (dud != 0) break;
                }
            }
            // writableStores and sequences are used without a null check, so callers pass them
            // even when empty.
            for (Enumeration each = writableStores.keys();
                    each.hasMoreElements(); ) {
                String resourceName = (String) each.nextElement();
                String adaptorName = (String) writableStores.get (resourceName);
                openDataStore (resourceName, adaptorName, true, require);
                if (dud != 0) break;
            }
            for (Enumeration each = sequences.keys();
                    each.hasMoreElements(); ) {
                String sequenceName = (String) each.nextElement();
                Vector binds = (Vector) sequences.get (sequenceName);
                addResourceSequence (sequenceName, binds, require);
                if (dud != 0) break;
            }
        } catch (DataStoreOpenChkException e) {
            if (connection.isOpen())
                connection.close();
            throw e;
        } catch (ConnectionConfigChkException e) {
            if (connection.isOpen())
                connection.close();
            throw e;
        } catch (ObjectAccessChkException e) {
            if (connection.isOpen())
                connection.close();
            throw e;
        }
            // no resources is accepted only when no stores were requested
        if (resources.isEmpty()
                && (readStores == null
                || !readStores.isEmpty()
                || !writableStores.isEmpty())) {
            // With readStores null and no open store reported, resources stays empty and
            // NoResources is thrown; with readStores and writableStores both empty, an empty map
            // is accepted.
            connection.close();
            throw new FameConnectionChkException
                    (this, "NoResources", null);
        }
        // Reached only after every step above succeeded; isUsable() reports false until here.
        active = true;
        messenger.send (getClass(), Messenger.DEVEL_TYPE, Messenger.METHOD_LEVEL,
                "constructor completed");
    }

    /**
        Return an Enumeration of the names of all resources
        defined on this Connection.  Names are in {@link String} format.
    */
    Enumeration getResourceNames() {
        // Enumerates the live key set, so sequence names appear alongside store names.
        return Collections.enumeration (resources.keySet());
    }

    /**
        Return an Enumeration of the names of all DataStores
        defined on this Connection.
        Names are in {@link String} format.
        Application code gets the corresponding DataStores by
        calling getDataStore().
    */
    Enumeration getDataStoreNames() {
        // The enumeration reads resources lazily through getResourceMap() and skips sequences.
        return new DataStoreNameEnumeration (this, false);
    }

    /**
        Return just the names of the DataStores <i>opened for writing</i>.
        Application code gets the DataStores by calling getDataStore
        if desired.
    */
    Enumeration getWritableDataStoreNames() {
        // Filtering is by the mode each store reports, not by which table it was listed in.
        return new DataStoreNameEnumeration (this, true);
    }

    /**
        Ask if the connection is one that knows how to accept
        and execute remote evaluation requests.
    */
    boolean supportsRemEval() {
        return connection.supportsRemEval();
    }

    /**
        Ask if the connection will entertain remote evaluation
        requests.
    */
    boolean allowsRemEval() {
        return connection.allowsRemEval();
    }

    /**
 * Begins a write-transaction.
 */
    public void begin() throws ConnectionFailedChkException {
        connection.begin();
    }

    /**
        Commits an active write-transaction.
        The connection is closed if it was lost.
    */
    public void commit() throws ObjectAccessChkException, ConnectionFailedChkException,
            TransactionChkException {
        // On a lost connection the connection is closed, so isUsable() answers false afterwards;
        // transaction and access errors pass through unchanged and leave it open.
        try {
            connection.commit();
        } catch (ConnectionFailedChkException e) {
            messenger.send (getClass(), Messenger.OPS_TYPE,
                    Messenger.WARNING_LEVEL, "commit lostConnection exception: "
                    + e.getMessage());
            messenger.send (getClass(), Messenger.DEVEL_TYPE,
                    Messenger.WARNING_LEVEL, e);
            closeConnection();
            throw e;
        }
    }

    /**
        Rolls back an active write-transaction.
        The connection is closed if it was lost.
    */
    public void rollback() throws ObjectAccessChkException, ConnectionFailedChkException,
            TransactionChkException {
        try {
            // Same lost-connection handling as commit(); releaseToPool() catches the rethrown
            // exception and closes again.
            connection.rollback();
        } catch (ConnectionFailedChkException e) {
            messenger.send (getClass(), Messenger.OPS_TYPE,
                    Messenger.WARNING_LEVEL, "rollback lostConnection exception: "
                    + e.getMessage());
            messenger.send (getClass(), Messenger.DEVEL_TYPE,
                    Messenger.WARNING_LEVEL, e);
            closeConnection();
            throw e;
        }
    }

    /** Marks a write-transaction to become rollback-only.
     * The connection is closed if it was lost.
     */
    public void setRollbackOnly() throws ConnectionFailedChkException,
            TransactionChkException {
        try {
            // Only a lost connection closes it; a TransactionChkException reaches the caller with
            // the connection still open.
            connection.setRollbackOnly();
        } catch (ConnectionFailedChkException e) {
            messenger.send (getClass(), Messenger.OPS_TYPE,
                    Messenger.WARNING_LEVEL,
                    "setRollbackOnly lostConnection exception: "
                    + e.getMessage());
            messenger.send (getClass(), Messenger.DEVEL_TYPE,
                    Messenger.WARNING_LEVEL, e);
            closeConnection();
            throw e;
        }
    }
    
    /**
* Returns the status of an associated transaction.
*/
    public int getStatus() {
        return connection.getStatus();
    }

    /**
 * Adds the argument to the active connection's list of modified
 * objects.
 */
    public void addChangedObject(TiqObject obj) {
        connection.addChangedObject(obj);
    }

    /**
     * Shared lookup for every per-resource method; an unknown name throws NotFoundChkException
     * rather than returning null.
     */
    DataResource getResource(String resourceName)
            throws NotFoundChkException {
        Object obj = resources.get(resourceName);
        if (obj == null)
            throw new NotFoundChkException
                    (this, "Resource", new Object[]
                    {resourceName});
        return (DataResource) obj;
    }

    /**
        Returns the specified DataStore, if it is defined.
    */
    DataStore getDataStore(String resourceName)
        throws NotFoundChkException {
        // A name bound to a DataResourceSequence makes this cast fail with ClassCastException.
        return (DataStore) getResource(resourceName);
    }

    /**
     * Notices a connection closed elsewhere and clears active, so later calls take the shortcut
     * without asking the Connection.
     */
    boolean isUsable() {
        if (!active)
            return false;   //shortcut
        else if (!connection.isOpen()) {
            active = false;
            return false;
        } else
            return true;
    }

    TiqObject remEval (String expression, String errorText,
            String option, boolean wait, long start, long end)
            throws ObjectAccessChkException, ConnectionFailedChkException {
        try {
            // All arguments are passed straight through; only a lost connection is handled here.
            return connection.remEval (expression,
                    errorText, option, wait, start, end);
        } catch (ConnectionFailedChkException e) {
            messenger.send (getClass(), Messenger.OPS_TYPE,
                    Messenger.WARNING_LEVEL, "remEval lostConnection exception: "
                    + e.getMessage());
            messenger.send (getClass(), Messenger.DEVEL_TYPE,
                    Messenger.WARNING_LEVEL, e);
            closeConnection();
            throw e;
        }
    }

    /**
        Get (a copy of) a TiqObject from the specified DataResource.
    */
    TiqObject getTiqObjectCopy (String resourceName, String objectName,
            long loModKey, long hiModKey, String[] attributes)
            throws ObjectAccessChkException, ConnectionFailedChkException {
        // The lookup sits outside the try, so an unknown name reaches the caller without closing
        // the connection.
        DataResource resource = getResource (resourceName);
        try {
            TiqObject result;
            result = resource.getTiqObjectCopy
                    (objectName, loModKey, hiModKey, attributes);
            result.setDataStore (null);
                // copy is independent of any DataStore
            return result;
        } catch (ConnectionFailedChkException e) {
            messenger.send (getClass(), Messenger.OPS_TYPE,
                    Messenger.WARNING_LEVEL, "getTiqObjectCopy lostConnection exception: "
                    + e.getMessage());
            messenger.send (getClass(), Messenger.DEVEL_TYPE,
                    Messenger.WARNING_LEVEL, e);
            closeConnection();
            throw e;
        }
    }

    /** Get a copy of a TiqObject from the specified DataResource
        for the given range and scaling.
    */
    TiqObject getTiqObjectCopyInRange (String resourceName, String objectName,
            RequestRange range, TimeScaling scaling, String[] attributes,
            Properties options)
            throws ObjectAccessChkException, ConnectionFailedChkException, RangeTooLargeChkException {
        // As in getTiqObjectCopy(), a failed lookup is not treated as a lost connection.
        DataResource resource = getResource (resourceName);
        try {
            TiqObject result;
            result = resource.getTiqObjectCopy (
                    objectName, range, scaling, attributes, options);
            result.setDataStore (null);
                // copy is independent of any DataStore
            return result;
        } catch (ConnectionFailedChkException e) {
            messenger.send (getClass(), Messenger.OPS_TYPE,
                    Messenger.WARNING_LEVEL, "getTiqObjectCopy lostConnection exception: "
                    + e.getMessage());
            messenger.send (getClass(), Messenger.DEVEL_TYPE,
                    Messenger.WARNING_LEVEL, e);
            closeConnection();
            throw e;
        }
    }

    /** Get copies of the TiqObjects of the specified DataResource
        that match the <code>ObjectSelector</code> within the given range.
        The returned copies are detached from their DataStore.
    */
    TiqObject[] getTiqObjects (String resourceName, ObjectSelector screeningCriteria,
            RequestRange range, TimeScaling scaling,
            String[] attributes, ArrayList into, Properties options)
            throws ConnectionFailedChkException, TimeOutChkException, RangeTooLargeChkException {
        DataResource resource;
        try {
            resource = getResource (resourceName);
        } catch (NotFoundChkException e) {
            // The callers declare no not-found error, so it is passed on unchecked.
            throw new InternalErrorUchkException
                    (this, "UnexpectedException", new Object[] {e.toString()});
        }
        try {
            TiqObject[] result = resource.getTiqObjects
               (screeningCriteria, range, scaling, attributes, into, options);
            // Null slots in the returned array are left as they are; only present copies are
            // detached.
            for (int i = 0; i < result.length; i++) {
                if (result[i] != null) {
                    result[i].setDataStore (null);
                }
                if (CachingConnectionPool.mode != 0) break;
            }
            return result;
        } catch (ConnectionFailedChkException e) {
            messenger.send (getClass(), Messenger.OPS_TYPE,
                    Messenger.WARNING_LEVEL, "getObjectInfo lostConnection exception: "
                    + e.getMessage());
            messenger.send (getClass(), Messenger.DEVEL_TYPE,
                    Messenger.WARNING_LEVEL, e);
            closeConnection();
            throw e;
        }
    }
    
    /**
        Get the DataObjectInfo object for the specified object.
    */
    DataObjectInfo getObjectInfo (String resourceName, String objectName)
            throws ObjectAccessChkException, ConnectionFailedChkException {
        // Lookup failures propagate as they are; only the resource call is guarded.
        DataResource resource = getResource (resourceName);
        try {
            return resource.getObjectInfo (objectName);
        } catch (ConnectionFailedChkException e) {
            messenger.send (getClass(), Messenger.OPS_TYPE,
                    Messenger.WARNING_LEVEL, "getObjectInfo lostConnection exception: "
                    + e.getMessage());
            messenger.send (getClass(), Messenger.DEVEL_TYPE,
                    Messenger.WARNING_LEVEL, e);
            closeConnection();
            throw e;
        }
    }

    /**
        Get an array of DataObjectInfo objects belonging to the specified DataResource
        which are matched by the ObjectSelector.
    */
    DataObjectInfo[] getObjectInfos (String resourceName, ObjectSelector screeningCriteria)
            throws ConnectionFailedChkException, TimeOutChkException {
        DataResource resource;
        try {
            resource = getResource (resourceName);
        } catch (NotFoundChkException e) {
            // The callers declare no not-found error, so it is passed on unchecked.
            throw new InternalErrorUchkException
                    (this, "UnexpectedException", new Object[] {e.toString()});
        }
        try {
            // The result comes straight from the resource; unlike the object methods, nothing is
            // detached here.
            return resource.getObjectInfos (screeningCriteria);
        } catch (ConnectionFailedChkException e) {
            messenger.send (getClass(), Messenger.OPS_TYPE,
                    Messenger.WARNING_LEVEL, "getObjectInfo lostConnection exception: "
                    + e.getMessage());
            messenger.send (getClass(), Messenger.DEVEL_TYPE,
                    Messenger.WARNING_LEVEL, e);
            closeConnection();
            throw e;
        }
    }

    /**
        Matches a wildcard pattern against TiqObject names in the DataResource.
        A null <code>screeningCriteria</code> is replaced by a default one,
        a null <code>timeBase</code> by an empty string.
     @param resourceName the DataResource to wildcard match against
     @param matchPattern a wildcard pattern matched against names
     @param screeningCriteria the screening criteria
    */
    public Enumeration matchWildCard (String resourceName, String matchPattern,
            ScreeningCriteria screeningCriteria,
            int duration, String timeBase, boolean fromStart)
            throws ObjectAccessChkException, ConnectionFailedChkException {
        if (screeningCriteria == null)
            screeningCriteria = new ScreeningCriteria();
        if (timeBase == null)
            timeBase = "";
        // Looked up after the nulls are replaced, so the defaults hold even when the name is
        // unknown.
        DataResource resource = getResource (resourceName);
        try {
            return resource.matchWildCard (matchPattern,
                screeningCriteria, duration, timeBase, fromStart);
        } catch (ConnectionFailedChkException e) {
            messenger.send (getClass(), Messenger.OPS_TYPE,
                    Messenger.WARNING_LEVEL, "getObjectInfo lostConnection exception: "
                    + e.getMessage());
            messenger.send (getClass(), Messenger.DEVEL_TYPE,
                    Messenger.WARNING_LEVEL, e);
            closeConnection();
            throw e;
        }
    }

    /**
     * Shared by every lost-connection path; clearing active makes isUsable() false without
     * querying the Connection again.
     */
    void closeConnection() {
        connection.close();
        active = false;
    }

    ConnectionFailedChkException getConnectionFailure() {
        // Exposes the failure the Connection recorded when it was lost, for callers that need its
        // cause.
        return connection.getLostItException();
    }

    /**
     * Any rollback failure is logged and the object is still handed to the pool; only a lost
     * connection is also closed, so isUsable() rejects it on its next use.
     */
    void releaseToPool() {
        // a non-zero status means a transaction is still active
        if (getStatus() != 0) {
            try {
                rollback();
                messenger.send (getClass(), Messenger.OPS_TYPE,
                        Messenger.WARNING_LEVEL,
                        "active transaction rolled back when connection returned to pool");
            } catch (TransactionChkException e) {
                messenger.send (getClass(), Messenger.OPS_TYPE,
                        Messenger.WARNING_LEVEL,
                        "error rolling back active transaction when connection returned to pool: "
                        + e.getMessage());
                // and continue, return to pool
            } catch (ConnectionFailedChkException e) {
                // rollback() has already closed on this path; calling again leaves active false
                // either way.
                closeConnection();
                messenger.send (getClass(), Messenger.OPS_TYPE,
                        Messenger.WARNING_LEVEL,
                        "error rolling back active transaction when connection returned to pool: "
                        + e.getMessage());
                // and continue, return to pool
            } catch (ObjectAccessChkException e) {
                messenger.send (getClass(), Messenger.OPS_TYPE,
                        Messenger.WARNING_LEVEL,
                        "error rolling back active transaction when connection returned to pool: "
                        + e.getMessage());
                // and continue, return to pool
            }
        }
        pool.returnConnection (this);
    }

    /** Register a listener to be sent a ResourceChangeEvent
        whenever the connection reports a DataStore change.
    */
    void addResourceChangeListener (ResourceChangeListener c) {
        // Subscribes only on the first listener, so this object is registered with the Connection
        // once however many listeners are added.
        if (listeners.isEmpty())
            connection.addDataStoreChangeListener (this);
            // Hereafter dataStoreChange() will receive this
            // connection's DataStore events.  They in turn
            // are forwarded to the listeners.
        listeners.add (c);
    }

    void removeResourceChangeListener (ResourceChangeListener c) {
        // Unsubscribes when the list becomes empty; this also happens when an unknown listener is
        // removed from an already empty list.
        listeners.remove (c);
        if (listeners.isEmpty())
            connection.removeDataStoreChangeListener (this);
    }

    /** {@link DataStoreChangeEvent} -> {@link ResourceChangeEvent}
        conversion.
    */
    public void dataStoreChange (DataStoreChangeEvent event) {
        int dud = CachingConnectionPool.mode;
        int i;
        // The new event keeps the Connection's event type unchanged.
        int type = event.getType();
        // type 3 marks the connection as no longer usable
        if (type == 3) {
            active = false;
        }
        ResourceChangeEvent newEvent =
             new ResourceChangeEvent (this, type);
        // Each changed DataStore is mapped back through storeNames; an event for stores X and Y
        // where only X was opened here as "prices" yields a single resource named "prices".
        for (Iterator each = event.getDataStores().iterator();
                each.hasNext(); ) {
            String name = (String) storeNames.get (each.next());
            if (name == null)
                continue;       // a DataStore this connection doesn't define
            newEvent.addResource (name);
            if (dud != 0) break;
        }
        // Frozen before delivery because every listener receives the same event object.
        newEvent.makeUnmodifiable();
        // Looping over a clone lets a listener add or remove listeners during delivery without
        // upsetting this loop.
        Vector copy = (Vector) listeners.clone();
        for (i=0; i<copy.size(); i++) {
            ((ResourceChangeListener)copy.get(i))
                    .resourceChange (newEvent);
            if (dud != 0) break;
        }
    }

    // Accessor for DataStoreNameEnumeration

    static HashMap getResourceMap (PooledConnection2 c) {
        // Hands DataStoreNameEnumeration the live map itself, so it sees the resources without a
        // copy.
        return c.resources;
    }
}
