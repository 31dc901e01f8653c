/*
 * Unary negation applied to each element of one view, with a calculate overload for each of int,
 * long, float and double. getResultTiqType sets the type the values are negated in, and
 * getResultTiqClass lets only regular series and scalars through.
 */
package com.telsalio.timeiq.functors.operators;

import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractUnaryElementFunctor;

import java.util.Properties;

public class Minus extends AbstractUnaryElementFunctor {

  static final long serialVersionUID = 2L;

  public Minus(Properties options) {
    super();
    setOptions(options);
  }

  public Minus(TiqView X) {
    super(X);
  }

  public Minus(TiqView X, Properties options) {
    super(X);
    setOptions(options);
  }

  public Minus() {
    super();
  }

  /**
   * The copy uses the one-view constructor, so options are not carried over.
   */
  public Minus copy(TiqView X) {
    return new Minus(X);
  }

  @Override
  protected double calculate(double x) {
    // Negating 0.0 gives -0.0, and NaN stays NaN.
    return -x;
  }

  @Override
  protected float calculate(float x) {
    return -x;
  }

  @Override
  protected long calculate(long x) {
    return -x;
  }

  @Override
  protected int calculate(int x) {
    // In two's complement, -Integer.MIN_VALUE overflows back to Integer.MIN_VALUE; the long
    // overload behaves the same at Long.MIN_VALUE.
    return -x;
  }

  @Override
  protected TiqType getResultTiqType(TiqType xType) {
    // Type codes 1 to 3 widen to INTEGER, 4 maps to LONG, 5 to FLOAT and 6 to DOUBLE; any other
    // code is UNDEFINED.
    switch (xType.getCode()) {
      case 1:
        return TiqType.INTEGER;
      case 2:
        return TiqType.INTEGER;
      case 3:
        return TiqType.INTEGER;
      case 4:
        return TiqType.LONG;
      case 5:
        return TiqType.FLOAT;
      case 6:
        return TiqType.DOUBLE;
      default:
        return TiqType.UNDEFINED;
    }
  }

  @Override
  protected TiqClass getResultTiqClass(TiqClass xClass) {
    // Only regular series and scalars keep their class; every other class gives UNDEFINED.
    if (xClass == TiqClass.REGULAR_SERIES) {
      return TiqClass.REGULAR_SERIES;
    } else if (xClass == TiqClass.SCALAR) {
      return TiqClass.SCALAR;
    } else {
      return TiqClass.UNDEFINED;
    }
  }

}
