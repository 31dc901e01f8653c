package com.telsalio.cfm;

public class Cfmferr
{
  public int  status = 0;

  public String errtxt;

  private native void ncfmferr();

  /**
   * errtxt is not assigned here; the native call fills it.
   */
  public void cfmferr()
  {
    ncfmferr();
  }

}
