/*
 * Base for connections to the database back end. The constructor reads the holiday and keep-alive
 * settings from the connection properties. getDataStore validates per-store properties, may reuse
 * an open read-only store with matching settings, and records every store it returns in the
 * inherited dataStores list. startKeepAlive starts a daemon keep-alive thread that closeImpl
 * interrupts, begin and setRollbackOnly move the inherited status field from 0 to 1 and then to 2,
 * and the public static flags act as global switches.
 */
package com.telsalio.timeiq.persistence.fame;

import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.UnsupportedOperationUchkException;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.messages.MessageCenter;
import com.telsalio.timeiq.messages.Messenger;
import com.telsalio.timeiq.persistence.Connection;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.DataRangeChkException;
import com.telsalio.timeiq.persistence.DataStore;
import com.telsalio.timeiq.persistence.DataStoreConflictChkException;
import com.telsalio.timeiq.persistence.DataStoreOpenChkException;
import com.telsalio.timeiq.persistence.Fame4GLFrequency;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;
import com.telsalio.timeiq.persistence.PropertyChkException;
import com.telsalio.timeiq.persistence.PropertyUnsupportedChkException;
import com.telsalio.timeiq.persistence.Session;
import com.telsalio.timeiq.persistence.TiqAccess;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Properties;

abstract public class FameDbConnection extends Connection {
  
  /**
   * Connection-wide default for each store's holiday option; a per-store "holiday" property
   * overrides it.
   */
  protected boolean holidayOption = false;
  
  private Thread keepAliveThread;
  private int keepAliveSeconds;
  
  protected FameDbConnection(Session session, String url, String opdb, 
      String user, String pwd, Properties props)
  throws PropertyUnsupportedChkException
  {
    super(session, url, opdb, user, pwd, props);
    
    try {
      holidayOption = 
        TiqHelper.getBooleanProperty(this, props, "holiday", false);
    } 
    catch (IllegalArgumentUchkException argEx){
      throw new PropertyUnsupportedChkException(this, "InvalidValue",
          new Object[]{props.getProperty("holiday"), "holiday"});
    }
    
    // "keepAlive" is given in minutes and defaults to 0, so "2" gives 120 seconds; a minute count
    // large enough to overflow int after multiplying by 60 wraps around without an error.
    String timeoutStr = props.getProperty("keepAlive","0");
    try { keepAliveSeconds = 60 * Integer.parseInt(timeoutStr); }
    catch (NumberFormatException e){
      throw new PropertyUnsupportedChkException(
          "CfmConnection", "InvalidValue",
          new Object[]{timeoutStr, "keepAlive"}
      );
    }
    
    // When "keepAliveInSeconds" is present it replaces the value from "keepAlive", so keepAlive=2
    // with keepAliveInSeconds=30 gives 30 seconds.
    timeoutStr = props.getProperty("keepAliveInSeconds");
    try { if (timeoutStr != null) keepAliveSeconds = Integer.parseInt(timeoutStr); }
    catch (NumberFormatException e){
      throw new PropertyUnsupportedChkException(
          "CfmConnection", "InvalidValue",
          new Object[]{timeoutStr, "keepAliveInSeconds"}
      );
    }
  }
  
  /**
   * Starts the thread only when an interval is set and allowsRemEval() is true; otherwise it sends
   * a status message and resets the interval to 0, so getProperties stops reporting keep-alive.
   * Daemon status keeps the thread from holding the JVM open.
   */
  protected void startKeepAlive(){
    if (keepAliveSeconds > 0){
      if (allowsRemEval()){
        keepAliveThread = new KeepAliveThread(this, null);
        keepAliveThread.setDaemon(true);
        keepAliveThread.start();
        return;
      }
      MessageCenter.getInstance().send(this.getClass(),
          Messenger.OPS_TYPE, Messenger.STATUS_LEVEL,
          "keep alive not supported, remEal not allowed");
      keepAliveSeconds = 0;
    }
  }
  
  /**
   * Returns an already open data store with the given name if its mode,
   * holiday option and encoding match the requested ones; throws if an
   * open data store with that name does not match.
   */
  private FameDbDataStore findDataStore(String dbName,
      TiqAccess desiredAccess, boolean holiday, 
      String encoding, String dbSize)
    throws DataStoreOpenChkException, ObjectAccessChkException,
        ConnectionFailedChkException, PropertyChkException
  {
    FameDbDataStore ds = null;
    // The first store whose name matches, ignoring case, decides the result; dbSize is not
    // compared, and null means no open store has that name.
    for (Enumeration enumx = dataStores.elements(); enumx.hasMoreElements();){
      ds = (FameDbDataStore)enumx.nextElement();
      if (ds.toString().equalsIgnoreCase(dbName)){
        if (ds.getMode() == desiredAccess &&
            ds.getHoliday() == holiday &&
            (encoding == null ? ds.getEncoding() == null : encoding.equals(ds.getEncoding()))){
          return ds;
        } else {
          //there is a conflict for this name
          throw new DataStoreConflictChkException(this, "", new Object[]{dbName});
        }
      }    
    }
    return null;
  }
    
  public DataStore getDataStore(String dataStoreName, Properties props)
  throws DataStoreOpenChkException, ObjectAccessChkException,
      ConnectionFailedChkException, PropertyChkException
  {
    TiqAccess mode = TiqAccess.READ_ONLY;
    boolean holiday = holidayOption;
    String encoding = null;
    String dbSize = "STANDARD";
    
    // A lost connection rethrows the stored lostItException instead of the generic
    // ClosedConnection error.
    if (closed){
    	if (lostItException != null)
    		throw lostItException;
      Object[] args = new Object[1];
      args[0] = "getDataStore";
      throw new UnsupportedOperationUchkException(this, "ClosedConnection", args);
    }

    if (props != null){
      holiday = TiqHelper.getBooleanProperty(this, props, "holiday", holidayOption);

      String accessMode = props.getProperty("mode");
      if (accessMode != null){
        mode = TiqAccess.fromString(accessMode);
        if (mode == TiqAccess.UNDEFINED || mode == null)
          throw new PropertyUnsupportedChkException(this, "InvalidValue",
              new Object[]{accessMode, "mode"});
      }

      encoding = props.getProperty("characterEncoding");
  
      // The value is upper-cased before the check, so "large" is accepted as "LARGE"; anything
      // other than STANDARD or LARGE is rejected.
      dbSize = props.getProperty("dbSize", "STANDARD").toUpperCase();
      if (!(dbSize.equals("STANDARD") || dbSize.equals("LARGE")))
        throw new PropertyUnsupportedChkException(this, "InvalidValue",
            new Object[]{dbSize, "dbSize"});
    }
  
    // an explicitly given character encoding must be supported
    checkEncoding: {
      // Without an explicit encoding the connection's characterEncoding is used and, with
      // fallbackEnabled false, left untested; other names are tested by encoding a sample string,
      // which raises UnsupportedEncodingException for unknown ones.
      if (encoding == null){
        encoding = characterEncoding;
        if (!fallbackEnabled)
          break checkEncoding;
      }
      try { "test".getBytes(encoding); }
      catch (UnsupportedEncodingException uee) { 
        Object[] args = new Object[2];
        args[0] = encoding;
        args[1] = "DataStore";
        throw new PropertyUnsupportedChkException(this, "CharacterEncoding", args);
      }
    }
    
    // check to see if conflicting data store already open
    FameDbDataStore dataStore = null;
    // Reuse is attempted only for read-only stores when supportsRemEval() is true; an open store
    // with the same name but different settings throws DataStoreConflictChkException instead of a
    // second store being opened.
    if (mode == TiqAccess.READ_ONLY && supportsRemEval())
      dataStore = findDataStore(dataStoreName, mode, holiday, encoding, dbSize);
    if (dataStore == null)
      dataStore = getDataStore(dataStoreName, mode, holiday, encoding, dbSize,props);
    // Reused and newly opened stores alike are appended to dataStores.
    dataStores.addElement(dataStore);
    return dataStore;
  }
  
  protected abstract FameDbDataStore getDataStore
  (
      String dataStoreName, 
      TiqAccess mode, 
      boolean holiday,
      String encoding,
      String dbSize,
      Properties props
  )
  throws DataStoreOpenChkException, ObjectAccessChkException,
      ConnectionFailedChkException, PropertyChkException;
  
  public boolean getHoliday(){
    return holidayOption;
  }
  
  /**
   * Needs an open connection with status 0, meaning no transaction, and sets status to 1; a second
   * begin before the first ends throws HasTransaction. Synchronization stops two threads from both
   * passing the check.
   */
  public synchronized void begin()
  throws ConnectionFailedChkException
  {
    if (closed) {
    	if (lostItException != null)
    		throw lostItException;
      throw new UnsupportedOperationUchkException(
          this, "ClosedConnection", new Object[]{"begin"});
    }
    if (status != 0)
      throw new UnsupportedOperationUchkException(
          this, "HasTransaction", new Object[]{"begin"});
    status = 1;
  }
  
  /**
   * Needs an active transaction (status not 0) and marks it rollback-only with status 2.
   */
  public synchronized void setRollbackOnly()
  throws ConnectionFailedChkException
  {
    if (closed) {
    	if (lostItException != null)
    		throw lostItException;
      throw new UnsupportedOperationUchkException(
          this, "ClosedConnection", new Object[]{"setRollbackOnly"});
    }
    if (status == 0)
      throw new UnsupportedOperationUchkException(
          this, "NoTransaction", new Object[]{"setRollbackOnly"});
    status = 2;
  }
  
  public Properties getProperties(){
    Properties props = super.getProperties();
    props.put("holiday", (holidayOption?"true":"false"));
    if (keepAliveSeconds > 0){
      // Whole minutes are written as "keepAlive": 120 seconds gives keepAlive=2 and, with
      // fallbackEnabled false, nothing more, while 90 seconds gives only keepAliveInSeconds=90.
      // With fallbackEnabled true, whole minutes produce both keys.
      if ((keepAliveSeconds % 60) == 0){ // must be num minutes
        props.put("keepAlive", Integer.toString(keepAliveSeconds / 60));
        if (!fallbackEnabled)
          return props;
      }
      props.put("keepAliveInSeconds", Integer.toString(keepAliveSeconds));
    }
    return props;
  }
  protected void closeImpl(){
    if (keepAliveThread != null)
      keepAliveThread.interrupt();
    super.closeImpl();
  }
  
  public void validateIndex(RegularCalendar calendar, long index)
    throws DataRangeChkException
  {
    // Long.MIN_VALUE is accepted without any check. Other indexes must pass the inherited check
    // and then lie inside the Fame4GLFrequency minimum and maximum for the calendar; otherwise the
    // error carries the index text, the calendar and the connection's "kind" property.
    if (index != Long.MIN_VALUE){
      super.validateIndex(calendar, index);

      Fame4GLFrequency freq = new Fame4GLFrequency(calendar);
  
      if (index < freq.getMinIndex() || index > freq.getMaxIndex()){
        Object[] args = new Object[3];
        args[0] = calendar.indexToString(index);
        args[1] = calendar.toString();
        args[2] = getProperty("kind");
        throw new DataRangeChkException(this, "Connection", args);
      }
    }
  }

  /**
   * Returns the keep alive interval, in seconds, of the given connection.
   */
  static int getKeepAliveSeconds(final FameDbConnection connection){
    return connection.keepAliveSeconds;
  }


  /**
   * Read by getDataStore, getProperties and CfmStatusUchkException.checkStatusAndRecover; being
   * public and static, it affects every connection in the JVM.
   */
  public static boolean fallbackEnabled = false;
  /**
   * Stays false: each open mode maps to its own FAME mode, and a namelist read from a database
   * keeps the case calendar.
   */
  public static boolean allowCoercion = false;
  public static boolean backwardCompatibilityMode = false;

}
