package com.telsalio.timeiq.functors.stats;

import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractMultiIgnoreFunctor;

import java.util.List;
import java.util.Properties;

/**
 * Computes the standard deviation for all the argument series at each period.
 */

public class Lstddev extends AbstractMultiIgnoreFunctor {
    static final long serialVersionUID = 2L;

    /**
     * Creates an instance with no argument.
     *
     *@supported Lstddev()
     */
    public Lstddev() {
        super();
    }
    
    /**
     * Creates an instance with a properties argument.
     *
     *@supported Lstddev(Properties)
     */
    public Lstddev(Properties options) {
        super();
        setOptions(options);
    }

    /**
     * Creates an instance with an array of time series argument.
     *
     *@supported Lstddev(TiqView[])
     *@param  tss time series
     */
    public Lstddev(TiqView[] tss) {
        super(tss);
    }

    /**
     * Creates an instance with a list of time series argument.
     * 
     *@supported Lstddev(List)
     *@param  tsl  time series
     */
    public Lstddev(List tsl) {
        super(tsl);
    }

    /**
     * Creates an instance with an array of time series and
     * a properties argument.
     *
     *@supported Lstddev(TiqView[], Properties)
     *@param tss  time series
     */
    public Lstddev(TiqView[] tss, Properties options) {
        super(tss);
        setOptions(options);
    }

    /**
     * Creates an instance with a list of time series and
     * a <code>properties</code> argument.
     *
     *@supported Lstddev(List, Properties)
     *@param tsl  time series
     */
    public Lstddev(List tsl, Properties options) {
        super(tsl);
        setOptions(options);
    }

    /**
     * The copy carries only ignoreMissing.
     */
    Lstddev(TiqView[] tss, Lstddev source) {
        super(tss);
        ignoreMissing = source.ignoreMissing;
    }

    Lstddev(List tsl, Lstddev source) {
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
    public Lstddev copy(TiqView[] tss) {
        return new Lstddev(tss, this);
    }
    
    /**
     * Creates a copy of the functor with a new List of TiqView.
     *
     *@supported Returns the copy of this with a new List of input TiqViews.
     *
     *@param tsl new List of input TiqViews.
     *@return a copy of this functor with a new List of input TiqViews.
     */
    public Lstddev copy(List tsl) {
        return new Lstddev(tsl, this);
    }

    /**
     * This is the sample standard deviation with divisor total - 1, computed from running sums in
     * double. Example: 2, 4 and 6 give sum 12 and sum of squares 56. (56 - 144/3) / 2 = 4, so the
     * result is 2. A total of 1 gives 0/0, which is NaN.
     */
    protected float calculate(float[] vals, int total) {
        double ssum=0.0;
        double sum=0.0;

        for(int i = 0; i < total; i++){
            sum  += vals[i];
            // The value is widened before squaring, so the square is not rounded to float.
            ssum += (double) vals[i] * vals[i];
        }
        return (float)Math.sqrt((ssum - (sum * sum) / total) / (total - 1));
    }

    /**
     * Same formula. Because of cancellation in ssum - sum*sum/total, the variance can round
     * slightly below zero, and sqrt then gives NaN.
     */
    protected double calculate(double[] vals, int total) {
        double ssum = 0.0;
        double sum  = 0.0;

        for(int i = 0; i < total; i++){
            sum  += vals[i];
            ssum += vals[i] * vals[i];
        }
        return Math.sqrt((ssum - (sum * sum) / total) / (total - 1));
    }
    
    /**
     * FLOAT and DOUBLE are kept and LONG becomes DOUBLE. Other numeric types become FLOAT, and
     * non-numeric types give UNDEFINED.
     */
    protected TiqType getInputTiqType(TiqType[] inputTypes) {
        TiqType tp=promoteType(inputTypes);

        if (!tp.isNumeric()) {
            return TiqType.UNDEFINED;
        } else {
            if(tp==TiqType.FLOAT||tp==TiqType.DOUBLE) {
                return tp;
            } else if(tp==TiqType.LONG) {
                return TiqType.DOUBLE;
            }
        }
        return TiqType.FLOAT;
    }

    protected TiqType getResultTiqType(TiqType inputType) {
        return inputType;
    }
}
