package com.telsalio.timeiq.dates;

import com.telsalio.timeiq.IllegalArgumentUchkException;

import java.io.Serializable;

/**
 * Creates a RangeEnd for an explicitly stated date, numerical index or case index.
 * <p>
 * Absolute range ends are constructed using a single parameter, which may be a date (specified by a
 * string or using the <code>ymdToIndex</code> method of {@link DateHelper}) or a numerical index or case
 * index.
 * </p>
 */
public final class AbsoluteRangeEnd implements RangeEnd, Serializable {
	//--------------------------------------- public methods ----------------------------------------------------
	/**
	 * Constructs a range end that refers to a fixed index or date index.
	 * <p>
	 * The specified <code>index</code> may be positive or negative, but it must not be equal to
	 * <code>RANGE_OPEN_END</code> or <code>INDEX_UNDEFINED</code>.
	 * If either of these is the specified value, an
	 * <code>IllegalArgumentUchkException</code> will be thrown.
	 * </p>
	 *
	 * @param	index		The fixed index that defines the range end.
	 *
	 * @throws	IllegalArgumentUchkException	If the specified <code>index</code> is
	 *											<code>RANGE_OPEN_END</code> or <code>INDEX_UNDEFINED</code>.
	 *
	 * @see #getIndex()
	 * @see #getIndex(long,long,RegularCalendar)
	 */
	public AbsoluteRangeEnd(long index) {
		// Long.MIN_VALUE marks an open range end. It is rejected so an absolute end always holds a
		// real index.
		if(index == Long.MIN_VALUE) {				// RANGE_OPEN_END
			Object[] p = {"index", "RANGE_OPEN_END"};
			throw new IllegalArgumentUchkException(this, "InvalidValue", p);
		}
		else if(index == -9223372036854775807L) {	// INDEX_UNDEFINED
			Object[] p = {"index", "INDEX_UNDEFINED"};
			throw new IllegalArgumentUchkException(this, "InvalidValue", p);
		}
		else this.index = index;
	}
	/**
	 * Gets the index that was used to construct this <code>AbsoluteRangeEnd</code>.
	 *
	 * @return	Returns the fixed index that was specified when this range end was constructed.
	 *
	 * @see #getIndex(long,long,RegularCalendar)
	 */
	public long getIndex() {
		return index;
	}
	/**
	 * Gets the index that was used to construct this <code>AbsoluteRangeEnd</code>.
	 * <p>
	 * Since this range end contains a fixed index, the index returned by this method does not depend
	 * on the specified parameters.
	 * </p>
	 *
	 * @param	baseIndex		Unused.
	 * @param	baseCase		Unused.
	 * @param	caseCal			Unused.
	 *
	 * @return	Returns the fixed index that was specified when this range end was constructed.
	 *
	 * @see #getIndex()
	 */
	public long getIndex(long baseIndex, long baseCase, RegularCalendar caseCal) {
		return index;
	}
	/**
	 * Determines whether this range end represents an open start.
	 * <p>
	 * An <code>AbsoluteRangeEnd</code> never represents an open end, so this method always returns false.
	 * </p>
	 *
	 * @return	Always returns false.
	 *
	 * @see #isOpenForStart()
	 * @see #isOpenForEnd()
	 */
	public boolean isOpenForStart() {
		return false;
	}
	/**
	 * Determines whether this range end represents an open end.
	 * <p>
	 * An <code>AbsoluteRangeEnd</code> never represents an open end, so this method always returns false.
	 * </p>
	 *
	 * @return	Always returns false.
	 *
	 * @see #isOpenForStart()
	 * @see #isOpenForEnd()
	 */
	public boolean isOpenForEnd() {
		return false;
	}
	/**
	 * Determines whether this range end represents an index relative to the beginning of a range.
	 *
	 * @return	Always returns false, since this <code>AbsoluteRangeEnd</code> represents a fixed index.
	 *
	 * @see #isEndRelative()
	 * @see #isAbsolute()
	 */
	public boolean isStartRelative() {
		return false;
	}
	/**
	 * Determines whether this range end represents an index relative to the end of a range.
	 *
	 * @return	Always returns false, since this <code>AbsoluteRangeEnd</code> represents a fixed index.
	 *
	 * @see #isStartRelative()
	 * @see #isAbsolute()
	 */
	public boolean isEndRelative() {
		return false;
	}
	/**
	 * Determines whether this range end represents a fixed index.
	 *
	 * @return	Always returns true, since this <code>AbsoluteRangeEnd</code> represents a fixed index.
	 *
	 * @see #isStartRelative()
	 * @see #isEndRelative()
	 */
	public boolean isAbsolute() {
		return true;
	}
	/**
	 * Returns a string representation of this AbsoluteRangeEnd.
	 * <p>
	 * A string representation of an <code>AbsoluteRangeEnd</code> is the string representation
	 * of the index that it represents.
	 * </p>
	 *
	 * @return	Returns a string representation of this AbsoluteRangeEnd.
	 *
	 * @see #toString()
	 * @see #toCaseString()
	 * @see #toDateString()
	 */
	public String toString() {
		return Long.toString(index);
	}
	/**
	 * Returns a string representation of the date index for this AbsoluteRangeEnd.
	 *
	 * @return	Returns a string representation of the date index of this AbsoluteRangeEnd.
	 *
	 * @see #toString()
	 * @see #toCaseString()
	 */
	public String toDateString() {
		// Uses DateHelper.getFormat(DAILY, index), so the chosen pattern can also depend on the
		// index value. This only makes sense when index is a date index.
		return DateHelper.dateIndexToString(index);
	}
	/**
	 * Returns a string representation of the case index for this AbsoluteRangeEnd.
	 *
	 * @return	Returns a string representation of the case index of this AbsoluteRangeEnd.
	 *
	 * @see #toString()
	 * @see #toDateString()
	 */
	public String toCaseString() {
		// A case index prints as the plain number, the same as toString().
		return toString();
	}

	/**
	 * Test for equality.
	 */
	public boolean equals(Object obj) {
		if(this == obj) return true;
		// Compares exact classes, not instanceof. The class is final, so both tests give the same
		// answer.
		if(obj == null || getClass() != obj.getClass()) return false;
		AbsoluteRangeEnd other = (AbsoluteRangeEnd) obj;
		return other.index == index;
	}
	/**
	 * Hash code generation.
	 */
	public int hashCode() {
		// Folds the high and low 32 bits together. For example, index 0x1_0000_0002 gives 2 + 1 =
		// 3. Equal indexes always give equal hashes, which keeps hashCode consistent with equals.
		return (int) index + (int) (index >> 32);
	}
	//------------------------------- internal state variables --------------------------------------------
	private long index;
	/**
	 * Fixed serial version. Changing it stops earlier serialized instances from being read.
	 */
	static final long serialVersionUID = 2;
}
