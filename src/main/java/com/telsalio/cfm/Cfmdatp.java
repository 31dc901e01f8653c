package com.telsalio.cfm;

public class Cfmdatp
{
  public int  status = 0;

  int freq;
  int date;
  public int year;
  public int period;

  private native void ncfmdatp();

  /**
   * year and period are not assigned here; the native call fills them.
   */
  public void cfmdatp(int _freq, int _date)
  {
    freq = _freq;
    date = _date;
    ncfmdatp();
  }

}
