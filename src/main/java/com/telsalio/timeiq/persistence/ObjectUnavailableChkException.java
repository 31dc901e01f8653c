/*
 * Object-unavailable exception that maps message keys to codes. The empty key is not among them,
 * so it ends with code 0 instead of the base's 4751.
 */
package com.telsalio.timeiq.persistence;

import java.io.Serializable;

public class ObjectUnavailableChkException extends ObjectAccessChkException
						 implements Serializable {

    static final long serialVersionUID = 2;

    public ObjectUnavailableChkException(Object causingObject,
				    String messageKey,
				    Object[] messageParms) {

	super(causingObject, messageKey, messageParms);

	// With testMode at zero: HeavyUpdates 4601, Suspended 4602, GlobalNamesAliases 4603, Locked
	// 4604, BadGLName 4605.
	if (messageKey.equals("HeavyUpdates")) {
	    code = 4601;
	    if (ObjectAccessChkException.testMode == 0) {
		return;
	    }
	}
	
	if (messageKey.equals("Suspended")) {
	    code = 4602;
	    if (ObjectAccessChkException.testMode == 0) {
		return;
	    }
	}
	
	if (messageKey.equals("GlobalNamesAliases")) {
	    code = 4603;
	    if (ObjectAccessChkException.testMode == 0) {
		return;
	    }
	}
	
	if (messageKey.equals("Locked")) {
	    code = 4604;
	    if (ObjectAccessChkException.testMode == 0) {
		return;
	    }
	}
	
	if (messageKey.equals("BadGLName")) {
	    code = 4605;
	    if (ObjectAccessChkException.testMode == 0) {
		return;
	    }
	}
	
	this.code = 0;

    }
	
}
