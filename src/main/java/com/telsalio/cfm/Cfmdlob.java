package com.telsalio.cfm;

public class Cfmdlob
{
  public int    status = 0;

  int    dbkey;
  String objnam;

  private native void ncfmdlob();

  /**
   * The database key and object name are stored before the argument-less native call.
   */
  public void cfmdlob(int _dbkey, String _objnam)
  {
    dbkey = _dbkey;
    objnam = _objnam;
    ncfmdlob();
  }

}
