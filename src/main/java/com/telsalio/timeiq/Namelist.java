package com.telsalio.timeiq;

import com.telsalio.timeiq.data.ArrayAdapter;
import com.telsalio.timeiq.data.AttributeMap;
import com.telsalio.timeiq.data.IntList;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.data.StringList;
import com.telsalio.timeiq.dates.IndexValueRange;
import com.telsalio.timeiq.dates.RangeTooLargeChkException;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.SimpleCalendar;
import com.telsalio.timeiq.dates.TiqFrequency;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.DataStore;
import com.telsalio.timeiq.persistence.DateAlignmentChkException;
import com.telsalio.timeiq.persistence.GLOID;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A class implementing Namelist TIQ objects.
 * A Namelist has CASE frequency.  The values held in it are strings.
 */
public class Namelist extends RegularSeries
{
    static final long serialVersionUID = 2L;

    private byte status;
    private transient boolean modified;

    /**
     * Builds a CASE range numbered from 1, so a Namelist of 3 names covers items 1 to 3. The
     * checked RangeTooLargeChkException is rethrown unchecked so that constructors can call this
     * inside their super(...) argument list.
     */
    private static IndexValueRange caseRange(int length)
    {
        try
        {
            return new IndexValueRange(RegularCalendar.CASE, 1, length);
        }
        catch (RangeTooLargeChkException e)
        {
            throw new InternalErrorUchkException(
                "Namelist", "UnexpectedException", new Object[] {e.toString()});
        }
    }

    /**
     * One status byte per value, all 0, so every name given to a constructor starts out
     * non-missing.
     */
    private static byte[] zeroedBytes(int length)
    {
        byte[] zeroedBytes = new byte[length];
        Arrays.fill(zeroedBytes, (byte)0);
	return zeroedBytes;
    }

    /**
     * Runs as an argument to super(...), so a size mismatch is rejected before the superclass
     * stores anything. For example, 3 values with a range of size 4 fails with SizesDoNotMatch.
     */
    private static byte[] checkedBytes(int statusLength, int rangeSize)
    {
        if (statusLength != rangeSize)
        {
            throw new IllegalArgumentUchkException("Namelist", "SizesDoNotMatch",
                new Object[] {"valueArray", new Integer(statusLength),
                "range", new Integer(rangeSize)});
        }
	return zeroedBytes(statusLength);
    }

    /**
     * Accepts only a CASE-frequency list of strings. Entries with a missing status are dropped, so
     * the result is compacted and the Namelist built from it is renumbered from 1. For example, a,
     * b, c with b missing gives a, c at items 1 and 2. Duplicates are kept here, unlike in
     * addName.
     */
    private static String[] nonMissingValues(ObservationList obsList)
    {
        if (obsList.getFrequency() != TiqFrequency.CASE)
        {
            throw new IllegalArgumentUchkException("Namelist", "InvalidFreqForNamelist",
                new Object[] {obsList.getFrequency().toString()});
        }

        if (obsList.getTiqType() != TiqType.STRING)
        {
            throw new IllegalArgumentUchkException("Namelist", "InvalidTypeForNamelist", null);
        }

        ArrayList<String> nonMissingValuesList = new ArrayList<String>(obsList.size());
        String[] obsValues = obsList.getValues().getStringArray();
        byte[] obsStatuses = obsList.getStatuses();

        for (int i = 0; i < obsList.size(); i++)
        {
            if (!TiqHelper.isMissing(obsStatuses[i]))
            {
                nonMissingValuesList.add(obsValues[i]);
            }
        }

        return nonMissingValuesList.toArray(
            new String[nonMissingValuesList.size()]);
    }

    /**
     * Constructs a Namelist from the given ObservationList.
     *
     * @param obsList an ObservationList containing the data
     * for the new Namelist.
     */
    public Namelist(ObservationList obsList)
    {
        // Missing entries of obsList do not survive. Only the remaining names are kept, in their
        // original order.
        this(nonMissingValues(obsList));
    }

    /**
     * Constructs a Namelist with a valid observation list containing the given values.
     *
     * @param values values to be applied to the observation list
     */
    public Namelist(String[] values)
    {
        // The range is sized from values.length, so no size check is needed. The status field
        // keeps its default of 0.
        super(caseRange(values.length), values, zeroedBytes(values.length));
        classCode = 4;
    }

    /**
     * Constructs a Namelist.
     *
     * @param values list of names
     * @param gloid a GLOID
     * @param dataStore a DataStore
     * @param attribs an AttributeMap
     */
    public Namelist(String[] values, GLOID gloid, DataStore dataStore, AttributeMap attribs)
    {
        super(caseRange(values.length), values, zeroedBytes(values.length), gloid,
            dataStore, attribs);
        classCode = 4;
    }

    /**
     * Constructs a Namelist for the given values and range.
     *
     * @param range an IndexValueRange to represent the items of the Namelist.
     * @param values names at the items given by the range.
     *
     * @throws IllegalArgumentUchkException If the frequency of
     * the range is not CASE.
     * @throws IllegalArgumentUchkException If the number of values does not
     * match the size of the range.
     */
    public Namelist(IndexValueRange range, String[] values)
    {
        // Java allows no statement before super(...), so the frequency check can only run after
        // the superclass has been built from the range. The cast fails with ClassCastException if
        // the range's calendar is not a SimpleCalendar.
        super(range, values, checkedBytes(values.length, range.size()));
        classCode = 4;
        SimpleCalendar calendar = (SimpleCalendar)(range.getCalendar());
        if (calendar.getFrequency() != TiqFrequency.CASE)
        {
            throw new IllegalArgumentUchkException(this, "InvalidFreqForNamelist",
                new Object[] {calendar.getFrequency().toString()});
        }
    }

    /**
     * Constructs a Namelist for the given values and range.
     *
     * @param range an IndexValueRange to represent the items of the Namelist.
     * @param values names at the items given by the range.
     * @param gloid a GLOID
     * @param dataStore a DataStore
     * @param attribs an AttributeMap
     *
     * @throws IllegalArgumentUchkException If the frequency of
     * the range is not CASE.
     * @throws IllegalArgumentUchkException If the number of values does not
     * match the size of the range.
     */
    public Namelist(IndexValueRange range, String[] values, GLOID gloid,
        DataStore dataStore, AttributeMap attribs)
    {
        super(range, values, checkedBytes(values.length, range.size()), gloid,
            dataStore, attribs);
        classCode = 4;
        SimpleCalendar calendar = (SimpleCalendar)(range.getCalendar());
        if (calendar.getFrequency() != TiqFrequency.CASE)
        {
            throw new IllegalArgumentUchkException(this, "InvalidFreqForNamelist",
                new Object[] {calendar.getFrequency().toString()});
        }
    }

    /**
     * Copy constructor.
     */
    public Namelist(Namelist oldLinearTransform)
    {
        super(oldLinearTransform);
        // modified is not copied, so a copy starts with no pending observation rewrite.
        this.status = oldLinearTransform.status;
    }

    /**
     * Sets the status of this series.  Series with a status other than zero
     * may not contain observations.
     */
    public void setStatus(byte status)
    {
        // Only 0 or one of the three missing codes is accepted, and a missing code only while the
        // Namelist is empty. This keeps the rule that a non-zero status means no names.
        switch(status)
        {
            case 0:
                break;
            case -64: // NA
            case -32: // NC
            case -96: // ND
                if (size() > 0)
                {
                    throw new IllegalArgumentUchkException(this, "NonEmptyNL", (Object[])null);
                }
                break;
            default:
                throw new IllegalArgumentUchkException(
                    this, "InvalidValue", new Object[]{"status", new Byte(status)});
        }

        // The flag is raised only when tracking is on and the value really changes, so setting the
        // same status again does not force writeChanges to replace the observations.
        if (isTrackedForChanges() && (this.status != status))
        {
            this.modified = true;
        }

        this.status = status;
    }

    /**
     * Returns the status of this series.
     */
    public byte getStatus()
    {
        return status;
    }

    /**
     * Returns true
     */
    public final boolean isNameList()
    {
        return true;
    }

    /**
     * Returns a new Namelist containing the non-missing observations of this
     * Namelist between the given indices.
     *
     * @param start the first index of the subset.
     * @param end the last index of the subset.
     * @param scaling ignored
     * @param attribNames names of the attributes to copy.
     */
    public TiqObject getTiqObjectCopy(long start, long end,
        TimeScaling scaling, String[] attribNames) throws RangeTooLargeChkException
    {
        // Missing observations in the window are dropped and the rest renumbered from 1, so item
        // numbers in the copy need not match those in this Namelist.
        ObservationList obsList = getObservations(start, end);
        Namelist destNamelist = new Namelist(obsList);
        destNamelist.setAttributes(getAttributes(attribNames));
        destNamelist.setGLOID(getGLOID());
        destNamelist.setName(getName());
        destNamelist.setDataStore(getDataStore());
        destNamelist.setSourceCode(getSourceCode());
        destNamelist.copyObjectInfo(this);
        // Assigned directly, bypassing setStatus, so there is no check and no modified flag on the
        // copy.
        destNamelist.status = status;

        return destNamelist;
    }

    /**
     * Returns a copy of this NameList.  This could be a shallow copy.
     * @return an Object.
     */
    public Object clone()
    {
        return new Namelist(this);
    }

    /**
     * Adds a name to the Namelist.
     */
    public void addName(String name)
    {
        try
        {
            // A checked alignment exception cannot be passed on from this method, so it is
            // rethrown as an internal error.
            validateAttributeValue("addName", name);
        }
        catch (DateAlignmentChkException dacE)
        {
            throw new InternalErrorUchkException(
                this, "UnexpectedException", new Object[] {dacE.toString()});
        }

        // Matching uses String.equals, so the comparison is case-sensitive and a name is stored at
        // most once through this method.
        IntList index = indicesOf(name);
        if (index.size() != 0)
        {
            // already present in the NameList
            return;
        }

        try
        {
            // With items numbered from 1, as caseRange builds them, size()+1 is one past the last
            // item. For example, with three names the new one goes to index 4.
            setObservation(size() + 1, name);

            // A non-zero status is only allowed on an empty Namelist, so adding a name resets it
            // to 0.
            if (status != 0)
            {
                if (isTrackedForChanges())
                {
                    modified = true;
                }
                this.status = 0;
            }
        }
        catch (RangeTooLargeChkException rtoltE)
        {
            throw new InternalErrorUchkException(
                this, "UnexpectedException", new Object[] {rtoltE.toString()});
        }
        catch (DateAlignmentChkException dacE)
        {
            throw new InternalErrorUchkException(
                this, "UnexpectedException", new Object[] {dacE.toString()});
        }
    }

    /**
     * Removes a name from the Namelist.
     *
     * @param name a String representing the name to be deleted.
     */
    public void deleteName(String name)
    {
        // Every occurrence is removed. The positions are 0-based offsets in the value list, in
        // ascending order.
        IntList index = indicesOf(name);
        int numToDelete = index.size();
        if (numToDelete == 0)
        {
            // already not present in the NameList
            return;
        }
        StringList values = (StringList)observationList.getValueList();
        int oldSize = size();

        // This compacts the list in one pass. Each block between two matches moves left by the
        // number of matches already passed. For example, [a,x,b,x,c] with matches at 1 and 3: b
        // moves to 1, c moves to 2, and truncating to 3 leaves [a,b,c].
        for (int i = 0; i < numToDelete; i++)
        {
            int pos = index.getInt(i);

            int srcPos = pos + 1;
            int maxDest = oldSize;
            if (i != (numToDelete - 1))
            {
                maxDest = index.getInt(i + 1);
            }
            int length = maxDest - pos - 1;
            int destPos = pos - i;
            ArrayAdapter.copy(values, srcPos, values, destPos, length);
            ArrayAdapter.copy(observationList.getStatusList(), srcPos,
                observationList.getStatusList(), destPos, length);
        }

        // Values and statuses are cut to the same length so the two lists stay parallel.
        int newSize = oldSize - numToDelete;
        values.setSize(newSize);
        observationList.getStatusList().setSize(newSize);

        // The range end must follow the new size, or later appends at size()+1 would not line up
        // with it.
        observationList.adjustLastIndex();

        markChanged();
    }

    /**
     * Sets the value of the observation at the specified series index.
     *
     * @param extra the index of the observation.
     * @param value the new <code>Object</code> to be placed at index.
     * @param status 0, NA, NC or ND
     */
    public final void setObservation(long extra, Object value, byte status)
        throws RangeTooLargeChkException
    {
        // This signature declares only RangeTooLargeChkException, so the alignment exception is
        // rethrown unchecked.
        try
        {
            super.setObservation(extra, value, status);
        }
        catch (DateAlignmentChkException dacE)
        {
            throw new InternalErrorUchkException(
                this, "UnexpectedException", new Object[] {dacE.toString()});
        }

        // Storing an observation makes the Namelist non-empty, so any missing status is cleared.
        // The same rule applies in setObservations.
        if ((size() != 0) && (this.status != 0))
        {
            if (isTrackedForChanges())
            {
                modified = true;
            }
            this.status = 0;
        }
    }

    /**
     * Sets this Namelist to a new set of observations.
     * Any previous range is destroyed.  The frequency must be CASE.
     * @param newValues an ObservationList with CASE frequency.
     */
    public void setObservations(ObservationList newValues)
        throws RangeTooLargeChkException, DateAlignmentChkException
    {
        super.setObservations(newValues);

        if ((size() != 0) && (this.status != 0))
        {
            if (isTrackedForChanges())
            {
                modified = true;
            }
            this.status = 0;
        }
    }

    /**
     * Returns the contents of this Namelist, in the form of a comma-separated
     * list of names, or the status name if the status is not zero.
     *
     * @return a comma-separated list of data points as strings.
     */
    public String toString()
    {
        String retVal = null;
        if (status == 0)
        {
            StringList values = (StringList)observationList.getValueList();
            int len = values.size();
            // The initial capacity of 30 characters per name is only a sizing hint.
            StringBuffer sb = new StringBuffer(30 * len);
            if (len > 0)
            {
                sb.append(values.getString(0));
            }

            for (int i = 1; i < len; i++)
            {
                sb.append(", ").append(values.getString(i));
            }

            retVal = sb.toString();
        }
        else
        {
            switch (status)
            {
                case -64:
                    retVal = "NA";
                    break;
                case -96:
                    retVal = "ND";
                    break;
                case -32:
                    retVal = "NC";
                    break;
                default:
                    // setStatus admits no other non-zero value, so reaching this branch means the
                    // status field was set some other way.
                    throw new InternalErrorUchkException(this, "AlgorithmConsistency", (Object[])null);
            }
        }
        return retVal;
    }

    /**
     * An Namelist equals another Object if the other object
     * is a Namelist, whose values and status equal those in this series.
     * The result is false for any other run time type.
     */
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

        // super.equals is relied on to compare the values and to return false for any object that
        // is not a Namelist before this cast.
        Namelist that = (Namelist)obj;
        if (this.status != that.status)
        {
            return false;
        }

        return true;
    }

    /**
     * Returns a hashCode for this Namelist object.
     */
    public int hashCode()
    {
        // status is added because equals also compares it, so objects that are equal still hash
        // equally.
        int hashCode = super.hashCode() + status;
        return hashCode;
    }

    private IntList indicesOf(String value)
    {
        IntList indices = new IntList();
        StringList values = (StringList)observationList.getValueList();
        int length = values.size();
        for (int i = 0; i < length; i++)
        {
            if (values.getString(i).equals(value))
            {
                indices.add(i);
            }
        }
        return indices;
    }

    /**
     * Attributes are always written. The observations and status are replaced as a whole, and only
     * when something changed.
     */
    void writeChanges()
        throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException
    {
        writeAttribs();
        if (modified || pendingCommitChange)
        {
            getDataStore().replaceObservations(
                getName(), getObservations(), status);
        }
    }


    /**
     * Returns the approximate memory size of a Namelist elements in bytes.
     */
    public int objectSize()
    {
        int objectSize = 8;
        objectSize += super.objectSize();
        return objectSize;
    }


}
