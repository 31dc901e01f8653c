package com.telsalio.timeiq.functors.stats;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.dates.TiqFrequency;
import com.telsalio.timeiq.functorsupport.AbstractUnarySeriesGrowthFunctor;

import java.util.Properties;

/**
A class that computes the annualized percent change of an input regular series
between each element and the preceding non-missing element.

<p>
<b>Interaction with the status flow system:</b>
</p>
Denote <code>n</code>-th status of <code>x</code> by <code>s[n]</code>, and denote by <code>x[m]</code>
and <code>s[m]</code> the closest preceding element whose status is not missing (-8).
Then the status of <code>Annpct(x)[n]</code> is given by:<br>
&nbsp;&nbsp;&nbsp;&nbsp;missing (-8)                 if <code>s[n]</code> is missing <br>
&nbsp;&nbsp;&nbsp;&nbsp;<code>min(s[n], s[m])</code>    if <code>s[n]</code> <i>or </i><code>s[m]</code> is negative <br>
&nbsp;&nbsp;&nbsp;&nbsp;-32                          if <code>x[n]</code> or <code>x[m]</code> is not positive <br>
&nbsp;&nbsp;&nbsp;&nbsp;<code>max(s[n], s[m])</code>    otherwise <br>
<br>
In the last case the value of <code>Annpct(x)[n]</code> is
<i>100*((x[n]/x[m]) ^ p[n] - 1)</i>, where <I>p[n]</I> is the annualization exponent
of the <code>n</code>-th period; in all other cases it is NaN.
@see AbstractUnarySeriesGrowthFunctor
*/
public class Annpct extends AbstractUnarySeriesGrowthFunctor{
  /**
   * Version 2 of this class's serialized form.
   */
  static final long serialVersionUID = 2L;

  /**
     Default constructor.
*/
  public Annpct(){}

  /** Construct a function and sets the options.
     @param p Properties object whose keys are Option names.
  */
  public Annpct(Properties p){setOptions(p);}

  /** Construct an Annpct TiqView with an underlying TiqView,
      <code>x</code>. The function returns a TiqView of <code>x</code>'s annualized percent change.
@param x a time series-valued view
*/
  public Annpct(TiqView x)
  {super(x);}

  /** Construct an Annpct TiqView with an underlying TiqView,
      <code>x</code>, and a set of options.
      @param x a time series-valued view
@param p Properties object whose keys are Option names.
*/
  public Annpct(TiqView x, Properties p)
  {super(x); setOptions(p);}

  // The options of this functor are not carried over to the copy.
  public Annpct copy(TiqView target)
  { return new Annpct(target); }

  /** Returns the lag which determines the offset between the elements of result of the functor
      and the elements of input view.
      In this class it always returns 1.

      @return 1
  */

  protected int getFunctorLag() {
    return 1;
  }


  // Annualized percent change for doubles.
  protected void calculate(double[] xval, byte[] xStatus, double[] period, double[] result, byte[] status, boolean fixedMode) {

    // Output element k corresponds to input element trueLag + k, so the output arrays receive
    // nValues - trueLag entries.
    int nValues = xStatus.length;

    //initialize
    int nSkip = 0;
    int i = 1;
    double ppre = 0.0;
    byte preStatus = (byte)0;

    // find the closest non-missing element before trueLag
    do{
          // Walks back from trueLag-1, one step per missing (-8) status. The first other status,
          // even a negative one, becomes the starting base in preStatus and ppre for element
          // trueLag.
          preStatus = xStatus[trueLag-i];
          if (preStatus != -8){
                  ppre = xval[trueLag-i];
              break;
          }
          i++;
    } while (i <= trueLag);

    for (int j = trueLag; j < nValues; j++, nSkip++)
      if (xStatus[j] != -8) {
        // A negative, non-missing status on either side takes precedence over the value test. The
        // lower of the two statuses is reported, so the worse error carries forward.
        if (xStatus[j] < 0 || preStatus < 0){
              status[nSkip] = xStatus[j] < preStatus ? xStatus[j] : preStatus;
              result[nSkip] = Double.NaN;
        } else {
          // The tests are written as negations, so a NaN value does not take the -32 branch. It
          // reaches Math.pow and yields NaN with the higher status.
          if (!(xval[j] <= 0.0) && !(ppre <= 0.0)) {
            // Example: ppre 100, xval 110 and period 4 give (1.1^4 - 1) * 100 = 46.41.
            result[nSkip] = (Math.pow(xval[j]/ppre,period[j])-1.0)*100.0;
            status[nSkip] = xStatus[j] > preStatus ? xStatus[j] : preStatus;
          } else {
                status[nSkip] = -32;
                result[nSkip] = Double.NaN;
          }
        }
        // Every non-missing element becomes the base for the next one, even one with a negative
        // status or a non-positive value. Only -8 elements leave the base unchanged.
        preStatus = xStatus[j];
        ppre = xval[j];
      } else {
        // Missing elements are never used as bases, so after a gap the next element is compared
        // with the last non-missing value before it.
        result[nSkip] = Double.NaN;
        status[nSkip] = -8;
      };
  }

      // Annualized percent change for floats.
  protected void calculate(float[] xval, byte[] xStatus, double[] period, float[] result, byte[] status, boolean fixedMode) {

    int nValues = xStatus.length;

    //initialize
    int nSkip = 0;
    int i = 1;
    float ppre = 0.0f;
    byte preStatus = (byte)0;

    // find the closest non-missing element before trueLag
    do{
          preStatus = xStatus[trueLag-i];
          if (preStatus != -8){
                  ppre = xval[trueLag-i];
              break;
          }
          i++;
    } while (i <= trueLag);

    for (int j = trueLag; j < nValues; j++, nSkip++)
      if (xStatus[j] != -8) {
        if (xStatus[j] < 0 || preStatus < 0){
              status[nSkip] = xStatus[j] < preStatus ? xStatus[j] : preStatus;
              result[nSkip] = Float.NaN;
        } else {
          if (!(xval[j] <= 0.0f) && !(ppre <= 0.0f)) {
            // The cast applies to pow - 1.0, so the multiplication by 100 is done in float.
            result[nSkip] = (float) (Math.pow(xval[j]/ppre,period[j])-1.0)*100.0f;
            status[nSkip] = xStatus[j] > preStatus ? xStatus[j] : preStatus;
          } else {
            status[nSkip] = -32;
            result[nSkip] = Float.NaN;
          }
        }
        preStatus = xStatus[j];
        ppre = xval[j];
      } else {
        result[nSkip] = Float.NaN;
        status[nSkip] = -8;
      };
  }

  /** Gets the TiqType of an Annpct TiqView,
      given the Tiqtype of an underlying TiqView.
      @param xTiqType TiqType of an underlying TiqView
      @return a TiqType. Returns <code>UNDEFINED</code> if
      an invalid argument is passed.
@see com.telsalio.timeiq.TiqType
  */
  protected TiqType getResultTiqType(TiqType xTiqType)
  {
    // Codes 1, 2, 3 and 5 give FLOAT, and codes 4 and 6 give DOUBLE. Any other code makes the
    // result UNDEFINED.
    switch(xTiqType.getCode())
    {
      case 1:
      case 2:
      case 3:
      case 5: return TiqType.FLOAT;
      case 4:
      case 6: return TiqType.DOUBLE;
      default: return TiqType.UNDEFINED;
    }
  }

  /** Gets the TiqClass of an Annpct TiqView.
      @param xTiqClass TiqClass of an underlying TiqView
      @return REGULAR_SERIES for a <code>REGULAR_SERIES</code> input, UNDEFINED otherwise
  */
  protected TiqClass getResultTiqClass(TiqClass xTiqClass)
  {return (xTiqClass == TiqClass.REGULAR_SERIES) ? TiqClass.REGULAR_SERIES : TiqClass.UNDEFINED; }

  protected void checkInfoConsistent(TimeScaling ts) throws FunctorConsistencyChkException
  {
      super.checkInfoConsistent(ts);

      // The base checks run first. A series on the CASE frequency is then refused with
      // UnsupportedClass.
      if (xTiqView.isSeries(ts) &&
            (xTiqView.getCalendar(ts).getFrequency()==TiqFrequency.CASE) )
              throw new FunctorConsistencyChkException(this,"UnsupportedClass",null);
    }



}
