/*
 * Stores dbkey, then calls the native method; status is never assigned in Java.
 */
package com.telsalio.cfm;

public class Cfmpack
{
   public int status;
   int dbkey;
   // I

   public void cfmpack(int dbkey)
   {
      this.dbkey = dbkey;
      ncfmpack();
   }

   private native void ncfmpack();
}
