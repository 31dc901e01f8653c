package com.telsalio.timeiq.functors.util;

import com.telsalio.timeiq.AbstractEnumeratedType;
import com.telsalio.timeiq.EnumeratedTypeHelper;

import java.util.Enumeration;

/**
 * An enumerated type specifying how missing values are to be filled in.
 */

public final class InterpMethod extends AbstractEnumeratedType {

  /**
   * Codes double as indexes into METHODS_BY_CODE and METHOD_NAMES. They must stay 0..3 with no
   * gaps and match the name order.
   */
  public final static int CONSTANT_METH  = 0;
  public final static int LINEAR_METH    = 1;
  public final static int CUBIC_METH     = 2;
  public final static int GEOMETRIC_METH = 3;

  private static final String[] METHOD_NAMES =
  { "constant", "linear", "cubic", "geometric" };

  private static final InterpMethod[] METHODS_BY_CODE =
    new InterpMethod[ METHOD_NAMES.length ];

  /**
   * The helper is built around the still-empty array. The constants below need it, and the static
   * block fills the array afterwards, so declaration order matters.
   */
  private static EnumeratedTypeHelper methodHelper =
    new EnumeratedTypeHelper( METHODS_BY_CODE, METHOD_NAMES );

  /**
   * Constant method as in the nearest observation carried over.
   */

  public final static InterpMethod CONSTANT =
    new InterpMethod( CONSTANT_METH );

  /**
   * Linear method as in straight line between consecutive points.
   */

  public final static InterpMethod LINEAR =
    new InterpMethod( LINEAR_METH );

  /**
   * Cubic method as in cubic spline based on pieces of data.
   */

  public final static InterpMethod CUBIC =
    new InterpMethod( CUBIC_METH );

  /**
   * GEOMETRIC method as in interpolation of the log series.
   */

  public final static InterpMethod GEOMETRIC =
    new InterpMethod( GEOMETRIC_METH );

  static {
    METHODS_BY_CODE[ CONSTANT_METH ]  = CONSTANT;
    METHODS_BY_CODE[ LINEAR_METH ]    = LINEAR;
    METHODS_BY_CODE[ CUBIC_METH ]     = CUBIC;
    METHODS_BY_CODE[ GEOMETRIC_METH ] = GEOMETRIC;
  }

  private InterpMethod( int code ) {
    super( code, methodHelper );
  }

  public static Enumeration elements() {
    return methodHelper.elements();
  }

  public static InterpMethod fromCode( int code ) {
    return (InterpMethod) methodHelper.fromCode( code );
  }

  public static InterpMethod fromString( String name ) {
    return (InterpMethod) methodHelper.fromString( name );
  }

  /**
   * Whether or not the method is a spline.
   */

  public boolean isSpline() {
    // CONSTANT is the only non-spline. GEOMETRIC counts as a spline, so it gets the spline type
    // and observed handling.
    switch ( getCode() ) {
    case LINEAR_METH:
    case CUBIC_METH:
    case GEOMETRIC_METH:
      return true;
    }
    return false;
  }
}
