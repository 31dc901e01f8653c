/*
 * Hands a float-array write to native code: cfmwrng copies each argument into a field and only
 * then calls ncfmwrng, which takes no parameters.
 */
package com.telsalio.cfm;

public class Cfmwrng {
    static {
        // Loads the jchli native library once, when this class is initialized.
        System.loadLibrary("jchli");
    }
    public int status;
    int dbkey;
    public String objnam;
    int[] range;
    public float[] valary;
    int tmiss;
    float[] mistt;
    
    private native void ncfmwrng() ;
    public void cfmwrng(int dbkey, String objnam, int[] range, float[] valary, int tmiss, float[] mistt) {
        this.dbkey = dbkey;
        this.objnam = objnam;
        this.range = range;
        this.valary = valary;
        this.tmiss = tmiss;
        this.mistt = mistt;
        ncfmwrng();
    }
}
