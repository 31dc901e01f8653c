/*
 * Saves dbkey and objnam, then calls the native method; length and status are never assigned in
 * Java.
 */
package com.telsalio.cfm;

public class Cfmncnt
{
   public int status;
   int dbkey;
   // I
   String objnam;
   // I
   public int length;

   public void cfmncnt(int dbkey, String objnam)
   {
      this.dbkey = dbkey;
      this.objnam = objnam;
      ncfmncnt();
   }

   private native void ncfmncnt();
}
