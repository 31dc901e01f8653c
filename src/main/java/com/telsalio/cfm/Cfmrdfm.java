/*
 * Saves dbkey, objnam and ilen, then calls the native method. The public source, olen and status
 * fields are never set in Java. objnam is also public and keeps the value passed in.
 */
package com.telsalio.cfm;

public class Cfmrdfm
{
   public int status;
   int dbkey;
   // I
   public String objnam;
   // I
   public String source;
   // O
   int ilen;
   // I
   public int olen;
   // O

   public void cfmrdfm(int dbkey, String objnam, int ilen)
   {
      this.dbkey = dbkey;
      this.objnam = objnam;
      this.ilen = ilen;
      ncfmrdfm();
   }

   private native void ncfmrdfm();
}
