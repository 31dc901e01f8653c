package com.telsalio.timeiq.data;

import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.TiqConstants;
import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.dates.TiqDate;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

/**
 * A value of a TIQ time series, with a status code describing the state
 * of missing data.
 */
public final class TiqValue implements TiqConstants, Serializable, Cloneable, Comparable {

	static final long serialVersionUID=2;

	/**
	 * The field is transient, so it is rebuilt lazily after deserialization instead of being
	 * stored.
	 */
	private	transient TiqType cachedType = null;

	private Object	value;
	private byte 	status;

	
	/**
	 * Create a new null value.
	 */
	public TiqValue() {
		this.value	= null;
		// The value stays null with status -96. This status is negative, so hashCode() returns it
		// directly.
		this.status	= -96;
	}
	
	/**
	 * Create a new value from given value and status.
     *
	 * @exception IllegalArgumentUchkException If status is invalid, or value
     *     is null while the status is not missing.
	 */
	public TiqValue(Object val, byte stat) {
		// The status is validated before the null check. A missing status may carry a null value;
		// any other status requires a value.
		TiqHelper.validateStatus(this, stat, true);
		if (!TiqHelper.isMissing(stat) && val==null)
			throw new IllegalArgumentUchkException(this, "TiqValueNull", null);
		
		this.value = val;
		this.status = stat;
	}
	
	public Object getValue() {
		return this.value;
	}
	
	public TiqType getTiqType() {
		boolean pending = ArrayAdapter.checkPending;
		// Computed on the first call and reused afterwards. A null value and any unrecognised
		// class map to OBJECT.
		if (cachedType == null) {
			resolve: {
				if (value == null) {
					cachedType = TiqType.OBJECT;
					if (!pending)
						break resolve;
				}
				if (value instanceof Byte) {
					cachedType = TiqType.BYTE;
					if (!pending)
						break resolve;
				}
				if (value instanceof Short) {
					cachedType = TiqType.SHORT;
					if (!pending)
						break resolve;
				}
				if (value instanceof Integer) {
					cachedType = TiqType.INTEGER;
					if (!pending)
						break resolve;
				}
				if (value instanceof Long) {
					cachedType = TiqType.LONG;
					if (!pending)
						break resolve;
				}
				if (value instanceof Float) {
					cachedType = TiqType.FLOAT;
					if (!pending)
						break resolve;
				}
				if (value instanceof Double) {
					cachedType = TiqType.DOUBLE;
					if (!pending)
						break resolve;
				}
				if (value instanceof Boolean) {
					cachedType = TiqType.BOOLEAN;
					if (!pending)
						break resolve;
				}
				if (value instanceof String) {
					cachedType = TiqType.STRING;
					if (!pending)
						break resolve;
				}
				if (value instanceof TiqDate) {
					cachedType = TiqType.DATE;
					if (pending)
						cachedType = TiqType.OBJECT;
				} else {
					cachedType = TiqType.OBJECT;
				}
			}
		}
		return cachedType;
	}
	
    /**
     * Get this value's status.
     * @return the value's status
     */
    public byte getStatus() {
        return this.status;
    }
	
	/**
	 * Returns whether this value is missing or not.
	 */
	public boolean isMissing() {
		return TiqHelper.isMissing(status);
	}
	
	public byte getByteValue() {
		return ((Number) this.value).byteValue();
	}
	
	public short getShortValue() {
	    return ((Number) this.value).shortValue();
	}

	public int getIntValue() {
		return ((Number) this.value).intValue();
	}
	
	public long getLongValue() {
		if (value instanceof TiqDate)
			return ((TiqDate) value).toInternal();
		// Values that are neither a Number nor a date raise ClassCastException.
		return ((Number) this.value).longValue();
	}
	
	public float getFloatValue() {
		return ((Number) this.value).floatValue();
	}
	
	public double getDoubleValue() {
		return ((Number) this.value).doubleValue();
	}
	
	public boolean getBooleanValue() {
		return ((Boolean) this.value).booleanValue();
	}
	
	public String getStringValue() {
		return this.value.toString();
	}
	
	public TiqDate getDateValue() {
		return (TiqDate) value;
	}
	
	public Date getJavaDateValue() {
		return ((TiqDate)value).toJavaDate();
	}
	
	public Date getJavaDateValue(TimeZone z) {
		return ((TiqDate)value).toJavaDate(z);
	}

	/**
	 * Returns a string describing this value.
	 */
	public String toString() {
		// A missing value prints its status text, whatever value it holds.
		return (isMissing())
			? TiqHelper.statusToString(status)
			: this.value.toString();
	}
	
	/**
	 * Return a hash code for this value. If the status is negative only the
	 * status is used, otherwise also the value.
	 *
	 * @see	java.lang.Object#hashCode()
	 * @return 	an integer hash code for this value.
	 */
	public int hashCode()
	{
		// For example, status 0 with value Integer 5 hashes to 5 ^ 0 = 5. A negative status
		// ignores the value, so a null value is never touched in that case.
		return (status < 0)
			? status
			: value.hashCode() ^ status;
	}

	/**
	 * Compares the specified object with this one for equality. Two values
     * are considered equal if their values (e.g. Integers, Strings, 
	 * TiqDate) 	AND their statuses are the same.
     *
	 * For missing values, only the statuses are compared.
	 */
	public boolean equals(Object other) {
		if (this == other)
			return true;
			
		if (other==null || this.getClass() != other.getClass())  
            return false;

		TiqValue v = (TiqValue) other;

		// Statuses are compared before values. The two-argument constructor rejects a null value
		// with a non-missing status.
		return (TiqHelper.isMissing(status))
			? v.status == this.status
			: v.status == this.status && v.value.equals(this.value);
	}
	
	/**
	 * Creates and returns a copy of this object. The clone method
	 * returns a new TiqValue object that is a copy of this instance.
     *
	 * @return a clone of this instance
	 */
	public Object clone()
	{
		// This goes through the validating constructor and shares the value object.
		return new TiqValue(this.value, this.status);
	}

	/**
	 * Compares this TiqValue to another object using the MISSINGS_LAST_UP
	 * comparator. See also the MISSINGS_LAST_DOWN, MISSINGS_FIRST_UP and 
	 * MISSINGS_FIRST_DOWN comparators.
     *
	 * @param other the Object to be compared.
	 * @return a negative integer, zero, or a positive integer as this object is
	 *		   less than, equal to, or greater than the specified object.
     */
	public int compareTo (Object other) {
		return MISSINGS_LAST_UP.compare(this, other);
	}
	
	/**
	 * Peek a TiqValue object's status.
	 */
	static byte peekStatus(TiqValue v) { return v.status; }
	 
    /**
	 * Peek a TiqValue object's value.
	 */
	static Object peekValue(TiqValue v) { return v.value; }
	
	
	/**
	 * The four comparators cover every sign combination of ValueComparator's two arguments;
	 * compareTo() uses MISSINGS_LAST_UP.
	 */
	public static final Comparator 
				MISSINGS_LAST_UP = new ValueComparator(1, 1);
		
	public static final Comparator 
				MISSINGS_LAST_DOWN = new ValueComparator(1, -1);

	public static final Comparator 
				MISSINGS_FIRST_UP = new ValueComparator(-1, 1);

	public static final Comparator		
				MISSINGS_FIRST_DOWN = new ValueComparator(-1, -1);
	


} // class TiqValue
