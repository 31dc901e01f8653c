package com.telsalio.timeiq.data;

import com.telsalio.timeiq.TiqConstants;
import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.dates.DateHelper;
import com.telsalio.timeiq.dates.TiqDate;
import com.telsalio.timeiq.dates.TiqFrequency;

import java.text.Format;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * A specialized {@link ArrayAdapter} for Dates.
 */
public class DateList extends ArrayAdapter implements List {

    /**
     * Only the first count entries of dateIndices are live, and all of them share the one
     * frequencyCode. The code 2 is used whenever no frequency is given.
     */
    static final long serialVersionUID = 2;
    
    /** the array of date indexes */
    private long[] dateIndices;
    
    /** the frequency code */
    private int frequencyCode = 2;

    /**
     * Constructs a new series containing the supplied dates. The new series
     * becomes the owner of the dates array.
     * @param dates     the dates array to make into a series (must not be null).
     * @param frequency The frequency.
     */
    public DateList(final long[] dates, final TiqFrequency frequency) {
      super();
      // The caller's array is adopted without copying. The frequency must not be null.
      this.count = dates.length;
      this.dateIndices = dates;
      this.frequencyCode = frequency.getCode();
    }
    
    /**
     * Creates a new instance with no dates.
     */
    public DateList() {
        // Ten spare slots, keeping the default frequency code.
        this(10);
    }

    /**
     * Creates a new instance with no dates, but preset to the specified
     * initial capacity.
     * @param capacity  the capacity (to avoid unnecessary resizing).
     */
    public DateList(final int capacity) {
        super();
        this.count = 0;
        // The frequency stays at the field's default code.
        this.dateIndices = new long[capacity];
    }
    
    /**
     * Creates a new instance with no dates, but preset to the specified
     * initial capacity.
     * 
     * @param capacity  the capacity (to avoid unnecessary resizing).
     * @param frequency The frequency.
     */
    public DateList(final int capacity, final TiqFrequency frequency) {
        super();
        this.count = 0;
        this.frequencyCode = frequency.getCode();
        this.dateIndices = new long[capacity];
    }

    /**
     * Creates a new instance using the given collection.  The collection must
     * contain {@link TiqDate} elements (null entries become missing dates).
     * The frequency of the first non-null date is used for the list.
     * @param c  the original collection (must not be null).
     */
    public DateList(final Collection c) {
        super();
        
        // Sized from size() up front, so the collection must not yield more elements than it
        // reports.
        this.count = c.size();
        this.dateIndices = new long[this.count];
        int i = 0;
        
        // Zero marks that no frequency has been seen yet. The first non-null date replaces it.
        this.frequencyCode = 0;
        for (Iterator iter = c.iterator(); iter.hasNext();) {
            final TiqDate date = (TiqDate)iter.next();
            if(date==null) {
                // A null entry becomes the DATE_MISSING marker and does not set the frequency.
                this.dateIndices[i++] = TiqConstants.DATE_MISSING;
                if(!checkPending) continue;
            }
            this.dateIndices[i++] = date.toInternal();
            // Only the first non-null date decides the frequency. Later dates keep their own
            // indices, but their frequencies are dropped.
            if(this.frequencyCode==0) {
                this.frequencyCode = date.getFrequency().getCode();
                if(checkPending) break;
            }
        }
        // An empty collection, or one holding only nulls, falls back to the same code as the field
        // default.
        if(this.frequencyCode==0) {
            this.frequencyCode = 2;
        }
    }

    /**
     * Construct a new instance as a copy of the provided instance.  We cannot
     * use super.clone() here because it does a shallow copy, but we need
     * an array that is not shared with the original list.
     */
    public DateList(final DateList l) {
        super();
        this.count = l.count;
        this.dateIndices = new long[this.count];
        System.arraycopy(l.dateIndices, 0, this.dateIndices, 0, this.count);
        // The frequency is copied along with the values. The copy has no spare slots.
        this.frequencyCode = l.frequencyCode;
    }

    public Object clone() {
        return new DateList(this);
    }

    /**
     * Returns the maximum value that can be stored in the list without
     * needing to resize.
     * 
     * @return The maximum value that can be stored in the list without
     *     needing to resize. 
     */
    public final int capacity() {
        return this.dateIndices.length;
    }

    /*************************************************************************
     * Implementation of the abstract methods from ArrayAdapter.
     *************************************************************************/

    /**
     * Returns {@link TiqType#DATE}.
     * 
     * @return {@link TiqType#DATE}.
     */
    public final TiqType getTiqType() {
      return TiqType.DATE;
    }

    /** Returns a copy of the date indices, as {@link #getLongArray()}. */
    public final long[] getArray() {
      return getLongArray();
    }
    
    /** Returns a copy of the date indices, as {@link #getLongArray()}. */
    public final Object getArrayObject() {
      return getLongArray();
    }

    /**
     * Returns the dates as an array of {@link TiqDate} objects.
     * @return The dates.
     */
    public final Object[] getObjectArray() {
        final Object[] results = new Object[this.count];
        for (int i = 0; i < this.count; i++) {
          // Every element gets the list's frequency, since the stored indices carry none.
          results[i] = new TiqDate(this.dateIndices[i],
                                   TiqFrequency.fromCode(this.frequencyCode));
          if(checkPending) break;
        }
        return results;
    }

    public final int[] getIntArray() {
        final int[] result = new int[this.count];
        for (int i = 0; i < this.count; i++) {
          // Converted through DateHelper without the frequency, which is not passed.
          result[i] = DateHelper.indexToDayIndex(this.dateIndices[i]);
          if(checkPending) break;
        }
        return result;
    }

    public final long[] getLongArray() {
        final long[] result = new long[this.count];
        System.arraycopy(this.dateIndices, 0, result, 0, this.count);
        return result;
    }

    /**
     * Returns the array of {@link TiqDate} elements.
     * @return The array of {@link TiqDate} elements.
     */
    public final TiqDate[] getDateArray() {
        final TiqDate[] results = new TiqDate[this.count];
        for (int i = 0; i < this.count; i++) {
          results[i] = new TiqDate(this.dateIndices[i],
                                   TiqFrequency.fromCode(this.frequencyCode));
          if(checkPending) break;
        }
        return results;
    }

    /**
     * Returns the array of {@link Date} elements.
     * @param the_timeZone The timeZone to use.
     * @return The array of {@link Date} elements.
     */
    public final Date[] getJavaDateArray(TimeZone the_timeZone) {
        // A null time zone means the JVM default.
        if(the_timeZone==null) the_timeZone = TimeZone.getDefault();
        final Date[] results = new Date[this.count];
        for (int i = 0; i < this.count; i++) {
          results[i] = DateHelper.indexToJavaDate(this.dateIndices[i], the_timeZone);
          if(checkPending) break;
        }
        return results;
    }

    public final String[] getStringArray() {
      return getStringArray(null);
    }

    /**
     * Returns the array of String Objects.
     * @param a_pattern The pattern to use in the formatter.
     * @return The {@link String} equivalent of this date list.
     */
    public final String[] getStringArray(final String a_pattern) {
        final String[] results = new String[this.count];
        TiqFrequency frequency = TiqFrequency.fromCode(this.frequencyCode);
        // The formatter is built once for the whole array rather than once per element.
        Format formatter = DateHelper.getFormat(frequency, a_pattern);
        for (int i = 0; i < this.count; i++) {
          results[i] = DateHelper.indexToString(this.dateIndices[i], formatter);
          if(checkPending) break;
        }
        return results;
    }
    
    /** @return The {@link TiqFrequency} of this date list. */
    public final TiqFrequency getFrequency() {
      return TiqFrequency.fromCode(this.frequencyCode);
    }

    public void setFrequency(final TiqFrequency frequency) {
      this.frequencyCode = frequency.getCode();
    }

    /**
     * Returns the object at the specified index.
     * 
     * @param index  The index. 
     * 
     * @return The object at the specified index.
     */
    public final Object get(final int index) {
        // Returns a new TiqDate on each call, built from the index and the list's frequency.
        return new TiqDate(getLong(index), getFrequency());
    }

    public final long getLong(final int index) {
        // Spare capacity slots are rejected just like negative indices.
        if (index >= 0 && index < size()) {
            return this.dateIndices[index];
        }
        else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Returns the {@link TiqDate} element at position <code>index</code>.
     * 
     * @param index  Position of the element in the array.
     * 
     * @return The {@link TiqDate} element at position <code>index</code>. 
     */
    public final TiqDate getDate(final int index) {
        return new TiqDate(getLong(index), getFrequency());
    }

    /**
     * Returns the {@link Date} element at position <code>index</code>.
     * 
     * @param index  Position of the element in the array.
     * 
     * @return The {@link Date} element at position <code>index</code>.
     */
    public final Date getJavaDate(final int index, TimeZone timeZone) {
        if(timeZone==null) timeZone = TimeZone.getDefault();
        return DateHelper.indexToJavaDate(getLong(index), timeZone);
    }

    /**
     * Returns the date index in String format.
     * 
     * @param index  Position of the element in the array.
     * 
     * @return The date in String format.
     */
    public final String getString(final int index) {
      return getString(index, null);
    }
    
    /**
     * Returns the date index in String format.
     * 
     * @param index  Position of the element in the array.
     * 
     * @return The date in String format.
     */
    public final String getString(final int index, final String a_pattern) {
        TiqFrequency frequency = TiqFrequency.fromCode(this.frequencyCode);
        Format formatter = DateHelper.getFormat(frequency, a_pattern);
        return DateHelper.indexToString(getLong(index), formatter);
    }

    /**
     * Store the object at the specified index, repeated the given number of
     * times.  If <code>value</code> is a {@link Long}, it is used as is,
     * otherwise it must be a {@link TiqDate} and is converted to an
     * internal index value.
     * @param index  The start index.
     * @param length  The number of consecutive entries. 
     * @param value  The value.
     */
    final void storeObject(final int index, int length, final Object value) {
        long date;
        // A Long is taken as an already-internal index, with no frequency check. Anything else
        // must be a TiqDate, whose frequency is dropped and only its index kept.
        if(value instanceof Long) {
          date = ((Long)value).longValue();
          if(checkPending) date = ((TiqDate)value).toInternal();
        } else {
          date = ((TiqDate)value).toInternal();
        }
        // Fills [index, index+length) with no capacity check, so the caller must already have made
        // room.
        if(length==1) {
            this.dateIndices[index] = date;
            if(!checkPending) return;
        }
        Arrays.fill(this.dateIndices, index, index+length, date);
    }

    final void storeLong(final int index, final int length, final long value) {
        if(length==1) {
            this.dateIndices[index] = value;
            if(!checkPending) return;
        }
        Arrays.fill(this.dateIndices, index, index+length, value);
    }

    /** @see com.telsalio.timeiq.data.ArrayAdapter#copyFrom(ArrayAdapter, int, int, int) */
    final void copyFrom(final ArrayAdapter source, final int sourceStart,
                        final int thisStart, final int length) {
      // The source must be a DateList. Only raw indices are copied, and its frequency is neither
      // checked nor taken over.
      System.arraycopy(((DateList)source).dateIndices, sourceStart, this.dateIndices, thisStart, length);
    }

    
    /** Throws a {@link ClassCastException} if the given object can't be used. */
    public final void checkElementType(final Object the_element) {
        // Accepts the same two kinds storeObject handles. Null must not be passed, as it reaches
        // getClass().
        if (!(the_element instanceof Long || the_element instanceof TiqDate)) {
            throw new ClassCastException(the_element.getClass().getName());
        }
    }

    /** Throws a {@link ClassCastException} if the given {@link TiqType} can't be used. */
    public final void checkElementType(final TiqType type) {
        // LONG and DATE are the only types accepted, matching the Long and TiqDate values
        // storeObject takes.
        if (!(type==TiqType.LONG||type==TiqType.DATE)) {
            throw new ClassCastException(type.toString().toLowerCase());
        }
    }

    /**
     * Ensures that the underlying array is capable of storing at least
     * <code>minCapacity</code> values without the need to reallocate the
     * underlying array.
     * 
     * @param minCapacity  the minimum capacity. 
     */
    public final void ensureCapacity(final int minCapacity) {
      // modCount is bumped even when no reallocation happens.
      this.modCount++;
      if (minCapacity > this.dateIndices.length) {
        // If the growth step is still short of minCapacity, the exact request is allocated.
        int capacity = growCapacity(this.dateIndices.length);
        if (capacity < minCapacity) {
          capacity = minCapacity;
        }
        long[] newIdx = new long[capacity];
        System.arraycopy(this.dateIndices, 0, newIdx, 0, this.count);
        this.dateIndices = newIdx;
      }
    }

    /**
     * Trims the capacity of the underlying array to the minimum required.
     */
    public final void trimToSize() {
      if (this.count < this.dateIndices.length) {
        this.modCount++;
        long[] newTIdx = new long[this.count];
        System.arraycopy(this.dateIndices, 0, newTIdx, 0, this.count);
        this.dateIndices = newTIdx;
      }
    }

    /**
     * Shifts the values in the underlying array.
     * 
     * @param start  the start index.
     * @param offset  the shift offset.
     */
    final void collapse(final int start, final int offset) {
      // Nothing to move when the positions coincide.
      if(start==offset) return;
      // Moves count-start entries, so this must run before count changes. System.arraycopy handles
      // the overlap.
      System.arraycopy(this.dateIndices, start, this.dateIndices, offset, this.count-start);
    }
    
    /**
     * Sets default values in the underlying array.
     * 
     * @param start  the start index.
     * @param end  the end index (exclusive).
     */
    final void fillDefaults(final int start, final int end) {
      // New slots hold the DATE_MISSING marker, whereas ByteList uses zero.
      Arrays.fill(this.dateIndices, start, end, TiqConstants.DATE_MISSING);
    }

    /**
     * Returns the index of the key that matches the given value.  If more than
     * one key matches the given value, only the smallest index is returned.
     * This operation is a linear search.
     *
     * @param value  the value.
     *
     * @return The index, or -1 if the value is not found.
     */
    public int indexOf(final Object value) {

        // Only TiqDate arguments match, and they are compared by internal index alone. So a date
        // of another frequency with the same index is found, and a Long never matches.
        if (!(value instanceof TiqDate)) {
            return -1;
        }
        final long date = ((TiqDate)value).toInternal();
        for (int i = 0; i < this.count; i++) {
            if (this.dateIndices[i] == date) {
                return i;
            }
            if(checkPending) break;
        }
        return -1;
    }
    
    /**
     * Returns the index of the key that matches the given value.  If more than
     * one key matches the given value, only the largest index is returned.
     * This operation is a linear search.
     *
     * @param value  the value.
     *
     * @return The index, or -1 if the value is not found.
     */
     public int lastIndexOf(final Object value) {
       if (!(value instanceof TiqDate)) {
         return -1;
       }
       final long date = ((TiqDate)value).toInternal();
       for (int i = this.count - 1; i >= 0; i--) {
           if (this.dateIndices[i] == date) {
               return i;
           }
           if(checkPending) break;
       }
       return -1;
     }
     
     /**
      * Sorts the underlying array.
      */
     public final void sort() {
         // Sorts the raw internal indices of the live prefix only. DATE_MISSING entries land
         // wherever their value sorts.
         Arrays.sort(this.dateIndices, 0, this.count);
     }

     public int hashCode() {
       // An empty list hashes by its frequency, matching equals, which tells empty lists of
       // different frequencies apart.
       if(isEmpty()) return getFrequency().hashCode();
       return super.hashCode();
     }
     
     public boolean equals(final Object obj) {
         if (this == obj) {
             return true;
         }
         if (obj == null || getClass() != obj.getClass()) return false;
         final DateList that = (DateList) obj;
         // The same indices under a different frequency make the lists unequal.
         if(this.count!=that.count||this.frequencyCode!=that.frequencyCode) return false;
         for(int i=0; i<this.count; i++) {
           if(this.dateIndices[i]!=that.dateIndices[i]) return false;
         }
         return true;
     }

     public int objectSize() {
       return 24 + TiqHelper.objectSize(this.dateIndices);
     }
}
