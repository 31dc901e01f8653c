package com.telsalio.timeiq.functors.stats;

import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractMultiIgnoreFunctor;

import java.util.List;
import java.util.Properties;

/**
 * Computes the maximum value from all argument time series for each period, that
 * is, the i-th value of the result time series for each period is the maximum
 * among the values of all argument time series for the same period.
 */
public class Lmax extends AbstractMultiIgnoreFunctor {
    /** Serial version UID. */
    static final long serialVersionUID = 2L;

    /**
     * Creates an instance with no argument.
     *
     *@supported Lmax()
     */
    public Lmax() {
        super();
    }
    
    /**
     * Creates an instance with a properties argument.
     *
     *@supported Lmax(Properties)
     */
    public Lmax(Properties options) {
        super();
        setOptions(options);
    }
    
    /**
     * Creates an instance with an array of time series argument.
     *
     *@supported Lmax(TiqView[])
     *@param tss  time series
     */
    public Lmax(TiqView[] tss) {
        super(tss);
    }

    /**
     * Creates an instance with a list of time series argument.
     * 
     *@supported Lmax(List)
     *@param  tsl  time series
     */
    public Lmax(List tsl) {
        super(tsl);
    }
    
    /**
     * Creates an instance with an array of time series and
     * a properties argument.
     *
     *@supported Lmax(TiqView[], Properties)
     *@param tss  time series
     */
    public Lmax(TiqView[] tss, Properties options) {
        super(tss);
        setOptions(options);
    }

    /**
     * Creates an instance with a list of time series and
     * a <code>properties</code> argument.
     *
     *@supported Lmax(List, Properties)
     *@param tsl  time series
     */
    public Lmax(List tsl, Properties options) {
        super(tsl);
        setOptions(options);
    }

    /**
     * The copy carries only ignoreMissing.
     */
    Lmax(TiqView[] tss, Lmax source) {
        super(tss);
        this.ignoreMissing = source.ignoreMissing;
    }

    Lmax(List tsl, Lmax source) {
        super(tsl);
        this.ignoreMissing = source.ignoreMissing;
    }

    /**
     * Creates a copy of the functor with a new array of TiqView.
     *
     *@supported Returns the copy of this with a new array of input TiqViews.
     *
     *@param tss new array of input TiqViews.
     *@return a copy of this functor with a new array of input TiqViews.
     */
    public Lmax copy(TiqView[] tss)  {
        return new Lmax(tss, this);
    }
    
    /**
     * Creates a copy of the functor with a new List of TiqView.
     *
     *@supported Returns the copy of this with a new List of input TiqViews.
     *
     *@param tsl new List of input TiqViews.
     *@return a copy of this functor with a new List of input TiqViews.
     */
    public Lmax copy(List tsl) {
        return new Lmax(tsl, this);
    }

    /**
     * vals[0] is read unconditionally, so total must be at least 1. A NaN after index 0 never
     * wins, because mx < NaN is false. A NaN at index 0 stays as the result.
     */
    protected float calculate(float[] vals, int total) {
        float mx=vals[0];
        
        for(int i=1; i<total; i++)
            if (mx<vals[i]) mx=vals[i];
        return mx;
    }

    protected double calculate(double[] vals, int total) {
        double mx=vals[0];
        
        for(int i=1; i<total; i++)
            if (mx<vals[i]) mx=vals[i];
        return mx;
    }

    /**
     * Integer and long versions compare exactly. Ties keep the first value.
     */
    protected int calculate(int[] vals, int total) {
        int mx=vals[0];
        
        for(int i=1; i<total; i++)
            if (mx<vals[i]) mx=vals[i];
        return mx;
    }

    protected long calculate(long[] vals, int total) {
        long mx=vals[0];
        
        for(int i=1; i<total; i++)
            if (mx<vals[i]) mx=vals[i];
        return mx;
    }
    
    /**
     * Strings are compared with compareTo, which orders by UTF-16 code units. A tie keeps the
     * earliest index, and total must be at least 1.
     */
    protected String calculate(String[] vals, int total) {
        int maxIdx=0;
        String max;
        
        for(int i=1; i<total; i++)
            if (vals[maxIdx].compareTo(vals[i])<0) maxIdx=i;
        max=vals[maxIdx];
        return max;
    }

    /**
     * Every promoted type except BOOLEAN is accepted, including strings.
     */
    protected TiqType getInputTiqType(TiqType[] inputTypes) {
        TiqType tp = promoteType(inputTypes);
        return tp == TiqType.BOOLEAN ? TiqType.UNDEFINED : tp;
    }

    /**
     * The result type is the promoted input type.
     */
    protected TiqType getResultTiqType(TiqType inputType) {
        return inputType;
    }
}
