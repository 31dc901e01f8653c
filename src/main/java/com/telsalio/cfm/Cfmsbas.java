/*
 * Saves dbkey, objnam and basis, then calls the native method; status is never assigned in Java.
 */
package com.telsalio.cfm;

public class Cfmsbas
{
   public int status;
   int dbkey;
   // I
   String objnam;
   // I
   int basis;
   // I

   public void cfmsbas(int dbkey, String objnam, int basis)
   {
      this.dbkey = dbkey;
      this.objnam = objnam;
      this.basis = basis;
      ncfmsbas();
   }

   private native void ncfmsbas();
}
