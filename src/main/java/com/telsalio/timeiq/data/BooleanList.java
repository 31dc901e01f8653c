/*
 * Implements a growable list of primitive booleans on ArrayAdapter. values is the backing array,
 * and the inherited count marks how many leading slots are live; the slots past count are spare
 * capacity. Readers copy out only the live entries, as booleans, Boolean objects or "true"/"false"
 * strings. The package-private store, copy, collapse and fill methods do raw array work and do not
 * check their indexes themselves. ensureCapacity and trimToSize reallocate the array and bump
 * modCount.
 */
package com.telsalio.timeiq.data;

import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqType;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public class BooleanList extends ArrayAdapter {
  static final long serialVersionUID = 2L;
  private boolean[] values;

  /**
   * Wraps the caller's array without copying, so later writes to that array show through, and the
   * list starts full at the array's length.
   */
  public BooleanList(boolean[] array)
  {
    this.count = array.length;
    this.values = array;
  }

  public BooleanList() {
    this(10);
  }

  /**
   * A negative capacity fails with NegativeArraySizeException.
   */
  public BooleanList(int initialCapacity) {
    this.count = 0;
    this.values = new boolean[initialCapacity]; }

  /**
   * Each element must be a Boolean; another type throws ClassCastException and a null element
   * throws NullPointerException.
   */
  public BooleanList(Collection values) {
    this.count = values.size();
    this.values = new boolean[this.count];
    int i = 0;
    Iterator it = values.iterator();
    while (it.hasNext()) {
      this.values[i] = ((Boolean)it.next()).booleanValue();
      i++;
      if (checkPending)
        break;
    }
  }
  /**
   * Copies only the live entries, so the copy's capacity equals its size.
   */
  public BooleanList(BooleanList list) {
    this.count = list.count;
    this.values = new boolean[this.count];
    System.arraycopy(list.values, 0, this.values, 0, this.count);
  }

  public Object clone()
  {
    return new BooleanList(this);
  }

  public final int capacity() {
    return this.values.length;
  }

  public final TiqType getTiqType()
  {
    return TiqType.BOOLEAN;
  }

  public final boolean[] getArray()
  {
    return getBooleanArray();
  }

  public final Object getArrayObject()
  {
    return getBooleanArray();
  }

  /**
   * Returns a fresh copy of the live entries, so callers cannot change the list through it.
   */
  public final boolean[] getBooleanArray()
  {
    boolean[] result = new boolean[this.count];
    System.arraycopy(this.values, 0, result, 0, this.count);
    return result;
  }

  public final Object[] getObjectArray()
  {
    Object[] result = new Object[this.count];
    int i = 0;
    while (i < this.count) {
      result[i] = new Boolean(this.values[i]);
      i++;
      if (checkPending)
        break;
    }
    return result;
  }

  public final String[] getStringArray() {
    String[] result = new String[this.count];
    int i = 0;
    while (i < this.count) {
      result[i] = (this.values[i] ? "true" : "false");
      i++;
      if (checkPending)
        break;
    }
    return result;
  }

  public final Object get(int index) {
    return new Boolean(getBoolean(index));
  }

  /**
   * Bounds are checked against size(), not capacity, so the spare slots past count cannot be read.
   */
  public final boolean getBoolean(int index) {
    if ((index < 0) || (index >= size())) {
      throw new IndexOutOfBoundsException();
    }
    return this.values[index];
  }

  public final String getString(int index) {
    return getBoolean(index) ? "true" : "false";
  }

  /**
   * Writes value into length slots starting at index: one slot is assigned directly, and longer
   * runs use Arrays.fill. value must be a Boolean.
   */
  final void storeObject(int index, int length, Object value) {
    if (length == 1) {
      this.values[index] = ((Boolean)value).booleanValue();
      return;
    }
    Arrays.fill(this.values, index, index + length, ((Boolean)value).booleanValue());
  }

  final void storeBoolean(int index, int length, boolean value) {
    if (length == 1) {
      this.values[index] = value;
      return;
    }
    Arrays.fill(this.values, index, index + length, value);
  }

  /**
   * The source must be a BooleanList, or the cast throws ClassCastException.
   */
  final void copyFrom(ArrayAdapter list, int srcIndex, int dstIndex, int length) {
    System.arraycopy(((BooleanList)list).values, srcIndex, this.values, dstIndex, length);
  }

  public final void checkElementType(Object obj) {
    if (!(obj instanceof Boolean))
      throw new ClassCastException(obj.getClass().getName());
  }

  public final void checkElementType(TiqType type)
  {
    if (type != TiqType.BOOLEAN)
      throw new ClassCastException(type.toString().toLowerCase());
  }

  /**
   * modCount rises on every call, even when no reallocation happens. The new capacity is
   * growCapacity's result but never less than minCapacity, and only the live entries are copied
   * across.
   */
  public final void ensureCapacity(int minCapacity)
  {
    this.modCount += 1;
    if (minCapacity > this.values.length) {
      int newCapacity = growCapacity(this.values.length);
      if (newCapacity < minCapacity)
        newCapacity = minCapacity;
      boolean[] old = this.values;
      this.values = new boolean[newCapacity];
      System.arraycopy(old, 0, this.values, 0, this.count);
    }
  }

  public final void trimToSize()
  {
    if (this.count < this.values.length) {
      this.modCount += 1;
      boolean[] old = this.values;
      this.values = new boolean[this.count];
      System.arraycopy(old, 0, this.values, 0, this.count);
    }
  }

  /**
   * Moves the live tail that starts at srcOffset to dstOffset; System.arraycopy handles the
   * overlapping ranges. count is not changed here.
   */
  final void collapse(int srcOffset, int dstOffset)
  {
    if (srcOffset == dstOffset)
      return;
    System.arraycopy(this.values, srcOffset, this.values, dstOffset, this.count - srcOffset);
  }

  /**
   * Resets the range to false, the boolean default.
   */
  final void fillDefaults(int fromIndex, int toIndex) {
    Arrays.fill(this.values, fromIndex, toIndex, false);
  }

  /**
   * A non-Boolean argument, including null, gives -1 without scanning.
   */
  public final int indexOf(Object obj)
  {
    if (!(obj instanceof Boolean)) {
      return -1;
    }
    boolean value = ((Boolean)obj).booleanValue();
    int i = 0;
    while (i < this.count) {
      if (this.values[i] == value)
        return i;
      i++;
      if (checkPending)
        break;
    }
    return -1;
  }

  public final int lastIndexOf(Object obj)
  {
    if (!(obj instanceof Boolean)) {
      return -1;
    }
    boolean value = ((Boolean)obj).booleanValue();
    int i = this.count - 1;
    while (i >= 0) {
      if (this.values[i] == value)
        return i;
      i--;
      if (checkPending)
        break;
    }
    return -1;
  }

  /**
   * Compares only the live entries, so lists with different capacities but the same contents are
   * equal.
   */
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }

    if ((other == null) || (getClass() != other.getClass())) {
      return false;
    }
    BooleanList list = (BooleanList)other;
    if (this.count != list.count) {
      return false;
    }
    int i = 0;
    while (i < this.count) {
      if (this.values[i] != list.values[i])
        return false;
      i++;
    }
    return true;
  }

  /**
   * 24 bytes for the object plus the whole backing array, spare capacity included.
   */
  public int objectSize() {
    return 24 + TiqHelper.objectSize(this.values);
  }
}
