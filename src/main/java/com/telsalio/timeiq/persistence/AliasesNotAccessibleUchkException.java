/*
 * Unchecked exception raised when alias information cannot be accessed. Its source, message key
 * and substitution objects go unchanged to UnsupportedOperationUchkException.
 */
package com.telsalio.timeiq.persistence;

import com.telsalio.timeiq.UnsupportedOperationUchkException;

import java.io.Serializable;

/**
 * The alias information is not accessible.
 */
public class AliasesNotAccessibleUchkException extends
    UnsupportedOperationUchkException implements Serializable {
  static final long serialVersionUID = 2L;

  public AliasesNotAccessibleUchkException(Object source, String key,
      Object[] substitutionObjects) {
    super(source, key, substitutionObjects);
  }
}
