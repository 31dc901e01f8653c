/*
 * Maps a period index to the double coordinate used in curve fitting.
 */
package com.telsalio.timeiq.functors.util;

interface TimeTransform {

    public abstract double transform(long period);
}
