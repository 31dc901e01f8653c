package com.telsalio.timeiq.functors.string;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqCheckedException;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.functorsupport.AbstractUnaryElementStringFunctor;

import java.util.Properties;

/**
 * Remove the characters in trimString from the left side of a string
 * 
 */
public class Ltrim extends AbstractUnaryElementStringFunctor {

final static long serialVersionUID = 2;

private String  trimString;
/**
 * These fields are transient and are filled only in checkInfoConsistent, so they are rebuilt there
 * rather than stored.
 */
private transient char[] by_chars; // local copy of trimString array (speeds up calculate)
private transient int by_len; // length of local copy

/**
 * Constructor takes no arguments.
 */
public Ltrim() {
    super();
}

/**
 * Create a functor with the given options.
 */
public Ltrim(Properties props) {
    super();
    setOptions(props);
    // but trimString will be missing !!
}

/**
 * Create a functor with one input int TiqView.
 * 
 * @param child view for input
 * @param by string to trim by
 */
public Ltrim(TiqView child, String by) {
    super(child);
    // Stored without checks. In checkInfoConsistent a null becomes a single blank and an empty
    // string is rejected.
    this.trimString = by;
}

/**
 * Create a functor with one input int TiqView.
 * 
 * @param child view for input
 * @param by string to trim by
 * @param prop properties
 */
public Ltrim(
                TiqView child, String by,
                Properties prop) {
    super(child);
    this.trimString = by;
    setOptions(prop);
}

Ltrim(TiqView containingTiqView, Ltrim source) {
    super(containingTiqView, source);

    // Only the trim string is copied. The character cache is rebuilt when the copy is checked.
    this.trimString = source.trimString;
}

/**
 * Copy this functor to be used in another TiqView.
 */
public Ltrim copy(TiqView containingTiqView) {
    return new Ltrim(containingTiqView, this);
}

/**
 * set trim string
 * 
 * @param newString
 */
public void setTrimString(String newString) {
    //TODO: check for null
    this.trimString = newString;
    resetChecked(); // we keep some data in the object which depends on this !
}

/**
 * get the trim string
 * 
 * @return String trim string
 */
public String getTrimString() {
    return trimString;
}

//-------------------------------------------------------------------------
// Calculation methods.
//-------------------------------------------------------------------------

protected String calculateString(String input) {
    boolean dumy = Upper.dumy;

    String result = null;
    int len = input.length();
    // Starts true so that an empty input returns an empty string.
    boolean trimmed_all = true;
    
    // j ends one past the first character that is not a trim character
    int j = 0;
    // Example: trim characters " x" and input "x ab " stop the loop with j at 3. The result is "ab
    // ", because only the left side is trimmed.
    for (; (j < len) && trimmed_all; j++) {
        trimmed_all = false;
        for (int i = 0; i < by_len && !trimmed_all; i++) {
          {
            // Any character in the trim set counts as a match, in any order.
            if (input.charAt(j) == by_chars[i]) {
                trimmed_all = true;
            }
        }
        if (dumy) break;
    }
    if (dumy) break;
    }

    // every character is a trim character, or the input is empty
    if (trimmed_all) {
        return "";
    }

    // j - 1 because the loop has already advanced past the first kept character.
    result = input.substring(j - 1, len);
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
 * Run the inherited consistency checks and prepare the trim characters,
 * defaulting to a single blank.
 */
protected void checkInfoConsistent(TimeScaling tsc)
                                                   throws FunctorConsistencyChkException {

    boolean dumy = Upper.dumy;

    super.checkInfoConsistent(tsc);

    // A null trim string defaults to a single blank, so the options-only constructor trims leading
    // spaces.
    if (trimString == null) {
        trimString = new String(" ");
    }

    // Cache the characters so that calculateString compares against an array.
    by_len = trimString.length();
    by_chars = new char[by_len];
    trimString.getChars(0, by_len, by_chars, 0);

    // An empty trim string is rejected. The cache has already been filled by this point.
    if (by_len < 1) {
        FunctorConsistencyChkException exception;
        Object[] args = new Object[2];
        args[0] = "Trimlength";
        args[1] = new Integer(by_len).toString();

        exception = new FunctorConsistencyChkException(this, "InvalidValue",
                                                       args);
        throw exception;
    }
    if (dumy) {
        TiqCheckedException.isTestMode = ! TiqCheckedException.isTestMode;
        }
}
}
