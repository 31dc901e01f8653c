/*
 * Lets the object cache load single objects through a DataResource. It casts the id to String and
 * turns the attribute flag into ALL_ATTRIBUTES or null.
 */
package com.telsalio.timeiq.enterprise.cache;

import com.telsalio.timeiq.TiqConstants;
import com.telsalio.timeiq.TiqObject;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.DataResource;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;

public class DataResourceGetter extends SingleObjectGetter implements Getter {
  
  private DataResource dataResource;

  public DataResourceGetter(final DataResource dataResource) {
    this.dataResource = dataResource;
  }

  // Implementation of abstract method:

  public TiqObject getTiqObjectCopy(
          final Object id,
          final long startIndex,
          final long endIndex,
          final boolean loadAllAttributes)
          throws ConnectionFailedChkException,
          ObjectAccessChkException {

    // The id must be a String or the cast throws ClassCastException; false for loadAllAttributes
    // passes null instead of ALL_ATTRIBUTES.
    return dataResource.getTiqObjectCopy(
            (String) id,
            startIndex,
            endIndex,
            loadAllAttributes ? TiqConstants.ALL_ATTRIBUTES : null);

  }

}
