/*
 * Only wraps the native call; status is never assigned in Java.
 */
package com.telsalio.cfm;

public class Cfmrini
{
   public int status;

   public void cfmrini()
   {
      ncfmrini();
   }

   private native void ncfmrini();
}
