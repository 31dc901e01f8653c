package com.telsalio.timeiq.functors.math;

import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractUnaryElementFunctor;

import java.util.Properties;

/**
 * <p>This is TimeIQ's built-in Exp functor.</p>
 * 
 */
public class Exp extends AbstractUnaryElementFunctor {

  static final long serialVersionUID = 2L;

  /**
   * Construct without specifying a source.
   */
  public Exp() {
  }

  /**
   * Constructor providing the options.
   */
  public Exp(Properties options) {
    setOptions(options);
  }

  /**
   * Constructor providing the input view.
   */
  public Exp(TiqView input) {
    super(input);
  }

  /**
   * Constructor providing the input view and options.
   */
  public Exp(TiqView input, Properties options) {
    super(input);
    setOptions(options);
  }

  /**
   * Construct and return a clone of this functor that can be bound to another
   * input.
   */
  public Exp copy(TiqView input) {
    return new Exp(input);
  }

  /**
   * Calculates the Exp function.
   */
  protected double calculate(double v) {
    // Overflows to Infinity for v above about 709.78, and underflows to 0 for large negative v.
    return Math.exp(v);
  }

  /**
   * Calculates the Exp function.
   */
  protected float calculate(float v) {
    // The float result becomes Infinity once v exceeds about 88.72, even though the double value
    // is finite.
    return (float) Math.exp(v);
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
