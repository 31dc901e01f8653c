/*
 * Saves dbkey, objnam and the assoc bytes, then calls the native method. assoc is kept by
 * reference, and no length is recorded.
 */
package com.telsalio.cfm;

public class Cfmsaso
{
   public int status;
   int dbkey;
   // I
   String objnam;
   // I
   byte[] assoc;
   // I

   public void cfmsaso(int dbkey, String objnam, byte[] assoc)
   {
      this.dbkey = dbkey;
      this.objnam = objnam;
      this.assoc = assoc;
      ncfmsaso();
   }

   private native void ncfmsaso();
}
