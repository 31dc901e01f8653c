/*
 * Abstract base for a named data store tied to a Connection: it holds the open mode, character
 * encoding, connection and closed flag, and declares the read and write operations that concrete
 * stores implement. Most concrete members are thin overloads that normalise their arguments and
 * forward to one abstract form per value type. They convert a TiqDate with toInternal and fill in
 * a default status of 0, so a subclass implements only the long-index, explicit-status forms.
 * Validation runs in two steps: a final method applies the shared TiqHelper or DateHelper check
 * first, then calls a subclass ds* hook. Attribute deletion is done as a write: deleteAttribute
 * looks the attribute up in the object attributes template and stores a replacement through
 * setAttribute. Closing unregisters the store from its Connection, and a store that is not
 * read-only refuses to close while the connection has a transaction.
 */
package com.telsalio.timeiq.persistence;

import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.Namelist;
import com.telsalio.timeiq.TiqConstants;
import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqObject;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.UnsupportedOperationUchkException;
import com.telsalio.timeiq.data.Attribute;
import com.telsalio.timeiq.data.AttributeMap;
import com.telsalio.timeiq.data.AttributeType;
import com.telsalio.timeiq.data.NoSuchAttributeUchkException;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.data.TiqValue;
import com.telsalio.timeiq.dates.DateHelper;
import com.telsalio.timeiq.dates.IndexValues;
import com.telsalio.timeiq.dates.RangeTooLargeChkException;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.SimpleCalendar;
import com.telsalio.timeiq.dates.TiqDate;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

public abstract class DataStore extends FameDataResource implements DataResource, TiqConstants {
	/**
	 * Name returned by toString and passed as a message argument when deleteAttribute cannot find
	 * an attribute.
	 */
	protected String dataBaseName;
	/**
	 * Access mode: close checks it before its transaction test, getTrackedObject rejects
	 * READ_ONLY, and getProperties reports it under the key "mode".
	 */
	protected TiqAccess openMode;
	/**
	 * May be null; getProperties adds the "characterEncoding" key only when it is set.
	 */
	protected String characterEncoding;
	/**
	 * Returned both as the Transactable and as the Connection; close asks it whether a transaction
	 * is open and removes this store from it.
	 */
	protected Connection connection;
	protected DataIOChkException dataIOException;
	/**
	 * Cached template field; deleteAttributes sets it to null before reading the template through
	 * getObjectAttributesTemplate.
	 */
	protected AttributeMap objectAttributesTemplate;
	/**
	 * Set to true only at the end of a successful close; isOpen reports its negation.
	 */
	protected boolean closed;
	public static final int averageStringLength = 10;

	public String getEncoding() {
		return characterEncoding;
	}

	public TiqAccess getMode() {
		return openMode;
	}

	public Transactable getTransactable() {
		return connection;
	}

	public Connection getConnection() {
		return connection;
	}

	public boolean isOpen() {
		return !closed;
	}

	/**
	 * Builds a new Properties object on each call, so changes a caller makes to the result are not
	 * seen by later calls. The "mode" entry is always written from openMode.toString().
	 */
	public Properties getProperties() {
		Properties result = new Properties();
		result.put("mode", openMode.toString());
		if (characterEncoding != null) {
			result.put("characterEncoding", characterEncoding);
		}

		return result;
	}

	/**
	 * Final, so every single-property lookup goes through getProperties; overriding getProperties
	 * in a subclass also changes what this method returns.
	 */
	public final String getProperty(String property) {
		return getProperties().getProperty(property);
	}

	/**
	 * Synchronized, so two threads cannot run closeImpl on the same store at once. A second call
	 * after a successful close returns at once without touching the connection.
	 */
	public synchronized void close() throws ConnectionFailedChkException, ObjectAccessChkException {
		if (closed) {
			return;
		} else if (openMode != TiqAccess.READ_ONLY && connection.hasTransaction()) {
			throw new UnsupportedOperationUchkException(this, "CloseWithTransaction", null);
		} else {
			// The order matters: closeImpl runs first, so if it throws, the store stays registered
			// with the connection and closed stays false, which lets close be tried again.
			closeImpl();
			connection.removeDataStore(this);
			closed = true;
		}
	}

	/**
	 * Subclass hook that releases the store's own resources; close calls it once, before
	 * unregistering from the connection.
	 */
	protected abstract void closeImpl() throws ObjectAccessChkException, ConnectionFailedChkException;

	/**
	 * Runs during garbage collection for a store never closed: it calls closeImpl and unregisters,
	 * but unlike close it does no transaction check and does not set closed. The finally block
	 * makes sure super.finalize runs even when closeImpl throws.
	 */
	protected void finalize() throws Throwable {
		try {
			if (closed) {
				return;
			} else {
				closeImpl();
				connection.removeDataStore(this);
			}
		} finally {
			super.finalize();
		}
	}

	public String toString() {
		return dataBaseName;
	}

	/**
	 * Final, so the shared TiqHelper status check always runs before the subclass's own
	 * dsValidateStatus hook.
	 */
	protected final void validateStatus(byte statusToValidate, boolean validateTime) {
		TiqHelper.validateStatus(this, statusToValidate, validateTime);
		dsValidateStatus(statusToValidate, validateTime);
	}

	/**
	 * Store-specific status check; validateStatus calls it only after TiqHelper.validateStatus has
	 * returned without throwing.
	 */
	public abstract void dsValidateStatus(byte status, boolean validateTime);

	/**
	 * Same two-step pattern as validateStatus: the generic TiqHelper.validateValue check first,
	 * then the subclass hook.
	 */
	protected final void validateValue(String objectName, Object value) {
		TiqHelper.validateValue(objectName, value);
		dsValidateValue(objectName, value);
	}

	public abstract void dsValidateValue(String objectName, Object value);

	/**
	 * Checks the date's internal index with DateHelper first, then, when a calendar is given, that
	 * the index aligns with it. A null calendar skips the alignment test but still reaches the
	 * dsValidateDate hook.
	 */
	protected final void validateDate(TiqDate date, RegularCalendar validateCalendar)
			throws DateAlignmentChkException {
		long dateIndex = date.toInternal();
		DateHelper.validateDateIndex(this, dateIndex);
		if (validateCalendar != null && !validateCalendar.aligns(dateIndex)) {
			// The message argument is the date's string form, so the error reports the date as the
			// caller knows it rather than its internal index.
			Object[] newMsgArgs = new Object[] { date.toString() };
			throw new DateAlignmentChkException(this, "Value", newMsgArgs);
		} else {
			// Reached only once the index is valid and aligned, so the subclass hook can take both
			// as given.
			dsValidateDate(date, validateCalendar);
		}
	}

	/**
	 * Subclass date check; validateDate calls it only when DateHelper accepts the index and the
	 * calendar, if any, aligns with it.
	 */
	public abstract void dsValidateDate(TiqDate date, RegularCalendar calendar);

	public abstract void dsValidateValueCalendar(RegularCalendar calendar);

	public abstract void dsValidateBasis(TiqType type, RegularCalendar basis);

	public abstract void dsValidateObserved(TiqType type, TiqObserved observed);

	public abstract void dsValidateAttributeType(Attribute attribute);

	/**
	 * Returns a copy of the object with all attributes loaded and marked tracked. It fails in
	 * READ_ONLY mode, and it fails for objects that carry source code, raising
	 * ObjectClassChkException with the key "Formula".
	 */
	public TiqObject getTrackedObject(String objectName) throws ObjectAccessChkException, ConnectionFailedChkException {
		if (getMode() == TiqAccess.READ_ONLY) {
			throw new UnsupportedOperationUchkException(this, "TrackedReadOnly", null);
		} else {
			// Requests TiqConstants.ALL_ATTRIBUTES so the tracked copy has its full attribute set,
			// not a chosen subset.
			TiqObject tqObj = getTiqObjectCopy(objectName, TiqConstants.ALL_ATTRIBUTES);
			if (tqObj.getSourceCode() != null) {
				throw new ObjectClassChkException(this, "Formula", null);
			} else {
				// Tracking is switched on only after the source-code check has passed, so a
				// rejected object is never marked tracked.
				tqObj.setTracked();
				return tqObj;
			}
		}
	}

	public abstract Namelist getAliases(String objectName) throws ObjectAccessChkException, ConnectionFailedChkException;

	public abstract Namelist getEntityAliases(String entityName, int entityType)
			throws ObjectAccessChkException, ConnectionFailedChkException;

	public abstract Namelist getItemAliases(String itemName) throws ObjectAccessChkException, ConnectionFailedChkException;

	public abstract String getDbDescription() throws ObjectAccessChkException, ConnectionFailedChkException;

	public abstract String getDbDocumentation() throws ObjectAccessChkException, ConnectionFailedChkException;

	public abstract TiqDate getDbCreationDate() throws ObjectAccessChkException, ConnectionFailedChkException;

	public abstract TiqDate getDbModificationDate() throws ObjectAccessChkException, ConnectionFailedChkException;

	public abstract void setDbDescription(String description) throws ObjectAccessChkException, ConnectionFailedChkException;

	public abstract void setDbDocumentation(String documentation) throws ObjectAccessChkException, ConnectionFailedChkException;

	public abstract AttributeMap getObjectAttributesTemplate() throws ObjectAccessChkException, ConnectionFailedChkException;

	public abstract void setAliases(String objectName, Namelist aliases) throws ObjectAccessChkException, ConnectionFailedChkException;

	public abstract void setAliases(String objectName, String[] aliases) throws ObjectAccessChkException, ConnectionFailedChkException;

	public abstract void addAlias(String objectName, String alias) throws ObjectAccessChkException, ConnectionFailedChkException;

	public abstract void deleteAlias(String objectName, String alias) throws ObjectAccessChkException, ConnectionFailedChkException;

	public abstract void setItemAliases(String itemName, Namelist aliases) throws ObjectAccessChkException, ConnectionFailedChkException;

	public abstract void setItemAliases(String itemName, String[] aliases) throws ObjectAccessChkException, ConnectionFailedChkException;

	public abstract void addItemAlias(String itemName, String alias) throws ObjectAccessChkException, ConnectionFailedChkException;

	public abstract void deleteItemAlias(String itemName, String alias) throws ObjectAccessChkException, ConnectionFailedChkException;

	public abstract void setEntityAliases(String entityName, int entityType, Namelist aliases) throws ObjectAccessChkException, ConnectionFailedChkException;

	public abstract void setEntityAliases(String entityName, int entityType, String[] aliases)
			throws ObjectAccessChkException, ConnectionFailedChkException;

	public abstract void addEntityAlias(String entityName, int entityType, String alias) throws ObjectAccessChkException, ConnectionFailedChkException;

	public abstract void deleteEntityAlias(String entityName, int entityType, String alias) throws ObjectAccessChkException, ConnectionFailedChkException;

	/**
	 * Writes a whole ObservationList in one call; unlike the single-value setObservation forms, no
	 * default-status overload is declared here.
	 */
	public abstract void setObservations(String objectName, ObservationList observations)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException;

	/**
	 * Unpacks the TiqValue into its value and status and hands them to the Object-valued
	 * long-index form.
	 */
	public void setObservation(String objectName, long index, TiqValue tqValue)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException {
		setObservation(objectName, index, tqValue.getValue(), tqValue.getStatus());
	}

	/**
	 * Like the previous overload, but first converts the date with toInternal, so both forms reach
	 * the same abstract method.
	 */
	public void setObservation(String objectName, TiqDate date, TiqValue tqValue)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException {
		setObservation(objectName, date.toInternal(), tqValue.getValue(), tqValue.getStatus());
	}

	/**
	 * One of the abstract sinks that every Object-valued setObservation overload reaches. Example:
	 * setObservation(name, date, value) calls (name, date, value, 0), which calls (name,
	 * date.toInternal(), value, 0).
	 */
	public abstract void setObservation(String objectName, long index, Object value, byte status)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException;

	/**
	 * The default status is 0. The cast (byte) 0 keeps the call on the four-argument overload with
	 * a byte status.
	 */
	public void setObservation(String objectName, long index, Object value)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException {
		this.setObservation(objectName, index, value, (byte) 0);
	}

	public void setObservation(String objectName, TiqDate date, Object value, byte status)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException {
		this.setObservation(objectName, date.toInternal(), value, status);
	}

	public void setObservation(String objectName, TiqDate date, Object value)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException {
		setObservation(objectName, date, value, (byte) 0);
	}

	/**
	 * Abstract float sink. The float overloads keep value typed as float, so Java's overload
	 * resolution sends them here and not to the Object form.
	 */
	public abstract void setObservation(String objectName, long index, float value, byte status)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException;

	/**
	 * Changing the declared type of value here would send the call to a different abstract sink,
	 * because the overload is chosen by the static argument types.
	 */
	public void setObservation(String objectName, long index, float value)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException {
		this.setObservation(objectName, index, value, (byte) 0);
	}

	public void setObservation(String objectName, TiqDate date, float value, byte status)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException {
		this.setObservation(objectName, date.toInternal(), value, status);
	}

	public void setObservation(String objectName, TiqDate date, float value)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException {
		setObservation(objectName, date, value, (byte) 0);
	}

	/**
	 * Abstract double sink. Example: setObservation(name, date, 1.5) calls (name, date, 1.5, 0),
	 * then (name, date.toInternal(), 1.5, 0), which ends here.
	 */
	public abstract void setObservation(String objectName, long index, double value, byte status)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException;

	public void setObservation(String objectName, long index, double value)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException {
		this.setObservation(objectName, index, value, (byte) 0);
	}

	public void setObservation(String objectName, TiqDate date, double value, byte status)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException {
		this.setObservation(objectName, date.toInternal(), value, status);
	}

	public void setObservation(String objectName, TiqDate date, double value)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException {
		setObservation(objectName, date, value, (byte) 0);
	}

	/**
	 * Abstract byte sink; byte value overloads reach it only while the value argument stays typed
	 * as byte.
	 */
	public abstract void setObservation(String objectName, long index, byte value, byte status)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException;

	public void setObservation(String objectName, long index, byte value)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException {
		this.setObservation(objectName, index, value, (byte) 0);
	}

	public void setObservation(String objectName, TiqDate date, byte value, byte status)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException {
		this.setObservation(objectName, date.toInternal(), value, status);
	}

	public void setObservation(String objectName, TiqDate date, byte value)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException {
		setObservation(objectName, date, value, (byte) 0);
	}

	/**
	 * Abstract short sink, reached by the short overloads below.
	 */
	public abstract void setObservation(String objectName, long index, short value, byte status)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException;

	public void setObservation(String objectName, long index, short value)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException {
		this.setObservation(objectName, index, value, (byte) 0);
	}

	public void setObservation(String objectName, TiqDate date, short value, byte status)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException {
		this.setObservation(objectName, date.toInternal(), value, status);
	}

	public void setObservation(String objectName, TiqDate date, short value)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException {
		setObservation(objectName, date, value, (byte) 0);
	}

	/**
	 * Abstract int sink. An int literal passed to the overloads lands here, not in the long or
	 * Object forms.
	 */
	public abstract void setObservation(String objectName, long index, int value, byte status)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException;

	public void setObservation(String objectName, long index, int value)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException {
		this.setObservation(objectName, index, value, (byte) 0);
	}

	public void setObservation(String objectName, TiqDate date, int value, byte status)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException {
		this.setObservation(objectName, date.toInternal(), value, status);
	}

	public void setObservation(String objectName, TiqDate date, int value)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException {
		setObservation(objectName, date, value, (byte) 0);
	}

	/**
	 * Abstract long sink. Its signature shares (String, long, long) with index plus value, so the
	 * two long arguments are index first, then value.
	 */
	public abstract void setObservation(String objectName, long index, long value, byte status)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException;

	public void setObservation(String objectName, long index, long value)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException {
		this.setObservation(objectName, index, value, (byte) 0);
	}

	public void setObservation(String objectName, TiqDate date, long value, byte status)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException {
		this.setObservation(objectName, date.toInternal(), value, status);
	}

	public void setObservation(String objectName, TiqDate date, long value)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException {
		setObservation(objectName, date, value, (byte) 0);
	}

	/**
	 * Abstract boolean sink, reached by the boolean overloads below.
	 */
	public abstract void setObservation(String objectName, long index, boolean value, byte status)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException;

	public void setObservation(String objectName, long index, boolean value)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException {
		this.setObservation(objectName, index, value, (byte) 0);
	}

	public void setObservation(String objectName, TiqDate date, boolean value, byte status)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException {
		this.setObservation(objectName, date.toInternal(), value, status);
	}

	public void setObservation(String objectName, TiqDate date, boolean value)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException {
		setObservation(objectName, date, value, (byte) 0);
	}

	/**
	 * Uses the default status 0 and delegates to the abstract form that takes an explicit status.
	 */
	public void replaceObservations(String objectName, ObservationList ol)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException {
		replaceObservations(objectName, ol, (byte) 0);
	}

	public abstract void replaceObservations(String objectName, ObservationList ol, byte status)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException;

	/**
	 * Removes several observations in one call; the single-date and single-index forms below are
	 * declared separately, and neither delegates to this one.
	 */
	public abstract void deleteObservations(String objectName, IndexValues indexes)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException;

	/**
	 * Converts the date with toInternal so the date and index forms reach the same abstract
	 * method.
	 */
	public void deleteObservation(String objectName, TiqDate date)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException {
		deleteObservation(objectName, date.toInternal());
	}

	public abstract void deleteObservation(String objectName, long index)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException;

	/**
	 * The setTiqValue family follows the setObservation pattern, with no index: each form without
	 * a status passes status 0 to the matching abstract form that takes one.
	 */
	public abstract void setTiqValue(String objectName, TiqValue tqValue)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException;

	public abstract void setTiqValue(String objectName, Object value, byte status)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException;

	/**
	 * Overload resolution on the static type of value chooses the abstract sink, here the Object
	 * form.
	 */
	public void setTiqValue(String objectName, Object value)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException {
		this.setTiqValue(objectName, value, (byte) 0);
	}

	public abstract void setTiqValue(String objectName, float value, byte status)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException;

	public void setTiqValue(String objectName, float value)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException {
		this.setTiqValue(objectName, value, (byte) 0);
	}

	public abstract void setTiqValue(String objectName, double value, byte status)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException;

	public void setTiqValue(String objectName, double value)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException {
		this.setTiqValue(objectName, value, (byte) 0);
	}

	public abstract void setTiqValue(String objectName, byte value, byte status)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException;

	public void setTiqValue(String objectName, byte value)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException {
		this.setTiqValue(objectName, value, (byte) 0);
	}

	public abstract void setTiqValue(String objectName, short value, byte status)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException;

	public void setTiqValue(String objectName, short value)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException {
		this.setTiqValue(objectName, value, (byte) 0);
	}

	public abstract void setTiqValue(String objectName, int value, byte status)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException;

	public void setTiqValue(String objectName, int value)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException {
		this.setTiqValue(objectName, value, (byte) 0);
	}

	public abstract void setTiqValue(String objectName, long value, byte status)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException;

	public void setTiqValue(String objectName, long value)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException {
		this.setTiqValue(objectName, value, (byte) 0);
	}

	/**
	 * A TiqDate value has its own abstract sink, so dates stored as values reach the store as
	 * TiqDate and not through the Object form.
	 */
	public abstract void setTiqValue(String objectName, TiqDate date, byte status)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException;

	public void setTiqValue(String objectName, TiqDate date)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException {
		this.setTiqValue(objectName, date, (byte) 0);
	}

	public abstract void setTiqValue(String objectName, boolean value, byte status)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException;

	public void setTiqValue(String objectName, boolean value)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException {
		this.setTiqValue(objectName, value, (byte) 0);
	}

	/**
	 * Like setBasis and setValueCalendar below, these change an object's settings, not its
	 * observations.
	 */
	public abstract void setObserved(String objectName, TiqObserved observed)
			throws ObjectAccessChkException, ConnectionFailedChkException;

	public abstract void setBasis(String objectName, RegularCalendar basis)
			throws ObjectAccessChkException, ConnectionFailedChkException;

	public abstract boolean setValueCalendar(String objectName, RegularCalendar calendar, TiqObject obj)
			throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException;

	public abstract void deleteObject(String objectName) throws ObjectAccessChkException, ConnectionFailedChkException;

	public abstract void renameObject(String oldName, String newName) throws ObjectAccessChkException, ConnectionFailedChkException;

	/**
	 * Forwards a fixed index constant and size 0 to the abstract createObject. A
	 * RangeTooLargeChkException from that call is rethrown as the unchecked
	 * InternalErrorUchkException, which keeps it out of this method's checked signature.
	 */
	public final void createObject(String objectName, TiqObject obj)
			throws ObjectAccessChkException, ConnectionFailedChkException {
		try {
			createObject(objectName, obj, -9223372036854775807L, 0);
		} catch (RangeTooLargeChkException e) {
			// Uses the cause's toString as the message argument, so the original error text is
			// kept in the internal error.
			Object[] newMsgArgs = new Object[] { e.toString() };
			throw new InternalErrorUchkException(this, "UnexpectedException", newMsgArgs);
		}
	}

	/**
	 * Same index-based creation with size 0; unlike the two-argument form, it lets
	 * RangeTooLargeChkException reach the caller.
	 */
	public final void createObject(String objectName, TiqObject obj, long index)
			throws ObjectAccessChkException, ConnectionFailedChkException, RangeTooLargeChkException {
		createObject(objectName, obj, index, 0);
	}

	/**
	 * A TiqDate start needs the object's calendar to have a date frequency. An object with no
	 * calendar passes the check, and its start date is converted with toInternal.
	 */
	public final void createObject(String objectName, TiqObject obj, TiqDate startingDate)
			throws ObjectAccessChkException, ConnectionFailedChkException, RangeTooLargeChkException {
		RegularCalendar vc = obj.getCalendar();
		if (vc != null && !vc.getFrequency().isDate()) {
			// The message argument names the method shape so the error says which createObject
			// overload was misused.
			Object[] newMsgArgs = new Object[] { "createObject(..., TiqDate, ...)" };
			throw new IllegalArgumentUchkException(this, "NeedDateFrequency", newMsgArgs);
		} else {
			createObject(objectName, obj, startingDate.toInternal(), 0);
		}
	}

	/**
	 * Same check as the three-argument TiqDate form, but it passes the caller's objectSize instead
	 * of 0.
	 */
	public final void createObject(String objectName, TiqObject obj, TiqDate startingDate, int objectSize)
			throws ObjectAccessChkException, ConnectionFailedChkException, RangeTooLargeChkException {
		RegularCalendar vc = obj.getCalendar();
		if (vc != null && !vc.getFrequency().isDate()) {
			Object[] newMsgArgs = new Object[] { "createObject(..., TiqDate, ...)" };
			throw new IllegalArgumentUchkException(this, "NeedDateFrequency", newMsgArgs);
		} else {
			createObject(objectName, obj, startingDate.toInternal(), objectSize);
		}
	}

	/**
	 * Abstract sink for every createObject overload; all four final forms reach it with a long
	 * index.
	 */
	public abstract void createObject(String objectName, TiqObject obj, long index, int objectSize)
			throws ObjectAccessChkException, ConnectionFailedChkException, RangeTooLargeChkException;

	public abstract void createEntity(String entityName, int entityType) throws ObjectAccessChkException, ConnectionFailedChkException;

	public abstract void deleteEntity(String entityName, int entityType) throws ObjectAccessChkException, ConnectionFailedChkException;

	public abstract void renameEntity(String oldName, String newName, int entityType)
			throws ObjectAccessChkException, ConnectionFailedChkException;

	/**
	 * Mirrors createObject(String, TiqObject): same index constant and size 0, and the same
	 * wrapping of RangeTooLargeChkException into InternalErrorUchkException.
	 */
	public final void overwriteObject(String objectName, TiqObject obj)
			throws ObjectAccessChkException, ConnectionFailedChkException {
		try {
			overwriteObject(objectName, obj, -9223372036854775807L, 0);
		} catch (RangeTooLargeChkException e) {
			Object[] newMsgArgs = new Object[] { e.toString() };
			throw new InternalErrorUchkException(this, "UnexpectedException", newMsgArgs);
		}
	}

	/**
	 * Index-based overwrite with size 0; the range exception reaches the caller.
	 */
	public final void overwriteObject(String objectName, TiqObject obj, long index)
			throws ObjectAccessChkException, ConnectionFailedChkException, RangeTooLargeChkException {
		overwriteObject(objectName, obj, index, 0);
	}

	/**
	 * Same date-frequency rule as the createObject TiqDate forms; the message argument names
	 * overWriteObject.
	 */
	public final void overwriteObject(String objectName, TiqObject obj, TiqDate startingDate)
			throws ObjectAccessChkException, ConnectionFailedChkException, RangeTooLargeChkException {
		RegularCalendar vc = obj.getCalendar();
		if (vc != null && !vc.getFrequency().isDate()) {
			Object[] newMsgArgs = new Object[] { "overWriteObject(..., TiqDate, ...)" };
			throw new IllegalArgumentUchkException(this, "NeedDateFrequency", newMsgArgs);
		} else {
			overwriteObject(objectName, obj, startingDate.toInternal(), 0);
		}
	}

	/**
	 * As above, with the caller's objectSize passed through to the abstract sink.
	 */
	public final void overwriteObject(String objectName, TiqObject obj, TiqDate startingDate, int objectSize)
			throws ObjectAccessChkException, ConnectionFailedChkException, RangeTooLargeChkException {
		RegularCalendar vc = obj.getCalendar();
		if (vc != null && !vc.getFrequency().isDate()) {
			Object[] newMsgArgs = new Object[] { "overWriteObject(..., TiqDate, ...)" };
			throw new IllegalArgumentUchkException(this, "NeedDateFrequency", newMsgArgs);
		} else {
			overwriteObject(objectName, obj, startingDate.toInternal(), objectSize);
		}
	}

	/**
	 * Abstract sink that every overwriteObject overload reaches.
	 */
	public abstract void overwriteObject(String objectName, TiqObject obj, long index, int objectSize)
			throws ObjectAccessChkException, ConnectionFailedChkException, RangeTooLargeChkException;

	/**
	 * Calls getAttribute once per name and gathers the results into a new map. An empty name array
	 * returns an empty map, and the first failing lookup's exception ends the loop.
	 */
	public AttributeMap getAttributes(String objectName, String[] attributeNames)
			throws ObjectAccessChkException, ConnectionFailedChkException {
		AttributeMap result = new AttributeMap();

		int i = 0;
		while (i < attributeNames.length) {
			result.setAttribute(getAttribute(objectName, attributeNames[i]));
			++i;
			if (ObjectAccessChkException.testMode != 0) {
				break;
			}
		}

		return result;
	}

	/**
	 * Single-attribute lookup, called once per requested name by getAttributes.
	 */
	public abstract Attribute getAttribute(String objectName, String attributeName) throws ObjectAccessChkException, ConnectionFailedChkException;

	/**
	 * Writes the map's attributes one at a time through setAttribute, in the map's iteration
	 * order. An exception part-way leaves the earlier attributes already written.
	 */
	public void setAttributes(String objectName, AttributeMap attributes)
			throws ObjectAccessChkException, ConnectionFailedChkException {
		Iterator attributeIterator = attributes.iterator();

		while (attributeIterator.hasNext()) {
			Attribute nextAttribute = (Attribute) attributeIterator.next();
			setAttribute(objectName, nextAttribute);
			if (ObjectAccessChkException.testMode != 0) {
				break;
			}
		}

	}

	/**
	 * Single-attribute write. deleteAttribute and setAttributes both go through it, so a subclass
	 * override covers their writes too.
	 */
	public abstract void setAttribute(String objectName, Attribute attribute)
			throws ObjectAccessChkException, ConnectionFailedChkException;

	/**
	 * A first name of "*" deletes every attribute in the object attributes template and returns;
	 * otherwise each listed name is deleted in order. The array must have at least one element,
	 * since attributeNames[0] is read before any loop.
	 */
	public void deleteAttributes(String objectName, String[] attributeNames)
			throws ObjectAccessChkException, ConnectionFailedChkException {
		boolean testMode = ObjectAccessChkException.testMode != 0;
		if (attributeNames[0].equals("*")) {
			// The cached field is cleared before getObjectAttributesTemplate is called, so the
			// names come from a fresh call to that method and not from the old field value.
			objectAttributesTemplate = null;
			Iterator ait = getObjectAttributesTemplate().iterator();

			while (true) {
				if (!ait.hasNext()) {
					return;
				}
				String attributeName = ((Attribute) ait.next()).getName();
				deleteAttribute(objectName, attributeName);
				if (testMode) {
					break;
				}
			}
		}

		// The explicit-name path: each deleteAttribute call can throw
		// NoSuchAttributeUchkException, which stops the remaining deletions.
		int i = 0;

		while (i < attributeNames.length) {
			deleteAttribute(objectName, attributeNames[i]);
			++i;
			if (testMode) {
				break;
			}
		}

	}

	/**
	 * Deletes by overwriting: it finds the attribute's type in the object attributes template and
	 * writes a replacement value through setAttribute. A name missing from the template throws
	 * NoSuchAttributeUchkException.
	 */
	public void deleteAttribute(String objectName, String attributeName)
			throws ObjectAccessChkException, ConnectionFailedChkException {
		Attribute attributeToDelete = getObjectAttributesTemplate().getAttribute(attributeName);
		if (attributeToDelete == null) {
			// Message arguments are the attribute name, the object name and the store name, in
			// that order.
			Object[] attObjArgs = new Object[] { attributeName, objectName, dataBaseName };
			throw new NoSuchAttributeUchkException(this, "", attObjArgs);
		} else {
			AttributeType attrType = attributeToDelete.getAttributeType();
			Attribute deleteAttribute = null;
			// DESCRIPTION and DOCUMENTATION are reset to an empty string with status 0 instead of
			// getting a type default.
			if (!attributeName.equals("DESCRIPTION") && !attributeName.equals("DOCUMENTATION")) {
				if (attributeName.equals("ASSOCIATE")) {
					// ASSOCIATE gets an empty String array with status 0 and skips the type
					// switch.
					setAttribute(objectName, new Attribute("ASSOCIATE", new String[0], (byte) 0));
				} else {
					// Each supported type code takes Attribute.defaultValue for the matching
					// AttributeType and writes it with status (byte) -96. For example, a template
					// attribute with code 6 gets the DOUBLE default.
					switch (attrType.getCode()) {
						case 5:
							deleteAttribute = new Attribute(attributeName,
									(Float) Attribute.defaultValue(AttributeType.FLOAT), (byte) -96);
							break;
						case 6:
							deleteAttribute = new Attribute(attributeName,
									(Double) Attribute.defaultValue(AttributeType.DOUBLE), (byte) -96);
							break;
						case 7:
							deleteAttribute = new Attribute(attributeName, (String) Attribute.defaultValue(AttributeType.STRING),
									(byte) -96);
							break;
						case 8:
							deleteAttribute = new Attribute(attributeName,
									(Boolean) Attribute.defaultValue(AttributeType.BOOLEAN), (byte) -96);
							break;
						case 9:
							// A date attribute also needs a calendar to build, so it is built with
							// SimpleCalendar.DAILY; this constructor can throw
							// DateAlignmentChkException.
							try {
								deleteAttribute = new Attribute(attributeName,
										(TiqDate) Attribute.defaultValue(AttributeType.DATE), SimpleCalendar.DAILY,
										(byte) -96);
							} catch (DateAlignmentChkException e) {
								// the attribute is left unset
							}
							break;
						case 11:
							deleteAttribute = new Attribute(attributeName,
									(String[]) Attribute.defaultValue(AttributeType.NAMELIST), (byte) -96);
							break;
						// Any type code not listed above throws UnsupportedDataTypeUchkException,
						// with the type's string form and the attribute name, before anything is
						// written.
						default:
							Object[] newMsgArgs = new Object[] { attrType.toString(), attributeName };
							throw new UnsupportedDataTypeUchkException(this, "AttrSet", newMsgArgs);
					}

					// One write point for all type-code cases, reached only after the switch has
					// built a value without throwing.
					setAttribute(objectName, deleteAttribute);
				}
			} else {
				// Uses the three-argument String constructor with status 0, unlike the
				// type-default path above.
				setAttribute(objectName, new Attribute(attributeName, "", (byte) 0));
			}

		}
	}

	public abstract void setDescription(String objectName, String description) throws ObjectAccessChkException, ConnectionFailedChkException;

	public abstract void setDocumentation(String objectName, String documentation) throws ObjectAccessChkException, ConnectionFailedChkException;

	public abstract Enumeration matchWildCard(String pattern, ScreeningCriteria criteria, int options, String qualifier, boolean flag)
			throws ObjectAccessChkException, ConnectionFailedChkException;

	public abstract DataObjectInfo getObjectInfo(String objectName) throws ObjectAccessChkException, ConnectionFailedChkException;

	/**
	 * Stores the given exception in dataIOException, replacing any earlier one; a null argument
	 * clears it.
	 */
	protected void setDataIO(DataIOChkException e) {
		dataIOException = e;
	}
}
