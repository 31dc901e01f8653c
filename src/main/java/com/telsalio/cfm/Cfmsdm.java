/*
 * Saves three int arguments before the parameterless native call; dmistt and status are public and
 * never set in Java.
 */
package com.telsalio.cfm;

public class Cfmsdm
{
   public int status;
   int nctran;
   // I
   int ndtran;
   // I
   int natran;
   // I
   public int dmistt;

   public void cfmsdm(int nctran, int ndtran, int natran)
   {
      this.nctran = nctran;
      this.ndtran = ndtran;
      this.natran = natran;
      ncfmsdm();
   }

   private native void ncfmsdm();
}
