package com.telsalio.timeiq.functors.stats;

import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractUnaryIgnoreFunctor;

import java.util.Properties;

/**
 * An instance of type <code>Max</code> is a Functor object representing the operation of taking the 
 * maximum value of a <code>TiqSeries</code>. 
 */
public class Max extends AbstractUnaryIgnoreFunctor {

   /**
    * Copies made with copy keep this version number, so change it only when the serialized form
    * changes.
    */
   static final long serialVersionUID = 2L;


   // ===============
   // Public Methods
   // ===============

   /** Constructor that does not set the source. */
   public Max() {

      super();
   }

   /**
    * Constructor using Properties that does not set the source.
    *
    * @param properties   Properties
    */
   public Max(Properties properties) {

      super();
      // Options are applied after the superclass has been constructed without a source.
      setOptions(properties);
   }

   /**
    * Constructor that sets the source.
    *
    * @param source   source TiqView
    */
   public Max(TiqView source) {

      super(source);
   }

   /**
    * Constructor using Properties that sets the source.
    *
    * @param source         source TiqView
    * @param properties     Properties
    */
   public Max(TiqView source, Properties properties) {

      super(source);
      setOptions(properties);
   }

   /**
    * Constructor using another Max as a template, allowing copies to be made.
    *
    * @param max  Max Functor object
    * @param newSource new TiqView for modified target
    */
   Max(TiqView newSource, Max max) {
      // Max adds no instance fields, so all copied state comes from the superclass, taking the
      // template and the new source.
      super(newSource, max);
   }

   /**
    * Creates and returns a copy of this object whose source object is newSource.
    * @param  newSource new TiqView
    * @return Functor copy
    */
   public Max copy(TiqView newSource) {
      return new Max(newSource, this);
   }


   // ===============
   // Protected Methods
   // ===============

   /**
    * Calculates the maximum of the valid values and stores it in the result array (which is length 1).
    * If fewer valid values are present than required (one if oneNeeded is set, otherwise all),
    * an empty string is stored together with the lowest invalid flag.
    *
    * @param xValues       values array containing strings
    * @param xFlags        the state of the values
    * @param resultValues  result array that will receive the maximum value 
    * @param resultFlags   the state of the resulting value 
    * @param oneNeeded     whether a single valid value is enough to produce a result
    */
   protected void calculate(String[] xValues,  byte[] xFlags,  String[] resultValues, byte[] resultFlags, boolean oneNeeded) {
      
      // Locals
      String max="";
      int count=0;

      // Initialize
      byte maxFlag = 0;
      // A flag of zero or more marks a valid value and any negative flag an invalid one. maxFlag
      // keeps the highest valid flag and becomes the result flag on success. minFlag keeps the
      // lowest invalid flag and becomes it on failure.
      byte minFlag = 0;

      // Loop over elements
      int n = xFlags.length;
      for (int i = 0; i < n; i++) {

         // Check flag
         byte flag = xFlags[i];
         // Only valid values are compared, in String.compareTo order. Any non-empty string
         // compares above the starting "", so the seed survives only if every valid value is
         // empty.
         if (flag >= 0) {

            // Check value
            if (xValues[i].compareTo(max) >0)
               max = xValues[i];

            // Update current min/max
            if (flag > maxFlag)
               maxFlag = flag;

            count++;
         }
         else if (flag < minFlag)
            minFlag = flag; 
      }

      // With oneNeeded, one valid value is enough and invalid ones are ignored; otherwise every
      // element must be valid. Example: flags {0, 2, -3} give the largest of the first two values
      // with flag 2 when oneNeeded is set, and "" with flag -3 when it is not.
      if (count < (oneNeeded?1:n)) {
         resultValues[0] = "";
         resultFlags[0] = minFlag;
         return;
      }
      resultValues[0] = max;
      resultFlags[0] = maxFlag;
      return;
   }

   /**
    * Calculates the maximum of the valid values and stores it in the result array (which is length 1).
    * If fewer valid values are present than required (one if oneNeeded is set, otherwise all),
    * NaN is stored together with the lowest invalid flag.
    *
    * @param xValues       values array containing doubles
    * @param xFlags        the state of the values
    * @param resultValues  result array that will receive the max value 
    * @param resultFlags   the state of the resulting value 
    * @param oneNeeded     whether a single valid value is enough to produce a result
    */
   protected void calculate(double[] xValues,  byte[] xFlags,  double[] resultValues, byte[] resultFlags, boolean oneNeeded) {
      
      // Locals
      double max=-Double.MAX_VALUE;
      // Starting at -Double.MAX_VALUE lets any finite valid value replace the seed on the first
      // comparison.
      int count=0;

      // Initialize
      byte maxFlag = 0;
      byte minFlag = 0;

      // Loop over elements
      int n = xFlags.length;
      for (int i = 0; i < n; i++) {

         // Check flag
         byte flag = xFlags[i];
         // A valid NaN is counted but never satisfies the greater-than test, so it cannot become
         // the result.
         if (flag >= 0) {

            // Check value
            if (xValues[i] >max)
               max = xValues[i];

            // Update current min/max
            if (flag > maxFlag)
               maxFlag = flag;

            count++;
         }
         else if (flag < minFlag)
            minFlag = flag; 
      }

      // Same rule as the String overload: NaN plus the lowest invalid flag when too few values are
      // valid.
      if (count < (oneNeeded?1:n)) {
         resultValues[0] = Double.NaN;
         resultFlags[0] = minFlag;
         return;
      }
      resultValues[0] = max;
      resultFlags[0] = maxFlag;
   }

   /**
    * Calculates the maximum of the valid values and stores it in the result array (which is length 1).
    * If fewer valid values are present than required (one if oneNeeded is set, otherwise all),
    * NaN is stored together with the lowest invalid flag.
    *
    * @param xValues       values array containing floats
    * @param xFlags        the state of the values
    * @param resultValues  result array that will receive the maximum value 
    * @param resultFlags   the state of the resulting value 
    * @param oneNeeded     whether a single valid value is enough to produce a result
    */
   protected void calculate(float[] xValues,  byte[] xFlags,  float[] resultValues, byte[] resultFlags, boolean oneNeeded) {
      
      // Locals
      float max=-Float.MAX_VALUE;
      // Starting at -Float.MAX_VALUE lets any finite valid value replace the seed.
      int count=0;

      // Initialize
      byte maxFlag = 0;
      byte minFlag = 0;

      // Loop over elements
      int n = xFlags.length;
      for (int i = 0; i < n; i++) {

         // Check flag
         byte flag = xFlags[i];
         // As with doubles, a valid NaN is counted but never chosen.
         if (flag >= 0) {

            // Check value
            if (xValues[i] >max)
               max = xValues[i];

            // Update current min/max
            if (flag > maxFlag)
               maxFlag = flag;

            count++;
         }
         else if (flag < minFlag)
            minFlag = flag; 
      }

      if (count < (oneNeeded?1:n)) {
         resultValues[0] = Float.NaN;
         resultFlags[0] = minFlag;
         return;
      }
      resultValues[0] = max;
      resultFlags[0] = maxFlag;
   }

   /**
    * Calculates the maximum of the valid values and stores it in the result array (which is length 1).
    * If fewer valid values are present than required (one if oneNeeded is set, otherwise all),
    * zero is stored together with the lowest invalid flag.
    *
    * @param xValues       values array containing date, time and long
    * @param xFlags        the state of the values
    * @param resultValues  result array that will receive the maximum value 
    * @param resultFlags   the state of the resulting value 
    * @param oneNeeded     whether a single valid value is enough to produce a result
    */
   protected void calculate(long[] xValues,  byte[] xFlags,  long[] resultValues, byte[] resultFlags, boolean oneNeeded) {
      
      // Locals
      long max=Long.MIN_VALUE;
      // Long.MIN_VALUE is the lowest long, so the first valid value always equals or replaces it.
      int count=0;

      // Initialize
      byte maxFlag = 0;
      byte minFlag = 0;

      // Loop over elements
      int n = xFlags.length;
      for (int i = 0; i < n; i++) {

         // Check flag
         byte flag = xFlags[i];
         if (flag >= 0) {

            // Check value
            if (xValues[i] > max)
               max = xValues[i];

            // Update current min/max
            if (flag > maxFlag)
               maxFlag = flag;

            count++;
         }
         else if (flag < minFlag)
            minFlag = flag; 
         
      }

      if (count < (oneNeeded?1:n)) {
         // longs have no NaN, so the value is zero and only the negative flag marks the failure.
         resultValues[0] = 0L;
         resultFlags[0] = minFlag;
         return;
      }
      resultValues[0] = max;
      resultFlags[0] = maxFlag;
   }

   /**
    * Calculates the maximum of the valid values and stores it in the result array (which is length 1).
    * If fewer valid values are present than required (one if oneNeeded is set, otherwise all),
    * zero is stored together with the lowest invalid flag.
    *
    * @param xValues       values array containing integers
    * @param xFlags        the state of the values
    * @param resultValues  result array that will receive the max value 
    * @param resultFlags   the state of the resulting value 
    * @param oneNeeded     whether a single valid value is enough to produce a result
    */
   protected void calculate(int[] xValues,  byte[] xFlags,  int[] resultValues, byte[] resultFlags, boolean oneNeeded) {

      // Locals
      int max=Integer.MIN_VALUE;
      // Integer.MIN_VALUE is the lowest int, so the first valid value always equals or replaces
      // it.
      int count=0;

      // Initialize
      byte maxFlag = 0;
      byte minFlag = 0;

      // Loop over elements
      int n = xFlags.length;
      for (int i = 0; i < n; i++) {

         // Check flag
         byte flag = xFlags[i];
         if (flag >= 0) {

            // Check value
            if (xValues[i] >max)
               max = xValues[i];

            // Update current min/max
            if (flag > maxFlag)
               maxFlag = flag;

            count++;
         }
         else if (flag < minFlag)
            minFlag = flag;

      }

      if (count < (oneNeeded?1:n)) {
         // As with longs, zero is stored and the negative flag carries the failure.
         resultValues[0] = 0;
         resultFlags[0] = minFlag;
         return;
      }
      
      resultValues[0] = max;
      resultFlags[0] = maxFlag;
   }

   /**
    * Determines the TiqType of the result of this functor (based on the type code of the source object).
    * @param sourceTiqType TiqType of source object
    * @return The appropriate TiqType
    */
   protected TiqType getResultTiqType(TiqType sourceTiqType) {

      // Codes 1 to 3 all give INTEGER and the others map one to one. Any code not listed, such as
      // 8, yields UNDEFINED.
      switch (sourceTiqType.getCode()) {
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
         case 7:
            return TiqType.STRING;
         case 9:
            return TiqType.DATE;
      }
      return TiqType.UNDEFINED;
   }

   /**
    * Returns the TiqClass of the result of this functor (Scalar if the source is a regular series,
    * Undefined otherwise).
    * @param sourceTiqClass TiqClass of source object
    * @return TiqClass.SCALAR for a regular series and TiqClass.UNDEFINED otherwise
    */
   protected TiqClass getResultTiqClass(TiqClass sourceTiqClass) {

      // The series reduces to a single value, hence SCALAR. Only REGULAR_SERIES itself qualifies
      // and every other class gives UNDEFINED.
      if (sourceTiqClass == TiqClass.REGULAR_SERIES)
         return TiqClass.SCALAR;
      return TiqClass.UNDEFINED;
   }

}
