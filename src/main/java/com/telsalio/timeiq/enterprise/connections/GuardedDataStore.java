package com.telsalio.timeiq.enterprise.connections;

import com.telsalio.timeiq.Namelist;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqObject;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.UnsupportedOperationUchkException;
import com.telsalio.timeiq.data.Attribute;
import com.telsalio.timeiq.data.AttributeMap;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.data.TiqValue;
import com.telsalio.timeiq.dates.IndexValues;
import com.telsalio.timeiq.dates.RangeTooLargeChkException;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.RequestRange;
import com.telsalio.timeiq.dates.TiqDate;
import com.telsalio.timeiq.messages.MessageCenter;
import com.telsalio.timeiq.messages.Messenger;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.DataObjectInfo;
import com.telsalio.timeiq.persistence.DataStore;
import com.telsalio.timeiq.persistence.DateAlignmentChkException;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;
import com.telsalio.timeiq.persistence.ScreeningCriteria;
import com.telsalio.timeiq.persistence.Transactable;

import java.util.Enumeration;
import java.util.Properties;

/**
 * A wrapper around a <code>DataStore</code> that throws exceptions if the store is not open or its
 * underlying connection is explicitly closed. All methods of this class (except the lifecycle
 * ones) check the two conditions and throw <code>UnsupportedOperationUchkException</code> if they
 * are not satisfied.
 * <p>
 * We also catch any <code>ConnectionFailedChkExceptions</code> thrown by the delegate
 * <code>DataStore</code> and notify the connection, so it can shut itself down.
 */
final class GuardedDataStore extends DataStore {

	/**
	 * The connection is read on every guarded call for its explicit-close state. It is also handed
	 * out as the Transactable, and it is shut down whenever the delegate reports a lost
	 * connection.
	 */
	private PooledConnection connection;
	/**
	 * Every data operation is forwarded here. This wrapper never closes the delegate: close() only
	 * sets a flag, and closeImpl and finalize are empty.
	 */
	private DataStore delegate;
	/**
	 * Fetched once per instance. Both the operations report and the development report from
	 * reportLostConnection go through it.
	 */
	private Messenger messenger = MessageCenter.getInstance();


	/**
	 * Construct a closed-checking data store to wrap around <code>delegate</code>.  The
	 * <code>openMode</code>, <code>dataBaseName</code> and <code>characterEncoding</code> are
	 * copied from <code>delegate</code>.
	 */
	GuardedDataStore(PooledConnection connection, DataStore delegate) {
		// Neither argument is checked for null. A null delegate fails on the getMode call just
		// below, and a null connection fails on the first guarded call that gets past the closed
		// flag.
		this.connection = connection;
		this.delegate = delegate;
		// These inherited fields are copied from the delegate, so the wrapper reports the same
		// mode, name and encoding as the store it wraps.
		openMode = delegate.getMode();
		// The name is the delegate's toString() text, not a separate database-name lookup.
		dataBaseName = delegate.toString();
		characterEncoding = delegate.getEncoding();
	}
	
	
	/**
	 * This only marks the wrapper closed; nothing is sent to the delegate or the connection.
	 * Afterwards every guarded method throws UnsupportedOperationUchkException with the
	 * ClosedDataStore message. A second call just sets the flag again.
	 */
	public void close() {
		closed = true;
	}


	/**
	 * Override to do nothing; the delegate is not closed here.
	 */
	protected void closeImpl() {
	}
	
	
	/**
	 * The body is empty and does not call super.finalize(), so the inherited finalizer never runs
	 * for this wrapper, and collecting the wrapper never touches the delegate.
	 */
	protected void finalize() {
	}
	
	
	/**
	 * Not guarded by checkOpen, so the connection is returned even after close() or after the
	 * connection was explicitly closed. Transactions therefore go through the connection, never
	 * through the delegate's own Transactable.
	 */
	public Transactable getTransactable() {
		return connection;
	}
	
	
	/**
	 * Methods that do not declare ConnectionFailedChkException, such as this one and the
	 * dsValidate family, only run the open check and forward. They have no lost-connection path,
	 * so nothing is reported and the connection is not shut down.
	 */
	public Properties getProperties() {
		
		checkOpen("getProperties");
		return delegate.getProperties();
	}
	
	
	/**
	 * Validation calls are guarded too. Even checks that change nothing fail once the wrapper or
	 * its connection is closed.
	 */
	public void dsValidateStatus(byte status, boolean observation) {

		checkOpen("dsValidateStatus");
		delegate.dsValidateStatus(status, observation);
	}


	public void dsValidateValue(String objectName, Object value) {

		checkOpen("dsValidateValue");
		delegate.dsValidateValue(objectName, value);
	}


	public void dsValidateDate(TiqDate date, RegularCalendar calendar) {

		checkOpen("dsValidateDate");
		delegate.dsValidateDate(date, calendar);
	}


	public void dsValidateValueCalendar(RegularCalendar calendar) {

		checkOpen("dsValidateValueCalendar");
		delegate.dsValidateValueCalendar(calendar);
	}


	public void dsValidateBasis(TiqType type, RegularCalendar basis) {

		checkOpen("dsValidateBasis");
		delegate.dsValidateBasis(type, basis);
	}


	public void dsValidateObserved(TiqType type, TiqObserved bit) {

		checkOpen("dsValidateObserved");
		delegate.dsValidateObserved(type, bit);
	}
	
	
	public void dsValidateAttributeType(Attribute attribute) {

		checkOpen("dsValidateAttributeType");
		delegate.dsValidateAttributeType(attribute);
	}	


	/**
	 * Check the two open conditions and throw an UnsupportedOperationUchkException if either or
	 * both are violated. If both are, the ClosedDataStore message takes precedence.
	 */
	private void checkOpen(String operation) {
	     
	     // The operation name is the only message argument, so the string each caller passes is
	     // what appears in the error text.
	     if (closed) {
	         throw new UnsupportedOperationUchkException(this, "ClosedDataStore", 
	         												new Object[] { operation });
	     }
	     
	     // The flag is read on every call, not cached. Closing the connection therefore takes
	     // effect on wrappers that were handed out earlier.
	     if (connection.explicitlyClosed()) {
	         throw new UnsupportedOperationUchkException(this, "ClosedConnection", 
	         												new Object[] { operation });
	     }
	}
	
	
	/**
	 * The underlying connection has thrown a ConnectionFailedChkException. Report it to the
	 * operations and development messages and shut down the underlying connection.
	 */
	private void reportLostConnection(String operation, ConnectionFailedChkException lostConnection) {
		
		// The operations message carries only the exception text, prefixed with the operation
		// name. The development message carries the exception object itself.
		messenger.send(getClass(), Messenger.OPS_TYPE, Messenger.WARNING_LEVEL,
					   operation + " lostConnection exception: " + lostConnection.getMessage());
		messenger.send(getClass(), Messenger.DEVEL_TYPE, Messenger.WARNING_LEVEL, lostConnection);
		// Shutdown comes after both sends, so the failure is already reported even if shutting
		// down throws. Callers rethrow the original exception after this returns, so reporting
		// never swallows it.
		connection.shutdown();
	}
		

	/**
	 * Forward the call to the delegate DataStore.
	 *
	 * @throws	ObjectAccessChkException
	 * @throws	ConnectionFailedChkException
	 * @throws	RangeTooLargeChkException
	 */
	 public TiqObject getTiqObjectCopy(String objectName, RequestRange range, TimeScaling scaler,
	                          			String [] fieldNames, Properties writeQueueProps)
	                          			throws ObjectAccessChkException,
	                          				   ConnectionFailedChkException,
	                          				   RangeTooLargeChkException {

		// This runs before the try. A closed-state failure is therefore an unchecked exception
		// that skips reportLostConnection and leaves the connection running.
		checkOpen("getTiqObjectCopy");
		
		// Only ConnectionFailedChkException is intercepted. ObjectAccessChkException and
		// RangeTooLargeChkException from the delegate pass through without touching the
		// connection.
		try {
			TiqObject copy = delegate.getTiqObjectCopy(objectName, range, scaler, fieldNames,
										  				writeQueueProps);
			
			// The TiqObject was created in the delegate DataStore, so give it a reference to the
			// GuardedDataStore DataStore.
			copy.setDataStore(this);
			return copy;
			
		} catch (ConnectionFailedChkException e) {
			
			reportLostConnection("getTiqObjectCopy", e);
			// Rethrowing the same instance keeps the delegate's message and stack trace for the
			// caller. By this point the connection has already been told to shut down, so later
			// guarded calls on any wrapper sharing it see the result of that shutdown.
			throw e;
		}

	 }
	 

	 /**
	  * Forward the call to the delegate DataStore.
	  *
	  * @throws	ObjectAccessChkException
	  * @throws	ConnectionFailedChkException
	  */
	 public Namelist getAliases(String db) throws ObjectAccessChkException,
	                                              ConnectionFailedChkException {
		
		// Every checked forwarder has the same shape: checkOpen, then the delegate call, then on
		// ConnectionFailedChkException a report followed by a rethrow. The string given to
		// checkOpen and to reportLostConnection should match, so both messages name the same
		// operation.
		checkOpen("getAliases");		
		 
		try {
			return delegate.getAliases(db);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("getAliases", e);
			throw e;
		}
	 }
	 
	 
 	 /**
	  * Forward the call to the delegate DataStore.
	  *
	  * @throws	ObjectAccessChkException
	  * @throws	ConnectionFailedChkException
	  */ 	 
	 public Namelist getEntityAliases(String db, int entity) 
	 												throws ObjectAccessChkException,
	 													   ConnectionFailedChkException {

		checkOpen("getEntityAliases");
		
		try {
			return delegate.getEntityAliases(db, entity);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("getEntityAliases", e);
			throw e;
		}
	 }
	 
	 
	 /**
	  * Forward the call to the delegate DataStore.
	  *
	  * @throws	ObjectAccessChkException
	  * @throws	ConnectionFailedChkException
	  */
	 public Namelist getItemAliases(String db) throws ObjectAccessChkException, 
                                                    ConnectionFailedChkException {

		checkOpen("getItemAliases");
		
		try {
			return delegate.getItemAliases(db);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("getItemAliases", e);
			throw e;
		}																																					 		 
	 }
	 
	 
	 /**
	  * Forward the call to the delegate DataStore.
	  *
	  * @throws	ObjectAccessChkException
	  * @throws	ConnectionFailedChkException
	  */
	 public String getDbDescription() throws ObjectAccessChkException,
                                             ConnectionFailedChkException {
		 
		checkOpen("getDbDescription");
		
		try {
			return delegate.getDbDescription();

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("getDbDescription", e);
			throw e;
		}																																					 		 
	 }
	 

	 /**
	  * Forward the call to the delegate DataStore.
	  *
	  * @throws	ObjectAccessChkException
	  * @throws	ConnectionFailedChkException
	  */
	 public String getDbDocumentation() throws ObjectAccessChkException,
                                                ConnectionFailedChkException {
		 
		checkOpen("getDbDocumentation");
		
		try {
			return delegate.getDbDocumentation();

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("getDbDocumentation", e);
			throw e;
		}																																					 	 
	 }


	 /**
	  * Forward the call to the delegate DataStore.
	  *
	  * @throws	ObjectAccessChkException
	  * @throws	ConnectionFailedChkException
	  */
	 public TiqDate getDbCreationDate() throws ObjectAccessChkException,
	                                           ConnectionFailedChkException {

		checkOpen("getDbCreationDate");
		
		try {
			return delegate.getDbCreationDate();

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("getDbCreationDate", e);
			throw e;
		}																																					 		 
	}


	 /**
	  * Forward the call to the delegate DataStore.
	  *
	  * @throws	ObjectAccessChkException
	  * @throws	ConnectionFailedChkException
	  */
	 public TiqDate getDbModificationDate() throws ObjectAccessChkException,
	                                               ConnectionFailedChkException {

		checkOpen("getDbModificationDate");
		
		try {
			return delegate.getDbModificationDate();

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("getDbModificationDate", e);
			throw e;
		}																																					 		 
	}
	 

 	 /**
	  * Forward the call to the delegate DataStore.
	  *
	  * @throws	ObjectAccessChkException
	  * @throws	ConnectionFailedChkException
	  */
	 public void setDbDescription(String description) throws ObjectAccessChkException,
                                                             ConnectionFailedChkException {
	 	
		checkOpen("setDbDescription");
		
		try {
			delegate.setDbDescription(description);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("setDbDescription", e);
			throw e;
		}																																					 		 	
	 }
	 
  

  	 /**
	  * Forward the call to the delegate DataStore.
	  *
	  * @throws	ObjectAccessChkException
	  * @throws	ConnectionFailedChkException
	  */
	 public void setDbDocumentation(String documentation) 
	 									throws ObjectAccessChkException,
	 										   ConnectionFailedChkException {
	 	
		checkOpen("setDbDocumentation");
		
		try {
			delegate.setDbDocumentation(documentation);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("setDbDocumentation", e);
			throw e;
		}																																					 		 			 	
	 }
	 

  	 /**
	  * Forward the call to the delegate DataStore.
	  *
	  * @throws	ObjectAccessChkException
	  * @throws	ConnectionFailedChkException
	  */	 
	 public void setAliases(String db, Namelist names) throws ObjectAccessChkException,
                                                         		ConnectionFailedChkException {
		
		// Both setAliases overloads pass the same operation name, so their messages cannot tell
		// the Namelist form from the array form.
		checkOpen("setAliases");		
		
		try {
			delegate.setAliases(db, names);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("setAliases", e);
			throw e;
		}																																					 		 			 						 
	 }


  	 /**
	  * Forward the call to the delegate DataStore.
	  *
	  * @throws	ObjectAccessChkException
	  * @throws	ConnectionFailedChkException
	  */
	 public void setAliases(String db, String [] aliases) throws ObjectAccessChkException,
	 																ConnectionFailedChkException {
	 	
		checkOpen("setAliases");		
	 	
		try {
			delegate.setAliases(db, aliases);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("setAliases", e);
			throw e;
		}																																					 		 			 						 	
	 }
	 

   	 /**
	  * Forward the call to the delegate DataStore.
	  *
	  * @throws	ObjectAccessChkException
	  * @throws	ConnectionFailedChkException
	  */
	 public void addAlias(String db, String alias) throws ObjectAccessChkException,
                                                         ConnectionFailedChkException {
		
		checkOpen("addAlias");	 	
		
		try {
			delegate.addAlias(db, alias);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("addAlias", e);
			throw e;
		}																																					 		 			 						 
	 }
	 

    /**
	  * Forward the call to the delegate DataStore.
	  *
	  * @throws	ObjectAccessChkException
	  * @throws	ConnectionFailedChkException
	  */	 
	 public void deleteAlias(String db, String alias) throws ObjectAccessChkException,
                                                             ConnectionFailedChkException {
		
		checkOpen("deleteAlias");		
		
		try {
			delegate.deleteAlias(db, alias);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("deleteAlias", e);
			throw e;
		}																																					 		 			 						 
	 }
	 
	 
	 /**
	  * Forward the call to the delegate DataStore.
	  *
	  * @throws	ObjectAccessChkException
	  * @throws	ConnectionFailedChkException
	  */
	 public void setItemAliases(String db, Namelist names) 
	 											throws ObjectAccessChkException, 
                                                         ConnectionFailedChkException {
	 												
		// Like setAliases, both setItemAliases overloads report under one name.
		checkOpen("setItemAliases");		
		
		try {
			delegate.setItemAliases(db, names);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("setItemAliases", e);
			throw e;
		}																																					 		 		 												
	 }
	 

   	 /**
	  * Forward the call to the delegate DataStore.
	  *
	  * @throws	ObjectAccessChkException
	  * @throws	ConnectionFailedChkException
	  */
	 public void setItemAliases(String db, String [] aliases)
	 							throws ObjectAccessChkException,
                                    ConnectionFailedChkException {									
		checkOpen("setItemAliases");		
		
		try {
			delegate.setItemAliases(db, aliases);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("setItemAliases", e);
			throw e;
		}																																					 		 							 						 
	 }
	 
	 
   	 /**
	  * Forward the call to the delegate DataStore.
	  *
	  * @throws	ObjectAccessChkException
	  * @throws	ConnectionFailedChkException
	  */	 
	 public void addItemAlias(String db, String alias) throws ObjectAccessChkException, 
                                                              ConnectionFailedChkException {
		
		checkOpen("addItemAlias");		
		
		try {
			delegate.addItemAlias(db, alias);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("addItemAlias", e);
			throw e;
		}																																					 		 								 						 

	 }
	 

    /**
	  * Forward the call to the delegate DataStore.
	  *
	  * @throws	ObjectAccessChkException
	  * @throws	ConnectionFailedChkException
	  */
	 public void deleteItemAlias(String db, String alias) 
										throws ObjectAccessChkException, 
                                               ConnectionFailedChkException {
		
		checkOpen("deleteItemAlias");		
		
		try {
			delegate.deleteItemAlias(db, alias);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("deleteItemAlias", e);
			throw e;
		}																																					 		 								 						 
	 }
	 

  	 /**
	  * Forward the call to the delegate DataStore.
	  *
	  * @throws	ObjectAccessChkException
	  * @throws	ConnectionFailedChkException
	  */
	 public void setEntityAliases(String db, int entity, Namelist names) 
	 								throws ObjectAccessChkException, 
                                            ConnectionFailedChkException {
	 	
		// Both setEntityAliases overloads report under one name. The entity number is forwarded as
		// given, with no range check here.
		checkOpen("setEntityAliases");

		try {
			delegate.setEntityAliases(db, entity, names);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("setEntityAliases", e);
			throw e;
		}																																					 		                                            								 												
	 }      
	 

  	 /**
	  * Forward the call to the delegate DataStore.
	  *
	  * @throws	ObjectAccessChkException
	  * @throws	ConnectionFailedChkException
	  */	 
	 public void setEntityAliases(String db, int entity, String [] aliases)
	 								throws ObjectAccessChkException,
                                            ConnectionFailedChkException {
	 												
		checkOpen("setEntityAliases");

		try {
			delegate.setEntityAliases(db, entity, aliases);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("setEntityAliases", e);
			throw e;
		}																																					 		                                            								 								 						 
	 }
	 

   	 /**
	  * Forward the call to the delegate DataStore.
	  *
	  * @throws	ObjectAccessChkException
	  * @throws	ConnectionFailedChkException
	  */
	 public void addEntityAlias(String db, int entity, String alias) 
	 										throws ObjectAccessChkException, 
                                                      ConnectionFailedChkException {
	
		checkOpen("addEntityAlias");
		
		try {
			delegate.addEntityAlias(db, entity, alias);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("addEntityAlias", e);
			throw e;
		}																																					 		                                            								 								 												
	 }
	 

 	 /**
	  * Forward the call to the delegate DataStore.
	  *
	  * @throws	ObjectAccessChkException
	  * @throws	ConnectionFailedChkException
	  */	 
	 public void deleteEntityAlias(String db, int entity, String alias) 
	 										throws ObjectAccessChkException, 
	 											   ConnectionFailedChkException {
	
		checkOpen("deleteEntityAlias");

		try {
			delegate.deleteEntityAlias(db, entity, alias);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("deleteEntityAlias", e);
			throw e;
		}																																					 		                                            								 												 						 
	 }

	 

   	 /**
	  * Forward the call to the delegate DataStore.
	  *
	  * @throws	ObjectAccessChkException
	  * @throws	DateAlignmentChkException
	  * @throws	ConnectionFailedChkException
	  * @see		setObservation
	  */
	 public void setObservations(String objectName, ObservationList ol)
	                             throws ObjectAccessChkException,
                                        DateAlignmentChkException,
                                        ConnectionFailedChkException {
                                            
		checkOpen("setObservations");                                            

		try {
			// The observation list is forwarded as given. A DateAlignmentChkException from the
			// delegate propagates without a report and without shutting down the connection.
			delegate.setObservations(objectName, ol);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("setObservations", e);
			throw e;
		}    		                                                     
	 }                           
   
    
   /**
    * Forward the call to the delegate DataStore.
	* 
	* @throws	ObjectAccessChkException
	* @throws	DateAlignmentChkException
	* @throws	ConnectionFailedChkException
    */
    public void setObservation(String objectName, long index, Object value,
                               byte status)
                               throws ObjectAccessChkException,
                                      DateAlignmentChkException,
                                      ConnectionFailedChkException {
                                          
		// All setObservation overloads use the single name "setObservation". Messages identify the
		// operation but not which value type was written.
		checkOpen("setObservation");                               
		    
		try {
			// The index, value and status are forwarded untouched. Any validation of the status
			// byte happens in the delegate, not in this wrapper.
			delegate.setObservation(objectName, index, value, status);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("setObservation", e);
			throw e;
		}    		                                                     
    }
   
    
   /**
    * Forward the call to the delegate DataStore.
	* 
	* @throws	ObjectAccessChkException
	* @throws	DateAlignmentChkException
	* @throws	ConnectionFailedChkException
    */
    public void setObservation(String objectName, long index, float value,
                               byte status)
                               throws ObjectAccessChkException,
                                      DateAlignmentChkException,
                                      ConnectionFailedChkException {
                                          
		checkOpen("setObservation");    
		
		try {
			delegate.setObservation(objectName, index, value, status);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("setObservation", e);
			throw e;
		}    		                                                     
                                          
    }
    
   /**
    * Forward the call to the delegate DataStore.
	* 
	* @throws	ObjectAccessChkException
	* @throws	DateAlignmentChkException
	* @throws	ConnectionFailedChkException
    */
    public void setObservation(String objectName, long index, double value,
                               byte status)
                               throws ObjectAccessChkException,
                                      DateAlignmentChkException,
                                      ConnectionFailedChkException {
                                          
		checkOpen("setObservation");    
		
		try {
			delegate.setObservation(objectName, index, value, status);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("setObservation", e);
			throw e;
		}    		                                                     
                                          
    }
    
   /**
    * Forward the call to the delegate DataStore.
	* 
	* @throws	ObjectAccessChkException
	* @throws	DateAlignmentChkException
	* @throws	ConnectionFailedChkException
    */
    public void setObservation(String objectName, long index, byte value,
                               byte status)
                               throws ObjectAccessChkException,
                                      DateAlignmentChkException,
                                      ConnectionFailedChkException {
                                          
		checkOpen("setObservation");    
		
		try {
			delegate.setObservation(objectName, index, value, status);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("setObservation", e);
			throw e;
		}    		                                                     
                                          
    }
    
   /**
    * Forward the call to the delegate DataStore.
	* 
	* @throws	ObjectAccessChkException
	* @throws	DateAlignmentChkException
	* @throws	ConnectionFailedChkException
    */
    public void setObservation(String objectName, long index, short value,
                               byte status)
                               throws ObjectAccessChkException,
                                      DateAlignmentChkException,
                                      ConnectionFailedChkException {
                                          
		checkOpen("setObservation");    
		
		try {
			delegate.setObservation(objectName, index, value, status);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("setObservation", e);
			throw e;
		}    		                                                     
                                          
    }
    
   /**
    * Forward the call to the delegate DataStore.
	* 
	* @throws	ObjectAccessChkException
	* @throws	DateAlignmentChkException
	* @throws	ConnectionFailedChkException
    */
    public void setObservation(String objectName, long index, int value,
                               byte status)
                               throws ObjectAccessChkException,
                                      DateAlignmentChkException,
                                      ConnectionFailedChkException {
                                          
		checkOpen("setObservation");    
		
		try {
			delegate.setObservation(objectName, index, value, status);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("setObservation", e);
			throw e;
		}    		                                                     
                                          
    }
    
   /**
    * Forward the call to the delegate DataStore.
	* 
	* @throws	ObjectAccessChkException
	* @throws	DateAlignmentChkException
	* @throws	ConnectionFailedChkException
    */
    public void setObservation(String objectName, long index, long value,
                               byte status)
                               throws ObjectAccessChkException,
                                      DateAlignmentChkException,
                                      ConnectionFailedChkException {
                                          
		checkOpen("setObservation");    
		
		try {
			delegate.setObservation(objectName, index, value, status);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("setObservation", e);
			throw e;
		}    		                                                     
                                          
    }
    
   /**
    * Forward the call to the delegate DataStore.
	* 
	* @throws	ObjectAccessChkException
	* @throws	DateAlignmentChkException
	* @throws	ConnectionFailedChkException
    */
    public void setObservation(String objectName, long index, boolean value,
                               byte status)
                               throws ObjectAccessChkException,
                                      DateAlignmentChkException,
                                      ConnectionFailedChkException {
                                          
		checkOpen("setObservation");    
		
		try {
			delegate.setObservation(objectName, index, value, status);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("setObservation", e);
			throw e;
		}    		                                                     
                                          
    }

    
    /**
	  * Forward the call to the delegate DataStore.
	  *
	  * @throws	ObjectAccessChkException
	  * @throws	DateAlignmentChkException
	  * @throws	ConnectionFailedChkException
	  */    
    public void replaceObservations(String objectName, ObservationList obs, byte status)
    								throws ObjectAccessChkException,
                                           DateAlignmentChkException,
                                           ConnectionFailedChkException {
    	
		checkOpen("replaceObservations");
		
		try {
			// Only a ConnectionFailedChkException triggers shutdown. A DateAlignmentChkException
			// raised while replacing observations leaves the connection running.
			delegate.replaceObservations(objectName, obs, status);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("replaceObservations", e);
			throw e;
		}    		                                                     
                                          
    }
    
    
 
   /**
    * Forward the call to the delegate DataStore.
	* 
	* @throws ObjectAccessChkException
	* @throws	DateAlignmentChkException
	*  @throws	ConnectionFailedChkException
    */
    public void deleteObservations(String objectName, IndexValues km)
                                   throws ObjectAccessChkException,
                                          DateAlignmentChkException,
                                          ConnectionFailedChkException {
		
		checkOpen("deleteObservations");                                          	

		try {
			// km is forwarded as given, so an empty or misaligned index set is handled entirely by
			// the delegate.
			delegate.deleteObservations(objectName, km);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("deleteObservations", e);
			throw e;
		}    		                                         
	    
    }
    

   /**
    * Forward the call to the delegate DataStore.
	* 
	* @throws ObjectAccessChkException
	* @throws	DateAlignmentChkException
	*  @throws	ConnectionFailedChkException
    */
    public void deleteObservation(String objectName, long index)
                                  throws ObjectAccessChkException,
                                         DateAlignmentChkException,
                                         ConnectionFailedChkException {
		
		checkOpen("deleteObservation");                                          	
                                    
		try {
			delegate.deleteObservation(objectName, index);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("deleteObservation", e);
			throw e;
		}    		                                         
	    
    }
    

    
   /**
    * Forward the call to the delegate DataStore.
    *   
	* @throws	ObjectAccessChkException
	* @throws	DateAlignmentChkException
	*  @throws	ConnectionFailedChkException
	*
    * @see		setObservation
    */
    public void setTiqValue(String objectName, TiqValue value)
                       	    throws ObjectAccessChkException,
                                   DateAlignmentChkException,
                                   ConnectionFailedChkException {

       	// All setTiqValue overloads, including this TiqValue form, report under the single name
       	// "setTiqValue".
       	checkOpen("setTiqValue");
       	
		try {
			delegate.setTiqValue(objectName, value);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("setTiqValue", e);
			throw e;
		}    		                                         
                                       
	}    			
	                                                        
    
    
   /**
    * Forward the call to the delegate DataStore.
	* 
	* @throws	ObjectAccessChkException
	* @throws	DateAlignmentChkException
	*  @throws	ConnectionFailedChkException
    */
	public void setTiqValue(String objectName, Object value, byte status)
                       		throws ObjectAccessChkException,
                                   DateAlignmentChkException,
                                   ConnectionFailedChkException {

       	checkOpen("setTiqValue");	                                   	
                                       
		try {
			delegate.setTiqValue(objectName, value, status);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("setTiqValue", e);
			throw e;
		}    		                                         
	}    			
	                                                         

    
   /**
    * Forward the call to the delegate DataStore.
    * 
	* @throws	ObjectAccessChkException
	* @throws	DateAlignmentChkException
	*  @throws	ConnectionFailedChkException
    */
	public void setTiqValue(String objectName, float value, byte status)
                       		throws ObjectAccessChkException,
                                   DateAlignmentChkException,
                                   ConnectionFailedChkException {

       	checkOpen("setTiqValue");	                                   	
                                       
		try {
			delegate.setTiqValue(objectName, value, status);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("setTiqValue", e);
			throw e;
		}    		                                         
	}    			
	                                                         

    
   /**
    * Forward the call to the delegate DataStore.
    * 
	* @throws	ObjectAccessChkException
	* @throws	DateAlignmentChkException
	*  @throws	ConnectionFailedChkException
    */
   public void setTiqValue(String objectName, double value, byte status)
                    		throws ObjectAccessChkException,
                                   DateAlignmentChkException,
                                   ConnectionFailedChkException {

       	checkOpen("setTiqValue");	                                   		
	                                     
		try {
			delegate.setTiqValue(objectName, value, status);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("setTiqValue", e);
			throw e;
		}    		                                    
    }    			
	                                                      


   
   /**
    * Forward the call to the delegate DataStore.
    * 
	* @throws	ObjectAccessChkException
	* @throws	DateAlignmentChkException
	*  @throws	ConnectionFailedChkException
    */
   public void setTiqValue(String objectName, byte value,
                           byte status) throws ObjectAccessChkException,
											   DateAlignmentChkException,
											   ConnectionFailedChkException {
									       		
	   	checkOpen("setTiqValue");	                                   		
                                       
		try {
			delegate.setTiqValue(objectName, value, status);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("setTiqValue", e);
			throw e;
		}    		                                    
    }    			


       

   
   /**
    * Forward the call to the delegate DataStore.
    * 
	* @throws	ObjectAccessChkException
	* @throws	DateAlignmentChkException
	*  @throws	ConnectionFailedChkException
    */
   public void setTiqValue(String objectName, short value,
                           byte status) throws ObjectAccessChkException,
											   DateAlignmentChkException,
											   ConnectionFailedChkException {
											   			
	   	checkOpen("setTiqValue");	                                   		
                                       
		try {
			delegate.setTiqValue(objectName, value, status);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("setTiqValue", e);
			throw e;
		}    		                                    
    }    			

       
		

   
   /**
    * Forward the call to the delegate DataStore.
    * 
	* @throws	ObjectAccessChkException
	* @throws	DateAlignmentChkException
	*  @throws	ConnectionFailedChkException
    */
   public void setTiqValue(String objectName, int value,
                           byte status) throws ObjectAccessChkException,
											   DateAlignmentChkException,
											   ConnectionFailedChkException {
									       		
	   	checkOpen("setTiqValue");	                                   		
                                       
		try {
			delegate.setTiqValue(objectName, value, status);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("setTiqValue", e);
			throw e;
		}    		                                    
    }    			

       

		
	                                                       


   
   /**
    * Forward the call to the delegate DataStore.
    * 
	* @throws	ObjectAccessChkException
	* @throws	DateAlignmentChkException
	*  @throws	ConnectionFailedChkException
    */
   public void setTiqValue(String objectName, long value,
                           byte status) throws ObjectAccessChkException,
											   DateAlignmentChkException,
											   ConnectionFailedChkException {
			                                       		
	   	checkOpen("setTiqValue");	                                   		
                                       
		try {
			delegate.setTiqValue(objectName, value, status);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("setTiqValue", e);
			throw e;
		}    		                                    
    }    			

         

		                                                         


   
   /**
    * Forward the call to the delegate DataStore.
    * 
	* @throws	ObjectAccessChkException
	* @throws	DateAlignmentChkException
	*  @throws	ConnectionFailedChkException
    */
   public void setTiqValue(String objectName, TiqDate value,
                           byte status) throws ObjectAccessChkException,
											   DateAlignmentChkException,
											   ConnectionFailedChkException {
			                                       		
	   	checkOpen("setTiqValue");	                                   		
                                       
		try {
			delegate.setTiqValue(objectName, value, status);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("setTiqValue", e);
			throw e;
		}    		                                    
    }    			
	                                     


   
   /**
    * Forward the call to the delegate DataStore.
    * 
	* @throws	ObjectAccessChkException
	* @throws	DateAlignmentChkException
	*  @throws	ConnectionFailedChkException
    */
   public void setTiqValue(String objectName, boolean value,
                           byte status) throws ObjectAccessChkException,
											   DateAlignmentChkException,
											   ConnectionFailedChkException {
			                                       		
	   	checkOpen("setTiqValue");	                                   		
                                       
		try {
			delegate.setTiqValue(objectName, value, status);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("setTiqValue", e);
			throw e;
		}    		                                    
    }    			
	                                     


    	



   /**
    * Forward the call to the delegate DataStore.
    * 
	* @throws ObjectAccessChkException
	*  @throws	ConnectionFailedChkException
    */
    public void setObserved(String objectName, TiqObserved newObserved)
                            throws ObjectAccessChkException,
                                   ConnectionFailedChkException {
                                
		checkOpen("setObserved");                                  		
        
		try {
			// Metadata changes such as this one follow the same rule as data writes: they are
			// refused once closed, and a lost connection during the call shuts the connection
			// down.
			delegate.setObserved(objectName, newObserved);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("setObserved", e);
			throw e;
		}    		                                    		
        
	}     
	
	
   /**
    * Forward the call to the delegate DataStore.
    * 
	* @throws ObjectAccessChkException
	* @throws	ConnectionFailedChkException
    */
    public void setBasis(String objectName, RegularCalendar newBasis)
                         throws ObjectAccessChkException,
                                ConnectionFailedChkException {
                                    
		checkOpen("setBasis");                                    	
        
		try {
			delegate.setBasis(objectName, newBasis);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("setBasis", e);
			throw e;
		}    		                                    		
        
    }     

    
   /**
    * Forward the call to the delegate DataStore.
    * 
	* @throws ObjectAccessChkException
	* @throws	DateAlignmentChkException
	* @throws	ConnectionFailedChkException
    */
    public boolean setValueCalendar(String objectName, RegularCalendar newCal,
                                    TiqObject replacements)
                                    throws ObjectAccessChkException,
                                           DateAlignmentChkException,
                                           ConnectionFailedChkException {
		
		checkOpen("setValueCalendar");                                    
		
		try {
			// The delegate's boolean is returned unchanged. It is returned only when no exception
			// was thrown; on failure no value reaches the caller.
			return delegate.setValueCalendar(objectName, newCal, replacements);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("setValueCalendar", e);
			throw e;
		}    		                                    		
		
    }    
	
	
   /**
    * Forward the call to the delegate DataStore.
	*  
	* @throws	ObjectAccessChkException
	* @throws	ConnectionFailedChkException
    */
    public void deleteObject(String objectName) throws ObjectAccessChkException,
                                                       ConnectionFailedChkException {        
	
		checkOpen("deleteObject");                                       
        
		try {
			// Deleting an object goes through the same guard, so a closed wrapper cannot delete
			// even if the delegate is still open.
			delegate.deleteObject(objectName);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("deleteObject", e);
			throw e;
		}    		                                    		
		
    }                       
	
	 
   /**
    * Forward the call to the delegate DataStore.
	*  
	* @throws	ObjectAccessChkException
	* @throws	ConnectionFailedChkException
    */
    public void renameObject(String objectName, String newName)
                             throws ObjectAccessChkException,
                                    ConnectionFailedChkException {  
	
		checkOpen("renameObject");                                         
        
		try {
			// The old and new names are forwarded as given. Duplicate or missing names are
			// reported by the delegate as ObjectAccessChkException, which passes through.
			delegate.renameObject(objectName, newName);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("renameObject", e);
			throw e;
		}    		                                    		
		
    } 
    

   /**
    * Forward the call to the delegate DataStore.
	*  
	* @throws	ObjectAccessChkException
	* @throws	ConnectionFailedChkException
	* @throws   RangeTooLargeChkException
    */
    public void createObject(String objectName, TiqObject written,
                             long beginTime, int pastCนt)
                             throws ObjectAccessChkException,
                                    ConnectionFailedChkException,
                                    RangeTooLargeChkException {  
	
		checkOpen("createObject");                                         
        
		try {
			// beginTime and pastCนt are forwarded without checks here, so any
			// RangeTooLargeChkException comes from the delegate and does not shut down the
			// connection.
			delegate.createObject(objectName, written, beginTime, pastCนt);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("createObject", e);
			throw e;
		}    		                                    		
		
    }
    
    
    /**
    * Forward the call to the delegate DataStore.
	*  
	* @throws	ObjectAccessChkException
	* @throws	ConnectionFailedChkException
    */   
    public void createEntity(String objectName, int entity) throws ObjectAccessChkException,
                                                                   ConnectionFailedChkException {
	
		checkOpen("createEntity");                                         
        
		try {
			// The entity number is forwarded as given.
			delegate.createEntity(objectName, entity);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("createEntity", e);
			throw e;
		}    		                                    		
		
    }     
                             


    /**
    * Forward the call to the delegate DataStore.
	*  
	* @throws	ObjectAccessChkException
	* @throws	ConnectionFailedChkException
    */   
    public void deleteEntity(String objectName, int entity)
                                    throws ObjectAccessChkException,
                                           ConnectionFailedChkException {
	
		checkOpen("deleteEntity");                                         
        
		try {
			delegate.deleteEntity(objectName, entity);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("deleteEntity", e);
			throw e;
		}    		                                    		
		                             
    }
    
    
    /**
    * Forward the call to the delegate DataStore.
	*  
	* @throws	ObjectAccessChkException
	* @throws	ConnectionFailedChkException
    */    
    public void renameEntity(String objectName, String newName, int entity)
                             throws ObjectAccessChkException,
                                    ConnectionFailedChkException {  
	
		checkOpen("renameEntity");                                         
        
		try {
			delegate.renameEntity(objectName, newName, entity);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("renameEntity", e);
			throw e;
		}    		                                    		    	                                 
    }



   /**
    * Forward the call to the delegate DataStore.
	*  
	* @throws	ObjectAccessChkException
	* @throws	ConnectionFailedChkException
	* @throws   RangeTooLargeChkException
    */
    public void overwriteObject(String objectName, TiqObject written,
                                long beginTime, int pastCนt)
                                throws ObjectAccessChkException,
                                       ConnectionFailedChkException,
                                       RangeTooLargeChkException {              
	
		checkOpen("overwriteObject");                                           
        
		try {
			// As in createObject, the range arguments are forwarded untouched, and only a lost
			// connection affects the connection's state.
			delegate.overwriteObject(objectName, written, beginTime, pastCนt);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("overwriteObject", e);
			throw e;
		}    		                                    		
		                             
 	} 




	/**
	 * Forward the call to the delegate DataStore.
	 * 
	 * @throws	ObjectAccessChkException
	 * @throws	ConnectionFailedChkException
	 */
	public void setAttribute(String objectName, Attribute newAttribute)
	
				              throws ObjectAccessChkException,
	                                 ConnectionFailedChkException {

		checkOpen("setAttribute");
		
		try {
			delegate.setAttribute(objectName, newAttribute);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("setAttribute", e);
			throw e;
		}    		                                    		
				
	}


	/**
	 * Forward the call to the delegate DataStore.
	 * 
	 * @throws	ObjectAccessChkException
	 * @throws	ConnectionFailedChkException
	 */
	public AttributeMap getObjectAttributesTemplate() throws ObjectAccessChkException,
	                                                          ConnectionFailedChkException {

		checkOpen("getObjectAttributesTemplate");
		
		try {
			// The template map is returned exactly as the delegate built it; this wrapper does not
			// guard it.
			return delegate.getObjectAttributesTemplate();

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("getObjectAttributesTemplate", e);
			throw e;
		}    		                                    		
		
	}
	

	/**
	 * Forward the call to the delegate DataStore.
	 */
	public Attribute getAttribute(String objectName, String attributeName)
	
					           	  throws ObjectAccessChkException,
	                                     ConnectionFailedChkException {

		checkOpen("getAttribute");
		
		try {
			// Unlike getObjectInfo, the returned Attribute is not wrapped, so it is not tied to
			// the connection's state.
			return delegate.getAttribute(objectName, attributeName);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("getAttribute", e);
			throw e;
		}    		                                    		
		
	}	
	

    
    /**
    * Forward the call to the delegate DataStore.
	*  
	* @throws	ObjectAccessChkException
	* @throws	ConnectionFailedChkException
    */
    public void setDescription(String objectName, String description)
                               throws ObjectAccessChkException,
                                      ConnectionFailedChkException {  
	
		checkOpen("setDescription");                                         
        
		try {
			delegate.setDescription(objectName, description);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("setDescription", e);
			throw e;
		}                    		                                    		
		
    } 
    
    
    /**
    * Forward the call to the delegate DataStore.
	*  
	* @throws	ObjectAccessChkException
	* @throws	ConnectionFailedChkException
    */ 
    public void setDocumentation(String objectName, String documentation)
                                 throws ObjectAccessChkException,
                                        ConnectionFailedChkException { 
	
		checkOpen("setDocumentation");                                       
        
		try {
			delegate.setDocumentation(objectName, documentation);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("setDocumentation", e);
			throw e;
		}    		                                    		                                        	    
		
    }                          
    
                             
                           
   /**
    * Forward the call to the delegate DataStore.
	* 
	* @throws	ObjectAccessChkException
	* @throws	ConnectionFailedChkException
    */
    public Enumeration matchWildCard(String wildcard, ScreeningCriteria sc,
                                     int maxMatches, String description, boolean doList)
                                     throws ObjectAccessChkException,
                                            ConnectionFailedChkException {
		
		checkOpen("matchWildCard");
		
		try {
			// Each match is guarded by the connection as it is read. Only the
			// matchWildCard call sits inside the try, so failures raised later while the caller
			// walks the enumeration are not reported through this catch.
			return new WildCardMatchEnumeration(connection, 
							delegate.matchWildCard(wildcard, sc, maxMatches, description, doList));
			
		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("matchWildCard", e);
			throw e;
		}    		                                    		                                               
    }  
	

	/**
	 * Forward the call to the delegate DataStore.
	 * 
	 * @throws	ObjectAccessChkException
	 * @throws	ConnectionFailedChkException
	 */
	public DataObjectInfo getObjectInfo(String objectName) 
	
								 throws ObjectAccessChkException,
								 		ConnectionFailedChkException {
	 	
		checkOpen("getObjectInfo");
		
		// The try covers only the lookup and the wrapping. Later use of the returned info does not
		// pass through this wrapper's catch.
		try {
			// Wrap the delegate DataStore's DataObjectInfo in a guarded version tied to the connection.
			return new GuardedDataObjectInfo(connection, delegate.getObjectInfo(objectName));
			
		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("getObjectInfo", e);
			throw e;
		}    		                                    		
	 } 
	 

	/**
	 * Forward the call to the delegate DataStore.
	 * 
	 * @throws	ConnectionFailedChkException
	 * @throws	ObjectAccessChkException
	 */
	public boolean exists(String objectName) throws ConnectionFailedChkException,
	 												ObjectAccessChkException {
	 												
		checkOpen("exists");	 												
				
		try {
			return delegate.exists(objectName);

		} catch (ConnectionFailedChkException e) {
		
			reportLostConnection("exists", e);
			throw e;
		}
	 }
	 
}
