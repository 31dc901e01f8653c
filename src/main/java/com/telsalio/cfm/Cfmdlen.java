package com.telsalio.cfm;

public class Cfmdlen
{
  public int     status = 0;

  int     dbkey;
  String  objnam;
  public int     deslen;
  public int     doclen;

  private native void ncfmdlen();

  /**
   * deslen and doclen are output fields, left for the native call to fill.
   */
  public void cfmdlen(int _dbkey, String _objnam)
  {
    dbkey = _dbkey;
    objnam = _objnam;
    ncfmdlen();
  }

}
