/*
 * Unchecked overflow exception that forwards source, message key and parameters to
 * TiqUncheckedException; the one-argument form passes an empty key and no parameters.
 */
package com.telsalio.timeiq.dates;

import com.telsalio.timeiq.TiqUncheckedException;

import java.io.Serializable;

public class DateOverflowUchkException extends TiqUncheckedException implements Serializable {
	public DateOverflowUchkException(Object source, String className, Object[] p) {
		super(source, className, p);
	}
	public DateOverflowUchkException(Object source) {
		super(source, "", null);
	}
	static final long serialVersionUID = 2;
}
