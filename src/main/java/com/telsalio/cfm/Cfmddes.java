package com.telsalio.cfm;

public class Cfmddes
{
  public int     status = 0;
  int     dbkey;
  byte [] descBytes = null;
  int     blen;

  private native void ncfmddes();

  public void cfmddes(int _dbkey, byte [] _descBytes)
  {
    dbkey = _dbkey;
    descBytes = _descBytes;
    // A null array throws NullPointerException here, before the native call runs.
    blen = _descBytes.length;
    ncfmddes();
  }

}
