package com.telsalio.timeiq.data;

import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqType;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Technically, this is a class essentially storing object references, not 
 * primitive numbers, but as the String object is java-specific and not 
 * transparent in classic languages, a StringList is regarded to belong to 
 * primitive arrays.
 */
public class StringList
	extends ArrayAdapter
	implements List
{	
	static final long serialVersionUID=2;

    private String [] elements;

    /** 
     * Constructs a StringList backed by the specified array.
     * The capacity of the newly created list is the length of the passed array.
     * <p>
     * Example:<br>
     * <i>String [] z = {"first", "second", "third"};</i><br>
     * <i>StringList sl = new StringList(z);</i>
     * 
     * @param a A String array.
     */
    public StringList(String [] a)
    {
		// The array is adopted without copying and may hold nulls. Capacity and size both equal
		// a.length.
		this.elements = a;
		super.count   = a.length; 
    }
    
    /** 
     * Constructs an empty StringList with initial capacity of 10 elements.
     */
    public StringList()
    {
		this(10);
    }
    
    /** 
     * Constructs an empty StringList with the specified initial capacity.
     *  
	 * @param initialCapacity The initial capacity of the StringList.  
     * @exception NegativeArraySizeException if initialCapacity has negative value
     */
    public StringList(int initialCapacity)
    {
        this.elements = new String [initialCapacity];
		super.count = 0;
    }
    
    /**
     * Constructs a StringList containing the elements of the specified
     * collection, in the order they are iterated by the collection's iterator.
     * If the collection contains an element that is not a String then a
     * ClassCastException will be thrown.
     * 
     * @param c the collection with elements to put in the list
     */
    public StringList(Collection c)
    {
		super.count = c.size();
		// The array is sized from size() before iterating. Null elements are kept, and non-String
		// elements raise ClassCastException.
		this.elements = new String [super.count];
		int idx = 0;
		for (Iterator it = c.iterator(); it.hasNext(); ) {
			this.elements[idx++] = (String) it.next();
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
    public StringList(StringList list)
    {
		super.count = list.count;
        elements = new String [super.count];
        // Only the array is new; both lists share the same String objects.
        System.arraycopy(list.elements, 0, this.elements, 0, super.count);
    }

    public Object clone() 
    {
		StringList result = new StringList(this);
		return result;
    }

	public final int capacity() 
	{
		return elements.length;
	}
	
	public final TiqType getTiqType() 
	{
    	return TiqType.STRING;
	}
	
	public final String[] getArray() 
	{
		return getStringArray();
	}
	
	public final Object getArrayObject() 
	{
    	return getStringArray();
	}
	
	public final Object[] getObjectArray() 
	{
    	Object [] r = new Object[super.count];
    	// A new array is returned, but it holds the same String objects.
    	System.arraycopy(elements,0,r,0,super.count);
    	return r;
	}
	
	public final String[] getStringArray() 
	{
    	String[] r = new String[super.count];
    	System.arraycopy(elements,0,r,0,super.count);
    	return r;
	}

	public final Object get(int i) {
		return getString(i);
	}
	
	public final String getString(int i) {
    	if (i >= 0 && i < size()) 
    		return this.elements[i];
    	throw new IndexOutOfBoundsException();
	}

	final void storeObject(int toIndex, int n, Object obj) {
    	if (n == 1) {
    		// Any object is stored as its toString() text, so a null object raises
    		// NullPointerException.
    		this.elements[toIndex] = obj.toString();
    	    if (!checkPending)
    	        return;
    	}
    	Arrays.fill(this.elements,toIndex,toIndex+n,obj.toString());
    } 

    final void storeBoolean(int toIndex, int n, boolean b) {
        if (n == 1) {
            // Booleans are stored as the text "true" or "false".
            elements[toIndex] = b ? "true" : "false";
            if (!checkPending)
                return;
        }
    	Arrays.fill(this.elements,toIndex,toIndex+n,(b ? "true" : "false"));
    } 
    final void storeInt(int toIndex, int n, int i) {
        if (n == 1) {
            // Numbers are stored as the decimal text produced by their wrapper's toString.
            elements[toIndex] = Integer.toString(i);
            if (!checkPending)
                return;
        }
    	Arrays.fill(this.elements,toIndex,toIndex+n,Integer.toString(i));
    } 
    final void storeLong(int toIndex, int n, long l) {
    	if (n == 1) {
            elements[toIndex] = Long.toString(l);
            if (!checkPending)
                return;
        }
 	    Arrays.fill(this.elements,toIndex,toIndex+n,Long.toString(l));
    } 
    final void storeFloat(int toIndex, int n, float f) {
    	if (n == 1) {
            elements[toIndex] = Float.toString(f);
            if (!checkPending)
                return;
        }
    	Arrays.fill(this.elements,toIndex,toIndex+n,Float.toString(f));
    } 
    final void storeDouble(int toIndex, int n, double d) {
    	if (n == 1) {
            elements[toIndex] = Double.toString(d);
            if (!checkPending)
                return;
        }
    	Arrays.fill(this.elements,toIndex,toIndex+n,Double.toString(d));
    } 

    final void copyFrom(ArrayAdapter l, int j, int k, int len) {
        boolean original = checkPending;
        if (l instanceof StringList) {
		    System.arraycopy(((StringList) l).elements,j,elements,k,len);
		    if (!original)
		        return;
		}
	    for (int i = 0; i < len; i++) {
            elements[i+k] = l.getString(i+j);
            if (original)
                break;
        }
    }
 	
	/** 
	 * {@inheritDoc}
	 */
	public final void checkElementType(Object e) {}

	/** 
	 * {@inheritDoc}
	 */
	public final void checkElementType(TiqType type) {}

	/**
	 * Assures that the capacity of this list is increased to be able to hold
     * the given minimum number of elements.
     *
	 * @param minCapacity the minimum number of elements this list should hold
     * @postcondition <code>capacity()</code> returns an integer greater than 
     * or equal to <code>minCapacity</code>
	 */   
     
	public final void ensureCapacity(int minCapacity) 
	{
	    // modCount rises even when no reallocation happens.
	    modCount++;

	    if (minCapacity > elements.length) {
			int newCapacity = growCapacity(elements.length);
			if (newCapacity < minCapacity)  {
	    		newCapacity = minCapacity;
			}
			String[] newElements = new String[newCapacity]; 
			System.arraycopy(elements, 0, newElements, 0, count);			
			elements = newElements;		
	    }
	}

	/**
	 * Trims the capacity of this list to the actual size of this list.  This
     * may be called by a user to minimize the storage of the list.
	 */   
	public final void trimToSize() 
	{
	    if (super.count < elements.length) {
	    	modCount++;
			String[] newElements = new String[super.count];
			System.arraycopy(elements, 0, newElements, 0, super.count);							
			elements = newElements;					
	    }
	}
	
	final void collapse(int start, int stop) {
		if (start == stop)
			return;
		System.arraycopy(elements,start,elements,stop,count-start);
		// When elements move down, the vacated tail is set to null so the removed strings are no
		// longer referenced. For example, count 5, start 3, stop 1 moves slots 3..4 to 1..2 and
		// clears 3..4.
		if (stop < start)
			Arrays.fill(elements,count-(start-stop),count,null);
	}

	final void fillDefaults(int start, int stop) {
		// New slots read as empty strings, not null.
		Arrays.fill(elements,start,stop,"");
	}

	final void afterShrink(int lowpos, int highpos) {
		// Slots dropped by a shrink are set to null so their strings can be collected.
		Arrays.fill(elements,lowpos,highpos,null);
	}

	
	/**
	 * Sorts the elements of this list inplace in their natural ascending order.
	 * @see java.util.Arrays
	 */
	public final void sort()
	{
		// Sorts in natural String order. A null among the first count elements raises
		// NullPointerException.
		Arrays.sort(elements, 0, super.count);
	}
	
	public int objectSize () {
		int size = 24 + TiqHelper.objectSize(elements);
		for (int i = 0; i < count; i++) {
		    // Each string's own size is added to the size of the array.
		    size += TiqHelper.objectSize(elements[i]);
		    if (checkPending)
		        break;
		}
		return size;
	}
	
} // class StringList
