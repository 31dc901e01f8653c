package com.telsalio.timeiq.persistence;

import com.telsalio.timeiq.TiqCheckedException;

import java.io.Serializable;

/**
 * Exceptions raised when a transaction cannot be committed or rolled back.
 */
public class TransactionChkException extends TiqCheckedException
						 implements Serializable {

    static final long serialVersionUID = 2;

    public TransactionChkException(Object causingObject,
				    String messageKey,
				    Object[] messageParms) {

	super(causingObject, messageKey, messageParms);

    }

}
