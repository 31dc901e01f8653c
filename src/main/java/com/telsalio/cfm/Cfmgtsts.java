package com.telsalio.cfm;

public class Cfmgtsts
{
  public int    status = 0;

  int    dbkey;
  public String objnam;
  int [] range;
  public String [] strary;
  public byte [][] straryBytes = null;
  public int [] misary;
  int [] inlen;
  public int [] outlen;

  private native void ncfmgtsts();

  public void cfmgtsts(int _dbkey, String _objnam, int [] _range, int [] _inlen)
  {
    int
      j;
    int
      howbig;

    dbkey  = _dbkey;
    objnam = _objnam;
    range  = _range;
    inlen  = _inlen;
    // Inclusive range size, e.g. range[1]=1 and range[2]=4 give 4 slots.
    howbig = range[2]-range[1]+1;
    misary = new int[howbig];
    outlen = new int[howbig];

    straryBytes = new byte[howbig][];
    for (j = 0; j < howbig; j++)
      straryBytes[j] = new byte[_inlen[j]+1];

    // Status 18: buffers too small, reallocate with the reported lengths and retry
    while(true) {
      ncfmgtsts();
      if (status != 18) break;
      for (j = 0; j < howbig; j++) {
        // This overwrites the caller's _inlen array with the reported lengths.
        _inlen[j] = outlen[j];
        straryBytes[j] = new byte[_inlen[j]+1];
      }
    }
  }

}
