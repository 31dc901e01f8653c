/*
 * Keeps elements in a backing array whose first count slots are used, with count and modCount
 * inherited; get does the range check and returns the stored reference itself. The primitive store
 * methods box their value before writing it. Unlike the primitive lists, collapse, fillDefaults
 * and afterShrink write null into vacated or default slots, so the array stops referring to
 * objects that are no longer elements.
 */
package com.telsalio.timeiq.data;

import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqType;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Dynamic array of objects.
 * Unlike other list types, there's no any elements 
 * cast: elements are stored "as is".
 */
public class ObjectList extends ArrayAdapter implements List {    
	static final long serialVersionUID = 2L;
	
	/**
	 * Only indexes below count are elements.
	 */
	private Object[] values;

	/**
	 * Uses the caller's array directly, so later changes made through either are visible to both.
	 */
	public ObjectList(Object[] values) {
		super();
		count = values.length;
		this.values = values;
	}
	
	public ObjectList() {
		this(10);
	}
	
	public ObjectList(int capacity) {
		super();
		count = 0;
		values = new Object[capacity];
	}
	
	public ObjectList(Collection collection) {
		super();
		count = collection.size();
		values = new Object[count];
		int pos = 0;
		for (Iterator i = collection.iterator(); i.hasNext(); ) {
			values[pos++] = i.next();
			
			if (ArrayAdapter.checkPending) break;
		}
	}
	
	public ObjectList(ObjectList list) {
		super();
		count = list.count;
		values = new Object[count];
		System.arraycopy(list.values, 0, values, 0, count);
	}
	
	@Override
	public Object clone() {
		return new ObjectList(this);
	}

	@Override
	public final int capacity() {
		return values.length;
	}

	public final TiqType getTiqType() {
		return TiqType.OBJECT;
	}

	public final Object[] getArray() {
		return getObjectArray();
	}

	public final Object getArrayObject() {
		return getObjectArray();
	}

	public final Object[] getObjectArray() {
		Object[] a = new Object[count];
		System.arraycopy(values, 0, a, 0, count);
		return a;
	}

	/**
	 * Calls toString on each element, so every element must be non-null or NullPointerException
	 * follows.
	 */
	public final String[] getStringArray() {
		String[] a = new String[count];
		for (int i = 0; i < count; i++) {
			a[i] = values[i].toString();
			
			if (ArrayAdapter.checkPending) break;
		}
		return a;
	}

	public final Object get(int index) {
		if (index < 0 || index >= size()) {
			throw new IndexOutOfBoundsException();
		}
		return values[index];
	}
	
	public final String getString(int index) {
		return get(index).toString();
	}
	
	final void storeObject(int start, int length, Object value) {
		if (length == 1) {
			values[start] = value;
		} else {
			Arrays.fill(values, start, start + length, value);
		}
	}

	/**
	 * One boxed instance fills the whole range, so every slot refers to the same object.
	 */
	final void storeBoolean(int start, int length, boolean value) {
		if (length == 1) {
			values[start] = new Boolean(value);
		} else {
			Arrays.fill(values, start, start + length, new Boolean(value));
		}
	}

	final void storeInt(int start, int length, int value) {
		if (length == 1) {
			values[start] = new Integer(value);
		} else {
			Arrays.fill(values, start, start + length, new Integer(value));
		}
	}

	final void storeLong(int start, int length, long value) {
		if (length == 1) {
			values[start] = new Long(value);
		} else {
			Arrays.fill(values, start, start + length, new Long(value));
		}
	}

	final void storeFloat(int start, int length, float value) {
		if (length == 1) {
			values[start] = new Float(value);
		} else {
			Arrays.fill(values, start, start + length, new Float(value));
		}
	}

	final void storeDouble(int start, int length, double value) {
		if (length == 1) {
			values[start] = new Double(value);
		} else {
			Arrays.fill(values, start, start + length, new Double(value));
		}
	}

	/**
	 * Another ObjectList is copied by reference with System.arraycopy; other adapters are read
	 * through their get, so an IntList source yields Integer objects.
	 */
	final void copyFrom(ArrayAdapter source, int srcPos, int destPos, int length) {
		if (source instanceof ObjectList) {
			System.arraycopy(((ObjectList)source).values, srcPos, values, destPos, length);
		} else {
			for (int i = 0; i < length; i++) {
				values[destPos + i] = source.get(srcPos + i);
				
				if (ArrayAdapter.checkPending) break;
			}
		}
	}
	
	/**
	 * No checks: any object or type is accepted, since nothing is converted on store.
	 */
	public final void checkElementType(Object value) {}

	public final void checkElementType(TiqType type) {}

	/**
	 * modCount rises on every call; when growing, the new length is the larger of growCapacity's
	 * result and the request.
	 */
	public final void ensureCapacity(int capacity) {
		modCount++;
		if (capacity > values.length) {
			int newCapacity = growCapacity(values.length);
			if (newCapacity < capacity) newCapacity = capacity;
			Object[] a = new Object[newCapacity];
			System.arraycopy(values, 0, a, 0, count);
			values = a;
		}
	}

	public final void trimToSize() {
		if (count < values.length) {
			modCount++;
			Object[] a = new Object[count];
			System.arraycopy(values, 0, a, 0, count);
			values = a;
		}
	}

	final void collapse(int fromIndex, int toIndex) {
		if (fromIndex == toIndex) return;
		System.arraycopy(values, fromIndex, values, toIndex, count - fromIndex);
		// When shifting down, the vacated tail is set to null: with count 5, fromIndex 3 and
		// toIndex 1, slots 3 and 4 become null after their values move to slots 1 and 2.
		if (toIndex < fromIndex) Arrays.fill(values, count - (fromIndex - toIndex), count, null);
	}

	final void fillDefaults(int start, int end) {
		Arrays.fill(values, start, end, null);
	}

	/**
	 * Clears the references in slots start to end-1 so this list no longer holds the removed
	 * objects.
	 */
	final void afterShrink(int start, int end) {
		Arrays.fill(values, start, end, null);
	}
	
	/**
	 * Uses natural ordering on the first count elements, so they must be mutually Comparable and
	 * non-null or the sort throws.
	 */
	public void sort() {
		Arrays.sort(values, 0, count);
	}
	
	@Override
	public int objectSize() {
		return 24 + TiqHelper.objectSize(values);
	}
}
