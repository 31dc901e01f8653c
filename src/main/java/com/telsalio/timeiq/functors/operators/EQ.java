package com.telsalio.timeiq.functors.operators;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.data.BooleanList;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.data.TiqValue;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.functorsupport.AbstractBinaryElementFunctor;

import java.io.Serializable;
import java.util.Properties;

/**
 * The EQ functor implements the eq operator. It tests the left input for being
 * equal to the right input and returns a boolean value or a boolean series.<p>
 * <b>Results:</b><br>
 * The eq operation is calculated element-wise. Where an input value is missing,
 * the result is true only if both statuses are equal. The result status is 0.<p>
 * <b>Limitations: </b><br>
 * A scalar result is only produced for two scalar inputs.<p>
 * STRING, DATE and BOOLEAN inputs can only be compared with inputs of the same type.
 */
public class EQ extends AbstractBinaryElementFunctor
    implements Serializable, Cloneable
{
    // ******************************
    //	Class variables
    // ******************************

    final static long serialVersionUID = 2;

    public EQ()
    {
        super();
    }

    /**
     * Creates an instance of the functor operator with the given properties.
     *
     * @param p with the properties of the operator.
     */
    public EQ(Properties p)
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
    public EQ(TiqView x1, TiqView x2)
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
    public EQ(TiqView x1, TiqView x2, Properties p)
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
    public EQ copy(TiqView x1, TiqView x2)
    {
        return new EQ(x1, x2);
    }



    /**
     * Calculates the formula result of two input series.
     *
     * @param x1 - series of the left operand.
     * @param x2 - series of the right operand.
     * @return ObservationList - the formula result as a series.
     */
    protected ObservationList calculateSeries(
        ObservationList x1, ObservationList x2)
          throws FunctorConsistencyChkException
    {
        byte[] s1 = x1.getStatuses();
        byte[] s2 = x2.getStatuses();
        // The length comes from the left statuses only. The right-hand status and value arrays
        // must be at least this long, or indexing throws ArrayIndexOutOfBoundsException.
        int size = s1.length;
        // s is the same array as s1, not a copy. Writing s[i] therefore also changes s1[i], and
        // this array becomes the status array of the result.
        byte[] s = s1;
        // Java fills a new boolean array with false, so any element the loop does not reach stays
        // false.
        boolean[] resultB = new boolean[size];

            // The result is always built from a boolean array, so any other result type is an
            // internal inconsistency.
            if (resultTiqType != TiqType.BOOLEAN)
                throw new InternalErrorUchkException(this, "AlgorithmConsistency", new Object[] {"calculateSeries"});
            // each case compares every element and then leaves the switch
            switch (inputTiqType.getCode())
            {
                case 7:
                    String[] v1s = x1.getValues().getStringArray();
                    String[] v2s = x2.getValues().getStringArray();
                    for (int i = 0; i < size; i++)
                    {
                        // If either side is missing, the result depends only on the status bytes.
                        // It is true only when both bytes are identical, for example two elements
                        // missing with the same status code.
                        if (TiqHelper.isMissing(s1[i]) || TiqHelper.isMissing(s2[i]))
                        {
                            // at least one value is missing
                            resultB[i] = (s1[i] == s2[i]);
                        }
                        else
                            // both defined
                            resultB[i] = (v1s[i].equals(v2s[i]));
                        // This reset has to stay after the comparison above. Because s aliases s1,
                        // zeroing first would make the status test read 0 instead of the input
                        // status.
                        s[i] = 0;
                     }
                     break;

                case 6:
                    double[] v1d = x1.getValues().getDoubleArray();
                    double[] v2d = x2.getValues().getDoubleArray();
                    for (int i = 0; i < size; i++)
                    {
                        // With ==, NaN never equals anything, including another NaN, while 0.0 and
                        // -0.0 compare equal.
                        if (TiqHelper.isMissing(s1[i]) || TiqHelper.isMissing(s2[i]))
                        {
                            // at least one value is missing
                            resultB[i] = (s1[i] == s2[i]);
                        }
                        else
                            // both defined
                            resultB[i] = (v1d[i] == v2d[i]);
                        // The status reset must follow the comparison, because s is the same array
                        // as s1.
                        s[i] = 0;
                     }
                     break;

                case 5:
                    float[] v1f = x1.getValues().getFloatArray();
                    float[] v2f = x2.getValues().getFloatArray();
                    for (int i = 0; i < size; i++)
                    {
                        // The float comparison follows the same rules as double: NaN is never
                        // equal, and 0.0f equals -0.0f.
                        if (TiqHelper.isMissing(s1[i]) || TiqHelper.isMissing(s2[i]))
                        {
                            // at least one value is missing
                            resultB[i] = (s1[i] == s2[i]);
                        }
                        else
                            // both defined
                            resultB[i] = (v1f[i] == v2f[i]);
                        s[i] = 0;
                    }
                    break;

                case 4:
                // Codes 4 and 9 share the long comparison.
                case 9:
                    long[] v1l = x1.getValues().getLongArray();
                    long[] v2l = x2.getValues().getLongArray();
                    for (int i = 0; i < size; i++)
                    {
                        // A missing status on either side overrides the values.
                        if (TiqHelper.isMissing(s1[i]) || TiqHelper.isMissing(s2[i]))
                        {
                            // at least one value is missing
                            resultB[i] = (s1[i] == s2[i]);
                        }
                        else
                            // both defined
                            resultB[i] = (v1l[i] == v2l[i]);
                        s[i] = 0;
                    }
                    break;

                case 3:
                    int[] v1i = x1.getValues().getIntArray();
                    int[] v2i = x2.getValues().getIntArray();
                    for (int i = 0; i < size; i++)
                    {
                        // When one side is missing and the other is defined, the result is true
                        // only if their status bytes match exactly.
                        if (TiqHelper.isMissing(s1[i]) || TiqHelper.isMissing(s2[i]))
                        {
                            // at least one value is missing
                            resultB[i] = (s1[i] == s2[i]);
                        }
                        else
                            // both defined
                            resultB[i] = (v1i[i] == v2i[i]);
                        s[i] = 0;
                    }
                    break;

                case 8:
                    boolean[] v1b = x1.getValues().getBooleanArray();
                    boolean[] v2b = x2.getValues().getBooleanArray();
                    for (int i = 0; i < size; i++)
                    {
                        // Booleans are compared by value, so two false elements are equal.
                        if (TiqHelper.isMissing(s1[i]) || TiqHelper.isMissing(s2[i]))
                        {
                            // at least one value is missing
                            resultB[i] = (s1[i] == s2[i]);
                        }
                        else
                            // both defined
                            resultB[i] = (v1b[i] == v2b[i]);
                        s[i] = 0;
                    }
                    break;

                // Any input type code not listed above ends here, as does the last case when it
                // falls through.
                default:
                    throw new InternalErrorUchkException(this, "AlgorithmConsistency", new Object[] {"calculateSeries"});
             } // end switch

        BooleanList valueList = new BooleanList(resultB);
        // The calendar comes from the left series if it has one, otherwise from the right. The
        // index range below is still taken from x1 even when the calendar came from x2.
        RegularCalendar cal = x1.getCalendar();
        if (cal == null) cal = x2.getCalendar();
        ObservationList resultSeries = null;
        // With no calendar on either input, the result takes the indexes and frequency of the left
        // series. The right series is assumed to line up with them element by element.
        if (cal != null)
            resultSeries = new ObservationList(
                cal, x1.getFirstIndex(), x1.getLastIndex(),
                valueList, s);
        else // index series - use the indexes of series 1
            resultSeries = new ObservationList(x1.getIndexes(), valueList, s, x1.getFrequency());

        return resultSeries;
    }

    /**
     * Calculates the formula result of a series and a scalar.
     *
     * @param x1 - series of the left operand.
     * @param x2 - scalar of the right operand.
     * @return ObservationList - the formula result as a series.
     */
    protected ObservationList calculateSeries(
        ObservationList x1, TiqValue x2)
          throws FunctorConsistencyChkException
    {
        byte[] s1 = x1.getStatuses();
        // The scalar has one status, which is tested against every element. A missing scalar makes
        // each element true only where that element's status byte equals the scalar's.
        byte s2 = x2.getStatus();
        // Only the series gives the length, so the scalar is compared against each of the size
        // elements.
        int size = s1.length;
        // s aliases the series' status array. Each s[i] is zeroed only after s1[i] has been read
        // for that element.
        byte[] s = s1;
        boolean[] resultB = new boolean[size];

            if (resultTiqType != TiqType.BOOLEAN)
                throw new InternalErrorUchkException(this, "AlgorithmConsistency", new Object[] {"calculateSeries"});
            // each case compares every element and then leaves the switch
            switch (inputTiqType.getCode())
            {
            case 7:
                String[] vs = x1.getValues().getStringArray();
                // equals with a null argument returns false. A null element in the series would
                // throw NullPointerException instead.
                String vs2 = x2.getStringValue();
                for (int i = 0; i < size; i++)
                {
                    if (TiqHelper.isMissing(s1[i]) || TiqHelper.isMissing(s2))
                    {
                        // at least one value is missing
                        resultB[i] = (s1[i] == s2);
                    }
                    else
                        // both defined
                        resultB[i] = (vs[i].equals(vs2));
                    s[i] = 0;
                }
                 break;

            case 6:
                double[] vd = x1.getValues().getDoubleArray();
                // A NaN scalar makes every defined element compare false.
                double vd2 = x2.getDoubleValue();
                for (int i = 0; i < size; i++)
                {
                    if (TiqHelper.isMissing(s1[i]) || TiqHelper.isMissing(s2))
                    {
                        // at least one value is missing
                        resultB[i] = (s1[i] == s2);
                    }
                    else
                        // both defined
                        resultB[i] = (vd[i] == vd2);
                    s[i] = 0;
                }
                 break;

            case 5:
                float[] vf = x1.getValues().getFloatArray();
                float vf2 = x2.getFloatValue();
                for (int i = 0; i < size; i++)
                {
                    if (TiqHelper.isMissing(s1[i]) || TiqHelper.isMissing(s2))
                    {
                        // at least one value is missing
                        resultB[i] = (s1[i] == s2);
                    }
                    else
                        // both defined
                        resultB[i] = (vf[i] == vf2);
                    s[i] = 0;
                }
                 break;

            case 4:
            case 9:
                long[] vl = x1.getValues().getLongArray();
                long vl2 = x2.getLongValue();
                for (int i = 0; i < size; i++)
                {
                    if (TiqHelper.isMissing(s1[i]) || TiqHelper.isMissing(s2))
                    {
                        // at least one value is missing
                        resultB[i] = (s1[i] == s2);
                    }
                    else
                        // both defined
                        resultB[i] = (vl[i] == vl2);
                    s[i] = 0;
                }
                 break;

            case 3:
                int[] v1 = x1.getValues().getIntArray();
                // The scalar is read once before the loop and reused for every element.
                int v2 = x2.getIntValue();
                for (int i = 0; i < size; i++)
                {
                    if (TiqHelper.isMissing(s1[i]) || TiqHelper.isMissing(s2))
                    {
                        // at least one value is missing
                        resultB[i] = (s1[i] == s2);
                    }
                    else
                        // both defined
                        resultB[i] = (v1[i] == v2);
                    s[i] = 0; // new status
                }
                break;

            case 8:
                boolean[] vb = x1.getValues().getBooleanArray();
                boolean vb2 = x2.getBooleanValue();
                for (int i = 0; i < size; i++)
                {
                    if (TiqHelper.isMissing(s1[i]) || TiqHelper.isMissing(s2))
                    {
                        // at least one value is missing
                        resultB[i] = (s1[i] == s2);
                    }
                    else
                        // both defined
                        resultB[i] = (vb[i] == vb2);
                    s[i] = 0;
                }
                 break;

            default:
                throw new InternalErrorUchkException(this, "AlgorithmConsistency", new Object[] {"calculateSeries"});
             } // end switch

        BooleanList valueList = new BooleanList(resultB);
        // Only the series can supply a calendar here. Without one, its own indexes and frequency
        // are used.
        RegularCalendar cal = x1.getCalendar();

        ObservationList resultSeries = null;
        if (cal != null)
            resultSeries = new ObservationList(
                cal, x1.getFirstIndex(), x1.getLastIndex(),
                valueList, s);
        else // index series - use the indexes of series 1
            resultSeries = new ObservationList(x1.getIndexes(), valueList, s, x1.getFrequency());

        return resultSeries;
    }

    /**
     * Calculates the formula result of a scalar and a series.
     *
     * @param x1 - scalar of the left operand.
     * @param x2 - series of the right operand.
     * @return ObservationList - the formula result as a series.
     */
    protected ObservationList calculateSeries(
        TiqValue x1, ObservationList x2)
          throws FunctorConsistencyChkException
    {
        // Equality is symmetric, so swapping the operands gives the same booleans. The series
        // still supplies the calendar or indexes of the result.
        return calculateSeries(x2, x1);
    }

    /**
     * Calculates the formula result of two input scalars.
     *
     * @param x1 - TiqValue of the left operand.
     * @param x2 - TiqValue of the right operand.
     * @return TiqValue - the formula result as a scalar.
     */
    protected TiqValue calculateScalar(TiqValue x1, TiqValue x2)
          throws FunctorConsistencyChkException
    {
        byte s1 = x1.getStatus();
        byte s2 = x2.getStatus();
        // The result status is always 0, so the returned value is never marked missing, even when
        // both inputs are missing.
        byte s = 0;
        boolean resultB;

            if (resultTiqType != TiqType.BOOLEAN)
                throw new InternalErrorUchkException(this, "AlgorithmConsistency", new Object[] {"calculateScalar"});
            // each case leaves the switch after its comparison
            switch (inputTiqType.getCode())
            {
            case 7:
                String vs1 = x1.getStringValue();
                String vs2 = x2.getStringValue();

                // A missing input makes the result depend only on the two status bytes. For
                // example, two missing scalars with the same status give true, and a missing
                // scalar against a defined one gives false when their bytes differ.
                if (TiqHelper.isMissing(s1) || TiqHelper.isMissing(s2))
                {
                    // at least one value is missing
                    resultB = (s1 == s2);
                }
                else
                    // both defined
                    resultB = (vs1.equals(vs2));
                break;

            case 6:
                double vd1 = x1.getDoubleValue();
                double vd2 = x2.getDoubleValue();

                // With ==, a NaN on either side gives false, while 0.0 and -0.0 are equal.
                if (TiqHelper.isMissing(s1) || TiqHelper.isMissing(s2))
                {
                    // at least one value is missing
                    resultB = (s1 == s2);
                }
                else
                    // both defined
                    resultB = (vd1 == vd2);

                break;

            case 5:
                float vf1 = x1.getFloatValue();
                float vf2 = x2.getFloatValue();

                if (TiqHelper.isMissing(s1) || TiqHelper.isMissing(s2))
                {
                    // at least one value is missing
                    resultB = (s1 == s2);
                }
                else
                    // both defined
                    resultB = (vf1 == vf2);
                break;

            case 4:
            case 9:
                // Codes 4 and 9 share the long comparison for scalars as well.
                long vl1 = x1.getLongValue();
                long vl2 = x2.getLongValue();

                if (TiqHelper.isMissing(s1) || TiqHelper.isMissing(s2))
                {
                    // at least one value is missing
                    resultB = (s1 == s2);
                }
                else
                    // both defined
                    resultB = (vl1 == vl2);
                break;

            case 3:
                int v1 = x1.getIntValue();
                int v2 = x2.getIntValue();

                if (TiqHelper.isMissing(s1) || TiqHelper.isMissing(s2))
                {
                    // at least one value is missing
                    resultB = (s1 == s2);
                }
                else
                    // both defined
                    resultB = (v1 == v2);
                break;

            case 8:
                boolean vb1 = x1.getBooleanValue();
                boolean vb2 = x2.getBooleanValue();

                if (TiqHelper.isMissing(s1) || TiqHelper.isMissing(s2))
                {
                    // at least one value is missing
                    resultB = (s1 == s2);
                }
                else
                    // both defined
                    resultB = (vb1 == vb2);
                break;

            default:
                throw new InternalErrorUchkException(this, "AlgorithmConsistency", new Object[] {"calculateScalar"});
            } // end switch

        // The boolean is wrapped with the status from above, which stays 0.
        return new TiqValue(new Boolean(resultB), s);
    }


    // ******************************
    //	Required Methods and their support methods
    // ******************************

    /**
     * This functor does not support ignoring missing values.
     *
     * @return boolean - always false.
     */
    protected boolean supportsIgnore()
    {
        // Missing values are never skipped. They always take part through the status comparison
        // above.
        return false;
    }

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

       // STRING, DATE and BOOLEAN are only valid with the same type
       if ((t1 == TiqType.STRING) && (t2 == TiqType.STRING))
            return TiqType.STRING;
       // The same-type checks must come before the numeric rules. Otherwise STRING with DOUBLE
       // would be turned into DOUBLE below.
       if (((t1 == TiqType.STRING) || (t2 == TiqType.STRING)))
            return TiqType.UNDEFINED;

       if ((t1 == TiqType.DATE) && (t2 == TiqType.DATE))
            return TiqType.DATE;
       if (((t1 == TiqType.DATE) || (t2 == TiqType.DATE)))
            return TiqType.UNDEFINED;

       if ((t1 == TiqType.BOOLEAN) && (t2 == TiqType.BOOLEAN))
            return TiqType.BOOLEAN;
       if (((t1 == TiqType.BOOLEAN) || (t2 == TiqType.BOOLEAN)))
            return TiqType.UNDEFINED;

       // DOUBLE on either side wins over every other numeric type.
       if ((t1 == TiqType.DOUBLE) || (t2 == TiqType.DOUBLE))
            return TiqType.DOUBLE;

       if ((t1 == TiqType.FLOAT) || (t2 == TiqType.FLOAT))
       {
            // FLOAT with LONG is compared as DOUBLE, because a float holds only 24 mantissa bits.
            // The long 16777217 stays 16777217 as a double but rounds to 16777216 as a float.
            if ((t1 == TiqType.LONG) || (t2 == TiqType.LONG))
                return TiqType.DOUBLE;
            else return TiqType.FLOAT;
        }

        if ((t1 == TiqType.LONG) || (t2 == TiqType.LONG))
            return TiqType.LONG;
        if ((t1 == TiqType.INTEGER) || (t2 == TiqType.INTEGER))
            return TiqType.INTEGER;
        // SHORT and BYTE are widened to INTEGER, so both pairing with each other and pairing with
        // INTEGER use the int comparison.
        if ((t1 == TiqType.SHORT) || (t2 == TiqType.SHORT))
            return TiqType.INTEGER;
        if ((t1 == TiqType.BYTE) || (t2 == TiqType.BYTE))
            return TiqType.INTEGER;
        // Any type not matched above cannot be compared for equality.
        return TiqType.UNDEFINED;
    }

    /**
     * Returns the result TiqType of this operator, which is always BOOLEAN.
     *
     * @return TiqType - TiqType used for result.
     */
    protected TiqType getResultTiqType(TiqType unused)
    {
        // The result type does not depend on the input type. A comparison always yields booleans.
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
        // A FORMULA operand on either side cannot be evaluated element-wise here.
        if ((c1 == TiqClass.FORMULA) || (c2 == TiqClass.FORMULA))
            return TiqClass.UNDEFINED;
        // One regular series is enough for a series result. A scalar paired with a series is
        // compared against each element.
        if (c1.isRegular() || c2.isRegular())
            return TiqClass.REGULAR_SERIES;
        if ((c1 == TiqClass.SCALAR) && (c2 == TiqClass.SCALAR))
            return TiqClass.SCALAR;

        // Combinations that are neither scalar pairs nor involve a regular series have no result
        // class.
        return TiqClass.UNDEFINED;
    }


}
