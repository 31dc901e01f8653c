package com.telsalio.timeiq.data;

import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.TiqConstants;
import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.dates.DateHelper;
import com.telsalio.timeiq.dates.TiqDate;

import java.io.Serializable;
import java.text.Format;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

/**
 * A value that occurs in a time series at a given index, together with the
 * value's status code.
 *
 * <p> Comparing observations compares their values first and, if these are
 * equal, their indexes (see MISSINGS_LAST_UP).
 */
public final class Observation
	implements TiqConstants, Serializable, Cloneable, Comparable 
{

	static final long serialVersionUID=2;

	private long	index;
	private Object 	value;
	private byte	status;

	/**
	 * Creates a new observation with the given index, value and status. 
	 *
	 * @param index the observation's index. May not be missing.
     * @param value the observation's value.
	 * @param status the value's status  
	 *
	 * @exception IllegalArgumentUchkException if index is missing.
	 */	
	public Observation(long index, Object value, byte status) 
	{
		 // Both Long.MIN_VALUE and the value one above it count as a missing index and are
		 // rejected. Every other long is accepted, negatives included. The status is stored
		 // without validation.
		 if (index==-9223372036854775807L || index==Long.MIN_VALUE)
			throw new IllegalArgumentUchkException(this, "InvalidValue",
				new Object[]{"index", DateHelper.indexToString(index, null)});
		this.index = index;
		this.value = value;
		this.status = status;
	}

	/**
	 * Creates a new observation with the given index and value from a TiqValue 
	 * object. The condition on index is the same as above.	  
	 *
	 * @param index the observation's index.
     * @param value the observation's value and status. May contain missing(s).
	 *
	 * @see Observation#Observation(long, Object, byte)
	 */	
	public Observation(long index, TiqValue value) {
		 // Same index check as the other constructor. Value and status are taken from the TiqValue
		 // as they are, and a null TiqValue fails on getValue().
		 if (index == -9223372036854775807L || index == Long.MIN_VALUE)
			throw new IllegalArgumentUchkException(this, "InvalidValue",
				new Object[]{"index", DateHelper.indexToString(index, null)});
		this.index = index;
		this.value = value.getValue();
		this.status = value.getStatus();
	}

	/**
	 * Copy constructor: creates a new observation identical to the given one. 
	 *
	 * @param observation the observation to copy from.
	 */	
    public Observation(Observation observation) {
        // we know that this observation doesn't have the missing index..
		this.index = observation.index;
		// No index check is done here. The value object is shared with the source, not copied.
		this.value  = observation.value;
		this.status = observation.status;
	}

	/**
	 * Get this observation's index.
     *
     * @return the observation's index.
	 */	
	public long getIndex() {
		return index;
	}

	/**
	 * Get this observation's value.
     *
     * @return the observation's value.
	 */	
	public Object getValue() {
		return this.value;
	}
	
    /**
     * Get this observation's status.
     *
     * @return the observation's status
     */
    public byte getStatus() {
        return this.status;
    }

	/**
	 * Get this observation's value and status in a TiqValue object. 
     *
     * @return the observation's value and status
	 */
	public TiqValue getTiqValue() {
		return new TiqValue(value, status);
	}

	/**
	 * Get the observation's value as a byte. The value of this 
	 * observation must be a Number.
     *
     * @return the observation's value, cast to a byte.
	 */	
	public byte getByteValue() {
		return ((Number) this.value).byteValue();
	}
	
	/**
	 * Get the observation's value as a short. The value of this 
	 * observation must be a Number.
     *
     * @return the observation's value, cast to a short.
	 */	
	public short getShortValue() {
	    return ((Number) this.value).shortValue();
	}

	/**
	 * Get the observation's value as an int. The value of this 
	 * observation must be a Number.
     *
     * @return the observation's value, cast to an int.
	 */	
	public int getIntValue() {
		return ((Number) this.value).intValue();
	}
	/**
	 * Get the observation's value as an long. The value of this 
	 * observation can be a Number or a date.
     *
     * @return the observation's value, cast to a long.
	 */	
	public long getLongValue() {
		// Dates are returned in their internal long form. Any other non-Number value raises
		// ClassCastException.
		if (value instanceof TiqDate)
			return ((TiqDate) value).toInternal();
		return ((Number) this.value).longValue();
    }
    
	/**
	 * Get the observation's value as a float.
     *
     * @return the observation's value, cast to a float.
	 */	
	public float getFloatValue() {
		return ((Number) this.value).floatValue();
	}

	/**
	 * Get the observation's value as a double.
     *
	 * @return the observation's value, cast to a double.
	 */	
	public double getDoubleValue() {
		return ((Number) this.value).doubleValue();
	}
	
	/**
	 * Get the observation's value as a boolean.
     *	
	 * @return the observation's value.
	 */	
	public boolean getBooleanValue() {
		return ((Boolean) this.value).booleanValue();
	}
	
	/**
	 * Get the observation's value as a string. This is like calling 
	 * toString() on the value subobject.
     *
	 * @return the observation's value.
	 */	
	public String getStringValue() {
		// A null value raises NullPointerException here.
		return value.toString();
	}
	
	/**
	 * Get the observation's value as a TiqDate object.
     *
	 * @return the observation's value.
	 */	
	public TiqDate getDateValue() {
		return (TiqDate) value;
	}

	/**
	 * Get the observation's value as a java.util.Date date.
	 *
	 * @return the observation's value, as a Java date
	 * @see #getJavaDateValue(TimeZone)
	 */	
	public Date getJavaDateValue() {
		return ((TiqDate) value).toJavaDate();
	}


	/**
	 * Get the observation's value as a java.util.Date date, in the given
	 * timezone.
	 *
	 * @return the observation's value, as a Java date
	 */	
	public Date getJavaDateValue(TimeZone z) {
		return ((TiqDate)value).toJavaDate(z);
	}

	/**
	 * Creates a copy of this observation, i. e. a new object with the same
	 * properties.
	 *
	 * @return an observation identical to this one
	 */	
	public Object clone()
	{
		// This goes through the checking constructor and shares the value object with this
		// observation.
		return new Observation(this.index, this.value, this.status);
	}

	/**
	 * If this observation is missing, only the index and status will be used
	 * for the hash code calculation, otherwise also the value.
	 */	
	public int hashCode()
	{
	    /* fold the long index into an int */
	    int	key = (int)((this.index & ~0L) ^ (this.index >>> 32));
	    
	    // The index is folded by XORing its low and high 32 bits, e.g. index 0x100000002 gives 2 ^
	    // 1 = 3. The byte status is sign-extended before the XOR, so a negative status flips the
	    // upper bits as well.
	    key ^= this.status;
	    
	    // A missing observation leaves its value out of the hash, matching equals(), which ignores
	    // values when the status is missing.
	    if ( TiqHelper.isMissing(this.status) ) {
		    return key;
	    }
	    
		return key ^ this.value.hashCode();
	}
	
	/** 
	 * If both this observation and the given object are missing, the 
	 * value part is not used at all for comparison, so any values are
	 * accepted in that case.
	 */	
	public boolean equals(Object other)
	{
		if (this == other)
			return true;
			
		if (other==null || this.getClass() != other.getClass())  
            return false;

		Observation o = (Observation) other;

		// Index and status are compared first; the values are only consulted when both match.
		if (o.index != index || o.status != status)
			return false;

		// Identical value references, two nulls included, are equal regardless of status.
		if (value == o.value)
			return true;
		// From here on, a null value never equals the other's non-null value unless the status is missing.
		if (value == null)
			return TiqHelper.isMissing(status);

		// For a missing status any two values are equal. Otherwise the value's own equals()
		// decides.
		return TiqHelper.isMissing(status) || value.equals(o.value);
	}
	
	/** 
	 * Get a String representation of this observation, consisting of the 
	 * observation's raw index, followed by a space and the observation's
	 * value.
	 */	
	public String toString() {
		// This prints the raw long index; toString(Format) formats it as a date.
		return new StringBuffer()
		    .append(getIndex())
		    .append(" ")
		    .append(getTiqValue().toString())
		    .toString();
	}
	
	/** 
	 * Get a String representation of this observation, consisting of the 
	 * observation's index, followed by a space and the observation's value.
	 * The index is formatted according to format.
	 *
	 * @param df A java.text.Format object to format the date.
	 * @return A String representation of this observation
	 */	
	public String toString(Format df) {
		return new StringBuffer()
		    .append(DateHelper.indexToString(getIndex(), df))
		    .append(" ")
		    .append(getTiqValue().toString())
		    .toString();
	}

	/**
	 * By default, "missing last up" comparison is used, that is, first 
	 * comparison is by value, second is by index. For alternate orders, see
	 * the MISSINGS_* comparators.
	 */	
	public int compareTo (Object other) {
		// Orders by value first, then by ascending index. A non-Observation argument raises
		// ClassCastException.
		return MISSINGS_LAST_UP.compare(this, other);
	}
	
	/**
	 * Peek the observation's index
	 */
	static long peekIndex (Observation o) {
	    return o.index;
	}
	
	
	/**
	 * Each comparator wraps the TiqValue comparator of the same name and breaks value ties by
	 * ascending index.
	 */
	public static final Comparator 
		MISSINGS_LAST_UP = new ObservationComparator(TiqValue.MISSINGS_LAST_UP);
		
	public static final Comparator 
		MISSINGS_LAST_DOWN = new ObservationComparator(TiqValue.MISSINGS_LAST_DOWN);

	public static final Comparator 
		MISSINGS_FIRST_UP = new ObservationComparator(TiqValue.MISSINGS_FIRST_UP);

	public static final Comparator 
		MISSINGS_FIRST_DOWN = new ObservationComparator(TiqValue.MISSINGS_FIRST_DOWN);
	
		
} // class Observation
