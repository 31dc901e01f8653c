/*
 * Stores freq, the start and end year and period, and numobs, allocates range, then calls the
 * native method. The public inputs keep the argument values unless the native side changes them.
 */
package com.telsalio.cfm;

public class Cfmsrng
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

   public void cfmsrng(int freq, int syear, int sprd, int eyear, int eprd, int
      numobs)
   {
      this.freq = freq;
      this.syear = syear;
      this.sprd = sprd;
      this.eyear = eyear;
      this.eprd = eprd;
      // range gets a new int[3] on every call, replacing any array a caller read before.
      this.range = new int[3];
      this.numobs = numobs;
      ncfmsrng();
   }

   private native void ncfmsrng();
}
