/*
 * Stores dbkey, then calls the native method; status is never assigned in Java.
 */
package com.telsalio.cfm;

public class Cfmpodb
{
   public int status;
   int dbkey;
   // I

   public void cfmpodb(int dbkey)
   {
      this.dbkey = dbkey;
      ncfmpodb();
   }

   private native void ncfmpodb();
}
