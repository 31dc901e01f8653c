/*
 * Declares the central dispatcher that MessageCenter implements, together with the shared level
 * and predefined type constants. Callers obtain types and levels, send a text or a throwable at a
 * given type and level, and register listeners whose mightPass answers decide which type-level
 * sets they join.
 */
package com.telsalio.timeiq.messages;

import java.util.Collection;
import java.util.Set;

public interface Messenger {
    public static final  MessageLevel SEVERE_LEVEL = new MessageLevel(MessageLevel.SEVERE_CODE);
    public static final  MessageLevel ERROR_LEVEL = new MessageLevel(MessageLevel.ERROR_CODE);
    public static final  MessageLevel WARNING_LEVEL = new MessageLevel(MessageLevel.WARNING_CODE);
    public static final  MessageLevel STATUS_LEVEL = new MessageLevel(MessageLevel.STATUS_CODE);
    public static final  MessageLevel TRACE_LEVEL = new MessageLevel(MessageLevel.TRACE_CODE);
    public static final  MessageLevel METHOD_LEVEL = new MessageLevel(MessageLevel.METHOD_CODE);
    public static final  MessageLevel DETAIL_LEVEL = new MessageLevel(MessageLevel.DETAIL_CODE);
    public static final  MessageLevel LOWEST_LEVEL = new MessageLevel(MessageLevel.LOWEST_CODE);
    /**
     * Built with the fixed codes 0 to 2 and not drawn from the counter used for types created by
     * name.
     */
    public static final  MessageType OPS_TYPE = new MessageType(MessageType.OPS_CODE);
    public static final  MessageType DI_TYPE = new MessageType(MessageType.DI_CODE);
    public static final  MessageType DEVEL_TYPE = new MessageType(MessageType.DEVEL_CODE);
    public static final  int numPredefinedTypes = 3;

    MessageType getMessageType(String name);

    MessageLevel getMessageLevel(String name);

    void send(Class sourceClas, MessageType mt, MessageLevel ml, String m);

    void send(Class sourceClas, MessageType mt, MessageLevel ml, Throwable t);

    // synchronize message listener adds and removes
    void addMessageListener(MessageListener l);

    void removeMessageListener(MessageListener l);

    /**
     * MessageCenter returns a copy, so changing it does not change registration.
     */
    Set allListeners();

    Collection allMessageTypes();
}
