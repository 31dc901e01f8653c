/*
 * Base for fixed sets of singleton values: each value holds a code that its shared helper maps to
 * a name, and identity is the only equality.
 */
package com.telsalio.timeiq;

public abstract class AbstractEnumeratedType {
    private int code;
    private EnumeratedTypeHelper helper;

    static public int checkFlag;

    protected AbstractEnumeratedType(int codeArg, EnumeratedTypeHelper helper) {
        // Accepts codes 0 through helper.maxCode() only, so a helper over three instances allows
        // 0, 1 and 2.
        if (codeArg<0 || codeArg>helper.maxCode()) {
            Object[] args = { "code", new Integer(codeArg) };
            throw new IllegalArgumentUchkException (
                this, "InvalidValue", args);
        }
        this.code = codeArg;
        this.helper = helper;
    }

    public final boolean equals(Object obj) {
        return this==obj;
    }

    public final String toString() {
        return helper.getString(code);
    }

    public final int getCode() {
        return code;
    }
}
