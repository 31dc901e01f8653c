package com.telsalio.cfm;

public class Cfmgtatt
{
  public int status = 0;

  int    dbkey;
  String objnam;
  public int    atttyp;
  String attnam;
  public float  floatval;
  public double doubleval;
  public int    intval;
  String strval;
  public byte [] strvalBytes = null;
  int inlen;
  public int outlen;

  private native void ncfmgtatt();

  public void cfmgtatt(int _dbkey, String _objnam,
                       int _atttyp, String _attnam)
  {
    dbkey  = _dbkey;
    objnam = _objnam;
    atttyp = _atttyp;
    attnam = _attnam;
    // Only types 2 and 4 get a strvalBytes buffer; it starts at the length reported by Cfmlatt and
    // is reallocated whenever outlen exceeds it.
    if (atttyp == 4 || atttyp == 2) {
      Cfmlatt latt = new Cfmlatt();
      latt.cfmlatt(dbkey, objnam, atttyp, attnam);
      if (latt.status != 0) {
        status = latt.status;
        return;
      }
      inlen = latt.attlen;
      while(true) {
        strvalBytes = new byte[inlen];
        ncfmgtatt();
        if (outlen <= inlen) break;
        inlen = outlen;
      }
    }
    else
      ncfmgtatt();
  }

}
