/*
 * Defines three fixed grouping values, maxOverlap, containsEnd and containsBeginning, and looks
 * them up by code, by name or as an enumeration through one shared helper.
 */
package com.telsalio.timeiq;

import java.util.Enumeration;

public final class DiscreteGrouping extends AbstractEnumeratedType {
    public static final int MAX_OVERLAP_CODE = 0;
    public static final int CONTAINS_END_CODE = 1;
    public static final int CONTAINS_BEGINNING_CODE = 2;
    private static final String codeNames[] = {
        "maxOverlap",
        "containsEnd",
        "containsBeginning",};
    private static final DiscreteGrouping instances[] =
        new DiscreteGrouping[ DiscreteGrouping.codeNames.length ];
    /**
     * Must be initialized before the constants below, because each constructor asks this helper
     * for maxCode; the helper keeps this array itself, so the entries the static block fills in
     * later are what fromCode returns.
     */
    private static EnumeratedTypeHelper helper2 = new EnumeratedTypeHelper( DiscreteGrouping.instances, codeNames );
    public static final DiscreteGrouping MAX_OVERLAP =
        new DiscreteGrouping (0 );
    public static final DiscreteGrouping CONTAINS_END =
        new DiscreteGrouping ( 1 );
    public static final DiscreteGrouping CONTAINS_BEGINNING =
        new DiscreteGrouping (2 );
    static {
        // Slots must match codes, so instances[1] is CONTAINS_END and fromCode(1) finds it.
        instances[0] = MAX_OVERLAP;
        instances[1] = CONTAINS_END;
        instances[2] = CONTAINS_BEGINNING;
    }
    private DiscreteGrouping ( int codeArg ) {
        super(codeArg, helper2);
    }

    public static Enumeration elements() {
        return helper2.elements();
    }

    public static DiscreteGrouping fromCode(int code) {
        return (DiscreteGrouping)helper2.fromCode(code);
    }

    public static DiscreteGrouping fromString(String trialName) {
        return (DiscreteGrouping)helper2.fromString(trialName);
    }
}
