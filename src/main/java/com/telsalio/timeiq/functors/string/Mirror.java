package com.telsalio.timeiq.functors.string;

import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractUnaryElementStringFunctor;

import java.util.Properties;

/**
 * Mirror a String
 * 
 */
public class Mirror extends AbstractUnaryElementStringFunctor {

final static long serialVersionUID = 2;

/**
 * Constructor takes no arguments.
 */
public Mirror() {
    super();
}

/**
 * Create a functor with the given options.
 */
public Mirror(Properties props) {
    super();
    setOptions(props);
}

/**
 * Create a functor with one input int TiqView.
 */
public Mirror(TiqView child) {
    super(child);
}

/**
 * Create a functor with one input int TiqView.
 */
public Mirror(TiqView child, Properties prop) {
    super(child);
    setOptions(prop);
}

/**
 * Copy this functor to be used in another TiqView.
 */
public Mirror copy(TiqView contTiqView) {
    return new Mirror(contTiqView);
}

//-------------------------------------------------------------------------
// Calculation methods.
//-------------------------------------------------------------------------

protected String calculateString(String input) {
    int len = (input.length());
    // The buffer is sized to the input, so appending never has to grow it.
    StringBuffer buf = new StringBuffer(len);

    // Walks the char units from last to first. "abc" gives "cba", and an empty input gives an
    // empty string.
    for (int i = len - 1; i >= 0; i--) {

        {
            buf.append(input.charAt(i));
        }
        if (Upper.dumy) break;
    }
    return buf.toString();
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
