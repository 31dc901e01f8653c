/*
 * Scalar holds one value of a single TIQ type together with a status byte, and for date values a
 * value calendar. The constructors derive the type from the value's runtime class, replace the
 * value of a missing scalar with the type's default, and clone dates so the scalar owns its copy.
 * The setTiqValue overloads all funnel into setTiqValue(Object, byte), which converts the incoming
 * value to the type of the value already stored. setValueCalendar re-expresses a date at a new
 * calendar's frequency and raises a flag. writeChanges then persists either that calendar change
 * or the value, followed by the attributes, and postCommit clears the flag.
 */
package com.telsalio.timeiq;

import com.telsalio.timeiq.data.AttributeMap;
import com.telsalio.timeiq.data.TiqValue;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.SimpleCalendar;
import com.telsalio.timeiq.dates.TiqDate;
import com.telsalio.timeiq.dates.TiqFrequency;
import com.telsalio.timeiq.dates.WhichEnd;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.DataStore;
import com.telsalio.timeiq.persistence.DateAlignmentChkException;
import com.telsalio.timeiq.persistence.GLOID;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;

/**
 * Class Scalar is the Java implementation of TIQ Class Scalar.
 *
 */
public class Scalar extends TiqObject
{
    static final long serialVersionUID = 2L;

    /**
     * Current value. A TiqDate here is cloned when it enters through the constructors and
     * setTiqValue, and cloned again when it leaves through getTiqValue and the copy constructor.
     */
    private Object value;
    private byte status;

    /**
     * Set only by setValueCalendar, read by writeChanges, carried over by the copy constructor and
     * cleared by postCommit.
     */
    private boolean calendarChanged;

    /**
     * The instanceof tests run in a fixed order, and anything unmatched, including null, falls
     * through to OBJECT. For example, Integer 5 gives INTEGER and null gives OBJECT.
     */
    private static TiqType typeOf(Object value)
    {
        if (value instanceof Byte)
        {
            return TiqType.BYTE;
        }
        if (value instanceof Short)
        {
            return TiqType.SHORT;
        }
        if (value instanceof Integer)
        {
            return TiqType.INTEGER;
        }
        if (value instanceof Long)
        {
            return TiqType.LONG;
        }
        if (value instanceof Float)
        {
            return TiqType.FLOAT;
        }
        if (value instanceof Double)
        {
            return TiqType.DOUBLE;
        }
        if (value instanceof String)
        {
            return TiqType.STRING;
        }
        if (value instanceof Boolean)
        {
            return TiqType.BOOLEAN;
        }
        if (value instanceof TiqDate)
        {
            return TiqType.DATE;
        }
        return TiqType.OBJECT;
    }

    /**
     * Called inside a this(...) argument list, so the status is checked before delegation happens.
     * A missing status is returned unchanged; any other status throws.
     */
    private static byte checkNonMissing(byte status)
    {
        TiqHelper.validateStatus("Scalar", status, false);
        if (!TiqHelper.isMissing(status))
        {
            throw new IllegalArgumentUchkException("Scalar", "NonMissingStatus",
                new Object[] {new Byte(status)});
        }

        return status;
    }

    /**
     * Constructs a Scalar with the given value.
     *
     * @param value an Object containing the value of the scalar.
     */
    public Scalar(Object value)
    {
        // Delegates to the persistence constructor with no GLOID, store or attributes and status
        // 0.
        this(null, null, null, value, (byte)0);
    }

    /**
     * Constructs a Scalar with the given value.
     *
     * @param tiqValue a TiqValue containing the value of the scalar.
     */
    public Scalar(TiqValue tiqValue)
    {
        this(null, null, null, tiqValue.getValue(), tiqValue.getStatus());
    }

    /**
     * Constructs a Scalar with the given value.
     *
     * @param value an Object containing the value of the scalar.
     * @param status ND, NC, NA, or 0
     */
    public Scalar(Object value, byte status)
    {
        this(null, null, null, value, status);
    }

    /**
     * Constructs a missing Scalar of the given type.
     *
     * @param type the TiqType of the scalar.
     * @param status a missing status
     */
    public Scalar(TiqType type, byte status)
    {
        // The type of the result comes from typeOf applied to the default value, not from the type
        // argument directly. Because the status is missing, the delegated constructor also
        // replaces the value with the default for that derived type.
        this(null, null, null, TiqHelper.defaultValue(type), checkNonMissing(status));
    }

    /**
     * Constructs a missing Scalar Date.
     *
     * @param status a missing status
     */
    public Scalar(byte status, RegularCalendar calendar)
    {
        // The type is fixed as DATE even though no date is supplied, so the scalar is a date from
        // the start.
        super(null, null, null, TiqClass.SCALAR, TiqType.DATE, calendar);
        TiqHelper.validateStatus(this, status, false);
        if (TiqHelper.isMissing(status))
        {
            value = TiqHelper.defaultValue(TiqType.DATE);
            // Reassigning the local only picks the frequency given to the default date. The
            // superclass constructor has already received the original, possibly null, calendar.
            if (calendar == null)
            {
                calendar = RegularCalendar.MILLISECONDLY;
            }
            ((TiqDate) value).setFrequency(calendar.getFrequency());
        }
        else
        {
            // A non-missing status is rejected because this constructor has no date to store.
            throw new IllegalArgumentUchkException(this, "NonMissingStatus",
                new Object[] {new Byte(status)});
        }
        this.status = status;
    }

    /**
     * Constructs a Scalar Date whose value is the given date.
     *
     * @param value an TiqDate of the scalar.
     */
    public Scalar(TiqDate value, RegularCalendar calendar) throws DateAlignmentChkException
    {
        this(null, null, null, value, (byte)0, calendar);
    }

    /**
     * Constructs a Scalar Date whose value is the given date.
     *
     * @param value an TiqDate of the scalar.
     */
    public Scalar(TiqDate value, byte status, RegularCalendar calendar) throws DateAlignmentChkException
    {
        this(null, null, null, value, status, calendar);
    }

    /**
     * Persistence constructor.
     */
    public Scalar(GLOID gloid, DataStore dataStore, AttributeMap attribs, Object value, byte status)
    {
        // The type is taken from the value's runtime class, and the calendar passed to the
        // superclass is null. A date's calendar is therefore built below from the date itself.
        super(gloid, dataStore, attribs, TiqClass.SCALAR, typeOf(value), null);
        TiqHelper.validateStatus(this, status, false);
        if (TiqHelper.isMissing(status))
        {
            // For a missing status the supplied value is discarded in favour of the type's default
            // and is never validated. Only typeCode 9 also gets the millisecond calendar.
            this.value = TiqHelper.defaultValue(TiqType.fromCode(typeCode));
            if (typeCode != 9)
            {
                this.status = status;
                return;
            }
            valueCalendar = RegularCalendar.MILLISECONDLY;
            this.status = status;
            return;
        }
        // typeCode is 9 only when typeOf matched a TiqDate, which is why the casts below hold.
        if (typeCode == 9)
        {
            /* The value calendar will be set if this is a date. The value must be
             * a TiqDate to be legitimate */
                TiqDate localValue = (TiqDate) ( (TiqDate) value).clone();
                valueCalendar = new SimpleCalendar(localValue.getFrequency(),
                                                   localValue.toInternal(), 1);
                value = localValue;
        }

        // Validates the attribute value
        try
        {
            // For dates this validates the clone. The checked exception is wrapped because this
            // constructor declares none.
            validateAttributeValue("Scalar", value);
        }
        catch (DateAlignmentChkException dacE)
        {
            throw new InternalErrorUchkException(
                this, "UnexpectedException", new Object[] {dacE.toString()});
        }

        this.value = value;
        this.status = status;
    }

    /**
     * Persistence constructor.
     */
    public Scalar(GLOID gloid, DataStore dataStore, AttributeMap attribs, TiqDate value, byte status, RegularCalendar calendar)
        throws DateAlignmentChkException
    {
        // Date-only persistence constructor. Unlike the Object constructor, it passes the caller's
        // calendar, which may be null, to the superclass and lets DateAlignmentChkException
        // propagate.
        super(gloid, dataStore, attribs, TiqClass.SCALAR, TiqType.DATE, calendar);
        TiqHelper.validateStatus(this, status, false);
        if (TiqHelper.isMissing(status))
        {
            // With a null calendar, valueCalendar falls back to millisecond. Otherwise only the
            // default date's frequency is set from the calendar.
            this.value = TiqHelper.defaultValue(TiqType.DATE);
            if (calendar == null)
            {
                this.valueCalendar = RegularCalendar.MILLISECONDLY;
                this.status = status;
                return;
            }
            ((TiqDate) this.value).setFrequency(calendar.getFrequency());
            this.status = status;
            return;
        }

        // Cloned before setFrequency, so the caller's date keeps its frequency.
        TiqDate newValue = (TiqDate)value.clone();
        // Without a calendar, one is built from the date's own frequency and position. With one,
        // the date is re-expressed at the calendar's frequency, and validation below can then
        // reject it.
        if (calendar == null)
        {
            /* The value calendar will be set if this is a date. The value must be
             * a TiqDate to be legitimate */
            valueCalendar = new SimpleCalendar(newValue.getFrequency(),
                                               newValue.toInternal(), 1);
        }
        else
        {
            newValue.setFrequency(calendar.getFrequency());
        }

        // Validates the attribute value
        validateAttributeValue("Scalar", newValue);
        this.value = newValue;
        this.status = status;
    }

    /**
     * Copy constructor.
     */
    public Scalar(Scalar oldScalar)
    {
        super(oldScalar);
        // Only dates are cloned. Every other value, including an OBJECT-typed one, is shared with
        // the source.
        this.value = (oldScalar.value instanceof TiqDate) ?
            ((TiqDate)(((TiqDate)oldScalar.value).clone())) : oldScalar.value;
        this.status = oldScalar.status;
        this.calendarChanged = oldScalar.calendarChanged;
    }

    /**
     * Returns a fresh TiqValue. A date is cloned so that callers cannot change this scalar's
     * value.
     */
    public TiqValue getTiqValue()
    {
        /* Make a deep copy if the current value is a date. */
        return ((value instanceof TiqDate) ?
                new TiqValue( ((TiqDate)value).clone(), status) :
                new TiqValue(value, status));
    }

    /**
     * start, end and scaling are ignored, and the whole scalar is copied. Dates go through the
     * calendar constructor so the value calendar carries over, and that constructor clones the
     * already cloned date once more.
     */
    public final TiqObject getTiqObjectCopy(long start, long end,
                                            TimeScaling scaling, String[] attribNames)
    {
        Scalar destScalar;
        if (getTiqType() == TiqType.DATE)
        {
            try
            {
                destScalar = new Scalar(getGLOID(), getDataStore(),
                    getAttributes(attribNames), (TiqDate)((TiqDate)value).clone(),
                    status, getValueCalendar());
            }
            catch (DateAlignmentChkException e)
            {
                throw new InternalErrorUchkException(this, "UnexpectedException",
                    new Object[] {e.toString()});
            }
        }
        else
        {
            destScalar = new Scalar(getGLOID(), getDataStore(),
                getAttributes(attribNames), value, status);
        }

        destScalar.setName(getName());
        destScalar.setSourceCode(getSourceCode());
        destScalar.copyObjectInfo(this);
        return destScalar;
    }

    /**
     * An explicit value calendar wins, then a date's own frequency. A non-date without a calendar
     * gives UNDEFINED.
     */
    public TiqFrequency getValueFrequency()
    {
        if (valueCalendar != null)
        {
            return valueCalendar.getFrequency();
        }
        if (value instanceof TiqDate)
        {
            return ((TiqDate) value).getFrequency();
        }
        return TiqFrequency.UNDEFINED;
    }

    public boolean hasData()
    {
        return !TiqHelper.isMissing(this.status);
    }


    /**
     * The result is true for either end.
     */
    public boolean hasMoreValues(WhichEnd endOfSeries)
        throws FunctorConsistencyChkException
    {
        return true;
    }

    /**
     * This matches equals. For a missing scalar only the status is added, so two scalars with the
     * same missing status hash alike whatever their values. Otherwise the value's hash is XORed
     * with the status.
     */
    public int hashCode()
    {
        int hashCode = super.hashCode();
        // For Missing values, status is the only important field.
        if (TiqHelper.isMissing(this.status))
        {
            hashCode += this.status;
        }
        else // Otherwise, value and status are.
        {
            hashCode += (this.value == null ? 0 : this.value.hashCode()) ^ this.status;
        }
        return hashCode;
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (!super.equals(obj))
        {
            return false;
        }

        Scalar that = (Scalar) obj;

        // Status must match.
        if (status != that.status)
        {
            return false;
        }

        // Values are compared only when the status is not missing. Two missing scalars with the
        // same status are equal regardless of the values they hold.
        if (!TiqHelper.isMissing(this.status))
        {
            // For Non-missing values, they need to be equal.
            if (!this.value.equals(that.value))
            {
                return false;
            }
        }

        return true;
    }

    public Object clone()
    {
        return new Scalar(this);
    }

    /**
     * The steps run in order: ignore non-dates, substitute millisecond for null, and return
     * without flagging if the calendar is unchanged. Next, have the store validate the calendar
     * only when tracked, check the current date's alignment unless it is missing, and finally
     * store the calendar, the frequency and the flag.
     */
    public void setValueCalendar(RegularCalendar calendar)
        throws DateAlignmentChkException
    {
        if (typeCode != 9)
        {
            /* This is a no-op for non-date scalars */
            return;
        }

        // Use millisecond frequency if null.
        if (calendar == null)
        {
            calendar = RegularCalendar.MILLISECONDLY;
        }

        if (calendar.equals(valueCalendar))
        {
            return;
        }

        if (isTrackedForChanges())
        {
            getDataStore().dsValidateValueCalendar(calendar);
        }

        // Set date frequency to the frequency of the new calendar.
        TiqDate dateValue = (TiqDate)value;

        long internalValue = dateValue.toInternal();
        // A missing date holds only the default, so its alignment is not checked.
        if (!TiqHelper.isMissing(status) && (calendar.aligns(internalValue) == false))
        {
            throw new DateAlignmentChkException(this, "Value",
                new Object[] {value.toString()});
        }

        valueCalendar = calendar;
        dateValue.setFrequency(calendar.getFrequency());

        // Both flags are needed. markChanged records a pending change, and calendarChanged makes
        // writeChanges try the calendar path first.
        markChanged();
        this.calendarChanged = true;
    }

    /**
     * Sets the value and status of the Scalar.
     *
     * @param value an Object to be stored as the value of the Scalar.
     */
    public void setTiqValue(Object value, byte status)
        throws DateAlignmentChkException
    {
        // The target type is recomputed from the stored value on every call, and the argument is
        // converted to it. A mismatch leaves value and status as they were.
        boolean typeMismatch = false;
        TiqType oldType = typeOf(this.value);

        validateStatus(status);
        if (TiqHelper.isMissing(status))
        {
            // For a missing status the argument is discarded and replaced by the default of the
            // current type, with no validation.
            value = TiqHelper.defaultValue(oldType);
        }
        else
        {
            validateAttributeValue("setTiqValue", value);
        }

        if (oldType == TiqType.STRING)
        {
            // Any non-null argument becomes its string form; for example, Integer 42 is stored as
            // "42".
            this.value = value.toString();
        }
        else if (oldType == TiqType.BOOLEAN)
        {
            if (typeOf(value) == oldType)
            {
                this.value = value;
            }
            else
            {
                typeMismatch = true;
            }
        }
        else if (oldType == TiqType.DATE)
        {
            if (typeOf(value) == oldType)
            {
                this.value = ((TiqDate)value).clone();
            }
            else if (value instanceof Long)
            {
                // A Long is taken as an internal date position at the current date's frequency.
                this.value = new TiqDate(((Long) value).longValue(),
                    ((TiqDate) this.value).getFrequency());
            }
            else
            {
                typeMismatch = true;
            }
        }
        else if (oldType == TiqType.OBJECT)
        {
            // Stored as given, and typeOf on the next call then reflects the new value's class.
            this.value = value;
        }
        else
        {
            try
            {
                // Any Number is narrowed or widened to the stored type. For example, Double 3.9 in
                // an INTEGER scalar becomes 3 through intValue, and 300 in a BYTE scalar wraps to
                // 44. A non-Number fails the cast and is reported as a mismatch.
                Number value2 = (Number)value;

                // A null value leaves the current value unchanged.
                if (value2 != null)
                {
                    if (oldType == TiqType.BYTE)
                    {
                        this.value = new Byte(value2.byteValue());
                    }
                    else if (oldType == TiqType.SHORT)
                    {
                        this.value = new Short(value2.shortValue());
                    }
                    else if (oldType == TiqType.INTEGER)
                    {
                        this.value = new Integer(value2.intValue());
                    }
                    else if (oldType == TiqType.LONG)
                    {
                        this.value = new Long(value2.longValue());
                    }
                    else if (oldType == TiqType.FLOAT)
                    {
                        this.value = new Float(value2.floatValue());
                    }
                    else if (oldType == TiqType.DOUBLE)
                    {
                        this.value = new Double(value2.doubleValue());
                    }
                }
            }
            catch (ClassCastException cce)
            {
                typeMismatch = true;
            }
        }

        // The throw comes before the status assignment and markChanged, so a rejected call changes
        // nothing.
        if (typeMismatch)
        {
            throw new ClassCastException("setTiqValue type mismatch");
        }

        this.status = status;
        markChanged();
    }

    /**
     * Wrapper for the primitive overloads that cannot reach the date branch, turning the checked
     * exception into an unchecked one. The long overloads skip it and keep
     * DateAlignmentChkException, because a Long can be a date position.
     */
    private void setTiqValueChecked(Object value, byte status)
    {
        try
        {
            setTiqValue(value, status);
        }
        catch (DateAlignmentChkException e)
        {
            throw new InternalErrorUchkException(
                this, "UnexpectedException", new Object[] {e.toString()});
        }
    }

    public void setTiqValue(byte value, byte status)
    {
        setTiqValueChecked(new Byte(value), status);
    }

    public void setTiqValue(boolean value, byte status)
    {
        setTiqValueChecked(new Boolean(value), status);
    }

    public void setTiqValue(int value, byte status)
    {
        setTiqValueChecked(new Integer(value), status);
    }

    public void setTiqValue(short value, byte status)
    {
        setTiqValueChecked(new Short(value), status);
    }

    public void setTiqValue(long value, byte status)
        throws DateAlignmentChkException
    {
        setTiqValue(new Long(value), status);
    }

    public void setTiqValue(double value, byte status)
    {
        setTiqValueChecked(new Double(value), status);
    }

    public void setTiqValue(float value, byte status)
    {
        setTiqValueChecked(new Float(value), status);
    }

    public void setTiqValue(Object value) throws DateAlignmentChkException
    {
        setTiqValue(value, (byte)0);
    }

    public void setTiqValue(byte value)
    {
        setTiqValueChecked(new Byte(value), (byte)0);
    }

    public void setTiqValue(boolean value)
    {
        setTiqValueChecked(new Boolean(value), (byte)0);
    }

    public void setTiqValue(int value)
    {
        setTiqValueChecked(new Integer(value), (byte)0);
    }

    public void setTiqValue(short value)
    {
        setTiqValueChecked(new Short(value), (byte)0);
    }

    public void setTiqValue(long value) throws DateAlignmentChkException
    {
        setTiqValue(new Long(value), (byte)0);
    }

    public void setTiqValue(double value)
    {
        setTiqValueChecked(new Double(value), (byte)0);
    }

    public void setTiqValue(float value)
    {
        setTiqValueChecked(new Float(value), (byte)0);
    }

    public void setTiqValue(TiqValue tiqValue) throws DateAlignmentChkException
    {
        setTiqValue(tiqValue.getValue(), tiqValue.getStatus());
    }

    /**
     * If a calendar change was recorded and the store's setValueCalendar returns true, the method
     * returns at once, skipping both the value and the attributes. Otherwise the value is written
     * when a commit change is pending, and then the attributes.
     */
    void writeChanges()
        throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException
    {
        DataStore dataStore = getDataStore();
        String persistentGLOID = getGLOID().getObjectName();

        if ((calendarChanged)
            && (dataStore.setValueCalendar(persistentGLOID, valueCalendar, this)))
        {
            return;
        }
        if (pendingCommitChange)
        {
            dataStore.setTiqValue(persistentGLOID, new TiqValue(value, status));
        }
        writeAttribs();
    }

    /**
     * Clears the calendar flag after the superclass commit, so the next writeChanges does not send
     * the calendar again.
     */
    public void postCommit()
        throws ObjectAccessChkException, ConnectionFailedChkException
    {
        super.postCommit();
        this.calendarChanged = false;
    }


    /**
     * A base of 16 is added to the superclass estimate, then a per-type amount: 16 for the numeric
     * and boolean codes, the string's own size for strings, 24 for dates, and nothing otherwise.
     */
    public int objectSize()
    {
        int objectSize = 16;
        objectSize += super.objectSize();
        switch(getTiqType().getCode())
        {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                // Boolean types are 16 bytes large above the header (ignore static elements))
            case 8:
                objectSize += 8 /* For supertype 'Number' */ + 8 /* For the primitive type */;
                break;
            case 7:
                // String Types add the memory required for the string value.
                objectSize += TiqHelper.objectSize((String)value);
                break;
            case 9:
                // Date Type is 24 bytes large above the header ()
                objectSize += (8*3);
                break;
            default:
                // Object/Other Type are 8 bytes large because of the pointers.
        }
        return objectSize;
    }

}
