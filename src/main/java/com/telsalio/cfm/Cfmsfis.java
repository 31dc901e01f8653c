/*
 * Stores freq, the start and end year and period, numobs, fmonth and flabel, allocates range, then
 * calls the native method. syear, sprd, eyear, eprd and numobs are public and hold the arguments
 * unless the native side changes them.
 */
package com.telsalio.cfm;

public class Cfmsfis
{
   public int status;
   int freq;
   // I
   public int syear;
   public int sprd;
   public int eyear;
   public int eprd;
   public int[] range;
   // O
   public int numobs;
   int fmonth;
   // I
   int flabel;
   // I

   public void cfmsfis(int freq, int syear, int sprd, int eyear, int eprd, int
      numobs, int fmonth, int flabel)
   {
      this.freq = freq;
      this.syear = syear;
      this.sprd = sprd;
      this.eyear = eyear;
      this.eprd = eprd;
      // A new three-slot array replaces range on each call, so a reference a caller kept from an
      // earlier call is not the one passed.
      this.range = new int[3];
      this.numobs = numobs;
      this.fmonth = fmonth;
      this.flabel = flabel;
      ncfmsfis();
   }

   private native void ncfmsfis();
}
