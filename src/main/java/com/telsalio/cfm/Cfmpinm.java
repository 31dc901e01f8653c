/*
 * Saves freq, year and month, then calls the native method; count and status are public and never
 * assigned here.
 */
package com.telsalio.cfm;

public class Cfmpinm
{
   public int status;
   int freq;
   // I
   int year;
   // I
   int month;
   // I
   public int count;

   public void cfmpinm(int freq, int year, int month)
   {
      this.freq = freq;
      this.year = year;
      this.month = month;
      ncfmpinm();
   }

   private native void ncfmpinm();
}
