/*
 * Checked exception for date alignment problems that maps each known context id to a 60xx code
 * after the superclass constructor runs.
 */
package com.telsalio.timeiq.persistence;

import com.telsalio.timeiq.TiqCheckedException;

import java.io.Serializable;

public class DateAlignmentChkException extends TiqCheckedException implements Serializable {
	static final long serialVersionUID = 2L;

	/** Sets the error code (60xx) from the context id, 0 if unknown. */
	public DateAlignmentChkException(Object originator, String contextId, Object[] arguments)  {
		super(originator, contextId, arguments);
		// contextId must not be null, because equals is called on it.
		if (contextId.equals("")) {
			code = 6001;
			if (ObjectAccessChkException.testMode == 0) return;
		}
		if (contextId.equals("Value")) {
			code = 6002;
			if (ObjectAccessChkException.testMode == 0) return;
		}
		if (contextId.equals("MustBeCase")) {
			code = 6003;
			if (ObjectAccessChkException.testMode == 0) return;
		}
		if (contextId.equals("MustBeDate")) {
			code = 6004;
			if (ObjectAccessChkException.testMode == 0) return;
		}
		// Reached only when no branch returned, so an unmatched id, for example "value" in lower
		// case, ends with code 0.
		code = 0;
	}
}
