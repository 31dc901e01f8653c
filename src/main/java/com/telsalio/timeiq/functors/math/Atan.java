package com.telsalio.timeiq.functors.math;

import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractUnaryElementFunctor;

import java.util.Properties;

/**
 * <p>This is TimeIQ's built-in arc tangent functor.</p>
 * 
 */
public class Atan extends AbstractUnaryElementFunctor {

  static final long serialVersionUID = 2L;

  /**
   * Construct without specifying a source.
   */
  public Atan() {
  }

  /**
   * Constructor providing the options.
   */
  public Atan(Properties options) {
    setOptions(options);
  }

  /**
   * Constructor providing the input view.
   */
  public Atan(TiqView input) {
    super(input);
  }

  /**
   * Constructor providing the input view and options.
   */
  public Atan(TiqView input, Properties options) {
    super(input);
    setOptions(options);
  }

  /**
   * Construct and return a clone of this functor that can be bound to another
   * input.
   */
  public Atan copy(TiqView input) {
    // Only the input is passed on, so options set on this instance are not carried into the copy.
    return new Atan(input);
  }

  /**
   * Calculates the arcus tangent of v.
   */
  protected double calculate(double v) {
    return Math.atan(v);
  }

  /**
   * Calculates the arcus tangent of v.
   */
  protected float calculate(float v) {
    // Computed in double and narrowed once; the result lies between -pi/2 and pi/2.
    return (float) Math.atan(v);
  }

  /**
   * Only FLOAT and DOUBLE results exist, which is why only the float and double calculate
   * overloads are defined.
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
