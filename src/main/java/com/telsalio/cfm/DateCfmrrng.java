/*
 * Prepares an int read from native code: cfmrrng stores the inputs and a fresh valary, then calls
 * ndatecfmrrng with no arguments.
 */
package com.telsalio.cfm;

public class DateCfmrrng {
    public int status;
    int dbkey;
    public String objnam;
    int[] range;
    int tmiss;
    public int[] valary;
    int[] mistt;
     
    private native void ndatecfmrrng();
    public void cfmrrng(int dbkey,
                    String objnam,
                    int[] range,
                    int tmiss,
                    int[] mistt) {
        this.dbkey = dbkey;
        this.objnam = objnam;
        this.range = range;
        // One slot for each position from range[1] to range[2], so range {r0, 5, 9} gives 5 slots.
        this.valary = new int[range[2]-range[1]+1];
        this.tmiss = tmiss;
        this.mistt = mistt;
        ndatecfmrrng();
    }
}
