/*
 * Identifies a message category by a name and an integer code. Types created by name draw their
 * code from a shared counter that never reuses values, and MessageCenter indexes its listener sets
 * by that code, so codes must stay dense from 0. The code is transient: after deserialization it
 * is looked up again by name in MessageCenter, so a code means something only within one running
 * program.
 */
package com.telsalio.timeiq.messages;

import com.telsalio.timeiq.IllegalArgumentUchkException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public final class MessageType
    implements Serializable {
    static final long serialVersionUID = -8846221523802450154L;
    private transient int code;
    private String name;
    static final int OPS_CODE = 0;
    static final int DI_CODE = 1;
    static final int DEVEL_CODE = 2;
    // keep up with size
    static int typeCount = 0;
    public static final int allTypes = -1;
    public static final String allNames = "*";
    private static final String[] NAMES = {"OPS",
                                           "DI",
					   "DEVEL"};

    public static final int size() {
        return typeCount;
    }

    // constructor for the predefined types - see Messenger.OPS_TYPE
    // etc.
    MessageType(int code) {
	// Codes above DEVEL_CODE are rejected; the code then indexes NAMES.
	if (code > DEVEL_CODE) {
	    throw new IllegalArgumentUchkException(this,
						  "BadMessageTypeCode",
						  new Object[] {new Integer(DEVEL_CODE),
                                                                new Integer(code)});
	}
        this.code = code;
        this.name = NAMES[this.code];
    }

    public int getCode() {
        return this.code;
    }

    public String getName() {
        return name;
    }

    MessageType(String name) {
        // sync on this instance while getting new int code
        synchronized(this) {
            this.code = nextCode();
            this.name = name;
        }
    }

    // allow sequence of messagetype codes which are not reused
    private int nextCode() {
        return typeCount++;
    }

    private void readObject(ObjectInputStream ois)
	throws IOException, ClassNotFoundException {
	ois.defaultReadObject();
	// Looking up by name creates the type if this program has not seen it yet.
	this.code = MessageCenter.getInstance().getMessageType(this.name).getCode();
    }

    public boolean equals(Object obj) {
	if (obj == this) {
	    return true;
        }
	if (!(obj instanceof MessageType)) {
	    return false;
        }
        MessageType mt = (MessageType) obj;
        // Both the code and the name must agree.
        return (getCode() == mt.getCode() &&
                getName().equals(mt.getName()));
    }

    public String toString() {
        // Prints the code instead of the name when it lies outside the codes issued so far.
        if (code < 0 || code >= typeCount) {
	    return "" + code;
	} else {
	    return name;
	}
    }
}
