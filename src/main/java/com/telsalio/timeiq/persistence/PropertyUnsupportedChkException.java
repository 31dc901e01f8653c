/*
 * Unsupported-property exception whose code depends only on the message key, whatever testMode
 * holds: CharacterEncoding 7001, InvalidValue 7003, UnknownKind 7002, anything else 0. A null key
 * throws NullPointerException.
 */
package com.telsalio.timeiq.persistence;

import java.io.Serializable;

public class PropertyUnsupportedChkException extends PropertyChkException
						 implements Serializable {

    static final long serialVersionUID = 2;

    public PropertyUnsupportedChkException(Object causingObject,
				    String messageKey,
				    Object[] messageParms) {

	super(causingObject, messageKey, messageParms);

	if (messageKey.equals("CharacterEncoding")) {
	    code = 7001;
	}
	else if (messageKey.equals("InvalidValue")) {
	    code = 7003;
	}
	else if (messageKey.equals("UnknownKind")) {
	    code = 7002;
	}
	else {
		code = 0;
	}
	
    }
	
}
