package com.telsalio.timeiq.persistence.fame;

import com.telsalio.timeiq.AbstractEnumeratedType;
import com.telsalio.timeiq.EnumeratedTypeHelper;

import java.util.Enumeration;

/**<p>
 * <code>BooleanOrAuto</code> is a type-safe enumeration of the values
 * <code>"auto"</code>, <code>"true"</code> and <code>"false"</code>.
 */

public final class BooleanOrAuto extends AbstractEnumeratedType {

  /**<p>
   * This is the value that corresponds to <code>"auto"</code>.
   */
  public static final BooleanOrAuto AUTO;

  /**<p>
   * This is the value that corresponds to <code>"true"</code>.
   */
  public static final BooleanOrAuto TRUE;

  /**<p>
   * This is the value that corresponds to <code>"false"</code>.
   */
  public static final BooleanOrAuto FALSE;

  /**<p>
   * Internal code of {@link #AUTO}.
   */
  public static final int AUTO_CODE  = 0;

  /**<p>
   * Internal code of {@link #TRUE}.
   */
  public static final int TRUE_CODE = 1;

  /**<p>
   * Internal code of {@link #FALSE}.
   */
  public static final int FALSE_CODE = 2;

  /**<p>
   * Array of character names for the enumeration members.
   */
  private static final String [] codeNames =
    new String [] {"auto", "true", "false"};

  /**<p>
   * Array of enumeration members.
   */
  private static final BooleanOrAuto [] values =
    new BooleanOrAuto [BooleanOrAuto.codeNames.length];

  /**<p>
   * Helper for enumeration management.
   */
  private static EnumeratedTypeHelper helper =
    new EnumeratedTypeHelper (BooleanOrAuto.values, BooleanOrAuto.codeNames);

  static {
    // Each constant's code is its index into values and codeNames: 0, 1 and 2 match "auto", "true"
    // and "false". The static initializers of values and helper run before this block, in textual
    // order. So helper exists when the constructors pass it to super, and values is handed to the
    // helper before it is filled here.
    AUTO = new BooleanOrAuto (AUTO_CODE);
    TRUE = new BooleanOrAuto (TRUE_CODE);
    FALSE = new BooleanOrAuto (FALSE_CODE);
    values [AUTO_CODE]  = AUTO;
    values [TRUE_CODE] = TRUE;
    values [FALSE_CODE] = FALSE;
  }

  /**<p>
   * Constructor, from internal code.
   * @param code internal code of enumeration value
   */
  private BooleanOrAuto (int code) {
    super (code, helper);
  }

  /**<p>
   * Obtain enumeration of all enumerated values this type can take.
   * @return enumeration of all enumerated values this type can take
   */
  public static Enumeration elements () {
    return helper.elements ();
  }

  /**<p>
   * Obtain enumeration value, given internal value.
   * @param code internal code
   * @return specific enumeration value with given internal value
   */
  public static BooleanOrAuto fromCode (int code) {
    return (BooleanOrAuto) helper.fromCode (code);
  }

  /**<p>
   * Obtain enumeration value, given text string.
   * @param s text string name of enumeration value
   * @return specific enumeration value with given text string name
   */
  public static BooleanOrAuto fromString (String s) {
    return (BooleanOrAuto) helper.fromString (s);
  }
}
