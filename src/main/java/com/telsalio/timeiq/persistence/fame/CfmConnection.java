package com.telsalio.timeiq.persistence.fame;

import com.telsalio.cfm.Cfmabrt;
import com.telsalio.cfm.Cfmclcn;
import com.telsalio.cfm.Cfmcmmt;
import com.telsalio.cfm.Cfmferr;
import com.telsalio.cfm.Cfmopcn;
import com.telsalio.cfm.Cfmoprc;
import com.telsalio.cfm.Cfmpodb;
import com.telsalio.cfm.Cfmrsdb;
import com.telsalio.cfm.Cfmsopt;
import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.UnsupportedOperationUchkException;
import com.telsalio.timeiq.persistence.Connection;
import com.telsalio.timeiq.persistence.ConnectionAccessChkException;
import com.telsalio.timeiq.persistence.ConnectionAvailabilityChkException;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.ConnectionLimitChkException;
import com.telsalio.timeiq.persistence.ConnectionLostChkException;
import com.telsalio.timeiq.persistence.ConnectionTimeOutChkException;
import com.telsalio.timeiq.persistence.DataStoreChangeListener;
import com.telsalio.timeiq.persistence.DataStoreOpenChkException;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;
import com.telsalio.timeiq.persistence.PartialRollbackChkException;
import com.telsalio.timeiq.persistence.PropertyChkException;
import com.telsalio.timeiq.persistence.PropertyUnsupportedChkException;
import com.telsalio.timeiq.persistence.RollbackChkException;
import com.telsalio.timeiq.persistence.RollbackErrorChkException;
import com.telsalio.timeiq.persistence.Server;
import com.telsalio.timeiq.persistence.Session;
import com.telsalio.timeiq.persistence.TiqAccess;
import com.telsalio.timeiq.persistence.TransactionChkException;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

/**<p>
 * <code>CfmConnection</code> represents a connection to a FAME database
 * accessed through the CFM interface.
 */

public class CfmConnection extends FameDbConnection {

  /**<p>
   * Connection key (negative, implies no connection key).
   */
  private int connKey;

  /**<p>
   * Read timeout (in seconds).
   */
  private int readTimeout;

  /**<p>
   * Write timeout (in seconds).
   */
  private int writeTimeout;

  // Constants

  /**<p>
   * Special flag for key.
   */
  static final int NO_KEY = -1;

  /**<p>
   * Opening a connection
   */
  static final int OPEN_RESULT = 1;

  /**<p>
   * Connection on forked snapshot write db
   */
  static final int FORKED_RESULT = 2;

  /**<p>
   * Connection on readable by shared writer
   */
  static final int SHARED_RESULT = 3;

  /**<p>
   * The constructor.
   */
  CfmConnection (Session session, String service, String host, String url, String user,
     int connKey, int rto, int wto, Properties properties)
     throws PropertyUnsupportedChkException {
    super (session, service, host, url, user, properties);
    this.connKey = connKey;
    this.readTimeout = rto;
    this.writeTimeout = wto;
  }

  /**<p>
   * Factory method.
   * @param session session to use for this Connection
   * @param url should have form <CODE>[service@]host</CODE>; without a service
   *        <CODE>frdb_m</CODE> is used.
   *        <CODE>username/password</CODE> must be specified in the
   *        <TT>user</TT> and <TT>password</TT> arguments.
   * 
   * @param user user
   * @param password password
   * @param alias alias
   * @param properties environment specification
   * @return Connection.
   * @exception ConnectionFailedChkException if some error occurs
   */
  public static Connection createConnection (Session session, String url, String user,
                           String password, String alias, Properties properties)
  throws ConnectionFailedChkException, PropertyUnsupportedChkException {

    // CFM calls are serialized on the server instance.
    CfmConnection connection;

    // CFM calls are made while holding the Server instance lock. commit, rollback and closeImpl
    // take the same lock, so CFM calls from different connections never interleave.
    synchronized (Server.getInstance ()) {
      connect: {
        // When fallbackEnabled is false, an empty or blank url gives a connection with no
        // connection key and 60-second timeouts, and no server is contacted.
        if (url == null || url.trim ().equals ("")) {
          connection = new CfmConnection (session, "", "", "", "", NO_KEY,
                                                  60,
                                                  60,
                                                  properties);
          if (!fallbackEnabled)
            break connect;
        }
        Cfmopcn cfmopcn = new Cfmopcn ();
        Cfmoprc cfmoprc = new Cfmoprc ();

        // Determine read and write timeouts.
        String readTimeoutString = properties.getProperty ("readTimeout", "60");
        int readTimeout;
        try {
          readTimeout = Integer.parseInt (readTimeoutString);
        } catch (NumberFormatException exception) {
          throw new PropertyUnsupportedChkException ("CfmConnection", "InvalidValue",
                                   new Object [] {readTimeoutString, "readTimeout"});
        }
        // A timeout must be non-negative and, in milliseconds, must fit an int. The long mask
        // keeps the multiplication from overflowing before the compare. For example, 2147483 s is
        // 2147483000 ms and is accepted, while 2147484 s is 2147484000 ms, which exceeds
        // 2147483647, so it is rejected.
        if (readTimeout < 0 || ((readTimeout & 0xffffffffL) * 1000) > Integer.MAX_VALUE)
          throw new PropertyUnsupportedChkException ("CfmConnection", "InvalidValue",
                                   new Object [] {readTimeoutString, "readTimeout"});

        String writeTimeoutString = properties.getProperty ("writeTimeout", "60");
        int writeTimeout;
        try {
          writeTimeout = Integer.parseInt (writeTimeoutString);
        } catch (NumberFormatException exception) {
          throw new PropertyUnsupportedChkException ("CfmConnection", "InvalidValue",
                                   new Object [] {writeTimeoutString, "writeTimeout"});
        }
        if (writeTimeout < 0 || ((writeTimeout & 0xffffffffL) * 1000) > Integer.MAX_VALUE)
          throw new PropertyUnsupportedChkException ("CfmConnection", "InvalidValue",
                                   new Object [] {writeTimeoutString, "writeTimeout"});

        // Set CFM options for timeouts.
        Cfmsopt cfmsopt = new Cfmsopt ();
        // Both timeout options are set before cfmopcn is called, and the status is checked after
        // each call.
        cfmsopt.cfmsopt ("FRDB READ TIMEOUT", Integer.toString (readTimeout));
        CfmStatusUchkException.checkStatus ("FameDbConnection", cfmsopt.status, "cfmsopt");
        cfmsopt.cfmsopt ("FRDB WRITE TIMEOUT", Integer.toString (writeTimeout));
        CfmStatusUchkException.checkStatus ("FameDbConnection", cfmsopt.status, "cfmsopt");

        // Parse service and host out of url.
        StringTokenizer tokenizer = new StringTokenizer (url.trim (), "@");
        String service = null;
        String host;
        try {
          service = tokenizer.nextToken ();
        } catch (NoSuchElementException e) {
          throw new ConnectionAvailabilityChkException
                  ("createConnection", "NoServiceAtHost", null);
        }
        // With no '@', the single token is the host and the service defaults to "frdb_m". For
        // example, "h" means frdb_m at h, and "s@h" means s at h; tokens after the second are
        // ignored. A url made only of '@' has no token and fails with NoServiceAtHost.
        try {
          host = tokenizer.nextToken ();
        } catch (NoSuchElementException e) {
          host = service;
          service = "frdb_m";
        }

        // Validate the optional character encoding.
        String charEncoding = properties.getProperty ("characterEncoding", null);
        // The encoding name is checked against the JVM's charsets before it reaches cfmopcn, so an
        // unknown name fails as a property error.
        if (charEncoding != null)
          try {
            "test".getBytes (charEncoding);
          } catch (UnsupportedEncodingException e) {
            throw new PropertyUnsupportedChkException ("CfmConnection", "CharacterEncoding",
                                     new Object [] {charEncoding});
          }

        // Actually perform the connection.
        cfmopcn.cfmopcn (service, host, user, password, charEncoding);
        // Listed nonzero statuses map to specific checked exceptions, and any other status maps to
        // UnexpHliStatus. Status 65 leaves the switch and ends in the Authorization exception
        // below it.
        switch (cfmopcn.status) {
          case 0:
            if (fallbackEnabled)
              break;

            // OPEN and FORKED results give a FameRemEvalConnection, and SHARED gives a plain
            // CfmConnection. Only OPEN passes cfmoprc.dbkey; FORKED passes NO_KEY. Any other
            // result, including -1, reaches the InternalErrorUchkException.
            int openResult = classifyOpenResult (cfmopcn, cfmoprc);
            switch (openResult) {
              case OPEN_RESULT:
              case FORKED_RESULT:
                int dbkey = NO_KEY;
                if (openResult == OPEN_RESULT)
                  dbkey = cfmoprc.dbkey;
                connection = new FameRemEvalConnection (session, service, host, url, user, alias,
                          cfmopcn.connkey, dbkey, readTimeout, writeTimeout, properties);
                if (!fallbackEnabled)
                  break connect;
                // fall through

              case SHARED_RESULT:
                connection = new CfmConnection (session, service, host, url, user, 
                  cfmopcn.connkey, readTimeout, writeTimeout, properties);
                if (!fallbackEnabled)
                  break connect;
            }

            // If we get here then we haven't handled our case properly.
            throw new InternalErrorUchkException
              ("CfmConnection", "AlgorithmConsistency", null);

          case 59:
            throw new ConnectionAvailabilityChkException ("CfmConnection", "Unavailable",
                    new Object [] {service, host});

          case 63:
            throw new ConnectionAvailabilityChkException ("CfmConnection", "Protocol",
                    new Object [] {service, host});

          case 64:
            throw new ConnectionLimitChkException ("CfmConnection", "HardLimit",
                    new Object [] {service, host});

          case 65:
            break;

          case 66:
            throw new ConnectionAvailabilityChkException ("CfmConnection", "BadFork", null);

          case 90:
            throw new ConnectionLimitChkException
                    ("CfmConnection", "SoftLimit", new Object [] {service, host});

          case 92:
            throw new ConnectionLimitChkException ("CfmConnection", "FileTableFull",
                    new Object [] {service, host});

          case 93:
            throw new ConnectionLimitChkException ("CfmConnection", "TooManyOpenFiles",
                    new Object [] {service, host});

          case 94:
            throw new ConnectionLimitChkException
                    ("CfmConnection", "NoReservedDescriptor", new Object [] {service, host});

          // The timeout exception carries the url and the write timeout.
          case 95:
            throw new ConnectionTimeOutChkException ("createConnection", "",
                    new Object [] {url, new Integer (writeTimeout)});

          case 29262:
          case 29263:
            throw new ConnectionAccessChkException ("CfmConnection", "UserAndPassword", null);

          case 29345:
            throw new ConnectionAccessChkException ("CfmConnection", "FACSUnavailable", null);

          default:
            Object [] args2 = {"cfmopcn", "HUNEXP"};
            // 29179 has no case of its own, so it is singled out here and reported as Disabled.
            if (cfmopcn.status == 29179)
              throw new ConnectionAvailabilityChkException ("CfmConnection", "Disabled",
                      new Object [] {service, host});
            throw new ConnectionAvailabilityChkException ("CfmConnection", "UnexpHliStatus",
                    args2);
        }
        throw new ConnectionAccessChkException ("FameDbConnection", "Authorization",
                new Object [] {user, service, host});
      }
    }
    // Keep-alive starts only after the Server lock is released and the connection is fully built.
    connection.startKeepAlive ();
    return connection;
  }

  /**<p>
   * Get properties that qualify how this connection operates.
   * @return properties
   */
  public Properties getProperties () {
    Properties properties = super.getProperties ();
    properties.put ("kind", "fame");

    // Timeouts are reported only when a connection key is held, so a keyless connection omits
    // them.
    if (connKey != NO_KEY) {
      properties.put ("readTimeout", Integer.toString (readTimeout));
      properties.put ("writeTimeout", Integer.toString (writeTimeout));
    }

    return properties;
  }

  /**<p>
   * Determine whether this connection supports remote evaluation.
   * @return <TT>true</TT> or <TT>false</TT>.
   */
  public boolean supportsRemEval () {
    return false; }

  /**<p>
   * Determine whether this connection allows remote evaluation.
   * @return <TT>true</TT> or <TT>false</TT>.
   */
  public boolean allowsRemEval () {
    return false; }

  // Classifies the result of opening the remote channel on a new connection
  // as OPEN_RESULT, FORKED_RESULT or SHARED_RESULT; -1 if the status is not checked.
  private static int classifyOpenResult (Cfmopcn cfmopcn, Cfmoprc cfmoprc)  
  throws ConnectionFailedChkException {
    // Status 0 means OPEN, 5 means FORKED, and 104 or 513 mean SHARED. Any other status goes to
    // checkStatus, and -1 is returned only if that call returns without throwing.
    cfmoprc.cfmoprc (cfmopcn.connkey);
    switch (cfmoprc.status) {
      case 0:
	return OPEN_RESULT;

      case 5:
	return FORKED_RESULT;

      case 104:
      case 513:
	return SHARED_RESULT;

      default:
	Cfmclcn cfmclcn = new Cfmclcn ();
	cfmclcn.cfmclcn (cfmopcn.connkey);
	CfmStatusUchkException.checkStatus ("FameDbConnection", cfmoprc.status, "cfmoprc");
    }
    return -1;
  }

  /**<p>
   * Obtain a (new) data store.
   * @param fileName file name
   * @param mode access mode
   * @param createIfNecessary
   *          create-if-necessary a data store
   * @param group group name for data store
   * @param access access optimization string
   * @param dsProperties data store properties
   * @return DataStore
   */
  protected FameDbDataStore getDataStore (String fileName, TiqAccess mode,
    boolean createIfNecessary, String group, String access, Properties dsProperties)
    throws DataStoreOpenChkException, ObjectAccessChkException,
    ConnectionFailedChkException, PropertyChkException {

    // Obtain backing StoreAccess instance.
    FameDbStoreAccess store =
      new FameDbStoreAccess (this, fileName, mode, access, connKey, dsProperties);

    // Obtain, bind and return the data store.
    FameDbDataStore dataStore = new FameDbDataStore (this, store, fileName,
                                               mode, createIfNecessary, group);
    // The data store constructor takes the store, so the store is built first and the data store
    // is attached back to it afterwards.
    store.attachDataStore (dataStore);
    return dataStore;
  } //getDataStore()

  /**<p>
   * Close the connection.
   */
  protected void closeImpl () {
    // The base close runs first. The key is then released under the Server lock and reset to
    // NO_KEY, so a second close does not call cfmclcn again.
    super.closeImpl ();

    // free up connKey as well, if there is one
    if (connKey != NO_KEY) {
      synchronized (Server.getInstance ()) {
        Cfmclcn cfmclcn = new Cfmclcn ();
        cfmclcn.cfmclcn (connKey);
        connKey = NO_KEY;
      }
    }
  } //closeImpl()

  /**<p>
   * Mark this connection as lost, close it and throw the exception
   * matching the given status.
   *
   * @param status status code
   * @throws ConnectionLostChkException exception
   */
  void throwConnectionLost (int status)
  throws ConnectionLostChkException {
    // This method always throws. Statuses 59, 61 and 75 give the plain message, 95 gives
    // "Timeout", and any other status gives "Status" with the code. The connection is marked lost
    // and closed before the throw, so commit and rollback on the closed connection rethrow
    // lostItException.
    ConnectionLostChkException e = null;
    switch (status) {
      case 59:
      case 61:
      case 75:
        e = lostItException = new ConnectionLostChkException
                    (this, "", new Object [] {getService ()});

        if (!fallbackEnabled) {
          setLostIt (e);
          closeImpl ();
          throw lostItException;
        }
        // fall through

      case 95:
        e = lostItException = new ConnectionLostChkException
                    (this, "Timeout", new Object [] {getService ()});

        if (!fallbackEnabled) {
          setLostIt (e);
          closeImpl ();
          throw lostItException;
        }
        // fall through

      default:
        e = (lostItException = new ConnectionLostChkException
                    (this, "Status", new Object [] {getService (), new Integer (status)}));
        setLostIt (e);
        closeImpl ();
        throw lostItException;
    }
  }

  /**<p>
   * Commit an open transaction.  This method returns only after the
   * transaction has been committed.
   *
   * @exception UnsupportedOperationUchkException no transaction is currently open
   * @exception ConnectionFailedChkException if an error occurs
   * @exception TransactionChkException if the transaction cannot be committed
   */
  public synchronized void commit ()
  throws ObjectAccessChkException, ConnectionFailedChkException, TransactionChkException {
    // fallbackEnabled is read once, so the whole call follows a single mode.
    boolean fastMode = fallbackEnabled;
    // Handle closed connection.
    if (closed)
      if (lostItException != null)
        throw lostItException;
      else
        throw new UnsupportedOperationUchkException
                (this, "ClosedConnection", new Object [] {"commit"});

    // Test for transaction state.
    prepCommit ();
    // Status 0 means no open transaction. Status 2 means rollback-only, so the transaction is
    // rolled back and an exception is thrown. Any other status continues, and status is cleared
    // before anything is sent.
    switch (status) {
      case 0:
        throw new UnsupportedOperationUchkException (this, "NoTransaction",
                new Object [] {"commit"});

      case 2:
        rollback ();
        throw new RollbackChkException (this, "RollbackOnly",
                new Object [] {getService ()});
    }
    status = 0;

    String dbMessage = null;

    // Commit through the connection key if there is one, else post each
    // writable data store.
    synchronized (Server.getInstance ()) {
      committed: {
        // With a key, the whole write transaction commits in one cfmcmmt call. Without one, each
        // writable store is posted in turn.
        if (connKey != NO_KEY) {

          // Commit the write transaction.
          Cfmcmmt cfmcmmt = new Cfmcmmt ();
          cfmcmmt.cfmcmmt (connKey);
          fetchError: {
            // Connection-loss statuses throw from throwConnectionLost. Status 513 fetches the
            // server's error text through cfmferr, and other failures use the local message for
            // the status.
            switch (cfmcmmt.status) {
              case 0:
                if (fastMode)
                  break fetchError;
                break committed;

              case 6:
              case 59:
              case 61:
              case 75:
              case 86:
              case 95:
                throwConnectionLost (cfmcmmt.status); // will throw proper Exception!
                if (fastMode)
                  break;
                break committed;

              case 513:
                break fetchError;

              default:
                break;
            } // switch

            dbMessage = CfmStatusUchkException.getMsg (cfmcmmt.status);
            throw new RollbackChkException (this, "",
                    new Object [] {getService (), dbMessage});
          }

          // errtxt is used only if cfmferr itself succeeds.
          Cfmferr cfmferr = new Cfmferr ();
          cfmferr.cfmferr ();
          if (cfmferr.status == 0)
            throw new RollbackChkException (this, "",
                    new Object [] {getService (), cfmferr.errtxt});
          else
            throw new RollbackChkException (this, "Unspec", new Object [] {getService ()});
        } // if (connKey != NO_KEY)

        // Perform commit.
        Cfmpodb cfmpodb = new Cfmpodb ();
        Enumeration theStores = dataStores.elements();
        boolean noneCommitted = true;
        while (theStores.hasMoreElements ()) {

          FameDbDataStore store = (FameDbDataStore) theStores.nextElement ();

          // read-only and unsafe-exclusive stores are not posted
          if (store.getMode () != TiqAccess.READ_ONLY)
	  
            if (store.getMode () != TiqAccess.UNSAFE_EXCLUSIVE || fastMode) {
              cfmpodb.cfmpodb (store.getWriteChannel ());
              // A failure on the first posted store means nothing was written, so the whole
              // transaction counts as rolled back. After an earlier success, the failing store and
              // the remaining ones are listed in a PartialRollbackChkException, e.g. "'A', 'B',
              // 'C'".
              if (cfmpodb.status != 0) {
                dbMessage = CfmStatusUchkException.getMsg (cfmpodb.status);

                // nothing posted yet, so the whole transaction is rolled back
                if (noneCommitted)
                  throw new RollbackChkException (this, "",
                          new Object [] {getService (), dbMessage});

                String message = "'" + store.toString () + "'";
                while (theStores.hasMoreElements ()) {
                  store = (FameDbDataStore) theStores.nextElement ();
                  message = message + ", '" + store.toString () + "'";

                  if (fastMode)
                    break;
                }
                throw new PartialRollbackChkException (this, "Local",
                        new Object [] {message, dbMessage});
              }
              noneCommitted = false;
              if (fastMode)
                break;
            }
        }
      }
    }
    // This is reached only after cfmcmmt succeeds or every post succeeds, and it runs outside the
    // Server lock.
    transactionCommitted ();
  }

  /**<p>
   * Roll back an open transaction.  This method returns only after the
   * transaction has been rolled back.
   * @exception UnsupportedOperationUchkException if no transaction is open
   * @exception ConnectionFailedChkException if some error occurs
   * @exception TransactionChkException if the transaction cannot be rolled back
   */
  public synchronized void rollback ()
  throws ObjectAccessChkException, ConnectionFailedChkException, TransactionChkException {

    // fallbackEnabled is read once, as in commit.
    boolean fastMode = fallbackEnabled;
    if (closed)
      if (lostItException != null)
        throw lostItException;
      else
        throw new UnsupportedOperationUchkException (this, "ClosedConnection",
                new Object [] {"rollback"});
    if (status == 0)
      throw new UnsupportedOperationUchkException (this, "NoTransaction", new Object[] {"rollback"});
    // status is cleared and transactionRolledback runs before the server abort, so local state is
    // rolled back even if cfmabrt fails.
    status = 0;

    transactionRolledback ();

    if (connKey != NO_KEY) {
      Cfmabrt cfmabrt = new Cfmabrt ();
      synchronized (Server.getInstance ()) {
        cfmabrt.cfmabrt (connKey);
      }
      // Status 0 returns. Loss statuses throw through throwConnectionLost, and any other status
      // becomes a "Remote" RollbackErrorChkException.
      switch (cfmabrt.status) {

      	// success, abort succesful
        case 0:
          if (!fastMode)
            return;

        case 6:
        case 59:
        case 61:
        case 75:
        case 86:
        case 95:
          throwConnectionLost (cfmabrt.status);
          if (!fastMode)
            return;

        default:
          String dbMessage = CfmStatusUchkException.getMsg (cfmabrt.status);
          throw new RollbackErrorChkException (this, "Remote",
                    new Object [] {getService (), dbMessage});
      }
    } else {
      // Abort the write channel directly.
      Cfmrsdb cfmrsdb = new Cfmrsdb ();
      Enumeration theStores = dataStores.elements ();
      String storeList = null;
      String message = null;

      synchronized (Server.getInstance ()) {
        while (theStores.hasMoreElements ()) {
          FameDbDataStore store = (FameDbDataStore) theStores.nextElement ();
	  
          if (store.getMode () != TiqAccess.READ_ONLY)

            if (store.getMode () != TiqAccess.UNSAFE_EXCLUSIVE || fastMode) {
              // Each writable store's channel is reset. Failing stores are closed, and outside
              // fastMode the loop continues so every store gets a reset attempt. One exception
              // then lists all the failing stores.
              cfmrsdb.cfmrsdb (store.getWriteChannel ());
              if (cfmrsdb.status != 0) {
                listed: {
                  // The first failure sets the message, and later failures only add their store
                  // names.
                  if (storeList == null) {
                    storeList = "'" + store.toString () + "'";
                    message = CfmStatusUchkException.getMsg (cfmrsdb.status);
                    if (!fastMode)
                      break listed;
                  }

                  storeList = storeList + ", '" + store.toString () + "'";
                }

                store.close ();

                if (fastMode)
                  break;
              }
            }
        }

        if (storeList != null)
          throw new RollbackErrorChkException (this, "Local",
                      new Object [] {message, storeList});
      }
    }
  }

  /**<p>
   * A native connection announces no changes: a listener (e.g. a pooled
   * connection's) is accepted and never called.
   */
  public void addDataStoreChangeListener (DataStoreChangeListener l) {
  }

  public void removeDataStoreChangeListener (DataStoreChangeListener l) {
  }
}
