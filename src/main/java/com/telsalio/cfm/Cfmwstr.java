/*
 * Sends a string write to native code: cfmwstr sets the fields, including the value as raw bytes,
 * before it calls the parameterless ncfmwstr.
 */
package com.telsalio.cfm;

public class Cfmwstr {
    /**
     * Public so callers can read it after the call; no Java code here assigns it.
     */
    public int status;
    int dbkey;
    String objnam;
    int[] range;
    int ismiss;
    byte[] strvalBytes = null;

    private native void ncfmwstr() ;
    public void cfmwstr(int dbkey,
                    String objnam,
                    int[] range,
                    byte[] strvalBytes,
                    int ismiss) {
        this.dbkey = dbkey;
        this.objnam = objnam;
        this.range = range;
        this.strvalBytes = strvalBytes;
        this.ismiss = ismiss;
        ncfmwstr();
    }
}
