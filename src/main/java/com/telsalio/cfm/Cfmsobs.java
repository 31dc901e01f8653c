/*
 * Saves dbkey, objnam and observ, then calls the native method; status is never assigned in Java.
 */
package com.telsalio.cfm;

public class Cfmsobs
{
   public int status;
   int dbkey;
   // I
   String objnam;
   // I
   int observ;
   // I

   public void cfmsobs(int dbkey, String objnam, int observ)
   {
      this.dbkey = dbkey;
      this.objnam = objnam;
      this.observ = observ;
      ncfmsobs();
   }

   private native void ncfmsobs();
}
