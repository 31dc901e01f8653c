/*
 * Holds one named, typed value with a status byte and, for dates, a calendar. Constructors
 * upper-case the name, derive the type from the value's runtime class through inferType, and
 * validate status and value through TiqHelper. When the status counts as missing, they store
 * defaultValue in place of the given value. The type field is transient, so readObject rebuilds it
 * from the deserialized value after defaultReadObject. equals, hashCode and objectSize all work
 * over the same five fields, and treat String arrays by content.
 */
package com.telsalio.timeiq.data;

import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.Namelist;
import com.telsalio.timeiq.TiqCheckedException;
import com.telsalio.timeiq.TiqConstants;
import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.SimpleCalendar;
import com.telsalio.timeiq.dates.TiqDate;
import com.telsalio.timeiq.persistence.DateAlignmentChkException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;

public final class Attribute implements TiqConstants, Serializable {
  static final long serialVersionUID = 2L;
  private String name;
  /**
   * Not serialized; readObject re-derives it from the runtime class of value.
   */
  private transient AttributeType type;
  private Object value;
  private RegularCalendar calendar;
  private byte status;
  /**
   * Shared zero-length array returned as the NAMELIST default, so every defaulted name list refers
   * to this one instance.
   */
  private static final String[] EMPTY_STRINGS = new String[0];

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    this.type = inferType(this.value);
  }

  /**
   * Maps a type code to the value stored for a missing status. Codes 1 to 9 go through
   * TiqHelper.defaultValue with the matching TiqType. NAMELIST (11) gets the empty String array,
   * and OBJECT (10), UNDEFINED (0) or any other code gives null.
   */
  public static Object defaultValue(AttributeType valueType) {
    switch (valueType.getCode()) {
      case 1:
        return TiqHelper.defaultValue(TiqType.BYTE);
      case 2:
        return TiqHelper.defaultValue(TiqType.SHORT);
      case 3:
        return TiqHelper.defaultValue(TiqType.INTEGER);
      case 4:
        return TiqHelper.defaultValue(TiqType.LONG);
      case 5:
        return TiqHelper.defaultValue(TiqType.FLOAT);
      case 6:
        return TiqHelper.defaultValue(TiqType.DOUBLE);
      case 7:
        return TiqHelper.defaultValue(TiqType.STRING);
      case 8:
        return TiqHelper.defaultValue(TiqType.BOOLEAN);
      case 9:
        return TiqHelper.defaultValue(TiqType.DATE);
      case 10:
        return null;
      case 11:
        return EMPTY_STRINGS;
      default:
        return null;
    }
  }

  /**
   * Returns the already-set type when there is one. Only while type is still null does it classify
   * obj by instanceof in the order below, falling back to OBJECT for null and for any unlisted
   * class. A Namelist and a String[] both map to NAMELIST.
   */
  private AttributeType inferType(Object obj) {
    if (this.type == null) {
      if ((obj instanceof Byte)) {
        return AttributeType.BYTE;
      }
      if ((obj instanceof Short)) {
        return AttributeType.SHORT;
      }
      if ((obj instanceof Integer)) {
        return AttributeType.INTEGER;
      }
      if ((obj instanceof Long)) {
        return AttributeType.LONG;
      }
      if ((obj instanceof Float)) {
        return AttributeType.FLOAT;
      }
      if ((obj instanceof Double)) {
        return AttributeType.DOUBLE;
      }
      if ((obj instanceof String)) {
        return AttributeType.STRING;
      }
      if ((obj instanceof Boolean)) {
        return AttributeType.BOOLEAN;
      }
      if ((obj instanceof TiqDate)) {
        return AttributeType.DATE;
      }
      if ((obj instanceof String[])) {
        return AttributeType.NAMELIST;
      }
      if ((obj instanceof Namelist)) {
        return AttributeType.NAMELIST;
      }
      return AttributeType.OBJECT;
    }
    return this.type;
  }

  private void initialize(String name, Object value, byte status) {
    // Names are stored upper-cased, so AttributeMap lookups by a lower-case name find nothing.
    this.name = name.toUpperCase();

    // A Namelist is replaced by the String array of its observation values, so the stored value
    // and equals deal only in String[].
    if ((value != null) && ((value instanceof Namelist))) {
      value = ((Namelist)value).getObservations().getValues().getStringArray();
    }
    this.type = inferType(value);
    // Checked before assignment, so a rejected status never reaches the field.
    TiqHelper.validateStatus(this, status, false);
    this.status = status;

    this.calendar = null;
    // A null value overrides whatever status was passed with -96, which the isMissing test below
    // then sees.
    if (value == null) {
      this.status = -96;
    }

    // For a missing status, the value becomes the type's default rather than the value passed in.
    if (TiqHelper.isMissing(this.status)) {
      this.value = defaultValue(this.type);
      if (!ArrayAdapter.checkPending) {
        return;
      }
    }
    if (!(value instanceof TiqDate))
      TiqHelper.validateValue("Attribute", value);
    this.value = value;
  }

  /**
   * A TiqDate value is rejected with IllegalArgumentUchkException; dates are built only by the
   * constructor that also takes a RegularCalendar.
   */
  public Attribute(String name, Object value)
  {
    this.status = 0;
    if ((value instanceof TiqDate)) {
      Object[] args = { "inValue", "DATE" };
      throw new IllegalArgumentUchkException("Attribute", "InvalidArgumentType", args);
    }
    initialize(name, value, (byte)0); }
  public Attribute(String name, Object value, byte status) {
    this.status = 0;

    if ((value instanceof TiqDate)) {
      Object[] args = { "inValue", "DATE" };
      throw new IllegalArgumentUchkException("Attribute", "InvalidArgumentType", args);
    }
    initialize(name, value, status); }

  /**
   * Builds an attribute with no real value: status -96 and the type's default value. A DATE
   * attribute also gets the MILLISECONDLY calendar; other types get none.
   */
  public Attribute(String name, AttributeType type) {
    this.status = 0;
    this.name = name.toUpperCase();
    this.status = -96;
    this.type = type;
    this.value = defaultValue(type);

    if (type == AttributeType.DATE) {
      this.calendar = RegularCalendar.MILLISECONDLY;
      if (!ArrayAdapter.checkPending) {
        return;
      }
    }
    this.calendar = null; }

  /**
   * Builds a DATE attribute from a clone of date, so later changes to the caller's date do not
   * reach it, and a null date throws NullPointerException at clone. With no calendar given, a
   * SimpleCalendar is made from the date's frequency and internal value. A missing status replaces
   * the date with the default date; otherwise validateDateValue checks the date against the
   * calendar.
   */
  public Attribute(String name, TiqDate date, RegularCalendar calendar, byte status) throws DateAlignmentChkException
  {
    boolean verify = ArrayAdapter.checkPending;
    this.status = 0;
    this.name = name.toUpperCase();
    TiqHelper.validateStatus(this, status, false);
    this.status = status;
    this.type = AttributeType.DATE;

    TiqDate dateValue = (TiqDate)date.clone();
    if (calendar != null && !verify)
      this.calendar = calendar;
    else {
      this.calendar = new SimpleCalendar(dateValue.getFrequency(), dateValue.toInternal(), 1);
    }

    if (TiqHelper.isMissing(this.status)) {
      dateValue = (TiqDate)TiqHelper.defaultValue(TiqType.DATE);
      if (verify)
        TiqHelper.validateDateValue(this, dateValue.toInternal(), this.calendar);
    }
    else {
      TiqHelper.validateDateValue(this, dateValue.toInternal(), this.calendar);
    }
    this.value = dateValue;
    if (TiqCheckedException.reportingEnabled) {
      ArrayAdapter.checkPending = !verify;
    }
  }
  /**
   * Name, status, type and calendar must match. String arrays compare by content and other values
   * by equals. A null value here never equals a non-null value there. When the status is missing,
   * which is the same on both sides by this point, any non-null value here matches any value
   * there.
   */
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }

    if ((other == null) || (getClass() != other.getClass())) {
      return false;
    }
    Attribute attr = (Attribute)other;

    if (!this.name.equals(attr.name)) {
      return false;
    }

    if (this.status != attr.status) {
      return false;
    }

    if (!this.type.equals(attr.type)) {
      return false;
    }
    if ((this.value instanceof String[])) {
      if (!Arrays.equals((String[])this.value, (String[])attr.value))
        return false;
    }
    else if (this.value != attr.value) {
      if (this.value == null)
        return false;
      if ((!TiqHelper.isMissing(this.status)) && (!this.value.equals(attr.value)))
        return false;
    }
    if (this.calendar != attr.calendar) {
      if (this.calendar == null) {
        return false;
      }
      return this.calendar.equals(attr.calendar);
    }
    return true;
  }

  /**
   * Sums the field hashes, hashing String arrays by content to match how equals compares them.
   */
  public int hashCode() {
    return (this.name == null ? 0 : this.name.hashCode()) + (this.type == null ? 0 : this.type.hashCode()) + ((this.value instanceof String[]) ? Arrays.hashCode((String[])this.value) : (this.value == null ? 0 : this.value.hashCode())) + this.status + (this.calendar == null ? 0 : this.calendar.hashCode());
  }

  public String getName() {
    return this.name;
  }
  public AttributeType getAttributeType() {
    return this.type;
  }
  public Object getValue() {
    return this.value;
  }
  public byte getStatus() {
    return this.status;
  }
  public RegularCalendar getCalendar() {
    return this.calendar;
  }

  /**
   * Estimates memory in bytes: a 32-byte base plus the name and any calendar, then a per-type
   * amount. For example, an INTEGER adds 16, and OBJECT or UNDEFINED adds nothing.
   */
  public int objectSize() {
    boolean verify = ArrayAdapter.checkPending;
    int size = 32 + TiqHelper.objectSize(this.name);
    if (this.calendar != null) {
      size += this.calendar.objectSize();
    }

    // While the flag is set, each case falls through into the next one.
    switch (this.type.getCode()) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 8:
        size += 16;
        if (!verify) break;
      // A date value adds a fixed 24 bytes.
      case 9:
        size += 24;
        if (!verify) break;
      case 7:
        size += TiqHelper.objectSize((String)this.value);
        if (!verify) break;
      // A name list counts the array itself plus each element string.
      case 11:
        String[] value = (String[])this.value;
        size += TiqHelper.objectSize(value);
        int i = 0;
        while (i < value.length) {
          size += TiqHelper.objectSize(value[i]);
          i++;
          if (verify) {
            break;
          }
        }
    }

    return size;
  }
}
