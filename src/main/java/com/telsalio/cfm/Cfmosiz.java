/*
 * Saves dbkey and objnam and calls the native method. The seven public int fields from clazz to
 * lprd, plus status, are never set in Java.
 */
package com.telsalio.cfm;

public class Cfmosiz
{
   public int status;
   int dbkey;
   // I
   String objnam;
   // I
   public int clazz;
   public int type;
   public int freq;
   public int fyear;
   public int fprd;
   public int lyear;
   public int lprd;

   public void cfmosiz(int dbkey, String objnam)
   {
      this.dbkey = dbkey;
      this.objnam = objnam;
      ncfmosiz();
   }

   private native void ncfmosiz();
}
