package com.telsalio.cfm;

public class Cfmddoc
{
  public int     status = 0;

  int     dbkey;
  byte [] docBytes = null;

  int blen;

  private native void ncfmddoc();

  public void cfmddoc(int _dbkey, byte [] _docBytes)
  {
    dbkey = _dbkey;
    docBytes = _docBytes;
    // The length comes from the array itself, so a null array throws before the native call.
    blen = _docBytes.length;
    ncfmddoc();
  }

}
