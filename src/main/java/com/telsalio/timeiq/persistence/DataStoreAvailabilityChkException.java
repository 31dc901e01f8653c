/*
 * Checked data-store exception that maps each known context id string to a 31xx error code after
 * the superclass constructor runs. The match uses case-sensitive equals on literals, so an unknown
 * id or one differing only in letter case from a listed id that has no separate branch sets no
 * code here.
 */
package com.telsalio.timeiq.persistence;

import java.io.Serializable;

public class DataStoreAvailabilityChkException extends DataStoreOpenChkException implements Serializable {
	static final long serialVersionUID = 2L;

	/** Sets the error code (31xx) from the context id. */
	public DataStoreAvailabilityChkException(Object originator, String contextId, Object[] arguments)
		  {
		super(originator, contextId, arguments);
		// Every branch tests a different literal, so at most one matches and the early returns
		// only skip the later comparisons; a null contextId throws NullPointerException at this
		// first test.
		if (contextId.equals("NonExistent")) {
			code = 3101;
			if (ObjectAccessChkException.testMode == 0) return;
		}
		if (contextId.equals("RemoteNonExistent")) {
			code = 3102;
			if (ObjectAccessChkException.testMode == 0) return;
		}
		if (contextId.equals("AlreadyDirect")) {
			code = 3103;
			if (ObjectAccessChkException.testMode == 0) return;
		}
		if (contextId.equals("AlreadyWrite")) {
			code = 3104;
			if (ObjectAccessChkException.testMode == 0) return;
		}
		if (contextId.equals("ReadOnly")) {
			code = 3105;
			if (ObjectAccessChkException.testMode == 0) return;
		}
		if (contextId.equals("Suspended")) {
			code = 3106;
			if (ObjectAccessChkException.testMode == 0) return;
		}
		if (contextId.equals("NotFameDB")) {
			code = 3107;
			if (ObjectAccessChkException.testMode == 0) return;
		}
		if (contextId.equals("NewFeatures")) {
			code = 3108;
			if (ObjectAccessChkException.testMode == 0) return;
		}
		if (contextId.equals("WriteServerSyntax")) {
			code = 3109;
			if (ObjectAccessChkException.testMode == 0) return;
		}
		if (contextId.equals("IOError")) {
			code = 3110;
			if (ObjectAccessChkException.testMode == 0) return;
		}
		if (contextId.equals("UnknownError")) {
			code = 3111;
			if (ObjectAccessChkException.testMode == 0) return;
		}
		if (contextId.equals("InUse")) {
			code = 3112;
			if (ObjectAccessChkException.testMode == 0) return;
		}
		if (contextId.equals("NeverPosted")) {
			code = 3113;
			if (ObjectAccessChkException.testMode == 0) return;
		}
		if (contextId.equals("MarkedFrdbWrite")) {
			code = 3115;
			if (ObjectAccessChkException.testMode == 0) return;
		}
		// NotFameDB and NotFameDb differ only in case, and equals is case-sensitive, so each
		// spelling needs its own branch; both give 3107.
		if (contextId.equals("NotFameDb")) {
			code = 3107;
			if (ObjectAccessChkException.testMode == 0) return;
		}
		if (contextId.equals("Quota")) {
			code = 3116;
			if (ObjectAccessChkException.testMode == 0) return;
		}
		if (contextId.equals("UnsafeLastUpdate")) {
			code = 3117;
			if (ObjectAccessChkException.testMode == 0) return;
		}
		if (contextId.equals("UndefinedEnvVar")) {
			code = 3118;
			if (ObjectAccessChkException.testMode == 0) return;
		}
		if (contextId.equals("LargeNotSupported")) {
			code = 3119;
			if (ObjectAccessChkException.testMode == 0) return;
		}
		if (contextId.equals("OpenOnlyOnce")) {
			code = 3120;
			if (ObjectAccessChkException.testMode == 0) return;
		}
		if (contextId.equals("TuneAccessNotSupported")) {
			// No reset to 0 follows the chain, so an unmatched id leaves whatever code the
			// superclass constructor set.
			code = 3121;
		}
	}
}
