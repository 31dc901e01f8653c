/*
 * Carries one message from a sender to listeners, recording at construction the sending class's
 * name, the current thread's name and the time, along with the type, the level and either a text
 * or a throwable. MessageCenter builds the event only when some listener is registered for that
 * type and level, so these values describe the sending thread at the moment of the send.
 */
package com.telsalio.timeiq.messages;

import java.util.Date;
import java.util.EventObject;

public class MessageEvent
    extends EventObject {
    static final long serialVersionUID = 2L;
    private String sourceClass;
    private String sourceThread;
    private Date date;
    private MessageType messageType;
    private MessageLevel messageLevel;
    private String message;
    private Throwable exception;

    private void initialize(Class sourceClas, MessageType mt, MessageLevel ml) {
        this.sourceClass = sourceClas.getName();
        this.sourceThread = Thread.currentThread().getName();
        this.date = new Date();
        this.messageType = mt;
        this.messageLevel = ml;
    }

    public MessageEvent(Class sourceClas, MessageType mt, MessageLevel ml, String s) {
        super(sourceClas);
        initialize(sourceClas, mt, ml);
        message = s;
    }

    public MessageEvent(Class sourceClas, MessageType mt, MessageLevel ml, Throwable t) {
        super(sourceClas);
        initialize(sourceClas, mt, ml);
        exception = t;
    }

    public MessageType getMessageType() {
        return this.messageType;
    }

    public MessageLevel getMessageLevel() {
        return this.messageLevel;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getException() {
        return exception;
    }

    // default format
    public String toString() {
        // Uses the throwable's text when no message string was given; fields are joined with '|'
        // in the same order MessageLogger writes by default.
        String m;
        if(message == null) {
            m = exception.toString();
        } else {
            m = message;
        }
        return date + "|" + messageType + "|" + messageLevel + "|" + m;
    }

    public String getSourceClass() {
        return sourceClass;
    }

    public String getSourceThread() {
        return sourceThread;
    }

    public Date getDate() {
        return date;
    }
}
