package com.telsalio.timeiq.persistence;

import java.io.Serializable;

/**
 * Exceptions for a command time out.
 *
 * @see ConnectionFailedChkException
 *
 */
public class ConnectionTimeOutChkException extends ConnectionFailedChkException
                                           implements Serializable {
  static final long serialVersionUID=2L;

  /**
   * Constructs a new exception with key <em>key</em> and arguments <em>arguments</em>.
   * @param source
   * 		The source, i.e. object or class, which throws the exception.
   * @param key
   * 		The exception key, used to retrieve the exception message.
   * @param arguments
   * 		The variable arguments used for the formatting of the exception message.
   */
  public ConnectionTimeOutChkException(Object source, String key, Object[] arguments){
    super(source, key, arguments);
    // Overwrites the superclass's 2551 with 2501 for the empty key. Any other key, or a nonzero
    // test mode, leaves the code at 0.
    if (key.equals("")){code=2501; if (ObjectAccessChkException.testMode==0){return;}}
    code=0;
  }

}
