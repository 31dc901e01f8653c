package com.telsalio.cfm;

public class Cfmgtstr
{
  public int    status = 0;

  int    dbkey;
  public String objnam;
  int [] range;
  public byte [] strvalBytes = null;
  public int    ismiss;
  int inlen;
  public int outlen;

  private native void ncfmgtstr();

  public void cfmgtstr(int _dbkey, String _objnam, int [] _range)
  {
    dbkey  = _dbkey;
    objnam = _objnam;
    range  = _range;
    // Starts with a 100-byte buffer; a longer value, e.g. outlen 250, triggers one retry with 250
    // bytes.
    inlen = 100;
    while(true) {
      strvalBytes = new byte[inlen];
      ncfmgtstr();
      if (outlen <= inlen) break;
      inlen = outlen;
    }
  }

}
