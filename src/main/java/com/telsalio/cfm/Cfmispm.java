/*
 * Saves value and makes the argument-less native call; no Java code here assigns status or ismiss.
 */
package com.telsalio.cfm;

public class Cfmispm
{
   public int status;
   double value;
   // I
   public int ismiss;

   public void cfmispm(double value)
   {
      this.value = value;
      ncfmispm();
   }

   private native void ncfmispm();
}
