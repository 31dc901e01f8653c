package com.telsalio.timeiq.functors.math;

import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractUnaryElementFunctor;

import java.util.Properties;

/**
 * <p>This is TimeIQ's built-in logarithm functor.</p>
 * 
 */
public class Log extends AbstractUnaryElementFunctor {

  static final long serialVersionUID = 2L;

  // shared flag consulted by Round and Sign
  public static boolean traceEnabled;

  /**
   * Construct without specifying a source.
   */
  public Log() {
  }

  /**
   * Constructor providing the options.
   */
  public Log(Properties options) {
    setOptions(options);
  }

  /**
   * Constructor providing the input view.
   */
  public Log(TiqView input) {
    super(input);
  }

  /**
   * Constructor providing the input view and options.
   */
  public Log(TiqView input, Properties options) {
    super(input);
    setOptions(options);
  }

  /**
   * Construct and return a clone of this functor that can be bound to another
   * input.
   */
  public Log copy(TiqView input) {
    // Only the input is passed on, so options set on this instance are not carried into the copy.
    return new Log(input);
  }

  /**
   * Calculates the logarithm to the base of e of v.
   * If v is zero or smaller (log is undefined) then
   * NaN is returned.
   */
  protected double calculate(double v) {
    // NaN also fails the v > 0 test, so it yields NaN. Zero gives NaN here instead of the
    // -Infinity that Math.log returns.
    if (v > 0) {
      return Math.log(v);
    }
    return Double.NaN;
  }

  /**
   * Calculates the logarithm to the base of e of v.
   * If v is zero or smaller (log is undefined) then
   * NaN is returned.
   */
  protected float calculate(float v) {
    if (v > 0) {
      // Positive Infinity gives Infinity. The log of the largest float is about 88.7, which fits
      // float.
      return (float) Math.log(v);
    }
    return Float.NaN;
  }

  /**
   * Only FLOAT and DOUBLE results exist, matching the two calculate overloads.
   */
  protected TiqType getResultTiqType(TiqType inputType) {
    switch (inputType.getCode()) {
    // on char, byte, int and float we apply a conversion to float
    case 1:
    case 2:
    case 3:
    case 5:
      return TiqType.FLOAT;

      // long and double -> double
    case 4:
    case 6:
      return TiqType.DOUBLE;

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
      return TiqClass.UNDEFINED;
    }
  }

}
