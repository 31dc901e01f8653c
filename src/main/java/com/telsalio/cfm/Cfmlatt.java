/*
 * Records dbkey, objnam, atttyp and attnam in fields, then makes the native call. All four must be
 * set first because ncfmlatt takes no arguments. status and attlen are never written in Java.
 */
package com.telsalio.cfm;

public class Cfmlatt
{
   public int status;
   int dbkey;
   // I
   String objnam;
   // I
   int atttyp;
   // I
   String attnam;
   // I
   public int attlen;

   public void cfmlatt(int dbkey, String objnam, int atttyp, String attnam)
   {
      this.dbkey = dbkey;
      this.objnam = objnam;
      this.atttyp = atttyp;
      this.attnam = attnam;
      ncfmlatt();
   }

   private native void ncfmlatt();
}
