package com.telsalio.timeiq.persistence;

import java.io.Serializable;

/**
 * The transaction was rolled back instead of committed.
 */
public class RollbackChkException extends TransactionChkException
						 implements Serializable {

    static final long serialVersionUID = 2;

    public RollbackChkException(Object causingObject,
				    String messageKey,
				    Object[] messageParms) {

	super(causingObject, messageKey, messageParms);

	// "" is 9001, "RollbackOnly" 9002 and "Unspec" 9003; any other key keeps 0.
	if (messageKey.equals("")) {
	    code = 9001;
	} else if (messageKey.equals("RollbackOnly")) {
	    code = 9002;
	} else if (messageKey.equals("Unspec")) {
	    code = 9003;
	}

    }

}
