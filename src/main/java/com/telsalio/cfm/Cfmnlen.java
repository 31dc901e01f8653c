/*
 * Saves dbkey, objnam and index before the parameterless native call; the public length and status
 * fields are never written here.
 */
package com.telsalio.cfm;

public class Cfmnlen
{
   public int status;
   int dbkey;
   // I
   String objnam;
   // I
   int index;
   // I
   public int length;

   public void cfmnlen(int dbkey, String objnam, int index)
   {
      this.dbkey = dbkey;
      this.objnam = objnam;
      this.index = index;
      ncfmnlen();
   }

   private native void ncfmnlen();
}
