/*
 * Stores dbkey, objnam, objtyp, range, valary, tmiss and mistt, then calls the native method. The
 * three arrays are the caller's own, kept by reference, and Java checks and records none of their
 * lengths. jchli is loaded in a static initializer.
 */
package com.telsalio.cfm;

public class Cfmwrmt
{
   public int status;
   int dbkey;
   // I
   String objnam;
   // I
   int objtyp;
   // I
   int[] range;
   // I
   float[] valary;
   // I
   int tmiss;
   // I
   float[] mistt;
   // I

   public void cfmwrmt(int dbkey, String objnam, int objtyp, int[] range, float[] valary, int tmiss, float[] mistt)
   {
      this.dbkey = dbkey;
      this.objnam = objnam;
      this.objtyp = objtyp;
      this.range = range;
      this.valary = valary;
      this.tmiss = tmiss;
      this.mistt = mistt;
      ncfmwrmt();
   }

   private native void ncfmwrmt();

   /**
    * Cfmspos loads the same library, and a repeat System.loadLibrary call for a library already
    * loaded by the same class loader is ignored.
    */
   static
   {
      java.lang.System.loadLibrary("jchli");
   }
}
