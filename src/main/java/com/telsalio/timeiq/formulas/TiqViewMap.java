package com.telsalio.timeiq.formulas;

import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;

/**
 * Simple interface for retrieving TiqViews given arbitrary names.
 */

public interface TiqViewMap {

    /**
     * Return the TiqView that corresponds to the given name, or throw an exception if the name is unknown.
     * @param logicalName    The logical name
     * @return The corresponding TiqView
    */
    public TiqView getTiqView(String logicalName)
        throws ObjectAccessChkException, ConnectionFailedChkException;

}
