package com.telsalio.timeiq.license;

import com.telsalio.timeiq.TiqCheckedException;
import com.telsalio.timeiq.TiqConstants;
import com.telsalio.timeiq.UnlicensedProductUchkException;
import com.telsalio.timeiq.dates.DateHelper;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.TiqDate;
import com.telsalio.timeiq.dates.TiqFrequency;
import com.telsalio.timeiq.enterprise.persistence.frdb.FrdbHelper;
import com.telsalio.timeiq.persistence.Server;
import com.telsalio.timeiq.persistence.fame.CfmStatusUchkException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 *  This class accepts products names as input, from a generated class called
 * FameLicense, and determines if such products are licensed to run. The check
 * is based on a lists of strings  contained in the members of the class.
 * By design the LicenseCheck class full completes all checking prior to generating
 * an Exception.
 */
public class LicenseCheck  implements TiqConstants
{
	/**
		 *  Names of the license class methods that return the license list and the license version.
		 */
		private final static String LICENSE_KEY_A = "a";
		/**
		 * Names the license-class method that returns the data version. loadLicenseData reads it
		 * before the list, so a version mismatch fails before any license line is used.
		 */
		private final static String LICENSE_KEY_B = "d";

		/**
		 * 	The version of the license data accepted by this class.
		 */
		private final static int LICENSE_VERSION = 2;

	/**
	 * The singleton instance.
	 */
	static private LicenseCheck instance = new LicenseCheck();

	/**
	 * The host name of this machine.
	 * This static value is currently used to check if the license keys
	 * are authorized for this specific Host ID.
	 *
	 */
	static private String hostName;
	/**
	 * Non-null only when the local host name could not be resolved. Every check then fails with
	 * HostIdUnavailable, because host matching needs hostName.
	 */
	static private String hostError;

	/**
	 * An end date 0 to 30 days ahead is classed as STATUS_EXPIRING, which is still accepted as
	 * licensed.
	 */
	private static final int WARNING_DAYS = 30;
	private static int STATUS_EXPIRED = -1;
	private static int STATUS_VALID = 0;
	private static int STATUS_EXPIRING = 1;
	/**
	 * Marks "no line matched host and product yet". It must differ from the three real statuses so
	 * the end of a check can tell "no license" from "only expired licenses".
	 */
	private static int STATUS_NONE = Integer.MAX_VALUE;

	private static String PRODUCT_NAME = "FameLicense";

	//
	//This is the name of the class that contains the actual
	//license data.
	//
	private static String LICENSE_CLASS_NAME = "com.telsalio.timeiq.license.products.FameLicense";

	private static final int MODE_JAVA = 0;
	private static final int MODE_NATIVE = 1;

	/**
	 * Number of configure calls made while TiqCheckedException.reportingEnabled was set.
	 */
	public static int toggleCount;

	/*
	 * Static block to initialize the hostName and hostError values.
	 */
	static {
		try {
			// Upper-cased so matchesHost can compare case-insensitively by upper-casing the
			// license entry as well.
			hostName = InetAddress.getLocalHost().getHostName().toUpperCase();
			hostError = null;
		} catch (UnknownHostException e) {
			hostName = null;
			hostError = e.getMessage();
		}
	}

	/**
	 * Calls out to the RegularCalendar class to check the expiration status of
	 * the license in question, capturing and transforming any static initializer
	 * errors contained in RegularCalendar.
	 */
	private static int classifyExpiry(TiqDate endDate)
	{

		// Counts whole days from today to the end date. End date 10 days ahead gives 10, so
		// EXPIRING; 31 days gives VALID; today gives 0, so EXPIRING (the end day itself still
		// counts); yesterday gives -1, so EXPIRED.
		long today = DateHelper.now();

		// The Static initializer for RegularCalendar throws a UnlicensedProductUchkException,
		// which gets wrapped by the JVM into an ExceptionInInitializerError.
		// We catch that error here, unwrap it and evaluate the type.
		try
		{
			long result = RegularCalendar.DAILY.periodsBetween(today,  endDate.toInternal());
			if (result < 0)
			{
				return STATUS_EXPIRED;
			}
			if (result <= WARNING_DAYS)
			{
				return STATUS_EXPIRING;
			}
			return STATUS_VALID;

		}
		catch (ExceptionInInitializerError e)
		{
			// Only an UnlicensedProductUchkException cause is rethrown as itself, so callers see a
			// license failure. Any other initializer error propagates unchanged.
			Throwable ee = e.getCause();
			if (ee instanceof UnlicensedProductUchkException)
			{
				throw(UnlicensedProductUchkException)ee;
			}
			throw e;
		}
	}

	/**
	 *
	 *	Static method to access the singleton instance of the class.
	 */
	public static LicenseCheck getInstance()
	{
		return instance;
	}

	/**
	 * Private constructor; use getInstance().
	 */
	private LicenseCheck()
	{
	}

	/**
	 * Checks the list of valid product licenses for a given product
	 * name.
	 *
	 * @param productName - The name of the product we are checking
	 * for a license.
	 * @throws UnlicensedProductUchkException - Thrown if the product has not been
	 * licensed by the License file. Contains a message specifying the
	 * specific problem (expiration date, no license, etc.)
	 *
	 */

	private void checkClassLicense(String productName)
	{

		// Rethrows the load failure recorded by resolve, so a failed load is reported instead of
		// the list being read as null.
		if (javaError != null) throw javaError;
		if (hostError != null)
			throw new UnlicensedProductUchkException("LicenseCheck", "HostIdUnavailable", new Object[] {hostError});

		// Keeps the date of the last matching line. If every match is expired, that date is cached
		// and the expired message is thrown.
		TiqDate curLicenseExpiration = null;
		int curLicenseExpiryStatus = STATUS_NONE;

		//
		//Run through the license list, checking for a valid
		//product license. We try to determine a valid date, or, if not,
		//determine the reason why not.
		//

		for(int i=0; i<licenseList.size(); i++)
		{
			// Each license line is a list of strings. Element 0 is the host ("*" or a host name),
			// element 1 a product or context name, and the last element the encoded end date.
			ArrayList productLine = (ArrayList) licenseList.get(i);

			//
			//check if this line is for this host.
			//
			String hostCheck = (String) productLine.get(0);
			if (matchesHost(hostCheck))
			{
				//
				//check if product matches
				//
				String productNameCheck = (String) productLine.get(1);
				if (productNameCheck.compareTo(productName) == 0)
				{
					//
					//we have a matching product line; check the expiration
					//
					try
					{
						// The end date is always the last element. It is parsed as a decimal long
						// and XORed with the fixed key to give the day value TiqDate expects. A
						// non-numeric entry fails the whole check with InvalidLicense instead of
						// skipping the line.
						String obfuscatedDate = (String) productLine.get(productLine.size() - 1);
						long dateAsLong = Long.parseLong(obfuscatedDate) ^ 0x6e61756768747921L;
						curLicenseExpiration = new TiqDate(dateAsLong, TiqFrequency.DAILY);
					}
					catch(NumberFormatException e)
					{
						throw new UnlicensedProductUchkException("LicenseCheck", "InvalidLicense", new Object[] {LICENSE_CLASS_NAME});
					}

					// An expired match does not end the scan, since a later line for the same
					// product may still be valid. The first non-expired match wins and its date is
					// cached.
					curLicenseExpiryStatus = classifyExpiry(curLicenseExpiration);
					if(curLicenseExpiryStatus != STATUS_EXPIRED)
					{
							cache.put(productName, null, curLicenseExpiration);
							return;
					}
				}
			}
		}
		// Both outcomes are cached: null when no line matched, the last expired date otherwise.
		if (curLicenseExpiryStatus == STATUS_NONE) {
			cache.put(productName, null, null);
			throw new UnlicensedProductUchkException("LicenseCheck", "NoLicenseInClass", new Object[] {productName, hostName, PRODUCT_NAME});
		} else {
			cache.put(productName, null, curLicenseExpiration);
			throw new UnlicensedProductUchkException("LicenseCheck", "ExpiredLicenseInClass", new Object[] {productName, PRODUCT_NAME});
		}
	}

	/**
	 * This is a context-sensitive version of the checkClassLicense method. It is only called
	 * once configure has been called.
	 *
	 * 	The Paramaters and functions are nearly the same as for checkClassLicense, with
	 * the addition that a context name has been passed in. This
	 * value is used to find the context-specific license line that lists the product
	 * and carries its expiration date.
	 */
	private void checkContextLicense(
			String productName,
			String contextName
			)
	{
		// Unlike checkClassLicense, this does not test javaError; it relies on checkProduct
		// calling it only when javaLicensed is true.
		if (hostError != null)
			throw new UnlicensedProductUchkException("LicenseCheck", "HostIdUnavailable", new Object[] {hostError});

		TiqDate curLicenseExpiration = null;
		int curLicenseExpiryStatus = STATUS_NONE;

		//
		//Run through the license list, checking for a product license
		//appropriate to this product and context. We try to determine a
		//valid date, or, if not, determine the reason why not.
		//

		for(int i=0; i<licenseList.size(); i++)
		{
			ArrayList productLine = (ArrayList) licenseList.get(i);

			//
			//check if this line is for this host.
			//
			String hostCheck = (String) productLine.get(0);
			if (matchesHost(hostCheck))
			{

				//
				//check if this is an applicable context-free license for this product
				//
				if (!contextFree) {
					String productNameCheck = (String) productLine.get(1);
					if (productNameCheck.compareTo(productName) == 0)
					{
						//
						//we have a matching product line; check the expiration
						//
						try
						{
							String obfuscatedDate = (String) productLine.get(productLine.size() - 1);
							long dateAsLong = Long.parseLong(obfuscatedDate) ^ 0x6e61756768747921L;
							curLicenseExpiration = new TiqDate(dateAsLong, TiqFrequency.DAILY);
						}
						catch(NumberFormatException e)
						{
							throw new UnlicensedProductUchkException("LicenseCheck", "InvalidLicense", new Object[] {LICENSE_CLASS_NAME});
						}
						curLicenseExpiryStatus = classifyExpiry(curLicenseExpiration);
						if(curLicenseExpiryStatus != STATUS_EXPIRED)
						{
							cache.put(productName, contextName, curLicenseExpiration);
							return;
						}
					}
				}

				//
				//check if this is an applicable context-dependent license for this product.
				//
				String contextNameCheck = (String) productLine.get(1);
				if (contextNameCheck.compareTo(contextName) == 0)
				{
					//found the correct context for this product, now search the context list
					// for the proper product name.
					int j=2;
					// Product names of a context line start at index 2; the scan runs through the
					// last element.
					while (j < productLine.size())
					{
						String productNameCheck = (String) productLine.get(j);
						if(productNameCheck.compareTo(productName) == 0)
						{
							//
							//we have a matching product line; check the expiration
							//
							try
							{
								String obfuscatedDate = (String) productLine.get(productLine.size() - 1);
								long dateAsLong = Long.parseLong(obfuscatedDate) ^ 0x6e61756768747921L;
								curLicenseExpiration = new TiqDate(dateAsLong, TiqFrequency.DAILY);
							}
							catch(NumberFormatException e)
							{
								throw new UnlicensedProductUchkException("LicenseCheck", "InvalidLicense", new Object[] {LICENSE_CLASS_NAME});
							}
							curLicenseExpiryStatus = classifyExpiry(curLicenseExpiration);
							if(curLicenseExpiryStatus != STATUS_EXPIRED)
							{
									cache.put(productName, contextName, curLicenseExpiration);
									return;
							}
						}
						j++;
					}
				}
			}
		}
		// Same outcome rules as checkClassLicense, with the context name added to the cache key
		// and the message.
		if (curLicenseExpiryStatus == STATUS_NONE) {
			cache.put(productName, contextName, null);
			throw new UnlicensedProductUchkException("LicenseCheck", "NoContextLicenseInClass", new Object[] {productName, contextName, hostName, PRODUCT_NAME});
		} else {
			cache.put(productName, contextName, curLicenseExpiration);
			throw new UnlicensedProductUchkException("LicenseCheck", "ExpiredContextLicenseInClass", new Object[] {productName, contextName, PRODUCT_NAME});
		}
	}

	/**
	 * 	This function is the primary entry point into the license check functionality. User's of this
	 * class should call this function to check if a specific product is licensed to run. If the product
	 * is licensed, nothing will happen, otherwise, an UnlicensedProductUchkException will be thrown. By policy
	 * a product with an expiration date in the past is considered NOT LICENSED.
	 *
	 * 		If configure has been called, the product is checked against the configured context;
	 * otherwise only the productName is used in the check. Without a Java license the check
	 * falls back to the native license.
	 *
	 * @param productName - The name of the product which the user should be checked for permission to run.
	 *								This name is compared against the identical string in the license file.
	 */
	public void checkProduct(
		String productName,
		Character productCode,
		Boolean natMapped,
		boolean betaMode)
	{
		// If the caller is requesting a beta check, modify the client name by adding _BETA to the end.
		if (betaMode) {
			// The suffix becomes part of the name matched against license lines and of the cache
			// key.
			productName = productName + "_BETA";
		}
		// License sources are resolved lazily on the first check, and only once.
		if (!resolved) resolve();

		if (javaLicensed)
		{
			// Once configure has been called, every check is context-sensitive.
			if (configured)  {
				checkContextLicense(productName, context);
			} else {
				checkClassLicense(productName);
			}
		}
		else if (nativeLicensed)
		{
			checkNativeProduct(productName, productCode);
		}
		else
		{
			// nativeException stays null when javaOnly skipped the native attempt, so a
			// placeholder is made for the message. javaError is set here, because javaLicensed is
			// false only after resolve caught a Java load failure.
			if (nativeException == null)
			{
				nativeException =
					new UnlicensedProductUchkException(
						"LicenseCheck",
						"NativeNotChecked",
						null);
			}
			throw new UnlicensedProductUchkException("LicenseCheck", "NoJavaNoNative", new Object[] {javaError.getMessage(), nativeException.getMessage()});
		}
	}

	private void checkNativeProduct(String productName, Character productCode)
	{
		// The native fallback needs a product code. 'B' requires native enterprise support, 'F'
		// requires native initialisation to succeed, and any other code is unsupported.
		if (productCode == null)
			throw new UnlicensedProductUchkException("LicenseCheck", "NoJavaJavaRequired", new Object[] {productName, javaError.getMessage()});
		if (productCode.charValue() == 'B')
		{
			try {
				if (!com.telsalio.cfm.Cfmini.isEnterpriseEnabled()) {
					throw new UnlicensedProductUchkException("LicenseCheck", "Enterprise", null);
				}
			} catch (UnlicensedProductUchkException e) {
				throw new UnlicensedProductUchkException("LicenseCheck", "NoJavaBadNative", new Object[] {productName,javaError.getMessage(), e.getMessage()});
			}
		} else if (productCode.charValue() == 'F') {
			try {
					com.telsalio.cfm.Cfmini.cfmini();
			} catch (UnlicensedProductUchkException nativeErr) {
				// Kept so later NoJavaNoNative messages can report the native cause.
				nativeException = nativeErr;
				if (javaError != null) {
					throw new UnlicensedProductUchkException("LicenseCheck", "NoJavaBadNative", new Object[] {productName, javaError.getMessage(), nativeErr.getMessage()});
				} else {
					throw new UnlicensedProductUchkException("LicenseCheck", "NoProdF", new Object[] {productName, PRODUCT_NAME, nativeErr.getMessage()});
				}
			}
		} else {
			throw new UnlicensedProductUchkException("LicenseCheck", "UnsupportedProduct", new Object[] {productName, javaError.getMessage()});
		}
	}

	protected long getDaysRemaining()
	{
		// Days remaining for the base product "TIMEIQ" under code 'F'.
		return computeDaysRemaining("TIMEIQ", new Character('F'), Server.isBeta());
	}

	protected long computeDaysRemaining(
		String productName,
		Character productCode,
		boolean mapped)
	{
		int oldCount = toggleCount;
		// Throws if the product is not licensed.
		checkProduct(
			productName,
			productCode,
			Boolean.FALSE,
			Server.isBeta());
		TiqDate curLicenseDate = null;
		TiqDate curLicenseExpiration = null;
		//
		// Set the suffix based on whether this is a beta client.
		//
		String suffix = (mapped)? (Server.isBeta() ? "_BETA" : "") : "";
		curLicenseDate = new TiqDate(DateHelper.now(), TiqFrequency.DAILY);

		if (javaLicensed)
		{
			// With contextFree false, a date cached for the plain product name also counts. The
			// later of the two dates decides the result.
			curLicenseExpiration = !contextFree? cache.get(productName+suffix,null) : null;
			TiqDate curLicenseExpiration2  = null;
			if (configured) {
				curLicenseExpiration2 = cache.get(productName+suffix,context);
			} else {
				curLicenseExpiration2 = cache.get(productName+suffix,null);
			}
			// Example: plain-name date 40 days ahead, context date 10 days ahead gives 40.
			if(curLicenseExpiration!=null && curLicenseExpiration2!=null){
				if (curLicenseExpiration.compareTo(curLicenseExpiration2) > 0){
					return RegularCalendar.DAILY.periodsBetween(curLicenseDate.toInternal(), curLicenseExpiration.toInternal());
				}else{
					return RegularCalendar.DAILY.periodsBetween(curLicenseDate.toInternal(),curLicenseExpiration2.toInternal());
				}
			}else if(curLicenseExpiration!=null){
				return RegularCalendar.DAILY.periodsBetween(curLicenseDate.toInternal(),curLicenseExpiration.toInternal());
			}else{
				// Not null here: checkProduct succeeded just above and cached a date under this
				// key.
				return RegularCalendar.DAILY.periodsBetween(curLicenseDate.toInternal(),curLicenseExpiration2.toInternal());
			}
		}
		else if (nativeLicensed)
		{
			// Only status 0 yields a date; any other status ends in BadStatus.
			com.telsalio.cfm.Cfmexpiration expiration = new com.telsalio.cfm.Cfmexpiration();
			expiration.cfmexpiration();
			switch (expiration.status)
			{
				case 0:
					if ( oldCount != 0  ) {
						TiqCheckedException.reportingEnabled = !TiqCheckedException.reportingEnabled;
						break;
					}
					curLicenseExpiration = new TiqDate(
						FrdbHelper.fromFrdbDate(
							expiration.date,
					RegularCalendar.DAILY),
								TiqFrequency.DAILY);
					// The native date is converted from its FRDB form to a daily TiqDate before
					// counting days.
					return RegularCalendar.DAILY.periodsBetween(curLicenseDate.toInternal(), curLicenseExpiration.toInternal());
				default :
					break;
			}
			throw new CfmStatusUchkException("LicenseCheck", "BadStatus", new Object[] {expiration.status + "", "cfmexpiration"});
	  }
	  else
	  {
		  throw new UnlicensedProductUchkException("LicenseCheck", "NoJavaNoNative", new Object[] {javaError.getMessage(), nativeException.getMessage()});
	  }
	}

	public Boolean getNativeLinked()
	{
		return nativeLinked;
	}

	/**
	 * Returns true if the host entry of a license line is "*" or the name of this host.
	 */
	private boolean matchesHost(String hostCheck) {
		// "*" matches any host. Other entries match this host's name case-insensitively.
		if (hostCheck.compareTo("*") == 0 || hostCheck.toUpperCase().compareTo(hostName) == 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Loads the Java license data and, if that fails, tries the native license. Runs only once.
	 */
	private void resolve()
	{
		// The outcome is fixed after the first call. Later configure calls do not re-resolve, so
		// javaOnly only matters if set before the first check.
		if (resolved) return;
		try
		{
			loadLicenseData();
			javaLicensed = Boolean.TRUE;
			nativeLicensed = Boolean.FALSE;
			resolved = true;
			return;
		}
		catch (UnlicensedProductUchkException e)
		{
			javaLicensed = Boolean.FALSE;
			javaError = e;
			// With javaOnly set, native is never tried and nativeException stays null.
			if (javaOnly)
			{
				nativeLicensed = Boolean.FALSE;
				resolved = true;
				return;
			}
			try
			{
				initNative();
				nativeLicensed = Boolean.TRUE;
			}
			catch (UnlicensedProductUchkException ee)
			{
				nativeLicensed = Boolean.FALSE;
				nativeException = ee;
			}
			// Set even when both sources fail, so later checks throw NoJavaNoNative without
			// retrying.
			resolved = true;
			return;
		}
	}

	/**
	 * Initializes the native library and checks the product against the native license.
	 */
	public void verifyNative(String basic, Character advanced)
  {
	 initNative();
	 checkNativeProduct(basic, advanced);
  }

	public boolean isJavaLicensed()
  {
	  // resolve returns at once after the first call, so repeated queries are cheap.
	  resolve();
	 return javaLicensed.booleanValue();
  }

  public boolean isNativeLicensed()
  {
	  resolve();
	 return nativeLicensed.booleanValue();
  }

	/**
	 *	This is the internal worker function that forces loading of the license data
	 * into memory. The license data is loaded by reflection, without a static reference
	 * to the license class. If anything goes wrong during the class loading process,
	 * an UnlicensedProductUchkException is thrown.
	 */
	@SuppressWarnings("unchecked")
  private void loadLicenseData()
	{
		if (hostError != null)
			throw new UnlicensedProductUchkException("LicenseCheck", "HostIdUnavailable", new Object[] {hostError});
		//Retrieve the Java class containing the License data
		Class licenseClass = null;
		try
		{
			// Loaded by name with no static reference, so a build can run without the license
			// class. Its absence yields the "Class" message.
			licenseClass = Class.forName(LICENSE_CLASS_NAME);
		}
		catch (ClassNotFoundException e)
		{
			//if an exception occurs, then the license class is assumed missing from the classpath.
			throw new UnlicensedProductUchkException("LicenseCheck","Class",new Object[] {PRODUCT_NAME});
		}

		// Check the version of the license data
		try
		{
			// Every reflection failure below collapses into InvalidLicense.
			Method licenseVersionMethod = licenseClass.getMethod(LICENSE_KEY_B, (Class[]) null);
			Integer licenseVersion = (Integer)licenseVersionMethod.invoke(null,(Object[]) null);
			checkVersion (licenseVersion.intValue());
		}
		catch (NoSuchMethodException e)
		{
			throw new UnlicensedProductUchkException("LicenseCheck","InvalidLicense", new Object[] {LICENSE_CLASS_NAME});
		}
		catch (IllegalAccessException e)
		{
			throw new UnlicensedProductUchkException("LicenseCheck","InvalidLicense", new Object[] {LICENSE_CLASS_NAME});
		}
		catch (IllegalArgumentException e)
		{
			throw new UnlicensedProductUchkException("LicenseCheck","InvalidLicense", new Object[] {LICENSE_CLASS_NAME});
		}
		catch (InvocationTargetException e)
		{
			throw new UnlicensedProductUchkException("LicenseCheck","InvalidLicense", new Object[] {LICENSE_CLASS_NAME});
		}

		// Retrieve the license data
		try
		{
			Method licenseArrayMethod;
			licenseArrayMethod = licenseClass.getMethod(LICENSE_KEY_A, (Class[]) null);
			// Expected to be a list of lists of strings; the checks cast each element accordingly.
			licenseList = (ArrayList)licenseArrayMethod.invoke(null,(Object[]) null);
		}
		catch (NoSuchMethodException e)
		{
			throw new UnlicensedProductUchkException("LicenseCheck","InvalidLicense", new Object[] {LICENSE_CLASS_NAME});
		}
		catch (IllegalAccessException e)
		{
			throw new UnlicensedProductUchkException("LicenseCheck","InvalidLicense", new Object[] {LICENSE_CLASS_NAME});
		}
		catch (IllegalArgumentException e)
		{
			throw new UnlicensedProductUchkException("LicenseCheck","InvalidLicense", new Object[] {LICENSE_CLASS_NAME});
		}
		catch (InvocationTargetException e)
		{
			throw new UnlicensedProductUchkException("LicenseCheck","InvalidLicense", new Object[] {LICENSE_CLASS_NAME});
		}
  }

	/**
	 * nativeLinked: null means not yet tried, FALSE means the library linked, TRUE means linking
	 * failed with nativeError.
	 */
	private void initNative() {
		if (com.telsalio.cfm.Cfmini.isNativeInitialized()) return;
		if (nativeLinked == null) {
			// When configured, the product code and context are passed to the native side before
			// initialisation; beta is inferred from "_BETA" in the context. Requires a non-null
			// productCode.
			if (configured) com.telsalio.cfm.Cfmini.setLicense(productCode.toString(),context,context.indexOf("_BETA") >= 0,nativeFlag);
			try
			{
				if (resolved)
				{
					// With a Java license, native licensing follows it. TIMEIQ_FAME ('F') is
					// required; TIMEIQ_ENTERPRISE as well selects PRODB, otherwise PRODF. This
					// branch runs only when initNative is called after resolve, as from
					// verifyNative.
					if (isJavaLicensed()) {
						try
						{
							checkProduct("TIMEIQ_FAME", new Character('F'), Boolean.FALSE, Server.isBeta());
							try
							{
								checkProduct("TIMEIQ_ENTERPRISE", new Character('B'), Boolean.TRUE, Server.isBeta());
								com.telsalio.cfm.Cfmini.setLicense("NONE", "PRODB", Server.isBeta(), true);
							}
							catch (UnlicensedProductUchkException e)
							{
								com.telsalio.cfm.Cfmini.setLicense("NONE", "PRODF", Server.isBeta(), false);
							}
						}
						catch (UnlicensedProductUchkException e)
						{
							com.telsalio.cfm.Cfmini.cfmini();
						}
						catch (NoClassDefFoundError e)
						{
							com.telsalio.cfm.Cfmini.cfmini();
						}
					}
				}
				com.telsalio.cfm.Cfmini.cfmini();

				nativeLinked = Boolean.FALSE;
				return;
			}
			catch (UnlicensedProductUchkException e)
			{
				// A license refusal still shows the native library linked.
				nativeLinked = Boolean.FALSE;
				return;
			}
			catch (Throwable t)
			{
				// Any other throwable is recorded so later calls rethrow NativeLinkError without
				// retrying.
				nativeLinked = Boolean.TRUE;
				nativeError =t.getMessage();
				throw new UnlicensedProductUchkException("LicenseCheck","NativeLinkError", new Object[] {nativeError});
			}
		}
		else if (nativeLinked == Boolean.TRUE)
		{
			throw new UnlicensedProductUchkException("LicenseCheck","NativeLinkError", new Object[] {nativeError});
		}
	}

	/**
	 * 	The context set by configure; used for the context-sensitive license checks.
	 */
	private String context;
	private Character productCode;
	private boolean javaOnly = false;
	private boolean contextFree = false;
	private boolean nativeFlag = false;
	private boolean configured = false;
	private boolean resolved = false;
	private Boolean javaLicensed = null;
	private Boolean nativeLicensed = null;
	private Boolean nativeLinked = null;
	private String nativeError = null;
	private UnlicensedProductUchkException javaError = null;
	private UnlicensedProductUchkException nativeException = null;

	/**
	 * A simple cache for the expiration dates found by the license checks.
	 */
	private CheckedLicenseCache cache = new CheckedLicenseCache(this);
	private ArrayList licenseList;

	public void configure(String context, Character productCode)
	{
		configure(context,productCode,false,false, false);
	}

	/**
	 * Does not reset resolved; see resolve for what still takes effect.
	 */
	public void configure(String newContext, Character productCode, boolean javaOnly, boolean contextFree, boolean nativeFlag)
	{
		context = newContext;
		this.productCode = productCode;
		this.javaOnly = javaOnly;
		this.contextFree = contextFree;
		this.nativeFlag = nativeFlag;
		configured = true;
	  /* Count the calls made while reporting is enabled */
	  if ( TiqCheckedException.reportingEnabled == true ) toggleCount++;
	}

	public void setJavaOnly(Boolean javaOnly) {this.javaOnly = javaOnly.booleanValue();}

	private void checkVersion(int licenseVersion)
	{
		if (licenseVersion != LICENSE_VERSION)
		{
			throw new UnlicensedProductUchkException("LicenseCheck","WrongLicenseVersion",new Object[] {Integer.toString(licenseVersion),String.valueOf(LICENSE_VERSION)});
		}
	}

	// A cache of entries for use when checking context-sensitive results (the basic caching mechanism
	// and be used for non-context sensitive results too).
	public class CheckedLicenseCache {

		// The separator used to seperate the key value from the context name when looking up cached values.
		private char SEPARATOR = '~';
		HashMap entries = new HashMap();

		/* Reference to the LicenseCheck whose context-free flag is consulted */
		LicenseCheck license = null;

		// Constructor
		CheckedLicenseCache(LicenseCheck license) {
			this.license = license;
		}

		// Puts a new entry into the cache.
		void put(String key, String context, TiqDate value) {
			entries.put(key(key, context), value);
		}

		// Gets a value out of the cache.
		TiqDate get(String key, String context) {
			if (!contains(key, context)) return null;
			TiqDate retval = (TiqDate)entries.get(key(key, context));
			return retval;
		}

		// Creates a key value that encodes both key and context.
		private String key(String key, String context) {
			// Example: ("TIMEIQ", "CTX") gives "TIMEIQ~CTX"; a null context gives "TIMEIQ".
			return key + (context==null? "" : (SEPARATOR + context));
		}

		// Returns true if the cache contains the specified key and context combination.
		boolean contains(String key, String context) {
			if (isContextFree(license)) {
				return entries.containsKey(key(key, context));
			} else {
				// When not context-free, a plain-name entry makes any context count as present.
				// get then reads the combined key, which can still return null.
				return entries.containsKey(key(key, context)) || entries.containsKey(key);
			}
		}

	}

  static boolean isContextFree(LicenseCheck that)
	{
    return that.contextFree;
	}


}
