/*
 * Turns a functor consistency failure into an object-access exception. With testMode at zero, an
 * empty message key gives code 4980, replacing the base class's 4751, and any other key gives code
 * 0.
 */
package com.telsalio.timeiq.persistence;

import java.io.Serializable;

public class ObjectAccessFunctorConsistencyChkException extends
			 ObjectAccessChkException implements Serializable {

    static final long serialVersionUID = 2;

    public ObjectAccessFunctorConsistencyChkException(Object causingObject,
				    String messageKey,
				    Object[] messageParms) {

	super(causingObject, messageKey, messageParms);

	if (messageKey.equals("")) {
	    code = 4980;
	    if (ObjectAccessChkException.testMode == 0) {
		return;
	    }
	}

	this.code = 0;

    }
	
}
