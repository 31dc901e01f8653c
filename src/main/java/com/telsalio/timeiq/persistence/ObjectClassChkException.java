/*
 * Object-class exception that overrides the base class's code according to the message key.
 */
package com.telsalio.timeiq.persistence;

import java.io.Serializable;

public class ObjectClassChkException extends ObjectAccessChkException
						 implements Serializable {

    static final long serialVersionUID = 2;

    public ObjectClassChkException(Object causingObject,
				    String messageKey,
				    Object[] messageParms) {

	super(causingObject, messageKey, messageParms);

	// With testMode at zero, the first matching key sets the code and returns: empty 4301, Formula
	// 4302, MustBeNamelist 4306, MustBeTimeSeries 4307, FormulaRequiresRemEval 4303, LocalFormula
	// 4308, GlobalNames 4304, GlobalFormulas 4305.
	if (messageKey.equals("")) {
	    code = 4301;
	    if (ObjectAccessChkException.testMode == 0) {
		return;
	    }
	}
	
	if (messageKey.equals("Formula")) {
	    code = 4302;
	    if (ObjectAccessChkException.testMode == 0) {
		return;
	    }
	}
	
	if (messageKey.equals("MustBeNamelist")) {
	    code = 4306;
	    if (ObjectAccessChkException.testMode == 0) {
		return;
	    }
	}
	
	if (messageKey.equals("MustBeTimeSeries")) {
	    code = 4307;
	    if (ObjectAccessChkException.testMode == 0) {
		return;
	    }
	}
	
	if (messageKey.equals("FormulaRequiresRemEval")) {
	    code = 4303;
	    if (ObjectAccessChkException.testMode == 0) {
		return;
	    }
	}
	
	if (messageKey.equals("LocalFormula")) {
	    code = 4308;
	    if (ObjectAccessChkException.testMode == 0) {
		return;
	    }
	}
	
	if (messageKey.equals("GlobalNames")) {
	    code = 4304;
	    if (ObjectAccessChkException.testMode == 0) {
		return;
	    }
	}
	
	if (messageKey.equals("GlobalFormulas")) {
	    code = 4305;
	    if (ObjectAccessChkException.testMode == 0) {
		return;
	    }
	}
	
	// Any unlisted key ends with code 0, replacing whatever the base constructor set.
	this.code = 0;

    }
	
}
