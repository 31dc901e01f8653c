package com.telsalio.timeiq.functors.stats;

import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractMultiIgnoreFunctor;

import java.util.List;
import java.util.Properties;

/**
 * Computes the arithmetic average of the argument time series for each period.
 * In other words, the value of the result time series for each period is the
 * average of the values of the argument time series for the given period.
 */
public class Lave extends AbstractMultiIgnoreFunctor {
    /** Serial version UID. */
    static final long serialVersionUID = 2L;

    /**
     * Creates an instance with no arguments.
     *
     *@supported Lave()
     */
    public Lave() {
        super();
    }
    
    /**
     * Creates an instance with a <code>properties</code> argument.
     *
     *@supported Lave(Properties)
     */
    public Lave(Properties properties) {
        super();
        setOptions(properties);
    }
    
    /**
     * Creates an instance with an array of TiqView arguments.
     *
     *@supported Lave(TiqView[])
     */
    public Lave(TiqView[] tss) {
        super(tss);
    }

    /**
     * Creates an instance with an list of TiqView arguments.
     *
     *@supported Lave(List)
     */
    public Lave(List tsl) {
        super(tsl);
    }

    /**
     * Creates an instance with an array of TiqView arguments
     * and a <code>properties</code> argument.
     *
     *@supported Lave(TiqView[], options:java.util.Properties)
     */
    public Lave(TiqView[] tss, Properties properties) {
        super(tss);
        setOptions(properties);
    }
    
    /**
     * Creates an instance with an list of TiqView arguments 
     * and a <code>properties</code> argument.
     *
     *@supported Lave(List, options:java.util.Properties)
     */
    public Lave(List tsl, Properties properties) {
        super(tsl);
        setOptions(properties);
    }
    
    /**
     * The copy carries only ignoreMissing, which is the sole option this class keeps.
     */
    Lave(TiqView[] tss, Lave source) {
        super(tss);
        this.ignoreMissing = source.ignoreMissing;
    }

    Lave(List tsl, Lave source) {
        super(tsl);
        this.ignoreMissing = source.ignoreMissing;
    }

    /**
     * Creates a copy of the functor with new array of TiqView.
     *
     *@supported Returns the copy of this with a new array of input TiqViews.
     *@param tss new array of input TiqViews.
     *@return a copy of this functor with a new array of input TiqViews.
     */
    public Lave copy(TiqView[] tss) {
        return new Lave(tss, this);
    }

    /**
     * Creates a copy of the functor with new list of TiqView.
     *
     *@supported Returns the copy of this with a new List of input TiqViews.
     *@param tsl new list of input TiqViews.
     *@return a copy of this functor with a new list of input TiqViews.
     */
    public Lave copy(List tsl) {
        return new Lave(tsl, this);
    }

    /**
     * Averages the first total entries; for example, 1, 2 and 6 give 3. The sum is kept in float.
     * A total of 0 gives 0/0, which is NaN.
     */
    protected float calculate(float[] vals, int total) {
        float sum=0;

        for(int i=0; i<total; i++) 
            sum+=vals[i];
        return sum/total;
    }

    /**
     * This is the same mean with a double sum; a total of 0 again gives NaN.
     */
    protected double calculate(double[] vals, int total) {
        double sum=0;

        for(int i=0; i<total; i++) 
            sum+=vals[i];
        return sum/total;
    }

    /**
     * DOUBLE and LONG inputs are averaged as DOUBLE. Any other numeric type is averaged as FLOAT,
     * and non-numeric types give UNDEFINED.
     */
    protected TiqType getInputTiqType(TiqType[] inputTypes) {
        TiqType promotedType = promoteType(inputTypes);
        if (promotedType != TiqType.DOUBLE && promotedType != TiqType.LONG) {
            if (promotedType.isNumeric()) {
                return TiqType.FLOAT;
            } else {
                return TiqType.UNDEFINED;
            }
        }
        return TiqType.DOUBLE;
    }

    /**
     * The result type is the type chosen by getInputTiqType.
     */
    protected TiqType getResultTiqType(TiqType inputType) {
        return inputType;
    }
}
