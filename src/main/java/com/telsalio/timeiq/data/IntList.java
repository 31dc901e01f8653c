/*
 * Holds a growable list of ints in a backing array whose first count slots are the elements, with
 * count and modCount inherited. Single-element getters all read through getInt and cast its
 * result, while the bulk getters always build a new array of the requested type. The
 * package-private store, copyFrom, collapse and fillDefaults methods write ranges of the array
 * directly, so the array must already be large enough, which ensureCapacity arranges.
 */
package com.telsalio.timeiq.data;

import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqType;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class IntList extends ArrayAdapter implements List {    
	static final long serialVersionUID = 2L;
	
	/**
	 * Only indexes below count are elements; the later slots are spare capacity.
	 */
	private int[] values;

	/**
	 * Wraps the caller's array without copying it, so both share storage and its full length
	 * becomes the element count.
	 */
	public IntList(int[] values) {
		super();
		count = values.length;
		this.values = values;
	}
	
	public IntList() {
		this(10);
	}
	
	public IntList(int capacity) {
		super();
		count = 0;
		values = new int[capacity];
	}
	
	/**
	 * Each element is unboxed as Integer, so a collection containing a Long or any other type
	 * raises ClassCastException.
	 */
	public IntList(Collection collection) {
		super();
		count = collection.size();
		values = new int[count];
		int pos = 0;
		for (Iterator i = collection.iterator(); i.hasNext(); ) {
			values[pos++] = ((Integer)i.next()).intValue();
			
			if (ArrayAdapter.checkPending) break;
		}
	}
	
	public IntList(IntList list) {
		super();
		count = list.count;
		values = new int[count];
		System.arraycopy(list.values, 0, values, 0, count);
	}
	
	@Override
	public Object clone() {
		return new IntList(this);
	}

	@Override
	public final int capacity() {
		return values.length;
	}

	public final TiqType getTiqType() {
		return TiqType.INTEGER;
	}

	public final int[] getArray() {
		return getIntArray();
	}

	public final Object getArrayObject() {
		return getIntArray();
	}

	public final Object[] getObjectArray() {
		Object[] a = new Object[count];
		for (int i = 0; i < count; i++) {
			a[i] = new Integer(values[i]);
			
			if (ArrayAdapter.checkPending) break;
		}
		return a;
	}

	/**
	 * The cast keeps the low 8 bits, so 300 becomes 44 and 128 becomes -128.
	 */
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

	public final int[] getIntArray() {
		int[] a = new int[count];
		System.arraycopy(values, 0, a, 0, count);
		return a;
	}

	public final long[] getLongArray() {
		long[] a = new long[count];
		for (int i = 0; i < count; i++) {
			a[i] = values[i];
			
			if (ArrayAdapter.checkPending) break;
		}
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
			a[i] = Integer.toString(values[i]);
			
			if (ArrayAdapter.checkPending) break;
		}
		return a;
	}
	
	public final Object get(int index) {
		return new Integer(getInt(index));
	}
	
	public final byte getByte(int index) {
		return (byte)getInt(index);
	}

	public final short getShort(int index) {
		return (short)getInt(index);
	}
	
	/**
	 * Rejects any index below 0 or at or above size(), even where the backing array has room
	 * beyond it.
	 */
	public final int getInt(int index) {
		if (index < 0 || index >= size()) {
			throw new IndexOutOfBoundsException();
		}
		return values[index];
	}
	
	public final long getLong(int index) {
		return getInt(index);
	}
	
	public final float getFloat(int index) {
		return getInt(index);
	}
	
	public final double getDouble(int index) {
		return getInt(index);
	}
	
	public final String getString(int index) {
		return Integer.toString(getInt(index));
	}
	
	/**
	 * Fills slots start through start+length-1 with Number.intValue of value, so a Double 2.9 is
	 * stored as 2.
	 */
	final void storeObject(int start, int length, Object value) {
		if (length == 1) {
			values[start] = ((Number)value).intValue();
			
		} else {
			Arrays.fill(values, start, start + length, ((Number)value).intValue());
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
			values[start] = (int)value;
			
		} else {
			Arrays.fill(values, start, start + length, (int)value);
		}
	}

	/**
	 * The cast truncates toward zero and clamps to the int range: -2.9f gives -2, 1e10f gives
	 * Integer.MAX_VALUE and NaN gives 0.
	 */
	final void storeFloat(int start, int length, float value) {
		if (length == 1) {
			values[start] = (int)value;
			
		} else {
			Arrays.fill(values, start, start + length, (int)value);
		}
	}

	final void storeDouble(int start, int length, double value) {
		if (length == 1) {
			values[start] = (int)value;
			
		} else {
			Arrays.fill(values, start, start + length, (int)value);
		}
	}

	/**
	 * Another IntList is copied in bulk with System.arraycopy, which behaves correctly even when
	 * source is this list and the ranges overlap; other adapters are read one element at a time
	 * through their getInt, so their own narrowing applies.
	 */
	final void copyFrom(ArrayAdapter source, int srcPos, int destPos, int length) {
		if (source instanceof IntList) {
			System.arraycopy(((IntList)source).values, srcPos, values, destPos, length);
		} else {
			for (int i = 0; i < length; i++) {
				values[destPos + i] = source.getInt(srcPos + i);
				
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
	 * Always bumps modCount. On growth the new length is the larger of growCapacity's result and
	 * the request, so asking for 500 on a 10-slot array yields at least 500 slots, with the first
	 * count values copied over.
	 */
	public final void ensureCapacity(int capacity) {
		modCount++;
		if (capacity > values.length) {
			int newCapacity = growCapacity(values.length);
			if (newCapacity < capacity) newCapacity = capacity;
			int[] a = new int[newCapacity];
			System.arraycopy(values, 0, a, 0, count);
			values = a;
		}
	}

	public final void trimToSize() {
		if (count < values.length) {
			modCount++;
			int[] a = new int[count];
			System.arraycopy(values, 0, a, 0, count);
			values = a;
		}
	}

	/**
	 * Moves the count - fromIndex elements starting at fromIndex so they begin at toIndex; with
	 * count 5, fromIndex 3 and toIndex 1, elements 3 and 4 land in slots 1 and 2, and slots 3 and
	 * 4 keep their old values.
	 */
	final void collapse(int fromIndex, int toIndex) {
		if (fromIndex == toIndex) return;
		System.arraycopy(values, fromIndex, values, toIndex, count - fromIndex);
	}

	final void fillDefaults(int start, int end) {
		Arrays.fill(values, start, end, 0);
	}

	/**
	 * Only Integer arguments can match, so a Long 5 gives -1 even when 5 is stored.
	 */
	public final int indexOf(Object o) {
		if (!(o instanceof Integer)) return -1;
		int i = ((Integer)o).intValue();
		for (int j = 0; j < count; j++) {
			if (values[j] == i) return j;
			
			if (ArrayAdapter.checkPending) break;
		}
		return -1;
	}

	public final int lastIndexOf(Object o) {
		if (!(o instanceof Integer)) return -1;
		int i = ((Integer)o).intValue();
		for (int j = count - 1; j >= 0; j--) {
			if (values[j] == i) return j;
			
			if (ArrayAdapter.checkPending) break;
		}
		return -1;
	}

	/**
	 * Requires exactly the same class, the same count and equal values in order; spare capacity
	 * does not matter.
	 */
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		IntList other = (IntList)obj;
		if (count != other.count) return false;
		for (int i = 0; i < count; i++) {
			if (values[i] != other.values[i]) return false;
		}
		return true;
	}
	
	public final void sort() {
		Arrays.sort(values, 0, count);
	}
	
	@Override
	public int objectSize() {
		return 24 + TiqHelper.objectSize(values);
	}
}
