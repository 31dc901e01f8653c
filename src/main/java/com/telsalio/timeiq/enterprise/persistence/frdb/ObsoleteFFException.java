package com.telsalio.timeiq.enterprise.persistence.frdb;

/**
 * Exception that is thrown internally when an obsolete file format is
 * found.
 */
public class ObsoleteFFException extends Exception {

	/**
	 * A fixed value keeps the serialized form compatible across changes to the class.
	 */
	static final long serialVersionUID = 2;
}
