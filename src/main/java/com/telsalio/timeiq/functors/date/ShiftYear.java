package com.telsalio.timeiq.functors.date;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.functorsupport.AbstractShiftMonthFunctor;

import java.util.Properties;

/**
 * Shift (lag or lead) all observations of a time series by a number of years.
 * <p>
 * ShiftYear(input, [offset], [options]) works like the month shift of
 * <i>AbstractShiftMonthFunctor</i>. The difference is that this functor
 * requires the offset in years and transfers it to months.
 * Result periodicities below the annual one are rejected.
 */

public class ShiftYear extends AbstractShiftMonthFunctor {

   static final long serialVersionUID = 2L;

   public ShiftYear() {
   }

   public ShiftYear(Properties options) {
      super(options);
   }

   public ShiftYear(TiqView input, Properties options) {
      super(input, options);
   }

   public ShiftYear(TiqView input, int offset) {
      super(input, offset);
   }

   public ShiftYear(TiqView input, int offset, Properties options) {
      super(input, offset, options);
   }

   public ShiftYear copy(TiqView input) {
      // The copy takes an offset only when one was set, so an unset offset stays unset.
      if (offsetIsSet()) {
         return new ShiftYear(input, getOffset(), getOptions());
      } else {
         return new ShiftYear(input, getOptions());
      }
   }

   /** 
    * Sets the yearly offset. It is passed on to the month shift in months.
    * @param offset Shift offset in years
    */
   public void setOffset(int offset) {
      // One year is twelve months: an offset of 3 is stored as 36 and -2 as -24. Offsets beyond
      // Integer.MAX_VALUE / 12 overflow the int product.
      super.setOffset(offset * 12);
   }

   /** 
    * Returns the yearly offset that has been set for <i>ShiftYear()</i>.
    * 
    * @return Shift offset in years
    */
   public int getOffset() {
      // Integer division truncates toward zero, so a stored 30 months reads as 2 years and -30 as
      // -2.
      return super.getOffset() / 12;
   }

   protected void checkInfoConsistent(TimeScaling scalingInfo)
         throws FunctorConsistencyChkException {

      super.checkInfoConsistent(scalingInfo);
      // Runs only after the base checks pass. Every result periodicity below the annual one is
      // rejected.
      if (getResultPeriodicity() < RegularCalendar.ANNUAL.periodicity()) {
         throw new FunctorConsistencyChkException(this, "UnsupportedCalendar",
               null);
      }
   }

}
