package com.telsalio.timeiq.functors.stats;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.dates.TiqFrequency;
import com.telsalio.timeiq.functorsupport.AbstractUnarySeriesGrowthFunctor;

import java.util.Properties;

/**
 * Computes the growth rate for each period based on an exponential growth
 * method. It is assumed that the data exhibit a constant rate of growth with
 * respect to time.
 */
public class Growth extends AbstractUnarySeriesGrowthFunctor {
    /** Serial version UID. */
    static final long serialVersionUID = 2L;

    /**
     * Selects the formula in calculate: 0, 1 or 2. It holds AgrRate.getCode() and is mapped back
     * with AgrRate.fromCode.
     */
    private int rateCode = 0;
    /**
     * Defaults to 1 and is also the functor lag. Setters and constructors accept any int; only
     * checkInfoConsistent rejects values below 1.
     */
    private int offset = 1;

    /**
     * Creates a functor with no arguments.
     */
    public Growth() {
        super();
    }
    
    /**
     * Creates a functor with a <code>properties</code> argument.
     */
    public Growth(Properties properties) {
        super();
        setOptions(properties);
    }
    
    /**
     * Creates a functor with one source time series argument.
     * @param ts  input time series
     */
    public Growth(TiqView ts) {
        super(ts);
    }
    
    /**
     * Creates a functor with one source time series and
     * a <code>properties</code> argument.
     * @param ts  input time series
     */
    public Growth(TiqView ts, Properties properties) {
        super(ts);
        setOptions(properties);
    }
    
    /**
     * Creates a functor with one source time series and
     * <code>offset</code> arguments.
     * @param ts  input time series
     * @param offset offset, at least 1
     */
    public Growth(TiqView ts, int offset) {
        super(ts);
        this.offset = offset;
    }
    
    /**
     * Creates a functor with one source time series and 
     * <code>offset</code> and <code>properties</code> arguments.
     * @param ts  input time series
     * @param offset offset, at least 1
     */
    public Growth(TiqView ts, int offset, Properties properties) {
        super(ts);
        this.offset = offset;
        setOptions(properties);
    }
    
    /**
     * The copy keeps both rateCode and offset, so a copy computes the same formula on the new
     * series.
     */
    Growth(TiqView ts,  Growth source) {
        super(ts);
        this.rateCode = source.rateCode;
        this.offset = source.offset;
    }

    /**
     * Creates a copy of this functor with a new input time series.
     */
    public Growth copy(TiqView ts)  {
        return new Growth(ts, this);
    }

    /**
     * No range check happens here. resetChecked is called so that checkInfoConsistent, which
     * rejects offset < 1, applies to the new value.
     */
    public void setOffset(int offset) {
        this.offset = offset;
        resetChecked();
    }

    public void setRate(AgrRate rate) {
        this.rateCode = rate.getCode();
        resetChecked();
    }

    public int getOffset() {
        return offset;
    }

    public AgrRate getRate() {
        return AgrRate.fromCode(rateCode);
    }

    /**
     * Null options are ignored. A missing "rate" leaves rateCode unchanged. An unrecognised rate
     * throws BadOptionValue naming the value and "rate".
     */
    public void setOptions(Properties options) {
        if (options == null) 
            return;
        
        super.setOptions(options);

        String str = options.getProperty("rate");
        if (str != null) {
            AgrRate rt=AgrRate.fromString(str);
            if(rt==null) {
                Object[] args={str, "rate"};
                throw new IllegalArgumentUchkException(this, "BadOptionValue", args);
            }
            this.rateCode = rt.getCode();
        }
    }

    public Properties getOptions() {
        Properties options = super.getOptions();
        options.put("rate", AgrRate.fromCode(rateCode).toString());
        return options;
    }

    /**
     * The result is offset periods shorter at the start, because each output needs a base value
     * offset periods earlier.
     */
    protected int getFunctorLag() {
        return offset;
    }

    /**
     * The do-while stops at the first entry before trueLag not flagged -8, which becomes the first
     * base, and next ends one past it. If all those entries are flagged -8, the base keeps -8.
     */
    protected void calculate(double[] vin, byte[] flgin, double[] timin,
                             double[] vout, byte[] flgout, boolean theLastChunk) {
        int length = flgin.length;
        double base = 0.0;
        byte baseFlag;
        int next = 0;
        // the first non-missing value before trueLag is the initial base
        do {
            baseFlag = flgin[next];
            if (baseFlag != -8) {
                base = vin[next];
            }
            next++;
        } while (baseFlag == -8 && next < trueLag);

        // k indexes output from 0 while i starts at trueLag. An input flagged -8 gives a -8 output
        // and leaves the base unchanged; any other input moves the base on to the next entry not
        // flagged -8, so the base stays offset such entries behind i.
        for (int i = trueLag, k = 0; i < length; i++, k++) {
            if (flgin[i] == -8) {
                vout[k] = Double.NaN;
                flgout[k] = -8;
            } else {
                // Negative flags other than -8 are passed on. The smaller of the two flags wins,
                // and the value is NaN.
                if (flgin[i] < 0 || baseFlag < 0) {
                    flgout[k] = flgin[i] < baseFlag ? flgin[i] : baseFlag;
                    vout[k] = Double.NaN;
                } else if (vin[i] <= 0 || base <= 0) {
                    flgout[k] = -32;
                    vout[k] = Double.NaN;
                } else {
                    // Worked example: ratio 121/100 = 1.21 with offset 2. Code 1 gives 1.21^(1/2)
                    // - 1 = 0.1. Code 2 with timin 4 gives 0.1 * 4 = 0.4. Code 0 with timin 4
                    // gives 1.21^2 - 1 = 0.4641.
                    switch (rateCode) {
                    case 0:
                        vout[k] = Math.pow(vin[i] / base, timin[i] / offset) - 1.0;
                        break;
                    case 1:
                        vout[k] = Math.pow(vin[i] / base, 1.0 / offset) - 1.0;
                        break;
                    case 2:
                        vout[k] = (Math.pow(vin[i] / base, 1.0 / offset) - 1.0) * timin[i];
                        break;
                    }
                    // When both flags are non-negative, the larger one becomes the output flag.
                    flgout[k] = flgin[i] > baseFlag ? flgin[i] : baseFlag;
                }
                do {
                    baseFlag = flgin[next];
                    base = vin[next++];
                } while (baseFlag == -8);
            }
        }
    }

    /**
     * This is the same algorithm as the double version. pow is done in double and narrowed to
     * float once per value.
     */
    protected void calculate(float[] vin, byte[] flgin, double[] timin,
                             float[] vout, byte[] flgout, boolean theLastChunk) {
        int length = flgin.length;
        float base = 0.0F;
        byte baseFlag;
        int next = 0;
        // the first non-missing value before trueLag is the initial base
        do {
            baseFlag = flgin[next];
            if (baseFlag != -8) {
                base = vin[next];
            }
            next++;
        } while (baseFlag == -8 && next < trueLag);

        for (int i = trueLag, k = 0; i < length; i++, k++) {
            if (flgin[i] == -8) {
                vout[k] = Float.NaN;
                flgout[k] = -8;
            } else {
                if (flgin[i] < 0 || baseFlag < 0) {
                    flgout[k] = flgin[i] < baseFlag ? flgin[i] : baseFlag;
                    vout[k] = Float.NaN;
                } else if (vin[i] <= 0.0F || base <= 0.0F) {
                    flgout[k] = -32;
                    vout[k] = Float.NaN;
                } else {
                    switch (rateCode) {
                    case 0:
                        vout[k] = (float) (Math.pow(vin[i] / base, timin[i] / offset) - 1.0);
                        break;
                    case 1:
                        vout[k] = (float) (Math.pow(vin[i] / base, 1.0 / offset) - 1.0);
                        break;
                    case 2:
                        vout[k] = (float) ((Math.pow(vin[i] / base, 1.0 / offset) - 1.0) * timin[i]);
                        break;
                    }
                    flgout[k] = flgin[i] > baseFlag ? flgin[i] : baseFlag;
                }
                do {
                    baseFlag = flgin[next];
                    base = vin[next++];
                } while (baseFlag == -8);
            }
        }
    }

    /**
     * Input codes 4 and 6 give DOUBLE and 1, 2, 3 and 5 give FLOAT. Every other code gives
     * UNDEFINED.
     */
    protected TiqType getResultTiqType(TiqType inputType) {
        switch (inputType.getCode()) {
        case 1:
        case 2:
        case 3:
        case 5:
            return TiqType.FLOAT;
        case 4:
        case 6:
            return TiqType.DOUBLE;
        default:
            return TiqType.UNDEFINED;
        }
    }

    /**
     * Only regular series are accepted; every other class yields UNDEFINED.
     */
    protected TiqClass getResultTiqClass(TiqClass inputClass) {
        if (inputClass == TiqClass.REGULAR_SERIES) {
            return TiqClass.REGULAR_SERIES;
        } else {
            return TiqClass.UNDEFINED;
        }
    }

    /**
     * The offset must be at least 1. A series on a CASE frequency calendar is rejected as
     * UnsupportedClass.
     */
    protected void checkInfoConsistent(TimeScaling specs)
        throws FunctorConsistencyChkException {
        super.checkInfoConsistent(specs);
        if (offset < 1) {
            Object[] args={"offset", Integer.toString(offset)};
            throw new FunctorConsistencyChkException(this, "InvalidValue", args);
        }
        if(xTiqView.isSeries(specs)) {
            if(xTiqView.getCalendar(specs).getFrequency()==TiqFrequency.CASE) {
                throw new FunctorConsistencyChkException(this, "UnsupportedClass", null);
            }
        }
    }
}
