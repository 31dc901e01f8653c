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
    A functor class that averages the elements of an underlying
    <code>REGULAR_SERIES</code> TiqView into a scalar.

	 Average is a specific case of the trimmed mean with trim value = 0.
@see com.telsalio.timeiq.functorsupport.AbstractUnaryIgnoreFunctor
*/

public class Ave extends AbstractUnaryIgnoreFunctor {
  static final long serialVersionUID = 3L;
  /**
   * 0.0 selects the plain mean in calculate; any other value is handled by trimAve.
   */
  private double trimValue = 0.0; // mean = average
  
  /** Trim value which tells <code>Ave</code> to
	  return the median of the valid values.*/
  public static final float TRIM_MEDIAN = 0.5F;
  /** Trim value which tells <code>Ave</code> to
	  return the mean of the middle half of the valid values.*/
  public static final float TRIM_MIDMEAN = 0.25F;
  
  /** Construct Ave() with default option <code>trimValue = 0.0</code>.
  */
  public Ave() {super();}

  /** Construct Ave with options specified by <code>Properties</code>.
	 @param p <code>Properties</code> object that specifies the
			 default options.
	 @exception IllegalArgumentUchkException if the trimValue property is invalid.
	 @see #getOptions
  */
  public Ave(Properties p){super();setOptions(p);}

  /** Construct Ave TiqView with an underlying TiqView, x. <i>Ave(x)</i> is
	the average of the elements of x.
  */
  public Ave(TiqView x){super(x);}

  /** Construct Ave TiqView with underlying TiqView, x, and
	  default options provided as a <code>Properties</code> object.
	  @param x <code>TiqView</code> that defines the underlying numeric data.
	  @param p <code>Properties</code> object that specifies default options.
	  @exception IllegalArgumentUchkException if the trimValue property is invalid.
	 @see #getOptions
  */
  public Ave(TiqView x, Properties p)
  {
	super(x); setOptions(p);
  }

  Ave(TiqView tv, Ave af)
  {
	super(tv,af);
	this.trimValue = af.trimValue;
  }

  public Ave copy(TiqView target)
  {return new Ave(target,this);}

  
  /** Set the trimValue option.
	 @exception IllegalArgumentUchkException if <code>trimValue</code> is
			negative or greater than 0.5.
  */
  public void setTrimValue(double d)
  {
	// The accepted range is [0, 0.5], and 0.5 trims down to the median. resetChecked is called so
	// that the consistency check runs again against the new value.
	if (d < 0 || d > 0.5)
	  throw new IllegalArgumentUchkException
			  (this,"InvalidValue",new Object[]{"trimValue",d+""});
	trimValue = d;
	resetChecked();
  }
  /** Returns the trimValue.
	  @return The trim value in [0.0, 0.5].
  */
  public double getTrimValue(){return trimValue;}

  public void setOptions(Properties p) {
	// A null Properties leaves every option unchanged, including the base-class ones.
	if (p == null) return;
	super.setOptions(p);
	// Set non-base class options.
	String s = p.getProperty("trimValue");
	// An absent key keeps the current trimValue. A string that does not parse throws
	// NumberFormatException from the Double constructor. An out-of-range value throws through
	// setTrimValue.
	if (s != null)
	  setTrimValue((new Double(s)).doubleValue());
  }

  public Properties getOptions() {
	Properties p = super.getOptions();
	// Set non-base class options.
	p.put("trimValue",trimValue+"");
	return p;
  }

  protected void calculate(double[] values, byte[]status, double[] result,
			   byte[] rstatus, boolean isPartial) {
	int lapse = status.length;
	double sum = 0d;
	int nOk = 0;
	byte worseStatus = 0;
	byte missingStatus = 0;

	// A status >= 0 counts as valid: its value is summed and the highest such status is kept.
	// Negative statuses are left out, and the lowest one is kept for the NaN result.
	for (int i=0;i<lapse;i++) if (status[i] >= 0) {
		sum += values[i];
		nOk++;
		if (status[i] > worseStatus) worseStatus = status[i];
	  }
	  else if (status[i] < missingStatus) missingStatus = status[i];
	// In partial mode one valid element is enough; otherwise every element must be valid. An empty
	// input in non-partial mode passes this test, and the plain mean is then 0/0, which is NaN
	// with status 0.
	boolean noNaN = isPartial ? nOk >= 1 : nOk == lapse;
	if (!noNaN){
	  result[0] = Double.NaN;
	  rstatus[0] = missingStatus;
	  return;
	}
	// trimAve receives the full arrays and keeps only elements whose status is exactly 0. Valid
	// elements with a positive status therefore take no part in a trimmed result. The status it
	// reports is 0 unless the input has a single element.
	if (trimValue != 0.0) trimAve(values,status,result,rstatus,trimValue,ignoreMissing);
	else {
	  result[0] = sum/nOk;
	  rstatus[0] = worseStatus;
	}
  }

  protected void calculate(float[] values, byte[]status, float[] result,
			   byte[] rstatus, boolean isPartial) {
	int lapse = status.length;
	// The running sum is kept in float, so its precision is that of the inputs.
	float sum = 0f;
	int nOk = 0;
	byte worseStatus = 0;
	byte missingStatus = 0;

	for (int i=0;i<lapse;i++){
	  if (status[i] >= 0){
		sum += values[i];
		nOk++;
		if (status[i] > worseStatus) worseStatus = status[i];
	  }
	  else if(status[i] < missingStatus) missingStatus = status[i];
	};
	boolean noNaN = isPartial ? nOk >= 1 : nOk == lapse;
	if (!noNaN){
	  result[0] = Float.NaN;
	  rstatus[0] = missingStatus;
	  return;
	}
	if (trimValue != 0.0) trimAve(values,status,result,rstatus,trimValue,ignoreMissing);
	else {
	  result[0] = sum/nOk;
	  rstatus[0] = worseStatus;
	}
  }


  /** Gets the TiqType of a Ave TiqView,
      given the TiqType of underlying TiqView.
      @param xTiqType TiqType of an underlying TiqView
      @return The target TiqType, either TiqType.FLOAT or TiqType.DOUBLE,
	   It returns TiqType.UNDEFINED on invalid source TiqType.
@see com.telsalio.timeiq.TiqType
  */
  protected TiqType getResultTiqType(TiqType xTiqType)
  {
	switch (xTiqType.getCode()){
	case 1:
	case 2:
	case 3:
	case 5: return TiqType.FLOAT;
      case 4:
      case 6: return TiqType.DOUBLE;
      default: return TiqType.UNDEFINED;
    }
  }

  /** Gets the TiqClass of Ave view.
      @param xTiqClass TiqClass of an underlying TiqView
      @return SCALAR for a <code>REGULAR_SERIES</code> input, UNDEFINED otherwise
  */
  protected TiqClass getResultTiqClass(TiqClass xTiqClass){
    return (xTiqClass == TiqClass.REGULAR_SERIES) ? TiqClass.SCALAR : TiqClass.UNDEFINED;
  }

  protected void checkInfoConsistent(TimeScaling ts) throws FunctorConsistencyChkException {
	super.checkInfoConsistent(ts);
	// The range is checked again here, after the base checks.
	if (trimValue < 0 || trimValue > 0.5)
	  throw new FunctorConsistencyChkException
			  (this,"InvalidValue",new Object[]{
			  "trimValue",Double.toString(trimValue)});
  }

  protected static void trimAve(double[] values, byte[] status,
            double[] result, byte[] rstatus,
            double alpha, boolean checkPartial) {
	int lapse = values.length;
	int nv = values.length;
	// A one-element input is returned with its own status, without the status-0 filter.
	if (nv == 1){
	  result[0] = values[0];
	  rstatus[0] = status[0];
	  return;
	}
	ArrayList list = new ArrayList();
	for (int i=0;i<nv;i++)
	  if (status[i]==0)
	  list.add(new TiqValue(new Double(values[i]),(byte) 0));

	int num = list.size();
	if (num == 0){
	  result[0] = Double.NaN;
	  rstatus[0] = -96;
	  return;
	}
	// A single status-0 value is the result on its own, with status 0.
	if (num == 1){
	  TiqValue v = (TiqValue)list.get(0);
	  result[0] = v.getDoubleValue();
	  rstatus[0] = v.getStatus();
	  return;
	}
	
	TiqValue[] sv = (TiqValue[]) list.toArray(new TiqValue[list.size()]);
	Arrays.sort(sv);
	// The exact comparison holds because 0.5 is represented exactly in both float and double.
	if (alpha == Ave.TRIM_MEDIAN) {
	  // Example: 5 values give mid 2.5, so sv[2] is the median. 4 values give mid 2.0, so the
	  // median is the mean of sv[1] and sv[2].
	  double mid = num / 2.0;
	  if (mid != Math.floor(mid)) {
		//num is odd. The median is the middle value.
		result[0] = sv[(int)Math.floor(mid)].getDoubleValue();
		rstatus[0] = 0;
	  } else {
		//num is even. The median is the mean of the two middle values.
		result[0] = (sv[(int)Math.floor(mid-0.5)].getDoubleValue() +
				   sv[(int)Math.ceil(mid-0.5)].getDoubleValue())/2.0;
		rstatus[0] = 0;
	  }
	} else {
	  // The arrays are sized to the whole input. Slots past the valid count hold NaN with status
	  // -96 and lie outside the summed range.
	  double[] xSorted = new double[lapse];
	  byte[]   xStatus = new byte[lapse];

	  for (int i = 0; i < sv.length; i++) {
		xSorted[i] = sv[i].getDoubleValue();
		xStatus[i] = 0;
	  }
	  for (int i = sv.length; i < lapse; i++) {
		xSorted[i] = Double.NaN;
		xStatus[i] = -96;
	  }
	  // Work out number of values to ignore at each end.
	  int k = (int) Math.floor(alpha * num);
	  // k values are dropped at each end, and w is the weight of the next value in from each end;
	  // mathematically w lies in (0, 1]. Example: 10 values with alpha 0.25 give k = 2 and w =
	  // 0.5. Then sv[2] and sv[7] weigh 0.5 each, sv[3]..sv[6] weigh 1 each, and the total weight
	  // is 5.
	  double w = 1 + k - alpha * num;

	  // Initialize the sum and the weight to 0 and blank out the omitted values.
	  double sum = 0.0;
	  double wt = 0.0;
	  for (int i = 0; i < k; i++) {
		xSorted[0 + i] = Double.NaN;
		xStatus[0 + i] = -96;
		xSorted[num -1 - i] = Double.NaN;
		xStatus[num -1 - i] = -96;
	  }
	  // Partial element w for first and last of the adjoining values.
	  if (w > 0.0) {
		xSorted[0 + k] *= w;
		sum += xSorted[0 + k];
		// When a single value is left in the middle, it is counted once. For example, 3 values
		// with alpha 0.4 give k = 1 and w = 0.8, and the result is that middle value.
		if ((0 + k) != (num - 1 - k)) {
		  xSorted[num - 1 - k] *= w;
		  sum += xSorted[num - 1 - k];
		  wt += 2.0 * w;
		} else {
		  wt += w;
		}
	  } else { // w is not positive - the adjoining values get full weight.
		sum = (sum + xSorted[0 + k] + xSorted[num - 1 - k]);
		wt += 2.0;
	  }

	  // Sum the included middle values.
	  for (int i = k + 1; i < num - k - 1; i++) {
		sum += xSorted[i];
		wt += 1.0;
	  }

	  // Store result.
	  result[0] = sum / wt;
	  rstatus[0] = 0;
	}
  }

  protected static void trimAve(float[] values, byte[] status,
            float[] result, byte[] rstatus,
            double beta, boolean checkPartial) {
	int lapse = values.length;
	float alpha = (float)beta;
	// An empty input gives NaN with status -96.
	if (values.length == 0) {
	  result[0] = Float.NaN;
	  rstatus[0] = -96;
	  return;
	}
	if (values.length == 1){
	  result[0] = values[0];
	  rstatus[0] = status[0];
	  return;
	}
	ArrayList list = new ArrayList();
	byte missingStatus = 0;
	for (int i=0;i<values.length;i++)
	  if (status[i]==0){
		list.add(new TiqValue(new Float(values[i]),(byte) 0));
	  } else {
		if (missingStatus > status[i]) missingStatus = status[i];
	  };
	int nv = list.size();
	// Unless checkPartial is set, any element whose status is not 0 makes the result NaN. The
	// status is the lowest negative one seen, or 0 if the rest were all positive.
	if (!checkPartial && nv < lapse){
	  result[0] = Float.NaN;
	  rstatus[0] = missingStatus;
	  return;
	}
	if (nv == 0){
	  result[0] = Float.NaN;
	  rstatus[0] = -96;
	  return;
	}
	if (nv == 1){
	  TiqValue v = (TiqValue)list.get(0);
	  result[0] = v.getFloatValue();
	  rstatus[0] = v.getStatus();
	  return;
	}
	TiqValue[] sv = (TiqValue[]) list.toArray(new TiqValue[list.size()]);
	Arrays.sort(sv);

	if (alpha == Ave.TRIM_MEDIAN) {
	  double mid = nv / 2.0;
	  if (mid != Math.floor(mid)) {
		//num is odd. The median is the middle value.
		result[0] = sv[(int)Math.floor(mid)].getFloatValue();
		rstatus[0] = 0;
	  } else {
		//num is even. The median is the mean of the two middle values.
		result[0] = (sv[(int)Math.floor(mid-0.5)].getFloatValue() +
				   sv[(int)Math.ceil(mid-0.5)].getFloatValue())/2.0f;
		rstatus[0] = 0;
	  }
	} else {
	  float[] xSorted = new float[lapse];
	  byte[]  xStatus = new byte[lapse];

	  for (int i = 0; i < sv.length; i++) {
		xSorted[i] = sv[i].getFloatValue();
		xStatus[i] = 0;
	  }
	  for (int i = sv.length; i < lapse; i++) {
		xSorted[i] = Float.NaN;
		xStatus[i] = -96;
	  }
	  // Work out number of values to ignore at each end.
	  int k = (int) Math.floor(alpha * nv);
	  // Computed in float, unlike the double version.
	  float w = 1 + k - alpha * nv;

	  // Initialize the sum and the weight to 0 and blank out the omitted values.
	  double sum = 0.0;
	  double wt = 0.0;
	  for (int i = 0; i < k; i++) {
		xSorted[0 + i] = Float.NaN;
		xStatus[0 + i] = -96;
		xSorted[nv -1 - i] = Float.NaN;
		xStatus[nv -1 - i] = -96;
	  }
	  // Partial element w for first and last of the adjoining values.
	  if (w > 0.0) {
		xSorted[0 + k] *= w;
		sum += xSorted[0 + k];
		if ((0 + k) != (nv - 1 - k)) {
		  xSorted[nv - 1 - k] *= w;
		  sum += xSorted[nv - 1 - k];
		  wt += 2.0f * w;
		} else {
		  wt += w;
		}
	  } else { // w is not positive - the adjoining values get full weight.
		sum = (sum + xSorted[0 + k] + xSorted[nv - 1 - k]);
		wt += 2.0;
	  }

	  // Sum the included middle values.
	  for (int i = k + 1; i < nv - k - 1; i++) {
		sum += xSorted[i];
		wt += 1.0;
	  }

	  // Store result.
	  result[0] = (float)(sum / wt);
	  rstatus[0] = 0;
	}
  }

}
