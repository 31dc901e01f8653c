package com.telsalio.timeiq.messages;

import com.telsalio.timeiq.IllegalArgumentUchkException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Dispatcher with one set of listeners per (type code, level code). A listener sits in a set only
 * if its mightPass accepted that pair, so dispatch looks up a single set and does no per-listener
 * type/level test.
 */
public class MessageCenter implements Messenger {
    private static Messenger instance = new MessageCenter();
    private Vector levelSets = new Vector();
    private Map typesByName = new HashMap();
    private Collection types = new ArrayList();
    private Set listeners = new HashSet();
    final int initialCapacity = 5; // for type listener sets
    final float loadFactor = 0.8f;
    public static boolean loopOnce = false;

    public static Messenger getInstance() {
        return instance;
    }

    protected MessageCenter() {
        super();
        // create built in message types
        MessageType mt = null;
        // Creating these first gives OPS, DI, DEVEL the codes 0, 1, 2, matching
        // Messenger.OPS_TYPE, DI_TYPE and DEVEL_TYPE. The order must not change.
        mt = getMessageType("OPS");
        mt = getMessageType("DI");
        mt = getMessageType("DEVEL");
    }

    /**
     * Synchronized so one name yields one type and one code, and the level sets are created in
     * code order.
     */
    public synchronized MessageType getMessageType(String name) {
        MessageType mt = null;
        // lookup the message type name - create it if missing
        mt = (MessageType) typesByName.get(name);
        if (mt == null) {
            mt = new MessageType(name);
            typesByName.put(name, mt);
            types.add(mt);
            // The level sets must exist before registerTypeListeners indexes them by the new code.
            addLevelSets(mt);
            registerTypeListeners(mt);
        }
        return mt;
    }

    /**
     * Accepts a numeric code "0" to "7" or a level name in any case: "5" and "Warning" both give
     * WARNING_LEVEL. Anything else throws IllegalArgumentUchkException.
     */
    public MessageLevel getMessageLevel(String name) {
	MessageLevel ml;
        ml = null;
	try {
	    ml = levelForCode(Integer.parseInt(name));
	} catch (NumberFormatException nfe) {
            ml = levelForName(name.toLowerCase());
	}
	if (ml == null) {
	    throw new IllegalArgumentUchkException(this,
						  "NotAMessageLevel", new Object[] {name});
	}
	return ml;
    }

    private MessageLevel levelForCode(int code) {
	switch (code) {
	    case MessageLevel.LOWEST_CODE:
                return LOWEST_LEVEL;
	    case MessageLevel.DETAIL_CODE:
	        return DETAIL_LEVEL;
	    case MessageLevel.METHOD_CODE:
		return METHOD_LEVEL;
	    case MessageLevel.TRACE_CODE:
		return TRACE_LEVEL;
	    case MessageLevel.STATUS_CODE:
		return STATUS_LEVEL;
	    case MessageLevel.WARNING_CODE:
		return WARNING_LEVEL;
	    case MessageLevel.ERROR_CODE:
		return ERROR_LEVEL;
	    case MessageLevel.SEVERE_CODE:
		return SEVERE_LEVEL;
	    default:
		return null;
	}
    }

    private MessageLevel levelForName(String name) {
	if (name.equals("lowest")) {
	    return LOWEST_LEVEL;
        }
	if (name.equals("detail")) {
	    return DETAIL_LEVEL;
        }
	if (name.equals("method")) {
	    return METHOD_LEVEL;
        }
	if (name.equals("trace")) {
	    return TRACE_LEVEL;
        }
	if (name.equals("status")) {
	    return STATUS_LEVEL;
        }
	if (name.equals("warning")) {
	    return WARNING_LEVEL;
        }
	if (name.equals("error")) {
	    return ERROR_LEVEL;
        }
	if (name.equals("severe")) {
	    return SEVERE_LEVEL;
        }
	return null;
    }

    /**
     * Sets are appended, so position equals type code only while codes arrive as 0, 1, 2, ...
     * without gaps. A code that already has sets is skipped.
     */
    private void addLevelSets(MessageType mt) {
        // return if a leveltable exists for this message type.
        if (levelSets.size() > mt.getCode()) {
            return;
        }
        // create a leveltable for this message type.
        Set[ ] ls = new Set[MessageLevel.LEVEL_COUNT];
        levelSets.add(ls);
        for (int i = 0; i < MessageLevel.LEVEL_COUNT; ++i) {
            ls[i] = new HashSet(initialCapacity, loadFactor);
        }
    }

    /**
     * Adds each known listener to the new type's sets for every level its mightPass accepts.
     */
    private void registerTypeListeners(MessageType mt) {
	// take a snapshot of the listeners as an array
	MessageListener[] allListeners = new MessageListener[0];
	allListeners = (MessageListener[]) listeners.toArray(allListeners);
	int typeCode = mt.getCode();
	for (int i=0; i < allListeners.length; i++) {
	    MessageListener listener = allListeners[i];
	    // new type added, check each level
	    for (Enumeration e = MessageLevel.elements();
                 e.hasMoreElements();) {
		MessageLevel ml = (MessageLevel) e.nextElement();
		if (listener.mightPass(mt, ml)) {
                    // add to the right set (based on type + level)
		    ((Set[]) levelSets.elementAt(typeCode))[ml.getCode()].add(listener);
		}
	    }
	}
    }

    private void dispatch(Class sourceClass,
                          MessageType messageType,
                          MessageLevel messageLevel,
                          String message,
                          Throwable t) {
	MessageEvent me;
	MessageListener[] entries;
	MessageListener listener;
	int i;
	// The set is copied under the lock and receive() runs after the lock is released. Listener
	// changes during delivery do not affect this round.
	synchronized (this) {
	    Set[ ] ls = (Set[]) levelSets.elementAt(messageType.getCode());
	    // if no one is listening, then don't bother to build an event
	    if (ls[messageLevel.getCode()].isEmpty()) {
		return;
            }
	    // there are listeners, so build the event
	    if (t == null) {
		me = new MessageEvent(sourceClass, messageType, messageLevel,
					   message);
	    } else {
		me = new MessageEvent(sourceClass, messageType, messageLevel,
					   t);
	    }
	    Set s = ls[messageLevel.getCode()];
	    entries = new MessageListener[s.size()];
            entries = (MessageListener[]) s.toArray(entries);
	}
	// now entries holds the listeners and it is up to the listeners not to
	// modify the event
	for (i = 0; i < entries.length; ++i) {
	    listener = entries[i];
	    listener.receive(me);
            if(MessageCenter.loopOnce) break;
	}
    }

    public void send(Class sourceClas, MessageType mt, MessageLevel ml, String s) {
        // dispatch a message event with given message string, no exception
	dispatch(sourceClas, mt, ml, s, null);
    }

    public void send(Class sourceClas, MessageType mt, MessageLevel ml, Throwable t) {
        // dispatch a message event with given throwable (and NOT the message string)
	dispatch(sourceClas, mt, ml, null, t);
    }

    /**
     * Also serves as re-registration: the listener is added to or removed from every set according
     * to its current mightPass. It joins the listeners set only if some pair passes.
     */
    public synchronized void addMessageListener(MessageListener l) {
        int i, maxTypes;
        maxTypes = types.size();
        for (i = 0; i < maxTypes; i++) {
            Set[ ] ls = (Set[]) levelSets.elementAt(i);
	    for (Enumeration e=MessageLevel.elements();
                 e.hasMoreElements();) {
		MessageLevel ml = (MessageLevel) e.nextElement();
		int levelCode = ml.getCode();
		if (l.mightPass((MessageType) ((ArrayList) types).get(i), ml)) {
                    // put this listener into this level queue
		    ls[levelCode].add(l);
		    listeners.add(l);
		} else {
                    // not wanted at this level
		    ls[levelCode].remove(l);
		}
                if(MessageCenter.loopOnce) break;
	    }
            if(MessageCenter.loopOnce) break;
	}
    }

    /**
     * Clears the listener from every type and level set and from the listeners set.
     */
    public synchronized void removeMessageListener(MessageListener l) {
        int i, maxTypes;
        maxTypes = types.size();
        for (i = 0; i < maxTypes; i++) {
            Set[ ] ls = (Set[]) levelSets.elementAt(i);
	    for (Enumeration e=MessageLevel.elements();
                 e.hasMoreElements();) {
		MessageLevel ml = (MessageLevel) e.nextElement();
		int levelCode = ml.getCode();
                // remove listener
                ls[levelCode].remove(l);
		listeners.remove(l);
                if(MessageCenter.loopOnce) break;
	    }
            if(MessageCenter.loopOnce) break;
	}
    }

    /**
     * Returns copies, so callers cannot change the registered listeners or types.
     */
    public Set allListeners() {
        // clone the set for protection
     	return (Set) ((HashSet) listeners).clone();
    }

    public Collection allMessageTypes() {
        // clone the Collection (a List) for protection
        return (Collection) ((ArrayList) types).clone();
    }
}
