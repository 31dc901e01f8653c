package com.telsalio.cfm;

public class Cfmfdiv
{
  public int  status = 0;

  int freq1;
  int freq2;
  public int flag;

  private native void ncfmfdiv();

  /**
   * flag is an output left for the native call; it is not set here.
   */
  public void cfmfdiv(int _freq1, int _freq2)
  {
    freq1 = _freq1;
    freq2 = _freq2;
    ncfmfdiv();
  }

}
