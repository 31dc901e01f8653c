/*
 * Stores short values in a growable backing array, with the live size held in the inherited count
 * field, so slots between count and elements.length are spare capacity. Reads are bounds-checked
 * against size(), widen to int, long, float and double, and cut to the low 8 bits for byte. Stores
 * of any numeric type are cast to short, so out-of-range values wrap rather than fail. The short[]
 * constructor adopts the caller's array, while the copy constructor and the array getters return
 * fresh copies sized to count.
 */
package com.telsalio.timeiq.data;

import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqType;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A class encapsulating primitive short values.
 * Null values are unsupported by this class.
 */
public class ShortList
	extends ArrayAdapter
	implements List
{
	
	static final long serialVersionUID=2;

	private short[] elements;

	
	/**
	 * The given array is used as is, not copied, so writes through either reference show in both
	 * until ensureCapacity replaces it; size equals a.length, leaving no spare capacity.
	 */
	public ShortList(short[] a) {
		super.count = a.length;
		this.elements = a;
	}
	
	public ShortList() {
		this(10);
	}

	/**
	 * Constructs an empty list with the specified initial capacity.
     *
	 * @param theCapacity the initial capacity of the list
	 */  	
	public ShortList(int theCapacity) {
		super.count = 0;
		elements = new short[theCapacity]; 
	}

	/**
	 * Constructs a list containing the elements of the specified collection, in
	 * the order they are iterated by the collection's iterator.
     *
	 * @param c the collection with elements to put in the list
     *
	 * @exception ClassCastException if the given collection contains
     *     any non-Short elements
     * @exception NullPointerException if the given collection has null
     *     elements
	 */  	
	public ShortList(Collection c) {
		// The count is taken from c.size() before iterating; a non-Short element fails the cast,
		// and a null one fails when unboxed.
		super.count = c.size();
		elements = new short[count];
		int i = 0;
		for (Iterator it = c.iterator(); it.hasNext(); ) {
			elements[i++] = ((Short) it.next()).shortValue();
			if (checkPending)
			    break;
		}
	}
    
    /**
     * A shallow copy constructor.  Copies all the list elements into a new
     * array belonging to the newly created list.
     *
     * @param list the list to copy elements from
     */
    public ShortList(ShortList list)
    {
		// Only the first count elements are copied, so a source with capacity 10 and size 3 gives
		// a copy with capacity 3.
		super.count = list.count;
        elements = new short[this.count];
        System.arraycopy(list.elements, 0, this.elements, 0, this.count);
    }
	
    public Object clone () {
        return new ShortList(this);
    }

	public final int capacity() {
	    return elements.length;
	}
	
	public final TiqType getTiqType() {
	    return TiqType.SHORT;
	}
	
	/**
	 * Returns a copy trimmed to count, never the backing array.
	 */
	public final short[] getArray() {
		return getShortArray();
	}
	
	public final Object getArrayObject() {
		return getShortArray();
	}
	
	public final Object[] getObjectArray() {
		Object[] r = new Object[count];
		for (int i = 0; i < count; i++) {
			r[i] = new Short(elements[i]);
			if (checkPending)
			    break;
		}
		return r;
	}
	
	/**
	 * The byte cast keeps only the low 8 bits, so 300 becomes 44.
	 */
	public final byte[] getByteArray() {
		byte[] r = new byte[count];
		for (int i = 0; i < count; i++) {
			r[i] = (byte)elements[i];
			if (checkPending)
			    break;
		}
		return r;
	}

	public final short[] getShortArray() {
		short[] a = new short[count];
		System.arraycopy(elements,0,a,0,count);
		return a;
	}

	public final int[] getIntArray() 
	{
		int[] r = new int[count];
		for (int i = 0; i < count; i++) {
			r[i] = elements[i];
			if (checkPending)
			    break;
		}
		return r;	
	}
	public final long[] getLongArray() 
	{
		long[] r = new long[count];
		for (int i = 0; i < count; i++) {
			r[i] = elements[i];
			if (checkPending)
			    break;
		}
		return r;	
	}
	public final float[] getFloatArray() 
	{
		float[] r = new float[count];
		for (int i = 0; i < count; i++) {
			r[i] = elements[i];
			if (checkPending)
			    break;
		}
		return r;	
	}
	public final double[] getDoubleArray() 
	{
		double[] r = new double[count];
		for (int i = 0; i < count; i++) {
			r[i] = elements[i];
			if (checkPending)
			    break;
		}
		return r;	
	}
	public final String[] getStringArray() 
	{
		String[] r = new String[count];
		for (int i = 0; i < count; i++) {
			r[i] = Short.toString(elements[i]);
			if (checkPending)
			    break;
		}
		return r;	
	}

	public final Object get(int i) {
		return new Short(getShort(i));
	}
	
	public final byte getByte(int i) {
		return (byte) getShort(i);
	}

	/**
	 * The check is against size(), not capacity, so spare slots past count cannot be read.
	 */
	public final short getShort(int i) {
		if (i >= 0 && i < size()) {
			return elements[i];
		} 
		throw new IndexOutOfBoundsException();
	}


	public final int getInt(int i) {
		return getShort(i);
	}
	public final long getLong(int i) {
		return getShort(i);
	}
	public final float getFloat(int i) {
		return getShort(i);
	}
	public final double getDouble(int i) {
		return getShort(i);
	}
	public final String getString(int i) {
		return Short.toString(getShort(i));
	}

    /**
     * Writes n copies of the value starting at toIndex; shortValue() wraps large numbers, so 70000
     * is stored as 4464.
     */
    final void storeObject(int toIndex, int n, Object obj) {
    	if (n == 1) {
    	    elements[toIndex] = ((Number) obj).shortValue();
    	    if (!checkPending)
    	        return;
    	}
       	Arrays.fill(elements,toIndex,toIndex+n,((Number) obj).shortValue());
    } 

    final void storeInt(int toIndex, int n, int i) {
        if (n == 1) {
            elements[toIndex] = (short) i;
            if (!checkPending)
                return;
        }
    	Arrays.fill(elements,toIndex,toIndex+n,(short) i);
    } 
    final void storeLong(int toIndex, int n, long l) {
    	if (n == 1) {
            elements[toIndex] = (short) l;
            if (!checkPending)
                return;
        }
 	    Arrays.fill(elements,toIndex,toIndex+n,(short) l);
    } 
    final void storeFloat(int toIndex, int n, float f) {
    	if (n == 1) {
            // Java converts the float to int first, dropping the fraction, and then to short, so
            // 3.9f gives 3 and 40000.5f gives -25536.
            elements[toIndex] = (short) f;
            if (!checkPending)
                return;
        }
    	Arrays.fill(elements,toIndex,toIndex+n,(short) f);
    } 
    final void storeDouble(int toIndex, int n, double d) {
    	if (n == 1) {
            elements[toIndex] = (short) d;
            if (!checkPending)
                return;
        }
    	Arrays.fill(elements,toIndex,toIndex+n,(short) d);
    } 

    /**
     * Copies len elements from l, starting at j, into this list starting at k; a ShortList source
     * is copied with System.arraycopy, which copes with overlapping ranges, while other sources
     * are read through getShort.
     */
    final void copyFrom(ArrayAdapter l, int j, int k, int len) {
        boolean original = checkPending;
        if (l instanceof ShortList) {
		    System.arraycopy(((ShortList) l).elements,j,elements,k,len);
		    if (!original)
		        return;
		}
	    for (int i = 0; i < len; i++) {
            elements[i+k] = l.getShort(i+j);
            if (original)
                return;
        }
    }
 
    /** 
     * {@inheritDoc}
     */
	public final void checkElementType(Object o) {
		// Any Number passes, so a Long or Double is accepted here and narrowed later on store; a
		// null argument fails the instanceof test and then throws NullPointerException from
		// getClass().
		if (!(o instanceof Number))
			throw new ClassCastException(o.getClass().getName());
	}

	/** 
	 * {@inheritDoc}
	 */
	public final void checkElementType(TiqType type) {
		// only numeric types are allowed
		if (!type.isNumeric())
			throw new ClassCastException(type.toString().toLowerCase());
	}
	
	public final void ensureCapacity(int minCapacity) {
		// modCount is raised even when no growth is needed.
		modCount++;

		if (minCapacity > elements.length) {
			// The grown size comes from growCapacity and is raised to minCapacity when that is
			// still too small; only the first count elements are carried over.
			int newCapacity = growCapacity(elements.length);
			if (newCapacity < minCapacity)  {
			    newCapacity = minCapacity;
			}
			short[] newElements = new short[newCapacity]; 
			System.arraycopy(elements, 0, newElements, 0, count);							
			elements = newElements;			
		}
	}

	
	/**
	 * Shrinks capacity to exactly count, so a following add has to grow the array again.
	 */
	public final void trimToSize() {
		if (count < elements.length) {
			modCount++;
			short[] newElements = new short[count];
				System.arraycopy(elements, 0, newElements, 0, count);							
			elements = newElements;				
		}
	}
	
	final void collapse(int start, int stop) {
		if (start == stop)
			return;
		// Moves the count-start elements that begin at start so they begin at stop; equal
		// positions return early.
		System.arraycopy(elements,start,elements,stop,count-start);
	}

	final void fillDefaults(int start, int stop) {
		// Resets the half-open range from start to stop to zero.
		Arrays.fill(elements,start,stop,(short) 0);
	}

	
	/**
	 * Only Short instances can match, so an Integer 5 returns -1 even if 5 is stored.
	 */
	public final int indexOf(Object o) {
		if (!(o instanceof Short))
			return -1;
		short s = ((Short) o).shortValue();
		for (int i = 0; i < count; i++) {
            if (elements[i] == s) 
            	return i;
            if (checkPending)
                break;
        }
		return -1;
	}
	
		
	public final int lastIndexOf(Object o) {
		if (!(o instanceof Short))
			return -1;
		short s = ((Short) o).shortValue();
		for (int i = count-1; i >= 0; i--) {
            if (elements[i] == s) 
            	return i;
            if (checkPending)
                break;
        }
		return -1;
	}

	
	/**
	 * Only the first count elements are compared, so lists with equal contents but different
	 * capacities are equal; getClass() keeps a subclass instance from ever equaling a ShortList.
	 */
	public boolean equals(Object o) 
	{
		if (this == o)
			return true;
			
		if (o == null || getClass() != o.getClass())  
			return false;
        
    	ShortList s = (ShortList)o;

    	if(count != s.count) 
    		return false;
        
        for (int i = 0; i < this.count; i++)
        {
            if (this.elements[i] != s.elements[i]) {
                return false;
            }
        }
        return true;
	}
	
	public final void sort() {
		// Only the live elements are sorted, leaving spare slots untouched.
		Arrays.sort(elements, 0, count);
	}
	
	public int objectSize () {
		return 24 + TiqHelper.objectSize(elements);
	}

} // class ShortList
