/*
 * Part formats are built lazily on the first format or parse and cached in transient fields, which
 * applyPattern and clone clear so they are rebuilt. Setters for calendar, time zone, number format
 * and leniency update the inherited state and any cached formats. initFormats copies that state
 * when it builds, so settings take effect whether applied before or after first use.
 */
package com.telsalio.timeiq.dates;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
* DateFormat whose pattern may contain the period fields 'p' and 'q'. The
* pattern is split into atoms: period fields are handled by period formats,
* the remaining parts by SimpleDateFormat. When parsing, the pieces are
* reassembled into a month based pattern and parsed as a whole.
*/
public final class TiqDateFormat extends DateFormat {
	private String pattern;

	private Locale locale = Locale.getDefault();

	private transient DateFormat[] formats;

	/**
	 * Parse-only SimpleDateFormat whose pattern has each period run replaced by "MM"; it stays
	 * null when the pattern is a single non-period run.
	 */
	private transient DateFormat combinedFormat;

	public TiqDateFormat(String pattern) {
		this.pattern = pattern;
		// Every non-period part built later shares the inherited calendar and numberFormat.
		// Grouping is off so a year formats as 2024, not 2,024, and integer-only parsing stops
		// digits at a decimal point.
		calendar = Calendar.getInstance(TimeZone.getDefault(), locale);
		numberFormat = NumberFormat.getInstance(locale);
		numberFormat.setGroupingUsed(false);
		if (numberFormat instanceof DecimalFormat) {
			((DecimalFormat) numberFormat).setDecimalSeparatorAlwaysShown(false);
		}
		numberFormat.setParseIntegerOnly(true);
		numberFormat.setMinimumFractionDigits(0);
	}

	public void applyPattern(String pattern) {
		this.pattern = pattern;
		formats = null;
		combinedFormat = null;
	}

	public String toPattern() {
		return pattern;
	}

	public void setCalendar(Calendar newCalendar) {
		super.setCalendar(newCalendar);
		if (formats != null) {
			for (int i = 0; i < formats.length; i += 1) {
				formats[i].setCalendar(newCalendar);
			}
		}
		if (combinedFormat != null) {
			combinedFormat.setCalendar(newCalendar);
		}
	}

	public void setTimeZone(TimeZone zone) {
		super.setTimeZone(zone);
		if (formats != null) {
			for (int i = 0; i < formats.length; i += 1) {
				formats[i].setTimeZone(zone);
			}
		}
		if (combinedFormat != null) {
			combinedFormat.setTimeZone(zone);
		}
	}

	public void setNumberFormat(NumberFormat newNumberFormat) {
		super.setNumberFormat(newNumberFormat);
		if (formats != null) {
			for (int i = 0; i < formats.length; i += 1) {
				formats[i].setNumberFormat(newNumberFormat);
			}
		}
		if (combinedFormat != null) {
			combinedFormat.setNumberFormat(newNumberFormat);
		}
	}

	public void setLenient(boolean lenient) {
		super.setLenient(lenient);
		if (formats != null) {
			for (int i = 0; i < formats.length; i += 1) {
				formats[i].setLenient(lenient);
			}
		}
		if (combinedFormat != null) {
			combinedFormat.setLenient(lenient);
		}
	}

	private void initFormats() {
		if (formats != null) {
			return;
		}
		// For "yyyy-pp" the runs are "yyyy-" and "pp", giving the combined pattern "yyyy-MM"; each
		// period run adds "MM" whatever its length.
		Vector patterns = splitPattern();
		formats = new DateFormat[patterns.size()];
		StringBuffer combinedPattern = new StringBuffer(pattern.length()
				+ formats.length);
		for (int i = 0; i < formats.length; i += 1) {
			String p = patterns.elementAt(i).toString();
			char firstCh = p.charAt(0);
			// A period part gets its letter, its run length and whether the next run starts with
			// an ASCII letter.
			if (isMonthField(firstCh)) {
				boolean followed = false;
				if (i + 1 < formats.length) {
					String next = patterns.elementAt(i + 1).toString();
					if (isLetter(next.charAt(0))) {
						followed = true;
					}
				}
				formats[i] = new PeriodDateFormat(this, firstCh, p.length(),
						followed);
				combinedPattern.append("MM");
			} else {
				formats[i] = new SimpleDateFormat(p, locale);
				formats[i].setCalendar(calendar);
				formats[i].setNumberFormat(numberFormat);
				combinedPattern.append(p);
			}
			formats[i].setLenient(isLenient());
		}

		// A lone non-period run needs no reassembly, so parse hands the text straight to that
		// part.
		if (formats.length == 1 && !isMonthField(patterns.elementAt(0).toString().charAt(0))) {
			combinedFormat = null;
		} else {
			combinedFormat = new SimpleDateFormat(combinedPattern.toString(),
					locale);
			combinedFormat.setCalendar(calendar);
			combinedFormat.setLenient(isLenient());
		}
	}

	/**
	 * Splits the pattern into maximal runs of one category: unquoted 'p' and unquoted 'q' are
	 * separate categories, and everything else, quotes and quoted text included, is one. "ppqq"
	 * gives "pp" and "qq", while "'p'" stays one literal run.
	 */
	private Vector splitPattern() {
		boolean inQuote = false;
		char lastCategory = 0;
		Vector result = new Vector(10);
		StringBuffer current = new StringBuffer(pattern.length());
		int len = pattern.length();
		for (int i = 0; i < len; i += 1) {
			char ch = pattern.charAt(i);
			if (ch == '\'') {
				if (inQuote) {
					inQuote = false;
				} else {
					inQuote = true;
				}
			}
			char category = 0;
			if (!inQuote && isMonthField(ch)) {
				category = ch;
			}
			if (category != lastCategory && current.length() > 0) {
				result.addElement(current);
				current = new StringBuffer(len - i);
			}
			lastCategory = category;
			current.append(ch);
		}
		if (current.length() > 0) {
			result.addElement(current);
		}
		return result;
	}

	private boolean isMonthField(char ch) {
		return ch == 'p' || ch == 'q';
	}

	private boolean isLetter(char ch) {
		return ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z';
	}

	public StringBuffer format(Date date, StringBuffer result,
			FieldPosition position) {
		this.initFormats();
		// Each part appends to the same buffer and gets the same FieldPosition; the shared
		// calendar is set to the date before any part runs.
		calendar.setTime(date);
		for (int i = 0; i < formats.length; i += 1) {
			formats[i].format(date, result, position);
		}
		return result;
	}

	/**
	 * Every part must match in sequence; on the first failure the position goes back to where
	 * parsing began and null is returned, so a failed parse consumes nothing.
	 */
	public Date parse(String toParse, ParsePosition start) {
		initFormats();
		if (combinedFormat == null) {
			return formats[0].parse(toParse, start);
		} else {
			StringBuffer tmp = new StringBuffer(toParse.length() + formats.length);
			int startIndex = start.getIndex();
			for (int i = 0; i < formats.length; i += 1) {
				if (formats[i] instanceof PeriodDateFormat) {
					String s = ((PeriodDateFormat) formats[i]).parseMonth(toParse, start);
					if (s == null) {
						start.setIndex(startIndex);
						return null;
					}
					tmp.append(s);
				} else {
					// The Date from this part is discarded; the part is parsed only to learn how
					// much text it spans, and that text is copied unchanged into tmp.
					int lastIndex = start.getIndex();
					if (formats[i].parse(toParse, start) == null) {
						start.setIndex(startIndex);
						return null;
					}
					tmp.append(toParse.substring(lastIndex, start.getIndex()));
				}
			}
			ParsePosition tmpStart = new ParsePosition(0);
			Date result = combinedFormat.parse(tmp.toString(), tmpStart);
			// SimpleDateFormat leaves the index at 0 only on failure, so start is rewound then; on
			// success start already lies past all consumed text.
			if (tmpStart.getIndex() == 0) {
				start.setIndex(startIndex);
			}
			return result;
		}
	}

	/**
	 * The cached part formats are dropped so the copy builds its own on first use instead of
	 * sharing the original's through the field copy.
	 */
	public Object clone() {
		TiqDateFormat result = (TiqDateFormat) super.clone();
		result.formats = null;
		result.combinedFormat = null;
		return result;
	}
}
