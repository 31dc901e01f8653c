package com.telsalio.timeiq.persistence;

import com.telsalio.timeiq.TiqUncheckedException;

import java.io.Serializable;

/**
 * The calendar of a series attribute is not valid for this object.
 */
public class BadSeriesCalendarUchkException extends TiqUncheckedException
    implements Serializable {
  static final long serialVersionUID = 2L;

  public BadSeriesCalendarUchkException(Object source, String key,
      Object[] substitutionObjects) {
    super(source, key, substitutionObjects);
  }
}
