package com.telsalio.cfm;

public class Cfmcmmt
{
  public int  status = 0;

  int connkey;

  private native void ncfmcmmt();

  /**
   * The connection key must be in its field before the native call.
   */
  public void cfmcmmt(int _connkey)
  {
    connkey = _connkey;
    ncfmcmmt();
  }

}
