package com.telsalio.cfm;

public class BooleanCfmrrng
{
  public int     status = 0;

  int     dbkey;
  public String  objnam;
  int []   range;
  public int []   valary;
  int     tmiss;
  int []  mistt;

  private native void nbooleancfmrrng();

  public void cfmrrng(int _dbkey,
                      String _objnam,
                      int []  _range,
                      int     _tmiss,
                      int [] _mistt)
  {
    dbkey = _dbkey;
    objnam = _objnam;
    range  = _range;
    // Sized from range[1] to range[2] inclusive, e.g. range[1]=3 and range[2]=7 give 5 slots.
    valary = new int[range[2]-range[1]+1];
    tmiss  = _tmiss;
    mistt  = _mistt;
    nbooleancfmrrng();
  }

}
