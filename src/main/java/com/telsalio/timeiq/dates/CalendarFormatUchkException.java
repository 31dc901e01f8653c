/*
 * Unchecked exception that passes its source, message key and parameters unchanged to
 * TiqUncheckedException and adds no state of its own.
 */
package com.telsalio.timeiq.dates;

import com.telsalio.timeiq.TiqUncheckedException;

import java.io.Serializable;

public class CalendarFormatUchkException extends TiqUncheckedException implements Serializable {
	public CalendarFormatUchkException(Object source, String messageKey, Object[] parameters) {
		super(source, messageKey, parameters);
	}
	static final long serialVersionUID = 2;
}
