package com.telsalio.timeiq.enterprise.connections;

import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqObject;
import com.telsalio.timeiq.UnsupportedOperationUchkException;
import com.telsalio.timeiq.dates.RangeTooLargeChkException;
import com.telsalio.timeiq.dates.RequestRange;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.DataObjectInfo;
import com.telsalio.timeiq.persistence.DataResource;
import com.telsalio.timeiq.persistence.DataStore;
import com.telsalio.timeiq.persistence.NotFoundChkException;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;
import com.telsalio.timeiq.persistence.ObjectSelector;
import com.telsalio.timeiq.persistence.ScreeningCriteria;
import com.telsalio.timeiq.persistence.TimeOutChkException;
import com.telsalio.timeiq.persistence.TransactionChkException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

/**
 * The PooledConnection class implements the FameConnection interface, 
 * but just forwards calls to an instance of the PooledConnection2 class.  
 * It mostly exists to protect the Connection against usage after it 
 * has been closed: the application will have a copy of this class,
 * but we can reuse the connection while the application is still working
 * with the earlier one.
 * @see FameConnection 
 * @see PooledConnection2 
 */
final class PooledConnection implements FameConnection {

	/**
	 * Shared pooled connection. After close it may be handed to another caller, so each operation
	 * on it checks this handle's open flag first.
	 */
	private PooledConnection2 connection;
    /**
     * Set false once by close and never reset, so a handle cannot be reopened.
     */
    private boolean open = true;

	/**
	 * Creates a new instance of class PooledConnection with the specified connection
	 * @param 	connection	the connection from the connection pool <i>(PooledConnection2)</i>
	 */
	PooledConnection(PooledConnection2 connection)
	{
        this.connection = connection;
    }

	// Metadata accessors
	/**
	 * Get the list of server resources from the connection server
	 *
	 * @return 	a list of <B>String</B> object names
	 */
	public Enumeration getResourceList()
    {
        // Metadata calls skip checkOpen and still answer after close.
        return connection.getResourceNames();
    }

	/**
	 * Get the list of DataStores from the connection server
	 *
	 * @return 	a list of the <B>String</B> object names of the available DataStores
	 */
	public Enumeration getDataStoreList()
	{
		return connection.getDataStoreNames();
	}

	/**
	 * Get the list of writable DataStores from the connection server.  A DataStore is writable if it can
	 * be used by the transaction manager, or if it is a configuration DataStore.
	 *
	 * @return 	a list of the <B>String</B> object names of the writable DataStores
	 */
	public Enumeration getWritableDataStoreList()
	{
		return connection.getWritableDataStoreNames();
	}

	/**
	 * Returns a boolean stating whether the server supports remote evaluation
	 *
	 * @return 	boolean 			true if remote evaluation is supported
	 */

	public boolean supportsRemEval() {
		return connection.supportsRemEval();
    }

	/**
	 * Returns a boolean stating whether the connection allows remote evaluation
	 *
	 * @return   boolean    true if remote evaluation is allowed
	 */
	public boolean allowsRemEval() {
		return connection.allowsRemEval();
    }

	// Transaction related methods
	/**
	 * Starts a transaction.  All DataStores modified in future references
	 * using this connection will be under a unique transaction until the transaction
	 * is committed or rolled back.
	 *
	 * @exception  ConnectionFailedChkException   thrown when the connection was dropped or the server is dead
	 */
	public void begin() throws ConnectionFailedChkException
	{
        // checkOpen throws UnsupportedOperationUchkException naming the method, so a closed handle
        // never reaches the shared connection.
        checkOpen("begin");
       	connection.begin();
    }

	/**
	 * Commits the transaction started using beginTransaction(..) or by implicitly modifying a DataStore.
	 *
	 * @exception  TransactionChkException        thrown when operation is not allowed or not supported
	 * @exception  ConnectionFailedChkException   thrown when the connection was dropped or the server is dead
	 * @exception  ObjectAccessChkException thrown if a dataStore is not existing or write permission is denied
	 */
	public void commit() throws ObjectAccessChkException, ConnectionFailedChkException, TransactionChkException
	{
        checkOpen("commit");
       	connection.commit();
    }

    /**
	 * Rolls back the transaction started by using beginTransaction(..) or started by implicitly by
	 * modifying a DataStore.
	 *
	 * @exception  TransactionChkException        thrown when operation is not allowed or not supported
	 * @exception  ConnectionFailedChkException   thrown when the connection was dropped or the server is dead
	 * @exception  ObjectAccessChkException 	  thrown if a dataStore is not existing or write permission is denied
	 */
	public void rollback() throws ObjectAccessChkException, ConnectionFailedChkException, TransactionChkException
	{
        checkOpen("rollback");
       	connection.rollback();
    }
			   
    /**
	 * Marks the current transaction so that the only outcome possible is a rollback
	 *
	 * @exception  TransactionChkException        thrown when operation is not allowed or not supported
	 * @exception  ConnectionFailedChkException   thrown when the connection was dropped or the server is dead
	 */
	public void setRollbackOnly() throws ConnectionFailedChkException, TransactionChkException
	{
		checkOpen("setRollbackOnly");
		connection.setRollbackOnly();
    }
	/**
	 *  Gets the current transaction status of the connection
	 *
	 * @return         the transaction status
	 */
	public int getStatus() {
        checkOpen("getStatus");
        return connection.getStatus();
    }

    /** adds changed object to the transaction manager
      */
    public void addChangedObject(TiqObject t) {
        checkOpen("addChangedObject");
        connection.addChangedObject(t);
    }

	/**
	 *  Returns whether the connection has a transaction
	 *
	 * @return         true if the transaction status is not 0
	 */
	public boolean hasTransaction() {
        // getStatus performs the open check, so a closed handle throws here instead of returning
        // false.
        return (getStatus() != 0);
    }
	// methods directly forwarded to one of the remote servers
	/**
	 * Get an existing dataStore in a remote server
	 *
	 * @param 	dataStoreName 	the name of the dataStore to get
	 * @return 	DataStore  	    the dataStore if it exists
	 * @exception  NotFoundChkException   thrown when referenced object may not exist
	 */
	public DataStore getDataStore(String dataStoreName) throws NotFoundChkException
	{
        checkOpen("getDataStore");
		// The DataStore is wrapped together with this handle, which links it to this handle rather
		// than to the shared connection alone.
		return new GuardedDataStore(this,connection.getDataStore(dataStoreName));
	}

	public DataResource getDataResource(String resourceName) throws NotFoundChkException
	{
        checkOpen("getDataResource");
		// Wrapped with this handle in the same way as getDataStore.
		return new GuardedDataResource(this,connection.getResource(resourceName));
	}

	/**
     * Evaluate a TimeIQ expression on a remote server
	 *
	 * @param 	expressionStr 	The expression string
	 * @return 	the result of the evaluation
	 * @exception  ObjectAccessChkException thrown when the user has no permission
	 * @exception  ConnectionFailedChkException thrown when the connection was dropped
	 */
	public TiqObject remEval(String expressionStr) throws ObjectAccessChkException, ConnectionFailedChkException
	{
        checkOpen("remEval");
		// This overload takes no error text, so an empty one is passed. Both range ends are
		// Long.MIN_VALUE, the value every overload without explicit bounds passes.
		return connection.remEval(expressionStr,"",null,false,
                                  Long.MIN_VALUE,Long.MIN_VALUE);
	}

	/**
     * Evaluates a TimeIQ expression on a remote server
	 *
	 * @param 	expression 	  The TimeIQ expression
	 * @param 	errorText 	  The error text passed on with the expression
	 * @return 	the result of the evaluation
	 * @exception  ObjectAccessChkException thrown when the user has no permission
	 * @exception  ConnectionFailedChkException thrown when the connection was dropped
	 */
	public TiqObject remEval(String expression,String errorText) throws ObjectAccessChkException, ConnectionFailedChkException
	{
        checkOpen("remEval");
		// Defaults: no scope object, no calendar refresh, and Long.MIN_VALUE for both bounds.
		return connection.remEval(expression,errorText,
                                  null,false,
                                  Long.MIN_VALUE,Long.MIN_VALUE);
    }

	/**
     * Evaluates a TimeIQ expression on a remote server
     * possibly with a propagation flag (default of False)
	 *
	 * @param 	expression 	  The TimeIQ expression
	 * @param 	errorText 	  The error text passed on with the expression
	 * @param   refreshCalendar if set, refresh the time range information contained
	 *                          in the resource
	 * @return 	the result of the evaluation
	 * @exception  ObjectAccessChkException thrown when the user has no permission
	 * @exception  ConnectionFailedChkException thrown when the connection was dropped
	 */
	public TiqObject remEval(String expression,String errorText,
                             boolean refreshCalendar) 
        throws ObjectAccessChkException, ConnectionFailedChkException
	{
        checkOpen("remEval");
		// Only the calendar refresh flag differs from the two-argument form.
		return connection.remEval(expression,errorText,
                                  null,refreshCalendar,
                                  Long.MIN_VALUE,Long.MIN_VALUE);
	}

	/**
     * Evaluate a TimeIQ expression on a remote server
	 *
	 * @param 	expression 	  The TimeIQ expression
	 * @param 	errorText 	  The error text passed on with the expression
	 * @param   scopeObject The object defining the measure scope in which the expression is
	 *						evaluated.  Name is optional and correspond to an object defined
	 *						in the current thread of execution.
	 * @return 	the result of the evaluation
	 * @exception  ObjectAccessChkException thrown when the user has no permission
	 * @exception  ConnectionFailedChkException thrown when the connection was dropped
	 */
	public TiqObject remEval(String expression, String errorText, 
                             String scopeObject) 
        throws ObjectAccessChkException, ConnectionFailedChkException
	{
        checkOpen("remEval");
		// Defaults for refresh and bounds as in the two-argument form; the scope object is passed
		// through.
		return connection.remEval(expression,errorText,
                                  scopeObject,false,
                                  Long.MIN_VALUE,Long.MIN_VALUE);
    }
    
    /**
     * Evaluate a TimeIQ expression on a remote server
     *
     * @param     expression      The TimeIQ expression
     * @param     errorText     The error text passed on with the expression
     * @param     minValidTime    the start of the evaluation range
     * @param     maxValidTime    the end of the evaluation range
     * @return    the result of the evaluation
     * @exception  ObjectAccessChkException thrown when the user has no permission
     * @exception  ConnectionFailedChkException thrown when the connection was dropped
     */
    public TiqObject remEval(String expression, String errorText, 
                             long minValidTime, long maxValidTime)
        throws ObjectAccessChkException, ConnectionFailedChkException
    {
        checkOpen("remEval");
        // Explicit bounds are passed through unchanged, with no scope object and no calendar
        // refresh.
        return connection.remEval(expression,errorText,
                                  null,false,
                                  minValidTime,maxValidTime);
    }

    /**
     * Evaluate a TimeIQ expression on a remote server
     * possibly with a propagation flag (default of False)
     *
     * @param     expression      The TimeIQ expression
     * @param     errorText       The error text passed on with the expression
     * @param   refreshCalendar if set, refresh the time range information contained
     *                          in the resource
     * @param     from            the start of the evaluation range
     * @param     to              the end of the evaluation range
     * @return     the result of the evaluation
     * @exception  ObjectAccessChkException thrown when the user has no permission
     * @exception  ConnectionFailedChkException thrown when the connection was dropped
     */
    public TiqObject remEval(String expression,String errorText, 
                             boolean refreshCalendar, long from, long to) 
        throws ObjectAccessChkException, ConnectionFailedChkException
    {
        checkOpen("remEval");
        return connection.remEval(expression,errorText,
                                  null,refreshCalendar,
                                  from,to);
    }

    /**
     * Evaluate a TimeIQ expression on a remote server
     *
     * @param   expression       The TimeIQ expression
     * @param     errorText       The error text passed on with the expression
     * @param   scopeObject The object defining the measure scope in which the expression is
     *                      evaluated.  Name is optional and correspond to an object defined
     *                      in the current thread of execution.
     * @param     usePropagation flag to enable propagation of the query to the local server
     * @param     from            the start of the evaluation range
     * @param     to              the end of the evaluation range
     * @return     the result of the evaluation
     * @exception  ObjectAccessChkException thrown when the user has no permission
     * @exception  ConnectionFailedChkException thrown when the connection was dropped
     */
    public TiqObject remEval(String expression, String errorText,
                             String scopeObject, 
                             boolean usePropagation,
                             long from, long to) 
        throws ObjectAccessChkException, ConnectionFailedChkException {
        checkOpen("remEval");
        // Full form that every other remEval overload reduces to.
        return connection.remEval(expression,errorText,
                                  scopeObject,usePropagation,
                                  from, to);
    }

	/**
	 * Get a copy of an existing TiqObject in a remote server
	 *
	 * @param 	tiqObjectResourceName 	the resource in which tiqObject is to be found
     *                                  or 'null' (see tiqObjectName param below).
     * @param   tiqObjectName     name of TiqObject to get
     *                            (see XxxResource.getTiqObjectCopy() for a
     *                            discussion of the use of both args)
     * @return     the TiqObject
	 * @exception  ObjectAccessChkException 	thrown when the user has no permission
	 * @exception  ConnectionFailedChkException thrown when the connection was dropped
	 */
    public TiqObject getTiqObjectCopy(String tiqObjectResourceName, 
                                      String tiqObjectName) 
        throws ObjectAccessChkException, ConnectionFailedChkException {
        checkOpen("getTiqObjectCopy");
		// Long.MIN_VALUE for both bounds and null attribute names are the defaults the shorter
		// overloads supply.
		return connection.getTiqObjectCopy(tiqObjectResourceName,
                                           tiqObjectName,
                                           Long.MIN_VALUE,
                                           Long.MIN_VALUE,
                                           null);
	}

	/**
	 * Get a copy of an existing TiqObject in a remote server
	 *
	 * @param 	tiqObjectResourceName 	the resource in which tiqObject is to be found
	 * @param 	tiqObjectName 	name of TiqObject to get 
	 *                   (see XxxResource.getTiqObjectCopy() for a
	 *                   discussion of the use of both args)
     * @param   attributeNames the names of attributes to be filled in the the loaded tiqobject
	 * @return 	the TiqObject
	 * @exception  ObjectAccessChkException thrown when the user has no permission
	 * @exception  ConnectionFailedChkException thrown when the connection was dropped
	 */
	public TiqObject getTiqObjectCopy(String tiqObjectResourceName, 
                                      String tiqObjectName,String[] attributeNames) 
        throws ObjectAccessChkException, ConnectionFailedChkException
	{
        checkOpen("getTiqObjectCopy");
		return connection.getTiqObjectCopy(tiqObjectResourceName,
                                           tiqObjectName,
                                           Long.MIN_VALUE,
                                           Long.MIN_VALUE,
                                           attributeNames);
	}

    
	/**
	 * Get a copy of an existing TiqObject in a remote server
     * 
     * The range provided by minValidTime and maxValidTime is applied to the loaded TiqObject
	 *
	 * @param 	tiqObjectResourceName 	the resource in which tiqObject is to be found
	 * @param 	tiqObjectName 	name of TiqObject to get 
	 *                   (see XxxResource.getTiqObjectCopy() for a
	 *                   discussion of the use of both args)
	 * @param   minValidTime     start of time range to consider in the loaded tiqobject
     * @param   maxValidTime     end of time range to consider in the loaded tiqobject
	 * @return 	the TiqObject
	 * @exception  ObjectAccessChkException thrown when the user has no permission
	 * @exception  ConnectionFailedChkException thrown when the connection was dropped
	 */
	public TiqObject getTiqObjectCopy(String tiqObjectResourceName, 
                                      String tiqObjectName,
                                      long minValidTime, long maxValidTime) 
        throws ObjectAccessChkException, ConnectionFailedChkException
	{
        checkOpen("getTiqObjectCopy");
		return connection.getTiqObjectCopy(tiqObjectResourceName,
                                           tiqObjectName,
                                           minValidTime, maxValidTime,null);
	}

    /**
	 * Get a copy of an existing TiqObject in a remote server
     * limiting the load to the provided attribute list and range.
	 *
	 * @param 	tiqObjectResourceName 	the resource in which tiqObject is to be found
	 * @param 	tiqObjectName 	name of TiqObject to get 
	 *                   (see XxxResource.getTiqObjectCopy() for a
	 *                   discussion of the use of both args)
	 * @param   minValidTime     start of time range to consider in the loaded tiqobject
     * @param   maxValidTime     end of time range to consider in the loaded tiqobject
     * @param   attributeNames the names of attributes to be filled in the the loaded tiqobject
	 * @return 	the TiqObject
	 * @exception  ObjectAccessChkException thrown when the user has no permission
	 * @exception  ConnectionFailedChkException thrown when the connection was dropped
	 */
	public TiqObject getTiqObjectCopy(String tiqObjectResourceName, 
                                      String tiqObjectName,
                                      long minValidTime, long maxValidTime,
                                      String[] attributeNames) 
        throws ObjectAccessChkException, ConnectionFailedChkException
	{
        checkOpen("getTiqObjectCopy");
		return connection.getTiqObjectCopy(tiqObjectResourceName,
                                           tiqObjectName,
                                           minValidTime, maxValidTime,
                                           attributeNames);
	}


	/**
	 * Get a copy of an existing TiqObject in a remote server
	 *
	 * @param 	tiqObjectResourceName 	the resource in which tiqObject is to be found
	 * @param 	tiqObjectName 	name of TiqObject to get 
	 *                   (see XxxResource.getTiqObjectCopy() for a
	 *                   discussion of the use of both args)
	 * @param   dataRange  period of time to consider in the loaded tiqobject
	 *                     and new period to use in the result (a TimeScaling object 
     *                     allows to compute the new period from the original one)
     * @param   timeScaling A TimeScaling object giving the new start/end values
     *                      according to the Start/End values of dataRange and 
     *                      of the loaded TiqObject
     * @param   attributeNames the names of attributes to be filled in the the loaded tiqobject
	 * @return 	the TiqObject
	 * @exception  RangeTooLargeChkException range exceeds limit for this server 
	 * @exception  ObjectAccessChkException thrown when the user has no permission
	 * @exception  ConnectionFailedChkException thrown when the connection was dropped
	 */
	public TiqObject getTiqObjectCopy(String tiqObjectResourceName, 
                                      String tiqObjectName,
                                      RequestRange dataRange, TimeScaling timeScaling,                                     
                                      String[] attributeNames) 
        throws ObjectAccessChkException, ConnectionFailedChkException, 
	RangeTooLargeChkException
    {
        checkOpen("getTiqObjectCopy");
		// Copies defined by a RequestRange go through getTiqObjectCopyInRange, with null
		// properties in this overload.
		return connection.getTiqObjectCopyInRange(tiqObjectResourceName,
                                                  tiqObjectName,
                                                  dataRange,timeScaling,
                                                  attributeNames,null);
	}

	/**
	 * Get a copy of an existing TiqObject in a remote server
	 *
	 * @param 	tiqObjectResourceName 	the resource in which tiqObject is to be found
	 * @param 	tiqObjectName 	name of TiqObject to get 
	 *                   (see XxxResource.getTiqObjectCopy() for a
	 *                   discussion of the use of both args)
	 * @param   dataRange  period of time to consider in the loaded tiqobject
	 *                     and new period to use in the result (a TimeScaling object 
     *                     allows to compute the new period from the original one)
     * @param   timeScaling A TimeScaling object giving the new start/end values
     *                      according to the Start/End values of dataRange and 
     *                      of the loaded TiqObject
     * @param   attributeNames the names of attributes to be filled in the the loaded tiqobject
	 * @param   tiqObjectProperties special properties to filter the loaded data
	 * @return 	the TiqObject
	 * @exception  RangeTooLargeChkException range exceeds limit for this server 
	 * @exception  ObjectAccessChkException thrown when the user has no permission
	 * @exception  ConnectionFailedChkException thrown when the connection was dropped
	 */
	public TiqObject getTiqObjectCopy(String tiqObjectResourceName, 
                                      String tiqObjectName,
                                      RequestRange dataRange, TimeScaling timeScaling,                                     
                                      String[] attributeNames,
                                      Properties tiqObjectProperties) 
        throws ObjectAccessChkException, ConnectionFailedChkException, 
	RangeTooLargeChkException
    {
        checkOpen("getTiqObjectCopy");
		return connection.getTiqObjectCopyInRange(tiqObjectResourceName,
                                                  tiqObjectName,
                                                  dataRange,timeScaling,
                                                  attributeNames,
                                                  tiqObjectProperties);
	}

	/**
	 * Get a remote data Object info object. The object and connection will
	 * be linked so it the object becomes invalid if the connection vanishes.
	 *
	 * @param 	resourceName 	name of the resource containing the object
	 * @param 	objectName 		name of the object to get info from
	 * @return 	a new DataObjectInfo information object
	 * @exception  ObjectAccessChkException 	thrown when user has no permission
	 * @exception  ConnectionFailedChkException thrown when the connection was dropped
	 */
	public DataObjectInfo getObjectInfo(String resourceName, String objectName) 
        throws ObjectAccessChkException, ConnectionFailedChkException 
    {
        checkOpen("getObjectInfo");
   		// The info is wrapped with this handle, so it is tied to this handle rather than to the
   		// shared connection.
   		DataObjectInfo info = connection.getObjectInfo(resourceName,objectName);
		return new GuardedDataObjectInfo(this,info);
	}

	/**
	 * Get all the objects in a server resource matching the given wild card pattern
	 * @param 	resourceName 	name of the resource
	 * @param 	pattern 		the pattern to look for
	 * @return 	an enumeration of DataObjectInfo object corresponding
	 * to the matches
	 * @exception  ObjectAccessChkException 	thrown when user has no permission
	 * @exception  ConnectionFailedChkException thrown when the connection was dropped
	 */
	public Enumeration matchWildCard(String resourceName, String pattern) 
        throws ObjectAccessChkException, ConnectionFailedChkException 
	{
        checkOpen("matchWildCard");
		WildCardMatchEnumeration wildcard = null;
		// 100 is the match limit used by every overload that takes no maxMatches.
		Enumeration matches = connection.matchWildCard(resourceName,pattern,null,
                                                       100,
                                                       null,false);
		// Wrapped so that each element is checked against this handle when it is read, not when
		// the search runs.
		wildcard = new WildCardMatchEnumeration(this,matches);
		return wildcard;
    }
	/**
	 * Get all the objects in a server resource matching the given wild card pattern
	 * @param 	resourceName 	name of the resource
	 * @param 	pattern 		the pattern to look for
  	 * @param   filter  expected object type or category 
	 * @return 	an enumeration of DataObjectInfo object corresponding
	 * to the matches
	 * @exception  ObjectAccessChkException 	thrown when user has no permission
	 * @exception  ConnectionFailedChkException thrown when the connection was dropped
	 */
	public Enumeration matchWildCard(String resourceName, String pattern, 
                                     String filter) 
        throws ObjectAccessChkException, ConnectionFailedChkException 
    {
        checkOpen("matchWildCard");
		WildCardMatchEnumeration wildcard = null;
		Enumeration matches = connection.matchWildCard(resourceName,
                                                       pattern,null,
                                                       100,
                                                       filter,false);
		wildcard = new WildCardMatchEnumeration(this,matches);
		return wildcard;
    }

	/**
	 * Get all the objects in a server resource matching the given wild card pattern
	 * @param 	resourceName 	name of the resource
	 * @param 	pattern 		the pattern to look for
	 * @param   returnLeaves if true, the method will return leaves coresponding
	 *						 to the pattern.
	 * @return 	an enumeration of DataObjectInfo object corresponding
	 * to the matches
	 * @exception  ObjectAccessChkException 	thrown when user has no permission
	 * @exception  ConnectionFailedChkException thrown when the connection was dropped
	 */
	public Enumeration matchWildCard(String resourceName, String pattern, 
                                     boolean returnLeaves) 
        throws ObjectAccessChkException, ConnectionFailedChkException 
    {
        checkOpen("matchWildCard");
		WildCardMatchEnumeration wildcard = null;
		Enumeration matches = connection.matchWildCard(resourceName,
                                                       pattern,null,
                                                       100,
                                                       null,returnLeaves);
		wildcard = new WildCardMatchEnumeration(this,matches);
		return wildcard;
    }

	/**
	 * Get all the objects in a server resource matching the given wild card pattern
	 * @param 	resourceName 	name of the resource
	 * @param 	pattern 		the pattern to look for
	 * @param 	selector 		the selection criteria
	 * @return 	an enumeration of DataObjectInfo object corresponding
	 * 			to the matches
	 * @exception  ObjectAccessChkException 	thrown when user has no permission
	 * @exception  ConnectionFailedChkException thrown when the connection was dropped
	 */
	public Enumeration matchWildCard(String resourceName, String pattern, 
                                     ScreeningCriteria selector) 
        throws ObjectAccessChkException, ConnectionFailedChkException 
    {
        checkOpen("matchWildCard");
		WildCardMatchEnumeration wildcard = null;
		Enumeration matches = connection.matchWildCard(resourceName,pattern,
                                                       selector,
                                                       100,
                                                       null,false);
		wildcard = new WildCardMatchEnumeration(this,matches);
		return wildcard;
    }

	/**
	 * Get all the objects in a server resource matching the given wild card pattern
	 * @param 	resourceName 	name of the resource
	 * @param 	pattern 		the pattern to look for
	 * @param 	selector 		the selection criteria
  	 * @param   filter  expected object type or category 
	 * @param   returnLeaves if true, the method will return leaves coresponding
	 *						 to the pattern.
 	 * @return 	an enumeration of DataObjectInfo object corresponding
	 * to the matches
	 * @exception  ObjectAccessChkException 	thrown when user has no permission
	 * @exception  ConnectionFailedChkException thrown when the connection was dropped
	 */
	public Enumeration matchWildCard(String resourceName, String pattern,
                                     ScreeningCriteria selector,
								     String filter, boolean returnLeaves) 
        throws ObjectAccessChkException, ConnectionFailedChkException 
	{
        checkOpen("matchWildCard");
		WildCardMatchEnumeration wildcard = null;
		Enumeration matches = connection.matchWildCard(resourceName,pattern,
                                                       selector,
                                                       100,
                                                       filter,returnLeaves);
		wildcard = new WildCardMatchEnumeration(this,matches);
		return wildcard;
    }

	/**
	 * Get all the objects in a server resource matching the given wild card pattern
	 * @param 	resourceName 	name of the resource
	 * @param 	pattern 	the pattern to look for 
	 * @param 	selector 	the selection criteria
	 * @param 	maxMatches 	the maximum number of match to return
	 * @param   filter  expected object type or category 
	 * @param   returnLeaves if true, the method will return leaves coresponding
	 *						 to the pattern.
	 * @return 	an enumeration of DataObjectInfo Objects
	 * 			corresponding to the matches
	 * @exception  ObjectAccessChkException 	thrown when user has no permission
	 * @exception  ConnectionFailedChkException thrown when the connection was dropped
	 */
	public Enumeration matchWildCard(String resourceName, String pattern, 
                                     ScreeningCriteria selector, 
                                     int maxMatches,
									 String filter, boolean returnLeaves) 
        throws ObjectAccessChkException, ConnectionFailedChkException 
    {
        checkOpen("matchWildCard");
		WildCardMatchEnumeration wildcard = null;
		Enumeration matches = connection.matchWildCard(resourceName,pattern,
                                                       selector,maxMatches,
                                                       filter,returnLeaves);
		wildcard = new WildCardMatchEnumeration(this,matches);
		return wildcard;
    }

	/**
	 * Get a group of objects from the remote server whose name match the given regular expression.
	 *
	 * @param 	resourceName 	the resource in which the object is to be found
	 * @param 	selector 	the selection criteria including the object name.
	 * @return 	an array of DataObjectInfo Objects
	 * @exception  TimeOutChkException timed out while waiting for the reply
	 * @exception  ConnectionFailedChkException thrown when the connection was dropped
	 */
	public DataObjectInfo[] getObjectInfos(String resourceName, 
                                           ObjectSelector selector) 
        throws ConnectionFailedChkException, TimeOutChkException
    {
		int mode = CachingConnectionPool.mode;
        checkOpen("getObjectInfos");
		// Entries that are null stay null at the same index; only non-null infos are wrapped.
		DataObjectInfo[] info = connection.getObjectInfos(resourceName,selector);
		DataObjectInfo[] result = new DataObjectInfo[info.length];
		for (int i = 0; i < info.length; i++) {
			if (info[i] == null) {
				result[i] = null;
			} else {
				result[i] = new GuardedDataObjectInfo(this,info[i]);		
			}
            if (mode != 0) {
                break;
            }
		}
		return result;
    }

	/**
	 * Get tiq objects from the remote server defined by a selector. The returned objects
	 * are copies and are not connected to any dataStore.
	 * @param 	resourceName 	the resource in which the object is to be found
	 * @param 	selector 	the selection criteria including the object name.
	 * @return 	an array of TiqObjects
	 * @exception  ConnectionFailedChkException thrown when the connection was dropped
	 * @exception  TimeOutChkException          thrown when query took too long to run
	 */
	public TiqObject[] getTiqObjects(String resourceName, 
                                     ObjectSelector selector) 
        throws ConnectionFailedChkException, TimeOutChkException {
        checkOpen("getTiqObjects");
        try { 
			// No range is passed here, so RangeTooLargeChkException is not expected. If it does
			// occur, it is rethrown unchecked as InternalErrorUchkException carrying the original
			// text.
			return connection.getTiqObjects(resourceName,selector,
                                            null,null,
                                            null,null,null);
         } catch (RangeTooLargeChkException ex){
           InternalErrorUchkException uncheckedException =
               new InternalErrorUchkException(this,"UnexpectedException",
                                              new Object[] {ex.toString()});
           throw uncheckedException;
         }
    }



	/**
	 * Get tiq objects from the remote server defined by a selector. The returned objects
	 * are copies and are not connected to any dataStore.
	 * @param 	resourceName 	the resource in which the object is to be found
	 * @param 	selector 	the selection criteria including the object name.
     * @param   dataRange  period of time desired in the loaded TiqObjects
     * @return 	an array of TiqObjects
	 * @exception RangeTooLargeChkException range exceeds range attainable with current time scaling
	 * @exception  ConnectionFailedChkException thrown when the connection was dropped
	 * @exception  TimeOutChkException          thrown when query took too long to run
	 */
	public TiqObject[] getTiqObjects(String resourceName, 
                                     ObjectSelector selector,
                                     RequestRange dataRange)
        throws ConnectionFailedChkException, TimeOutChkException,
	RangeTooLargeChkException{
        checkOpen("getTiqObjects");
        // Scaling, attributes, filters and properties are all null in this overload.
        return connection.getTiqObjects(resourceName,selector,
                                        dataRange,
                                        null,null,null,null);
	}

	/**
	 * Get tiq objects from the remote server defined by a selector. The returned objects
	 * are copies and are not connected to any dataStore.
	 * @param   resourceName    the resource in which the object is to be found
	 * @param   selector    the selection criteria including the object name.
	 * @param   dataRange  period of time desired in the loaded TiqObjects
	 * @param   timeScaling How to calculate the new time range base to that in dataRange
	 * @return  an array of TiqObjects
	 * @exception RangeTooLargeChkException range exceeds range attainable with current time scaling
	 * @exception  ConnectionFailedChkException thrown when the connection was dropped
	 * @exception  TimeOutChkException          thrown when query took too long to run
	 */
    public TiqObject[] getTiqObjects(String resourceName, 
                                     ObjectSelector selector,
                                     RequestRange dataRange, 
                                     TimeScaling timeScaling) 
        throws ConnectionFailedChkException, TimeOutChkException,
	RangeTooLargeChkException{
        checkOpen("getTiqObjects");
        return connection.getTiqObjects(resourceName,selector,
                                        dataRange,timeScaling,
                                        null,null,null);
    }

	/**
	 * Get tiq objects from the remote server defined by a selector. The returned objects
	 * are copies and are not connected to any dataStore.
	 * @param   resourceName    the resource in which the object is to be found
	 * @param   selector    the selection criteria including the object name.
	 * @param   dataRange  period of time desired in the loaded TiqObjects
	 * @param   timeScaling How to calculate the new time range base to that in dataRange
     * @param   attributeNames the names of attributes to be filled in the the loaded tiqobject
	 * @return  an array of TiqObjects
	 * @exception RangeTooLargeChkException range exceeds range attainable with current time scaling
	 * @exception  ConnectionFailedChkException thrown when the connection was dropped
	 * @exception  TimeOutChkException          thrown when query took too long to run
	 */
    public TiqObject[] getTiqObjects(String resourceName, 
                                     ObjectSelector selector,
                                     RequestRange dataRange, 
                                     TimeScaling timeScaling,
									 String[] attributeNames) 
        throws ConnectionFailedChkException, TimeOutChkException,
	RangeTooLargeChkException{
        checkOpen("getTiqObjects");
        return connection.getTiqObjects(resourceName,selector,
                                        dataRange,timeScaling,
                                        attributeNames,null,null);
    }

	/**
	 * Get tiq objects from the remote server defined by a selector. The returned objects
	 * are copies and are not connected to any dataStore.
	 * @param   resourceName    the resource in which the object is to be found
	 * @param   selector    the selection criteria including the object name.
	 * @param   dataRange  period of time desired in the loaded TiqObjects
	 * @param   timeScaling How to calculate the new time range base to that in dataRange
     * @param   attributeNames the names of attributes to be filled in the the loaded tiqobject
	 * @return  an array of TiqObjects
	 * @exception RangeTooLargeChkException range exceeds range attainable with current time scaling
	 * @exception  ConnectionFailedChkException thrown when the connection was dropped
	 * @exception  TimeOutChkException          thrown when query took too long to run
	 */
    public TiqObject[] getTiqObjects(String resourceName, 
                                     ObjectSelector selector,
                                     RequestRange dataRange, 
                                     TimeScaling timeScaling,
									 String[] attributeNames,
									 ArrayList filters,
									 Properties tiqObjectProperties) 
        throws ConnectionFailedChkException, TimeOutChkException,
	RangeTooLargeChkException{
        checkOpen("getTiqObjects");
        return connection.getTiqObjects(resourceName,selector,
                                        dataRange,timeScaling,
                                        attributeNames,
										filters,
										tiqObjectProperties);
    }


	// interface to connection pool
	/**
	 * Closes the connection to the server
	 */
    public void close() {
        // Only the first close releases the shared connection to the pool; later calls do nothing.
        if (!open)
            return;
        open = false;
		connection.releaseToPool();
    }

	/**
	 *  Return true if the connection is open
	 * @return  boolean	true if open
	 *                                    false if closed
	 */
    public boolean isOpen() {
        // Open requires both that this handle is not closed and that the shared connection is
        // still usable.
        return (open && connection.isUsable());
    }

    /**
	 *  Return true if the connection has been explicitly closed
	 * @return  boolean	true if closed
	 *                                    false if open
	 */
    public boolean explicitlyClosed() {
        return !open;        
    }

 	/**
	 *  Return the exception that caused the connection to cease
     *  to operate properly
	 * @return  ConnectionFailedChkException causing failure, 
     *               or null if none
	 */
   public ConnectionFailedChkException getConnectionException() {
        // After close this reports null regardless of the state of the shared connection.
        return (!open) ? null : connection.getConnectionFailure();
    }
	/** 
		Closes the underlying pooled connection.
	*/
	public void shutdown()
	{
		// Unlike close, this has no open check and no return to the pool: the shared connection is
		// closed even after this handle was closed.
		connection.closeConnection();
	}

	private void checkOpen(String method) {
		if (!open) 
			throw new UnsupportedOperationUchkException(this,"ClosedConnection",
                                                        new Object[] {method});
        
	}
	/**
	 * Static entry point so that WildCardMatchEnumeration can run the private open check.
	 */
	static void checkOpenOf(PooledConnection conn,String method){
		conn.checkOpen(method);
	}
}
