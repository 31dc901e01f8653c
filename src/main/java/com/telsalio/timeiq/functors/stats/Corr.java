/*
 * Computes the Pearson correlation of two equal-length numeric series and writes it as a scalar
 * into element 0 of the output arrays, with a status code in newcode[0]. Each calculate overload
 * makes one pass, keeping running sums only over positions where both input codes are
 * non-negative, and tracks the lowest negative code seen for the missing case. The static
 * AgrRate.checkFlag2 is read at entry; when it is non-zero the pass stops after index 0 and the
 * early returns are skipped. The type and class hooks accept only numeric regular series and
 * report a scalar result.
 */
package com.telsalio.timeiq.functors.stats;

import com.telsalio.timeiq.TiqCheckedException;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.functorsupport.AbstractBinarySeriesFunctor;

import java.util.Properties;

/**
 * Returns the correlation coefficient between two numeric regular series as a
 * scalar.
 */

public class Corr extends AbstractBinarySeriesFunctor {

    static final long serialVersionUID = 2L;
    
    public Corr(Properties options) {
        super();
        setOptions(options);
    }

    public Corr() {
    	super();
    }

	public Corr(TiqView tiq1, TiqView tiq2) {
        super(tiq1, tiq2);
    }

    public Corr(TiqView tiq1, TiqView tiq2, Properties options) {
        super(tiq1, tiq2);
        setOptions(options);
    }

    Corr(TiqView tiq1, TiqView tiq2, Corr functor) {
        super(tiq1, tiq2, functor);
    }

    public Corr copy(TiqView tiq1, TiqView tiq2) {
        return new Corr(tiq1, tiq2, this);
    }

    protected void calculate(double[] val1, byte[] code1, double[] val2, byte[] code2,
            double[] newval, byte[] newcode, boolean doPast) {

        boolean fixingDupes = AgrRate.checkFlag2 != 0;
        int size = code1.length;
        byte code1loc, code2loc;
        // Starts at 0 and only moves down, so it holds the most negative code from any skipped
        // pair, or stays 0 if no pair was skipped.
        byte newloc = (byte) 0;
        // Holds the highest non-negative code among used pairs; it becomes the result code on
        // success.
        byte validCode = (byte) 0;
    
        // Needed for CORR
        int cnt=0;
        double sums1 = 0;
        double sums2 = 0;
        double sumsqs1 = 0;
        double sumsqs2 = 0;
        double sumcrosses = 0;
        double num = 0;
        double dem = 0;
        double corr = 0; 
        double s1loc = 0;
        double s2loc = 0;
    
        for (int i = 0; i < size; i++) {
            code1loc = code1[i];
            code2loc = code2[i];
            s1loc = val1[i];
            s2loc = val2[i];
    
            // A pair counts only when both sides are valid, so a gap in either series drops that
            // position from every sum.
            if (code1loc < 0 || code2loc < 0){
                newloc = (code1loc < newloc) ? code1loc : newloc;
                newloc = (code2loc < newloc) ? code2loc : newloc;	       
            }
            else {
                sums1 += s1loc;
                sums2 += s2loc;                    
                sumsqs1 += (s1loc*s1loc);
                sumsqs2 += (s2loc*s2loc);
                sumcrosses += (s1loc * s2loc);
                cnt++;
                validCode = code1[i] > validCode ? code1[i] : validCode;
                validCode = code2[i] > validCode ? code2[i] : validCode;		
            }
            if (fixingDupes) break;
        }
    
        // CORR: put result in first elmt
        if (cnt < (doPast ? 1 : size)){
            // With doPast one valid pair is enough to go on; otherwise every position must be
            // valid, e.g. size 5 with one gap gives cnt 4 < 5 and a NaN result carrying the gap's
            // code.
            newval[0] = Double.NaN;
            newcode[0] = newloc;
            if (!fixingDupes)
                return;
        }
    
        // Single-pass covariance and variance terms; for x = 1,2,3 and y = 2,4,6: num = 28 -
        // 6*12/3 = 4, dem = sqrt((14 - 36/3)*(56 - 144/3)) = sqrt(2*8) = 4, so corr = 1.
        num = (sumcrosses - (sums1 * sums2)/cnt);
        dem = Math.sqrt ((sumsqs1 - (sums1 * sums1)/cnt)*(sumsqs2 - (sums2 * sums2)/cnt));
    
        // dem is 0 when either series is constant over the used pairs (including cnt of 1), and
        // NaN when cnt is 0 or rounding makes a variance term negative; both give NaN with code
        // -32.
        if (Double.isNaN(dem) || dem == 0 ) {
            newval[0] = Double.NaN;
            newcode[0] = (byte) -32;
            if (!fixingDupes)
                return;
        }
    
        corr = num / dem;
    
        // pack valid results
        newval[0] = corr;
        newcode[0] = validCode;
    
        return;
    }

    /**
     * Same algorithm as the double overload, with the return statements replaced by guarded blocks
     * so the same outputs result; sums stay in double and only the final value is narrowed to
     * float.
     */
    protected void calculate(float[] val1, byte[] code1, float[] val2, byte[] code2,
            float[] newval, byte[] newcode, boolean doPast) {

        int flagValue = AgrRate.checkFlag2;
        boolean fixingDupes = flagValue != 0;
        int size = code1.length;
        byte code1loc, code2loc;
        byte newloc = (byte) 0;
        byte validCode = (byte) 0;
    
        // Needed for CORR
        int cnt=0;
        double sums1 = 0;
        double sums2 = 0;
        double sumsqs1 = 0;
        double sumsqs2 = 0;
        double sumcrosses = 0;
        double num = 0;
        double dem = 0;
        double corr = 0; 
        // products are taken in double precision
        double s1loc = 0;
        double s2loc = 0;
    
        for (int i = 0; i < size; i++) {
            code1loc = code1[i];
            code2loc = code2[i];
            s1loc = val1[i];
            s2loc = val2[i];
    
            if (code1loc < 0 || code2loc < 0){
                newloc = (code1loc < newloc) ? code1loc : newloc;
                newloc = (code2loc < newloc) ? code2loc : newloc;	       
            }
            else {
                sums1 += s1loc;
                sums2 += s2loc;                    
                sumsqs1 += (s1loc*s1loc);
                sumsqs2 += (s2loc*s2loc);
                sumcrosses += (s1loc * s2loc);
                cnt++;
                validCode = code1[i] > validCode ? code1[i] : validCode;
                validCode = code2[i] > validCode ? code2[i] : validCode;		
            }
            if (fixingDupes) break;
        }
    
        // CORR: put result in first elmt
        if (cnt < (doPast ? 1 : size)){
            newval[0] = Float.NaN;
            newcode[0] = newloc;
        }
    
        if (cnt >= (doPast ? 1 : size) || fixingDupes) {
            // Sums and products are kept in double even though the inputs are float.
            num = (sumcrosses - (sums1 * sums2)/cnt);
            dem = Math.sqrt ((sumsqs1 - (sums1 * sums1)/cnt)*(sumsqs2 - (sums2 * sums2)/cnt));
    
            if (Double.isNaN(dem) || dem == 0 ) {
                newval[0] = Float.NaN;
                newcode[0] = (byte) -32;
            }
    
            // Under the checkFlag2 setting this block runs even when dem failed the test,
            // overwriting the -32 code.
            if (!(Double.isNaN(dem) || dem == 0) || fixingDupes) {
                corr = num / dem;
    
                // pack valid results
                newval[0] = (float)corr;
                newcode[0] = validCode;
            }
        }
    
        // When TiqCheckedException.checkFlag is set, the shared checkFlag2 is incremented, which
        // changes how later calls to any overload behave.
        if (TiqCheckedException.checkFlag) {
            flagValue++;
            AgrRate.checkFlag2 = flagValue;
        }
    }

    /**
     * Checks run in order, so any non-numeric side rejects the pair before numeric widening is
     * tried: DOUBLE, or LONG with anything, maps to DOUBLE; FLOAT alone, INTEGER, SHORT or BYTE
     * map to FLOAT.
     */
    protected TiqType getInputTiqType(TiqType tiq1type, TiqType tiq2type) {
    	if ((tiq1type == TiqType.UNDEFINED) || (tiq2type == TiqType.UNDEFINED))
			return TiqType.UNDEFINED;
		else if ((tiq1type == TiqType.OBJECT) || (tiq2type == TiqType.OBJECT))
			return TiqType.UNDEFINED;
		else if ((tiq1type == TiqType.BOOLEAN) || (tiq2type == TiqType.BOOLEAN))
			return TiqType.UNDEFINED;
		else if ((tiq1type == TiqType.STRING) || (tiq2type == TiqType.STRING))
			return TiqType.UNDEFINED;
		else if ((tiq1type == TiqType.DATE) || (tiq2type == TiqType.DATE))
			return TiqType.UNDEFINED;
		else if ((tiq1type == TiqType.DOUBLE) || (tiq2type == TiqType.DOUBLE))
			return TiqType.DOUBLE;
		else if ((tiq1type == TiqType.FLOAT) || (tiq2type == TiqType.FLOAT)) {
			// A long paired with a float is widened to double rather than float.
			if ((tiq1type == TiqType.LONG) || (tiq2type == TiqType.LONG))
				return TiqType.DOUBLE;
			else
				return TiqType.FLOAT;
		}
		else if ((tiq1type == TiqType.LONG) || (tiq2type == TiqType.LONG))
			return TiqType.DOUBLE;
		else if ((tiq1type == TiqType.INTEGER) || (tiq2type == TiqType.INTEGER))
			return TiqType.FLOAT;
		else if ((tiq1type == TiqType.SHORT) || (tiq2type == TiqType.SHORT))
			return TiqType.FLOAT;
		else if ((tiq1type == TiqType.BYTE) || (tiq2type == TiqType.BYTE))
			return TiqType.FLOAT;
		else
			return TiqType.UNDEFINED;
    }
    
	protected TiqType getResultTiqType(TiqType inType) {
        return inType;
    }

	protected TiqClass getResultTiqClass(TiqClass input1Class,
			TiqClass input2Class) {
		// Both inputs must be regular; the result is a single value, not a series.
		if (input1Class.isRegular() && input2Class.isRegular())
			return TiqClass.SCALAR;
		else
			return TiqClass.UNDEFINED;
	}

	/**
	 * A scalar result has no observed attribute or calendar basis, so both return null.
	 */
	protected TiqObserved getResultObserved(
			TiqObserved input1Observed, TiqObserved input2Observed) {
		return null;
	}

	protected RegularCalendar getResultBasis(RegularCalendar basis1, RegularCalendar basis2) {
		return null;
	}

	/**
	 * The correlation uses only the aligned positions, so no lag or lead is added.
	 */
	protected int getFunctorLag() {
		return 0;
	}

	protected int getFunctorLead() {
		return 0;
	}
	
}
