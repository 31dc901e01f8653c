/*
 * Saves dbkey, objnam and the bytes, records their count in blen, then calls the native method. A
 * null docBytes throws NullPointerException before the call.
 */
package com.telsalio.cfm;

public class Cfmsdoc
{
   public int status;
   int dbkey;
   // I
   String objnam;
   // I
   byte[] docBytes;
   // I
   int blen;
   // I

   public void cfmsdoc(int dbkey, String objnam, byte[] docBytes)
   {
      this.dbkey = dbkey;
      this.objnam = objnam;
      this.docBytes = docBytes;
      this.blen = docBytes.length;
      ncfmsdoc();
   }

   private native void ncfmsdoc();
}
