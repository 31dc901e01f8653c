/*
 * Stores dbkey, then calls the native method; status is never assigned in Java.
 */
package com.telsalio.cfm;

public class Cfmrsdb
{
   public int status;
   int dbkey;
   // I

   public void cfmrsdb(int dbkey)
   {
      this.dbkey = dbkey;
      ncfmrsdb();
   }

   private native void ncfmrsdb();
}
