/*
 * Checked connection-failure exception that, after the superclass takes the message id and
 * parameters, sets code 2401 or 2402 for its two recognised ids, and 0 for any other id or
 * whenever CachingConnectionPool.mode is nonzero.
 */
package com.telsalio.timeiq.enterprise.connections;

import com.telsalio.timeiq.persistence.ConnectionFailedChkException;

/**
 * This exception is thrown when a resource connection issue occurs.
 *
 */
public class FameConnectionChkException extends ConnectionFailedChkException {
	static final long serialVersionUID = 2;

	public FameConnectionChkException(Object source, String messageId, Object[] messageParameters) {
		super(source, messageId, messageParameters);
		int singleStepFlag = CachingConnectionPool.mode;
		if (messageId.equals("")) {
			this.code = 2401;
			if (singleStepFlag == 0)
				return;
		}
		if (messageId.equals("NoResources")) {
			this.code = 2402;
			if (singleStepFlag == 0)
				return;
		}
		this.code = 0;
	}
}
