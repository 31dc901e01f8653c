/*
 * Drives element-by-element binary comparisons that produce boolean results, for series with
 * series, series with scalar, scalar with series, and scalar with scalar. Each path first requires
 * the BOOLEAN result type. It then picks typed value arrays by the input type code, combines the
 * two status codes for each element, and calls the calculate() overload that a subclass overrides
 * for the types it supports. While AbstractFunctor.abortLoops is false, an element whose combined
 * status is missing gets false without calling calculate(). A wrong result type or an unhandled
 * input code throws InternalErrorUchkException. Series results take their calendar, or their
 * indexes and frequency, from a list input.
 */
package com.telsalio.timeiq.functorsupport;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.data.BooleanList;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.data.TiqValue;
import com.telsalio.timeiq.dates.RegularCalendar;

import java.io.Serializable;

/**
 * Subclasses supply the actual comparison by overriding the calculate() overloads for their input
 * types; the driver methods here only route values and statuses and never compare anything
 * themselves.
 */
public abstract class AbstractBinaryElementCompareFunctor
  extends AbstractBinaryElementFunctor
  implements Serializable, Cloneable
{

  /**
   * Builds the functor without source views, delegating entirely to the superclass constructor.
   */
  public AbstractBinaryElementCompareFunctor()
  {
    super();
  }

  /**
   * Hands both source views to the superclass constructor in the order given.
   */
  public AbstractBinaryElementCompareFunctor(TiqView source1, TiqView source2)
  {
    super(source1, source2);
  }

/**
 * Calculates the result time series by calling calculate() for each pair of
 * input values. An element whose combined status is missing yields false. */
  protected ObservationList calculateSeries(ObservationList inList1, ObservationList inList2)
    throws FunctorConsistencyChkException{

    // The shared static flag is copied once into a local, so the whole call sees a single value
    // even if the flag changes meanwhile; the comments below describe the path taken when it is
    // false.
    boolean abortLoop = AbstractFunctor.abortLoops;

    byte[] inStatii1 = inList1.getStatuses(),
           inStatii2 = inList2.getStatuses();
    // The element count comes from the first list's statuses alone; the second list's statuses and
    // both value arrays are indexed up to the same count, so a shorter second list causes an
    // ArrayIndexOutOfBoundsException.
    int nValues = inStatii1.length;
    // The combined statuses are written into the first list's status array.
    byte[] outStatii = inStatii1;
    // Holds one result per element, filled in index order by whichever typed loop runs below; Java
    // initialises every entry to false.
    boolean[] outValues = new boolean[nValues];

    // Any result type other than BOOLEAN skips the whole switch and reaches the throw at the end
    // of the method.
    if (resultTiqType == TiqType.BOOLEAN) {
        // The label lets each typed loop leave the entire switch once i reaches nValues, so a case
        // never falls into the next one, and an empty list (nValues 0) yields an empty result
        // without any calculate() call.
        inputSwitch:
        switch (inputTiqType.getCode())
        {
            //-----------------------------------------------------------
            case 7 :{ // String

              // Type code 7 reads both lists through the String accessor, so both lists must hold
              // String data for this code.
              String[] array1 = inList1.getValues().getStringArray(),
                       array2 = inList2.getValues().getStringArray();

              int sta1, sta2;
              int i = 0;
              // The bounds check sits at the top of the body rather than in the loop condition, so
              // it also handles nValues 0 before any array access.
              do {
                if (i >= nValues) break inputSwitch;
                sta1 = inStatii1[i];
                sta2 = inStatii2[i];
                // Status rule: equal codes pass through unchanged; otherwise a negative smaller
                // code wins, and if the smaller code is not negative the larger one wins. For
                // example, (-2, 1) gives -2, (-3, -1) gives -3, and (1, 3) gives 3, so negative
                // codes take precedence and non-negative codes escalate to the highest.
                status: {
                  if (sta1==sta2) {
                    outStatii[i] = inStatii1[i];
                    if (!abortLoop) break status;
                  }
                  if (sta1 <sta2) {
                    outStatii[i] = sta1<0 ? inStatii1[i] : inStatii2[i];
                    if (abortLoop) outStatii[i] = sta2<0 ? inStatii2[i] : inStatii1[i];
                  } else {
                    outStatii[i] = sta2<0 ? inStatii2[i] : inStatii1[i];
                  }
                }
                // A missing combined status forces false and skips calculate(), so subclasses
                // never see values behind a missing status; TiqHelper.isMissing decides which
                // codes count as missing.
                if (TiqHelper.isMissing(outStatii[i])) {
                  outValues[i] = false;
                  if (abortLoop) outValues[i] = calculate(array1[i], array2[i]);
                } else {
                  // Only elements with a non-missing status reach the subclass comparison; any
                  // FunctorConsistencyChkException it throws propagates out of calculateSeries and
                  // leaves the remaining elements unprocessed.
                  outValues[i] = calculate(array1[i], array2[i]);
                }
                i++;
              } while (!abortLoop);
            }
            //-----------------------------------------------------------
            case 6 :{ // double

              // Type code 6 reads both lists as double arrays and dispatches to calculate(double,
              // double).
              double[] array1 = inList1.getValues().getDoubleArray(),
                       array2 = inList2.getValues().getDoubleArray();
              int sta1, sta2;
              int i = 0;
              do {
                if (i >= nValues) break inputSwitch;
                sta1 = inStatii1[i];
                sta2 = inStatii2[i];
                // Same status rule as the String branch; for example, statuses 0 and -1 combine to
                // -1 because the negative code is the smaller one.
                status: {
                  if (sta1==sta2) {
                    outStatii[i] = inStatii1[i];
                    if (!abortLoop) break status;
                  }
                  if (sta1 <sta2) {
                    outStatii[i] = sta1<0 ? inStatii1[i] : inStatii2[i];
                    if (abortLoop) outStatii[i] = sta2<0 ? inStatii2[i] : inStatii1[i];
                  } else {
                    outStatii[i] = sta2<0 ? inStatii2[i] : inStatii1[i];
                  }
                }
                // Only the status decides whether calculate(double, double) runs; a NaN value with
                // a valid status is passed through to the subclass.
                if (TiqHelper.isMissing(outStatii[i])) {
                  outValues[i] = false;
                  if (abortLoop) outValues[i] = calculate(array1[i], array2[i]);
                } else {
                  outValues[i] = calculate(array1[i], array2[i]);
                }
                i++;
              } while (!abortLoop);
            }
            //-----------------------------------------------------------
            case 5 :{ // float

              // Type code 5 keeps float arrays, and overload resolution picks calculate(float,
              // float), so values are not widened to double before comparison.
              float[] array1 = inList1.getValues().getFloatArray(),
                      array2 = inList2.getValues().getFloatArray();
              int sta1, sta2;
              int i = 0;
              do {
                if (i >= nValues) break inputSwitch;
                sta1 = inStatii1[i];
                sta2 = inStatii2[i];
                // Same status rule; for example, two statuses of 2 pass through as 2 with no
                // further checks.
                status: {
                  if (sta1==sta2) {
                    outStatii[i] = inStatii1[i];
                    if (!abortLoop) break status;
                  }
                  if (sta1 <sta2) {
                    outStatii[i] = sta1<0 ? inStatii1[i] : inStatii2[i];
                    if (abortLoop) outStatii[i] = sta2<0 ? inStatii2[i] : inStatii1[i];
                  } else {
                    outStatii[i] = sta2<0 ? inStatii2[i] : inStatii1[i];
                  }
                }
                // A missing status gives false without reading the float values.
                if (TiqHelper.isMissing(outStatii[i])) {
                  outValues[i] = false;
                  if (abortLoop) outValues[i] = calculate(array1[i], array2[i]);
                } else {
                  outValues[i] = calculate(array1[i], array2[i]);
                }
                i++;
              } while (!abortLoop);
            }
            //-----------------------------------------------------------
            case 4 :
            // Codes 4 and 9 share this branch: both are stored as long arrays and compared through
            // calculate(long, long), so a subclass that overrides only the long overload covers
            // both codes.
            case 9 :{ // long and date

              long[] array1 = inList1.getValues().getLongArray(),
                     array2 = inList2.getValues().getLongArray();
              int sta1, sta2;
              int i = 0;
              do {
                if (i >= nValues) break inputSwitch;
                sta1 = inStatii1[i];
                sta2 = inStatii2[i];
                // Same status rule; for example, (1, -1) falls to the else branch and gives -1
                // because the second code is negative.
                status: {
                  if (sta1==sta2) {
                    outStatii[i] = inStatii1[i];
                    if (!abortLoop) break status;
                  }
                  if (sta1 <sta2) {
                    outStatii[i] = sta1<0 ? inStatii1[i] : inStatii2[i];
                    if (abortLoop) outStatii[i] = sta2<0 ? inStatii2[i] : inStatii1[i];
                  } else {
                    outStatii[i] = sta2<0 ? inStatii2[i] : inStatii1[i];
                  }
                }
                // A missing status gives false; otherwise the long overload decides the element.
                if (TiqHelper.isMissing(outStatii[i])) {
                  outValues[i] = false;
                  if (abortLoop) outValues[i] = calculate(array1[i], array2[i]);
                } else {
                  outValues[i] = calculate(array1[i], array2[i]);
                }
                i++;
              } while (!abortLoop);
            }
            //-----------------------------------------------------------
            case 3 :{ // int

              // Type code 3 uses int arrays and calculate(int, int); the values are not widened to
              // long.
              int[] array1 = inList1.getValues().getIntArray(),
                    array2 = inList2.getValues().getIntArray();
              int sta1, sta2;
              int i = 0;
              do {
                if (i >= nValues) break inputSwitch;
                sta1 = inStatii1[i];
                sta2 = inStatii2[i];
                // Same status rule; for example, (4, 0) falls to the else branch, and since 0 is
                // not negative the larger code 4 is kept.
                status: {
                  if (sta1==sta2) {
                    outStatii[i] = inStatii1[i];
                    if (!abortLoop) break status;
                  }
                  if (sta1 <sta2) {
                    outStatii[i] = sta1<0 ? inStatii1[i] : inStatii2[i];
                    if (abortLoop) outStatii[i] = sta2<0 ? inStatii2[i] : inStatii1[i];
                  } else {
                    outStatii[i] = sta2<0 ? inStatii2[i] : inStatii1[i];
                  }
                }
                // A missing status gives false; otherwise the int overload decides the element.
                if (TiqHelper.isMissing(outStatii[i])) {
                  outValues[i] = false;
                  if (abortLoop) outValues[i] = calculate(array1[i], array2[i]);
                } else {
                  outValues[i] = calculate(array1[i], array2[i]);
                }
                i++;
              } while (!abortLoop);
            }
            //-----------------------------------------------------------
            case 8 :{ // boolean

              // Type code 8 compares boolean elements through calculate(boolean, boolean).
              boolean[] array1 = inList1.getValues().getBooleanArray(),
                        array2 = inList2.getValues().getBooleanArray();
              int sta1, sta2;
              int i = 0;
              do {
                if (i >= nValues) break inputSwitch;
                sta1 = inStatii1[i];
                sta2 = inStatii2[i];
                // Same status rule as the other branches.
                status: {
                  if (sta1==sta2) {
                    outStatii[i] = inStatii1[i];
                    if (!abortLoop) break status;
                  }
                  if (sta1 <sta2) {
                    outStatii[i] = sta1<0 ? inStatii1[i] : inStatii2[i];
                    if (abortLoop) outStatii[i] = sta2<0 ? inStatii2[i] : inStatii1[i];
                  } else {
                    outStatii[i] = sta2<0 ? inStatii2[i] : inStatii1[i];
                  }
                }
                // Even a boolean input yields false, not the input value, when the combined status
                // is missing.
                if (TiqHelper.isMissing(outStatii[i])) {
                  outValues[i] = false;
                  if (abortLoop) outValues[i] = calculate(array1[i], array2[i]);
                } else {
                  outValues[i] = calculate(array1[i], array2[i]);
                }
                i++;
              } while (!abortLoop);
            }
            //-----------------------------------------------------------
            default : {
              // Any other input code ends in an internal error whose substitution names this
              // method.
              Object[] substitutions = {"calculateSeries"};
              throw new InternalErrorUchkException(this, "AlgorithmConsistency", substitutions);
            }
        } //switch (inputTiqType.getCode())
        // Prepare output arrays, and create output ObservationList.
        BooleanList outList = new BooleanList(outValues);
        // The result takes the first list's calendar; the second list's calendar is used only when
        // the first has none.
        RegularCalendar calendar = inList1.getCalendar();
        if (calendar == null) calendar = inList2.getCalendar();  // fall back to the second list's calendar
        // With a calendar, the result spans inList1's first-to-last index range; without one, it
        // reuses inList1's explicit indexes and frequency, so the result follows the first list's
        // positions.
        if (calendar != null)
          return new ObservationList(calendar,
                                     inList1.getFirstIndex(),
                                     inList1.getLastIndex(),
                                     outList,
                                     outStatii);
        else
          return new ObservationList(inList1.getIndexes(),
                                     outList,
                                     outStatii,
                                     inList1.getFrequency());
    }
    // Reached only when the result type is not BOOLEAN, because every handled input code returns
    // above.
    Object[] substitutions = {"calculateSeries"};
    throw new InternalErrorUchkException(this, "AlgorithmConsistency", substitutions);
  } //protected ObservationList calculateSeries(ObservationList inList1, ObservationList inList2)

/**
 * Calculates the result time series by calling calculate() for each list value
 * paired with the scalar value. An element whose combined status is missing
 * yields false. */
  protected ObservationList calculateSeries(ObservationList inList, TiqValue inValue)
    throws FunctorConsistencyChkException{

    // Same single read of the shared flag as in the two-list version.
    boolean abortLoop = AbstractFunctor.abortLoops;

    // The scalar's status is read once and combined with each element's status inside the loops.
    byte[] inStatii = inList.getStatuses(); byte sta = inValue.getStatus();
    // The result length follows the list alone; the single scalar is paired with every element.
    int nValues = inStatii.length;
    // The combined statuses are written into the list's status array.
    byte[] outStatii = inStatii;
    boolean[] outValues = new boolean[nValues];

    // A result type other than BOOLEAN skips the switch and throws at the end of the method.
    if (resultTiqType == TiqType.BOOLEAN) {
        inputSwitch:
        switch (inputTiqType.getCode())
        {
            //-----------------------------------------------------------
            case 7 :{ // String

              // The scalar is read once with the accessor for code 7 and reused for every element.
              String[] array = inList.getValues().getStringArray();
              String other = inValue.getStringValue();

              int i = 0;
              do {
                if (i >= nValues) break inputSwitch;
                // Same status rule with the scalar on the right. For example, an element status of
                // 3 with a scalar status of -2 gives -2, and an element status of 1 with a scalar
                // status of 2 gives 2.
                status: {
                  if (inStatii[i]==sta) {
                    outStatii[i] = sta;
                    if (!abortLoop) break status;
                  }
                  if (inStatii[i] <sta) {
                    outStatii[i] = inStatii[i]<0 ? inStatii[i] : sta;
                    if (abortLoop) outStatii[i] = sta<0 ? sta : inStatii[i];
                  } else {
                    outStatii[i] = sta<0 ? sta : inStatii[i];
                  }
                }
                // A missing combined status gives false for that element and skips calculate().
                if (TiqHelper.isMissing(outStatii[i])) {
                  outValues[i] = false;
                  if (abortLoop) outValues[i] = calculate(array[i],other);
                } else {
                  // The list element is the left operand and the scalar the right, which matters
                  // for any comparison that is not symmetric.
                  outValues[i] = calculate(array[i],other);
                }
                i++;
              } while (!abortLoop);
            }
            //-----------------------------------------------------------
            case 6 :{ // double

              // Code 6 reads the list as doubles and the scalar as a double, dispatching to
              // calculate(double, double).
              double[] array = inList.getValues().getDoubleArray();
              double other = inValue.getDoubleValue();

              int i = 0;
              do {
                if (i >= nValues) break inputSwitch;
                // Same status combination as the String branch.
                status: {
                  if (inStatii[i]==sta) {
                    outStatii[i] = sta;
                    if (!abortLoop) break status;
                  }
                  if (inStatii[i] <sta) {
                    outStatii[i] = inStatii[i]<0 ? inStatii[i] : sta;
                    if (abortLoop) outStatii[i] = sta<0 ? sta : inStatii[i];
                  } else {
                    outStatii[i] = sta<0 ? sta : inStatii[i];
                  }
                }
                if (TiqHelper.isMissing(outStatii[i])) {
                  outValues[i] = false;
                  if (abortLoop) outValues[i] = calculate(array[i],other);
                } else {
                  // The element is the left operand and the scalar the right.
                  outValues[i] = calculate(array[i],other);
                }
                i++;
              } while (!abortLoop);
            }
            //-----------------------------------------------------------
            case 5 :{ // float

              // Code 5 keeps both operands as float, so the float overload is chosen.
              float[] array = inList.getValues().getFloatArray();
              float other = inValue.getFloatValue();

              int i = 0;
              do {
                if (i >= nValues) break inputSwitch;
                status: {
                  if (inStatii[i]==sta) {
                    outStatii[i] = sta;
                    if (!abortLoop) break status;
                  }
                  if (inStatii[i] <sta) {
                    outStatii[i] = inStatii[i]<0 ? inStatii[i] : sta;
                    if (abortLoop) outStatii[i] = sta<0 ? sta : inStatii[i];
                  } else {
                    outStatii[i] = sta<0 ? sta : inStatii[i];
                  }
                }
                if (TiqHelper.isMissing(outStatii[i])) {
                  outValues[i] = false;
                  if (abortLoop) outValues[i] = calculate(array[i],other);
                } else {
                  // The element is the left operand and the scalar the right.
                  outValues[i] = calculate(array[i],other);
                }
                i++;
              } while (!abortLoop);
            }
            //-----------------------------------------------------------
            case 4 :
            case 9 :{ // long and date

              // Codes 4 and 9 both read the list as longs and the scalar through getLongValue.
              long[] array = inList.getValues().getLongArray();
              long other = inValue.getLongValue();

              int i = 0;
              do {
                if (i >= nValues) break inputSwitch;
                status: {
                  if (inStatii[i]==sta) {
                    outStatii[i] = sta;
                    if (!abortLoop) break status;
                  }
                  if (inStatii[i] <sta) {
                    outStatii[i] = inStatii[i]<0 ? inStatii[i] : sta;
                    if (abortLoop) outStatii[i] = sta<0 ? sta : inStatii[i];
                  } else {
                    outStatii[i] = sta<0 ? sta : inStatii[i];
                  }
                }
                if (TiqHelper.isMissing(outStatii[i])) {
                  outValues[i] = false;
                  if (abortLoop) outValues[i] = calculate(array[i],other);
                } else {
                  // The long overload serves both codes, with the element on the left.
                  outValues[i] = calculate(array[i],other);
                }
                i++;
              } while (!abortLoop);
            }
            //-----------------------------------------------------------
            case 3 :{ // int

              // Code 3 reads ints and uses calculate(int, int).
              int[] array = inList.getValues().getIntArray();
              int other = inValue.getIntValue();

              int i = 0;
              do {
                if (i >= nValues) break inputSwitch;
                status: {
                  if (inStatii[i]==sta) {
                    outStatii[i] = sta;
                    if (!abortLoop) break status;
                  }
                  if (inStatii[i] <sta) {
                    outStatii[i] = inStatii[i]<0 ? inStatii[i] : sta;
                    if (abortLoop) outStatii[i] = sta<0 ? sta : inStatii[i];
                  } else {
                    outStatii[i] = sta<0 ? sta : inStatii[i];
                  }
                }
                if (TiqHelper.isMissing(outStatii[i])) {
                  outValues[i] = false;
                  if (abortLoop) outValues[i] = calculate(array[i],other);
                } else {
                  outValues[i] = calculate(array[i],other);
                }
                i++;
              } while (!abortLoop);
            }
            //-----------------------------------------------------------
            case 8 :{ // boolean

              // Code 8 reads booleans and uses calculate(boolean, boolean).
              boolean[] array = inList.getValues().getBooleanArray();
              boolean other = inValue.getBooleanValue();

              int i = 0;
              do {
                if (i >= nValues) break inputSwitch;
                status: {
                  if (inStatii[i]==sta) {
                    outStatii[i] = sta;
                    if (!abortLoop) break status;
                  }
                  if (inStatii[i] <sta) {
                    outStatii[i] = inStatii[i]<0 ? inStatii[i] : sta;
                    if (abortLoop) outStatii[i] = sta<0 ? sta : inStatii[i];
                  } else {
                    outStatii[i] = sta<0 ? sta : inStatii[i];
                  }
                }
                // A missing status gives false regardless of the boolean values.
                if (TiqHelper.isMissing(outStatii[i])) {
                  outValues[i] = false;
                  if (abortLoop) outValues[i] = calculate(array[i],other);
                } else {
                  outValues[i] = calculate(array[i],other);
                }
                i++;
              } while (!abortLoop);
            }
            //-----------------------------------------------------------
            default : {
              // Any other input code ends in an internal error naming this method.
              Object[] substitutions = {"calculateSeries"};
              throw new InternalErrorUchkException(this, "AlgorithmConsistency", substitutions);
            }
        } //switch (inputTiqType.getCode())
        // Prepare output arrays, and create output ObservationList.
        BooleanList outList = new BooleanList(outValues);
        // Only the list can supply a calendar, so there is no fallback as in the two-list version.
        RegularCalendar calendar = inList.getCalendar();
        if (calendar != null)
          return new ObservationList(calendar,
                                     inList.getFirstIndex(),
                                     inList.getLastIndex(),
                                     outList,
                                     outStatii);
        else
          return new ObservationList(inList.getIndexes(),
                                     outList,
                                     outStatii,
                                     inList.getFrequency());
    }
    // Reached only when the result type is not BOOLEAN.
    Object[] substitutions = {"calculateSeries"};
    throw new InternalErrorUchkException(this, "AlgorithmConsistency", substitutions);
  } //protected ObservationList calculateSeries(ObservationList inList, TiqValue inValue)

/**
 * Calculates the result time series by calling calculate() for the scalar value
 * paired with each list value. An element whose combined status is missing
 * yields false. */
  protected ObservationList calculateSeries(TiqValue inValue, ObservationList inList)
    throws FunctorConsistencyChkException{

    // Same single read of the shared flag as in the other series methods.
    boolean abortLoop = AbstractFunctor.abortLoops;

    // Mirrors the list-then-scalar version, with the scalar first in both the status comparison
    // and the calculate() arguments.
    byte sta = inValue.getStatus(); byte[] inStatii = inList.getStatuses();
    // The result length again follows the list alone.
    int nValues = inStatii.length;
    // The combined statuses are written into the list's status array.
    byte[] outStatii = inStatii;
    boolean[] outValues = new boolean[nValues];

    // A result type other than BOOLEAN skips the switch and throws at the end of the method.
    if (resultTiqType == TiqType.BOOLEAN) {
        inputSwitch:
        switch (inputTiqType.getCode())
        {
            //-----------------------------------------------------------
            case 7 :{ // String

              // Here the scalar becomes the left operand of every comparison.
              String other = inValue.getStringValue();
              String[] array = inList.getValues().getStringArray();

              int i = 0;
              do {
                if (i >= nValues) break inputSwitch;
                // The status rule is symmetric, so swapping the operand order changes only which
                // calculate() argument is which, not the status. For example, a scalar status of
                // -1 with an element status of 0 gives -1, and a scalar status of 0 with an
                // element status of 5 gives 5.
                status: {
                  if (sta==inStatii[i]) {
                    outStatii[i] = sta;
                    if (!abortLoop) break status;
                  }
                  if (sta <inStatii[i]) {
                    outStatii[i] = sta<0 ? sta : inStatii[i];
                    if (abortLoop) outStatii[i] = inStatii[i]<0 ? inStatii[i] : sta;
                  } else {
                    outStatii[i] = inStatii[i]<0 ? inStatii[i] : sta;
                  }
                }
                // A missing combined status gives false and skips calculate().
                if (TiqHelper.isMissing(outStatii[i])) {
                  outValues[i] = false;
                  if (abortLoop) outValues[i] = calculate(other,array[i]);
                } else {
                  // The scalar comes first and the element second, the reverse of the
                  // list-then-scalar method.
                  outValues[i] = calculate(other,array[i]);
                }
                i++;
              } while (!abortLoop);
            }
            //-----------------------------------------------------------
            case 6 :{ // double

              // Code 6 reads the scalar as a double and the list as doubles.
              double other = inValue.getDoubleValue();
              double[] array = inList.getValues().getDoubleArray();

              int i = 0;
              do {
                if (i >= nValues) break inputSwitch;
                status: {
                  if (sta==inStatii[i]) {
                    outStatii[i] = sta;
                    if (!abortLoop) break status;
                  }
                  if (sta <inStatii[i]) {
                    outStatii[i] = sta<0 ? sta : inStatii[i];
                    if (abortLoop) outStatii[i] = inStatii[i]<0 ? inStatii[i] : sta;
                  } else {
                    outStatii[i] = inStatii[i]<0 ? inStatii[i] : sta;
                  }
                }
                if (TiqHelper.isMissing(outStatii[i])) {
                  outValues[i] = false;
                  if (abortLoop) outValues[i] = calculate(other,array[i]);
                } else {
                  // The scalar is on the left for the double comparison.
                  outValues[i] = calculate(other,array[i]);
                }
                i++;
              } while (!abortLoop);
            }
            //-----------------------------------------------------------
            case 5 :{ // float

              // Code 5 keeps both operands as float.
              float other = inValue.getFloatValue();
              float[] array = inList.getValues().getFloatArray();

              int i = 0;
              do {
                if (i >= nValues) break inputSwitch;
                status: {
                  if (sta==inStatii[i]) {
                    outStatii[i] = sta;
                    if (!abortLoop) break status;
                  }
                  if (sta <inStatii[i]) {
                    outStatii[i] = sta<0 ? sta : inStatii[i];
                    if (abortLoop) outStatii[i] = inStatii[i]<0 ? inStatii[i] : sta;
                  } else {
                    outStatii[i] = inStatii[i]<0 ? inStatii[i] : sta;
                  }
                }
                if (TiqHelper.isMissing(outStatii[i])) {
                  outValues[i] = false;
                  if (abortLoop) outValues[i] = calculate(other,array[i]);
                } else {
                  // The scalar is on the left for the float comparison.
                  outValues[i] = calculate(other,array[i]);
                }
                i++;
              } while (!abortLoop);
            }
            //-----------------------------------------------------------
            case 4 :
            case 9 :{ // long and date

              // Codes 4 and 9 read the scalar and the list as longs.
              long other = inValue.getLongValue();
              long[] array = inList.getValues().getLongArray();

              int i = 0;
              do {
                if (i >= nValues) break inputSwitch;
                status: {
                  if (sta==inStatii[i]) {
                    outStatii[i] = sta;
                    if (!abortLoop) break status;
                  }
                  if (sta <inStatii[i]) {
                    outStatii[i] = sta<0 ? sta : inStatii[i];
                    if (abortLoop) outStatii[i] = inStatii[i]<0 ? inStatii[i] : sta;
                  } else {
                    outStatii[i] = inStatii[i]<0 ? inStatii[i] : sta;
                  }
                }
                if (TiqHelper.isMissing(outStatii[i])) {
                  outValues[i] = false;
                  if (abortLoop) outValues[i] = calculate(other,array[i]);
                } else {
                  // The scalar is on the left for the long comparison.
                  outValues[i] = calculate(other,array[i]);
                }
                i++;
              } while (!abortLoop);
            }
            //-----------------------------------------------------------
            case 3 :{ // int

              // Code 3 reads the scalar and the list as ints.
              int other = inValue.getIntValue();
              int[] array = inList.getValues().getIntArray();

              int i = 0;
              do {
                if (i >= nValues) break inputSwitch;
                status: {
                  if (sta==inStatii[i]) {
                    outStatii[i] = sta;
                    if (!abortLoop) break status;
                  }
                  if (sta <inStatii[i]) {
                    outStatii[i] = sta<0 ? sta : inStatii[i];
                    if (abortLoop) outStatii[i] = inStatii[i]<0 ? inStatii[i] : sta;
                  } else {
                    outStatii[i] = inStatii[i]<0 ? inStatii[i] : sta;
                  }
                }
                if (TiqHelper.isMissing(outStatii[i])) {
                  outValues[i] = false;
                  if (abortLoop) outValues[i] = calculate(other,array[i]);
                } else {
                  // The scalar is on the left for the int comparison.
                  outValues[i] = calculate(other,array[i]);
                }
                i++;
              } while (!abortLoop);
            }
            //-----------------------------------------------------------
            case 8 :{ // boolean

              // Code 8 reads the scalar and the list as booleans.
              boolean other = inValue.getBooleanValue();
              boolean[] array = inList.getValues().getBooleanArray();

              int i = 0;
              do {
                if (i >= nValues) break inputSwitch;
                status: {
                  if (sta==inStatii[i]) {
                    outStatii[i] = sta;
                    if (!abortLoop) break status;
                  }
                  if (sta <inStatii[i]) {
                    outStatii[i] = sta<0 ? sta : inStatii[i];
                    if (abortLoop) outStatii[i] = inStatii[i]<0 ? inStatii[i] : sta;
                  } else {
                    outStatii[i] = inStatii[i]<0 ? inStatii[i] : sta;
                  }
                }
                if (TiqHelper.isMissing(outStatii[i])) {
                  outValues[i] = false;
                  if (abortLoop) outValues[i] = calculate(other,array[i]);
                } else {
                  // The scalar is on the left for the boolean comparison.
                  outValues[i] = calculate(other,array[i]);
                }
                i++;
              } while (!abortLoop);
            }
            //-----------------------------------------------------------
            default : {
              // Any other input code ends in an internal error naming this method.
              Object[] substitutions = {"calculateSeries"};
              throw new InternalErrorUchkException(this, "AlgorithmConsistency", substitutions);
            }
        } //switch (inputTiqType.getCode())
        // Prepare output arrays, and create output ObservationList.
        BooleanList outList = new BooleanList(outValues);
        // The result keeps the list's calendar and index range, or its indexes and frequency when
        // it has no calendar.
        RegularCalendar calendar = inList.getCalendar();
        if (calendar != null)
          return new ObservationList(calendar,
                                     inList.getFirstIndex(),
                                     inList.getLastIndex(),
                                     outList,
                                     outStatii);
        else
          return new ObservationList(inList.getIndexes(),
                                     outList,
                                     outStatii,
                                     inList.getFrequency());
    }
    // Reached only when the result type is not BOOLEAN.
    Object[] substitutions = {"calculateSeries"};
    throw new InternalErrorUchkException(this, "AlgorithmConsistency", substitutions);
  } //protected ObservationList calculateSeries(TiqValue inValue, ObservationList inList)

/**
 * Calculates the result scalar by calling calculate() for the two input values.
 * A combined status that is missing yields false. */
  protected TiqValue calculateScalar(TiqValue inValue1, TiqValue inValue2)
    throws FunctorConsistencyChkException{

    // Same single read of the shared flag; here it steers the break statements rather than a loop.
    boolean abortLoop = AbstractFunctor.abortLoops;

    // Only these two statuses take part; there are no per-element arrays in the scalar path.
    byte sta1 = inValue1.getStatus(),
         sta2 = inValue2.getStatus();
    // Both are assigned in every handled case before the return, while the default case throws
    // instead.
    byte outStatus; boolean outValue;

    // A result type other than BOOLEAN falls through to the throw at the end of the method.
    if (resultTiqType == TiqType.BOOLEAN) {
        switch (inputTiqType.getCode())
        {
            //-----------------------------------------------------------
            case 7 :{ // String

              // other holds inValue1's value and array holds inValue2's, so the left and right
              // order of the two inputs is kept.
              String other = inValue1.getStringValue();
              String array = inValue2.getStringValue();

              // Same status rule as the series methods; for example, (2, -4) gives -4, and (0, 2)
              // gives 2.
              status: {
                if (sta1==sta2) {
                  outStatus = sta1;
                  if (!abortLoop) break status;
                }
                if (sta1 <sta2) {
                  outStatus = sta1<0 ? sta1 : sta2;
                  if (abortLoop) outStatus = sta2<0 ? sta2 : sta1;
                } else {
                  outStatus = sta2<0 ? sta2 : sta1;
                }
              }
              // A missing status sets false and leaves the switch before calculate() runs; the
              // combined status is still returned with the value.
              if (TiqHelper.isMissing(outStatus)) {
                outValue = false;
                if (!abortLoop) break;
              }
              // For a non-missing status, the comparison result is kept and the following break
              // leaves the switch.
              outValue = calculate(other, array);
              if (!abortLoop) break;
            }
            //-----------------------------------------------------------
            case 6 :{ // double

              // Code 6 reads both scalars as doubles.
              double other = inValue1.getDoubleValue();
              double array = inValue2.getDoubleValue();

              status: {
                if (sta1==sta2) {
                  outStatus = sta1;
                  if (!abortLoop) break status;
                }
                if (sta1 <sta2) {
                  outStatus = sta1<0 ? sta1 : sta2;
                  if (abortLoop) outStatus = sta2<0 ? sta2 : sta1;
                } else {
                  outStatus = sta2<0 ? sta2 : sta1;
                }
              }
              // A missing status gives false without calling the double overload.
              if (TiqHelper.isMissing(outStatus)) {
                outValue = false;
                if (!abortLoop) break;
              }
              outValue = calculate(other, array);
              if (!abortLoop) break;
            }
            //-----------------------------------------------------------
            case 5 :{ // float

              // Code 5 reads both scalars as floats.
              float other = inValue1.getFloatValue();
              float array = inValue2.getFloatValue();

              status: {
                if (sta1==sta2) {
                  outStatus = sta1;
                  if (!abortLoop) break status;
                }
                if (sta1 <sta2) {
                  outStatus = sta1<0 ? sta1 : sta2;
                  if (abortLoop) outStatus = sta2<0 ? sta2 : sta1;
                } else {
                  outStatus = sta2<0 ? sta2 : sta1;
                }
              }
              // A missing status gives false without calling the float overload.
              if (TiqHelper.isMissing(outStatus)) {
                outValue = false;
                if (!abortLoop) break;
              }
              outValue = calculate(other, array);
              if (!abortLoop) break;
            }
            //-----------------------------------------------------------
            case 4 :
            case 9 :{ // long and date

              // Codes 4 and 9 read both scalars as longs.
              long other = inValue1.getLongValue();
              long array = inValue2.getLongValue();

              status: {
                if (sta1==sta2) {
                  outStatus = sta1;
                  if (!abortLoop) break status;
                }
                if (sta1 <sta2) {
                  outStatus = sta1<0 ? sta1 : sta2;
                  if (abortLoop) outStatus = sta2<0 ? sta2 : sta1;
                } else {
                  outStatus = sta2<0 ? sta2 : sta1;
                }
              }
              // A missing status gives false without calling the long overload.
              if (TiqHelper.isMissing(outStatus)) {
                outValue = false;
                if (!abortLoop) break;
              }
              outValue = calculate(other, array);
              if (!abortLoop) break;
            }
            //-----------------------------------------------------------
            case 3 :{ // int

              // Code 3 reads both scalars as ints.
              int other = inValue1.getIntValue();
              int array = inValue2.getIntValue();

              status: {
                if (sta1==sta2) {
                  outStatus = sta1;
                  if (!abortLoop) break status;
                }
                if (sta1 <sta2) {
                  outStatus = sta1<0 ? sta1 : sta2;
                  if (abortLoop) outStatus = sta2<0 ? sta2 : sta1;
                } else {
                  outStatus = sta2<0 ? sta2 : sta1;
                }
              }
              // A missing status gives false without calling the int overload.
              if (TiqHelper.isMissing(outStatus)) {
                outValue = false;
                if (!abortLoop) break;
              }
              outValue = calculate(other, array);
              if (!abortLoop) break;
            }
            //-----------------------------------------------------------
            case 8 :{ // boolean

              // Code 8 reads both scalars as booleans.
              boolean other = inValue1.getBooleanValue();
              boolean array = inValue2.getBooleanValue();

              status: {
                if (sta1==sta2) {
                  outStatus = sta1;
                  if (!abortLoop) break status;
                }
                if (sta1 <sta2) {
                  outStatus = sta1<0 ? sta1 : sta2;
                  if (abortLoop) outStatus = sta2<0 ? sta2 : sta1;
                } else {
                  outStatus = sta2<0 ? sta2 : sta1;
                }
              }
              // This branch tests the opposite condition first but reaches the same outcomes:
              // calculate() for a non-missing status, and false otherwise.
              if (!TiqHelper.isMissing(outStatus)) {
                outValue = calculate(other, array);
                if (!abortLoop) break;
              }
              outValue = false;
              if (!abortLoop) break;
            }
            //-----------------------------------------------------------
            default : {
              // Any other input code ends in an internal error naming this method.
              Object[] substitutions = {"calculateScalar"};
              throw new InternalErrorUchkException(this, "AlgorithmConsistency", substitutions);
            }
        } //switch (inputTiqType.getCode())
        // The boolean is returned with the combined status, so a false caused by a missing input
        // can be told apart from a computed false by checking that status.
        return new TiqValue(new Boolean(outValue), outStatus);
    }
    // Reached only when the result type is not BOOLEAN.
    Object[] substitutions = {"calculateScalar"};
    throw new InternalErrorUchkException(this, "AlgorithmConsistency", substitutions);
  } //protected TiqValue calculateScalar(TiqValue inValue1, TiqValue inValue2)


  /**
   * Answers false for every compare functor built on this class unless a subclass overrides it.
   */
  protected boolean supportsIgnore() {
    return false;
  }

// ----------------------------------------------------------------------
//  Comparisons; each default reports an internal error and is meant to be
//  overridden for the supported types.
// ----------------------------------------------------------------------

  protected boolean calculate(String value1, String value2)
    throws FunctorConsistencyChkException {
    // Reached from the code 7 branches when a subclass leaves the String overload alone; the
    // substitution names the overload in the error.
    Object[] substitutions = {"calculate(String, String)"};
    throw new InternalErrorUchkException(this, "AlgorithmConsistency", substitutions);
  }

  protected boolean calculate(double value1, double value2)
    throws FunctorConsistencyChkException{
    // Reached from the code 6 branches when the double overload is not overridden.
    Object[] substitutions = {"calculate(double, double)"};
    throw new InternalErrorUchkException(this, "AlgorithmConsistency", substitutions);
  }

  protected boolean calculate(float value1, float value2)
    throws FunctorConsistencyChkException{
    // Reached from the code 5 branches when the float overload is not overridden.
    Object[] substitutions = {"calculate(float, float)"};
    throw new InternalErrorUchkException(this, "AlgorithmConsistency", substitutions);
  }

  protected boolean calculate(long value1, long value2)
    throws FunctorConsistencyChkException{
    // Reached from the code 4 and 9 branches alike when the long overload is not overridden.
    Object[] substitutions = {"calculate(long, long)"};
    throw new InternalErrorUchkException(this, "AlgorithmConsistency", substitutions);
  }

  protected boolean calculate(int value1, int value2)
    throws FunctorConsistencyChkException{
    // Reached from the code 3 branches when the int overload is not overridden.
    Object[] substitutions = {"calculate(int, int)"};
    throw new InternalErrorUchkException(this, "AlgorithmConsistency", substitutions);
  }

  protected boolean calculate(boolean value1, boolean value2)
    throws FunctorConsistencyChkException{
    // Reached from the code 8 branches when the boolean overload is not overridden.
    Object[] substitutions = {"calculate(boolean, boolean)"};
    throw new InternalErrorUchkException(this, "AlgorithmConsistency", substitutions);
  }
  /**
   * Fixed serialization version, so serialized instances of subclasses keep matching this class
   * layout for as long as the number stays unchanged.
   */
  static final long serialVersionUID = 2L;
} // AbstractBinaryElementCompareFunctor
