/*
 * Unchecked exception for rejected arguments that passes source, message key and arguments to
 * TiqUncheckedException; the enumerated types throw it.
 */
package com.telsalio.timeiq;

import java.io.Serializable;

public class IllegalArgumentUchkException extends TiqUncheckedException implements Serializable {
    static final long serialVersionUID = 2L;
    public IllegalArgumentUchkException(Object source, String messageKey, Object[] messageArgs) {
        super(source, messageKey, messageArgs);
    }
}
