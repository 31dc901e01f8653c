/*
 * Takes only dbkey as input; objnam, clazz, type and freq are public and, like status, are never
 * assigned in Java.
 */
package com.telsalio.cfm;

public class Cfmnxwc
{
   public int status;
   int dbkey;
   // I
   public String objnam;
   // O
   public int clazz;
   public int type;
   public int freq;

   public void cfmnxwc(int dbkey)
   {
      this.dbkey = dbkey;
      ncfmnxwc();
   }

   private native void ncfmnxwc();
}
