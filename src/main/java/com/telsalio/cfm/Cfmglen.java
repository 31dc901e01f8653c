package com.telsalio.cfm;

public class Cfmglen
{
  public int status = 0;
  int dbkey;
  public int deslen;
  public int doclen;

  private native void ncfmglen();

  /**
   * Cfmgdba uses deslen and doclen from this call to size its byte arrays.
   */
  public void cfmglen(int _dbkey)
  {
    dbkey = _dbkey;
    ncfmglen();
  }

}
