package com.telsalio.timeiq.messages;

import java.util.EventListener;

/**
 * mightPass is asked only at registration or when a type is added.
 */
public interface MessageListener extends EventListener {
    // accept a message - type and level
    void receive(MessageEvent evt);

    // allow a message listener to filter on types and levels of messages
    // mediator then adds the listener to the matching set(s)
    boolean mightPass(MessageType mt, MessageLevel ml);
}
