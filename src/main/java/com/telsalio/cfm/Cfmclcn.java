package com.telsalio.cfm;

public class Cfmclcn
{
  public int  status = 0;

  int connkey;

  private native void ncfmclcn();

  /**
   * The connection key is stored in a field before the native call runs.
   */
  public void cfmclcn(int _connkey)
  {
    connkey = _connkey;
    ncfmclcn();
  }

}
