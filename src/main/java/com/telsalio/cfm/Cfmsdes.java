/*
 * Saves dbkey, objnam and the bytes, records their count in blen, then calls the native method. A
 * null descBytes throws NullPointerException before the call.
 */
package com.telsalio.cfm;

public class Cfmsdes
{
   public int status;
   int dbkey;
   // I
   String objnam;
   // I
   byte[] descBytes;
   // I
   int blen;
   // I

   public void cfmsdes(int dbkey, String objnam, byte[] descBytes)
   {
      this.dbkey = dbkey;
      this.objnam = objnam;
      this.descBytes = descBytes;
      this.blen = descBytes.length;
      ncfmsdes();
   }

   private native void ncfmsdes();
}
