package com.telsalio.cfm;

public class Cfmgnam
{
  public int     status = 0;
  int     dbkey;
  String  objnam;
  public String  basnam;

  private native void ncfmgnam();

  /**
   * basnam is the output, filled by the native call rather than here.
   */
  public void cfmgnam(int _dbkey, String _objnam)
  {
    dbkey = _dbkey;
    objnam = _objnam;
    ncfmgnam();
  }

}
