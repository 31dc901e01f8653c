/*
 * Unchecked exception that adds no behaviour, passing its message category, format and arguments
 * straight to TiqUncheckedException.
 */
package com.telsalio.timeiq.data;

import com.telsalio.timeiq.TiqUncheckedException;

import java.io.Serializable;

public class NoSuchAttributeUchkException extends TiqUncheckedException implements Serializable {
	static final long serialVersionUID = 2L;
	
	public NoSuchAttributeUchkException(Object msgCat, String format, Object[] args) {
		super(msgCat, format, args);
	}

}
