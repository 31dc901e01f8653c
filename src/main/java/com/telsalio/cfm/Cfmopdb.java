/*
 * Saves dbname and mode before the parameterless native call; dbkey and status are public and
 * never assigned in Java.
 */
package com.telsalio.cfm;

public class Cfmopdb
{
   public int status;
   public int dbkey;
   // O
   String dbname;
   // I
   int mode;
   // I

   public void cfmopdb(String dbname, int mode)
   {
      this.dbname = dbname;
      this.mode = mode;
      ncfmopdb();
   }

   private native void ncfmopdb();
}
