package com.telsalio.timeiq.dates;

/**
 * Range whose ends are read as dates. Unlike CaseRange, it accepts any RangeEnd type, including
 * DateRelativeRangeEnd.
 */
public class DateRange extends RequestRange {
	//----------------------------------- public methods --------------------------------------
	/**
	 * Constructs a DateRange for a given start and end.
	 * @param start - The start of this range.
	 * @param end - The end of this range.
	 */
	public DateRange(RangeEnd start, RangeEnd end) {
		super(start, end);
	}
	/**
	 * Is this a CaseRange?
	 * @return returns false since this is a <code>DateRange</code>.
	 */
	public boolean isCaseRange() {
		return false;
	}
	/**
	 * Is this a DateRange?
	 * @return returns true since this is a <code>DateRange</code>.
	 */
	public boolean isDateRange() {
		return true;
	}
	static final long serialVersionUID = 2;
}
