/*
 * Only wraps the native call; status, ver and jver are never assigned in Java.
 */
package com.telsalio.cfm;

public class Cfmver
{
   public int status;
   public float ver;
   // O
   public String jver;
   // O

   public void cfmver()
   {
      ncfmver();
   }

   private native void ncfmver();
}
