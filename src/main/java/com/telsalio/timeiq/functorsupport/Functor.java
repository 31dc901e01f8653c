package com.telsalio.timeiq.functorsupport;

import com.telsalio.timeiq.TiqView;

import java.util.Properties;

/**
 * This interface is the overall interface common to all functor 
 * implementation objects.
 * It is implemented particularly by the functor ancestors and as such used to resolve the common
 * data type of functor implementation objects.
 */
public interface Functor extends TiqView {    
  
    /**
     * Set functor options (if any). Options correspond to declaration
     * options in choice equations. The options are supplied
     * as a Properties lookup table.
     *
     * @param options Properties table with options to be supplied.
     * @see Properties
     */
    public abstract void setOptions(Properties options);

    /**
     * Return the functor's option list (if any).
     */
    public abstract Properties getOptions();

    /**
     * Clones the functor.
     */
    public abstract Object clone();

}
