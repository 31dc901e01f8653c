package com.telsalio.timeiq.messages;

/**
 * Keeps its own clone of the filter given to it. The simple flag is cached from that clone so
 * receive() need not ask the filter each time.
 */
public abstract class AbstractMessageListener
    implements MessageListener {
    private MessageFilter filter;
    private boolean simple;

    public AbstractMessageListener(MessageFilter mf) {
        super();
        // Cloned so that this listener's filter is the clone, not the caller's object. isSimple is
        // read from the clone so the filter and the flag stay in step.
        filter = (MessageFilter) mf.clone();
        simple = filter.isSimple();
    }

    public synchronized void setFilter(MessageFilter mf) {
        filter = (MessageFilter) mf.clone();
        simple = filter.isSimple();
        // re-register so the listener sets reflect the new filter
        MessageCenter.getInstance().addMessageListener(this);
    }

    public boolean mightPass(MessageType mt, MessageLevel ml) {
        return filter.mightPass(mt, ml);
    }

    public void receive(MessageEvent me) {
        // a simple filter lets the event through without the full check
        if (simple || this.filter.passes(me)) {
            dispose(me);
        }
    }

    protected abstract void dispose(MessageEvent me);
}
