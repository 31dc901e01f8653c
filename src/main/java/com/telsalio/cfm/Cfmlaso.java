/*
 * Saves dbkey and objnam before calling the native method, which takes no arguments; status and
 * asolen are never assigned by this Java code.
 */
package com.telsalio.cfm;

public class Cfmlaso
{
   public int status;
   int dbkey;
   // I
   String objnam;
   // I
   public int asolen;

   public void cfmlaso(int dbkey, String objnam)
   {
      this.dbkey = dbkey;
      this.objnam = objnam;
      ncfmlaso();
   }

   private native void ncfmlaso();
}
