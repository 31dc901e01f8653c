/*
 * Maps each observation of one input view through a per-element calculate() overload, and the
 * overload is chosen by the result type code. getObservationsImpl resolves sentinel bounds,
 * fetches the input observations and hands them to calculateSeries. getTiqValueImpl sends a single
 * value to calculateScalar. Both depend on resultType, which the parent's checkInfoConsistent
 * assigns from getResultTiqType. Subclasses override only the calculate() overloads for the types
 * they produce; the defaults throw a MissingMethod consistency exception.
 */
package com.telsalio.timeiq.functorsupport;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.data.ArrayAdapter;
import com.telsalio.timeiq.data.BooleanList;
import com.telsalio.timeiq.data.DoubleList;
import com.telsalio.timeiq.data.FloatList;
import com.telsalio.timeiq.data.IntList;
import com.telsalio.timeiq.data.LongList;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.data.StringList;
import com.telsalio.timeiq.data.TiqValue;
import com.telsalio.timeiq.dates.RegularCalendar;

/**
 * Base class for functors which applies the same calculation to all values in a series.  
 */

public abstract class AbstractUnaryElementFunctor extends AbstractUnaryFunctor {
  /**
   * Serialization version, the same value used by the other functor base classes in this package.
   */
  static final long serialVersionUID = 2L;

  /**
   * Constructor.  
   */

  public AbstractUnaryElementFunctor() {
    super();
  }

  /**
   * Constructor.  
   */

  public AbstractUnaryElementFunctor(TiqView xTiqView) {
    super(xTiqView);
  }

  /**
   * Copy constructor.  
   */

  protected AbstractUnaryElementFunctor(
    TiqView xTiqView, AbstractUnaryElementFunctor original
  ) {
    super(xTiqView, original);
  }

  /**
   * Returns the earliest index of the input view.
   *
   * @exception FunctorConsistencyChkException
   *   If the arguments are not consistent
   * @return
   *   The earliest index of the input view
   */

  protected long getMinIndexImpl(TimeScaling scaling)
  throws FunctorConsistencyChkException {
    // Delegates to the input view, so an element-wise result covers exactly the input's index
    // range at the given scaling.
    return xTiqView.getMinIndex(scaling);
  }

  /**
   * Returns the latest index of the input view.
   *
   * @exception FunctorConsistencyChkException
   *   If the arguments are not consistent
   * @return
   *   The latest index of the input view
   */

  protected long getMaxIndexImpl(TimeScaling scaling)
  throws FunctorConsistencyChkException {
    // Mirrors getMinIndexImpl for the upper bound.
    return xTiqView.getMaxIndex(scaling);
  }

  /**
   * Implements getObservations().  
   * 
   * @see TiqView#getObservations
   */

  protected ObservationList getObservationsImpl(
    long firstIndex, long lastIndex, TimeScaling times
  ) throws FunctorConsistencyChkException {
    // Long.MIN_VALUE means unbounded and is replaced by the input's own bound, so passing it for
    // both ends requests the whole input range.
    if (firstIndex ==  Long.MIN_VALUE) {
      firstIndex =  getMinIndexImpl(times);
    }
    if (lastIndex == Long.MIN_VALUE) {
      lastIndex = getMaxIndexImpl(times);
    }
    // An index of Long.MIN_VALUE + 1 yields an empty list
    if (firstIndex == -9223372036854775807L)
      return new ObservationList(
        resultType, xTiqView.getCalendar(times).getFrequency()
      );
    // These checks run after the substitution above, so a bound that the view itself reports as
    // Long.MIN_VALUE + 1 also ends in an empty list.
    if (lastIndex == -9223372036854775807L)
      return new ObservationList(
        resultType, xTiqView.getCalendar(times).getFrequency()
      );
    // An inverted range, for example firstIndex 10 and lastIndex 5, returns an empty list with the
    // input's frequency without querying input observations.
    if (firstIndex > lastIndex)
      return new ObservationList(
        resultType, xTiqView.getCalendar(times).getFrequency()
      );
    // Only a resolved, non-empty range reaches the input view; its observations are then
    // transformed element by element.
    return calculateSeries(xTiqView.getObservations(
      firstIndex, lastIndex, times
    ));
  }

  protected TiqValue getTiqValueImpl(
    long firstIndex, long lastIndex, TimeScaling times
  ) throws FunctorConsistencyChkException {
    // Unlike getObservationsImpl, the bounds go to the input view unchanged, with no sentinel
    // substitution or empty-range check.
    return calculateScalar(xTiqView.getTiqValue(firstIndex, lastIndex, times));
  }

  /**
   * Calculates the values for the series.  
   */

  protected ObservationList calculateSeries(ObservationList observations)
  throws FunctorConsistencyChkException {
    // abortLoops is copied once here, so the whole call uses the value it had on entry.
    boolean abort = abortLoops;
    // The input's status array is written in place where a calculation yields NaN, and it is then
    // passed to the result list, so result statuses start as the input statuses.
    byte[] statuses = observations.getStatuses();
    // Each case reads a value array and indexes it up to length - 1, so it must hold at least as
    // many entries as there are statuses.
    int length = statuses.length;
    ArrayAdapter resultValues;
    switchType: {
      // Each case leaves with its result; when abortLoops is set,
      // control falls through to the next case
      switch (resultType.getCode()) {
        // Code 7 handles String values; each case reads the input with the array getter for the
        // result type, so the input must be readable as that type.
        case 7: {
          String[] originalValues = observations.getValues().getStringArray();
          String[] newValues = new String[length];
          for (int j = 0; j < length; j++) {
            // Missing inputs are never passed to calculate(); they get the type's placeholder,
            // here an empty string, and keep their status.
            if (TiqHelper.isMissing(statuses[j])) {
              newValues[j] = "";
            } else {
              newValues[j] = calculate(originalValues[j]);
              // With abortLoops set, the computed value is replaced by the placeholder and the
              // loop below stops after this position.
              if (abort) {
                newValues[j] = "";
              }
            }
            if (abort) {
              break;
            }
          }
          resultValues = new StringList(newValues);
          if (!abort)
            break switchType;
        }
        case 8: {
          boolean[] originalValues = observations.getValues().getBooleanArray();
          boolean[] newValues = new boolean[length];
          for (int j = 0; j < length; j++) {
            if (TiqHelper.isMissing(statuses[j])) {
              newValues[j] = false;
            } else {
              newValues[j] = calculate(originalValues[j]);
              if (abort) {
                newValues[j] = false;
              }
            }
            if (abort) {
              break;
            }
          }
          resultValues = new BooleanList(newValues);
          if (!abort)
            break switchType;
        }
        case 6: {
          double[] originalValues = observations.getValues().getDoubleArray();
          double[] newValues = new double[length];
          for (int j = 0; j < length; j++) {
            if (TiqHelper.isMissing(statuses[j])) {
              newValues[j] = Double.NaN;
            } else {
              newValues[j] = calculate(originalValues[j]);
              // For doubles a NaN result counts as a failed calculation: the position's status
              // becomes -32 and the NaN value is kept, for example calculate(-1.0) returning NaN
              // for a square root.
              if (Double.isNaN(newValues[j])) {
                statuses[j] = -32;
                if (abort) {
                  newValues[j] = Double.NaN;
                }
              }
            }
            if (abort) {
              break;
            }
          }
          resultValues = new DoubleList(newValues);
          if (!abort)
            break switchType;
        }
        // Same handling as the double case, with Float.NaN serving both as the missing placeholder
        // and as the failure marker.
        case 5: {
          float[] originalValues = observations.getValues().getFloatArray();
          float[] newValues = new float[length];
          for (int j = 0; j < length; j++) {
            if (TiqHelper.isMissing(statuses[j])) {
              newValues[j] = Float.NaN;
            } else {
              newValues[j] = calculate(originalValues[j]);
              if (Float.isNaN(newValues[j])) {
                statuses[j] = -32;
                if (abort) {
                  newValues[j] = Float.NaN;
                }
              }
            }
            if (abort) {
              break;
            }
          }
          resultValues = new FloatList(newValues);
          if (!abort)
            break switchType;
        }
        case 4: {
          long[] originalValues = observations.getValues().getLongArray();
          long[] newValues = new long[length];
          for (int j = 0; j < length; j++) {
            // Integral types have no NaN, so missing inputs become 0 and a calculated value never
            // changes its status.
            if (TiqHelper.isMissing(statuses[j])) {
              newValues[j] = 0;
            } else {
              newValues[j] = calculate(originalValues[j]);
              if (abort) {
                newValues[j] = 0;
              }
            }
            if (abort) {
              break;
            }
          }
          resultValues = new LongList(newValues);
          if (!abort)
            break switchType;
        }
        // Mirrors the long case with int values.
        case 3: {
          int[] originalValues = observations.getValues().getIntArray();
          int[] newValues = new int[length];
          for (int j = 0; j < length; j++) {
            if (TiqHelper.isMissing(statuses[j])) {
              newValues[j] = 0;
            } else {
              newValues[j] = calculate(originalValues[j]);
              if (abort) {
                newValues[j] = 0;
              }
            }
            if (abort) {
              break;
            }
          }
          resultValues = new IntList(newValues);
          if (!abort)
            break switchType;
        }
        // Result codes outside 3 to 8 are reported as an internal error naming this method.
        default: {
          Object[] argument = { "calculateSeries" };
          throw new InternalErrorUchkException(
            this, "UnexpectedException", argument
          );
        }
      }
    }
    // A calendar-based input yields a result on the same calendar and index range; otherwise the
    // index array and frequency are copied across, so the result lines up with the input positions
    // either way.
    RegularCalendar calendar = observations.getCalendar();
    if (calendar != null) {
      return new ObservationList(
        calendar, observations.getFirstIndex(), observations.getLastIndex(),
        resultValues, statuses
      );
    } else {
      return new ObservationList(
        observations.getIndexes(),
        resultValues,
        statuses,
        observations.getFrequency()
      );
    }
  }

  /**
   * Implements calculation for a single observation.
   */
  
  protected TiqValue calculateScalar(TiqValue value)
  throws FunctorConsistencyChkException {
    // Same per-type dispatch as calculateSeries for one value; the value object is cast to Number
    // or Boolean, or converted with toString, according to the result code.
    boolean abort = abortLoops;
    byte status = value.getStatus();
    // The result status starts as the input status and only changes where a case below sets -32.
    byte resultStatus = status;
    switch (resultType.getCode()) {
      case 3: {
        int originalValue = ((Number) value.getValue()).intValue();
        int newValue;
        // A missing int input gives 0 and keeps its original status.
        if (TiqHelper.isMissing(status)) {
          newValue = 0;
        } else {
          newValue = calculate(originalValue);
          if (abort) {
            newValue = 0;
          }
        }
        return new TiqValue(new Integer(newValue), resultStatus);
      }
      case 4: {
        long originalValue = ((Number) value.getValue()).longValue();
        long newValue;
        if (TiqHelper.isMissing(status)) {
          newValue = 0;
        } else {
          newValue = calculate(originalValue);
          if (abort) {
            newValue = 0;
          }
        }
        return new TiqValue(new Long(newValue), resultStatus);
      }
      case 5: {
        float originalValue = ((Number) value.getValue()).floatValue();
        float newValue;
        // In the float case a missing input also gets status -32, so the result status can differ
        // from the input's even though no calculation ran.
        if (TiqHelper.isMissing(status)) {
          newValue = Float.NaN;
          resultStatus = -32;
        } else {
          newValue = calculate(originalValue);
          if (Float.isNaN(newValue)) {
            resultStatus = -32;
            if (abort) {
              newValue = Float.NaN;
              resultStatus = -32;
            }
          }
        }
        return new TiqValue(new Float(newValue), resultStatus);
      }
      case 6: {
        double originalValue = ((Number) value.getValue()).doubleValue();
        double newValue;
        // A missing double keeps its input status with a NaN value; only a NaN returned by
        // calculate sets status -32.
        if (TiqHelper.isMissing(status)) {
          newValue = Double.NaN;
        } else {
          newValue = calculate(originalValue);
          if (Double.isNaN(newValue)) {
            resultStatus = -32;
            if (abort) {
              newValue = Double.NaN;
            }
          }
        }
        return new TiqValue(new Double(newValue), resultStatus);
      }
      case 8: {
        // The cast requires the stored value to be a Boolean whenever the result code is 8.
        boolean originalValue = ((Boolean) value.getValue()).booleanValue();
        boolean newValue;
        if (TiqHelper.isMissing(status)) {
          newValue = false;
        } else {
          newValue = calculate(originalValue);
          if (abort) {
            newValue = false;
          }
        }
        return new TiqValue(new Boolean(newValue), resultStatus);
      }
      case 7: {
        // Any stored value is converted with toString before calculate, so code 7 also accepts
        // non-String objects.
        String originalValue = value.getValue().toString();
        String newValue;
        if (TiqHelper.isMissing(status)) {
          newValue = "";
        } else {
          newValue = calculate(originalValue);
          if (abort) {
            newValue = "";
          }
        }
        return new TiqValue(newValue, resultStatus);
      }
      default: {
        Object[] argument = { "calculateScalar" };
        throw new InternalErrorUchkException(
          this, "UnexpectedException", argument
        );
      }
    }
  }

  /**
   * Implements String calculation.  Default just
   * throws an exception; subclasses override it.  
   */

  protected String calculate(String originalValue)
  throws FunctorConsistencyChkException {
    // Each overload throws MissingMethod, so a subclass that leaves the overload for its result
    // type unoverridden fails at the first non-missing element, while a series whose values are
    // all missing still succeeds.
    throw new FunctorConsistencyChkException(
      this, "MissingMethod", (String[]) null
    );
  }

  /**
   * Implements Boolean calculation.  Default just
   * throws an exception; subclasses override it.  
   */

  protected boolean calculate(boolean originalValue)
  throws FunctorConsistencyChkException {
    throw new FunctorConsistencyChkException(
      this, "MissingMethod", (String[]) null
    );
  }

  /**
   * Implements double calculation.  Default just
   * throws an exception; subclasses override it.  
   */

  protected double calculate(double originalValue)
  throws FunctorConsistencyChkException {
    throw new FunctorConsistencyChkException(
      this, "MissingMethod", (String[]) null
    );
  }

  /**
   * Implements float calculation.  Default just
   * throws an exception; subclasses override it.  
   */

  protected float calculate(float originalValue)
  throws FunctorConsistencyChkException {
    throw new FunctorConsistencyChkException(
      this, "MissingMethod", (String[]) null
    );
  }

  /**
   * Implements long calculation.  Default just
   * throws an exception; subclasses override it.  
   */

  protected long calculate(long originalValue)
  throws FunctorConsistencyChkException {
    throw new FunctorConsistencyChkException(
      this, "MissingMethod", (String[]) null
    );
  }

  /**
   * Implements int calculation.  Default just
   * throws an exception; subclasses override it.  
   */

  protected int calculate(int originalValue)
  throws FunctorConsistencyChkException {
    throw new FunctorConsistencyChkException(
      this, "MissingMethod", (String[]) null
    );
  }
}
