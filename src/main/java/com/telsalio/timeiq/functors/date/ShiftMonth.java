package com.telsalio.timeiq.functors.date;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.functorsupport.AbstractShiftMonthFunctor;

import java.util.Properties;

/**
 * <p>Time series shift by months.</p>
 */

public class ShiftMonth extends AbstractShiftMonthFunctor {
   static final long serialVersionUID = 2L;

	// Constructors

	/**
	 * Constructs ShiftMonth instance without option values.
	 * Instance is not immediately ready for use.
	 */

	public ShiftMonth() {     // Initialize with default option values
	}

	/**
	 * Constructs ShiftMonth instance with option values and no source.
	 * Instance is not immediately ready for use.
	 */

	public ShiftMonth(Properties options) {
		super(options);
	}

	/**
	 * Construct a ShiftMonth instance with a source TiqView and
	 * option values.
	 *
	 * @param source periodic series whose values are to be shifted
	 * @param options Properties option values
	 */

	public ShiftMonth(TiqView source, Properties options) {
		super(source, options);
	}


	/**
	 * Construct a ShiftMonth instance with a source TiqView and
	 * a specified monthly shift offset.
	 *
	 * @param source periodic series whose values are to be shifted
	 * @param offset monthly shift offset
	 */

   public ShiftMonth(TiqView source, int offset) {
		super(source, offset);
   }

   /**
    * Construct a ShiftMonth instance with a source TiqView,
    * a specified monthly shift offset and option values.
    *
    * @param source periodic series whose values are to be shifted
    * @param offset monthly shift offset
    * @param options Properties option values
    */

   public ShiftMonth(TiqView source, int offset, Properties options) {
		super(source, offset, options);
   }

	// Functor methods

	/**
	 * @return copy of this functor with (possibly) a different source
	 */
	 
	public ShiftMonth copy(TiqView source) {
   	// The offset is passed on only when it was set, so an unset offset stays unset in the copy.
   	// Options are carried either way.
   	if (offsetIsSet()) return new ShiftMonth(source, getOffset(), getOptions());
		return new ShiftMonth(source, getOptions());
	}

	/**
	 * Checks consistency before allowing instantiation.
	 */

	protected void checkInfoConsistent(TimeScaling timeScaling) throws FunctorConsistencyChkException {
	  super.checkInfoConsistent(timeScaling);
	  // A result periodicity below the monthly calendar's periodicity raises UnsupportedCalendar.
	  if (getResultPeriodicity() < RegularCalendar.MONTHLY.periodicity())
			throw new FunctorConsistencyChkException(this, "UnsupportedCalendar", null);
	}
}
