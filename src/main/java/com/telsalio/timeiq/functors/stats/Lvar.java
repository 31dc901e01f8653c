/*
 * Computes the sample variance of the elements supplied by the multi-ignore base class, from the
 * running sum and sum of squares of the first index values. Only float and double calculations
 * exist here. getInputTiqType therefore sends LONG inputs to the double overload and other numeric
 * inputs to the float overload, and the result keeps that type. The inherited ignoreMissing flag
 * is passed by copy to the package-level constructors, so a copy treats missing values the same
 * way.
 */
package com.telsalio.timeiq.functors.stats;

import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractMultiIgnoreFunctor;

import java.util.List;
import java.util.Properties;

/**
* The Lvar functor implements the <b>variance</b> function in finance.
* It returns the variances of an arbitrary number of instances and
* can be specified by setting the <code>ignoreMissing</code> option.
* Lvar inherits from <code>AbstractMultiIgnoreFunctor</code>
*/

public class Lvar extends AbstractMultiIgnoreFunctor
{
    static final long serialVersionUID = 2;
    
    public Lvar() {}
        
    public Lvar(Properties op) 
    { 
        setOptions(op); 
    }
    
    public Lvar(TiqView[] args)
    {
        super(args);
    }
    
    public Lvar(List args)
    {
        super(args);
    }
    
    public Lvar(TiqView[] args, Properties op)
    {
        super(args); 
        setOptions(op);
    }
    
	public Lvar(List args, Properties op)
	{
		super(args);
		setOptions(op);
	}
    
    Lvar(TiqView[] args, boolean ignore)
    {
        super(args);
        ignoreMissing = ignore;
    }
    
    Lvar(List args, boolean ignore)
    {
        super(args);
        ignoreMissing = ignore;
    }
    
    public Lvar copy(TiqView[] args) { return new Lvar(args, ignoreMissing); }
    public Lvar copy(List args) { return new Lvar(args, ignoreMissing); }
    
    protected float calculate(float[] farr, int index)
    {
        // Float inputs are accumulated in double, and the result is narrowed to float only at the
        // end.
        double sum = 0;
        double sumsq = 0;
        for(int i = 0; i < index; ++i) { sum += farr[i]; sumsq += (double) farr[i] * farr[i]; 
        if (AgrRate.checkFlag != 0) break; }
        // Computes (sumsq - sum*sum/n) / (n - 1). For 2, 4 and 6: sum is 12 and sumsq is 56, so
        // (56 - 48) / 2 = 4. With index 1 both the numerator and the divisor are 0, giving NaN.
        return (float)(sumsq - sum * sum / index) / (index - 1);
    }
    
    protected double calculate(double[] darr, int index)
    {
        double sum = 0;
        double sumsq = 0;
        for(int i = 0; i < index; ++i) { sum += darr[i]; sumsq += darr[i] * darr[i]; 
        if (AgrRate.checkFlag != 0) break; }
        return (sumsq - sum * sum / index) / (index - 1);
    }

	protected TiqType getInputTiqType(TiqType[] tiqtypes)
	{
		TiqType pt =  promoteType(tiqtypes);
		// FLOAT and DOUBLE pass through unchanged, LONG widens to DOUBLE, and every other numeric
		// type is computed as FLOAT.
		if (pt.isNumeric()){
			if (pt == TiqType.FLOAT || pt == TiqType.DOUBLE)
				return pt;
			else 
				if (pt == TiqType.LONG)
					return TiqType.DOUBLE;
				else
					return TiqType.FLOAT;
		}
		else return TiqType.UNDEFINED;
	}
	
	protected TiqType getResultTiqType(TiqType intype)
	{
		return intype;
	}

}
