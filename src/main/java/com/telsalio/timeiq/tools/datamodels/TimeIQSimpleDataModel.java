package com.telsalio.timeiq.tools.datamodels;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqConstants;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.data.ArrayAdapter;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.dates.IndexValueRange;
import com.telsalio.timeiq.dates.RegularCalendar;

import java.io.Serializable;
import java.util.Vector;

/**
 * Class TimeIQSimpleDataModel is a simplified version of the usual TimeIQDataModel.
 * This simplified data model contains only regular TiqViews.
 *<br><br>
 * A SimpleDataModel manipulates the very same TiqView objects as the usual TimeIQDataModel.
 * Thus the discussion of series labels in the notes for class TimeIQDataModel applies also
 * to the simple data model classes.
 *
 */
public class TimeIQSimpleDataModel implements
    DataModelConstants, TiqConstants, TimeIQDataModelChangeListener, Serializable, Cloneable {
  //------------------------------------------------------------------------------------
  static final long serialVersionUID = 2L;
  //------------------------------------------------------------------------------------

  private TimeIQDataModel dataModel = null;

  /**
   * Listener order is notification order, and the same listener added twice is notified twice.
   */
  private transient Vector listeners = new Vector(); //not serialized!

  /**
   * This is the nesting depth of suspendUpdates calls; notification happens only while it is 0.
   */
  private transient int updateSuspendCount  = 0;     // do not serialize (TRANSIENT)!
  /**
   * Change bits from the inner model are ORed in here until they can be delivered.
   */
  private transient int pendingChangeFlags  = 0;     // do not serialize (TRANSIENT)!
  //see static initializer for changeMask value specification
  private static int changeMask;
  //------------------------------------------------------------------------------------
  /**
   * Null constructor for SimpleDataModel.
   */
  public TimeIQSimpleDataModel() {
    super();
    // The inner model is created before registration, so its change events always arrive through
    // timeIQDataModelChanged.
    dataModel = new TimeIQDataModel();
    // Registering on the inner model is what lets its changes reach this object's listeners.
    dataModel.addTimeIQDataModelChangeListener(this);
    }
  //------------------------------------------------------------------------------------
  /**
   * Constructor from input array of TiqView objects.
   *
   * @param series   Array of TiqView objects. Every element must be a regular series.
   *
   * @throws IllegalArgumentException if any of <code>series</code> is not regular.
   */
  public TimeIQSimpleDataModel(TiqView[] series)
    throws FunctorConsistencyChkException {
    super();
    // An empty or missing array is rejected before any series is examined.
    TimeIQDataModel.checkNotEmptyArray(this, series, "series");
    for (int i = 0; i < series.length; i++) {
      // Series are checked before the inner model is built, so a non-regular series throws before
      // any state is created.
      validateSeries(series[i]);
      if (TimeIQDataModel.suppressLoopExit != 0)
        break;
      }
    // Registration comes after construction, so the inner model's own construction reports nothing
    // to this object.
    dataModel = new TimeIQDataModel(series);
    dataModel.addTimeIQDataModelChangeListener(this);
    }
  //------------------------------------------------------------------------------------
  /**
   * Constructor from input array of TiqView objects, with date range.
   *
   * @param series      Array of TiqView objects. Every element must be a regular series.
   * @param firstIndex  First Time index desired for the data range
   * @param lastIndex   Last Time index desired for the data range
   *
   * @throws IllegalArgumentException if any of <code>series</code> is not regular.
   */
  public TimeIQSimpleDataModel(TiqView[] series, long firstIndex, long lastIndex)
    throws FunctorConsistencyChkException {
    super();
    // An empty or missing array is rejected before any series is examined.
    TimeIQDataModel.checkNotEmptyArray(this, series, "series");
    for (int i = 0; i < series.length; i++) {
      validateSeries(series[i]);
      if (TimeIQDataModel.suppressLoopExit != 0)
        break;
      }
    // The range bounds are passed unchanged to the inner model, which applies them.
    dataModel = new TimeIQDataModel(series, firstIndex, lastIndex);
    dataModel.addTimeIQDataModelChangeListener(this);
    }
  //------------------------------------------------------------------------------------
  /**
   * Copy constructor for SimpleDataModel. The underlying data model and the
   * listener list are cloned from the source.
   */
  public TimeIQSimpleDataModel(TimeIQSimpleDataModel source) {
    super();
    // The copy gets its own inner model, so range or series changes on one do not show on the
    // other.
    dataModel = (TimeIQDataModel)source.dataModel.clone();
    // Vector.clone is shallow: the copy notifies the same listener objects as the source, but
    // adding or removing a listener later affects only one list.
    listeners = (Vector) source.listeners.clone();
    // The cloned inner model copied the source's listener list, which holds the source itself; the
    // copy takes its place there, so that model's changes reach the copy's listeners only.
    dataModel.removeTimeIQDataModelChangeListener(source);
    dataModel.addTimeIQDataModelChangeListener(this);
    }
  //------------------------------------------------------------------------------------
  /**
   * Deserialization makes the transient listener list anew and registers again on the inner
   * model, whose own listener list is not serialized either.
   */
  private void readObject(java.io.ObjectInputStream in)
    throws java.io.IOException, ClassNotFoundException {
    in.defaultReadObject();
    listeners = new Vector();
    dataModel.addTimeIQDataModelChangeListener(this);
    }
  //------------------------------------------------------------------------------------
  /**
   * Return all the series.
   */
  public TiqView[] getSeries() {
    return dataModel.getTiqViews();
    }
  //------------------------------------------------------------------------------------
  /**
   * Return a single series.
   *
   * @param index    index of the series (TiqView) to be returned
   *
   */
  public TiqView getSeries(int index) {
    return dataModel.getTiqView(index);
    }
  //------------------------------------------------------------------------------------
  /**
   * Return the number of series.
   */
  public int getSeriesCount() {
    return dataModel.getTiqViewCount();
    }
  //------------------------------------------------------------------------------------
  /**
   * Return the underlying data model.
   */
  public TimeIQDataModel getTimeIQDataModel() {
    return dataModel;
    }
  //------------------------------------------------------------------------------------
  /**
   * Return the calendar.
   *
   */
  public RegularCalendar getCalendar() {
    return dataModel.getCalendar();
    }
  //------------------------------------------------------------------------------------
  /**
   * Return the shortest calendar among the series.
   */
  public RegularCalendar getShortestCalendar() {
    return dataModel.getShortestCalendar();
    }
  //------------------------------------------------------------------------------------
  /**
   * Return the longest calendar among the series.
   */
  public RegularCalendar getLongestCalendar() {
    return dataModel.getLongestCalendar();
    }
  //------------------------------------------------------------------------------------
  /**
   * Return the basis Calendar among the series.
   */
  public RegularCalendar getBasisCalendar() {
    return dataModel.getBasisCalendar();
    }
  //------------------------------------------------------------------------------------
  /**
   * Return a boolean indicating this calendar is for dates.
   */
  public boolean isDate() {
    return dataModel.isDate();
    }
  //------------------------------------------------------------------------------------
  /**
   * Return a boolean indicating the data model is a CaseCalendar.
   */
  public boolean isCase() {
    return dataModel.isCase();
    }
  //------------------------------------------------------------------------------------
  /**
   * Return the range, an IndexValueRange object.
   */
  public IndexValueRange getRange() {
    return dataModel.getRange();
    }
  //------------------------------------------------------------------------------------
  /**
   * Set the range type.
   *
   * @param rangeType    Type of range to use, such as RANGE_UNION or RANGE_INTERSECTION
   */
  public void setRangeType(int rangeType) {
    dataModel.setRangeType(rangeType);
    }
  //------------------------------------------------------------------------------------
  /**
   * Get the range type.
   */
  public int getRangeType() {
    return dataModel.getRangeType();
    }
  //------------------------------------------------------------------------------------
  /**
   * Reset the first index of the current range
   *
   * @param newFirstIndex   new value for first index
   */
  public void setFirstIndex(long newFirstIndex) {
    dataModel.setFirstIndex(newFirstIndex);
    }
  //------------------------------------------------------------------------------------
  /**
   * Return the first index of the current range.
   */
  public long getFirstIndex() {
    return dataModel.getFirstIndex();
    }
  //------------------------------------------------------------------------------------
  /**
   * Reset the last index of the current range
   *
   * @param newLastIndex   new value for last index
   */
  public void setLastIndex(long newLastIndex) {
    dataModel.setLastIndex(newLastIndex);
    }
  //------------------------------------------------------------------------------------
  /**
   * Return the last index of the current range.
   */
  public long getLastIndex() {
    return dataModel.getLastIndex();
    }
  //------------------------------------------------------------------------------------
  /**
   * Return the number of observations in the current range of the model
   */
  public int getObservationCount() {
    return dataModel.getObservationCount();
    }
  //------------------------------------------------------------------------------------
  /**
   * Set the time scaling.
   */
  public void setTimeScaling(TimeScaling scaling) {
    dataModel.setTimeScaling(scaling);
    }
  //------------------------------------------------------------------------------------
  /**
   * Return the time scaling.
   */
  public TimeScaling getTimeScaling() {
    return dataModel.getTimeScaling();
    }
  //------------------------------------------------------------------------------------
  /**
   * Set value for points placement within periods.
   *
   * @param placement one of the value PLACE_BEGINNING, PLACE_MIDDLE, PLACE_END, or
   *                  PLACE_OBSERVED.
   */
  public void setDataPlacement(int placement){
    dataModel.setDataPlacement(placement);
    }
  //------------------------------------------------------------------------------------
  /**
   * Return int for points placement within periods.
   *
   * @return one of the values PLACE_BEGINNING, PLACE_MIDDLE, PLACE_END, or PLACE_OBSERVED.
   */
  public int getDataPlacement(){
    return dataModel.getDataPlacement();
    }
  //------------------------------------------------------------------------------------
  /**
   * Return a copy made by the copy constructor.
   */
  public Object clone() {
    // This does not call Object.clone; the copy constructor supplies the new inner model and the
    // shallow listener copy.
    return new TimeIQSimpleDataModel(this);
    }
  //------------------------------------------------------------------------------------
  /**
   * Add a series to the data model.
   */
  public int addSeries(TiqView series) throws FunctorConsistencyChkException {
    // The null check comes first, so validateSeries never receives null from here.
    TimeIQDataModel.checkNotNull(this, series, "series");
    // The series is rejected before the inner model sees it, so a failed add leaves the model
    // unchanged.
    validateSeries(series);
    return dataModel.addTiqView(series);
    }
  //------------------------------------------------------------------------------------
  /**
   * Add series to this data model.
   */
  public void addSeries(TiqView[] series) throws FunctorConsistencyChkException {
    // An empty or missing array is rejected before any element is examined.
    TimeIQDataModel.checkNotEmptyArray(this, series, "series");
    for (int i = 0; i < series.length; i++)
      {
      validateSeries(series[i]);
      if (TimeIQDataModel.suppressLoopExit != 0)
        break;
      }
    // The whole array is handed over only after the loop, so the inner model receives it in one
    // call.
    dataModel.addTiqViews(series);
    }
  //------------------------------------------------------------------------------------
  /**
   * Return a TiqType object indicating the elemental data type of this data model.
   */
  public TiqType getDataType() {
    return dataModel.getDataType();
    }
  //------------------------------------------------------------------------------------
  /**
   * Return an array adapter that contains the data for a particular series
   * in the data model's range.
   *
   * @param  seriesIndex  The index of the desired series within the data model.
   */
  public ArrayAdapter getSeriesData(int seriesIndex) {
    return dataModel.getTiqViewData(seriesIndex);
    }
  //------------------------------------------------------------------------------------
  /**
   * Return the ObservationList partner for the indexed TiqView object.
   */
  public ObservationList getSeriesDataObservationList(int seriesIndex) {
    return dataModel.getTiqViewDataObservationList(seriesIndex);
    }
  //------------------------------------------------------------------------------------
  /**
   * Return a data observation (cross-section).
   *
   * @param observationIndex     index of the observation (element)
   *
   * @return    An ArrayAdapter with elements corresponding to values of the series
   *            in the model.
   */
  public ArrayAdapter getObservationData(int observationIndex) {
    return dataModel.getObservationData(observationIndex);
    }
  //------------------------------------------------------------------------------------
  /**
   * Return an array of array adapters containing the data for all series
   * in the data model's range.
   */
  public ArrayAdapter[] getData() {
    return dataModel.getData();
    }
  //------------------------------------------------------------------------------------
  /**
   * Return an array of array adapters containing the data for all series
   * in the data model's range, using the given data placement.
   *
   * @param  placement  Indicates whether each data observation should be assigned to
   *                    the beginning, middle, end, or observed place of
   *                    the range of its timescaled index.
   */
  public ArrayAdapter[] getData(int placement) {
    return placed(placement).getData();
    }
  //------------------------------------------------------------------------------------
  /**
   * Return an array of arrays containing the data for all series
   * in the data model's range.
   */
  public Object[][] getDataArray() {
    return dataModel.getDataArray();
    }
  //------------------------------------------------------------------------------------
  /**
   * Return an array of arrays containing the data for all series
   * in the data model's range, using the given data placement.
   *
   * @param  placement  Indicates whether each data observation should be assigned to
   *                    the beginning, middle, end, or observed place of
   *                    the range of its timescaled index.
   */
  public Object[][] getDataArray(int placement) {
    return placed(placement).getDataArray();
    }
  //------------------------------------------------------------------------------------
  /**
   * Return a 2D array of double values containing the data for all series
   * in the data model's range.
   */
  public double[][] getDataArrayDouble() {
    return dataModel.getDataArrayDouble();
    }
  //------------------------------------------------------------------------------------
  /**
   * Return a 2D array of double values containing the data for all series
   * in the data model's range, using the given data placement.
   *
   * @param  placement  Indicates whether each data observation should be assigned to
   *                    the beginning, middle, end, or observed place of
   *                    the range of its timescaled index.
   */
  public double[][] getDataArrayDouble(int placement) {
    return placed(placement).getDataArrayDouble();
    }
  //------------------------------------------------------------------------------------
  /**
   * Return ObservationList data for all series.
   */
  public ObservationList[] getDataObservationLists() {
    return dataModel.getDataObservationLists();
    }
  //------------------------------------------------------------------------------------
  /**
   * Return a single data element.
   *
   * @param seriesIndex    index of the series
   * @param timeIndex      index of the time: position in the series
   *
   * @throws IllegalArgumentException if <code>seriesIndex</code> is invalid.
   */
  public Object getValue(int seriesIndex, int timeIndex)
    {
    // Only seriesIndex is checked here; timeIndex is passed on as given.
    dataModel.checkViewIndex(seriesIndex, "seriesIndex");
    return dataModel.getValue(seriesIndex, timeIndex);
    }
  //------------------------------------------------------------------------------------
  /**
   * Return a single data element status flag.
   *
   * @param  seriesIndex    index of the series
   * @param  timeIndex      index of the time: position in the series
   *
   * @throws IllegalArgumentException if <code>seriesIndex</code> is invalid.
   */
  public byte getStatus(int seriesIndex, int timeIndex)
    {
    // Only seriesIndex is checked here; timeIndex is passed on as given.
    dataModel.checkViewIndex(seriesIndex, "seriesIndex");
    return dataModel.getStatus(seriesIndex, timeIndex);
    }
  //------------------------------------------------------------------------------------
  /**
    * Return the minimum value across all series in the model.
    */
  public double getMinValue() {
    return dataModel.getMinValue();
    }
  //------------------------------------------------------------------------------------
  /**
   * Return the maximum value across all series in the model.
   */
  public double getMaxValue() {
    return dataModel.getMaxValue();
    }
  //------------------------------------------------------------------------------------
  /**
   * Return the minimum data value for a series in the range of the data model.
   *
   * @param seriesIndex    index of the series
   */
  public double getMinSeriesValue(int seriesIndex) {
    return dataModel.getMinTiqViewValue(seriesIndex);
    }
  //------------------------------------------------------------------------------------
  /**
   * Return the maximum data value for a series in the range of the data model.
   *
   * @param seriesIndex  index of the series
   */
  public double getMaxSeriesValue(int seriesIndex) {
    return dataModel.getMaxTiqViewValue(seriesIndex);
    }
  //------------------------------------------------------------------------------------
  // Listeners:
  //------------------------------------------------------------------------------------
  /**
   * Add a TimeIQSimpleDataModelChangeListener to this data model object.
   *
   * @param listener  a TimeIQSimpleDataModelChangeListener
   */
  public void addTimeIQSimpleDataModelChangeListener(
    TimeIQSimpleDataModelChangeListener listener) {
    TimeIQDataModel.checkNotNull(this, listener, "listener");
    listeners.addElement(listener);
    }
  //------------------------------------------------------------------------------------
  /**
   * Remove a TimeIQSimpleDataModelChangeListener from this data model object.
   *
   * @param listener  a TimeIQSimpleDataModelChangeListener
   */
  public void removeTimeIQSimpleDataModelChangeListener(
    TimeIQSimpleDataModelChangeListener listener) {
    TimeIQDataModel.checkNotNull(this, listener, "listener");
    listeners.removeElement(listener);
    }
  //------------------------------------------------------------------------------------
  /**
   * Tell the object to suspend (postpone) all of its updates.
   */
  public void suspendUpdates() {
    // Calls nest: two suspendUpdates calls need two resumeUpdates calls before listeners are
    // notified.
    updateSuspendCount++;
    }
  //------------------------------------------------------------------------------------
  /**
   * Tell the object to resume updating itself and notifying  its listeners.
   */
  public void resumeUpdates() {
    // The count never drops below 0, so an extra resume is harmless and still attempts a
    // notification.
    if (updateSuspendCount > 0)
      updateSuspendCount--;
    // Notification happens only when the outermost suspension ends; pending flags collected
    // meanwhile go out as one event.
    if (updateSuspendCount == 0)
      notifyListeners();
    }
  //------------------------------------------------------------------------------------
  /**
   * Tell the object to resume updating itself immediately and notifying its listeners.
   */
  public void resumeAllUpdates() {
    // This discards any nesting depth, so earlier suspendUpdates calls no longer need matching
    // resumes.
    updateSuspendCount = 0;
    notifyListeners();
    }
  //------------------------------------------------------------------------------------
  /**
   * Method to receive the TimeIQDataModelChangeEvents from DataModel.
   *<br><br>
   * SimpleDataModel accumulates the changes reported by the TimeIQDataModelChangeEvents
   * and notifies its listeners only as described by the rules given in
   * suspendUpdates() and other methods.
   */
  public void timeIQDataModelChanged(TimeIQDataModelChangeEvent e) {
    // OR keeps every bit reported since the last delivery. For example, DATA_CHANGED (16) then
    // RANGE_CHANGED (4) gives 20.
    pendingChangeFlags = pendingChangeFlags | e.getChangeFlags();
    // This delivers at once unless updates are suspended, in which case the flags wait in
    // pendingChangeFlags.
    notifyListeners();
    }
  //------------------------------------------------------------------------------------
  /**
   * Notify listeners. Apply the semaphores and clear the pending flags.
   */
  private void notifyListeners() {
    // With no listeners there is no one to deliver to, and the pending flags are cleared below.
    boolean notify = listeners.size() > 0;
    // An event is built only when something changed, nothing is suspended and someone is
    // listening. The flags are masked with changeMask (31), so pending TITLE_CHANGED |
    // DATA_CHANGED = 272 arrives as 16.
    if (pendingChangeFlags != 0 && updateSuspendCount == 0 && notify) {
      TimeIQSimpleDataModelChangeEvent e =
        new TimeIQSimpleDataModelChangeEvent(this, pendingChangeFlags & changeMask);
      // notify a copy of the listener list
      Vector notifiedListeners;
      synchronized(this) {
        // Iterating a copy lets a listener add or remove listeners during its callback without
        // shifting this loop.
        notifiedListeners = (Vector)listeners.clone();
        }
      for (int i = 0; i < notifiedListeners.size(); i++) {
        TimeIQSimpleDataModelChangeListener l =
          (TimeIQSimpleDataModelChangeListener)notifiedListeners.elementAt(i);
        // Every listener receives the same event object.
        l.timeIQSimpleDataModelChanged(e);
        if (TimeIQDataModel.suppressLoopExit != 0)
          break;
        }
      }
    // Flags are cleared after delivery and when nobody listens, so later listeners never receive
    // stale bits. While suspended with listeners, they are kept for the resume.
    if (!notify || updateSuspendCount == 0)
      pendingChangeFlags = 0;
    }
  //------------------------------------------------------------------------------------
  // Helpers:
  //------------------------------------------------------------------------------------
  /**
   * A silent copy of the inner model set to the given placement, so this model's own placement
   * and listeners are left untouched.
   */
  private TimeIQDataModel placed(int placement) {
    TimeIQDataModel copy = new TimeIQDataModel(dataModel);
    copy.setAutoNotify(false);
    copy.setDataPlacement(placement);
    return copy;
    }
  //------------------------------------------------------------------------------------
  private void validateSeries (TiqView series)
    throws FunctorConsistencyChkException {
    // Only series for which isSeries is true are accepted; anything else throws
    // IllegalArgumentUchkException.
    if (!series.isSeries())
      throw new IllegalArgumentUchkException(this, "DataModelSeriesNotRegular", null);
    }
  //------------------------------------------------------------------------------------
  // Initialization:
  //------------------------------------------------------------------------------------
  static {
    // Set the change mask passed on to simple data model listeners:
    changeMask
      = TIQVIEWS_CHANGED        // This changed value applies also to Series
      | CALENDAR_CHANGED
      | RANGE_CHANGED
      | TIME_SCALING_CHANGED
      | DATA_CHANGED
      ;
    }
  //------------------------------------------------------------------------------------
  } // end of class TimeIQSimpleDataModel
