/*
 * Inclusive pair of result-period indexes that a RangeCursor rewrites on each call.
 */
package com.telsalio.timeiq.functors.util;

class Range {

    private Range() {
    }

    Range(AccessTag2 tag) {
        this();
    }

    public long first;
    public long last;
}
