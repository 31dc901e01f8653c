package com.telsalio.timeiq.functorsupport;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.WhichEnd;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Base class for functors which only depend on a single Tiq object.  
 *<p>
 * Subclasses supply the result class and type through
 * getResultTiqClass() and getResultTiqType(); most other information
 * is taken from the input view.
 *</p>
 */

public abstract class AbstractUnaryFunctor extends AbstractFunctor {
  static final long serialVersionUID = 2L;

  /**
   * The input TiqView.
   */
  protected TiqView xTiqView;

  /**
   * These are derived by checkInfoConsistent and are transient, so they are null after
   * deserialization until the next check.
   */
  protected transient TiqClass resultClass;
  protected transient TiqType resultType;

  protected transient RegularCalendar xCalendar;

  // Last seen version number of the input view
  private transient int viewVersion;

  // Re-registers with the input view after deserialization
  private void readObject(ObjectInputStream s)
  throws IOException, ClassNotFoundException {
    // Fields must be restored before re-registering with the view.
    s.defaultReadObject();
    attachView(xTiqView);
  }

  /**
   * Registers with the view if needed and records its version number.
   */

  private void attachView(TiqView xTiqView) {
    if (xTiqView != null) {
      // Registers only while this functor has listeners; otherwise firstListener() does it later.
      // The version is recorded so getVersionNumber() does not reset right after attaching.
      if (hasListeners())
        xTiqView.addTiqViewChangeListener(this);
      viewVersion = xTiqView.getVersionNumber();
    }
  }

  /**
   * Constructor.  
   */

  public AbstractUnaryFunctor() {
    super();
  }

  /**
   * Constructor.
   */

  public AbstractUnaryFunctor(TiqView xTiqView) {
    super();
    this.xTiqView = xTiqView;
    attachView(xTiqView);
  }

  /**
   * Copy constructor.  
   */

  protected AbstractUnaryFunctor(
    TiqView xTiqView, AbstractUnaryFunctor original
  ) {
    // Only the view is taken; subclass fields are copied by their own copy constructors, as
    // AbstractUnaryIgnoreFunctor does.
    this(xTiqView);
  }

  /**
   * Sets the TiqView for this functor to operate on.  
   */

  public void setXTiqView(TiqView xTiqView) {
    // Unregister from the old view first so its changes no longer reach this functor.
    if (this.xTiqView != null) {
      if (hasListeners())
        this.xTiqView.removeTiqViewChangeListener(this);
    }
    this.xTiqView = xTiqView;
    if (xTiqView != null) {
      if (hasListeners())
        xTiqView.addTiqViewChangeListener(this);
      viewVersion = xTiqView.getVersionNumber();
    }
    // The derived class, type and calendar must be recomputed for the new view.
    resetChecked();
  }

  /**
   * Returns the TiqView for this functor.  
   */

  public TiqView getXTiqView() {
    return xTiqView;
  }

  /**
   * Registration on the view follows this functor's own listeners: added with the first and
   * removed with the last.
   */
  protected void firstListener() {
    if (xTiqView != null)
      xTiqView.addTiqViewChangeListener(this);
  }

  protected void noMoreListeners() {
    if (xTiqView != null)
      xTiqView.removeTiqViewChangeListener(this);
  }

  protected RegularCalendar getCalendarImpl(TimeScaling scaling) {
    // Set by checkInfoConsistent, and null until the first check.
    return xCalendar;
  }

  /**
   * Returns the value calendar of the input view, cached after the first call.
   */

  protected RegularCalendar getValueCalendarImpl(TimeScaling scaling)
  throws FunctorConsistencyChkException {
    if (valueCalendar != null)
      return valueCalendar;
    valueCalendar = xTiqView.getValueCalendar();
    return valueCalendar;
  }

  protected TiqClass getTiqClassImpl(TimeScaling scaling) {
    return resultClass;
  }

  protected TiqType getTiqTypeImpl(TimeScaling scaling) {
    return resultType;
  }

  protected RegularCalendar getBasisImpl(TimeScaling scaling)
  throws FunctorConsistencyChkException {
    return xTiqView.getBasis(scaling);
  }

  protected TiqObserved getObservedImpl(TimeScaling scaling)
  throws FunctorConsistencyChkException {
    return xTiqView.getObserved(scaling);
  }

  protected boolean isNicImpl(long index, TimeScaling scaling)
  throws FunctorConsistencyChkException {
    return xTiqView.isNic(index, scaling);
  }

  protected void checkInfoConsistent(TimeScaling times)
  throws FunctorConsistencyChkException {
    // Checked first, because every later step reads the input view.
    if (xTiqView == null) {
      throw new FunctorConsistencyChkException(
        this, "MissingArgument", (String[]) null
      );
    }
    xCalendar = xTiqView.getCalendar(times);
    resultClass = getResultTiqClass(xTiqView.getTiqClass(times));
    // UNDEFINED from a subclass means the input class or type is not supported.
    if (resultClass == TiqClass.UNDEFINED) {
      throw new FunctorConsistencyChkException(
        this, "UnsupportedClass", (String[]) null
      );
    }
    resultType = getResultTiqType(xTiqView.getTiqType(times));
    if (resultType == TiqType.UNDEFINED) {
      throw new FunctorConsistencyChkException(
        this, "UnsupportedType", (String[]) null
      );
    }
  }

  /**
   * Returns the version number for this functor, resetting the
   * checked state when the input view has changed.
   */

  public final int getVersionNumber() {
    if (xTiqView != null) {
      int viewVersionNumber = xTiqView.getVersionNumber();
      if (viewVersionNumber != viewVersion) {
        // The input view has changed; recheck
        viewVersion = viewVersionNumber;
        resetChecked();
      }
    }
    return getVersion();
  }

  protected abstract TiqClass getResultTiqClass(TiqClass xClass);

  protected abstract TiqType getResultTiqType(TiqType xType);

  /**
   * Returns whether the input view has more values at the given end.
   *
   * @see TiqView#hasMoreValues
   */
  
  public boolean hasMoreValues(WhichEnd side)
  throws FunctorConsistencyChkException {
    checkChecked(null);
    return xTiqView.hasMoreValues(side);
  }
}
