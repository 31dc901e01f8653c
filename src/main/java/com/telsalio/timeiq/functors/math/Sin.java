package com.telsalio.timeiq.functors.math;

import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractUnaryElementFunctor;

import java.util.Properties;

/**
 * <p>This is TimeIQ's built-in sine functor.</p>
 *
 */
public class Sin extends AbstractUnaryElementFunctor {

  static final long serialVersionUID = 2L;

  /**
   * Construct without specifying a source.
   */
  public Sin() {
  }

  /**
   * Constructor providing the options.
   */
  public Sin(Properties options) {
    setOptions(options);
  }

  /**
   * Constructor providing the input view.
   */
  public Sin(TiqView input) {
    super(input);
  }

  /**
   * Constructor providing the input view and options.
   */
  public Sin(TiqView input, Properties options) {
    super(input);
    setOptions(options);
  }

  /**
   * Construct and return a clone of this functor that can be bound to another
   * input.
   */
  public Sin copy(TiqView input) {
    // Only the input is passed on, so options set on this instance are not carried into the copy.
    return new Sin(input);
  }

  /**
   * Calculates the sine of v.
   */
  protected double calculate(double v) {
    return Math.sin(v);
  }

  /**
   * Calculates the sine of v.
   */
  protected float calculate(float v) {
    // Computed in double and narrowed once. Results lie in [-1, 1]; an infinite or NaN input gives
    // NaN.
    return (float) Math.sin(v);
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
