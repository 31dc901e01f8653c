/*
 * Stores three doubles, gives nmistt a fresh float[3], then calls the native method. The array is
 * replaced on every call, so earlier references are not reused.
 */
package com.telsalio.cfm;

public class Cfmsnm
{
   public int status;
   double nctran;
   // I
   double ndtran;
   // I
   double natran;
   // I
   public float[] nmistt;

   public void cfmsnm(double nctran, double ndtran, double natran)
   {
      this.nctran = nctran;
      this.ndtran = ndtran;
      this.natran  = natran;
      nmistt = new float[3];
      ncfmsnm();
   }

   private native void ncfmsnm();
}
