package com.telsalio.cfm;

public class Cfmgdat
{
  public int     status = 0;
  int     dbkey;
  String  objnam;
  int     freq;
  public int     cdate;
  public int     mdate;

  private native void ncfmgdat();

  /**
   * cdate and mdate are outputs, not set here; the native call fills them.
   */
  public void cfmgdat(int _dbkey, String _objnam, int _freq)
  {
    dbkey = _dbkey;
    objnam = _objnam;
    freq = _freq;
    ncfmgdat();
  }

}
