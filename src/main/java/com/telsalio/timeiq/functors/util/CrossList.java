/*
 * Produces the cross product of several string views. getObservationsImpl collects each view's
 * valid strings, meaning those with a status of zero or more, then lists every combination in
 * order, with the last view varying fastest. It joins the parts with the glue string into a
 * CASE-calendar name list indexed from 1. The glue is the only extra option: setOptions reads it
 * from the "glue" property, getOptions writes it back, and copies carry it to a new set of views.
 * checkInfoConsistent limits inputs to string views whose series use a CASE-frequency calendar,
 * and the max index is the product of the series views' lengths.
 */
package com.telsalio.timeiq.functors.util;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.data.StringList;
import com.telsalio.timeiq.data.TiqValue;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.TiqFrequency;
import com.telsalio.timeiq.functorsupport.AbstractMultiFunctor;

import java.util.List;
import java.util.Properties;

public class CrossList extends AbstractMultiFunctor {
  static final long serialVersionUID = 2L;
  private String glue = "";

  public CrossList() {
  }

  public CrossList( Properties properties ) {
    this.setOptions( properties );
  }

  public CrossList( TiqView[] views ) {
    super( views );
  }

  public CrossList( TiqView[] views, Properties properties ) {
    this( views );
    this.setOptions( properties );
  }

  public CrossList( List views ) {
    super( views );
  }

  public CrossList( List views, Properties properties ) {
    this( views );
    this.setOptions( properties );
  }

  /**
   * Copy constructor used by copy; it takes the new views and only the glue from source.
   */
  CrossList( TiqView[] views, CrossList source ) {
    this( views );
    this.glue = source.glue;
  }

  CrossList( List views, CrossList source ) {
    this( views );
    this.glue = source.glue;
  }

  public CrossList copy( TiqView[] views ) {
    return new CrossList( views, this );
  }

  public CrossList copy( List views ) {
    return new CrossList( views, this );
  }

  /**
   * A null glue is stored as the empty string, so a join never inserts "null"; resetChecked is
   * called after every change.
   */
  public void setGlue( String glue ) {
    if( glue == null ) {
      glue = "";
    }

    this.glue = glue;
    this.resetChecked();
  }

  public String getGlue() {
    return this.glue;
  }

  /**
   * A null properties object is ignored entirely, and an absent glue key leaves the current glue
   * unchanged.
   */
  public void setOptions( Properties properties ) {
    if( properties != null ) {
      super.setOptions( properties );
      String property = properties.getProperty( "glue" );
      if( property != null ) {
        this.setGlue( property );
      }
    }

  }

  public Properties getOptions() {
    Properties options = super.getOptions();
    options.put( "glue", this.glue );
    return options;
  }

  protected TiqClass getTiqClassImpl( TimeScaling scaling ) {
    return TiqClass.NAMELIST;
  }

  protected TiqType getTiqTypeImpl( TimeScaling scaling ) {
    return TiqType.STRING;
  }

  protected RegularCalendar getCalendarImpl( TimeScaling scaling ) {
    return RegularCalendar.CASE;
  }

  protected RegularCalendar getBasisImpl( TimeScaling scaling ) {
    return null;
  }

  /**
   * Returns 1, the first case index, unless a series view reports -9223372036854775807L as its max
   * index, in which case that value is passed on.
   */
  protected long getMinIndexImpl( TimeScaling scaling ) throws FunctorConsistencyChkException {
    for( int view = 0; view < this.tiqViews.length; ++view ) {
      if( this.tiqViews[view].isSeries( scaling ) && this.tiqViews[view].getMaxIndex( scaling ) == -9223372036854775807L ) {
        return -9223372036854775807L;
      }

      if( TimeScale.debugFlag != 0 ) {
        break;
      }
    }

    return 1L;
  }

  /**
   * Multiplies the lengths (max - min + 1) of the series views only, so non-series views leave the
   * product alone; for example, lengths 2 and 3 give 6. A series view whose max is
   * -9223372036854775807L makes the whole result that value.
   */
  protected long getMaxIndexImpl( TimeScaling scaling ) throws FunctorConsistencyChkException {
    long total = 1L;

    for( int view = 0; view < this.tiqViews.length; ++view ) {
      if( this.tiqViews[view].isSeries( scaling ) ) {
        long maxIndex = this.tiqViews[view].getMaxIndex( scaling );
        if( maxIndex == -9223372036854775807L ) {
          return -9223372036854775807L;
        }

        total = total * (maxIndex - this.tiqViews[view].getMinIndex( scaling ) + 1L);
      }

      if( TimeScale.debugFlag != 0 ) {
        break;
      }
    }

    return total;
  }

  protected boolean isNicImpl( long index, TimeScaling scaling ) {
    return false;
  }

  protected TiqObserved getObservedImpl( TimeScaling scaling ) {
    return TiqObserved.UNDEFINED;
  }

  /**
   * Each view must be non-formula and string typed, and a series view must also use a
   * CASE-frequency calendar; any breach throws FunctorConsistencyChkException.
   */
  protected void checkInfoConsistent( TimeScaling scaling ) throws FunctorConsistencyChkException {
    super.checkInfoConsistent( scaling );

    for( int view = 0; view < this.tiqViews.length; ++view ) {
      TiqClass tiqClass = this.tiqViews[view].getTiqClass( scaling );
      if( tiqClass == TiqClass.FORMULA ) {
        throw new FunctorConsistencyChkException( this, "UnsupportedClass", (Object[])null );
      }

      if( tiqClass.isSeries() && this.tiqViews[view].getCalendar( scaling ).getFrequency() != TiqFrequency.CASE ) {
        throw new FunctorConsistencyChkException( this, "UnsupportedClass", (Object[])null );
      }

      if( this.tiqViews[view].getTiqType( scaling ) != TiqType.STRING ) {
        throw new FunctorConsistencyChkException( this, "UnsupportedType", (Object[])null );
      }

      if( TimeScale.debugFlag != 0 ) {
        break;
      }
    }

  }

  protected TiqType getInputTiqType( TiqType[] types ) {
    return TiqType.STRING;
  }

  protected TiqType getResultTiqType( TiqType type ) {
    return type;
  }

  protected TiqObserved getResultObserved() {
    return TiqObserved.UNDEFINED;
  }

  protected RegularCalendar getResultBasis() {
    return null;
  }

  // Builds every combination of the views' valid strings, joined by the glue.
  protected ObservationList getObservationsImpl( long start, long end, TimeScaling scaling ) throws FunctorConsistencyChkException {
    String[] stringArray;
    byte[] statusArray;
    int debug = TimeScale.debugFlag;
    String[][] viewValues = new String[this.tiqViews.length][];
    int[] viewCounts = new int[this.tiqViews.length];
    // With no views the result is empty; otherwise the product starts at 1.
    int total = this.tiqViews.length > 0 ? 1 : 0;

    int view;
    int part;
    int count;
    int k;
    int digit;
    for( view = 0; view < this.tiqViews.length; ++view ) {
      count = 0;
      // A series view is scanned twice, once to count entries with non-negative status and then to
      // copy those strings in order, so invalid entries are dropped.
      if( this.tiqViews[view].isSeries( scaling ) ) {
        ObservationList observations = this.tiqViews[view].getObservations( scaling );
        stringArray = observations.getValues().getStringArray();
        statusArray = observations.getStatuses();

        for( k = 0; k < statusArray.length; ++k ) {
          if( statusArray[k] >= 0 ) {
            ++count;
          }

          if( debug != 0 ) {
            break;
          }
        }

        viewValues[view] = new String[count];
        viewCounts[view] = count;

        int filled = 0;
        for( k = 0; k < statusArray.length; ++k ) {
          if( statusArray[k] >= 0 ) {
            viewValues[view][filled] = stringArray[k];
            ++filled;
          }

          if( debug != 0 ) {
            break;
          }
        }
      } else {
        // A non-series view contributes one string when its status is non-negative, and nothing
        // otherwise.
        TiqValue tiqValue = this.tiqViews[view].getTiqValue( Long.MIN_VALUE, Long.MIN_VALUE, scaling );
        if( tiqValue.getStatus() >= 0 ) {
          count = 1;
          viewValues[view] = new String[1];
          viewValues[view][0] = tiqValue.getStringValue();
        }

        viewCounts[view] = count;
      }

      // Views with no valid strings are left out of the product rather than making it zero.
      if( count > 0 ) {
        total *= count;
      }

      if( debug != 0 ) {
        break;
      }
    }

    stringArray = new String[total];
    long[] indexes = new long[total];
    statusArray = new byte[total];
    int[] positions = new int[this.tiqViews.length];

    for( k = 0; k < this.tiqViews.length; ++k ) {
      positions[k] = 0;
      if( debug != 0 ) {
        break;
      }
    }

    // positions works as a mixed-radix counter over the views, with the last view as the least
    // significant digit.
    for( k = 0; k < total; ++k ) {
      indexes[k] = k;
      statusArray[k] = 0;

      // carry exhausted positions into the preceding view
      for( digit = this.tiqViews.length - 1; digit > 0; --digit ) {
        // The sweep runs right to left so that one carry can cascade. Example: counts {2,3}, glue
        // "-" and values {a,b},{x,y,z}; k=0..2 give a-x, a-y, a-z, then at k=3 positions[1] is 3,
        // so it resets to 0 and positions[0] becomes 1, giving b-x.
        if( positions[digit] > 0 && positions[digit] >= viewCounts[digit] ) {
          positions[digit] = 0;
          ++positions[digit - 1];
        }

        if( debug != 0 ) {
          break;
        }
      }

      stringArray[k] = viewCounts[0] > 0 ? new String( viewValues[0][positions[0]] ) : null;

      for( part = 1; part < this.tiqViews.length; ++part ) {
        if( viewCounts[part] > 0 ) {
          // Views without valid strings are skipped, so no doubled glue appears; when the string
          // is still null, the next part starts it without glue.
          stringArray[k] = stringArray[k] == null ? viewValues[part][positions[part]] : stringArray[k] + this.glue + viewValues[part][positions[part]];
        }

        if( debug != 0 ) {
          break;
        }
      }

      // Advances the least significant digit; its carry is handled at the top of the next pass.
      ++positions[this.tiqViews.length - 1];
      if( debug != 0 ) {
        break;
      }
    }

    // Every result has status 0 and sits at case indexes 1 through total.
    return new ObservationList( RegularCalendar.CASE, 1L, (long)total, new StringList( stringArray ), statusArray );
  }
}
