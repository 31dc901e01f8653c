/*
 * Maps each numeric value of a scalar or regular series to the int -1, 0 or +1, and writes 0 for
 * missing values. calculateScalar handles one TiqValue. calculateSeries walks the status array
 * alongside the typed value array and fills an IntList. Both keep the input's status, so a missing
 * flag survives even though its value becomes 0. getResultTiqType declares INTEGER for type codes
 * 1 to 6, and getResultTiqClass limits the input to regular series and scalars.
 */
package com.telsalio.timeiq.functors.math;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.data.IntList;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.data.TiqValue;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.functorsupport.AbstractUnaryElementFunctor;

import java.util.Properties;

/**
 * <p>This is one of TimeIQ's built-in mathematical functions.</p>
 * 
 * <p><b>CAUTION:</b> Special rules apply: the result of <code>sign</code>
 * is always int (in case of missing values, "0" is transferred).</p>
 * 
 */

public class Sign extends AbstractUnaryElementFunctor {

   static final long serialVersionUID = 2L;

   /**
    * Construct without specifying a source.
    */
   public Sign() {
   }

   /**
    * Constructor providing the options.
    */
   public Sign(Properties options) {
      setOptions(options);
   }

   /**
    * Constructor providing the input view.
    */
   public Sign(TiqView input) {
      super(input);
   }

   /**
    * Constructor providing the input view and options.
    */
   public Sign(TiqView input, Properties options) {
      super(input);
      setOptions(options);
   }

   /**
    * Construct and return a clone of this functor that can be bound to another
    * input.
    */
   public Sign copy(TiqView input) {
      return new Sign(input);
   }

   protected TiqValue calculateScalar(TiqValue val)
         throws FunctorConsistencyChkException {


      int value;

      // The status is read before any value access and is reused unchanged in both return paths.
      byte status = val.getStatus();
      if (TiqHelper.isMissing(status)) {
         // A missing value yields Integer 0 with the original status, so later code can still tell
         // it apart from a true zero.
         return new TiqValue(new Integer(0), status);
      } else {
         // every numeric type is mapped to -1, 0 or +1
         switch (val.getTiqType().getCode()) {
         case 6:
            double doubleValue = ((Number) val.getValue()).doubleValue();
            // NaN and -0.0 fail both comparisons and map to 0; for example -3.7 gives -1 and 0.2
            // gives +1.
            value = (doubleValue > 0) ? +1 : ((doubleValue < 0) ? -1 : 0);
            break;
         case 5:
            float floatValue = ((Number) val.getValue()).floatValue();
            value = (floatValue > 0) ? +1 : ((floatValue < 0) ? -1 : 0);
            break;
         case 4:
            long longValue = ((Number) val.getValue()).longValue();
            value = (longValue > 0) ? +1 : ((longValue < 0) ? -1 : 0);
            break;
         case 1:
         case 2:
         case 3:
            // Codes 1, 2 and 3 share one branch and are all read through intValue.
            int intValue = ((Number) val.getValue()).intValue();
            value = (intValue > 0) ? +1 : ((intValue < 0) ? -1 : 0);
            break;
         default:
            // getResultTiqType gives every other code UNDEFINED, so arriving here is reported as
            // an internal consistency error rather than a user error.
            throw new InternalErrorUchkException(this,
                  "AlgorithmConsistency",
                  null);
         }
      }
      return new TiqValue(new Integer(value), status);
   }

   protected ObservationList calculateSeries(ObservationList list)
         throws FunctorConsistencyChkException {


      // The status array sets the loop length and is also passed on as the result's statuses. Each
      // value array is indexed with the same i, so it is read as if it were at least this long.
      byte[] statuses = list.getStatuses();
      int length = statuses.length;
      // Presized to the observation count; exactly one value is added per observation.
      IntList iData = new IntList(length);

      // each case handles every element and then leaves the switch
      switch (list.getTiqType().getCode()) {
      case 6:
         double[] dData = list.getValues().getDoubleArray();
         for (int i = 0; i < length; i++) {
            if (!TiqHelper.isMissing(statuses[i])) {
               // For doubles {2.5, NaN, -1.0} with no missing status, this produces {+1, 0, -1}.
               iData.add((dData[i] > 0) ? +1 : ((dData[i] < 0) ? -1 : 0));
            } else {
               // The placeholder 0 keeps iData aligned index for index with statuses.
               iData.add(0);
            }
         }
         break;
      case 5:
         float[] fData = list.getValues().getFloatArray();
         for (int i = 0; i < length; i++) {
            if (!TiqHelper.isMissing(statuses[i])) {
               iData.add((fData[i] > 0) ? +1 : ((fData[i] < 0) ? -1 : 0));
            } else {
               iData.add(0);
            }
         }
         break;
      case 4:
         long[] lData = list.getValues().getLongArray();
         for (int i = 0; i < length; i++) {
            if (!TiqHelper.isMissing(statuses[i])) {
               iData.add((lData[i] > 0) ? +1 : ((lData[i] < 0) ? -1 : 0));
            } else {
               iData.add(0);
            }
         }
         break;
      case 1:
      case 2:
      case 3:
         int[] intData = list.getValues().getIntArray();
         for (int i = 0; i < length; i++) {
            if (!TiqHelper.isMissing(statuses[i])) {
               iData.add((intData[i] > 0) ? +1 : ((intData[i] < 0) ? -1 : 0));
            } else {
               iData.add(0);
            }
         }
         break;
      default:
         throw new InternalErrorUchkException(this,
               "AlgorithmConsistency", null);
      }

      // With a calendar, the result is built over the input's first-to-last index range. Without
      // one, it reuses the input's explicit indexes and frequency.
      RegularCalendar calendar = list.getCalendar();

      return (calendar != null) ? new ObservationList(calendar, list
            .getFirstIndex(), list.getLastIndex(), iData, statuses)
            : new ObservationList(list.getIndexes(), iData, statuses, list
                  .getFrequency());
   }

   protected TiqType getResultTiqType(TiqType inputType) {
      // this only allows numbers
      switch (inputType.getCode()) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
         // Every numeric code maps to INTEGER whatever its width, which matches the IntList and
         // Integer values the calculate methods produce.
         return TiqType.INTEGER;
      default:
         return TiqType.UNDEFINED;
      }
   }

   protected TiqClass getResultTiqClass(TiqClass inputClass) {
      // only regular series and scalars are supported
      if (inputClass == TiqClass.REGULAR_SERIES) {
         return TiqClass.REGULAR_SERIES;
      } else if (inputClass == TiqClass.SCALAR) {
         return TiqClass.SCALAR;
      } else {
         // Any other class is reported as UNDEFINED, which marks it as unsupported.
         return TiqClass.UNDEFINED;
      }
   }
}
