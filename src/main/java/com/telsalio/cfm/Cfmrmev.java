/*
 * Saves dbkey, expr, optns, wdbkey and objnam, encodes expr to bytes with their count, then calls
 * the native method. Only expr is encoded; optns and objnam stay Strings. A null expr throws
 * NullPointerException before the native call.
 */
package com.telsalio.cfm;

public class Cfmrmev
{
   public int status;
   int dbkey;
   // I
   String expr;
   // I
   int exprLength;
   byte[] exprBytes = null;
   String optns;
   // I
   int wdbkey;
   // I
   String objnam;
   // I

   public void cfmrmev(int dbkey, String expr, String optns, int wdbkey, String
      objnam, String javaEncoding)
   {
      this.dbkey = dbkey;
      this.expr = expr;
      this.optns = optns;
      this.wdbkey = wdbkey;
      this.objnam = objnam;

      // A non-null javaEncoding picks the charset, and null uses the platform default. An
      // unsupported name becomes InternalErrorUchkException, and ncfmrmev is skipped.
      if (javaEncoding != null) {
	 try {
	    this.exprBytes = expr.getBytes(javaEncoding);
	 } catch (java.io.UnsupportedEncodingException e) {
	    Object[] args = { e.toString() };
            throw new com.telsalio.timeiq.InternalErrorUchkException(
            this, "UnexpectedException", args);
	 }	 
      }
      else {
	 this.exprBytes = expr.getBytes();
      }
      this.exprLength = exprBytes.length;
      ncfmrmev();
   }

   private native void ncfmrmev();
}
