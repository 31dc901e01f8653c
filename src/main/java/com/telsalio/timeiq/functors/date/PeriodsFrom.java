package com.telsalio.timeiq.functors.date;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqConstants;
import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.dates.DateOverflowChkException;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.functorsupport.AbstractBinaryElementCalendarFunctor;

import java.util.Properties;

/**
 * <p>Compute date <I>now plus n periods</I>.</p>
 *
 * <p>Periods are counted with the value calendar of the left input.
 * A result that overflows the date range is marked missing.</p>
 * <p>The base class <code>AbstractBinaryElementCalendarFunctor</code> allows
 * an explicit calendar to be specified.</p>
 */

public class PeriodsFrom extends AbstractBinaryElementCalendarFunctor {
   static final long serialVersionUID = 2L;


	// Constructor methods

	/**
	 * Constructs PeriodsFrom object without target series or options
	 **/
	public PeriodsFrom() { }

	/**
	 * Constructs PeriodsFrom object without target series; provided
	 * options are parsed
	 **/
	public PeriodsFrom(Properties options) { setOptions(options); }

	/**
	 * Constructs PeriodsFrom object with start-date source series
	 * and period-count source series.
	 * @param	seriesStart		source for start-of-period dates
	 * @param	seriesNumber		source for number of periods to be counted
	 */
	public PeriodsFrom(TiqView seriesStart, TiqView seriesNumber) {
		super(seriesStart, seriesNumber, null);
	}

	/**
	 * Constructs PeriodsFrom object with start-date source series,
	 * period-count source series, and period definition.
	 * @param	seriesStart		source for period start dates
	 * @param	seriesNumber		source for number of periods
	 * @param	calendar		period definition
	 */
	public PeriodsFrom(TiqView seriesStart, TiqView seriesNumber, RegularCalendar calendar) {
		super(seriesStart, seriesNumber, calendar);
	}

	/**
	 * Constructs PeriodsFrom object with start-date source series,
	 * period-count source series, period definition,  and options.
	 * @param	seriesStart		source for period start dates
	 * @param	seriesNumber	source for number of periods
	 * @param	calendar		period definition
	 * @param	options			options
	 */
	public PeriodsFrom(TiqView seriesStart, TiqView seriesNumber, RegularCalendar calendar, Properties options) {
		super(seriesStart, seriesNumber, calendar);
		setOptions(options);
	}

	// Functor methods

	/**
	 * @return copy of this functor with different inputs
	 */
	public PeriodsFrom copy(TiqView dateseriesStart, TiqView dateseriesNumber) {
		// The copy keeps the explicit calendar but drops the options.
		return new PeriodsFrom(dateseriesStart, dateseriesNumber, valueCalendar);
	}

	/**
	 * Computes PeriodsFrom result
	 */

	protected void calculate(long srcdateStart, byte srcstatusStart, long srcdateNumber, byte srcstatusNumber,
		long[] resultvals, byte[] resultstats, int index) {
		boolean xyTestState = com.telsalio.timeiq.functors.date.Shift.flipState;

		// With flipState clear, a missing start gives a missing date and the smaller of the two
		// statuses. A count that alone is missing gives its own status. Otherwise the larger
		// status wins.
		if (TiqHelper.isMissing(srcstatusStart)) {
			if (srcstatusNumber < srcstatusStart) {
				resultstats[index] = srcstatusNumber;

				if (xyTestState) {
					resultstats[index] = srcstatusStart;
				}
			} else {
				resultstats[index] = srcstatusStart;
			}

			resultvals[index] = TiqConstants.DATE_MISSING;

			if (!xyTestState) {
				return;
			}
		}

		if (TiqHelper.isMissing(srcstatusNumber)) {
			resultstats[index] = srcstatusNumber;
			resultvals[index] = TiqConstants.DATE_MISSING;

			if (!xyTestState) {
				return;
			}
		}

		resultstats[index] = srcstatusStart > srcstatusNumber ? srcstatusStart : srcstatusNumber;

		try {
			// The count is used as a long number of periods from the start date.
			resultvals[index] = computedValueCalendar.periodsFrom(srcdateStart, srcdateNumber);
		} catch (DateOverflowChkException ex) {
			// An overflow is not thrown; the element is marked with this status and a missing date
			// instead.
			resultstats[index] = -32;
			resultvals[index] = TiqConstants.DATE_MISSING;
		}

	}

	/**
	 * @return result TiqType
	 */

	protected TiqType getInputTiqType(TiqType xTiqType, TiqType yTiqType) {
		// The left input must be a date; the right may be any numeric type.
		if ((xTiqType == TiqType.DATE) && yTiqType.isNumeric()) {
			return TiqType.DATE;
		} else {
			return TiqType.UNDEFINED;
		}
	}

	/**
	 * @return result TiqType
	 */

	protected TiqType getResultTiqType(TiqType xTiqType) {
		return TiqType.DATE;
	}

	/**
	 * @return result TiqClass
	 */

	protected TiqClass getResultTiqClass(TiqClass xTiqClass, TiqClass yTiqClass) {
		// A formula input gives UNDEFINED first. One regular input makes the result a regular
		// series, and two scalars make it a scalar.
		if ((xTiqClass == TiqClass.FORMULA) || (yTiqClass == TiqClass.FORMULA)) {
			return TiqClass.UNDEFINED;
		} else if (xTiqClass.isRegular() || yTiqClass.isRegular()) {
			return TiqClass.REGULAR_SERIES;
		} else if ((xTiqClass == TiqClass.SCALAR) && (yTiqClass == TiqClass.SCALAR)) {
			return TiqClass.SCALAR;
		} else {
			return TiqClass.UNDEFINED;
		}
	}

	/**
	 * Get value calendar.
	 */

	protected RegularCalendar computeValueCalendar() throws FunctorConsistencyChkException {
		// The right input's calendar is never consulted, so the count series needs no date
		// calendar.
		RegularCalendar xcal = xTiqView.getValueCalendar();

		// The value calendar comes from the left input only.

		if (xcal == null) {
			throw new FunctorConsistencyChkException(this, "NoValueCalendar", null);
		}
		return xcal;
	}


}
