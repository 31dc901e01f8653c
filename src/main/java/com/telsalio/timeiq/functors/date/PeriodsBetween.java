package com.telsalio.timeiq.functors.date;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.functorsupport.AbstractBinaryElementCalendarFunctor;

import java.util.Properties;

/**
 * <p>Function period count.</p>
 *
 * <p>Counts the periods between the start dates and the end dates; both
 * inputs must have the same value calendar.</p>
 *
 * <p>The base class <CODE>AbstractBinaryElementCalendarFunctor</CODE>
 * allows an explicit calendar to be specified.</p>
 */

public class PeriodsBetween extends AbstractBinaryElementCalendarFunctor
{
   static final long  serialVersionUID = 2L;

	
	// Constructors

	/**
	 * Constructs PeriodsBetween object without target series
	 * or options
	 */
	 
	public PeriodsBetween() { }
	
	/**
	 * Constructs PeriodsBetween object without target series
	 * provided options are parsed
	 */
	 
	public PeriodsBetween(Properties options) { setOptions(options); }
	
	/**
	 * Constructs PeriodsBetween object with start-date source series
	 * and end-date source series.
	 * @param	seriesStart		source for start-of-period dates
	 * @param	seriesEnd		source for end-of-period dates
	 */
	 
	public PeriodsBetween(TiqView seriesStart, TiqView seriesEnd)
	{
		// No explicit calendar is given here.
		super(seriesStart, seriesEnd, null);
	}
	
	/**
	 * Constructs PeriodsBetween object with start-date source series,
	 * end-date source series and period definition.
	 * @param	seriesStart		source for start-of-period dates
	 * @param	seriesEnd		source for end-of-period dates
	 * @param	calendar		period definition
	 */
	 
	public PeriodsBetween(TiqView seriesStart, TiqView seriesEnd, RegularCalendar calendar)
	{
		super(seriesStart, seriesEnd, calendar);
	}
	
	/**
	 * Constructs PeriodsBetween object with start-date source series,
	 * end-date source series and period definition.
	 * @param	seriesStart		source for start-of-period dates
	 * @param	seriesEnd		source for end-of-period dates
	 * @param	calendar		period definition
	 * @param	options			options
	 */
	 
	public PeriodsBetween(TiqView seriesStart, TiqView seriesEnd, RegularCalendar calendar, Properties options)
	{
		super(seriesStart, seriesEnd, calendar);
		setOptions(options);
	}
	
	// Functor methods

	/**
	 * @return copy of this functor with different inputs
	 */
	 
	public PeriodsBetween copy(TiqView dateseriesStart, TiqView dateseriesEnd) {
		// The copy keeps the explicit calendar but not the options.
		return new PeriodsBetween(dateseriesStart, dateseriesEnd, valueCalendar);
	}
	
	/**
	 * Computes PeriodsBetween result
	 */
	 
	protected void calculate(long srcdateStart, byte srcstatusStart, long srcdateEnd, byte srcstatusEnd, long[] resultvals, byte[] resultstats, int index) {
		boolean xyTestState = com.telsalio.timeiq.functors.date.Shift.flipState;

		// With flipState clear, a missing start gives value 0 and the smaller of the two statuses,
		// and an end that alone is missing gives its own status. When neither is missing, the
		// larger status wins: statuses 3 and 5 give 5.
		if (TiqHelper.isMissing(srcstatusStart)) {
			if (srcstatusEnd < srcstatusStart) {
				resultstats[index] = srcstatusEnd;
				if (xyTestState) {
					resultstats[index] = srcstatusStart;
				}
			} else {
				resultstats[index] = srcstatusStart;
			}
			
			resultvals[index] = 0L;
			
			if (!xyTestState) {
				return;
			}
		}
		
		if (TiqHelper.isMissing(srcstatusEnd)) {
			resultstats[index] = srcstatusEnd;
			resultvals[index] = 0L;	 
			
			if (!xyTestState) {
				return;
			}
		}
		
		resultstats[index] = srcstatusStart > srcstatusEnd ? srcstatusStart : srcstatusEnd;
		// Counted on the calendar that computeValueCalendar produced.
		resultvals[index] = computedValueCalendar.periodsBetween(srcdateStart, srcdateEnd);
		
	}

	/**
	 * @return result TiqType
	 */
	 
	protected TiqType getInputTiqType(TiqType xTiqType, TiqType yTiqType) {
		if ((xTiqType == TiqType.DATE) && (yTiqType == TiqType.DATE)) {
			return TiqType.DATE;
		} else {
			return TiqType.UNDEFINED;
		}
	}
	
	/**
	 * @return result TiqType
	 */
	 
	protected TiqType getResultTiqType(TiqType xTiqType) {
		return TiqType.LONG;
	}
	
	/**
	 * @return result TiqClass
	 */
	 
	protected TiqClass getResultTiqClass(TiqClass xTiqClass, TiqClass yTiqClass) {
		// A formula input gives UNDEFINED before regularity is tested. One regular input is enough
		// for a regular-series result, and only two scalars give a scalar.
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
		RegularCalendar xcal = xTiqView.getValueCalendar();
		RegularCalendar ycal = yTiqView.getValueCalendar();
		
		// Both inputs must report equal value calendars. A null left calendar or a mismatch raises
		// NoValueCalendar.
		if ((xcal != null) && xcal.equals(ycal)) {
			return xcal;
		} else {
			throw new FunctorConsistencyChkException(this, "NoValueCalendar", null);
		}	
	}
}
