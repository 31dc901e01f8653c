package com.telsalio.timeiq.functorsupport;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.data.ArrayAdapter;
import com.telsalio.timeiq.data.DateList;
import com.telsalio.timeiq.data.LongList;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.data.TiqValue;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.TiqDate;

import java.io.Serializable;

/**
 * This class is similar to AbstractBinaryElementFunctor, except it can also
 * compute a Value Calendar
 * 
 */

public abstract class AbstractBinaryElementCalendarFunctor extends
		AbstractBinaryElementFunctor implements Serializable, Cloneable {
	static final long serialVersionUID = 2L;

	/**
	 * Always read this field for DATE output, because checkInfoConsistent sets it whether or not a
	 * calendar was supplied.
	 */
	protected RegularCalendar computedValueCalendar = null; // same as valueCalendar
															// if one was
															// supplied

	public AbstractBinaryElementCalendarFunctor() {
	}

	public AbstractBinaryElementCalendarFunctor(TiqView lhs, TiqView rhs,
			RegularCalendar valueCalendar) {
		super(lhs, rhs);
		// A supplied value calendar takes precedence over computeValueCalendar.
		this.valueCalendar = valueCalendar;
	}

	/**
	 * returns the value calendar supplied at construction, or otherwise the
	 * one computed by checkInfoConsistent.
	 */
	protected RegularCalendar getValueCalendarImpl(TimeScaling scaling)
			throws FunctorConsistencyChkException {
		if (this.valueCalendar != null) // user set it...
		{
			return this.valueCalendar;
		} else
			return computedValueCalendar;

	}

	/**
	 * overrides abstract class in order to compute value calendar unless it was
	 * supplied at construction.
	 *
	 * @throws FunctorConsistencyChkException
	 */
	protected void checkInfoConsistent(TimeScaling scaling)
			throws FunctorConsistencyChkException {
		// Base checks run first, and the value calendar is computed only after they pass.
		super.checkInfoConsistent(scaling);

		if (this.valueCalendar != null) {
			this.computedValueCalendar = this.valueCalendar;
			return;
		}
		computedValueCalendar = computeValueCalendar();
	}

	protected abstract RegularCalendar computeValueCalendar()
			throws FunctorConsistencyChkException;

	/**
	 * This method adjusts output types and delegates the computation to
	 * calculate(...) per element
	 * 
	 * @throws FunctorConsistencyChkException
	 */
	protected ObservationList calculateSeries(ObservationList aseries,
			ObservationList bseries) throws FunctorConsistencyChkException {
		byte astatus[] = aseries.getStatuses();

		byte bstatus[] = bseries.getStatuses();

		int len = astatus.length;
		// A cast never copies, so calculate writes result statuses into the array that
		// aseries.getStatuses() returned, and the result list receives that same array. Each
		// status is passed to calculate by value before index i is written.
		byte tstatus[] = astatus;

		// Values are always handled as longs. resultTiqType then decides whether the values are
		// wrapped as LONG or as DATE.
		long longvalue[] = new long[len];
		long av[] = aseries.getValues().getLongArray();

		long bv[] = bseries.getValues().getLongArray();

		int i = 0;
		while (i < len) {
			calculate(av[i], astatus[i], bv[i], bstatus[i],
					longvalue, tstatus, i);

			i++;
			if (abortLoops)
				break;
		}

		ArrayAdapter resultvalues = null;
		// Only LONG and DATE results are supported; any other type raises
		// InternalErrorUchkException.
		if (resultTiqType == TiqType.LONG) {
			resultvalues = new LongList(longvalue);
		} else if (resultTiqType == TiqType.DATE) {
			// DATE results take their frequency from computedValueCalendar, so it must be non-null
			// here.
			resultvalues = new DateList(longvalue,
					this.computedValueCalendar.getFrequency());
		} else
			throw new InternalErrorUchkException(this, "AlgorithmConsistency",
					null);

		// The result keeps the calendar of a, falling back to the calendar of b, but always uses
		// the first and last index of a. When neither is regular, it uses the indexes and
		// frequency of a.
		RegularCalendar rc = aseries.getCalendar();
		if (rc == null) // not regular
		{
			rc = bseries.getCalendar();
		}
		if (rc != null) {
			// we have a result in ObservationList...
			ObservationList aresultseries = new ObservationList(rc,
					aseries.getFirstIndex(), aseries.getLastIndex(),
					resultvalues, tstatus);
			return aresultseries;
		} else {
			long longindexes[] = aseries.getIndexes();
			ObservationList aresultseries = new ObservationList(longindexes,
					resultvalues, tstatus, aseries.getFrequency());
			return aresultseries;
		}
	}

	/**
	 * This method adjusts output types and delegates the computation to
	 * calculate(...) per element
	 * 
	 * @throws FunctorConsistencyChkException
	 */
	protected ObservationList calculateSeries(ObservationList aseries,
			TiqValue bScalar) throws FunctorConsistencyChkException {
		byte astatus[] = aseries.getStatuses();

		byte bstatus = bScalar.getStatus();

		int len = astatus.length;
		// As in the two-series case, statuses are written into the array from aseries.
		byte tstatus[] = astatus;

		long longvalue[] = new long[len];
		long av[] = aseries.getValues().getLongArray();

		long bv = bScalar.getLongValue();

		int i = 0;
		while (i < len) {
			calculate(av[i], astatus[i], bv, bstatus, longvalue,
					tstatus, i);
			i++;
			if (abortLoops)
				break;
		}

		ArrayAdapter resultvalues = null;
		if (resultTiqType == TiqType.LONG) {
			resultvalues = new LongList(longvalue);
		} else if (resultTiqType == TiqType.DATE) {
			resultvalues = new DateList(longvalue,
					this.computedValueCalendar.getFrequency());
		} else
			throw new InternalErrorUchkException(this, "AlgorithmConsistency",
					null);

		RegularCalendar rc = aseries.getCalendar();
		if (rc != null) {
			// we have a result in ObservationList...
			ObservationList aresultseries = new ObservationList(rc,
					aseries.getFirstIndex(), aseries.getLastIndex(),
					resultvalues, tstatus);
			return aresultseries;
		} else {
			long longindexes[] = aseries.getIndexes();
			ObservationList aresultseries = new ObservationList(longindexes,
					resultvalues, tstatus, aseries.getFrequency());
			return aresultseries;
		}
	}

	/**
	 * This method adjusts output types and delegates the computation to
	 * calculate(...) per element
	 * 
	 * @throws FunctorConsistencyChkException
	 */
	protected ObservationList calculateSeries(TiqValue ascal,
			ObservationList bseries) throws FunctorConsistencyChkException {
		byte astatus = ascal.getStatus();

		byte bstatus[] = bseries.getStatuses();

		int len = bstatus.length;
		// Here the status array from bseries is the one that is written and returned.
		byte tstatus[] = bstatus;

		long longvalue[] = new long[len];
		long av = ascal.getLongValue();

		long bv[] = bseries.getValues().getLongArray();

		int i = 0;
		while (i < len) {
			calculate(av, astatus, bv[i], bstatus[i], longvalue,
					tstatus, i);
			i++;
			if (abortLoops)
				break;
		}

		ArrayAdapter resultvalues = null;
		if (resultTiqType == TiqType.LONG) {
			resultvalues = new LongList(longvalue);
		} else if (resultTiqType == TiqType.DATE) {
			resultvalues = new DateList(longvalue,
					this.computedValueCalendar.getFrequency());
		} else
			throw new InternalErrorUchkException(this, "AlgorithmConsistency",
					null);

		// The layout comes from bseries, because it is the only series operand.
		RegularCalendar rc = bseries.getCalendar();
		if (rc != null) {
			// we have a result in ObservationList...
			ObservationList aresultseries = new ObservationList(rc,
					bseries.getFirstIndex(), bseries.getLastIndex(),
					resultvalues, tstatus);
			return aresultseries;
		} else {
			long longindexes[] = bseries.getIndexes();
			ObservationList aresultseries = new ObservationList(longindexes,
					resultvalues, tstatus, bseries.getFrequency());
			return aresultseries;
		}
	}

	/**
	 * @throws FunctorConsistencyChkException
	 */
	protected TiqValue calculateScalar(TiqValue aval, TiqValue bval)
			throws FunctorConsistencyChkException {

		byte astatus = aval.getStatus();
		byte bstatus = bval.getStatus();
		// One-element arrays let the scalar case reuse the same per-element calculate.
		byte tstatus[] = new byte[1];

		long av = aval.getLongValue();
		long bv = bval.getLongValue();
		long resultValues[] = new long[1];

		calculate(av, astatus, bv, bstatus, resultValues,
				tstatus, 0);

		if (resultTiqType == TiqType.LONG) {
			TiqValue val = new TiqValue(new Long(resultValues[0]), tstatus[0]);
			return val;
		} else if (resultTiqType == TiqType.DATE) {
			TiqDate date = new TiqDate(resultValues[0],
					this.computedValueCalendar.getFrequency());
			TiqValue val = new TiqValue(date, tstatus[0]);
			return val;
		} else
			throw new InternalErrorUchkException(this, "AlgorithmConsistency",
					null);
	}

	/**
	 * returns false: ignore is not supported.
	 */
	protected boolean supportsIgnore() {
		return false;
	}

	/**
	 * returns UNDEFINED
	 */
	protected TiqObserved getResultObserved(TiqObserved aseriesobserved,
			TiqObserved bseriesobserved) {
		return TiqObserved.UNDEFINED;
	}

	/**
	 * returns null
	 */
	protected RegularCalendar getResultBasis(RegularCalendar aCalendar,
			RegularCalendar bCalendar) {
		return null;
	}

	/**
	 * calculate must be supplied by a subclass. It computes one element from
	 * the two values and statuses and stores the value and status at index i
	 * of result and tstatus.
	 */
	protected abstract void calculate(long av, byte astatus, long bv,
			byte bstatus, long result[],byte tstatus[],
			int i);

}
