package com.telsalio.timeiq.functors.math;

import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractUnaryElementFunctor;

import java.util.Properties;

/**
 * <p>This is one of TimeIQ's built-in mathematical elementwise functions.</p>
 * 
 */
public class Abs extends AbstractUnaryElementFunctor {

   static final long serialVersionUID = 2L;

   /**
    * Construct without specifying a source.
    */
   public Abs() {
   }

   /**
    * Constructor providing the options.
    */
   public Abs(Properties options) {
      setOptions(options);
   }

   /**
    * Constructor providing the input view.
    */
   public Abs(TiqView input) {
      super(input);
   }

   /**
    * Constructor providing the input view and options.
    */
   public Abs(TiqView input, Properties options) {
      super(input);
      setOptions(options);
   }

   /**
    * Construct and return a clone of this functor that can be bound to another
    * input.
    */
   public Abs copy(TiqView input) {
      // Only the input is passed on, so options set on this instance are not carried into the
      // copy.
      return new Abs(input);
   }

   /**
    * Calculates the absolute value.
    */
   protected double calculate(double v) {
      return Math.abs(v);
   }

   /**
    * Calculates the absolute value.
    */
   protected float calculate(float v) {
      // -0.0f becomes 0.0f, and NaN stays NaN.
      return Math.abs(v);
   }

   /**
    * Calculates the absolute value.
    */
   protected long calculate(long v) {
      // Math.abs(Long.MIN_VALUE) stays negative, because its positive counterpart has no long
      // representation.
      return Math.abs(v);
   }

   /**
    * Calculates the absolute value.
    */
   protected int calculate(int v) {
      // Likewise, Math.abs(Integer.MIN_VALUE) returns Integer.MIN_VALUE.
      return Math.abs(v);
   }

   /**
    * Integral inputs keep an integral result. Codes 1 to 3 give INTEGER, 4 LONG, 5 FLOAT and 6
    * DOUBLE; any other code gives UNDEFINED.
    */
   protected TiqType getResultTiqType(TiqType inputType) {
      switch (inputType.getCode()) {
      // on char and byte we apply a conversion to int
      case 1:
      case 2:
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
