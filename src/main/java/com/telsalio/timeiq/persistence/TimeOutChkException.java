package com.telsalio.timeiq.persistence;

import java.io.Serializable;

/**
 * An object access did not complete in time.
 */
public class TimeOutChkException extends ObjectAccessChkException
						 implements Serializable {

    static final long serialVersionUID = 2;

    public TimeOutChkException(Object causingObject,
				    String messageKey,
				    Object[] messageParms) {

	super(causingObject, messageKey, messageParms);

	// The empty key is 4701 instead of the base class's 4751.
	if (messageKey.equals("")) {
	    code = 4701;
	}

    }

}
