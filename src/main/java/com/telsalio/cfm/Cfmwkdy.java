/*
 * Saves freq and date, then calls the native method; wkdy and status are never set in Java.
 */
package com.telsalio.cfm;

public class Cfmwkdy
{
   public int status;
   int freq;
   // I
   int date;
   // I
   public int wkdy;

   public void cfmwkdy(int freq, int date)
   {
      this.freq = freq;
      this.date = date;
      ncfmwkdy();
   }

   private native void ncfmwkdy();
}
