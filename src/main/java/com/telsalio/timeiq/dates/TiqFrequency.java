/*
 * Defines seventeen frequency constants, each pairing a code with a one-character encoding and an
 * optional fixed period length. Constants come only from the private constructor, which registers
 * each with helper5. The static block then stores them by code in values, the array shared with
 * helper5 and scanned by decode. Classification methods and conformFrequency switch on the code
 * rather than on the stored lengths.
 */
package com.telsalio.timeiq.dates;

import com.telsalio.timeiq.AbstractEnumeratedType;
import com.telsalio.timeiq.EnumeratedTypeHelper;
import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.InternalErrorUchkException;

import java.util.Enumeration;

/**
* Class representing a frequency of periods in a TiqCalendar
*/

public final class TiqFrequency extends AbstractEnumeratedType {

	/**
	 * Codes run from 0 to 16 and double as indexes into codeNames, unitNames and values, so each
	 * of those arrays must list its entries in code order.
	 */
	public static final int UNDEFINED_FREQUENCY = 0;

	public static final int CASE_FREQUENCY = 1;

	public static final int MILLISECONDLY_FREQUENCY = 2;

	public static final int SECONDLY_FREQUENCY = 3;

	public static final int MINUTELY_FREQUENCY = 4;

	public static final int HOURLY_FREQUENCY = 5;

	public static final int DAILY_FREQUENCY = 6;

	public static final int WEEKLY_FREQUENCY = 7;

	public static final int TENDAY_FREQUENCY = 8;

	public static final int BIWEEKLY_FREQUENCY = 9;

	public static final int TWICEMONTHLY_FREQUENCY = 10;

	public static final int MONTHLY_FREQUENCY = 11;

	public static final int BIMONTHLY_FREQUENCY = 12;

	public static final int QUARTERLY_FREQUENCY = 13;

	public static final int SEMIANNUAL_FREQUENCY = 14;

	public static final int ANNUAL_FREQUENCY = 15;

	public static final int YPP_FREQUENCY = 16;

	/**
	 * One character used by encode and decode; all seventeen are distinct and case matters, so 'M'
	 * is MONTHLY while 'm' is MINUTELY.
	 */
	private char encoding;
	/**
	 * Set for MILLISECONDLY through WEEKLY and for BIWEEKLY; zero for UNDEFINED, CASE, TENDAY,
	 * TWICEMONTHLY and every month-based constant. An int is enough, since the largest value,
	 * BIWEEKLY's 14 × 86,400,000 = 1,209,600,000, is below Integer.MAX_VALUE.
	 */
	private int milliseconds;
	/**
	 * The values are 1, 2, 3, 6 and 12 for MONTHLY through ANNUAL and 12 for YPP; every other
	 * constant has zero.
	 */
	private int months;

	private static final String[] codeNames = { "UNDEFINED", "CASE",
			"MILLISECONDLY", "SECONDLY", "MINUTELY", "HOURLY", "DAILY",
			"WEEKLY", "TENDAY", "BIWEEKLY", "TWICEMONTHLY", "MONTHLY",
			"BIMONTHLY", "QUARTERLY", "SEMIANNUAL", "ANNUAL", "YPP" };

	private static final String[] unitNames = { "undefined units",
			"case numbers", "milliseconds", "seconds", "minutes", "hours",
			"days", "weeks", "tenday periods", "biweeks", "half months",
			"months", "bimonths", "quarters", "half years", "years", "years" };

	/**
	 * This array is created empty before any constant and is handed to helper5; its entries stay
	 * null until the static block runs after all constants exist.
	 */
	private static final TiqFrequency[] values = new TiqFrequency[codeNames.length];

	private static final EnumeratedTypeHelper helper5 = new EnumeratedTypeHelper(
			values, codeNames);

	private static final char UNDEFINED_ENCODE = 'u';

	private static final char CASE_ENCODE = 'C';

	private static final char MILLISECONDLY_ENCODE = 'i';

	private static final char SECONDLY_ENCODE = 's';

	private static final char MINUTELY_ENCODE = 'm';

	private static final char HOURLY_ENCODE = 'h';

	private static final char DAILY_ENCODE = 'd';

	private static final char WEEKLY_ENCODE = 'w';

	private static final char TENDAY_ENCODE = 't';

	private static final char BIWEEKLY_ENCODE = 'B';

	private static final char TWICEMONTHLY_ENCODE = 'T';

	private static final char MONTHLY_ENCODE = 'M';

	private static final char BIMONTHLY_ENCODE = 'I';

	private static final char QUARTERLY_ENCODE = 'Q';

	private static final char SEMIANNUAL_ENCODE = 'S';

	private static final char ANNUAL_ENCODE = 'A';

	private static final char YPP_ENCODE = 'P';

	public static final TiqFrequency UNDEFINED = new TiqFrequency(
			UNDEFINED_FREQUENCY, UNDEFINED_ENCODE, 0, 0);

	public static final TiqFrequency CASE = new TiqFrequency(
			CASE_FREQUENCY, CASE_ENCODE, 0, 0);

	public static final TiqFrequency MILLISECONDLY = new TiqFrequency(
			MILLISECONDLY_FREQUENCY, MILLISECONDLY_ENCODE, 1, 0);

	public static final TiqFrequency SECONDLY = new TiqFrequency(
			SECONDLY_FREQUENCY, SECONDLY_ENCODE, 1000, 0);

	public static final TiqFrequency MINUTELY = new TiqFrequency(
			MINUTELY_FREQUENCY, MINUTELY_ENCODE, 60 * 1000, 0);

	public static final TiqFrequency HOURLY = new TiqFrequency(
			HOURLY_FREQUENCY, HOURLY_ENCODE, 60 * 60 * 1000, 0);

	public static final TiqFrequency DAILY = new TiqFrequency(
			DAILY_FREQUENCY, DAILY_ENCODE, 24 * 60 * 60 * 1000, 0);

	public static final TiqFrequency WEEKLY = new TiqFrequency(
			WEEKLY_FREQUENCY, WEEKLY_ENCODE, 7 * 24 * 60 * 60 * 1000, 0);

	/**
	 * BIWEEKLY is created before TENDAY, out of code order, which does not matter because values
	 * is filled by code, not by creation order.
	 */
	public static final TiqFrequency BIWEEKLY = new TiqFrequency(
			BIWEEKLY_FREQUENCY, BIWEEKLY_ENCODE, 14 * 24 * 60 * 60 * 1000, 0);

	public static final TiqFrequency TENDAY = new TiqFrequency(
			TENDAY_FREQUENCY, TENDAY_ENCODE, 0, 0);

	public static final TiqFrequency TWICEMONTHLY = new TiqFrequency(
			TWICEMONTHLY_FREQUENCY, TWICEMONTHLY_ENCODE, 0, 0);

	public static final TiqFrequency MONTHLY = new TiqFrequency(
			MONTHLY_FREQUENCY, MONTHLY_ENCODE, 0, 1);

	public static final TiqFrequency BIMONTHLY = new TiqFrequency(
			BIMONTHLY_FREQUENCY, BIMONTHLY_ENCODE, 0, 2);

	public static final TiqFrequency QUARTERLY = new TiqFrequency(
			QUARTERLY_FREQUENCY, QUARTERLY_ENCODE, 0, 3);

	public static final TiqFrequency SEMIANNUAL = new TiqFrequency(
			SEMIANNUAL_FREQUENCY, SEMIANNUAL_ENCODE, 0, 6);

	public static final TiqFrequency ANNUAL = new TiqFrequency(
			ANNUAL_FREQUENCY, ANNUAL_ENCODE, 0, 12);

	/**
	 * YPP shares ANNUAL's 12 months and "years" unit name but has its own code and encoding.
	 */
	public static final TiqFrequency YPP = new TiqFrequency(YPP_FREQUENCY,
			YPP_ENCODE, 0, 12);

	static {
		values[UNDEFINED_FREQUENCY] = UNDEFINED;
		values[CASE_FREQUENCY] = CASE;
		values[MILLISECONDLY_FREQUENCY] = MILLISECONDLY;
		values[SECONDLY_FREQUENCY] = SECONDLY;
		values[MINUTELY_FREQUENCY] = MINUTELY;
		values[HOURLY_FREQUENCY] = HOURLY;
		values[DAILY_FREQUENCY] = DAILY;
		values[WEEKLY_FREQUENCY] = WEEKLY;
		values[BIWEEKLY_FREQUENCY] = BIWEEKLY;
		values[TENDAY_FREQUENCY] = TENDAY;
		values[TWICEMONTHLY_FREQUENCY] = TWICEMONTHLY;
		values[MONTHLY_FREQUENCY] = MONTHLY;
		values[BIMONTHLY_FREQUENCY] = BIMONTHLY;
		values[QUARTERLY_FREQUENCY] = QUARTERLY;
		values[SEMIANNUAL_FREQUENCY] = SEMIANNUAL;
		values[ANNUAL_FREQUENCY] = ANNUAL;
		values[YPP_FREQUENCY] = YPP;
	}

	private TiqFrequency(int code, char encode, int milliseconds, int months) {
		super(code, helper5);
		this.encoding = encode;
		this.milliseconds = milliseconds;
		this.months = months;
	}

	public static Enumeration elements() {
		return helper5.elements();
	}

	public static TiqFrequency getTiqFrequency(int code) {
		return fromCode(code);
	}

	public static TiqFrequency fromCode(int code) {
		return (TiqFrequency) helper5.fromCode(code);
	}

	public static TiqFrequency fromString(String name) {
		return (TiqFrequency) helper5.fromString(name);
	}

	/**
	 * Linear scan over values comparing encodings; an unrecognised character returns null, so
	 * callers must check.
	 */
	public static final TiqFrequency decode(char ch) {
		for (int i = 0; i < values.length; i += 1) {
			if (ch == values[i].encode()) { return values[i]; }
		}
		return null;
	}

	public char encode() {
		return encoding;
	}

	/**
	 * Indexes unitNames by code, e.g. QUARTERLY (13) gives "quarters".
	 */
	public String unitsName() {
		return unitNames[getCode()];
	}

	public int millisecondsPerPeriod() {
		return milliseconds;
	}

	public int monthsPerPeriod() {
		return months;
	}

	/**
	 * Identical inputs return at once, even UNDEFINED or CASE. Otherwise either of those throws
	 * IllegalArgumentUchkException naming the offending argument. Among the rest the lower code
	 * wins, except for the mixes listed below that give DAILY. Checking each branch, the returned
	 * frequency is the same whichever order the two arguments come in.
	 */
	static public TiqFrequency conformFrequency(TiqFrequency f1, TiqFrequency f2) {
		if (f1 == f2) { return f1; }
		int code1 = f1.getCode();
		int code2 = f2.getCode();
		switch (code1) {
		case UNDEFINED_FREQUENCY:
		case CASE_FREQUENCY:
			Object[] objs0 = { f1.toString() };
			throw new IllegalArgumentUchkException("TiqFrequency",
					"InvalidFrequency", objs0);
		default:
			switch (code2) {
			case UNDEFINED_FREQUENCY:
			case CASE_FREQUENCY:
				Object[] objs5 = { f2.toString() };
				throw new IllegalArgumentUchkException("TiqFrequency",
						"InvalidFrequency", objs5);
			default:
				switch (code1) {
				case MILLISECONDLY_FREQUENCY:
				case SECONDLY_FREQUENCY:
				case MINUTELY_FREQUENCY:
				case HOURLY_FREQUENCY:
				case DAILY_FREQUENCY:
					// A millisecondly through daily first argument always yields the lower code,
					// e.g. HOURLY with MONTHLY gives HOURLY.
					return (code1 < code2) ? f1 : f2;
				// WEEKLY and BIWEEKLY take the lower code only against DAILY-or-finer or each
				// other; against TENDAY, TWICEMONTHLY or any month-based frequency the result is
				// DAILY, e.g. WEEKLY with QUARTERLY.
				case WEEKLY_FREQUENCY:
				case BIWEEKLY_FREQUENCY:
					switch (code2) {
					case MILLISECONDLY_FREQUENCY:
					case SECONDLY_FREQUENCY:
					case MINUTELY_FREQUENCY:
					case HOURLY_FREQUENCY:
					case DAILY_FREQUENCY:
					case WEEKLY_FREQUENCY:
					case BIWEEKLY_FREQUENCY:
						return (code1 < code2) ? f1 : f2;
					default:
						return DAILY;
					}
				// TENDAY and TWICEMONTHLY give DAILY against WEEKLY, TENDAY, BIWEEKLY or
				// TWICEMONTHLY; otherwise they take the lower code, so TENDAY with MONTHLY gives
				// TENDAY.
				case TENDAY_FREQUENCY:
				case TWICEMONTHLY_FREQUENCY:
					switch (code2) {
					case WEEKLY_FREQUENCY:
					case TENDAY_FREQUENCY:
					case BIWEEKLY_FREQUENCY:
					case TWICEMONTHLY_FREQUENCY:
						return DAILY;
					default:
						return (code1 < code2) ? f1 : f2;
					}
				// A month-based first argument gives DAILY against WEEKLY or BIWEEKLY and the
				// lower code otherwise, e.g. ANNUAL with TENDAY gives TENDAY and YPP with ANNUAL
				// gives ANNUAL.
				default:
					switch (code2) {
					case WEEKLY_FREQUENCY:
					case BIWEEKLY_FREQUENCY:
						return DAILY;
					default:
						return (code1 < code2) ? f1 : f2;
					}
				}
			}
		}
	}

	public boolean isDate() {
		switch (getCode()) {
		case UNDEFINED_FREQUENCY:
		case CASE_FREQUENCY:
			return false;
		default:
			return true;
		}
	}

	public boolean isCase() {
		return this == CASE;
	}

	public boolean isIntraday() {
		switch (getCode()) {
		case MILLISECONDLY_FREQUENCY:
		case SECONDLY_FREQUENCY:
		case MINUTELY_FREQUENCY:
		case HOURLY_FREQUENCY:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Exactly the frequencies that toSimpleFrequency returns unchanged.
	 */
	public boolean isSimple() {
		switch (getCode()) {
		case CASE_FREQUENCY:
		case MILLISECONDLY_FREQUENCY:
		case SECONDLY_FREQUENCY:
		case MINUTELY_FREQUENCY:
		case HOURLY_FREQUENCY:
		case DAILY_FREQUENCY:
		case MONTHLY_FREQUENCY:
		case ANNUAL_FREQUENCY:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Returns this for every frequency isSimple accepts. WEEKLY, TENDAY, BIWEEKLY and TWICEMONTHLY
	 * map to DAILY, the multi-month ones to MONTHLY and YPP to ANNUAL. UNDEFINED maps to
	 * MILLISECONDLY although it is not simple itself. All seventeen codes have a case, so no
	 * constant reaches the throw.
	 */
	public TiqFrequency toSimpleFrequency() {
		switch (getCode()) {
		case UNDEFINED_FREQUENCY:
			return MILLISECONDLY;
		case CASE_FREQUENCY:
		case MILLISECONDLY_FREQUENCY:
		case SECONDLY_FREQUENCY:
		case MINUTELY_FREQUENCY:
		case HOURLY_FREQUENCY:
		case DAILY_FREQUENCY:
		case MONTHLY_FREQUENCY:
		case ANNUAL_FREQUENCY:
			return this;
		case WEEKLY_FREQUENCY:
		case TENDAY_FREQUENCY:
		case BIWEEKLY_FREQUENCY:
		case TWICEMONTHLY_FREQUENCY:
			return DAILY;
		case BIMONTHLY_FREQUENCY:
		case QUARTERLY_FREQUENCY:
		case SEMIANNUAL_FREQUENCY:
			return MONTHLY;
		case YPP_FREQUENCY:
			return ANNUAL;
		default:
			throw new InternalErrorUchkException(this, "AlgorithmConsistency",
					null);
		}
	}
}
