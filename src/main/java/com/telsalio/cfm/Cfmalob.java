package com.telsalio.cfm;

public class Cfmalob
{
  public int status = 0;

  int    dbkey;
  String objnam;
  int    clazz;
  int    freq;
  int    type;
  int    basis;
  int    observ;
  int    numobs;
  int    numchr;
  float  growth;

  private native void ncfmalob();

  /**
   * Every attribute of the new object is copied into a field first, since the native call takes no
   * arguments.
   */
  public void cfmalob(int _dbkey,
                      String _objnam,
                      int _clazz,
                      int _freq,
                      int _type,
                      int _basis,
                      int _observ,
                      int _numobs,
                      int _numchr,
                      float _growth)
  {
    dbkey  = _dbkey;
    objnam = _objnam;
    clazz  = _clazz;
    freq   = _freq;
    type   = _type;
    basis  = _basis;
    observ = _observ;
    numobs = _numobs;
    numchr = _numchr;
    growth = _growth;
    ncfmalob();
  }

}
