package com.telsalio.cfm;

public class Cfmgtali
{
  public int  status = 0;
  int dbkey;
  public String objnam;
  public String aliass;
  int inlen;
  public int outlen;

  private native void ncfmgtali();

  /**
   * _inlen is only a starting size; a larger reported outlen replaces it and triggers another
   * native call.
   */
  public void cfmgtali(int _dbkey, String _objnam,
                         int _inlen)
  {
    dbkey  = _dbkey;
    objnam = _objnam;
    inlen  = _inlen;
    // Retry with the length reported by the native call until the result fits
    while(true) {
      ncfmgtali();
      if (outlen <= inlen) break;
      inlen = outlen;
    }
  }

}
