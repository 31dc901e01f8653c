package com.telsalio.cfm;

public class Cfminwc
{
  public int  status = 0;

  int dbkey;
  String wilnam;

  private native void ncfminwc();

  /**
   * The database key and wildcard name are stored before the native call.
   */
  public void cfminwc(int _dbkey, String _wilnam)
  {
    dbkey = _dbkey;
    wilnam = _wilnam;
    ncfminwc();
  }

}
