/*
 * Element-wise greater-than test between two views that yields BOOLEAN values. getInputTiqType
 * picks the common type the two operands are compared in, which decides which calculate overload
 * fits, and getResultTiqClass decides whether the result is a series or a scalar; these overrides
 * give AbstractBinaryElementCompareFunctor the comparison and typing rules.
 */
package com.telsalio.timeiq.functors.operators;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractBinaryElementCompareFunctor;

import java.util.Properties;

public class GT extends AbstractBinaryElementCompareFunctor {

  static final long serialVersionUID = 2L;

  public GT(Properties options) {
    super();
    setOptions(options);
  }

  public GT(TiqView X, TiqView Y) {
    super(X, Y);
  }

  public GT(TiqView X, TiqView Y, Properties options) {
    super(X, Y);
    setOptions(options);
  }

  public GT() {
    super();
  }

  /**
   * The copy is built with the two-view constructor, so options set on this instance are not
   * passed to it.
   */
  public GT copy(TiqView X, TiqView Y) {
    return new GT(X, Y);
  }

  @Override
  protected boolean calculate(String x, String y) throws FunctorConsistencyChkException {
    // compareTo orders by UTF-16 code unit, so "b" > "a" is true but "B" > "a" is false, since 'B'
    // is 66 and 'a' is 97.
    return (x.compareTo(y) > 0);
  }

  @Override
  protected boolean calculate(double x, double y) throws FunctorConsistencyChkException {
    // Any comparison with NaN is false in Java, so a NaN on either side gives false.
    return (x > y);
  }

  @Override
  protected boolean calculate(float x, float y) throws FunctorConsistencyChkException {
    return (x > y);
  }

  @Override
  protected boolean calculate(long x, long y) throws FunctorConsistencyChkException {
    return (x > y);
  }

  @Override
  protected boolean calculate(int x, int y) throws FunctorConsistencyChkException {
    return (x > y);
  }

  /**
   * Rules are tried top-down and the first match wins: UNDEFINED, OBJECT or BOOLEAN on either side
   * rule the pair out, STRING and DATE pair only with themselves, and otherwise the wider numeric
   * type is used; FLOAT vs INTEGER gives FLOAT, SHORT vs BYTE gives INTEGER, STRING vs DOUBLE
   * gives UNDEFINED.
   */
  @Override
  protected TiqType getInputTiqType(TiqType typeX, TiqType typeY) {
    if (typeX == TiqType.UNDEFINED || typeY == TiqType.UNDEFINED) {
      return TiqType.UNDEFINED;
    } else if (typeX == TiqType.OBJECT || typeY == TiqType.OBJECT) {
      return TiqType.UNDEFINED;
    } else if (typeX == TiqType.BOOLEAN || typeY == TiqType.BOOLEAN) {
      return TiqType.UNDEFINED;
    } else if (typeX == TiqType.STRING || typeY == TiqType.STRING) {
      return ((typeX == TiqType.STRING) && (typeY == TiqType.STRING)) ? TiqType.STRING : TiqType.UNDEFINED;
    } else if (typeX == TiqType.DATE || typeY == TiqType.DATE) {
      return ((typeX == TiqType.DATE) && (typeY == TiqType.DATE)) ? TiqType.DATE : TiqType.UNDEFINED;
    } else if (typeX == TiqType.DOUBLE || typeY == TiqType.DOUBLE) {
      return TiqType.DOUBLE;
    } else if (typeX == TiqType.FLOAT || typeY == TiqType.FLOAT) {
      // A float cannot hold every long exactly, so FLOAT against LONG is widened to DOUBLE rather
      // than FLOAT.
      return (typeX == TiqType.LONG || typeY == TiqType.LONG) ? TiqType.DOUBLE : TiqType.FLOAT;
    } else if (typeX == TiqType.LONG || typeY == TiqType.LONG) {
      return TiqType.LONG;
    } else if (typeX == TiqType.INTEGER || typeY == TiqType.INTEGER) {
      return TiqType.INTEGER;
    } else if (typeX == TiqType.SHORT || typeY == TiqType.SHORT) {
      return TiqType.INTEGER;
    } else if (typeX == TiqType.BYTE || typeY == TiqType.BYTE) {
      return TiqType.INTEGER;
    } else {
      return TiqType.UNDEFINED;
    }
  }

  @Override
  protected TiqType getResultTiqType(TiqType inputType) {
    // The result is BOOLEAN whatever common input type was chosen.
    return TiqType.BOOLEAN;
  }

  /**
   * FORMULA on either side rules the pair out; otherwise one regular operand makes a regular
   * series, and two scalars make a scalar.
   */
  @Override
  protected TiqClass getResultTiqClass(TiqClass classX, TiqClass classY) {
    if (classX == TiqClass.FORMULA || classY == TiqClass.FORMULA) {
      return TiqClass.UNDEFINED;
    } else if (classX.isRegular() || classY.isRegular()) {
      return TiqClass.REGULAR_SERIES;
    } else if (classX == TiqClass.SCALAR && classY == TiqClass.SCALAR) {
      return TiqClass.SCALAR;
    } else {
      return TiqClass.UNDEFINED;
    }
  }

}
