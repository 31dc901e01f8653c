package com.telsalio.cfm;

public class Cfmgtnl
{
  public int status = 0;

  int    dbkey;
  public String objnam;
  int    index;
  public String strval;
  int inlen;
  public int outlen;

  private native void ncfmgtnl();

  public void cfmgtnl(int _dbkey, String _objnam, int _index, int _inlen)
  {
    dbkey  = _dbkey;
    objnam = _objnam;
    index  = _index;
    inlen = _inlen;
    // Repeats the native call with outlen as the new inlen until the value fits.
    while(true) {
      ncfmgtnl();
      if (outlen <= inlen) break;
      inlen = outlen;
    }
  }
}
