/*
 * Parent of the DataStore exception classes; it forwards originator, context id and arguments to
 * TiqCheckedException and sets no code itself.
 */
package com.telsalio.timeiq.persistence;

import com.telsalio.timeiq.TiqCheckedException;

import java.io.Serializable;

public class DataStoreOpenChkException extends TiqCheckedException implements Serializable {
	static final long serialVersionUID = 2L;

	public DataStoreOpenChkException(Object originator, String contextId, Object[] arguments)
		  {
		super(originator, contextId, arguments);
	}
}
