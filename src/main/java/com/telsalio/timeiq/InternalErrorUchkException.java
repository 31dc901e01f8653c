/*
 * Unchecked exception for internal errors that passes source, message key and arguments straight
 * to TiqUncheckedException.
 */
package com.telsalio.timeiq;

import java.io.Serializable;

public class InternalErrorUchkException extends TiqUncheckedException implements Serializable {
    static final long serialVersionUID = 2L;
    public InternalErrorUchkException(Object source, String messageKey, Object[] messageArgs) {
        super(source, messageKey, messageArgs);
    }
}
