/*
 * Holds a growable list of longs in a backing array whose first count slots are the elements, with
 * count and modCount inherited. Single-element getters go through getLong, which does the one
 * range check, and cast its result to the requested type; bulk getters return new arrays. The
 * package-private store and copy methods write ranges of the array directly once ensureCapacity
 * has sized it. binarySearch looks values up in a list that is already sorted ascending, as sort
 * leaves it.
 */
package com.telsalio.timeiq.data;

import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqType;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class LongList extends ArrayAdapter implements List {    
	static final long serialVersionUID = 2L;
	
	/**
	 * Slots from count up to values.length are unused capacity.
	 */
	private long[] values;

	/**
	 * Shares the given array rather than copying it, and its whole length counts as elements.
	 */
	public LongList(long[] values) {
		super();
		count = values.length;
		this.values = values;
	}

	public LongList() {
		this(10);
	}
	
	public LongList(int capacity) {
		super();
		count = 0;
		values = new long[capacity];
	}

	/**
	 * Elements must be Long instances; an Integer in the collection raises ClassCastException at
	 * the unboxing cast.
	 */
	public LongList(Collection collection) {
		super();
		count = collection.size();
		values = new long[count];
		int pos = 0;
		for (Iterator i = collection.iterator(); i.hasNext(); ) {
			values[pos++] = ((Long)i.next()).longValue();
			
			if (ArrayAdapter.checkPending) break;
		}
	}
	
	public LongList(LongList list) {
		super();
		count = list.count;
		values = new long[count];
		System.arraycopy(list.values, 0, values, 0, count);
	}
	
	@Override
	public Object clone() {
		return new LongList(this);
	}

	@Override
	public final int capacity() {
		return values.length;
	}

	public final TiqType getTiqType() {
		return TiqType.LONG;
	}

	public final long[] getArray() {
		return getLongArray();
	}

	public final Object getArrayObject() {
		return getLongArray();
	}

	public final Object[] getObjectArray() {
		Object[] a = new Object[count];
		for (int i = 0; i < count; i++) {
			a[i] = new Long(values[i]);
			
			if (ArrayAdapter.checkPending) break;
		}
		return a;
	}

	public final byte[] getByteArray() {
		byte[] a = new byte[count];
		for (int i = 0; i < count; i++) {
			a[i] = (byte)values[i];
			
			if (ArrayAdapter.checkPending) break;
		}
		return a;
	}

	public final short[] getShortArray() {
		short[] a = new short[count];
		for (int i = 0; i < count; i++) {
			a[i] = (short)values[i];
			
			if (ArrayAdapter.checkPending) break;
		}
		return a;
	}

	/**
	 * The cast keeps the low 32 bits, so 4294967297L becomes 1.
	 */
	public final int[] getIntArray() {
		int[] a = new int[count];
		for (int i = 0; i < count; i++) {
			a[i] = (int)values[i];
			
			if (ArrayAdapter.checkPending) break;
		}
		return a;
	}

	public final long[] getLongArray() {
		long[] a = new long[count];
		System.arraycopy(values, 0, a, 0, count);
		return a;
	}

	public final float[] getFloatArray() {
		float[] a = new float[count];
		for (int i = 0; i < count; i++) {
			a[i] = values[i];
			
			if (ArrayAdapter.checkPending) break;
		}
		return a;
	}

	/**
	 * Conversion to double is exact only up to 2^53 in magnitude, so 9007199254740993L becomes
	 * 9007199254740992.0.
	 */
	public final double[] getDoubleArray() {
		double[] a = new double[count];
		for (int i = 0; i < count; i++) {
			a[i] = values[i];
			
			if (ArrayAdapter.checkPending) break;
		}
		return a;
	}
	
	public final String[] getStringArray() {
		String[] a = new String[count];
		for (int i = 0; i < count; i++) {
			a[i] = Long.toString(values[i]);
			
			if (ArrayAdapter.checkPending) break;
		}
		return a;
	}

	public final Object get(int index) {
		return new Long(getLong(index));
	}
	
	public final byte getByte(int index) {
		return (byte)getLong(index);
	}

	public final short getShort(int index) {
		return (short)getLong(index);
	}
	
	public final int getInt(int index) {
		return (int)getLong(index);
	}
	
	/**
	 * This is the only range check for single reads: any index below 0 or at or above size()
	 * throws, whatever the capacity.
	 */
	public final long getLong(int index) {
		if (index < 0 || index >= size()) {
			throw new IndexOutOfBoundsException();
		}
		return values[index];
	}
	
	public final float getFloat(int index) {
		return getLong(index);
	}
	
	public final double getDouble(int index) {
		return getLong(index);
	}
	
	public final String getString(int index) {
		return Long.toString(getLong(index));
	}

	final void storeObject(int start, int length, Object value) {
		if (length == 1) {
			values[start] = ((Number)value).longValue();
		} else {
			Arrays.fill(values, start, start + length, ((Number)value).longValue());
		}
	}

	final void storeInt(int start, int length, int value) {
		if (length == 1) {
			values[start] = value;
		} else {
			Arrays.fill(values, start, start + length, value);
		}
	}

	final void storeLong(int start, int length, long value) {
		if (length == 1) {
			values[start] = value;
		} else {
			Arrays.fill(values, start, start + length, value);
		}
	}

	/**
	 * Float and double values are truncated toward zero and clamped to the long range, so -7.8
	 * becomes -7 and NaN becomes 0.
	 */
	final void storeFloat(int start, int length, float value) {
		if (length == 1) {
			values[start] = (long)value;
		} else {
			Arrays.fill(values, start, start + length, (long)value);
		}
	}

	final void storeDouble(int start, int length, double value) {
		if (length == 1) {
			values[start] = (long)value;
		} else {
			Arrays.fill(values, start, start + length, (long)value);
		}
	}

	/**
	 * Same-type sources use System.arraycopy; any other adapter is read element by element through
	 * its getLong, so an IntList source has each value widened.
	 */
	final void copyFrom(ArrayAdapter source, int srcPos, int destPos, int length) {
		if (source instanceof LongList) {
			System.arraycopy(((LongList)source).values, srcPos, values, destPos, length);
		} else {
			for (int i = 0; i < length; i++) {
				values[destPos + i] = source.getLong(srcPos + i);
				
				if (ArrayAdapter.checkPending) break;
			}
		}
	}

	public final void checkElementType(Object value) {
		if (!(value instanceof Number)) {
			throw new ClassCastException(value.getClass().getName());
		}
	}

	public final void checkElementType(TiqType type) {
		if (!type.isNumeric()) {
			throw new ClassCastException(type.toString().toLowerCase());
		}
	}

	/**
	 * modCount rises on every call; growth takes the larger of growCapacity's result and the
	 * request, then copies the first count values.
	 */
	public final void ensureCapacity(int capacity) {
		modCount++;
		if (capacity > values.length) {
			int newCapacity = growCapacity(values.length);
			if (newCapacity < capacity) newCapacity = capacity;
			long[] a = new long[newCapacity];
			System.arraycopy(values, 0, a, 0, count);
			values = a;
		}
	}

	public final void trimToSize() {
		if (count < values.length) {
			modCount++;
			long[] a = new long[count];
			System.arraycopy(values, 0, a, 0, count);
			values = a;
		}
	}
	
	final void collapse(int fromIndex, int toIndex) {
		if (fromIndex == toIndex) return;
		System.arraycopy(values, fromIndex, values, toIndex, count - fromIndex);
	}

	final void fillDefaults(int start, int end) {
		Arrays.fill(values, start, end, 0);
	}

	/**
	 * Only Long arguments can match, so an Integer 5 returns -1 even when 5L is stored.
	 */
	public final int indexOf(Object o) {
		if (!(o instanceof Long)) return -1;
		long l = ((Long)o).longValue();
		for (int i = 0; i < count; i++) {
			if (values[i] == l) return i;
			
			if (ArrayAdapter.checkPending) break;
		}
		return -1;
	}

	public final int lastIndexOf(Object o) {
		if (!(o instanceof Long)) return -1;
		long l = ((Long)o).longValue();
		for (int i = count - 1; i >= 0; i--) {
			if (values[i] == l) return i;
			
			if (ArrayAdapter.checkPending) break;
		}
		return -1;
	}

	/**
	 * Compares class, count and each value in order; capacity is ignored.
	 */
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		LongList other = (LongList)obj;
		if (count != other.count) return false;
		for (int i = 0; i < count; i++) {
			if (values[i] != other.values[i]) return false;
		}
		return true;
	}
	
	public final void sort() {
		Arrays.sort(values, 0, count);
	}
	
	// Returns the index of value in the sorted list, or -(insertion point) - 1 if absent.
	public int binarySearch(long value) {
    	// i and j start as sentinels just outside the range, and the loop keeps values[i] < value
    	// <= values[j] until the two are adjacent; the first count values must already be in
    	// ascending order.
    	int i = -1, j = count;
    	while (i + 1 != j) {
    		// Since -1 <= i and j >= i + 2 inside the loop, m lies strictly between i and j and is
    		// always a real index.
    		int m = (i + j) / 2;
    		if (values[m] < value) {
    			i = m;
    		} else {
    			j = m;
    		}
            if (ArrayAdapter.checkPending) break;
    	}
    	// j is now the first index whose value is not below value, so with duplicates the leftmost
    	// match is returned; searching 6 in {2, 5, 9} ends with j = 2 and values[2] = 9, giving
    	// -3, while searching 5 gives 1.
    	if (j < count && values[j] == value) {
    		return j;
    	} else {
    		return -j - 1;
    	}
    }
    
	/**
	 * Adds a fixed 24 to TiqHelper's figure for the whole backing array.
	 */
	@Override
	public int objectSize() {
		return 24 + TiqHelper.objectSize(values);
	}
}
