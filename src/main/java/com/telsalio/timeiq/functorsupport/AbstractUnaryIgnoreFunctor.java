package com.telsalio.timeiq.functorsupport;

import com.telsalio.timeiq.TiqView;

import java.util.Properties;

/**
 * Base class for series functors with an "ignore" option for missing values.
 */

public abstract class AbstractUnaryIgnoreFunctor extends AbstractUnarySeriesFunctor {
  static final long serialVersionUID = 2L;

  /**
   * Constructor.
   */

  public AbstractUnaryIgnoreFunctor() {
    super();
  }

  /**
   * Constructor.
   */

  public AbstractUnaryIgnoreFunctor(TiqView xTiqView) {
    super(xTiqView);
  }

  /**
   * Copy constructor.
   */

  protected AbstractUnaryIgnoreFunctor(TiqView xTiqView, AbstractUnaryIgnoreFunctor original) {
    super(xTiqView, original);
    // Copied explicitly so the copy keeps the same ignore setting.
    ignoreMissing = original.ignoreMissing;
  }

  /**
   * Sets the function options, including "ignore".
   */

  public void setOptions(Properties options) {
    super.setOptions(options);
    // The current value is the default, so an absent "ignore" option leaves it unchanged.
    ignoreMissing = FunctorHelper.getBooleanOption(this, options, "ignore", ignoreMissing);
  }

  /**
   * Returns the function options, including "ignore".
   */

  public Properties getOptions() {
    Properties pr = super.getOptions();
    // Stored as "true" or "false" so that setOptions can read it back.
    pr.put("ignore", ignoreMissing ? "true" : "false");

    return pr;
  }

  /**
   * Sets whether the missing values should be ignored or not.
   */

  public void setIgnore(boolean ignoreMissingValues) {
    // A recheck happens only when the setting actually changes.
    if (ignoreMissingValues != this.ignoreMissing) {
      this.ignoreMissing = ignoreMissingValues;
      resetChecked();
    }
  }

  /**
   * Returns whether missing values are ignored.
   */

  public boolean getIgnore() {
    return ignoreMissing;
  }
}
