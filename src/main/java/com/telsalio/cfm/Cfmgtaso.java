package com.telsalio.cfm;

public class Cfmgtaso
{
  public int  status = 0;
  int dbkey;
  String objnam;
  public String assoc;
  int inlen;
  public int outlen;

  private native void ncfmgtaso();

  /**
   * The caller's _inlen is just a first guess; each larger outlen becomes the new inlen for a
   * retry.
   */
  public void cfmgtaso(int _dbkey, String _objnam,
                         int _inlen)
  {
    dbkey  = _dbkey;
    objnam = _objnam;
    inlen  = _inlen;
    // Retry with the length reported by the native call until the result fits
    while(true) {
      ncfmgtaso();
      if (outlen <= inlen) break;
      inlen = outlen;
    }
  }

}
