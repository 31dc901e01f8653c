/*
 * Computes the running product of a regular series of int, long, float or double values. Each
 * element has a byte code, where negative codes mark missing entries and code -8 is handled on its
 * own. The four calculate overloads share one algorithm and differ only in element type and in
 * what they write for a missing result. The valueForMissing option sets how missing entries affect
 * the product and sets the inherited ignoreMissing flag; it arrives through the Properties
 * constructors, setOptions or setValueForMissing, and getOptions reports it back.
 */
package com.telsalio.timeiq.functors.stats;

import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractUnarySeriesFunctor;
import com.telsalio.timeiq.functorsupport.FunctorHelper;

import java.util.Properties;

/**
 Cumulative product of a series.
*/
public class Cprod extends AbstractUnarySeriesFunctor {

    /**
     * Version number that Java serialization checks so a stored Cprod is only read back into a
     * matching class layout.
     */
    static final long serialVersionUID = 2;
    // Options:
    private int missingValue = -1;	// Value for missing values

    /**
     * Constructor for Cprod.
     *
     *
     */
    public Cprod() {
        super();
        // False matches the default missingValue of -1 ("missing"); only setValueForMissing or
        // setOptions switch it on.
        ignoreMissing = false;
    }

    /**
     * Constructor for Cprod taking properties that are
     * treated as options.
     *
     * @param props Properties object
     *
     */
    public Cprod(Properties props) {
        super();
        // Reset before setOptions so that a valueForMissing entry in props can turn ignoreMissing
        // on; in the reverse order the option's effect would be overwritten.
        ignoreMissing = false;
        setOptions(props);
    }

    /**
     * Constructor for Cprod.
     *
     * @param input Input for Cprod
     *
     */
    public Cprod(TiqView input) {
        super(input);
        ignoreMissing = false;
    }

    /**
     * Constructor for Cprod taking properties that are
     * treated as options.
     *
     * @param input Input for Cprod
     * @param props Properties object
     *
     */
    public Cprod(TiqView input, Properties props) {
        super(input);
        ignoreMissing = false;
        setOptions(props);
    }

    /**
     * Builds a new Cprod over another input and carries over this instance's valueForMissing
     * setting and its ignoreMissing flag.
     */
    public Cprod copy(TiqView input) {
        Cprod pr = new Cprod(input);

        pr.missingValue = missingValue;
        pr.ignoreMissing = ignoreMissing;

        return pr;
    }

    /**
     * Helper for calculate, which is invoked when inputs are double.
     *
     * @param values a <code>double[]</code> value
     * @param inputMV a <code>byte[]</code> value
     * @param results a <code>double[]</code> value
     * @param resultMV a <code>byte[]</code> value
     * @param skipLeadingNAs a <code>boolean</code> value
     */

    protected void calculate(double[] values,
                             byte[] inputMV,
                             double[] results,
                             byte[] resultMV,
                             boolean skipLeadingNAs) {
        // The loop bound comes from inputMV, so values, results and resultMV must be at least as
        // long as inputMV.
        int length = inputMV.length;
        // The product starts at 1, so the first valid element becomes the first result unchanged.
        double resVal = 1D;

        // lastInputMV holds the highest non-negative code among the valid elements folded in so
        // far, and each valid result takes it. leadingMV holds the lowest negative code seen,
        // other than -8.
        byte lastInputMV = 0;
        byte leadingMV = 0;

        // In this path only the run of missing entries before the first valid element stays
        // missing; later missing entries are resolved by missingValue.
        if (skipLeadingNAs) {
            int i = 0;
            // Leading missing values stay missing
            for (; i < length && inputMV[i] < 0; ++i) {
                results[i] = Double.NaN;
                // Code -8 is copied to the result as it is and never lowers leadingMV.
                if (inputMV[i] == -8) {
                    resultMV[i] = -8;
                } else {
                    // Keeps the most negative code seen so far, e.g. codes -1 then -3 then -2 give
                    // result codes -1, -3, -3.
                    if (inputMV[i] < leadingMV) {
                        leadingMV = inputMV[i];
                    }
                    resultMV[i] = leadingMV;
                }
            }

            // Continues from the first element with a non-negative code, so its value becomes the
            // first product.
            for (; i < length; ++i) {
                if (inputMV[i] != -8) {
                    if (inputMV[i] >= 0) {
                        resVal *= values[i];
                        results[i] = resVal;

                        if (inputMV[i] > lastInputMV) {
                            lastInputMV = inputMV[i];
                        }

                        resultMV[i] = lastInputMV;
                    } else if (missingValue == 0) {
                        // With valueForMissing "0" the running product is set to 0, so every later
                        // valid result stays 0 as long as the inputs are finite.
                        resVal = 0D;
                        results[i] = 0D;
                        resultMV[i] = lastInputMV;
                    } else {
                        // With valueForMissing "1", and also with "missing" in this path, a
                        // missing entry acts as a factor of 1 and the current product is repeated.
                        results[i] = resVal;
                        resultMV[i] = lastInputMV;
                    }
                } else {
                    // A -8 entry leaves the product untouched, so accumulation resumes at the next
                    // valid element.
                    results[i] = Double.NaN;
                    resultMV[i] = -8;
                }
            }
            return;
        }

        // Once a missing value is met, all following results are missing
        for (int i = 0; i < length; ++i) {
            // Here missingValue is not consulted. Example: codes [0,-8,0,-1,0] and values
            // [2,9,3,5,4] give results [2,NaN,6,NaN,NaN] with codes [0,-8,0,-1,-1], because the
            // first other negative code makes leadingMV nonzero for the rest of the series.
            if (inputMV[i] != -8) {
                if (inputMV[i] >= 0 && leadingMV == 0) {
                    resVal *= values[i];
                    results[i] = resVal;

                    if (inputMV[i] > lastInputMV) {
                        lastInputMV = inputMV[i];
                    }

                    resultMV[i] = lastInputMV;
                } else {
                    results[i] = Double.NaN;
                    if (inputMV[i] < leadingMV) {
                        leadingMV = inputMV[i];
                    }
                    resultMV[i] = leadingMV;
                }
            } else {
                results[i] = Double.NaN;
                resultMV[i] = -8;
            }
        }
    }


    protected void calculate(float[] f_values,
                             byte[] inputMV,
                             float[] f_results,
                             byte[] resultMV,
                             boolean skipLeadingNAs) {
        // Same algorithm as the double overload, with the product kept in float precision and
        // Float.NaN marking missing results.
        int length = inputMV.length;
        float resVal = 1F;

        byte lastInputMV = 0;
        byte leadingMV = 0;

        if (skipLeadingNAs) {
            int i = 0;
            // Leading missing values stay missing
            for (; i < length && inputMV[i] < 0; ++i) {
                f_results[i] = Float.NaN;
                if (inputMV[i] == -8) {
                    resultMV[i] = -8;
                } else {
                    if (inputMV[i] < leadingMV) {
                        leadingMV = inputMV[i];
                    }
                    resultMV[i] = leadingMV;
                }
            }

            for (; i < length; ++i) {
                if (inputMV[i] != -8) {
                    if (inputMV[i] >= 0) {
                        resVal *= f_values[i];
                        f_results[i] = resVal;

                        if (inputMV[i] > lastInputMV) {
                            lastInputMV = inputMV[i];
                        }

                        resultMV[i] = lastInputMV;
                    } else if (missingValue == 0) {
                        resVal = 0F;
                        f_results[i] = 0F;
                        resultMV[i] = lastInputMV;
                    } else {
                        f_results[i] = resVal;
                        resultMV[i] = lastInputMV;
                    }
                } else {
                    f_results[i] = Float.NaN;
                    resultMV[i] = -8;
                }
            }
            return;
        }

        // Once a missing value is met, all following results are missing
        for (int i = 0; i < length; ++i) {
            if (inputMV[i] != -8) {
                if (inputMV[i] >= 0 && leadingMV == 0) {
                    resVal *= f_values[i];
                    f_results[i] = resVal;

                    if (inputMV[i] > lastInputMV) {
                        lastInputMV = inputMV[i];
                    }

                    resultMV[i] = lastInputMV;
                } else {
                    f_results[i] = Float.NaN;
                    if (inputMV[i] < leadingMV) {
                        leadingMV = inputMV[i];
                    }
                    resultMV[i] = leadingMV;
                }
            } else {
                f_results[i] = Float.NaN;
                resultMV[i] = -8;
            }
        }
    }


    /**
     * Same algorithm with a long product. Longs have no NaN, so missing results hold 0 and only
     * resultMV marks them. Overflow wraps silently under Java rules, e.g. 4294967296 * 4294967296
     * gives 0.
     */
    protected void calculate(long[] values,
                             byte[] inputMV,
                             long[] results,
                             byte[] resultMV,
                             boolean skipLeadingNAs) {
        int length = inputMV.length;
        long resVal = 1L;
        byte lastInputMV = 0;
        byte leadingMV = 0;

        if (skipLeadingNAs) {
            int i = 0;
            // Leading missing values stay missing
            for (; i < length && inputMV[i] < 0; ++i) {
                // The 0 here is only a filler; a caller has to read resultMV to tell it apart from
                // a real product of 0.
                results[i] = 0L;
                if (inputMV[i] == -8) {
                    resultMV[i] = -8;
                } else {
                    if (inputMV[i] < leadingMV) {
                        leadingMV = inputMV[i];
                    }
                    resultMV[i] = leadingMV;
                }
            }

            for (; i < length; ++i) {
                if (inputMV[i] != -8) {
                    if (inputMV[i] >= 0) {
                        resVal *= values[i];
                        results[i] = resVal;

                        if (inputMV[i] > lastInputMV) {
                            lastInputMV = inputMV[i];
                        }

                        resultMV[i] = lastInputMV;
                    } else if (missingValue == 0) {
                        resVal = 0L;
                        results[i] = 0L;
                        resultMV[i] = lastInputMV;
                    } else {
                        results[i] = resVal;
                        resultMV[i] = lastInputMV;
                    }
                } else {
                    results[i] = 0L;
                    resultMV[i] = -8;
                }
            }
            return;
        }

        // Once a missing value is met, all following results are missing
        for (int i = 0; i < length; ++i) {
            if (inputMV[i] != -8) {
                if (inputMV[i] >= 0 && leadingMV == 0) {
                    resVal *= values[i];
                    results[i] = resVal;

                    if (inputMV[i] > lastInputMV) {
                        lastInputMV = inputMV[i];
                    }

                    resultMV[i] = lastInputMV;
                } else {
                    results[i] = 0L;
                    if (inputMV[i] < leadingMV) {
                        leadingMV = inputMV[i];
                    }
                    resultMV[i] = leadingMV;
                }
            } else {
                results[i] = 0L;
                resultMV[i] = -8;
            }
        }
    }


    /**
     * Same algorithm in 32-bit int arithmetic, with 0 filling missing results. Overflow wraps,
     * e.g. 65536 * 65536 gives 0, and results of codes 1 to 3 from getResultTiqType go through
     * here.
     */
    protected void calculate(int[] i_values,
                             byte[] inputMV,
                             int[] i_results,
                             byte[] resultMV,
                             boolean skipLeadingNAs) {
        int length = inputMV.length;
        int resVal = 1;
        byte lastInputMV = 0;
        byte leadingMV = 0;

        if (skipLeadingNAs) {
            int i = 0;
            // Leading missing values stay missing
            for (; i < length && inputMV[i] < 0; ++i) {
                i_results[i] = 0;
                if (inputMV[i] == -8) {
                    resultMV[i] = -8;
                } else {
                    if (inputMV[i] < leadingMV) {
                        leadingMV = inputMV[i];
                    }
                    resultMV[i] = leadingMV;
                }
            }

            for (; i < length; ++i) {
                if (inputMV[i] != -8) {
                    if (inputMV[i] >= 0) {
                        resVal *= i_values[i];
                        i_results[i] = resVal;

                        if (inputMV[i] > lastInputMV) {
                            lastInputMV = inputMV[i];
                        }

                        resultMV[i] = lastInputMV;
                    } else if (missingValue == 0) {
                        resVal = 0;
                        i_results[i] = 0;
                        resultMV[i] = lastInputMV;
                    } else {
                        i_results[i] = resVal;
                        resultMV[i] = lastInputMV;
                    }
                } else {
                    i_results[i] = 0;
                    resultMV[i] = -8;
                }
            }
            return;
        }

        // Once a missing value is met, all following results are missing
        for (int i = 0; i < length; ++i) {
            if (inputMV[i] != -8) {
                if (inputMV[i] >= 0 && leadingMV == 0) {
                    resVal *= i_values[i];
                    i_results[i] = resVal;

                    if (inputMV[i] > lastInputMV) {
                        lastInputMV = inputMV[i];
                    }

                    resultMV[i] = lastInputMV;
                } else {
                    i_results[i] = 0;
                    if (inputMV[i] < leadingMV) {
                        leadingMV = inputMV[i];
                    }
                    resultMV[i] = leadingMV;
                }
            } else {
                i_results[i] = 0;
                resultMV[i] = -8;
            }
        }
    }

    /*
     * Options
     */
    /**
     * Method for setting option "valueForMissing"
     *
     * @param vfm a <code>String</code> value
     *
     */
    public void setValueForMissing(String vfm) {
        // Only the exact strings "0", "1" and "missing" are accepted. A null vfm fails in the
        // equals call before any state changes.
        if (vfm.equals("0")) {
            missingValue = 0;
        } else if (vfm.equals("1")) {
            missingValue = 1;
        } else if (vfm.equals("missing")) {
            missingValue = -1;
        } else {
            // The bad value and the option name are passed so that the exception message can
            // report both.
            Object[] args = {vfm, "valueForMissing"};
            throw new IllegalArgumentUchkException(this,
                                                   "BadOptionValue",
                                                   args);
        }

        ignoreMissing = (missingValue == 0) || (missingValue == 1);
    }

    /**
     * Method for getting option "valueForMissing"
     *
     * @return a <code>String</code> value
     *
     */
    public String getValueForMissing() {
        // Reverses setValueForMissing: -1 gives "missing", while 0 and 1 give "0" and "1" through
        // string concatenation.
        switch (missingValue) {
        case -1:
            return "missing";
        default:
            return missingValue + "";
        }
    }

    /**
     * Method for filling options from the passed Properties object.
     *
     * @param options a <code>Properties</code> value
     *
     */
    public void setOptions(Properties options) {
        // A null Properties object leaves every option, including the base class ones, unchanged.
        if (options != null) {
            // Base class options are applied first, then valueForMissing is read from the same
            // object.
            super.setOptions(options);

            String option = null;

            option = options.getProperty("valueForMissing");

            if (option != null) {
                // Parsing goes to FunctorHelper rather than setValueForMissing, and here
                // ignoreMissing is set from missingValue not being -1.
                missingValue = FunctorHelper.getValueForMissingOption(this,
                                                                      option);
                ignoreMissing = (missingValue != -1);
            }
        }
    }

    /**
     * Method for getting all options with their values to be returned
     * in a Properties object.
     *
     * @return a <code>Properties</code> value
     *
     */
    public Properties getOptions() {
        // Starts from the base class options so the returned set also holds the inherited settings
        // alongside valueForMissing.
        Properties options = super.getOptions();

        options.put("valueForMissing", getValueForMissing());
        return options;
    }

    /*
     * Helping method for observing data access rules
     */

    protected TiqType getResultTiqType(TiqType tiqType) {
        // Picks the output element type from the input type code. Codes 1 to 3 are widened to
        // INTEGER and so multiplied in int arithmetic; codes 4, 5 and 6 keep LONG, FLOAT and
        // DOUBLE; any other code yields UNDEFINED.
        switch (tiqType.getCode()) {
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
        default:
            return TiqType.UNDEFINED;
        }
    }

    protected TiqClass getResultTiqClass(TiqClass tiqClass) {
        // Only a regular series produces a defined result class; every other input class maps to
        // UNDEFINED.
        if (tiqClass == TiqClass.REGULAR_SERIES) {
            return TiqClass.REGULAR_SERIES;
        } else {
            return TiqClass.UNDEFINED;
        }
    }
}
