package com.telsalio.cfm;

public class Cfmcldb
{
  public int  status = 0;

  int dbkey;

  private native void ncfmcldb();

  /**
   * The database key is stored in a field before the native call runs.
   */
  public void cfmcldb(int _dbkey)
  {
    dbkey = _dbkey;
    ncfmcldb();
  }

}
