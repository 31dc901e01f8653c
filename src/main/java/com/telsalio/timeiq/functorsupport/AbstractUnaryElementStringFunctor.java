/*
 * Applies a per-element calculation to String input values and produces either int results (code
 * 3) or String results (code 7), replacing the series and scalar paths inherited from
 * AbstractUnaryElementFunctor. calculateSeries reads the input as a String array, and
 * calculateScalar reads the value's string form. Both route non-missing values to calculateInt or
 * calculateString according to resultType. Subclasses override the hook that matches their result
 * type and supply the result class and type through the two abstract methods, which the parent's
 * checkInfoConsistent uses to set resultType. Missing inputs become 0 or an empty string without
 * calling a hook.
 */
package com.telsalio.timeiq.functorsupport;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.data.IntList;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.data.StringList;
import com.telsalio.timeiq.data.TiqValue;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.TiqFrequency;

/**
 * Base class for functors which applies the same calculation to all values in a series.  
 * In this case, the series is assumed to have String values.  
 */

public abstract class AbstractUnaryElementStringFunctor extends AbstractUnaryElementFunctor {
  static final long serialVersionUID = 2L;

  /**
   * Constructor.  
   */

  public AbstractUnaryElementStringFunctor() {
    super();
  }

  /**
   * Constructor.  
   */

  public AbstractUnaryElementStringFunctor(TiqView xTiqView) {
    super(xTiqView);
  }

  /**
   * Copy constructor.  
   */

  protected AbstractUnaryElementStringFunctor(
    TiqView xTiqView, AbstractUnaryElementStringFunctor original
  ) {
    super(xTiqView, original);
  }

  /**
   * Calculates the values for the series.  
   */

  protected ObservationList calculateSeries(ObservationList observations)
  throws FunctorConsistencyChkException {
    // Statuses from the input are changed in place for failed elements and then passed on to the
    // result.
    byte[] statuses = observations.getStatuses();
    int length = statuses.length;
    RegularCalendar calendar = observations.getCalendar();
    TiqFrequency frequency = observations.getFrequency();
    // The input is read as Strings whatever the result code, so the input view must hold String
    // values.
    String[] originalValues = observations.getValues().getStringArray();
    switch (resultType.getCode()) {
      case 3: {
        int[] newValues = new int[length];
        for (int j = 0; j < length; j++) {
          if (TiqHelper.isMissing(statuses[j])) {
            newValues[j] = 0;
          } else {
            // For example, a calculateInt result of -1 becomes value 0 with status -32, while any
            // other result, including 0, keeps the input status; a subclass therefore cannot
            // report -1 as a real result.
            newValues[j] = calculateInt(originalValues[j]);
            if (newValues[j] == -1) {
              // -1 signals a failed calculation
              newValues[j] = 0;
              statuses[j] = -32;
            }
          }
        }
        // Same choice as the parent class: the result keeps the input's calendar and range, or
        // else its index array and frequency.
        if (calendar != null) {
          return new ObservationList(
            calendar, observations.getFirstIndex(),
            observations.getLastIndex(), new IntList(newValues),
            statuses
          );
        } else {
          return new ObservationList(
            observations.getIndexes(),
            new IntList(newValues),
            statuses,
            frequency
          );
        }
      }
      case 7: {
        String[] newValues = new String[length];
        for (int j = 0; j < length; j++) {
          if (TiqHelper.isMissing(statuses[j])) {
            newValues[j] = "";
          } else {
            newValues[j] = calculateString(originalValues[j]);
            if (newValues[j] == "") {
              statuses[j] = -32;
            }
          }
        }
        if (calendar != null) {
          return new ObservationList(
            calendar, observations.getFirstIndex(),
            observations.getLastIndex(),
            new StringList(newValues), statuses
          );
        } else {
          return new ObservationList(
            observations.getIndexes(),
            new StringList(newValues),
            statuses,
            frequency
          );
        }
      }
      // Only result codes 3 and 7 are supported here; any other code is an internal error.
      default: {
        Object[] argument = { "calculateSeries" };
        throw new InternalErrorUchkException(
          this, "UnexpectedException", argument
        );
      }
    }
  }

  /**
   * Calculates the values for a single observation.  
   */

  protected TiqValue calculateScalar(TiqValue value)
  throws FunctorConsistencyChkException {
    // status is reused as the result status, so a successfully calculated value keeps its input
    // status.
    byte status = value.getStatus();
    String valueString = value.getStringValue();
    switch (resultType.getCode()) {
      case 3: {
        int newValue;
        if (TiqHelper.isMissing(status)) {
          newValue = 0;
        } else {
            // Uses the same -1 convention as the series path, so a scalar result agrees with the
            // series result for the same input.
            newValue = calculateInt(valueString);
            if (newValue == -1) {
              // -1 signals a failed calculation
              newValue = 0;
              status = -32;
            }
        }
        return new TiqValue(new Integer(newValue), status);
      }
      case 7: {
        String newValue;
        if (TiqHelper.isMissing(status)) {
          newValue = "";
        } else {
            newValue = calculateString(valueString);
            if (newValue == "") {
              status = -32;
            }
        }
        return new TiqValue(newValue, status);
      }
      default: {
        Object[] argument = { "calculateSeries" };
        throw new InternalErrorUchkException(
          this, "UnexpectedException", argument
        );
      }
    }
  }
  
  /**
   * Redeclared abstract; the type a subclass returns from getResultTiqType decides which of the
   * two hooks runs.
   */
  protected abstract TiqClass getResultTiqClass(TiqClass xClass);

  protected abstract TiqType getResultTiqType(TiqType xType);

  /**
   * Implements calculation.  Default just
   * throws an exception; subclasses override it.  
   */

  protected String calculateString(String originalValue)
  throws FunctorConsistencyChkException {
    // Called only for non-missing elements when the result code is 7, so a subclass that produces
    // int results need not override it.
    throw new FunctorConsistencyChkException(
      this, "MissingMethod", (String[]) null
    );
  }

  /**
   * Implements calculation.  Default just
   * throws an exception; subclasses override it.  
   */

  protected int calculateInt(String originalValue)
  throws FunctorConsistencyChkException {
    // Called only for non-missing elements when the result code is 3; returning -1 marks that
    // element as failed.
    throw new FunctorConsistencyChkException(
      this, "MissingMethod", (String[]) null
    );
  }
}
