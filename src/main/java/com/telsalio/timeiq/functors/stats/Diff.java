/*
 * Computes lagged differences of a regular time series, repeated order times, in place on a
 * working buffer of values and per-entry flags. A positive lag subtracts the entry lag steps
 * earlier and keeps the tail of the buffer. A negative lag subtracts the current entry from the
 * one |lag| steps later and keeps the head. Entries flagged -8 are skipped when counting steps,
 * and any negative flag makes a result undefined. Index bounds shrink by lag*order calendar
 * periods at the start or -lag*order at the end, matching getFunctorLag and getFunctorLead, and
 * checkInfoConsistent rejects an order below 1 or a zero lag.
 */
package com.telsalio.timeiq.functors.stats;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.functorsupport.AbstractUnarySeriesFunctor;

import java.util.Properties;

/**
 * Its only own state is order and lag, which every calculate overload reads; xTiqView, setOptions
 * and resetChecked come from the base class.
 */
public class Diff extends AbstractUnarySeriesFunctor
{
    static final long serialVersionUID = 2L;

    /**
     * Number of differencing passes; checkInfoConsistent requires at least 1.
     */
    private int order;          // differentiation order
    /**
     * Step distance counted in non-NA entries; its sign picks the direction, and 0 is rejected by
     * checkInfoConsistent.
     */
    private int lag;            // lag to differentiation interval

    /**
     * Defaults to a single first difference with lag 1.
     */
    public Diff()
    {
        order = 1;
        lag = 1;
    }


    public Diff(Properties options)
    {
        // Defaults are set through this() before setOptions runs, so they are in place whatever
        // the options contain.
        this();
        setOptions(options);
    }


    public Diff(TiqView xTiqView)
    {
        // Calls super(xTiqView) rather than this(), so the defaults have to be assigned again
        // here.
        super(xTiqView);
        order = 1;
        lag = 1;
    }


    public Diff(TiqView xTiqView,  Properties options)
    {
        super(xTiqView);
        // Defaults are assigned before setOptions so the options can replace them.
        order = 1;
        lag = 1;
        setOptions(options);
    }


    public Diff(TiqView xTiqView, int order, int lag)
    {
        super(xTiqView);
        // No validation happens here; an order below 1 or a lag of 0 is only caught later by
        // checkInfoConsistent.
        this.order = order;
        this.lag = lag;
    }


    public Diff(TiqView xTiqView, int order, int lag, Properties options)
    {
        super(xTiqView);
        this.order = order;
        this.lag = lag;
        setOptions(options);
    }


    public Diff copy(TiqView xTiqView)
    {
        // The new functor is built from order and lag alone, bound to the given view.
        return new Diff(xTiqView, order, lag);
    }


    public void setOrder(int order)
    {
        this.order = order;
        // Order feeds checkInfoConsistent and the lag and lead used for index bounds, so
        // resetChecked follows the change.
        resetChecked();
    }


    public int getOrder()
    {
        return order;
    }


    public void setLag(int lag)
    {
        this.lag = lag;
        // Lag affects validation, direction and index bounds, so resetChecked follows the change.
        resetChecked();
    }


    public int getLag()
    {
        return lag;
    }


    protected int getFunctorLag()
    {
        // Count of input periods consumed at the start: for lag 2 and order 3 each pass reaches
        // back 2 entries, giving 6; a negative lag consumes none here.
        int rc = 0;
        if ( lag > 0 )
            rc = lag * order;
        return rc;
    }


    protected int getFunctorLead()
    {
        // Count of periods consumed at the end: for lag -2 and order 3 this is 6; a positive lag
        // gives 0.
        int rc = 0;
        if ( lag < 0 )
            rc = -lag * order;
        return rc;
    }


    // A flag of -8 marks an NA entry, which is skipped when looking for the
    // other operand; a negative flag marks an undefined value.
    protected void calculate(double[] dxVal, byte[] xFlag, double[] dVal, byte[] dFlag, boolean calledFromGrad)
    {
        // Both lengths come from the flag arrays; dxVal and xFlag are the working buffer and are
        // overwritten in place, so the caller gets them back modified.
        int xLen = xFlag.length;
        int dLen = dFlag.length;

        // Declared once per call and never reset, so each defined result receives the highest
        // defined flag seen so far in the call, across all passes.
        byte maxFlag = 0;
        int xPtr = 0, yPtr = 0;

        // j is the step count in non-NA entries, used by both directions.
        int j =  Math.abs(lag);
        // Each pass differences the previous pass's output: with lag 1 and values 3,5,9,4, pass
        // one gives 3,2,4,-5 and pass two gives 3,-1,2,-9, whose last two entries 2,-9 are the
        // second differences.
        for ( int i = order; i > 0; --i )
        {
            if ( lag > 0 )
            {
                // Differentiate backward for a positive lag, so each step
                // still uses a value that is not yet overwritten.
                for ( xPtr = xLen - 1; xPtr >= lag; --xPtr )
                {
                    byte xFlagVal = xFlag[xPtr];
                    // An NA entry is not differenced; its value becomes NaN and its -8 flag is
                    // kept, so later passes skip it too.
                    if ( xFlagVal != -8 )
                    {
                        // step back over lag entries, skipping NA ones
                        yPtr = xPtr;
                        // Only non-NA entries are counted: with flags 0,-8,0 and lag 1, from index
                        // 2 yPtr passes index 1 without counting and stops at 0. If index 0 is
                        // reached first, yPtr stays there whatever its flag.
                        int cnt = j;
                        while ( cnt > 0 && yPtr > 0)
                        {
                            --yPtr;
                            if (xFlag[yPtr] == -8)
                                continue;
                            --cnt;
                        }

                        byte yFlagVal = xFlag[yPtr];

                        // both operands defined
                        if (xFlagVal >= 0 && yFlagVal >= 0)
                        {
                            dxVal[xPtr] -= dxVal[yPtr];
                            if (xFlagVal > maxFlag)
                                maxFlag = xFlagVal;
                            if (yFlagVal > maxFlag)
                                maxFlag = yFlagVal;
                            // The stored flag is the running maximum described at maxFlag, not
                            // just the larger flag of this pair.
                            xFlag[xPtr] = maxFlag;
                        }
                        // one of the operands is undefined
                        else if (xFlagVal < 0 && yFlagVal >= 0)
                        {
                            // The undefined operand's own negative flag is carried into the
                            // result.
                            dxVal[xPtr] = Double.NaN;
                            xFlag[xPtr] = xFlagVal;
                        }
                        else if ( xFlagVal >= 0 && yFlagVal < 0)
                        {
                            dxVal[xPtr] = Double.NaN;
                            xFlag[xPtr] = yFlagVal;
                        }
                        // both undefined
                        else
                        {
                            dxVal[xPtr] = Double.NaN;
                            // The more negative of the two flags is kept, so -3 and -8 give -8.
                            xFlag[xPtr] = (xFlagVal < yFlagVal) ? xFlagVal : yFlagVal;
                        }
                    }
                    else
                        dxVal[xPtr] = Double.NaN;
                }
            }
            else
            {
                // Runs while xPtr is below xLen+lag, i.e. xLen-|lag|; with lag -1 and four
                // entries, indices 0 to 2 are differenced. Ascending order leaves entries ahead of
                // xPtr untouched until they are read.
                for ( xPtr = 0; xPtr < xLen + lag; ++xPtr )
                {
                    byte xFlagVal = xFlag[xPtr];


                    if ( xFlagVal != -8 )
                    {
                        // step forward over lag entries, skipping NA ones
                        yPtr = xPtr;
                        int cnt = j;

                        // Stepping stops at the last index, so near the end yPtr can land fewer
                        // than |lag| non-NA entries ahead.
                        while ( cnt > 0 && yPtr < xLen - 1 )
                        {
                            ++yPtr;
                            if ( xFlag[yPtr] == -8 )
                                continue;
                            --cnt;
                        }

                        byte yFlagVal = xFlag[yPtr];

                        // both operands defined
                        if ( xFlagVal >= 0 && yFlagVal >= 0 )
                        {
                            // Later entry minus current entry, stored at the current position:
                            // values 3,5,9,4 with lag -1 give 2,4,-5,4, the last entry left as it
                            // was.
                            dxVal[xPtr] = dxVal[yPtr] - dxVal[xPtr];
                            if ( xFlagVal > maxFlag )
                                maxFlag = xFlagVal;
                            if ( yFlagVal > maxFlag )
                                maxFlag = yFlagVal;
                            xFlag[xPtr] = maxFlag;
                        }
                        // one of the operands is undefined
                        else if ( xFlagVal < 0 && yFlagVal >= 0 )
                        {
                            dxVal[xPtr] = Double.NaN;
                            xFlag[xPtr] = xFlagVal;
                        }
                        else if ( xFlagVal >= 0 && yFlagVal < 0 )
                        {
                            dxVal[xPtr] = Double.NaN;
                            xFlag[xPtr] = yFlagVal;
                        }
                        // both undefined
                        else
                        {
                            dxVal[xPtr] = Double.NaN;
                            xFlag[xPtr] = (xFlagVal < yFlagVal) ? xFlagVal : yFlagVal;
                        }
                    }
                    else
                        dxVal[xPtr] = Double.NaN;
                }
            }
        }

        // cut the result to the output length; a positive lag keeps the tail
        if ( lag > 0 )
        {
            // With lag 1, xLen 4 and dLen 3, indices 1 to 3 are copied; arraycopy throws if dLen
            // exceeds xLen.
            System.arraycopy(dxVal, xLen - dLen, dVal, 0, dLen);
            System.arraycopy(xFlag, xLen - dLen, dFlag, 0, dLen);
        }
        else
        {
            // Forward results are written at their starting index, so the head holds them.
            System.arraycopy(dxVal, 0, dVal, 0, dLen);
            System.arraycopy(xFlag, 0, dFlag, 0, dLen);
        }
    }

    /**
     * Follows the double overload, using Float.NaN to mark undefined results.
     */
    protected void calculate(float[] dxVal, byte[] xFlag, float[] dVal, byte[] dFlag, boolean calledFromGrad)
    {
        int xLen = xFlag.length;
        int dLen = dFlag.length;

        byte maxFlag = 0;
        int xPtr = 0, yPtr = 0;

        int j = Math.abs(lag);
        for ( int i = order; i > 0; --i )
        {
            if ( lag > 0 )
            {
                // Differentiate backward for a positive lag, so each step
                // still uses a value that is not yet overwritten.
                for ( xPtr = xLen - 1; xPtr >= lag; --xPtr )
                {
                    byte xFlagVal = xFlag[xPtr];
                    if ( xFlagVal != -8 )
                    {
                        // step back over lag entries, skipping NA ones
                        yPtr = xPtr;
                        int cnt = j;
                        while ( cnt > 0 && yPtr > 0 )
                        {
                            --yPtr;
                            if ( xFlag[yPtr] == -8 )
                                continue;
                            --cnt;
                        }

                        byte yFlagVal = xFlag[yPtr];

                        // both operands defined
                        if ( xFlagVal >= 0 && yFlagVal >= 0 )
                        {
                            dxVal[xPtr] -= dxVal[yPtr];
                            if ( xFlagVal > maxFlag )
                                maxFlag = xFlagVal;
                            if ( yFlagVal > maxFlag )
                                maxFlag = yFlagVal;
                            xFlag[xPtr] = maxFlag;
                        }
                        // one of the operands is undefined
                        else if ( xFlagVal < 0 && yFlagVal >= 0 )
                        {
                            dxVal[xPtr] = Float.NaN;
                            xFlag[xPtr] = xFlagVal;
                        }
                        else if ( xFlagVal >= 0 && yFlagVal < 0 )
                        {
                            dxVal[xPtr] = Float.NaN;
                            xFlag[xPtr] = yFlagVal;
                        }
                        // both undefined
                        else
                        {
                            dxVal[xPtr] = Float.NaN;
                            xFlag[xPtr] = (xFlagVal < yFlagVal) ? xFlagVal : yFlagVal;
                        }
                    }
                    else
                        dxVal[xPtr] = Float.NaN;
                }
            }
            else
            {
                for ( xPtr = 0; xPtr < xLen + lag; ++xPtr )
                {
                    byte xFlagVal = xFlag[xPtr];


                    // In this direction an NA entry is left with its value and -8 flag unchanged.
                    if ( xFlagVal != -8 )
                    {
                        // step forward over lag entries, skipping NA ones
                        yPtr = xPtr;
                        int cnt = j;

                        while ( cnt > 0 && yPtr < xLen - 1 )
                        {
                            ++yPtr;
                            if ( xFlag[yPtr] == -8 )
                                continue;
                            --cnt;
                        }

                        byte yFlagVal = xFlag[yPtr];

                        // both operands defined
                        if ( xFlagVal >= 0 && yFlagVal >= 0 )
                        {
                            dxVal[xPtr] = dxVal[yPtr] - dxVal[xPtr];
                            if ( xFlagVal > maxFlag )
                                maxFlag = xFlagVal;
                            if ( yFlagVal > maxFlag )
                                maxFlag = yFlagVal;
                            xFlag[xPtr] = maxFlag;
                        }
                        // one of the operands is undefined
                        else if ( xFlagVal < 0 && yFlagVal >= 0 )
                        {
                            dxVal[xPtr] = Float.NaN;
                            xFlag[xPtr] = xFlagVal;
                        }
                        else if ( xFlagVal >= 0 && yFlagVal < 0 )
                        {
                            dxVal[xPtr] = Float.NaN;
                            xFlag[xPtr] = yFlagVal;
                        }
                        // both undefined
                        else
                        {
                            dxVal[xPtr] = Float.NaN;
                            xFlag[xPtr] = (xFlagVal < yFlagVal) ? xFlagVal : yFlagVal;
                        }
                    }
                }
            }
        }

        // cut the result to the output length; a positive lag keeps the tail
        if ( lag > 0 )
        {
            System.arraycopy(dxVal, xLen - dLen, dVal, 0, dLen);
            System.arraycopy(xFlag, xLen - dLen, dFlag, 0, dLen);
        }
        else
        {
            System.arraycopy(dxVal, 0, dVal, 0, dLen);
            System.arraycopy(xFlag, 0, dFlag, 0, dLen);
        }
    }

    /**
     * Integer buffers have no NaN, so undefined results are written as 0 and only the flag
     * separates them from a real zero difference.
     */
    protected void calculate(long[] dxVal, byte[] xFlag, long[] dVal, byte[] dFlag, boolean calledFromGrad)
    {
        int xLen = xFlag.length;
        int dLen = dFlag.length;

        byte maxFlag = 0;
        int xPtr = 0, yPtr = 0;

        int j = Math.abs(lag);
        for ( int i = order; i > 0; --i )
        {
            if ( lag > 0 )
            {
                // Differentiate backward for a positive lag, so each step
                // still uses a value that is not yet overwritten.
                for ( xPtr = xLen - 1; xPtr >= lag; --xPtr )
                {
                    byte xFlagVal = xFlag[xPtr];
                    if ( xFlagVal != -8 )
                    {
                        // step back over lag entries, skipping NA ones
                        yPtr = xPtr;
                        int cnt = j;
                        while ( cnt > 0 && yPtr > 0 )
                        {
                            --yPtr;
                            if ( xFlag[yPtr] == -8 )
                                continue;
                            --cnt;
                        }

                        byte yFlagVal = xFlag[yPtr];

                        // both operands defined
                        if ( xFlagVal >= 0 && yFlagVal >= 0 )
                        {
                            // Long subtraction wraps silently on overflow and the flag is still
                            // set as for a defined result.
                            dxVal[xPtr] -= dxVal[yPtr];
                            if ( xFlagVal > maxFlag )
                                maxFlag = xFlagVal;
                            if ( yFlagVal > maxFlag )
                                maxFlag = yFlagVal;
                            xFlag[xPtr] = maxFlag;
                        }
                        // one of the operands is undefined
                        else if ( xFlagVal < 0 && yFlagVal >= 0 )
                        {
                            // 0 marks the value; the negative flag is what records it as
                            // undefined.
                            dxVal[xPtr] = 0;
                            xFlag[xPtr] = xFlagVal;
                        }
                        else if ( xFlagVal >= 0 && yFlagVal < 0 )
                        {
                            dxVal[xPtr] = 0;
                            xFlag[xPtr] = yFlagVal;
                        }
                        // both undefined
                        else
                        {
                            dxVal[xPtr] = 0;
                            xFlag[xPtr] = (xFlagVal < yFlagVal) ? xFlagVal : yFlagVal;
                        }
                    }
                    else
                        dxVal[xPtr] = 0;
                }
            }
            else
            {
                for ( xPtr = 0; xPtr < xLen + lag; ++xPtr )
                {
                    byte xFlagVal = xFlag[xPtr];


                    // An NA entry in this direction keeps its value and -8 flag unchanged.
                    if ( xFlagVal != -8 )
                    {
                        // step forward over lag entries, skipping NA ones
                        yPtr = xPtr;
                        int cnt = j;

                        while ( cnt > 0 && yPtr < xLen - 1 )
                        {
                            ++yPtr;
                            if ( xFlag[yPtr] == -8 )
                                continue;
                            --cnt;
                        }

                        byte yFlagVal = xFlag[yPtr];

                        // both operands defined
                        if ( xFlagVal >= 0 && yFlagVal >= 0 )
                        {
                            dxVal[xPtr] = dxVal[yPtr] - dxVal[xPtr];
                            if ( xFlagVal > maxFlag )
                                maxFlag = xFlagVal;
                            if ( yFlagVal > maxFlag )
                                maxFlag = yFlagVal;
                            xFlag[xPtr] = maxFlag;
                        }
                        // one of the operands is undefined
                        else if ( xFlagVal < 0 && yFlagVal >= 0 )
                        {
                            dxVal[xPtr] = 0;
                            xFlag[xPtr] = xFlagVal;
                        }
                        else if ( xFlagVal >= 0 && yFlagVal < 0 )
                        {
                            dxVal[xPtr] = 0;
                            xFlag[xPtr] = yFlagVal;
                        }
                        // both undefined
                        else
                        {
                            dxVal[xPtr] = 0;
                            xFlag[xPtr] = (xFlagVal < yFlagVal) ? xFlagVal : yFlagVal;
                        }
                    }
                }
            }
        }

        // cut the result to the output length; a positive lag keeps the tail
        if ( lag > 0 )
        {
            System.arraycopy(dxVal, xLen - dLen, dVal, 0, dLen);
            System.arraycopy(xFlag, xLen - dLen, dFlag, 0, dLen);
        }
        else
        {
            System.arraycopy(dxVal, 0, dVal, 0, dLen);
            System.arraycopy(xFlag, 0, dFlag, 0, dLen);
        }
    }

    /**
     * Follows the long overload on int buffers: undefined results become 0 and only the flag marks
     * them.
     */
    protected void calculate(int[] dxVal, byte[] xFlag, int[] dVal, byte[] dFlag, boolean calledFromGrad)
    {
        int xLen = xFlag.length;
        int dLen = dFlag.length;

        byte maxFlag = 0;
        int xPtr = 0, yPtr = 0;

        int j = Math.abs(lag);
        for ( int i = order; i > 0; --i )
        {
            if ( lag > 0 )
            {
                // Differentiate backward for a positive lag, so each step
                // still uses a value that is not yet overwritten.
                for ( xPtr = xLen - 1; xPtr >= lag; --xPtr )
                {
                    byte xFlagVal = xFlag[xPtr];
                    if ( xFlagVal != -8 )
                    {
                        // step back over lag entries, skipping NA ones
                        yPtr = xPtr;
                        int cnt = j;
                        while ( cnt > 0 && yPtr > 0 )
                        {
                            --yPtr;
                            if ( xFlag[yPtr] == -8 )
                                continue;
                            --cnt;
                        }

                        byte yFlagVal = xFlag[yPtr];

                        // both operands defined
                        if ( xFlagVal >= 0 && yFlagVal >= 0 )
                        {
                            // Int subtraction wraps on overflow, for example a large positive
                            // minus a large negative value, without any flag change.
                            dxVal[xPtr] -= dxVal[yPtr];
                            if ( xFlagVal > maxFlag )
                                maxFlag = xFlagVal;
                            if ( yFlagVal > maxFlag )
                                maxFlag = yFlagVal;
                            xFlag[xPtr] = maxFlag;
                        }
                        // one of the operands is undefined
                        else if ( xFlagVal < 0 && yFlagVal >= 0 )
                        {
                            dxVal[xPtr] = 0;
                            xFlag[xPtr] = xFlagVal;
                        }
                        else if ( xFlagVal >= 0 && yFlagVal < 0 )
                        {
                            dxVal[xPtr] = 0;
                            xFlag[xPtr] = yFlagVal;
                        }
                        // both undefined
                        else
                        {
                            dxVal[xPtr] = 0;
                            xFlag[xPtr] = (xFlagVal < yFlagVal) ? xFlagVal : yFlagVal;
                        }
                    }
                    else
                        dxVal[xPtr] = 0;
                }
            }
            else
            {
                for ( xPtr = 0; xPtr < xLen + lag; ++xPtr )
                {
                    byte xFlagVal = xFlag[xPtr];


                    if ( xFlagVal != -8 )
                    {
                        // step forward over lag entries, skipping NA ones
                        yPtr = xPtr;
                        int cnt = j;

                        while ( cnt > 0 && yPtr < xLen - 1 )
                        {
                            ++yPtr;
                            if ( xFlag[yPtr] == -8 )
                                continue;
                            --cnt;
                        }

                        byte yFlagVal = xFlag[yPtr];

                        // both operands defined
                        if ( xFlagVal >= 0 && yFlagVal >= 0 )
                        {
                            dxVal[xPtr] = dxVal[yPtr] - dxVal[xPtr];
                            if ( xFlagVal > maxFlag )
                                maxFlag = xFlagVal;
                            if ( yFlagVal > maxFlag )
                                maxFlag = yFlagVal;
                            xFlag[xPtr] = maxFlag;
                        }
                        // one of the operands is undefined
                        else if ( xFlagVal < 0 && yFlagVal >= 0 )
                        {
                            dxVal[xPtr] = 0;
                            xFlag[xPtr] = xFlagVal;
                        }
                        else if ( xFlagVal >= 0 && yFlagVal < 0 )
                        {
                            dxVal[xPtr] = 0;
                            xFlag[xPtr] = yFlagVal;
                        }
                        // both undefined
                        else
                        {
                            dxVal[xPtr] = 0;
                            xFlag[xPtr] = (xFlagVal < yFlagVal) ? xFlagVal : yFlagVal;
                        }
                    }
                }
            }
        }

        // cut the result to the output length; a positive lag keeps the tail
        if ( lag > 0 )
        {
            System.arraycopy(dxVal, xLen - dLen, dVal, 0, dLen);
            System.arraycopy(xFlag, xLen - dLen, dFlag, 0, dLen);
        }
        else
        {
            System.arraycopy(dxVal, 0, dVal, 0, dLen);
            System.arraycopy(xFlag, 0, dFlag, 0, dLen);
        }
    }

    protected TiqType getResultTiqType(TiqType tiqType)
    {
        // Type codes 1 to 3 share the INTEGER result; any code outside 1 to 6 yields UNDEFINED.
        switch ( tiqType.getCode() )
        {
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
        default:
            return TiqType.UNDEFINED;
        }
    }

    protected TiqClass getResultTiqClass(TiqClass tiqClass)
    {
        // Only a regular series input gives a defined result class; anything else yields
        // UNDEFINED.
        if ( tiqClass == TiqClass.REGULAR_SERIES )
            return TiqClass.REGULAR_SERIES;
        else
            return TiqClass.UNDEFINED;
    }

    protected void checkInfoConsistent(TimeScaling tiqScaling) throws FunctorConsistencyChkException
    {
        // Base checks run first, so their failures are reported before order or lag are looked at.
        super.checkInfoConsistent(tiqScaling);

        if ( order < 1 )
        {
            // The args carry the option name and its rejected value for the InvalidValue message.
            Object[] args = {"order", Integer.toString(order)};
            throw new FunctorConsistencyChkException(this, "InvalidValue", args);
        }

        // Only zero is rejected; a negative lag is valid and selects forward differencing.
        if ( lag == 0 )
        {
            Object[] args = {"lag", Integer.toString(lag)};
            throw new FunctorConsistencyChkException(this, "InvalidValue", args);
        }
    }

    protected long getMinIndexImpl(TimeScaling tiqScaling) throws FunctorConsistencyChkException
    {
        long rc;
        // The output starts later than the input because the first lag*order periods have no
        // earlier operand.
        long minIdx = xTiqView.getMinIndex(tiqScaling);
        // That sentinel from the input is returned unchanged instead of being shifted.
        if ( minIdx == -9223372036854775807L )
            return -9223372036854775807L;

        // For lag 2 and order 3 the start moves forward six calendar periods; with a negative lag
        // n is 0 and the input minimum is returned as is.
        int n = getFunctorLag();
        RegularCalendar cal = xTiqView.getCalendar(tiqScaling);
        for ( int i = 0; i < n; ++i )
        {
            // Stepping stops as soon as isNic holds for the current index, which then becomes the
            // result.
            if ( xTiqView.isNic(minIdx, tiqScaling) )
                break;
            // startsStrictlyAfter gives the next calendar index after minIdx.
            minIdx = cal.startsStrictlyAfter(minIdx);
        }
        rc = minIdx;

        return rc;
    }

    protected long getMaxIndexImpl(TimeScaling tiqScaling) throws FunctorConsistencyChkException
    {
        long rc;
        // The output ends earlier than the input because the last -lag*order periods have no later
        // operand.
        long maxIdx = xTiqView.getMaxIndex(tiqScaling);

        // That sentinel from the input is returned unchanged instead of being shifted.
        if ( maxIdx == -9223372036854775807L )
            return -9223372036854775807L;

        // For lag -2 and order 3 the end moves back six calendar periods; with a positive lag n is
        // 0 and the input maximum is returned as is.
        int n = getFunctorLead();
        RegularCalendar cal = xTiqView.getCalendar(tiqScaling);
        for ( int i = 0; i < n; ++i )
        {
            // Stepping stops as soon as isNic holds for the current index, which then becomes the
            // result.
            if ( xTiqView.isNic(maxIdx, tiqScaling) )
                break;
            // startsStrictlyBefore gives the previous calendar index before maxIdx.
            maxIdx = cal.startsStrictlyBefore(maxIdx);
        }
        rc = maxIdx;

        return rc;
    }
}
