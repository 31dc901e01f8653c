/*
 * Only wraps the native call; dbkey and status are never set in Java.
 */
package com.telsalio.cfm;

public class Cfmopwk
{
   public int status;
   public int dbkey;
   // O
   
   public void cfmopwk()
   {
      ncfmopwk();
   }
   
   private native void ncfmopwk();
}
