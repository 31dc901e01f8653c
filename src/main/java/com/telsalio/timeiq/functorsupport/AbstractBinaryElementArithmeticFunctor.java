/*
 * Combines two operands element by element, each a series (ObservationList) or a single TiqValue,
 * into values of the type chosen by the inherited resultTiqType code: 3 int, 4 long, 5 float, 6
 * double, 7 string. For each entry, the status bytes choose the path. Both present calls the typed
 * calculate overload and keeps the larger status. Both missing, or one missing while ignoreMissing
 * is false, gives a placeholder and the smaller status. Otherwise calculate gets the present value
 * plus a substitute and keeps that side's status. Subclasses override the calculate overloads they
 * need and getActualValueForMissing, which checkInfoConsistent stores in missingValue.
 */
package com.telsalio.timeiq.functorsupport;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.data.ArrayAdapter;
import com.telsalio.timeiq.data.DoubleList;
import com.telsalio.timeiq.data.FloatList;
import com.telsalio.timeiq.data.IntList;
import com.telsalio.timeiq.data.LongList;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.data.StringList;
import com.telsalio.timeiq.data.TiqValue;
import com.telsalio.timeiq.dates.RegularCalendar;

import java.io.Serializable;

/**
 * Abstract because getActualValueForMissing has no body. The five calculate overloads do have
 * bodies, but each one only throws, so a concrete subclass must override every overload that
 * matches a result type it is used with. Otherwise the first non-empty computation of that type
 * throws InternalErrorUchkException. The fields leftStatus, rightStatus and resultStatus carry
 * per-entry state between the loops and calculate, so two computations running at once on one
 * instance would share them.
 */
public abstract class AbstractBinaryElementArithmeticFunctor 
    extends AbstractBinaryElementFunctor implements Serializable, Cloneable {

    /** value substituted for a missing operand */
    private int missingValue = -1;

    /** auxiliary properties for transient results */
    private transient byte leftStatus = 0;         //!<< helper variable
    /**
     * Holds the right status of the entry in progress. The series-series and left-scalar versions
     * set it per element; the right-scalar version sets it once from the scalar. leftStatus above
     * is its counterpart, set per element by the series-series and right-scalar versions. Being
     * transient, both come back as 0 after deserialization.
     */
    private transient byte rightStatus = 0;        //!<< helper variable
    /**
     * Protected so subclasses can read it. Every branch that calls calculate assigns it first and
     * copies it into the result afterwards, so an override that changes it changes the stored
     * status. calculateScalar builds its returned TiqValue from this field, which then keeps that
     * call's status.
     */
    protected transient byte resultStatus = 0;     //!<< helper variable

    /**
     * Leaves the operands to the superclass defaults; missingValue stays -1 until
     * checkInfoConsistent runs.
     */
    public AbstractBinaryElementArithmeticFunctor() {
        super();
    }

    /**
     * Hands both operand views to the superclass; this class keeps no reference to them itself.
     */
    public AbstractBinaryElementArithmeticFunctor(TiqView left, TiqView right) {
        super(left, right);
    }

    /**
     * Combines two series entry by entry. n is taken from left's status array, and right's
     * statuses and values are indexed by the same i, so right must hold at least n entries or an
     * ArrayIndexOutOfBoundsException follows. The result uses left's index range, and left's
     * calendar with a fallback to right's. With n == 0 no calculate call happens, so an overload
     * that was not overridden does not throw for empty input.
     */
    protected ObservationList calculateSeries(ObservationList left, ObservationList right) throws FunctorConsistencyChkException {
        byte[] leftStatusVec = left.getStatuses(); 
        byte[] rightStatusVec = right.getStatuses(); 
        final int n = leftStatusVec.length;
        // Left's calendar is preferred; the fallback to right's comes after the switch.
        RegularCalendar calendar = left.getCalendar();
        // Not a copy: resultStatusVec is the same array object that getStatuses returned for left,
        // and results overwrite it in place. Each entry still sees its own input status, because
        // every iteration reads leftStatusVec[i] into leftStatus before writing resultStatusVec[i]
        // and touches no other index.
        byte resultStatusVec[] = leftStatusVec;

        // Set by whichever case completes; the default branch throws, so it is non-null at the
        // return below.
        ArrayAdapter adapterRes = null;

        // with abortLoops set, each section handles one element and falls through to the next
        switch(resultTiqType.getCode()) {
            // Strings use "" both as the placeholder and as the substitute for an absent operand;
            // missingValue is not read in this case.
            case 7 : { // string
                String[] resValue = new String[n];
                // The result type, not each operand's own stored type, decides which array
                // accessor is called on both sides.
                String[] leftValue = left.getValues().getStringArray();
                String[] rightValue = right.getValues().getStringArray();
        
                for( int i = 0; i < n; i ++ ) {
                    leftStatus = leftStatusVec[i];
                    rightStatus = rightStatusVec[i];
                    // Both present: the status becomes the larger byte (1 and 3 give 3). It is
                    // assigned before calculate so an override can read or alter it.
                    if( (TiqHelper.isMissing(leftStatus) || TiqHelper.isMissing(rightStatus)) == false ) {
                        resultStatus = (byte)Math.max(leftStatus, rightStatus);
                        resValue[i] = calculate(leftValue[i], rightValue[i]);
                        resultStatusVec[i] = resultStatus;
                        // With abortLoops false, each branch ends the entry with continue. With it
                        // true, none does, so the entry runs through every later branch whose
                        // condition holds and the last write wins.
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    // Both missing: the value is the placeholder and the status is the smaller
                    // byte, so statuses 4 and 2 give 2.
                    if( (TiqHelper.isMissing(leftStatus) && TiqHelper.isMissing(rightStatus)) == true ) {
                        // only if both are missing
                        resValue[i] = "";
                        resultStatusVec[i] = (byte)Math.min(leftStatus, rightStatus);
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    // With abortLoops false this is reached only when exactly one side is missing.
                    // ignoreMissing false keeps the entry as a placeholder with the smaller of the
                    // two status bytes.
                    if( ignoreMissing == false ) {
                        // takeMissing
                        resValue[i] = "";
                        resultStatusVec[i] = (byte)Math.min(leftStatus, rightStatus);
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    // shift to missing value
                    if( TiqHelper.isMissing(leftStatus) == true ) {
                        // ignoreMissing is true and left alone is missing: calculate gets "" for
                        // left and right's real string, and right's status is kept.
                        resultStatus = rightStatus;
                        resValue[i] = calculate("", rightValue[i]);
                        resultStatusVec[i] = resultStatus;
                        // With abortLoops true, the block also computes left's string against ""
                        // with left's status, overwriting what was just stored.
                        if( abortLoops == true ) {
                            resultStatus = leftStatus;
                            resValue[i] = calculate(leftValue[i], "");
                            resultStatusVec[i] = resultStatus;
                        }
                    }
                    else {
                        // Right alone is missing: left's string meets "" and left's status is
                        // kept.
                        resultStatus = leftStatus;
                        resValue[i] = calculate(leftValue[i], "");
                        resultStatusVec[i] = resultStatus;
                    }
                    // With abortLoops true the loop stops after element 0, so entries 1 to n-1
                    // stay null in resValue and keep left's original status bytes.
                    if( abortLoops == true ) {
                        break;
                    }
                } //!< for all
                adapterRes = new StringList(resValue); 
                // With abortLoops false the switch ends here; otherwise control falls into the
                // double case below.
                if( abortLoops == false ) {
                    break;
                }
            } //!< string
            // Doubles use Double.NaN as the placeholder. missingValue, an int, widens to double as
            // the substitute, so the initial -1 arrives as -1.0.
            case 6 : { // double
                double[] resValue = new double[n];
                double[] leftValue = left.getValues().getDoubleArray();
                double[] rightValue = right.getValues().getDoubleArray();
        
                for( int i = 0; i < n; i ++ ) {
                    leftStatus = leftStatusVec[i];
                    rightStatus = rightStatusVec[i];
                    // Same ladder as the string case; only the placeholder and the substitute
                    // differ.
                    if( (TiqHelper.isMissing(leftStatus) || TiqHelper.isMissing(rightStatus)) == false ) {
                        resultStatus = (byte)Math.max(leftStatus, rightStatus);
                        // A NaN among present operands is not treated as missing; only the status
                        // bytes decide the branch.
                        resValue[i] = calculate(leftValue[i], rightValue[i]);
                        resultStatusVec[i] = resultStatus;
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    // Both missing: NaN and the smaller status byte.
                    if( (TiqHelper.isMissing(leftStatus) && TiqHelper.isMissing(rightStatus)) == true ) {
                        // only if both are missing
                        resValue[i] = Double.NaN;
                        resultStatusVec[i] = (byte)Math.min(leftStatus, rightStatus);
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    // One side missing with ignoreMissing false: NaN again, so a single missing
                    // operand makes the whole entry NaN.
                    if( ignoreMissing == false ) {
                        // takeMissing
                        resValue[i] = Double.NaN;
                        resultStatusVec[i] = (byte)Math.min(leftStatus, rightStatus);
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    // shift to missing value
                    if( TiqHelper.isMissing(leftStatus) == true ) {
                        resultStatus = rightStatus;
                        // Left missing: the int missingValue widens to double here. With
                        // getActualValueForMissing returning 0 and an adding override, right 4.5
                        // gives 4.5.
                        resValue[i] = calculate(missingValue, rightValue[i]);
                        resultStatusVec[i] = resultStatus;
                        // With abortLoops true, this also computes left's raw double against the
                        // substitute, and that result and left's status are what remain.
                        if( abortLoops == true ) {
                            resultStatus = leftStatus;
                            resValue[i] = calculate(leftValue[i], missingValue);
                            resultStatusVec[i] = resultStatus;
                        }
                    }
                    else {
                        resultStatus = leftStatus;
                        // Right missing: left's value is paired with missingValue, so 7.0 and the
                        // default -1 give calculate(7.0, -1.0).
                        resValue[i] = calculate(leftValue[i], missingValue);
                        resultStatusVec[i] = resultStatus;
                    }
                    // Stops after element 0 under abortLoops; the remaining doubles stay 0.0, the
                    // array default.
                    if( abortLoops == true ) {
                        break;
                    }
                } //!< for all
                adapterRes = new DoubleList(resValue); 
                // Ends the switch unless abortLoops sends control on to the float case.
                if( abortLoops == false ) {
                    break;
                }
            } //!< double
            // Floats use Float.NaN as the placeholder. missingValue widens from int to float,
            // which is exact only up to 2^24 in magnitude, so 16777217 would arrive as
            // 16777216.0f.
            case 5 : { // float
                float[] resValue = new float[n];
                float[] leftValue = left.getValues().getFloatArray();
                float[] rightValue = right.getValues().getFloatArray();
        
                for( int i = 0; i < n; i ++ ) {
                    leftStatus = leftStatusVec[i];
                    rightStatus = rightStatusVec[i];
                    if( (TiqHelper.isMissing(leftStatus) || TiqHelper.isMissing(rightStatus)) == false ) {
                        resultStatus = (byte)Math.max(leftStatus, rightStatus);
                        // Two float arguments select the float overload, not the double one, so a
                        // subclass that overrides only calculate(double, double) still throws
                        // here.
                        resValue[i] = calculate(leftValue[i], rightValue[i]);
                        resultStatusVec[i] = resultStatus;
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    if( (TiqHelper.isMissing(leftStatus) && TiqHelper.isMissing(rightStatus)) == true ) {
                        // only if both are missing
                        resValue[i] = Float.NaN;
                        // Both missing: Float.NaN and the smaller status.
                        resultStatusVec[i] = (byte)Math.min(leftStatus, rightStatus);
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    // ignoreMissing false: Float.NaN even though one operand is present.
                    if( ignoreMissing == false ) {
                        // takeMissing
                        resValue[i] = Float.NaN;
                        resultStatusVec[i] = (byte)Math.min(leftStatus, rightStatus);
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    // shift to missing value
                    if( TiqHelper.isMissing(leftStatus) == true ) {
                        resultStatus = rightStatus;
                        // missingValue is an int passed alongside a float, so Java picks
                        // calculate(float, float) and widens the substitute.
                        resValue[i] = calculate(missingValue, rightValue[i]);
                        resultStatusVec[i] = resultStatus;
                        // abortLoops true: left's raw float against the substitute overwrites the
                        // value and status just stored.
                        if( abortLoops == true ) {
                            resultStatus = leftStatus;
                            resValue[i] = calculate(leftValue[i], missingValue);
                            resultStatusVec[i] = resultStatus;
                        }
                    }
                    else {
                        resultStatus = leftStatus;
                        // Right missing: left's float and the widened substitute, keeping left's
                        // status.
                        resValue[i] = calculate(leftValue[i], missingValue);
                        resultStatusVec[i] = resultStatus;
                    }
                    if( abortLoops == true ) {
                        break;
                    }
                } //!< for all
                adapterRes = new FloatList(resValue); 
                // Falls into the long case only when abortLoops is true.
                if( abortLoops == false ) {
                    break;
                }
            } //!< float
            // Longs use 0 as the placeholder, the same value a real computation could produce, so
            // only the status array tells such entries apart.
            case 4 : { // long
                long[] resValue = new long[n];
                long[] leftValue = left.getValues().getLongArray();
                long[] rightValue = right.getValues().getLongArray();
        
                for( int i = 0; i < n; i ++ ) {
                    leftStatus = leftStatusVec[i];
                    rightStatus = rightStatusVec[i];
                    if( (TiqHelper.isMissing(leftStatus) || TiqHelper.isMissing(rightStatus)) == false ) {
                        resultStatus = (byte)Math.max(leftStatus, rightStatus);
                        // Two long arguments select calculate(long, long), even if a subclass
                        // overrides only the double overload.
                        resValue[i] = calculate(leftValue[i], rightValue[i]);
                        resultStatusVec[i] = resultStatus;
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    if( (TiqHelper.isMissing(leftStatus) && TiqHelper.isMissing(rightStatus)) == true ) {
                        // only if both are missing
                        resValue[i] = 0;
                        // Both missing: 0 and the smaller status byte.
                        resultStatusVec[i] = (byte)Math.min(leftStatus, rightStatus);
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    if( ignoreMissing == false ) {
                        // takeMissing
                        resValue[i] = 0;
                        // ignoreMissing false: 0 with the smaller status, matching the
                        // both-missing case.
                        resultStatusVec[i] = (byte)Math.min(leftStatus, rightStatus);
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    // shift to missing value
                    if( TiqHelper.isMissing(leftStatus) == true ) {
                        resultStatus = rightStatus;
                        // The int missingValue widens to long, so -1 arrives as -1L and
                        // calculate(long, long) is chosen.
                        resValue[i] = calculate(missingValue, rightValue[i]);
                        resultStatusVec[i] = resultStatus;
                        // abortLoops true: left's raw long against the substitute replaces the
                        // result just written.
                        if( abortLoops == true ) {
                            resultStatus = leftStatus;
                            resValue[i] = calculate(leftValue[i], missingValue);
                            resultStatusVec[i] = resultStatus;
                        }
                    }
                    else {
                        resultStatus = leftStatus;
                        // Right missing: left's long is paired with the widened substitute and
                        // left's status is kept.
                        resValue[i] = calculate(leftValue[i], missingValue);
                        resultStatusVec[i] = resultStatus;
                    }
                    // Under abortLoops only element 0 is written; the rest stay 0.
                    if( abortLoops == true ) {
                        break;
                    }
                } //!< for all
                adapterRes = new LongList(resValue); 
                // Falls into the int case only when abortLoops is true.
                if( abortLoops == false ) {
                    break;
                }
            } //!< long
            // Ints use 0 as the placeholder and pass missingValue with no conversion. Any overflow
            // in the arithmetic is left to the int overload of calculate.
            case 3 : { // int
                int[] resValue = new int[n];
                int[] leftValue = left.getValues().getIntArray();
                int[] rightValue = right.getValues().getIntArray();
        
                for( int i = 0; i < n; i ++ ) {
                    leftStatus = leftStatusVec[i];
                    rightStatus = rightStatusVec[i];
                    if( (TiqHelper.isMissing(leftStatus) || TiqHelper.isMissing(rightStatus)) == false ) {
                        resultStatus = (byte)Math.max(leftStatus, rightStatus);
                        // Two int arguments pick calculate(int, int), the most specific overload.
                        resValue[i] = calculate(leftValue[i], rightValue[i]);
                        resultStatusVec[i] = resultStatus;
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    if( (TiqHelper.isMissing(leftStatus) && TiqHelper.isMissing(rightStatus)) == true ) {
                        // only if both are missing
                        resValue[i] = 0;
                        // Both missing: 0 and the smaller status.
                        resultStatusVec[i] = (byte)Math.min(leftStatus, rightStatus);
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    if( ignoreMissing == false ) {
                        // takeMissing
                        resValue[i] = 0;
                        // ignoreMissing false: 0 with the smaller status, even though one operand
                        // holds a value.
                        resultStatusVec[i] = (byte)Math.min(leftStatus, rightStatus);
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    // shift to missing value
                    if( TiqHelper.isMissing(leftStatus) == true ) {
                        resultStatus = rightStatus;
                        // Left missing: missingValue goes in unchanged, so the default -1 with
                        // right 10 gives calculate(-1, 10).
                        resValue[i] = calculate(missingValue, rightValue[i]);
                        resultStatusVec[i] = resultStatus;
                        // abortLoops true: left's raw int against missingValue overwrites the
                        // entry.
                        if( abortLoops == true ) {
                            resultStatus = leftStatus;
                            resValue[i] = calculate(leftValue[i], missingValue);
                            resultStatusVec[i] = resultStatus;
                        }
                    }
                    else {
                        resultStatus = leftStatus;
                        // Right missing: calculate(left, missingValue) with left's status.
                        resValue[i] = calculate(leftValue[i], missingValue);
                        resultStatusVec[i] = resultStatus;
                    }
                    // Only element 0 is processed when abortLoops is true.
                    if( abortLoops == true ) {
                        break;
                    }
                } //!< for all
                adapterRes = new IntList(resValue); 
                if( abortLoops == false ) {
                    break;
                }
            } //!< int
            // A result type code outside 3 to 7 lands here and no result list is built.
            default:
            {
                // Passes the method name as the single exception argument.
                Object[] args = {"calculateSeries"};
                throw new InternalErrorUchkException(this, "AlgorithmConsistency", args);
            }
        } //!< resultType

        // If left has no calendar, right's is used, while the first and last index still come from
        // left.
        if( calendar == null ) {
            calendar = right.getCalendar();
        }
        // With no calendar on either side, the result is undated and built from left.getIndexes()
        // and left.getFrequency().
        if( calendar != null ) {
            return(new ObservationList(calendar, 
                                       left.getFirstIndex(), 
                                       left.getLastIndex(), 
                                       adapterRes, 
                                       resultStatusVec));
        }
        else {
            //!< undated
            return(new ObservationList(left.getIndexes(), 
                                       adapterRes, 
                                       resultStatusVec, 
                                       left.getFrequency()));
        }
    }

    /** 
     * for scalars right
     */
    protected ObservationList calculateSeries(ObservationList left, TiqValue rightScalar) throws FunctorConsistencyChkException {
        // Combines each entry of left with one scalar. The scalar's status is fixed for the whole
        // call, so when it is missing every present entry takes the same branch. Length, index
        // range, status array and calendar come from left only; there is no calendar fallback to
        // the scalar.
        byte[] leftStatusVec = left.getStatuses(); 
        final int n = leftStatusVec.length;
        // Aliases left's status array, as the series-series version does; leftStatusVec[i] is read
        // before it is overwritten.
        byte resultStatusVec[] = leftStatusVec;
        RegularCalendar calendar = left.getCalendar();

        ArrayAdapter adapterRes = null;

        // Read once before the switch; the field keeps the scalar's status after the call returns.
        rightStatus = rightScalar.getStatus();
        // with abortLoops set, each section handles one element and falls through to the next
        switch(resultTiqType.getCode()) {
            case 7 : { // string
                String[] resValue = new String[n];
                String[] leftValue = left.getValues().getStringArray();
                // The scalar's string is read only when its status is not missing, and "" is used
                // otherwise. Unlike the numeric cases, abortLoops leaves it unchanged.
                String rightValue = TiqHelper.isMissing(rightStatus) ? "" : rightScalar.getStringValue();
        
                for( int i = 0; i < n; i ++ ) {
                    leftStatus = leftStatusVec[i];
                    // With a present scalar, a present entry gets calculate(entry, scalar) and the
                    // larger status.
                    if( (TiqHelper.isMissing(leftStatus) || TiqHelper.isMissing(rightStatus)) == false ) {
                        resultStatus = (byte)Math.max(leftStatus, rightStatus);
                        resValue[i] = calculate(leftValue[i], rightValue);
                        resultStatusVec[i] = resultStatus;
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    // Both missing happens for missing entries when the scalar is missing too.
                    if( (TiqHelper.isMissing(leftStatus) && TiqHelper.isMissing(rightStatus)) == true ) {
                        // only if both are missing
                        resValue[i] = "";
                        resultStatusVec[i] = (byte)Math.min(leftStatus, rightStatus);
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    // When the scalar is missing and ignoreMissing is false, every entry ends as
                    // "".
                    if( ignoreMissing == false ) {
                        // takeMissing
                        resValue[i] = "";
                        resultStatusVec[i] = (byte)Math.min(leftStatus, rightStatus);
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    // shift to missing value
                    if( TiqHelper.isMissing(leftStatus) == true ) {
                        resultStatus = rightStatus;
                        // Entry missing, scalar present: calculate("", scalar) with the scalar's
                        // status.
                        resValue[i] = calculate("", rightValue);
                        resultStatusVec[i] = resultStatus;
                        if( abortLoops == true ) {
                            resultStatus = leftStatus;
                            resValue[i] = calculate(leftValue[i], "");
                            resultStatusVec[i] = resultStatus;
                        }
                    }
                    else {
                        resultStatus = leftStatus;
                        // Scalar missing, entry present: the entry meets "" and keeps its own
                        // status.
                        resValue[i] = calculate(leftValue[i], "");
                        resultStatusVec[i] = resultStatus;
                    }
                    // abortLoops true stops the loop after element 0.
                    if( abortLoops == true ) {
                        break;
                    }
                } //!< for all
                adapterRes = new StringList(resValue); 
                // Falls into the double case only when abortLoops is true.
                if( abortLoops == false ) {
                    break;
                }
            } //!< string
            case 6 : { // double
                double[] resValue = new double[n];
                double[] leftValue = left.getValues().getDoubleArray();
                // A missing scalar is replaced by missingValue widened to double, so
                // getDoubleValue is called only for a present scalar.
                double rightValue = TiqHelper.isMissing(rightStatus) ? missingValue : rightScalar.getDoubleValue();
                // With abortLoops true, the substitute replaces even a present scalar, so element
                // 0 is computed against missingValue in every branch.
                if( abortLoops == true ) {
                    rightValue = missingValue;
                }
        
                for( int i = 0; i < n; i ++ ) {
                    leftStatus = leftStatusVec[i];
                    // If the scalar is missing, no entry passes this test; present entries then
                    // fall through to the ignoreMissing check.
                    if( (TiqHelper.isMissing(leftStatus) || TiqHelper.isMissing(rightStatus)) == false ) {
                        resultStatus = (byte)Math.max(leftStatus, rightStatus);
                        resValue[i] = calculate(leftValue[i], rightValue);
                        resultStatusVec[i] = resultStatus;
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    // Both missing: NaN and the smaller status.
                    if( (TiqHelper.isMissing(leftStatus) && TiqHelper.isMissing(rightStatus)) == true ) {
                        // only if both are missing
                        resValue[i] = Double.NaN;
                        resultStatusVec[i] = (byte)Math.min(leftStatus, rightStatus);
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    // With the scalar missing and ignoreMissing false, every entry ends as NaN.
                    if( ignoreMissing == false ) {
                        // takeMissing
                        resValue[i] = Double.NaN;
                        resultStatusVec[i] = (byte)Math.min(leftStatus, rightStatus);
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    // shift to missing value
                    if( TiqHelper.isMissing(leftStatus) == true ) {
                        resultStatus = rightStatus;
                        // Entry missing: missingValue meets rightValue, which is the scalar's
                        // double unless abortLoops replaced it.
                        resValue[i] = calculate(missingValue, rightValue);
                        resultStatusVec[i] = resultStatus;
                        if( abortLoops == true ) {
                            resultStatus = leftStatus;
                            resValue[i] = calculate(leftValue[i], missingValue);
                            resultStatusVec[i] = resultStatus;
                        }
                    }
                    else {
                        resultStatus = leftStatus;
                        // Scalar missing: the entry meets missingValue. With an adding override
                        // and a substitute of 0, entry 5.0 gives 5.0.
                        resValue[i] = calculate(leftValue[i], missingValue);
                        resultStatusVec[i] = resultStatus;
                    }
                    // abortLoops true stops after element 0; later entries stay 0.0.
                    if( abortLoops == true ) {
                        break;
                    }
                } //!< for all
                adapterRes = new DoubleList(resValue); 
                // Falls into the float case only when abortLoops is true.
                if( abortLoops == false ) {
                    break;
                }
            } //!< double
            case 5 : { // float
                float[] resValue = new float[n];
                float[] leftValue = left.getValues().getFloatArray();
                // A missing scalar becomes missingValue widened to float; getFloatValue is read
                // only for a present scalar.
                float rightValue = TiqHelper.isMissing(rightStatus) ? missingValue : rightScalar.getFloatValue();
                // abortLoops true swaps in the substitute regardless of the scalar's status.
                if( abortLoops == true ) {
                    rightValue = missingValue;
                }
        
                for( int i = 0; i < n; i ++ ) {
                    leftStatus = leftStatusVec[i];
                    // A float entry and a float scalar select calculate(float, float).
                    if( (TiqHelper.isMissing(leftStatus) || TiqHelper.isMissing(rightStatus)) == false ) {
                        resultStatus = (byte)Math.max(leftStatus, rightStatus);
                        resValue[i] = calculate(leftValue[i], rightValue);
                        resultStatusVec[i] = resultStatus;
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    // Both missing: Float.NaN and the smaller status.
                    if( (TiqHelper.isMissing(leftStatus) && TiqHelper.isMissing(rightStatus)) == true ) {
                        // only if both are missing
                        resValue[i] = Float.NaN;
                        resultStatusVec[i] = (byte)Math.min(leftStatus, rightStatus);
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    // ignoreMissing false: Float.NaN whenever one side is missing.
                    if( ignoreMissing == false ) {
                        // takeMissing
                        resValue[i] = Float.NaN;
                        resultStatusVec[i] = (byte)Math.min(leftStatus, rightStatus);
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    // shift to missing value
                    if( TiqHelper.isMissing(leftStatus) == true ) {
                        resultStatus = rightStatus;
                        // Entry missing: the widened substitute goes on the left and the scalar on
                        // the right, and the scalar's status is kept.
                        resValue[i] = calculate(missingValue, rightValue);
                        resultStatusVec[i] = resultStatus;
                        // abortLoops true: the entry's raw float against the substitute replaces
                        // that result.
                        if( abortLoops == true ) {
                            resultStatus = leftStatus;
                            resValue[i] = calculate(leftValue[i], missingValue);
                            resultStatusVec[i] = resultStatus;
                        }
                    }
                    else {
                        resultStatus = leftStatus;
                        // Scalar missing: the entry against the substitute, with the entry's
                        // status kept.
                        resValue[i] = calculate(leftValue[i], missingValue);
                        resultStatusVec[i] = resultStatus;
                    }
                    if( abortLoops == true ) {
                        break;
                    }
                } //!< for all
                adapterRes = new FloatList(resValue); 
                // Falls into the long case only when abortLoops is true.
                if( abortLoops == false ) {
                    break;
                }
            } //!< float
            case 4 : { // long
                long[] resValue = new long[n];
                long[] leftValue = left.getValues().getLongArray();
                // A missing scalar becomes missingValue widened to long, so -1 becomes -1L.
                long rightValue = TiqHelper.isMissing(rightStatus) ? missingValue : rightScalar.getLongValue();
                // abortLoops true replaces the scalar by the substitute even when the scalar is
                // present.
                if( abortLoops == true ) {
                    rightValue = missingValue;
                }
        
                for( int i = 0; i < n; i ++ ) {
                    leftStatus = leftStatusVec[i];
                    // A long entry and a long scalar select calculate(long, long).
                    if( (TiqHelper.isMissing(leftStatus) || TiqHelper.isMissing(rightStatus)) == false ) {
                        resultStatus = (byte)Math.max(leftStatus, rightStatus);
                        resValue[i] = calculate(leftValue[i], rightValue);
                        resultStatusVec[i] = resultStatus;
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    // Both missing: 0 and the smaller status.
                    if( (TiqHelper.isMissing(leftStatus) && TiqHelper.isMissing(rightStatus)) == true ) {
                        // only if both are missing
                        resValue[i] = 0;
                        resultStatusVec[i] = (byte)Math.min(leftStatus, rightStatus);
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    // ignoreMissing false: 0 for every entry with one missing side.
                    if( ignoreMissing == false ) {
                        // takeMissing
                        resValue[i] = 0;
                        resultStatusVec[i] = (byte)Math.min(leftStatus, rightStatus);
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    // shift to missing value
                    if( TiqHelper.isMissing(leftStatus) == true ) {
                        resultStatus = rightStatus;
                        // Entry missing: the substitute against the scalar, with the scalar's
                        // status kept.
                        resValue[i] = calculate(missingValue, rightValue);
                        resultStatusVec[i] = resultStatus;
                        if( abortLoops == true ) {
                            resultStatus = leftStatus;
                            resValue[i] = calculate(leftValue[i], missingValue);
                            resultStatusVec[i] = resultStatus;
                        }
                    }
                    else {
                        resultStatus = leftStatus;
                        // Scalar missing: the entry against the substitute, with the entry's
                        // status kept.
                        resValue[i] = calculate(leftValue[i], missingValue);
                        resultStatusVec[i] = resultStatus;
                    }
                    if( abortLoops == true ) {
                        break;
                    }
                } //!< for all
                adapterRes = new LongList(resValue); 
                // Falls into the int case only under abortLoops.
                if( abortLoops == false ) {
                    break;
                }
            } //!< long
            case 3 : { // int
                int[] resValue = new int[n];
                int[] leftValue = left.getValues().getIntArray();
                // A missing scalar becomes missingValue as is; getIntValue is called only for a
                // present scalar.
                int rightValue = TiqHelper.isMissing(rightStatus) ? missingValue : rightScalar.getIntValue();
                // abortLoops true uses the substitute in place of the scalar.
                if( abortLoops == true ) {
                    rightValue = missingValue;
                }
        
                for( int i = 0; i < n; i ++ ) {
                    leftStatus = leftStatusVec[i];
                    // An int entry and an int scalar select calculate(int, int).
                    if( (TiqHelper.isMissing(leftStatus) || TiqHelper.isMissing(rightStatus)) == false ) {
                        resultStatus = (byte)Math.max(leftStatus, rightStatus);
                        resValue[i] = calculate(leftValue[i], rightValue);
                        resultStatusVec[i] = resultStatus;
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    // Both missing: 0 and the smaller status.
                    if( (TiqHelper.isMissing(leftStatus) && TiqHelper.isMissing(rightStatus)) == true ) {
                        // only if both are missing
                        resValue[i] = 0;
                        resultStatusVec[i] = (byte)Math.min(leftStatus, rightStatus);
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    // With the scalar missing and ignoreMissing false, every entry becomes 0.
                    if( ignoreMissing == false ) {
                        // takeMissing
                        resValue[i] = 0;
                        resultStatusVec[i] = (byte)Math.min(leftStatus, rightStatus);
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    // shift to missing value
                    if( TiqHelper.isMissing(leftStatus) == true ) {
                        resultStatus = rightStatus;
                        // Entry missing: missingValue against the scalar, so -1 with scalar 3
                        // gives calculate(-1, 3).
                        resValue[i] = calculate(missingValue, rightValue);
                        resultStatusVec[i] = resultStatus;
                        if( abortLoops == true ) {
                            resultStatus = leftStatus;
                            resValue[i] = calculate(leftValue[i], missingValue);
                            resultStatusVec[i] = resultStatus;
                        }
                    }
                    else {
                        resultStatus = leftStatus;
                        // Scalar missing: the entry against missingValue, with the entry's status
                        // kept.
                        resValue[i] = calculate(leftValue[i], missingValue);
                        resultStatusVec[i] = resultStatus;
                    }
                    // abortLoops true stops after element 0.
                    if( abortLoops == true ) {
                        break;
                    }
                } //!< for all
                adapterRes = new IntList(resValue); 
                if( abortLoops == false ) {
                    break;
                }
            } //!< int
            // Result type codes outside 3 to 7 land here.
            default:
            {
                Object[] args = {"calculateSeries"};
                throw new InternalErrorUchkException(this, "AlgorithmConsistency", args);
            }
        } //!< resultType

        // Unlike the series-series version, a left series without a calendar goes straight to the
        // undated form, built from left's indexes and frequency.
        if( calendar != null ) {
            return(new ObservationList(calendar, 
                                       left.getFirstIndex(), 
                                       left.getLastIndex(), 
                                       adapterRes, 
                                       resultStatusVec));
        }
        else {
            //!< undated
            return(new ObservationList(left.getIndexes(), 
                                       adapterRes, 
                                       resultStatusVec, 
                                       left.getFrequency()));
        }
    };


    /** 
     * for scalars left
     */
    protected ObservationList calculateSeries( TiqValue leftScalar, ObservationList right) throws FunctorConsistencyChkException {
        // Mirrors the right-scalar version with the sides swapped. The scalar's status goes into a
        // local that shadows the leftStatus field, so that field is not updated here, while the
        // rightStatus field changes per entry. Length, index range, calendar and the status array
        // that receives the results all come from right.
        byte leftStatus = leftScalar.getStatus();
        byte rightStatusVec[] = right.getStatuses(); 
        final int n = rightStatusVec.length;
        // Aliases right's status array; each rightStatusVec[i] is read into rightStatus before it
        // is overwritten.
        byte resultStatusVec[] = rightStatusVec;
        // No fallback: a right series without a calendar gives an undated result.
        RegularCalendar calendar = right.getCalendar();

        ArrayAdapter adapterRes = null;

        // with abortLoops set, each section handles one element and falls through to the next
        switch(resultTiqType.getCode()) {
            case 7 : { // string
                String[] resValue = new String[n];
                // The scalar's string is used only when its status is not missing, and ""
                // otherwise; abortLoops does not replace it here.
                String leftValue = TiqHelper.isMissing(leftStatus) ? "" : leftScalar.getStringValue();
                String[] rightValue = right.getValues().getStringArray();
        
                for( int i = 0; i < n; i ++ ) {
                    rightStatus = rightStatusVec[i];
                    // Present scalar and present entry: calculate(scalar, entry) and the larger
                    // status.
                    if( (TiqHelper.isMissing(leftStatus) || TiqHelper.isMissing(rightStatus)) == false ) {
                        resultStatus = (byte)Math.max(leftStatus, rightStatus);
                        resValue[i] = calculate(leftValue, rightValue[i]);
                        resultStatusVec[i] = resultStatus;
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    // Both missing: "" and the smaller status.
                    if( (TiqHelper.isMissing(leftStatus) && TiqHelper.isMissing(rightStatus)) == true ) {
                        // only if both are missing
                        resValue[i] = "";
                        resultStatusVec[i] = (byte)Math.min(leftStatus, rightStatus);
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    // A missing scalar with ignoreMissing false turns every entry into "".
                    if( ignoreMissing == false ) {
                        // takeMissing
                        resValue[i] = "";
                        resultStatusVec[i] = (byte)Math.min(leftStatus, rightStatus);
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    // shift to missing value
                    if( TiqHelper.isMissing(leftStatus) == true ) {
                        resultStatus = rightStatus;
                        // Scalar missing, entry present: "" replaces the scalar and the entry's
                        // status is kept.
                        resValue[i] = calculate("", rightValue[i]);
                        resultStatusVec[i] = resultStatus;
                        // abortLoops true: the scalar's value against "" overwrites that result
                        // and stores the scalar's status.
                        if( abortLoops == true ) {
                            resultStatus = leftStatus;
                            resValue[i] = calculate(leftValue, "");
                            resultStatusVec[i] = resultStatus;
                        }
                    }
                    else {
                        resultStatus = leftStatus;
                        // Entry missing: the scalar meets "", and the scalar's own status is
                        // stored for each such entry.
                        resValue[i] = calculate(leftValue, "");
                        resultStatusVec[i] = resultStatus;
                    }
                    // abortLoops true stops after element 0.
                    if( abortLoops == true ) {
                        break;
                    }
                } //!< for all
                adapterRes = new StringList(resValue); 
                // Falls into the double case only under abortLoops.
                if( abortLoops == false ) {
                    break;
                }
            } //!< string
            case 6 : { // double
                double[] resValue = new double[n];
                double[] rightValue = right.getValues().getDoubleArray();
                // A missing scalar becomes missingValue widened to double; getDoubleValue is read
                // only for a present scalar.
                double leftValue = TiqHelper.isMissing(leftStatus) ? missingValue : leftScalar.getDoubleValue();
                // abortLoops true replaces the scalar by the substitute regardless of its status.
                if( abortLoops == true ) {
                    leftValue = missingValue;
                }
        
                for( int i = 0; i < n; i ++ ) {
                    rightStatus = rightStatusVec[i];
                    // A present scalar and a present entry pick calculate(double, double) with the
                    // larger status.
                    if( (TiqHelper.isMissing(leftStatus) || TiqHelper.isMissing(rightStatus)) == false ) {
                        resultStatus = (byte)Math.max(leftStatus, rightStatus);
                        resValue[i] = calculate(leftValue, rightValue[i]);
                        resultStatusVec[i] = resultStatus;
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    // Both missing: NaN and the smaller status.
                    if( (TiqHelper.isMissing(leftStatus) && TiqHelper.isMissing(rightStatus)) == true ) {
                        // only if both are missing
                        resValue[i] = Double.NaN;
                        resultStatusVec[i] = (byte)Math.min(leftStatus, rightStatus);
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    // With ignoreMissing false, any entry with one missing side becomes NaN.
                    if( ignoreMissing == false ) {
                        // takeMissing
                        resValue[i] = Double.NaN;
                        resultStatusVec[i] = (byte)Math.min(leftStatus, rightStatus);
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    // shift to missing value
                    if( TiqHelper.isMissing(leftStatus) == true ) {
                        resultStatus = rightStatus;
                        // Reached only when the scalar is missing, in which case leftValue already
                        // equals the widened missingValue, so either operand gives the same call.
                        resValue[i] = calculate(missingValue, rightValue[i]);
                        resultStatusVec[i] = resultStatus;
                        // abortLoops true: the scalar value against the substitute overwrites the
                        // entry and stores the scalar's status.
                        if( abortLoops == true ) {
                            resultStatus = leftStatus;
                            resValue[i] = calculate(leftValue, missingValue);
                            resultStatusVec[i] = resultStatus;
                        }
                    }
                    else {
                        resultStatus = leftStatus;
                        // Entry missing: the scalar meets the substitute, so scalar 2.5 with the
                        // default -1 gives calculate(2.5, -1.0).
                        resValue[i] = calculate(leftValue, missingValue);
                        resultStatusVec[i] = resultStatus;
                    }
                    // abortLoops true stops after element 0.
                    if( abortLoops == true ) {
                        break;
                    }
                } //!< for all
                adapterRes = new DoubleList(resValue); 
                // Falls into the float case only under abortLoops.
                if( abortLoops == false ) {
                    break;
                }
            } //!< double
            case 5 : { // float
                float[] resValue = new float[n];
                float[] rightValue = right.getValues().getFloatArray();
                // A missing scalar becomes missingValue widened to float.
                float leftValue = TiqHelper.isMissing(leftStatus) ? missingValue : leftScalar.getFloatValue();
                // abortLoops true swaps in the substitute.
                if( abortLoops == true ) {
                    leftValue = missingValue;
                }
        
                for( int i = 0; i < n; i ++ ) {
                    rightStatus = rightStatusVec[i];
                    // Float operands select calculate(float, float).
                    if( (TiqHelper.isMissing(leftStatus) || TiqHelper.isMissing(rightStatus)) == false ) {
                        resultStatus = (byte)Math.max(leftStatus, rightStatus);
                        resValue[i] = calculate(leftValue, rightValue[i]);
                        resultStatusVec[i] = resultStatus;
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    // Both missing: Float.NaN and the smaller status.
                    if( (TiqHelper.isMissing(leftStatus) && TiqHelper.isMissing(rightStatus)) == true ) {
                        // only if both are missing
                        resValue[i] = Float.NaN;
                        resultStatusVec[i] = (byte)Math.min(leftStatus, rightStatus);
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    // ignoreMissing false: Float.NaN whenever one side is missing.
                    if( ignoreMissing == false ) {
                        // takeMissing
                        resValue[i] = Float.NaN;
                        resultStatusVec[i] = (byte)Math.min(leftStatus, rightStatus);
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    // shift to missing value
                    if( TiqHelper.isMissing(leftStatus) == true ) {
                        resultStatus = rightStatus;
                        // The scalar is missing here, so leftValue and the widened missingValue
                        // coincide and this matches calculate(leftValue, entry).
                        resValue[i] = calculate(missingValue, rightValue[i]);
                        resultStatusVec[i] = resultStatus;
                        // abortLoops true: the scalar against the substitute replaces the value
                        // and takes the scalar's status.
                        if( abortLoops == true ) {
                            resultStatus = leftStatus;
                            resValue[i] = calculate(leftValue, missingValue);
                            resultStatusVec[i] = resultStatus;
                        }
                    }
                    else {
                        resultStatus = leftStatus;
                        // Entry missing: the scalar against the substitute, with the scalar's
                        // status.
                        resValue[i] = calculate(leftValue, missingValue);
                        resultStatusVec[i] = resultStatus;
                    }
                    if( abortLoops == true ) {
                        break;
                    }
                } //!< for all
                adapterRes = new FloatList(resValue); 
                if( abortLoops == false ) {
                    break;
                }
            } //!< float
            case 4 : { // long
                long[] resValue = new long[n];
                long[] rightValue = right.getValues().getLongArray();
                // A missing scalar becomes missingValue widened to long.
                long leftValue = TiqHelper.isMissing(leftStatus) ? missingValue : leftScalar.getLongValue();
                // abortLoops true swaps in the substitute.
                if( abortLoops == true ) {
                    leftValue = missingValue;
                }
        
                for( int i = 0; i < n; i ++ ) {
                    rightStatus = rightStatusVec[i];
                    // Long operands select calculate(long, long).
                    if( (TiqHelper.isMissing(leftStatus) || TiqHelper.isMissing(rightStatus)) == false ) {
                        resultStatus = (byte)Math.max(leftStatus, rightStatus);
                        resValue[i] = calculate(leftValue, rightValue[i]);
                        resultStatusVec[i] = resultStatus;
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    // Both missing: 0 and the smaller status.
                    if( (TiqHelper.isMissing(leftStatus) && TiqHelper.isMissing(rightStatus)) == true ) {
                        // only if both are missing
                        resValue[i] = 0;
                        resultStatusVec[i] = (byte)Math.min(leftStatus, rightStatus);
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    // ignoreMissing false: 0 whenever one side is missing.
                    if( ignoreMissing == false ) {
                        // takeMissing
                        resValue[i] = 0;
                        resultStatusVec[i] = (byte)Math.min(leftStatus, rightStatus);
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    // shift to missing value
                    if( TiqHelper.isMissing(leftStatus) == true ) {
                        resultStatus = rightStatus;
                        // Scalar missing: the widened substitute, equal to leftValue here, against
                        // the entry.
                        resValue[i] = calculate(missingValue, rightValue[i]);
                        resultStatusVec[i] = resultStatus;
                        // abortLoops true: the scalar against the substitute overwrites the entry.
                        if( abortLoops == true ) {
                            resultStatus = leftStatus;
                            resValue[i] = calculate(leftValue, missingValue);
                            resultStatusVec[i] = resultStatus;
                        }
                    }
                    else {
                        resultStatus = leftStatus;
                        // Entry missing: the scalar against the substitute, keeping the scalar's
                        // status.
                        resValue[i] = calculate(leftValue, missingValue);
                        resultStatusVec[i] = resultStatus;
                    }
                    // abortLoops true stops after element 0.
                    if( abortLoops == true ) {
                        break;
                    }
                } //!< for all
                adapterRes = new LongList(resValue); 
                if( abortLoops == false ) {
                    break;
                }
            } //!< long
            case 3 : { // int
                int[] resValue = new int[n];
                int[] rightValue = right.getValues().getIntArray();
                // A missing scalar becomes missingValue as is.
                int leftValue = TiqHelper.isMissing(leftStatus) ? missingValue : leftScalar.getIntValue();
                // abortLoops true swaps in the substitute.
                if( abortLoops == true ) {
                    leftValue = missingValue;
                }
        
                for( int i = 0; i < n; i ++ ) {
                    rightStatus = rightStatusVec[i];
                    // Int operands select calculate(int, int).
                    if( (TiqHelper.isMissing(leftStatus) || TiqHelper.isMissing(rightStatus)) == false ) {
                        resultStatus = (byte)Math.max(leftStatus, rightStatus);
                        resValue[i] = calculate(leftValue, rightValue[i]);
                        resultStatusVec[i] = resultStatus;
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    // Both missing: 0 and the smaller status.
                    if( (TiqHelper.isMissing(leftStatus) && TiqHelper.isMissing(rightStatus)) == true ) {
                        // only if both are missing
                        resValue[i] = 0;
                        resultStatusVec[i] = (byte)Math.min(leftStatus, rightStatus);
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    // ignoreMissing false: 0 whenever one side is missing.
                    if( ignoreMissing == false ) {
                        // takeMissing
                        resValue[i] = 0;
                        resultStatusVec[i] = (byte)Math.min(leftStatus, rightStatus);
                        if( abortLoops == false ) {
                            continue;
                        }                    
                    }
                    // shift to missing value
                    if( TiqHelper.isMissing(leftStatus) == true ) {
                        resultStatus = rightStatus;
                        // Scalar missing: missingValue, equal to leftValue here, against the
                        // entry.
                        resValue[i] = calculate(missingValue, rightValue[i]);
                        resultStatusVec[i] = resultStatus;
                        // abortLoops true: the scalar against missingValue overwrites the entry.
                        if( abortLoops == true ) {
                            resultStatus = leftStatus;
                            resValue[i] = calculate(leftValue, missingValue);
                            resultStatusVec[i] = resultStatus;
                        }
                    }
                    else {
                        resultStatus = leftStatus;
                        // Entry missing: the scalar against missingValue, keeping the scalar's
                        // status.
                        resValue[i] = calculate(leftValue, missingValue);
                        resultStatusVec[i] = resultStatus;
                    }
                    // abortLoops true stops after element 0.
                    if( abortLoops == true ) {
                        break;
                    }
                } //!< for all
                adapterRes = new IntList(resValue); 
                if( abortLoops == false ) {
                    break;
                }
            } //!< int
            // Result type codes outside 3 to 7 land here.
            default:
            {
                Object[] args = {"calculateSeries"};
                throw new InternalErrorUchkException(this, "AlgorithmConsistency", args);
            }
        } //!< resultType

        // The result takes right's calendar or, without one, right's indexes and frequency.
        if( calendar != null ) {
            return(new ObservationList(calendar, 
                                       right.getFirstIndex(), 
                                       right.getLastIndex(), 
                                       adapterRes, 
                                       resultStatusVec));
        }
        else {
            //!< undated
            return(new ObservationList(right.getIndexes(), 
                                       adapterRes, 
                                       resultStatusVec, 
                                       right.getFrequency()));
        }
    };

    /**
     * Applies the same ladder to two single values and returns a new TiqValue of the result type.
     * The statuses are locals that shadow the leftStatus and rightStatus fields, but resultStatus
     * is the field, so it keeps this call's status afterwards. Each case runs a labelled block in
     * which break compute does what continue does in the loops, and every case returns, so no case
     * falls into another.
     */
    protected TiqValue calculateScalar(TiqValue left, TiqValue right) throws FunctorConsistencyChkException {
        byte leftStatus = left.getStatus();
        byte rightStatus = right.getStatus();

        switch(resultTiqType.getCode()) {
            case 3 : { // int
                int resValue;
                // Both values are read before any status check, so the accessor runs even for a
                // missing operand.
                int leftValue = left.getIntValue();
                int rightValue = right.getIntValue();
        
                // The last if/else in the block assigns resValue on both branches, which lets
                // Java's definite-assignment rule accept the return after the block.
                compute: {
                    // Both present: calculate(int, int) with the larger status, so statuses 1 and
                    // 3 give 3.
                    if( (TiqHelper.isMissing(leftStatus) || TiqHelper.isMissing(rightStatus)) == false ) {
                        resultStatus = (byte)Math.max(leftStatus,rightStatus);
                        resValue = calculate(leftValue, rightValue);
                        // abortLoops false leaves the block; true lets the later branches
                        // overwrite resValue and resultStatus.
                        if( abortLoops == false ) {
                            break compute;
                        }                    
                    }
                    // Both missing: 0 and the smaller status.
                    if( (TiqHelper.isMissing(leftStatus) && TiqHelper.isMissing(rightStatus)) == true ) {
                        // only if both are missing
                        resValue = 0;
                        resultStatus = (byte)Math.min(leftStatus, rightStatus);
                        if( abortLoops == false ) {
                            break compute;
                        }                    
                    }
                    // ignoreMissing false: 0 with the smaller status when one side is missing.
                    if( ignoreMissing == false ) {
                        // takeMissing
                        resValue = 0;
                        resultStatus = (byte)Math.min(leftStatus, rightStatus);
                        if( abortLoops == false ) {
                            break compute;
                        }                    
                    }
                    // shift to missing value
                    if( TiqHelper.isMissing(leftStatus) == true ) {
                        resultStatus = rightStatus;
                        // Left missing: missingValue takes left's place, so the default -1 with
                        // right 8 gives calculate(-1, 8).
                        resValue = calculate(missingValue, rightValue);
                        // abortLoops true: left's raw value against missingValue replaces the
                        // result, with left's status.
                        if( abortLoops == true ) {
                            resultStatus = leftStatus;
                            resValue = calculate(leftValue, missingValue);
                        }
                    }
                    else {
                        resultStatus = leftStatus;
                        // Right missing: left against missingValue, with left's status kept.
                        resValue = calculate(leftValue, missingValue);
                    }
                }
                // Boxes the int and pairs it with the resultStatus field set in the block.
                return(new TiqValue(new Integer(resValue), resultStatus));
            } //!< int
            case 4 : { // long
                long resValue;
                // Both longs are read before the status checks.
                long leftValue = left.getLongValue();
                long rightValue = right.getLongValue();
        
                compute: {
                    // Both present: calculate(long, long) and the larger status.
                    if( (TiqHelper.isMissing(leftStatus) || TiqHelper.isMissing(rightStatus)) == false ) {
                        resultStatus = (byte)Math.max(leftStatus,rightStatus);
                        resValue = calculate(leftValue, rightValue);
                        if( abortLoops == false ) {
                            break compute;
                        }                    
                    }
                    // Both missing: 0 and the smaller status.
                    if( (TiqHelper.isMissing(leftStatus) && TiqHelper.isMissing(rightStatus)) == true ) {
                        // only if both are missing
                        resValue = 0;
                        resultStatus = (byte)Math.min(leftStatus, rightStatus);
                        if( abortLoops == false ) {
                            break compute;
                        }                    
                    }
                    // ignoreMissing false: 0 with the smaller status.
                    if( ignoreMissing == false ) {
                        // takeMissing
                        resValue = 0;
                        resultStatus = (byte)Math.min(leftStatus, rightStatus);
                        if( abortLoops == false ) {
                            break compute;
                        }                    
                    }
                    if( TiqHelper.isMissing(leftStatus) == true ) {
                        resultStatus = rightStatus;
                        // Left missing: missingValue widens to long for calculate(long, long).
                        resValue = calculate(missingValue, rightValue);
                        if( abortLoops == true ) {
                            resultStatus = leftStatus;
                            resValue = calculate(leftValue, missingValue);
                        }
                    }
                    else {
                        resultStatus = leftStatus;
                        // Right missing: left's long against the widened substitute.
                        resValue = calculate(leftValue, missingValue);
                    }
                }
                // Boxes the long together with resultStatus.
                return(new TiqValue(new Long(resValue), resultStatus));
            } //!< long
            case 5 : { // float
                float resValue;
                // Both floats are read before the status checks.
                float leftValue = left.getFloatValue();
                float rightValue = right.getFloatValue();
        
                compute: {
                    // Both present: calculate(float, float) and the larger status.
                    if( (TiqHelper.isMissing(leftStatus) || TiqHelper.isMissing(rightStatus)) == false ) {
                        resultStatus = (byte)Math.max(leftStatus,rightStatus);
                        resValue = calculate(leftValue, rightValue);
                        if( abortLoops == false ) {
                            break compute;
                        }                    
                    }
                    // Both missing: Float.NaN and the smaller status.
                    if( (TiqHelper.isMissing(leftStatus) && TiqHelper.isMissing(rightStatus)) == true ) {
                        // only if both are missing
                        resValue = Float.NaN;
                        resultStatus = (byte)Math.min(leftStatus, rightStatus);
                        if( abortLoops == false ) {
                            break compute;
                        }                    
                    }

                    // ignoreMissing false: Float.NaN with the smaller status.
                    if( ignoreMissing == false ) {
                        // takeMissing
                        resValue = Float.NaN;
                        resultStatus = (byte)Math.min(leftStatus, rightStatus);
                        if( abortLoops == false ) {
                            break compute;
                        }                    
                    }
                    if( TiqHelper.isMissing(leftStatus) == true ) {
                        resultStatus = rightStatus;
                        // missingValue widens to float, which is exact only for magnitudes up to
                        // 2^24.
                        resValue = calculate(missingValue, rightValue);
                        if( abortLoops == true ) {
                            resultStatus = leftStatus;
                            resValue = calculate(leftValue, missingValue);
                        }
                    }
                    else {
                        resultStatus = leftStatus;
                        // Right missing: left's float against the widened substitute, keeping
                        // left's status.
                        resValue = calculate(leftValue, missingValue);
                    }
                }
                // Boxes the float together with resultStatus.
                return(new TiqValue(new Float(resValue), resultStatus));
            } //!< float
            case 6 : { // double
                double resValue;
                // Both doubles are read before the status checks.
                double leftValue = left.getDoubleValue();
                double rightValue = right.getDoubleValue();
        
                compute: {
                    // Both present: calculate(double, double) and the larger status.
                    if( (TiqHelper.isMissing(leftStatus) || TiqHelper.isMissing(rightStatus)) == false ) {
                        resultStatus = (byte)Math.max(leftStatus,rightStatus);
                        resValue = calculate(leftValue, rightValue);
                        if( abortLoops == false ) {
                            break compute;
                        }                    
                    }
                    // Both missing: Double.NaN and the smaller status.
                    if( (TiqHelper.isMissing(leftStatus) && TiqHelper.isMissing(rightStatus)) == true ) {
                        // only if both are missing
                        resValue = Double.NaN;
                        resultStatus = (byte)Math.min(leftStatus, rightStatus);
                        if( abortLoops == false ) {
                            break compute;
                        }                    
                    }

                    // ignoreMissing false: Double.NaN with the smaller status.
                    if( ignoreMissing == false ) {
                        // takeMissing
                        resValue = Double.NaN;
                        resultStatus = (byte)Math.min(leftStatus, rightStatus);
                        if( abortLoops == false ) {
                            break compute;
                        }                    
                    }
                    if( TiqHelper.isMissing(leftStatus) == true ) {
                        resultStatus = rightStatus;
                        // Left missing: missingValue widens to double, so -1 arrives as -1.0.
                        resValue = calculate(missingValue, rightValue);
                        if( abortLoops == true ) {
                            resultStatus = leftStatus;
                            resValue = calculate(leftValue, missingValue);
                        }
                    }
                    else {
                        resultStatus = leftStatus;
                        // Right missing: left's double against the widened substitute.
                        resValue = calculate(leftValue, missingValue);
                    }
                }
                // Boxes the double together with resultStatus.
                return(new TiqValue(new Double(resValue), resultStatus));
            } //!< double
            case 7 : { // string
                String resValue;
                // The raw strings are read without a status check; the branches below decide which
                // of them reach calculate.
                String leftValue = left.getStringValue();
                String rightValue = right.getStringValue();
        
                compute: {
                    // Both present: calculate(String, String) and the larger status.
                    if( (TiqHelper.isMissing(leftStatus) || TiqHelper.isMissing(rightStatus)) == false ) {
                        resultStatus = (byte)Math.max(leftStatus,rightStatus);
                        resValue = calculate(leftValue, rightValue);
                        if( abortLoops == false ) {
                            break compute;
                        }                    
                    }
                    // Both missing: "" and the smaller status.
                    if( (TiqHelper.isMissing(leftStatus) && TiqHelper.isMissing(rightStatus)) == true ) {
                        // only if both are missing
                        resValue = "";
                        resultStatus = (byte)Math.min(leftStatus, rightStatus);
                        if( abortLoops == false ) {
                            break compute;
                        }                    
                    }
                    // ignoreMissing false: "" with the smaller status.
                    if( ignoreMissing == false ) {
                        // takeMissing
                        resValue = "";
                        resultStatus = (byte)Math.min(leftStatus, rightStatus);
                        if( abortLoops == false ) {
                            break compute;
                        }                    
                    }
                    if( TiqHelper.isMissing(leftStatus) == true ) {
                        resultStatus = rightStatus;
                        // Left missing: "" replaces it, not missingValue.
                        resValue = calculate("", rightValue);
                        if( abortLoops == true ) {
                            resultStatus = leftStatus;
                            resValue = calculate(leftValue, "");
                        }
                    }
                    else {
                        resultStatus = leftStatus;
                        // Right missing: left's string against "", keeping left's status.
                        resValue = calculate(leftValue, "");
                    }
                }
                // The String result goes to TiqValue directly; the other cases box their primitive
                // first.
                return(new TiqValue(resValue, resultStatus));
            } //!< string
        } //!< resultType
        // Reached only for a code outside 3 to 7, since every case returns.
        Object[] args = {"calculateScalar"};
        throw new InternalErrorUchkException(this, "AlgorithmConsistency", args);
    };

    /**
     * Runs the superclass checks first, so if they throw, missingValue keeps its previous value.
     */
    protected void checkInfoConsistent(TimeScaling leftScaling) throws FunctorConsistencyChkException {
        super.checkInfoConsistent(leftScaling);
        // Stores the subclass substitute once per check rather than asking for it per element;
        // until this first runs, the substitute is -1.
        missingValue = getActualValueForMissing();
    }

    /**
     * Supplies the int substituted for a missing numeric operand when ignoreMissing is true. It is
     * widened to long, float or double where the result type needs it and is never used for
     * strings.
     */
    protected abstract int getActualValueForMissing();

    /**
     * Fixed to false in this class; subclasses can override it.
     */
    protected boolean supportsIgnore() { return(false); };

    /**
     * Default for result code 7: it throws with this overload's signature as the argument, so
     * string results need an override. Empty series never call it.
     */
    protected String calculate(String left, String right) throws FunctorConsistencyChkException {
        Object[] args = {"calculate(String, String)"};
        throw new InternalErrorUchkException(this, "AlgorithmConsistency", args);
    }

    /**
     * Chosen for double pairs and also for an int missingValue paired with a double, as in
     * calculate(missingValue, right). It throws unless overridden.
     */
    protected double calculate(double left, double right) throws FunctorConsistencyChkException {
        Object[] args = {"calculate(double, double)"};
        throw new InternalErrorUchkException(this, "AlgorithmConsistency", args);
    }

    /**
     * Chosen for float pairs and for an int missingValue paired with a float, since (float, float)
     * is the most specific applicable overload. It throws unless overridden.
     */
    protected float calculate(float left, float right) throws FunctorConsistencyChkException {
        Object[] args = {"calculate(float, float)"};
        throw new InternalErrorUchkException(this, "AlgorithmConsistency", args);
    }

    /**
     * Chosen for long pairs and for an int missingValue paired with a long. It throws unless
     * overridden.
     */
    protected long calculate(long left, long right) throws FunctorConsistencyChkException {
        Object[] args = {"calculate(long, long)"};
        throw new InternalErrorUchkException(this, "AlgorithmConsistency", args);
    }

    /**
     * Chosen only when both arguments are int, in the int cases. It throws unless overridden.
     */
    protected int calculate(int left, int right) throws FunctorConsistencyChkException {
        Object[] args = {"calculate(int, int)"};
        throw new InternalErrorUchkException(this, "AlgorithmConsistency", args);
    }

    /**
     * Fixed serialization id: a serialized form is accepted on reading only while its stored id
     * equals this value.
     */
    static final long serialVersionUID = 2L;
}
