/*
 * Computes a period-over-period percentage growth series. Each output entry compares an input
 * entry with the most recent earlier entry not coded -8, scales the relative change by that
 * entry's resTimeAdj factor and multiplies by 100. Double and float inputs use parallel calculate
 * overloads that follow the same rules. Error codes travel with the values: negative codes
 * propagate to the result, -8 entries are never used as a base, and a zero or negative value on
 * either side gives code -32. The type and class methods report what result each input maps to.
 */
package com.telsalio.timeiq.functors.stats;

import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractUnarySeriesGrowthFunctor;

import java.util.Properties;

public class Sannpct extends AbstractUnarySeriesGrowthFunctor {

    static final long serialVersionUID = 2L;

    public Sannpct() {
    }

    public Sannpct(Properties props) {
        setOptions(props);
    }

    public Sannpct(TiqView arg) {
        super(arg);
    }

    public Sannpct(TiqView arg, Properties props) {
        super(arg);
        setOptions(props);
    }

    /**
     * Only the view is passed to the new instance, so nothing else from this instance reaches the
     * copy.
     */
    public Sannpct copy(TiqView arg) {
        return new Sannpct(arg);
    }

    protected int getFunctorLag() {
        return 1;
    }

    /**
     * Output index k matches input index j = trueLag + k, so result and resErrCde need room for
     * argErrCde.length - trueLag entries. trueLag must be at least 1, or the first read at trueLag
     * - 1 falls outside the array.
     */
    protected void calculate(double[] arg, byte[] argErrCde, double resTimeAdj[], double[] result, byte[] resErrCde, boolean ASeriesOfLength1) {
        int i = argErrCde.length;
        int previousErrorCode;
        // previousValue and previousErrorCode hold the base that the next usable entry is compared
        // with.
        double previousValue = 0.0D;
        // The walk stops at index 0. If every entry there is coded -8, the base keeps code -8, and
        // the first result is NaN with -8.
        int j = trueLag - 1;
        // step back from the lag to the last entry not coded -8
        do {
            previousErrorCode = argErrCde[j];
            // With AgrRate.reducedRange at 0, the walk ends at the first entry not coded -8, and
            // that entry becomes the base.
            if (previousErrorCode != -8) {
                previousValue = arg[j];
                if (AgrRate.reducedRange == 0) {
                    break;
                }
            }
            j--;
        } while (AgrRate.reducedRange == 0 && j >= 0);

        // Output starts at the lag; entries before it only serve to seed the base.
        j = trueLag;
        for (int k = 0; j < i; k++)
        {
            // A -8 entry yields NaN with code -8 and leaves the base unchanged, so the next entry
            // is compared with the last entry before the gap.
            if (argErrCde[j] != -8)
            {
                growth:
                {
                    // A negative code on either side yields NaN carrying the lower of the two
                    // codes; for example, codes -3 and -5 give -5.
                    if (argErrCde[j] < 0 || previousErrorCode < 0)
                    {
                        resErrCde[k] = argErrCde[j] < previousErrorCode ? argErrCde[j] : (byte)previousErrorCode;
                        result[k] = (0.0D / 0.0D);
                        if (AgrRate.reducedRange == 0) {
                            break growth;
                        }
                    }
                    // Growth is only computed when both values are positive; a zero or negative
                    // value on either side gives NaN with code -32.
                    if (arg[j] <= 0.0D || previousValue <= 0.0D)
                    {
                        resErrCde[k] = -32;
                        result[k] = (0.0D / 0.0D);
                        if (AgrRate.reducedRange != 0)
                        {
                            result[k] = ((arg[j] / previousValue - 1.0D) * resTimeAdj[j]) * 100D;
                            resErrCde[k] = argErrCde[j] < previousErrorCode ? (byte)previousErrorCode : argErrCde[j];
                        }
                    } else
                    {
                        // Example: base 100, current 110 and resTimeAdj[j] 4 give (1.1 - 1) * 4 *
                        // 100 = 40. The code is the higher of the two codes, so 0 and 2 give 2.
                        result[k] = ((arg[j] / previousValue - 1.0D) * resTimeAdj[j]) * 100D;
                        resErrCde[k] = argErrCde[j] < previousErrorCode ? (byte)previousErrorCode : argErrCde[j];
                    }
                }
                // Every entry not coded -8 becomes the next base, even one with a negative code,
                // so the entry after an error also gets a negative code.
                previousErrorCode = argErrCde[j];
                previousValue = arg[j];
                if (AgrRate.reducedRange != 0)
                {
                    result[k] = (0.0D / 0.0D);
                    resErrCde[k] = -8;
                }
            } else
            {
                result[k] = (0.0D / 0.0D);
                resErrCde[k] = -8;
            }
            j++;
            if (AgrRate.reducedRange != 0) {
                return;
            }
        }

    }

    /**
     * Follows the same rules as the double overload. The float ratio minus 1 is multiplied by the
     * double resTimeAdj and by 100 in double arithmetic, then narrowed to float.
     */
    protected void calculate(float[] arg, byte[] argErrCde, double resTimeAdj[], float[] result, byte[] resErrCde, boolean ASeriesOfLength1) {
        int i = argErrCde.length;
        int previousErrorCode;
        float previousValue = 0.0F;
        int j = trueLag - 1;
        // step back from the lag to the last entry not coded -8
        do {
            previousErrorCode = argErrCde[j];
            if (previousErrorCode != -8) {
                previousValue = arg[j];
                if (AgrRate.reducedRange == 0) {
                    break;
                }
            }
            j--;
        } while (AgrRate.reducedRange == 0 && j >= 0);

        j = trueLag;
        for (int k = 0; j < i; k++)
        {
            if (argErrCde[j] != -8)
            {
                growth:
                {
                    if (argErrCde[j] < 0 || previousErrorCode < 0)
                    {
                        resErrCde[k] = argErrCde[j] < previousErrorCode ? argErrCde[j] : (byte)previousErrorCode;
                        result[k] = (0.0F / 0.0F);
                        if (AgrRate.reducedRange == 0) {
                            break growth;
                        }
                    }
                    if (arg[j] <= 0.0F || previousValue <= 0.0F)
                    {
                        resErrCde[k] = -32;
                        result[k] = (0.0F / 0.0F);
                        if (AgrRate.reducedRange != 0)
                        {
                            result[k] = (float)(((arg[j] / previousValue - 1.0F) * resTimeAdj[j]) * 100D);
                            resErrCde[k] = argErrCde[j] < previousErrorCode ? (byte)previousErrorCode : argErrCde[j];
                        }
                    } else
                    {
                        result[k] = (float)(((arg[j] / previousValue - 1.0F) * resTimeAdj[j]) * 100D);
                        resErrCde[k] = argErrCde[j] < previousErrorCode ? (byte)previousErrorCode : argErrCde[j];
                    }
                }
                previousErrorCode = argErrCde[j];
                previousValue = arg[j];
                if (AgrRate.reducedRange != 0)
                {
                    result[k] = (0.0F / 0.0F);
                    resErrCde[k] = -8;
                }
            } else
            {
                result[k] = (0.0F / 0.0F);
                resErrCde[k] = -8;
            }
            j++;
            if (AgrRate.reducedRange != 0) {
                return;
            }
        }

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
     * A regular series maps to a regular series of growth values; any other class gives UNDEFINED.
     */
    protected TiqClass getResultTiqClass(TiqClass argum) {
        if (argum == TiqClass.REGULAR_SERIES)
            return TiqClass.REGULAR_SERIES;
        else
            return TiqClass.UNDEFINED;
    }
}
