package com.telsalio.timeiq.functors.math;

import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractUnaryElementFunctor;

import java.util.Properties;

/**
 * <p>This is one of TimeIQ's built-in rounding functors.</p>
 * 
 */
public class Round extends AbstractUnaryElementFunctor {

   static final long serialVersionUID = 2L;

   /**
    * Count of fraction digits. A negative value rounds left of the point: with -1, 1234.0 scales
    * to 123.4, rounds to 123 and returns 1230.0.
    */
   private int decimal = 0;

   /**
    * Construct without specifying a source.
    */
   public Round() {
   }

   /**
    * Constructor providing the options.
    */
   public Round(Properties options) {
      setOptions(options);
   }

   /**
    * Constructor providing the input view. Scale defaults to zero.
    */
   public Round(TiqView input) {
      super(input);
   }

   /**
    * Constructor providing the input view and options. Scale defaults to zero.
    */
   public Round(TiqView input, Properties options) {
      super(input);
      setOptions(options);
   }

   /**
    * Internal constructor providing the input view and scale.
    */
   Round(TiqView input, int scale) {
      super(input);
      decimal = scale;
   }

   /**
    * Construct and return a clone of this functor that can be bound to another
    * input.
    */
   public Round copy(TiqView input) {
      // The decimal count is carried into the copy; other options are not.
      return new Round(input, decimal);
   }

   /**
    * Set the fraction digits. The default value is zero.
    */
   public void setDecimal(int decimal) {
      this.decimal = decimal;
      resetChecked();
   }

   /**
    * get the fraction digits.
    */
   public int getDecimal() {
      return decimal;
   }

   public void setOptions(Properties options) {

      // don't use method setDecimal() but set member variable
      if (options != null) {
         super.setOptions(options);

         String option;

         option = options.getProperty("decimal");
         if (option != null) {
            // An absent "decimal" keeps the current value. A non-numeric one throws
            // NumberFormatException. Null options are ignored entirely.
            decimal = new Integer(option).intValue();
         }
      }
   }

   public Properties getOptions() {
      Properties options = super.getOptions();

      // Stored as a string so the returned options can be fed back through setOptions.
      options.put("decimal", "" + decimal);
      return options;
   }

   /**
    * Rounds v.
    * 
    * @return Double rounded to the set number of fraction digits
    * @throws IllegalArgumentUchkException
    *          if the shifted value is not smaller than
    *          java.lang.Long.MAX_VALUE
    */
   protected double calculate(double v) {

      // shifts the dot decimal times to the right
      double d = v * Math.pow(10, decimal);

      // With decimal 2, v = 1.0e17 scales to 1.0e19, above Long.MAX_VALUE (about 9.22e18), and is
      // rejected. Math.round rounds halves up: 2.5 gives 3, -2.5 gives -2.
      if (d >= Long.MAX_VALUE) {
         Object[] args = new Object[2];
         args[0] = "decimal";
         args[1] = Integer.toString(decimal);

         throw new IllegalArgumentUchkException(this, "InvalidValue", args);
      }

      // rounds the result
      d = Math.round(d);

      // shifts the dot decimal times back to the left
      return d / Math.pow(10, decimal);
   }

   /**
    * Rounds v.
    * 
    * @return float rounded to the set number of fraction digits
    * @throws IllegalArgumentUchkException
    *          if the shifted value is not smaller than
    *          java.lang.Long.MAX_VALUE
    */
   protected float calculate(float v) {

      // shifts the dot decimal times to the right
      double d = v * Math.pow(10, decimal);

      // The float was widened to double before scaling, so the same bound and double precision
      // apply. The value is narrowed only at the end.
      if (d >= Long.MAX_VALUE) {
         Object[] args = new Object[2];
         args[0] = "decimal";
         args[1] = Integer.toString(decimal);

         throw new IllegalArgumentUchkException(this, "InvalidValue", args);
      }

      // rounds the result
      d = Math.round(d);

      // shifts the dot decimal times back to the left
      float f = (float) (d / Math.pow(10, decimal));

      return f;
   }

   /**
    * Does not change the result.
    */
   protected long calculate(long l) {
      // Integral values have no fraction digits, so they are returned unchanged, even when decimal
      // is negative.
      return l;
   }

   /**
    * Does not change the result.
    */
   protected int calculate(int i) {
      return i;
   }

   /**
    * Integral inputs stay integral, since their calculate overloads return them unchanged.
    */
   protected TiqType getResultTiqType(TiqType inputType) {
      switch (inputType.getCode()) {
      // on char, byte and int we apply a conversion to int
      case 1:
      case 2:
      case 3:
         return TiqType.INTEGER;

      case 4:
         return TiqType.LONG;

      case 5:
         return TiqType.FLOAT;

      // double -> double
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
