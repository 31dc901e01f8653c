package com.telsalio.cfm;

public class Cfmbwdy
{
  public int  status = 0;

  int freq;
  int date;
  public int biwkdy;

  private native void ncfmbwdy();

  /**
   * biwkdy is not assigned here; the native call fills it.
   */
  public void cfmbwdy(int _freq, int _date)
  {
    freq = _freq;
    date = _date;
    ncfmbwdy();
  }

}
