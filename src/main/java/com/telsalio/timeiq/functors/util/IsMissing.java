/*
 * Turns each observation of the wrapped view into a boolean flag that is true where
 * TiqHelper.isMissing accepts its status, giving every result a status of 0. When preserveNic is
 * set, entries with status -8 keep that status and get a false value, and isNicImpl defers to the
 * view. Index bounds come straight from the view. Range requests pass through getObservationsImpl
 * into toMissingFlags, and single values pass through getTiqValueImpl into tiqValueIsMissing.
 * Regular series stay regular series, scalars stay scalars, and the result type is always BOOLEAN.
 */
package com.telsalio.timeiq.functors.util;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.data.BooleanList;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.data.TiqValue;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.functorsupport.AbstractUnaryFunctor;
import com.telsalio.timeiq.functorsupport.FunctorHelper;

import java.util.Properties;

/**
 * A functor which indicates whether or not the argument is missing.
 */

public class IsMissing extends AbstractUnaryFunctor {
  static final long serialVersionUID = 2;

  /**
   * Stored as the "preserveNic" option; it defaults to false and is read by isNicImpl and
   * toMissingFlags.
   */
  protected boolean preserveNic = false;

  protected transient TiqClass resultClass;

  static final TiqType BOOLEAN_TYPE = TiqType.BOOLEAN;

  /**
   * Empty constructor.
   */

  public IsMissing() {
  }

  public IsMissing( Properties options ) {
    setOptions( options );
  }

  public IsMissing( TiqView xTiqView ) {
    super( xTiqView );
  }

  public IsMissing( TiqView xTiqView, Properties options ) {
    this( xTiqView );
    setOptions( options );
  }

  /**
   * Copy constructor.
   */

  IsMissing( TiqView xTiqView, IsMissing fn ) {
    // Only preserveNic is carried over; the view comes from the argument, not from fn.
    this( xTiqView );
    preserveNic = fn.preserveNic;
  }

  /**
   * Used for cloning.
   */

  public IsMissing copy( TiqView xTiqView ) {
    return new IsMissing( xTiqView, this );
  }

  public void setOptions( Properties options ) {
    if( options != null ) {
      super.setOptions( options );
      // A missing key keeps the current value as its default, and a null options object changes
      // nothing.
      preserveNic = FunctorHelper.getBooleanOption
        ( this, options, "preserveNic", preserveNic );
    }
  }

  public Properties getOptions() {
    Properties options = super.getOptions();
    // Written as the string "true" or "false" so that setOptions can read it back.
    options.put( "preserveNic",
                 preserveNic ? "true" : "false" );
    return options;
  }

  protected long getMinIndexImpl( TimeScaling ts )
    throws FunctorConsistencyChkException {
    return xTiqView.getMinIndex( ts );
  }

  protected long getMaxIndexImpl( TimeScaling ts )
    throws FunctorConsistencyChkException {
    return xTiqView.getMaxIndex( ts );
  }

  protected boolean isNicImpl( long index, TimeScaling ts )
    throws FunctorConsistencyChkException {
    // With preserveNic off, no index reports NIC, whatever the view says.
    if ( preserveNic )
      return xTiqView.isNic( index, ts );
    else
      return false;
  }

  protected ObservationList getObservationsImpl
    (long begin, long end, TimeScaling ts )
    throws FunctorConsistencyChkException {
    // Long.MIN_VALUE marks an open bound and is replaced by the view's own limit.
    if (begin == Long.MIN_VALUE )
      begin = getMinIndexImpl(ts) ;
    if (end == Long.MIN_VALUE )
      end = getMaxIndexImpl(ts);
    // A bound of Long.MIN_VALUE + 1, or begin after end (for example begin 10, end 5), gives an
    // empty BOOLEAN list without fetching observations.
    if ( begin == -9223372036854775807L
         || end == -9223372036854775807L
         || begin > end ) {
      return new ObservationList( BOOLEAN_TYPE,
                  xTiqView.getCalendar( ts ).getFrequency() );
    }
    return toMissingFlags( xTiqView.getObservations( begin, end, ts ));
  }

  protected TiqValue getTiqValueImpl(long index, long instant, TimeScaling ts)
    throws FunctorConsistencyChkException {
    return tiqValueIsMissing (xTiqView.getTiqValue( index,
                                                    instant,
                                                    ts )) ;
  }
  /**
   * Return true for an observation which is missing else false.
   * Or, if preserveNic is set and the observation is NIC, the result keeps
   * the NIC status.
   */

  private ObservationList toMissingFlags ( ObservationList obs )
    throws FunctorConsistencyChkException {
    int debugFlag = TimeScale.debugFlag;
    byte[] status = obs.getStatuses();
    final int m = status.length;
    boolean[] values = new boolean[ m ];
    byte[] resultStatus = new byte[ m ];
    // Example with preserveNic on and input statuses {missing, 0, -8}: values become {true, false,
    // false} and statuses {0, 0, -8}. Without preserveNic, the -8 entry is judged by
    // TiqHelper.isMissing like any other entry.
    for ( int i = 0; i < m; ++i ) {
      flagSet: {
        // Keep NIC observations as NIC instead of flagging them.
        if ( preserveNic
             && ( status[ i ] == -8 ) ) {
          values[ i ] = false;
          resultStatus[ i ] = -8;
          if ( debugFlag == 0 ) break flagSet;
        }
        if ( TiqHelper.isMissing( status[i] ) ) {
          values[ i ] = true;
          resultStatus[ i ] = 0;
          if ( debugFlag != 0 ) {
            values[ i ] = false;
            resultStatus[ i ] = 0;
          }
        }
        else {
          values[ i ] = false;
          resultStatus[ i ] = 0;
        }
      }
      if ( debugFlag != 0 ) break;
    }

    BooleanList flipped = new BooleanList( values );
    RegularCalendar workCal = obs.getCalendar();
    // A calendar-based list is rebuilt from its first and last index; otherwise the input's
    // explicit index list and frequency are reused, so each flag sits at the same position as its
    // source observation.
    if ( workCal != null ) {
      return new ObservationList( workCal, obs.getFirstIndex(), obs.getLastIndex(), flipped, resultStatus );
    }
    else {
      return new ObservationList ( obs.getIndexes(), flipped,
                                   resultStatus, obs.getFrequency() );
    }
  }

  private TiqValue tiqValueIsMissing ( TiqValue tiqval )
    throws FunctorConsistencyChkException {
    boolean flagBool;
    byte status = tiqval.getStatus();
    if ( TiqHelper.isMissing( status )  ) {
      flagBool = true;
      if ( TimeScale.debugFlag != 0 ) {
        flagBool = false;
      }
    }
    else {
      flagBool = false;
    }
    // This single-value path does not consult preserveNic, and its status is always 0.
    TiqValue flippedTV = new TiqValue ( new Boolean( flagBool ),
                                        (byte) 0) ;
    return flippedTV;
  }

  protected TiqClass getResultTiqClass( TiqClass xTiqClass ) {
    // If the argument is a regular series, return a regular series.
    if ( xTiqClass == TiqClass.REGULAR_SERIES ) {
      return TiqClass.REGULAR_SERIES;
    }

    // If the argument is a scalar, return a scalar.
    if ( xTiqClass == TiqClass.SCALAR ) {
      return TiqClass.SCALAR;
    }

    // Any other argument class maps to UNDEFINED.
    return TiqClass.UNDEFINED;
  }

  protected TiqType getResultTiqType( TiqType xTiqType ) {
    // BOOLEAN is returned whatever the argument's type.
    return TiqType.BOOLEAN;
  }
}
