/*
 * An ObjectSelector that lists the objects to access as explicit strings. It is built from an
 * array, from a Namelist's observation values, or empty with a given capacity or a default of 10.
 */
package com.telsalio.timeiq.persistence;

import com.telsalio.timeiq.Namelist;
import com.telsalio.timeiq.data.StringList;

import java.io.Serializable;
import java.util.List;

/**
 * An ObjectSelector which explicitly specifies the list of objects
 * to access.
 */

public final class ListSelector extends StringList
				implements ObjectSelector, List, Serializable {
    static final long serialVersionUID = 2;

    public ListSelector(String[] objectNames) {
	super(objectNames);
    }

    public ListSelector(Namelist source) {
	// Takes the namelist's values as a String array and hands them to the array constructor.
	this(source.getObservations().getValues().getStringArray());
    }

    public ListSelector(int initialCapacity) {
	super(initialCapacity);
    }

    public ListSelector() {
	this(10);
    }
    
}
