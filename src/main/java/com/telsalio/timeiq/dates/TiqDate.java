package com.telsalio.timeiq.dates;

import com.telsalio.timeiq.IllegalArgumentUchkException;

import java.io.Serializable;
import java.text.Format;
import java.util.Date;
import java.util.TimeZone;

/**
* TiqDate class represents a date with a frequency.
*/
public final class TiqDate implements Comparable, Serializable, Cloneable
{
    /**
     * Changing this value makes previously serialized dates unreadable.
     */
    static final long serialVersionUID = 2;
    
    private long index; //Internal long representation of the date.
    /**
     * The frequency is kept as its code and rebuilt with TiqFrequency.fromCode on each
     * getFrequency call.
     */
    private int  frequencyCode;

    /**
     * Transient cache of the rendering format. It is cleared whenever the frequency changes and is
     * null after deserialization.
     */
    private transient Format format = null;

    /**
     * Validates that the given TiqDate is valid.
     *
     * @throws IllegalArgumentUchkException if the index is not valid.
     */
    private void validate()
    {
        // These two values are rejected as invalid before the bounds check. The bounds MIN_DATE
        // and MAX_DATE are inclusive.
        if (index == Long.MIN_VALUE || index == -Long.MAX_VALUE)
            throw new IllegalArgumentUchkException(this, "InvalidValue",
                new Object[] {"internalRep", DateHelper.indexToString(index, null)}); 
        else if (index > DateHelper.MAX_DATE || index < DateHelper.MIN_DATE)
            throw new IllegalArgumentUchkException(this, "DateIndexBounds", 
            	new Object[]	{index+"", DateHelper.MIN_DATE+"", DateHelper.MAX_DATE+""});                
    }

    /**
     * Constructs a millisecondly TiqDate from internal representation.
     *
     * @param indexRep
     *      internal representation of the date to be constructed..
     */
    public TiqDate(long indexRep)
    {
        index = indexRep;
        frequencyCode = 2;  // millisecondly
        validate();
    }

    /**
     * Constructs a TiqDate of "now" (the current date and time) and frequency
     * MILLISECONDLY.
     */
    public TiqDate()
    {
        // The current time is stored without validate().
        index = DateHelper.now();
        frequencyCode = 2;  // millisecondly
    }

    /**
     * Constructs a TiqDate of "now" (the current date and time) and the given
     * frequency.
     *
     * @param freq
     *      frequency of the TiqDate constructed
     */
    public TiqDate(TiqFrequency freq)
    {
        // The frequency is reduced to its simple form before "now" is computed, and the simple
        // code is the one stored.
        freq = freq.toSimpleFrequency();
        index = DateHelper.now(freq);
        frequencyCode = freq.getCode();
    }

    /**
     * Constructs a TiqDate of from the given internal representation and the given
     * frequency.
     *
     * @param indexRep
     *      internal representation of the date to be constructed.
     *
     * @param freq
     *      frequency of the TiqDate constructed
     */
    public TiqDate(long indexRep, TiqFrequency freq)
    {
        index = indexRep;
        frequencyCode = freq.getCode();
        validate();
    }

    /**
     * Constructs a TiqDate of from the given java date and frequency.
     *
     * @param javaDate
     *      java date to be converted.
     *
     * @param freq
     *      frequency of the TiqDate constructed
     */
    public TiqDate(Date javaDate, TiqFrequency freq)
    {
        // Conversions from java.util.Date do not pass through validate().
        index = DateHelper.javaDateToIndex(javaDate, null);
        frequencyCode = freq.getCode();
    }

    /**
     * Constructs a TiqDate of from the given java date, local time zone and frequency.
     *
     * @param javaDate
     *      java date to be converted.
     *
     * @param localTimeZone
     *      time zone associated with the javaDate.
     *
     * @param freq
     *      frequency of the TiqDate constructed
     */
    public TiqDate(Date javaDate, TimeZone localTimeZone, TiqFrequency freq)
    {
        index = DateHelper.javaDateToIndex(javaDate, localTimeZone);
        frequencyCode = freq.getCode();
    }
    
    /**
     * Constructs an annual TiqDate.
     */
    public TiqDate(int year)
    {
        // An annual date is indexed at 1 January of that year.
        setDate(year, 1, 1);
        frequencyCode = 15;  // annual
    }

    /**
     * Constructs a monthly date from the given fields.
     */
    public TiqDate(int year, int month)
    {
        // A monthly date is indexed at the first day of the month.
        setDate(year, month, 1);
         frequencyCode = 11;  // monthly
    }

    /**
     * Constructs a daily date from the given fields.
     */
    public TiqDate(int year, int month, int day)
    {
        setDate(year, month, day);
         frequencyCode = 6;  // daily
    }

    /**
     * Constructs an hourly date from the given fields.
     */
    public TiqDate(int year, int month, int day, int hour)
    {
        // Minutes and seconds are set to zero.
        setDate(year, month, day, hour, 0, 0);
         frequencyCode = 5;  // hourly
    }

    /**
     * Constructs a minutely TiqDate from the given fields.
     */
    public TiqDate(int year, int month, int day, int hour, int min)
    {
        setDate(year, month, day, hour, min, 0);
         frequencyCode = 4;  // minutely
    }

    /**
     * Constructs a secondly TiqDate from the given fields.
     */
    public TiqDate(int year, int month, int day, int hour, int min, int sec)
    {
        setDate(year, month, day, hour, min, sec);
         frequencyCode = 3;  // secondly
    }

    /**
     * Constructs a millisecondly TiqDate from the given fields.
     */
    public TiqDate(int year, int month, int day, int hour, int min, double sec)
    {
        setDate(year, month, day, hour, min, sec);
         frequencyCode = 2;  // millisecondly
    }

    /**
     * Constructs a TiqDate from the given values.
     *
     * @param year
     *      year for the date to be constructed.
     *
     * @param month
     *      month for the date to be constructed.
     *
     * @param day
     *      day for the date to be constructed.
     *
     * @param freq
     *      frequency of the TiqDate constructed
     */
    public TiqDate(int year, int month, int day, TiqFrequency freq)
    {
        setDate(year, month, day);
         frequencyCode = freq.getCode();
    }

    /**
     * Constructs a TiqDate from the given values.
     *
     * @param year
     *      year for the date to be constructed.
     *
     * @param month
     *      month for the date to be constructed.
     *
     * @param day
     *      day for the date to be constructed.
     *
     * @param hour
     *      hour for the date to be constructed.
     *
     * @param minute
     *      minute for the date to be constructed.
     *
     * @param second
     *      second for the date to be constructed.
     *
     * @param freq
     *      frequency of the TiqDate constructed
     *
     */
    public TiqDate(int year, int month, int day, int hour, int minute,
                    int second, TiqFrequency freq)
    {
        setDate(year, month, day, hour, minute, second);
         frequencyCode = freq.getCode();
    }

    /**
     * Constructs a millisecondly TiqDate from the given values.
     *
     * @param year
     *      year for the date to be constructed.
     *
     * @param month
     *      month for the date to be constructed.
     *
     * @param day
     *      day for the date to be constructed.
     *
     * @param hour
     *      hour for the date to be constructed.
     *
     * @param minute
     *      minute for the date to be constructed.
     *
     * @param second
     *      second for the date to be constructed.
     *
     * @param millisecond
     *      millisecond for the date to be constructed.
     *
     */
    public TiqDate(int year, int month, int day, int hour,
                               int minute,int second,
                               int millisecond)
    {
        setDate(year, month, day, hour, minute, second, millisecond);
        frequencyCode = 2;  // millisecondly
    }
        
    /**
     * Constructs a copy of date.
     *
     * @param date
     *      TiqDate to be duplicated.
     */
    public TiqDate(TiqDate date)
    {
        // Only index and frequency are copied. The format cache starts empty and is rebuilt on
        // demand.
        frequencyCode = date.frequencyCode;
        index = date.index;
    }
        
    /**
     * Returns a copy of this TiqDate.
     *
     * @return a copy of this TiqDate.
     */
    public Object clone()
    {
        // Uses the copy constructor rather than super.clone, so no CloneNotSupportedException can
        // arise.
        return new TiqDate(this);
    }
     
    /**
     * Sets this TiqDate's frequency.
     *
     * @param freq
     *      frequency for this TiqDate.
     */
    public void setFrequency(TiqFrequency freq)
    {
        // Code 0 is stored as millisecondly (2). The cached format is dropped because the default
        // pattern depends on the frequency.
        frequencyCode = freq.getCode();
        if (frequencyCode == 0)
            frequencyCode = 2;  // millisecondly
        format = null;
    }

    /**
     * Sets this TiqDate's date from the given internal representation.
     *
     * @param indexRep
     *      internal representation of this TiqDate.
     */
    public void setDate(long indexRep)
    {
        // Only this setter validates. The field-based setters store whatever DateHelper returns.
        index = indexRep;
        validate();
    }

    /**
     * Sets this TiqDate's date from the given values.
     *
     * @param year
     *      year for this TiqDate.
     *
     * @param month
     *      month for this TiqDate.
     *
     * @param day
     *      day for this TiqDate.
     */
    public void setDate(int year, int month, int day)
    {
        index = DateHelper.ymdToIndex(year,month,day);
    }

    /**
     * Sets this TiqDate's date from the given values.
     *
     * @param year
     *      year for this TiqDate.
     *
     * @param month
     *      month for this TiqDate.
     *
     * @param day
     *      day for this TiqDate.
     *
     * @param hour
     *      hour for this TiqDate.
     *
     * @param minute
     *      minute for this TiqDate.
     *
     * @param second
     *      second for this TiqDate.
     */
    public void setDate(int year, int month, int day,
                               int hour, int minute, int second)
    {
        index = DateHelper.ymdhmsToIndex(year,month,day,hour,minute,second);
    }

    /**
     * Sets this TiqDate's date from the given values.
     *
     * @param year
     *      year for this TiqDate.
     *
     * @param month
     *      month for this TiqDate.
     *
     * @param day
     *      day for this TiqDate.
     *
     * @param hour
     *      hour for this TiqDate.
     *
     * @param minute
     *      minute for this TiqDate.
     *
     * @param second
     *      second for this TiqDate.
     */
    public void setDate(int year, int month, int day,
                               int hour, int minute, double second)
    {
        index = DateHelper.ymdhmsToIndex(year,month,day,hour,minute,second);
    }

    /**
     * Sets this TiqDate's date from the given values.
     *
     * @param year
     *      year for this TiqDate.
     *
     * @param month
     *      month for this TiqDate.
     *
     * @param day
     *      day for this TiqDate.
     *
     * @param hour
     *      hour for this TiqDate.
     *
     * @param minute
     *      minute for this TiqDate.
     *
     * @param second
     *      second for this TiqDate.
     *
     * @param millisecond
     *      millisecond for this TiqDate.
     */
    public void setDate(int year,int month,int day,
                                int hour,int minute,
                                int second,int millisecond)
    {
        // Milliseconds must be 0 to 999 inclusive. Note that the exception is raised under the
        // "DateHelper" key.
        if (millisecond < 0 || millisecond > 999)
        {
            Object [] item  = { "millisecond", millisecond+"" };
            throw new IllegalArgumentUchkException("DateHelper",
                "InvalidValue", item);
        }
        // Milliseconds are folded into fractional seconds, e.g. second 12 and millisecond 250 give
        // 12.25.
        index = DateHelper.ymdhmsToIndex(year,month,day,hour,minute,
        	second+(double)millisecond/1000);
    }

    /**
     * Returns a String image of this TiqDate's index.
     *
     * @return a String image of this TiqDate's index.
     */
    public String toString()
    {
        return DateHelper.indexToString(index, defaultFormat());
    }

    /**
     * Returns a String image of this TiqDate's index.
     *
     * @param pattern
     *      pattern to be used to generate the return string.
     */
    public String toString(Format pattern)
    {
        return DateHelper.indexToString(index, pattern);
    }

    /**
     * Returns a hash value determined by this TiqDate's date and frequency.
     *
     * @return a hash value determined by this TiqDate's date and frequency.
     */
    public int hashCode()
    {
        // frequencyCode is mixed in because equals also compares it.
        return ((int)(index&0xFFFFFFFF)^(int)(index>>>32)) ^ frequencyCode;
    }

    /**
     * Returns true if this TiqDate's date and frequency equals that of o.
     *
     * @return true if this TiqDate's date and frequency equals that of o.
     *
     * @param o
     *      TiqDate to be compared against this TiqDate.
     */
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        TiqDate d = (TiqDate)o;
        // Both index and frequency must match, so the same instant at two frequencies gives
        // unequal dates.
        return (d.index == index && d.frequencyCode == frequencyCode);
    }

    /**
     * Returns this TiqDate's frequency.
     *
     * @return this TiqDate's frequency.
     */
    public TiqFrequency getFrequency()
    {
    	// A new lookup from the stored code on every call.
    	return TiqFrequency.fromCode(frequencyCode);
    }

    /**
     * Returns this TiqDate's internal date representation.
     *
     * @return this TiqDate's internal date representation.
     */
    public long toInternal()
    {
        return index;
    }

    /**
     * Returns the year portion of this TiqDate.
     *
     * @return the year portion of this TiqDate.
     */
    public int getYear()
    {
        return DateHelper.indexToYear(index);
    }

    /**
     * Returns the month portion of this TiqDate.
     *
     * @return the month portion of this TiqDate.
     */
    public int getMonth()
    {
        return DateHelper.indexToMonth(index);
    }

    /**
     * Returns the day portion of this TiqDate.
     *
     * @return the day portion of this TiqDate.
     */
    public int getDay()
    {
        return DateHelper.indexToDay(index);
    }

    /**
     * Returns the hour portion of this TiqDate.
     *
     * @return the hour portion of this TiqDate.
     */
    public int getHour()
    {
        return DateHelper.indexToHour(index);
    }

    /**
     * Returns the minute portion of this TiqDate.
     *
     * @return the minute portion of this TiqDate.
     */
    public int getMinute()
    {
        return DateHelper.indexToMinute(index);
    }

    /**
     * Returns the second portion of this TiqDate.
     *
     * @return the second portion of this TiqDate.
     */
    public int getSecond()
    {
        return DateHelper.indexToSecond(index);
    }

    /**
     * Returns the msec portion of this TiqDate.
     *
     * @return the msec portion of this TiqDate.
     */
    public int getMillisecond()
    {
        return DateHelper.indexToMillisecond(index);
    }

    /**
     * Returns a java Date for this TiqDate using a null time zone.
     *
     * @return  a java Date for this TiqDate.
     */
    public Date toJavaDate()
    {
        return toJavaDate(null);
    }

    /**
     * Compares this TiqDate to the specified object by date index.
     *
     * @return 1 if this TiqDate is later than o, 0 if they are the same and
     *      -1 if this TiqDate is earlier than o.
     *
     * @param o
     *      the TiqDate to be compared.
     *
     */
    public int compareTo(Object o)
    {
        // Only the index is compared. Dates differing only in frequency compare as 0 even though
        // equals returns false. A non-TiqDate argument throws ClassCastException.
        TiqDate d = (TiqDate)o;
        return index > d.index ? 1 : (index == d.index ? 0 : -1);
    }

    /**
     * Returns a java Date for this TiqDate.
     *
     * @param tz
     *      time zone associated with this TiqDate.
     *
     * @return a java Date for this TiqDate.
     */
    public Date toJavaDate(TimeZone tz)
    {
        return DateHelper.indexToJavaDate(toInternal(), tz);
    }

    /**
     * Returns an appropriate Format for rendering this TiqDate in a readable
     * way.
     *
     * @return an appropriate Format for rendering this TiqDate in a readable
     *         way.
     */
    private Format defaultFormat()
    {
        // Built lazily from the current frequency and kept until setFrequency clears it.
        if (format == null)
            format = DateHelper.getFormat(getFrequency(), null);
        return format;
    }
}
