/*
 * Object-access exception for data type problems, mapping each known context id to a 42xx code.
 */
package com.telsalio.timeiq.persistence;

import java.io.Serializable;

public class DataTypeChkException extends ObjectAccessChkException implements Serializable {
	static final long serialVersionUID = 2L;

	/** Sets the error code (42xx) from the context id, 0 if unknown. */
	public DataTypeChkException(Object originator, String contextId, Object[] arguments)
		  {
		super(originator, contextId, arguments);
		// Branch order is not numeric order: MustBeNumeric gives 4205 and is tested before
		// PPYValues with 4203.
		if (contextId.equals("")) {
			code = 4201;
			// testMode is the static flag inherited from ObjectAccessChkException.
			if (testMode == 0) return;
		}
		if (contextId.equals("MustBeString")) {
		        code = 4202;
		        if (testMode == 0) return;
		}
		if (contextId.equals("MustBeNumeric")) {
				code = 4205;
				if (testMode == 0) return;
		}
		if (contextId.equals("PPYValues")) {
		        code = 4203;
		        if (testMode == 0) return;
		}
		if (contextId.equals("PPYSeries")) {
		        code = 4204;
		        if (testMode == 0) return;
		}
		if (contextId.equals("AttrType")) {
				code = 4206;
				if (testMode == 0) return;
		}
		// Reached only when no branch returned, so an unmatched id, such as one differing in
		// letter case, ends with code 0.
		code = 0;
	}
}
