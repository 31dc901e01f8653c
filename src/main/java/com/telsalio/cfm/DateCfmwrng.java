/*
 * Passes an int-array write over a range to native code, storing the arguments in fields before
 * the parameterless ncfmwrng runs.
 */
package com.telsalio.cfm;

public class DateCfmwrng {
    public int status;
    int dbkey;
    String objnam;
    int[] range;
    int[] valary;
    int tmiss;
    int[] mistt;
    
    private native void ncfmwrng() ;
    public void cfmwrng(int dbkey, String objnam, int[] range, int[] valary, int tmiss, int[] mistt) {
        this.dbkey = dbkey;
        this.objnam = objnam;
        this.range = range;
        this.valary = valary;
        this.tmiss = tmiss;
        this.mistt = mistt;
        ncfmwrng();
    }
}
