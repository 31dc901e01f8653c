package com.telsalio.timeiq.functors.util;

import com.telsalio.timeiq.AbstractEnumeratedType;
import com.telsalio.timeiq.EnumeratedTypeHelper;

import java.util.Enumeration;

/**
  SortDirection is an enumerated type that specifies whether a sort is ascending or
  descending.
 */
public class SortDirection extends AbstractEnumeratedType {

/*
 * Manifest Constants: Enumerated Names, Types
 */

/**
 Code of the down sort.
 */
  public static final int DOWN_TYPE = 0;
/**
 Code of the up sort.
 */
  public static final int UP_TYPE = 1;

  /**
   * The order must match the type codes: names[0] is DOWN because DOWN_TYPE is 0.
   */
  private static final String[] names = {
    "DOWN", 
    "UP"
    };

  private static final SortDirection[] values =
    new SortDirection[names.length];

  /**
   * Declared before the instances because static fields initialize in text order and each
   * constructor passes helper9. Declared below them, it would still be null.
   */
  private static EnumeratedTypeHelper helper9 =
    new EnumeratedTypeHelper(values, names);

/**
 Options key for the sort direction.
 */
  static public final String SortDirectionKey = "sortDirection";


/*
 * Public Enumerated Instances.
 */

/**
 Do a down sort.
*/
  public static final SortDirection DOWN = new SortDirection(DOWN_TYPE);


/**
 Do an up sort.
*/
  public static final SortDirection UP = new SortDirection(UP_TYPE);


  static{
    // The helper was given this array while it was still empty. The entries are placed here once
    // both instances exist.
    values[DOWN_TYPE] = DOWN;
    values[UP_TYPE] = UP;
  }



/*
 * Constructor
 */

/**
 Construct enumerated type from integer.
 */
  private SortDirection(int code) {
    super(code, helper9);
  } /*------ constructor SortDirection ------*/



/*
 * Factories
 */

/**
 Iterator over values of this type.
 */
  public static Enumeration elements() {
    return helper9.elements();
  }


/**
 Canonical factory function.
 */
  public static SortDirection fromCode(int code) {
    return (SortDirection) helper9.fromCode(code);
  }


/**
 Factory function from the name of the type.
 */
  public static SortDirection fromString(String s) {
    return (SortDirection) helper9.fromString(s);
  }




} /*---------- class SortDirection ----------*/
