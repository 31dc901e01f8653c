package com.telsalio.cfm;

public class Cfmisbm
{
  public int  status = 0;

  int value;
  public int ismiss;

  private native void ncfmisbm();

  /**
   * ismiss is the output; the native call fills it from value.
   */
  public void cfmisbm(int _value)
  {
    value = _value;
    ncfmisbm();
  }

}
