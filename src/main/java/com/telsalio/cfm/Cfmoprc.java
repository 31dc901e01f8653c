/*
 * Stores connkey and calls the native method; dbkey and status are public and never assigned by
 * Java.
 */
package com.telsalio.cfm;

public class Cfmoprc
{
   public int status;
   public int dbkey;
   // O
   int connkey;
   // I
   
   public void cfmoprc(int connkey)
   {
      this.connkey = connkey;
      ncfmoprc();
   }
   
   private native void ncfmoprc();
}
