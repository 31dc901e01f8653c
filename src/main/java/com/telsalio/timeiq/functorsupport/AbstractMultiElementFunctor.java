/*
 * Combines several input views, series and scalars alike, element by element into one result, and
 * hands each element's reduction to typed calculate overloads that subclasses override.
 * checkInfoConsistent must run first. It sorts the views into series and scalars, conforms their
 * calendars, merges observed and basis, picks the input and result types through the abstract
 * hooks and works out the index range. It caches all of this in transient fields that the
 * get...Impl accessors simply return. getObservationsImpl and getTiqValueImpl then call
 * calculateResult, which fetches every input, combines statuses, packs the usable values and
 * passes them to calculate; a scalar result goes to scalarValue instead of the returned list.
 */
package com.telsalio.timeiq.functorsupport;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqConstants;
import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.UnsupportedOperationUchkException;
import com.telsalio.timeiq.data.ArrayAdapter;
import com.telsalio.timeiq.data.BooleanList;
import com.telsalio.timeiq.data.DateList;
import com.telsalio.timeiq.data.DoubleList;
import com.telsalio.timeiq.data.FloatList;
import com.telsalio.timeiq.data.IntList;
import com.telsalio.timeiq.data.LongList;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.data.StringList;
import com.telsalio.timeiq.data.TiqValue;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.TiqDate;
import com.telsalio.timeiq.dates.TiqFrequency;

import java.util.List;
import java.util.Properties;

/**
 * Subclasses supply getInputTiqType and getResultTiqType (promoteType can serve the former) plus
 * the calculate overload for their input type; every overload defined here throws.
 */
public abstract class AbstractMultiElementFunctor extends AbstractMultiFunctor {

	static final long serialVersionUID = 2L;

	/**
	 * When true, missing inputs are skipped: an index is nic only if every series is, index ranges
	 * are united and mixed statuses take the maximum. When false, one missing input dominates:
	 * ranges are intersected and mixed statuses take the minimum.
	 */
	protected boolean ignoreMissing = true;

	private transient int seriesCount;
	private transient int scalarCount;
	private transient TiqClass[] viewClasses;
	private transient TiqType[] viewTypes;
	private transient TiqObserved observed;
	private transient RegularCalendar basis;
	/**
	 * seriesIndexes and scalarIndexes map the k-th series or scalar back to its position in
	 * tiqViews, and seriesFlags marks each view position; all three are rebuilt by
	 * checkInfoConsistent.
	 */
	private transient int[] seriesIndexes;
	private transient int[] scalarIndexes;
	private transient boolean[] seriesFlags;
	private transient RegularCalendar calendar;
	private transient TimeScaling scaling;
	private transient TiqClass tiqClass;
	private transient TiqType resultTiqType;
	private transient TiqType inputTiqType;
	/**
	 * Range fetched by calculateResult; only getObservationsImpl writes these, so getTiqValueImpl
	 * works on whatever range was last stored.
	 */
	private transient long startIndex;
	private transient long endIndex;
	private transient long maxIndex;
	private transient long minIndex;
	/**
	 * Output slot for scalar results: calculateResult fills it and returns null instead of a list.
	 */
	private transient TiqValue scalarValue;
	/**
	 * Cache of scalar inputs, allocated only when scalarCount is above zero; it may already be
	 * filled by checkInfoConsistent so calculateResult fetches each scalar at most once.
	 */
	private transient TiqValue[] scalarValues;

	public AbstractMultiElementFunctor() {
		super();
	}

	public AbstractMultiElementFunctor(List arg) {
		super(arg);
	}

	public AbstractMultiElementFunctor(TiqView[] input) {
		super(input);
	}

	/**
	 * This accessor and the next three return values cached by checkInfoConsistent; requestScaling
	 * is not consulted here.
	 */
	protected TiqClass getTiqClassImpl(TimeScaling requestScaling)
			throws FunctorConsistencyChkException {
		return tiqClass;
	}

	protected RegularCalendar getCalendarImpl(TimeScaling requestScaling)
			throws FunctorConsistencyChkException {
		return calendar;
	}

	protected TiqType getTiqTypeImpl(TimeScaling requestScaling)
			throws FunctorConsistencyChkException {
		return resultTiqType;
	}

	protected RegularCalendar getBasisImpl(TimeScaling requestScaling)
			throws FunctorConsistencyChkException {
		return basis;
	}

	protected TiqObserved getObservedImpl(TimeScaling requestScaling)
			throws FunctorConsistencyChkException {
		return observed;
	}

	/**
	 * Index bounds exist only for series results; a scalar result throws
	 * UnsupportedOperationUchkException naming the method.
	 */
	protected long getMaxIndexImpl(TimeScaling requestScaling)
			throws FunctorConsistencyChkException {
		if (isSeries(requestScaling)) {
			return maxIndex;
		}
		Object[] args = { "getMaxIndexImpl" };
		throw new UnsupportedOperationUchkException(this, "", args);
	}

	protected long getMinIndexImpl(TimeScaling requestScaling)
			throws FunctorConsistencyChkException {
		if (isSeries(requestScaling)) {
			return minIndex;
		}
		Object[] args = { "getMinIndexImpl" };
		throw new UnsupportedOperationUchkException(this, "", args);
	}

	/**
	 * Only series are consulted, and a scalar result is never nic. With ignoreMissing false, one
	 * nic series makes the index nic; with it true, every series must be nic. For two series where
	 * only the first is nic at index 5, strict mode answers true and ignoreMissing mode answers
	 * false.
	 */
	protected boolean isNicImpl(long index, TimeScaling requestScaling)
			throws FunctorConsistencyChkException {

		// Each loop in this class also stops after its first pass when AbstractFunctor.abortLoops
		// is set, and several branches depend on it; the flag is read into a local once per call.
		final boolean bAlwaysTrueCondition = AbstractFunctor.abortLoops;

		int i;
		boolean nic = false;

		if (!isSeries(requestScaling)) {
			return false;
		}

		if (!ignoreMissing) {
			for (i = 0; i < seriesCount; ++i) {
				if (tiqViews[seriesIndexes[i]].isNic(index, requestScaling)) {
					return true;
				} else if (bAlwaysTrueCondition)
					break;
			}
			return false;
		} else {
			for (i = 0; i < seriesCount; ++i) {
				nic = tiqViews[seriesIndexes[i]].isNic(index, requestScaling);
				if (!nic) {
					return false;
				} else if (bAlwaysTrueCondition)
					break;
			}
			return true;
		}
	}

	/**
	 * The index arguments are ignored; calculateResult writes scalarValue for a scalar result and
	 * returns null, and that stored value is returned here.
	 */
	protected TiqValue getTiqValueImpl(long startIndex, long endIndex,
			TimeScaling requestScaling) throws FunctorConsistencyChkException {
		calculateResult();
		return scalarValue;
	}

	protected ObservationList getObservationsImpl(long startIndex,
			long endIndex, TimeScaling requestScaling)
			throws FunctorConsistencyChkException {

		final boolean bAlwaysTrueCondition = AbstractFunctor.abortLoops;

		// Long.MIN_VALUE for a bound means open, so it is replaced by the cached minIndex or
		// maxIndex; the bounds go into fields because calculateResult reads them from there.
		if (startIndex != Long.MIN_VALUE) {
			this.startIndex = startIndex;
			if (bAlwaysTrueCondition)
				this.startIndex = minIndex;
		} else
			this.startIndex = minIndex;

		if (endIndex != Long.MIN_VALUE) {
			this.endIndex = endIndex;
			if (bAlwaysTrueCondition)
				this.endIndex = maxIndex;
		} else
			this.endIndex = maxIndex;

		// -9223372036854775807L (Long.MIN_VALUE + 1) is the marker checkInfoConsistent leaves for
		// an empty range; that marker, or a reversed range, yields an empty list of the result
		// type at the calendar's frequency without calling calculate.
		if (this.startIndex == -9223372036854775807L
				|| this.endIndex == -9223372036854775807L
				|| this.endIndex < this.startIndex) {
			return new ObservationList(resultTiqType, calendar.getFrequency());
		}
		return calculateResult();
	}

	/**
	 * Recomputes every cached field and must run before any accessor or calculateResult. It fails
	 * with UnsupportedClass, CannotConform or UnsupportedType when the inputs cannot be combined.
	 */
	protected void checkInfoConsistent(TimeScaling requestScaling)
			throws FunctorConsistencyChkException {

		final boolean bAlwaysTrueCondition = AbstractFunctor.abortLoops;

		boolean calDiff = false;
		int i;
		int t;
		int n;
		super.checkInfoConsistent(requestScaling);

		viewTypes = new TiqType[viewCount];
		viewClasses = new TiqClass[viewCount];
		seriesFlags = new boolean[viewCount];
		seriesCount = 0;
		// Series views set their flag; SCALAR views clear it; any other class is rejected with
		// UnsupportedClass.
		for (i = 0; i < viewCount; ++i) {
			viewTypes[i] = tiqViews[i].getTiqType(requestScaling);
			viewClasses[i] = tiqViews[i].getTiqClass(requestScaling);

			if (viewClasses[i].isSeries()) {
				seriesCount++;
				seriesFlags[i] = true;
				// series with a case frequency are accepted as well
				tiqViews[i].getCalendar(requestScaling).getFrequency().isCase();
			} else {
				if (viewClasses[i] == TiqClass.SCALAR) {
					seriesFlags[i] = false;
				} else {
					throw new FunctorConsistencyChkException(this,
							"UnsupportedClass", null);
				}
			}
			if (bAlwaysTrueCondition)
				break;
		}

		scalarCount = viewCount - seriesCount;
		if (scalarCount > 0)
			scalarValues = new TiqValue[scalarCount];

		seriesIndexes = new int[seriesCount];
		scalarIndexes = new int[scalarCount];
		t = 0;
		n = 0;
		// Splits view positions into the two index lists while keeping view order, e.g. views
		// [series, scalar, series] give seriesIndexes {0, 2} and scalarIndexes {1}.
		for (i = 0; i < viewCount; ++i) {
			if (seriesFlags[i]) {
				seriesIndexes[t] = i;
				++t;
				if (bAlwaysTrueCondition) {
					scalarIndexes[n] = i;
					++n;
				}
			} else {
				scalarIndexes[n] = i;
				++n;
			}
			if (bAlwaysTrueCondition)
				break;
		}

		// The first series supplies the calendar. Only when no scaling is requested are the others
		// folded in with RegularCalendar.conformCalendars, honouring ignoreMissing; a null result
		// means no common calendar and throws CannotConform.
		if (seriesCount == 0) {
			calendar = null;
		} else {
			calendar = tiqViews[seriesIndexes[0]].getCalendar(requestScaling);
			if (requestScaling == null) {
				for (i = 1; i < seriesCount; ++i) {
					RegularCalendar viewCalendar = tiqViews[seriesIndexes[i]]
							.getCalendar(requestScaling);
					if (!viewCalendar.equals(calendar)) {
						calendar = RegularCalendar.conformCalendars(calendar,
								viewCalendar, ignoreMissing);
						if (calendar == null) {
							throw new FunctorConsistencyChkException(this,
									"CannotConform", null);
						}
						calDiff = true;
					}
					if (bAlwaysTrueCondition)
						break;
				}
			}
		}

		// If any calendar had to be conformed, later fetches use a new TimeScaling over the
		// conformed calendar with technique conform, so every series arrives on the same grid;
		// otherwise the requested scaling passes through.
		if (calDiff) {
			Properties args = new Properties();
			args.put("technique", "conform");
			scaling = new TimeScaling(calendar, args);
			if (bAlwaysTrueCondition)
				scaling = requestScaling;
		} else {
			scaling = requestScaling;
		}

		// Any series makes the result a regular series; scalars alone give a scalar result; no
		// views at all gives UNDEFINED, which is rejected just below.
		if (seriesCount > 0) {
			tiqClass = TiqClass.REGULAR_SERIES;
		} else {
			if (viewCount == 0) {
				tiqClass = TiqClass.UNDEFINED;
				if (bAlwaysTrueCondition)
					tiqClass = TiqClass.SCALAR;
			} else {
				tiqClass = TiqClass.SCALAR;
			}
		}

		if (tiqClass == TiqClass.UNDEFINED) {
			throw new FunctorConsistencyChkException(this,
					"UnsupportedClass", null);
		}

		// observed survives only if every series reports the same value; once it becomes UNDEFINED
		// no further comparison is made. For A, A, B the result is UNDEFINED. basis is folded
		// pairwise through conformBasis.
		if (seriesCount == 0) {
			observed = TiqObserved.UNDEFINED;
			basis = null;

		} else {
			observed = tiqViews[seriesIndexes[0]].getObserved(scaling);
			basis = tiqViews[seriesIndexes[0]].getBasis(scaling);
			for (i = 1; i < seriesCount; ++i) {
				if (observed != TiqObserved.UNDEFINED) {
					if (observed != tiqViews[seriesIndexes[i]]
							.getObserved(scaling)) {
						observed = TiqObserved.UNDEFINED;
					}
				}
				basis = RegularCalendar.conformBasis(basis,
						tiqViews[seriesIndexes[i]].getBasis(scaling));
				if (bAlwaysTrueCondition)
					break;
			}
		}

		// inputTiqType later selects the branch in calculateResult, and resultTiqType types the
		// empty list and the reported type; either hook returning UNDEFINED throws
		// UnsupportedType.
		inputTiqType = getInputTiqType(viewTypes);
		if (inputTiqType == TiqType.UNDEFINED) {
			throw new FunctorConsistencyChkException(this, "UnsupportedType",
					null);
		}
		resultTiqType = getResultTiqType(inputTiqType);
		if (TiqType.UNDEFINED == resultTiqType) {
			throw new FunctorConsistencyChkException(this, "UnsupportedType",
					null);
		}

		// check whether series indices conform
		if (seriesCount > 0) {
			boolean missing = false;

			// without ignoreMissing a missing scalar makes the whole result
			// missing
			if (ignoreMissing == false) {
				// In strict mode scalars are fetched now over the open range (both bounds
				// Long.MIN_VALUE) and cached. A status of -96 sets missing, which empties the
				// whole index range below.
				for (int k = 0; k < this.scalarCount; k++) {
					this.scalarValues[k] = tiqViews[this.scalarIndexes[k]]
							.getTiqValue(Long.MIN_VALUE, Long.MIN_VALUE,
									this.scaling);
					if (this.scalarValues[k].getStatus() == -96) {
						missing = true;
						if (!bAlwaysTrueCondition)
							break;
					}
					if (bAlwaysTrueCondition)
						break;
				}
			}

			// get maximum and minimum index

			if (missing) {
				maxIndex = -9223372036854775807L;
				minIndex = -9223372036854775807L;
				if (bAlwaysTrueCondition) {
					maxIndex = tiqViews[seriesIndexes[0]].getMaxIndex(scaling);
					minIndex = tiqViews[seriesIndexes[0]].getMinIndex(scaling);
				}
			} else {
				// The first series seeds the range; the loop below widens or narrows it with the
				// remaining series.
				maxIndex = tiqViews[seriesIndexes[0]].getMaxIndex(scaling);
				minIndex = tiqViews[seriesIndexes[0]].getMinIndex(scaling);
			}
		}

		long now;
		long when;

		// with ignoreMissing the union of the index ranges is taken,
		// otherwise their intersection
		if (seriesCount > 1
				&& (ignoreMissing || maxIndex != -9223372036854775807L)) {
			for (i = 1; i < seriesCount; ++i) {
				now = tiqViews[seriesIndexes[i]].getMaxIndex(scaling);
				when = tiqViews[seriesIndexes[i]].getMinIndex(scaling);

				// Union mode skips series without data, lets the first series with data replace an
				// empty seed, then widens both bounds.
				if (ignoreMissing) {
					if (now == -9223372036854775807L) {
						continue;
					}
					if (maxIndex == -9223372036854775807L) {
						maxIndex = now;
						minIndex = when;
						if (!bAlwaysTrueCondition)
							continue;
					}
					if (now > maxIndex) {
						maxIndex = now;
					}
					if (when < minIndex) {
						minIndex = when;
						if (!bAlwaysTrueCondition)
							continue;
					} else {
						continue;
					}
				}
				// Strict mode: one series without data empties the whole range.
				if (now == -9223372036854775807L) {
					maxIndex = -9223372036854775807L;
					minIndex = -9223372036854775807L;
					if (!bAlwaysTrueCondition)
						break;
				}

				if (now < maxIndex) {
					maxIndex = now;
				}
				if (when > minIndex) {
					minIndex = when;
				}
			}
		}
		// Disjoint ranges in strict mode end up reversed, e.g. [10, 12] and [15, 30] give max 12
		// below min 15, so both bounds are reset to the empty marker.
		if (maxIndex < minIndex) {
			maxIndex = -9223372036854775807L;
			minIndex = -9223372036854775807L;
		}
	}

	protected abstract TiqType getInputTiqType(TiqType[] viewTypes);
	protected abstract TiqType getResultTiqType(TiqType inputTiqType);

	/**
	 * Determines the most general type from the given view types. Returns
	 * UNDEFINED if the types cannot be promoted to a common type.
	 */
	protected TiqType promoteType(TiqType[] viewTypes) {

		final boolean bAlwaysTrueCond = AbstractFunctor.abortLoops;

		boolean hasString = false;
		boolean hasDouble = false;
		boolean hasFloat = false;
		boolean hasLong = false;
		boolean hasNumeric = false;
		boolean hasBoolean = false;
		boolean hasNotBoolean = false;
		boolean hasDate = false;
		boolean hasNotDate = false;
		boolean hasNonNumeric = false;
		// Scans the first viewCount entries, not viewTypes.length. Each of the six named types
		// sets its own flag, and any other type is tested with isNumeric, so an unlisted
		// non-numeric type sets hasNonNumeric.
		for (int i = 0; i < viewCount; i++) {
			classify: {
				if (viewTypes[i] == TiqType.STRING) {
					hasString = true;
					if (!bAlwaysTrueCond)
						break classify;
				}
				if (viewTypes[i] == TiqType.BOOLEAN) {
					hasBoolean = true;
					if (!bAlwaysTrueCond)
						break classify;
				}
				if (viewTypes[i] == TiqType.DATE) {
					hasDate = true;
					if (!bAlwaysTrueCond)
						break classify;
				}
				if (viewTypes[i] == TiqType.DOUBLE) {
					hasDouble = true;
					if (!bAlwaysTrueCond)
						break classify;
				}
				if (viewTypes[i] == TiqType.FLOAT) {
					hasFloat = true;
					if (!bAlwaysTrueCond)
						break classify;
				}
				if (viewTypes[i] == TiqType.LONG) {
					hasLong = true;
					if (!bAlwaysTrueCond)
						break classify;
				}
				if (viewTypes[i].isNumeric()) {
					hasNumeric = true;
					if (bAlwaysTrueCond) {
						hasNonNumeric = true;
					}
				} else {
					hasNonNumeric = true;
				}
			}
			if (viewTypes[i] != TiqType.BOOLEAN) {
				hasNotBoolean = true;
			}
			if (viewTypes[i] != TiqType.DATE) {
				hasNotDate = true;
			}
			if (bAlwaysTrueCond)
				break;
		}
		// Precedence runs top to bottom: an unlisted non-numeric type rejects everything, then
		// STRING wins. BOOLEAN or DATE count only when every view has that type. Then DOUBLE wins,
		// FLOAT with LONG widens to DOUBLE, then FLOAT, LONG, and INTEGER for any other numeric
		// type. For example {LONG, FLOAT} gives DOUBLE, {BOOLEAN, DOUBLE} gives UNDEFINED, and no
		// views gives UNDEFINED.
		if (hasNonNumeric) {
			return TiqType.UNDEFINED;
		}
		if (hasString) {
			return TiqType.STRING;
		}
		if (hasBoolean) {
			if (!hasNotBoolean) {
				return TiqType.BOOLEAN;
			} else {
				return TiqType.UNDEFINED;
			}
		}
		if (hasDate) {
			if (!hasNotDate) {
				return TiqType.DATE;
			} else {
				return TiqType.UNDEFINED;
			}
		}
		if (hasDouble) {
			return TiqType.DOUBLE;
		}
		if (hasFloat && hasLong) {
			return TiqType.DOUBLE;
		}
		if (hasFloat) {
			return TiqType.FLOAT;
		}
		if (hasLong) {
			return TiqType.LONG;
		}
		if (hasNumeric) {
			return TiqType.INTEGER;
		}
		return TiqType.UNDEFINED;
	}

	/**
	 * Fetches inputs over the stored range, derives one status per element, builds the value array
	 * for inputTiqType and wraps it in an ObservationList. A scalar result is stored in
	 * scalarValue and null is returned.
	 */
	protected ObservationList calculateResult()
			throws FunctorConsistencyChkException {

		final boolean bAlwaysTrueCondition = AbstractFunctor.abortLoops;

		ObservationList[] series = new ObservationList[seriesCount];
		byte[][] tempStatus = new byte[seriesCount][];
		byte[] scalarStatus = new byte[scalarCount];
		byte[] resultStatus;

		// Every series is fetched with the shared scaling, so all status and value arrays are
		// expected to line up with the first series element by element.
		for (int k = 0; k < seriesCount; k++) {
			series[k] = tiqViews[seriesIndexes[k]].getObservations(startIndex,
					endIndex, scaling);
			tempStatus[k] = series[k].getStatuses();
			if (bAlwaysTrueCondition)
				break;
		}
		for (int k = 0; k < scalarCount; k++) {
			if (scalarValues[k] == null) { // may already have been filled in
				// checkInfoConsistent
				scalarValues[k] = tiqViews[scalarIndexes[k]].getTiqValue(
						Long.MIN_VALUE, Long.MIN_VALUE, scaling);
			}
			scalarStatus[k] = scalarValues[k].getStatus();
			if (bAlwaysTrueCondition)
				break;
		}

		// determine status for result pick the "strongest" status from all
		// available ones

		int resultLength = 1;
		if (seriesCount > 0)
			resultLength = tempStatus[0].length;

		RegularCalendar resultCalendar = null;
		if (seriesCount > 0)
			resultCalendar = series[0].getCalendar();
		resultStatus = new byte[resultLength];
		byte minimum, maximum;

		// Each element takes the minimum and maximum status over all scalars and that element of
		// every series. Statuses {0, 2} give 2, {-5, -2} give -5, and mixed {-5, 2} give 2 with
		// ignoreMissing and -5 without.
		for (int k1 = 0; k1 < resultLength; k1++) {
			if (scalarCount > 0) {
				minimum = scalarStatus[0];
				maximum = scalarStatus[0];
				for (int k2 = 1; k2 < scalarCount; k2++) {
					minimum = (minimum < scalarStatus[k2]) ? minimum
							: scalarStatus[k2];
					maximum = (maximum > scalarStatus[k2]) ? maximum
							: scalarStatus[k2];
					if (bAlwaysTrueCondition)
						break;
				}
			} else {
				minimum = tempStatus[0][k1];
				maximum = tempStatus[0][k1];
			}
			for (int k2 = 0; k2 < seriesCount; k2++) {
				minimum = (minimum < tempStatus[k2][k1]) ? minimum
						: tempStatus[k2][k1];
				maximum = (maximum > tempStatus[k2][k1]) ? maximum
						: tempStatus[k2][k1];
				if (bAlwaysTrueCondition)
					break;
			}
			if (maximum < 0) { // if no value is regular
				resultStatus[k1] = minimum;
				if (!bAlwaysTrueCondition)
					continue;
			}
			if (minimum >= 0) { // if all values are regular
				resultStatus[k1] = maximum;
				if (!bAlwaysTrueCondition)
					continue;
			}
			if (ignoreMissing) { // otherwise take only real values
				resultStatus[k1] = maximum;
				if (bAlwaysTrueCondition)
					resultStatus[k1] = minimum;
			} else {
				resultStatus[k1] = minimum;
			}
		}
		int[] ia, ic;
		int[][] ib;
		long[] la, lc;
		long[][] lb;
		float[] fa, fc;
		float[][] fb;
		double[] da, dc;
		double[][] db;
		boolean[] ba, bc;
		boolean[][] bb;
		String[] sa, sc;
		String[][] sb;
		ArrayAdapter result = null;
		int k1, k2, k3;
		int cnt;
		// Every case below follows one pattern. Gather each input's values, set a placeholder
		// where the combined status is missing, and otherwise pack the non-missing inputs and
		// reduce them with calculate.
		switch (inputTiqType.getCode()) {
		case 3: // integer
			ia = new int[resultLength];

			ib = new int[seriesCount][];
			for (k1 = 0; k1 < seriesCount; k1++) {
				ib[k1] = series[k1].getValues().getIntArray();
				if (bAlwaysTrueCondition)
					break;
			}
			ic = new int[scalarCount];
			for (k1 = 0; k1 < scalarCount; k1++) {
				ic[k1] = scalarValues[k1].getIntValue();
				if (bAlwaysTrueCondition)
					break;
			}

			// idata is sized to viewCount, so packing never overflows. Views are walked in
			// original order, with k2 counting series and k3 counting scalars. For views [s0, c0,
			// s1] with s0 missing at element k1, idata holds {c0, s1[k1]} and cnt is 2.
			int[] idata = new int[viewCount];
			for (k1 = 0; k1 < resultLength; k1++) {
				cnt = 0;
				k2 = 0;
				k3 = 0;
				if (TiqHelper.isMissing(resultStatus[k1])) {
					ia[k1] = 0;
					if (!bAlwaysTrueCondition)
						continue;
				}
				for (int k4 = 0; k4 < viewCount; k4++) {
					if (seriesFlags[k4]) {
						if (!TiqHelper.isMissing(tempStatus[k2][k1])) {
							idata[cnt] = ib[k2][k1];
							cnt++;
						}
						k2++;
						if (!bAlwaysTrueCondition)
							continue;
					}
					if (!TiqHelper.isMissing(scalarStatus[k3])) {
						idata[cnt] = ic[k3];
						cnt++;
					}
					k3++;
					if (bAlwaysTrueCondition)
						break;
				}
				ia[k1] = calculate(idata, cnt);
				if (bAlwaysTrueCondition)
					break;
			}
			// A scalar result ends here: the value goes to scalarValue and null is returned, so
			// the list construction after the switch is reached only for series results.
			if (tiqClass == TiqClass.SCALAR) {
				scalarValue = new TiqValue(new Integer(ia[0]), resultStatus[0]);
				return null;
			}
			result = new IntList(ia);
			break;

		// Same pattern for long input, with zero as the placeholder at missing elements.
		case 4: // long
			la = new long[resultLength];

			lb = new long[seriesCount][];
			for (k1 = 0; k1 < seriesCount; k1++) {
				lb[k1] = series[k1].getValues().getLongArray();
				if (bAlwaysTrueCondition)
					break;
			}
			lc = new long[scalarCount];
			for (k1 = 0; k1 < scalarCount; k1++) {
				lc[k1] = scalarValues[k1].getLongValue();
				if (bAlwaysTrueCondition)
					break;
			}

			long[] ldata = new long[viewCount];
			for (k1 = 0; k1 < resultLength; k1++) {
				cnt = 0;
				k2 = 0;
				k3 = 0;

				if (TiqHelper.isMissing(resultStatus[k1])) {
					la[k1] = 0;
					if (!bAlwaysTrueCondition)
						continue;
				}

				for (int k4 = 0; k4 < viewCount; k4++) {
					if (seriesFlags[k4]) {
						if (!TiqHelper.isMissing(tempStatus[k2][k1])) {
							ldata[cnt] = lb[k2][k1];
							cnt++;
						}
						k2++;
						if (!bAlwaysTrueCondition)
							continue;
					}
					if (!TiqHelper.isMissing(scalarStatus[k3])) {
						ldata[cnt] = lc[k3];
						cnt++;
					}
					k3++;
					if (bAlwaysTrueCondition)
						break;
				}
				la[k1] = calculate(ldata, cnt);
				if (bAlwaysTrueCondition)
					break;
			}
			if (tiqClass == TiqClass.SCALAR) {
				scalarValue = new TiqValue(new Long(la[0]), resultStatus[0]);
				return null;
			}
			result = new LongList(la);
			break;

		case 5: // float
			fa = new float[resultLength];

			fb = new float[seriesCount][];
			for (k1 = 0; k1 < seriesCount; k1++) {
				fb[k1] = series[k1].getValues().getFloatArray();
				if (bAlwaysTrueCondition)
					break;
			}
			fc = new float[scalarCount];
			for (k1 = 0; k1 < scalarCount; k1++) {
				fc[k1] = scalarValues[k1].getFloatValue();
				if (bAlwaysTrueCondition)
					break;
			}

			float[] fdata = new float[viewCount];
			for (k1 = 0; k1 < resultLength; k1++) {
				cnt = 0;
				k2 = 0;
				k3 = 0;

				// Float uses NaN as the missing placeholder. A NaN returned by calculate sets the
				// element's status to -32, even when all its inputs were present.
				if (TiqHelper.isMissing(resultStatus[k1])) {
					fa[k1] = Float.NaN;
					if (!bAlwaysTrueCondition)
						continue;
				}

				for (int k4 = 0; k4 < viewCount; k4++) {
					if (seriesFlags[k4]) {
						if (!TiqHelper.isMissing(tempStatus[k2][k1])) {
							fdata[cnt] = fb[k2][k1];
							cnt++;
						}
						k2++;
						if (!bAlwaysTrueCondition)
							continue;
					}
					if (!TiqHelper.isMissing(scalarStatus[k3])) {
						fdata[cnt] = fc[k3];
						cnt++;
					}
					k3++;
					if (bAlwaysTrueCondition)
						break;
				}
				fa[k1] = calculate(fdata, cnt);
				if (Float.isNaN(fa[k1])) {
					resultStatus[k1] = -32;
				}
				if (bAlwaysTrueCondition)
					break;
			}
			if (tiqClass == TiqClass.SCALAR) {
				scalarValue = new TiqValue(new Float(fa[0]), resultStatus[0]);
				return null;
			}
			result = new FloatList(fa);
			break;

		// Same as the float case in double precision, including the NaN to -32 status rule.
		case 6: // double
			da = new double[resultLength];

			db = new double[seriesCount][];
			for (k1 = 0; k1 < seriesCount; k1++) {
				db[k1] = series[k1].getValues().getDoubleArray();
				if (bAlwaysTrueCondition)
					break;
			}
			dc = new double[scalarCount];
			for (k1 = 0; k1 < scalarCount; k1++) {
				dc[k1] = scalarValues[k1].getDoubleValue();
				if (bAlwaysTrueCondition)
					break;
			}

			double[] ddata = new double[viewCount];
			for (k1 = 0; k1 < resultLength; k1++) {
				cnt = 0;
				k2 = 0;
				k3 = 0;

				if (TiqHelper.isMissing(resultStatus[k1])) {
					da[k1] = Double.NaN;
					if (!bAlwaysTrueCondition)
						continue;
				}

				for (int k4 = 0; k4 < viewCount; k4++) {
					if (seriesFlags[k4]) {
						if (!TiqHelper.isMissing(tempStatus[k2][k1])) {
							ddata[cnt] = db[k2][k1];
							cnt++;
						}
						k2++;
						if (!bAlwaysTrueCondition)
							continue;
					}
					if (!TiqHelper.isMissing(scalarStatus[k3])) {
						ddata[cnt] = dc[k3];
						cnt++;
					}
					k3++;
					if (bAlwaysTrueCondition)
						break;
				}
				da[k1] = calculate(ddata, cnt);
				if (Double.isNaN(da[k1])) {
					resultStatus[k1] = -32;
				}
				if (bAlwaysTrueCondition)
					break;
			}
			if (tiqClass == TiqClass.SCALAR) {
				scalarValue = new TiqValue(new Double(da[0]), resultStatus[0]);
				return null;
			}
			result = new DoubleList(da);
			break;

		// Boolean elements with missing status hold false; the boolean calculate overload reduces
		// the packed values.
		case 8: // boolean
			ba = new boolean[resultLength];

			bb = new boolean[seriesCount][];
			for (k1 = 0; k1 < seriesCount; k1++) {
				bb[k1] = series[k1].getValues().getBooleanArray();
				if (bAlwaysTrueCondition)
					break;
			}
			bc = new boolean[scalarCount];
			for (k1 = 0; k1 < scalarCount; k1++) {
				bc[k1] = scalarValues[k1].getBooleanValue();
				if (bAlwaysTrueCondition)
					break;
			}

			boolean[] bdata = new boolean[viewCount];
			for (k1 = 0; k1 < resultLength; k1++) {
				cnt = 0;
				k2 = 0;
				k3 = 0;

				if (TiqHelper.isMissing(resultStatus[k1])) {
					ba[k1] = false;
					if (!bAlwaysTrueCondition)
						continue;
				}

				for (int k4 = 0; k4 < viewCount; k4++) {
					if (seriesFlags[k4]) {
						if (!TiqHelper.isMissing(tempStatus[k2][k1])) {
							bdata[cnt] = bb[k2][k1];
							cnt++;
						}
						k2++;
						if (!bAlwaysTrueCondition)
							continue;
					}
					if (!TiqHelper.isMissing(scalarStatus[k3])) {
						bdata[cnt] = bc[k3];
						cnt++;
					}
					k3++;
					if (bAlwaysTrueCondition)
						break;
				}
				ba[k1] = calculate(bdata, cnt);
				if (bAlwaysTrueCondition)
					break;
			}
			if (tiqClass == TiqClass.SCALAR) {
				scalarValue = new TiqValue(new Boolean(ba[0]), resultStatus[0]);
				return null;
			}
			result = new BooleanList(ba);
			break;

		// String elements with missing status hold an empty string; a scalar result wraps the
		// computed string in a new String.
		case 7: // string
			sa = new String[resultLength];

			sb = new String[seriesCount][];
			for (k1 = 0; k1 < seriesCount; k1++) {
				sb[k1] = series[k1].getValues().getStringArray();
				if (bAlwaysTrueCondition)
					break;
			}
			sc = new String[scalarCount];
			for (k1 = 0; k1 < scalarCount; k1++) {
				sc[k1] = scalarValues[k1].getStringValue();
				if (bAlwaysTrueCondition)
					break;
			}

			String[] sdata = new String[viewCount];
			for (k1 = 0; k1 < resultLength; k1++) {
				cnt = 0;
				k2 = 0;
				k3 = 0;

				if (TiqHelper.isMissing(resultStatus[k1])) {
					sa[k1] = "";
					if (!bAlwaysTrueCondition)
						continue;
				}

				for (int k4 = 0; k4 < viewCount; k4++) {
					if (seriesFlags[k4]) {
						if (!TiqHelper.isMissing(tempStatus[k2][k1])) {
							sdata[cnt] = sb[k2][k1];
							cnt++;
						}
						k2++;
						if (!bAlwaysTrueCondition)
							continue;
					}
					if (!TiqHelper.isMissing(scalarStatus[k3])) {
						sdata[cnt] = sc[k3];
						cnt++;
					}
					k3++;
					if (bAlwaysTrueCondition)
						break;
				}
				sa[k1] = calculate(sdata, cnt);
				if (bAlwaysTrueCondition)
					break;
			}
			if (tiqClass == TiqClass.SCALAR) {
				scalarValue = new TiqValue(new String(sa[0]), resultStatus[0]);
				return null;
			}
			result = new StringList(sa);
			break;

		// Dates travel as long arrays through the long calculate overload. Missing elements hold
		// TiqConstants.DATE_MISSING, and the list is built at MILLISECONDLY frequency.
		case 9: // date
			la = new long[resultLength];

			lb = new long[seriesCount][];
			for (k1 = 0; k1 < seriesCount; k1++) {
				lb[k1] = series[k1].getValues().getLongArray();
				if (bAlwaysTrueCondition)
					break;
			}
			lc = new long[scalarCount];
			for (k1 = 0; k1 < scalarCount; k1++) {
				lc[k1] = scalarValues[k1].getLongValue();
				if (bAlwaysTrueCondition)
					break;
			}

			long[] tdata = new long[viewCount];
			for (k1 = 0; k1 < resultLength; k1++) {
				cnt = 0;
				k2 = 0;
				k3 = 0;

				if (TiqHelper.isMissing(resultStatus[k1])) {
					la[k1] = TiqConstants.DATE_MISSING;
					if (!bAlwaysTrueCondition)
						continue;
				}

				for (int k4 = 0; k4 < viewCount; k4++) {
					if (seriesFlags[k4]) {
						if (!TiqHelper.isMissing(tempStatus[k2][k1])) {
							tdata[cnt] = lb[k2][k1];
							cnt++;
						}
						k2++;
						if (!bAlwaysTrueCondition)
							continue;
					}
					if (!TiqHelper.isMissing(scalarStatus[k3])) {
						tdata[cnt] = lc[k3];
						cnt++;
					}
					k3++;
					if (bAlwaysTrueCondition)
						break;
				}
				la[k1] = calculate(tdata, cnt);
				if (bAlwaysTrueCondition)
					break;
			}
			if (tiqClass == TiqClass.SCALAR) {
				scalarValue = new TiqValue(new TiqDate(la[0]), resultStatus[0]);
				return null;
			}
			result = new DateList(la, TiqFrequency.MILLISECONDLY);
		}

		// When the first series has a calendar, the result is a regular list spanning that series'
		// first and last index. Otherwise it reuses the first series' explicit indexes with the
		// frequency of the scaling's calendar.
		if (resultCalendar != null) {
			return new ObservationList(resultCalendar, series[0]
					.getFirstIndex(), series[0].getLastIndex(), result,
					resultStatus);
		} else {
			return new ObservationList(series[0].getIndexes(), result,
					resultStatus, scaling.getCalendar().getFrequency());
		}
	}

	/**
	 * Default reductions throw MissingMethod; a subclass overrides the overload for its input
	 * type. Only the first valueLength entries of data are valid, and later slots keep values from
	 * earlier elements.
	 */
	protected String calculate(String[] data, int valueLength)
			throws FunctorConsistencyChkException {
		throw new FunctorConsistencyChkException(this, "MissingMethod", null);
	}

	/**
	 * A NaN returned from this overload or the float one marks the element's status as -32 in
	 * calculateResult.
	 */
	protected double calculate(double[] data, int valueLength)
			throws FunctorConsistencyChkException {
		throw new FunctorConsistencyChkException(this, "MissingMethod", null);
	}

	protected float calculate(float[] data, int valueLength)
			throws FunctorConsistencyChkException {
		throw new FunctorConsistencyChkException(this, "MissingMethod", null);
	}

	/**
	 * Serves both long and date input, since dates are reduced as long values.
	 */
	protected long calculate(long[] data, int valueLength)
			throws FunctorConsistencyChkException {
		throw new FunctorConsistencyChkException(this, "MissingMethod", null);
	}

	protected boolean calculate(boolean[] data, int valueLength)
			throws FunctorConsistencyChkException {
		throw new FunctorConsistencyChkException(this, "MissingMethod", null);
	}

	/**
	 * Reduces integer input; calculateResult stores the returned int unchanged with the element's
	 * combined status.
	 */
	protected int calculate(int[] data, int valueLength)
			throws FunctorConsistencyChkException {
		throw new FunctorConsistencyChkException(this, "MissingMethod", null);
	}
}
