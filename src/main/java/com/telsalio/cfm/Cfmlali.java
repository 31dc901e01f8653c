/*
 * Saves dbkey and objnam before calling the native method, which takes no arguments; status and
 * alilen are never assigned by this Java code.
 */
package com.telsalio.cfm;

public class Cfmlali
{
   public int status;
   int dbkey;
   // I
   String objnam;
   // I
   public int alilen;

   public void cfmlali(int dbkey, String objnam)
   {
      this.dbkey = dbkey;
      this.objnam = objnam;
      ncfmlali();
   }

   private native void ncfmlali();
}
