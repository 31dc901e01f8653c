/*
 * Defines the eight fixed message severities as objects holding an ordered code from 0 (LOWEST) to
 * 7 (SEVERE). Filters compare these codes with >= and <=, and MessageCenter uses each code as an
 * index into its per-type array of listener sets.
 */
package com.telsalio.timeiq.messages;

import java.io.Serializable;
import java.util.Enumeration;

public final class MessageLevel
    implements Serializable {
    static final long serialVersionUID = -9188880805648376867L;
    //  simple typesafe enum
    private int code;
    static final int LOWEST_CODE = 0;
    static final int DETAIL_CODE = 1;
    static final int METHOD_CODE = 2;
    static final int TRACE_CODE = 3;
    static final int STATUS_CODE = 4;
    static final int WARNING_CODE = 5;
    static final int ERROR_CODE = 6;
    static final int SEVERE_CODE = 7;
    public static final int maxLevel = 8;
    private static final String[] NAMES = {"LOWEST",
                                           "DETAIL",
					   "METHOD",
                                           "TRACE",
                                           "STATUS",
                                           "WARNING",
                                           "ERROR",
                                           "SEVERE"};
    /**
     * These instances are separate objects from the Messenger constants with the same codes, so
     * levels must be compared with equals or getCode rather than ==.
     */
    private static final MessageLevel[] LEVELS =
    {new MessageLevel(0),
     new MessageLevel(1),
     new MessageLevel(2),
     new MessageLevel(3),
     new MessageLevel(4),
     new MessageLevel(5),
     new MessageLevel(6),
     new MessageLevel(7)};
    /**
     * Eight, so valid codes and set indexes run from 0 to 7.
     */
    static final int LEVEL_COUNT = LEVELS.length;

    MessageLevel(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static Enumeration elements() {
        return new LevelEnumeration();
    }

    public boolean equals(Object obj) {
        if (obj == this) {
	    return true;
        }
        if (!(obj instanceof MessageLevel)) {
	    return false;
        }
        MessageLevel ml = (MessageLevel) obj;
        return getCode() == ml.getCode();
    }

    /**
     * A code outside the name table prints as its number.
     */
    public String toString() {
        if (this.code < 0 || this.code >= NAMES.length) {
            return "" + this.code;
        } else {
            return NAMES[this.code];
        }
    }

    static MessageLevel[] getLevels() {
        return LEVELS;
    }
}
