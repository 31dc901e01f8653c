package com.telsalio.cfm;

public class Cfmgdba
{
  public int  status = 0;

  int dbkey;
  public int cyear;
  public int cmonth;
  public int cday;
  public int myear;
  public int mmonth;
  public int mday;
  int descLength;
  int docLength;
  public byte [] descBytes;
  public byte [] docBytes;

  private native void ncfmgdba();

  public void cfmgdba(int _dbkey)
  {
    dbkey = _dbkey;
    // Lengths come first so the native call receives arrays sized to fit; a failed length call's
    // status is returned unchanged.
    Cfmglen gen = new Cfmglen();
    gen.cfmglen(dbkey);
    if (gen.status != 0) {
      status = gen.status;
      return;
    }
    descLength = gen.deslen;
    docLength = gen.doclen;

    descBytes = new byte[descLength];
    docBytes = new byte[docLength];
    ncfmgdba();
  }

}
