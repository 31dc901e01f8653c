/*
 * Transaction exception for partial rollbacks that reads the object-access testMode flag. While
 * that flag is zero, the key Local gives code 9101 and every other key gives code 0.
 */
package com.telsalio.timeiq.persistence;

import java.io.Serializable;

public class PartialRollbackChkException extends TransactionChkException
						 implements Serializable {

    static final long serialVersionUID = 2;

    public PartialRollbackChkException(Object causingObject,
				    String messageKey,
				    Object[] messageParms) {

    super(causingObject, messageKey, messageParms);

	if (messageKey.equals("Local")) {
	    code = 9101;
	    if (ObjectAccessChkException.testMode == 0) {
		return;
	    }
	}
	
	this.code = 0;

    }
	
}
