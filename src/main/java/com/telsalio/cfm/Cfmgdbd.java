package com.telsalio.cfm;

public class Cfmgdbd
{
  public int status = 0;
  int dbkey;
  int freq;
  public int cdate;
  public int mdate;

  private native void ncfmgdbd();

  /**
   * cdate and mdate are outputs, filled by the native call.
   */
  public void cfmgdbd(int _dbkey, int _freq)
  {
    dbkey = _dbkey;
    freq = _freq;
    ncfmgdbd();
  }

}
