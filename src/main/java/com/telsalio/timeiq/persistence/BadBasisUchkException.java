package com.telsalio.timeiq.persistence;

import com.telsalio.timeiq.TiqUncheckedException;

import java.io.Serializable;

/**
 * The specified basis is an invalid basis for this object.
 */
public class BadBasisUchkException extends TiqUncheckedException implements
    Serializable {
  static final long serialVersionUID = 2L;

  public BadBasisUchkException(Object source, String key,
      Object[] substitutionObjects) {
    super(source, key, substitutionObjects);
  }
}
