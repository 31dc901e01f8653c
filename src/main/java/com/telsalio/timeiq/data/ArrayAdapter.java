/*
 * Provides the shared behaviour of typed, growable lists. Factory methods pick a concrete list
 * either from a TiqType code or from the runtime class of an existing array. The base class keeps
 * the element count, the growth policy, insertion and removal, all built on a few abstract hooks.
 * Each add checks the element type first, then opens room with insertGap (which calls
 * ensureCapacity and moves the tail through collapse), and then writes through a typed store
 * method. Typed getters and stores throw ClassCastException unless a subclass overrides them.
 */
package com.telsalio.timeiq.data;

import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.dates.TiqDate;
import com.telsalio.timeiq.dates.TiqFrequency;
import com.telsalio.timeiq.license.LicenseCheck;
import com.telsalio.timeiq.persistence.Server;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** A growable list of values of one TiqType, backed by a typed array.
*/
public abstract class ArrayAdapter
    extends AbstractList implements List, Cloneable, Serializable {

    static {
        // Check the product license when the class is loaded.
        LicenseCheck.getInstance().checkProduct("TIMEIQ",
            new Character('F'), Boolean.FALSE,
            Server.isBeta());
    }

    /**
     * Stays false: loops that test it run to their end, and the conversions take their normal
     * path.
     */
    static boolean checkPending = false;

    // ======================= Factory methods =======================

    public static ArrayAdapter makeList(Object source, int capacity,TiqType type, TiqFrequency freq) {
        // Codes 1 to 10 each select one concrete list. Any other code throws
        // IllegalArgumentUchkException, with source reported as the origin and the type's text as
        // the argument.
        switch (type.getCode()) {
            case 1: // byte
                return new ByteList(new byte[capacity]);
            case 2: // short
                return new ShortList(new short[capacity]);
            case 3: // integer
                return new IntList(new int[capacity]);
            case 4: // long
                return new LongList(new long[capacity]);
            case 5: // float
                // Float, double, string and date lists are passed through fillDefaults over all
                // capacity slots at once. The byte, short, int, long, boolean and object cases
                // keep the new array's Java defaults of zero, false or null.
                FloatList fl = new FloatList(new float[capacity]);
                fl.fillDefaults(0,capacity);
                return fl;
            case 6: // double
                DoubleList dl = new DoubleList(new double[capacity]);
                dl.fillDefaults(0,capacity);
                return dl;
            case 7: // string
                StringList sl = new StringList(new String[capacity]);
                sl.fillDefaults(0,capacity);
                return sl;
            case 8: // boolean
               return new BooleanList(new boolean[capacity]);
            case 9: // date
               DateList datel=new DateList(new long[capacity], freq);
               datel.fillDefaults(0,capacity);
               return datel;
            case 10: // object
                return new ObjectList(new Object[capacity]);
            default:
                Object param[] = {type.toString()};
                throw new IllegalArgumentUchkException(source,
                    "InvalidTiqType", param);
        }
    }

    /**
     * Wraps an existing array, choosing the list by the array's runtime class. Arrays are handed
     * to the constructor as they are, except Object arrays of a narrower component type, which are
     * copied first.
     */
    public static ArrayAdapter makeList(Object source, TiqFrequency freq) {
        if (source instanceof byte[]) {
            return new ByteList((byte[])source);
        } else if (source instanceof short []) {
            return new ShortList((short[])source);
        } if (source instanceof int []) {
            return new IntList((int[])source);
        } else if (source instanceof long []) {
            // A long array is read as dates whenever the frequency is anything other than
            // UNDEFINED, and as plain longs otherwise. For example, makeList(new long[3],
            // TiqFrequency.UNDEFINED) yields a LongList.
            if (freq != TiqFrequency.UNDEFINED) {
                return new DateList((long[])source, freq);
            } else {
                return new LongList((long[])source);
            }
        } else if (source instanceof float []) {
            return new FloatList((float[])source);
        } else if (source instanceof double []) {
            return new DoubleList((double[])source);
        } else if (source instanceof boolean []) {
            return new BooleanList((boolean[])source);
        } else if (source instanceof String []) {
            return new StringList((String [])source);
        } else if (source instanceof Object []) {
           Object[] items = (Object[])source;
        // An object list must always be backed by a plain Object array.
            if (items.getClass().equals((new Object[0]).getClass()) == false) {
                Object[] newItems = new Object[items.length];
                System.arraycopy(items, 0, newItems, 0, items.length);
                items = newItems;
            }
            return new ObjectList(items);
        } else {
            // Anything other than these arrays is rejected, with the parameter name and the actual
            // class name as message arguments.
            Object param[] = {"valueArray", source.getClass().getName()};
            throw new IllegalArgumentUchkException(
                       "ArrayAdapter", "InvalidArgumentType", param);
        }
    }

    /**
     * Uses the same code-to-type mapping as makeList, but size goes to each list's own int
     * constructor, nothing is filled here, and the error names ArrayAdapter as its origin.
     */
    public static ArrayAdapter makeEmptyList(int size,TiqType type, TiqFrequency freq)  {
        switch (type.getCode()) {
            case 1: // byte
                return new ByteList(size);
            case 2: // short
                return new ShortList(size);
            case 3: // integer
                return new IntList(size);
            case 4: // long
                return new LongList(size);
            case 5: // float
                return new FloatList(size);
            case 6: // double
                return new DoubleList(size);
            case 7: // string
                return new StringList(size);
            case 8: // boolean
               return new BooleanList(size);
            case 9: // date
               return new DateList(size, freq);
            case 10: // object
                return new ObjectList(size);
            default:
                Object param[] = {type.toString()};
                throw new IllegalArgumentUchkException("ArrayAdapter",
                    "InvalidTiqType", param);
        }
    }

    public static void copy(ArrayAdapter src, int srcOffset,
            ArrayAdapter dest, int destOffset, int length) {
        // Only the upper source bound is checked here. For example, srcOffset 3 with length 4 on a
        // 6-element source throws, because 7 > 6.
        if((srcOffset + length) > src.size()) {
            throw new java.lang.IndexOutOfBoundsException();
        }
        // The destination type must accept the source type; otherwise ClassCastException is thrown
        // before anything changes.
        if (dest.getTiqType().isAssignableFrom(src.getTiqType())) {
            // A destination that is too short is grown with setSize, whose default-filled slots
            // copyFrom then overwrites. For example, writing 5 elements at offset 8 into a
            // 10-element list resizes it to 13.
            if(destOffset + length > dest.size()) {
                dest.setSize(destOffset + length);
            }
            dest.copyFrom(src, srcOffset, destOffset, length);
        } else {
            throw new ClassCastException();
        }
    }

    /**
     * Number of elements in use; the backing array can be larger, as capacity() reports. In this
     * class only setSize, insertGap, remove and removeRange change it.
     */
    int count;
	static final long serialVersionUID = 2L;

    // Growth factors in tenths, decreasing as the array gets larger
    static int [] growthThresholds = new int [] {50,1000,10000};
    /**
     * Thresholds and factors pair up by position. Below 50 the capacity doubles, from 50 it grows
     * by 1.5, from 1000 by 1.3 and from 10000 by 1.2, so growthFactors holds one more entry than
     * growthThresholds.
     */
    static int [] growthFactors = new int [] {20,15,13,12};

	/**
	 * The loop counts how many thresholds current has reached, and that count selects the factor.
	 * For example, 30 gives 30*20/10 = 60 and 1000 gives 1000*13/10 = 1300. Both 0 and 4 (which
	 * would give 8) return 10 because of the floor.
	 */
	static int growCapacity(int current) {
		int growSequence=0;
		while(growSequence<growthThresholds.length &&
				 current>=growthThresholds[growSequence]) {
			growSequence++;
		}
		int computed = current * growthFactors[growSequence] / 10;
		//Never less than 10
		return computed>10?computed:10;
	}
	
    /**
     * Reports the logical element count, not the backing array's length.
     */
    public final int size() {
        return count;
    }

    public abstract int capacity();
    
    /**
     * Copies a specific range of a source adapter into a specific range
     * of this adapter.
     *
     * @param   src      the source adapter.
     * @param   srcPos   start position in the source adapter.
     * @param   destPos  start position in this adapter.
     * @param   length   the number of elements to be copied.
     */
    abstract void copyFrom(ArrayAdapter src, int srcPos,
            int destPos, int length);

	/**
	 * The old value is read first. collapse then gets index + 1 and index while count still holds
	 * the old size, and only after that does count drop. Bumping modCount lets the fail-fast
	 * iterators of AbstractList notice the removal.
	 */
	public final Object remove(int index) {
        modCount++;
        Object oldValue = get(index);
        collapse(index + 1, index);
        count--;
        return oldValue;
	}

    
    abstract void collapse(int stopIndex, int toRemove);

    abstract void fillDefaults(int startIndex, int stopIndex);    
    // Called after the size has been reduced; does nothing by default.
    void afterShrink(int newSize, int oldSize) {
    }
    
    /**
     * The set and add overloads call this with a start index and a run length, having already made
     * room for index + length elements. The typed store methods below take the same arguments.
     */
    abstract void storeObject(int index, int length, Object value);

    void storeBoolean(int index, int length, boolean value) {
        throw new ClassCastException("boolean");
    }

    void storeInt(int index, int length, int value) {
        throw new ClassCastException("int");
    }

    void storeLong(int index, int length, long value) {
        throw new ClassCastException("long");
    }

    void storeFloat(int index, int length, float value) {
        throw new ClassCastException("float");
    }

    void storeDouble(int index, int length, double value) {
        throw new ClassCastException("double");
    }

	/**
	 * Unlike the typed overloads, this List.set does no bounds check of its own before
	 * storeObject. It returns the value that get read first.
	 */
	public final Object set(int index, Object value) {
		Object oldValue = get(index);
        storeObject(index, 1, value);
        return oldValue;
	}

    /**
     * The run forms check that index .. index + length - 1 lies within the current size. For
     * example, index 8 with length 3 on a size of 10 throws. Unlike add, they never grow the list.
     */
    public final void set(int index, int length, Object value) {
        if(index < 0 || index + length > size()) {
            throw new IndexOutOfBoundsException();
        }
        storeObject(index, length, value);
    }
    
    /**
     * Single-element typed setters require 0 <= index < size before dispatching to the store
     * method for that kind.
     */
    public final void set(int index, boolean value) {
        if(index < 0 || index  >= size()) {
            throw new IndexOutOfBoundsException();
        }
        storeBoolean(index, 1, value);
    }

    public final void set(int index, int length, boolean value) {
        if(index < 0 || index + length > size()) {
            throw new IndexOutOfBoundsException();
        }
        storeBoolean(index, length, value);
    }

    
    public final void set(int index, int value) {
        if(index < 0 || index  >= size()) {
            throw new IndexOutOfBoundsException();
        }
        storeInt(index, 1, value);
    }

    public final void set(int index, int length, int value) {
        if(index < 0 || index + length > size()) {
            throw new IndexOutOfBoundsException();
        }
        storeInt(index, length, value);
    }

    public final void set(int index, long value) {
        if(index < 0 || index  >= size()) {
            throw new IndexOutOfBoundsException();
        }
        storeLong(index, 1, value);
    }

    public final void set(int index, int length, long value) {
        if(index < 0 || index + length > size()) {
            throw new IndexOutOfBoundsException();
        }
        storeLong(index, length, value);
    }

    public final void set(int index, float value) {
        if(index < 0 || index  >= size()) {
            throw new IndexOutOfBoundsException();
        }
        storeFloat(index, 1, value);
    }

    public final void set(int index, int length, float value) {
        if(index < 0 || index + length > size()) {
            throw new IndexOutOfBoundsException();
        }
        storeFloat(index, length, value);
    }

    public final void set(int index, double value) {
        if(index < 0 || index  >= size()) {
            throw new IndexOutOfBoundsException();
        }
        storeDouble(index, 1, value);
    }

    public final void set(int index, int length, double value) {
        if(index < 0 || index + length > size()) {
            throw new IndexOutOfBoundsException();
        }
        storeDouble(index, length, value);
    }

	public final void add(int index, Object aValue) {
        add(index,1,aValue);
	}
	
	/**
	 * The element type is checked before insertGap, so a rejected value leaves count and contents
	 * unchanged.
	 */
	public final void add(int index,int length, Object value) {
        checkElementType(value);
        insertGap(index, length);
        storeObject(index, length, value);
	}

	public final void add(boolean aValue) {
        add(size(), aValue);
	}

	public final void add(int index, boolean aValue) {
	    add(index,1,aValue);
	}

	public final void add(int index,int length, boolean value) {	    
        checkElementType(TiqType.BOOLEAN);
        insertGap(index, length);
        storeBoolean(index, length, value);
	}

	/**
	 * A call such as add(5) binds to this int overload rather than to List.add(Object), because an
	 * exact primitive match wins overload resolution. It appends at size().
	 */
	public final void add(int aValue) {
        add(size(), aValue);
	}

	public final void add(int index, int aValue) {
        add(index,1,aValue);
	}
	
	public final void add(int index,int length, int value) {
        checkElementType(TiqType.INTEGER);
        insertGap(index, length);
        storeInt(index, length, value);
	}

	public final void add(long aValue) {
        add(size(), aValue);
	}

	public final void add(int index, long aValue) {
	    add(index,1,aValue);
	}

	public final void add(int index,int length, long value) {
        checkElementType(TiqType.LONG);
        insertGap(index, length);
        storeLong(index, length, value);
	}

	public final void add(float aValue) {
        add(size(), aValue);
	}

	public final void add(int index, float aValue) {
        add(index,1,aValue);
	}
	
	public final void add(int index,int length, float value) {
        checkElementType(TiqType.FLOAT);
        insertGap(index, length);
        storeFloat(index, length, value);
	}

	public final void add(double aValue) {
        add(size(), aValue);
	}

    public final void add(int index,double aValue) {
        add(index, 1, aValue);
    }
    
	public final void add(int index, int length, double value) {
        checkElementType(TiqType.DOUBLE);
        insertGap(index, length);
        storeDouble(index, length, value);
	}	
	
	/**
	 * The equality test runs before a negative size is clamped to 0, and capacity is ensured
	 * before count changes. Growing fills slots oldSize .. newSize - 1 through fillDefaults.
	 * Shrinking only calls afterShrink, which does nothing unless a subclass overrides it.
	 */
	public void setSize(int newSize) {
        if(newSize==count) {
            //No change
            return;
        }
        if (newSize<0) {
            newSize = 0;
        } 
        ensureCapacity(newSize);
        int oldSize = count;
        count = newSize;
        if (count > oldSize) {
            fillDefaults(oldSize, count);          
        } else
        {
            afterShrink(count, oldSize);
        }
    }

    /**
     * Makes room for length elements at index and sets count to the new size, leaving the gap's
     * contents to the caller's store method. An index past the end pads the hole with defaults.
     * For example, count 4 with index 6 and length 2 fills slots 4 and 5 and sets count to 8.
     */
    private void insertGap(int index, int length) {
        int newSize;
        if (index<0) {
            throw new IndexOutOfBoundsException();
        } else if (index>count) {
            newSize = index + length;
        } else {
            newSize = count + length;
        }
        ensureCapacity(newSize);
        // fillDefaults runs while count still holds the old size, and only then is count updated.
        if (index>count) {
            // default fill up to this index
            fillDefaults(count, index);
            count = newSize;
            return;
        } 
        // shift elements to make room for the inserted elements
        if(index<count) {
            // The tail moves only when inserting before the current end: collapse gets index and
            // index + length. Appending at index == count skips it.
            collapse(index, index + length);
        }
        count = newSize;    
    }
	
	
    /**
     * Overrides the AbstractList hook that clear() and subList(...).clear() use. collapse gets
     * toIndex and fromIndex, and count drops by the width of the range; for example, removing 2 ..
     * 5 drops it by 3.
     */
    protected void removeRange(int fromIndex, int toIndex) {
        modCount++;
        collapse(toIndex, fromIndex);
        count -= toIndex - fromIndex;
    }

    
	public abstract void checkElementType(Object value);

    public abstract void checkElementType(TiqType type);

    public abstract void ensureCapacity(int minimumCapacity);

    public abstract void trimToSize();

    public abstract Object clone();

    /**
     * Returns a new list of the same type and frequency holding elements startIndex .. stopIndex -
     * 1. A stopIndex below startIndex gives an empty list instead of an error. A startIndex below
     * 0 or a stopIndex above size throws.
     */
    public final ArrayAdapter extract(int startIndex, int stopIndex) {
        if(startIndex < 0) {
            throw new IndexOutOfBoundsException();
        }
        
        if(stopIndex > this.size()) {
            throw new IndexOutOfBoundsException();
        }
        int extractLength = stopIndex - startIndex;
        if(extractLength < 0) {
            //Simply return an empty array
            extractLength = 0;
        }
        ArrayAdapter slice; 
        slice = makeList(this, extractLength, getTiqType(), getFrequency());
        if (extractLength > 0) {
            ArrayAdapter.copy(this, startIndex, slice, 0, extractLength);
        }
        return slice;
    }

    public abstract Object getArrayObject();

    public abstract TiqType getTiqType();

    public boolean getBoolean(int index) {
        throw new ClassCastException("boolean");
    }

    public byte getByte(int index) {
        throw new ClassCastException("byte");
    }

    public short getShort(int index) {
        throw new ClassCastException("short");
    }

    public int getInt(int index) {
        throw new ClassCastException("int");
    }

    public long getLong(int index) {
        throw new ClassCastException("long");
    }

    public double getDouble(int index) {
        throw new ClassCastException("double");
    }

    public float getFloat(int index) {
        throw new ClassCastException("float");
    }

    public TiqDate getDate(int index) {
        throw new ClassCastException("com.telsalio.timeiq.dates.TiqDate");
    }

    /**
     * The one-argument date forms pass a null zone on to the zone-taking overloads.
     */
    public Date getJavaDate(int index) {
        return getJavaDate(index, null);
    }

    public Date getJavaDate(int index, TimeZone zone) {
        throw new ClassCastException("java.util.Date");
    }

    public String getString(int index) {
        throw new ClassCastException("java.lang.String");
    }

    public boolean[] getBooleanArray() {
        throw new ClassCastException("boolean");
    }

    public byte[] getByteArray() {
        throw new ClassCastException("byte");
    }

    public short[] getShortArray() {
        throw new ClassCastException("short");
    }

    public int[] getIntArray() {
        throw new ClassCastException("int");
    }

    public long[] getLongArray() {
        throw new ClassCastException("long");
    }

    public float[] getFloatArray() {
        throw new ClassCastException("float");
    }

    public double[] getDoubleArray() {
        throw new ClassCastException("double");
    }

    public TiqDate[] getDateArray() {
        throw new ClassCastException("com.telsalio.timeiq.dates.TiqDate");
    }

    public Date[] getJavaDateArray() {
        return getJavaDateArray(null);
    }

    public Date[] getJavaDateArray(TimeZone timeZone) {
        throw new ClassCastException("java.util.Date");
    }

    public abstract Object[] getObjectArray();

    public String[] getStringArray() {
        throw new ClassCastException("java.lang.String");
    }

    /**
     * Lists without a calendar report UNDEFINED and ignore setFrequency. extract passes this value
     * on when it builds a slice.
     */
    public  TiqFrequency getFrequency() {
            return TiqFrequency.UNDEFINED;
    }

    public  void setFrequency(TiqFrequency freq) {
        // Ignore this operation by default
    }

    /**
     * Sorting is refused by default, with the lower-cased type name as the exception message.
     */
    public void sort() {
        throw new ClassCastException(getTiqType().toString().toLowerCase());
    }

    /**
     * AbstractList's element hash applies, including for an empty list, so it agrees with the
     * inherited equals.
     */
    public int hashCode() {
        return super.hashCode();
    } 

    public abstract int objectSize();
}
