package com.telsalio.timeiq.functors.operators;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractBinaryElementCompareFunctor;

import java.util.Properties;

/**
 * The GE functor implements the ge operator. It tests the left input for being
 * greater than or equal to the right input and returns a boolean value or
 * a boolean series.<p>
 * <b>Limitations: </b><br>
 * A scalar result is only produced for two scalar inputs.<p>
 * BOOLEAN inputs are not supported; STRING and DATE inputs can only be compared
 * with inputs of the same type.
 */
public class GE extends AbstractBinaryElementCompareFunctor
{
    // ******************************
    //	Class variables
    // ******************************

    static final long serialVersionUID = 2;

    public GE()
    {
        super();
    }

    /**
     * Creates an instance of the functor operator with the given properties.
     *
     * @param p with the properties of the operator.
     */
    public GE(Properties p)
    {
        super();
        setOptions(p);
    }

    /**
     * Creates an instance of the functor operator with the given input views.
     *
     * @param x1 input view.
     * @param x2 input view.
     */
    public GE(TiqView x1, TiqView x2)
    {
        super(x1, x2);
    }

    /**
     * Creates an instance of the functor operator with the given input views and properties.
     *
     * @param x1 input view.
     * @param x2 input view.
     * @param p with the properties of the operator.
     */
    public GE(TiqView x1, TiqView x2, Properties p)
    {
        super(x1, x2);
        setOptions(p);
    }

    /**
     * Returns a new functor with the given inputs.
     *
     * @param x1 left input view.
     * @param x2 right input view.
     */
    public GE copy(TiqView x1, TiqView x2)
    {
        // The copy gets only the new inputs. Properties set on this instance through setOptions
        // are not passed to it.
        return new GE(x1, x2);
    }

    /**
     * Performs a single string operation.

     * @param x1 - left operand.
     * @param x2 - right operand.
     * @return boolean - result of GE.
     */
    protected boolean calculate(String x1, String x2)
        throws FunctorConsistencyChkException
    {
        // compareTo orders strings by UTF-16 code units, so the test is case-sensitive: "apple" >=
        // "Apple" is true because 'a' has a higher code than 'A'. A null left operand throws
        // NullPointerException.
        return (x1.compareTo(x2) >= 0);
    }

    /**
     * Performs a single math operation on double.

     * @param x1 - left operand.
     * @param x2 - right operand.
     * @return boolean - result of GE.
     */
    protected boolean calculate(double x1, double x2)
        throws FunctorConsistencyChkException
    {
        // Any comparison involving NaN is false, so GE with a NaN operand never gives true.
        return (x1 >= x2);
    }

    /**
     * Performs a single math operation on float.

     * @param x1 - left operand.
     * @param x2 - right operand.
     * @return boolean - result of GE.
     */
    protected boolean calculate(float x1, float x2)
        throws FunctorConsistencyChkException
    {
        // Float follows the same rule as double, so a NaN operand makes the result false.
        return (x1 >= x2);
    }

    /**
     * Performs a single math operation on long.

     * @param x1 - left operand.
     * @param x2 - right operand.
     * @return boolean - result of GE.
     */
    protected boolean calculate(long x1, long x2)
        throws FunctorConsistencyChkException
    {
        return (x1 >= x2);
    }

    /**
     * Performs a single math operation on int.
     *
     * @param x1 - left operand.
     * @param x2 - right operand.
     * @return boolean - result of GE.
     */
    protected boolean calculate(int x1, int x2)
        throws FunctorConsistencyChkException
    {
        return (x1 >= x2);
    }

    // ******************************
    //	Required Methods and their support methods
    // ******************************

    /**
     * Searches a supported TiqType for both given TiqTypes, returns
     * TiqType.UNDEFINED for not supported combinations.
     *
     * @param t1 - TiqType of the left operand.
     * @param t2 - TiqType of the right operand.
     * @return TiqType - TiqType used for operation.
     */
    protected TiqType getInputTiqType(TiqType t1, TiqType t2)
    {
        // Undefined and OBJECT operands are rejected before any type pairing is tried.
        if ((t1 == TiqType.UNDEFINED) || (t2 == TiqType.UNDEFINED))
            return TiqType.UNDEFINED;
        if ((t1 == TiqType.OBJECT) || (t2 == TiqType.OBJECT))
            return TiqType.UNDEFINED;

       // BOOLEAN values cannot be ordered
       if ((t1 == TiqType.BOOLEAN) || (t2 == TiqType.BOOLEAN))
           return TiqType.UNDEFINED;

       // DATE and STRING are only valid with the same type
       if ((t1 == TiqType.DATE) || (t2 == TiqType.DATE))
       {
            if ((t1 == TiqType.DATE) && (t2 == TiqType.DATE))
                return TiqType.DATE;
            else return TiqType.UNDEFINED;
        }

       if ((t1 == TiqType.STRING) || (t2 == TiqType.STRING))
       {
            if ((t1 == TiqType.STRING) && (t2 == TiqType.STRING))
                return TiqType.STRING;
            else return TiqType.UNDEFINED;
        }

       // The same-type checks for DATE and STRING must come first. Otherwise STRING with DOUBLE
       // would be treated as DOUBLE here.
       if ((t1 == TiqType.DOUBLE) || (t2 == TiqType.DOUBLE))
            return TiqType.DOUBLE;

       if ((t1 == TiqType.FLOAT) || (t2 == TiqType.FLOAT))
       {
            // FLOAT with LONG is compared as DOUBLE, because a float's 24 mantissa bits cannot
            // hold large longs. The long 16777217 would round to 16777216 as a float.
            if ((t1 == TiqType.LONG) || (t2 == TiqType.LONG))
                return TiqType.DOUBLE;
            else return TiqType.FLOAT;
        }

        if ((t1 == TiqType.LONG) || (t2 == TiqType.LONG))
            return TiqType.LONG;
        if ((t1 == TiqType.INTEGER) || (t2 == TiqType.INTEGER))
            return TiqType.INTEGER;
        // SHORT and BYTE are widened to INTEGER and use the int comparison.
        if ((t1 == TiqType.SHORT) || (t2 == TiqType.SHORT))
            return TiqType.INTEGER;
        if ((t1 == TiqType.BYTE) || (t2 == TiqType.BYTE))
            return TiqType.INTEGER;
        return TiqType.UNDEFINED;
    }

    /**
     * Returns the result TiqType of this operator, which is always BOOLEAN.
     *
     * @return TiqType - TiqType used for result.
     */
    protected TiqType getResultTiqType(TiqType unused)
    {
        return TiqType.BOOLEAN;
    }

    /**
     * Helper method to find the TiqClass of the result, based on
     * the given TiqClasses. Returns Regular Series, Scalar or Undefined.
     *
     * @param c1 - TiqClass of the left operand.
     * @param c2 - TiqClass of the right operand.
     * @return TiqClass - TiqClass of the result.
     */
    protected TiqClass getResultTiqClass(TiqClass c1, TiqClass c2)
    {
        if ((c1 == TiqClass.FORMULA) || (c2 == TiqClass.FORMULA))
            return TiqClass.UNDEFINED;
        // One regular series is enough for a series result. A scalar operand is compared against
        // every element.
        if (c1.isRegular() || c2.isRegular())
            return TiqClass.REGULAR_SERIES;
        if ((c1 == TiqClass.SCALAR) && (c2 == TiqClass.SCALAR))
            return TiqClass.SCALAR;

        return TiqClass.UNDEFINED;
    }
}
