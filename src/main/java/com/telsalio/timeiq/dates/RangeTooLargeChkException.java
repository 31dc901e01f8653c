package com.telsalio.timeiq.dates;

import com.telsalio.timeiq.FunctorConsistencyChkException;

import java.io.Serializable;

/** Thrown when a range requested from a RegularCalendar has too many periods or lies outside
  * the calendar's index range. */

public class RangeTooLargeChkException extends FunctorConsistencyChkException implements Serializable {
  static final long serialVersionUID = 2;

  public RangeTooLargeChkException(Object source, String codeName, Object[] params) {
    super(source, codeName, params);
    // codeName must not be null. "" maps to code 1, FirstIndexTooSmall to 2, LastIndexTooLarge to
    // 3, and any other name to 0.
    if (codeName.equals("")) {
      code = 1;
      return;
    }
    if (codeName.equals("FirstIndexTooSmall")) {
      code = 2;
      return;
    }
    if (codeName.equals("LastIndexTooLarge")) {
      code = 3;
      return;
    }
    code = 0;
  }

  /**
   * This is used for ranges with too many periods, and it carries code 1 like the empty code name.
   */
  public RangeTooLargeChkException(Object source) {
    super(source, "", null);
    code = 1;
  }
}
