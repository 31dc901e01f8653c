/*
 * Only wraps the native call; status and len are never assigned in Java.
 */
package com.telsalio.cfm;

public class Cfmlerr
{
   public int status;
   // O
   public int len;

   public void cfmlerr()
   {
      ncfmlerr();
   }

   private native void ncfmlerr();
}
