package com.telsalio.timeiq.persistence;

/**
 * Builds the FAME 4GL literals that restrict a remote evaluation to a date or case range.
 * Long.MIN_VALUE stands for an open end and is written as "*".
 */
public final class RemEvalHelper {

  /**
   * From the coarsest to the finest frequency a date literal is tried in.
   */
  private static final Fame4GLFrequency[] literalFrequencies = {
    Fame4GLFrequency.DAILY, Fame4GLFrequency.HOURLY,
    Fame4GLFrequency.MINUTELY, Fame4GLFrequency.SECONDLY };

  private RemEvalHelper() {
  }

  /**
   * The literal of the coarsest frequency whose period starts at the index, for example
   * "DAILY(1Jan2000)". An index inside a second starts at the following second.
   */
  public static String bestStartLiteral(long index) {
    return bestLiteral(index, true);
  }

  /**
   * As bestStartLiteral, but an index inside a second ends in that second.
   */
  public static String bestEndLiteral(long index) {
    return bestLiteral(index, false);
  }

  private static String bestLiteral(long index, boolean start) {
    if (index == Long.MIN_VALUE)
      return "*";
    for (int i = 0; i < literalFrequencies.length; i++)
      if (literalFrequencies[i].aligns(index))
        return literalFrequencies[i].indexToQualifiedLiteral(index);
    Fame4GLFrequency secondly = Fame4GLFrequency.SECONDLY;
    return secondly.indexToQualifiedLiteral(start ? secondly.startsAfter(index) : index);
  }

  /**
   * "CASE first TO last", for example "CASE 1 TO *".
   */
  public static String makeCaseRange(long first, long last) {
    return "CASE " + Fame4GLFrequency.CASE.indexToString(first) + " TO "
      + Fame4GLFrequency.CASE.indexToString(last);
  }

  /**
   * "DATE first TO last" in the given frequency, for example "DATE 1Jan2000 TO *".
   */
  public static String makeDateRange(Fame4GLFrequency frequency, long first, long last) {
    return "DATE " + frequency.indexToString(first) + " TO " + frequency.indexToString(last);
  }
}
