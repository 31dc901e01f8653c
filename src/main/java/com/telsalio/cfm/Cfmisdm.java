package com.telsalio.cfm;

public class Cfmisdm
{
  public int  status = 0;

  int value;
  public int ismiss;

  private native void ncfmisdm();

  /**
   * ismiss is not assigned here; the native call fills it.
   */
  public void cfmisdm(int _value)
  {
    value = _value;
    ncfmisdm();
  }

}
