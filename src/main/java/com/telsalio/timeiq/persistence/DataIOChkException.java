package com.telsalio.timeiq.persistence;

import java.io.Serializable;

/**
 * Exceptions caused by data input/output problems.
 *
 * @see ObjectAccessChkException
 *
 */
public class DataIOChkException extends ObjectAccessChkException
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
  public DataIOChkException(Object source, String key, Object[] arguments){
    super(source, key, arguments);
    // testMode is the field inherited from ObjectAccessChkException. With test mode 0, the first
    // match returns. Otherwise, and for an unknown key, the code ends as 0.
    if (key.equals("")){code=4801; if (testMode==0){return;}}
    if (key.equals("DiskSpace")){code=4802; if (testMode==0){return;}}
    code=0;
  }

}
