/*
 * Saves dbkey, srcnam and tarnam, then calls the native method; status is never assigned in Java.
 */
package com.telsalio.cfm;

public class Cfmrnob
{
   public int status;
   int dbkey;
   // I
   String srcnam;
   // I
   String tarnam;
   // I

   public void cfmrnob(int dbkey, String srcnam, String tarnam)
   {
      this.dbkey = dbkey;
      this.srcnam = srcnam;
      this.tarnam = tarnam;
      ncfmrnob();
   }

   private native void ncfmrnob();
}
