/*
 * Stores dbkey, objnam, atttyp and attnam, together with a float, a double, an int and optional
 * bytes, then calls the native method. All three numeric values are stored whatever atttyp is.
 * status is never set in Java.
 */
package com.telsalio.cfm;

public class Cfmsatt
{
   public int status;
   int dbkey;
   // I
   String objnam;
   // I
   int atttyp;
   // I
   String attnam;
   // I
   float floatval;
   // I
   double doubleval;
   // I
   int intval;
   // I
   String strval;
   // I
   byte[] strvalBytes;   // is null for non-byte
   // I
   int blen;
   // I

   public void cfmsatt(int dbkey, String objnam, int atttyp, String attnam,
      float floatval, double doubleval, int intval, byte[] strvalBytes)
   {
      this.dbkey = dbkey;
      this.objnam = objnam;
      this.atttyp = atttyp;
      this.attnam = attnam;
      this.floatval = floatval;
      this.doubleval = doubleval;
      this.intval = intval;
      this.strvalBytes = strvalBytes;
      // blen is assigned only when bytes are given; for a null argument on a fresh instance it
      // keeps its default of 0.
      if (strvalBytes != null) blen = strvalBytes.length;


      ncfmsatt();
   }

   private native void ncfmsatt();
}
