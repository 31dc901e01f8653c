/*
 * Passes an int-array write with objtyp and scalar arguments to native code; cfmwrmt sets every
 * field first because ncfmwrmt takes no parameters.
 */
package com.telsalio.cfm;

public class DateCfmwrmt {
    /**
     * Public so callers can read it after the call; the Java code here never assigns it.
     */
    public int status;
    int dbkey;
    String objnam;
    int objtyp;
    int[] range;
    int[] valary;
    int tmiss;
    int[] mistt;
    int scalar;
    
    private native void ncfmwrmt() ;
    public void cfmwrmt(int dbkey, String objnam,
                    int objtyp,
                    int[] range,
                    int[] valary,
                    int tmiss,
                    int[] mistt,
                    int scalar) {
        this.dbkey = dbkey;
        this.objnam = objnam;
        this.objtyp = objtyp;
        this.range = range;
        this.valary = valary;
        this.tmiss = tmiss;
        this.mistt = mistt;
        this.scalar = scalar;
        ncfmwrmt();
    }
}
