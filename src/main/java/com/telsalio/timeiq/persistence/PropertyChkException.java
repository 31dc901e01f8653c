/*
 * Base checked exception for property errors; the constructor only passes the causing object,
 * message key and parameters to TiqCheckedException, leaving the code to it.
 */
package com.telsalio.timeiq.persistence;

import com.telsalio.timeiq.TiqCheckedException;

import java.io.Serializable;

public class PropertyChkException extends TiqCheckedException
						 implements Serializable {

    static final long serialVersionUID = 2;

    public PropertyChkException(Object causingObject,
				    String messageKey,
				    Object[] messageParms) {
		super(causingObject, messageKey, messageParms);
	}
}
