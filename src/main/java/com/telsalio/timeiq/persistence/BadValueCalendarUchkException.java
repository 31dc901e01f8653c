package com.telsalio.timeiq.persistence;

import com.telsalio.timeiq.TiqUncheckedException;

import java.io.Serializable;

/**
 * The specified calendar is not a valid value calendar for this object.
 */
public class BadValueCalendarUchkException extends TiqUncheckedException
    implements Serializable {
  static final long serialVersionUID = 2L;

  public BadValueCalendarUchkException(Object source, String key,
      Object[] substitutionObjects) {
    super(source, key, substitutionObjects);
  }
}
