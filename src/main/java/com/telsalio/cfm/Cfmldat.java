/*
 * Copies freq, datstr, fmonth, flabel and centry into fields, then calls the native method. The
 * fields are the only route to ncfmldat, since it has no parameters. The public date and status
 * fields are never set in Java.
 */
package com.telsalio.cfm;

public class Cfmldat
{
   public int status;
   int freq;
   // I
   public int date;
   String datstr;
   // I
   int fmonth;
   // I
   int flabel;
   // I
   int centry;
   // I

   public void cfmldat(int freq, String datstr, int fmonth, int flabel,
      int centry)
   {
      this.freq = freq;
      this.datstr = datstr;
      this.fmonth = fmonth;
      this.flabel = flabel;
      this.centry = centry;
      ncfmldat();
   }

   private native void ncfmldat();
}
