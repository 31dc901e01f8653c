/*
 * Holds one public mutable double; its constructor takes an AccessToken.
 */
package com.telsalio.timeiq.dates;

class ValueHolder {

	public double value;

	private ValueHolder() {
	}

	ValueHolder(AccessToken token) {
		this();
	}
}
