/*
 * Enumerates the data-store objects whose names match a wild-card pattern and fetches them from
 * the server in batches. The constructor translates the pattern, folds the screening criteria into
 * two bit masks and fetches the first batch. nextElement then wraps each returned name, key record
 * and optional descriptor in an FrdbDataObjectInfo. When a batch is used up and more may follow,
 * it requests the next one, passing the last name received as the cookie. Each public call first
 * checks that the parent store is open and treats a closed store as the end of the enumeration.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.dates.TiqFrequency;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;
import com.telsalio.timeiq.persistence.ScreeningCriteria;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * The batch arrays _keys, _names and _info are parallel: entry i of each describes the same
 * object, and _index points at the next entry to hand out within the current batch.
 */
class QueryEnumerator
    implements Enumeration
{
    // package-private constructor

    QueryEnumerator( FrdbDataStore p_dataStore,
                     String p_query,
                     ScreeningCriteria p_criteria,
                     int p_flags,
                     String p_cookie,
                     boolean p_startLow )
        throws ObjectAccessChkException, ConnectionFailedChkException
    {
        super();

        _dataStore = p_dataStore;
        // Both masks must start at zero because setCriteriaFlags and setAliasFlags only OR bits
        // into them.
        _flags = 0;
        _matchFlags = 0;
        _open = true;
        _valid = true;
        _ended = false;
        _keys = null;
        _names = null;
        _info = null;

        // check the conditions
        FrdbDataStore.getDataStore( _dataStore ).checkDataStoreOpen( "matchWildCard" );

        if ( p_query == null )
            p_query = "";
        // Translate the caller's wild-card syntax before any request is sent; a null pattern
        // counts as empty.
        _query = normalizeQuery( p_query );
        _cookie = p_cookie;
        _startLow = p_startLow;

        // compute the object and match flags
        setCriteriaFlags( p_criteria );
        setAliasFlags( p_criteria );

        // The first request starts from the caller's cookie and passes _startLow for both the
        // start-low and detailed arguments; later requests keep everything but replace the cookie
        // with the last name fetched.
        fetchBatch( _query,
                    _flags,
                    _matchFlags,
                    _cookie,
                    _startLow,
                    _startLow );

        // fetchBatch already ends the enumeration for a reply shorter than 371 columns; this check
        // also covers a zero or negative count, so the first hasMoreElements answers false without
        // another request.
        if ( _batchSize <= 0 )
            _ended = true;

        _index = 0;
    } // QueryEnumerator

    // public methods

    public boolean hasMoreElements()
    {
        // A closed store reports no more elements instead of throwing, because
        // Enumeration.hasMoreElements cannot declare a checked exception.
        try
        {
            FrdbDataStore.getDataStore( _dataStore ).checkDataStoreOpen( "hasMoreElements" );
        } // try
        catch ( ConnectionFailedChkException cfce )
        {
            return( false );
        } // catch

        // True while more batches may follow or the current batch has unread entries; e.g. after a
        // final batch of 10 names it stays true until _index reaches 10.
        return( !_ended || _index < _batchSize );
    } // hasMoreElements

    public Object nextElement()
        throws NoSuchElementException
    {
        FrdbDataObjectInfo return_value = null;

        try
        {
            FrdbDataStore.getDataStore( _dataStore ).checkDataStoreOpen( "nextElement" );
        } // try
        catch ( ConnectionFailedChkException cfce )
        {
            // Zeroing the batch size sends a closed store down to the NoSuchElementException path
            // below.
            _batchSize = 0;
        } // catch

        if ( _batchSize > 0 )
        {
            // The descriptor array is optional: when the reply gave none, each object is built
            // with a null descriptor.
            return_value = new FrdbDataObjectInfo( FrdbDataStore.getDataStore( _dataStore ),
                                                   _dataStore,
                                                   _names[ _index ],
                                                   _keys[ _index ],
                                                   ( _info == null ) ? null : _info[ _index ] );
            _index++;

            // The next batch is requested only when this one is used up and more may follow; for a
            // full batch of 371 names this happens right after entry 370 is taken, with that name
            // as the cookie.
            if ( _index >= _batchSize &&
                 !_ended )
            {
                try
                {
                    fetchBatch( _query,
                                _flags,
                                _matchFlags,
                                _names[ _batchSize - 1 ],
                                _startLow,
                                _startLow );

                    // fetchBatch assigns the batch fields only after the send returns, so when it
                    // throws, the previous batch is still in place for the retry handled below.
                    _index = 0;
                } // try
                catch ( ConnectionFailedChkException cfce )
                {
                    // A failed fetch is reported in-band: the caller gets an info object built
                    // from the exception, and the next call returns the element just read again
                    // and retries the fetch.
                    _index--;
                    return( new FrdbDataObjectInfo( cfce ));
                } // catch
                catch ( ObjectAccessChkException oace )
                {
                    _index--;
                    return( new FrdbDataObjectInfo( oace ));
                } // try
            } // if

            return( return_value );
        } // if

        // _ended plus a batch size of -1 keeps hasMoreElements false from here on, since _index is
        // never below -1.
        _ended = true;
        _batchSize = -1;

        throw new NoSuchElementException();
    } // nextElement


    // package-private instance data

    int _batchSize;
    /**
     * Parallel arrays from the latest reply, valid for indexes 0 to _batchSize - 1; _info may be
     * null.
     */
    FieldRecord _keys[];
    String _names[];
    AttributeDescriptor _info[];


    // private instance data

    private final FrdbDataStore _dataStore; // parent data store
    /**
     * Object-selection bits built by setCriteriaFlags and sent unchanged with every batch request.
     */
    private int _flags;
    /**
     * Match-option bits from the value types and alias settings, also sent with every request.
     */
    private int _matchFlags;
    private boolean _open;
    private boolean _valid;
    private String _cookie;
    private boolean _startLow;
    /**
     * The translated, upper-cased pattern, which stays fixed across batches.
     */
    private String _query;
    /**
     * Once set, by a short or empty reply or by running out of elements, no further batch requests
     * are made.
     */
    private boolean _ended;
    private int _index;


    // private methods

    private void fetchBatch( String p_query,
                             int p_flags,
                             int p_matchFlags,
                             String p_cookie,
                             boolean p_startLow,
                             boolean p_detailed )
        throws ObjectAccessChkException,
               ConnectionFailedChkException
    {
        // Sends one CreateObjectRequest and replaces the current batch with its reply; the cast
        // requires the connection to answer this request with a ColumnListReply.
        ColumnListReply reply = null;
        CreateObjectRequest request =
            new CreateObjectRequest( p_query,
                                     p_flags,
                                     p_matchFlags,
                                     p_cookie,
                                     p_startLow,
                                     p_detailed );

        request.setTarget( _dataStore.handle );

        // send the request and fetch a completed reply
        reply = (ColumnListReply) FrdbDataStore.getConnection( _dataStore ).sendWithTimeOutCheck( request );

        // copy in the results
        _batchSize = reply.getColumnCount();
        _keys = reply.getColumns();
        _names = reply.getColumnNames();
        _info = reply.getDescriptors();

        // detect if this is the last batch
        if ( reply.columnCount < 371 )
            _ended = true;
    } // fetchBatch

    /**
     * Maps the selected classes, value types and frequencies to request bits by each constant's
     * getCode value, and codes without a case add nothing. Example: selecting only class code 5
     * and frequency code 1 gives _flags 0x1 | 0x1000 = 0x1001.
     */
    private void setCriteriaFlags( ScreeningCriteria p_criteria )
    {
        Enumeration class_enum = TiqClass.elements();
        Enumeration type_enum = TiqType.elements();
        Enumeration frequency_enum = TiqFrequency.elements();

        // include NAMELIST items if they are requested
        boolean fetch_namelists = false;
        // NAMELIST items are requested through 0x200 and 0x1 either when the NAMELIST class is
        // selected or when a string series of CASE frequency is, and both routes share the block
        // below.
        if ( p_criteria.getClass( TiqClass.NAMELIST ) )
            fetch_namelists = true;

        // check whether to fetch untyped case series
        if ( ( p_criteria.getClass( TiqClass.REGULAR_SERIES ) ||
               p_criteria.getClass( TiqClass.SERIES ) ) &&
             p_criteria.getType( TiqType.STRING ) &&
             p_criteria.getFrequency( TiqFrequency.CASE ) )
            fetch_namelists = true;

        // request the flags used for NAMELIST items
        if ( fetch_namelists )
        {
            _flags |= 0x200;
            _flags |= 0x1;
        } // if

        // compute the class flags
        while ( class_enum.hasMoreElements() )
        {
            TiqClass obj_class = (TiqClass) class_enum.nextElement();

            if ( p_criteria.getClass( obj_class ) )
            {
                // Class codes 1 and 6 set the same two bits; code 4 is matched but adds no bit.
                switch ( obj_class.getCode() )
                {
                    case 1:
                    case 6:
                        _flags |= 0x2;
                        _flags |= 0x2000;
                        break;
                    case 4:
                        break;
                    case 5:
                        _flags |= 0x1;
                        break;
                    case 7:
                        _flags |= 0x4;
                        break;
                } // switch
            } // if
        } // while

        // compute the value type flags
        while ( type_enum.hasMoreElements() )
        {
            TiqType object_type = (TiqType) type_enum.nextElement();

            if ( p_criteria.getType( object_type ) )
            {
                switch ( object_type.getCode() )
                {
                    // Type codes 5 and 6 also open the whole low match mask, 0xf000 | 0xfff =
                    // 0xffff.
                    case 5:
                        _flags |= 0x20;
                        _matchFlags |= 0xf000;
                        _matchFlags |= 0xfff;
                        break;
                    case 6:
                        _flags |= 0x400;
                        _matchFlags |= 0xf000;
                        _matchFlags |= 0xfff;
                        break;
                    case 7:
                        _flags |= 0x100;
                        break;
                    case 8:
                        _flags |= 0x40;
                        break;
                    case 9:
                        _flags |= 0x80;
                        break;
                } // switch
            } // if
        } // while

        // compute the frequency flags
        while ( frequency_enum.hasMoreElements() )
        {
            TiqFrequency freq = (TiqFrequency) frequency_enum.nextElement();

            if ( p_criteria.getFrequency( freq ) )
            {
                switch ( freq.getCode() )
                {
                    // Frequency code 4 sets the sign bit, so _flags can be negative as an int;
                    // code 6 sets two bits, 0x4000000 | 0x2000000 = 0x6000000.
                    case 1:
                        _flags |= 0x1000;
                        break;
                    case 3:
                        _flags |= 0x40000000;
                        break;
                    case 4:
                        _flags |= 0x80000000;
                        break;
                    case 5:
                        _flags |= 0x20000000;
                        break;
                    case 6:
                        _flags |= 0x4000000;
                        _flags |= 0x2000000;
                        break;
                    case 7:
                        _flags |= 0x1000000;
                        break;
                    case 8:
                        _flags |= 0x800000;
                        break;
                    case 9:
                        _flags |= 0x400000;
                        break;
                    case 10:
                        _flags |= 0x200000;
                        break;
                    case 11:
                        _flags |= 0x100000;
                        break;
                    case 12:
                        _flags |= 0x80000;
                        break;
                    case 13:
                        _flags |= 0x40000;
                        break;
                    case 14:
                        _flags |= 0x10000;
                        break;
                    case 15:
                        _flags |= 0x20000;
                        break;
                    case 16:
                        _flags |= 0x10000000;
                        break;
                } // switch
            } // if
        } // while
    } // setCriteriaFlags

    /**
     * The alias and true-name options use 0x20000 and 0x10000, above the 0xffff range that the
     * value types fill, so the two sources never overlap in _matchFlags; with both options allowed
     * the method adds 0x30000.
     */
    private void setAliasFlags( ScreeningCriteria p_criteria )
    {
        if ( p_criteria.getAllowAliases() )
            _matchFlags |= 0x20000;
        if ( p_criteria.getAllowTrueNames() )
            _matchFlags |= 0x10000;
    } // setAliasFlags

    /**
     * Builds the server's pattern: * becomes ?, ? becomes ^, a literal ^ becomes \^, a backslash
     * keeps an escaped * or ? as \* or \? but drops itself before any other character, and the
     * result is upper-cased. Example: ab*c?\*d^ becomes AB?C^\*D\^.
     */
    private String normalizeQuery( String p_query )
    {
        StringBuffer query = new StringBuffer( p_query );
        StringBuffer acceptable_query = new StringBuffer( query.length() );

        for( int i = 0; i < query.length(); i++ )
        {
            // double up on escaped wild-cards (MATCH special characters)
            if ( query.charAt( i ) == '\\' )
            {
                // a trailing backslash is dropped
                if ( i < query.length() - 1 )
                {
                    if ( query.charAt( i + 1 ) == '*' )
                        acceptable_query.append( '\\' );
                    if ( query.charAt( i + 1 ) == '?' )
                        acceptable_query.append( '\\' );

                    // The escaped character is copied as is and then skipped by i += 1, so \?
                    // keeps its ? instead of turning into ^, and a doubled backslash yields a
                    // single one.
                    acceptable_query.append( query.charAt( i + 1 ));
                    i += 1;
                } // if
                continue;
            } // if

            // translate the wild-cards into MATCH wild-cards
            if ( query.charAt( i ) == '*' )
                acceptable_query.append( '?' );
            else if ( query.charAt( i ) == '?' )
                acceptable_query.append( '^' );

            // translate literal carets into \^ escaped carets (MATCH special character)
            else if ( query.charAt( i ) == '^' )
            {
                acceptable_query.append( '\\' );
                acceptable_query.append( '^' );
            } // if
            else
                acceptable_query.append( query.charAt( i ));
        } // for

        return( acceptable_query.toString().toUpperCase());
    } // normalizeQuery

} // QueryEnumerator
