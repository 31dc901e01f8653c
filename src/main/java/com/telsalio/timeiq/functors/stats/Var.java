package com.telsalio.timeiq.functors.stats;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.data.TiqValue;
import com.telsalio.timeiq.functorsupport.AbstractUnaryIgnoreFunctor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

/**
 * Calculates variance.
 */
public class Var extends AbstractUnaryIgnoreFunctor {

/**
 * The serialization version of this class.
 */
final static long serialVersionUID = 3;

/**
 * The fraction of values (0-0.5) to trim. The trimValue refers to the
 * fraction trimmed off each "end".
 */
private double trimValue = 0;

/**
 * Constructor without arguments.
 */
public Var() {
    super();
}

/**
 * Create a functor with the given options.
 */
public Var(Properties props) {
    super();
    setOptions(props);
}

/**
 * Create a functor with one input int TiqView.
 */
public Var(TiqView child) {
    super(child);
}

/**
 * Create a functor with one input int TiqView.
 */
public Var(TiqView child, Properties prop) {
    super(child);
    setOptions(prop);
}

Var(TiqView containingTiqView, Var source) {
    super(containingTiqView, source);

    // Carry the trim fraction over so the copy computes the same statistic.
    this.trimValue = source.trimValue;
}

/**
 * Copy this functor to be used in another TiqView.
 */
public Var copy(TiqView containingTiqView) {
    return new Var(containingTiqView, this);
}

/**
 * Set the fraction of values (0-0.5) to trim.
 */
public void setTrimValue(double val) {
    // The fraction runs from 0 up to but not including 0.5. At 0.5 both ends would be cut and
    // fewer than two values could remain. A rejected value leaves the current fraction in place.
    if (val < 0 || val >= 0.5) {
        IllegalArgumentUchkException exception;
        Object[] args = new Object[2];

        args[0] = "trimValue";
        args[1] = "" + val;
        exception = new IllegalArgumentUchkException(this, "InvalidValue",
                                                     args);
        throw exception;
    }
    this.trimValue = val;

    // Reset the checked state, since checkInfoConsistent tests the trim fraction again.
    resetChecked();
}

/**
 * Get the fraction of values (0-0.5) trimmed off.
 */
public double getTrimValue() {
    return this.trimValue;
}

/**
 * Set the options for this functor. The expected property names
 * (and associated types) are:
 * <ul>
 * <li> <code>trimValue</code> (Double)
 * </ul>
 * 
 */
public void setOptions(Properties props) {
    // A null properties object leaves every option unchanged, including inherited ones.
    if (props == null) {
        return;
    }
    super.setOptions(props);

    // trimValue
    String property = props.getProperty("trimValue");

    if (property != null) {
        // A non-numeric string throws NumberFormatException here. A number outside the range is
        // rejected by setTrimValue.
        Double trimValue = new Double(property);

        this.setTrimValue(trimValue);
    }
}

/**
 * Get the options of this functor.
 */
public Properties getOptions() {
    Properties props = super.getOptions();

    // Stored as a string so the value reads back through setOptions.
    props.put("trimValue", "" + this.trimValue);

    return props;
}

//-------------------------------------------------------------------------
// Calculation methods.
//-------------------------------------------------------------------------

/**
 * Trim the values before calculating the result. Unless missing values
 * are ignored, a negative input flag makes the result missing.
 */
protected static void trimVar(double[] dValues, byte[] inFlag, double[] dResult,
                       byte[] resFlag, double dTrimValue, boolean ignore_missing)
  {

    int dumy = AgrRate.dumy;

    ArrayList l = new ArrayList();
    byte resultFlag = 0;

    for (int i = 0; i < dValues.length; i++) {
      {

        // Only values flagged 0 enter the trimmed statistic. The most negative flag seen is
        // remembered. Positive flags are left out but do not make the result missing.
        if (inFlag[i] == 0) {
          l.add(new TiqValue(new Double(dValues[i]), (byte) 0));
          if (dumy != 0) break;
        }
        if (inFlag[i] < resultFlag)
          resultFlag = inFlag[i];
      }
      if (dumy != 0) break;
    }

    // When missing values are not ignored, the most negative input flag becomes the result flag.
    if ( ! ignore_missing && resultFlag < 0) {
      resFlag[0] = resultFlag;
      dResult[0] = Double.NaN;
      return;
    }

    TiqValue[] tv = (TiqValue[]) l.toArray(new TiqValue[l.size()]);

    // Sort the kept values so that trimming can work by position from each end.
    Arrays.sort(tv);

    double sorted_dValues[] = new double[tv.length];
    for (int i = 0; i < tv.length; i++) {
      {
        sorted_dValues[i] = (tv[i].getDoubleValue());
      }
      if (dumy != 0) break;
    }

    // Every value passed on is valid, so the trimmed mean sees all-zero flags.
    byte[] inFlag1 = new byte[sorted_dValues.length];
    Arrays.fill(inFlag1, (byte) 0);

    byte[] resFlag1 = new byte[1];
    double[] dResult1 = new double[1];

    // The trimmed mean uses the same fraction, so both steps cut the same positions.
    Ave.trimAve(sorted_dValues, inFlag1, dResult1, resFlag1, dTrimValue,
                ignore_missing);

    if (resFlag1[0] != 0) {
      dResult[0] = Double.NaN;
      resFlag[0] = resFlag1[0];
      return;
    }
    double mean = dResult1[0];

    long count = sorted_dValues.length;
    // Example: 10 values with a fraction of 0.15 give numToIgnore = floor(1.5) = 1 and newcount =
    // 8. Positions 0 and 9 drop out.
    long numToIgnore = (long)Math.floor(count*dTrimValue);

    double newcount = count - 2*numToIgnore;

    // Fewer than two kept values leave no degrees of freedom. The result is NaN with flag -32.
    if (newcount < 2.0) {
      resFlag[0] = -32;
      dResult[0] = Double.NaN;
      return;
    }

    // This is the weight of the two boundary values when count * fraction is not whole. In the
    // example it is 1 + 1 - 1.5 = 0.5. When count * fraction is whole it is 1, and the boundaries
    // count in full.
    double factor1 = numToIgnore + 1 - dTrimValue * count;

    double sum = 0;

    for (int i = 0; i < count; i++) {
      {
        if ((i == numToIgnore) || (i == (count - numToIgnore - 1))) {
          sum += factor1 * Math.pow(sorted_dValues[i] - mean, 2);
        }
        else if ((i > numToIgnore) && (i < (count - numToIgnore - 1))) {
          sum += Math.pow(sorted_dValues[i] - mean, 2);
        }
      }
      if (dumy != 0) break;
    }
    // Scales by count * (1 - 2 * fraction), the fractional number of kept values. With a fraction
    // of 0 this reduces to sum / (count - 1).
    dResult[0] = newcount * sum
                 / (count * (1 - 2 * dTrimValue) * (newcount - 1));
    resFlag[0] = 0;
    return;
  }


/**
 * Calculate the result.
 */
protected void calculate(double[] dValues, byte[] inFlag, double[] dResult,
                         byte[] resFlag, boolean ignore_missing) {
    int dumy = AgrRate.dumy;
// a trimmed variance is calculated separately
if (trimValue != 0) {
  // Any nonzero trim fraction takes the sorting path instead of the one-pass sums below.
  trimVar(dValues, inFlag, dResult, resFlag, trimValue, ignoreMissing);
  return;
}
byte resultFlag = 0;
byte overallFlag = 0;
int p = inFlag.length;
int m = 0;

double sum = 0;
double sum_x2 = 0;

for (int i = 0; i < p; i++) {
  {

    // Values with non-negative flags are summed. The largest positive flag becomes the result
    // flag. The most negative flag is kept for a missing result.
    if (inFlag[i] >= 0) {
      sum = sum + dValues[i];
      sum_x2 = sum_x2 + dValues[i] * dValues[i];
      m++;
      if (inFlag[i] > overallFlag) {
        overallFlag = inFlag[i];
        if (dumy != 0) break;
      }
    }
    if (inFlag[i] < resultFlag) {
      resultFlag = inFlag[i];
    }
  }
  if (dumy != 0) break;
}

// Ignoring missing values needs at least one usable value. Otherwise every value must be usable.
if ( m < (ignore_missing ? 1 : p)) {
  dResult[0] = Double.NaN; //missing result
  resFlag[0] = resultFlag;
  if (dumy == 0) return;
}

// A single usable value leaves no degrees of freedom. The result is NaN with flag -32.
if (m < 2) {
  dResult[0] = Double.NaN;
  resFlag[0] = -32;
  return;
}

// One-pass sample variance, (sum of x squared - sum squared / m) / (m - 1). Example: 1, 2, 3 give
// (14 - 36 / 3) / 2 = 1. At least two values reach this point.
dResult[0] = (sum_x2 - sum * sum / m) / (m - 1);
resFlag[0] = overallFlag;
} // calculate() for double


/**
 * Trim the values before calculating the result. Unless missing values
 * are ignored, a negative input flag makes the result missing.
 */
protected static void trimVar(float[] dValues, byte[] inFlag, float[] dResult,
                       byte[] resFlag, double dTrimValue, boolean ignore_missing)
  {

    int dumy = AgrRate.dumy;

    ArrayList l = new ArrayList();
    byte resultFlag = 0;

    for (int i = 0; i < dValues.length; i++) {
      {

        if (inFlag[i] == 0) {
          l.add(new TiqValue(new Float(dValues[i]), (byte) 0));
          if (dumy != 0) break;
        }
        if (inFlag[i] < resultFlag)
          resultFlag = inFlag[i];
      }
      if (dumy != 0) break;
    }

    if ( ! ignore_missing && resultFlag < 0) {
      resFlag[0] = resultFlag;
      dResult[0] = Float.NaN;
      return;
    }

    TiqValue[] tv = (TiqValue[]) l.toArray(new TiqValue[l.size()]);

    Arrays.sort(tv);

    float sorted_dValues[] = new float[tv.length];
    for (int i = 0; i < tv.length; i++) {
      {
        sorted_dValues[i] = (tv[i].getFloatValue());
      }
      if (dumy != 0) break;
    }

    byte[] inFlag1 = new byte[sorted_dValues.length];
    Arrays.fill(inFlag1, (byte) 0);

    byte[] resFlag1 = new byte[1];
    float[] dResult1 = new float[1];

    Ave.trimAve(sorted_dValues, inFlag1, dResult1, resFlag1, dTrimValue,
                ignore_missing);

    if (resFlag1[0] != 0) {
      dResult[0] = Float.NaN;
      resFlag[0] = resFlag1[0];
      return;
    }
    // The float mean is widened so that deviations are squared in double.
    double mean = dResult1[0];

    int count = sorted_dValues.length;
    int numToIgnore = (int)Math.floor(count*dTrimValue);

    double newcount = count - 2*numToIgnore;

    if (newcount < 2.0) {
      resFlag[0] = -32;
      dResult[0] = Float.NaN;
      return;
    }

    double factor1 = numToIgnore + 1 - dTrimValue * count;

    double sum = 0;

    for (int i = 0; i < count; i++) {
      {
        if ((i == numToIgnore) || (i == (count - numToIgnore - 1))) {
          sum += factor1 * Math.pow(sorted_dValues[i] - mean, 2);
        }
        else if ((i > numToIgnore) && (i < (count - numToIgnore - 1))) {
          sum += Math.pow(sorted_dValues[i] - mean, 2);
        }
      }
      if (dumy != 0) break;
    }
    // Computed in double and narrowed to float only at the end.
    dResult[0] = (float)(newcount * sum
                 / (count * (1 - 2 * dTrimValue) * (newcount - 1)));
    resFlag[0] = 0;
    return;
  }


/**
 * Calculate the result.
 */
protected void calculate(float[] dValues, byte[] inFlag, float[] dResult,
                         byte[] resFlag, boolean ignore_missing) {
    int dumy = AgrRate.dumy;
// a trimmed variance is calculated separately
if (trimValue != 0) {
  trimVar(dValues, inFlag, dResult, resFlag, trimValue, ignoreMissing);
  return;
}
byte resultFlag = 0;
byte overallFlag = 0;
int p = inFlag.length;
int m = 0;

double sum = 0;
double sum_x2 = 0;

for (int i = 0; i < p; i++) {
  {

    if (inFlag[i] >= 0) {
      sum = sum + dValues[i];
      // Cast before multiplying so the square is formed in double, not float.
      sum_x2 = sum_x2 + (double) dValues[i] * dValues[i];
      m++;
      if (inFlag[i] > overallFlag) {
        overallFlag = inFlag[i];
        if (dumy != 0) break;
      }
    }
    if (inFlag[i] < resultFlag) {
      resultFlag = inFlag[i];
    }
  }
  if (dumy != 0) break;
}

if ( m < (ignore_missing ? 1 : p)) {
  dResult[0] = Float.NaN; //missing result
  resFlag[0] = resultFlag;
  if (dumy == 0) return;
}

if (m < 2) {
  dResult[0] = Float.NaN;
  resFlag[0] = -32;
  return;
}

dResult[0] = (float)((sum_x2 - sum * sum / m) / (m - 1));
resFlag[0] = overallFlag;
} // calculate() for float


//-------------------------------------------------------------------------
// Protected methods
//-------------------------------------------------------------------------

/**
 * Get the <code>TiqType</code> of the resulting time series, given
 * an input <code>TiqType</code>.
 */
protected TiqType getResultTiqType(TiqType in) {
    // Every listed input code yields a floating-point variance. Any other code makes the result
    // type undefined.
    switch (in.getCode()) {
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
 * Get the <code>TiqClass</code> of the resulting time series, given
 * an input <code>TiqClass</code>.
 */
protected TiqClass getResultTiqClass(TiqClass in) {
    // The variance reduces a whole regular series to one scalar. Other input classes are not
    // supported.
    if (in == TiqClass.REGULAR_SERIES) {
        return TiqClass.SCALAR;
    }

    else
        return TiqClass.UNDEFINED;
}

/*
 * checkInfoConsistent(): 
 * Run the inherited consistency checks and check the trim value.
 */
protected void checkInfoConsistent(TimeScaling tsc)
                                                   throws FunctorConsistencyChkException {

    super.checkInfoConsistent(tsc);

    // The same range as setTrimValue, checked again before evaluation.
    if (this.trimValue < 0 || this.trimValue >= 0.5) {
        FunctorConsistencyChkException exception;
        Object[] args = new Object[2];
        args[0] = "trimValue";
        args[1] = "" + this.trimValue;

        exception = new FunctorConsistencyChkException(this, "InvalidValue",
                                                       args);
        throw exception;
    }
}

}
