package com.telsalio.timeiq.tools.datamodels;

import java.util.EventObject;

/**
 * The usual class for events fired on changes to TimeIQSimpleDataModel objects.
 */
public class TimeIQSimpleDataModelChangeEvent extends EventObject
  implements DataModelConstants
   {
  //------------------------------------------------------------------------------------
  static final long serialVersionUID = -4503251186465297700L;
  //------------------------------------------------------------------------------------
  private int changeFlags = 0;
  //------------------------------------------------------------------------------------
  /**
   * Constructor
   *
   * @param simpleDataModel DataModel object for which some attribute has changed.
   * @param changeFlags  Bitwise OR-ed flag bits indicating the nature of the change:
   *                     Usually at least one of:
   *  SERIES_CHANGED (defined to be the same value as TIQVIEWS_CHANGED)
   *  CALENDAR_CHANGED
   *  RANGE_CHANGED
   *  TIME_SCALING_CHANGED
   *  DATA_CHANGED
   *
   * @throws IllegalArgumentException if <code>source</code> is null.
   */
  public TimeIQSimpleDataModelChangeEvent(
    TimeIQSimpleDataModel simpleDataModel, int changeFlags) {
    // EventObject throws IllegalArgumentException for a null source, which is where the documented
    // exception comes from.
    super(simpleDataModel);
    // Flags are stored as given, and the sender has already masked them to bits 0 to 4.
    this.changeFlags = changeFlags;
    }
  //------------------------------------------------------------------------------------
  /**
   * Return the source as a TimeIQSimpleDataModel
   */
  public TimeIQSimpleDataModel getTimeIQSimpleDataModel() {
    // The cast holds because the constructor accepts only a TimeIQSimpleDataModel.
    // EventObject.source is transient, so after deserialization this returns null.
    return (TimeIQSimpleDataModel)source;
    }
  //------------------------------------------------------------------------------------
  /**
   * Return a boolean indicating whether or not the series changed.
   */
  public boolean seriesChanged() {
    // SERIES_CHANGED equals TIQVIEWS_CHANGED, so this is true for any change to the set of TiqView
    // objects.
    return (changeFlags & SERIES_CHANGED) != 0;
    }
  //------------------------------------------------------------------------------------
  /**
   * Return a boolean indicating whether or not the range changed.
   */
  public boolean rangeChanged() {
    return (changeFlags & RANGE_CHANGED) != 0;
    }
  //------------------------------------------------------------------------------------
  /**
   * Return a boolean indicating whether or not the model's calendar changed.
   */
  public boolean calendarChanged() {
    return (changeFlags & CALENDAR_CHANGED) != 0;
    }
  //------------------------------------------------------------------------------------
  /**
   * Return a boolean indicating whether or not the time scaling changed
   */
  public boolean timeScalingChanged() {
    return (changeFlags & TIME_SCALING_CHANGED) != 0;
    }
  //------------------------------------------------------------------------------------
  /**
   * Return a boolean indicating whether or not the data changed
   */
  public boolean dataChanged() {
    return (changeFlags & DATA_CHANGED) != 0;
    }
  //------------------------------------------------------------------------------------
  /**
   * Return the change flags.
   */
  public int getChangeFlags() {
    // The word can be 0 when only masked-out changes, such as TITLE_CHANGED, were pending.
    return changeFlags;
    }
} // end of class TimeIQSimpleDataModelChangeEvent
