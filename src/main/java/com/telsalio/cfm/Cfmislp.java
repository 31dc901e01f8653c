package com.telsalio.cfm;

public class Cfmislp
{
  public int  status = 0;

  int value;
  public int ismiss;

  private native void ncfmislp();

  /**
   * The input value is stored first; the native call sets ismiss.
   */
  public void cfmislp(int _value)
  {
    value = _value;
    ncfmislp();
  }

}
