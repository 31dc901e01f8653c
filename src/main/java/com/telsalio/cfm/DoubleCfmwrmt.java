/*
 * Passes a double-array write with a scalar argument to native code; cfmwrmt sets every field
 * before ncfmwrmt, which takes no parameters.
 */
package com.telsalio.cfm;

public class DoubleCfmwrmt {
    public int status;
    int dbkey;
    String objnam;
    int[] range;
    /**
     * Held by reference and not copied, so the native call sees the caller's own array.
     */
    double[] valary;
    int tmiss;
    double[] mistt;
    int scalar;
    
    private native void ncfmwrmt() ;
    public void cfmwrmt(int dbkey, String objnam,
                    int[] range,
                    double[] valary,
                    int tmiss,
                    double[] mistt,
                    int scalar) {
        this.dbkey = dbkey;
        this.objnam = objnam;
        this.range = range;
        this.valary = valary;
        this.tmiss = tmiss;
        this.mistt = mistt;
        this.scalar = scalar;
        ncfmwrmt();
    }
}
