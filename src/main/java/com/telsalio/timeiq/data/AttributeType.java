/*
 * Defines the fixed set of attribute value types as singleton instances with codes 0 to 11, each
 * code also being the index into NAMES and VALUES. An EnumeratedTypeHelper built over those two
 * arrays serves the elements, fromCode and fromString lookups. The codes match the switch cases in
 * Attribute.defaultValue and Attribute.objectSize.
 */
package com.telsalio.timeiq.data;

import com.telsalio.timeiq.AbstractEnumeratedType;
import com.telsalio.timeiq.EnumeratedTypeHelper;

import java.util.Enumeration;

public final class AttributeType extends AbstractEnumeratedType
{
  public static final int UNDEFINED_TYPE = 0;
  public static final int BYTE_TYPE = 1;
  public static final int SHORT_TYPE = 2;
  public static final int INTEGER_TYPE = 3;
  public static final int LONG_TYPE = 4;
  public static final int FLOAT_TYPE = 5;
  public static final int DOUBLE_TYPE = 6;
  public static final int STRING_TYPE = 7;
  public static final int BOOLEAN_TYPE = 8;
  public static final int DATE_TYPE = 9;
  public static final int OBJECT_TYPE = 10;
  public static final int NAMELIST_TYPE = 11;
  private static final String[] NAMES = { "UNDEFINED", "BYTE", "SHORT", "INTEGER", "LONG", "FLOAT", "DOUBLE", "STRING", "BOOLEAN", "DATE", "OBJECT", "NAMELIST" };

  /**
   * HELPER receives this array while it is still empty; the static block at the end fills it once
   * every constant exists.
   */
  private static final AttributeType[] VALUES = new AttributeType[NAMES.length];
  private static EnumeratedTypeHelper HELPER = new EnumeratedTypeHelper(VALUES, NAMES);
  public static final AttributeType UNDEFINED = new AttributeType(0);
  public static final AttributeType BYTE = new AttributeType(1);
  public static final AttributeType SHORT = new AttributeType(2);
  public static final AttributeType INTEGER = new AttributeType(3);
  public static final AttributeType LONG = new AttributeType(4);
  public static final AttributeType FLOAT = new AttributeType(5);
  public static final AttributeType DOUBLE = new AttributeType(6);
  public static final AttributeType STRING = new AttributeType(7);
  public static final AttributeType BOOLEAN = new AttributeType(8);
  public static final AttributeType DATE = new AttributeType(9);
  public static final AttributeType OBJECT = new AttributeType(10);
  public static final AttributeType NAMELIST = new AttributeType(11);

  /**
   * Each constant registers its code with the shared helper through the superclass.
   */
  private AttributeType(int code) { super(code, HELPER); }

  public static Enumeration elements()
  {
    return HELPER.elements();
  }

  public static AttributeType fromCode(int code) {
    return (AttributeType)HELPER.fromCode(code);
  }

  public static AttributeType fromString(String s) {
    return (AttributeType)HELPER.fromString(s);
  }

  /**
   * Only codes 1 to 6, BYTE through DOUBLE, count as numeric; STRING, BOOLEAN and the rest do not.
   */
  public final boolean isNumeric() {
    int code = getCode();
    return (code >= 1) && (code <= 6);
  }

  static {
    VALUES[0] = UNDEFINED;
    VALUES[1] = BYTE;
    VALUES[2] = SHORT;
    VALUES[3] = INTEGER;
    VALUES[4] = LONG;
    VALUES[5] = FLOAT;
    VALUES[6] = DOUBLE;
    VALUES[7] = STRING;
    VALUES[8] = BOOLEAN;
    VALUES[9] = DATE;
    VALUES[10] = OBJECT;
    VALUES[11] = NAMELIST;
  }
}
