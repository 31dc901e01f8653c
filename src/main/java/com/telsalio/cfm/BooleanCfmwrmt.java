package com.telsalio.cfm;

public class BooleanCfmwrmt
{
  public int    status = 0;

  int    dbkey;
  String objnam;
  int [] range;
  int [] valary;
  int    tmiss;
  int [] mistt;
  int    scalar;

  private native void ncfmwrmt();

  /**
   * The native call takes no arguments, so every input must be stored in a field before it runs.
   */
  public void cfmwrmt(int _dbkey,
                      String _objnam,
                      int [] _range,
                      int [] _valary,
                      int    _tmiss,
                      int [] _mistt,
                      int    _scalar)
  {
    dbkey  = _dbkey;
    objnam = _objnam;
    range  = _range;
    valary = _valary;
    tmiss  = _tmiss;
    mistt  = _mistt;
    scalar = _scalar;
    ncfmwrmt();
  }

}
