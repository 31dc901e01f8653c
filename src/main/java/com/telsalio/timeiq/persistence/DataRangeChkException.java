package com.telsalio.timeiq.persistence;

import java.io.Serializable;

/**
 * Exceptions caused by requesting indices outside the valid range.
 *
 * @see Connection#validateIndex
 *
 */
public class DataRangeChkException extends ObjectAccessChkException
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
  public DataRangeChkException(Object source, String key, Object[] arguments){
    super(source, key, arguments);
    // Validation failures use the empty key, so they get 4901. With a nonzero test mode, or for an
    // unknown key, the code ends as 0.
    if (key.equals("")){code=4901; if (testMode==0){return;}}
    if (key.equals("Connection")){code=4902; if (testMode==0){return;}}
    code=0;
  }

}
