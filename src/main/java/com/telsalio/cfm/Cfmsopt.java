/*
 * Saves optnam and optval before the parameterless native call; status is never set in Java.
 */
package com.telsalio.cfm;

public class Cfmsopt
{
   public int status;
   String optnam;
   // I
   String optval;
   // I

   public void cfmsopt(String optnam, String optval)
   {
      this.optnam = optnam;
      this.optval = optval;
      ncfmsopt();
   }

   private native void ncfmsopt();
}
