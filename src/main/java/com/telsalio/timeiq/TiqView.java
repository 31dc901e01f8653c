package com.telsalio.timeiq;

import com.telsalio.timeiq.data.Attribute;
import com.telsalio.timeiq.data.AttributeMap;
import com.telsalio.timeiq.data.Observation;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.data.TiqValue;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.WhichEnd;
import com.telsalio.timeiq.persistence.DateAlignmentChkException;

/**
 * TiqView is the interface to a view on a TiqObject. 
 */

public interface TiqView extends TiqConstants {
	/**
	 * Adds a TiqViewChangeListener to be notified when anything changes about the TiqView. 
	 */
	void addTiqViewChangeListener(TiqViewChangeListener L);

	/**
	 * Removes a TiqViewChangeListener so that it will not be notified when things change. 
	 * Note that the TiqViewChangeListener must be the same object passed in the call to the 
	 * corresponding call to addTiqViewChangeListener. 
	 */
	void removeTiqViewChangeListener(TiqViewChangeListener L);

	/**
	 * Returns the version number of the view. 
	 */
	int getVersionNumber();

	/**
	 * Declares no checked exception, unlike the data queries in this interface.
	 */
	boolean hasListeners();

	/**
	 * Returns true if more values are available at the given end. 
	 */
	boolean hasMoreValues(WhichEnd forCoord) throws FunctorConsistencyChkException;

	/** Returns an Observation from the view for a particular location. */
	Observation getObservation(long Location) throws DateAlignmentChkException, FunctorConsistencyChkException;

	/** Returns an Observation from the view for a particular location and scaling. */
	Observation getObservation(long Location, TimeScaling s) throws DateAlignmentChkException, FunctorConsistencyChkException; 

	/** Returns an ObservationList from the view for a range of locations and scaling. */
	ObservationList getObservations(long RangeBegin, long RangeEnd, TimeScaling s) throws FunctorConsistencyChkException;

	/** Returns an ObservationList from the Timeiq view. */
	ObservationList getObservations() throws FunctorConsistencyChkException;

	/** Returns an ObservationList from the Timeiq view for a range of locations. */
	ObservationList getObservations(long RangeBegin, long RangeEnd) throws FunctorConsistencyChkException; 

	/** Returns an ObservationList from the view. */
	ObservationList getObservations(TimeScaling s) throws FunctorConsistencyChkException;

	/**
	 * Returns true if the TiqView is a series.
	 */
	boolean isSeries() throws FunctorConsistencyChkException;

	/**
	 * Returns true if the TiqView is a series for the given scaling.
	 */
	boolean isSeries(TimeScaling forScaling) throws FunctorConsistencyChkException;

	/** Returns true if the TiqView is regular. */
	boolean isRegular() throws FunctorConsistencyChkException;

	/** 
	 * Returns true if the TiqView is regular for the given scaling.
	 */
	boolean isRegular(TimeScaling forScaling) throws FunctorConsistencyChkException;
 
	/**
	 * Returns a TiqValue for a range of locations and scaling.
	 */
	TiqValue getTiqValue(long RangeBegin, long RangeEnd, TimeScaling forScaling) throws FunctorConsistencyChkException;

	/**
	 * Whole-view form of getTiqValue(long, long, TimeScaling); it may throw
	 * FunctorConsistencyChkException like the ranged form.
	 */
	TiqValue getTiqValue() throws FunctorConsistencyChkException;

	/**
	 * Unscaled form; the overload below takes a TimeScaling.
	 */
	TiqClass getTiqClass() throws FunctorConsistencyChkException; 

	/**
	 * Per-scaling form of getTiqClass().
	 */
	TiqClass getTiqClass(TimeScaling forScaling) throws FunctorConsistencyChkException;
	/**
	 * Returns the data type of the view's values.
	 */
	TiqType getTiqType() throws FunctorConsistencyChkException;

	/**
	 * The parameter named TiqData is a TimeScaling, in the same role as forScaling in the other
	 * overloads.
	 */
	TiqType getTiqType(TimeScaling TiqData) throws FunctorConsistencyChkException; 
	
	/**
	 * Returns the calendar of the view.
	 */
	RegularCalendar getCalendar() throws FunctorConsistencyChkException;

	/**
	 * Returns the calendar of the view.
	 * @param forScaling specifies the scaling for which this values stands.
	 */
	RegularCalendar getCalendar(TimeScaling forScaling) throws FunctorConsistencyChkException;

	/** Returns the lowest index of the view. */ 
	long getMinIndex(TimeScaling forScaling) throws FunctorConsistencyChkException;

	/**
	 * Returns the lowest index of the view. 
	 */
	long getMinIndex() throws FunctorConsistencyChkException;

	/**
	 * Returns the highest index of the view.
	 * @param forScaling specifies the scaling for which this values stands.
	 */
	long getMaxIndex(TimeScaling forScaling) throws FunctorConsistencyChkException;

	/**
	 * Returns the highest index of the view.
	 */
	long getMaxIndex() throws FunctorConsistencyChkException;
 
	/** Returns the name of the TiqView's underlying TiqObject. */ 
	String getName();

	/** Sets the name. */
	void setName(String to);

	/** Returns all attributes of the view. */
	AttributeMap getAttributes();

	/**
	 * Returns the attribute associated with the key "Name".
	 * @param Name the key associated with a particular Tiq Attribute
	 */
	Attribute getAttribute(String Name);

	/** 
	 * Sets the attribute (and new value) into the TiqView.
	 */
	void setAttribute(Attribute A);

	/** Sets the attributes into the TiqView. */
	void setAttributes(AttributeMap attributes);

	/** Returns the value calendar, i.e., the alignment of the TiqObject's values. */
	RegularCalendar  getValueCalendar() throws FunctorConsistencyChkException;

	/**
	 * Returns the value calendar, i.e., the alignment of the TiqObject's values.
	 * @param forScaling specifies the scaling for which this values stands.
	 */
	RegularCalendar   getValueCalendar(TimeScaling forScaling) throws FunctorConsistencyChkException;

	/**
	 * Sets a new value alignment.
	 */
	void setValueCalendar(RegularCalendar Cal) throws DateAlignmentChkException;

	/**
	 * Returns if the value at a position is a Not In Context (NIC) value.
	 * @param Where the position you want to check.
	 * @param forScaling specifies the scaling for which this values stands.
	 */
	boolean isNic(long Where, TimeScaling forScaling) throws FunctorConsistencyChkException;

	/**
	 * Returns if the value at a position is a Not In Context (NIC) value.
	 */
	boolean isNic(long Where) throws FunctorConsistencyChkException;


	/**  Returns how the values of the TiqObject are observed. */
	TiqObserved getObserved(TimeScaling forScaling) throws FunctorConsistencyChkException;

	/**  Returns how the values of the TiqObject are observed. */
	TiqObserved getObserved() throws FunctorConsistencyChkException;


	/**
	 * Returns the basis calendar.
	 * @param forScaling specifies the scaling for which this values stands.
	 */
	RegularCalendar getBasis(TimeScaling forScaling) throws FunctorConsistencyChkException;

	/**
	 * Returns the basis calendar.
	 */
	RegularCalendar getBasis() throws FunctorConsistencyChkException;

	/**
	 * Returns a TiqObject for the given range, scaling and view attributes.
 	 */
	TiqObject getTiqObjectCopy(long RangeBegin, long RangeEnd, TimeScaling how, String[] Araw) throws FunctorConsistencyChkException;
	
	/**
	 * Returns a TiqObject for the given range and scaling
	 */
	TiqObject getTiqObjectCopy(long RangeBegin, long RangeEnd, TimeScaling how) throws FunctorConsistencyChkException;

	/**
	 * Returns a TiqObject for the TiqObject.
	 */
	TiqObject getTiqObjectCopy() throws FunctorConsistencyChkException;

	/**
	 * Returns a TiqObject for the TiqObject at the given range.
	 */
	TiqObject getTiqObjectCopy(long RangeBegin, long RangeEnd) throws FunctorConsistencyChkException;

	/** Returns a TiqObject for the view with the given scaling. */
	TiqObject getTiqObjectCopy(TimeScaling forScaling) throws FunctorConsistencyChkException;
}
