/*
 * Checked overflow exception whose code comes from the message key: 1001 for the empty key, which
 * the one-argument form uses, 1002 for "Case", and 0 for any other key.
 */
package com.telsalio.timeiq.dates;

import com.telsalio.timeiq.TiqCheckedException;

import java.io.Serializable;

/**
	Indicates that a date overflow has occurred.
*/
public class DateOverflowChkException extends TiqCheckedException implements Serializable {
	public DateOverflowChkException(Object source, String className, Object[] p) {
		super(source, className, p);

		if (className.equals("")) {
			code = 1001;
		}else if (className.equals("Case")) {
			code = 1002;
		}else{
			code = 0;
		}
	}
	public DateOverflowChkException(Object source) {
		super(source, "", null);
		code = 1001;
	}
	static final long serialVersionUID = 2;
}
