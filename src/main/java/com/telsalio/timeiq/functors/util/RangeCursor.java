/*
 * Yields one source period's result range per call; false means it's empty.
 */
package com.telsalio.timeiq.functors.util;

interface RangeCursor {

    public abstract boolean nextRange(Range r);
}
