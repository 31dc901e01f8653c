package com.telsalio.timeiq.functors.string;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractUnaryElementStringFunctor;

import java.util.Properties;

/**
 * Calculate the left part from a String
 * 
 */
public class Left extends AbstractUnaryElementStringFunctor {

final static long serialVersionUID = 2;

/**
 * The number of leading characters to keep. It is never negative once set through setCount.
 */
private int          count = 0;

/**
 * Constructor takes no arguments.
 */
public Left() {
    super();
}

/**
 * Create a functor with the given options.
 */
public Left(Properties props) {
    super();
    setOptions(props);
}

/**
 * Create a functor with one input int TiqView.
 */
public Left(TiqView child, int count) {
    super(child);
    // The count is validated before any options are applied.
    setCount(count);
}

/**
 * Create a functor with one input int TiqView.
 * 
 * @param prop properties
 */
public Left(TiqView child, int count, Properties prop) {
    super(child);
    setCount(count);
    setOptions(prop);
}

Left(TiqView containingTiqView, Left source) {
    super(containingTiqView, source);

    this.count = source.count;
}

/**
 * Copy this functor to be used in another TiqView.
 */
public Left copy(TiqView containingTiqView) {
    return new Left(containingTiqView, this);
}

/**
 * Set the count for characters which are returned from left side
 * 
 * @param count int characters to return from left side
 */
public void setCount(int count) {
    // Zero is allowed and yields an empty string.
    if (count < 0) {
        IllegalArgumentUchkException exception;
        Object[] args = new Object[2];
        args[0] = "count";
        args[1] = new Integer(count).toString();
        exception = new IllegalArgumentUchkException(this, "InvalidValue",
                                                     args);
        throw exception;
    }

    this.count = count;
    resetChecked();
}

/**
 * @return int number of characters to return
 */
public int getCount() {
    return count;
}

//-------------------------------------------------------------------------
// Calculation methods.
//-------------------------------------------------------------------------

protected String calculateString(String input) {
    String result;

    // An input no longer than count is returned unchanged, so substring never runs past the end.
    // Example: count 3 turns "abcdef" into "abc" and leaves "ab" as it is. The count is in UTF-16
    // char units.
    if (input.length() > this.count) {
        result = input.substring(0, this.count);
    }

    else {
        result = input;
    }
    return result;
}

//-------------------------------------------------------------------------
// Protected methods
//-------------------------------------------------------------------------

/**
 * Get the <code>TiqType</code> of the resulting time series, given
 * an input <code>TiqType</code>.
 */
protected TiqType getResultTiqType(TiqType in) {
    return TiqType.STRING;
}

/**
 * Get the <code>TiqClass</code> of the resulting time series, given
 * an input <code>TiqClass</code>.
 */
protected TiqClass getResultTiqClass(TiqClass in) {
    // An element-wise operation keeps the input shape. A series stays a series and a scalar stays
    // a scalar.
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

/*
 * checkInfoConsistent(): 
 * Run the inherited consistency checks and check the count.
 */
protected void checkInfoConsistent(TimeScaling tsc)
                                                   throws FunctorConsistencyChkException {

    super.checkInfoConsistent(tsc);

    // The setter's check is repeated before evaluation.
    if (count < 0) {
        FunctorConsistencyChkException exception;
        Object[] exceptionArgs = new Object[2];
        exceptionArgs[0] = "count";
        exceptionArgs[1] = new Integer(count).toString();

        exception = new FunctorConsistencyChkException(this, "InvalidValue",
                                                       exceptionArgs);
        throw exception;
    }
}

}
