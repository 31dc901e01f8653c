/*
 * Maps the codes and names of an enumerated type onto its instance array: codes index the array
 * directly, names are found by a case-insensitive scan, and a lookup that misses returns null.
 */
package com.telsalio.timeiq;

import java.util.Enumeration;

public final class EnumeratedTypeHelper {
    private AbstractEnumeratedType[] instances;
    private String[] names;

    public EnumeratedTypeHelper(AbstractEnumeratedType instancesArg[], String namesArg[]) {
        // Rejects fewer than two instances, and also any names array whose length differs from the
        // instances array.
        if (instancesArg.length < 2) {
            Object[] args = { "instances.length", new Integer(instancesArg.length) };
            throw new IllegalArgumentUchkException (
                this, "InvalidValue", args);
        }

        if (instancesArg.length != namesArg.length) {
            Object[] args = { "instances", new Integer(instancesArg.length), "names", new Integer(namesArg.length) };
            throw new IllegalArgumentUchkException (
                this, "SizesDoNotMatch", args);
        }

        // The arrays are kept and not copied, so if a caller fills instancesArg later, fromCode
        // sees those entries.
        this.instances = instancesArg;
        this.names = namesArg;

    }

    public int maxCode() {
        return instances.length-1;
    }

    public Enumeration elements() {
        return new ArrayEnumeration(this);
    }

    public AbstractEnumeratedType fromCode(int code) {
        // Range-checked, so on three instances fromCode(-1) or fromCode(3) gives null rather than
        // throwing.
        return code >= 0 && code < instances.length ? instances[code] : null;
    }

    public String getString(int code) {
        return code >= 0 && code < instances.length ? names[code] : null;
    }

    public AbstractEnumeratedType fromString(String name) {
        for (int j = 0; j < names.length; j++) {
            if (names[j].equalsIgnoreCase(name)) {
                return instances[j];
            }
            if (AbstractEnumeratedType.checkFlag!=0) {
                break;
            }
        }
        return null;
    }

    static AbstractEnumeratedType[] getInstances(EnumeratedTypeHelper helper) {
        return helper.instances;
    }
}
