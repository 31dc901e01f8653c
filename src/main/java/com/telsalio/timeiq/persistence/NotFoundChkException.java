/*
 * Not-found exception that, after the base constructor has run, replaces the code according to the
 * message key.
 */
package com.telsalio.timeiq.persistence;

import java.io.Serializable;

public class NotFoundChkException extends ObjectAccessChkException
						 implements Serializable {

    static final long serialVersionUID = 2;

    public NotFoundChkException(Object causingObject,
				    String messageKey,
				    Object[] messageParms) {

    super(causingObject, messageKey, messageParms);

	// With testMode at zero, the first matching key sets the code and returns: empty 4001, Entity
	// 4002, Item 4003, AttrSet 4004, AttrNotExist 4005, AttrNotSet 4006, Resource 4007. For an
	// empty key this overrides the 4751 set by ObjectAccessChkException.
	if (messageKey.equals("")) {
	    code = 4001;
	    if (ObjectAccessChkException.testMode == 0) {
		return;
	    }
	}
	
	if (messageKey.equals("Entity")) {
	    code = 4002;
	    if (ObjectAccessChkException.testMode == 0) {
		return;
	    }
	}
	
	if (messageKey.equals("Item")) {
	    code = 4003;
	    if (ObjectAccessChkException.testMode == 0) {
		return;
	    }
	}
	
	if (messageKey.equals("AttrSet")) {
	    code = 4004;
	    if (ObjectAccessChkException.testMode == 0) {
		return;
	    }
	}
	
	if (messageKey.equals("AttrNotExist")) {
	    code = 4005;
	    if (ObjectAccessChkException.testMode == 0) {
		return;
	    }
	}
	
	if (messageKey.equals("AttrNotSet")) {
	    code = 4006;
	    if (ObjectAccessChkException.testMode == 0) {
		return;
	    }
	}
	
	if (messageKey.equals("Resource")) {
	    code = 4007;
	    if (ObjectAccessChkException.testMode == 0) {
		return;
	    }
	}
	
	// Any key not listed above ends with code 0. messageKey must not be null, since each test
	// calls equals on it.
	this.code = 0;

    }
	
}
