package com.telsalio.cfm;

import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.UnlicensedProductUchkException;
import com.telsalio.timeiq.UnsupportedOperationUchkException;
import com.telsalio.timeiq.persistence.Server;
import com.telsalio.timeiq.persistence.fame.CfmStatusUchkException;

import java.io.UnsupportedEncodingException;

public class Cfmini {

  private static UnsatisfiedLinkError linkError = null;
  private static boolean nativeInitialized = false;
  public static boolean isNativeInitialized() {
    return nativeInitialized;
  }

  /**
   * nativeInitialized is set in finally, so even a failed load is tried only once; later calls
   * return without loading again.
   */
  private static void loadLibrary() {
    if (nativeInitialized) return;
    try {
      System.loadLibrary("jchli");
    }
    catch (UnsatisfiedLinkError e) {
      linkError = e;
      throw e;
    }
    finally {
      nativeInitialized = true;
    }
  }

  /**
   * cfmini throws MismatchedDlls unless getVersion returns exactly this string.
   */
  private final static String compatVersion = "2.3";
  private static boolean _enterpriseEnabled = false;

  public static boolean isEnterpriseEnabled() {
    cfmini();
    return _enterpriseEnabled;
  }

  private final static int FAME_ENV = 0;
  private final static int TIMEIQ_ENV = 1;
  private final static int LIC_NO_ENV_VAR = -1;

  private static int           _statusFAME;
  private static int           _statusTIMEIQ;

  private static String        _product = null;
  private static char          _licCode = 'F';
  private static boolean       _isBeta  = false;
  private static boolean       _enableEnterprise = false;
  private static boolean       _licenseChecked = false;
  private static UnlicensedProductUchkException _licenseException;

  public static void setLicense(String lic, String prd, boolean beta, boolean enable) {
    if (lic.length() != 1 && lic.compareTo("NONE") != 0 )
      throw new IllegalArgumentUchkException(
        "Cfmini", "InvalidValue", new Object[] { "code", lic });
    if (lic.compareTo("NONE") == 0)
      _licCode = '!';
    else {
      _licCode = lic.charAt(0);
      // An out-of-range letter resets the code to 'F' before throwing.
      if (_licCode < 'I' || _licCode > 'Z') {
        _licCode = 'F';
        throw new IllegalArgumentUchkException(
          "Cfmini", "InvalidValue", new Object[] { "code", lic });
      }
    }
    _product = prd;
    _isBeta  = beta;
    _enableEnterprise = enable;
    // Clearing the cached result makes the next cfmini call check again with these settings.
    _licenseChecked = false;
    _licenseException = null;
  }

  public static void cfmini() throws UnlicensedProductUchkException, UnsatisfiedLinkError
  {
    // Locking on the Server instance keeps library loading and the license check to one thread at
    // a time.
    synchronized (Server.getInstance()) {
      loadLibrary();

      if (linkError != null)
        throw linkError;

      // A cached outcome is reused: a stored license failure is thrown again, and success returns
      // at once.
      if (_licenseChecked)
      {
        if (_licenseException != null)
          throw _licenseException; // ... if there is a license error
        else return;
      }

      String ver;
      try {
        ver = getVersion();
      }
      catch (UnsatisfiedLinkError e) {
        // A missing library is rethrown; anything else means the native library does not match
        if (e.getMessage().startsWith("no jchli"))
          throw e;
        Cfmver versionDetails = new Cfmver();
        versionDetails.cfmver();
        String driverVersion = versionDetails.jver;
        Object[] args = { driverVersion, compatVersion };
        throw new UnsupportedOperationUchkException("Cfmini", "MismatchedDlls", args);
      }
      if (ver.compareTo(compatVersion) != 0) {
        Object[] args = { ver, compatVersion };
        throw new UnsupportedOperationUchkException("Cfmini","MismatchedDlls", args);
      }
      _licenseChecked = true; // remember it regardless if successful!

      // With the default code 'F', code 'B' is tried first; if it succeeds, enterprise is enabled
      // and 'F' is not checked.
      if (_licCode == 'F')
      {
        // For example, 12950 % 10000 is 2950, which is below 3000.
        if (Server.getTimeIQVersionInt() % 10000 < 3000)
          // Versions less then 3.0 are automatically treated as beta installations
          _isBeta = true;
        if (cfmini('B')) {
          _enterpriseEnabled = true;
          return;
        }
      }
      // The failure is cached, so later calls rethrow it until setLicense clears the flag.
      if (!cfmini(_licCode)) {
        // We're here iff there is NO valid license
        // return an exception to let the caller decide what to do
        if (_product == null) _product = "FAME database access";
        _licenseException = new UnlicensedProductUchkException("Cfmini", _product,
                        getException("FAME",   _statusFAME),
                        getException("TIMEIQ", _statusTIMEIQ));
        throw _licenseException;
      }
      else if (_enableEnterprise)
        _enterpriseEnabled = true;
    }
  }

  /**
   * Builds a zero-terminated ASCII name, e.g. 'K' gives FAME_PRODK, or FAME_PRODK_BETA when beta;
   * '!' gives NONE.
   */
  private static boolean cfmini(char c) {
    StringBuffer lic;

    lic = new StringBuffer("FAME_PROD");
    if (c != '!')
    {
      lic.append(c);
      if (_isBeta) lic.append("_BETA");
    }
    else
      lic = new StringBuffer("NONE");

    lic.append('\0');
    byte [] ary;
    try {
      ary = lic.toString().getBytes("ASCII");
    } catch (UnsupportedEncodingException e) {
      throw new InternalErrorUchkException("Cfmini", "UnexpectedException", new Object[] { e.toString() });
    }

    // Try with FAME license
    _statusFAME = ncfmini(ary, FAME_ENV);
    if (_statusFAME == 97) _statusFAME = 98; // status 97 is reported as 98
    if (_statusFAME == 0)
      return true;

    // Failed with FAME -- try with TIMEIQ
    _statusTIMEIQ = ncfmini(ary, TIMEIQ_ENV);
    if (_statusTIMEIQ == 97) _statusTIMEIQ = 98;
    return _statusTIMEIQ == 0;
  }

  private static UnlicensedProductUchkException getException(String env, int status) {
    // LIC_NO_ENV_VAR reports an undefined environment variable; any other status is turned into
    // its message text.
    if (status == LIC_NO_ENV_VAR)
      return new UnlicensedProductUchkException("Cfmini", "UndefinedEnvVar", new Object[] { env });
    else
      return new UnlicensedProductUchkException("Cfmini", "NoValidLicense", new Object[] { env, CfmStatusUchkException.getMsg(status) });
  }

  private static native int ncfmini(byte [] licCode, int dbstat);

  public static String getVersion() {
    loadLibrary();
    if (linkError != null)
      throw linkError;
    return nGetVersion();
  }
  public static String getRevision() {
    loadLibrary();
    if (linkError != null)
      throw linkError;
    return nGetRevision();
  }

  public native static String  nGetVersion();
  public native static String  nGetRevision();

}
