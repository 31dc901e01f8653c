/*
 * Saves dbname, mode and connkey, then calls the native method. connkey has the same int type and
 * name as the public connkey in Cfmopcn. dbkey and status are never set in Java.
 */
package com.telsalio.cfm;

public class Cfmopdc
{
   public int status;
   public int dbkey;
   // O
   String dbname;
   // I
   int mode;
   // I
   int connkey;
   // I
   
   public void cfmopdc(String dbname, int mode, int connkey)
   {
      this.dbname = dbname;
      this.mode = mode;
      this.connkey = connkey;
      ncfmopdc();
   }
   
   private native void ncfmopdc();
}
