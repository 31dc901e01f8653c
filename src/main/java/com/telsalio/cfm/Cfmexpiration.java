package com.telsalio.cfm;

public class Cfmexpiration
{
  public int status = 0;
  public int date;

  private native void ncfmexpiration();

  /**
   * Takes no input; date is not assigned here, so the native call fills it.
   */
  public void cfmexpiration()
  {
    ncfmexpiration();
  }

}
