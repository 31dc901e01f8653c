package com.telsalio.cfm;

public class Cfmabrt
{
  public int  status = 0;
  int connkey;

  private native void ncfmabrt();

  /**
   * The connection key must be stored before the argument-less native call.
   */
  public void cfmabrt(int _connkey)
  {
    connkey = _connkey;
    ncfmabrt();
  }

}
