package com.telsalio.timeiq;

import com.telsalio.timeiq.data.AttributeMap;
import com.telsalio.timeiq.data.Observation;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.data.TiqValue;
import com.telsalio.timeiq.dates.IndexValues;
import com.telsalio.timeiq.dates.RangeTooLargeChkException;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.TiqDate;
import com.telsalio.timeiq.dates.TiqFrequency;
import com.telsalio.timeiq.persistence.DataStore;
import com.telsalio.timeiq.persistence.DateAlignmentChkException;
import com.telsalio.timeiq.persistence.GLOID;

/**
 * The abstract base class of all series grapes.
 */
public abstract class Series extends TiqObject {

	/**
	 * Changing this value makes previously serialized Series instances unreadable, because Java
	 * checks it against the value recorded in the stream.
	 */
	static final long serialVersionUID = 2L;

	/* Package-private constructor. */
	Series(GLOID gloid, TiqClass tiqClass, DataStore store, AttributeMap attrs, RegularCalendar clue) {
		// The value type is passed as TiqType.UNDEFINED, so this constructor ties the series to no
		// particular value type. Identity, store, attributes, class and calendar all go to
		// TiqObject unchanged.
		super(gloid,store,attrs, tiqClass, TiqType.UNDEFINED,clue);
	}

	/**
	 * Copying is left entirely to the TiqObject copy constructor; this class adds no state of its
	 * own to copy.
	 */
	Series(Series m) {
		super(m);
	}

	/* These functions can be used to modify, add and delete observations to/from a series grape. */

	/** Returns the frequency of the series.
	 */
	public abstract TiqFrequency getFrequency();

	/** 
	 * Returns the observation at the index specified.
	 * @param index the index of the observation to return
	 * @return the observation at the index specified.
	 *
	 * @throws DateAlignmentChkException if the frequency of the grape is not the same as the base frequency and the index specified falls within a period.
	 */
	public abstract Observation getObservation(long index) throws DateAlignmentChkException;

	/** 
	 * Returns the observation at the date specified.
	 * @param date the date component of the index of the observation to return
	 * @return the observation at the date specified.
	 *
	 * @throws DateAlignmentChkException if the frequency of the grape is not aligned with the date specified
	 * @exception UnsupportedOperationUchkException if the frequency is CASE.
	 */
	public final Observation getObservation(TiqDate date) throws DateAlignmentChkException {
		// A CASE series has no date axis, so it is refused before the date is converted. The test
		// is by identity with the shared CASE constant, and because it comes first, even a valid
		// date never reaches toInternal for a CASE series.
		if (getFrequency() == TiqFrequency.CASE)
			throw new UnsupportedOperationUchkException(this, "UnsupportedFreq",
				new Object[]{"CASE","getObservation(TiqDate)"});
		// The date becomes an internal index and goes to the abstract index overload, where the
		// subclass decides alignment and may throw DateAlignmentChkException. A null date fails
		// here with a NullPointerException.
		return getObservation(date.toInternal());
	}

	/** 
	 * Sets the observation at the index specified.
	 * @param index the index of the observation to modify
	 * @param value the value to assign to the observation
	 * @param status the status to assign to the observation
	 *
	 * @throws RangeTooLargeChkException if the grape is frequency BY_CASE and a new value being added makes the grape too large.
	 * @throws DateAlignmentChkException if the frequency of the grape is not the same as the base frequency and the index specified falls within a period.
	 */
	public abstract void setObservation(long index, Object value, byte status) 
  throws RangeTooLargeChkException, DateAlignmentChkException;

	/** 
	 * Sets the observation at the index specified. Status will be set to 0.
	 * @param index the index of the observation to modify
	 * @param value the value to assign to the observation
	 *
	 * @throws RangeTooLargeChkException if the grape is frequency BY_CASE and a new value being added makes the grape too large.
	 * @throws DateAlignmentChkException if the frequency of the grape is not the same as the base frequency and the index specified falls within a period.
	 */
	public final void setObservation(long index, Object value) 
  throws RangeTooLargeChkException, DateAlignmentChkException {
		// Status 0 is the default for every two-argument overload; callers needing another status
		// must use the three-argument form.
		setObservation(index,value, (byte) 0);
	}

	/** 
	 * Sets the observation at the index specified.
	 * @param observation an Observation to use as the source for the index, value and status.
	 * @throws RangeTooLargeChkException if the grape is frequency BY_CASE and a new value being added makes the grape too large.
	 * @throws DateAlignmentChkException if the frequency of the grape is not the same as the base frequency and the index specified falls within a period.
	 */
	public final void setObservation(Observation observation) 
  throws RangeTooLargeChkException, DateAlignmentChkException {
		// Index, value and status all come from the observation. The index is used as given, with
		// no date conversion and no CASE check. A null observation throws NullPointerException.
		setObservation(observation.getIndex(),observation.getValue(),observation.getStatus());
	}

	/** 
	 * Sets the observation at the index specified.
	 * @param index the index of the observation to modify
	 * @param tiqValue the TiqValue to store in the observation
	 * @throws RangeTooLargeChkException if the grape is frequency BY_CASE and a new value being added makes the grape too large.
	 * @throws DateAlignmentChkException if the frequency of the grape is not the same as the base frequency and the index specified falls within a period.
	 */
	public final void setObservation(long index, TiqValue tiqValue) 
  throws RangeTooLargeChkException, DateAlignmentChkException {
		// Value and status are taken from the TiqValue; a null tiqValue throws
		// NullPointerException before the subclass is reached.
		setObservation(index,tiqValue.getValue(),tiqValue.getStatus());
	}

	/** 
	 * Sets the observation at the index specified.
	 * @param index the index of the observation to modify
	 * @param value the value to assign to the observation
	 * @param status the status to assign to the observation
 	 * @throws RangeTooLargeChkException if the grape is frequency BY_CASE and a new value being added makes the grape too large.
	 * @throws DateAlignmentChkException if the frequency of the grape is not the same as the base frequency and the index specified falls within a period.
	 */
	public final void setObservation(long index, byte value, byte status) 
  throws RangeTooLargeChkException, DateAlignmentChkException {
		// Every primitive overload boxes its argument and ends in the abstract Object overload, so
		// the subclass receives the wrapper matching the caller's Java type, here a Byte.
		setObservation(index,new Byte(value),status);
	}

	/** 
	 * Sets the observation at the index specified. Status will be set to 0.
	 * @param index the index of the observation to modify
	 * @param value the value to assign to the observation
 	 * @throws RangeTooLargeChkException if the grape is frequency BY_CASE and a new value being added makes the grape too large.
	 * @throws DateAlignmentChkException if the frequency of the grape is not the same as the base frequency and the index specified falls within a period.
	 */
	public final void setObservation(long index, byte value) 
  throws RangeTooLargeChkException, DateAlignmentChkException {
		// A byte argument must be a byte variable or cast to land here, since a plain literal such
		// as 5 is an int and selects the int overload.
		setObservation(index,new Byte(value),(byte)0);
	}
	/** 
	 * Sets the observation at the index specified.
	 * @param index the index of the observation to modify
	 * @param value the value to assign to the observation
	 * @param status the status to assign to the observation
 	 * @throws RangeTooLargeChkException if the grape is frequency BY_CASE and a new value being added makes the grape too large.
	 * @throws DateAlignmentChkException if the frequency of the grape is not the same as the base frequency and the index specified falls within a period.
	 */
	public final void setObservation(long index, short value, byte status) 
  throws RangeTooLargeChkException, DateAlignmentChkException {
		// The value reaches the subclass as a Short. Any narrowing happens at the call site, so
		// (short) 70000 arrives as 4464.
		setObservation(index,new Short(value),status);
	}

	/** 
	 * Sets the observation at the index specified. Status will be set to 0.
	 * @param index the index of the observation to modify
	 * @param value the value to assign to the observation
 	 * @throws RangeTooLargeChkException if the grape is frequency BY_CASE and a new value being added makes the grape too large.
	 * @throws DateAlignmentChkException if the frequency of the grape is not the same as the base frequency and the index specified falls within a period.
	 */
	public final void setObservation(long index, short value) 
  throws RangeTooLargeChkException, DateAlignmentChkException {
		// Boxed as Short with status 0.
		setObservation(index,new Short(value),(byte)0);
	}

	/** 
	 * Sets the observation at the index specified.
	 * @param index the index of the observation to modify
	 * @param value the value to assign to the observation
	 * @param status the status to assign to the observation
 	 * @throws RangeTooLargeChkException if the grape is frequency BY_CASE and a new value being added makes the grape too large.
	 * @throws DateAlignmentChkException if the frequency of the grape is not the same as the base frequency and the index specified falls within a period.
	 */
	public final void setObservation(long index, int value, byte status) 
  throws RangeTooLargeChkException, DateAlignmentChkException {
		// The status must be a byte expression. A literal such as 1 is an int and does not narrow
		// in a method call, so the caller writes (byte) 1.
		setObservation(index,new Integer(value),status);
	}

	/** 
	 * Sets the observation at the index specified. Status will be set to 0.
	 * @param index the index of the observation to modify
	 * @param value the value to assign to the observation
 	 * @throws RangeTooLargeChkException if the grape is frequency BY_CASE and a new value being added makes the grape too large.
	 * @throws DateAlignmentChkException if the frequency of the grape is not the same as the base frequency and the index specified falls within a period.
	 */
	public final void setObservation(long index,int value) 
  throws RangeTooLargeChkException, DateAlignmentChkException {
		// A bare integer literal picks this overload: setObservation(i, 5) stores an Integer,
		// while 5L, 5.0f and 5.0 store Long, Float and Double.
		setObservation(index,new Integer(value),(byte)0);
	}

	/** 
	 * Sets the observation at the index specified.
	 * @param index the index of the observation to modify
	 * @param value the value to assign to the observation
	 * @param status the status to assign to the observation
 	 * @throws RangeTooLargeChkException if the grape is frequency BY_CASE and a new value being added makes the grape too large.
	 * @throws DateAlignmentChkException if the frequency of the grape is not the same as the base frequency and the index specified falls within a period.
	 */
	public final void setObservation(long index,long value, byte status) 
  throws RangeTooLargeChkException, DateAlignmentChkException {
		// Stored as Long; the full 64-bit range passes through unchanged.
		setObservation(index,new Long(value),status);
	}

	/** 
	 * Sets the observation at the index specified. Status will be set to 0.
	 * @param index the index of the observation to modify
	 * @param value the value to assign to the observation
 	 * @throws RangeTooLargeChkException if the grape is frequency BY_CASE and a new value being added makes the grape too large.
	 * @throws DateAlignmentChkException if the frequency of the grape is not the same as the base frequency and the index specified falls within a period.
	 */
	public final void setObservation(long index,long value) 
  throws RangeTooLargeChkException, DateAlignmentChkException {
		// Boxed as Long with status 0.
		setObservation(index,new Long(value),(byte)0);
	}

	/** 
	 * Sets the observation at the index specified.
	 * @param index the index of the observation to modify
	 * @param value the value to assign to the observation
	 * @param status the status to assign to the observation
 	 * @throws RangeTooLargeChkException if the grape is frequency BY_CASE and a new value being added makes the grape too large.
	 * @throws DateAlignmentChkException if the frequency of the grape is not the same as the base frequency and the index specified falls within a period.
	 */
	public final void setObservation(long index,float value, byte status) 
  throws RangeTooLargeChkException, DateAlignmentChkException {
		// A double argument does not match this overload without a cast, so 1.5 goes to the double
		// overload and is stored as Double, not Float.
		setObservation(index,new Float(value), status);
	}

	/** 
	 * Sets the observation at the index specified. Status will be set to 0.
	 * @param index the index of the observation to modify
	 * @param value the value to assign to the observation
 	 * @throws RangeTooLargeChkException if the grape is frequency BY_CASE and a new value being added makes the grape too large.
	 * @throws DateAlignmentChkException if the frequency of the grape is not the same as the base frequency and the index specified falls within a period.
	 */
	public final void setObservation(long index,float value) 
  throws RangeTooLargeChkException, DateAlignmentChkException {
		// Boxed as Float with status 0.
		setObservation(index,new Float(value), (byte)0);
	}

	/** 
	 * Sets the observation at the index specified.
	 * @param index the index of the observation to modify
	 * @param value the value to assign to the observation
	 * @param status the status to assign to the observation
 	 * @throws RangeTooLargeChkException if the grape is frequency BY_CASE and a new value being added makes the grape too large.
	 * @throws DateAlignmentChkException if the frequency of the grape is not the same as the base frequency and the index specified falls within a period.
	 */
	public final void setObservation(long index,double value, byte status) 
  throws RangeTooLargeChkException, DateAlignmentChkException {
		// Stored as Double; this is the overload a plain decimal literal such as 1.5 selects.
		setObservation(index,new Double(value),status);
	}

	/** 
	 * Sets the observation at the index specified. Status will be set to 0.
	 * @param index the index of the observation to modify
	 * @param value the value to assign to the observation
 	 * @throws RangeTooLargeChkException if the grape is frequency BY_CASE and a new value being added makes the grape too large.
	 * @throws DateAlignmentChkException if the frequency of the grape is not the same as the base frequency and the index specified falls within a period.
	 */
	public final void setObservation(long index,double value) 
  throws RangeTooLargeChkException, DateAlignmentChkException {
		// Boxed as Double with status 0.
		setObservation(index,new Double(value), (byte)0);
	}

	/** 
	 * Sets the observation at the index specified.
	 * @param index the index of the observation to modify
	 * @param value the value to assign to the observation
	 * @param status the status to assign to the observation
 	 * @throws RangeTooLargeChkException if the grape is frequency BY_CASE and a new value being added makes the grape too large.
	 * @throws DateAlignmentChkException if the frequency of the grape is not the same as the base frequency and the index specified falls within a period.
	 */
	public final void setObservation(long index,boolean value, byte status) 
  throws RangeTooLargeChkException, DateAlignmentChkException {
		// Stored as Boolean with the given status.
		setObservation(index,new Boolean(value), status);
	}

	/** 
	 * Sets the observation at the index specified. Status will be set to 0.
	 * @param index the index of the observation to modify
	 * @param value the value to assign to the observation
 	 * @throws RangeTooLargeChkException if the grape is frequency BY_CASE and a new value being added makes the grape too large.
	 * @throws DateAlignmentChkException if the frequency of the grape is not the same as the base frequency and the index specified falls within a period.
	 */
	public final void setObservation(long index,boolean value) 
  throws RangeTooLargeChkException, DateAlignmentChkException {
		// Boxed as Boolean with status 0.
		setObservation(index,new Boolean(value), (byte)0);
	}

	/** 
	 * Sets the observation at the date specified.
	 * @param date the date of the observation to modify
	 * @param value the value to assign to the observation
	 * @param status the status to assign to the observation
 	 * @throws RangeTooLargeChkException if the grape is frequency BY_CASE and a new value being added makes the grape too large.
	 * @throws DateAlignmentChkException if the frequency of the grape is not aligned with the date specified
	 * @exception UnsupportedOperationUchkException if the frequency is CASE.
	 */
	public final void setObservation(TiqDate date, Object value, byte status) 
  throws RangeTooLargeChkException, DateAlignmentChkException {
		// CASE is refused before conversion, as in getObservation(TiqDate). Every TiqDate setter
		// passes through this method, so this is the single place the check is made for them.
		if (getFrequency() == TiqFrequency.CASE)
			throw new UnsupportedOperationUchkException(this, "UnsupportedFreq",new Object[]{"CASE"});
		// From here the call is identical to the index form, so alignment and range errors come
		// from the subclass.
		setObservation(date.toInternal(),value,status);
	}

	/** 
	 * Sets the observation at the date specified. Status will be set to 0.
	 * @param date the date component of the index of the observation to modify
	 * @param value the value to assign to the observation
 	 * @throws RangeTooLargeChkException if the grape is frequency BY_CASE and a new value being added makes the grape too large.
	 * @throws DateAlignmentChkException if the frequency of the grape is not aligned with the date specified
	 * @exception UnsupportedOperationUchkException if the frequency is CASE.
	 */
	public final void setObservation(TiqDate date, Object value) 
  throws RangeTooLargeChkException, DateAlignmentChkException {
		// Routed through the three-argument date overload so the CASE check is made there and not
		// repeated.
		setObservation(date,value, (byte)0);
	}

	/** 
	 * Sets the observation at the date specified.
	 * @param date the date of the observation to modify
	 * @param tiqValue the TiqValue to store in the observation
	 * @throws RangeTooLargeChkException if the grape is frequency BY_CASE and a new value being added makes the grape too large.
	 * @throws DateAlignmentChkException if the frequency of the grape is not aligned with the date specified
	 * @exception UnsupportedOperationUchkException if the frequency is CASE.
	 */
	public final void setObservation(TiqDate date, TiqValue tiqValue) 
  throws RangeTooLargeChkException, DateAlignmentChkException {
		// Goes through the date overload rather than the index one so that the CASE check still
		// runs.
		setObservation(date,tiqValue.getValue(),tiqValue.getStatus());
	}

	/** 
	 * Sets the observation at the date specified.
	 * @param date the date component of the index of the observation to modify
	 * @param value the value to assign to the observation
	 * @param status the status to assign to the observation
 	 * @throws RangeTooLargeChkException if the grape is frequency BY_CASE and a new value being added makes the grape too large.
	 * @throws DateAlignmentChkException if the frequency of the grape is not aligned with the date specified
	 * @exception UnsupportedOperationUchkException if the frequency is CASE.
	 */
	public final void setObservation(TiqDate date, byte value, byte status) 
  throws RangeTooLargeChkException, DateAlignmentChkException {
		// Boxing happens first; the CASE check and date conversion then run exactly as for an
		// Object value.
		setObservation(date,new Byte(value), status);
	}

	/** 
	 * Sets the observation at the date specified. Status will be set to 0.
	 * @param date the date component of the index of the observation to modify
	 * @param value the value to assign to the observation
 	 * @throws RangeTooLargeChkException if the grape is frequency BY_CASE and a new value being added makes the grape too large.
	 * @throws DateAlignmentChkException if the frequency of the grape is not aligned with the date specified
	 * @exception UnsupportedOperationUchkException if the frequency is CASE.
	 */
	public final void setObservation(TiqDate date, byte value) 
  throws RangeTooLargeChkException, DateAlignmentChkException {
		setObservation(date,new Byte(value), (byte)0);
	}

	/** 
	 * Sets the observation at the date specified.
	 * @param date the date component of the index of the observation to modify
	 * @param value the value to assign to the observation
	 * @param status the status to assign to the observation
 	 * @throws RangeTooLargeChkException if the grape is frequency BY_CASE and a new value being added makes the grape too large.
	 * @throws DateAlignmentChkException if the frequency of the grape is not aligned with the date specified
	 * @exception UnsupportedOperationUchkException if the frequency is CASE.
	 */
	public final void setObservation(TiqDate date, short value, byte status) 
  throws RangeTooLargeChkException, DateAlignmentChkException {
		// Stored as Short; any narrowing to short is done by the caller before this point.
		setObservation(date,new Short(value), status);
	}

	/** 
	 * Sets the observation at the date specified. Status will be set to 0.
	 * @param date the date component of the index of the observation to modify
	 * @param value the value to assign to the observation
 	 * @throws RangeTooLargeChkException if the grape is frequency BY_CASE and a new value being added makes the grape too large.
	 * @throws DateAlignmentChkException if the frequency of the grape is not aligned with the date specified
	 * @exception UnsupportedOperationUchkException if the frequency is CASE.
	 */
	public final void setObservation(TiqDate date, short value) 
  throws RangeTooLargeChkException, DateAlignmentChkException {
		setObservation(date,new Short(value), (byte)0);
	}

	/** 
	 * Sets the observation at the date specified.
	 * @param date the date component of the index of the observation to modify
	 * @param value the value to assign to the observation
	 * @param status the status to assign to the observation
 	 * @throws RangeTooLargeChkException if the grape is frequency BY_CASE and a new value being added makes the grape too large.
	 * @throws DateAlignmentChkException if the frequency of the grape is not aligned with the date specified
	 * @exception UnsupportedOperationUchkException if the frequency is CASE.
	 */
	public final void setObservation(TiqDate date, int value, byte status) 
  throws RangeTooLargeChkException, DateAlignmentChkException {
		// As with the index form, the status needs a byte expression such as (byte) 1.
		setObservation(date,new Integer(value), status);
	}

	/** 
	 * Sets the observation at the date specified. Status will be set to 0.
	 * @param date the date component of the index of the observation to modify
	 * @param value the value to assign to the observation
 	 * @throws RangeTooLargeChkException if the grape is frequency BY_CASE and a new value being added makes the grape too large.
	 * @throws DateAlignmentChkException if the frequency of the grape is not aligned with the date specified
	 * @exception UnsupportedOperationUchkException if the frequency is CASE.
	 */
	public final void setObservation(TiqDate date, int value) 
  throws RangeTooLargeChkException, DateAlignmentChkException {
		setObservation(date,new Integer(value), (byte)0);
	}

	/** 
	 * Sets the observation at the date specified.
	 * @param date the date component of the index of the observation to modify
	 * @param value the value to assign to the observation
	 * @param status the status to assign to the observation
 	 * @throws RangeTooLargeChkException if the grape is frequency BY_CASE and a new value being added makes the grape too large.
	 * @throws DateAlignmentChkException if the frequency of the grape is not aligned with the date specified
	 * @exception UnsupportedOperationUchkException if the frequency is CASE.
	 */
	public final void setObservation(TiqDate date, long value, byte status) 
  throws RangeTooLargeChkException, DateAlignmentChkException {
		// Stored as Long; the date is converted only after boxing, inside the Object overload.
		setObservation(date,new Long(value), status);
	}

	/** 
	 * Sets the observation at the date specified. Status will be set to 0.
	 * @param date the date component of the index of the observation to modify
	 * @param value the value to assign to the observation
 	 * @throws RangeTooLargeChkException if the grape is frequency BY_CASE and a new value being added makes the grape too large.
	 * @throws DateAlignmentChkException if the frequency of the grape is not aligned with the date specified
	 * @exception UnsupportedOperationUchkException if the frequency is CASE.
	 */
	public final void setObservation(TiqDate date, long value) 
  throws RangeTooLargeChkException, DateAlignmentChkException {
		setObservation(date,new Long(value), (byte)0);
	}

	/** 
	 * Sets the observation at the date specified.
	 * @param date the date component of the index of the observation to modify
	 * @param value the value to assign to the observation
	 * @param status the status to assign to the observation
 	 * @throws RangeTooLargeChkException if the grape is frequency BY_CASE and a new value being added makes the grape too large.
	 * @throws DateAlignmentChkException if the frequency of the grape is not aligned with the date specified
	 * @exception UnsupportedOperationUchkException if the frequency is CASE.
	 */
	public final void setObservation(TiqDate date, float value, byte status) 
  throws RangeTooLargeChkException, DateAlignmentChkException {
		// A double argument needs an explicit cast to reach this overload; otherwise the double
		// overload stores a Double.
		setObservation(date,new Float(value), status);
	}

	/** 
	 * Sets the observation at the date specified. Status will be set to 0.
	 * @param date the date component of the index of the observation to modify
	 * @param value the value to assign to the observation
 	 * @throws RangeTooLargeChkException if the grape is frequency BY_CASE and a new value being added makes the grape too large.
	 * @throws DateAlignmentChkException if the frequency of the grape is not aligned with the date specified
	 * @exception UnsupportedOperationUchkException if the frequency is CASE.
	 */
	public final void setObservation(TiqDate date, float value) 
  throws RangeTooLargeChkException, DateAlignmentChkException {
		setObservation(date,new Float(value), (byte)0);
	}

	/** 
	 * Sets the observation at the date specified.
	 * @param date the date component of the index of the observation to modify
	 * @param value the value to assign to the observation
	 * @param status the status to assign to the observation
 	 * @throws RangeTooLargeChkException if the grape is frequency BY_CASE and a new value being added makes the grape too large.
	 * @throws DateAlignmentChkException if the frequency of the grape is not aligned with the date specified
	 * @exception UnsupportedOperationUchkException if the frequency is CASE.
	 */
	public final void setObservation(TiqDate date, double value, byte status) 
  throws RangeTooLargeChkException, DateAlignmentChkException {
		// Stored as Double with the given status, after the CASE check in the Object overload.
		setObservation(date,new Double(value), status);
	}

	/** 
	 * Sets the observation at the date specified. Status will be set to 0.
	 * @param date the date component of the index of the observation to modify
	 * @param value the value to assign to the observation
 	 * @throws RangeTooLargeChkException if the grape is frequency BY_CASE and a new value being added makes the grape too large.
	 * @throws DateAlignmentChkException if the frequency of the grape is not aligned with the date specified
	 * @exception UnsupportedOperationUchkException if the frequency is CASE.
	 */
	public final void setObservation(TiqDate date, double value) 
  throws RangeTooLargeChkException, DateAlignmentChkException {
		setObservation(date,new Double(value), (byte)0);
	}

	/** 
	 * Sets the observation at the date specified.
	 * @param date the date component of the index of the observation to modify
	 * @param value the value to assign to the observation
	 * @param status the status to assign to the observation
 	 * @throws RangeTooLargeChkException if the grape is frequency BY_CASE and a new value being added makes the grape too large.
	 * @throws DateAlignmentChkException if the frequency of the grape is not aligned with the date specified
	 * @exception UnsupportedOperationUchkException if the frequency is CASE.
	 */
	public final void setObservation(TiqDate date, boolean value, byte status) 
  throws RangeTooLargeChkException, DateAlignmentChkException {
		// Stored as Boolean; a CASE series still throws UnsupportedOperationUchkException here.
		setObservation(date,new Boolean(value), status);
	}

	/** 
	 * Sets the observation at the date specified. Status will be set to 0.
	 * @param date the date component of the index of the observation to modify
	 * @param value the value to assign to the observation
 	 * @throws RangeTooLargeChkException if the grape is frequency BY_CASE and a new value being added makes the grape too large.
	 * @throws DateAlignmentChkException if the frequency of the grape is not aligned with the date specified
	 * @exception UnsupportedOperationUchkException if the frequency is CASE.
	 */
	public final void setObservation(TiqDate date, boolean value) 
  throws RangeTooLargeChkException, DateAlignmentChkException {
		setObservation(date,new Boolean(value), (byte)0);
	}

	/** 
	 * Sets a list of observations.
	 * @param observations the ObservationList containing the observations to set.
	 * @throws RangeTooLargeChkException if the grape is frequency BY_CASE and a new value being added makes the grape too large.
	 * @throws DateAlignmentChkException if the frequency of the grape is not the same as the base frequency and the index specified falls within a period.
	 */
	public abstract void setObservations(ObservationList observations) 
  throws RangeTooLargeChkException, DateAlignmentChkException;

	/** 
	 * Deletes a set of observation.
	 * @param indexValues the indices of the observations to remove
	 * @throws DateAlignmentChkException if the frequency of the grape is not the same as the base frequency
	 */
	public abstract void deleteObservations(IndexValues indexValues) throws DateAlignmentChkException;

	/** 
	 * Deletes an observation.
	 * @param index the index of the observation to remove
	 * @throws DateAlignmentChkException if the frequency of the grape is not the same as the base frequency
	 */
	public abstract void deleteObservation(long index) throws DateAlignmentChkException;

	/** 
	 * Deletes an observation.
	 * @param date the index of the observation to remove
	 * @throws DateAlignmentChkException if the frequency of the grape is not the same as the base frequency
	 * @exception UnsupportedOperationUchkException if the frequency is not a date frequency.
	 */
	public final void deleteObservation(TiqDate date) throws DateAlignmentChkException {
		// This guard is wider than the one on the getter and setters: any frequency whose isDate()
		// is false is refused, not only CASE, and the message names the actual frequency.
		if (!getFrequency().isDate())
			throw new UnsupportedOperationUchkException(this, "UnsupportedFreq",
				new Object[]{getFrequency().toString(),"deleteObservation(TiqDate)"});
		// Converted to an internal index and handed to the abstract index delete, which raises any
		// alignment error.
		deleteObservation(date.toInternal());
	}
}
