package com.telsalio.timeiq.messages;

/**
 * Listeners keep a clone of the filter they are given, so clone() must return a usable copy.
 */
public interface MessageFilter extends Cloneable {
    // true if every event passes, so passes() need not be called
    boolean isSimple();

    // check if a MessageEvent would pass this filter - use for speeding up filtering
    // as an early abort on a Set (to check mostly restrictions (MessageType, level) etc.)
    boolean mightPass(MessageType mt, MessageLevel ml);

    // return true if the MessageEvent passes this filter
    boolean passes(MessageEvent me);

    Object clone();
}
