/*
 * Saves freq, hour, minute, second and ddate, then calls the native method. All five are set first
 * because ncfmtdat takes no arguments. date and status are public and never assigned in Java.
 */
package com.telsalio.cfm;

public class Cfmtdat
{
   public int status;
   int freq;
   // I
   public int date;
   int hour;
   // I
   int minute;
   // I
   int second;
   // I
   int ddate;
   // I

   public void cfmtdat(int freq, int hour, int minute, int second, int ddate)
   {
      this.freq = freq;
      this.hour = hour;
      this.minute = minute;
      this.second = second;
      this.ddate = ddate;
      ncfmtdat();
   }

   private native void ncfmtdat();
}
