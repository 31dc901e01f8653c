package com.telsalio.timeiq;

import com.telsalio.timeiq.data.BadStatusCodeUchkException;
import com.telsalio.timeiq.data.BadValueUchkException;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.TiqDate;
import com.telsalio.timeiq.persistence.DateAlignmentChkException;
import com.telsalio.timeiq.persistence.PropertyUnsupportedChkException;

import java.util.Properties;

/**
 * Static helpers for status bytes, value checks, boolean properties and heap size estimates. The
 * private constructor keeps it from being instantiated.
 */
public final class TiqHelper implements TiqConstants {

	private TiqHelper() {
	}

	public static Object defaultValue(TiqType forType) {
		// A null forType throws NullPointerException here.
		return forType.defaultValue();
	}

	/* Interprets TiqDatum status bytes: */
	public static String statusToString(byte status)  {
		// Any byte outside the five known codes maps to "UNKNOWN" instead of throwing.
		switch (status) {
			case -96: return "ND";
			case -64: return "NA";
			case -32: return "NC";
			case -8: return "NIC";
			case 0: return "OK";
			default: return "UNKNOWN";
		}
	}

	public static boolean isMissing(byte status)  {
		// Every named missing code (ND, NA, NC, NIC) is negative and OK is 0. So any negative byte
		// counts as missing, even one statusToString calls UNKNOWN.
		return status < 0;
	}

	/**
	 * Raises UchkExceptions if the status value read from the user is bad, or 
	 * a NIC value that is not allowed.
	 */
	public static void validateStatus(Object context, byte status, boolean allongIrregular)
	{
		String LocalizedKey = "";

		// OK, NA, ND and NC always pass. NIC passes only when allongIrregular is true. Any other
		// byte falls out of the switch and reaches the throw.
		switch(status) {
			case 0:
			case -64:
			case -96:
			case -32: return;
			case -8:
				if (allongIrregular) return;
				LocalizedKey = "NIC";
		}

		throw new BadStatusCodeUchkException(context, LocalizedKey, new Object[] {new Byte(status)});
	}
	
	//------------------------------------------------------------------------/
	// Utilities used to test validity of Values and Status Bytes against the /
	// context in which they are used.                                      /
	//--------------------------------------------------------------------/
	public static void validateDateValue(Object Context, long Value, RegularCalendar Cal)
		throws DateAlignmentChkException
	{
		// A null calendar skips the alignment check entirely.
		if((Cal != null) && !Cal.aligns(Value)) {
			TiqDate ValueDate = new TiqDate(Value);
			Object[] Args = { ValueDate.toString() };
			throw new DateAlignmentChkException(Context, "Value", Args);
		}
	}

	public static void validateValue(String Context, Object Value) {

		// The source passed on is the literal "TiqHelper", not Context.
		if(Value == null)
			throw new BadValueUchkException("TiqHelper", "Null", null);

		String LocalizedKey = null;

		// Only Float and Double are inspected; a value of any other type passes unchecked.
		if(Value instanceof Float) {
			Float NumericValue = (Float) Value;
			if(NumericValue.isNaN() || NumericValue.isInfinite())
				LocalizedKey = "FloatingPoint";
		} else if(Value instanceof Double) {
			Double NumericValue = (Double) Value;
			if(NumericValue.isNaN() || NumericValue.isInfinite())
				LocalizedKey = "FloatingPoint";
		}

		if(LocalizedKey != null) {
			Object[] Args = { Context, Value.toString() };
			throw new BadValueUchkException("TiqHelper", LocalizedKey, Args);
		}
	}

	/**
	 * Utility for validating Double values read from the user.  Raises a 
	 * BadValueUchkException if value is Nan or Infinity.
	 */
	public static void validateValue(Object owner, double Value) {
		if(Double.isNaN(Value) || Double.isInfinite(Value)) {
			Object[] Args = { (new Double(Value)).toString() };
			throw new BadValueUchkException(owner, "FloatingPoint", Args);
		}
	}

	/**
	 * Utility for validating Float values read from the user.  Raises a 
	 * BadValueUchkException if value is Nan or Infinity.
	 */
	public static void validateValue(Object owner, float Value) {
		if(Float.isNaN(Value) || Float.isInfinite(Value)) {
			Object[] Args = { (new Float(Value)).toString() };
			throw new BadValueUchkException(owner, "FloatingPoint", Args);
		}
	}

	public static boolean getBooleanProperty(Object owner, Properties props, String propName, boolean defaultValue) 
		throws PropertyUnsupportedChkException
	{
		// An absent property yields defaultValue. A present but unrecognized value, including an
		// empty one, ends in the exception.
		String propValue = props.getProperty(propName);
		if(propValue == null)
			return defaultValue;
		// Matching ignores case, so "TRUE", "On" and "yes" all give true.
		if(propValue.equalsIgnoreCase("true") || propValue.equalsIgnoreCase("on") || propValue.equalsIgnoreCase("yes"))
			return true;
		if(propValue.equalsIgnoreCase("false") || propValue.equalsIgnoreCase("off") || propValue.equalsIgnoreCase("no"))
			return false;
		// Arguments are value then name; the unchecked variant below passes them name then value.
		Object[] Args = { propValue, propName };
		throw new PropertyUnsupportedChkException(owner, "InvalidValue", Args);
	}

	public static boolean getBooleanPropertyUchk(Object owner, Properties props, String propName, boolean defaultValue) 
	{
		// Parses the same way as getBooleanProperty, but a bad value raises an unchecked
		// exception.
		String propValue = props.getProperty(propName);
		if(propValue == null)
			return defaultValue;
		if(propValue.equalsIgnoreCase("true") || propValue.equalsIgnoreCase("on") || propValue.equalsIgnoreCase("yes"))
			return true;
		if(propValue.equalsIgnoreCase("false") || propValue.equalsIgnoreCase("off") || propValue.equalsIgnoreCase("no"))
			return false;
		Object[] Args = {propName, propValue };
		throw new IllegalArgumentUchkException(owner, "BadOptionValue", Args);
	}


	/**
	 * Estimated heap size of a String, rounded up to a multiple of 8 bytes
	 */

	public static int objectSize(String MyString) {
		if (MyString == null) {
			return 0;
		}
		// Counts two bytes per char plus 36, rounded up to a multiple of 8. Example: length 5
		// gives 46, rounded to 48.
		return 8 * ((2 * MyString.length() + 36 + 7) / 8);
	}

	/**
	 * byteArraySize 
	 */

	public static int objectSize(byte[] b) {
		// Counts one byte per element plus a 12-byte header, rounded up to 8. Example: 3 elements
		// give 15, rounded to 16. A null array throws NullPointerException.
		return 8 * ((b.length + 12 + 7) / 8);
	}

	/**
	 * booleanArraySize 
	 */

	public static int objectSize(boolean[] b) {
		return 8 * ((b.length + 12 + 7) / 8);
	}

	/**
	 * shortArraySize 
	 */
	public static int objectSize(short[] b) {
		return 8 * ((2 * b.length + 12 + 7) / 8);
	}

	/**
	 * charArraySize 
	 */
	public static int objectSize(char[] b) {
		return 8 * ((2 * b.length + 12 + 7) / 8);
	}

	/**
	 * intArraySize 
	 */
	public static int objectSize(int[] b) {
		// Counts four bytes per element plus 12. Example: 3 ints give 24, which stays 24.
		return 8 * ((4 * b.length + 12 + 7) / 8);
	}

	/**
	 * longArraySize 
	 */
	public static int objectSize(long[] b) {
		// Not rounded to a multiple of 8; header and elements plus four bytes.
		return 8 * b.length + 12 + 4;
	}

        /**
         * doubleArraySize
         */
        public static int objectSize(double[] b) {
                // Not rounded to a multiple of 8; header and elements plus four bytes.
                return 8 * b.length + 12 + 4;
        }

	/**
	 * Size of Object Array containing float
	 */
	public static int objectSize(float[] b) {
		return 8 * ((4 * b.length + 12 + 7) / 8);
	}

	/**
	 * Size of Object Array containing objects
	 */
	public static int objectSize(Object[] b) {
		// Counts each reference as four bytes, the same formula as int[]. The objects referred to
		// are not counted.
		return 8 * ((4 * b.length + 12 + 7) / 8);
	}
}
