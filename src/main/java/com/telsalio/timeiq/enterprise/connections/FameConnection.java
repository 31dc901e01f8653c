package com.telsalio.timeiq.enterprise.connections;

import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqObject;
import com.telsalio.timeiq.dates.RangeTooLargeChkException;
import com.telsalio.timeiq.dates.RequestRange;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.DataObjectInfo;
import com.telsalio.timeiq.persistence.DataResource;
import com.telsalio.timeiq.persistence.DataStore;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;
import com.telsalio.timeiq.persistence.ObjectSelector;
import com.telsalio.timeiq.persistence.ScreeningCriteria;
import com.telsalio.timeiq.persistence.TimeOutChkException;
import com.telsalio.timeiq.persistence.Transactable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

/**
 * This interface defines the connection methods that are required to retrieve data from a Fame resource.
 *
 * @see CachingConnection
 *
 */
public interface FameConnection extends Transactable {
	/**
	 * Get a list of resource names (Fame repositories) from the list of available Fame resources.
	 *
	 * @return an Enumeration over objects of type String where each object is the name of a compatible resource
	 *
	 */
	public Enumeration getResourceList() throws ConnectionFailedChkException;

	/**
	 * Get a list of dataStores available through the connection.
	 *
	 * @return an Enumeration over objects of type String where each object is a dataStore name
	 */
	public Enumeration getDataStoreList() throws ConnectionFailedChkException;

	/**
	 * Get a list of writable dataStores available through the connection.
	 *
	 * @return an Enumeration over objects of type String where each object is a dataStore name
	 */
	public Enumeration getWritableDataStoreList() throws ConnectionFailedChkException;

	/**
	 * Determine if remEval is supported.
	 */
	boolean supportsRemEval() throws ConnectionFailedChkException;

	/**
	 * Determine if remEval is allowed.
	 */
	boolean allowsRemEval() throws ConnectionFailedChkException;

	/**
	 * Evaluate an expression on the server and return a <code>TiqObject</code> result.
	 *
	 * @param exp the String expression to evaluate
	 * @return the result of the evaluation
	 *
	 */
	public TiqObject remEval(String exp) throws ObjectAccessChkException, ConnectionFailedChkException;

	/**
	 * Evaluate an expression on the server and return a <code>TiqObject</code> result.
	 *
	 * @param exp          the String expression to evaluate
	 * @param tiqResources the resources whose symbols are visible to the expression
	 * @return the result of the evaluation
	 *
	 */
	public TiqObject remEval(String exp, String tiqResources) throws ObjectAccessChkException, ConnectionFailedChkException;

	/**
	 * Evaluate an expression on the server and return a <code>TiqObject</code> result.
	 *
	 * @param expression      the String expression to evaluate
	 * @param resources       the resources whose symbols are visible to the expression
	 * @param includeFormulas whether formulas are included in the result
	 * @return the result of the evaluation
	 *
	 */
	public TiqObject remEval(String expression, String resources, boolean includeFormulas) throws ObjectAccessChkException, ConnectionFailedChkException;

	/**
	 * Evaluate an expression on the server and return a <code>TiqObject</code> result.
	 *
	 * @param exp          the String expression to evaluate
	 * @param tiqResources the resources whose symbols are visible to the expression
	 * @param dataStores   the dataStore names
	 * @return the result of the evaluation
	 *
	 */
	public TiqObject remEval(String exp, String tiqResources, String dataStores) throws ObjectAccessChkException, ConnectionFailedChkException;

	/**
	 * Evaluate an expression on the server and return a <code>TiqObject</code> result.
	 *
	 * @param expression      the String expression to evaluate
	 * @param resources       the resources whose symbols are visible to the expression
	 * @param includeFormulas whether formulas are included in the result
	 * @param startTime       the starting date
	 * @param endTime         the ending date
	 * @return the result of the evaluation
	 *
	 */
	public TiqObject remEval(String expression, String resources, boolean includeFormulas, long startTime, long endTime)
			throws ObjectAccessChkException, ConnectionFailedChkException;

	/**
	 * Evaluate an expression on the server and return a <code>TiqObject</code> result.
	 *
	 * @param expression the String expression to evaluate
	 * @param resources  the resources whose symbols are visible to the expression
	 * @param startTime  the starting date
	 * @param endTime    the ending date
	 * @return the result of the evaluation
	 *
	 */
	public TiqObject remEval(String expression, String resources, long startTime, long endTime) throws ObjectAccessChkException, ConnectionFailedChkException;

	/**
	 * Evaluate an expression on the server and return a <code>TiqObject</code> result.
	 *
	 * @param expression      the String expression to evaluate
	 * @param tiqResources    the resources whose symbols are visible to the expression
	 * @param dataStores      the dataStore names
	 * @param includeFormulas whether formulas are included in the result
	 * @param startTime       the starting date
	 * @param endTime         the ending date
	 * @return the result of the evaluation
	 *
	 */
	public TiqObject remEval(String expression, String tiqResources, String dataStores, boolean includeFormulas, long startTime, long endTime)
			throws ObjectAccessChkException, ConnectionFailedChkException;

	/**
	 * Get a copy of the specified TIQ object.
	 *
	 * @param resources the resources to search
	 * @param name      the name of the object
	 * @return a copy of the object
	 *
	 */
	public TiqObject getTiqObjectCopy(String resources, String name) throws ObjectAccessChkException, ConnectionFailedChkException;

	/**
	 * Get a copy of the specified TIQ object.
	 *
	 * @param resources   the resources to search
	 * @param name        the name of the object
	 * @param expressions additional expressions for the result
	 * @return a copy of the object
	 *
	 */
	public TiqObject getTiqObjectCopy(String resources, String name, String[] expressions) throws ObjectAccessChkException, ConnectionFailedChkException;

	/**
	 * Get a copy of the specified TIQ object.
	 *
	 * @param resources the resources to search
	 * @param name      the name of the object
	 * @param startTime the starting date
	 * @param endTime   the ending date
	 * @return a copy of the object
	 *
	 */
	public TiqObject getTiqObjectCopy(String resources, String name, long startTime, long endTime) throws ObjectAccessChkException, ConnectionFailedChkException;

	/**
	 * Get a copy of the specified TIQ object.
	 *
	 * @param resources   the resources to search
	 * @param name        the name of the object
	 * @param startTime   the starting date
	 * @param endTime     the ending date
	 * @param expressions additional expressions for the result
	 * @return a copy of the object
	 *
	 */
	public TiqObject getTiqObjectCopy(String resources, String name, long startTime, long endTime, String[] expressions)
			throws ObjectAccessChkException, ConnectionFailedChkException;

	/**
	 * Get a copy of the specified TIQ object.
	 *
	 * @param resources   the resources to search
	 * @param name        the name of the object
	 * @param range       a RequestRange object that specifies the time scope of the data requested.
	 * @param timeScaling the time scaling
	 * @param options     the options
	 * @return a copy of the object
	 *
	 */
	public TiqObject getTiqObjectCopy(String resources, String name, RequestRange range, TimeScaling timeScaling, String[] options)
			throws ObjectAccessChkException, ConnectionFailedChkException, RangeTooLargeChkException;

	/**
	 * Get a copy of the specified TIQ object.
	 *
	 * @param resources   the resources to search
	 * @param name        the name of the object
	 * @param range       a RequestRange object that specifies the time scope of the data requested.
	 * @param timeScaling the time scaling
	 * @param options     the options
	 * @param req         request properties
	 * @return a copy of the object
	 *
	 */
	public TiqObject getTiqObjectCopy(String resources, String name, RequestRange range, TimeScaling timeScaling, String[] options, Properties req)
			throws ObjectAccessChkException, ConnectionFailedChkException, RangeTooLargeChkException;

	/**
	 * Get the metadata of the specified object.
	 *
	 * @param resources the resources to search
	 * @param name      the name of the object
	 * @return the metadata about this object
	 *
	 */
	public DataObjectInfo getObjectInfo(String resources, String name) throws ObjectAccessChkException, ConnectionFailedChkException;

	/**
	 * Get the names of the symbols matching the wildcard pattern.
	 *
	 * @param resources  the resources to search
	 * @param expessions the name matching pattern
	 * @return an Enumeration of matching names
	 *
	 */
	public Enumeration matchWildCard(String resources, String expessions) throws ObjectAccessChkException, ConnectionFailedChkException;

	/**
	 * Get the names of the symbols matching the wildcard pattern.
	 *
	 * @param resources  the resources to search
	 * @param expessions the name matching pattern
	 * @param dataStore  the dataStore to search
	 * @return an Enumeration of matching names
	 */
	public Enumeration matchWildCard(String resources, String expessions, String dataStore) throws ObjectAccessChkException, ConnectionFailedChkException;

	/**
	 * Overload that takes a boolean flag where other overloads take a dataStore name; it throws
	 * the same checked exceptions as the other matchWildCard methods.
	 */
	public Enumeration matchWildCard(String resources, String namePatterns, boolean argument) throws ObjectAccessChkException, ConnectionFailedChkException;

	/**
	 * Get the names of symbols that match the wildcard pattern.
	 *
	 * @param resources    the resources to search
	 * @param namePatterns the name matching pattern
	 * @param criteria     restrictions imposed on this match.
	 * @return an Enumeration of the names that matched this wildcard pattern
	 *
	 */
	public Enumeration matchWildCard(String resources, String namePatterns, ScreeningCriteria criteria) throws ObjectAccessChkException, ConnectionFailedChkException;

	/**
	 * Get the names of symbols that match the wildcard pattern.
	 *
	 * @param resources    the resources to search
	 * @param namePatterns the name matching pattern
	 * @param criteria     restrictions imposed on this match.
	 * @param dataStore    the dataStore to search
	 * @return an Enumeration of matching names
	 *
	 */
	public Enumeration matchWildCard(String resources, String namePatterns, ScreeningCriteria criteria, String dataStore, boolean argument)
			throws ObjectAccessChkException, ConnectionFailedChkException;

	/**
	 * Get the names of symbols that match the wildcard pattern.
	 *
	 * @param resources    the resources to search
	 * @param namePatterns the name matching pattern
	 * @param criteria     restrictions imposed on this match.
	 * @return an Enumeration of matching names
	 */
	public Enumeration matchWildCard(String resources, String namePatterns, ScreeningCriteria criteria, int frequency, String type, boolean print)
			throws ObjectAccessChkException, ConnectionFailedChkException;

	/**
	 * Get the metadata of the objects matching the selection criteria.
	 *
	 * @param resources the resources to search
	 * @param criteria  the object selection criteria
	 * @return the metadata of the matching objects.
	 *
	 */
	public DataObjectInfo[] getObjectInfos(String resources, ObjectSelector criteria) throws ConnectionFailedChkException, TimeOutChkException;

	/**
	 * Get the objects matching the selection criteria.
	 *
	 * @param resources the resources to search
	 * @param criteria  the object selection criteria
	 * @return an array of all the matching objects
	 */
	public TiqObject[] getTiqObjects(String resources, ObjectSelector criteria) throws ConnectionFailedChkException, TimeOutChkException;

	/**
	 * Get the objects matching the selection criteria.
	 *
	 * @param resources    the resources to search
	 * @param criteria     the object selection criteria
	 * @param requestRange which periods are returned
	 * @return an array of all the matching objects
	 */
	public TiqObject[] getTiqObjects(String resources, ObjectSelector criteria, RequestRange requestRange) throws ConnectionFailedChkException, TimeOutChkException, RangeTooLargeChkException;

	/**
	 * Get the objects matching the selection criteria.
	 *
	 * @param resources    the resources to search
	 * @param criteria     the object selection criteria
	 * @param requestRange which periods are returned
	 * @param unit         the time scaling
	 * @return an array of all the matching objects
	 *
	 */
	public TiqObject[] getTiqObjects(String resources, ObjectSelector criteria, RequestRange requestRange, TimeScaling unit)
			throws ConnectionFailedChkException, TimeOutChkException, RangeTooLargeChkException;

	/**
	 * Get the objects matching the selection criteria.
	 *
	 * @param resources        the resources to search
	 * @param criteria         the object selection criteria
	 * @param requestRange     which periods are returned
	 * @param stepSize         the time scaling
	 * @param returnAttributes the attributes to return
	 * @return an array of all the matching objects
	 */
	public TiqObject[] getTiqObjects(String resources, ObjectSelector criteria, RequestRange requestRange, TimeScaling stepSize, String[] returnAttributes)
			throws ConnectionFailedChkException, TimeOutChkException, RangeTooLargeChkException;

	/**
	 * Get the objects matching the selection criteria.
	 *
	 * @param resources    the resources to search
	 * @param criteria     the object selection criteria
	 * @param requestRange which periods are returned
	 * @return an array of all the matching objects
	 *
	 */
	public TiqObject[] getTiqObjects(String resources, ObjectSelector criteria, RequestRange requestRange, TimeScaling dateFormat, String[] evaluationRequests,
			ArrayList annotationsAllowed, Properties readTimeout) throws ConnectionFailedChkException, TimeOutChkException, RangeTooLargeChkException;

	/**
	 * Retrieve a DataResource.
	 *
	 * @param resourceName the name of the DataResource to be retrieved
	 * @return the DataResource
	 */
	DataResource getDataResource(String resourceName) throws ConnectionFailedChkException, ObjectAccessChkException;

	/**
	 * Retrieve a DataStore.
	 *
	 * @param dataStoreName the name of DataStore to be retrieved
	 * @return the DataStore
	 *
	 */
	public DataStore getDataStore(String dataStoreName) throws ConnectionFailedChkException, ObjectAccessChkException;

	/**
	 * Close this connection.
	 */
	void close();

	/**
	 * Is the connection open?
	 *
	 * @return true if the connection is open; false otherwise.
	 */
	boolean isOpen();

	/**
	 * Was it explicitly closed?
	 *
	 * @return true if the connection was closed explicitly
	 */
	boolean explicitlyClosed();

	/**
	 * Get the connection exception or null
	 *
	 * @return the connection exception, or null
	 */
	ConnectionFailedChkException getConnectionException();

}
