package com.telsalio.timeiq.persistence.fame;

import com.telsalio.timeiq.AbstractEnumeratedType;
import com.telsalio.timeiq.EnumeratedTypeHelper;

import java.util.Enumeration;

/**
 * Enumerated range restriction methods: evaluation and result.
 */
public final class RangeRestrictionMethod extends AbstractEnumeratedType
{

    /** Code of the evaluation method. */
    public static final int EVALUATION_METH = 0;

    /** Code of the result method. */
    public static final int RESULT_METH = 1;

    /**
     * Names are indexed by code, so their order must match EVALUATION_METH and RESULT_METH.
     */
    private static final String[] names = { "evaluation", "result" };

    private static final RangeRestrictionMethod[] instances = new RangeRestrictionMethod[names.length];

    /**
     * Created while the instances array still holds only nulls; the static block below fills its
     * slots after both constants are constructed.
     */
    private static EnumeratedTypeHelper enumHelper = new EnumeratedTypeHelper(instances, names);

    /** Range restriction by evaluation. */
    public final static RangeRestrictionMethod EVALUATION = new RangeRestrictionMethod(EVALUATION_METH);

    /** Range restriction by result. */
    public final static RangeRestrictionMethod RESULT = new RangeRestrictionMethod(RESULT_METH);

    /**
     * Static initializers run in textual order, so this block runs after EVALUATION and RESULT
     * exist and stores non-null values.
     */
    static
    {
        instances[EVALUATION_METH] = EVALUATION;
        instances[RESULT_METH] = RESULT;
    }

    /**
     * Private, so the two constants are the only instances and can be compared by identity.
     */
    private RangeRestrictionMethod(int code)
    {
        super(code, enumHelper);
    }

    /**
     * Returns an Enumeration of RangeRestrictionMethod instances.
     */
    public static Enumeration elements()
    {
        return enumHelper.elements();
    }

    /**
     * Returns the RangeRestrictionMethod instance matching the specified code.
     */
    public static RangeRestrictionMethod fromCode(int code) {
        return (RangeRestrictionMethod)enumHelper.fromCode(code);
    }

    /**
     * Returns the RangeRestrictionMethod instance matching the specified name.
     */
    public static RangeRestrictionMethod fromString(String name) {
        return (RangeRestrictionMethod)enumHelper.fromString(name);
    }
}
