/*
 * Only wraps the native call; status and cnd are never assigned in Java.
 */
package com.telsalio.cfm;

public class Cfmsinp
{
   public int status;
   // O
   public String cnd;
   // O

   public void cfmsinp()
   {
      ncfmsinp();
   }

   private native void ncfmsinp();
}
