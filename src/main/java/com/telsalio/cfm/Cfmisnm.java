package com.telsalio.cfm;

public class Cfmisnm
{
  public int  status = 0;

  float value;
  public int ismiss;

  private native void ncfmisnm();

  /**
   * Takes a float, unlike its int siblings; the native call sets ismiss.
   */
  public void cfmisnm(float _value)
  {
    value = _value;
    ncfmisnm();
  }

}
