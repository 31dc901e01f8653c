/*
 * Runs remote evaluation requests and returns each result as a detached TiqObject. Holding the
 * Server instance lock, remEval sets the reservation option and lazily opens a private result data
 * store through the shared defaultConnection. It then has cfmrmev place the result under the name
 * RMEVAL, copies that object out and deletes it. The result store and its table name stay with the
 * connection for later calls, and closeImpl closes the store and removes its file.
 */
package com.telsalio.timeiq.persistence.fame;

import com.telsalio.cfm.Cfmcldb;
import com.telsalio.cfm.Cfmdlob;
import com.telsalio.cfm.Cfmferr;
import com.telsalio.cfm.Cfmpodb;
import com.telsalio.cfm.Cfmrmev;
import com.telsalio.cfm.Cfmsopt;
import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.RegularSeries;
import com.telsalio.timeiq.TiqCheckedException;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqObject;
import com.telsalio.timeiq.UnsupportedOperationUchkException;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.EvaluationChkException;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;
import com.telsalio.timeiq.persistence.PropertyUnsupportedChkException;
import com.telsalio.timeiq.persistence.Server;
import com.telsalio.timeiq.persistence.Session;
import com.telsalio.timeiq.persistence.TiqAccess;

import java.io.File;
import java.util.Properties;
import java.util.Random;

/**
 * Connection that executes remote evaluation requests.
 */
class FameRemEvalConnection extends CfmConnection 
{
    /**
     * Built once in the static block and shared by every instance; in this class it only opens the
     * per-connection result data store.
     */
    private static CfmConnection defaultConnection;

    /**
     * A negative value disables remote evaluation (see allowsRemEval); otherwise it is passed
     * unchanged to cfmrmev.
     */
    private int remEvalOption;

    private Cfmrmev remEvalCommand;

    private Cfmdlob dataLobCommand = new Cfmdlob();

    private Cfmpodb objectPutCommand = new Cfmpodb();

    private FameDbDataStore dataStore;

    private Cfmcldb cldbCommand = new Cfmcldb();

    private Cfmcldb cldbSecondCommand = new Cfmcldb();

    private Cfmferr errorCommand = new Cfmferr();

    String resultPrefix;

    /**
     * Name of the opened result table, e.g. "p_results42" for prefix "p_"; closeImpl deletes this
     * name plus ".db".
     */
    private String resultTableName;


    /**
     * Rethrowing as InternalErrorUchkException makes class initialisation fail instead of leaving
     * defaultConnection null.
     */
    static 
    {
        try {
            defaultConnection =
                new CfmConnection(null, "", "", "", "", -1, 60, 60, new Properties());
        } catch (PropertyUnsupportedChkException e) {
            throw new InternalErrorUchkException("CfmMcadbsConnection",
                                                 "UnexpectedException", (new Object[] {e.toString()}));
        }

    }

    FameRemEvalConnection(Session session, String host, String service, String user, String password,
					String resultPrefix, int port, int rem_eval_option, int connectionTimeout, int keepaliveInterval, Properties properties)
	throws ConnectionFailedChkException, PropertyUnsupportedChkException
    {
	super(session, host, service, user, password, port, connectionTimeout, keepaliveInterval, properties);
	this.remEvalOption = rem_eval_option;
	this.resultPrefix = resultPrefix;
    }

    public boolean supportsRemEval() 
    {
	return true;
    }

    public boolean allowsRemEval() 
    {
	return (remEvalOption >= 0);
    }

    /**
     * Close failures on the result store are ignored so that its table file is still deleted and
     * dataStore is still cleared.
     */
    protected void closeImpl() 
    {
	super.closeImpl();
	    if ( dataStore != null ) {
		    synchronized (Server.getInstance()) {
			    try {
				    dataStore.close();
			    } catch ( ConnectionFailedChkException cfce ) {
				    // Do nothing since we're throwing the data store away anyway.
			    } catch ( ObjectAccessChkException oace ) {
				    // Do nothing since we're throwing the data store away anyway.
			    }
		File f = new File(resultTableName + ".db");
		if ( f.exists() ) {
		    f.delete();
		}
			dataStore = null;
		    }
	    }
    }

    public TiqObject remEval(String name, String temp_series_name, String charset, boolean reservationState,
			     long startInd, long endInd)
	throws ObjectAccessChkException, ConnectionFailedChkException
    {
	// INDEX_UNDEFINED
	if ( startInd == -9223372036854775807L ) {
	    // -9223372036854775807L is Long.MIN_VALUE + 1, the INDEX_UNDEFINED value; either undefined
	    // bound is rejected before any server work.
	    throw new IllegalArgumentUchkException(this, "InvalidValue", (new Object[] {"startIndex", "INDEX_UNDEFINED"}));
	}
	if ( endInd == -9223372036854775807L ) {
      throw new IllegalArgumentUchkException(this, "InvalidValue", (new Object[] {"endIndex", "INDEX_UNDEFINED"}));
	}
	if (!allowsRemEval())
	    throw new EvaluationChkException(this, "RemEvalNotAllowed",
					     new Object[] { port, this.host});

	if (!supportsRemEval())
	    throw new UnsupportedOperationUchkException(this, "",
					 new Object[] {"remEval"});


	if (closed) {
	    if (lostItException != null) {
		throw lostItException;
	    }
	    throw new UnsupportedOperationUchkException(this, "ClosedConnection",
						 new Object[] {"remEval"});
	}

	if(temp_series_name == null) {
	    temp_series_name = "";
	}

	Cfmsopt sopt = new Cfmsopt();

	String res_resv = reservationState ? "ON" : "OFF";

	if(charset == null) {
	    charset = characterEncoding;
	}

	TiqObject retval;

	synchronized (Server.getInstance()) {

	    sopt.cfmsopt("REMEVAL RESERVE", res_resv);
	    if (sopt.status != 0) {
		    CfmStatusUchkException.checkStatusAndRecover(this, sopt.status, "cfmsopt", this, null);
	    }

	    int dbno = -1;
	    // The store is opened once and reused. dbno is random in 0..65535, so dbno 42 with prefix
	    // "p_" gives "p_results42". EXCLUSIVE is tried first, and CREATE is tried only on code
	    // 3101. A code that isFatalError lists as non-fatal makes the loop try another random
	    // name; any other code ends remEval with InternalErrorUchkException.
	    if ( dataStore == null ) {
		    // Try random result table names until one can be opened or created.
		    Random rand = new Random();
		    Properties db_props = new Properties();
		    while(true)
		    {
			dbno = rand.nextInt(65536);
			String tbname = resultPrefix + "results" + dbno;
			try {
			    dataStore = FameRemEvalConnection.defaultConnection.getDataStore
				    (tbname, TiqAccess.EXCLUSIVE, holidayOption, charset,
				     "STANDARD", db_props);
			    resultTableName = tbname;
			    break;
			} catch (TiqCheckedException e) {
			    if ( e.getCode() == 3101 ) {
				try {
				    dataStore = FameRemEvalConnection.defaultConnection.getDataStore
					    (tbname, TiqAccess.CREATE, holidayOption, charset,
					     "STANDARD", db_props);
					resultTableName = tbname;
					break;
				} catch (TiqCheckedException e2) {
					if ( isFatalError(e2) ) {
						throw new InternalErrorUchkException(this, "UnexpectedException",
							new Object[] {e2.toString()});
					}
				}
			    } else {
				if ( isFatalError(e) ) {
					throw new InternalErrorUchkException(this, "UnexpectedException",
						new Object[] {e.toString()});
				}
			    }
			}
		    }
	    }

		    if (remEvalCommand == null)
			remEvalCommand = new Cfmrmev();

		    // The result is read back under the name RMEVAL from the store behind this read
		    // channel; the copy and cfmdlob below use the same name.
		    remEvalCommand.cfmrmev (remEvalOption, name, temp_series_name, dataStore.getReadChannel(),
			"RMEVAL", charset);

		// 115 and 116 become the LostServer and LostReserved errors, and 513 reports the text from
		// cfmferr with the service name. Any other nonzero status goes to checkStatusAndRecover.
		if (remEvalCommand.status != 0) {
		    switch (remEvalCommand.status) {
		    case 115:
			throw new EvaluationChkException(this, "LostServer", null);
		    case 116:
			throw new EvaluationChkException(this, "LostReserved", null);
		    case 513:
			errorCommand.cfmferr();
			throw new EvaluationChkException(this, "", new Object[] {errorCommand.errtxt, service});
		    default:
			CfmStatusUchkException.checkStatusAndRecover(this, remEvalCommand.status, "cfmrmev", this, null);
		    }
		}

		try {
		    retval = dataStore.getTiqObjectCopy("RMEVAL", startInd, endInd);
		} finally {
		    // Being in finally, RMEVAL is deleted even when the copy throws, leaving the reused
		    // table without it for the next call.
		    dataLobCommand.cfmdlob(dataStore.getReadChannel(), "RMEVAL");
		    CfmStatusUchkException.checkStatus(this, dataLobCommand.status, "cfmdlob");
		}

		// Detaches the copy from the temporary result table, which is reused and later deleted.
		retval.setName(null);
		retval.setGLOID(null);
		retval.setDataStore(null);

	    // A regular series with a BUSINESS calendar whose basis came back DAILY gets its basis set
	    // to BUSINESS.
	    if (retval.getTiqClass() == TiqClass.REGULAR_SERIES &&
		RegularCalendar.BUSINESS.equals(retval.getCalendar()) &&
		RegularCalendar.DAILY.equals(retval.getBasis())) {
		((RegularSeries)retval).setBasis(RegularCalendar.BUSINESS);
	    }

	}

	return retval;
    }

    /**
     * false lets the random-name loop in remEval retry with a new table name; true makes it throw.
     */
    private boolean isFatalError(TiqCheckedException e) {
	    switch (e.getCode()) {
		    case 3001:
		    case 3105:
		    case 3107:
		    case 3108:
		    case 3109:
		    case 3112:
		    case 3113:
		    case 3115:
		    case 3117:
		    case 3120:
		    case 3301:
			    return false;

		    default:
			    return true;
	    }
    }

}
