/*
 * Checked exception with no members beyond a fixed serialization version id.
 */
package com.telsalio.timeiq.functors.util;

class FunctorStateException extends Exception
{
	static final long serialVersionUID = 2L;
}
