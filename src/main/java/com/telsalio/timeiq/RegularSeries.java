package com.telsalio.timeiq;

import com.telsalio.timeiq.data.ArrayAdapter;
import com.telsalio.timeiq.data.AttributeMap;
import com.telsalio.timeiq.data.ByteList;
import com.telsalio.timeiq.data.DateList;
import com.telsalio.timeiq.data.LongList;
import com.telsalio.timeiq.data.Observation;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.dates.DateHelper;
import com.telsalio.timeiq.dates.IndexValueRange;
import com.telsalio.timeiq.dates.IndexValues;
import com.telsalio.timeiq.dates.RangeTooLargeChkException;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.SimpleCalendar;
import com.telsalio.timeiq.dates.TiqFrequency;
import com.telsalio.timeiq.dates.WhichEnd;
import com.telsalio.timeiq.functors.util.TimeScale;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.DataStore;
import com.telsalio.timeiq.persistence.DateAlignmentChkException;
import com.telsalio.timeiq.persistence.GLOID;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;

import java.util.Iterator;

/**
 * This class is used to represent TIQ objects that are dated at regular
 * intervals.
 */
public class RegularSeries extends Series {
	static final long serialVersionUID = 2L;
	ObservationList observationList;
	private DateRangeList changeTracker = null;
	private int observedCode;
	private boolean observedChanged;
	private RegularCalendar basis;
	private boolean basisChanged;
	private boolean valueCalendarChanged;
	private Object defaultValue = null;
	// Cached scaling state, used for calculation only and not persisted
	private transient TimeScaling cachedScaling = null;
	private transient int cachedVersion = 0;
	private transient TimeScale cachedTimeScale = null;

	private void initialize(IndexValueRange range, Object values,
	   byte[] statuses, TiqObserved observed, RegularCalendar basis, boolean keepValues)
	   throws DateAlignmentChkException {
		// If keepValues is true, the arrays will be used directly, without cloning
		if (!keepValues) {
			// With keepValues true the caller's arrays become the series' own storage and must not
			// be modified afterwards. Otherwise they are cloned here, before anything else touches
			// them.
			statuses = statuses.clone();
		}
		ArrayAdapter valueArray;
		if (values instanceof ArrayAdapter) {
			valueArray = (ArrayAdapter)values;
			if (!keepValues)
				valueArray = (ArrayAdapter)valueArray.clone();
			if (valueCalendar != null)
				valueArray.setFrequency(valueCalendar.getFrequency());
		} else {
			TiqFrequency valueFreq;
			if (valueCalendar != null) {
				valueFreq = valueCalendar.getFrequency();
			} else {
				valueFreq = TiqFrequency.UNDEFINED;
			}
			valueArray = ArrayAdapter.makeList(values, valueFreq);
			if (!keepValues)
				valueArray = (ArrayAdapter)valueArray.clone();
		}

		observationList = new ObservationList(range.getCalendar(),
		   range.getFirstIndex(), range.getLastIndex(), valueArray, statuses);
		// trimNDs runs before the type is read and before the validation loop, so size() below
		// counts the trimmed list.
		observationList.trimNDs();
		this.typeCode = observationList.getTiqType().getCode();
		this.defaultValue = TiqHelper.defaultValue(observationList.getTiqType());
		// Type code 9 holds date values; derive a value calendar if none is known
		if ((typeCode == 9) && (valueCalendar == null)) {
			TiqFrequency freq = getValueFrequency();
			if (freq == TiqFrequency.UNDEFINED) {
				valueCalendar = new SimpleCalendar(TiqFrequency.MILLISECONDLY);
			} else {
				// Look for first non-missing value
				int i = 0;
				for ( ; i < statuses.length; i++)
					if (!TiqHelper.isMissing(statuses[i]))
						break;
				if (i < statuses.length) {
					valueCalendar = new SimpleCalendar(freq, valueArray.getLong(i),1);
				} else {
					valueCalendar = new SimpleCalendar(SimpleCalendar.commonFrequency(freq));
				}
			}
		}
		// Missing points carry no value, all other values are validated
		if (!keepValues) {
			try {
				for (int i = 0; i < size(); i++) {
					byte status = observationList.getStatus(i);
					if (TiqHelper.isMissing(status)) {
						observationList.setObservation(observationList.getIndex(i), null, status);
					} else {
						validateAttributeValue("RegularSeries", observationList.getValue(i));
					}
				}
			} catch (RangeTooLargeChkException e) {
				// Cannot happen
				throw new InternalErrorUchkException(this, "UnexpectedException", new Object[] {e.toString()});
			}
		}
		// Observed and basis do not apply to case series
		if (getCalendar().getFrequency() != TiqFrequency.CASE) {
			this.observedCode = observed.getCode();
			// Non-numeric types accept only BEGINNING, END and UNDEFINED; setObserved and
			// initEmpty enforce the same rule.
			if (!getTiqType().isNumeric() && (observed != TiqObserved.BEGINNING) && (observed != TiqObserved.END) && (observed != TiqObserved.UNDEFINED))
				throw new IllegalArgumentUchkException(this, "BadObserved", null);
			if (basis != null) {
				// The basis is always kept in its toBasis form, and null becomes DAILY, so equals
				// and hashCode compare normalized values.
				this.basis = basis.toBasis();
			} else {
				this.basis = RegularCalendar.DAILY;
			}
		} else {
			this.observedCode = 0; // Invalid value for observedCode
			this.basis = null; // Invalid value for basis
		}
	}

	/**
	 * Builds an empty list. For DATE with no convert calendar, the value calendar becomes
	 * millisecondly. With a convert calendar, only its frequency is used here, and the value
	 * calendar is expected to come from the superclass constructor.
	 */
	private void initEmpty(RegularCalendar calendar, TiqType type, TiqObserved observed, RegularCalendar basis, RegularCalendar convert) {
		this.typeCode = type.getCode();
		this.defaultValue = TiqHelper.defaultValue(type);
		if (type == TiqType.DATE) {
			// Without a given value calendar, dates default to milliseconds
			TiqFrequency freq;
			if (convert == null) {
				freq = TiqFrequency.MILLISECONDLY;
				valueCalendar = new SimpleCalendar(freq);
			} else {
				freq = convert.getFrequency();
			}
			ArrayAdapter valueArray = ArrayAdapter.makeList(this, 0, getTiqType(), freq);
			// Both first and last are the undefined index, one above Long.MIN_VALUE, which marks a
			// list with no range.
			observationList = new ObservationList(calendar, -9223372036854775807L, -9223372036854775807L,
			   valueArray, new byte[0]);
		} else {
			observationList = new ObservationList(getTiqType(), calendar);
		}

		// Observed and basis do not apply to case series
		if (getCalendar().getFrequency() != TiqFrequency.CASE) {
			this.observedCode = observed.getCode();
			if (!getTiqType().isNumeric() && (observed != TiqObserved.BEGINNING) && (observed != TiqObserved.END) && (observed != TiqObserved.UNDEFINED))
				throw new IllegalArgumentUchkException(this, "BadObserved", null);
			if (basis != null) {
				this.basis = basis.toBasis();
			} else {
				this.basis = RegularCalendar.DAILY;
			}
		} else {
			this.observedCode = 0; // Invalid value for observedCode
			this.basis = null; // Invalid value for basis
		}
	}

	/**
	 * Creates a new RegularSeries with the specified indexes, values,
	 * and statuses.
	 * @param range the index range for this RegularSeries
	 * @param values an array or List of the values of this
	 * RegularSeries; its type must match the TiqType
	 * @param statuses an array of the status of the
	 * observations in this RegularSeries
	 * @param observed defines how the data points are mapped to the
	 * ranges in the RegularSeries
	 * @param basis the basis for the RegularSeries; if basis is null,
	 * the basis is set to DAILY
	 */
	public RegularSeries(IndexValueRange range, Object values,
	   byte[] statuses, TiqObserved observed, RegularCalendar basis)
	   {
		super(null, TiqClass.REGULAR_SERIES, null, null, null);
		try {
			initialize(range, values, statuses, observed, basis, false);
		} catch (DateAlignmentChkException e) {
			// Cannot happen
			throw new InternalErrorUchkException(this, "UnexpectedException", new Object[] {e.toString()});
		}
	}

	/**
	 * Creates a new RegularSeries from an ObservationList.<br>
	 * If the ObservationList's indexes do not conform to calendar, an
	 * IllegalArgumentUchkException is thrown.
	 *
	 * @param calendar the calendar to use for the RegularSeries
	 * @param list the ObservationList holding the observations
	 */
	public RegularSeries(RegularCalendar calendar, ObservationList list) {
		this(calendar, list, TiqObserved.UNDEFINED, null);
	}

	public RegularSeries(RegularCalendar calendar, ObservationList list, TiqObserved observed, RegularCalendar basis)  {
		this(calendar, list, observed, basis, false);
	}

	/**
	 * trustedInput is passed on as keepValues, so the list's arrays are shared and its values are
	 * not validated.
	 */
	public RegularSeries(RegularCalendar calendar, ObservationList list, TiqObserved observed, RegularCalendar basis, boolean trustedInput)  {
		super(null, TiqClass.REGULAR_SERIES, null, null, null);
		if (calendar == null)
			throw new IllegalArgumentUchkException(this, "Null", new Object[] { "calendar" });
		// An empty list takes only its value type from the input, so an empty DATE list always
		// gets a millisecondly value calendar.
		if (list.size() == 0) {
			initEmpty(calendar, list.getValues().getTiqType(), observed, basis, null);
			return;
		}
		else if (calendar.equals(list.getCalendar())) {
			try {
				initialize(new IndexValueRange(calendar, list.getFirstIndex(),
				   list.getLastIndex()), list.getValueList(), list.getStatuses(),observed, basis, trustedInput);
			} catch (TiqCheckedException e) {
				// Cannot happen
				throw new InternalErrorUchkException(this, "UnexpectedException", new Object[] {e.toString()});
			}
		} else {
			// Make sure the list contains only entries that match the requested calendar
			long indexes[] = list.getIndexes();
			// The range runs from the first to the last given index, so the indexes must conform
			// to the calendar before it is built.
			if (!calendar.checkIndexesConform(indexes))
				throw new IllegalArgumentUchkException(this, "Irregular", new Object[] { "observations" });
			try {
				initialize(new IndexValueRange(calendar, indexes[0],
				   indexes[indexes.length - 1]), list.getValues(), list.getStatuses(), observed, basis, trustedInput);
			} catch (TiqCheckedException e) {
				// Cannot happen
				throw new InternalErrorUchkException(this, "UnexpectedException", new Object[] {e.toString()});
			}
		}
	}

	public RegularSeries(IndexValueRange range, Object values,
	   byte[] statuses, TiqObserved observed, RegularCalendar basis, boolean keepValues)  {
		super(null, TiqClass.REGULAR_SERIES, null, null, null);
		try {
			initialize(range, values, statuses, observed, basis, keepValues);
		} catch (DateAlignmentChkException e) {
			// Cannot happen
			throw new InternalErrorUchkException(this, "UnexpectedException", new Object[] {e.toString()});
		}
	}

	/**
	 * Creates a new RegularSeries with the specified indexes, values, and
	 * statuses.
	 *
	 * @param range the index representation of start and end points
	 * @param values a list of values for the RegularSeries; this could
	 * be an array, a LongList, etc; its type must match the TiqType
	 * @param statuses an array of the status of the observations
	 */
	public RegularSeries(IndexValueRange range, Object values, byte[] statuses) {
		super(null, TiqClass.REGULAR_SERIES, null, null, null);
		try {
			initialize(range, values, statuses, TiqObserved.UNDEFINED, null, false);
		} catch (DateAlignmentChkException e) {
			// Cannot happen
			throw new InternalErrorUchkException(this, "UnexpectedException", new Object[] {e.toString()});
		}
	}

	/**
	 * Constructs a new RegularSeries from a long array of date values,
	 * using calendar as the value calendar.
	 */
	public RegularSeries(IndexValueRange range,
	   long[] idouble, byte statuses[], RegularCalendar calendar) throws
	   DateAlignmentChkException {
		// The value calendar is set through the superclass before initialize runs. Date values are
		// therefore tagged with its frequency, and no calendar is derived from the data.
		super(null, TiqClass.REGULAR_SERIES, null, null, calendar);
		initialize(range, idouble, statuses, TiqObserved.UNDEFINED, null, false);
	}

	/**
	 * Constructs a new RegularSeries from a long array of date values,
	 * using calendar as the value calendar.
	 */
	public RegularSeries(IndexValueRange range,
	   long[] idouble, byte statuses[], RegularCalendar calendar, TiqObserved observed,
	   RegularCalendar basis) throws DateAlignmentChkException {
		super(null, TiqClass.REGULAR_SERIES, null, null, calendar);
		initialize(range, idouble, statuses, observed, basis, false);
	}

	/**
	 * Constructs a new RegularSeries from a DateList, using calendar
	 * as the value calendar.
	 */
	public RegularSeries(IndexValueRange range,
	   DateList idouble, byte statuses[], RegularCalendar calendar) throws
	   DateAlignmentChkException {
		super(null, TiqClass.REGULAR_SERIES, null, null, calendar);
		initialize(range, idouble, statuses, TiqObserved.UNDEFINED, null, false);
	}

	public RegularSeries(IndexValueRange range,
	   DateList idouble, byte statuses[], RegularCalendar calendar, TiqObserved observed,
	   RegularCalendar basis) throws DateAlignmentChkException {
		super(null, TiqClass.REGULAR_SERIES, null, null, calendar);
		initialize(range, idouble, statuses, observed, basis, false);
	}

	public RegularSeries(IndexValueRange range, Object values,
	   byte[] statuses, GLOID gloid, DataStore store, AttributeMap checkMap, TiqObserved observed, RegularCalendar basis)  {
		// Store-side constructors use keepValues true: no copying and no value validation.
		super(gloid, TiqClass.REGULAR_SERIES, store, checkMap, null);
		try {
			initialize(range, values, statuses, observed, basis, true);
		} catch (DateAlignmentChkException e) {
			// Cannot happen
			throw new InternalErrorUchkException(this, "UnexpectedException", new Object[] {e.toString()});
		}
	}

	public RegularSeries(IndexValueRange range, Object values,
	   byte[] statuses, GLOID gloid, DataStore store, AttributeMap checkMap) {
		super(gloid, TiqClass.REGULAR_SERIES, store, checkMap, null);
		try {
			initialize(range, values, statuses, TiqObserved.UNDEFINED, null, true);
		} catch (DateAlignmentChkException e) {
			// Cannot happen
			throw new InternalErrorUchkException(this, "UnexpectedException", new Object[] {e.toString()});
		}
	}

	/**
	 * Constructs a new RegularSeries from a long array of date values,
	 * using calendar as the value calendar.
	 */
	public RegularSeries(IndexValueRange range, long[] idouble, byte statuses[], RegularCalendar calendar, GLOID gloid, DataStore store, AttributeMap checkMap)  {
		super(gloid, TiqClass.REGULAR_SERIES, store, checkMap, calendar);
		try {
			initialize(range, idouble, statuses, TiqObserved.UNDEFINED, null, true);
		} catch (DateAlignmentChkException e) {
			// Cannot happen
			throw new InternalErrorUchkException(this, "UnexpectedException", new Object[] {e.toString()});
		}
	}

	/**
	 * Creates a new, empty RegularSeries.
	 * @param calendar the calendar that indices are based on
	 * @param toType the TiqType that defines the value type of the RegularSeries
	 * @param observed defines how the data points are mapped to the
	 * ranges in the RegularSeries
	 * @param basis the basis for the RegularSeries
	 * @throws IllegalArgumentUchkException if toType is DATE
	 */
	public RegularSeries(RegularCalendar calendar, TiqType toType, TiqObserved observed, RegularCalendar basis) {
		// DATE is rejected because this constructor has no value calendar; use the constructors
		// that take one.
		super(null, TiqClass.REGULAR_SERIES, null, null, null);
		if (toType == TiqType.DATE)
			throw new IllegalArgumentUchkException(this, "InvalidValue", new Object[] {"tiqType", "DATE"});
		initEmpty(calendar, toType, observed, basis, null);
	}

	/**
	 * Creates an empty RegularSeries of type TiqType.DATE.
	 * @param calendar the calendar that indices are based on
	 * @param valueCalendar the value calendar for this series
	 */
	public RegularSeries(RegularCalendar calendar, RegularCalendar valueCalendar) {
		// The value calendar goes both to the superclass and, as convert, to initEmpty, so the
		// empty value list gets its frequency.
		super(null, TiqClass.REGULAR_SERIES, null, null, valueCalendar);
		initEmpty(calendar, TiqType.DATE, TiqObserved.UNDEFINED, null, valueCalendar);
	}

	/**
	 * Creates an empty RegularSeries of type TiqType.DATE.
	 * @param calendar the calendar that indices are based on
	 * @param valueCalendar the value calendar for the Series
	 * @param observed defines how the data points are mapped to the
	 * ranges in the RegularSeries
	 * @param basis the basis for the RegularSeries
	 */
	public RegularSeries(RegularCalendar calendar, RegularCalendar valueCalendar, TiqObserved observed, RegularCalendar basis) {
		super(null, TiqClass.REGULAR_SERIES, null, null, valueCalendar);
		initEmpty(calendar, TiqType.DATE, observed, basis, valueCalendar);
	}

	/**
	 * Deep copies a RegularSeries.
	 */
	public RegularSeries(RegularSeries series) {
		super((Series)series);
		// Only the observation list is cloned; basis and defaultValue are shared with the source.
		observationList = (ObservationList)series.observationList.clone();
		observedCode = series.observedCode;
		basis = series.basis;
		this.defaultValue = series.defaultValue;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setTracked(boolean track) {
		if (track) {
			// This check runs before super.setTracked, so it sees the previous state. Calling with
			// true again keeps the ranges already recorded, and calling with false discards them.
			if (!isTrackedForChanges()) {
				changeTracker = new DateRangeList(getCalendar());
			}
		} else {
			changeTracker = null;
		}
		super.setTracked(track);
	}

	/**
	 * {@inheritDoc}
	 */
	public void postCommit() throws ObjectAccessChkException, ConnectionFailedChkException {
		// The tracker and the three change flags are reset only after the superclass commit step
		// has returned.
		super.postCommit();
		if (isTrackedForChanges())
			changeTracker.reset();
		valueCalendarChanged = false;
		basisChanged = false;
		observedChanged = false;
	}

	/**
	 * Returns the basis that the RegularSeries is based on.
	 *
	 */
	public final RegularCalendar getBasis() {
		return basis;
	}

	/**
	 * Sets the RegularCalendar basis for the RegularSeries. If basis is null,
	 * DAILY is set.
	 *
	 */
	public final void setBasis(RegularCalendar basis) {
		// No effect on case series
		if (getCalendar().getFrequency() == TiqFrequency.CASE)
			return;
		if (basis == null) {
			basis = RegularCalendar.DAILY;
		} else {
			basis = basis.toBasis();
		}
		// Store validation and the change flag apply only while tracked. A basis the store rejects
		// throws before it is assigned, leaving the old one.
		if (isTrackedForChanges()) {
			getDataStore().dsValidateBasis(getTiqType(), basis);
			basisChanged = true;
		}
		this.basis = basis;
		recordChange();
	}

	/**
	 * Returns the observation type of the RegularSeries.
	 */
	public final TiqObserved getObserved() {
		return TiqObserved.fromCode(observedCode);
	}

	/**
	 * Sets the observation type of the RegularSeries.
	 * @param observed the TiqObserved value; non-numeric series only
	 * accept BEGINNING, END and UNDEFINED
	 */
	public final void setObserved(TiqObserved observed) {
		// No effect on case series
		if (getCalendar().getFrequency() == TiqFrequency.CASE)
			return;
		if (!getTiqType().isNumeric() && (observed != TiqObserved.BEGINNING) && (observed != TiqObserved.END) && (observed != TiqObserved.UNDEFINED))
			throw new IllegalArgumentUchkException(this, "BadObserved", null);
		// The store validates before assignment, so a rejected value leaves the old one in place.
		if (isTrackedForChanges()) {
			getDataStore().dsValidateObserved(getTiqType(), observed);
			observedChanged = true;
		}
		this.observedCode = observed.getCode();
		recordChange();
	}

	/**
	 * {@inheritDoc}
	 */
	public TiqFrequency getFrequency() {
		return observationList.getCalendar().getFrequency();
	}

	/**
	 * Sets the value calendar of the RegularSeries when its type is DATE.
	 * @throws DateAlignmentChkException if there is a date value that is not
	 * on a value calendar boundary.
	 */
	public final void setValueCalendar(RegularCalendar calendar) throws DateAlignmentChkException {
		// Type code 9 holds date values
		if (typeCode == 9) {
			if (calendar == null)
				calendar = RegularCalendar.MILLISECONDLY;
			// An equal calendar returns early, so the series is not marked changed.
			if (calendar.equals(valueCalendar))
				return;
			if (isTrackedForChanges())
				getDataStore().dsValidateValueCalendar(calendar);
			// Check that every present value aligns with the new calendar
			DateList values = (DateList) observationList.getValueList();
			ByteList statuses = observationList.getStatusList();
			// Every value is checked before anything is assigned, so a misaligned value leaves the
			// calendar and frequency unchanged.
			for (int index = 0; index < values.size(); index++) {
				if (!TiqHelper.isMissing(statuses.getByte(index)) && !calendar.aligns(values.getLong(index)))
					throw new DateAlignmentChkException(this, "Value", new Object[] {values.get(index)});
			}
			valueCalendar = calendar;
			// The value list's frequency is kept in step with valueCalendar, because
			// getValueFrequency reads it from the list.
			values.setFrequency(calendar.getFrequency());
			markChanged();
			if (isTrackedForChanges())
				valueCalendarChanged = true;
		}
	}

	/**
	 * Returns the frequency of the date values, or UNDEFINED if the
	 * RegularSeries does not hold dates.
	 */
	public final TiqFrequency getValueFrequency() {
		if (typeCode == 9)
			return observationList.getValueList().getFrequency();
		return TiqFrequency.UNDEFINED;
	}

	/**
	 * Returns true if the RegularSeries contains at least one actual observation.
	 *
	 */
	public final boolean hasData() {
		ByteList statuses = observationList.getStatusList();
		for (int i = 0; i < statuses.size(); i++)
			if (!TiqHelper.isMissing(statuses.getByte(i)))
				return true;
		return false;
	}
	public final IndexValueRange getRange() {
		try {
			return new IndexValueRange(observationList.getCalendar(), observationList.getFirstIndex(), observationList.getLastIndex());
		} catch (RangeTooLargeChkException e) {
			// Cannot happen
			throw new InternalErrorUchkException(this, "UnexpectedException", new Object[] {e.toString()});
		}
	}

	/**
	 * Determines the numbers of regular intervals represented in the RegularSeries.
	 * @return the number of observations in the series
	 */
	public final int size() {
		return observationList.size();
	}

	public final boolean isEmpty() {
		return size() == 0;
	}

	/**
	 * Removes all points from the RegularSeries
	 *
	 */
	public final void clear() {
		// Nothing to do
		if (size() == 0)
			return;
		// The full span is recorded before clearing, because first and last are gone afterwards.
		if (isTrackedForChanges())
			changeTracker.addRange(observationList.getFirstIndex(), observationList.getLastIndex());
		markChanged();
		observationList.clear();
	}

	/**
	 * Trims the underlying observation list.
	 */
	public void trimToSize() {
		observationList.trimToSize();
	}

	/**
	 * Gets the observations between two indexes, scaled if a scaling is given.
	 * @param startIndex the beginning index
	 * @param endIndex the ending index
	 * @param scaling the scaling used for the returned values
	 * @return observations between startIndex and endIndex
	 * @throws RangeTooLargeChkException if the value range is too large
	 */
	public final ObservationList getObservations(long startIndex, long endIndex, TimeScaling scaling) throws RangeTooLargeChkException {
		TimeScale scaler = resolveScale(scaling);
		if (scaler != null) {
			try {
				return scaler.getObservations(startIndex, endIndex, null);
			} catch (RangeTooLargeChkException e) {
				throw e;
			} catch (FunctorConsistencyChkException e) {
				// Cannot happen
				throw new InternalErrorUchkException(this, "UnexpectedException", new Object[] {e.toString()});
			}
		}
		// The undefined index is rejected here, while Long.MIN_VALUE means "omitted".
		if (startIndex == -9223372036854775807L)
			throw new IllegalArgumentUchkException(this, "InvalidValue", new Object[] {"startIndex", "INDEX_UNDEFINED"});
		if (endIndex == -9223372036854775807L)
			throw new IllegalArgumentUchkException(this, "InvalidValue", new Object[] {"endIndex", "INDEX_UNDEFINED"});

		long first = observationList.getFirstIndex();
		long last = observationList.getLastIndex();
		RegularCalendar calendar = observationList.getCalendar();
		// An omitted start or end index means the start or end of the list
		if (startIndex == Long.MIN_VALUE) {
			startIndex = first;
		} else
			startIndex = calendar.endsStrictlyAfter(startIndex);
		if (endIndex == Long.MIN_VALUE) {
			endIndex = last;
		} else
			endIndex = calendar.startsBefore(endIndex);
		// Either conversion can give the undefined index, and a start after the end is also empty;
		// both cases end in the empty branch below.
		if ((startIndex != -9223372036854775807L) && (endIndex != -9223372036854775807L) && (startIndex <= endIndex)) {
			if ((startIndex == first) && (endIndex == last)) {
				// A full-span request still returns a clone, so callers cannot change the series
				// through it.
				return (ObservationList)observationList.clone();
			} else {
				// This size check must stay before the int casts below; it is what makes them
				// lossless.
				if (calendar.periodsBetween(startIndex, endIndex) + 1 > Integer.MAX_VALUE)
					throw new RangeTooLargeChkException(this);
				boolean noPoints;
				ObservationList rtnValue;
				// The list is either empty (first undefined) or does not overlap the request, so
				// an empty list is padded below.
				if ((first == -9223372036854775807L) || (startIndex > last) || (endIndex < first)) {
					ArrayAdapter rtnList = ArrayAdapter.makeList(this, 0, getTiqType(), observationList.getValueList().getFrequency());
					rtnValue = new ObservationList(calendar, -9223372036854775807L, -9223372036854775807L, rtnList, new byte[0]);
					noPoints = true;
				}
				else {
					// Can always be cast to int per above exception
					int start = Math.max(0, (int)calendar.periodsBetween(first, startIndex));
					int length = Math.min(size(), (int)calendar.periodsBetween(first, endIndex) + 1);
					rtnValue = observationList.extract(start, length);
					noPoints = false;
				}
				try {
					// Extend the result to the requested start and end
					if (noPoints || (startIndex < first))
						rtnValue.setObservation(startIndex, null, (byte) -96);
					if (noPoints || (endIndex > last))
						rtnValue.setObservation(endIndex, null, (byte) -96);
					return rtnValue;
				} catch (DateAlignmentChkException e) {
					// Cannot happen
					throw new InternalErrorUchkException(this, "UnexpectedException", new Object[] {e.toString()});
				}
			}
		}
		// Empty result if the range does not contain any period
		else {
			// An empty DATE result keeps the series' value frequency.
			if (getTiqType() == TiqType.DATE) {
				ArrayAdapter rtnList = ArrayAdapter.makeList(this, 0, getTiqType(), observationList.getValueList().getFrequency());
				return new ObservationList(calendar, -9223372036854775807L, -9223372036854775807L, rtnList, new byte[0]);
			} else
				return new ObservationList(getTiqType(), calendar);
		}
	}

	public final RegularCalendar getCalendar() {
		return observationList.getCalendar();
	}

	/**
	 * Gets the earliest index of the RegularSeries.
	 * @param scaling see scaling
	 *
	 */
	public final long getMinIndex(TimeScaling scaling) {
		// An empty series returns the undefined index without consulting the scaling.
		if (observationList.isEmpty())
			return -9223372036854775807L;
		else {
			TimeScale scaler = resolveScale(scaling);
			if (scaler != null) {
				try {
					return scaler.getMinIndex();
				} catch (FunctorConsistencyChkException e) {
					// Cannot happen
					throw new InternalErrorUchkException(this, "UnexpectedException", new Object[] {e.toString()});
				}
			} else {
				return observationList.getFirstIndex();
			}
		}
	}

	/**
	 * Gets the latest index of the RegularSeries.
	 *
	 */
	public final long getMaxIndex(TimeScaling scaling) {
		if (observationList.isEmpty())
			return -9223372036854775807L;
		else {
			TimeScale scaler = resolveScale(scaling);
			if (scaler != null) {
				try {
					return scaler.getMaxIndex();
				} catch (FunctorConsistencyChkException e) {
					// Cannot happen
					throw new InternalErrorUchkException(this, "UnexpectedException", new Object[] {e.toString()});
				}
			}
			else {
				return observationList.getLastIndex();
			}
		}
	}

	/**
	 * Returns false, as a RegularSeries is never infinite.
	 * @param which specifies whether the start or end of the RegularSeries
	 * has more values.
	 * @return boolean
	 */
	public final boolean hasMoreValues(WhichEnd which) throws FunctorConsistencyChkException {
		return false;
	}

	/**
	 * Determines whether the observation at an index is not-in-calendar.
	 * @param currentIndex the index to test
	 * @param scaling see scaling
	 *
	 */
	public final boolean isNic(long currentIndex, TimeScaling scaling) {
		TimeScale scaler = resolveScale(scaling);
		if (scaler != null) {
			try {
				return scaler.isNic(currentIndex);
			} catch (FunctorConsistencyChkException e) {
				// Cannot happen
				throw new InternalErrorUchkException(this, "UnexpectedException", new Object[] {e.toString()});
			}
		} else {
			// Undefined and omitted indexes are not allowed
			if ((currentIndex == -9223372036854775807L) || (currentIndex == Long.MIN_VALUE))
				throw new IllegalArgumentUchkException(this, "InvalidValue", new Object[] {"index", DateHelper.indexToString(currentIndex, null)});
			// Indexes outside the stored span return false instead of throwing.
			if ((observationList.size() == 0) || (currentIndex < observationList.getFirstIndex()) || (currentIndex > observationList.getLastIndex()))
				return false;
			// The cast to int holds because currentIndex lies between first and last, and the list
			// size is an int.
			int index = (int)observationList.getCalendar().periodsBetween(observationList.getFirstIndex(), currentIndex);
			return (observationList.getStatusList().getByte(index) == -8);
		}
	}

	// Returns the TimeScale for a scaling, or null if no scaling is needed;
	// the last TimeScale is cached by scaling instance and version
	private TimeScale resolveScale(TimeScaling timeScaling) {
		// Returns null when no scaling is needed: no scaling, a case series, or a scaling on this
		// series' own calendar. The last result is cached by scaling identity and version, so a
		// TimeScaling changed in place is only seen again once its version changes.
		if ((timeScaling == null) || (observationList.getCalendar().getFrequency() == TiqFrequency.CASE)) {
			return null;
		} else {
			// Compare by reference value
			if ((timeScaling != cachedScaling) || (timeScaling.getVersion() != cachedVersion)){
				cachedScaling = timeScaling;
				cachedVersion = timeScaling.getVersion();
				if (timeScaling.getCalendar().equals(observationList.getCalendar())) {
					// Null is cached as well, so later calls with the same scaling and version
					// also skip scaling.
					return cachedTimeScale = null;
				}
				else if (timeScaling.isFullSplineAuto()) {
					// Make a copy and alter it
					TimeScaling convertedScaling = new TimeScaling(timeScaling);
					convertedScaling.setFullSpline(true);
					cachedTimeScale = new TimeScale(this, convertedScaling);
					return cachedTimeScale;
				}
				else {
					cachedTimeScale = new TimeScale(this, timeScaling);
					return cachedTimeScale;
				}
			}
			return cachedTimeScale;
		}
	}

	/**
	 * Retrieves an observation from the RegularSeries.
	 * @param index the index of the observation
	 */
	public final Observation getObservation(long index) throws DateAlignmentChkException {
		if ((index == -9223372036854775807L) || (index == Long.MIN_VALUE))
			throw new IllegalArgumentUchkException(this, "InvalidValue", new Object[] {"index", DateHelper.indexToString(index, null)});
		RegularCalendar calendar = getCalendar();
		// Unlike storeObservation, the index only has to fall inside a period, not align with its
		// start.
		if (!calendar.inAPeriod(index))
			throw new DateAlignmentChkException(this, "", new Object[] {RegularCalendar.MILLISECONDLY.indexToString(index)});

		long offset;
		// An empty list gives offset -1, so it takes the missing-observation path.
		if (observationList.size() == 0) {
			offset = -1;
		} else
			offset = calendar.periodsBetween(observationList.getFirstIndex(), index);

		// Indexes outside the list return a missing observation
		if ((offset < 0) || (offset > Integer.MAX_VALUE))
			return new Observation(index, defaultValue, (byte) -96);
		else {
			int intOffset = (int)offset;
			if ((intOffset < 0) || (intOffset >= observationList.size()))
				return new Observation(index, defaultValue, (byte) -96);
			else {
				return (Observation)observationList.get(intOffset);
			}
		}
	}

	/**
	 * Retrieves an observation from the RegularSeries with scaling.
	 * @param index index of the observation retrieved
	 * @param timeScaling see scaling
	 * @throws DateAlignmentChkException
	 * @throws FunctorConsistencyChkException
	 */
	public final Observation getObservation(long index, TimeScaling timeScaling) throws DateAlignmentChkException, FunctorConsistencyChkException {
		TimeScale scaler = resolveScale(timeScaling);
		if (scaler != null) {
			try {
				return scaler.getObservation(index);
			} catch (RangeTooLargeChkException e) {
				throw e;
			} catch (FunctorConsistencyChkException e) {
				// Cannot happen
				throw new InternalErrorUchkException(this, "UnexpectedException", new Object[] {e.toString()});
			}
		}
		else
			return getObservation(index);
	}
	public TiqObject getTiqObjectCopy(long startIndex, long endIndex, TimeScaling timeScaling, String visibleAttributeNames[]) throws RangeTooLargeChkException {
		// Bounds are checked against the scaling's calendar, or this series' calendar when there
		// is no scaling.
		RegularCalendar calendar = getCalendar(timeScaling);

		if (startIndex == -9223372036854775807L)
			throw new IllegalArgumentUchkException(this, "InvalidValue", new Object[] {"startIndex", "INDEX_UNDEFINED"});
		if (endIndex == -9223372036854775807L)
			throw new IllegalArgumentUchkException(this, "InvalidValue", new Object[] {"endIndex", "INDEX_UNDEFINED"});
		boolean beyond = false;
		long minIndex = calendar.minIndex();
		long maxIndex = calendar.maxIndex();

		// Omitted indexes are passed on unchanged
		if (startIndex != Long.MIN_VALUE) {
			if (startIndex < minIndex) {
				startIndex = getMinIndex(timeScaling);
				if (startIndex == -9223372036854775807L)
					beyond = true;
			}
			else if (startIndex > maxIndex)
				beyond = true;
		}
		if (endIndex != Long.MIN_VALUE) {
			if (endIndex > maxIndex) {
				endIndex = getMaxIndex(timeScaling);
				if (endIndex == -9223372036854775807L)
					beyond = true;
			}
			else if (endIndex < minIndex)
				beyond = true;
		}
		if (beyond) {
			// An empty range: start after end
			startIndex = calendar.startsStrictlyAfter(minIndex);
			endIndex = minIndex;
		}
		ObservationList observationList = getObservations(startIndex, endIndex, timeScaling);

		IndexValueRange range;
		if (observationList.size() == 0)
			range = new IndexValueRange(calendar);
		else
			range = new IndexValueRange(calendar, observationList.getFirstIndex(), observationList.getLastIndex());
		RegularSeries series;
		if (getTiqType() == TiqType.DATE) {
			// The date constructor always uses UNDEFINED and a null basis, so observed and basis
			// are set afterwards.
			series = new RegularSeries(range, observationList.getValues().getLongArray(), observationList.getStatuses(), getValueCalendar(), getGLOID(), getDataStore(), getAttributes(visibleAttributeNames));
			series.setObserved(getObserved(timeScaling));
			series.setBasis(getBasis(timeScaling));
		} else
			series = new RegularSeries(range, observationList.getValues(), observationList.getStatuses(), getGLOID(), getDataStore(), getAttributes(visibleAttributeNames), getObserved(timeScaling), getBasis(timeScaling));

		series.setName(getName());
		series.setSourceCode(getSourceCode());

		series.copyObjectInfo(this);
		return series;
	}

	/**
	 * Sets the value of one of the RegularSeries' observations.
	 *
	 */
	public void setObservation(long index, Object value, byte status)
	   throws RangeTooLargeChkException, DateAlignmentChkException {
		storeObservation(index, value, status, "setObservation");
	}

	private void storeObservation(long oldIndex, Object value, byte status, String source) throws RangeTooLargeChkException, DateAlignmentChkException {
		// Rejects the undefined and the omitted index, then any index not on a period start.
		if ((oldIndex == -9223372036854775807L) || (oldIndex == Long.MIN_VALUE))
			throw new IllegalArgumentUchkException(this, "InvalidValue", new Object[] {"index", DateHelper.indexToString(oldIndex, null)});
		if (!getCalendar().aligns(oldIndex))
			throw new DateAlignmentChkException(this, "", new Object[] {RegularCalendar.MILLISECONDLY.indexToString(oldIndex)});

		// Setting a missing value outside the current range of the Series does nothing
		if ((status == -96) &&
			((observationList.size() ==0) || (oldIndex < observationList.getFirstIndex()) || (oldIndex > observationList.getLastIndex())))
			return;
		validateStatus(status);
		// Missing points always store the type's default value, whatever was passed.
		if (TiqHelper.isMissing(status)) {
			// Missing points carry the default value
			value = defaultValue;
		} else
			validateAttributeValue(source, value);
		observationList.setObservation(oldIndex, value, status);
		// Trimming follows every single write, and the point is recorded while tracked.
		observationList.trimNDs();
		if (isTrackedForChanges())
			changeTracker.addPoint(oldIndex);
		markChanged();
	}

	/**
	 * Replaces the values and indexes of the RegularSeries with the
	 * values in observations.
	 * @throws RangeTooLargeChkException if the range of the observations is too large
	 * @throws DateAlignmentChkException if the observations do not conform to the calendar
 	 */
	public void setObservations(ObservationList list) throws RangeTooLargeChkException, DateAlignmentChkException {
		TiqFrequency frequency = list.getFrequency();
		TiqFrequency thisFreq = getFrequency();
		// The case and date checks run before the empty-list return, so an empty list of the wrong
		// kind still throws.
		if (thisFreq.isCase() && !frequency.isCase())
			throw new DateAlignmentChkException(this, "MustBeCase", null);
		if (thisFreq.isDate() && !frequency.isDate())
			throw new DateAlignmentChkException(this, "MustBeDate", null);
		if (list.size() == 0)
			return;

		RegularCalendar calendar = getCalendar();
		ByteList statuses = list.getStatusList();
		ArrayAdapter values = list.getValueList();
		RegularCalendar irregCalendar = list.getCalendar();
		if ((irregCalendar == null) || !irregCalendar.equals(calendar)) {
			// All indexes are checked first, so a misaligned one throws before any point is
			// written. The points are then stored one at a time.
			LongList indexes = list.getIndexList();
			for (int index = 0; index < indexes.size(); index++) {
				if (!calendar.aligns(indexes.getLong(index)))
					throw new DateAlignmentChkException(this, "", new Object[] {RegularCalendar.MILLISECONDLY.indexToString(indexes.getLong(index))});
				}
			for (int index = 0; index < list.size(); index++) {
				storeObservation(indexes.getLong(index), values.get(index), statuses.getByte(index), "setObservations");
			}
		}
		else {
			// Same calendar: every status and value is validated before the single bulk write, so
			// a bad entry changes nothing.
			for (int index = 0; index < list.size(); index++) {
				byte status = statuses.getByte(index);
				validateStatus(status);
				if (!TiqHelper.isMissing(status))
					validateAttributeValue("setObservations", values.get(index));
			}
			observationList.setObservations(list);
			observationList.trimNDs();
			observationList.trimToSize();
			if (isTrackedForChanges())
				changeTracker.addRange(list.getFirstIndex(), list.getLastIndex());
			markChanged();
		}
	}

	public final void deleteObservations(IndexValues removeIndexes) throws DateAlignmentChkException {
		if (removeIndexes.size() == 0)
			return;
		if (removeIndexes instanceof IndexValueRange) {
			IndexValueRange range = (IndexValueRange) removeIndexes;
			RegularCalendar calendar = getCalendar();
			// The fast path applies only when the range uses this very calendar instance; anything
			// else is deleted point by point.
			if (range.getCalendar() == calendar) {
				long first = observationList.getFirstIndex();
				long last = observationList.getLastIndex();
				long start = range.getFirstIndex();
				long end = range.getLastIndex();
				if ((start > last) || (end < first))
					return;
				if (isTrackedForChanges()) {
					long startLimit;
					long endLimit;
					// Deleting the whole span while tracked goes through clear(), which records
					// the span and marks the change.
					if ((start <= first) && (end >= last)) {
						clear();
						return;
					}
					// While tracked, the recorded range is clipped to the current span; for
					// example, a list 10..20 and a deletion 5..12 record 10..12.
					if (start <= first) {
						startLimit = first;
						endLimit = end;
					} else if (end >= last) {
						startLimit = start;
						endLimit = last;
					} else {
						startLimit = start;
						endLimit = end;
					}
					changeTracker.addRange(startLimit, endLimit);
				}
				observationList.deleteObservations(removeIndexes);
				markChanged();
				return;
			}
		}
		for (Iterator cursor = removeIndexes.iterator(); cursor.hasNext(); )
			deleteObservation(((Long)cursor.next()).longValue());
	}

	/**
	 * Deletes a single observation from a RegularSeries.
	 *
	 */
	public final void deleteObservation(long index) throws DateAlignmentChkException {
		// Nothing is trimmed, recorded or marked unless a point was actually removed.
		if (observationList.deleteObservation(index)) {
			observationList.trimNDs();
			// Mark this point as changed
			if (isTrackedForChanges())
				changeTracker.addPoint(index);
			markChanged();
		}
	}

	public boolean equals(Object o) {
		if (this == o)
			return Boolean.TRUE;
		// Superclass performs necessary type checks
		if (!super.equals(o))
			return Boolean.FALSE;
		RegularSeries src = (RegularSeries) o;
		if (observedCode != src.observedCode)
			return Boolean.FALSE;
		if (basis == null) {
			if (src.basis != null)
				return Boolean.FALSE;
		} else if (!basis.equals(src.basis))
			return Boolean.FALSE;
		if (!observationList.equals(src.observationList))
			return Boolean.FALSE;
		return Boolean.TRUE;
	}

	public int hashCode() {
		// Uses the same fields as equals, so equal series hash alike.
		return super.hashCode() + observationList.hashCode() + (observedCode << 6) + ((basis == null) ? 0 : basis.hashCode());
	}

	public Object clone() {
		return new RegularSeries(this);
	}

	void writeChanges() throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException {
		DataStore ds = getDataStore();
		String gloidStr = getGLOID().getObjectName();
		// When setValueCalendar returns true, the write ends here, and observations, observed,
		// basis and attributes are not sent.
		if (valueCalendarChanged && ds.setValueCalendar(gloidStr, valueCalendar, this))
			return;
		if (pendingCommitChange)
			for (Iterator cursor = changeTracker.iterator(); cursor.hasNext(); ) {
				IndexValueRange range = (IndexValueRange) cursor.next();
				ObservationList rtnObservations;
				try {
					// Each tracked range is read again from the current list without scaling, so
					// the store gets the present state of that span, including the ends padded by
					// getObservations.
					rtnObservations = getObservations(range.getFirstIndex(), range.getLastIndex(), null);
				} catch (RangeTooLargeChkException e) {
					// Cannot happen
					throw new InternalErrorUchkException(this, "UnexpectedException", new Object[] {e.toString()});
				}
				ds.setObservations(gloidStr, rtnObservations);
			}
		if (observedChanged)
			ds.setObserved(gloidStr, TiqObserved.fromCode(observedCode));
		if (basisChanged)
			ds.setBasis(gloidStr, basis);
		writeAttribs();
	}

	public int objectSize() {
		// The size estimate includes the transient scaling cache and the change tracker when
		// present.
		int thisSize = 48 + super.objectSize() + observationList.objectSize();
		if (changeTracker != null)
			thisSize += changeTracker.objectSize();
		if (basis != null)
			thisSize += basis.objectSize();
		if (getTiqType() == TiqType.DATE)
			thisSize += 24;
		if (cachedScaling != null)
			thisSize += cachedScaling.objectSize();
		if (cachedTimeScale != null)
			thisSize += cachedTimeScale.objectSize();
		return thisSize;
	}
}
