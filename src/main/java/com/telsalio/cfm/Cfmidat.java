package com.telsalio.cfm;

public class Cfmidat
{
  public int    status = 0;

  int     freq;
  public int     date;
  String  datstr;
  String  image;
  int     fmonth;
  int     label;
  int     centry;

  private native void ncfmidat();

  /**
   * date is the only output; every other field is input and must be set before the native call.
   */
  public void cfmidat(int _freq,
                        String _datstr,
                        String _image,
                        int _fmonth,
                        int _label,
                        int _centry)
 {
    freq   = _freq;
    datstr =  _datstr;
    image  = _image;
    fmonth = _fmonth;
    label  = _label;
    centry = _centry;
    ncfmidat();
  }

}
