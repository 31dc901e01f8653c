package com.telsalio.timeiq.persistence;

import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.TiqObject;
import com.telsalio.timeiq.UnsupportedOperationUchkException;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.TiqFrequency;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 *  A connection represents a channel of communication with a TimeIQ service.
 *  Connection is an abstract class.
 *  @see DataStore
 */
public abstract class Connection implements Transactable {
  /**
   * Set only by closeImpl and never reset. A closed connection reports status 0 and no
   * transaction.
   */
  protected boolean closed = false;
  /**
   * Null when the "characterEncoding" property was not given; getProperties then leaves that key
   * out.
   */
  protected String characterEncoding = null;
  // The transaction status of the resource.
  protected int status = 0;
  protected String port;
  protected String host;
  protected String service;
  protected Session creatorSession;
  // the open stores belonging to this connection.
  protected Vector dataStores = new Vector();
  /** lost it exception recorded when the connection was lost. */
  protected ConnectionLostChkException lostItException = null;
  /**
   * Objects changed in the current transaction, in the order they were added. Duplicates are kept,
   * so an object added twice is prepared and post-committed twice. Committing or rolling back
   * replaces this list with an empty one.
   */
  private Vector changedObjects = new Vector();  
  private boolean slow;

  /**
     Constructor of the abstract Connection.

     @param	creatorSession
	    The Session that creates the connection.
     @param	port
	    The port of the service.
     @param	hostName
	    The host name where the service is located. An empty
	    string means "localhost".
     @param	serviceName
	    The name of the service. An empty string means "localhost".
     @param catalogName
	    Not used by this class.
     @param props
	    Properties of the connection: "characterEncoding" and
	    "speed" ("slow" or "fast", default "fast").

     @exception	PropertyUnsupportedChkException
	    The character encoding is not supported or the speed value is invalid.
     @see Session#getConnection
  */
  protected Connection(Session creatorSession, String port, String hostName, String serviceName,
                       String catalogName, Properties props)
  throws PropertyUnsupportedChkException
  {
    this.port = port;
    // hostName and serviceName must not be null, because equals is called on them. Only the empty
    // string maps to "localhost".
    host = (hostName.equals("") ? "localhost" : hostName);
    service = (serviceName.equals("") ? "localhost" : serviceName);
    // The encoding name is checked by encoding a sample string, so an unknown name fails here
    // rather than on first use.
    characterEncoding = props.getProperty("characterEncoding", null);
    if (characterEncoding != null) {
      try {
        "test".getBytes(characterEncoding);
      } catch (UnsupportedEncodingException ee) {
        throw new PropertyUnsupportedChkException(this, "CharacterEncoding",
              new Object[] { characterEncoding });
      }
    }
    // Speed defaults to "fast". The match is exact and case-sensitive, so "Slow" or "FAST" is
    // rejected.
    String speed = props.getProperty("speed", "fast");
    if (speed.equals("slow"))
      slow = true;
    else {
      if (!speed.equals("fast"))
        throw new PropertyUnsupportedChkException(this, "InvalidValue",
          new Object[] {speed, "speed"});      
      slow = false;
    }
    this.creatorSession = creatorSession;
  }

  /** Whether the connection is open or closed */
  public boolean isOpen() {
    return !closed;
  }

  public final boolean isSlow() {
    return slow;
  }

  /** True if this connection can execute remote commands.

   * @see #allowsRemEval */
  public abstract boolean supportsRemEval();
  /**
     True if this connection is allowed to execute remote commands.
     @see #supportsRemEval */
  public abstract boolean allowsRemEval();

  /** Starts a transaction. */
  public abstract void begin() throws ConnectionFailedChkException;

  /** Commits the connection transaction.
      @see #begin */
  public abstract void commit()
    throws ObjectAccessChkException, ConnectionFailedChkException, TransactionChkException;

  /** Rolls back the connection transaction. */
  public abstract void rollback()
    throws ObjectAccessChkException, ConnectionFailedChkException, TransactionChkException;

  /** Sets the transaction so that it cannot be committed. */
  public abstract void setRollbackOnly()
    throws ConnectionFailedChkException, TransactionChkException;

  /** Returns the transaction status; 0 if the connection is closed. */
  public synchronized int getStatus() {
    // Status is reported only while the connection is open; after close the recorded value is
    // ignored.
    if (closed)
      return 0;
    return status;
  }

  public boolean hasTransaction() {
    if (closed)
      return false;
    // Any nonzero status counts as an active transaction, and close refuses to run while one is
    // active.
    return status != 0;
  }

 /** Prepares the transaction for committing. Each changed object is asked
      to prepare for commit; on the first failure the transaction is rolled
      back and the failure is thrown. */
  protected final void prepCommit()
    throws ObjectAccessChkException, ConnectionFailedChkException, TransactionChkException {
      // Stops at the first object that returns a failure, so objects later in the list are not
      // asked. A TransactionChkException from the rollback is dropped so the caller sees the
      // prepare failure. Any other exception from the rollback replaces it.
      Enumeration e = changedObjects.elements();
      while (e.hasMoreElements()) {
	TransactionChkException excp = ((TiqObject)e.nextElement()).prepCommit(this);
	if (excp != null) {
          try {
            rollback();
          } catch (TransactionChkException ute) {}
	  throw excp;
        }
      }
 }

  /**
   * Each changed object gets postCommit in list order. If one throws, the rest are skipped and
   * changedObjects keeps its contents.
   */
  protected void transactionCommitted() throws ObjectAccessChkException, ConnectionFailedChkException {
      Enumeration e = changedObjects.elements();
      while (e.hasMoreElements()) {
        ((TiqObject)e.nextElement()).postCommit();
        // With a nonzero test mode, only the first object is post-committed.
        if (ObjectAccessChkException.testMode != 0)
          break;
      }
      changedObjects = new Vector();
  }

  protected void transactionRolledback() {
      // Rolled-back objects are dropped without being notified.
      changedObjects = new Vector();
  }


  /** Returns a copy of the properties of this connection:
      the character encoding if set and, unless the service is
      "localhost", the speed.
      @see Session#newConnection
  */
  public Properties getProperties() {
    Properties props = new Properties();
    if (characterEncoding != null)
      props.put("characterEncoding", characterEncoding);
    // Speed is left out for a "localhost" service. Passing this copy to the constructor would
    // therefore give "fast".
    if (!service.equals("localhost"))
      props.put("speed", slow ? "slow" : "fast");
    return props;
  }

  /** Returns the named property of this connection.
      @param	name
          The name of the property.
      @see #getProperties
  */
  public final String getProperty(String name) {
    // Builds a new Properties on every call. An unknown name gives null.
    return getProperties().getProperty(name);
  }

  /**
     Returns a DataStore for the given path.

     @param path The path of the data store.
     @return The DataStore object.

     @see        DataStore
  */
  public DataStore getDataStore(String path) throws DataStoreOpenChkException,
                                                    ObjectAccessChkException,
                                                    ConnectionFailedChkException {
    try {
      // With null properties no PropertyChkException is expected, so one is turned into an
      // unchecked internal error.
      return getDataStore(path, null);
    } catch(PropertyChkException e) {
      throw new InternalErrorUchkException(this, "UnexpectedException", new Object[] {e.toString()});
    }
  }

  /**
   * Returns a DataStore for the given path with the given properties.
   * @see #getDataStore
   */
  public abstract DataStore getDataStore(String path, Properties props)
      throws DataStoreOpenChkException, ObjectAccessChkException,
             ConnectionFailedChkException, PropertyChkException;

  public String getService() {
    return service;
  }

  public String getPort() {
    return port;
  }

  public String getHost() {
    return host;
  }

  /**
   * Returns the character encoding of the connection, or null if none was set.
   * @see Session#newConnection
   */
  public String getEncoding() {
    return characterEncoding;
  }

  /**
      Closes the connection and its data stores.
      Throws if a transaction is still active.

     @see Session#close
  */
  public final synchronized void close() {
    // Closing twice does nothing.
    if (closed)
      return;
    // The transaction must be committed or rolled back first. closeImpl does not make this check.
    if (hasTransaction()) {
      throw new UnsupportedOperationUchkException(this, "CloseWithTransaction", null);
    }
    closeImpl();
  }

  /* closes the connection and its data stores without checking the transaction state */
  protected void closeImpl() {
    Enumeration e = dataStores.elements();
    // closed is set before the stores close, so isOpen is already false while they do. A failure
    // closing one store is ignored but ends the loop, and the remaining stores are not closed.
    closed = true;
    try {
      while(e.hasMoreElements()) {
        ((DataStore)e.nextElement()).closeImpl();
        // In test mode, only the first store is closed.
        if (ObjectAccessChkException.testMode != 0)
          break;
      }
    } catch(ConnectionFailedChkException exc) {
    } catch(ObjectAccessChkException excp) {
    }
    // dataStores is null from here on, so this must run at most once. close and finalize both
    // check closed before calling it.
    dataStores = null;
  }

  public void addDataStoreChangeListener(DataStoreChangeListener l) {
    throw new UnsupportedOperationUchkException
      (this, "", new Object[] { "addDataStoreChangeListener"});
  }

  public void removeDataStoreChangeListener(DataStoreChangeListener l) {
    throw new UnsupportedOperationUchkException
      (this, "", new Object[] { "removeDataStoreChangeListener"});
  }

  /**
   * There is no check for duplicates or for a closed connection.
   */
  public void addChangedObject(TiqObject tqo) {
    changedObjects.addElement(tqo);
  }

  /**
     Executes the expression remotely.
     @param expression the expression to execute
     @see DataStore#remEval
    */
  public final TiqObject remEval(String expression)
    throws ObjectAccessChkException, ConnectionFailedChkException {
    // Long.MIN_VALUE for both indices means no index range; validateIndex accepts that value
    // without checking it.
    return remEval(expression, null, null, false, Long.MIN_VALUE, Long.MIN_VALUE);
  }

  /**   See remEval(String expression)
  @see DataStore#remEval
  */
  public final TiqObject remEval(String expression, final String errorText)
    throws ObjectAccessChkException, ConnectionFailedChkException {
    return remEval(expression, errorText, null, false, Long.MIN_VALUE, Long.MIN_VALUE);
  }

  /** See remEval(String expression) */
  public final TiqObject remEval(String expression, final String errorText,
       boolean keepFormat) throws ObjectAccessChkException, ConnectionFailedChkException {
    return remEval(expression, errorText, null, keepFormat, Long.MIN_VALUE, Long.MIN_VALUE);
  }

  /** See remEval(String expression)
    @param remEvalContext The context to evaluate the expression in. */
  public final TiqObject remEval(String expression, final String errorText,
                            String remEvalContext)
    throws ObjectAccessChkException, ConnectionFailedChkException {
    return remEval(expression, errorText, remEvalContext, false, Long.MIN_VALUE, Long.MIN_VALUE);
  }

  /** See remEval(String expression), with the index range firstIndex to lastIndex. */
  public final TiqObject remEval(String expression, final String errorText,
                            long firstIndex, long lastIndex)
    throws ObjectAccessChkException, ConnectionFailedChkException {
    return remEval(expression, errorText, null, false, firstIndex, lastIndex);
  }

  /** See remEval(String expression), with the index range firstIndex to lastIndex. */
  public final TiqObject remEval(String expression, String errorText,
      boolean keepFormat, long firstIndex, long lastIndex)
    throws ObjectAccessChkException, ConnectionFailedChkException {
    return remEval(expression, errorText, null, keepFormat, firstIndex, lastIndex);
  }

  /** See remEval(String expression). Not supported by this class. */
  public com.telsalio.timeiq.TiqObject remEval(String expression, String errorText,
      String remEvalContext, boolean keepFormat, long firstIndex, long lastIndex)
    throws ObjectAccessChkException, ConnectionFailedChkException {
    // Every remEval overload ends here. Subclasses that support remote evaluation override this
    // one.
    throw new UnsupportedOperationUchkException
             (this, "", new Object[] { "remEval" });
  }

  public void validateIndex(RegularCalendar cal, long index) throws DataRangeChkException {
    // Long.MIN_VALUE is the "no index" value and passes unchecked.
    if (index == Long.MIN_VALUE)
      return;
    // Both bounds are inclusive, so minIndex and maxIndex are themselves valid.
    if (index < cal.minIndex() || index > cal.maxIndex())
      throw new DataRangeChkException
                (this,"", new Object[] { cal.indexToString(index),
                 cal.getFrequency() == TiqFrequency.CASE ? "case" : "time" });
  }

  /**
    Finalize method. A connection that was not closed is closed silently.
  */
  protected void finalize() throws Throwable {
    try {
      // Calls closeImpl directly, so an unclosed connection is closed even if a transaction is
      // still active.
      if (!closed)
        closeImpl();
    } finally {
      super.finalize();
    }
  }

  /** Returns the service name of the connection. */
  public String toString() {
    return service;
  }

  /** Removes a data store from this connection. */
  void removeDataStore(DataStore ds) {
    // The hook runs while the store is still in dataStores.
    removeDataStoreHook(ds);
    dataStores.removeElement(ds);
  }

  /** to be overridden */
  protected void removeDataStoreHook(DataStore ds) {
  }

  /** Returns the exception recorded when the connection was lost, or null. */
  public ConnectionLostChkException getLostItException() {
    return lostItException;
  }

  protected void setLostIt(ConnectionLostChkException excp) {
    lostItException = excp;
  }

  /**
   * Three-way cache for the probed range support; stateUnknown means the probe has not run yet.
   */
  private static final int stateUnknown = -1;
  private static final int stateNo = 0;
  private static final int stateYes = 1;
  private int remEvalRangeState = stateUnknown;
  private int extendedRangeState = stateUnknown;

  /** True if the connection is slow and remote evaluation supports ranges. */
  public boolean usesRemEvalRangeSupport() throws ConnectionFailedChkException {
    probeSupportVersion();
    // Range support alone is not enough; the connection must also be slow.
    return isSlow() && remEvalRangeState == stateYes;
  }

  /** True if remote evaluation can handle an index range.
      @see DataStore#remEval */
  public boolean hasRemEvalRangeSupport() throws ConnectionFailedChkException {
    probeSupportVersion();
    return remEvalRangeState == stateYes;
  }

  public boolean hasExtendedRangeSupport() throws ConnectionFailedChkException {
    probeSupportVersion();
    return extendedRangeState == stateYes;
  }

  // Asks the service once for its support version and records the range support.
  private void probeSupportVersion() throws ConnectionFailedChkException {
    // The probe runs at most once per connection, and later calls use the recorded answer.
    if (remEvalRangeState != stateUnknown)
      return;
    // Both states are set to stateNo before the remote call. Any exception below therefore leaves
    // them at stateNo, and the probe is not retried.
    remEvalRangeState = stateNo;
    extendedRangeState = stateNo;
    if (!allowsRemEval())
      return;
    TiqObject ret;
    try {
      ret = remEval("$$timeiq_support_version_number()");
    } catch(ObjectAccessChkException e) {
      // Code 4501 is taken as "no range support" and leaves both states at stateNo. Any other
      // access failure becomes an unchecked internal error.
      if (e.getCode() == 4501)
        return;
      throw new InternalErrorUchkException(this, "UnexpectedException", new Object[] {e.toString()});
    }
    // Any successful answer enables basic range support.
    remEvalRangeState = stateYes;
    // A version of 200 or more also enables extended ranges; 199 gives basic range support only.
    if (ret.getTiqValue().getIntValue() >= 200)
      extendedRangeState = stateYes;
  }

}
