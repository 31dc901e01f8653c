/*
 * Supplies remainder arithmetic to AbstractBinaryElementArithmeticFunctor. It provides calculate
 * overloads for double, float, long and int, and a rule that widens the two input TiqTypes to one
 * of those four. A further rule combines the two inputs' TiqClass into the result's. The result
 * keeps the input type, and a missing value is reported as 1 through getActualValueForMissing.
 */
package com.telsalio.timeiq.functors.operators;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractBinaryElementArithmeticFunctor;

import java.util.Properties;

/**
 * Returns the remainder of left value divided by the right value.
 */
public class Mod extends AbstractBinaryElementArithmeticFunctor {

    static final long serialVersionUID = 2;

    public Mod() {
    }

    public Mod(final Properties parm) {
        setOptions(parm);
    }

    public Mod(final TiqView left, final TiqView right) {
        super(left, right);
    }

    public Mod(final TiqView left, final TiqView right, final Properties parm) {
        super(left, right);
        setOptions(parm);
    }

    /**
     * Builds the new Mod over the given views with the two-view constructor.
     */
    public Mod copy(final TiqView left, final TiqView right) {
        return new Mod(left, right);
    }

    /**
     * Java's % keeps the sign of the left operand, so -7.5 % 2 gives -1.5, and a zero right
     * operand gives NaN rather than an exception.
     */
    protected double calculate(final double left, final double right) {
        return left % right;
    }

    protected float calculate(final float left, final float right) {
        return left % right;
    }

    protected long calculate(final long left, final long right) {
        return left % right;
    }

    /**
     * Integer remainder truncates toward zero, so -7 % 3 is -1; a zero right operand throws
     * ArithmeticException here and in the long overload.
     */
    protected int calculate(final int left, final int right) {
        return left % right;
    }

    /**
     * getInputTiqType maps STRING to UNDEFINED, so string operands are turned away there; this
     * overload never returns and raises an internal consistency error instead.
     */
    protected String calculate(final String left, final String right)
            throws FunctorConsistencyChkException {
        throw new InternalErrorUchkException(this, "AlgorithmConsistency",
                new Object[] {"calculate(String, String)"});
    }

    /**
     * Mod always reports 1 here, where Multiply reports its configurable valueForMissing.
     */
    protected int getActualValueForMissing() {
        return 1;
    }

    protected TiqType getInputTiqType(final TiqType left, final TiqType right) {
        // No arithmetic defined for Undefined, Object, Boolean, String and Date.
        //
        if (  left == TiqType.UNDEFINED || right == TiqType.UNDEFINED
           || left == TiqType.OBJECT    || right == TiqType.OBJECT
           || left == TiqType.BOOLEAN   || right == TiqType.BOOLEAN
           || left == TiqType.STRING    || right == TiqType.STRING
           || left == TiqType.DATE      || right == TiqType.DATE)
            return TiqType.UNDEFINED;

        // Numeric inputs are widened to the wider of the two types;
        // Short and Byte are computed as Integer.

        if (left == TiqType.DOUBLE || right == TiqType.DOUBLE)
            return TiqType.DOUBLE;

        if (left == TiqType.FLOAT || right == TiqType.FLOAT) {
            // A float cannot hold every long exactly, so FLOAT with LONG is computed as DOUBLE,
            // while FLOAT with INTEGER stays FLOAT.
            if (left == TiqType.LONG || right == TiqType.LONG)
                return TiqType.DOUBLE;
            return TiqType.FLOAT;
        }

        if (left == TiqType.LONG || right == TiqType.LONG)
            return TiqType.LONG;

        if (left == TiqType.INTEGER || right == TiqType.INTEGER)
            return TiqType.INTEGER;

        if (left == TiqType.SHORT || right == TiqType.SHORT)
            return TiqType.INTEGER;

        if (left == TiqType.BYTE || right == TiqType.BYTE)
            return TiqType.INTEGER;

        // Reached only when neither type is one of the excluded or numeric types tested above.
        return TiqType.UNDEFINED;
    }

    protected TiqType getResultTiqType(final TiqType input) {
        return input;
    }

    protected TiqClass getResultTiqClass
            (final TiqClass left, final TiqClass right) {
        // If either is regular, the result will be regular.
        //
        if (  left.isRegular() || right.isRegular())
            return TiqClass.REGULAR_SERIES;

        // Two scalars give a scalar.
        //
        if (  left   == TiqClass.SCALAR
           && right  == TiqClass.SCALAR)
            return TiqClass.SCALAR;

        // Any pairing with no regular side that is not two scalars yields UNDEFINED.
        return TiqClass.UNDEFINED;
    }
}
