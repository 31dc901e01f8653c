/*
 * Stores dopost and calls the native method, loading jchli first through a static initializer.
 */
package com.telsalio.cfm;

public class Cfmspos
{
   public int status;
   int dopost;
   // I

   public void cfmspos(int dopost)
   {
      this.dopost = dopost;
      ncfmspos();
   }

   private native void ncfmspos();

   /**
    * Runs once when Cfmspos is first initialized, before ncfmspos can be invoked; it throws
    * UnsatisfiedLinkError if the library is not found.
    */
   static
   {
      java.lang.System.loadLibrary("jchli");
   }
}
