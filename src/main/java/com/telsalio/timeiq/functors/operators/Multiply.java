/*
 * Supplies multiplication to AbstractBinaryElementArithmeticFunctor, with calculate overloads for
 * double, float, long and int. It also widens the two input types to one of those four and
 * combines the inputs' TiqClass into the result's, rejecting FORMULA operands. Unlike Mod, it
 * keeps a configurable value for missing inputs, set either through the valueForMissing property
 * in setOptions or through setValueForMissing. Both paths keep the inherited ignoreMissing flag in
 * step with that value. getOptions writes the value back in string form, so the options round-trip
 * through setOptions.
 */
package com.telsalio.timeiq.functors.operators;

import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractBinaryElementArithmeticFunctor;
import com.telsalio.timeiq.functorsupport.FunctorHelper;

import java.util.Properties;

/**
 * Returns the product of the left and right input values.
 */
public class Multiply extends AbstractBinaryElementArithmeticFunctor {

    static final long serialVersionUID = 2;

    // -1 means "missing"
    private int     valueForMissing  = -1;

    public Multiply() { }

    public Multiply(final Properties parm) {
        setOptions(parm);
    }

    public Multiply(final TiqView left, final TiqView right) {
        super(left, right);
    }

    public Multiply(final TiqView left, final TiqView right,
                    final Properties parm) {
        super(left, right);
        setOptions(parm);
    }

    /**
     * Carries valueForMissing and ignoreMissing into the copy, since the two-view constructor
     * leaves them at their defaults.
     */
    public Multiply copy(final TiqView left, final TiqView right) {
        final Multiply copy = new Multiply(left, right);
        copy.valueForMissing = valueForMissing;
        copy.ignoreMissing = ignoreMissing;
        return copy;
    }

    /**
     * Renders -1 as the word missing and any other value as its decimal text, so 0 becomes "0";
     * this matches the strings setValueForMissing accepts.
     */
    public String getValueForMissing() {
        switch (valueForMissing) {
            case -1:  return "missing";
            default:  return "" + valueForMissing;
        }
    }

    public void setOptions(final Properties parm) {
        final String missing;
        // A null Properties returns before super.setOptions, so the base options also stay as they
        // were.
        if (parm == null)
            return;
        super.setOptions(parm);
        // Without a valueForMissing key, both valueForMissing and ignoreMissing keep their current
        // values.
        if ((missing = parm.getProperty("valueForMissing")) != null) {
            valueForMissing = FunctorHelper.getValueForMissingOption(this, missing);
            //
            // Missing values are ignored unless valueForMissing is "missing".
            //
            ignoreMissing = (valueForMissing != -1);
        }
    }

    public Properties getOptions() {
        final Properties parm = super.getOptions();

        // Written in string form so that passing these Properties back to setOptions restores the
        // same setting.
        parm.put("valueForMissing", getValueForMissing());
        return parm;
    }

    protected double calculate(final double left, final double right) {
        return left * right;
    }

    protected float calculate(final float left, final float right) {
        return left * right;
    }

    /**
     * Long and int products wrap on overflow without error; for example, Integer.MAX_VALUE * 2 in
     * the int overload gives -2.
     */
    protected long calculate(final long left, final long right) {
        return left * right;
    }

    protected int calculate(final int left, final int right) {
        return left * right;
    }

    /**
     * Accepts exactly "0", "1" or "missing". A null value throws NullPointerException from equals.
     * Any other text throws IllegalArgumentUchkException with key BadOptionValue, carrying the
     * value and the option name.
     */
    public void setValueForMissing(final String value) {
        IllegalArgumentUchkException exception = null;
        boolean validmvflag = false;
        if (value.equals("0")) {
            valueForMissing = 0;
            // Comes out true, so ignoreMissing is set and 0 is used in place of missing inputs.
            validmvflag = (valueForMissing == 0 || valueForMissing == 1);
            ignoreMissing = validmvflag;
            return;
        }
        if (value.equals("1")) {
            valueForMissing = 1;
            validmvflag = (valueForMissing == 0 || valueForMissing == 1);
            ignoreMissing = validmvflag;
            return;
        }
        if (value.equals("missing")) {
            valueForMissing = -1;
            // Here the flag comes out false, so missing inputs stay missing instead of being
            // replaced.
            validmvflag = (valueForMissing == 0 || valueForMissing == 1);
            ignoreMissing = validmvflag;
            return;
        }
        Object[] logMsgArgs = new Object[2];
        logMsgArgs[0] = value;
        logMsgArgs[1] = "valueForMissing";
        exception = new IllegalArgumentUchkException
                (this, "BadOptionValue", logMsgArgs);
        throw exception;
    }

    /**
     * Returns -1 when the setting is "missing", otherwise the stored substitute value.
     */
    protected int getActualValueForMissing() {
        return valueForMissing;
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
            // FLOAT with LONG is widened to DOUBLE because a float cannot hold every long exactly;
            // FLOAT with INTEGER or smaller stays FLOAT.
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

        return TiqType.UNDEFINED;
    }

    protected TiqType getResultTiqType(final TiqType input) {
        return input;
    }

    protected TiqClass getResultTiqClass
            (final TiqClass left,  final TiqClass right) {
        // Nested Formula calculation not supported.
        //
        if (  left  == TiqClass.FORMULA || right == TiqClass.FORMULA)
            return TiqClass.UNDEFINED;

        // If either is regular, the result will be regular.
        //
        if (  left.isRegular()
           || right.isRegular())
            return TiqClass.REGULAR_SERIES;

        // Two scalars give a scalar.
        //
        if (  left  == TiqClass.SCALAR
           && right == TiqClass.SCALAR)
            return TiqClass.SCALAR;

        return TiqClass.UNDEFINED;
    }

}
