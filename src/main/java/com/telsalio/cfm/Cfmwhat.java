/*
 * Reads two lengths through Cfmdlen for the same dbkey and objnam, sizes descBytes and docBytes to
 * match, then calls the native method. The buffers must exist before ncfmwhat runs. The many
 * public int fields, desc and doc are never set in Java.
 */
package com.telsalio.cfm;

public class Cfmwhat
{
   public int status;
   int dbkey;
   // I
   public String objnam;
   // I
   public int clazz;
   public int type;
   public int freq;
   public int basis;
   public int observ;
   public int fyear;
   public int fprd;
   public int lyear;
   public int lprd;
   public int cyear;
   public int cmonth;
   public int cday;
   public int myear;
   public int mmonth;
   public int mday;
   public String desc;
   public String doc;
   int desclen;
   // These are the lengths of the byte[] descBytes, docBytes vars
   //   in this class
   int doclen;
   public byte[] descBytes;
   public byte[] docBytes;

   public void cfmwhat(int dbkey, String objnam)
   {
      Cfmdlen cfmdlen = new Cfmdlen();
      cfmdlen.cfmdlen(dbkey, objnam);
      // A nonzero Cfmdlen status is copied here, and the method returns without the native call,
      // leaving dbkey, objnam and both buffers as they were.
      if (cfmdlen.status != 0) {
	 this.status = cfmdlen.status;
	 return;
      }
      desclen = cfmdlen.deslen;
      doclen = cfmdlen.doclen;

      // A length of 0 gives an empty array; a negative length throws NegativeArraySizeException
      // before the native call.
      descBytes = new byte[cfmdlen.deslen];
      docBytes = new byte[cfmdlen.doclen];

      this.dbkey = dbkey;
      this.objnam = objnam;
      ncfmwhat();
   }

   private native void ncfmwhat();
}
