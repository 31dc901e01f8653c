package com.telsalio.timeiq.dates;

import com.telsalio.timeiq.TimeScaling;

import java.io.Serializable;

/**
 * A RequestRange describes the range for which data should be retreived.
 * RequestRange is immutable.
 */
public abstract class RequestRange implements Serializable
{
    static final long serialVersionUID = 2;

    /**
     * The endpoints are set only by the constructor and have no setters.
     */
    private RangeEnd start;
    private RangeEnd end;

    /**
     * Endpoints are stored as given. A null endpoint shows up later as a NullPointerException from
     * the accessors.
     */
    public RequestRange(RangeEnd start, RangeEnd end)
    {
        this.start = start;
        this.end = end;
    }
    
    public final RangeEnd getStart()
    {
        return start;
    }

    /**
     * Returns endpoint of the range.
     *
     * @return endpoint of the range.
     */
    public final RangeEnd getEnd()
    {
        return end;
    }

    /**
     * Returns the index corresponding to the start of the range.
     *
     * @return the index corresponding to the start of the range.
     */
    public final long getStartIndex()
    {
        return start.getIndex();
    }

    /**
     * Returns the index corresponding to the end of the range.
     *
     * @return the index corresponding to the end of the range.
     */
    public final long getEndIndex()
    {
        return end.getIndex();
    }

    /**
     * Returns the index corresponding to the start of the range, or
     * Long.MIN_VALUE if the range does not apply to the series' calendar.
     *
     * @param current
     *      current index.
     *
     * @param anchor
     *      anchor index.
     *
     * @param seriesHierarchy
     *      calendar of the series.
     *
     * @param seriesScaling
     *      scaling of the series, or null.
     *
     * @return the index corresponding to the start of the range.
     */
    public final long getStartIndex(long current, long anchor, 
        RegularCalendar seriesHierarchy, TimeScaling seriesScaling)
    {
        // Case series accept only case ranges, and date series only date ranges. On a mismatch,
        // Long.MIN_VALUE is returned instead of throwing.
        boolean isCase = seriesHierarchy.getFrequency().isCase();

        if ((isCase && !isCaseRange()) || (!isCase && !isDateRange()))
            return Long.MIN_VALUE;
        // A scaling calendar replaces the series calendar only for date series. Case series always
        // resolve against their own calendar.
        if (seriesScaling != null && !isCase)
            seriesHierarchy = seriesScaling.getCalendar();
        return start.getIndex(current, anchor, seriesHierarchy);
    }

    /**
     * Returns the index corresponding to the end of the range, or
     * Long.MIN_VALUE if the range does not apply to the series' calendar.
     *
     * @param current
     *      current index.
     *
     * @param anchor
     *      anchor index.
     *
     * @param seriesHierarchy
     *      calendar of the series.
     *
     * @param seriesScaling
     *      scaling of the series, or null.
     *
     * @return the index corresponding to the end of the range.
     */
    public final long getEndIndex(long current, long anchor, 
        RegularCalendar seriesHierarchy, TimeScaling seriesScaling)
    {
        // The same applicability and scaling rules as getStartIndex, applied to the end point.
        boolean isCase = seriesHierarchy.getFrequency().isCase();

        if ((isCase && !isCaseRange()) || (!isCase && !isDateRange()))
            return Long.MIN_VALUE;
        if (seriesScaling != null && !isCase)
            seriesHierarchy = seriesScaling.getCalendar();
        return end.getIndex(current, anchor, seriesHierarchy);
    }

    /**
     * An openStart range has no explicitly specified start.
     *
     * @return true if the given endpoint is an openStart range.
     */
    public final boolean isOpenAtStart()
    {
        return start.isOpenForStart();
    }

    /**
     * An openEnd range has no explicitly specified end.
     *
     * @return true if the given endpoint is an openEnd range.
     */
    public final boolean isOpenAtEnd()
    {
        return end.isOpenForEnd();
    }

    /**
     * Returns true if the start of this range is an absolute endpoint.
     *
     * @return true if the start of this range is an absolute endpoint.
     */
    public final boolean isAbsoluteAtStart()
    {
        return start instanceof AbsoluteRangeEnd;
    }

    /**
     * Returns true if the end of this range is an absolute endpoint.
     *
     * @return true if the end of this range is an absolute endpoint.
     */
    public final boolean isAbsoluteAtEnd()
    {
        return end instanceof AbsoluteRangeEnd;
    }

    /**
     * Returns true if either endpoint is relative to the start.
     *
     * @return true if either endpoint is relative to the start.
     */
    public final boolean isRelativeToStart()
    {
        // True when either endpoint is start-relative, not only the start endpoint.
        return start.isStartRelative() || end.isStartRelative();
    }

    /**
     * Returns true if either endpoint is relative to the end.
     *
     * @return true if either endpoint is relative to the end.
     */
    public final boolean isRelativeToEnd()
    {
        // True when either endpoint is end-relative, not only the end endpoint.
        return start.isEndRelative() || end.isEndRelative();
    }

    /**
     * Returns true if both endpoints are open.
     *
     * @return true if both endpoints are open.
     */
    public final boolean isOpen()
    {
        return  isOpenAtStart() && isOpenAtEnd();
    }
    
    /**
     * @return true if this is a range in Case Units.
     */
    public abstract boolean isCaseRange();
    
    /**
     * @return true if this is a range in Date units.
     */
    public abstract boolean isDateRange();

    /**
     * A range that is both a case and a date range prints as RANGE, using the case images of its
     * endpoints.
     */
    public String toString()
    {
        if (isCaseRange())
        {
            if (isDateRange())
                return "RANGE " + start.toCaseString() + " TO " +
                       end.toCaseString();
            else
                return "CASE " + start.toCaseString() + " TO " +
                       end.toCaseString();
        }
        else 
	        return "DATE " + start.toDateString() + " TO " +
	               end.toDateString();
    }

    /**
     * getClass is compared, so different subclasses with the same endpoints are never equal.
     */
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        RequestRange x = (RequestRange)o;
        return x.start.equals(start) && x.end.equals(end);
    }

    public int hashCode()
    {
        // The factor 3 makes swapped endpoints hash differently. Start hash 1 and end hash 2 give
        // 7; swapped they give 5.
        return start.hashCode() + 3*end.hashCode();
    }
}
