/*
 * Saves dbkey, objnam and aliass before the parameterless native call; status is never set in
 * Java.
 */
package com.telsalio.cfm;

public class Cfmsali
{
   public int status;
   int dbkey;
   // I
   String objnam;
   // I
   String aliass;
   // I

   public void cfmsali(int dbkey, String objnam, String aliass)
   {
      this.dbkey = dbkey;
      this.objnam = objnam;
      this.aliass = aliass;
      ncfmsali();
   }

   private native void ncfmsali();
}
