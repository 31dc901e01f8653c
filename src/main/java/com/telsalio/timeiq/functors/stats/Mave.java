/*
 * Computes a trailing moving average of span points for a regular series, writing one output for
 * each input point from trueLag onward. Each input point has a flag byte in incfv. A flag of -8
 * marks a point missing altogether, which is skipped without counting. Other negative flags count
 * toward the window but add no value, and non-negative flags contribute their value. The output
 * flag is the highest contributing flag when a value is produced, and otherwise the lowest flag
 * seen. checkInfoConsistent requires span to be at least 1. The lag of span - 1 tells the base
 * class how many earlier points each output needs.
 */
package com.telsalio.timeiq.functors.stats;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractUnaryIgnoreFunctor;

import java.util.Properties;

/**
* The Mave functor implements the <b>Moving Average</b> function in finance.
* It returns the moving average for the specified span.
* Mave inherits from <code>AbstractUnaryIgnoreFunctor</code>
*/

public class Mave extends AbstractUnaryIgnoreFunctor
{
    /** static for serializing this object */
    static final long serialVersionUID = 2 ;
    
    /**
     * Window length. It is 0 by default, and checkInfoConsistent rejects that until a positive
     * span is set.
     */
    private int span = 0;
    
    public Mave() {}
        
    public Mave(Properties op) 
    {
        setOptions(op); 
    }
    
    
    public Mave(TiqView tv, int n)
    {
        super(tv);
        span = n;
    }
   
    public Mave(TiqView tv, int n, Properties op)
    {
        super(tv); 
        span = n;
        setOptions(op);
    }
    
    Mave(TiqView tv, Mave orig)
    {
        super(tv, orig);
        span = orig.span;
    }
    
    public Mave copy(TiqView tv) { return new Mave(tv, this); }
    
  
    public void setSpan(int n) 
    { 
        span = n; 
        // resetChecked is called on every call, even if n equals the old span.
        resetChecked();
    }
    
    public int getSpan() { return span; }
    
   
    /**
     * A window of span points ending at the current point reaches span - 1 points back, so span 5
     * needs 4 earlier points.
     */
    protected int getFunctorLag() { return (span - 1); }
    
    
    protected void calculate(double[] inarr, byte[] incfv, 
            double[] outarr, byte[] outcfv, boolean coveredLag)
    {
        // When AgrRate.checkFlag is non-zero, both the outer and inner loops stop after their
        // first pass.
        int exited =  AgrRate.checkFlag;
        int incfvlen = incfv.length;
        double tmpd = 0;
        int pos=0, mopos=0, mopos2=0;
        
        for(int i = trueLag; i < incfvlen; ++i)
        {
            if(exited != 0 && i > trueLag) break;
            // mopos never changes, so opos runs 0, 1, 2 and so on: output index i - trueLag pairs
            // with input index i.
            int opos = (mopos+mopos2++);
            if(incfv[i] == -8)    // point missing altogether
            {
                outarr[opos] = Double.NaN;
                outcfv[opos] = -8;
                if(exited  ==  0) continue;
            }
            // used counts values added to tmpd. act counts every point walked over except those
            // flagged -8, and the walk ends once act reaches span.
            int used = 0;
            int act = 0;
            byte mnf = incfv[i];
            byte mxf = incfv[i];
            tmpd = 0;
            // walk back until span points not missing altogether have been seen
            for(int j = 0; act < span && j <= i; ++j)
            {
                if(exited != 0 && j > 0) break;
                // The walk skips -8 points without counting them and stops at index 0, so fewer
                // than span points may be seen.
                pos = i-j;
                byte cfv = incfv[pos];
                if(cfv >= 0) 
                {
                    tmpd += inarr[pos];
                    if(cfv > mxf) mxf = cfv;    
                    ++used;
                    ++act;
                    if(exited  ==  0) continue;
                }
                if(cfv == -8) continue;
                if(cfv < mnf) mnf = cfv;
                ++act;
            }
            // used can be 0 only if the current point itself is unusable, so mnf already holds a
            // negative flag here.
            if(used == 0 && coveredLag)    
            {
                outarr[opos] = Double.NaN;
                outcfv[opos] = mnf;
                continue;
            }
            // With coveredLag, the average uses however many usable values were found; otherwise
            // all span points must be usable. Example: span 3 over 2, 4 and 6, all flagged 0,
            // gives 12/3 = 4 with flag 0. If 4 has flag -1, coveredLag gives 8/2 = 4, and without
            // it the result is NaN.
            if(coveredLag || used == span)
            {
                outarr[opos] = tmpd/used;
                outcfv[opos] = mxf;
                if(exited  ==  0) continue;
            }
            // Reached without coveredLag when fewer than span usable values were found, for
            // example near index 0 where the walk runs out of points.
            outarr[opos] = Double.NaN;
            outcfv[opos] = mnf;
        }
    }
    
    /**
     * Same algorithm as the double overload, but values are accumulated and averaged in float.
     */
    protected void calculate(float[] inarr, byte[] incfv, 
            float[] outarr, byte[] outcfv, boolean coveredLag)
    {
        
        int exited =  AgrRate.checkFlag;
        int incfvlen = incfv.length ;
        float tmpf = 0;
        int pos=0, mopos=0, mopos2=0;
        
        for(int i = trueLag; i < incfvlen; ++i)
        {
            if(exited != 0 && i > trueLag) break;
            int opos = (mopos+mopos2++);
            if(incfv[i] == -8)    // point missing altogether
            {
                outarr[opos] = Float.NaN;
                outcfv[opos] = -8;
                if(exited  ==  0) continue;
            }
            int used = 0;
            int act = 0;
            byte mnf = incfv[i];
            byte mxf = incfv[i];
            tmpf = 0;
            // walk back until span points not missing altogether have been seen
            for(int j = 0; act < span && j <= i; ++j)
            {
                if(exited != 0 && j > 0) break;
                pos = i-j;
                byte cfv = incfv[pos];
                if(cfv >= 0) 
                {
                    tmpf += inarr[pos];
                    if(cfv > mxf) mxf = cfv;    
                    ++used;
                    ++act;
                    if(exited  ==  0) continue;
                }
                if(cfv == -8) continue;
                if(cfv < mnf) mnf = cfv;
                ++act;
            }
            if(used == 0 && coveredLag)    
            {
                outarr[opos] = Float.NaN;
                outcfv[opos] = mnf;
                continue;
            }
            if(coveredLag || used == span)
            {
                outarr[opos] = tmpf/used;
                outcfv[opos] = mxf;
                if(exited  ==  0) continue;
            }
            outarr[opos] = Float.NaN;
            outcfv[opos] = mnf;
        }
    }
    
	protected TiqType getResultTiqType(TiqType intype)
	{
		// Codes 1, 2, 3 and 5 give FLOAT results, and codes 4 and 6 give DOUBLE. Any other code
		// yields UNDEFINED.
		switch (intype.getCode()){
			case 1:
			case 2:
			case 3:
			case 5:
				return TiqType.FLOAT;
			case 4:
			case 6:
				return TiqType.DOUBLE;
		}
		return TiqType.UNDEFINED;
	}

	protected TiqClass getResultTiqClass(TiqClass resclass)
	{
		// Only regular series are accepted; every other class yields UNDEFINED.
		if (resclass == TiqClass.REGULAR_SERIES)
			return TiqClass.REGULAR_SERIES ;
		else
			return TiqClass.UNDEFINED;
	}

	protected void checkInfoConsistent(TimeScaling timeline)
	throws FunctorConsistencyChkException
	{
		super.checkInfoConsistent(timeline);
		// Rejects a span below 1 and reports the option name and its value as the exception
		// arguments.
		if (span < 1){
			Object[] args = new Object[2];
			args[0] = "span" ; args[1] = Integer.toString(span);
			throw new FunctorConsistencyChkException(this,"InvalidValue",args);
		}
	}
}
