package com.telsalio.cfm;

public class Cfmgsln
{
  public int    status = 0;

  int    dbkey;
  String objnam;
  public int    length;

  private native void ncfmgsln();

  /**
   * length is an output field; the native call fills it.
   */
  public void cfmgsln(int _dbkey, String _objnam)
  {
    dbkey = _dbkey;
    objnam = _objnam;
    ncfmgsln();
  }

}
