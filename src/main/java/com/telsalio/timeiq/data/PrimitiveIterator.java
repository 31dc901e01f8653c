package com.telsalio.timeiq.data;

import java.util.Iterator;

/**
 * An {@link Iterator} with primitive next methods. Each primitive method raises
 * a ClassCastException unless a subclass overrides it for its element type.
 * Removing elements is not supported.
 */
public abstract class PrimitiveIterator implements Iterator {

	/**
	 * Each primitive accessor fails with ClassCastException unless overridden, so an iterator only
	 * answers for its own element type. remove() is never supported.
	 */
	public boolean nextBoolean()				{throw new ClassCastException();}
	public byte    nextByte()					{throw new ClassCastException();}
	public short   nextShort()					{throw new ClassCastException();}
	public int     nextInt()					{throw new ClassCastException();}
	public long    nextLong()					{throw new ClassCastException();}
	public float   nextFloat()					{throw new ClassCastException();}
	public double  nextDouble()					{throw new ClassCastException();}
	public void	   remove()						{throw new UnsupportedOperationException();}
}
