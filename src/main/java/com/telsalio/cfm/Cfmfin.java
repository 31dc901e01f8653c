package com.telsalio.cfm;

public class Cfmfin
{
  public int  status = 0;

  private native void ncfmfin();

  /**
   * Takes no input and has no output field besides status.
   */
  public void cfmfin()
  {
    ncfmfin();
  }

}
