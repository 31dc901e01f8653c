/*
 * Passes one string value at an index to native code by setting the fields before it calls the
 * parameterless ncfmwtnl.
 */
package com.telsalio.cfm;

public class Cfmwtnl {
    public int status;
    int dbkey;
    String objnam;
    int index;
    String strval;

    private native void ncfmwtnl() ;
    public void cfmwtnl(int dbkey, String objnam, int index, String strval) {
        this.dbkey = dbkey;
        this.objnam = objnam;
        this.index =index;
        this.strval = strval;
        ncfmwtnl();
    }
}
