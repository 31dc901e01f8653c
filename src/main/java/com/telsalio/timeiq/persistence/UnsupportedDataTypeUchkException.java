package com.telsalio.timeiq.persistence;

import com.telsalio.timeiq.TiqUncheckedException;

import java.io.Serializable;

/**
 * The data type, for example of an attribute, is not supported here.
 */
public class UnsupportedDataTypeUchkException extends TiqUncheckedException implements
    Serializable {
  static final long serialVersionUID = 2L;

  public UnsupportedDataTypeUchkException(Object source, String key,
      Object[] substitutionObjects) {
    super(source, key, substitutionObjects);
  }
}
