/*
 * Saves dbkey, objnam, wntobs, tmiss and mistt, then calls the native method. mistt is held by
 * reference to the caller's array. syear, sprd, gotobs and valary are public and never assigned in
 * Java. Unlike Cfmlsts, no output array is allocated before the call.
 */
package com.telsalio.cfm;

public class Cfmrdfa
{
   public int status;
   int dbkey;
   // I
   String objnam;
   // I
   int wntobs;
   // I
   public int syear;
   public int sprd;
   public int gotobs;
   public float[] valary;
   int tmiss;
   // I
   float[] mistt;
   // I

   public void cfmrdfa(int dbkey, String objnam, int wntobs, int tmiss,
      float[] mistt)
   {
      this.dbkey = dbkey;
      this.objnam = objnam;
      this.wntobs = wntobs;
      this.tmiss = tmiss;
      this.mistt = mistt;
      ncfmrdfa();
   }

   private native void ncfmrdfa();
}
