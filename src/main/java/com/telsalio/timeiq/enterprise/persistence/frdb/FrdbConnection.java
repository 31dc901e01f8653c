package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.TiqCheckedException;
import com.telsalio.timeiq.TiqConstants;
import com.telsalio.timeiq.UnsupportedOperationUchkException;
import com.telsalio.timeiq.license.LicenseCheck;
import com.telsalio.timeiq.persistence.Connection;
import com.telsalio.timeiq.persistence.ConnectionAvailabilityChkException;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.ConnectionLostChkException;
import com.telsalio.timeiq.persistence.ConnectionTimeOutChkException;
import com.telsalio.timeiq.persistence.DataStore;
import com.telsalio.timeiq.persistence.DataStoreChangeEvent;
import com.telsalio.timeiq.persistence.DataStoreChangeListener;
import com.telsalio.timeiq.persistence.DataStoreOpenChkException;
import com.telsalio.timeiq.persistence.DataStoreTimeOutChkException;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;
import com.telsalio.timeiq.persistence.PropertyChkException;
import com.telsalio.timeiq.persistence.PropertyUnsupportedChkException;
import com.telsalio.timeiq.persistence.RollbackChkException;
import com.telsalio.timeiq.persistence.RollbackErrorChkException;
import com.telsalio.timeiq.persistence.Server;
import com.telsalio.timeiq.persistence.Session;
import com.telsalio.timeiq.persistence.TimeOutChkException;
import com.telsalio.timeiq.persistence.TiqAccess;
import com.telsalio.timeiq.persistence.TransactionChkException;
import com.telsalio.timeiq.persistence.fame.FameDbConnection;
import com.telsalio.timeiq.persistence.fame.FameDbDataStore;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TooManyListenersException;
import java.util.Vector;

/**
 * This connection is an FRDB connection.
 */
public class FrdbConnection extends FameDbConnection implements FrdbStatusListener, TiqConstants, FrdbConstants {

	/**
	 * Whether remote evaluation is allowed. False by default.
	 */
	boolean remEvalAllowed = false;

	/**
	 * Low-level link to the remote FAME database.
	 */
	private FrdbConnection2 frdbLink = null;

	/**
	 * Reader for the connection to the channel.
	 */
	private ProtocolReader channel = null;

	/**
	 * Serializer for communicating with the remote FAME database
	 * process through the channel.
	 */
	private ProtocolOutputStream serializer = null;

	/**
	 * Sequence number of the last request.
	 */
	private short sequenceNumber = 1;

	/**
	 * Status monitor that receives status information from the server.
	 */
	private FrdbStatusMonitor statusMonitor = null;

	/**
	 * Contains a unique entry for each data store that was opened using
	 * this connection.
	 */
	private StoreTable dataStoreRegistry = new StoreTable(null);

	/**
	 * Timeout for a read, in seconds.
	 */
	private int readTimeout;

	/**
	 * Pending updates for the UoW.
	 */
	private Vector pendingUpdates = new Vector();

	/**
	 * Listeners for data store change events.
	 */
	private Vector changeListeners = new Vector();

	/**
	 * Constructs an FrdbConnection.
	 * @param frdbLink frdbConnection2 of the channel to the server.
	 * @param session user session.
	 * @param database desired database on the server.
	 * @param server server to which connection is to be made.
	 * @param service FRDB service name of the requested database.
	 * @param user user ID.
	 * @param timeout read timeout in seconds.
	 * @param properties properties for the connection.
	 */
	FrdbConnection(FrdbConnection2 frdbLink, Session session, String database, String server,
		String service, String user, int timeout, Properties properties)
		throws PropertyUnsupportedChkException {

		super(session, database, server, service, user, properties);
		boolean legacyFlag = FrdbHelper.legacyDates;

		readTimeout = timeout;

		// Verify that this is a sellable license.
		LicenseCheck.getInstance().checkProduct("TIMEIQ_ENTERPRISE", new Character('B'), Boolean.FALSE, Server.isBeta());

		this.frdbLink = frdbLink;
		int version = this.frdbLink.getVersion();

		// Initialize channels to remote FAME database.

		if (frdbLink.isEnabled()) {
			// The protocol version from the link fixes the wire format for both the reader and the
			// writer.
			channel = new LittleEndianReader(
				frdbLink.getReader(), version);
			serializer = new PrimitiveArrayWriter(
				frdbLink.getWriter(), version);
		}

		if (!(frdbLink.isEnabled()) || legacyFlag) {
			channel = new ProtocolReader(
				frdbLink.getReader(), version);
			serializer = new ProtocolOutputStream(
				frdbLink.getWriter(), version);
		}

		// The status monitor reads replies and status events from the same channel. Events that
		// arrive before this connection is registered as a listener are not delivered to it.
		statusMonitor = new FrdbStatusMonitor(frdbLink, channel);
		statusMonitor.start();
		try {
			statusMonitor.addFrdbStatusChangeListener(this);
		} catch (TooManyListenersException e) {
			// A newly created monitor has no listeners yet, so a refusal here is treated as an
			// internal error.
			throw new InternalErrorUchkException(this,
				"UnexpectedException", new Object[] {e.toString()});
		}

		if (TiqCheckedException.reportingEnabled) {
			FrdbHelper.legacyDates = !legacyFlag;
		}
	}

	/**
	 * Creates an FrdbConnection to a remote FAME database.
	 * @param service service for the desired database in format [<database>@]<server>.
	 * @param user login name for authentication.
	 * @param password password for authentication.
	 */
	public static Connection createConnection(Session session, String service, String user, String password, Properties properties)
	     throws ConnectionFailedChkException, PropertyUnsupportedChkException {

		// The database name defaults to "frdb_m" if none is supplied.
		String database = null;
		String server = null;

		// Examples: "db@host" gives database "db" and server "host"; "host" or "@host" gives
		// database "frdb_m" and server "host"; in "a@b@c" only "a" and "b" are used. A blank
		// service, or one made only of '@', has no token and is rejected.
		StringTokenizer tokenizer = new StringTokenizer(service.trim(), "@");
		try {
			database = tokenizer.nextToken();
		} catch (NoSuchElementException nsee) {
			throw new ConnectionAvailabilityChkException("createConnection", "NoServiceAtHost", null);
		}

		try {
			server = tokenizer.nextToken();
		} catch (NoSuchElementException nsee) {
			server = database;
			database = "frdb_m";
		}

		// Check whether supplied character encoding is valid.
		String encoding = properties.getProperty("characterEncoding", null);
		if (encoding != null) {
			try {
				"test".getBytes(encoding);
			} catch (UnsupportedEncodingException uee) {
				throw new PropertyUnsupportedChkException("FrdbConnection", "CharacterEncoding",
				new Object[] {encoding});
			}
		}

		// Set read timeout to 60 seconds if no value supplied.
		String rt = properties.getProperty("readTimeout", "60");
		int timeout;
		try {
			timeout = Integer.parseInt(rt);
		} catch (NumberFormatException nfe) {
			throw new PropertyUnsupportedChkException("FrdbConnection",
				"InvalidValue", new Object[] {rt, "readTimeout"});
		}
		// The timeout is in seconds and is multiplied as a long so the check itself cannot
		// overflow. The largest accepted value is 2147483 (2147483000 ms); 0 is accepted.
		if (timeout < 0 || (timeout * 1000L) > Integer.MAX_VALUE)
			throw new PropertyUnsupportedChkException("FrdbConnection",
				"InvalidValue", new Object[] {rt, "readTimeout"});

		FrdbConnection2 frdbLink = null;

		try {
			frdbLink = FrdbConnection2.open(database, server, user, password,
				timeout, encoding, session.getTimeIQVersion());
		} catch (InterruptedIOException iioe) {
			throw new ConnectionTimeOutChkException("FrdbConnection", "",
				new Object[] {service, new Integer(timeout)});
		} catch (IOException ioe) {
			throw new ConnectionAvailabilityChkException("FrdbConnection",
				"UnexpectedStatus", new Object[] {ioe.toString()});
		}

		FrdbConnection frdbConnection = null;
		if (frdbLink.isExtendedMode()) {
			frdbConnection = new RemoteEvalConnection(frdbLink, session, database, server,
					service, user, timeout, properties);
			frdbConnection.startKeepAlive();
			return frdbConnection;
		}

		frdbConnection = new FrdbConnection(frdbLink, session, database, server,
				service, user, timeout, properties);
		frdbConnection.startKeepAlive();
		return frdbConnection;
	}

	/**
	 * Create a data store object for a remote FAME database.
	 */
	protected FameDbDataStore getDataStore(
		String fileName, TiqAccess access, boolean locked, String indexName,
		String usernameMap, Properties properties) throws DataStoreOpenChkException,
		ObjectAccessChkException, ConnectionFailedChkException,
		PropertyChkException {

		// The two store objects refer to each other, so the wrapper is built first and then linked
		// back before the pair is registered.
		FrdbDataStore frdbDataStore = new FrdbDataStore(this, fileName, access);
		FameDbDataStore dataStore = new FameDbDataStore(this, frdbDataStore,
			fileName, access, locked, indexName);
		frdbDataStore.setDataStore(dataStore);

		// Register the data store with this connection.
		dataStoreRegistry.register(frdbDataStore, dataStore);

		return dataStore;
	}

	/**
	 * Deregisters a data store that is being closed.
	 */
	protected void removeDataStoreHook(DataStore ds) {

		FameDbDataStore dataStore = (FameDbDataStore)ds;
		FrdbDataStore frdbDataStore = (FrdbDataStore)dataStore.getImpl();
		// This assumes ds is a FameDbDataStore wrapping an FrdbDataStore. The entry is removed by
		// the handle, not by the object.
		dataStoreRegistry.unregister(frdbDataStore.getHandle());
	}

	/**
	 * Close the connection.
	 */
	protected void closeImpl() {
		super.closeImpl();

		// Stop monitoring server status.
		statusMonitor = null;

		// Send and close failures are ignored so that closing always finishes.
		try {
			TerminateRequest req = new TerminateRequest();
			req.send(serializer);
		} catch (IOException ioe) { }

		try {
			frdbLink.close();
		} catch (IOException ioe) { }
	}

	/**
	 * Receives status update events from the server.
	 */
	public void frdbStatusChange(DbStatusEvent event) {
		if (event.channelCount > 0) {
			// An event whose last channel reports status 0 for channel 0 at index 0 is dropped
			// without touching the registry or the listeners.
			if (event.channelStatuses[event.channelCount - 1] == 0) {
				ChannelState lastState = event.channels[event.channelCount - 1];

				if ((lastState.getChannelId() == 0) &&
				    (lastState.getIndex() == 0))
					return;
			}
		}

		// Copy the current list of listeners before updating the
		// registry with the new refcounts.
		Vector listeners = (Vector)changeListeners.clone();
		boolean addEvents = (listeners.size() > 0);

		// There is one slot for each index that updateRefCount can return (0 to 3). Slot 3 is also
		// used for a status of 1. Unused slots stay null.
		DataStoreChangeEvent[] changeEvents = new DataStoreChangeEvent[4];

		int index;
		updates: {
			// A status of 1 only fills the last entry of the event array.
			if (event.status == 1) {
				changeEvents[3] = new DataStoreChangeEvent(this, 3);
				break updates;
			}

			for (int i = 0; i < event.channelCount; i++) {
				ChannelState state = event.channels[i];
				byte status = event.channelStatuses[i];

				// The lock covers the lookup and both refcount updates, so the registry and the
				// entry's request change together.
				synchronized (dataStoreRegistry) {
					// Copy the updated reference count into the correct
					// data store object based on the channel that
					// generated the event.

					StoreEntry entry = dataStoreRegistry.getEntry(state);
					if (entry != null) {
						index = dataStoreRegistry.updateRefCount(state, status);
						entry.request.updateRefCount(state, status);

						// If the application wants change events, add the
						// data store object for this channel to the event.

						if (addEvents && (index != -1)) {
							if (changeEvents[index] == null) {
								changeEvents[index] = new
									DataStoreChangeEvent(this, index);
							}
							changeEvents[index].addDataStore(entry.store);
						}
					}
				}
			}
		}

		// Start a separate thread to handle notifying the change listeners.
		if (addEvents) {
			// Listeners run on their own thread, not on the thread that delivered the status
			// event.
			new ChangeNotifier(this, listeners, changeEvents).start();
		}
	}

	/**
	 * Adds a data store change listener.
	 */
	public void addDataStoreChangeListener(DataStoreChangeListener listener) {
		changeListeners.add(listener);
	}

	/**
	 * Removes a data store change listener.
	 */
	public void removeDataStoreChangeListener(DataStoreChangeListener listener) {
		changeListeners.remove(listener);
	}

	/**
	 * Returns true when the registry does not know the channel, or when its refcount differs from
	 * the channel's index; in the second case the index is updated first. Returns false only when
	 * nothing changed.
	 */
	boolean refreshEntry(ChannelState channelState) {
		int newIndex;
		try {
			newIndex = dataStoreRegistry.getRefCount(channelState);
		} catch (IllegalArgumentException e) {
			return true;
		}

		int index = channelState.getIndex();
		if (newIndex != index) {
			channelState.setIndex(newIndex);
			return true;
		}

		return false;
	}

	/**
	 * Send a request to the remote FAME database.
	 * @return the response from the remote FAME database.
	 */
	synchronized private FrdbReply send2(FrdbRequest request)
		throws ObjectAccessChkException, ConnectionFailedChkException {

		FrdbReply reply = null;

		// Advance the request sequence number.
		nextSequence();

		try {
			request.send(serializer);
		} catch (IOException ios) {
			// An EOF means the server closed the stream and is reported without detail. Any other
			// I/O error carries its text. Both close the connection before the exception is
			// thrown.
			if ((ios instanceof EOFException)) {
				lostItException = new ConnectionLostChkException(this,
					"", new Object[] { service });
				closeImpl();
				throw lostItException;
			}
			lostItException = new ConnectionLostChkException(this,
				"Unexpected", new Object[] { service, ios.toString() });
			closeImpl();
			throw lostItException;
		}

		try {
			// Any failure while waiting for the reply, including runtime errors, is recorded and
			// closes the connection.
			reply = statusMonitor.sendRequest(request);
		} catch (Throwable t) {
			handleFailure(t);
			throw lostItException;
		}

		return reply;
	}

	/**
	 * Records the connection loss caused by the given failure, if any,
	 * and closes the connection.
	 */
	private void handleFailure(Throwable t) {
		if (t != null) {
			if (t instanceof EOFException) {
				lostItException = new ConnectionLostChkException(this,
					"", new Object[] { service });
			} else {
				lostItException = new ConnectionLostChkException(this,
					"Unexpected", new Object[] { service, t.toString() });
			}
			closeImpl();
		}
	}

	/**
	 * Send a request to the remote FAME database, reporting a time-out
	 * as a data store time-out.
	 * @return the response from the remote FAME database.
	 */
	FrdbReply sendForDataStore(FrdbRequest request)
		throws ObjectAccessChkException, ConnectionFailedChkException,
			DataStoreOpenChkException {

		FrdbReply reply = send2(request);
		if (reply.isTimedOut()) {
			// The link time-out is in milliseconds but is reported in seconds, e.g. 60000 gives
			// 60.
			int seconds = frdbLink.getTimeout() / 1000;
			throw new DataStoreTimeOutChkException(this, "",
				new Object[] {new Integer(seconds), service});
		}
		return reply;
	}

	/**
	 * Sends a request to the remote FAME database, reporting a
	 * time-out as a general time-out.
	 * @return the response from the remote FAME database.
	 */
	FrdbReply sendWithTimeOutCheck(FrdbRequest request)
	   throws ConnectionFailedChkException, ObjectAccessChkException {

		FrdbReply reply = send2(request);
		if (reply.isTimedOut()) {
			int seconds = frdbLink.getTimeout() / 1000;
			throw new TimeOutChkException(this, "",
				new Object[] {new Integer(seconds), service});
		}
		return reply;
	}

 	void nextSequence() {
		// The short overflows after 32767; resetting to 1 keeps numbers in 1..32767. Starting from
		// 1, the first request uses 2.
		++sequenceNumber;
		if (sequenceNumber < 0) {
			sequenceNumber = 1;
		}

		// The link must get the new number before the request is written.
		frdbLink.configure(sequenceNumber);
	}

	/**
	 * Adds an update to the pending updates Vector.
	 */
	synchronized public void addToUnitOfWork(TypedRequest request) {
		pendingUpdates.addElement(request);
	}

	/**
	 * Commit the open transaction for this connection.
	 */
	synchronized public void commit()
		throws ObjectAccessChkException, ConnectionFailedChkException,
			TransactionChkException {

		// A lost connection rethrows the recorded cause; a connection closed normally reports the
		// closed state.
		if (closed) {
			if (lostItException != null)
				throw lostItException;
			else
				throw new UnsupportedOperationUchkException(this, "ClosedConnection",
					new Object[] {"commit"});
		}

		prepCommit();

		// 0 means no transaction. 2 means rollback-only: the transaction is rolled back, then the
		// commit fails. Any other status goes on to commit.
		switch (status) {
		case 0:
			throw new UnsupportedOperationUchkException(this, "NoTransaction",
				new Object[] {"commit"});
		case 2:
			rollback();
			String service = getService();
			throw new RollbackChkException(this, "RollbackOnly",
				new Object[] {service});
		}

		// The status is cleared before sending, so a failed send leaves no open transaction.
		status = 0;

		if (pendingUpdates.size() > 0) {
			BatchRequest request = new BatchRequest();
			request.setItems(pendingUpdates);

			StatusReplyResponse reply =
				(StatusReplyResponse)sendWithTimeOutCheck(request);

			// After any reply the queued updates are dropped, even when the code is nonzero. If
			// the send throws, they are kept.
			pendingUpdates = new Vector();

			int code = reply.getStatusCode();
			// checkCommitStatus never returns normally.
			if (code != 0)
				checkCommitStatus(code, reply.getErrorMessage(), "commit");
		}

		transactionCommitted();
	}

	/**
	 * Rollback the open transaction for this connection.
	 */
	synchronized public void rollback()
		throws ObjectAccessChkException, ConnectionFailedChkException,
			TransactionChkException {
		if (closed) {
			if (lostItException != null)
				throw lostItException;
			else
				throw new UnsupportedOperationUchkException(this, "ClosedConnection",
				new Object[] {"rollback"});
		}

		if (status == 0)
			throw new UnsupportedOperationUchkException(this, "NoTransaction", null);

		status = 0;
		transactionRolledback();
		// Queued updates were never sent, so dropping them locally is the whole rollback.
		pendingUpdates = new Vector();
	}

	/**
	 * Returns true if this connection supports remEval().
	 */
	public boolean supportsRemEval() {
		return frdbLink.isExtendedMode();
	}

	/**
	 * Returns properties describing this connection.
	 */
	public Properties getProperties() {
		Properties properties = super.getProperties();
		properties.put("kind", "frdb");
		properties.put("readTimeout", Integer.toString(readTimeout));
		return properties;
	}

	/**
	 * Returns true if remEval() is allowed by the current connection.
	 */
	public boolean allowsRemEval() {
		return remEvalAllowed;
	}

	private void checkCommitStatus(int code, String text, String mode)
		throws ObjectAccessChkException, ConnectionFailedChkException,
			TransactionChkException {

		switch(code) {

		// For these codes handleStatus closes the connection and throws a connection-lost
		// exception. 14148 is not in its list, so it ends in the "Status" case. Codes not listed
		// here raise a rollback exception instead.
		case 14148:
		case 28800:
		case 28803:
		case 28820:
		case 28821:
		case 28839:
		case 28951:
		case 29030:
		case 29031:
		case 29032:
		case 29177:
		case 29178:
		case 29254:
			// Serious error - take action for this status code.
			handleStatus(code);
			break;
		}

		String service = getService();

		// Any mode other than "commit" is reported as a failed rollback.
		if (mode.equals("commit")) {
			throw new RollbackChkException(this, "",
				new Object[] {service, text});
		} else {
			throw new RollbackErrorChkException(this, "Remote",
				new Object[] {service, text});
		}
	}

	/*
	 * Closes the connection and throws an exception describing the
	 * given status code.
	 */
	void handleStatus(int status) throws ConnectionLostChkException {
		Object[] args = null;
		// This method never returns normally. 28820 uses the "Timeout" key, and unlisted codes use
		// "Status" with the code as an argument.
		switch(status) {

		case 28800:
		case 28803:
		case 28821:
		case 28839:
		case 28951:
		case 29030:
		case 29031:
		case 29032:
		case 29177:
		case 29178:
		case 29254:
			args = new Object[] {getService()};
			lostItException = new ConnectionLostChkException(this, "", args);
			closeImpl();
			throw lostItException;

		case 28820:
			args = new Object[] {getService()};
			lostItException = new ConnectionLostChkException(this,
				"Timeout", args);
			closeImpl();
			throw lostItException;

		default:
			args = new Object[] {getService(), new Integer(status)};
			lostItException =
				new ConnectionLostChkException(this, "Status", args);
			closeImpl();
			throw lostItException;
		}
	}

	/**
	 * Checks the server status for this connection.
	 */
	public boolean isOpen() {
		if (!super.isOpen()) return false;

		// A failure recorded by the monitor closes the connection now. The result is true only
		// while no loss has been recorded.
		Throwable failure = statusMonitor.getStatus();
		handleFailure(failure);
		return lostItException == null;
	}
}
