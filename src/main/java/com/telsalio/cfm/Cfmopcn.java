/*
 * Encodes the four connection strings to byte arrays with their byte counts, then calls the native
 * method; connkey and status are never set in Java. service and hostname always use the platform
 * default charset. username and password use javaEncoding when it is non-null and the default
 * otherwise. A null service, hostname, username or password throws NullPointerException before the
 * native call.
 */
package com.telsalio.cfm;

public class Cfmopcn
{
   public int status;
   public int connkey;
   String service;
   String hostname;
   String username;
   String password;
   byte[] serviceBytes;
   int serviceLength;
   byte[] hostnameBytes;
   int hostnameLength;
   byte[] usernameBytes;
   int usernameLength;
   byte[] passwordBytes;
   int passwordLength;

   public void cfmopcn(String service, String hostname, String username, String
      password, String javaEncoding)
   {
      this.service = service;
      this.hostname = hostname;
      this.username = username;
      this.password = password;
      this.serviceBytes = service.getBytes();
      this.serviceLength = serviceBytes.length;
      this.hostnameBytes = hostname.getBytes();
      this.hostnameLength = hostnameBytes.length;
      // username or password may contain non-ascii characters
      if (javaEncoding != null) {
	 try {
	    this.usernameBytes = username.getBytes(javaEncoding);
	 } catch (java.io.UnsupportedEncodingException e) {
	    // An encoding name the JVM does not support becomes InternalErrorUchkException carrying
	    // the original exception text, and ncfmopcn is then never reached.
	    Object[] args = { e.toString() };
            throw new com.telsalio.timeiq.InternalErrorUchkException(
            this, "UnexpectedException", args);
	 }	 
      }
      else {
	 this.usernameBytes = username.getBytes();
      }
      this.usernameLength = usernameBytes.length;

      if (javaEncoding != null) {
	 try {
	    this.passwordBytes = password.getBytes(javaEncoding);
	 } catch (java.io.UnsupportedEncodingException e) {
	    Object[] args = { e.toString() };
            throw new com.telsalio.timeiq.InternalErrorUchkException(
            this, "UnexpectedException", args);
	 }
      }
      else {
	 this.passwordBytes = password.getBytes();
      }
      this.passwordLength = passwordBytes.length;
      ncfmopcn();
   }

   private native void ncfmopcn();
}
