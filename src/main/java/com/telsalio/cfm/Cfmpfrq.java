/*
 * Saves base, nunits, year and month before calling the parameterless native method; the public
 * freq and status fields are never set in Java.
 */
package com.telsalio.cfm;

public class Cfmpfrq
{
   public int status;
   public int freq;
   // O
   int base;
   // I
   int nunits;
   // I
   int year;
   // I
   int month;
   // I

   public void cfmpfrq(int base, int nunits, int year, int month)
   {
      this.base = base;
      this.nunits = nunits;
      this.year = year;
      this.month = month;
      ncfmpfrq();
   }

   private native void ncfmpfrq();
}
