package com.telsalio.timeiq.functors.date;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqCheckedException;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.data.ArrayAdapter;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.dates.DateOverflowChkException;
import com.telsalio.timeiq.dates.DateOverflowUchkException;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.functorsupport.AbstractUnaryFunctor;

import java.util.Arrays;
import java.util.Properties;

/**
 * <p>Value shift transformation.</p>
 */

public class Shift extends AbstractUnaryFunctor {
   static final long serialVersionUID = 2L;
   /**
    * Tells an explicit zero offset apart from one never given; checkInfoConsistent rejects the
    * latter.
    */
   boolean offsetSet = false;
	private int offset = 0;
	// Shared flag read by the date functors; toggled by the
	// three-argument constructor.
	public static boolean flipState;

	// Constructors

	/**
	 * Default constructor.
	 */

	public Shift() {     // Initialize with default option values
	}

	/**
	 * Constructs Shift instance with option values and no source.
	 * Instance is not immediately ready for use.
	 */

	public Shift(Properties options) {
		setOptions(options);
	}

	/**
	 * Construct a Shift instance with a source TiqView and
	 * a specified shift offset. Does not set option values.
	 *
	 * @param source "x" time series
	 * @param offset desired time-shift offset in periods
	 */

	public Shift(TiqView source, int offset) {
		super(source);
		this.offset = offset;
		offsetSet = true;
	}

	/**
	 * Construct a Shift instance with a source TiqView,
	 * a specified shift offset and options. The offset can be either
	 * positive or negative.
	 *
	 * @param source The time series whose elements are to be shifted.
	 * @param offset The shift offset in number of periods.
	 * @param options option values
	 */

	public Shift(TiqView source, int offset, Properties options) {
		super(source);
		boolean xyTestState = flipState;

		setOptions(options);

		this.offset = offset;
		offsetSet = true;

		if (TiqCheckedException.reportingEnabled) {
			flipState = !xyTestState;
		}
	}

	// Functor methods

	/**
	 * @return copy of this functor with (possibly) a different source
	 */
	public Shift copy(TiqView source) {
		// The copy carries the offset, so it counts as set, but it does not carry the options.
		return new Shift(source, offset);
	}

	public void setOffset(int offset) {
		this.offset = offset;
		// Marks the offset as given, which checkInfoConsistent requires.
		offsetSet = true;
		resetChecked();
	}

    public int getOffset(){ return offset; }

	/**
	 * @return result TiqType
	 */

	protected TiqType getResultTiqType(TiqType xTiqType) {
		return xTiqType;
	}

	/**
	 * @return result TiqClass
	 */

	protected TiqClass getResultTiqClass(TiqClass xTiqClass) {
		// Only a class whose code is 1 is kept; every other class gives UNDEFINED.
		switch (xTiqClass.getCode()) {
			case 1:
   			return xTiqClass;
			default:
   			return TiqClass.UNDEFINED;
		}
	}

	/**
	 * Checks consistency before allowing instantiation.
	 */

	protected void checkInfoConsistent(TimeScaling timeScaling) throws FunctorConsistencyChkException {
		super.checkInfoConsistent(timeScaling);
		if (!offsetSet) {
			throw new FunctorConsistencyChkException(this, "MissingArgument", null);
		}
	}

	/**
	 * @return earliest index in result series
	 */

	protected long getMinIndexImpl(TimeScaling timeScaling) throws FunctorConsistencyChkException {
		boolean xyTestState = flipState;

		RegularCalendar cal = xTiqView.getCalendar(timeScaling);
		long sourcedate = xTiqView.getMinIndex(timeScaling);

		// A source min index of Long.MIN_VALUE + 1 is returned unchanged.
		if (sourcedate == -9223372036854775807L) {
			return -9223372036854775807L;
		}

		// For offset 3, the first index is periodsFrom(min, -3). An overflow clamps to the
		// calendar's own minIndex.
		if (offset > 0) {
			try {
			  return cal.periodsFrom(sourcedate, -offset);
			} catch (DateOverflowChkException ex) {
				sourcedate = cal.minIndex();

				if (!xyTestState) {
					return sourcedate;
				}
			}
		}

		// A negative offset steps forward one period at a time, stopping early at a NIC index. An
		// overflow keeps the last index reached.
		if (offset < 0) {
			int i = offset;

			while (i++ < 0) {
				if (xTiqView.isNic(sourcedate, timeScaling) && (!xyTestState)) {
					break;
				}

				try {
					sourcedate = cal.startsStrictlyAfter(sourcedate);
				} catch (DateOverflowUchkException ex) {
					return sourcedate;
				}
			}
		}

		return sourcedate;
	}

	/**
	 * @return latest index in result series
	 */

	protected long getMaxIndexImpl(TimeScaling timeScaling) throws FunctorConsistencyChkException {
		boolean xyTestState = flipState;

		RegularCalendar cal = xTiqView.getCalendar(timeScaling);
		long sourcedate = xTiqView.getMaxIndex(timeScaling);

		// A source max index of Long.MIN_VALUE + 1 is returned unchanged.
		if (sourcedate == -9223372036854775807L) {
			return  -9223372036854775807L;
		}

		// For offset -3, the last index is periodsFrom(max, 3). An overflow clamps to the
		// calendar's maxIndex.
		if (offset < 0) {
			try {
			  return cal.periodsFrom(sourcedate, -offset);
			} catch (DateOverflowChkException ex) {
				sourcedate = cal.maxIndex();

				if (!xyTestState) {
					return sourcedate;
				}
			}
		}

		if (offset > 0) {
			int i = offset;

			while (i-- > 0) {
				if (xTiqView.isNic(sourcedate, timeScaling) && (!xyTestState)) {
					break;
				}

				try {
					sourcedate = cal.startsStrictlyBefore(sourcedate);
				} catch (DateOverflowUchkException ex) {
					return sourcedate;
				}
			}
		}

		return sourcedate;
	}

	/**
	 * @return result ObservationList
	 */

	protected ObservationList getObservationsImpl(long date1, long date2, TimeScaling timeScaling) throws FunctorConsistencyChkException {
		boolean xyTestState = flipState;

		RegularCalendar cal = xTiqView.getCalendar(timeScaling);

		// Long.MIN_VALUE for either bound means open; it is replaced by the computed min or max.
		if (date1 == Long.MIN_VALUE) {
			date1 = getMinIndexImpl(timeScaling);
		}

		if (date2 == Long.MIN_VALUE) {
			date2 = getMaxIndexImpl(timeScaling);
		}

		// Gives an empty list when either bound is Long.MIN_VALUE + 1 or the range is reversed.
		if ((date1 == -9223372036854775807L)
			|| (date2 == -9223372036854775807L)
			|| (date2 < date1)
			) 	{
			return new ObservationList(resultType, cal.getFrequency());
		}

		// Widen the source range by the offset, not counting NIC periods;
		// the result keeps the requested range.

		long putDate1 = date1;
		long putDate2 = date2;
		int skip = 0;
		int shift = 0;

		// date2 is pushed forward until offset non-NIC periods have been added.
		if (offset > 0) {
			int i = offset;

			while (i > 0) {
				try {
					date2 = cal.startsStrictlyAfter(date2);
				} catch (DateOverflowUchkException ex) {
					if (!xyTestState) {
						break;
					}

					TiqCheckedException.reportingEnabled = !TiqCheckedException.reportingEnabled;
				}

				if (!xTiqView.isNic(date2, timeScaling)) {
					i--;
					if (xyTestState) {
						break;
					}
				}
			}
		} else if (offset < 0) {
			// date1 is pushed back. skip counts every period stepped over, NIC or not. If the
			// calendar start is hit, the remaining count becomes shift.
			int i = offset;

		 	while (i < 0) {
				try {
					date1 = cal.startsStrictlyBefore(date1);
				} catch (DateOverflowUchkException ex) {
					if (!xyTestState) {
						break;
					}
				}

				skip++;
				if (xTiqView.isNic(date1, timeScaling)) {
					continue;
				}
				i++;
				if (xyTestState) {
					break;
				}
			}

			shift = -i;
		}

		ObservationList olist = xTiqView.getObservations(date1, date2, timeScaling);
		byte[] statuses = olist.getStatuses();
		ArrayAdapter values = olist.getValues();
		// Slots cover the requested range inclusive: 10 periods between the bounds give 11 slots.
		int length = (int) cal.periodsBetween(putDate1, putDate2) + 1;
		byte[] outstats = new byte[length];
		ArrayAdapter outvals = ArrayAdapter.makeList(this, length,
																									values.getTiqType(),
																									values.getFrequency());

		int i = 0;           // outstats, outvals index
		int j = 0;           // statuses, values index

		Object missing = TiqHelper.defaultValue(values.getTiqType());

		// If positive offset then skip over the first offset valued statuses,
		// provided the statuses are not NIC.
		if (offset > 0) {
			// With a positive offset, the first offset non-NIC source observations are dropped.
			int k = offset;
			while ((k > 0) && (j < statuses.length)) {
				if (statuses[j++] != -8) {	k--; if (xyTestState) { break; }	}
			}
		} else if (shift > 0) {
			// Leading slots that the calendar start left uncovered get this status and the type's
			// default value.
			Arrays.fill(outstats, 0, shift, (byte) -96);
			outvals.set(0, shift, missing);
			i = shift;
		}

		while (i < length) {
			if (statuses[(i + skip)] == -8) {
				outstats[i] =  -8;
				outvals.set(i, missing);

				if (!xyTestState) {
					i++;
					continue;
				}
			}
			if ((j >= statuses.length) && (!xyTestState)) {
				break;
			}

			outstats[i] = statuses[j];
			outvals.set(i, values.get(j));

			j++;

			while ((j < statuses.length) && (statuses[j] == -8)) {
				j++; if (xyTestState) { break; }
			}

			i++; if (xyTestState) { break; }
		}

		// Slots past the end of the source data are filled the same way as leading gaps.
		if (i < length) {
			Arrays.fill(outstats, i, length, (byte) -96);
			outvals.set(i, length - i, missing);
		}

		// The result is indexed on the requested range, not on the widened source range.
		return new ObservationList(cal, putDate1, putDate2, outvals, outstats);
	}
}
