/*
 * Holds a growable list of primitive floats in an array, with the inherited count marking how many
 * leading slots are live. Typed getters bounds-check against size(), then widen or narrow the
 * float; a NaN becomes 0 for every integral type. Package-private store and copy methods narrow
 * incoming values to float before writing, and ensureCapacity and trimToSize replace the array
 * with a resized copy. sort and updateSortedArray keep the elements ascending so that binary
 * search over them works.
 */
package com.telsalio.timeiq.data;

import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqType;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * FloatList contains a list of java primitive float.
 *
 * <p> FloatList stores float values in a simple array.
 * @see DoubleList
 * @see java.util.List
 */
public class FloatList extends ArrayAdapter implements List {
    static final long serialVersionUID = 2;

    /**
     * Backing store; only indices below count are elements, and the remaining length is spare
     * capacity.
     */
    private float[] values;

    /**
     * Adopts the given array without copying it, so the caller and the list share the storage; its
     * length becomes the count.
     */
    public FloatList(float[] values) {
        this.count = values.length;
        this.values = values;
    }

    public FloatList() {
        this(10);
    }

    public FloatList(int initialCapacity) {
        count = 0;
        values = new float[initialCapacity];
    }

    /**
     * The Float cast rejects any other Number type with ClassCastException, and a null element
     * throws NullPointerException on unboxing.
     */
    public FloatList(Collection c) {
        this.count = c.size();
        this.values = new float[count];
        int i = 0;
        for (Iterator j = c.iterator(); j.hasNext(); ) {
            values[i++] = (Float) j.next();
            if (checkPending) return;
        }
    }

    /**
     * Copies just the live elements, so the copy's capacity equals the source's count; clone
     * relies on this.
     */
    public FloatList(FloatList c) {
        this.count = c.count;
        this.values = new float[count];
        System.arraycopy(c.values, 0, this.values, 0, this.count);
    }

    public Object clone() {
        return new FloatList(this);
    }

    public final int capacity() {
        return values.length;
    }

    public final com.telsalio.timeiq.TiqType getTiqType() {
        return TiqType.FLOAT;
    }

    public final float[] getArray() {
        return getFloatArray();
    }

    public final Object getArrayObject() {
        return getFloatArray();
    }

    public final Object[] getObjectArray() {
        Object[] a = new Object[count];
        for (int i = 0; i < count; i++) {
            a[i] = new Float(values[i]);
            if (checkPending) break;
        }
        return a;
    }

    public final byte[] getByteArray() {
        byte[] a = new byte[count];
        for (int i = 0; i < count; i++) {
            // NaN becomes 0; otherwise Java's float-to-byte narrowing goes through int, so 300.0f
            // yields 44 and -1.5f yields -1.
            a[i] = (Float.isNaN(values[i])) ? 0 : (byte) values[i];
            if (checkPending) break;
        }
        return a;
    }

    public final short[] getShortArray() {
        short[] a = new short[count];
        for (int i = 0; i < count; i++) {
            a[i] = (Float.isNaN(values[i])) ? 0 : (short) values[i];
            if (checkPending) break;
        }
        return a;
    }

    public final int[] getIntArray() {
        int[] a = new int[count];
        for (int i = 0; i < count; i++) {
            // The int cast saturates, so 1e10f becomes Integer.MAX_VALUE.
            a[i] = (Float.isNaN(values[i])) ? 0 : (int) values[i];
            if (checkPending) break;
        }
        return a;
    }

    public final long[] getLongArray() {
        long[] a = new long[count];
        for (int i = 0; i < count; i++) {
            a[i] = (Float.isNaN(values[i])) ? 0 : (long) values[i];
            if (checkPending) break;
        }
        return a;
    }

    public final float[] getFloatArray() {
        float[] a = new float[count];
        System.arraycopy(values, 0, a, 0, count);
        return a;
    }

    /**
     * Float-to-double widening is exact, so each element keeps its value, including NaN and
     * infinities.
     */
    public final double[] getDoubleArray() {
        double[] a = new double[count];
        for (int i = 0; i < count; i++) {
            a[i] = values[i];
            if (checkPending) break;
        }
        return a;
    }

    public final String[] getStringArray() {
        String[] a = new String[count];
        for (int i = 0; i < count; i++) {
            a[i] = Float.toString(values[i]);
            if (checkPending) break;
        }
        return a;
    }

    public final Object get(int index) {
        return new Float(getFloat(index));
    }

    public final byte getByte(int index) {
        float d = getFloat(index);
        return (Float.isNaN(d)) ? (byte) 0 : (byte) d;
    }

    public final short getShort(int index) {
        float d = getFloat(index);
        return (Float.isNaN(d)) ? (short) 0 : (short) d;
    }

    public final int getInt(int index) {
        float d = getFloat(index);
        return (Float.isNaN(d)) ? 0 : (int) d;
    }

    public final long getLong(int index) {
        float d = getFloat(index);
        return (Float.isNaN(d)) ? 0 : (long) d;
    }

    /**
     * Checks against size() rather than the array length, so spare slots are rejected like any
     * out-of-range index.
     */
    public final float getFloat(int index) {
        if (index < 0 || index >= size()) throw new IndexOutOfBoundsException();
        return values[index];
    }

    public final double getDouble(int index) {
        return getFloat(index);
    }

    public final String getString(int index) {
        return Float.toString(getFloat(index));
    }

    /**
     * Stores value into length slots from start on. Value must be a Number, otherwise a
     * ClassCastException is thrown.
     */
    final void storeObject(int start, int length, Object value) {

        // Length 1 writes the slot directly, and longer runs fill [start, start + length); when
        // checkPending is set, the fill also covers the single slot. The value is narrowed with
        // floatValue.
        if (length == 1) {
            values[start] = ((Number) value).floatValue();
            if (!checkPending) return;
        }
        Arrays.fill(values, start, start + length, ((Number) value).floatValue());
    }

    final void storeInt(int start, int length, int value) {

        // Ints above 2^24 in magnitude may round: 16777217 is stored as 16777216.0f.
        if (length == 1) {
            values[start] = value;
            if (!checkPending) return;
        }
        Arrays.fill(values, start, start + length, (float) value);
    }

    final void storeLong(int start, int length, long value) {

        if (length == 1) {
            values[start] = value;
            if (!checkPending) return;
        }
        Arrays.fill(values, start, start + length, (float) value);
    }

    final void storeFloat(int start, int length, float value) {

        if (length == 1) {
            values[start] = value;
            if (!checkPending) return;
        }
        Arrays.fill(values, start, start + length, value);
    }

    final void storeDouble(int start, int length, double value) {

        // Narrowing a double can overflow or round, so 1e39 is stored as Infinity.
        if (length == 1) {
            values[start] = (float) value;
            if (!checkPending) return;
        }
        Arrays.fill(values, start, start + length, (float) value);
    }

    /**
     * Copies length elements from source starting at srcPos into this list starting at destPos.
     * System.arraycopy handles overlap when source is this list.
     */
    final void copyFrom(ArrayAdapter source, int srcPos, int destPos, int length) {
        // Another FloatList is block-copied; any other source is read through getFloat, one
        // bounds-checked element at a time.
        if (source instanceof FloatList) {
            System.arraycopy(((FloatList) source).values, srcPos, values, destPos, length);
            if (!checkPending) return;
        }
        for (int i = 0; i < length; i++) {
            values[destPos + i] = source.getFloat(srcPos + i);
            if (checkPending) return;
        }
    }

    /**
     * Check if the parameter is a number.
     *
     * @throws ClassCastException if the value is not a Number
     */
    public final void checkElementType(Object value) {
        // A null argument throws NullPointerException from getClass() rather than
        // ClassCastException.
        if (!(value instanceof Number)) throw new ClassCastException(value.getClass().getName());
    }

    public final void checkElementType(TiqType type) {
        if (!(type.isNumeric()))
            throw new ClassCastException(type.toString().toLowerCase());
    }

    public final void ensureCapacity(int minCapacity) {
        // The modification counter moves even when no reallocation happens.
        modCount++;
        int oldCapacity = values.length;
        if (minCapacity > oldCapacity) {
            float oldValues[] = values;
            // A grown size below minCapacity is raised to minCapacity; only the count live floats
            // are carried over.
            int newCapacity = growCapacity(oldCapacity);
            if (newCapacity < minCapacity) newCapacity = minCapacity;
            values = new float[newCapacity];
            System.arraycopy(oldValues, 0, values, 0, count);
        }
    }

    public final void trimToSize() {
        if (count < values.length) {
            modCount++;
            float oldValues[] = values;
            values = new float[count];
            System.arraycopy(oldValues, 0, values, 0, count);
        }
    }

    final void collapse(int fromIndex, int toIndex) {
        if (fromIndex == toIndex) return;
        // Shifts everything from fromIndex to the end of the live range so it begins at toIndex;
        // the caller updates count.
        System.arraycopy(values, fromIndex, values, toIndex, count - fromIndex);
    }

    final void fillDefaults(int start, int end) {
        // Unset slots hold NaN, which the integral getters report as 0.
        Arrays.fill(values, start, end, Float.NaN);
    }

    /**
     * Overrides List.indexOf() by scanning the primitive array.
     */
    public final int indexOf(Object o) {
        // Only Float arguments are searched, so a Double 1.0 returns -1; NaN never matches because
        // == is false for it.
        if (!(o instanceof Float)) return -1;
        float value = ((Float) o).floatValue();
        for (int i = 0; i < count; i++) {
            if (values[i] == value) return i;
            if (checkPending) return -1;
        }
        return -1;
    }

    public final int lastIndexOf(Object o) {
        if (!(o instanceof Float)) return -1;
        float value = ((Float) o).floatValue();
        for (int i = count - 1; i >= 0; i--) {
            if (values[i] == value) return i;
            if (checkPending) return -1;
        }
        return -1;
    }

    /**
     * NaN is treated as equal to NaN here, unlike ==; only the live elements are compared.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FloatList list = (FloatList) o;

        if (count != list.count) return false;
        for (int i = 0; i < count; i++) {
            if (values[i] != list.values[i] && !(Float.isNaN(values[i]) && Float.isNaN(list.values[i])))
                return false;
        }
        return true;
    }

    public final void sort() {
        // Orders only the first count floats, with NaN last.
        Arrays.sort(values, 0, count);
    }

    /*
     * Update a sorted list where the element oldElement was changed to newElement.
     */
    public void updateSortedArray(float oldElement, float newElement) {

        if (newElement == oldElement) return;

        // Without this trim, the searches below would also scan the spare slots past count.
        trimToSize();
        int index1 = Arrays.binarySearch(values, oldElement);
        if (index1 < 0)
            throw new IllegalArgumentUchkException(this, "NotFound", new Object[]{"remove", new Float(oldElement)});

        int index2 = Arrays.binarySearch(values, newElement);
        // Converts a negative search result into the insertion point, for example -4 becomes 3.
        if (index2 < 0) index2 = -index2 - 1;
        // Accounts for the slot vacated at index1: replacing 2 with 9 in [2, 4, 8] finds index1 0
        // and insertion point 3, so index2 becomes 2, and the result is [4, 8, 9].
        if (index1 < index2) index2--;

        // close gap at index1 and shift the elements toward index2
        if (index1 < index2) {
            System.arraycopy(values, index1 + 1, values, index1, (index2 - index1));
        } else if (index2 < index1) {
            System.arraycopy(values, index2, values, index2 + 1, (index1 - index2));
        }
        // place newElement at index2
        values[index2] = newElement;
    }

    public int objectSize() {
        // Fixed 24 plus TiqHelper's reported size of the backing array.
        return 24 + TiqHelper.objectSize(values);
    }
}
