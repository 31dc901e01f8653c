package com.telsalio.timeiq.functors.math;

import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractUnaryElementFunctor;

import java.util.Properties;

/**
 * <p>This is TimeIQ's built-in square root functor.</p>
 *
 */
public class Sqrt extends AbstractUnaryElementFunctor {

  static final long serialVersionUID = 2L;

  /**
   * Construct without specifying a source.
   */
  public Sqrt() {
  }

  /**
   * Constructor providing the options.
   */
  public Sqrt(Properties options) {
    setOptions(options);
  }

  /**
   * Constructor providing the input view.
   */
  public Sqrt(TiqView input) {
    super(input);
  }

  /**
   * Constructor providing the input view and options.
   */
  public Sqrt(TiqView input, Properties options) {
    super(input);
    setOptions(options);
  }

  /**
   * Construct and return a clone of this functor that can be bound to another
   * input.
   */
  public Sqrt copy(TiqView input) {
    // Only the input is passed on, so options set on this instance are not carried into the copy.
    return new Sqrt(input);
  }

  /**
   * Calculates the square root of v.
   * If v is smaller zero  (square root is undefined) then
   * NaN is returned.
   */
  protected double calculate(double v) {
    // The test lets -0.0 through, for which Math.sqrt returns -0.0. NaN fails the test and yields
    // NaN.
    if (v >= 0) {
      return Math.sqrt(v);
    }
    return Double.NaN;
  }

  /**
   * Calculates the square root of v.
   * If v is smaller zero  (square root is undefined) then
   * NaN is returned.
   */
  protected float calculate(float v) {
    // Same rule as the double version; the value is computed in double and narrowed once.
    if (v >= 0) {
      return (float) Math.sqrt(v);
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
