/*
 * Defines two fixed tie-breaker values, containsEnd and containsBeginning, and looks them up by
 * code, by name or as an enumeration through a shared helper.
 */
package com.telsalio.timeiq;

import java.util.Enumeration;

public final class DiscreteTieBreaker extends AbstractEnumeratedType {
    public static final int CONTAINS_END_CODE = 0;
    public static final int CONTAINS_BEGINNING_CODE = 1;
    private static final String codeNames[] = {
        "containsEnd",
        "containsBeginning",};
    private static final DiscreteTieBreaker instances[] =
        new DiscreteTieBreaker[ DiscreteTieBreaker.codeNames.length ];
    /**
     * Built before the constants because their constructors call helper3.maxCode(), which is 1
     * here; two entries is also the fewest the helper accepts.
     */
    private static EnumeratedTypeHelper helper3 = new EnumeratedTypeHelper( DiscreteTieBreaker.instances, codeNames );
    public static final DiscreteTieBreaker CONTAINS_END =
        new DiscreteTieBreaker (0 );
    public static final DiscreteTieBreaker CONTAINS_BEGINNING =
        new DiscreteTieBreaker ( 1 );
    static {
        // Fills the array the helper holds, so fromCode(0) returns CONTAINS_END only after this
        // block has run.
        instances[0] = CONTAINS_END;
        instances[1] = CONTAINS_BEGINNING;
    }
    private DiscreteTieBreaker ( int codeArg ) {
        super( codeArg, helper3 );
    }

    public static Enumeration elements() {
        return helper3.elements();
    }

    public static DiscreteTieBreaker fromCode(int code) {
        return (DiscreteTieBreaker)helper3.fromCode(code);
    }

    public static DiscreteTieBreaker fromString(String trialName) {
        return (DiscreteTieBreaker)helper3.fromString(trialName);
    }
}
