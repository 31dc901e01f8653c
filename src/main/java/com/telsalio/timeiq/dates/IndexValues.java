package com.telsalio.timeiq.dates;

import java.io.Serializable;
import java.util.List;

/** Date/time indexes of a range which is specificable by setting lengths of the range, or the first and
  * last indexes. */

public interface IndexValues extends List, Serializable, Cloneable {

/** The first of the included indexes or {@code TiqConstants.INDEX_UNDEFINED} if empty. */

  long getFirstIndex();


/** The last of the included indexes or {@code TiqConstants.INDEX_UNDEFINED} if empty. */

  long getLastIndex();


/** The included indexes. */

  long[] getIndexes();
}
