/*
 * Saves freq and year, then calls the native method; count and status are never set in Java.
 */
package com.telsalio.cfm;

public class Cfmpiny
{
   public int status;
   int freq;
   // I
   int year;
   // I
   public int count;

   public void cfmpiny(int freq, int year)
   {
      this.freq = freq;
      this.year = year;
      ncfmpiny();
   }

   private native void ncfmpiny();
}
