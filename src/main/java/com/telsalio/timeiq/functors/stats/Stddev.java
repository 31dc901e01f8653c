/*
 * Reduces a regular series to one scalar sample standard deviation, using only entries whose error
 * code is zero or positive. When trimValue is nonzero, the work goes to Var.trimVar and its result
 * is square-rooted. Otherwise calculate accumulates the sum and the sum of squares in one pass.
 * trimValue comes from setTrimValue or the "trimValue" option. It is held to [0, 0.5) there,
 * checked again in checkInfoConsistent, and handed on to copies through the prototype constructor.
 */
package com.telsalio.timeiq.functors.stats;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractUnaryIgnoreFunctor;

import java.util.Properties;

public class Stddev extends AbstractUnaryIgnoreFunctor {

    static final long serialVersionUID = 3L;
    /**
     * Trim fraction in [0, 0.5); 0 selects the untrimmed one-pass formula in calculate.
     */
    private double trimValue;

    public Stddev() {
        trimValue = 0.0D;
    }

    public Stddev(Properties props) {
        trimValue = 0.0D;
        setOptions(props);
    }

    public Stddev(TiqView arg) {
        super(arg);
        trimValue = 0.0D;
    }

    public Stddev(TiqView arg, Properties props) {
        super(arg);
        trimValue = 0.0D;
        setOptions(props);
    }

    /**
     * Prototype constructor used by copy: super(arg, proto) receives the prototype, and trimValue
     * is then taken from it.
     */
    Stddev(TiqView arg, Stddev proto) {
        super(arg, proto);
        trimValue = 0.0D;
        trimValue = proto.trimValue;
    }

    public Stddev copy(TiqView arg) {
        return new Stddev(arg, this);
    }

    /**
     * An out-of-range value throws with key "InvalidValue" and the option name and value. An
     * accepted value is stored, and resetChecked is called even when the value did not change.
     */
    public void setTrimValue(double tv) {
        if (tv < 0D || tv >= 0.5D) {
            Object objects[] = {
                "trimValue", tv + ""
            };
            throw new IllegalArgumentUchkException(this, "InvalidValue", objects);
        }
        trimValue = tv;
        resetChecked();
    }

    public double getTrimValue() {
        return trimValue;
    }

    /**
     * A null Properties leaves every option untouched, including the inherited ones. A non-numeric
     * "trimValue" string makes the Double constructor throw NumberFormatException, and an
     * out-of-range number throws from setTrimValue.
     */
    public void setOptions(Properties props) {
        if (props != null) {
            super.setOptions(props);
            String s = props.getProperty("trimValue");
            if (s != null)
                setTrimValue(new Double(s).doubleValue());
        }
    }

    public Properties getOptions() {
        Properties props = super.getOptions();
        props.put("trimValue", trimValue + "");
        return props;
    }

    /**
     * Only a code of exactly 0 from Var.trimVar gets its result square-rooted; a positive or
     * negative code leaves the value as Var.trimVar wrote it.
     */
    protected void trimStddev(double[] arg, byte[] argErrCde, double[] result, byte[] resErrCde, boolean timeSeriesOfLength1, double trim) {
        Var.trimVar(arg, argErrCde, result, resErrCde, trim, ignoreMissing);
        if (resErrCde[0] == 0)
            result[0] = Math.sqrt(result[0]);
    }

    protected void calculate(double[] arg, byte[] argErrCde, double[] result, byte[] resErrCde, boolean timeSeriesOfLength1) {
        if (trimValue != 0.0D) {
            trimStddev(arg, argErrCde, result, resErrCde, timeSeriesOfLength1, trimValue);
            return;
        }
        // n holds the running sum, not a count; countNonZeros counts the entries whose code is
        // zero or positive.
        double n = 0.0D;
        double sumSq = 0.0D;
        int countNonZeros = 0;
        // smallestOk starts at 0, so only negative codes lower it. largestError starts at 0 and
        // only rises for positive codes of used entries.
        int smallestOk = 0;
        int largestError = 0;
        int i = argErrCde.length;
        for (int j = 0; j < i; j++) {
            if (argErrCde[j] >= 0) {
                n += arg[j];
                sumSq += arg[j] * arg[j];
                countNonZeros++;
                if (argErrCde[j] > largestError) {
                    largestError = argErrCde[j];
                    if (AgrRate.reducedRange != 0)
                        break;
                }
            }
            if (argErrCde[j] < smallestOk)
                smallestOk = argErrCde[j];
            if (AgrRate.reducedRange != 0)
                break;
        }

        // With timeSeriesOfLength1 set, at least two usable entries are required; otherwise every
        // entry must be usable. Failing that gives NaN with the lowest code seen.
        if (countNonZeros < (timeSeriesOfLength1 ? 2 : i)) {
            result[0] = (0.0D / 0.0D);
            resErrCde[0] = (byte)smallestOk;
            if (AgrRate.reducedRange == 0)
                return;
        }
        // Uses sqrt((sumSq - sum * sum / count) / (count - 1)). For 2, 4 and 6: the sum is 12,
        // sumSq is 56, (56 - 48) / 2 = 4, and the result is 2.
        result[0] = Math.sqrt((sumSq - n * n / countNonZeros) / (countNonZeros - 1));
        // Rounding can leave the numerator slightly negative, and a lone usable entry divides 0 by
        // 0. Both give NaN, which is reported as -32.
        if (Double.isNaN(result[0])) {
            resErrCde[0] = -32;
            if (AgrRate.reducedRange == 0)
                return;
        }
        resErrCde[0] = (byte)largestError;
    }

    protected void trimStddev(float[] arg, byte[] argErrCde, float[] result, byte[] resErrCde, boolean timeSeriesOfLength1, double trim) {
        Var.trimVar(arg, argErrCde, result, resErrCde, trim, ignoreMissing);
        if (resErrCde[0] == 0)
            result[0] = (float)Math.sqrt(result[0]);
    }

    /**
     * Values are widened to double for the sums, so this overload keeps double precision until the
     * final cast to float.
     */
    protected void calculate(float[] arg, byte[] argErrCde, float[] result, byte[] resErrCde, boolean timeSeriesOfLength1) {
        if (trimValue != 0.0D) {
            trimStddev(arg, argErrCde, result, resErrCde, timeSeriesOfLength1, trimValue);
            return;
        }
        double n = 0.0D;
        double sumSq = 0.0D;
        int countNonZeros = 0;
        int smallestOk = 0;
        int largestError = 0;
        int i = argErrCde.length;
        for (int j = 0; j < i; j++) {
            double currentVal = arg[j];
            if (argErrCde[j] >= 0) {
                n += currentVal;
                sumSq += currentVal * currentVal;
                countNonZeros++;
                if (argErrCde[j] > largestError) {
                    largestError = argErrCde[j];
                    if (AgrRate.reducedRange != 0)
                        break;
                }
            }
            if (argErrCde[j] < smallestOk)
                smallestOk = argErrCde[j];
            if (AgrRate.reducedRange != 0)
                break;
        }

        if (countNonZeros < (timeSeriesOfLength1 ? 2 : i)) {
            result[0] = (0.0F / 0.0F);
            resErrCde[0] = (byte)smallestOk;
            if (AgrRate.reducedRange == 0)
                return;
        }
        result[0] = (float)Math.sqrt((sumSq - n * n / countNonZeros) / (countNonZeros - 1));
        if (Float.isNaN(result[0])) {
            resErrCde[0] = -32;
            if (AgrRate.reducedRange == 0)
                return;
        }
        resErrCde[0] = (byte)largestError;
    }

    /**
     * Type codes 1, 2, 3 and 5 give a float result, 4 and 6 give double, and any other code gives
     * UNDEFINED.
     */
    protected TiqType getResultTiqType(TiqType argum) {
        switch (argum.getCode()) {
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

    /**
     * A regular series collapses to one scalar; any other class gives UNDEFINED.
     */
    protected TiqClass getResultTiqClass(TiqClass argum) {
        if (argum == TiqClass.REGULAR_SERIES)
            return TiqClass.SCALAR;
        else
            return TiqClass.UNDEFINED;
    }

    /**
     * After the inherited checks, trimValue is checked again against [0, 0.5). A bad value raises
     * FunctorConsistencyChkException with the same "InvalidValue" key that setTrimValue uses.
     */
    protected void checkInfoConsistent(TimeScaling res) throws FunctorConsistencyChkException {
        super.checkInfoConsistent(res);
        if (trimValue < 0.0D || trimValue >= 0.5D) {
            Object objects[] = {
                "trimValue", Double.toString(trimValue)
            };
            throw new FunctorConsistencyChkException(this, "InvalidValue", objects);
        } else {
            return;
        }
    }
}
