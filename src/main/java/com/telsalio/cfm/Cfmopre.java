/*
 * Stores svname and calls the native method; dbkey and status are public and never assigned by
 * Java.
 */
package com.telsalio.cfm;

public class Cfmopre
{
   public int status;

   public int dbkey;

   // O

   String svname;

   // I

   public void cfmopre(String svname)
   {
      this.svname = svname;
      ncfmopre();
   }

   private native void ncfmopre();
}
