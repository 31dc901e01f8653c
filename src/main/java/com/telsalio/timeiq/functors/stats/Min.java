package com.telsalio.timeiq.functors.stats;

import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractUnaryIgnoreFunctor;

import java.util.Properties;

/**
 * An instance of type <code>Min</code> is a Functor object representing the operation of taking the 
 * minimum value of a <code>TiqSeries</code>. 
 */
public class Min extends AbstractUnaryIgnoreFunctor {

   /**
    * Copies made with copy keep this version number, so change it only when the serialized form
    * changes.
    */
   static final long serialVersionUID = 2L;


   // ===============
   // Public Methods
   // ===============

   /** Constructor that does not set the source. */
   public Min() {

      super();
   }

   /**
    * Constructor using Properties that does not set the source.
    *
    * @param properties   Properties
    */
   public Min(Properties properties) {

      super();
      // Options are applied after the superclass has been constructed without a source.
      setOptions(properties);
   }

   /**
    * Constructor that sets the source.
    *
    * @param source   source TiqView
    */
   public Min(TiqView source) {

      super(source);
   }

   /**
    * Constructor using Properties that sets the source.
    *
    * @param source         source TiqView
    * @param properties     Properties
    */
   public Min(TiqView source, Properties properties) {

      super(source);
      setOptions(properties);
   }

   /**
    * Constructor using another Min as a template, allowing copies to be made.
    *
    * @param min  Min Functor object
    * @param newSource new TiqView for modified target
    */
   Min(TiqView newSource, Min min) {
      // Min adds no instance fields, so all copied state comes from the superclass, taking the
      // template and the new source.
      super(newSource, min);
   }

   /**
    * Creates and returns a copy of this object whose source object is newSource.
    * @param  newSource new TiqView
    * @return Functor copy
    */
   public Min copy(TiqView newSource) {
      return new Min(newSource, this);
   }


   // ===============
   // Protected Methods
   // ===============

   /**
    * Calculates the minimum of the valid values and stores it in the result array (which is length 1).
    * If fewer valid values are present than required (one if oneNeeded is set, otherwise all),
    * an empty string is stored together with the lowest invalid flag.
    * @param xValues       values array containing strings
    * @param xFlags        the state of the values
    * @param resultValues  result array that will receive the minimum value 
    * @param resultFlags   the state of the resulting value 
    * @param oneNeeded     whether a single valid value is enough to produce a result
    */
   protected void calculate(String[] xValues,  byte[] xFlags,  String[] resultValues, byte[] resultFlags, boolean oneNeeded) {
      
      // Locals
      String min="";
      int count=0;

      // Initialize
      byte maxFlag = 0;
      // A flag of zero or more marks a valid value and any negative flag an invalid one. maxFlag
      // becomes the result flag on success and minFlag, the lowest invalid flag, on failure.
      byte minFlag = 0;

      // To avoid comparing 'min'hardcode with 1st element, get 1st element then compare with
      // rest of the elements.
      int n = xFlags.length;
      int i,j;
      // "" compares below any non-empty string, so it cannot seed a minimum. If no value is valid,
      // min stays "" and count stays 0, so the empty-string result below applies anyway.
      for (i = 0; i < n; i++) {
         if(xFlags[i] >=0) { 
	    min = xValues[i];
            break;
	 }
      }
      // The second pass restarts at 0. The seed element is compared with itself without change and
      // is counted once like every other valid value.
      for (j = 0; j < n; j++) {

         // Check flag
         byte flag = xFlags[j];
         if (flag >= 0) {

            // Check value
            if (xValues[j].compareTo(min) < 0)
               min = xValues[j];

            // Update current min/max
            if (flag > maxFlag)
               maxFlag = flag;

            count++;
         }
         else if (flag < minFlag)
            minFlag = flag; 
      }

      // With oneNeeded, one valid value is enough and invalid ones are ignored; otherwise every
      // element must be valid. Example: flags {0, 2, -3} give the smaller of the first two values
      // with flag 2 when oneNeeded is set, and "" with flag -3 when it is not.
      if (count < (oneNeeded?1:n)) {
         resultValues[0] = "";
         resultFlags[0] = minFlag;
         return;
      }
      resultValues[0] = min;
      resultFlags[0] = maxFlag;
      return;
   }

   /**
    * Calculates the minimum of the valid values and stores it in the result array (which is length 1).
    * If fewer valid values are present than required (one if oneNeeded is set, otherwise all),
    * NaN is stored together with the lowest invalid flag.
    * @param xValues       values array containing doubles
    * @param xFlags        the state of the values
    * @param resultValues  result array that will receive the minimum value 
    * @param resultFlags   the state of the resulting value 
    * @param oneNeeded     whether a single valid value is enough to produce a result
    */
   protected void calculate(double[] xValues,  byte[] xFlags,  double[] resultValues, byte[] resultFlags, boolean oneNeeded) {
      
      // Locals
      double min=Double.MAX_VALUE;
      // Starting at Double.MAX_VALUE lets any finite valid value replace the seed.
      int count=0;

      // Initialize
      byte maxFlag = 0;
      byte minFlag = 0;

      // Loop over elements
      int n = xFlags.length;
      for (int i = 0; i < n; i++) {

         // Check flag
         byte flag = xFlags[i];
         // A valid NaN is counted but never satisfies the less-than test, so it cannot become the
         // result.
         if (flag >= 0) {

            // Check value
            if (xValues[i] <min)
               min = xValues[i];

            // Update current min/max
            if (flag > maxFlag)
               maxFlag = flag;

            count++;
         }
         else if (flag < minFlag)
            minFlag = flag; 
      }

      if (count < (oneNeeded?1:n)) {
         resultValues[0] = Double.NaN;
         resultFlags[0] = minFlag;
         return;
      }
      resultValues[0] = min;
      resultFlags[0] = maxFlag;
   }

   /**
    * Calculates the minimum of the valid values and stores it in the result array (which is length 1).
    * If fewer valid values are present than required (one if oneNeeded is set, otherwise all),
    * NaN is stored together with the lowest invalid flag.
    * @param xValues       values array containing floats
    * @param xFlags        the state of the values
    * @param resultValues  result array that will receive the minimum value 
    * @param resultFlags   the state of the resulting value 
    * @param oneNeeded     whether a single valid value is enough to produce a result
    */
   protected void calculate(float[] xValues,  byte[] xFlags,  float[] resultValues, byte[] resultFlags, boolean oneNeeded) {
      
      // Locals
      float min=Float.MAX_VALUE;
      // Starting at Float.MAX_VALUE lets any finite valid value replace the seed; a valid NaN is
      // counted but never chosen.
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
            if (xValues[i] <min)
               min = xValues[i];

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
      resultValues[0] = min;
      resultFlags[0] = maxFlag;
   }

   /**
    * Calculates the minimum of the valid values and stores it in the result array (which is length 1).
    * If fewer valid values are present than required (one if oneNeeded is set, otherwise all),
    * zero is stored together with the lowest invalid flag.
    * @param xValues       values array containing date, time and long
    * @param xFlags        the state of the values
    * @param resultValues  result array that will receive the minimum value 
    * @param resultFlags   the state of the resulting value 
    * @param oneNeeded     whether a single valid value is enough to produce a result
    */
   protected void calculate(long[] xValues,  byte[] xFlags,  long[] resultValues, byte[] resultFlags, boolean oneNeeded) {
      
      // Locals
      long min=Long.MAX_VALUE;
      // Long.MAX_VALUE is the highest long, so the first valid value always equals or replaces it.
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
            if (xValues[i] < min)
               min = xValues[i];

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
      resultValues[0] = min;
      resultFlags[0] = maxFlag;
   }

   /**
    * Calculates the minimum of the valid values and stores it in the result array (which is length 1).
    * If fewer valid values are present than required (one if oneNeeded is set, otherwise all),
    * zero is stored together with the lowest invalid flag.
    * @param xValues       values array containing integers
    * @param xFlags        the state of the values
    * @param resultValues  result array that will receive the min value 
    * @param resultFlags   the state of the resulting value 
    * @param oneNeeded     whether a single valid value is enough to produce a result
    */
   protected void calculate(int[] xValues,  byte[] xFlags,  int[] resultValues, byte[] resultFlags, boolean oneNeeded) {

      // Locals
      int min=Integer.MAX_VALUE;
      // Integer.MAX_VALUE is the highest int, so the first valid value always equals or replaces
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
            if (xValues[i] < min)
               min = xValues[i];

            // Update current min/max
            if (flag > maxFlag)
               maxFlag = flag;

            count++;
         }
         else if (flag < minFlag)
            minFlag = flag;

      }

      if (count < (oneNeeded?1:n)) {
         resultValues[0] = 0;
         resultFlags[0] = minFlag;
         return;
      }
      
      resultValues[0] = min;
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
