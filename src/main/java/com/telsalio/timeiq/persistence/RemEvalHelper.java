package com.telsalio.timeiq.persistence;

/**
 * Builds the date and case literals of the FAME 4GL expressions that restrict a remote
 * evaluation. Long.MIN_VALUE stands for an open end and gives "*".
 */
public final class RemEvalHelper {

  /** The frequencies tried for a start literal, coarsest first. */
  private static final Fame4GLFrequency[] START_FREQUENCIES = {
    Fame4GLFrequency.ANNUAL, Fame4GLFrequency.QUARTERLY, Fame4GLFrequency.MONTHLY,
    Fame4GLFrequency.DAILY, Fame4GLFrequency.HOURLY, Fame4GLFrequency.MINUTELY,
    Fame4GLFrequency.SECONDLY
  };

  /**
   * The frequencies tried for an end literal. An end is inclusive, so it is never widened past
   * the day it falls in.
   */
  private static final Fame4GLFrequency[] END_FREQUENCIES = {
    Fame4GLFrequency.DAILY, Fame4GLFrequency.HOURLY, Fame4GLFrequency.MINUTELY,
    Fame4GLFrequency.SECONDLY
  };

  private RemEvalHelper() {
  }

  /** The qualified literal of the coarsest period that starts at index. */
  public static String bestStartLiteral(long index) {
    return bestLiteral(START_FREQUENCIES, index);
  }

  /** The qualified literal of the coarsest period, at most a day, that starts at index. */
  public static String bestEndLiteral(long index) {
    return bestLiteral(END_FREQUENCIES, index);
  }

  private static String bestLiteral(Fame4GLFrequency[] frequencies, long index) {
    if (index == Long.MIN_VALUE)
      return "*";
    for (int i = 0; i < frequencies.length - 1; i++) {
      if (frequencies[i].aligns(index))
        return frequencies[i].indexToQualifiedLiteral(index);
    }
    return frequencies[frequencies.length - 1].indexToQualifiedLiteral(index);
  }

  /** "DATE start TO end", the dates at the given frequency. */
  public static String makeDateRange(Fame4GLFrequency frequency, long start, long end) {
    return "DATE " + frequency.indexToString(start) + " TO " + frequency.indexToString(end);
  }

  /** "CASE start TO end". */
  public static String makeCaseRange(long start, long end) {
    return "CASE " + Fame4GLFrequency.CASE.indexToString(start) + " TO "
        + Fame4GLFrequency.CASE.indexToString(end);
  }
}
