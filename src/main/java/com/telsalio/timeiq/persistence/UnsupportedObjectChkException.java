package com.telsalio.timeiq.persistence;

import java.io.Serializable;

/**<p>
 * <code>UnsupportedObjectChkException</code> is a checked exception
 * indicating that an object is not supported.
 *
 */

public class UnsupportedObjectChkException extends ObjectAccessChkException implements Serializable {
  static final long serialVersionUID = 2L;

  /**<p>
   * The constructor.
   *
   * @param source  originating object (generally the throwing object)
   * @param key     resource key (<TT>""</TT> or <TT>"UndefinedObserved"</TT>)
   * @param details key-specific details
   */
  public UnsupportedObjectChkException (Object source, String key, Object [] details) {
    super (source, key, details);

    // Any key other than the two documented ones leaves code 0. The key must not be null, because
    // key.equals is called on it.
    if (key.equals (""))
      code = 4951;
    else if (key.equals ("UndefinedObserved"))
      code = 4952;
    else code = 0;
  }
}
