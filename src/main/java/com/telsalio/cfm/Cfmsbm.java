/*
 * Saves three int arguments before the parameterless native call; bmistt and status are public and
 * never set in Java.
 */
package com.telsalio.cfm;

public class Cfmsbm
{
   public int status;
   int nctran;
   // I
   int ndtran;
   // I
   int natran;
   // I
   public int bmistt;

   public void cfmsbm(int nctran, int ndtran, int natran)
   {
      this.nctran = nctran;
      this.ndtran = ndtran;
      this.natran = natran;
      ncfmsbm();
   }

   private native void ncfmsbm();
}
