/*
 * Base checked exception for object-access errors. An empty message key sets code 4751; other keys
 * keep whatever code the superclass constructor set.
 */
package com.telsalio.timeiq.persistence;

import com.telsalio.timeiq.TiqCheckedException;

import java.io.Serializable;

public class ObjectAccessChkException extends TiqCheckedException
						 implements Serializable {

    static final long serialVersionUID = 2;

    /**
     * Public and mutable, starting at zero; the exception constructors, Fame4GLFrequency and
     * InMemoryDataResource all read it.
     */
    public static int testMode = 0;

    public ObjectAccessChkException(Object causingObject,
				    String messageKey,
				    Object[] messageParms) {

	super(causingObject, messageKey, messageParms);

	if (messageKey.equals("")) {
	    code = 4751;
	}

    }
	
}
