/*
 * Saves freq and calls the native method; date and status are never set in Java.
 */
package com.telsalio.cfm;

public class Cfmtody
{
   public int status;
   int freq;
   // I
   public int date;

   public void cfmtody(int freq)
   {
      this.freq = freq;
      ncfmtody();
   }

   private native void ncfmtody();
}
