/*
 * Object-access exception for evaluation problems that maps each known context id to a 45xx code.
 */
package com.telsalio.timeiq.persistence;

import java.io.Serializable;

public class EvaluationChkException extends ObjectAccessChkException implements Serializable {
	static final long serialVersionUID = 2L;

	/** Sets the error code (45xx) from the context id, 0 if unknown. */
	public EvaluationChkException(Object originator, String contextId, Object[] arguments)
		  {
		super(originator, contextId, arguments);
		if (contextId.equals("")) {
			code = 4501;
			// testMode is the static flag inherited from ObjectAccessChkException; returning keeps
			// the code just set.
			if (testMode == 0) return;
		}
		if (contextId.equals("LostServer")) {
		        code = 4502;
		        if (testMode == 0) return;
		}
		if (contextId.equals("LostReserved")) {
		        code = 4503;
		        if (testMode == 0) return;
		}
		if (contextId.equals("RemEvalNotAllowed")) {
				code = 4504;
				if (testMode == 0) return;
		}
		// Reached only when no branch returned, so an unmatched id ends with code 0.
		code = 0;
	}
}
