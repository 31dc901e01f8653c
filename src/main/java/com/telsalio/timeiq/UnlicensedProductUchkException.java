/*
 * Runtime exception for an unlicensed product; its message key is UnlicensedProduct_ plus the
 * reason.
 */
package com.telsalio.timeiq;

import java.io.Serializable;

public class UnlicensedProductUchkException extends TiqUncheckedException implements Serializable {
	static final long serialVersionUID = 2L;

	/**
	 * Both cause fields are set only by the four-argument constructor and stay null otherwise.
	 */
	private UnlicensedProductUchkException fameCause;
	private UnlicensedProductUchkException timeIQCause;

	public UnlicensedProductUchkException(Object source, String reason, Object[] arguments){
		super(source, reason, arguments);
	}

	public UnlicensedProductUchkException(Object source)   {
		super(source, "", null);
	}

	public UnlicensedProductUchkException(Object source, String fameId, 
		UnlicensedProductUchkException fameCause, UnlicensedProductUchkException timeIQCause) {
		// Both causes must be non-null, since their messages are read here to fill the FameId
		// message.
		super(source, "FameId", new Object[] {fameId, fameCause.getMessage(), timeIQCause.getMessage() });
		this.fameCause   = fameCause;
		this.timeIQCause = timeIQCause;
	}

	public UnlicensedProductUchkException getFameCause() { return this.fameCause;  }
	public UnlicensedProductUchkException getTimeIQCause(){ return this.timeIQCause; }
}
