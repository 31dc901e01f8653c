package com.telsalio.timeiq.tools.datamodels;

import java.util.EventObject;

/**
 * The usual class for events fired on changes to TimeIQ data models.
 */
public class TimeIQDataModelChangeEvent extends EventObject implements DataModelConstants
    {
  //------------------------------------------------------------------------------------
  static final long serialVersionUID = -5374900951188028792L;
  /**
   * Zero means no change was reported; every test method below returns false for it.
   */
  private int changeFlags = 0;
  //------------------------------------------------------------------------------------
  /**
   * Constructor
   *
   * @param tiqDataModel DataModel object for which some attribute has changed.
   * @param changeFlags  Bitwise OR-ed flag bits indicating the nature of the change:
   *                     Usually at least one of:
   *<br>
   * SERIES_CHANGED (defined to be the same value as TIQVIEWS_CHANGED)
   *<br>
   * CALENDAR_CHANGED
   *<br>
   * RANGE_CHANGED
   *<br>
   * TIME_SCALING_CHANGED
   *<br>
   * DATA_CHANGED
   *<br>
   * DIMENSION_LABELS_CHANGED
   *<br>
   * TIQVIEW_LABELS_CHANGED
   *<br>
   * OBSERVATION_LABELS_CHANGED
   *<br>
   * TITLE_CHANGED
   *
   * @throws IllegalArgumentException if <code>source</code> is null.
   */
  public TimeIQDataModelChangeEvent(TimeIQDataModel tiqDataModel, int changeFlags) {
    // EventObject throws IllegalArgumentException for a null source, which is where the documented
    // exception comes from.
    super(tiqDataModel);
    this.changeFlags = changeFlags;
    }
  //------------------------------------------------------------------------------------
  /**
   * Return the source as a TimeIQDataModel
   */
  public TimeIQDataModel getTimeIQDataModel() {
    // The cast holds because the constructor accepts only a TimeIQDataModel as source.
    // EventObject.source is transient, so after deserialization this returns null.
    return (TimeIQDataModel)source;
    }

  //------------------------------------------------------------------------------------
  /**
   * Return a boolean indicating whether or not the set of TiqView objects changed.
   * Convenience method that tests the flags.
   */
  public boolean tiqViewsChanged() {
    // SERIES_CHANGED has the same bit, so this also reports series changes.
    return (changeFlags & TIQVIEWS_CHANGED) != 0;
    }

  //------------------------------------------------------------------------------------
  /**
   * Return a boolean indicating whether or not the underlying calendar changed.
   * Convenience method that tests the flags.
   */
  public boolean calendarChanged() {
    return (changeFlags & CALENDAR_CHANGED) != 0;
    }

  //------------------------------------------------------------------------------------
  /**
   * Return a boolean indicating whether or not the date range of the data model changed.
   * Convenience method that tests the flags.
   */
  public boolean rangeChanged() {
    return (changeFlags & RANGE_CHANGED) != 0;
    }

  //------------------------------------------------------------------------------------
  /**
   * Return a boolean indicating whether or not the time scaling of the data model changed.
   * Convenience method that tests the flags.
   */
  public boolean timeScalingChanged() {
    return (changeFlags & TIME_SCALING_CHANGED) != 0;
    }

  //------------------------------------------------------------------------------------
  /**
   * Return a boolean indicating whether or not the actual data in the data model changed.
   * Convenience method that tests the flags.
   */
  public boolean dataChanged() {
    return (changeFlags & DATA_CHANGED) != 0;
    }

  //------------------------------------------------------------------------------------
  /**
   * Return a boolean indicating whether or not the dimension labels of the data model changed.
   * Convenience method that tests the flags.
   */
  public boolean dimensionLabelsChanged() {
    return (changeFlags & DIMENSION_LABELS_CHANGED) != 0;
    }

  //------------------------------------------------------------------------------------
  /**
   * Return a boolean indicating whether or not the view labels of the data model changed.
   * Convenience method that tests the flags.
   */
  public boolean tiqViewLabelsChanged() {
    return (changeFlags & TIQVIEW_LABELS_CHANGED) != 0;
    }

  //------------------------------------------------------------------------------------
  /**
   * Return a boolean indicating whether or not the observation labels of the data model changed.
   * Convenience method that tests the flags.
   */
  public boolean observationLabelsChanged() {
    return (changeFlags & OBSERVATION_LABELS_CHANGED) != 0;
    }

  //------------------------------------------------------------------------------------
  /**
   * Return a boolean indicating whether or not the title of the data model changed.
   * Convenience method that tests the flags.
   */
  public boolean titleChanged() {
    return (changeFlags & TITLE_CHANGED) != 0;
    }

  //------------------------------------------------------------------------------------
  /**
   * Return the change flags.
   */
  public int getChangeFlags() {
    // The raw word may hold several bits at once, including bits that have no test method.
    return changeFlags;
    }

} // end of class TimeIQDataModelChangeEvent
