package com.telsalio.timeiq.functors.math;

import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractUnaryElementFunctor;

import java.util.Properties;

/**
 * <p>This is TimeIQ's built-in base 10 logarithm functor.</p>
 *
 */
public class Log10 extends AbstractUnaryElementFunctor {

  static final long serialVersionUID = 2L;

  /**
   * Construct without specifying a source.
   */
  public Log10() {
  }

  /**
   * Constructor providing the options.
   */
  public Log10(Properties options) {
    setOptions(options);
  }

  /**
   * Constructor providing the input view.
   */
  public Log10(TiqView input) {
    super(input);
  }

  /**
   * Constructor providing the input view and options.
   */
  public Log10(TiqView input, Properties options) {
    super(input);
    setOptions(options);
  }

  /**
   * Construct and return a clone of this functor that can be bound to another
   * input.
   */
  public Log10 copy(TiqView input) {
    // Only the input is passed on, so options set on this instance are not carried into the copy.
    return new Log10(input);
  }

  /**
   * Calculates the logarithm to the base of 10 of v.
   * If v is zero or smaller (log is undefined) then
   * NaN is returned.
   */
  protected double calculate(double v) {
    // Zero, negative values and NaN all fail this test and give NaN.
    if (v > 0) {
      // Change of base via natural logs. The quotient need not be exact: for v = 1000 it yields
      // 2.9999999999999996, not 3.
      return Math.log(v) / Math.log(10);
    }
    return Double.NaN;
  }

  /**
   * Calculates the logarithm to the base of 10 of v.
   * If v is zero or smaller (log is undefined) then
   * NaN is returned.
   */
  protected float calculate(float v) {
    if (v > 0) {
      // The division is done in double, so the narrowing to float rounds only once.
      return (float) (Math.log(v) / Math.log(10));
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
