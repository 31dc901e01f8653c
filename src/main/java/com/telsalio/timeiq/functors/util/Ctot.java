package com.telsalio.timeiq.functors.util;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractUnaryIgnoreFunctor;
import com.telsalio.timeiq.functorsupport.FunctorHelper;

import java.util.Properties;

/**
 * Calculate cumulative value over time.
 * The observed property of the input view determines how the values are
 * cumulated; if it is unknown, or if <em>forceDefaultObserved</em> is set,
 * the <em>defaultObserved</em> option is used instead.
 */
public class Ctot extends AbstractUnaryIgnoreFunctor {

    static final long serialVersionUID = 2L;

    /**
     * Code 5 selects the running sum in calculate. It applies when the argument's observed code is
     * 0 or forceDefault is set.
     */
    private int defaultCode = 5; // default for unknown observed property
    private boolean forceDefault = false;  // true if the default observed property must be used
    /**
     * The transient field is recomputed by resolveObserved on each consistency check. After
     * deserialization it is 0 until the next check. In calculate, 0 selects the default branch,
     * which writes only default values.
     */
    private transient int observedCode = 0; // effective (internal)

        /** Default constructor. */
    public Ctot() {}

        /** This constructor only sets the functor options. */
    public Ctot(Properties po) {
        setOptions(po);
    }

        /** This constructor only sets the functor argument. */
    public Ctot(TiqView arg1) {
        super(arg1);
    }

        /** This constructor sets arguments and options. */
    public Ctot(TiqView arg1, Properties po) {
        super(arg1);
        // The argument is set before the options, so an invalid option throws only after the
        // argument is already in place.
        setOptions(po);
    }

        /** This method creates a new functor instance of the same class, with identical
          * option values.
          */
    public Ctot copy(TiqView arg1) {
        // The copy gets this functor's current options and a new argument. observedCode is not
        // carried over, and it is resolved again when the copy is checked.
        return new Ctot(arg1, getOptions());
    }

    /**
     * Set properties from property list. Throw an exception if a parameter
     * has an invalid value.
     */
    public void setOptions(Properties po) {
        // A null list leaves every option unchanged.
        if (po != null) {
            // Inherited options are applied before this class's own options.
            super.setOptions(po);
            
                // defaultObserved  (string)
            String ov = po.getProperty("defaultObserved");
            if (ov != null) {
                // An unknown name throws before defaultCode is assigned, so the previous default
                // stays in place. forceDefaultObserved is then not read either.
                TiqObserved o = TiqObserved.fromString(ov);
                if (o == null) {
                    Object[] args = {ov, "defaultObserved"};
                    throw new IllegalArgumentUchkException(this,
                            "BadOptionValue", args);
                }
                defaultCode = o.getCode();
            }

                // forceDefaultObserved  (boolean)
            forceDefault = FunctorHelper.getBooleanOption(this, po,
                    "forceDefaultObserved", forceDefault);
        }
    }
    
    /**
      * Retrieve the options in the form of a property list that is able
      * to reproduce the current property values.
      */
    public Properties getOptions() {
        // Both options are written every time, so the list can be fed back to setOptions to
        // rebuild the same settings. This relies on TiqObserved.fromString accepting the toString
        // form.
        Properties po = super.getOptions();     // start with inherited properties

            // defaultObserved  (string)
        po.put("defaultObserved", TiqObserved.fromCode(defaultCode).toString());

            // forceDefaultObserved  (boolean)
        po.put("forceDefaultObserved", forceDefault ? "true" : "false");
            
        return po;
    }

    /**
     * o must not be null. The new code only takes effect once resolveObserved runs again in the
     * next consistency check.
     */
    public void setDefaultObserved(TiqObserved o) {
        defaultCode = o.getCode();
        resetChecked();                         // indicate new check needed
    }
    public TiqObserved getDefaultObserved() {
        return TiqObserved.fromCode(defaultCode);
    }

    /**
     * The change only takes effect once resolveObserved runs again in the next consistency check.
     */
    public void setForceDefaultObserved(boolean f) {
        forceDefault = f;
        resetChecked();                         // indicate new check needed
    }
    public boolean getForceDefaultObserved() {
        return forceDefault;
    }

    /**
     * Calculate function.
     * Data type of arguments and result is derived
     * from the consistency check for functors.
     */
    protected void calculate(double dataArg[], byte statusArg[],
            double dataRes[], byte statusRes[],
            boolean unboundedFuture)
    {
        // When the flag is 0, each loop below runs over all remaining entries. When it is not 0,
        // each loop handles at most one entry before control moves on.
        final int dbg = TimeScale.debugFlag;
        int dataLen = statusArg.length;
        byte defcode;                        // used for leading missings
        double deflt = Double.NaN;           // used for leading missings
        double cumvalue = 0;
        int periodcount = 0;                // for averages

        // Check for initial missings; they get the default value and
        // the lowest status seen so far.

        int ix = 0;
        // The arrays must hold at least one entry, because index 0 is read before any length
        // check. defcode starts from the first status, so that status counts toward the lowest
        // status seen. If index 0 is -8, later leading entries report -8 unless their own status
        // is lower.
        defcode = statusArg[ix];
        for (; ix < dataLen; ix++) {
            // In every phase an entry with status -8 is passed through with the default value and
            // status -8. When the flag is 0, such an entry never updates defcode, curdata,
            // curstatus or the sums.
            if (statusArg[ix] == -8) {
                statusRes[ix] = -8;
                dataRes[ix] = deflt;
            if (dbg == 0) continue; }
            // With a bounded future the leading phase stops at the first entry whose status is not
            // -8, even when that status is negative. Leading default values are written only when
            // unboundedFuture is set.
            if ( ! unboundedFuture) break;
            if (statusArg[ix] >= 0) break;    // stop on first normal value
            dataRes[ix] = deflt;
            // defcode only ever decreases, so each leading entry reports the lowest status from
            // index 0 through itself. For example, statuses -2, -5, -3 give -2, -5, -5.
            if (statusArg[ix] < defcode) {
                defcode = statusArg[ix];
            }
            statusRes[ix] = defcode;
            if (dbg != 0) { ix++; break; }
        }

        // Now deal with "normal" values.
        // With the flag set, cases 3 to 5 continue with the next case.

        if (ix >= dataLen) return;
        double curdata = dataArg[ix];
        // curdata and curstatus start from the entry that ended the leading phase. Cases 1, 3 and
        // 4 repeat it or compare against it, so it counts as the first value seen.
        byte curstatus = statusArg[ix];
        calc:
        switch (observedCode) {
            // Every entry except -8 entries gets the first value and its status, even entries with
            // a negative status. The method returns afterwards, so the trailing fill never runs
            // for this case.
            case 1:                         // repeat the first value
            for (; ix < dataLen; ix++) {
                if (statusArg[ix] == -8) {
                    dataRes[ix] = deflt;
                    statusRes[ix] = -8;
                    if (dbg != 0) {
                        dataRes[ix] = curdata;
                        statusRes[ix] = curstatus;
                    }
                }
                else {
                    dataRes[ix] = curdata;
                    statusRes[ix] = curstatus;
                }
              if (dbg != 0) break; }
                return;
            // A negative status holds the last copied value only in an unbounded future. In a
            // bounded future it is copied as it stands. This case also returns without the
            // trailing fill.
            case 2:                         // take the current value
            for (; ix < dataLen; ix++) {
                if (statusArg[ix] == -8) {
                    dataRes[ix] = deflt;
                    statusRes[ix] = -8;
                    if (dbg == 0) continue; }
                if (unboundedFuture && statusArg[ix] < 0) {
                    dataRes[ix] = curdata;
                    statusRes[ix] = curstatus;
                    if (dbg == 0) continue; }
                curdata = dataArg[ix];
                curstatus = statusArg[ix];   // just copy the value
                dataRes[ix] = curdata;
                statusRes[ix] = curstatus;
              if (dbg != 0) break; }
                return;
            case 3:                         // highest value so far
            for (; ix < dataLen; ix++) {
                if (statusArg[ix] == -8) {
                    dataRes[ix] = deflt;
                    statusRes[ix] = -8;
                    if (dbg == 0) continue; }
                // A negative status in a bounded future ends the calculation. break calc jumps to
                // the trailing fill, which gives this entry and every later one the default value.
                // In an unbounded future the last result is held instead and the comparison is
                // skipped.
                if (statusArg[ix] < 0) {
                    if (unboundedFuture) {
                        dataRes[ix] = curdata;
                        statusRes[ix] = curstatus;
                    }
                    else {
                        break calc;
                    }
                    if (dbg == 0) continue; }
                // The comparison is strict, so a tie keeps the earlier status. In the double and
                // float versions a NaN value never replaces curdata, and a NaN first value is
                // never replaced.
                if (dataArg[ix] > curdata) {  // found a higher end
                    curdata = dataArg[ix];
                    curstatus = statusArg[ix];
                }
                dataRes[ix] = curdata;    // always take current result
                statusRes[ix] = curstatus;
              if (dbg != 0) { ix++; break; } }
                if (dbg == 0) break;
            case 4:                         // lowest value so far
            for (; ix < dataLen; ix++) {
                if (statusArg[ix] == -8) {
                    dataRes[ix] = deflt;
                    statusRes[ix] = -8;
                    if (dbg == 0) continue; }
                if (statusArg[ix] < 0) {
                    if (unboundedFuture) {
                        dataRes[ix] = curdata;
                        statusRes[ix] = curstatus;
                    }
                    else {
                        break calc;
                    }
                    if (dbg == 0) continue; }
                // The comparison is strict, so a tie keeps the earlier status. A NaN value never
                // replaces curdata, and a NaN first value is never replaced.
                if (dataArg[ix] < curdata) {  // found a lower end
                    curdata = dataArg[ix];
                    curstatus = statusArg[ix];
                }
                dataRes[ix] = curdata;    // always take current result
                statusRes[ix] = curstatus;
              if (dbg != 0) { ix++; break; } }
                if (dbg == 0) break;
            case 5:                         // running sum
                // The sum starts from 0 and ignores the value curdata got from the leading phase.
                // A held entry therefore reports the total so far. For example, values 2, 3, 5
                // give 2, 5, 10.
                curdata = 0;
            for (; ix < dataLen; ix++) {
                if (statusArg[ix] == -8) {
                    dataRes[ix] = deflt;
                    statusRes[ix] = -8;
                    if (dbg == 0) continue; }
                if (statusArg[ix] < 0) {
                    if (unboundedFuture) {
                        dataRes[ix] = curdata;
                        statusRes[ix] = curstatus;
                    }
                    else {
                        break calc;
                    }
                    if (dbg == 0) continue; }
                cumvalue += dataArg[ix];   // add next periodic value
                curstatus = statusArg[ix]; // take end status
                curdata = cumvalue;
                dataRes[ix] = curdata;
                statusRes[ix] = curstatus;
              if (dbg != 0) { ix++; break; } }
                if (dbg == 0) break;
            case 6:                         // running average
                // This reset keeps a total from case 5 out of the average when case 5 continues
                // into this case.
                cumvalue = 0;
            for (; ix < dataLen; ix++) {
                if (statusArg[ix] == -8) {
                    dataRes[ix] = deflt;
                    statusRes[ix] = -8;
                    if (dbg == 0) continue; }
                if (statusArg[ix] < 0) {
                    if (unboundedFuture) {
                        dataRes[ix] = curdata;
                        statusRes[ix] = curstatus;
                    }
                    else {
                        // A plain break leaves only the for loop. The break after the loop then
                        // leaves the switch, so a bounded negative status still ends in the
                        // trailing fill.
                        break;
                    }
                    if (dbg == 0) continue; }
                cumvalue += dataArg[ix];   // add next periodic value
                periodcount += 1;
                // Entries held for a negative status do not count in periodcount. For example,
                // values 2, 4, 6 give 2, 3, 4.
                curdata = cumvalue / periodcount;   // average
                curstatus = statusArg[ix]; // take end status
                dataRes[ix] = curdata;
                statusRes[ix] = curstatus;
              if (dbg != 0) { ix++; break; } }
                break;
            // Code 0, or any code above 6, writes nothing here. Every entry from ix onward then
            // gets the default value in the trailing fill.
            default:
                break;
        }

        // Remaining values get the default value and the lowest status seen.
        
        if (ix < dataLen) {
            // defcode restarts from the status of the entry that stopped the calculation. Trailing
            // entries therefore report the lowest status from that point on, not from the leading
            // phase.
            defcode = statusArg[ix];
          do {
            if (ix >= dataLen) break;
            if (statusArg[ix] == -8 && dbg == 0) {
                statusRes[ix] = -8;
            }
            else {
                if (statusArg[ix] < defcode) {
                    defcode = statusArg[ix];
                }
                statusRes[ix] = defcode;
            }
            // Every trailing entry gets the default value, including -8 entries.
            dataRes[ix] = deflt;
            ix++;
          } while (dbg == 0);
        }
    }

    /**
     * Calculate function.
     * Data type of arguments and result is derived
     * from the consistency check for functors.
     */
    protected void calculate(float dataArg[], byte statusArg[],
            float dataRes[], byte statusRes[],
            boolean unboundedFuture)
    {
        final int dbg = TimeScale.debugFlag;
        int dataLen = statusArg.length;
        byte defcode;                        // used for leading missings
        float deflt = Float.NaN;             // used for leading missings
        float cumvalue = 0;
        int periodcount = 0;                 // for averages

        int ix = 0;
        defcode = statusArg[ix];
        for (; ix < dataLen; ix++) {
            if (statusArg[ix] == -8) {
                statusRes[ix] = -8;
                dataRes[ix] = deflt;
            if (dbg == 0) continue; }
            if ( ! unboundedFuture) break;
            if (statusArg[ix] >= 0) break;    // stop on first normal value
            dataRes[ix] = deflt;
            if (statusArg[ix] < defcode) {
                defcode = statusArg[ix];
            }
            statusRes[ix] = defcode;
            if (dbg != 0) { ix++; break; }
        }
        if (ix >= dataLen) return;
        float curdata = dataArg[ix];
        byte curstatus = statusArg[ix];
        calc:
        switch (observedCode) {
            case 1:                         // repeat the first value
            for (; ix < dataLen; ix++) {
                if (statusArg[ix] == -8) {
                    dataRes[ix] = deflt;
                    statusRes[ix] = -8;
                    if (dbg != 0) {
                        dataRes[ix] = curdata;
                        statusRes[ix] = curstatus;
                    }
                }
                else {
                    dataRes[ix] = curdata;
                    statusRes[ix] = curstatus;
                }
              if (dbg != 0) break; }
                return;
            case 2:                         // take the current value
            for (; ix < dataLen; ix++) {
                if (statusArg[ix] == -8) {
                    dataRes[ix] = deflt;
                    statusRes[ix] = -8;
                    if (dbg == 0) continue; }
                if (unboundedFuture && statusArg[ix] < 0) {
                    dataRes[ix] = curdata;
                    statusRes[ix] = curstatus;
                    if (dbg == 0) continue; }
                curdata = dataArg[ix];
                curstatus = statusArg[ix];   // just copy the value
                dataRes[ix] = curdata;
                statusRes[ix] = curstatus;
              if (dbg != 0) break; }
                return;
            case 3:                         // highest value so far
            for (; ix < dataLen; ix++) {
                if (statusArg[ix] == -8) {
                    dataRes[ix] = deflt;
                    statusRes[ix] = -8;
                    if (dbg == 0) continue; }
                if (statusArg[ix] < 0) {
                    if (unboundedFuture) {
                        dataRes[ix] = curdata;
                        statusRes[ix] = curstatus;
                    }
                    else {
                        break calc;
                    }
                    if (dbg == 0) continue; }
                if (dataArg[ix] > curdata) {  // found a higher end
                    curdata = dataArg[ix];
                    curstatus = statusArg[ix];
                }
                dataRes[ix] = curdata;    // always take current result
                statusRes[ix] = curstatus;
              if (dbg != 0) { ix++; break; } }
                if (dbg == 0) break;
            case 4:                         // lowest value so far
            for (; ix < dataLen; ix++) {
                if (statusArg[ix] == -8) {
                    dataRes[ix] = deflt;
                    statusRes[ix] = -8;
                    if (dbg == 0) continue; }
                if (statusArg[ix] < 0) {
                    if (unboundedFuture) {
                        dataRes[ix] = curdata;
                        statusRes[ix] = curstatus;
                    }
                    else {
                        break calc;
                    }
                    if (dbg == 0) continue; }
                if (dataArg[ix] < curdata) {  // found a lower end
                    curdata = dataArg[ix];
                    curstatus = statusArg[ix];
                }
                dataRes[ix] = curdata;    // always take current result
                statusRes[ix] = curstatus;
              if (dbg != 0) { ix++; break; } }
                if (dbg == 0) break;
            case 5:                         // running sum
                curdata = 0;
            for (; ix < dataLen; ix++) {
                if (statusArg[ix] == -8) {
                    dataRes[ix] = deflt;
                    statusRes[ix] = -8;
                    if (dbg == 0) continue; }
                if (statusArg[ix] < 0) {
                    if (unboundedFuture) {
                        dataRes[ix] = curdata;
                        statusRes[ix] = curstatus;
                    }
                    else {
                        break calc;
                    }
                    if (dbg == 0) continue; }
                cumvalue += dataArg[ix];   // add next periodic value
                curstatus = statusArg[ix]; // take end status
                curdata = cumvalue;
                dataRes[ix] = curdata;
                statusRes[ix] = curstatus;
              if (dbg != 0) { ix++; break; } }
                if (dbg == 0) break;
            case 6:                         // running average
                cumvalue = 0;
            for (; ix < dataLen; ix++) {
                if (statusArg[ix] == -8) {
                    dataRes[ix] = deflt;
                    statusRes[ix] = -8;
                    if (dbg == 0) continue; }
                if (statusArg[ix] < 0) {
                    if (unboundedFuture) {
                        dataRes[ix] = curdata;
                        statusRes[ix] = curstatus;
                    }
                    else {
                        break;
                    }
                    if (dbg == 0) continue; }
                cumvalue += dataArg[ix];   // add next periodic value
                periodcount += 1;
                curdata = cumvalue / periodcount;   // average
                curstatus = statusArg[ix]; // take end status
                dataRes[ix] = curdata;
                statusRes[ix] = curstatus;
              if (dbg != 0) { ix++; break; } }
                break;
            default:
                break;
        }
        if (ix < dataLen) {
            defcode = statusArg[ix];
          do {
            if (ix >= dataLen) break;
            if (statusArg[ix] == -8 && dbg == 0) {
                statusRes[ix] = -8;
            }
            else {
                if (statusArg[ix] < defcode) {
                    defcode = statusArg[ix];
                }
                statusRes[ix] = defcode;
            }
            dataRes[ix] = deflt;
            ix++;
          } while (dbg == 0);
        }
    }

    /**
     * Calculate function.
     * Data type of arguments and result is derived
     * from the consistency check for functors.
     */
    protected void calculate(long dataArg[], byte statusArg[],
            long dataRes[], byte statusRes[],
            boolean unboundedFuture)
    {
        final int dbg = TimeScale.debugFlag;
        int dataLen = statusArg.length;
        byte defcode;                        // used for leading missings
        // Integer arrays have no NaN, so 0 marks leading, -8 and trailing entries. Only the status
        // tells such an entry apart from a real 0.
        long deflt = 0;              // used for leading missings
        long cumvalue = 0;
        int periodcount = 0;                 // for averages

        int ix = 0;
        defcode = statusArg[ix];
        for (; ix < dataLen; ix++) {
            if (statusArg[ix] == -8) {
                statusRes[ix] = -8;
                dataRes[ix] = deflt;
            if (dbg == 0) continue; }
            if ( ! unboundedFuture) break;
            if (statusArg[ix] >= 0) break;    // stop on first normal value
            dataRes[ix] = deflt;
            if (statusArg[ix] < defcode) {
                defcode = statusArg[ix];
            }
            statusRes[ix] = defcode;
            if (dbg != 0) { ix++; break; }
        }
        if (ix >= dataLen) return;
        long curdata = dataArg[ix];
        byte curstatus = statusArg[ix];
        calc:
        switch (observedCode) {
            case 1:                         // repeat the first value
            for (; ix < dataLen; ix++) {
                if (statusArg[ix] == -8) {
                    dataRes[ix] = deflt;
                    statusRes[ix] = -8;
                    if (dbg != 0) {
                        dataRes[ix] = curdata;
                        statusRes[ix] = curstatus;
                    }
                }
                else {
                    dataRes[ix] = curdata;
                    statusRes[ix] = curstatus;
                }
              if (dbg != 0) break; }
                return;
            case 2:                         // take the current value
            for (; ix < dataLen; ix++) {
                if (statusArg[ix] == -8) {
                    dataRes[ix] = deflt;
                    statusRes[ix] = -8;
                    if (dbg == 0) continue; }
                if (unboundedFuture && statusArg[ix] < 0) {
                    dataRes[ix] = curdata;
                    statusRes[ix] = curstatus;
                    if (dbg == 0) continue; }
                curdata = dataArg[ix];
                curstatus = statusArg[ix];   // just copy the value
                dataRes[ix] = curdata;
                statusRes[ix] = curstatus;
              if (dbg != 0) break; }
                return;
            case 3:                         // highest value so far
            for (; ix < dataLen; ix++) {
                if (statusArg[ix] == -8) {
                    dataRes[ix] = deflt;
                    statusRes[ix] = -8;
                    if (dbg == 0) continue; }
                if (statusArg[ix] < 0) {
                    if (unboundedFuture) {
                        dataRes[ix] = curdata;
                        statusRes[ix] = curstatus;
                    }
                    else {
                        break calc;
                    }
                    if (dbg == 0) continue; }
                if (dataArg[ix] > curdata) {  // found a higher end
                    curdata = dataArg[ix];
                    curstatus = statusArg[ix];
                }
                dataRes[ix] = curdata;    // always take current result
                statusRes[ix] = curstatus;
              if (dbg != 0) { ix++; break; } }
                if (dbg == 0) break;
            case 4:                         // lowest value so far
            for (; ix < dataLen; ix++) {
                if (statusArg[ix] == -8) {
                    dataRes[ix] = deflt;
                    statusRes[ix] = -8;
                    if (dbg == 0) continue; }
                if (statusArg[ix] < 0) {
                    if (unboundedFuture) {
                        dataRes[ix] = curdata;
                        statusRes[ix] = curstatus;
                    }
                    else {
                        break calc;
                    }
                    if (dbg == 0) continue; }
                if (dataArg[ix] < curdata) {  // found a lower end
                    curdata = dataArg[ix];
                    curstatus = statusArg[ix];
                }
                dataRes[ix] = curdata;    // always take current result
                statusRes[ix] = curstatus;
              if (dbg != 0) { ix++; break; } }
                if (dbg == 0) break;
            case 5:                         // running sum
                curdata = 0;
            for (; ix < dataLen; ix++) {
                if (statusArg[ix] == -8) {
                    dataRes[ix] = deflt;
                    statusRes[ix] = -8;
                    if (dbg == 0) continue; }
                if (statusArg[ix] < 0) {
                    if (unboundedFuture) {
                        dataRes[ix] = curdata;
                        statusRes[ix] = curstatus;
                    }
                    else {
                        break calc;
                    }
                    if (dbg == 0) continue; }
                // A long sum wraps around silently on overflow.
                cumvalue += dataArg[ix];   // add next periodic value
                curstatus = statusArg[ix]; // take end status
                curdata = cumvalue;
                dataRes[ix] = curdata;
                statusRes[ix] = curstatus;
              if (dbg != 0) { ix++; break; } }
                if (dbg == 0) break;
            case 6:                         // running average
                cumvalue = 0;
            for (; ix < dataLen; ix++) {
                if (statusArg[ix] == -8) {
                    dataRes[ix] = deflt;
                    statusRes[ix] = -8;
                    if (dbg == 0) continue; }
                if (statusArg[ix] < 0) {
                    if (unboundedFuture) {
                        dataRes[ix] = curdata;
                        statusRes[ix] = curstatus;
                    }
                    else {
                        break;
                    }
                    if (dbg == 0) continue; }
                cumvalue += dataArg[ix];   // add next periodic value
                periodcount += 1;
                // This is integer division and truncates toward zero. For example, values 1, 2
                // give 1, 1.
                curdata = cumvalue / periodcount;   // average
                curstatus = statusArg[ix]; // take end status
                dataRes[ix] = curdata;
                statusRes[ix] = curstatus;
              if (dbg != 0) { ix++; break; } }
                break;
            default:
                break;
        }
        if (ix < dataLen) {
            defcode = statusArg[ix];
          do {
            if (ix >= dataLen) break;
            if (statusArg[ix] == -8 && dbg == 0) {
                statusRes[ix] = -8;
            }
            else {
                if (statusArg[ix] < defcode) {
                    defcode = statusArg[ix];
                }
                statusRes[ix] = defcode;
            }
            dataRes[ix] = deflt;
            ix++;
          } while (dbg == 0);
        }
    }

    /**
     * Calculate function.
     * Data type of arguments and result is derived
     * from the consistency check for functors.
     */
    protected void calculate(int dataArg[], byte statusArg[],
            int dataRes[], byte statusRes[],
            boolean unboundedFuture)
    {
        final int dbg = TimeScale.debugFlag;
        int dataLen = statusArg.length;
        byte defcode;                        // used for leading missings
        // Integer arrays have no NaN, so 0 marks leading, -8 and trailing entries. Only the status
        // tells such an entry apart from a real 0.
        int deflt = 0;               // used for leading missings
        int cumvalue = 0;
        int periodcount = 0;                 // for averages

        int ix = 0;
        defcode = statusArg[ix];
        for (; ix < dataLen; ix++) {
            if (statusArg[ix] == -8) {
                statusRes[ix] = -8;
                dataRes[ix] = deflt;
            if (dbg == 0) continue; }
            if ( ! unboundedFuture) break;
            if (statusArg[ix] >= 0) break;    // stop on first normal value
            dataRes[ix] = deflt;
            if (statusArg[ix] < defcode) {
                defcode = statusArg[ix];
            }
            statusRes[ix] = defcode;
            if (dbg != 0) { ix++; break; }
        }
        if (ix >= dataLen) return;
        int curdata = dataArg[ix];
        byte curstatus = statusArg[ix];
        calc:
        switch (observedCode) {
            case 1:                         // repeat the first value
            for (; ix < dataLen; ix++) {
                if (statusArg[ix] == -8) {
                    dataRes[ix] = deflt;
                    statusRes[ix] = -8;
                    if (dbg != 0) {
                        dataRes[ix] = curdata;
                        statusRes[ix] = curstatus;
                    }
                }
                else {
                    dataRes[ix] = curdata;
                    statusRes[ix] = curstatus;
                }
              if (dbg != 0) break; }
                return;
            case 2:                         // take the current value
            for (; ix < dataLen; ix++) {
                if (statusArg[ix] == -8) {
                    dataRes[ix] = deflt;
                    statusRes[ix] = -8;
                    if (dbg == 0) continue; }
                if (unboundedFuture && statusArg[ix] < 0) {
                    dataRes[ix] = curdata;
                    statusRes[ix] = curstatus;
                    if (dbg == 0) continue; }
                curdata = dataArg[ix];
                curstatus = statusArg[ix];   // just copy the value
                dataRes[ix] = curdata;
                statusRes[ix] = curstatus;
              if (dbg != 0) break; }
                return;
            case 3:                         // highest value so far
            for (; ix < dataLen; ix++) {
                if (statusArg[ix] == -8) {
                    dataRes[ix] = deflt;
                    statusRes[ix] = -8;
                    if (dbg == 0) continue; }
                if (statusArg[ix] < 0) {
                    if (unboundedFuture) {
                        dataRes[ix] = curdata;
                        statusRes[ix] = curstatus;
                    }
                    else {
                        break calc;
                    }
                    if (dbg == 0) continue; }
                if (dataArg[ix] > curdata) {  // found a higher end
                    curdata = dataArg[ix];
                    curstatus = statusArg[ix];
                }
                dataRes[ix] = curdata;    // always take current result
                statusRes[ix] = curstatus;
              if (dbg != 0) { ix++; break; } }
                if (dbg == 0) break;
            case 4:                         // lowest value so far
            for (; ix < dataLen; ix++) {
                if (statusArg[ix] == -8) {
                    dataRes[ix] = deflt;
                    statusRes[ix] = -8;
                    if (dbg == 0) continue; }
                if (statusArg[ix] < 0) {
                    if (unboundedFuture) {
                        dataRes[ix] = curdata;
                        statusRes[ix] = curstatus;
                    }
                    else {
                        break calc;
                    }
                    if (dbg == 0) continue; }
                if (dataArg[ix] < curdata) {  // found a lower end
                    curdata = dataArg[ix];
                    curstatus = statusArg[ix];
                }
                dataRes[ix] = curdata;    // always take current result
                statusRes[ix] = curstatus;
              if (dbg != 0) { ix++; break; } }
                if (dbg == 0) break;
            case 5:                         // running sum
                curdata = 0;
            for (; ix < dataLen; ix++) {
                if (statusArg[ix] == -8) {
                    dataRes[ix] = deflt;
                    statusRes[ix] = -8;
                    if (dbg == 0) continue; }
                if (statusArg[ix] < 0) {
                    if (unboundedFuture) {
                        dataRes[ix] = curdata;
                        statusRes[ix] = curstatus;
                    }
                    else {
                        break calc;
                    }
                    if (dbg == 0) continue; }
                // cumvalue is an int, so a sum beyond Integer.MAX_VALUE wraps around to a negative
                // value.
                cumvalue += dataArg[ix];   // add next periodic value
                curstatus = statusArg[ix]; // take end status
                curdata = cumvalue;
                dataRes[ix] = curdata;
                statusRes[ix] = curstatus;
              if (dbg != 0) { ix++; break; } }
                if (dbg == 0) break;
            case 6:                         // running average
                cumvalue = 0;
            for (; ix < dataLen; ix++) {
                if (statusArg[ix] == -8) {
                    dataRes[ix] = deflt;
                    statusRes[ix] = -8;
                    if (dbg == 0) continue; }
                if (statusArg[ix] < 0) {
                    if (unboundedFuture) {
                        dataRes[ix] = curdata;
                        statusRes[ix] = curstatus;
                    }
                    else {
                        break;
                    }
                    if (dbg == 0) continue; }
                cumvalue += dataArg[ix];   // add next periodic value
                periodcount += 1;
                // This is integer division and truncates toward zero. For example, values 1, 2
                // give 1, 1.
                curdata = cumvalue / periodcount;   // average
                curstatus = statusArg[ix]; // take end status
                dataRes[ix] = curdata;
                statusRes[ix] = curstatus;
              if (dbg != 0) { ix++; break; } }
                break;
            default:
                break;
        }
        if (ix < dataLen) {
            defcode = statusArg[ix];
          do {
            if (ix >= dataLen) break;
            if (statusArg[ix] == -8 && dbg == 0) {
                statusRes[ix] = -8;
            }
            else {
                if (statusArg[ix] < defcode) {
                    defcode = statusArg[ix];
                }
                statusRes[ix] = defcode;
            }
            dataRes[ix] = deflt;
            ix++;
          } while (dbg == 0);
        }
    }

    /**
     * Check the consistency of the functor. The <em>observed</em> property
     * is resolved first and must be known afterwards.
     */
    protected void checkInfoConsistent(TimeScaling gScal) 
            throws FunctorConsistencyChkException {
        
        // This check must come before resolveObserved, which reads the observed property of
        // xTiqView.
        if (xTiqView == null) {
            throw new FunctorConsistencyChkException(
                this, "MissingArgument", null);
        }

        // This runs before the inherited check so that observedCode is set before anything reads
        // it, such as getResultTiqType.
        resolveObserved(gScal);     // resolve empty "observed" property
        super.checkInfoConsistent(gScal);

                    // The observed property is mandatory, but has been resolved.
        if (observedCode == 0) {
            // Reached when the resolved code is still 0. That happens when the argument's code and
            // defaultCode are both 0, or when forceDefault is set and defaultCode is 0.
            throw new FunctorConsistencyChkException(
                    this, "ObservedUnknown", null);
        }
    }

    /**
     * Return the type of the result according to the type of the argument.
     * An average of numeric values is always <em>double</em>; otherwise
     * type codes 1 to 3 give <em>integer</em>, and long, float and double
     * keep their type.
     *   @param ttyp the type of the argument
     *   @return the result type (may be <em>UNDEFINED</em>)
     */
    protected TiqType getResultTiqType(TiqType ttyp) {
        // This is checked before the type switch, so an average of an integer-typed argument gives
        // DOUBLE rather than INTEGER or LONG.
        if (observedCode == 6 && ttyp.isNumeric())
            return TiqType.DOUBLE;
        switch (ttyp.getCode()) {
            // Codes 1 to 3 all give INTEGER. Codes outside 1 to 6 give UNDEFINED.
            case 1:
            case 2:
            case 3:
                return TiqType.INTEGER;
            case 4:
                return TiqType.LONG;
            case 5:
                return TiqType.FLOAT;
            case 6:
                return TiqType.DOUBLE;
        }
        return TiqType.UNDEFINED;
    }

    protected TiqClass getResultTiqClass(TiqClass tclas) {
        // Only regular series are accepted. Any other class gives UNDEFINED.
        if (tclas == TiqClass.REGULAR_SERIES)
            return TiqClass.REGULAR_SERIES;
        else
            return TiqClass.UNDEFINED;
    }

    /**
     * Resolve the observed code:
     * - if "forceDefault" is true, use the default observed property
     * - else, use the observed property of the argument
     * - if that is unknown, use the default observed property.
     *
     *   @param gScal the time scaling 
     */
    private void resolveObserved(TimeScaling gScal)
            throws FunctorConsistencyChkException {
            
        final int dbg = TimeScale.debugFlag;

        // When the flag is 0, forceDefault wins and the argument's observed property is never
        // read.
        if (forceDefault) {
            observedCode = defaultCode;
          if (dbg == 0) return; }

        int oc = xTiqView.getObserved(gScal).getCode();
        // An observed code of 0 from the argument counts as unknown and falls back to defaultCode.
        if (oc == 0) {
            observedCode = defaultCode;
          if (dbg == 0) return; }
            
        observedCode = oc;
    }
}
