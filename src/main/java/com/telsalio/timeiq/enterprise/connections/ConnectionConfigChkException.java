/*
 * Checked exception for resource configuration problems that, after the superclass takes the
 * message id and parameters, turns the message id into a numeric code from 8001 to 8008.
 */
package com.telsalio.timeiq.enterprise.connections;

import com.telsalio.timeiq.TiqCheckedException;

/**
 * This exception is thrown when a resource configuration issue is encountered.
 *
 */
public class ConnectionConfigChkException extends TiqCheckedException {
	static final long serialVersionUID = 2;

	public ConnectionConfigChkException(Object source, String messageId, Object[] messageParameters) {
		super(source, messageId, messageParameters);
		// Each recognised id sets its code and returns only while CachingConnectionPool.mode is 0;
		// otherwise execution continues to the final assignment of 0, which is also the code for
		// unrecognised ids. A null messageId throws NullPointerException at the first comparison.
		int singleStepFlag = CachingConnectionPool.mode;
		if (messageId.equals("ConfigName")) {
			this.code = 8001;
			if (singleStepFlag == 0)
				return;
		}
		if (messageId.equals("XmlParsing")) {
			this.code = 8002;
			if (singleStepFlag == 0)
				return;
		}
		if (messageId.equals("OtherParsing")) {
			this.code = 8003;
			if (singleStepFlag == 0)
				return;
		}
		if (messageId.equals("NoRemEval")) {
			this.code = 8004;
			if (singleStepFlag == 0)
				return;
		}
		if (messageId.equals("AtOpenErr")) {
			this.code = 8005;
			if (singleStepFlag == 0)
				return;
		}
		if (messageId.equals("UndefRes")) {
			this.code = 8006;
			if (singleStepFlag == 0)
				return;
		}
		if (messageId.equals("Redefinition")) {
			this.code = 8007;
			if (singleStepFlag == 0)
				return;
		}
		if (messageId.equals("AttrRequired")) {
			this.code = 8008;
			if (singleStepFlag == 0)
				return;
		}
		this.code = 0;
	}
}
