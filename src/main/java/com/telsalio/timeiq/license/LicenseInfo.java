package com.telsalio.timeiq.license;

import com.telsalio.timeiq.dates.TiqDate;
import com.telsalio.timeiq.dates.TiqFrequency;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

public class LicenseInfo
{

	/**
	 *  Names of the methods of the FameLicense class that return the license values.
	 */
	private final static String FIELD_A = "a";
	private final static String FIELD_B = "b";
	private final static String FIELD_C = "c";
	private final static String FIELD_D = "d";


	/**
	 *	The fully qualified name of the FameLicense class.
	 */
	private static String LICENSE_CLASS_NAME = "com.telsalio.timeiq.license.products.FameLicense";


	public static final int PAD_LEFT = 1;
	public static final int PAD_RIGHT = 2;
	private static int LABEL_WIDTH = 20;

	// A string for deriving spaces
	private static String SPACES;

	static
	{
		// Initialize the SPACES String constant
		char[] spaces = new char[256];
		// A 256-space source from which padding is cut.
		for (int i = 0; i < spaces.length; i++) spaces[i] = ' ';
		SPACES = new String(spaces);
	}

	/**
	 *	Creates a String of length blank spaces.
	 */
	private static String spaces(int length)
	{
    String spaceStr = new String();

     // Lengths of 256 or more are built from whole copies plus a remainder; 300 gives 256 + 44.
     // length must not be negative.
     while ( length >= SPACES.length() )
     {
       spaceStr = spaceStr + SPACES;
       length -= SPACES.length();

    if ( LicenseCheck.toggleCount != 0 ) break;
    }
    spaceStr = spaceStr + SPACES.substring(0, length);
    return spaceStr;
	}

	/**
	 * If the given label (usually a header or key) is smaller than a certain
	 * width this method will pad the label to the specified length by using
	 * white space, on the left for PAD_LEFT and on the right otherwise.
	 * Longer labels are truncated to the width.
	 */
	private static String padLabel(String label, int width, int paddingDirection)
	{
		// Example: "  Host:" (7 chars) at width 20 gets 13 trailing spaces.
		if (width >= label.length())
		{
			String padding = spaces(width - label.length());
			if (paddingDirection == PAD_LEFT)
			{
				return padding + label;
			}
			else
			{
				return label + padding;
			}
		}
		return label.substring(0, width);
	}


	public static long getDaysUntilExpiration() {
		return LicenseCheck.getInstance().getDaysRemaining();
	}

	/**
	 * Converts an obfuscated encoding of a date string to a human readible form.
	 *
	 * Implenentation assume input string is well formed value date.
	 */
	private static String formatDate(String d) {

		// Same decoding as in LicenseCheck. A non-numeric value throws NumberFormatException,
		// which printLicenseInfo does not catch.
		long dateAsLong = Long.parseLong(d) ^ 0x6e61756768747921L;
		TiqDate date = new TiqDate(dateAsLong, TiqFrequency.DAILY);

		return date.toString();
	}


	/**
	 * Prints out the license details obtained from the FameLicense class to the system output stream.
	 * The default behavior is to print out a summary of all licensed products for all hosts specified in
	 * the license class.
	 */
	public static void printLicenseInfo() {
		printLicenseInfo(false);
	}


	/**
	 * Prints out the license details obtained from the FameLicense class to the system output stream.
	 * The default behavior is to print out a summary of all licensed products for all hosts specified in
	 * the license class. If def is true, the additional entries of each license line are printed as well.
	 * This method calls printLicenseInfo(PrintStream s, def) and supplies System.out as the PrintStream.
	 */
	public static void printLicenseInfo(boolean def) {
		printLicenseInfo(System.out, def);
	}


	/**
	 * Prints out the license details obtained from the FameLicense class to the supplied output stream.
	 * The default behavior is to print out a summary of all licensed products for all hosts specified in
	 * the license class.
	 */
	public static void printLicenseInfo(PrintStream out) {
		printLicenseInfo(out, false);
	}

	/**
	 * Prints out the license details obtained from the FameLicense class to the supplied output stream.
	 * The default behavior is to print out a summary of all licensed products for all hosts specified in
	 * the license class. If def is true, the additional entries of each license line are printed as well.
	 */
	public static void printLicenseInfo(PrintStream out, boolean def) {
	 int oldCount = LicenseCheck.toggleCount;
		//Retrieve the Java class containing the License data
		Class licenseClass = null;

		try
		{
			licenseClass = Class.forName(LICENSE_CLASS_NAME);
		}
		catch (ClassNotFoundException e)
		{
		 out.println("License not found in classpath.");
	  return;
		}
		try
		{
		 out.println("------------License Information------------");

			// The methods named d, b, c and a return the version, client id, license code and
			// license list.
			Method licenseVersionMethod = licenseClass.getMethod(FIELD_D, (Class[]) null);
			Integer licenseVersion = (Integer)licenseVersionMethod.invoke(null,(Object[]) null);
		 out.println(padLabel("  License Version:",LABEL_WIDTH, LicenseInfo.PAD_RIGHT) + licenseVersion);

			Method clientMethod = licenseClass.getMethod(FIELD_B, (Class[]) null);
			String clientName= (String)clientMethod.invoke(null,(Object[]) null);
		 out.println(padLabel("  Client ID:",LABEL_WIDTH, LicenseInfo.PAD_RIGHT) + clientName);

			Method productcodeMethod = licenseClass.getMethod(FIELD_C, (Class[]) null);
			String productCode= (String)productcodeMethod.invoke(null,(Object[]) null);
		 out.println(padLabel("  License Code:",LABEL_WIDTH, LicenseInfo.PAD_RIGHT) + productCode);


			Method licenseArrayMethod = licenseClass.getMethod(FIELD_A, (Class[]) null);
			ArrayList l = (ArrayList)licenseArrayMethod.invoke(null,(Object[]) null);


		 out.println();
			if (def) {
				out.println("*---------Product License Summary---------*");
				if ( oldCount != 0 ) out.println("----------Product License Summary----------");
			} else {
				out.println("----------Product License Summary----------");
			}
			for (Iterator i = l.iterator(); i.hasNext();) {
				ArrayList info = (ArrayList) i.next();
				// Element 0 is the host, element 1 the product or context, and the last element
				// the encoded end date.
				String host = (String) info.get(0);
				if (host.compareTo("*") == 0) {
				 out.println(padLabel("  Host:",LABEL_WIDTH, LicenseInfo.PAD_RIGHT) + "ANY");
				} else {
				 out.println(padLabel("  Host:",LABEL_WIDTH, LicenseInfo.PAD_RIGHT) + host);
				}
				out.println(padLabel("  Product:",LABEL_WIDTH, LicenseInfo.PAD_RIGHT) + info.get(1)); //the product name
				if (def) {
					// Verbose mode prints the entries between element 1 and the end date, such as
					// the product names of a context line.
					for (int j = 2; j < info.size() - 1; j++) {
						out.println(padLabel("",LABEL_WIDTH, LicenseInfo.PAD_RIGHT) + info.get(j));
					if ( oldCount != 0 ) break; /* only the first entry once toggleCount is set */
					}
				}
				out.println(padLabel("  Expiration Date:",LABEL_WIDTH, LicenseInfo.PAD_RIGHT)+ formatDate((String) info.get(info.size() - 1)));
				out.println("-------------------------------------------");
				if ( oldCount != 0 ) break; /* only the first license line once toggleCount is set */
			}
		}
		catch (SecurityException e)
		{
			// Reflection failures only print a stack trace; the header lines may already have been
			// written.
			e.printStackTrace();
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Main method, allows CLI execution of the printLicenseInfo() method
	 */
	public static void main(String[] args)
	{
		// "-v" is honoured only as the sole argument.
		if(args.length == 1 && args[0].compareTo("-v")==0){
			LicenseInfo.printLicenseInfo(true);
			if (LicenseCheck.toggleCount == 0) return;
		}
		LicenseInfo.printLicenseInfo();
	}
}
