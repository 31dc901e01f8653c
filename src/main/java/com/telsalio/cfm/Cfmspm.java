/*
 * Stores three doubles, then calls the native method. pmistt is a single double rather than an
 * array as in Cfmsnm, and Java never sets it.
 */
package com.telsalio.cfm;

public class Cfmspm
{
   public int status;
   double nctran;
   // I
   double ndtran;
   // I
   double natran;
   // I
   public double pmistt;
   // O

   public void cfmspm(double nctran, double ndtran, double natran)
   {
      this.nctran = nctran;
      this.ndtran = ndtran;
      this.natran = natran;
      ncfmspm();
   }

   private native void ncfmspm();
}
