/*
 * Saves the String in value, then makes the parameterless native call; status and ismiss are never
 * set in Java.
 */
package com.telsalio.cfm;

public class Cfmissm
{
   public int status;
   String value;
   // I
   public int ismiss;

   public void cfmissm(String value)
   {
      this.value = value;
      ncfmissm();
   }

   private native void ncfmissm();
}
