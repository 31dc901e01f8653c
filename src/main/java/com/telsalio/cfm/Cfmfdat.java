package com.telsalio.cfm;

public class Cfmfdat
{
  public int status = 0;

  int freq;
  public int date;
  int year;
  int period;
  int fmonth;
  int flabel;

  private native void ncfmfdat();

  /**
   * date is the output; it is not assigned here, so the native call fills it.
   */
  public void cfmfdat(int _freq,int _year,int _period,int _fmonth,int _flabel)
  {
    freq     = _freq;
    year     = _year;
    period   = _period;
    fmonth   = _fmonth;
    flabel   = _flabel;
    ncfmfdat();
  }

}
