package com.telsalio.timeiq.data;

import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqType;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A specialized {@link ArrayAdapter} for Bytes.
 */
public class ByteList extends ArrayAdapter implements List {

    /**
     * Only the first count entries of bytes are live. The slots from count up to bytes.length are
     * spare capacity that reads, equals, searches and sort never look at.
     */
    static final long serialVersionUID = 2;

    /** the array of bytes */
    private byte[] bytes;

    
    /**
     * Constructs a new series containing the supplied bytes. The new series
     * becomes the owner of the byte array.
     * @param bytes  the byte array to make into a series (must not be null).
     */
    public ByteList(final byte[] bytes) {
        super();
        // The caller's array is adopted without copying, so every slot is live and later writes by
        // the caller show through this list.
        this.count = bytes.length;
        this.bytes = bytes;
    }
    
    /**
     * Creates a new instance with no values.
     */
    public ByteList() {
        // Starts with ten spare slots and no values.
        this(10);
    }

    /**
     * Creates a new instance with no values, but preset to the specified
     * initial capacity.
     * @param capacity  the capacity (to avoid unnecessary resizing).
     */
    public ByteList(final int capacity) {
        super();
        this.count = 0;
        // A capacity of zero is allowed. A negative one fails here with
        // NegativeArraySizeException.
        this.bytes = new byte[capacity];
    }

    /**
     * Creates a new instance using the given collection.  The collection must
     * contain {@link Byte} elements.
     * @param c  the original collection (must not be null).
     */
    public ByteList(final Collection c) {
        super();
        // The array is sized from size() up front, so the collection must not yield more elements
        // than it reports. A non-Byte element fails on the cast below, and a null one fails on
        // byteValue().
        this.count = c.size();
        this.bytes = new byte[this.count];
        int i = 0;
        for (Iterator iter = c.iterator(); iter.hasNext();) {
            this.bytes[i++] = ((Byte)iter.next()).byteValue();
            if (checkPending) break;
        }
    }

    /**
     * Construct a new instance as a copy of the provided instance.  We cannot
     * use super.clone() here because it does a shallow copy, but we need
     * an array that is not shared with the original list.
     */
    public ByteList(final ByteList l) {
        super();
        this.count = l.count;
        // Sized to count, not to the source capacity, so the copy starts with no spare slots.
        this.bytes = new byte[this.count];
        System.arraycopy(l.bytes, 0, this.bytes, 0, this.count);
    }

    public Object clone() {
        return new ByteList(this);
    }
    
    /**
     * Returns the maximum value that can be stored in the list without
     * needing to resize.
     * 
     * @return The maximum value that can be stored in the list without
     *     needing to resize. 
     */
    public final int capacity() {
        return this.bytes.length;
    }

    /*************************************************************************
     * Implementation of the abstract methods from ArrayAdapter.
     *************************************************************************/

    /**
     * Returns {@link TiqType#BYTE}.
     * 
     * @return {@link TiqType#BYTE}.
     */
    public final TiqType getTiqType() {
        return TiqType.BYTE;
    }

    /**
     * Returns a copy of the values.
     * @return A copy of the values.
     */
    public final byte[] getArray() {
        return getByteArray();
    }
    
    /**
     * Returns a copy of the values as a byte array.
     * @return A copy of the values.
     */
    public final Object getArrayObject() {
        return getByteArray();
    }

    /**
     * Returns a copy of the values as an array of Byte objects.
     * 
     * @return A copy of the values. 
     */
    public final Object[] getObjectArray() {
        final Object[] results = new Object[this.count];
        for (int i = 0; i < this.count; i++) {
          results[i] = new Byte(this.bytes[i]);
          if(checkPending) break;
        }
        return results;
    }

    /**
     * Returns a copy of the values as an array of bytes.
     * 
     * @return A copy of the values. 
     */
    public final byte[] getByteArray() {
        final byte[] results = new byte[this.count];
        System.arraycopy(this.bytes, 0, results, 0, this.count);
        return results;
    }

    /**
     * Returns a copy of the values as an array of shorts.
     * 
     * @return A copy of the values. 
     */
    public final short[] getShortArray() {
        final short[] results = new short[this.count];
        for (int i = 0; i < this.count; i++) {
          // Widening keeps the sign, so a stored -1 becomes -1, not 255. The same holds for the
          // int, long, float and double copies.
          results[i] = this.bytes[i];
          if(checkPending) break;
        }
        return results;
    }

    /**
     * Returns a copy of the values as an array of ints.
     * 
     * @return A copy of the values. 
     */
    public final int[] getIntArray() {
        final int[] results = new int[this.count];
        for (int i = 0; i < this.count; i++) {
          results[i] = this.bytes[i];
          if(checkPending) break;
        }
        return results;
    }

    /**
     * Returns a copy of the values as an array of longs.
     * 
     * @return A copy of the values. 
     */
    public final long[] getLongArray() {
        final long[] results = new long[this.count];
        for (int i = 0; i < this.count; i++) {
          results[i] = this.bytes[i];
          if(checkPending) break;
        }
        return results;
    }

    /**
     * Returns a copy of the values as an array of floats.
     * 
     * @return A copy of the values. 
     */
    public final float[] getFloatArray() {
        final float[] results = new float[this.count];
        for (int i = 0; i < this.count; i++) {
          results[i] = this.bytes[i];
          if(checkPending) break;
        }
        return results;
    }

    /**
     * Returns a copy of the values as an array of doubles.
     * 
     * @return A copy of the values. 
     */
    public final double[] getDoubleArray() {
        final double[] results = new double[this.count];
        for (int i = 0; i < this.count; i++) {
          results[i] = this.bytes[i];
          if(checkPending) break;
        }
        return results;
    }

    /**
     * Returns a copy of the values as an array of Strings.
     * 
     * @return A copy of the values. 
     */
    public final String[] getStringArray() {
        final String[] results = new String[this.count];
        for (int i = 0; i < this.count; i++) {
          results[i] = Byte.toString(this.bytes[i]);
          if(checkPending) break;
        }
        return results;
    }

    /**
     * Returns the value at the specified index as a Number object.  This is
     * slightly inefficient, calling {@link #getByte(int)} and constructing
     * a new object to hold the returned <code>byte</code> value.
     * @param index  the element index.
     * @return The value.
     */
    public final Object get(final int index) {
        return new Byte(getByte(index));
    }

    /**
     * Returns the value at the specified index as a byte.
     * @param index  the element index.
     * @return The value.
     */
    public final byte getByte(final int index) {
        // Checked against size() rather than the array length, so spare capacity slots raise
        // IndexOutOfBoundsException just like negative indices.
        if (index >= 0 && index < size()) {
            return this.bytes[index];
        }
        else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Returns the value at the specified index as a short.
     * @param index  the element index.
     * @return The value.
     */
    public final short getShort(final int index) {
        return getByte(index);
    }

    /**
     * Returns the value at the specified index as an int.
     * @param index  the element index.
     * @return The value.
     */
    public final int getInt(final int index) {
        return getByte(index);
    }

    /**
     * Returns the value at the specified index as a long.
     * @param index  the element index.
     * @return The value.
     */
    public final long getLong(final int index) {
        return getByte(index);
    }

    /**
     * Returns the value at the specified index as a float.
     * @param index  the element index.
     * @return The value.
     */
    public final float getFloat(final int index) {
        return getByte(index);
    }

    /**
     * Returns the value at the specified index as a double.
     * @param index  the element index.
     * @return The value.
     */
    public final double getDouble(final int index) {
        return getByte(index);
    }

    /**
     * Returns the value at the specified index as a String.
     * @param index  the element index.
     * @return The value.
     */
    public final String getString(final int index) {
        return Byte.toString(getByte(index));
    }

    /**
     * Stores the object value (coerced to a byte) starting from the
     * specified index and repeated as the length.
     * @param index  the start index.
     * @param length  the number of copies.
     * @param value  the value.
     */
    final void storeObject(final int index, final int length, final Object value) {
      if(length==1) {
          // For integral types Number.byteValue keeps only the low eight bits, so an Integer 300
          // is stored as 44.
          this.bytes[index] = ((Number)value).byteValue();
          if(!checkPending) return;
      }
      // Fills the half-open range [index, index+length). There is no capacity check here, so the
      // caller must already have made room.
      Arrays.fill(this.bytes, index, index+length, ((Number)value).byteValue());
    }

    /**
     * Stores the integer value (coerced to a byte) starting from the
     * specified index and repeated as the length.
     * @param index  the start index.
     * @param length  the number of copies.
     * @param value  the value.
     */
    final void storeInt(final int index, final int length, final int value) {
      if(length==1) {
          // Narrowing keeps the low eight bits: 300 becomes 44 and 255 becomes -1.
          this.bytes[index] = (byte) value;
          if(!checkPending) return;
      }
      Arrays.fill(this.bytes, index, index+length, (byte) value);
    }
    
    /**
     * Stores the long value (coerced to a byte) starting from the
     * specified index and repeated as the length.
     * @param index  the start index.
     * @param length  the number of copies.
     * @param value  the value.
     */
    final void storeLong(final int index, int length, final long value) {
      if(length==1) {
        this.bytes[index] = (byte)value;
        if(!checkPending) return;
      }
      Arrays.fill(this.bytes, index, index+length, (byte)value);
    }
    
    /**
     * Stores the float value (coerced to a byte) starting from the
     * specified index and repeated as the length.
     * @param index  the start index.
     * @param length  the number of copies.
     * @param value  the value.
     */
    final void storeFloat(final int index, int length, final float value) {
      if(length==1) {
        // A float is first truncated toward zero to an int, then narrowed. So 300.7f gives 300 and
        // then 44, -1.9f gives -1, and NaN gives 0.
        this.bytes[index] = (byte)value;
        if(!checkPending) return;
      }
      Arrays.fill(this.bytes, index, index+length, (byte)value);
    }
    
    /**
     * Stores the double value (coerced to a byte) starting from the
     * specified index and repeated as the length.
     * @param index  the start index.
     * @param length  the number of copies.
     * @param value  the value.
     */
    final void storeDouble(final int index, int length, final double value) {
      if(length==1) {
          // Same conversion as storeFloat: 129.5 truncates to 129, then narrows to -127.
          this.bytes[index] = (byte)value;
          if(!checkPending) return;
      }
      Arrays.fill(this.bytes, index, index+length, (byte)value);
    }

    /**
     * Copies the values from the given source array to this array, according
     * to the lengths specified.
     * @param source  the source array.
     * @param sourceStart  the start index in the source array.
     * @param thisStart  the start index in this array.
     * @param length  the number of elements to copy.
     */
    final void copyFrom(final ArrayAdapter source,
                        final int sourceStart,
                        final int thisStart,
                        final int length) {
        // The source must be a ByteList or the cast fails. System.arraycopy copies correctly even
        // when the source is this list and the ranges overlap.
        System.arraycopy(((ByteList)source).bytes,
                         sourceStart, this.bytes, thisStart, length);
    }
    
    /**
     * Throws a {@link ClassCastException} if the specified element cannot be
     * coerced to a byte.
     * @param element  the element (must not be null).
     */
    public final void checkElementType(final Object element) {
        // Any Number is accepted, so longs and doubles pass and are narrowed when stored. Null
        // must not be passed.
        if (!(element instanceof Number)) {
            throw new ClassCastException(element.getClass().getName());
        }
    }
    
    /**
     * Throws a {@link ClassCastException} if the specified type cannot be
     * coerced to a byte.
     * @param type  the type.
     */
    public final void checkElementType(final TiqType type) {
        if (!(type.isNumeric())) {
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
        // modCount is bumped on every call, even when no reallocation happens.
        this.modCount++;
        if (minCapacity > this.bytes.length) {
          // growCapacity decides the growth step, and if that is still short the exact request is
          // used. For example, a request for 100 whose step yields less allocates exactly 100.
          int capacity = growCapacity(this.bytes.length);
          if (capacity < minCapacity) {
            capacity = minCapacity;
          }
          byte[] newBytes = new byte[capacity];
          // Only the count live values are carried over. The spare slots in the new array start as
          // zero.
          System.arraycopy(this.bytes, 0, newBytes, 0, this.count);
          this.bytes = newBytes;
        }
    }

    /**
     * Trims the capacity of the underlying array to the minimum required.
     */
    public final void trimToSize() {
        if (this.count < this.bytes.length) {
            // modCount changes only when the array is actually replaced.
            this.modCount++;
            byte[] newBytes = new byte[this.count];
            System.arraycopy(this.bytes, 0, newBytes, 0, this.count);
            this.bytes = newBytes;
        }
    }
    
    /**
     * Shifts the values in the underlying array.
     * 
     * @param start  the start index.
     * @param offset  the shift offset.
     */
    final void collapse(final int start, final int offset) {
      // Nothing to move when the source and destination positions coincide.
      if(start==offset) return;
      // Moves count-start values from start to offset, so this must run before count is updated.
      // System.arraycopy handles the overlap. For example, count 5, start 3, offset 1 moves
      // entries 3 and 4 down to 1 and 2.
      System.arraycopy(this.bytes, start, this.bytes, offset, this.count-start);
    }
    
    /**
     * Sets default values in the underlying array.
     * 
     * @param start  the start index.
     * @param end  the end index (exclusive).
     */
    final void fillDefaults(final int start, final int end) {
      // Zero is the default value for byte slots.
      Arrays.fill(this.bytes, start, end, (byte) 0);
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
    public final int indexOf(final Object value) {

        // Only Byte arguments can match, so an Integer 5 returns -1 even when 5 is stored.
        if (!(value instanceof Byte)) {
            return -1;
        }
        byte v = ((Byte)value).byteValue();
        for (int i = 0; i < this.count; i++) {
            if (this.bytes[i] == v) {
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
     public final int lastIndexOf(final Object value) {
         if (!(value instanceof Byte)) {
             return -1;
         }
         byte v = ((Byte)value).byteValue();
         for (int i = this.count - 1; i >= 0; i--) {
             if (this.bytes[i] == v) {
                 return i;
             }
             if(checkPending) break;
         }
         return -1;
     }

     public boolean equals(final Object obj) {
         if (this == obj) {
             return true;
         }
         // Exact class comparison, so a subclass instance never equals a ByteList. Only the count
         // live values are compared, and capacity is ignored.
         if (obj == null || getClass() != obj.getClass()) return false;
         final ByteList that = (ByteList) obj;
         if(this.count!=that.count) return false;
         for(int i=0; i<this.count; i++) {
           if(this.bytes[i]!=that.bytes[i]) return false;
         }
         return true;
     }
     
     /**
      * Sorts the {@link ByteList}.
      */
     public final void sort() {
         // Only the live prefix is sorted, as signed bytes, so -128 comes first.
         Arrays.sort(this.bytes, 0, this.count);
     }
     
     public int objectSize() {
       return 24 + TiqHelper.objectSize(this.bytes);
     }
     
}
