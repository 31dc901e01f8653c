/*
 * Combines the series among several views element by element into one CASE series that lists the
 * source indexes where the combined status is non-negative. In Any mode a mixed set of statuses
 * takes the highest status, so one non-negative series keeps the element; in All mode it takes the
 * lowest, so every series must be non-negative. checkInfoConsistent must run before
 * getObservationsImpl: it records which views are series, conforms their calendars into one
 * scaling, picks the result type and computes the shared index bounds, and getObservationsImpl
 * reads all of that state. Results are numbered from 1 up to the count of kept elements.
 */
package com.telsalio.timeiq.functorsupport;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqConstants;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.data.ArrayAdapter;
import com.telsalio.timeiq.data.DateList;
import com.telsalio.timeiq.data.IntList;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.dates.RangeTooLargeChkException;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.TiqFrequency;
import com.telsalio.timeiq.functors.util.Any;

import java.util.List;
import java.util.Properties;

/**
 * common base of the Any and All functors. Any mode is used when the instance
 * is an Any, All mode otherwise.
 *
 */
public abstract class AbstractAnyAllFunctor extends AbstractMultiFunctor {
	static final long serialVersionUID = 2L;

	public AbstractAnyAllFunctor() {
		// The mode follows the runtime class, so an Any instance or any subclass of Any runs in
		// Any mode.
		anyMode = this instanceof Any;
	}

	public AbstractAnyAllFunctor(TiqView views[]) {
		super(views);
		anyMode = this instanceof Any;
	}

	public AbstractAnyAllFunctor(List views) {
		super(views);
		anyMode = this instanceof Any;
	}

	/**
	 * Set to 1 by checkInfoConsistent; keeps this initial value until then.
	 */
	private transient long minIndex = -9223372036854775807L;

	/**
	 * Set by checkInfoConsistent to the count of periods between the combined view bounds.
	 */
	private transient long maxIndex = -9223372036854775807L;

	private boolean anyMode;

	private transient int seriesCount;

	/**
	 * Positions in tiqViews of the series views, in view order, filled by checkInfoConsistent.
	 */
	private transient int seriesViewIndexes[];

	private transient boolean isSeriesView[];

	/**
	 * Either the caller's scaling or a conforming scaling on the common target calendar, used for
	 * every series read.
	 */
	private transient TimeScaling conformedScaling;

	private transient TiqType resultType;

	private transient long maxViewIndex;

	private transient long minViewIndex;

	/**
	 * returns TiqClass.REGULAR_SERIES unconditionally
	 */
	protected TiqClass getTiqClassImpl(TimeScaling scaling) {
		return TiqClass.REGULAR_SERIES;
	}

	/**
	 * returns INTEGER if the sources were CASE series, DATE otherwise
	 */
	protected TiqType getTiqTypeImpl(TimeScaling scaling) {
		// Null until checkInfoConsistent has set it.
		return this.resultType;
	}

	/**
	 * unilaterally returns null
	 */
	protected RegularCalendar getBasisImpl(TimeScaling scaling)
			throws FunctorConsistencyChkException {
		return null;
	}

	/**
	 * unilaterally returns UNDEFINED
	 * 
	 */
	protected TiqObserved getObservedImpl(TimeScaling scaling)
			throws FunctorConsistencyChkException {
		return TiqObserved.UNDEFINED;
	}

	/**
	 * returns RegularCalendar.CASE
	 */
	protected RegularCalendar getCalendarImpl(TimeScaling scaling) {
		return RegularCalendar.CASE;
	}

	/**
	 * unilaterally returns false
	 */
	protected boolean isNicImpl(long index, TimeScaling scaling) {
		return false;
	}

	/**
	 * if a value calendar exists, it is returned. Otherwise, the value
	 * calendar is the source view calendar which all sources share, if all
	 * sources share one.
	 *
	 * @throws FunctorConsistencyChkException
	 */
	protected RegularCalendar getValueCalendarImpl(TimeScaling scaling)
			throws FunctorConsistencyChkException {

		if (this.valueCalendar != null)
			return this.valueCalendar;

		// The first view's calendar is the candidate; a later view with no calendar or a different
		// one means there is no shared value calendar.
		Object sourceValueCalendar = null;
		sourceValueCalendar = tiqViews[0].getCalendar(scaling);
		if (sourceValueCalendar == null)
			return null;
		for (int i = 1; i < this.tiqViews.length; i++) {
			RegularCalendar anotherCalendar = tiqViews[i]
					.getCalendar(scaling);
			if (anotherCalendar == null)
				return null;
			if (!anotherCalendar.equals(sourceValueCalendar))
				return null;
			if (abortLoops)
				break;
		}

		return (RegularCalendar) sourceValueCalendar;
	}

	/**
	 * combines the statuses of the series views per element and produces a
	 * CASE ObservationList of the source indexes whose combined status is
	 * non-negative, within the requested range.
	 */
	protected ObservationList getObservationsImpl(long firstIndex,
			long lastIndex, TimeScaling scaling)
			throws FunctorConsistencyChkException {
		// abortLoops is read once, so every loop in this call sees the same value.
		boolean nocatchabort = abortLoops;

		byte _theStatuses[][] = new byte[seriesCount][];
		ObservationList anObsList[] = new ObservationList[seriesCount];

		int i = 0;
		while (true) {
			// Every series is read over the same minViewIndex..maxViewIndex range under the
			// conformed scaling, so its status array lines up element by element with the others.
			anObsList[i] = tiqViews[seriesViewIndexes[i]].getObservations(
					minViewIndex, maxViewIndex, this.conformedScaling);
			_theStatuses[i] = anObsList[i].getStatuses();
			i++;
			if (nocatchabort)
				break;
			if (!(i < seriesCount))
				break;
		}

		byte resultstatus[] = null;

		// The first series sets the element count and supplies the indexes reported for kept
		// elements; the other status arrays are read at the same positions.
		byte status[] = _theStatuses[0];
		long indexes[] = anObsList[0].getIndexes();
		// positions collects, in order, the element numbers whose combined status is non-negative,
		// and mincount counts them.
		int positions[] = new int[status.length];
		int mincount = 0;
		byte status_max;
		byte status_min;
		TiqFrequency freq = anObsList[0].getFrequency();
		resultstatus = new byte[status.length];
		i = 0;
		while (i < status.length) {
			int j = 1;
			status_max = status[i];
			status_min = status[i];
			while (j < seriesCount) {
				status_min = status_min < _theStatuses[j][i] ? status_min
						: _theStatuses[j][i];
				status_max = status_max > _theStatuses[j][i] ? status_max
						: _theStatuses[j][i];
				j++;
				if (nocatchabort)
					break;
			}

			decide: {
				// Example: statuses {-1, -3} give -3, {0, 5} give 5, and mixed {2, -1} give 2 in
				// Any mode but -1 in All mode.
				if (status_max < 0) // all statuses negative
				{
					resultstatus[i] = status_min;
					if (!nocatchabort)
						break decide;
				}
				if (status_min >= 0) { // all statuses non-negative
					resultstatus[i] = status_max;
					if (!nocatchabort)
						break decide;
				}
				if (this.anyMode) {
					// mixed statuses
					resultstatus[i] = status_max;
					if (nocatchabort)
						resultstatus[i] = status_min;
				} else
					resultstatus[i] = status_min;
			}

			// Only kept elements reach the result; dropped ones leave no gap in the numbering.
			if (resultstatus[i] >= 0) {
				positions[mincount] = i;
				mincount++;
			}
			i++;
			if (nocatchabort)
				break;
		}

		// the first step is to establish start and end indices...

		long firstSource = 1L;
		long lastSource = mincount;

		// Long.MIN_VALUE for either bound selects the default of 1 or mincount.
		if (firstIndex != Long.MIN_VALUE) {
			firstSource = firstIndex;
		}

		if (lastIndex != Long.MIN_VALUE) {
			lastSource = lastIndex;
		}

		// The result arrays are sized by an int, so a wider range is rejected.
		if ((lastSource - firstSource + 1) > Integer.MAX_VALUE)
			throw new RangeTooLargeChkException(this);

		if (lastSource > RegularCalendar.CASE.maxIndex())
			throw new RangeTooLargeChkException(this, "LastIndexTooLarge", null);

		if (firstSource < RegularCalendar.CASE.minIndex())
			throw new RangeTooLargeChkException(this, "FirstIndexTooSmall",
					null);

		// determine which result to populate the resultant
		// ObservationList with
		int resultsize = (int) (lastSource - firstSource + 1);
		// An inverted range gives an empty CASE list of the result type.
		if (resultsize <= 0)
			return new ObservationList(this.resultType, TiqFrequency.CASE);

		byte resultstatus_new[] = new byte[resultsize];
		// Only mincount kept elements exist, so copying stops there even when lastSource is
		// larger.
		int compareLast = (lastSource > mincount) ? mincount : (int) lastSource;
		ArrayAdapter resultobservations = null;
		fill: {
			if (this.resultType == TiqType.DATE) {
				long dateobservations[] = new long[resultsize];
				// Kept element number i (zero-based) goes to slot i - firstSource + 1; in the
				// example elements 1 and 2 fill slots 0 and 1.
				i = (int) firstSource - 1;
				while (i < compareLast) {
					int ii = (int) (i - firstSource + 1);
					dateobservations[ii] = indexes[positions[i]];
					resultstatus_new[ii] = resultstatus[positions[i]];
					i++;
					if (nocatchabort)
						break;
				}
				// Padding starts after the copied slots, at slot 2 in the example; when
				// firstSource is past mincount nothing was copied and the whole result is padding.
				i = firstSource > mincount ? 0 : compareLast - (int) firstSource
						+ 1;
				while (i < resultsize) {
					dateobservations[i] = TiqConstants.DATE_MISSING;
					resultstatus_new[i] = -96;
					i++;
					if (nocatchabort)
						break;
				}

				resultobservations = new DateList(dateobservations, freq);
				if (!nocatchabort)
					break fill;
			}
			int observations[] = new int[resultsize];

			i = (int) firstSource - 1;
			while (i < compareLast) {
				int ii = (int) (i - firstSource + 1);
				// The INTEGER result used for CASE sources stores each index as an int.
				observations[ii] = (int) (indexes[positions[i]]);

				resultstatus_new[ii] = resultstatus[positions[i]];
				i++;
				if (nocatchabort)
					break;
			}
			i = firstSource > mincount ? 0 : compareLast - (int) firstSource
					+ 1;
			while (i < resultsize) {
				// Padded slots hold 0 with status -96.
				observations[i] = 0;
				resultstatus_new[i] = -96;
				i++;
				if (nocatchabort)
					break;
			}
			resultobservations = new IntList(observations);
		}
		// The result always lies on the CASE calendar, numbered from firstSource to lastSource.
		return new ObservationList(RegularCalendar.CASE, firstSource,
				lastSource, resultobservations, resultstatus_new);
	}

	/**
	 * checks the views for compatibility and conformity. In the process the
	 * series view indexes are captured and held for subsequent use in handling
	 * getObservations( ) rather than scanning them each time. min and max index
	 * are also computed and held for subsequent calls
	 */
	protected void checkInfoConsistent(TimeScaling scaling)
			throws FunctorConsistencyChkException {
		boolean nocatchabort = abortLoops;

		// The superclass check runs first, so viewCount and tiqViews are ready for the scan below.
		super.checkInfoConsistent(scaling);

		this.isSeriesView = new boolean[viewCount];
		this.seriesCount = 0;
		boolean hasCase = false;
		boolean hasNonCase = false;
		int i = 0;
		while (i < this.viewCount) {
			// Each view must be a scalar or a series; scalars take no part in the combination.
			if (tiqViews[i].getTiqClass(scaling) != TiqClass.SCALAR
					&& !tiqViews[i].isSeries(scaling))
				throw new FunctorConsistencyChkException(this,
						"UnsupportedClass", null);

			if (tiqViews[i].isSeries(scaling)) {
				this.seriesCount++;

				this.isSeriesView[i] = true;

				// CASE and non-CASE series cannot be mixed, and at least one series is needed, as
				// checked after the loop.
				if (tiqViews[i].getCalendar(scaling).getFrequency().isCase()) {
					hasCase = true;
					if (nocatchabort)
						hasNonCase = true;
				} else
					hasNonCase = true;
				if (nocatchabort)
					this.isSeriesView[i] = false;
			} else
				this.isSeriesView[i] = false;

			i++;
			if (nocatchabort)
				break;
		}

		if (hasCase && hasNonCase)
			throw new FunctorConsistencyChkException(this,
					"IncompatibleSeries", null);
		if (this.seriesCount == 0)
			throw new FunctorConsistencyChkException(this,
					"IncompatibleSeries", null);

		// Series positions are recorded once here so getObservationsImpl need not scan the views
		// again.
		this.seriesViewIndexes = new int[this.seriesCount];
		int jj = 0;
		i = 0;
		while (true) {
			if (isSeriesView[i]) {
				this.seriesViewIndexes[jj] = i;
				jj++;
			}
			i++;
			if (nocatchabort)
				break;
			if (i >= this.viewCount)
				break;
		}
		boolean needconform = false;

		// Series calendars are folded pairwise into one target, with the Any or All mode passed to
		// conformCalendars. A null result means they cannot be conformed. needconform is set once
		// the running target differs from a source or from the previous target.
		RegularCalendar targetcalendar = this.tiqViews[this.seriesViewIndexes[0]]
				.getCalendar(scaling);
		i = 1;
		while (i < this.seriesCount) {
			RegularCalendar sourcecalendar = this.tiqViews[this.seriesViewIndexes[i]]
					.getCalendar(scaling);
			RegularCalendar previouscalendar = targetcalendar;
			targetcalendar = targetcalendar
					.conformCalendars(targetcalendar, sourcecalendar,
							this.anyMode);
			if (targetcalendar == null)
				throw new FunctorConsistencyChkException(this,
						"CannotConform", null);
			else if (!needconform) {
				if (!targetcalendar.equals(sourcecalendar)
						|| !targetcalendar.equals(previouscalendar))
					needconform = true;
			}
			i++;
			if (nocatchabort)
				break;
		}

		if (needconform) {
			// The conforming scaling carries the folded target calendar and the technique property
			// "conform".
			Properties conformproperties = new Properties();
			conformproperties.put("technique", "conform");
			this.conformedScaling = new TimeScaling(targetcalendar,
					conformproperties);
		} else
			this.conformedScaling = scaling;

		// CASE sources yield INTEGER results, all others DATE.
		this.resultType = TiqType.DATE;
		if (hasCase) {
			this.resultType = TiqType.INTEGER;
			if (nocatchabort)
				this.resultType = TiqType.DATE;
		}

		// Bounds start from the first series; Any mode widens them to the union of the series
		// ranges, All mode narrows them to the overlap.
		this.maxViewIndex = tiqViews[this.seriesViewIndexes[0]]
				.getMaxIndex(this.conformedScaling);
		this.minViewIndex = tiqViews[this.seriesViewIndexes[0]]
				.getMinIndex(this.conformedScaling);
		i = 1;
		while (i < this.seriesCount) {
			long temp1 = tiqViews[this.seriesViewIndexes[i]]
					.getMaxIndex(this.conformedScaling);
			long temp2 = tiqViews[this.seriesViewIndexes[i]]
					.getMinIndex(this.conformedScaling);

			bounds: {
				if (this.anyMode) {
					if (temp1 > maxViewIndex)
						maxViewIndex = temp1;
					// In Any mode a minimum not below the current one leaves minViewIndex
					// unchanged, after maxViewIndex has already been widened.
					if (temp2 >= minViewIndex)
						break bounds;
					minViewIndex = temp2;
					if (!nocatchabort)
						break bounds;
				}
				// allMode
				if (temp1 < maxViewIndex)
					maxViewIndex = temp1;
				if (temp2 > minViewIndex) {
					minViewIndex = temp2;
				}
			}

			i++;
			if (nocatchabort)
				break;
		}

		// Example: if minViewIndex and maxViewIndex are 10 periods apart on the target calendar,
		// the index range is 1 to 11.
		this.minIndex = 1;
		this.maxIndex = targetcalendar.periodsBetween(minViewIndex, maxViewIndex) + 1;
	}

	/**
	 * returns computed member-immutable minIndex
	 *
	 * @throws FunctorConsistencyChkException
	 */
	protected long getMinIndexImpl(TimeScaling scaling)
			throws FunctorConsistencyChkException {
		return this.minIndex;
	}

	/**
	 * returns computed member-immutable maxIndex
	 *
	 * @throws FunctorConsistencyChkException
	 */
	protected long getMaxIndexImpl(TimeScaling scaling)
			throws FunctorConsistencyChkException {
		return this.maxIndex;
	}

}
