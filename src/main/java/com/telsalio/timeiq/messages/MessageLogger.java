/*
 * Writes each message event that passes its filter as one line on a PrintWriter, optionally
 * followed by a stack trace. The superclass clones the filter, screens events and calls dispose.
 * The constructor registers with MessageCenter at once, so events can arrive before the format
 * setters are called. Output is flushed only for levels at or above the flush level or on an
 * explicit flush call.
 */
package com.telsalio.timeiq.messages;

import com.telsalio.timeiq.TiqCheckedException;

import java.io.PrintWriter;

/** message listener which writes a subset of messages to a log.
* */

public class MessageLogger
extends AbstractMessageListener {
    private MessageLevel flushLevel = Messenger.ERROR_LEVEL;
    /**
     * Cached code of flushLevel that dispose compares against; setFlushLevel keeps the two in
     * step.
     */
    private int flushCode = flushLevel.getCode();
    private PrintWriter writer = null;
    private boolean logTraceBack = false;
    private boolean logSourceClass = false;
    private boolean logSourceThread = false;
    private char sepChar = '|';

    public MessageLogger(PrintWriter writer,
                         MessageFilter mf) {
        super(mf);
        this.writer = writer;
        // register with dispatcher
        MessageCenter.getInstance().addMessageListener(this);
    }

    // forces immediate write (use for serious errors etc.)
    public void flush() {
        writer.flush();
    }

    public MessageLevel getFlushLevel() {
        return flushLevel;
    }

    public synchronized void setFlushLevel(MessageLevel l) {
        flushLevel = l;
        flushCode = flushLevel.getCode();
    }

    public boolean getLogTraceBack() {
        return logTraceBack;
    }

    public void setLogTraceBack(boolean v) {
        logTraceBack = v;
    }

    public boolean getLogSourceClass() {
        return logSourceClass;
    }

    public void setLogSourceClass(boolean v) {
        logSourceClass = v;
    }

    public boolean getLogSourceThread() {
        return logSourceThread;
    }

    public void setLogSourceThread(boolean v) {
        logSourceThread = v;
    }

    public char getSepChar() {
        return sepChar;
    }

    public void setSepChar(char c) {
        sepChar = c;
    }

    /**
     * Synchronized so that lines from concurrent senders are not interleaved. With default
     * settings a warning reads date|OPS|WARNING|text; turning on the source class or thread
     * inserts those fields before the text, each followed by the separator.
     */
    protected synchronized void dispose(MessageEvent me) {
        boolean throwTest = MessageCenter.loopOnce;
        StringBuffer b = new StringBuffer(150);
        b.append(me.getDate());
        b.append(sepChar);
        b.append(me.getMessageType());
        b.append(sepChar);
        b.append(me.getMessageLevel());
        b.append(sepChar);
        if(logSourceClass) {
            b.append(me.getSourceClass());
            b.append(sepChar);
        }
        if(logSourceThread) {
            b.append(me.getSourceThread());
            b.append(sepChar);
        }
        Throwable t = me.getException();
        String s;
        if (t != null) {
            s = t.toString();
            if(throwTest) {
                TiqCheckedException.reportingEnabled =
                    !TiqCheckedException.reportingEnabled;
                s = me.getMessage();
            }
        } else {
            s = me.getMessage();
        }
        b.append(s);
        // output the data onto the stream
        writer.println(b.toString());
        if(logTraceBack && t != null) {
            t.printStackTrace(writer);
        }
        // The default flush code is ERROR (6), so ERROR and SEVERE lines reach the stream at once.
        if (me.getMessageLevel().getCode() >= flushCode) {
            writer.flush();
        }
    }
}
