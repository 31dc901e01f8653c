/*
 * Object-access exception for invalid names that maps its message key to a code. With testMode at
 * zero, an empty key gives 4401, InAlias gives 4402, and any other key leaves code 0.
 */
package com.telsalio.timeiq.persistence;

import java.io.Serializable;

public class InvalidNameChkException extends ObjectAccessChkException
						 implements Serializable {

    static final long serialVersionUID = 2;

    public InvalidNameChkException(Object causingObject,
				    String messageKey,
				    Object[] messageParms) {

    super(causingObject, messageKey, messageParms);

	if (messageKey.equals("")) {
	    code = 4401;
	    if (ObjectAccessChkException.testMode == 0) {
		return;
	    }
	}
	
	if (messageKey.equals("InAlias")) {
	    code = 4402;
	    if (ObjectAccessChkException.testMode == 0) {
		return;
	    }
	}
	
	this.code = 0;

    }
	
}
