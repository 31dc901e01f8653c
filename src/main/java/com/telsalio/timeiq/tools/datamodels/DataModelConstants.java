package com.telsalio.timeiq.tools.datamodels;

/**
 * Public constants for TimeIQ data models.
 */
public interface DataModelConstants {
  //
  //------------------------------------------------------------------------------------
  // Range types: indicates how to combine Series objects during the construction
  //  of a data model. We expect that these values will be possible values for
  //  data model attribute (data member) "rangeType".
  //------------------------------------------------------------------------------------
  // Series ranges are to be in the union of the ranges of the input sets
  public static final int RANGE_UNION						= 0;		// 0x00
  // Series ranges are to be in the intersection of the ranges of the input sets
  public static final int RANGE_INTERSECTION    = 1;
  //
  //------------------------------------------------------------------------------------
  // Time scaling values: indicates if and how to rescale data or data ranges during
  // the construction of a data model. We expect that these values will be possible
  // values for data model attribute (data member) "timeScaling".
  //------------------------------------------------------------------------------------
  // Use timescalings given in the series
  public static final int TIMESCALE_GIVEN				  = 0;		// 0x00
  // Scale upwards to the shortest timescaling
  public static final int TIMESCALE_UP					  = 1;
  // Scale downwards to the longest timescaling
  public static final int TIMESCALE_DOWN			  	= 2;
  //
  //------------------------------------------------------------------------------------
  // Placement constants: indicates whether to use the beginnings, middles, or ends
  //  of the time periods in the range, or to use all of the data observations in the
  //  input series. We expect that these values will be possible values for
  //  data model attribute (data member) "dataPlacement".
  //------------------------------------------------------------------------------------
  // Placement not known
  public static final int PLACE_UNKNOWN         = -1;
  // Use the data in the input series as observed
  public static final int PLACE_OBSERVED      	= 0;    // 0x00
  // Use the beginnings of the time periods in the ranges
  public static final int PLACE_BEGINNING				= 1;
  // Use the middles of the time periods in the ranges
  public static final int PLACE_MIDDLE					= 2;
  // Use the ends of the time periods in the ranges
  public static final int PLACE_END      	    	= 3;
  //
  //------------------------------------------------------------------------------------
  // Scalar placement constants: where to put a scalar value (which has no
  //  indices and thus no time period) relative to the range.
  //------------------------------------------------------------------------------------
  public static final int SCALAR_BEGINNING     	= 1; //        0x01
  /**
   * Scalar placement values start at 1, unlike the PLACE_ values, so 0 is not a valid scalar
   * placement.
   */
  public static final int SCALAR_END 			    	= 2; //				0x02
  public static final int SCALAR_REPEAT			    = 3; //         0x03
  /**
   * SCALAR_ERROR is the highest scalar placement value, so the valid range is 1 to 4.
   */
  public static final int SCALAR_ERROR          = 4;
  //
  //------------------------------------------------------------------------------------
  // Orientation constants: for plots of Pictures, where are the dimensions?
  //------------------------------------------------------------------------------------
  public static final int ORIENT_DOWN           = 1; // indices across, picture down
  /**
   * Orientation takes only 1 or 2; 0 is not an orientation.
   */
  public static final int ORIENT_ACROSS         = 2; // indices down, picture across
  //
  //------------------------------------------------------------------------------------
  // TiqView labeling constants: indicates whether the user wants TiqViews to be labelled
  //------------------------------------------------------------------------------------
  public static final boolean INCLUDE_TIQVIEW_LABELS = true;
  /**
   * NO_TIQVIEW_LABELS is plain false, so passing it is the same as passing the literal.
   */
  public static final boolean NO_TIQVIEW_LABELS      = false;
  //
  //------------------------------------------------------------------------------------
  // Observation labeling constants: indicates whether the user wants observations labelled
  //------------------------------------------------------------------------------------
  public static final boolean INCLUDE_OBSERVATION_LABELS = true;
  /**
   * NO_OBSERVATION_LABELS is plain false, so passing it is the same as passing the literal.
   */
  public static final boolean NO_OBSERVATION_LABELS      = false;
  //
  //------------------------------------------------------------------------------------
  // Data model change flags: change can include several of the following, joined by
  //  bitwise OR. The classes for data model change events have methods to
  //  test for them. SERIES_CHANGED has the same value as TIQVIEWS_CHANGED.
  //------------------------------------------------------------------------------------
  public static final int TIQVIEWS_CHANGED             =   1; // 0x0000 0001
  /**
   * SERIES_CHANGED shares bit 0 with TIQVIEWS_CHANGED. A test for either one is true for both, and
   * a flag word cannot tell them apart.
   */
  public static final int SERIES_CHANGED               =   1; // 0x0000 0001
  /**
   * Each flag from here on is a distinct power of two, so flags combine with OR and are tested
   * with AND. For example, RANGE_CHANGED | DATA_CHANGED = 20, and 20 & RANGE_CHANGED = 4. A new
   * flag must take the next free bit, 512.
   */
  public static final int CALENDAR_CHANGED             =   2; // 0x0000 0002
  public static final int RANGE_CHANGED                =   4; // 0x0000 0004
  public static final int TIME_SCALING_CHANGED         =   8; // 0x0000 0008
  public static final int DATA_CHANGED                 =  16; // 0x0000 0010
  /**
   * This flag and the two label flags below lie outside the simple data model change mask (value
   * 31). They are stripped from events sent to simple data model listeners.
   */
  public static final int DIMENSION_LABELS_CHANGED     =  32; // 0x0000 0020
  public static final int TIQVIEW_LABELS_CHANGED       =  64; // 0x0000 0040
  public static final int OBSERVATION_LABELS_CHANGED   = 128; // 0x0000 0080
  /**
   * TITLE_CHANGED is bit 8 (256). It is also masked out of simple data model events.
   */
  public static final int TITLE_CHANGED                = 256; // 0x0000 0100
}
