package com.telsalio.timeiq.persistence;

import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.dates.TiqFrequency;

/**
 * The criteria that a wild-card search screens objects by: their class, type and frequency, and
 * whether aliases and true names are listed. A new instance lets every object through.
 */
public class ScreeningCriteria implements Cloneable {

  private boolean allowAliases = true;
  private boolean allowTrueNames = true;

  /** True if objects of this class pass. */
  public boolean getClass(TiqClass tiqClass) {
    return true;
  }

  /** True if objects of this type pass. */
  public boolean getType(TiqType tiqType) {
    return true;
  }

  /** True if objects of this frequency pass. */
  public boolean getFrequency(TiqFrequency frequency) {
    return true;
  }

  /** True if aliases are listed. */
  public boolean getAllowAliases() {
    return allowAliases;
  }

  /** True if true names are listed. */
  public boolean getAllowTrueNames() {
    return allowTrueNames;
  }

  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e.toString());
    }
  }
}
