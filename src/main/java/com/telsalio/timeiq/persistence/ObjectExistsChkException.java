/*
 * Object-exists exception whose code follows the message key. With testMode at zero, an empty key
 * gives 4101 (overriding the base's 4751), Alias 4102, EntityAlias 4103, ItemAlias 4104, and
 * anything else 0.
 */
package com.telsalio.timeiq.persistence;

import java.io.Serializable;

public class ObjectExistsChkException extends ObjectAccessChkException
						 implements Serializable {

    static final long serialVersionUID = 2;

    public ObjectExistsChkException(Object causingObject,
				    String messageKey,
				    Object[] messageParms) {

	super(causingObject, messageKey, messageParms);

	if (messageKey.equals("")) {
	    code = 4101;
	    if (ObjectAccessChkException.testMode == 0) {
		return;
	    }
	}
	
	if (messageKey.equals("Alias")) {
	    code = 4102;
	    if (ObjectAccessChkException.testMode == 0) {
		return;
	    }
	}
	
	if (messageKey.equals("EntityAlias")) {
	    code = 4103;
	    if (ObjectAccessChkException.testMode == 0) {
		return;
	    }
	}
	
	if (messageKey.equals("ItemAlias")) {
	    code = 4104;
	    if (ObjectAccessChkException.testMode == 0) {
		return;
	    }
	}
	
	this.code = 0;

    }
	
}
