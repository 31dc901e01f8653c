package com.telsalio.timeiq.enterprise.connections;

import com.telsalio.timeiq.persistence.ConnectionFailedChkException;

/**
 * The names of the data stores of a <code>FameConnectionPool</code>, as
 * reported by one of its connections when the enumeration is made.
 */
final class DataStoreEnumeration2 extends ResourceKeyEnumeration {

	DataStoreEnumeration2(FameConnectionPool pool) throws ConnectionFailedChkException {
		super(pool, true);
	}
}
