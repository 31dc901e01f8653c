/*
 * Computes a centered moving average of span points for a regular series. Outputs are produced
 * only for input points with span/2 points of lag before them and span/2 points of lead after
 * them. The window is the center point plus offset full-weight points on each side. For an even
 * span, offset is span/2 - 1, and the next point outward on each side enters at half weight, so
 * the weights still add up to span. Flags in incfv follow this scheme: -8 points are skipped
 * without counting, other negative flags count but add no value, and non-negative flags contribute
 * their value. A produced value takes the highest contributing flag, at least 0. A NaN output
 * takes the lowest negative flag seen, or 0 if none was seen.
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
* The Mavec functor implements the <b>Moving Average Centered</b> function in finance.
* It returns the centered moving average for the specified span.
* Mavec inherits from <code>AbstractUnaryIgnoreFunctor</code>
*/

public class Mavec extends AbstractUnaryIgnoreFunctor
{
    static final long serialVersionUID = 2;
    
    /**
     * Window length. It is 0 by default, and checkInfoConsistent rejects that until a positive
     * span is set.
     */
    private int span = 0;
    
    public Mavec() {}
        
    public Mavec(Properties op) 
    { 
        setOptions(op); 
    }
    
    public Mavec(TiqView tv, int n)
    {
        super(tv);
        span = n;
    }
   
    public Mavec(TiqView tv, int n, Properties op)
    {
        super(tv);
        span = n;
        setOptions(op);
    }
    
    Mavec(TiqView tv, Mavec orig)
    {
        super(tv, orig);
        span = orig.span;
    }
    
    public Mavec copy(TiqView tv) { return new Mavec(tv, this); }
    
    public void setSpan(int n) 
    {
        // resetChecked runs before the new span is stored, on every call.
        resetChecked();
        span = n; 
    }
    
    public int getSpan() { return span; }
    
    /**
     * Each output is a weighted sum tmpd divided by the total weight act. Both are built from the
     * center point, then the full-weight left points, the half-weight left point, the full-weight
     * right points and the half-weight right point, in that order.
     */
    protected void calculate(double[] inarr, byte[] incfv, 
            double[] outarr, byte[] outcfv, boolean coveredLag)
    {
        int exited = AgrRate.checkFlag;
        
        double tmpd = 0;
        int pos=0;
        
        // calculate the number of points to take on each side of the centered point
        boolean even = (span%2 == 0);
        // Span 5 gives offset 2 and five full-weight points, so 1+1+1+1+1 = 5. Span 4 gives offset
        // 1 plus two half-weight points, so 1+1+1+0.5+0.5 = 4.
        int offset = span/2;
        if(even) offset -= 1;
        
        int incfvlen = incfv.length;
        int mopos = 0;
        // The loop stops trueLead points before the end, and mopos advances with i, so output
        // index 0 pairs with input index trueLag.
        int endpos = incfvlen - trueLead;
        for(int i = trueLag; i < endpos; ++i, ++mopos)
        {
            if(exited != 0 && i > trueLag) break;
            if(incfv[i] == -8)    // point missing altogether
            {
                outarr[mopos] = Double.NaN;
                outcfv[mopos] = -8;
                if(exited == 0) continue;
            }
            // act is a float because each half-weight point adds 0.5, and its final value is
            // compared with span.
            float act = 0;
            // mnf and mxf start at 0, so a produced value never carries a negative flag and a NaN
            // output carries 0 unless a negative flag was seen.
            byte mnf = 0;
            byte mxf = 0;
            tmpd = 0;
            // Only a usable center point adds its value and a weight of 1. An unusable one just
            // sets mnf to its flag.
            if(incfv[i] >= 0) 
            {
                tmpd = inarr[i];
                mxf = incfv[i];
                ++act;
                if(exited != 0)
                {
                    tmpd = 0;
                    mnf = incfv[i];
                }
            }
            else mnf = incfv[i];
            
            // sum the points on the left, skipping points missing altogether
            int found = 0;
            int step = 1;
            while(found < offset)
            {
                // The left walk keeps stepping past -8 points until offset non-missing points are
                // counted, so with gaps it reaches further than offset positions.
                pos = i-step;
                byte cfv = incfv[pos];
                if(cfv != -8)
                {
                    if(cfv >= 0) 
                    {
                        tmpd += inarr[pos];
                        if(cfv > mxf) mxf = cfv;    
                        ++act;
                        if(exited != 0 && cfv < mnf) mnf = cfv;
                    }
                    else if(cfv < mnf) mnf = cfv;
                    ++found;
                }
                ++step;
                if(exited != 0) break;
            }
            
            // add half the next point on the left to account for even span
            found = 0;
            while(even && found < 1)
            {
                // step carries on from where the full-weight left walk stopped, so this reads the
                // first non-missing point beyond them.
                pos = i-step;
                byte cfv = incfv[pos];
                if(cfv != -8)
                {
                    if(cfv >= 0) 
                    {
                        // Half of the value is added along with half a weight, so the point counts
                        // as 0.5 of the window.
                        tmpd += (inarr[pos]/2);
                        if(cfv > mxf) mxf = cfv;    
                        act += 0.5;
                        if(exited != 0 && cfv < mnf) mnf = cfv;
                    }
                    else if(cfv < mnf) mnf = cfv;
                    ++found;
                }
                ++step;
                if(exited != 0) break;
            }
            
            // sum the points on the right, skipping points missing altogether
            found = 0;
            // step restarts at 1 so the right walk begins at the point just after the center.
            step = 1;
            while(found < offset)
            {
                pos = i+step;
                byte cfv = incfv[pos];
                if(cfv != -8)
                {
                    if(cfv >= 0) 
                    {
                        tmpd += inarr[pos];
                        if(cfv > mxf) mxf = cfv;    
                        ++act;
                        if(exited != 0 && cfv < mnf) mnf = cfv;
                    }
                    else if(cfv < mnf) mnf = cfv;
                    ++found;
                }
                ++step;
                if(exited != 0) break;
            }
            
            // add half the next point on the right to account for even span
            found = 0;
            while(even && found < 1)
            {
                pos = i+step;
                byte cfv = incfv[pos];
                if(cfv != -8)
                {
                    if(cfv >= 0) 
                    {
                        tmpd += (inarr[pos]/2);
                        if(cfv > mxf) mxf = cfv;    
                        act += 0.5;
                        if(exited != 0 && cfv < mnf) mnf = cfv;
                    }
                    else if(cfv < mnf) mnf = cfv;
                    ++found;
                }
                ++step;
                if(exited != 0) break;
            }
            
            // With coveredLag and no usable point anywhere in the window, the output is NaN with
            // the lowest flag.
            if(act == 0 && coveredLag)    // all input missing or uncovered
            {
                outarr[mopos] = Double.NaN;
                outcfv[mopos] = mnf;
                continue;
            }
            
            // Without coveredLag, every weight must come from a usable point. Example: span 4 over
            // 1, 2, 3, 4, 5 centered on 3 sums 2+3+4 + 0.5 + 2.5 = 12 with act 4, giving 3.0. If 4
            // had flag -1, act would be 3 and the output NaN.
            if(coveredLag ||  act == span)
            {
                outarr[mopos] = tmpd/act;
                outcfv[mopos] = mxf;
                if(exited == 0) continue;
            }
 
            // Reached without coveredLag when act fell short of span because some point in the
            // window was unusable.
            outarr[mopos] = Double.NaN;
            outcfv[mopos] = mnf;
        }
    }
    
    
    /**
     * Same algorithm as the double overload, with values summed, halved and divided in float.
     */
    protected void calculate(float[] inarr, byte[] incfv, 
            float[] outarr, byte[] outcfv, boolean coveredLag)
    {
        int exited = AgrRate.checkFlag;
        
        float tmpf = 0;
        int pos=0;
        
        // calculate the number of points to take on each side of the centered point
        boolean even = (span%2 == 0);
        int offset = span/2;
        if(even) offset -= 1;
        
        int incfvlen = incfv.length;
        int mopos = 0;
        int endpos = incfvlen - trueLead;
        for(int i = trueLag; i < endpos; ++i, ++mopos)
        {
            if(exited != 0 && i > trueLag) break;
            if(incfv[i] == -8)    // point missing altogether
            {
                outarr[mopos] = Float.NaN;
                outcfv[mopos] = -8;
                if(exited == 0) continue;
            }
            float act = 0;
            byte mnf = 0;
            byte mxf = 0;
            tmpf = 0;
            if(incfv[i] >= 0) 
            {
                tmpf = inarr[i];
                mxf = incfv[i];
                ++act;
                if(exited != 0)
                {
                    tmpf = 0;
                    mnf = incfv[i];
                }
            }
            else mnf = incfv[i];
            
            // sum the points on the left, skipping points missing altogether
            int found = 0;
            int step = 1;
            while(found < offset)
            {
                pos = i-step;
                byte cfv = incfv[pos];
                if(cfv != -8)
                {
                    if(cfv >= 0) 
                    {
                        tmpf += inarr[pos];
                        if(cfv > mxf) mxf = cfv;    
                        ++act;
                        if(exited != 0 && cfv < mnf) mnf = cfv;
                    }
                    else if(cfv < mnf) mnf = cfv;
                    ++found;
                }
                ++step;
                if(exited != 0) break;
            }
            
            // add half the next point on the left to account for even span
            found = 0;
            while(even && found < 1)
            {
                pos = i-step;
                byte cfv = incfv[pos];
                if(cfv != -8)
                {
                    if(cfv >= 0) 
                    {
                        tmpf += (inarr[pos]/2);
                        if(cfv > mxf) mxf = cfv;    
                        act += 0.5;
                        if(exited != 0 && cfv < mnf) mnf = cfv;
                    }
                    else if(cfv < mnf) mnf = cfv;
                    ++found;
                }
                ++step;
                if(exited != 0) break;
            }
            
            // sum the points on the right, skipping points missing altogether
            found = 0;
            step = 1;
            while(found < offset)
            {
                pos = i+step;
                byte cfv = incfv[pos];
                if(cfv != -8)
                {
                    if(cfv >= 0) 
                    {
                        tmpf += inarr[pos];
                        if(cfv > mxf) mxf = cfv;    
                        ++act;
                        if(exited != 0 && cfv < mnf) mnf = cfv;
                    }
                    else if(cfv < mnf) mnf = cfv;
                    ++found;
                }
                ++step;
                if(exited != 0) break;
            }
            
            // add half the next point on the right to account for even span
            found = 0;
            while(even && found < 1)
            {
                pos = i+step;
                byte cfv = incfv[pos];
                if(cfv != -8)
                {
                    if(cfv >= 0) 
                    {
                        tmpf += (inarr[pos]/2);
                        if(cfv > mxf) mxf = cfv;    
                        act += 0.5;
                        if(exited != 0 && cfv < mnf) mnf = cfv;
                    }
                    else if(cfv < mnf) mnf = cfv;
                    ++found;
                }
                ++step;
                if(exited != 0) break;
            }
            
            if(act == 0 && coveredLag)    // all input missing or uncovered
            {
                outarr[mopos] = Float.NaN;
                outcfv[mopos] = mnf;
                continue;
            }
            
            if(coveredLag ||  act == span)
            {
                outarr[mopos] = tmpf/act;
                outcfv[mopos] = mxf;
                if(exited == 0) continue;
            }
 
            outarr[mopos] = Float.NaN;
            outcfv[mopos] = mnf;
        }
    }

	/**
	 * Without -8 gaps the walks reach span/2 points on each side. Span 4 reaches 1 full point plus
	 * a half point at distance 2, and span 5 reaches 2 full points.
	 */
	protected int getFunctorLag() { return (span/2); }

	protected int getFunctorLead() { return (span/2); }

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
