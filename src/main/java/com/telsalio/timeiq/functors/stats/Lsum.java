/*
 * Adds up the elements handed over by the multi-element base class. Numbers are summed in their
 * own type, and strings are joined in order. The inherited ignoreMissing flag is exposed as the
 * option and property "ignoreAddition". Each public constructor clears that flag before any
 * options are applied, so an option setting takes precedence. The package-level constructors used
 * by copy take the flag from the original. Boolean and date inputs map to UNDEFINED, and every
 * other type passes through unchanged as both input and result type.
 */
package com.telsalio.timeiq.functors.stats;

import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractMultiElementFunctor;
import com.telsalio.timeiq.functorsupport.FunctorHelper;

import java.util.List;
import java.util.Properties;

/**
* The Lsum functor implements the <b>sum</b> function in finance.
* It returns the sum of an arbitrary number of instances and
* can be specified by setting the <code>ignoreAddition</code> option.
* Lsum inherits from <code>AbstractMultiElementFunctor</code>
*/

public class Lsum extends AbstractMultiElementFunctor
{
    /** static for serializing this object */
    static final long serialVersionUID = 2 ;
    
    public Lsum() { ignoreMissing = false; }
        
    public Lsum(Properties op) 
    { 
        // This is cleared before setOptions runs so that an "ignoreAddition" entry in op can
        // override the false default.
        ignoreMissing = false;
        setOptions(op); 
    }
    
    public Lsum(TiqView[] args)
    {
        super(args);
        ignoreMissing = false ;
    }
    
    public Lsum(List args)
    {
        super(args);
        ignoreMissing = false;
    }
    
    public Lsum(TiqView[] args, Properties op)
    {
        super(args); 
        ignoreMissing = false;
        setOptions(op);
    }
    
	public Lsum(List args, Properties op)
	{
		super(args);
		ignoreMissing = false;
		setOptions(op);
	}
    
    /**
     * Used only by copy, so the new instance keeps the original's ignoreMissing value instead of
     * the false default.
     */
    Lsum(TiqView[] args, Lsum orig)
    {
        super(args);
        ignoreMissing = orig.ignoreMissing;
    }
    
    Lsum(List args, Lsum orig)
    {
        super(args);
        ignoreMissing = orig.ignoreMissing;
    }
    
    
    public Lsum copy(TiqView[] args) { return new Lsum(args, this); }
    public Lsum copy(List args) { return new Lsum(args, this); }

    /**
     * Sums the first index entries of farr. If AgrRate.checkFlag is non-zero, the loop stops after
     * the first entry. Example: 1.5, 2 and 0.5 with index 3 give 4.0.
     */
    protected float calculate(float[] farr, int index)
    {
        float sum = 0;
        for(int i = 0; i < index; ++i) { sum += farr[i]; 
        if (AgrRate.checkFlag != 0) break; }
        return sum;
    }
    protected double calculate(double[] darr, int index)
    {
        double sum = 0;
        for(int i = 0; i < index; ++i) { sum += darr[i]; 
        if (AgrRate.checkFlag != 0) break; }
        return sum;
    }
    protected int calculate(int[] iarr, int index)
    {
        // The sum wraps on overflow like any Java int addition, so Integer.MAX_VALUE plus 1 yields
        // Integer.MIN_VALUE.
        int sum = 0;
        for(int i = 0; i < index; ++i) { sum += iarr[i]; if (AgrRate.checkFlag != 0) break; }
        return sum;
    }
    protected long calculate(long[] larr, int index)
    {
        long sum = 0;
        for(int i = 0; i < index; ++i) { sum += larr[i]; 
        if (AgrRate.checkFlag != 0) break; }
        return sum;
    }
    protected String calculate(String[] sarr, int index)
    {
        // The buffer starts with sarr[0], so the loop begins at 1. The first string appears even
        // when index is 0, and an empty array throws an ArrayIndexOutOfBoundsException.
        StringBuffer sb = new StringBuffer(sarr[0]);
        for(int i = 1; i < index; ++i) {sb.append(sarr[i]); 
        if (AgrRate.checkFlag != 0) break; }
        return sb.toString();
    }
    
    public void setOptions(Properties op)
    {
        // A null op returns before the superclass sees it, so no option changes.
        if(null == op) return;
        super.setOptions(op);

        // The current ignoreMissing value is passed as the fallback for the "ignoreAddition" key.
        ignoreMissing = FunctorHelper.getBooleanOption(this,op,"ignoreAddition", ignoreMissing);
    }

    public Properties getOptions() 
    {
        Properties op = super.getOptions();
        op.put("ignoreAddition",ignoreMissing ? "true" : "false");

        return op;
    }
    
    public void setIgnoreAddition(boolean missing) 
    {
        boolean prev = ignoreMissing;
        ignoreMissing = missing; 
        // resetChecked runs only when the value actually changes.
        if(missing != prev) resetChecked();
    }
    
    public boolean getIgnoreAddition() { return ignoreMissing; }

	protected TiqType getInputTiqType(TiqType[] tiqtypes)
	{
		TiqType pt =  promoteType(tiqtypes);
		// Boolean and date inputs cannot be summed here, so they are refused as UNDEFINED.
		if (pt == TiqType.BOOLEAN || pt == TiqType.DATE)
			return TiqType.UNDEFINED;
		else
			return pt;
	}

	protected TiqType getResultTiqType(TiqType intype)
	{
		return intype;
	}

}
