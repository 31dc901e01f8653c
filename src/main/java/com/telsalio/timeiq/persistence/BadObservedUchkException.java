package com.telsalio.timeiq.persistence;

import com.telsalio.timeiq.TiqUncheckedException;

import java.io.Serializable;

/**
 * The specified observed is an invalid observed for this object.
 */
public class BadObservedUchkException extends TiqUncheckedException implements
    Serializable {
  static final long serialVersionUID = 2L;

  public BadObservedUchkException(Object source, String key,
      Object[] substitutionObjects) {
    super(source, key, substitutionObjects);
  }
}
