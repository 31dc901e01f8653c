/*
 * Declares an unchecked exception that hands a source object, a message key and its arguments
 * straight to TiqUncheckedException.
 */
package com.telsalio.timeiq.data;

import com.telsalio.timeiq.TiqUncheckedException;

import java.io.Serializable;

public class BadStatusCodeUchkException extends TiqUncheckedException
  implements Serializable
{
  static final long serialVersionUID = 2L;

  public BadStatusCodeUchkException(Object source, String key, Object[] args)
  {
    super(source, key, args);
  }
}
