/*
 * Runtime exception whose message key is UnsupportedOperation_ plus the given reason, filled with
 * the arguments.
 */
package com.telsalio.timeiq;

import java.io.Serializable;

public class UnsupportedOperationUchkException extends TiqUncheckedException implements Serializable {
	static final long serialVersionUID = 2L;

    public UnsupportedOperationUchkException(Object source, String reason, Object[] arguments)
    {
        super(source, reason, arguments);
    }
}
