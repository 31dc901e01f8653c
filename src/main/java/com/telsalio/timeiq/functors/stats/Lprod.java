package com.telsalio.timeiq.functors.stats;

import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractMultiElementFunctor;
import com.telsalio.timeiq.functorsupport.FunctorHelper;

import java.util.List;
import java.util.Properties;

/**
 * Computes the product of all the argument series at each period.
 */

public class Lprod extends AbstractMultiElementFunctor {
    static final long serialVersionUID = 2L;

    /**
     * The codes are -1 for "missing", 0 and 1. The default of -1 matches ignoreMissing = false in
     * every public constructor.
     */
    private int valueForMissing = -1;


    /**
     * Creates an instance with no argument.
     */
    public Lprod() {
        super();
        ignoreMissing=false;
    }
    
    /**
     * Creates an instance with a properties argument.
     */
    public Lprod(Properties options) {
        super();
        ignoreMissing=false;
        setOptions(options);
    }
    
    /**
     * Creates an instance with an array of time series argument.
     *
     *@param tss  time series
     */
    public Lprod(TiqView[] tss) {
        super(tss);
        ignoreMissing=false;
    }

    /**
     * Creates an instance with a list of time series argument.
     * 
     *@param tsl  time series
     */
    public Lprod(List tsl) {
        super(tsl);
        ignoreMissing=false;
    }
    
    /**
     * Creates an instance with an array of time series and
     * a properties argument.
     *
     *@param tss  time series
     */
    public Lprod(TiqView[] tss, Properties options) {
        super(tss);
        ignoreMissing=false;
        setOptions(options);
    }

    /**
     * Creates an instance with a list of time series and
     * a properties argument.
     *
     *@param tsl  time series
     */
    public Lprod(List tsl, Properties options) {
        super(tsl);
        ignoreMissing=false;
        setOptions(options);
    }

    /**
     * Creates a copy of the functor with a new array of TiqView.
     *
     *@param tss new array of input TiqViews.
     *@return a copy of this functor with a new array of input TiqViews.
     */
    public Lprod copy(TiqView[] tss) {
        // The copy goes through the public constructor, which resets ignoreMissing. Both fields
        // are then copied, since they must stay consistent with each other.
        Lprod res=new Lprod(tss);
        
        res.valueForMissing=valueForMissing;
        res.ignoreMissing=ignoreMissing;
        return res;
    }
    
    /**
     * Creates a copy of the functor with a new List of TiqView.
     *
     *@param tsl new List of input TiqViews.
     *@return a copy of this functor with a new List of input TiqViews.
     */
    public Lprod copy(List tsl) {
        Lprod res=new Lprod(tsl);
    
        res.valueForMissing=valueForMissing;
        res.ignoreMissing=ignoreMissing;
        return res;
    }

    /**
     * total is below viewCount only when some input was missing. Under option 0 that yields 0.
     * Under option 1 missing entries are skipped, which is the same as multiplying by one.
     * Example: 2 and 3 with one of three views missing give 6 under option 1 and 0 under option 0.
     */
    protected float calculate(float[] vals, int total) {
        float prod=1;
        
        if(valueForMissing==0 && total!=viewCount) 
            return 0;
        for(int i=0; i<total; i++)
            prod*=vals[i];
        return prod;
    }

    protected double calculate(double[] vals, int total) {
        double prod=1;
        
        if(valueForMissing==0 && total!=viewCount) 
            return 0;
        for(int i=0; i<total; i++)
            prod*=vals[i];
        return prod;
    }

    /**
     * Integer and long products wrap on overflow, following Java arithmetic. With option 1 and
     * total 0 the result is 1.
     */
    protected int calculate(int[] vals, int total) {
        int prod=1;
        
        if(valueForMissing==0 && total!=viewCount) 
            return 0;
        for(int i=0; i<total; i++)
            prod*=vals[i];
        return prod;
    }

    protected long calculate(long[] vals, int total) {
        long prod=1;

        if(valueForMissing==0 && total!=viewCount) 
            return 0;
        for(int i=0; i<total; i++)
            prod*=vals[i];
        return prod;
    }
    
    /**
     * set the valueForMissing option
     * valueForMissing=0  produces zeros for all periods with a missing value from any source
     * valueForMissing=1  treats missing values as ones
     * valueForMissing=missing produces "missing" for all periods with a missing value from any source
     * @param option String represents a valueForMissing option value
     */
    public void setValueForMissing(String option) {
        // Only the exact strings "0", "1" and "missing" are accepted. ignoreMissing is set true
        // only for 0 and 1.
        if(option.equals("0")) valueForMissing=0;
        else if(option.equals("1")) valueForMissing=1;
        else if(option.equals("missing")) valueForMissing=-1;
        else {
            Object[] args={option, "valueForMissing"};
            throw new IllegalArgumentUchkException(this, "BadOptionValue", args);
        }
        ignoreMissing=valueForMissing==0||valueForMissing==1;   
    }
    
    /**
     * get the valueForMissing option
     */    
    public String getValueForMissing() {
        // The default branch prints any other code stored through setOptions.
        switch(valueForMissing) {
        case 0: return "0";
        case 1: return "1";
        case -1: return "missing";
        default: return ""+valueForMissing;
        }
    }
    /**
     * The option value is parsed by FunctorHelper here. Any code other than -1 turns ignoreMissing
     * on.
     */
    public void setOptions(Properties op) {

        if(op!=null) {
            super.setOptions(op);
            String vfm=op.getProperty("valueForMissing");
            if(vfm==null) {
                return;
            }
            valueForMissing=FunctorHelper.getValueForMissingOption(this, vfm);
            ignoreMissing=valueForMissing!=-1;   
        }
    }        
     
    public Properties getOptions() {
        Properties op=super.getOptions();
        op.put("valueForMissing", getValueForMissing());
        return op;
    }
          
    /**
     * Any numeric promoted type is kept as is; non-numeric types give UNDEFINED.
     */
    protected TiqType getInputTiqType(TiqType[] inputTypes) {
        TiqType tp=promoteType(inputTypes);

        if (!tp.isNumeric()) {
            return TiqType.UNDEFINED;
        } else {
            return tp;
        }
    }

    protected TiqType getResultTiqType(TiqType inputType) {
        return inputType;
    }
}
