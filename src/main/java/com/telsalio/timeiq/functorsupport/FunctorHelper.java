package com.telsalio.timeiq.functorsupport;

import com.telsalio.timeiq.IllegalArgumentUchkException;

import java.util.Properties;

/** 
 * A class supplying some static helper functions for functors.
 */

public final class FunctorHelper {

    /**
     * Method to get a boolean option out of the option property list.
     * 
     * @param source  Object for error messages
     * @param options Properties object to query
     * @param tag     Tag with name of the option to query
     * @param def     Default when nonspecified
     */
    public static boolean getBooleanOption(Object source,
                                           Properties options, 
                                           String tag, boolean def) {
        boolean retVal;
        
        // An absent option yields the supplied default.
        String optionValue = options.getProperty(tag);
        if(optionValue == null) {
            retVal =  def;
        }
        else if(optionValue.equalsIgnoreCase("true") || 
                optionValue.equalsIgnoreCase("on")   ||
                optionValue.equalsIgnoreCase("yes")) {
            retVal = true;
        }
        else if(optionValue.equalsIgnoreCase("false") || 
                optionValue.equalsIgnoreCase("off")   ||
                optionValue.equalsIgnoreCase("no")) {
            retVal = false;
        }
        else {
            // Any other value is rejected with the value and the option name.
            Object[] args = { optionValue, tag };
            throw new IllegalArgumentUchkException(source, "BadOptionValue", args);
        }
        return(retVal);
    }


    /**
     * Method to get data for functors with option 'valueForMissing',
     * specifies the return value when all values of the input are missing (NAs).
     * <p>
     * The following convention is applied. Return values are either
     * 0, 1 or -1 symbolizing 'Missing'.
     * 
     * @param source   Owning object for error message and information purpose
     * @param optValue String containing this option's value
     */
    public static int getValueForMissingOption(Object source, String optValue) {
        // "0" and "1" must match exactly, while "missing" may use any case. A null optValue throws
        // NullPointerException.
        if(optValue.equals("0")) {
            return(0);
        }
        if(optValue.equals("1")) {
            return(1);
        }
        if(optValue.equalsIgnoreCase("missing")) {
            return(-1);
        }
        // Any other value is rejected, naming the valueForMissing option.
        Object[] args = { optValue, "valueForMissing" };
        throw new IllegalArgumentUchkException(source, "BadOptionValue", args);
    }

}
