package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;

// package-private class

final class RecordCache
{
    // package-private constructor

    RecordCache( FrdbDataStore p_store )
    {
        super();

        // Holds at most one opened object, keyed by name, so repeated requests for the same target
        // reuse it until a new reference count makes it stale.
        _store = p_store;
        _cached = null;
    } // RecordCache


    // package-private instance methods

    // return the cached object for the target, opening it if necessary
    synchronized FrdbDataObjectInfo getOrOpen( String p_target )
        throws ObjectAccessChkException,
               ConnectionFailedChkException
    {
        FrdbDataObjectInfo cached = _cached;

        // if we already have the targeted object, read under the current reference count, then
        // return it
        if ( cached != null &&
             cached.getName().equals( p_target ) &&
             cached.getInfo().getIndex() == _store.getHandle().getIndex() )
            return( cached );

        // we do not have the requested object open, open it
        FrdbDataObjectInfo opened = new FrdbDataObjectInfo( FrdbDataStore.getDataStore( _store ),
                                                            _store,
                                                            p_target,
                                                            true );
        // Opening another name replaces the cached entry; the previous one is not released here.
        _cached = opened;

        return( opened );
    } // getOrOpen

    // release the cached object unless it is the given one
    synchronized void release( FrdbDataObjectInfo p_cached )
    {
        // nothing is cached
        if ( _cached == null )
            return;

        // Identity, not name, decides: the object passed in stays cached, and any other is
        // released and forgotten.
        if ( _cached != p_cached )
        {
            // release cached reference
            _cached.clearReloadable();

            // forget about cached reference
            _cached = null;
        } // if
    } // release


    // private instance data
    private final FrdbDataStore _store; // parent data store
    private FrdbDataObjectInfo _cached; // cached object
} // RecordCache
