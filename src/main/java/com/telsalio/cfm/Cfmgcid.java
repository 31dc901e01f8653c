package com.telsalio.cfm;

public class Cfmgcid
{
  public int  status = 0;

  int key;
  public int connkey;

  private native void ncfmgcid();

  /**
   * key is the input; connkey is the output the native call fills.
   */
  public void cfmgcid(int _key)
  {
    key = _key;
    ncfmgcid();
  }

}
