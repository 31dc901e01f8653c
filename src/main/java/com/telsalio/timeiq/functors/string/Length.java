package com.telsalio.timeiq.functors.string;

import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractUnaryElementStringFunctor;

import java.util.Properties;

/**
 * Calculate the length from a String
 * 
 */
public class Length extends AbstractUnaryElementStringFunctor {

final static long serialVersionUID = 2;

/**
 * Constructor takes no arguments.
 */
public Length() {
    super();
}

/**
 * Create a functor with the given options.
 */
public Length(Properties props) {
    super();
    setOptions(props);
}

/**
 * Create a functor with one input int TiqView.
 */
public Length(TiqView child) {
    super(child);
}

/**
 * Create a functor with one input int TiqView.
 */
public Length(TiqView child, Properties prop) {
    super(child);
    setOptions(prop);
}

/**
 * Copy this functor to be used in another TiqView.
 */
public Length copy(TiqView containingTiqView) {
    return new Length(containingTiqView);
}

//-------------------------------------------------------------------------
// Calculation methods.
//-------------------------------------------------------------------------

protected int calculateInt(String input) {
    // Counts UTF-16 char units, so a character outside the Basic Multilingual Plane counts as 2.
    // An empty string gives 0.
    return input.length();
}

//-------------------------------------------------------------------------
// Protected methods
//-------------------------------------------------------------------------

/**
 * Get the <code>TiqType</code> of the resulting time series, given
 * an input <code>TiqType</code>.
 */
protected TiqType getResultTiqType(TiqType in) {
    // The result is an integer whatever the input type.
    return TiqType.INTEGER;
}

/**
 * Get the <code>TiqClass</code> of the resulting time series, given
 * an input <code>TiqClass</code>.
 */
protected TiqClass getResultTiqClass(TiqClass in) {
    // The shape is preserved: a series maps to a series and a scalar to a scalar. Any other class
    // is undefined.
    if (in == TiqClass.REGULAR_SERIES) {
        return TiqClass.REGULAR_SERIES;
    }

    else {
        if (in == TiqClass.SCALAR) {
            return TiqClass.SCALAR;
        }

        else {
            return TiqClass.UNDEFINED;
        }
    }
}

}
