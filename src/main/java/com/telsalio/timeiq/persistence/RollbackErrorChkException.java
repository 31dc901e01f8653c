package com.telsalio.timeiq.persistence;

import java.io.Serializable;

/**
 * A rollback failed, on the server ("Remote") or in this process ("Local").
 */
public class RollbackErrorChkException extends TransactionChkException
						 implements Serializable {

    static final long serialVersionUID = 2;

    public RollbackErrorChkException(Object causingObject,
				    String messageKey,
				    Object[] messageParms) {

	super(causingObject, messageKey, messageParms);

	// "Remote" is 9201 and "Local" 9202; any other key keeps 0.
	if (messageKey.equals("Remote")) {
	    code = 9201;
	} else if (messageKey.equals("Local")) {
	    code = 9202;
	}

    }

}
