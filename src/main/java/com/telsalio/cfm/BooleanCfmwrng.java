package com.telsalio.cfm;

public class BooleanCfmwrng
{
  public int    status = 0;
  int    dbkey;
  String objnam;
  int [] range;
  int [] valary;
  int    tmiss;
  int [] mistt;

  private native void ncfmwrng();

  /**
   * Fields are set before the native call because it takes no arguments; callers check status
   * afterwards.
   */
  public void cfmwrng(int _dbkey,
                      String _objnam,
                      int [] _range,
                      int [] _valary,
                      int _tmiss,
                      int [] _mistt)
  {
    dbkey  = _dbkey;
    objnam = _objnam;
    range  = _range;
    valary = _valary;
    tmiss  = _tmiss;
    mistt  = _mistt;
    ncfmwrng();
  }

}
