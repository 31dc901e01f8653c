package com.telsalio.timeiq.functors.util;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.data.ArrayAdapter;
import com.telsalio.timeiq.data.ByteList;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.dates.DateOverflowChkException;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.WhichEnd;
import com.telsalio.timeiq.functors.math.Log;
import com.telsalio.timeiq.functorsupport.AbstractUnaryFunctor;
import com.telsalio.timeiq.functorsupport.FunctorHelper;

import java.util.Properties;

/**
 * Interp implements a number of interpolation methods.
 */

public class Interp extends AbstractUnaryFunctor {
  /**
   * Only the option fields below are serialized; basis, method and observed are transient and are
   * set again by checkInfoConsistent.
   */
  static final long serialVersionUID = 2;

  private static final String FORWARD = "forward";
  private static final String BACKWARD = "backward";

  /**
   * The method is stored as its InterpMethod code and resolved with fromCode. The defaults are
   * CONSTANT with a forward fill.
   */
  private int methodCode = InterpMethod.CONSTANT.getCode();

  private String constantFillDirection = FORWARD;

  private int defaultObservedCode = 0;

  private boolean useEndForSummedOrAveraged = true;

  private boolean forceDefaultObserved = false;

  /**
   * Derived state set in checkInfoConsistent from the view and the options. It stays unset until
   * that runs, including after deserialization.
   */
  private transient RegularCalendar basis;
  private transient InterpMethod method;
  private transient TiqObserved observed;



  /**
   * Empty constructor.
   */

  public Interp() {
  }

  public Interp( Properties options ) {
    setOptions( options );
  }

  public Interp( TiqView view ) {
    super( view );
  }

  public Interp( TiqView view, Properties options ) {
    super( view );
    setOptions( options );
  }

  /**
   * Copies only the option fields; the transient basis, method and observed are derived again for
   * the new view.
   */
  Interp( TiqView view, Interp fn ) {
    super( view, fn );
    methodCode = fn.methodCode;
    constantFillDirection = fn.constantFillDirection;
    defaultObservedCode = fn.defaultObservedCode;
    useEndForSummedOrAveraged = fn.useEndForSummedOrAveraged;
    forceDefaultObserved = fn.forceDefaultObserved;
  }

  public Interp copy( TiqView xview ) {
    return new Interp( xview, this );
  }



  /**
   * Set the method to use for interpolation.
   */

  public void setMethod( InterpMethod method ) {
    methodCode = method.getCode();
    resetChecked();
  }

  /**
   * Get the method to use for interpolation.
   */

  public InterpMethod getMethod() {
    return InterpMethod.fromCode( methodCode );
  }



  /**
   * Method that checks for a constant fill direction being
   * either "forward" or "backward".
   */

  private boolean isValidDirection( String fillDir ) {
    // Make sure fillDir is either "forward" or "backward"
    if ( fillDir == null ) {
      return false;
    }
    // The comparison ignores case, so "Forward" is accepted and stored as given. Every later
    // direction test also uses equalsIgnoreCase.
    if (   !fillDir.equalsIgnoreCase    ( FORWARD )
           && !fillDir.equalsIgnoreCase ( BACKWARD ) ) {
      return false;
    }
    return true;
  }

  /**
   * Set the direction of constant fills.
   */

  public void setConstantFillDirection( String fillDir ) {
    // A valid direction returns before the throw; null or any other string throws BadOptionValue.
    if ( isValidDirection( fillDir ) ) {
      constantFillDirection = fillDir;
      resetChecked();
      if ( TimeScale.debugFlag == 0 ) {
        return;
      }
    }
    Object[] params = new Object[] { fillDir, "constantFillDirection" };
    throw new IllegalArgumentUchkException
      ( this, "BadOptionValue", params );
  }

  /**
   * Get the direction of constant fills.
   */

  public String getConstantFillDirection() {
    return constantFillDirection;
  }



  /**
   * Get and set the default observed.
   */

  public void setDefaultObserved( TiqObserved observed ) {
    // resetChecked runs before the dereference, so a null argument throws with the option
    // unchanged.
    resetChecked();
    defaultObservedCode = observed.getCode();
  }

  public TiqObserved getDefaultObserved() {
    return TiqObserved.fromCode( defaultObservedCode );
  }



  /**
   * Used to enable SUMMED and AVERAGED observations to be treated as END
   * observations during spline interpolation.  GEOMETRIC always treats them
   * as END.
   */

  public void setUseEndForSummedOrAveraged( boolean useEnd ) {
    resetChecked();
    useEndForSummedOrAveraged = useEnd;
  }

  public boolean getUseEndForSummedOrAveraged() {
    return useEndForSummedOrAveraged;
  }



  /**
   * If true, then the defaultObserved option is used instead of the
   * observed of the underlying view.
   */

  public void setForceDefaultObserved( boolean force ) {
    resetChecked();
    forceDefaultObserved = force;
  }

  public boolean getForceDefaultObserved() {
    return forceDefaultObserved;
  }

  /**
   * Generic "set method for options" method.
   */

  public void setOptions( Properties options ) {
    // Null options are ignored. An absent key keeps the current value. A bad value throws, but
    // options already read in this call stay applied.
    if ( options != null ) {
      super.setOptions( options );

      // Get the method.
      String methodOpt = options.getProperty( "method" );
      if ( methodOpt != null ) {
        // Also assigns the transient method; checkInfoConsistent overwrites it from methodCode.
        method = InterpMethod.fromString( methodOpt );
        if ( method == null ) {
          Object[] params = new Object[] { methodOpt, "method" };
          throw new IllegalArgumentUchkException
            ( this, "BadOptionValue", params );
        }
        methodCode = method.getCode();
      }

      // Get the constant fill direction.
      String fillDirOpt = options.getProperty( "constantFillDirection" );
      if ( fillDirOpt != null ) {
        if ( isValidDirection( fillDirOpt ) ) {
          constantFillDirection = fillDirOpt;
        }
        else {
          Object[] params = new Object[] { fillDirOpt, "constantFillDirection" };
          throw new IllegalArgumentUchkException
            ( this, "BadOptionValue", params );
        }
      }

      // Get the defaultObserved.
      String defaultObservedOpt = options.getProperty( "defaultObserved" );
      if ( defaultObservedOpt != null ) {
        TiqObserved defaultObservedOptObj =
          TiqObserved.fromString( defaultObservedOpt );
        if ( defaultObservedOptObj == null ) {
          Object[] params = new Object[] { defaultObservedOpt, "defaultObserved" };
          throw new IllegalArgumentUchkException
            ( this, "BadOptionValue", params );
        }
        defaultObservedCode = defaultObservedOptObj.getCode();
      }

      // Handle the boolean options.
      useEndForSummedOrAveraged = FunctorHelper.getBooleanOption
        ( this, options, "useEndForSummedOrAveraged", useEndForSummedOrAveraged );

      forceDefaultObserved = FunctorHelper.getBooleanOption
        ( this, options, "forceDefaultObserved", forceDefaultObserved );
    }
  }

  /**
   * Get the options, including the interpolation settings.
   */

  public Properties getOptions() {
    Properties options = super.getOptions();
    // Written as the same strings setOptions parses, so getOptions output can be fed back into
    // setOptions.
    options.put( "method", InterpMethod.fromCode( methodCode ).toString() );
    options.put( "constantFillDirection", constantFillDirection );
    options.put( "defaultObserved", TiqObserved.fromCode( defaultObservedCode ).toString() );

    options.put( "useEndForSummedOrAveraged",
                 useEndForSummedOrAveraged ? "true" : "false" );

    options.put( "forceDefaultObserved",
                 forceDefaultObserved ? "true" : "false" );
    return options;
  }



  /**
   * Implement an abstract method.
   */

  protected TiqClass getResultTiqClass( TiqClass xTiqClass ) {
    // Any series input yields a regular series; non-series input is UNDEFINED.
    return xTiqClass.isSeries() ? TiqClass.REGULAR_SERIES : TiqClass.UNDEFINED;
  }

  protected TiqType getResultTiqType( TiqType xTiqType ) {
    return xTiqType;
  }

  /**
   * Computes the basis, result type and observed used for interpolation.
   */

  protected void checkInfoConsistent( TimeScaling ts )
    throws FunctorConsistencyChkException {

    int debugFlag = TimeScale.debugFlag;
    super.checkInfoConsistent( ts );

    // Save the basis.
    this.basis = xTiqView.getBasis( ts );
    // A null basis, or one without gaps, is replaced by DAILY; getBasisImpl reports this value.
    if ( this.basis == null || !this.basis.hasGaps() ) {
      this.basis = RegularCalendar.DAILY;
    }

    // Save the method.
    method = InterpMethod.fromCode( methodCode );

    // Splines are LINEAR, CUBIC and GEOMETRIC; CONSTANT skips this block and keeps the view's
    // observed.
    if ( method.isSpline() ) {

      // Narrow types are computed as FLOAT, wider integer types as DOUBLE;
      // any other type is unsupported.
      typeChosen: {
        unsupported: {
          // Type codes 1, 2, 3 and 5 become FLOAT, codes 4 and 6 become DOUBLE, and any other code
          // throws UnsupportedType.
          switch ( this.resultType.getCode() ) {
          case 1:
          case 2:
          case 3:
          case 5:
            this.resultType = TiqType.FLOAT;
            if ( debugFlag != 0 ) break;
            break typeChosen;

          case 4:
          case 6:
            break;

          default:
            break unsupported;
          }
          this.resultType = TiqType.DOUBLE;
          if ( debugFlag == 0 ) break typeChosen;
        }
        throw new FunctorConsistencyChkException
          ( this, "UnsupportedType", null );
      }

      // Determine the observed.
      observedChosen: {
        // Priority: a forced default, then END for case frequencies, then the view's observed,
        // falling back to the default when that is UNDEFINED.
        if ( forceDefaultObserved ) {
          observed = TiqObserved.fromCode( defaultObservedCode );
          if ( debugFlag == 0 ) break observedChosen;
        }

        // Case-indexed data is treated as END observations.
        if ( this.xCalendar.getFrequency().isCase() ) {
          observed = TiqObserved.END;
          if ( debugFlag == 0 ) break observedChosen;
        }

        observed = xTiqView.getObserved( ts );
        if ( observed == TiqObserved.UNDEFINED ) {
          observed = TiqObserved.fromCode( defaultObservedCode );
        }
      }

      // Check that we know the observed.
      if ( observed == TiqObserved.UNDEFINED ) {
        throw new FunctorConsistencyChkException
          ( this, "ObservedUnknown", null );
      }

      // Treat HIGH and LOW series as END.
      if ( observed == TiqObserved.HIGH || observed == TiqObserved.LOW ) {
        observed = TiqObserved.END;
        // Returning here keeps END; falling through would overwrite it with the view's observed.
        if ( debugFlag == 0 ) return;
      }

      // Treat SUMMED/AVERAGED series as END if the option is set or the
      // method is GEOMETRIC.
      if ( (useEndForSummedOrAveraged || method == InterpMethod.GEOMETRIC)
           && (   observed == TiqObserved.SUMMED
                  || observed == TiqObserved.AVERAGED ) ) {
        observed = TiqObserved.END;
        if ( debugFlag == 0 ) return;
      }
      else {
        // Keeps the spline observed chosen above. Only CONSTANT reaches the assignment below.
        return;
      }
    }

    // For other methods, we just get the observed as is.
    this.observed = xTiqView.getObserved( ts );
  }

  /**
   * Get the end index.  The max index is always the same as for the
   * underlying view.
   */

  protected long getMaxIndexImpl( TimeScaling ts )
    throws FunctorConsistencyChkException {
    return xTiqView.getMaxIndex( ts );
  }

  /**
   * Get the begin index.  The min index is always the same as for the
   * underlying view.
   */

  protected long getMinIndexImpl( TimeScaling ts )
    throws FunctorConsistencyChkException {
    return xTiqView.getMinIndex( ts );
  }

  /**
   * When the default observed is forced on a date frequency, the observed
   * computed in checkInfoConsistent is returned; otherwise the observed of
   * the underlying view.
   */

  protected TiqObserved getObservedImpl( TimeScaling ts )
    throws FunctorConsistencyChkException {
    // Only a forced default on a date frequency reports the computed observed. Otherwise the
    // view's observed is reported, even where a spline treats it as END.
    if ( forceDefaultObserved &&
         xCalendar.getFrequency().isDate() )
      return observed;
    else
      return xTiqView.getObserved( ts );
  }

  /**
   * The basis may differ from that of the view.
   */

  protected RegularCalendar getBasisImpl( TimeScaling ts )
    throws FunctorConsistencyChkException {
    return basis;
  }



  /**
   * Fetches the observations around the requested range and fills in the
   * missing values with the selected method.
   */

  protected ObservationList getObservationsImpl
    ( long begin, long end, TimeScaling ts )
    throws FunctorConsistencyChkException {

    int debugFlag = TimeScale.debugFlag;
    TiqView view = xTiqView;
    // GEOMETRIC interpolates the Log of the view, so the index range and fetched values here are
    // log values.
    if ( method == InterpMethod.GEOMETRIC ) {
      view = new Log( xTiqView );
    }

    // Determine the actual begin index based on the index range of
    // the underlying view (which may be a Log).
    long minIndex = view.getMinIndex( ts );

    // Set the begin index from what is most appropriate.
    if ( begin == Long.MIN_VALUE ) {
      begin = minIndex;

      // The view has no observations.
      if ( begin == -9223372036854775807L ) {
        return new ObservationList( resultType, xCalendar.getFrequency() );
      }
    }

    long actualBegin = begin;

    // For splines and forward fills, extend back to the first index if it
    // lies fewer than PERIOD_THRESHOLD periods before begin, otherwise to
    // PERIOD_OFFSET periods before begin.
    boolean shortRange =
      ( (method.isSpline())
        || ( constantFillDirection.equalsIgnoreCase ( FORWARD ) ) );
    beginChosen: {
      if ( shortRange && minIndex != -9223372036854775807L ) {
        if ( begin > minIndex ) {
          // Example: minIndex is 100 periods before begin, which is not under 30, so the fetch
          // starts 15 periods before begin. At 20 periods it starts at minIndex.
          if ( xCalendar.periodsBetween( minIndex, begin ) < PERIOD_THRESHOLD ) {
            actualBegin = minIndex;
            if ( debugFlag == 0 ) break beginChosen;
          }

          try {
            // Date overflow cannot be handled here, so it is rethrown as an unchecked internal
            // error.
            actualBegin = xCalendar.periodsFrom( begin, -PERIOD_OFFSET );
          }
          catch ( DateOverflowChkException e ) {
            Object[] params = new Object[] { e.toString() };
            throw new InternalErrorUchkException
              ( this, "UnexpectedException", params );
          }
        }
      }
    }

    // Determine the actual end index based on the index range of
    // the underlying view (which may be a Log).
    long maxIndex = view.getMaxIndex( ts );

    // Get the actual end index.
    if ( end == Long.MIN_VALUE ) {
      end = maxIndex;
    }

    // Check for invalid range or end.
    if ( end == -9223372036854775807L
         || end < begin ) {
      return new ObservationList( resultType, xCalendar.getFrequency() );
    }

    long actualEnd = end;

    // For splines and backward fills, extend forward to the last index if it
    // lies fewer than PERIOD_THRESHOLD periods after end, otherwise to
    // PERIOD_OFFSET periods after end.
    boolean longRange =
      ( (method.isSpline())
        || (constantFillDirection.equalsIgnoreCase ( BACKWARD ) ) );
    endChosen: {
      if ( longRange ) {
        if ( maxIndex != -9223372036854775807L &&
             end < maxIndex ) {
          if ( xCalendar.periodsBetween( end, maxIndex ) < PERIOD_THRESHOLD ) {
            actualEnd = maxIndex;
            if ( debugFlag == 0 ) break endChosen;
          }

          try {
            actualEnd = xCalendar.periodsFrom ( end, PERIOD_OFFSET );
          }
          catch ( DateOverflowChkException e ) {
            Object[] params = new Object[] { e.toString() };
            throw new InternalErrorUchkException
              ( this, "UnexpectedException", params );
          }
        }
      }
    }

    // Offsets into this list are counted from actualBegin, not from begin.
    ObservationList obs = view.getObservations( actualBegin, actualEnd, ts );

    boolean fetchMore = false;

    // If no non-missing observation was found on an extended side, extend
    // that side to the full index range and fetch again.
    ByteList statusList = obs.getStatusList();

    long fetchedBegin = actualBegin;
    if ( shortRange ) {
      // Position of begin in the fetched list. If no non-missing value lies at or before it and
      // the view has earlier data, the start is widened to minIndex.
      int startIndex = (int) xCalendar.periodsBetween( actualBegin, begin );
      // go back to last non-missing observation
      while ( startIndex >= 0 &&
              TiqHelper.isMissing ( statusList.getByte( startIndex ))) {
        --startIndex;
        if ( debugFlag != 0 ) break;
      }
      if ( startIndex < 0 &&
           actualBegin > minIndex ) {
        fetchMore = true;
        actualBegin = minIndex;
      }
    }

    if ( longRange ) {
      // Scans forward from end for a non-missing value. If none is found before the list ends and
      // the view has later data, the end is widened to maxIndex.
      int endIndex = (int) xCalendar.periodsBetween( fetchedBegin, end );
      while ( endIndex < statusList.size() &&
              TiqHelper.isMissing ( statusList.getByte( endIndex ))) {
        ++endIndex;
        if ( debugFlag != 0 ) break;
      }

      if ( endIndex == statusList.size() &&
           actualEnd < maxIndex ) {
        fetchMore = true;
        actualEnd = maxIndex;
      }
    }

    // At most one refetch, possibly over the view's whole range.
    if ( fetchMore ) {
      obs = view.getObservations ( actualBegin, actualEnd, ts );
    }

    // For CONSTANT, shortRange is true exactly when the direction is forward.
    if ( method == InterpMethod.CONSTANT ) {
      if ( shortRange ) {
        return fillForward( begin, end, obs );
      }
      return fillBackward( begin, end, obs );
    }

    return interpolate( begin, end, obs, ts );
  }

  /**
   * Carries the last non-missing value at or before begin into begin, then fills each later
   * missing point from its predecessor, copying the status too. Missing points before the first
   * available value stay missing. The result covers begin to end only.
   */
  private ObservationList fillForward( long begin, long end, ObservationList obs ) {
    int debugFlag = TimeScale.debugFlag;
    // get starting and ending offsets and indexes
    ByteList status     = obs.getStatusList();
    ArrayAdapter values = obs.getValues();
    long obsFirst       = obs.getFirstIndex();
    obs.getLastIndex();
    // Positions of begin and end relative to the first fetched index.
    int offset1         = (int) xCalendar.periodsBetween( obsFirst, begin );
    int offset2         = (int) xCalendar.periodsBetween( obsFirst, end );

    int j = offset1;
    //back up to find first non-missing observation
    int firstNonMissing = offset1;
    while ( firstNonMissing >= 0 &&
            TiqHelper.isMissing( status.getByte( firstNonMissing )) ){
      --firstNonMissing;
      if ( debugFlag != 0 ) break;
    }
    if ( firstNonMissing >= 0 &&
         firstNonMissing < offset1
         ) {
      // The carried value keeps the status of the observation it came from.
      values.set( offset1, values.get( firstNonMissing ) );
      status.set( offset1, status.getByte( firstNonMissing ) );
    }
    else {
      //go forward to find first non-missing observation
      // ( if any )
      j = offset1;
      while ( j <= offset2 &&
              TiqHelper.isMissing( status.getByte( j ))) {
        j++ ;
        if ( debugFlag != 0 ) break;
      }
    }

    // j is offset1 when a value was carried in, otherwise the first non-missing position in range.
    // If there is none, j passes offset2 and nothing is filled.
    for ( int k = j + 1; k <= offset2; k++ ) {
      if ( TiqHelper.isMissing( status.getByte( k ))) {
        values.set( k, values.get( k - 1 ) );
        status.set( k, status.getByte( k - 1 ) );
      }
      if ( debugFlag != 0 ) break;
    }

    // Trim the observation list if too long.
    if ( offset1 != 0 || offset2 != status.size() - 1 ) {
      obs = obs.extract( offset1, offset2 + 1 );
    }
    return obs;
  }


  /**
   * Mirror of fillForward. It carries the first non-missing value at or after end into end, then
   * fills missing points from their successors down to begin.
   */
  private ObservationList fillBackward( long begin, long end, ObservationList obs ) {
    // get starting and ending offsets and indexes
    int debugFlag = TimeScale.debugFlag;
    ByteList status     = obs.getStatusList();
    ArrayAdapter values = obs.getValues();
    long obsFirst       = obs.getFirstIndex();
    obs.getLastIndex();
    int offset1         = (int) xCalendar.periodsBetween( obsFirst, begin );
    int offset2         = (int) xCalendar.periodsBetween( obsFirst, end );

    // Fill backwards, from offset2 to offset1.

    int j = offset2;
    //go forward to find first non-missing observation
    int firstNonMissing = offset2;
    while ( firstNonMissing < status.size() &&
            TiqHelper.isMissing( status.getByte( firstNonMissing )) ){
      ++firstNonMissing;
      if ( debugFlag != 0 ) break;
    }
    if ( firstNonMissing < status.size() &&
         firstNonMissing > offset2
         ) {
      values.set( offset2, values.get( firstNonMissing ));
      status.set( offset2, status.getByte( firstNonMissing ));
    }
    else {
      // no such luck; go backward to find first non-missing observation
      // ( if any )
      j = offset2;
      while ( j >= offset1 &&
              TiqHelper.isMissing( status.getByte( j ))) {
        j-- ;
        if ( debugFlag != 0 ) break;
      }
    }

    for ( int k = j - 1; k >= offset1; k-- ) {
      if ( TiqHelper.isMissing( status.getByte( k ))) {
        values.set( k, values.get( k + 1 ) );
        status.set( k, status.getByte( k + 1 ) );
      }
      if ( debugFlag != 0 ) break;
    }

    // Trim the observation list if too long.
    if ( offset1 != 0 || offset2 != status.size() - 1 ) {
      obs = obs.extract( offset1, offset2 + 1 );
    }
    return obs;
  }



  private ObservationList interpolate
    ( long begin, long end, ObservationList obs, TimeScaling ts )
    throws FunctorConsistencyChkException {

    int debugFlag = TimeScale.debugFlag;
    // CUBIC fits order 3. LINEAR and GEOMETRIC fit order 1; GEOMETRIC is linear in log space.
    int order = ( method == InterpMethod.CUBIC) ? 3 : 1;

    byte[] status   = obs.getStatuses();
    long obsFirst   = obs.getFirstIndex();
    obs.getLastIndex();
    int offset1     = (int) xCalendar.periodsBetween( obsFirst, begin );
    int offset2     = (int) xCalendar.periodsBetween( obsFirst, end );

    boolean log = ( method == InterpMethod.GEOMETRIC );

    // Get the index of the first non missing value.
    int leftNeighbourIndex = offset1;
    // The left neighbour is the last non-missing point at or before begin, or else the first one
    // inside the range.
    while ( leftNeighbourIndex >= 0 && TiqHelper.isMissing(
                                                           status[ leftNeighbourIndex ]) ) {
      --leftNeighbourIndex;
      if ( debugFlag != 0 ) break;
    }

    // If there isn't one, then search forward for one as we can't go any
    // further back.
    if ( leftNeighbourIndex < 0 ) {
      leftNeighbourIndex = offset1;
      while ( leftNeighbourIndex <= offset2 &&
              TiqHelper.isMissing(status[ leftNeighbourIndex ]) ) {
        ++leftNeighbourIndex;
        if ( debugFlag != 0 ) break;
      }
    }

    // If there isn't a non-missing point then return the underlying
    // observations.
    if ( leftNeighbourIndex > offset2 ) {
      // With no value to interpolate from, the view's own data for begin..end is returned. A log
      // fetch, or a wider fetch, must be refetched, since obs holds log values or extra points.
      if ( log || offset1 != 0 || offset2 != status.length - 1 ) {
        return xTiqView.getObservations( begin, end, ts );
      }
      return obs;
    }

    // Do the same for the right neighbour.
    int rightNeighbourIndex = offset2;
    while ( rightNeighbourIndex < status.length &&
            TiqHelper.isMissing( status[ rightNeighbourIndex ] ) ) {
      ++rightNeighbourIndex;
      if ( debugFlag != 0 ) break;
    }
    if ( rightNeighbourIndex == status.length ) {
      rightNeighbourIndex = offset2;
      // Stops at or above leftNeighbourIndex, which is non-missing and not after offset2.
      while ( TiqHelper.isMissing( status[ rightNeighbourIndex ] ) ) {
        --rightNeighbourIndex;
        if ( debugFlag != 0 ) break;
      }
    }

    // With a single non-missing value there is nothing to interpolate, so
    // return the underlying observations.
    if ( leftNeighbourIndex == rightNeighbourIndex ) {
      if ( log || offset1 != 0 || offset2 != status.length - 1 ) {
        return xTiqView.getObservations( begin, end, ts );
      }
      return obs;
    }

    // Fit the polynomial.
    PiecewisePolynomial fnParams = new PeriodRegression
      ( order, observed, xCalendar, basis, status, obsFirst, leftNeighbourIndex,
        rightNeighbourIndex ).fit( obs );

    byte[] statuses = status;

    // On a log view the actual observations are required in order to fill
    // in the missing values on both sides of the range.

    ObservationList observations = obs;

    // If working on the log series, then we copy the status to preserve those
    // that aren't calculated.
    if ( log ) {

      // Reduce the statuses array if the data was trimmed to the desired
      // range.
      if ( offset1 != 0 || offset2 != status.length - 1 ) {
        statuses = new byte[ offset2 - offset1 + 1 ];
        System.arraycopy( status, offset1, statuses, 0, statuses.length );
      }

      // Now go hunting to fill in the missing values on both sides of the
      // range.
      observations = xTiqView.getObservations( begin, end, ts );

      byte[] observationStatus = observations.getStatuses();

      int k = 0;
      while ( k < statuses.length && TiqHelper.isMissing( statuses[ k ] ) ) {
        statuses[ k ] = observationStatus[ k ];
        ++k;
        if ( debugFlag != 0 ) break;
      }

      k = statuses.length - 1;
      // Scans back from the range end, restoring missing statuses, until the first non-missing
      // one; then fills and returns.
      do {
        if ( !TiqHelper.isMissing( statuses[ k ] ) ) {
          return fnParams.fillObservations
            ( xCalendar, begin, end, observed, resultType, observations, statuses, log );
        }
        statuses[ k ] = observationStatus[ k ];
        --k;
      } while ( debugFlag == 0 && k >= 0 );
    }

    // A fetch wider than begin..end is refetched so observations and statuses line up with the
    // requested range.
    if ( offset1 != 0 || offset2 != statuses.length - 1 ) {
      observations = xTiqView.getObservations( begin, end, ts );
      statuses = observations.getStatuses();
    }

    // Evaluate the fitted polynomial over the range.
    return fnParams.fillObservations
      ( xCalendar, begin, end, observed, resultType, observations, statuses, log );
  }


  /**
   * Extension rule for fetches: a data edge under 30 periods away is reached in full; otherwise
   * the fetch is padded by 15 periods.
   */
  private static final int PERIOD_THRESHOLD = 30;
  private static final int PERIOD_OFFSET = 15;

  /**
   * Whether or not we have more values at either the beginning or end.
   * Only constant fills extend values beyond the range in their fill
   * direction.
   */

  public boolean hasMoreValues( WhichEnd whichEnd )
    throws FunctorConsistencyChkException
  {
    // method is transient and set by checkInfoConsistent, so the check runs before it is read.
    checkChecked( null );

    switch( whichEnd.getCode() ) {
    // Code 0 is true only for a backward CONSTANT fill and code 1 only for a forward one; splines
    // and other codes give false.
    case 0:
      return (      method == InterpMethod.CONSTANT
                    && constantFillDirection.equalsIgnoreCase( BACKWARD ));

    case 1:
      return (      method == InterpMethod.CONSTANT
                    && constantFillDirection.equalsIgnoreCase( FORWARD ));
    }
    return false;
  }

}
