package com.telsalio.timeiq.functors.stats;

import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractMultiIgnoreFunctor;

import java.util.List;
import java.util.Properties;

/**
 * Computes the minimum value from all argument time series for each period, that
 * is, the i-th value of the result time series for each period is the minimum
 * among the values of all argument time series for the same period.
 */
public class Lmin extends AbstractMultiIgnoreFunctor {
    /** Serial version UID. */
    static final long serialVersionUID = 2L;

    /**
     * Creates an instance with no argument.
     *
     *@supported Lmin()
     */
    public Lmin() {
        super();
    }

    /**
     * Creates an instance with a properties argument.
     *
     *@supported Lmin(Properties)
     */
    public Lmin(Properties options) {
        super();
        setOptions(options);
    }

    /**
     * Creates an instance with an array of time series argument.
     *
     *@supported Lmin(TiqView[])
     *@param tss  time series
     */
    public Lmin(TiqView[] tss) {
        super(tss);
    }

    /**
     * Creates an instance with a list of time series argument.
     * 
     *@supported Lmin(List)
     *@param tsl  time series
     */
    public Lmin(List tsl) {
        super(tsl);
    }

    /**
     * Creates an instance with an array of time series and
     * a properties argument.
     *
     *@supported Lmin(TiqView[], Properties)
     *@param tss  time series
     */
    public Lmin(TiqView[] tss, Properties options) {
        super(tss);
        setOptions(options);
    }

    /**
     * Creates an instance with a list of time series and
     * a properties argument.
     *
     *@supported Lmin(List, Properties)
     *@param tsl  time series
     */
    public Lmin(List tsl, Properties options) {
        super(tsl);
        setOptions(options);
    }

    /**
     * The copy carries only ignoreMissing.
     */
    Lmin(TiqView[] tss, Lmin source) {
        super(tss);
        ignoreMissing = source.ignoreMissing;
    }

    Lmin(List tsl, Lmin source) {
        super(tsl);
        ignoreMissing = source.ignoreMissing;
    }

    /**
     * Creates a copy of the functor with a new array of TiqView.
     *
     *@supported Returns the copy of this with a new array of input TiqViews.
     *
     *@param tss new array of input TiqViews.
     *@return a copy of this functor with a new array of input TiqViews.
     */
    public Lmin copy(TiqView[] tss) {
        return new Lmin(tss, this);
    }

    /**
     * Creates a copy of the functor with a new List of TiqView.
     *
     *@supported Returns the copy of this with a new List of input TiqViews.
     *
     *@param tsl new List of input TiqViews.
     *@return a copy of this functor with a new List of input TiqViews.
     */
    public Lmin copy(List tsl) {
        return new Lmin(tsl, this);
    }

    /**
     * vals[0] is read unconditionally, so total must be at least 1. A NaN after index 0 never
     * wins, because mn > NaN is false. A NaN at index 0 stays as the result.
     */
    protected float calculate(float[] vals, int total) {
        float mn=vals[0];

        for(int i=1; i<total; i++)
            if (mn>vals[i]) mn=vals[i];
        return mn;
    }

    protected double calculate(double[] vals, int total) {
        double mn=vals[0];

        for(int i=1; i<total; i++)
            if (mn>vals[i]) mn=vals[i];
        return mn;
    }

    /**
     * Integer and long versions compare exactly. Ties keep the first value.
     */
    protected int calculate(int[] vals, int total) {
        int mn=vals[0];

        for(int i=1; i<total; i++)
            if (mn>vals[i]) mn=vals[i];
        return mn;
    }

    protected long calculate(long[] vals, int total) {
        long mn=vals[0];

        for(int i=1; i<total; i++)
            if (mn>vals[i]) mn=vals[i];
        return mn;
    }

    /**
     * Strings are compared with compareTo, which orders by UTF-16 code units. A tie keeps the
     * earliest index, and total must be at least 1.
     */
    protected String calculate(String[] vals, int total) {
        int minIdx=0;
        String min;

        for(int i=1; i<total; i++)
            if (vals[minIdx].compareTo(vals[i])>0) minIdx=i;
        min=vals[minIdx];
        return min;
    }

    /**
     * Every promoted type except BOOLEAN is accepted, including strings.
     */
    protected TiqType getInputTiqType(TiqType[] inputTypes) {
        TiqType tp = promoteType(inputTypes);
        return (tp == TiqType.BOOLEAN) ? TiqType.UNDEFINED : tp;
    }

    /**
     * The result type is the promoted input type.
     */
    protected TiqType getResultTiqType(TiqType inputType) {
        return inputType;
    }
}
