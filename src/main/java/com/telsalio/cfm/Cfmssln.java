/*
 * Saves dbkey, objnam and length, then calls the native method; status is never assigned in Java.
 */
package com.telsalio.cfm;

public class Cfmssln
{
   public int status;
   int dbkey;
   // I
   String objnam;
   // I
   int length;
   // I

   public void cfmssln(int dbkey, String objnam, int length)
   {
      this.dbkey = dbkey;
      this.objnam = objnam;
      this.length = length;
      ncfmssln();
   }

   private native void ncfmssln();
}
