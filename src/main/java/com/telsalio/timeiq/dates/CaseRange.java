package com.telsalio.timeiq.dates;

import com.telsalio.timeiq.IllegalArgumentUchkException;

/**
 * A CaseRange represents a range of indexes on a case basis.
 *
 * <p>
 * Note that a CaseRange may <b>NOT</b> be constructed from a <code>DateRelativeRangeEnd</code>.
 * </p>
 */
public class CaseRange extends RequestRange {
	//----------------------------------- public methods -----------------------------------
	/**
	 * Constructs an <code>CaseRange</code> for a given start and end.
	 * @param start The start of this range.
	 * @param end The end of this range.
	 * @throws IllegalArgumentUchkException if either end is a <code>DateRelativeRangeEnd</code>.
	 */
	public CaseRange(RangeEnd start, RangeEnd end) {
		// The superclass constructor runs first, so the date-relative check below follows whatever
		// RequestRange does with the two ends.
		super(start, end);
		if(start instanceof DateRelativeRangeEnd || end instanceof DateRelativeRangeEnd) {
			// When both ends are date-relative, only "start" is named in the exception.
			String name = start instanceof DateRelativeRangeEnd ? "start" : "end";
			Object[] p = {name, "DateRelativeRangeEnd"};
			throw new IllegalArgumentUchkException(this, "InvalidArgumentType", p);
		}
	}
	/**
	 * Is this a CaseRange?
	 * @return returns true since this is a <code>CaseRange</code>.
	 */
	public boolean isCaseRange() {
		return true;
	}
	/**
	 * Is this a DateRange?
	 * @return returns false since this is a <code>CaseRange</code>.
	 */
	public boolean isDateRange() {
		return false;
	}
	static final long serialVersionUID = 2;
}
