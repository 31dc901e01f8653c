/*
 * Mutable pair of int bounds, constructible only by passing an AccessTag to the package-private
 * constructor.
 */
package com.telsalio.timeiq.functors.util;

class IndexRange
{
	public int start;
	public int end;
	
	private IndexRange()
	{
		
	}
	
	IndexRange(AccessTag tag)
	{
		this();
	}
}
