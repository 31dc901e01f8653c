package com.telsalio.timeiq.functors.stats;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractBinarySeriesFunctor;

import java.util.Properties;

/**
 * An instance of type <code>Mcorr</code> is a Functor object representing the moving correlation
 * of two series over a span of elements.  
 */
public class Mcorr extends AbstractBinarySeriesFunctor {

   static final long serialVersionUID = 2L;

   // ==============
   // Private Fields
   // ==============

   /** Number of elements needed for Mcorr calculation */
   private int span = 0;


   // ===============
   // Public Methods
   // ===============

   /** Constructor that does not set sources or span. */
   public Mcorr() {

      super();
   }

   /**
    * Constructor using Properties.
    *
    * @param properties   Properties object
    */
   public Mcorr(Properties properties) {

      super();
      setOptions(properties);
   }

   /** 
    * Constructor that sets both sources and the span.
    *
    * @param source1 A TiqView object
    * @param source2 A TiqView object
    * @param span Number of data items to be included into calculation.
    */
   public Mcorr(TiqView source1, TiqView source2, int span) {

      super(source1, source2);
      // span is not checked here; checkInfoConsistent rejects values below 1.
      this.span = span;
      
   }

   /**
    * Constructor that sets both sources, the span and the options.
    *
    * @param source1 A data source
    * @param source2 A data source
    * @param span Number of data items to be included into calculation.
    * @param properties  Properties
    */
   public Mcorr(TiqView source1, TiqView source2, int span, Properties properties) {

      super(source1, source2);
      this.span = span;
      setOptions(properties);
   }

   /**
    * Constructor using another Mcorr as a template, allowing copies to be made.
    * It is only used for copying (done via the method <code>copy</code>).
    *
    * @param mcorr  Mcorr Functor object
    * @param newTiqView1 new TiqView for modified xTarget
    * @param newTiqView2 new TiqView for modified yTarget
    */
   Mcorr(TiqView newTiqView1, TiqView newTiqView2, Mcorr mcorr) {     

      super(newTiqView1, newTiqView2, mcorr);
      // span belongs to this class and is copied here; the superclass takes the rest from the
      // template.
      span = mcorr.span;
   }

   /**
    * Creates and returns a copy of this object with <code>newTiqView1</code> and <code>newTiqView2</code>
    * acting as the source objects for the newly created Functor.
    *
    * @param newTiqView1   TiqView acting as <code>xTarget</code> for the new Functor
    * @param newTiqView2   TiqView acting as <code>yTarget</code> for the new Functor
    * @return Functor copy
    */
   public Mcorr copy(TiqView newTiqView1, TiqView newTiqView2) {

      return new Mcorr(newTiqView1, newTiqView2, this);
   }


   /**
    * Sets the span to the given value.
    * 
    * @param span Number of data items to be included into calculation.
    */
   public void setSpan(int span) {

      this.span = span;
      // span drives getFunctorLag and the span check, so previously checked state is reset after
      // every change.
      resetChecked();
   }

   /**
    * Returns the value for span.
    * @return  span Number of data items to be included into calculation.
    */
   public int getSpan() {
      
      return span;
   }


   // ==================
   // Protected Methods
   // ==================

   /**
    * Returns the lag to use for padding the source.  The lag corresponds to the 
    * number of src elements to push back into the past so the first element 
    * in the result has a valid calculation.
    * @return lag the integer lag
    */
   protected int getFunctorLag() {
      
      // The window ends at the current element and reaches span-1 elements back. Example: span 5
      // gives lag 4.
      return span-1;
   }

   /**
    * Returns the lead to use for padding the source.  The lead corresponds to the 
    * number of src elements to push forward into the future so the last element 
    * in the result has a valid calculation.
    * @return lead the integer lead
    */
   protected int getFunctorLead() {
      
      // The window never looks ahead, so no lead is needed.
      return 0;
   }

   /**
    * Calculates the moving correlation between 2 value arrays and inserts the result into the result array.
    * Elements that don't have enough valid items in their span get NaN, depending on
    * the value of oneNeeded.
    * @param xValues  values array containing double 
    * @param xFlags   the state of the x values
    * @param yValues  y values array containing double 
    * @param yFlags   the state of the y values
    * @param resultValues   result array that will receive the correlation values
    * @param resultFlags    the state of the result values
    * @param oneNeeded   whether at least one element is enough for this calculation to take place
    */
   protected void calculate(double[] xValues, byte[] xFlags, double[] yValues, byte[] yFlags, double[] resultValues,
                            byte[] resultFlags, boolean oneNeeded) {

      //Variable used for calculation
      double sx =0,sy=0,sxx=0,syy=0,sxy=0;

      // Variable to store the count of elements accumulated
      int elementCount = 0;
      // Result flag
      byte resultFlag = 0;
      // Error flag 
      byte errorFlag = 0;
      // j indexes the result and i the source. Result element j comes from source element trueLag
      // + j.
      int j=0;
      // Number of elements seen in the span, not counting missing ones
      int span_index=0;

      int n = xFlags.length;
      try {
         for (int i = trueLag; i < n; i++,j++) {

	         // Access the flag value
	         byte xFlag = xFlags[i];
	         byte yFlag = yFlags[i];

	         // If one of the input value is missing (-8) then propagate the missing to the result
	         if(xFlag == -8 || yFlag == -8) {
	            // A missing value at the current position skips the window walk, and no sums are
	            // taken.
	            resultValues[j] = Double.NaN;
	            resultFlags[j] = -8;
	            continue;
	         }

	         // The result flag starts as the higher and the error flag as the lower of the two
	         // current flags; the walk below only raises or lowers them further.
	         resultFlag = xFlag > yFlag ? xFlag : yFlag;
	         errorFlag = xFlag < yFlag ? xFlag : yFlag;

	         // Reset the sums
            sx =0;sy=0;sxx=0;syy=0;sxy=0;

	         // Walk back from i until span elements that are not missing have been seen
	         elementCount = 0;
	         span_index = 0;
	         // Pairs where either side is -8 are passed over without counting toward span, so the
	         // window can reach further back than span-1. Example: span 3 with the pair at i-1
	         // missing uses i, i-2 and i-3. The walk stops at index 0, and then fewer than span
	         // slots may be filled.
	         for(int offset=0;span_index<span && offset<=i;offset++) {
               int k = i - offset;
               xFlag = xFlags[k];
               yFlag = yFlags[k];

               if(xFlag >= 0 && yFlag >= 0) { // Both values are valid then include

                  sx += xValues[k];
                  sy += yValues[k];
                  sxx += xValues[k]*xValues[k];
                  syy += yValues[k]*yValues[k];
                  sxy +=xValues[k]*yValues[k];

                  // Cumulate the count
                  elementCount++;
                  span_index++;

                  if(xFlag > resultFlag)
                     resultFlag = xFlag;
                  if(yFlag > resultFlag)
                     resultFlag = yFlag;
               } else if(xFlag != -8 && yFlag != -8) { // Invalid but not missing
                  // One side is invalid but neither is missing. The pair fills a span slot without
                  // entering the sums, and its lowest flag is kept for a failed result.
                  if(xFlag < errorFlag) // Update minimum error
                     errorFlag = xFlag;
                  if(yFlag < errorFlag) // Update minimum error
                     errorFlag = yFlag;
                  span_index++;
               }
            }

            // Check if no valid value and oneNeeded true
	         if(elementCount == 0 && oneNeeded) {
               // Every counted slot held an invalid pair, so errorFlag is the lowest flag among
               // them.
               resultValues[j]=  Double.NaN ;
               resultFlags[j] = errorFlag;
               continue;
	         } 

            // Without oneNeeded, every one of the span slots must hold a valid pair.
            if(oneNeeded == false && elementCount != span) {
               resultValues[j]=  Double.NaN ;
               resultFlags[j] = errorFlag;
               continue;
	         }

            // These are sums of squared deviations (n times the variance), not standard
            // deviations, and r = Sxy / sqrt(Sxx * Syy). Example: x {1,2,3} and y {2,4,6} give 2,
            // 8 and 4, so r = 4 / sqrt(16) = 1.
            double xStdDev=sxx - sx*sx/elementCount;
            double yStdDev=syy - sy*sy/elementCount;
            double xyStdDev=sxy - sx*sy/elementCount;

            // The product is 0 when either series is constant over the valid pairs, which includes
            // a window with one valid pair. It gives NaN for NaN inputs or when rounding makes it
            // negative.
            double stdDev =  Math.sqrt(xStdDev * yStdDev);

            // Division by zero is flagged with -32
            if(Double.isNaN(stdDev) || stdDev==0) {
               resultValues[j]=Double.NaN;
               resultFlags[j] = -32;
               continue;
	         }

            resultValues[j]= xyStdDev/stdDev;
            resultFlags[j] = resultFlag;
         } 
      }	
      // This is to catch any exception due to array bounds checking + others
      catch (Exception e) {  

	      // report error
	      throw new InternalErrorUchkException(this, "UnexpectedException", new Object[] {e.toString()});
      }
   }


   /**
    * Calculates the moving correlation between 2 value arrays and inserts the result into the result array.
    * Elements that don't have enough valid items in their span get NaN, depending on
    * the value of oneNeeded.
    * @param xValues  values array containing float
    * @param xFlags   the state of the x values
    * @param yValues  values array containing float
    * @param yFlags   the state of the y values
    * @param resultValues   result array that will receive the correlation values
    * @param resultFlags    the state of the correlation value
    * @param oneNeeded   whether at least one element is enough for this calculation to take place
    */
   protected void calculate(float[] xValues, byte[] xFlags, float[] yValues, byte[] yFlags, float[] resultValues, 
                            byte[] resultFlags, boolean oneNeeded) {

      // Variable to store the count of elements accumulated
      int elementCount = 0;
      // Result flag
      byte resultFlag = 0;
      // Error flag 
      byte errorFlag = 0;

      int j=0;
      // Number of elements seen in the span, not counting missing ones
      int span_index=0;
      int n = xFlags.length;
      try {
         for (int i = trueLag; i < n; i++,j++) {

            // Access the flag value
	         byte xFlag = xFlags[i];
	         byte yFlag = yFlags[i];

	         // If one of them is missing (-8) then propagate the missing to the result
	         if(xFlag == -8 || yFlag == -8) {
	            resultValues[j] = Float.NaN;
	            resultFlags[j] = -8;
	            continue;
	         }

	         // Same starting flags as the double overload.
	         resultFlag = xFlag > yFlag ? xFlag : yFlag;
	         errorFlag = xFlag < yFlag ? xFlag : yFlag;

            // Sums are accumulated in double precision
            double xTemp= 0.0,   yTemp=0.0;
            double sx =0,sy=0,sxx=0,syy=0,sxy=0;
	         elementCount = 0;
	         // Same walk as the double overload: pairs with a missing side do not count toward
	         // span.
	         span_index = 0;
            // Walk back from i until span elements that are not missing have been seen
            for(int offset=0;span_index<span && offset<=i;offset++) {
                int k = i - offset;
                xFlag = xFlags[k];
                yFlag = yFlags[k];
                xTemp = xValues[k];
                yTemp = yValues[k];
                if(xFlag >= 0 && yFlag >= 0) { // Both values are valid then include
                   sx += xTemp;
                   sy += yTemp;
                   sxx += xTemp*xTemp;
                   syy += yTemp*yTemp;
                   sxy +=xTemp*yTemp;

                   // Cumulate the count
                   elementCount++;
                   span_index++;

                   if(xFlag > resultFlag)
                      resultFlag = xFlag;
                   if(yFlag > resultFlag)
                      resultFlag = yFlag;
                } else if(xFlag != -8 && yFlag != -8) { // Invalid but not missing
                   if(xFlag < errorFlag) // Update minimum error
                      errorFlag = xFlag;
                   if(yFlag < errorFlag) // Update minimum error
                      errorFlag = yFlag;
                   span_index++;
                }
            }

            // Check if no valid value and oneNeeded true
            if(elementCount == 0 && oneNeeded) {
               resultValues[j] = Float.NaN;
               resultFlags[j] = errorFlag;
               continue;
            } 

            if(oneNeeded == false && elementCount != span){
                resultValues[j] = Float.NaN;
                resultFlags[j] = errorFlag;
                continue;
            }

            double xStdDev=sxx - sx*sx/elementCount;
            double yStdDev=syy - sy*sy/elementCount;
            double xyStdDev=sxy - sx*sy/elementCount;

            double stdDev =  Math.sqrt(xStdDev * yStdDev);

            // Division by zero is flagged with -32
            if(Double.isNaN(stdDev) ||  stdDev==0){
               resultValues[j] = Float.NaN;
               resultFlags[j] = -32;
               continue;
	         }

            // Only the final quotient is narrowed to float; the sums and the division stay in
            // double.
            resultValues[j] = (float) (xyStdDev/stdDev);
            resultFlags[j] = resultFlag;
         }
      }	
      // This is to catch any exception due to array bounds checking + others
      catch (Exception e) {  

	      // report error
	      throw new InternalErrorUchkException(this, "UnexpectedException", new Object[] {e.toString()});
      }
   }


   /**
    * Determines the TiqType of the input elements for this functor (based on the type of each
    * source object). If the types cannot be combined then 
    * <code>TiqType.UNDEFINED</code> is returned. The convention used is
    * BYTE+BYTE=FLOAT, SHORT+SHORT=FLOAT, INT+INT=FLOAT, LONG+LONG=DOUBLE, FLOAT+FLOAT=FLOAT,
    * FLOAT+LONG=DOUBLE
    * @param sourceTiqType1 TiqType of first source
    * @param sourceTiqType2 TiqType of second source
    * @return TiqType of result of combining sourceTiqType1 and sourceTiqType2
    */
   protected TiqType getInputTiqType(TiqType sourceTiqType1, TiqType sourceTiqType2) {

      // Return undefined if either of the source TiqTypes is undefined
      if (sourceTiqType1 == TiqType.UNDEFINED || sourceTiqType2 == TiqType.UNDEFINED) {
         return TiqType.UNDEFINED;
      }

      // If either source is an Object, then return undefined
      if (sourceTiqType1 == TiqType.OBJECT || sourceTiqType2 == TiqType.OBJECT) {
         return TiqType.UNDEFINED;
      }

      // If either source is a boolean, then return undefined
      if (sourceTiqType1 == TiqType.BOOLEAN || sourceTiqType2 == TiqType.BOOLEAN) {
         return TiqType.UNDEFINED;
      }

      // If either source is a String, then return undefined
      if (sourceTiqType1 == TiqType.STRING || sourceTiqType2 == TiqType.STRING) {
         return TiqType.UNDEFINED;
      }

      // Return undefined if either source is a date
      if (sourceTiqType1 == TiqType.DATE || sourceTiqType2 == TiqType.DATE) {
         return TiqType.UNDEFINED;
      }

      // At this point we know that the source types are numeric

      if (sourceTiqType1 == TiqType.DOUBLE || sourceTiqType2 == TiqType.DOUBLE) {
         return TiqType.DOUBLE;
      }
      // The order of the checks matters. DOUBLE wins over everything, and FLOAT combined with LONG
      // gives DOUBLE rather than FLOAT.
      if (sourceTiqType1 == TiqType.FLOAT || sourceTiqType2 == TiqType.FLOAT) {
         if (sourceTiqType1 == TiqType.LONG || sourceTiqType2 == TiqType.LONG) {
            return TiqType.DOUBLE;
         }
         return TiqType.FLOAT;
      }
      // LONG alone or with a smaller integer type also gives DOUBLE.
      if (sourceTiqType1 == TiqType.LONG || sourceTiqType2 == TiqType.LONG) {
         return TiqType.DOUBLE;
      }

      // Now only possibilities are INT and smaller, which results FLOAT
      if (sourceTiqType1 == TiqType.INTEGER || sourceTiqType2 == TiqType.INTEGER) {
         return TiqType.FLOAT;
      }
      if (sourceTiqType1 == TiqType.SHORT || sourceTiqType2 == TiqType.SHORT) {
         return TiqType.FLOAT;
      }
      if (sourceTiqType1 == TiqType.BYTE || sourceTiqType2 == TiqType.BYTE) {
         return TiqType.FLOAT; 
      }
      // Any type not tested above yields UNDEFINED.
      return TiqType.UNDEFINED;
   }

   /**
    * Determines the TiqType of the result of this functor (based on the input argument).
    * @param sourceTiqType TiqType of input (calculated by getInputTiqType())
    * @return the input TiqType
    */
   protected TiqType getResultTiqType(TiqType sourceTiqType) {

      // The input type is already FLOAT, DOUBLE or UNDEFINED, matching the two calculate
      // overloads, so it is passed through unchanged.
      return sourceTiqType;
   }

   /**
    * Returns the TiqClass of the result of this functor (regular series if both sources are regular,
    * Undefined otherwise).
    * @param sourceTiqClass1 TiqClass of first source object
    * @param sourceTiqClass2 TiqClass of second source object
    * @return TiqClass.REGULAR_SERIES if both source classes are regular and TiqClass.UNDEFINED otherwise
    */
   protected TiqClass getResultTiqClass(TiqClass sourceTiqClass1, TiqClass sourceTiqClass2) {

      // Both sources must report isRegular; one source that does not makes the result UNDEFINED.
      if (sourceTiqClass1.isRegular() && sourceTiqClass2.isRegular()) {
         return TiqClass.REGULAR_SERIES;
      }
		return TiqClass.UNDEFINED;
   }

   protected void checkInfoConsistent(TimeScaling targetTS) throws FunctorConsistencyChkException { 

	   // Superclass checks run first, so their errors are reported before the span check.
	   super.checkInfoConsistent(targetTS);

	   // Check that the span is positive
	   if (span < 1) {

		   // Span below 1 is rejected: span 0 leaves the window empty and a negative span gives a
		   // negative lag.
		   Object[] errArgs = {"span", Integer.toString(span)}; 
		   throw new FunctorConsistencyChkException( this, "InvalidValue", errArgs);
	   }
	   
   }
}
