package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.TiqCheckedException;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.dates.TiqFrequency;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;
import com.telsalio.timeiq.persistence.ScreeningCriteria;

import java.util.Enumeration;
import java.util.NoSuchElementException;

// package-level class
final class MatchEnumerator implements Enumeration
{
    // package-private constructor
    MatchEnumerator( FrdbDataStore p_store,
                     String p_pattern,
                     ScreeningCriteria p_criteria,
                     int p_flags,
                     String p_cookie,
                     boolean p_debug )
        throws ObjectAccessChkException,
               ConnectionFailedChkException
    {
        super();

        // Wraps a QueryEnumerator and reads one element ahead: _obj holds the next element to
        // return, and null means the enumeration is exhausted.
        _store = p_store;
        namelistOverride = false;
        _obj = null;
        _query = null;

        // check the conditions
        FrdbDataStore.getDataStore( _store ).checkDataStoreOpen( "matchWildCard" );

        // if they only want NAMELISTs then do not report SCALARs
        if ( p_criteria.getClass( TiqClass.NAMELIST ) &&
             !p_criteria.getClass( TiqClass.SCALAR ))
            namelistOverride = true;
        // This condition and the one above are the same ones that make QueryEnumerator request
        // NAMELIST flags; unless SCALAR was also asked for, advance() drops SCALAR records from
        // that request.
        if (( p_criteria.getClass( TiqClass.SERIES ) ||
              p_criteria.getClass( TiqClass.REGULAR_SERIES )) &&
             p_criteria.getType( TiqType.STRING ) &&
             p_criteria.getFrequency( TiqFrequency.CASE ) &&
             !p_criteria.getClass( TiqClass.SCALAR ))
            namelistOverride = true;

        _query = new QueryEnumerator( p_store,
                                      p_pattern,
                                      p_criteria,
                                      p_flags,
                                      p_cookie,
                                      p_debug );

        // Prefetch the first match so hasMoreElements() can answer without touching the query.
        _obj = advance();
    } // MatchEnumerator

    // public methods
    public boolean hasMoreElements()
    {
        return( _obj != null );
    } // hasMoreElements

    public Object nextElement()
        throws NoSuchElementException
    {
        Object return_value = _obj;

        if ( _obj != null )
        {
            // Read ahead before returning, so hasMoreElements() reflects the element after this
            // one.
            _obj = advance();

            return( return_value );
        } // if

        // Reached when no element was prefetched.
        throw new NoSuchElementException();
    } // nextElement


    // package-private instance data
    Enumeration _query;
    boolean namelistOverride;
    FrdbDataObjectInfo _obj;

    private final FrdbDataStore _store; // parent data store


    // private methods
    private FrdbDataObjectInfo advance()
    {
        // Stays null if the query runs out or every remaining record is filtered out; null ends
        // the enumeration.
        FrdbDataObjectInfo return_value = null;

        // the record is valid if it is of the proper class
        while ( _query.hasMoreElements() )
        {
            return_value = (FrdbDataObjectInfo) _query.nextElement();

            try
            {
                // check if we should not report non-NAMELISTs
                if ( namelistOverride &&
                     return_value.getTiqClass() == TiqClass.SCALAR )
                {
                    return_value = null;
                    continue;
                } // if

                // if we cannot represent this item then do not report it
                if ( return_value.hasUnsupportedType() )
                {
                    return_value = null;
                    continue;
                } // if
            }
            catch ( TiqCheckedException tce )
            {
                // A record whose class or type cannot be read is still reported rather than
                // skipped.
                return( return_value );
            } // try

            // the record is valid
            return( return_value );
        } // while

        // the record is not valid (null)
        return( return_value );
    } // advance
} // MatchEnumerator
