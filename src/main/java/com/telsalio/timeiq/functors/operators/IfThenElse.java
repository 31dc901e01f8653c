/*
 * Computes a conditional choice over time-indexed data. At each period where a boolean condition
 * view is true, the value comes from the x view; otherwise it comes from the y view. A condition
 * that is missing at a period yields a missing result there. checkInfoConsistent has to run before
 * any values are read. It conforms the three calendars into resultCalendar, picks the TimeScaling
 * the inputs are read with, and fills the transient class, type, basis and observed fields. The
 * get...Impl methods return those fields, and the calculation methods read them.
 * getObservationsImpl resolves the index range, fetches observations or scalar values from each
 * view, and hands them to one of three calculateSeries overloads chosen by which operands are
 * series. Cached per-view version numbers let getVersionNumber clear the checked state when any
 * input changes.
 */
package com.telsalio.timeiq.functors.operators;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqCheckedException;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqConstants;
import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.data.ArrayAdapter;
import com.telsalio.timeiq.data.BooleanList;
import com.telsalio.timeiq.data.DateList;
import com.telsalio.timeiq.data.DoubleList;
import com.telsalio.timeiq.data.FloatList;
import com.telsalio.timeiq.data.IntList;
import com.telsalio.timeiq.data.LongList;
import com.telsalio.timeiq.data.ObjectList;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.data.StringList;
import com.telsalio.timeiq.data.TiqValue;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.TiqFrequency;
import com.telsalio.timeiq.dates.WhichEnd;
import com.telsalio.timeiq.functorsupport.AbstractFunctor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Properties;

/**
 * Operator functor holding three input views. It registers itself as a change listener on them
 * while it has listeners of its own.
 */
public class IfThenElse extends AbstractFunctor implements Serializable, Cloneable {
  static final long serialVersionUID = 2L;

  /**
   * The three input views are the only state that is serialized. The version numbers are rebuilt
   * by listenToViews on deserialization. The derived result fields are rebuilt the next time
   * checkInfoConsistent runs.
   */
  protected TiqView conditionTiqView;
  protected TiqView xTiqView;
  protected TiqView yTiqView;
  /**
   * Last version number seen from each view. getVersionNumber compares the views' current numbers
   * against these to detect input changes.
   */
  private transient int xVersionNumber;
  private transient int yVersionNumber;
  private transient int conditionVersionNumber;
  /**
   * Calendar all result values are expressed in; set only by checkInfoConsistent. It stays null
   * until a check has run, and so do the other derived fields below, which the get...Impl
   * accessors return.
   */
  protected transient RegularCalendar resultCalendar;
  /**
   * TimeScaling used for every read from the inputs. It is either the caller's scaling or a
   * conform scaling over resultCalendar built when calendars had to be conformed.
   */
  protected transient TimeScaling resultTimeScaling;
  protected transient TiqClass conditionTiqClass;
  protected transient TiqClass xTiqClass;
  protected transient TiqClass yTiqClass;
  protected transient TiqClass resultTiqClass;
  protected transient TiqType conditionTiqType;
  protected transient TiqType xTiqType;
  protected transient TiqType yTiqType;
  protected transient TiqType resultTiqType;
  /**
   * Common type of x and y from getInputTiqType; checkInfoConsistent copies it into resultTiqType.
   */
  protected transient TiqType inputTiqType;
  protected transient RegularCalendar resultBasis;
  protected transient TiqObserved resultObserved;

  /**
   * Restores the serialized views, then re-registers listeners and resyncs version numbers. Those
   * fields are transient and would otherwise read as zero, which would trigger a spurious reset on
   * the next getVersionNumber.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    this.listenToViews(this.conditionTiqView, this.xTiqView, this.yTiqView);
  }

  /**
   * Skips null views. It attaches to a view only when this functor already has listeners, matching
   * firstListener and noMoreListeners, which attach and detach on demand.
   */
  private void listenToViews(TiqView conditionTiqView, TiqView xTiqView, TiqView yTiqView) {
    if (conditionTiqView != null) {
      if (this.hasListeners()) {
        conditionTiqView.addTiqViewChangeListener(this);
      }

      this.conditionVersionNumber = conditionTiqView.getVersionNumber();
    }

    if (xTiqView != null) {
      if (this.hasListeners()) {
        xTiqView.addTiqViewChangeListener(this);
      }

      this.xVersionNumber = xTiqView.getVersionNumber();
    }

    if (yTiqView != null) {
      if (this.hasListeners()) {
        yTiqView.addTiqViewChangeListener(this);
      }

      this.yVersionNumber = yTiqView.getVersionNumber();
    }

  }

  /**
   * All views stay null here, so checkInfoConsistent throws MissingArgument until the three
   * setters have been called.
   */
  public IfThenElse() {
  }

  public IfThenElse(Properties options) {
    this.setOptions(options);
  }

  /**
   * Stores the views and then snapshots their versions, so the first getVersionNumber does not
   * count the initial state as a change.
   */
  public IfThenElse(TiqView conditionTiqView, TiqView xTiqView, TiqView yTiqView) {
    this.conditionTiqView = conditionTiqView;
    this.xTiqView = xTiqView;
    this.yTiqView = yTiqView;
    this.listenToViews(conditionTiqView, xTiqView, yTiqView);
  }

  /**
   * Options are applied after the views are wired, through the three-view constructor.
   */
  public IfThenElse(TiqView conditionTiqView, TiqView xTiqView, TiqView yTiqView, Properties options) {
    this(conditionTiqView, xTiqView, yTiqView);
    this.setOptions(options);
  }

  /**
   * Builds a fresh instance over the given views through the three-view constructor, which takes
   * no options, so this instance's options are not passed along.
   */
  public IfThenElse copy(TiqView conditionTiqView, TiqView xTiqView, TiqView yTiqView) {
    return new IfThenElse(conditionTiqView, xTiqView, yTiqView);
  }

  /**
   * Detaches from the old view before replacing it, so a view swapped out no longer notifies this
   * functor. resetChecked makes the next access recheck calendars and types against the new input.
   */
  public void setConditionTiqView(TiqView conditionTiqView) {
    if (this.conditionTiqView != null && this.hasListeners()) {
      this.conditionTiqView.removeTiqViewChangeListener(this);
    }

    this.conditionTiqView = conditionTiqView;
    if (conditionTiqView != null) {
      if (this.hasListeners()) {
        conditionTiqView.addTiqViewChangeListener(this);
      }

      this.conditionVersionNumber = conditionTiqView.getVersionNumber();
    }

    this.resetChecked();
  }

  public TiqView getConditionTiqView() {
    return this.conditionTiqView;
  }

  /**
   * Same detach, attach and resync sequence as setConditionTiqView, applied to the x operand.
   */
  public void setXTiqView(TiqView xTiqView) {
    if (this.xTiqView != null && this.hasListeners()) {
      this.xTiqView.removeTiqViewChangeListener(this);
    }

    this.xTiqView = xTiqView;
    if (xTiqView != null) {
      if (this.hasListeners()) {
        xTiqView.addTiqViewChangeListener(this);
      }

      this.xVersionNumber = xTiqView.getVersionNumber();
    }

    this.resetChecked();
  }

  public TiqView getXTiqView() {
    return this.xTiqView;
  }

  /**
   * Same detach, attach and resync sequence as setConditionTiqView, applied to the y operand.
   */
  public void setYTiqView(TiqView yTiqView) {
    if (this.yTiqView != null && this.hasListeners()) {
      this.yTiqView.removeTiqViewChangeListener(this);
    }

    this.yTiqView = yTiqView;
    if (yTiqView != null) {
      if (this.hasListeners()) {
        yTiqView.addTiqViewChangeListener(this);
      }

      this.yVersionNumber = yTiqView.getVersionNumber();
    }

    this.resetChecked();
  }

  public TiqView getYTiqView() {
    return this.yTiqView;
  }

  /**
   * Attaches to every non-null input view without checking hasListeners. noMoreListeners removes
   * the same views, so the two stay in balance as long as the setters keep the view fields
   * current.
   */
  protected void firstListener() {
    if (this.xTiqView != null) {
      this.xTiqView.addTiqViewChangeListener(this);
    }

    if (this.yTiqView != null) {
      this.yTiqView.addTiqViewChangeListener(this);
    }

    if (this.conditionTiqView != null) {
      this.conditionTiqView.addTiqViewChangeListener(this);
    }

  }

  /**
   * Reverse of firstListener: detaches from each non-null input view.
   */
  protected void noMoreListeners() {
    if (this.xTiqView != null) {
      this.xTiqView.removeTiqViewChangeListener(this);
    }

    if (this.yTiqView != null) {
      this.yTiqView.removeTiqViewChangeListener(this);
    }

    if (this.conditionTiqView != null) {
      this.conditionTiqView.removeTiqViewChangeListener(this);
    }

  }

  /**
   * Ignores the argument and returns the calendar fixed by the last consistency check.
   */
  protected RegularCalendar getCalendarImpl(TimeScaling timeScaling) throws FunctorConsistencyChkException {
    return this.resultCalendar;
  }

  /**
   * Caches the value calendar only when x and y report equal non-null ones. When they differ, null
   * is returned without caching, so the comparison runs again on the next call. Both x and y views
   * must be non-null here.
   */
  protected RegularCalendar getValueCalendarImpl() throws FunctorConsistencyChkException {
    if (this.valueCalendar != null) {
      return this.valueCalendar;
    } else {
      RegularCalendar xValueCalendar = this.xTiqView.getValueCalendar();
      RegularCalendar yValueCalendar = this.yTiqView.getValueCalendar();
      if (xValueCalendar != null && xValueCalendar.equals(yValueCalendar)) {
        this.valueCalendar = xValueCalendar;
        return this.valueCalendar;
      } else {
        return null;
      }
    }
  }

  protected TiqClass getTiqClassImpl(TimeScaling timeScaling) throws FunctorConsistencyChkException {
    return this.resultTiqClass;
  }

  protected TiqType getTiqTypeImpl(TimeScaling timeScaling) throws FunctorConsistencyChkException {
    return this.resultTiqType;
  }

  protected RegularCalendar getBasisImpl(TimeScaling timeScaling) throws FunctorConsistencyChkException {
    return this.resultBasis;
  }

  protected TiqObserved getObservedImpl(TimeScaling timeScaling) throws FunctorConsistencyChkException {
    return this.resultObserved;
  }

  /**
   * With IndexBy.skipMinMaxIndex clear, the x and y operands first give a candidate upper bound.
   * If both are scalar the candidate is the sentinel. If one is scalar, the other's maximum is
   * used. If both are series, the larger maximum is used, so the range covers either operand. A
   * series condition then caps that bound. Example: x max 100, y max 120, condition max 110 gives
   * max(100,120)=120, then min(120,110)=110.
   */
  protected long getMaxIndexImpl(TimeScaling timeScaling) throws FunctorConsistencyChkException {
    boolean skipMinMaxIndex = IndexBy.skipMinMaxIndex;
    long value;
    long xValue;
    long yValue;
    long conditionValue;
    // -9223372036854775807L marks an index that no operand determines
    resolveValue:
    {
      if (this.xTiqClass == TiqClass.SCALAR) {
        if (this.yTiqClass == TiqClass.SCALAR) {
          value = -9223372036854775807L;
          if (!skipMinMaxIndex) {
            break resolveValue;
          }
        }

        value = this.yTiqView.getMaxIndex(this.resultTimeScaling);
        if (!skipMinMaxIndex) {
          break resolveValue;
        }
      }

      // Reached when x is a series; a scalar y leaves x's maximum as the bound.
      if (this.yTiqClass == TiqClass.SCALAR) {
        value = this.xTiqView.getMaxIndex(this.resultTimeScaling);
        if (skipMinMaxIndex) {
          xValue = this.xTiqView.getMaxIndex(this.resultTimeScaling);
          yValue = this.yTiqView.getMaxIndex(this.resultTimeScaling);
          value = xValue > yValue ? xValue : yValue;
        }
      } else {
        xValue = this.xTiqView.getMaxIndex(this.resultTimeScaling);
        yValue = this.yTiqView.getMaxIndex(this.resultTimeScaling);
        value = xValue > yValue ? xValue : yValue;
      }
    }

    // A scalar condition imposes no bound, so the candidate is returned as is, sentinel included.
    if (this.conditionTiqClass == TiqClass.SCALAR) {
      return value;
    } else {
      conditionValue = this.conditionTiqView.getMaxIndex(this.resultTimeScaling);
      // With only scalar operands, the condition alone determines the bound.
      if (value == -9223372036854775807L) {
        return conditionValue;
      } else {
        return value < conditionValue ? value : conditionValue;
      }
    }
  }

  /**
   * Mirror of getMaxIndexImpl for the lower bound. It takes the smaller minimum of two series
   * operands, then the larger of that and the condition's minimum. Example: x min 10, y min 5,
   * condition min 8 gives min(10,5)=5, then max(5,8)=8.
   */
  protected long getMinIndexImpl(TimeScaling timeScaling) throws FunctorConsistencyChkException {
    boolean skipMinMaxIndex = IndexBy.skipMinMaxIndex;
    long value;
    long xValue;
    long yValue;
    long conditionValue;
    // -9223372036854775807L marks an index that no operand determines
    resolveValue:
    {
      if (this.xTiqClass == TiqClass.SCALAR) {
        if (this.yTiqClass == TiqClass.SCALAR) {
          value = -9223372036854775807L;
          if (!skipMinMaxIndex) {
            break resolveValue;
          }
        }

        value = this.yTiqView.getMinIndex(this.resultTimeScaling);
        if (!skipMinMaxIndex) {
          break resolveValue;
        }
      }

      // Reached when x is a series; a scalar y leaves x's minimum as the bound.
      if (this.yTiqClass == TiqClass.SCALAR) {
        value = this.xTiqView.getMinIndex(this.resultTimeScaling);
        if (skipMinMaxIndex) {
          xValue = this.xTiqView.getMinIndex(this.resultTimeScaling);
          yValue = this.yTiqView.getMinIndex(this.resultTimeScaling);
          value = xValue < yValue ? xValue : yValue;
        }
      } else {
        xValue = this.xTiqView.getMinIndex(this.resultTimeScaling);
        yValue = this.yTiqView.getMinIndex(this.resultTimeScaling);
        value = xValue < yValue ? xValue : yValue;
      }
    }

    // A scalar condition leaves the x/y bound unchanged.
    if (this.conditionTiqClass == TiqClass.SCALAR) {
      return value;
    } else {
      conditionValue = this.conditionTiqView.getMinIndex(this.resultTimeScaling);
      if (value == -9223372036854775807L) {
        return conditionValue;
      } else {
        return value > conditionValue ? value : conditionValue;
      }
    }
  }

  /**
   * True only when all three views report more values at the given end. All three views are called
   * unconditionally, so none may be null.
   */
  public boolean hasMoreValues(WhichEnd whichEnd) throws FunctorConsistencyChkException {
    boolean conditionHasMoreValues = this.conditionTiqView.hasMoreValues(whichEnd);
    boolean xHasMoreValues = this.xTiqView.hasMoreValues(whichEnd);
    boolean yHasMoreValues = this.yTiqView.hasMoreValues(whichEnd);
    return conditionHasMoreValues && xHasMoreValues && yHasMoreValues;
  }

  /**
   * Reports true as soon as any series operand is NIC at the index; scalar operands are never
   * asked. It queries with resultTimeScaling, not the argument, so the inputs are read on the
   * scale fixed by the consistency check.
   */
  protected boolean isNicImpl(long index, TimeScaling timeScaling) throws FunctorConsistencyChkException {
    boolean result = false;
    if (this.conditionTiqClass.isSeries()) {
      result = this.conditionTiqView.isNic(index, this.resultTimeScaling);
    }

    if (!result && this.xTiqClass.isSeries()) {
      result = this.xTiqView.isNic(index, this.resultTimeScaling);
    }

    if (!result && this.yTiqClass.isSeries()) {
      result = this.yTiqView.isNic(index, this.resultTimeScaling);
    }

    return result;
  }

  /**
   * Long.MIN_VALUE for either bound means that end is open, and the computed min or max index is
   * used instead. A resolved bound equal to the sentinel, or an empty range, gives an empty list.
   */
  protected ObservationList getObservationsImpl(long firstIndex, long lastIndex, TimeScaling timeScaling) throws FunctorConsistencyChkException {
    boolean skipMinMaxIndex = IndexBy.skipMinMaxIndex;
    long first;
    if (firstIndex != Long.MIN_VALUE) {
      first = firstIndex;
      if (skipMinMaxIndex) {
        first = this.getMinIndexImpl(this.resultTimeScaling);
      }
    } else {
      first = this.getMinIndexImpl(this.resultTimeScaling);
    }

    long last;
    if (lastIndex != Long.MIN_VALUE) {
      last = lastIndex;
      if (skipMinMaxIndex) {
        last = this.getMaxIndexImpl(this.resultTimeScaling);
      }
    } else {
      last = this.getMaxIndexImpl(this.resultTimeScaling);
    }

    // The sentinel here is Long.MIN_VALUE plus one, distinct from the Long.MIN_VALUE used for open
    // bounds above.
    if (first != -9223372036854775807L && last != -9223372036854775807L && first <= last) {
      // A scalar condition is read once for the whole range. A missing status produces an
      // all-missing series over [first, last]. Otherwise, with the flag clear, x's or y's
      // observations are returned unchanged.
      if (this.conditionTiqClass == TiqClass.SCALAR) {
        TiqValue conditionValue = this.conditionTiqView.getTiqValue(first, last, this.resultTimeScaling);
        boolean condition = conditionValue.getBooleanValue();
        byte conditionStatus = conditionValue.getStatus();
        if (this.resultTiqClass.isSeries()) {
          if (TiqHelper.isMissing(conditionStatus)) {
            return this.createMissingSeries(conditionStatus, first, last);
          } else {
            return condition ? (skipMinMaxIndex ? this.yTiqView.getObservations(first, last, this.resultTimeScaling) : this.xTiqView.getObservations(first, last, this.resultTimeScaling)) : this.yTiqView.getObservations(first, last, this.resultTimeScaling);
          }
        } else {
          // Only a series result is handled when the condition is scalar; a scalar result class
          // here is reported as an internal error.
          Object[] args = new Object[]{"getObservationsImpl"};
          throw new InternalErrorUchkException(this, "AlgorithmConsistency", args);
        }
      } else {
        // For a series condition, the overload is chosen by which of x and y are series. When
        // exactly one is a series, the flag passed says whether that series belongs to x (true) or
        // y (false). The two-scalar overload then fills every position from the scalars.
        ObservationList conditionObservations = this.conditionTiqView.getObservations(first, last, this.resultTimeScaling);
        return this.xTiqClass.isSeries() && this.yTiqClass.isSeries() ? this.calculateSeries(conditionObservations, this.xTiqView.getObservations(first, last, this.resultTimeScaling), this.yTiqView.getObservations(first, last, this.resultTimeScaling)) : (this.xTiqClass.isSeries() && this.yTiqClass == TiqClass.SCALAR ? this.calculateSeries(true, conditionObservations, this.xTiqView.getObservations(first, last, this.resultTimeScaling), this.yTiqView.getTiqValue(first, last, this.resultTimeScaling)) : (this.xTiqClass == TiqClass.SCALAR && this.yTiqClass.isSeries() ? this.calculateSeries(false, conditionObservations, this.yTiqView.getObservations(first, last, this.resultTimeScaling), this.xTiqView.getTiqValue(first, last, this.resultTimeScaling)) : this.calculateSeries(conditionObservations, this.xTiqView.getTiqValue(first, last, this.resultTimeScaling), this.yTiqView.getTiqValue(first, last, this.resultTimeScaling))));
      }
    } else {
      // Empty result typed by resultTiqType, on resultCalendar's frequency.
      return new ObservationList(this.resultTiqType, this.resultCalendar.getFrequency());
    }
  }

  /**
   * Reads the condition as a single value over the range, using the caller's timeScaling rather
   * than resultTimeScaling. A missing condition gives the result type's default value carrying the
   * condition's status; otherwise x's or y's value is returned, per the flag as above.
   */
  protected TiqValue getTiqValueImpl(long firstIndex, long lastIndex, TimeScaling timeScaling) throws FunctorConsistencyChkException {
    TiqValue conditionValue = this.conditionTiqView.getTiqValue(firstIndex, lastIndex, timeScaling);
    boolean condition = conditionValue.getBooleanValue();
    byte conditionStatus = conditionValue.getStatus();
    return TiqHelper.isMissing(conditionStatus) ? new TiqValue(TiqHelper.defaultValue(this.resultTiqType), conditionStatus) : (condition ? (IndexBy.skipMinMaxIndex ? this.yTiqView.getTiqValue(firstIndex, lastIndex, timeScaling) : this.xTiqView.getTiqValue(firstIndex, lastIndex, timeScaling)) : this.yTiqView.getTiqValue(firstIndex, lastIndex, timeScaling));
  }

  /**
   * Derives every transient result field, in order: calendar, then TimeScaling, then classes, then
   * types, then basis and observed. Each later step reads the inputs through the scaling chosen
   * earlier, so the order matters. Any failure throws FunctorConsistencyChkException and leaves
   * the fields set so far.
   */
  protected void checkInfoConsistent(TimeScaling timeScaling) throws FunctorConsistencyChkException {
    boolean skipMinMaxIndex = IndexBy.skipMinMaxIndex;
    if (this.conditionTiqView != null && this.xTiqView != null && this.yTiqView != null) {
      RegularCalendar xCalendar = this.xTiqView.getCalendar(timeScaling);
      RegularCalendar yCalendar = this.yTiqView.getCalendar(timeScaling);
      RegularCalendar conditionCalendar = this.conditionTiqView.getCalendar(timeScaling);
      boolean useTimeScaling = false;
      resolveCalendar:
      {
        // With a null x calendar, y's calendar is used as is, possibly null, and the condition
        // calendar may then supply the result.
        if (xCalendar == null) {
          this.resultCalendar = yCalendar;
          if (!skipMinMaxIndex) {
            break resolveCalendar;
          }

          TiqCheckedException.reportingEnabled = !TiqCheckedException.reportingEnabled;
        }

        // Equal calendars, or a missing y calendar, need no conforming.
        if (yCalendar == null || xCalendar.equals(yCalendar)) {
          this.resultCalendar = xCalendar;
          if (!skipMinMaxIndex) {
            break resolveCalendar;
          }
        }

        // CASE-frequency calendars cannot be conformed; the check runs before conformCalendars is
        // called.
        if (xCalendar.getFrequency() == TiqFrequency.CASE || yCalendar.getFrequency() == TiqFrequency.CASE) {
          throw new FunctorConsistencyChkException(this, "CannotConform", (Object[]) null);
        }

        // A null result means the two calendars have no common form; it is reported the same way
        // as the CASE rejection.
        this.resultCalendar = RegularCalendar.conformCalendars(xCalendar, yCalendar, true);
        if (this.resultCalendar == null) {
          throw new FunctorConsistencyChkException(this, "CannotConform", (Object[]) null);
        }

        useTimeScaling = true;
      }

      conformCondition:
      {
        // A null condition calendar leaves the x/y result untouched. If x and y had no calendar,
        // the condition's calendar becomes the result.
        if (conditionCalendar != null) {
          if (this.resultCalendar == null) {
            this.resultCalendar = conditionCalendar;
            if (!skipMinMaxIndex) {
              break conformCondition;
            }
          }

          // Conforms the condition calendar into the x/y result, with false as the third argument
          // where the x/y step passes true.
          if (!conditionCalendar.equals(this.resultCalendar)) {
            this.resultCalendar = RegularCalendar.conformCalendars(conditionCalendar, this.resultCalendar, false);
            if (this.resultCalendar == null) {
              throw new FunctorConsistencyChkException(this, "CannotConform", (Object[]) null);
            }

            useTimeScaling = true;
          }
        }
      }

      // Conforming calendars requires a conform scaling built here. A caller-supplied scaling
      // cannot be combined with it, so that case is rejected.
      if (useTimeScaling) {
        if (timeScaling != null) {
          throw new FunctorConsistencyChkException(this, "CannotConform", (Object[]) null);
        }

        Properties options = new Properties();
        options.put("technique", "conform");
        this.resultTimeScaling = new TimeScaling(this.resultCalendar, options);
        if (skipMinMaxIndex) {
          this.resultTimeScaling = timeScaling;
        }
      } else {
        this.resultTimeScaling = timeScaling;
      }

      // Classes are queried through the chosen scaling, because conforming can change how a view
      // presents itself.
      this.xTiqClass = this.xTiqView.getTiqClass(this.resultTimeScaling);
      this.yTiqClass = this.yTiqView.getTiqClass(this.resultTimeScaling);
      this.conditionTiqClass = this.conditionTiqView.getTiqClass(this.resultTimeScaling);
      // FORMULA operands are rejected before any result class is chosen.
      if (this.conditionTiqClass == TiqClass.FORMULA || this.xTiqClass == TiqClass.FORMULA || this.yTiqClass == TiqClass.FORMULA) {
        throw new FunctorConsistencyChkException(this, "UnsupportedClass", (Object[]) null);
      } else {
        // With the flag clear, the result is scalar only when all three operands are scalar; any
        // series operand makes it a regular series.
        if (!this.conditionTiqClass.isSeries() && !this.xTiqClass.isSeries() && !this.yTiqClass.isSeries()) {
          this.resultTiqClass = TiqClass.SCALAR;
        } else {
          this.resultTiqClass = TiqClass.REGULAR_SERIES;
          if (skipMinMaxIndex) {
            this.resultTiqClass = TiqClass.SCALAR;
          }
        }

        // Only a BOOLEAN condition is accepted; the calculation methods read it with
        // getBooleanArray or getBooleanValue.
        if (this.conditionTiqView.getTiqType(this.resultTimeScaling) != TiqType.BOOLEAN) {
          throw new FunctorConsistencyChkException(this, "UnsupportedType", (Object[]) null);
        } else {
          this.xTiqType = this.xTiqView.getTiqType(this.resultTimeScaling);
          this.yTiqType = this.yTiqView.getTiqType(this.resultTimeScaling);
          // Mixed x/y types are widened by getInputTiqType. UNDEFINED means no common type exists
          // and is rejected.
          this.inputTiqType = this.getInputTiqType(this.xTiqType, this.yTiqType);
          if (this.inputTiqType == TiqType.UNDEFINED) {
            throw new FunctorConsistencyChkException(this, "UnsupportedType", (Object[]) null);
          } else {
            // Observed starts UNDEFINED and basis null, which is what a scalar result keeps.
            this.resultTiqType = this.inputTiqType;
            this.resultObserved = TiqObserved.UNDEFINED;
            this.resultBasis = null;
            resolveObserved:
            {
              if (this.resultTiqClass.isSeries()) {
                if (this.xTiqClass.isSeries()) {
                  if (this.yTiqClass.isSeries()) {
                    // With two series operands, the basis is conformed from both. Observed is kept
                    // only when x and y agree, otherwise it stays UNDEFINED.
                    this.resultBasis = RegularCalendar.conformBasis(this.xTiqView.getBasis(this.resultTimeScaling), this.yTiqView.getBasis(this.resultTimeScaling));
                    TiqObserved xResultObserved = this.xTiqView.getObserved(this.resultTimeScaling);
                    if (xResultObserved != this.yTiqView.getObserved(this.resultTimeScaling)) {
                      break resolveObserved;
                    }

                    this.resultObserved = xResultObserved;
                    if (!skipMinMaxIndex) {
                      break resolveObserved;
                    }
                  }

                  // With only x a series, its observed and basis pass straight to the result.
                  this.resultObserved = this.xTiqView.getObserved(this.resultTimeScaling);
                  this.resultBasis = this.xTiqView.getBasis(this.resultTimeScaling);
                  if (!skipMinMaxIndex) {
                    break resolveObserved;
                  }
                }

                // With only y a series, its observed and basis pass straight to the result.
                if (this.yTiqClass.isSeries()) {
                  this.resultObserved = this.yTiqView.getObserved(this.resultTimeScaling);
                  this.resultBasis = this.yTiqView.getBasis(this.resultTimeScaling);
                }
              }
            }

            // Same rule as getValueCalendarImpl: the value calendar is set only when x and y
            // report equal non-null ones.
            if (this.valueCalendar == null) {
              RegularCalendar val1 = this.xTiqView.getValueCalendar();
              RegularCalendar val2 = this.yTiqView.getValueCalendar();
              if (val1 != null && val1.equals(val2)) {
                this.valueCalendar = val1;
              }
            }

          }
        }
      }
    } else {
      // Any of the three views being null stops the check here.
      throw new FunctorConsistencyChkException(this, "MissingArgument", (Object[]) null);
    }
  }

  /**
   * Series condition with series x and series y. The value arrays of x and y are indexed by the
   * condition's positions, so each must hold at least the condition's length. Example: condition
   * [true, false, missing], x [1, 2, 3], y [7, 8, 9] gives [1, 8, fill], with statuses x0, y1 and
   * the condition's status at 2.
   */
  protected ObservationList calculateSeries(ObservationList conditionObservations, ObservationList xObservations, ObservationList yObservations) throws FunctorConsistencyChkException {
    boolean skipMinMaxIndex = IndexBy.skipMinMaxIndex;
    boolean[] conditionTiqValue = conditionObservations.getValues().getBooleanArray();
    byte[] conditionStatus = conditionObservations.getStatuses();
    int length = conditionStatus.length;
    byte[] xStatus = xObservations.getStatuses();
    byte[] yStatus = yObservations.getStatuses();
    // resultStatus is the array object getStatuses returned for the condition, so result statuses
    // are written into that array rather than a new one.
    byte[] resultStatus = conditionStatus;
    long missingPeriod = 0L;
    TiqFrequency frequency = TiqFrequency.UNDEFINED;
    ArrayAdapter resultTiqValue;
    int i;
    // a case only falls through to the next one when skipMinMaxIndex is set
    switch (this.resultTiqType.getCode()) {
      // Each case reads x and y as arrays of its own element type. At positions where the
      // condition is missing, it writes that type's fill value.
      case 7:
        String[] xStringTiqValue = xObservations.getValues().getStringArray();
        String[] yStringTiqValue = yObservations.getValues().getStringArray();
        String[] stringTiqValue = new String[length];

        for (i = 0; i < length; ++i) {
          // A missing condition is tested first, so the condition's boolean is never consulted at
          // such positions.
          if (TiqHelper.isMissing(conditionStatus[i])) {
            resultStatus[i] = conditionStatus[i];
            stringTiqValue[i] = "";
            if (!skipMinMaxIndex) {
              continue;
            }
          }

          // With the flag clear, a true condition takes both value and status from x, and false
          // takes both from y. A missing value in the chosen operand therefore carries through.
          if (conditionTiqValue[i]) {
            resultStatus[i] = xStatus[i];
            stringTiqValue[i] = xStringTiqValue[i];
            if (skipMinMaxIndex) {
              resultStatus[i] = yStatus[i];
              stringTiqValue[i] = yStringTiqValue[i];
            }
          } else {
            resultStatus[i] = yStatus[i];
            stringTiqValue[i] = yStringTiqValue[i];
          }

          if (skipMinMaxIndex) {
            break;
          }
        }

        resultTiqValue = new StringList(stringTiqValue);
        if (!skipMinMaxIndex) {
          break;
        }
      case 6:
        double[] xDoubleTiqValue = xObservations.getValues().getDoubleArray();
        double[] yDoubleTiqValue = yObservations.getValues().getDoubleArray();
        double[] doubleTiqValue = new double[length];

        for (i = 0; i < length; ++i) {
          if (TiqHelper.isMissing(conditionStatus[i])) {
            resultStatus[i] = conditionStatus[i];
            doubleTiqValue[i] = Double.NaN;
            if (!skipMinMaxIndex) {
              continue;
            }
          }

          if (conditionTiqValue[i]) {
            resultStatus[i] = xStatus[i];
            doubleTiqValue[i] = xDoubleTiqValue[i];
            if (skipMinMaxIndex) {
              resultStatus[i] = yStatus[i];
              doubleTiqValue[i] = yDoubleTiqValue[i];
            }
          } else {
            resultStatus[i] = yStatus[i];
            doubleTiqValue[i] = yDoubleTiqValue[i];
          }

          if (skipMinMaxIndex) {
            break;
          }
        }

        resultTiqValue = new DoubleList(doubleTiqValue);
        if (!skipMinMaxIndex) {
          break;
        }
      case 5:
        float[] xFloatTiqValue = xObservations.getValues().getFloatArray();
        float[] yFloatTiqValue = yObservations.getValues().getFloatArray();
        float[] floatTiqValue = new float[length];

        for (i = 0; i < length; ++i) {
          if (TiqHelper.isMissing(conditionStatus[i])) {
            resultStatus[i] = conditionStatus[i];
            floatTiqValue[i] = Float.NaN;
            if (!skipMinMaxIndex) {
              continue;
            }
          }

          if (conditionTiqValue[i]) {
            resultStatus[i] = xStatus[i];
            floatTiqValue[i] = xFloatTiqValue[i];
            if (skipMinMaxIndex) {
              resultStatus[i] = yStatus[i];
              floatTiqValue[i] = yFloatTiqValue[i];
            }
          } else {
            resultStatus[i] = yStatus[i];
            floatTiqValue[i] = yFloatTiqValue[i];
          }

          if (skipMinMaxIndex) {
            break;
          }
        }

        resultTiqValue = new FloatList(floatTiqValue);
        if (!skipMinMaxIndex) {
          break;
        }
      case 9:
        // dates share the long handling, with their own missing value and frequency
        missingPeriod = TiqConstants.DATE_MISSING;
        // The two date frequencies are combined by conformFrequency; the long case below uses the
        // result.
        frequency = TiqFrequency.conformFrequency(xObservations.getValues().getFrequency(), yObservations.getValues().getFrequency());
      case 4:
        long[] xLongTiqValue = xObservations.getValues().getLongArray();
        long[] yLongTiqValue = yObservations.getValues().getLongArray();
        long[] longTiqValue = new long[length];

        for (i = 0; i < length; ++i) {
          if (TiqHelper.isMissing(conditionStatus[i])) {
            resultStatus[i] = conditionStatus[i];
            // missingPeriod is DATE_MISSING for dates and 0 for plain longs.
            longTiqValue[i] = missingPeriod;
            if (!skipMinMaxIndex) {
              continue;
            }
          }

          if (conditionTiqValue[i]) {
            resultStatus[i] = xStatus[i];
            longTiqValue[i] = xLongTiqValue[i];
            if (skipMinMaxIndex) {
              resultStatus[i] = yStatus[i];
              longTiqValue[i] = yLongTiqValue[i];
            }
          } else {
            resultStatus[i] = yStatus[i];
            longTiqValue[i] = yLongTiqValue[i];
          }

          if (skipMinMaxIndex) {
            break;
          }
        }

        // UNDEFINED frequency, always so for plain longs, gives a LongList. Otherwise the longs
        // are wrapped as dates with the conformed frequency.
        if (frequency == TiqFrequency.UNDEFINED) {
          resultTiqValue = new LongList(longTiqValue);
          if (!skipMinMaxIndex) {
            break;
          }
        }

        resultTiqValue = new DateList(longTiqValue, frequency);
        if (!skipMinMaxIndex) {
          break;
        }
      case 3:
        int[] xIntTiqValue = xObservations.getValues().getIntArray();
        int[] yIntTiqValue = yObservations.getValues().getIntArray();
        int[] intTiqValue = new int[length];

        for (i = 0; i < length; ++i) {
          if (TiqHelper.isMissing(conditionStatus[i])) {
            resultStatus[i] = conditionStatus[i];
            // Integers have no missing marker here, so 0 is written and the copied status alone
            // marks the gap.
            intTiqValue[i] = 0;
            if (!skipMinMaxIndex) {
              continue;
            }
          }

          if (conditionTiqValue[i]) {
            resultStatus[i] = xStatus[i];
            intTiqValue[i] = xIntTiqValue[i];
            if (skipMinMaxIndex) {
              resultStatus[i] = yStatus[i];
              intTiqValue[i] = yIntTiqValue[i];
            }
          } else {
            resultStatus[i] = yStatus[i];
            intTiqValue[i] = yIntTiqValue[i];
          }

          if (skipMinMaxIndex) {
            break;
          }
        }

        resultTiqValue = new IntList(intTiqValue);
        if (!skipMinMaxIndex) {
          break;
        }
      case 8:
        boolean[] xBooleanTiqValue = xObservations.getValues().getBooleanArray();
        boolean[] yBooleanTiqValue = yObservations.getValues().getBooleanArray();
        boolean[] booleanTiqValue = new boolean[length];

        for (i = 0; i < length; ++i) {
          if (TiqHelper.isMissing(conditionStatus[i])) {
            resultStatus[i] = conditionStatus[i];
            // Booleans are filled with false at missing positions; only the status distinguishes
            // them from real false values.
            booleanTiqValue[i] = false;
            if (!skipMinMaxIndex) {
              continue;
            }
          }

          if (conditionTiqValue[i]) {
            resultStatus[i] = xStatus[i];
            booleanTiqValue[i] = xBooleanTiqValue[i];
            if (skipMinMaxIndex) {
              resultStatus[i] = yStatus[i];
              booleanTiqValue[i] = yBooleanTiqValue[i];
            }
          } else {
            resultStatus[i] = yStatus[i];
            booleanTiqValue[i] = yBooleanTiqValue[i];
          }

          if (skipMinMaxIndex) {
            break;
          }
        }

        resultTiqValue = new BooleanList(booleanTiqValue);
        if (!skipMinMaxIndex) {
          break;
        }
      case 10:
        Object[] xObjectTiqValue = xObservations.getValues().getObjectArray();
        Object[] yObjectTiqValue = yObservations.getValues().getObjectArray();
        Object[] objectTiqValue = new Object[length];

        for (i = 0; i < length; ++i) {
          if (TiqHelper.isMissing(conditionStatus[i])) {
            resultStatus[i] = conditionStatus[i];
            // OBJECT_MISSING marks a missing object position.
            objectTiqValue[i] = TiqConstants.OBJECT_MISSING;
            if (!skipMinMaxIndex) {
              continue;
            }
          }

          if (conditionTiqValue[i]) {
            resultStatus[i] = xStatus[i];
            objectTiqValue[i] = xObjectTiqValue[i];
            if (skipMinMaxIndex) {
              resultStatus[i] = yStatus[i];
              objectTiqValue[i] = yObjectTiqValue[i];
            }
          } else {
            resultStatus[i] = yStatus[i];
            objectTiqValue[i] = yObjectTiqValue[i];
          }

          if (skipMinMaxIndex) {
            break;
          }
        }

        resultTiqValue = new ObjectList(objectTiqValue);
        if (!skipMinMaxIndex) {
          break;
        }
      default:
        Object[] args = new Object[]{"calculateSeries"};
        throw new InternalErrorUchkException(this, "AlgorithmConsistency", args);
    }

    // The result spans the condition's first and last index on resultCalendar, so its extent
    // follows the condition series.
    ObservationList result = new ObservationList(this.resultCalendar, conditionObservations.getFirstIndex(), conditionObservations.getLastIndex(), resultTiqValue, resultStatus);

    return result;
  }

  /**
   * One series operand and one scalar operand. firstIsSeries tells which side the series stands
   * for, so the series is chosen where the condition equals firstIsSeries and the scalar
   * elsewhere. Example: y series, x scalar 5, firstIsSeries false, condition [true, false]:
   * position 0 takes 5 with the scalar's status, position 1 takes y[1].
   */
  protected ObservationList calculateSeries(boolean firstIsSeries, ObservationList conditionObservations, ObservationList seriesObservations, TiqValue scalarValue) throws FunctorConsistencyChkException {
    boolean skipMinMaxIndex = IndexBy.skipMinMaxIndex;
    boolean[] conditionTiqValue = conditionObservations.getValues().getBooleanArray();
    byte[] conditionStatus = conditionObservations.getStatuses();
    int length = conditionStatus.length;
    byte[] seriesStatus = seriesObservations.getStatuses();
    // The scalar's single status is copied to every position where the scalar is chosen.
    byte scalarStatus = scalarValue.getStatus();
    // As in the three-series overload, statuses are written into the array returned by the
    // condition's getStatuses.
    byte[] resultStatus = conditionStatus;
    long missingPeriod = 0L;
    TiqFrequency frequency = TiqFrequency.UNDEFINED;
    ArrayAdapter result;
    int i;
    // a case only falls through to the next one when skipMinMaxIndex is set
    switch (this.resultTiqType.getCode()) {
      case 7:
        String[] seriesStringValue = seriesObservations.getValues().getStringArray();
        String scalarStringValue = scalarValue.getStringValue();
        String[] stringResult = new String[length];

        for (i = 0; i < length; ++i) {
          if (TiqHelper.isMissing(conditionStatus[i])) {
            resultStatus[i] = conditionStatus[i];
            stringResult[i] = "";
            if (!skipMinMaxIndex) {
              continue;
            }
          }

          // Comparing the boolean with firstIsSeries handles both operand orders in one loop.
          // true==true picks an x series; false==false picks a y series.
          if (conditionTiqValue[i] == firstIsSeries) {
            resultStatus[i] = seriesStatus[i];
            stringResult[i] = seriesStringValue[i];
            if (skipMinMaxIndex) {
              resultStatus[i] = scalarStatus;
              stringResult[i] = scalarStringValue;
            }
          } else {
            resultStatus[i] = scalarStatus;
            stringResult[i] = scalarStringValue;
          }

          if (skipMinMaxIndex) {
            break;
          }
        }

        result = new StringList(stringResult);
        if (!skipMinMaxIndex) {
          break;
        }
      case 6:
        double[] seriesDoubleValue = seriesObservations.getValues().getDoubleArray();
        double scalarDoubleValue = scalarValue.getDoubleValue();
        double[] doubleResult = new double[length];

        for (i = 0; i < length; ++i) {
          if (TiqHelper.isMissing(conditionStatus[i])) {
            resultStatus[i] = conditionStatus[i];
            doubleResult[i] = Double.NaN;
            if (!skipMinMaxIndex) {
              continue;
            }
          }

          if (conditionTiqValue[i] == firstIsSeries) {
            resultStatus[i] = seriesStatus[i];
            doubleResult[i] = seriesDoubleValue[i];
            if (skipMinMaxIndex) {
              resultStatus[i] = scalarStatus;
              doubleResult[i] = scalarDoubleValue;
            }
          } else {
            resultStatus[i] = scalarStatus;
            doubleResult[i] = scalarDoubleValue;
          }

          if (skipMinMaxIndex) {
            break;
          }
        }

        result = new DoubleList(doubleResult);
        if (!skipMinMaxIndex) {
          break;
        }
      case 5:
        float[] seriesFloatValue = seriesObservations.getValues().getFloatArray();
        float scalarFloatValue = scalarValue.getFloatValue();
        float[] floatResult = new float[length];

        for (i = 0; i < length; ++i) {
          if (TiqHelper.isMissing(conditionStatus[i])) {
            resultStatus[i] = conditionStatus[i];
            floatResult[i] = Float.NaN;
            if (!skipMinMaxIndex) {
              continue;
            }
          }

          if (conditionTiqValue[i] == firstIsSeries) {
            resultStatus[i] = seriesStatus[i];
            floatResult[i] = seriesFloatValue[i];
            if (skipMinMaxIndex) {
              resultStatus[i] = scalarStatus;
              floatResult[i] = scalarFloatValue;
            }
          } else {
            resultStatus[i] = scalarStatus;
            floatResult[i] = scalarFloatValue;
          }

          if (skipMinMaxIndex) {
            break;
          }
        }

        result = new FloatList(floatResult);
        if (!skipMinMaxIndex) {
          break;
        }
      case 9:
        // dates share the long handling, with their own missing value and frequency
        missingPeriod = TiqConstants.DATE_MISSING;
        // The frequency combines the series' date frequency with the scalar's date value
        // frequency.
        frequency = TiqFrequency.conformFrequency(seriesObservations.getValues().getFrequency(), scalarValue.getDateValue().getFrequency());
      case 4:
        long[] seriesLongValue = seriesObservations.getValues().getLongArray();
        long scalarLongValue = scalarValue.getLongValue();
        long[] longResult = new long[length];

        for (i = 0; i < length; ++i) {
          if (TiqHelper.isMissing(conditionStatus[i])) {
            resultStatus[i] = conditionStatus[i];
            longResult[i] = missingPeriod;
            if (!skipMinMaxIndex) {
              continue;
            }
          }

          if (conditionTiqValue[i] == firstIsSeries) {
            resultStatus[i] = seriesStatus[i];
            longResult[i] = seriesLongValue[i];
            if (skipMinMaxIndex) {
              resultStatus[i] = scalarStatus;
              longResult[i] = scalarLongValue;
            }
          } else {
            resultStatus[i] = scalarStatus;
            longResult[i] = scalarLongValue;
          }

          if (skipMinMaxIndex) {
            break;
          }
        }

        // As in the series overload, only a conformed date frequency produces a DateList.
        if (frequency == TiqFrequency.UNDEFINED) {
          result = new LongList(longResult);
          if (!skipMinMaxIndex) {
            break;
          }
        }

        result = new DateList(longResult, frequency);
        if (!skipMinMaxIndex) {
          break;
        }
      case 3:
        int[] seriesIntValue = seriesObservations.getValues().getIntArray();
        int scalarIntValue = scalarValue.getIntValue();
        int[] intResult = new int[length];

        for (i = 0; i < length; ++i) {
          if (TiqHelper.isMissing(conditionStatus[i])) {
            resultStatus[i] = conditionStatus[i];
            intResult[i] = 0;
            if (!skipMinMaxIndex) {
              continue;
            }
          }

          // Same selection rule as in the string case; value and status always come from the same
          // side.
          if (conditionTiqValue[i] == firstIsSeries) {
            resultStatus[i] = seriesStatus[i];
            intResult[i] = seriesIntValue[i];
            if (skipMinMaxIndex) {
              resultStatus[i] = scalarStatus;
              intResult[i] = scalarIntValue;
            }
          } else {
            resultStatus[i] = scalarStatus;
            intResult[i] = scalarIntValue;
          }

          if (skipMinMaxIndex) {
            break;
          }
        }

        result = new IntList(intResult);
        if (!skipMinMaxIndex) {
          break;
        }
      case 8:
        boolean[] seriesBooleanValue = seriesObservations.getValues().getBooleanArray();
        boolean scalarBooleanValue = scalarValue.getBooleanValue();
        boolean[] booleanResult = new boolean[length];

        for (i = 0; i < length; ++i) {
          if (TiqHelper.isMissing(conditionStatus[i])) {
            resultStatus[i] = conditionStatus[i];
            booleanResult[i] = false;
            if (!skipMinMaxIndex) {
              continue;
            }
          }

          if (conditionTiqValue[i] == firstIsSeries) {
            resultStatus[i] = seriesStatus[i];
            booleanResult[i] = seriesBooleanValue[i];
            if (skipMinMaxIndex) {
              resultStatus[i] = scalarStatus;
              booleanResult[i] = scalarBooleanValue;
            }
          } else {
            resultStatus[i] = scalarStatus;
            booleanResult[i] = scalarBooleanValue;
          }

          if (skipMinMaxIndex) {
            break;
          }
        }

        result = new BooleanList(booleanResult);
        if (!skipMinMaxIndex) {
          break;
        }
      case 10:
        Object[] seriesObjectValue = seriesObservations.getValues().getObjectArray();
        // getValue supplies the scalar's object as is, for every position where the scalar is
        // chosen.
        Object scalarObjectValue = scalarValue.getValue();
        Object[] objectResult = new Object[length];

        for (i = 0; i < length; ++i) {
          if (TiqHelper.isMissing(conditionStatus[i])) {
            resultStatus[i] = conditionStatus[i];
            objectResult[i] = TiqConstants.OBJECT_MISSING;
            if (!skipMinMaxIndex) {
              continue;
            }
          }

          if (conditionTiqValue[i] == firstIsSeries) {
            resultStatus[i] = seriesStatus[i];
            objectResult[i] = seriesObjectValue[i];
            if (skipMinMaxIndex) {
              resultStatus[i] = scalarStatus;
              objectResult[i] = scalarObjectValue;
            }
          } else {
            resultStatus[i] = scalarStatus;
            objectResult[i] = scalarObjectValue;
          }

          if (skipMinMaxIndex) {
            break;
          }
        }

        result = new ObjectList(objectResult);
        if (!skipMinMaxIndex) {
          break;
        }
      default:
        Object[] args = new Object[]{"calculateSeries"};
        throw new InternalErrorUchkException(this, "AlgorithmConsistency", args);
    }

    // Extent and calendar follow the condition, as in the three-series overload.
    return new ObservationList(this.resultCalendar, conditionObservations.getFirstIndex(), conditionObservations.getLastIndex(), result, resultStatus);
  }

  /**
   * Series condition with scalar x and y. The result is the condition's shape filled with one of
   * the two scalars at each position. Example: condition [true, missing, false], x 1.5, y 2.5
   * gives [1.5, NaN, 2.5].
   */
  protected ObservationList calculateSeries(ObservationList conditionObservations, TiqValue xScalarValue, TiqValue yScalarValue) throws FunctorConsistencyChkException {
    boolean skipMinMaxIndex = IndexBy.skipMinMaxIndex;
    boolean[] conditionTiqValue = conditionObservations.getValues().getBooleanArray();
    byte[] conditionStatus = conditionObservations.getStatuses();
    int length = conditionStatus.length;
    // Statuses are again written into the condition's status array rather than a new one.
    byte[] resultStatus = conditionStatus;
    byte xStatus = xScalarValue.getStatus();
    byte yStatus = yScalarValue.getStatus();
    long missingPeriod = 0L;
    TiqFrequency frequency = TiqFrequency.UNDEFINED;
    ArrayAdapter resultTiqValue;
    int i;
    // a case only falls through to the next one when skipMinMaxIndex is set
    switch (this.resultTiqType.getCode()) {
      case 7:
        String xStringTiqValue = xScalarValue.getStringValue();
        String yStringTiqValue = yScalarValue.getStringValue();
        String[] stringTiqValue = new String[length];

        for (i = 0; i < length; ++i) {
          if (TiqHelper.isMissing(conditionStatus[i])) {
            resultStatus[i] = conditionStatus[i];
            stringTiqValue[i] = "";
            if (!skipMinMaxIndex) {
              continue;
            }
          }

          // With the flag clear, true takes x's value and status, and false takes y's.
          if (conditionTiqValue[i]) {
            resultStatus[i] = xStatus;
            stringTiqValue[i] = xStringTiqValue;
            if (skipMinMaxIndex) {
              resultStatus[i] = yStatus;
              stringTiqValue[i] = yStringTiqValue;
            }
          } else {
            resultStatus[i] = yStatus;
            stringTiqValue[i] = yStringTiqValue;
          }

          if (skipMinMaxIndex) {
            break;
          }
        }

        resultTiqValue = new StringList(stringTiqValue);
        if (!skipMinMaxIndex) {
          break;
        }
      case 6:
        double xDoubletiqValue = xScalarValue.getDoubleValue();
        double yDoubletiqValue = yScalarValue.getDoubleValue();
        double[] doubleTiqValue = new double[length];

        for (i = 0; i < length; ++i) {
          if (TiqHelper.isMissing(conditionStatus[i])) {
            resultStatus[i] = conditionStatus[i];
            doubleTiqValue[i] = Double.NaN;
            if (!skipMinMaxIndex) {
              continue;
            }
          }

          if (conditionTiqValue[i]) {
            resultStatus[i] = xStatus;
            doubleTiqValue[i] = xDoubletiqValue;
            if (skipMinMaxIndex) {
              resultStatus[i] = yStatus;
              doubleTiqValue[i] = yDoubletiqValue;
            }
          } else {
            resultStatus[i] = yStatus;
            doubleTiqValue[i] = yDoubletiqValue;
          }

          if (skipMinMaxIndex) {
            break;
          }
        }

        resultTiqValue = new DoubleList(doubleTiqValue);
        if (!skipMinMaxIndex) {
          break;
        }
      case 5:
        float xFloatTiqValue = xScalarValue.getFloatValue();
        float yFloatTiqValue = yScalarValue.getFloatValue();
        float[] floatTiqValue = new float[length];

        for (i = 0; i < length; ++i) {
          if (TiqHelper.isMissing(conditionStatus[i])) {
            resultStatus[i] = conditionStatus[i];
            floatTiqValue[i] = Float.NaN;
            if (!skipMinMaxIndex) {
              continue;
            }
          }

          if (conditionTiqValue[i]) {
            resultStatus[i] = xStatus;
            floatTiqValue[i] = xFloatTiqValue;
            if (skipMinMaxIndex) {
              resultStatus[i] = yStatus;
              floatTiqValue[i] = yFloatTiqValue;
            }
          } else {
            resultStatus[i] = yStatus;
            floatTiqValue[i] = yFloatTiqValue;
          }

          if (skipMinMaxIndex) {
            break;
          }
        }

        resultTiqValue = new FloatList(floatTiqValue);
        if (!skipMinMaxIndex) {
          break;
        }
      case 9:
        // dates share the long handling, with their own missing value and frequency
        missingPeriod = TiqConstants.DATE_MISSING;
        // Both operands here are dates, so their two frequencies are conformed.
        frequency = TiqFrequency.conformFrequency(xScalarValue.getDateValue().getFrequency(), yScalarValue.getDateValue().getFrequency());
      case 4:
        long xLongTiqValue = xScalarValue.getLongValue();
        long yLongTiqValue = yScalarValue.getLongValue();
        long[] longTiqValue = new long[length];

        for (i = 0; i < length; ++i) {
          if (TiqHelper.isMissing(conditionStatus[i])) {
            resultStatus[i] = conditionStatus[i];
            longTiqValue[i] = missingPeriod;
            if (!skipMinMaxIndex) {
              continue;
            }
          }

          if (conditionTiqValue[i]) {
            resultStatus[i] = xStatus;
            longTiqValue[i] = xLongTiqValue;
            if (skipMinMaxIndex) {
              resultStatus[i] = yStatus;
              longTiqValue[i] = yLongTiqValue;
            }
          } else {
            resultStatus[i] = yStatus;
            longTiqValue[i] = yLongTiqValue;
          }

          if (skipMinMaxIndex) {
            break;
          }
        }

        // A conformed frequency turns the long values into a DateList, as in the other overloads.
        if (frequency == TiqFrequency.UNDEFINED) {
          resultTiqValue = new LongList(longTiqValue);
          if (!skipMinMaxIndex) {
            break;
          }
        }

        resultTiqValue = new DateList(longTiqValue, frequency);
        if (!skipMinMaxIndex) {
          break;
        }
      case 3:
        int xIntTiqValue = xScalarValue.getIntValue();
        int yIntTiqValue = yScalarValue.getIntValue();
        int[] intTiqValue = new int[length];

        for (i = 0; i < length; ++i) {
          if (TiqHelper.isMissing(conditionStatus[i])) {
            resultStatus[i] = conditionStatus[i];
            intTiqValue[i] = 0;
            if (!skipMinMaxIndex) {
              continue;
            }
          }

          if (conditionTiqValue[i]) {
            resultStatus[i] = xStatus;
            intTiqValue[i] = xIntTiqValue;
            if (skipMinMaxIndex) {
              resultStatus[i] = yStatus;
              intTiqValue[i] = yIntTiqValue;
            }
          } else {
            resultStatus[i] = yStatus;
            intTiqValue[i] = yIntTiqValue;
          }

          if (skipMinMaxIndex) {
            break;
          }
        }

        resultTiqValue = new IntList(intTiqValue);
        if (!skipMinMaxIndex) {
          break;
        }
      case 8:
        boolean xBooleanTiqValue = xScalarValue.getBooleanValue();
        boolean yBooleanTiqValue = yScalarValue.getBooleanValue();
        boolean[] booleanTiqValue = new boolean[length];

        for (i = 0; i < length; ++i) {
          if (TiqHelper.isMissing(conditionStatus[i])) {
            resultStatus[i] = conditionStatus[i];
            booleanTiqValue[i] = false;
            if (!skipMinMaxIndex) {
              continue;
            }
          }

          if (conditionTiqValue[i]) {
            resultStatus[i] = xStatus;
            booleanTiqValue[i] = xBooleanTiqValue;
            if (skipMinMaxIndex) {
              resultStatus[i] = yStatus;
              booleanTiqValue[i] = yBooleanTiqValue;
            }
          } else {
            resultStatus[i] = yStatus;
            booleanTiqValue[i] = yBooleanTiqValue;
          }

          if (skipMinMaxIndex) {
            break;
          }
        }

        resultTiqValue = new BooleanList(booleanTiqValue);
        if (!skipMinMaxIndex) {
          break;
        }
      case 10:
        Object xObjectTiqValue = xScalarValue.getValue();
        Object yObjectTiqValue = yScalarValue.getValue();
        Object[] objectTiqValue = new Object[length];

        for (i = 0; i < length; ++i) {
          if (TiqHelper.isMissing(conditionStatus[i])) {
            resultStatus[i] = conditionStatus[i];
            objectTiqValue[i] = TiqConstants.OBJECT_MISSING;
            if (!skipMinMaxIndex) {
              continue;
            }
          }

          if (conditionTiqValue[i]) {
            resultStatus[i] = xStatus;
            objectTiqValue[i] = xObjectTiqValue;
            if (skipMinMaxIndex) {
              resultStatus[i] = yStatus;
              objectTiqValue[i] = yObjectTiqValue;
            }
          } else {
            resultStatus[i] = yStatus;
            objectTiqValue[i] = yObjectTiqValue;
          }

          if (skipMinMaxIndex) {
            break;
          }
        }

        resultTiqValue = new ObjectList(objectTiqValue);
        if (!skipMinMaxIndex) {
          break;
        }
      default:
        Object[] args = new Object[]{"calculateSeries"};
        throw new InternalErrorUchkException(this, "AlgorithmConsistency", args);
    }

    return new ObservationList(this.resultCalendar, conditionObservations.getFirstIndex(), conditionObservations.getLastIndex(), resultTiqValue, resultStatus);
  }

  /**
   * Builds a series where every position has the given status and the type's fill value, over
   * [firstPeriod, lastPeriod] on resultCalendar. It is used when a scalar condition is missing.
   */
  protected ObservationList createMissingSeries(byte status, long firstPeriod, long lastPeriod) {
    boolean skipMinMaxIndex = IndexBy.skipMinMaxIndex;
    // The length is periodsBetween plus one, with the sum cast to int; if periodsBetween returns
    // 4, the list holds 5 entries.
    int length = (int)this.resultCalendar.periodsBetween(firstPeriod, lastPeriod) + 1;
    byte[] resultStatus = new byte[length];
    long missingPeriod = 0L;
    ArrayAdapter result;
    int i;
    // a case only falls through to the next one when skipMinMaxIndex is set
    switch (this.resultTiqType.getCode()) {
      case 7:
        String[] stringResult = new String[length];

        for (i = 0; i < length; ++i) {
          resultStatus[i] = status;
          stringResult[i] = "";
          if (skipMinMaxIndex) {
            break;
          }
        }

        result = new StringList(stringResult);
        if (!skipMinMaxIndex) {
          break;
        }
      case 6:
        double[] doubleResult = new double[length];

        for (i = 0; i < length; ++i) {
          resultStatus[i] = status;
          doubleResult[i] = Double.NaN;
          if (skipMinMaxIndex) {
            break;
          }
        }

        result = new DoubleList(doubleResult);
        if (!skipMinMaxIndex) {
          break;
        }
      case 5:
        float[] floatResult = new float[length];

        for (i = 0; i < length; ++i) {
          resultStatus[i] = status;
          floatResult[i] = Float.NaN;
          if (skipMinMaxIndex) {
            break;
          }
        }

        result = new FloatList(floatResult);
        if (!skipMinMaxIndex) {
          break;
        }
      case 9:
        // Dates take DATE_MISSING as fill value and share the long array below.
        missingPeriod = TiqConstants.DATE_MISSING;
      case 4:
        long[] longResult = new long[length];

        for (i = 0; i < length; ++i) {
          resultStatus[i] = status;
          longResult[i] = missingPeriod;
          if (skipMinMaxIndex) {
            break;
          }
        }

        result = new LongList(longResult);
        if (!skipMinMaxIndex) {
          break;
        }
      case 3:
        int[] intResult = new int[length];

        for (i = 0; i < length; ++i) {
          resultStatus[i] = status;
          intResult[i] = 0;
          if (skipMinMaxIndex) {
            break;
          }
        }

        result = new IntList(intResult);
        if (!skipMinMaxIndex) {
          break;
        }
      case 8:
        boolean[] booleanResult = new boolean[length];

        for (i = 0; i < length; ++i) {
          resultStatus[i] = status;
          booleanResult[i] = false;
          if (skipMinMaxIndex) {
            break;
          }
        }

        result = new BooleanList(booleanResult);
        if (!skipMinMaxIndex) {
          break;
        }
      case 10:
        Object[] objectResult = new Object[length];

        for (i = 0; i < length; ++i) {
          resultStatus[i] = status;
          objectResult[i] = TiqConstants.OBJECT_MISSING;
          if (skipMinMaxIndex) {
            break;
          }
        }

        result = new ObjectList(objectResult);
        if (!skipMinMaxIndex) {
          break;
        }
      default:
        Object[] args = new Object[]{"createMissingSeries"};
        throw new InternalErrorUchkException(this, "AlgorithmConsistency", args);
    }

    // The list reuses the caller's bounds, so its extent matches the requested range.
    return new ObservationList(this.resultCalendar, firstPeriod, lastPeriod, result, resultStatus);
  }

  /**
   * Polls each non-null view's version. Any change is stored and clears the checked state, so
   * derived fields are recomputed even when no listener event arrived. It then returns this
   * functor's own version.
   */
  public final int getVersionNumber() {
    if (this.conditionTiqView != null) {
      int newVersionNumber = this.conditionTiqView.getVersionNumber();
      if (newVersionNumber != this.conditionVersionNumber) {
        this.conditionVersionNumber = newVersionNumber;
        this.resetChecked();
      }
    }

    if (this.xTiqView != null) {
      int newVersionNumber = this.xTiqView.getVersionNumber();
      if (newVersionNumber != this.xVersionNumber) {
        this.xVersionNumber = newVersionNumber;
        this.resetChecked();
      }
    }

    if (this.yTiqView != null) {
      int newVersionNumber = this.yTiqView.getVersionNumber();
      if (newVersionNumber != this.yVersionNumber) {
        this.yVersionNumber = newVersionNumber;
        this.resetChecked();
      }
    }

    return this.getVersion();
  }

  /**
   * Equal types pass through unchanged. Otherwise a STRING operand makes STRING, and mixed numeric
   * operands widen: any DOUBLE gives DOUBLE, FLOAT with LONG gives DOUBLE, FLOAT otherwise gives
   * FLOAT, any LONG gives LONG, and the remaining pairs give INTEGER. Example: INTEGER and FLOAT
   * give FLOAT; FLOAT and LONG give DOUBLE. A non-numeric mismatch without STRING gives UNDEFINED.
   */
  protected TiqType getInputTiqType(TiqType xType, TiqType yType) {
    if (xType != TiqType.UNDEFINED && yType != TiqType.UNDEFINED) {
      if (xType == yType) {
        return xType;
      } else {
        return xType != TiqType.STRING && yType != TiqType.STRING ? (xType.isNumeric() && yType.isNumeric() ? (xType != TiqType.DOUBLE && yType != TiqType.DOUBLE ? (xType != TiqType.FLOAT && yType != TiqType.FLOAT ? (xType != TiqType.LONG && yType != TiqType.LONG ? TiqType.INTEGER : TiqType.LONG) : (xType != TiqType.LONG && yType != TiqType.LONG ? TiqType.FLOAT : TiqType.DOUBLE)) : TiqType.DOUBLE) : TiqType.UNDEFINED) : TiqType.STRING;
      }
    } else {
      // An UNDEFINED operand type makes the result UNDEFINED, which checkInfoConsistent rejects.
      return TiqType.UNDEFINED;
    }
  }
}
