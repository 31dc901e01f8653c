/*
 * Defines the three fixed missing-value treatments, FIRST, LAST and OMIT, as the only instances,
 * each tied to an integer code and a name, with lookups by code or by name passed to one shared
 * helper built from the instance and name arrays.
 */
package com.telsalio.timeiq.functors.util;

import com.telsalio.timeiq.AbstractEnumeratedType;
import com.telsalio.timeiq.EnumeratedTypeHelper;

import java.util.Enumeration;

/**
 * Treatment of missing values.
 */
public class MissingTreatment extends AbstractEnumeratedType {
    public static final int FIRST_TYPE = 0;
    public static final int LAST_TYPE = 1;
    public static final int OMIT_TYPE = 2;

    /**
     * Names are listed in code order, so NAMES[code] names the instance with that code; for
     * example, code 2 gives OMIT.
     */
    private static final String[] NAMES = {"FIRST", "LAST", 
                                           "OMIT"};

    private static final MissingTreatment[] INSTANCES =
        new MissingTreatment[NAMES.length];

    private static EnumeratedTypeHelper HELPER =
        new EnumeratedTypeHelper(INSTANCES, NAMES);

    public static final String MissingTreatmentKey = "missingTreatment";

    /** First Observed value or ~NA*/
    public static final
        MissingTreatment FIRST = new MissingTreatment(FIRST_TYPE);
    /** Last Observed value */
    public static final MissingTreatment LAST = new MissingTreatment(LAST_TYPE);
    /** Ignore missing values*/
    public static final MissingTreatment OMIT = new MissingTreatment(OMIT_TYPE);

    static {
        // Static initializers run in text order, so the three constants exist here; each is stored
        // at the slot equal to its code.
        INSTANCES[FIRST_TYPE] = FIRST;
        INSTANCES[LAST_TYPE] = LAST;
        INSTANCES[OMIT_TYPE] = OMIT;
    }

    private MissingTreatment(int code) {
        super(code, HELPER);
    }

    public static Enumeration elements() {
        return HELPER.elements();
    }

    public static MissingTreatment fromCode(int code) {
        return(MissingTreatment) HELPER.fromCode(code);
    }

    public static MissingTreatment fromString(String string) {
        return(MissingTreatment) HELPER.fromString(string);
    }

}
