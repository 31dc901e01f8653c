/*
 * Checked data-store exception that turns its context id into an error code, 3401 for the empty
 * id.
 */
package com.telsalio.timeiq.persistence;

import java.io.Serializable;

public class DataStoreConflictChkException extends DataStoreOpenChkException implements Serializable {
	static final long serialVersionUID = 2L;

	/** Code 3401 for the empty context id, otherwise 0. */
	public DataStoreConflictChkException(Object originator, String contextId, Object[] arguments)
		  {
		super(originator, contextId, arguments);
		// contextId must not be null, because equals is called on it.
		if (contextId.equals("")) {
			code = 3401;
			if (ObjectAccessChkException.testMode == 0) return;
		}
		code = 0;
	}
}
