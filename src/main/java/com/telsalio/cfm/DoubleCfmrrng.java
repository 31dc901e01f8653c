/*
 * Prepares a double read from native code: cfmrrng stores the inputs and a fresh valary, then
 * calls ndoublecfmrrng with no arguments.
 */
package com.telsalio.cfm;

public class DoubleCfmrrng {
    public int status;
    int dbkey;
    public String objnam;
    int[] range;
    int tmiss;
    public double[] valary;
    double[] mistt;
     
    private native void ndoublecfmrrng();
    public void cfmrrng(int dbkey,
                    String objnam,
                    int[] range,
                    int tmiss,
                    double[] mistt) {
        this.dbkey = dbkey;
        this.objnam = objnam;
        this.range = range;
        // Needs range[2] >= range[1]-1, or else the size is negative and this line throws.
        this.valary = new double[range[2]-range[1]+1];
        this.tmiss = tmiss;
        this.mistt = mistt;
        ndoublecfmrrng();
    }
}
