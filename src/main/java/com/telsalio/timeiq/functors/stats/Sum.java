/*
 * Reduces a regular series to one scalar. Numeric entries whose code is zero or positive are
 * added, and strings not flagged by TiqHelper.isMissing are concatenated in order. When too few
 * entries are usable, each overload writes a failure value and the lowest code seen. Otherwise it
 * writes the total with the highest code among the entries it used. The boolean argument of
 * calculate chooses between needing some usable entry and needing all of them. ignoreMissing,
 * exposed as the "ignoreAddition" option, is set to false by every constructor and carried over by
 * copy.
 */
package com.telsalio.timeiq.functors.stats;

import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractUnarySeriesFunctor;
import com.telsalio.timeiq.functorsupport.FunctorHelper;

import java.util.Properties;

public class Sum extends AbstractUnarySeriesFunctor {

    static final long serialVersionUID = 2L;

    /**
     * The implicit super() runs first, so ignoreMissing ends up false whatever the base
     * constructor left in it.
     */
    public Sum() {
        ignoreMissing = false;
    }

    public Sum(Properties props) {
        ignoreMissing = false;
        setOptions(props);
    }

    public Sum(TiqView arg) {
        super(arg);
        ignoreMissing = false;
    }

    public Sum(TiqView arg, Properties props) {
        super(arg);
        ignoreMissing = false;
        setOptions(props);
    }

    /**
     * Only the view and ignoreMissing reach the copy; other options set on this instance are not
     * passed to it.
     */
    public Sum copy(TiqView arg) {
        Sum res = new Sum(arg);
        res.ignoreMissing = ignoreMissing;
        return res;
    }

    /**
     * Here countNonZeros counts entries flagged by TiqHelper.isMissing, and smallestOk tracks the
     * lowest code among them. lensum totals the lengths of the other strings to size the buffer.
     */
    protected void calculate(String[] arg, byte[] argErrCde, String[] result, byte[] resErrCode, boolean timeSeriesOfLength1) {
        int i = argErrCde.length;
        int countNonZeros = 0;
        int smallestOk = 0;
        int largestOk = 0;
        int lensum = 0;
        for (int j = 0; j < i; j++) {
            if (TiqHelper.isMissing(argErrCde[j])) {
                countNonZeros++;
                if (argErrCde[j] < smallestOk) {
                    smallestOk = argErrCde[j];
                    if (AgrRate.reducedRange != 0)
                        lensum += arg[j].length();
                }
            } else {
                lensum += arg[j].length();
            }
            if (AgrRate.reducedRange != 0)
                break;
        }

        // The result is "" when every entry is flagged, or when any entry is flagged and
        // timeSeriesOfLength1 is false; an empty series gives "" with code 0. For example, "ab", a
        // flagged entry and "c" give "abc" only when the flag is true.
        if (countNonZeros == i || !timeSeriesOfLength1 && countNonZeros > 0) {
            result[0] = "";
            resErrCode[0] = (byte)smallestOk;
            return;
        }
        StringBuffer buff = new StringBuffer(lensum);
        // The second pass appends the unflagged strings in order and keeps the highest of their
        // codes, which never goes below 0.
        for (int j = 0; j < i; j++) {
            if (!TiqHelper.isMissing(argErrCde[j])) {
                buff.append(arg[j]);
                if (argErrCde[j] > largestOk)
                    largestOk = argErrCde[j];
            }
            if (AgrRate.reducedRange != 0)
                break;
        }

        result[0] = buff.toString();
        resErrCode[0] = (byte)largestOk;
    }

    /**
     * n is the running sum. Entries with negative codes are skipped, and their codes only lower
     * smallestOk.
     */
    protected void calculate(double[] arg, byte[] argErrCde, double[] result, byte[] resErrCde, boolean ASeriesOfLength1) {
        double n = 0.0D;
        int countNonZeros = 0;
        int smallestOk = 0;
        int largestOk = 0;
        int i = argErrCde.length;
        for (int j = 0; j < i; j++) {
            double currentVal = arg[j];
            if (argErrCde[j] >= 0) {
                n += currentVal;
                countNonZeros++;
                if (argErrCde[j] > largestOk) {
                    largestOk = argErrCde[j];
                    if (AgrRate.reducedRange != 0)
                        break;
                }
            }
            if (argErrCde[j] < smallestOk)
                smallestOk = argErrCde[j];
            if (AgrRate.reducedRange != 0)
                break;
        }

        // Example: values 1, x and 2 with codes 0, -3 and 0 give 3 with code 0 when
        // ASeriesOfLength1 is true. When it is false they give NaN with code -3, because every
        // entry must then be usable.
        if (countNonZeros < (ASeriesOfLength1 ? 1 : i)) {
            result[0] = (0.0D / 0.0D);
            resErrCde[0] = (byte)smallestOk;
            if (AgrRate.reducedRange == 0)
                return;
        }
        result[0] = n;
        resErrCde[0] = (byte)largestOk;
    }

    /**
     * This overload adds in float, so a long series accumulates rounding at float precision.
     */
    protected void calculate(float[] arg, byte[] argErrCde, float[] result, byte[] resErrCde, boolean ASeriesOfLength1) {
        float n = 0.0F;
        int countNonZeros = 0;
        int smallestOk = 0;
        int largestOk = 0;
        int i = argErrCde.length;
        for (int j = 0; j < i; j++) {
            float currentVal = arg[j];
            if (argErrCde[j] >= 0) {
                n += currentVal;
                countNonZeros++;
                if (argErrCde[j] > largestOk) {
                    largestOk = argErrCde[j];
                    if (AgrRate.reducedRange != 0)
                        break;
                }
            }
            if (argErrCde[j] < smallestOk)
                smallestOk = argErrCde[j];
            if (AgrRate.reducedRange != 0)
                break;
        }

        if (countNonZeros < (ASeriesOfLength1 ? 1 : i)) {
            result[0] = (0.0F / 0.0F);
            resErrCde[0] = (byte)smallestOk;
            if (AgrRate.reducedRange == 0)
                return;
        }
        result[0] = n;
        resErrCde[0] = (byte)largestOk;
    }

    /**
     * The long and int sums use Java integer arithmetic, which wraps silently on overflow. Their
     * failure value is 0 rather than NaN, so resErrCde must be read to tell a failure from a true
     * zero sum.
     */
    protected void calculate(long[] arg, byte[] argErrCde, long[] result, byte[] resErrCde, boolean ASeriesOfLength1) {
        long n = 0L;
        int countNonZeros = 0;
        int smallestOk = 0;
        int largestOk = 0;
        int i = argErrCde.length;
        for (int j = 0; j < i; j++) {
            long currentVal = arg[j];
            if (argErrCde[j] >= 0) {
                n += currentVal;
                countNonZeros++;
                if (argErrCde[j] > largestOk) {
                    largestOk = argErrCde[j];
                    if (AgrRate.reducedRange != 0)
                        break;
                }
            }
            if (argErrCde[j] < smallestOk)
                smallestOk = argErrCde[j];
            if (AgrRate.reducedRange != 0)
                break;
        }

        if (countNonZeros < (ASeriesOfLength1 ? 1 : i)) {
            result[0] = 0L;
            resErrCde[0] = (byte)smallestOk;
            if (AgrRate.reducedRange == 0)
                return;
        }
        result[0] = n;
        resErrCde[0] = (byte)largestOk;
    }

    /**
     * Follows the same rules as the long overload, at int width.
     */
    protected void calculate(int[] arg, byte[] argErrCde, int[] result, byte[] resErrCde, boolean ASeriesOfLength1) {
        int n = 0;
        int countNonZeros = 0;
        int smallestOk = 0;
        int largestOk = 0;
        int i = argErrCde.length;
        for (int j = 0; j < i; j++) {
            int currentVal = arg[j];
            if (argErrCde[j] >= 0) {
                n += currentVal;
                countNonZeros++;
                if (argErrCde[j] > largestOk) {
                    largestOk = argErrCde[j];
                    if (AgrRate.reducedRange != 0)
                        break;
                }
            }
            if (argErrCde[j] < smallestOk)
                smallestOk = argErrCde[j];
            if (AgrRate.reducedRange != 0)
                break;
        }

        if (countNonZeros < (ASeriesOfLength1 ? 1 : i)) {
            result[0] = 0;
            resErrCde[0] = (byte)smallestOk;
            if (AgrRate.reducedRange == 0)
                return;
        }
        result[0] = n;
        resErrCde[0] = (byte)largestOk;
    }

    /**
     * A null Properties changes nothing. Otherwise the inherited options are applied first, then
     * "ignoreAddition" is read into ignoreMissing through FunctorHelper.getBooleanOption.
     */
    public void setOptions(Properties props) {
        if (props != null) {
            super.setOptions(props);
            ignoreMissing = FunctorHelper.getBooleanOption(this, props, "ignoreAddition", ignoreMissing);
        }
    }

    /**
     * Written back under "ignoreAddition" as "true" or "false", the same key that setOptions
     * reads.
     */
    public Properties getOptions() {
        Properties props = super.getOptions();
        props.put("ignoreAddition", ignoreMissing ? "true" : "false");
        return props;
    }

    /**
     * resetChecked runs only when the value actually changes.
     */
    public void setIgnoreAddition(boolean ignoreMissing) {
        if (ignoreMissing != this.ignoreMissing) {
            this.ignoreMissing = ignoreMissing;
            resetChecked();
        }
    }

    public boolean getIgnoreAddition() {
        return ignoreMissing;
    }

    /**
     * Type codes 1, 2 and 3 give INTEGER, 4 gives LONG, 5 FLOAT, 6 DOUBLE and 7 STRING; any other
     * code gives UNDEFINED.
     */
    protected TiqType getResultTiqType(TiqType argum) {
        switch (argum.getCode()) {
        case 1:
        case 2:
        case 3:
            return TiqType.INTEGER;

        case 5:
            return TiqType.FLOAT;

        case 4:
            return TiqType.LONG;

        case 6:
            return TiqType.DOUBLE;

        case 7:
            return TiqType.STRING;
        }
        return TiqType.UNDEFINED;
    }

    /**
     * A regular series collapses to one scalar; any other class gives UNDEFINED.
     */
    protected TiqClass getResultTiqClass(TiqClass argum) {
        if (argum == TiqClass.REGULAR_SERIES)
            return TiqClass.SCALAR;
        else
            return TiqClass.UNDEFINED;
    }
}
