package com.telsalio.timeiq;

import com.telsalio.timeiq.dates.DateHelper;

/**
 * Fields of an interface are implicitly public static final, and classes implementing it can use
 * the names unqualified. DATE_MISSING is computed by DateHelper.ymdToIndex when this interface
 * initializes. FLOAT_MISSING and DOUBLE_MISSING are NaN, so == never matches them and isNaN must
 * be used. INDEX_UNDEFINED is one above RANGE_OPEN_END so the two markers stay distinct.
 */
public interface TiqConstants 
{	
	/** This string array<code>[ "*" ]</code> can be used in many places where 
	 *  attributes are specified to mean "all attributes".  
	 */
	public static final String[] ALL_ATTRIBUTES = new String[] { "*" };

	/** Status flag for OK.
	@see #STATUS_NIC
	@see #STATUS_NC
	@see #STATUS_NA
	@see #STATUS_ND
	**/
	public static final byte STATUS_OK = 0;
	
	/** Status flag NIC.
	@see #STATUS_OK
	**/
	public static final byte STATUS_NIC = -8;
	
	/** Missing flag for Not Computable.
	@see #STATUS_OK
	**/
	public static final byte STATUS_NC = -32;
	
	/** Missing flag for Data Not Available.
	@see #STATUS_OK
	**/
	public static final byte STATUS_NA = -64;
	
	/** Status flag ND.
	@see #STATUS_OK
	**/
	public static final byte STATUS_ND = -96;
	
	/** Missing flag for byte being undefined.
	 */
	public static final byte BYTE_MISSING = 0;
	/** Missing flag for short being undefined.
	 */
	public static final short SHORT_MISSING = 0;
	/** Missing flag for int being undefined.
	 */
	public static final int INT_MISSING = 0;
	/** Missing flag for long being undefined.
	 */
	public static final long LONG_MISSING = 0L;
	/** Missing flag for float being undefined.
	 */
	public static final float FLOAT_MISSING = Float.NaN;
	/** Missing flag for double being undefined.
	 */
	public static final double DOUBLE_MISSING = Double.NaN;
	/** Missing flag for boolean being undefined.
	 */
	public static final boolean BOOLEAN_MISSING = false;
	/** Missing flag for string being undefined.
	 */
	public static final String STRING_MISSING = "";
	/** Missing flag for a date being undefined: the index of 1600-01-01.
	 */
	public static final long DATE_MISSING = DateHelper.ymdToIndex(1600,1,1);
	/** Missing flag for Object being undefined.
	 */
	public static final Object OBJECT_MISSING = null;
	/**
		Indicates the "end" of an open-ended range.
	**/
	public static final long RANGE_OPEN_END = Long.MIN_VALUE;

	
	/**
		This value is used for time series range markers which can't be resolved to a time index value.
	**/
	public static final long INDEX_UNDEFINED = RANGE_OPEN_END + 1;

}
