/*
 * Sends an array of byte-encoded strings to native code, along with separate read and write
 * database keys; cfmwsts fills the fields and then calls ncfmwsts, which takes no parameters.
 */
package com.telsalio.cfm;

public class Cfmwsts {
    public int status;
    int dbkeyRead;
    int dbkeyWrite;
    public String objnam;
    int[] range;
    int[] misary;
    byte[][] straryBytes;
    
    private native void ncfmwsts() ;
    public void cfmwsts(int dbkeyRead, int dbkeyWrite, String objnam, int[] range, byte[][] straryBytes, int[] misary) {
        this.dbkeyRead = dbkeyRead;
        this.dbkeyWrite = dbkeyWrite;
        this.objnam = objnam;
        this.range = range;
        this.misary = misary;
        int nloc = range[2]-range[1]+1;
		this.straryBytes = straryBytes;
        ncfmwsts();
    }
}
