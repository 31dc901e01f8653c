/*
 * Computes a running maximum over a series of points, each paired with a byte flag, with one
 * calculate overload each for String, double, float, long and int data. Every overload walks
 * inputFlags in index order and writes output and outputFlags at the same index. Negative flags
 * mark points whose value is not used, and -8 points are written back with a blank value. A true
 * firstTime blanks the leading negative-flag points, then keeps the maximum and the highest flag
 * seen, carrying them over later negative points; a false firstTime blanks every point from the
 * first negative, non -8 flag on. getResultTiqType and getResultTiqClass give the type and class
 * of the result series.
 */
package com.telsalio.timeiq.functors.stats;

import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractUnaryIgnoreFunctor;

import java.util.Properties;

/**
 *  Cmax:  A cumulative (running) maximum.
 */
public class Cmax extends AbstractUnaryIgnoreFunctor {

    /**
     * Java serialization rejects a stream written with a different value, so changing this id
     * stops previously saved instances from being read back.
     */
    static final long serialVersionUID = 2L;

    public Cmax(){
        super();
    }

    public Cmax(TiqView tiqInput){
        super(tiqInput);
    }

    public Cmax(Properties prop){
        super();
        this.setOptions(prop);
    }

    public Cmax(TiqView tiqInput, Properties prop){
        super(tiqInput);
        this.setOptions(prop);
    }

    /**
     * Copy constructor used by copy; the base class receives both the new child view and the
     * instance being copied.
     */
    Cmax(TiqView newChild, Cmax original){
        super(newChild, original);
    }

    public Cmax copy(TiqView newChild){
        return new Cmax(newChild, this);
    }

    /**
     * The maximum follows String.compareTo, so ordering compares UTF-16 code units one by one: "9"
     * beats "10" because '9' is greater than '1'.
     */
    protected void calculate(String[] input, byte[] inputFlags, String[] output, byte[] outputFlags, boolean firstTime){
        // The static AgrRate.checkFlag2 is read once per call. When it is non-zero, each loop
        // below stops after a single point, and the do loop and the final loop set the point they
        // reach to an empty value and flag -8.
        int check = AgrRate.checkFlag2;
        // The flag array sets the point count, so input, output and outputFlags must be at least
        // as long as inputFlags.
        int numberInputPoints = inputFlags.length;
        // An empty string starts the maximum, so any non-empty valid string replaces it on its
        // first compare.
        String candidate = "";
        // highestFlag only rises from 0 over accepted points, and lowestFlag only falls from 0
        // over rejected ones.
        byte highestFlag = 0;
        byte lowestFlag = 0;
        int i = 0;
        // While check is zero, a first call returns from inside the do loop and never reaches the
        // final loop.
        if (firstTime) {
            // Handle the leading points that carry no valid value.
            while ((i < numberInputPoints) && ((inputFlags[i] < 0) || (check != 0))){
                output[i] = "";
                // A -8 flag is copied through as is and, with check zero, skips the lowest-flag
                // update below.
                if (inputFlags[i] == -8){
                    outputFlags[i] = -8;
                }
                if ((inputFlags[i] != -8) || (check != 0)) {
                    // Keep the lowest flag encountered so far.
                    if (inputFlags[i] < lowestFlag){
                        lowestFlag = inputFlags[i];
                    }
                    // Flags -2, -5, -3 give output flags -2, -5, -5.
                    outputFlags[i] = lowestFlag;
                }
                i++;
                if (check != 0) {
                    break;
                }
            }
            // Runs from the first non-negative flag to the end. Flags [-2, -8, 0, -1, 1] with
            // inputs [x, x, "3", "9", "5"] yield outputs ["", "", "3", "3", "3"] and flags [-2,
            // -8, 0, 0, 1]; "9" carries a negative flag and is never compared.
            do {
                // The return also covers the case where every point was a leading invalid one, so
                // i already equals the length.
                if (i >= numberInputPoints) {
                    return;
                }
                if (inputFlags[i] != -8) {
                    boolean accepted = inputFlags[i] >= 0;
                    if (accepted) {
                        // input[i] must be non-null here, since compareTo is called on it.
                        if (input[i].compareTo(candidate) > 0){
                            candidate = input[i];
                        }
                        output[i] = candidate;
                        // The output flag is the highest flag among the accepted points so far,
                        // not this point's own flag: flags 2 then 1 give 2, 2.
                        if (inputFlags[i] > highestFlag){
                            highestFlag = inputFlags[i];
                        }
                        outputFlags[i] = highestFlag;
                    }
                    if (!accepted || (check != 0)) {
                        // Carry the current maximum over an invalid point.
                        output[i] = candidate;
                        outputFlags[i] = highestFlag;
                        if (check != 0){
                            output[i] = "";
                            outputFlags[i] = -8;
                        }
                    }
                } else {
                    // A -8 point inside the run is blanked but leaves candidate and highestFlag
                    // alone, so the maximum resumes after it.
                    output[i] = "";
                    outputFlags[i] = -8;
                }
                i++;
            } while (check == 0);
        }
        // Reached only when firstTime is false or check is non-zero. The locals start over, so no
        // maximum is carried in from an earlier call.
        i = 0;
        while ( i < numberInputPoints){
            if (inputFlags[i] != -8) {
                // lowestFlag stays 0 until a negative, non -8 flag appears, and after that every
                // later point is rejected. Flags [0, -3, 2, -8, -1] with inputs ["4", x, "7", x,
                // x] give outputs ["4", "", "", "", ""] and flags [0, -3, -3, -8, -3].
                boolean accepted = (inputFlags[i] >= 0) && (lowestFlag == 0);
                if (accepted) {
                    if (input[i].compareTo(candidate) > 0){
                        candidate = input[i];
                    }
                    output[i] = candidate;
                    if (inputFlags[i] > highestFlag){
                        highestFlag = inputFlags[i];
                    }
                    outputFlags[i] = highestFlag;
                }
                if (!accepted || (check != 0)) {
                    // Rejected points are blanked here, whereas the first-call loop repeats the
                    // maximum for them.
                    output[i] = "";
                    // Once an invalid point is seen, report the lowest flag.
                    if (inputFlags[i] < lowestFlag){
                        lowestFlag = inputFlags[i];
                    }
                    outputFlags[i] = lowestFlag;
                    if (check != 0) {
                        output[i] = "";
                        outputFlags[i] = -8;
                    }
                }
            } else {
                // -8 points never lower lowestFlag, so on their own they do not stop later points
                // from being accepted.
                output[i] = "";
                outputFlags[i] = -8;
            }
            i++;
            if (check != 0) {
                break;
            }
        }
    }

    /**
     * Same flow as the String overload, but it uses numeric greater-than for the maximum and NaN
     * as the blank value.
     */
    protected void calculate(double[] input, byte[] inputFlags, double[] output, byte[] outputFlags, boolean firstTime){
        int check = AgrRate.checkFlag2;
        int numberInputPoints = inputFlags.length;
        // Any finite valid input replaces this start value. A NaN input fails the > test and
        // leaves the candidate unchanged, and so does negative infinity.
        double candidate = - Double.MAX_VALUE;
        byte highestFlag = 0;
        byte lowestFlag = 0;
        int i = 0;
        if (firstTime) {
            // Handle the leading points that carry no valid value.
            while ((i < numberInputPoints) && ((inputFlags[i] < 0) || (check != 0))){
                // NaN never compares equal to anything, so a blanked point is found with
                // Double.isNaN and not with ==.
                output[i] = Double.NaN;
                if (inputFlags[i] == -8){
                    outputFlags[i] = -8;
                }
                if ((inputFlags[i] != -8) || (check != 0)) {
                    // Keep the lowest flag encountered so far.
                    if (inputFlags[i] < lowestFlag){
                        lowestFlag = inputFlags[i];
                    }
                    outputFlags[i] = lowestFlag;
                }
                i++;
                if (check != 0) {
                    break;
                }
            }
            // Flags [-2, -8, 0, -1, 1] with inputs [x, x, 3.0, 9.0, 5.0] give outputs [NaN, NaN,
            // 3.0, 3.0, 3.0] and flags [-2, -8, 0, 0, 1].
            do {
                if (i >= numberInputPoints) {
                    return;
                }
                if (inputFlags[i] != -8) {
                    boolean accepted = inputFlags[i] >= 0;
                    if (accepted) {
                        if (input[i] > candidate){
                            candidate = input[i];
                        }
                        output[i] = candidate;
                        if (inputFlags[i] > highestFlag){
                            highestFlag = inputFlags[i];
                        }
                        outputFlags[i] = highestFlag;
                    }
                    if (!accepted || (check != 0)) {
                        // Carry the current maximum over an invalid point.
                        output[i] = candidate;
                        outputFlags[i] = highestFlag;
                        if (check != 0){
                            output[i] = Double.NaN;
                            outputFlags[i] = -8;
                        }
                    }
                } else {
                    output[i] = Double.NaN;
                    outputFlags[i] = -8;
                }
                i++;
            } while (check == 0);
        }
        // For a non-first call the running maximum lasts only up to the first negative, non -8
        // flag.
        i = 0;
        while ( i < numberInputPoints){
            if (inputFlags[i] != -8) {
                boolean accepted = (inputFlags[i] >= 0) && (lowestFlag == 0);
                if (accepted) {
                    if (input[i] > candidate){
                        candidate = input[i];
                    }
                    output[i] = candidate;
                    if (inputFlags[i] > highestFlag){
                        highestFlag = inputFlags[i];
                    }
                    outputFlags[i] = highestFlag;
                }
                if (!accepted || (check != 0)) {
                    // The same point would repeat the maximum in the first-call loop, but here it
                    // becomes NaN.
                    output[i] = Double.NaN;
                    // Once an invalid point is seen, report the lowest flag.
                    if (inputFlags[i] < lowestFlag){
                        lowestFlag = inputFlags[i];
                    }
                    outputFlags[i] = lowestFlag;
                    if (check != 0) {
                        output[i] = Double.NaN;
                        outputFlags[i] = -8;
                    }
                }
            } else {
                output[i] = Double.NaN;
                outputFlags[i] = -8;
            }
            i++;
            if (check != 0) {
                break;
            }
        }
    }

    /**
     * Float form of the double logic: the maximum starts at -Float.MAX_VALUE, blanks are
     * Float.NaN, and comparisons stay in float.
     */
    protected void calculate(float[] input, byte[] inputFlags, float[] output, byte[] outputFlags, boolean firstTime){
        int check = AgrRate.checkFlag2;
        int numberInputPoints = inputFlags.length;
        float candidate = - Float.MAX_VALUE;
        byte highestFlag = 0;
        byte lowestFlag = 0;
        int i = 0;
        if (firstTime) {
            // Handle the leading points that carry no valid value.
            while ((i < numberInputPoints) && ((inputFlags[i] < 0) || (check != 0))){
                output[i] = Float.NaN;
                if (inputFlags[i] == -8){
                    outputFlags[i] = -8;
                }
                if ((inputFlags[i] != -8) || (check != 0)) {
                    // Keep the lowest flag encountered so far.
                    if (inputFlags[i] < lowestFlag){
                        lowestFlag = inputFlags[i];
                    }
                    outputFlags[i] = lowestFlag;
                }
                i++;
                if (check != 0) {
                    break;
                }
            }
            do {
                if (i >= numberInputPoints) {
                    return;
                }
                if (inputFlags[i] != -8) {
                    boolean accepted = inputFlags[i] >= 0;
                    if (accepted) {
                        if (input[i] > candidate){
                            candidate = input[i];
                        }
                        output[i] = candidate;
                        if (inputFlags[i] > highestFlag){
                            highestFlag = inputFlags[i];
                        }
                        outputFlags[i] = highestFlag;
                    }
                    if (!accepted || (check != 0)) {
                        // Carry the current maximum over an invalid point.
                        output[i] = candidate;
                        outputFlags[i] = highestFlag;
                        if (check != 0){
                            output[i] = Float.NaN;
                            outputFlags[i] = -8;
                        }
                    }
                } else {
                    output[i] = Float.NaN;
                    outputFlags[i] = -8;
                }
                i++;
            } while (check == 0);
        }
        i = 0;
        while ( i < numberInputPoints){
            if (inputFlags[i] != -8) {
                // lowestFlag drops below zero at the first negative, non -8 flag and then rejects
                // every later point of this call.
                boolean accepted = (inputFlags[i] >= 0) && (lowestFlag == 0);
                if (accepted) {
                    if (input[i] > candidate){
                        candidate = input[i];
                    }
                    output[i] = candidate;
                    if (inputFlags[i] > highestFlag){
                        highestFlag = inputFlags[i];
                    }
                    outputFlags[i] = highestFlag;
                }
                if (!accepted || (check != 0)) {
                    output[i] = Float.NaN;
                    // Once an invalid point is seen, report the lowest flag.
                    if (inputFlags[i] < lowestFlag){
                        lowestFlag = inputFlags[i];
                    }
                    outputFlags[i] = lowestFlag;
                    if (check != 0) {
                        output[i] = Float.NaN;
                        outputFlags[i] = -8;
                    }
                }
            } else {
                output[i] = Float.NaN;
                outputFlags[i] = -8;
            }
            i++;
            if (check != 0) {
                break;
            }
        }
    }

    /**
     * Long form of the same logic. Blank points hold 0L, so only outputFlags tells a blanked point
     * from a real maximum of zero.
     */
    protected void calculate(long[] input, byte[] inputFlags, long[] output, byte[] outputFlags, boolean firstTime){
        int check = AgrRate.checkFlag2;
        int numberInputPoints = inputFlags.length;
        // If an input equals Long.MIN_VALUE, the > test fails, but the candidate already holds
        // that same value, so the output is still right.
        long candidate = Long.MIN_VALUE;
        byte highestFlag = 0;
        byte lowestFlag = 0;
        int i = 0;
        if (firstTime) {
            // Handle the leading points that carry no valid value.
            while ((i < numberInputPoints) && ((inputFlags[i] < 0) || (check != 0))){
                output[i] = 0L;
                if (inputFlags[i] == -8){
                    outputFlags[i] = -8;
                }
                if ((inputFlags[i] != -8) || (check != 0)) {
                    // Keep the lowest flag encountered so far.
                    if (inputFlags[i] < lowestFlag){
                        lowestFlag = inputFlags[i];
                    }
                    outputFlags[i] = lowestFlag;
                }
                i++;
                if (check != 0) {
                    break;
                }
            }
            do {
                if (i >= numberInputPoints) {
                    return;
                }
                if (inputFlags[i] != -8) {
                    boolean accepted = inputFlags[i] >= 0;
                    if (accepted) {
                        if (input[i] > candidate){
                            candidate = input[i];
                        }
                        output[i] = candidate;
                        if (inputFlags[i] > highestFlag){
                            highestFlag = inputFlags[i];
                        }
                        outputFlags[i] = highestFlag;
                    }
                    if (!accepted || (check != 0)) {
                        // Carry the current maximum over an invalid point.
                        output[i] = candidate;
                        outputFlags[i] = highestFlag;
                        if (check != 0){
                            output[i] = 0L;
                            outputFlags[i] = -8;
                        }
                    }
                } else {
                    output[i] = 0L;
                    outputFlags[i] = -8;
                }
                i++;
            } while (check == 0);
        }
        i = 0;
        while ( i < numberInputPoints){
            if (inputFlags[i] != -8) {
                boolean accepted = (inputFlags[i] >= 0) && (lowestFlag == 0);
                if (accepted) {
                    if (input[i] > candidate){
                        candidate = input[i];
                    }
                    output[i] = candidate;
                    if (inputFlags[i] > highestFlag){
                        highestFlag = inputFlags[i];
                    }
                    outputFlags[i] = highestFlag;
                }
                if (!accepted || (check != 0)) {
                    // Blank is 0L here, so a rejected point reads as zero; its negative output
                    // flag marks it.
                    output[i] = 0L;
                    // Once an invalid point is seen, report the lowest flag.
                    if (inputFlags[i] < lowestFlag){
                        lowestFlag = inputFlags[i];
                    }
                    outputFlags[i] = lowestFlag;
                    if (check != 0) {
                        output[i] = 0L;
                        outputFlags[i] = -8;
                    }
                }
            } else {
                // -8 points are written as 0L with flag -8 and leave lowestFlag unchanged.
                output[i] = 0L;
                outputFlags[i] = -8;
            }
            i++;
            if (check != 0) {
                break;
            }
        }
    }

    /**
     * Int form of the long logic, with Integer.MIN_VALUE as the start and 0 as the blank value.
     */
    protected void calculate(int[] input, byte[] inputFlags, int[] output, byte[] outputFlags, boolean firstTime){
        int check = AgrRate.checkFlag2;
        int numberInputPoints = inputFlags.length;
        int candidate = Integer.MIN_VALUE;
        byte highestFlag = 0;
        byte lowestFlag = 0;
        int i = 0;
        if (firstTime) {
            // Handle the leading points that carry no valid value.
            while ((i < numberInputPoints) && ((inputFlags[i] < 0) || (check != 0))){
                output[i] = 0;
                if (inputFlags[i] == -8){
                    outputFlags[i] = -8;
                }
                if ((inputFlags[i] != -8) || (check != 0)) {
                    // Keep the lowest flag encountered so far.
                    if (inputFlags[i] < lowestFlag){
                        lowestFlag = inputFlags[i];
                    }
                    outputFlags[i] = lowestFlag;
                }
                i++;
                if (check != 0) {
                    break;
                }
            }
            do {
                if (i >= numberInputPoints) {
                    return;
                }
                if (inputFlags[i] != -8) {
                    boolean accepted = inputFlags[i] >= 0;
                    if (accepted) {
                        if (input[i] > candidate){
                            candidate = input[i];
                        }
                        output[i] = candidate;
                        if (inputFlags[i] > highestFlag){
                            highestFlag = inputFlags[i];
                        }
                        outputFlags[i] = highestFlag;
                    }
                    if (!accepted || (check != 0)) {
                        // Carry the current maximum over an invalid point.
                        output[i] = candidate;
                        outputFlags[i] = highestFlag;
                        if (check != 0){
                            output[i] = 0;
                            outputFlags[i] = -8;
                        }
                    }
                } else {
                    output[i] = 0;
                    outputFlags[i] = -8;
                }
                i++;
            } while (check == 0);
        }
        i = 0;
        while ( i < numberInputPoints){
            if (inputFlags[i] != -8) {
                // Flags [1, -2, 0] with inputs [6, 9, 8] give outputs [6, 0, 0] and flags [1, -2,
                // -2] on a non-first call.
                boolean accepted = (inputFlags[i] >= 0) && (lowestFlag == 0);
                if (accepted) {
                    if (input[i] > candidate){
                        candidate = input[i];
                    }
                    output[i] = candidate;
                    if (inputFlags[i] > highestFlag){
                        highestFlag = inputFlags[i];
                    }
                    outputFlags[i] = highestFlag;
                }
                if (!accepted || (check != 0)) {
                    output[i] = 0;
                    // Once an invalid point is seen, report the lowest flag.
                    if (inputFlags[i] < lowestFlag){
                        lowestFlag = inputFlags[i];
                    }
                    outputFlags[i] = lowestFlag;
                    if (check != 0) {
                        output[i] = 0;
                        outputFlags[i] = -8;
                    }
                }
            } else {
                output[i] = 0;
                outputFlags[i] = -8;
            }
            i++;
            if (check != 0) {
                break;
            }
        }
    }

    /**
     * Maps the input type code to the result type: codes 1, 2 and 3 share INTEGER, and codes 4 and
     * 9 share LONG.
     */
    protected TiqType getResultTiqType(TiqType inputType){
        switch (inputType.getCode()) {
            case 1:
            case 2:
            case 3:
                return TiqType.INTEGER;
            case 4:
            case 9:
                return TiqType.LONG;
            case 5:
                return TiqType.FLOAT;
            case 6:
                return TiqType.DOUBLE;
            case 7:
                return TiqType.STRING;
            // Code 8 and any other code not listed above yield UNDEFINED.
            default:
                return TiqType.UNDEFINED;
        }
    }

    /**
     * Only a REGULAR_SERIES input yields a defined result class; every other class maps to
     * UNDEFINED.
     */
    protected TiqClass getResultTiqClass(TiqClass inputClass){
        if (inputClass == TiqClass.REGULAR_SERIES) {
            return TiqClass.REGULAR_SERIES;
        }
        else {
            return TiqClass.UNDEFINED;
        }
    }


}
