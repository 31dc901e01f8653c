/*
 * Maps a time x to one plus its calendar milliseconds from s, as a fraction of those from s to e:
 * spans of 250 and 1000 give 1.25.
 */
package com.telsalio.timeiq.functors.util;

import com.telsalio.timeiq.dates.RegularCalendar;

final class LinearTimeTransform implements TimeTransform
{
	private double scale = 1;
	private long origin;
	private RegularCalendar calendar;
	
	LinearTimeTransform(RegularCalendar c, long s, long e)
	{
		scale = 1 / ((double) c.millisBetween(s, e));
		origin = s;
		calendar = c;
	}
	
	public double transform(long x)
	{
		return scale * (calendar.millisBetween(origin, x)) + 1;
	}
}
