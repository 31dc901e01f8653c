package com.telsalio.cfm;

public class Cfmcpob
{
  public int    status = 0;

  int srckey;
  int tarkey;
  String srcnam;
  String tarnam;

  private native void ncfmcpob();

  /**
   * Source and target keys and names must all be set before the native call.
   */
  public void cfmcpob(int _srckey, int _tarkey,
                      String _srcnam, String _tarnam)
  {
    srckey = _srckey;
    tarkey = _tarkey;
    srcnam = _srcnam;
    tarnam = _tarnam;
    ncfmcpob();
  }
}
