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
 * Calculate the position of the first character of the first occurrence
 * from a String.
 * 
 */
public class Location extends AbstractUnaryElementStringFunctor {

final static long serialVersionUID = 2;

/**
 * The search text must be non-null before evaluation. The start index is never negative once set
 * through setStart.
 */
private String searchString;
private int          start = 0;

/**
 * Constructor takes no arguments.
 */
public Location() {
    super();
}

/**
 * Create a functor with the given options.
 */
public Location(Properties props) {
    super();
    setOptions(props);
}

/**
 * Create a functor with one input int TiqView.
 */
public Location(TiqView child, String search, int start) {
    super(child);
    // Both setters validate, so invalid arguments throw before the functor is used.
    setSearchString(search);
    setStart(start);
}

/**
 * Create a functor with one input int TiqView.
 */
public Location(
                TiqView child, String search, int start,
                Properties prop) {
    super(child);
    setSearchString(search);
    setStart(start);
    setOptions(prop);
}

/**
 * Copy this functor to be used in another TiqView.
 */
public Location copy(TiqView containingTiqView) {
    return
        new Location(containingTiqView, searchString, start);
}

/**
 * set position where search starts
 *
 * @param start the start position
 */
public void setStart(int start) {
    // A start beyond the input length is accepted here and simply finds nothing for a non-empty
    // search string.
    if (start < 0) {
        IllegalArgumentUchkException exception;
        Object[] args = new Object[2];
        args[0] = "start";
        args[1] = new Integer(start).toString();
        exception = new IllegalArgumentUchkException(this, "InvalidValue",
                                                     args);
        throw exception;
    }

    this.start = start;
    resetChecked();
}

/**
 * @return int the start position
 */
public int getStart() {
    return start;
}

/**
 * set the search string 
 * 
 * @param searchString string to search for
 */
public void setSearchString(String searchString) {
    // An empty search string is accepted. It matches at the start position, capped at the input
    // length.
    if (searchString == null) {
        IllegalArgumentUchkException exception;
        Object[] args = new Object[2];
        args[0] = "SearchString";
        args[1] = "null";
        exception = new IllegalArgumentUchkException(this, "InvalidValue",
                                                     args);
        throw exception;
    }

    this.searchString = searchString;
    resetChecked();
}

/**
 * @return String the search string
 */
public String getSearchString() {
    return searchString;
}

//-------------------------------------------------------------------------
// Calculation methods.
//-------------------------------------------------------------------------

protected int calculateInt(String input) {
    // Returns a zero-based index, or -1 when there is no match. Example: "banana" searched for
    // "an" from 2 gives 3.
    return input.indexOf(searchString, start);
}

//-------------------------------------------------------------------------
// Protected methods
//-------------------------------------------------------------------------

/**
 * Get the <code>TiqType</code> of the resulting time series, given
 * an input <code>TiqType</code>.
 */
protected TiqType getResultTiqType(TiqType in) {
    return TiqType.INTEGER;
}

/**
 * Get the <code>TiqClass</code> of the resulting time series, given
 * an input <code>TiqClass</code>.
 */
protected TiqClass getResultTiqClass(TiqClass in) {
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
 * Run the inherited consistency checks and check the search string
 * and the start position.
 */
protected void checkInfoConsistent(TimeScaling tsc)
                                                   throws FunctorConsistencyChkException {

    super.checkInfoConsistent(tsc);

    // A null search string would make indexOf throw, so it is rejected before evaluation.
    if (searchString == null) {
        FunctorConsistencyChkException exception;
        Object[] exceptionArgs = new Object[2];
        exceptionArgs[0] = "SearchString";
        exceptionArgs[1] = "null";

        exception = new FunctorConsistencyChkException(this, "InvalidValue",
                                                       exceptionArgs);
        throw exception;
    }

    // The setter's range check is repeated before evaluation.
    if (start < 0) {
        FunctorConsistencyChkException exception;
        Object[] exceptionArgs = new Object[2];
        exceptionArgs[0] = "Start";
        exceptionArgs[1] = new Integer(start).toString();

        exception = new FunctorConsistencyChkException(this, "InvalidValue",
                                                       exceptionArgs);
        throw exception;
    }
}

}
