package com.telsalio.timeiq.functors.string;

import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractUnaryElementStringFunctor;

import java.util.Properties;

/**
 * Calculate the lower-case of a String, where case is defined by
 * java.lang.String.toLowerCase()
 * 
 */
public class Lower extends AbstractUnaryElementStringFunctor {

final static long serialVersionUID = 2;

/**
 * Constructor takes no arguments.
 */
public Lower() {
    super();
}

/**
 * Create a functor with the given options.
 */
public Lower(Properties props) {
    super();
    setOptions(props);
}

/**
 * Create a functor with one input int TiqView.
 */
public Lower(TiqView child) {
    super(child);
}

/**
 * Create a functor with one input int TiqView.
 */
public Lower(TiqView child, Properties prop) {
    super(child);
    setOptions(prop);
}

/**
 * Copy this functor to be used in another TiqView.
 */
public Lower copy(TiqView containingTiqView) {
    return new Lower(containingTiqView);
}

//-------------------------------------------------------------------------
// Calculation methods.
//-------------------------------------------------------------------------

protected String calculateString(String input) {
    // Uses the default locale, so results can differ between locales. For some characters the
    // length of the string can change.
    return input.toLowerCase();
}

//-------------------------------------------------------------------------
// Protected methods
//-------------------------------------------------------------------------

/**
 * Get the <code>TiqType</code> of the resulting time series, given
 * an input <code>TiqType</code>.
 */
protected TiqType getResultTiqType(TiqType in) {
    // The result is always a string whatever the input type.
    return TiqType.STRING;
}

/**
 * Get the <code>TiqClass</code> of the resulting time series, given
 * an input <code>TiqClass</code>.
 */
protected TiqClass getResultTiqClass(TiqClass in) {
    // The shape is preserved: a series maps to a series and a scalar to a scalar.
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
