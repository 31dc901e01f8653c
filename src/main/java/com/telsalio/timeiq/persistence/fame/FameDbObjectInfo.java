package com.telsalio.timeiq.persistence.fame;

import com.telsalio.timeiq.Formula;
import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.Namelist;
import com.telsalio.timeiq.RegularSeries;
import com.telsalio.timeiq.Scalar;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqConstants;
import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqObject;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.data.ArrayAdapter;
import com.telsalio.timeiq.data.Attribute;
import com.telsalio.timeiq.data.AttributeMap;
import com.telsalio.timeiq.data.BooleanList;
import com.telsalio.timeiq.data.DateList;
import com.telsalio.timeiq.data.DoubleList;
import com.telsalio.timeiq.data.FloatList;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.data.StringList;
import com.telsalio.timeiq.dates.GenericRange;
import com.telsalio.timeiq.dates.PeriodRelativeRangeEnd;
import com.telsalio.timeiq.dates.RangeEnd;
import com.telsalio.timeiq.dates.RangeTooLargeChkException;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.RequestRange;
import com.telsalio.timeiq.dates.TiqDate;
import com.telsalio.timeiq.dates.TiqFrequency;
import com.telsalio.timeiq.dates.WhichEnd;
import com.telsalio.timeiq.enterprise.persistence.frdb.FrdbHelper;
import com.telsalio.timeiq.enterprise.persistence.frdb.ObsoleteFFException;
import com.telsalio.timeiq.persistence.AbstractDataObjectInfo;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.DataObjectInfo;
import com.telsalio.timeiq.persistence.DataStore;
import com.telsalio.timeiq.persistence.DateAlignmentChkException;
import com.telsalio.timeiq.persistence.Fame4GLFrequency;
import com.telsalio.timeiq.persistence.GLOID;
import com.telsalio.timeiq.persistence.NotFoundChkException;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;
import com.telsalio.timeiq.persistence.ObjectClassChkException;
import com.telsalio.timeiq.persistence.RemEvalHelper;

import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

/**
 * This is an abstract superclass for objects that can be used to construct TiqObjects from
 * database objects.
 */
public abstract class FameDbObjectInfo extends AbstractDataObjectInfo
                                       implements DataObjectInfo,TiqConstants {
    private static final Properties defaultProperties= new Properties();
    private final static String quoteCommaSeparator= "\",";
    private final static String quoteCommaQuote= "\",\"";
    private final static String commaQuote= ",\"";
    private final static char quoteChar= '"';
    private final static String quoteParen= "\")";

    protected FameDbDataStore _dataStore;
    protected String _name;

    protected FameDbConnection _connection;

    /**
     * A connection failure that, if not null, is rethrown upon any
     * operation on the object.
     */
    ConnectionFailedChkException connectionFailure= null;

    /**
     * An access failure that, if not null, is rethrown upon any
     * operation on the object.
     */
    ObjectAccessChkException accessFailure= null;


    /**
     * These constructors leave the data store, name and connection null. Public operations call
     * checkExceptions() first, so they rethrow the stored failure instead of using those fields.
     */
    protected FameDbObjectInfo(ConnectionFailedChkException e) {
        connectionFailure= e;
    }

    protected FameDbObjectInfo(ObjectAccessChkException e) {
        accessFailure= e;
    }


    /**
     * Constructor
     *
     * @param dataStore FameDbDataStore--the DataStore in which the object resides.
     * @param name String--the object's name
     */
    protected FameDbObjectInfo(FameDbDataStore dataStore, String name) {
        super();
        _dataStore= dataStore;
        // Names are upper-cased with a fixed locale so the result does not depend on the default
        // locale.
        _name= name.toUpperCase(Locale.ENGLISH);
        _connection= (FameDbConnection)_dataStore.getConnection();
    }


    /**
     * Check connectionFailure. If non-null, rethrow it.
     * Do the same with accessFailure.
     *
     * @throws ConnectionFailedChkException Exception to rethrow.
     * @throws ObjectAccessChkException Exception to rethrow.
     */
    protected void checkExceptions()
            throws ConnectionFailedChkException,
                   ObjectAccessChkException {
        // A connection failure is reported ahead of an access failure.
        if (connectionFailure != null) {
            throw connectionFailure;
        }
        if (accessFailure != null) {
            throw accessFailure;
        }
    }


    /**
     * Set connectionFailure to e.
     *
     * @param e Exception to remember for rethrow at appropriate time.
     */
    public void setException(ConnectionFailedChkException e) {
        connectionFailure= e;
    }

    /**
     * Set accessFailure to e.
     * 
     * @param e Exception to remember for rethrow at appropriate time.
     */
    public void setException(ObjectAccessChkException e) {
        accessFailure= e;
    }



    /**
     * Retrieves an array of boolean values
     *
     * @param valuesWanted int--the number of elements wanted
     * @param firstIdx long--the index of the first element requested
     * @param lastIdx long--the index of the last element requested
     * @return byte[]--the values
     * @throws ObjectAccessChkException 
     * @throws ConnectionFailedChkException 
     * @throws ObsoleteFFException 
     */
    protected abstract byte[] getBooleanValues(int valuesWanted,
                                               long firstIdx,
                                               long lastIdx)
            throws ObjectAccessChkException,
                   ConnectionFailedChkException,
                   ObsoleteFFException;


    /**
     * Retrieves an array of float values
     * 
     * @param valuesWanted int--the number of elements wanted
     * @param firstIdx long--the index of the first element requested
     * @param lastIdx long--the index of the last element requested
     * @return float[]--the values
     * @throws ObjectAccessChkException 
     * @throws ConnectionFailedChkException 
     * @throws ObsoleteFFException 
     */
    protected abstract float[] getFloatValues(int valuesWanted,
                                              long firstIdx,
                                              long lastIdx)
            throws ObjectAccessChkException,
                   ConnectionFailedChkException,
                   ObsoleteFFException;


    /**
     * Retrieves an array of double values
     * 
     * @param valuesWanted int--the number of elements wanted
     * @param firstIdx long--the index of the first element requested
     * @param lastIdx long--the index of the last element requested
     * @return double[]--the values
     * @throws ObjectAccessChkException 
     * @throws ConnectionFailedChkException 
     * @throws ObsoleteFFException 
     */
    protected abstract double[] getDoubleValues(int valuesWanted,
                                                long firstIdx,
                                                long lastIdx)
            throws ObjectAccessChkException,
                   ConnectionFailedChkException,
                   ObsoleteFFException;


    /**
     * Retrieves an array of date values
     * 
     * @param valuesWanted int--the number of elements wanted
     * @param firstIdx long--the index of the first element requested
     * @param lastIdx long--the index of the last element requested
     * @return int[]--the values
     * @throws ObjectAccessChkException 
     * @throws ConnectionFailedChkException 
     * @throws ObsoleteFFException 
     */
    protected abstract int[] getDateValues(int valuesWanted,
                                           long firstIdx, long lastIdx)
            throws ObjectAccessChkException,
                   ConnectionFailedChkException,
                   ObsoleteFFException;


    /**
     * Retrieves an array of string values
     * 
     * @param statusCode byte[]--receives the status of each value
     * @param firstIdx long--the index of the first element requested
     * @param lastIdx long--the index of the last element requested
     * @param includeMissing boolean--whether holidays are reported as missing
     * @return String[]--the values
     * @throws ObjectAccessChkException 
     * @throws ConnectionFailedChkException 
     * @throws ObsoleteFFException 
     */
    protected abstract String[] getStringValues(byte[] statusCode,
                                                long firstIdx,
                                                long lastIdx,
                                                boolean includeMissing)
            throws ObjectAccessChkException,
                   ConnectionFailedChkException,
                   ObsoleteFFException;

    /**
     * Retrieve a single boolean value
     * @return byte--the value
     * @throws ObjectAccessChkException
     * @throws ConnectionFailedChkException
     */
    protected abstract byte getBooleanValue()
    throws ObjectAccessChkException,
    ConnectionFailedChkException;

    /**
     * Retrieve a single float value
     * @return float--the value
     * @throws ObjectAccessChkException
     * @throws ConnectionFailedChkException
     */
    protected abstract float getFloatValue()
    throws ObjectAccessChkException,
    ConnectionFailedChkException;

    /**
     * Retrieve a single double value
     * @return double--the value
     * @throws ObjectAccessChkException
     * @throws ConnectionFailedChkException
     */
    protected abstract double getDoubleValue()
    throws ObjectAccessChkException,
    ConnectionFailedChkException;

    /**
     * Retrieve a single date value
     * @return int--the value
     * @throws ObjectAccessChkException 
     * @throws ConnectionFailedChkException 
     */
    protected abstract int getDateValue()
    throws ObjectAccessChkException,
    ConnectionFailedChkException;

    /**
     * Retrieve a single string value
     * @param statusCode byte[]-- the status code is returned in the first position
     * @return String--the value
     * @throws ObjectAccessChkException 
     * @throws ConnectionFailedChkException 
     * @throws ObsoleteFFException 
     */
    protected abstract String getStringValue(byte[] statusCode)
        throws ObjectAccessChkException,
               ConnectionFailedChkException,
               ObsoleteFFException;


    /**
     * Retrieve the namelist status.
     * @return byte--the value
     */
    protected abstract byte getNamelistStatus();

    /**
     * Retrieve documentation.
     * @return byte[]--the value
     * @throws ObjectAccessChkException 
     * @throws ConnectionFailedChkException 
     */
    protected abstract byte[] getDoc()
        throws ObjectAccessChkException,
               ConnectionFailedChkException;

    /**
     * Retrieve description.
     * @return byte[]--the value
     * @throws ObjectAccessChkException 
     * @throws ConnectionFailedChkException 
     */
    protected abstract byte[] getDesc()
        throws ObjectAccessChkException,
               ConnectionFailedChkException;

    /**
     * Retrieve aliases.
     * @return String--the value
     * @throws ObjectAccessChkException 
     * @throws ConnectionFailedChkException 
     */
    protected abstract String getAliases()
        throws ObjectAccessChkException,
               ConnectionFailedChkException;

    /**
     * Recover from an apparently obsolete FF pointer.
     * @throws ObjectAccessChkException 
     * @throws ConnectionFailedChkException 
     */
    protected abstract void recoverFromObsoleteFF()
        throws ObjectAccessChkException,
               ConnectionFailedChkException;

    /**
     * Perform a best name search.
     * @throws ObjectAccessChkException 
     * @throws ConnectionFailedChkException 
     */
    protected abstract String getBestName()
        throws ObjectAccessChkException,
               ConnectionFailedChkException;


    /**
     * Gets the name of the object referenced by this object.
     *
     * @return the name of the object referenced by this object.
     */
    public final String getName()
            throws ObjectAccessChkException,
                   ConnectionFailedChkException {
        checkExceptions();
        return _name;
    }

 
    /**
     * Return the {@link DataStore} that this object originates from.
     *
     * @return the {@link DataStore} that this object came from.
     */
    public final DataStore getDataStore()
            throws ObjectAccessChkException,
                   ConnectionFailedChkException {
        checkExceptions();
        return _dataStore;
    }


    /**
     * Returns the documentation, or an empty String if there is none.
     *
     * @return Object--the documentation
     */
    public final String getDocumentation()
            throws ObjectAccessChkException,
                   ConnectionFailedChkException {
        checkExceptions();
        byte docBytes[]= getDoc();
        // Only status 0 is a real value. Missing or other statuses give "".
        if (FrdbHelper.stringStatus(docBytes, false) == 0) {
            return _dataStore.bytesToString(docBytes);
        } else {
            return "";
        }
    }


    /**
     * Returns the description, or an empty String if there is none.
     *
     * @return Object--the description
     */
    public final String getDescription()
            throws ObjectAccessChkException,
                   ConnectionFailedChkException {
        checkExceptions();
        byte descBytes[]= getDesc();
        if (FrdbHelper.stringStatus(descBytes, false) == 0) {
            return _dataStore.bytesToString(descBytes);
        } else {
            return "";
        }
    }

    /**
     * Returns a TiqObject representing a copy of the object that
     * has a <code>tracked</code> status. Formulas cannot be tracked.
     *
     * @return TiqObject--a tracked copy of the object
     */
    public final TiqObject getTrackedObject()
            throws ObjectAccessChkException,
                   ConnectionFailedChkException {
        checkExceptions();
        // Write access is checked before the class, so a read-only store fails first.
        _dataStore.checkWriteable("getTrackedObject");

        // We throw an exception if the underlying object is a formula
        if (getTiqClass() == TiqClass.FORMULA) {
            throw new ObjectClassChkException(this, "Formula", null);
        }


        // get the object
        TiqObject theObject=
            getTiqObjectCopy(Long.MIN_VALUE, Long.MIN_VALUE,
                                          TiqConstants.ALL_ATTRIBUTES);
        theObject.setTracked();
        return theObject;
    }


    /**
     * Return a {@link TiqObject} representing a copy of the object
     * between the given indices.
     *
     * @param start long--the first index
     * @param end long--the last index
     * @param attributes String[] All attributes wanted.
     * @return the requested TiqObject
     */
    public final TiqObject getTiqObjectCopy(long start,
                                            long end,
                                            String[] attributes)
            throws ObjectAccessChkException,
                   ConnectionFailedChkException {
        try {
            return getTiqObjectCopy(new GenericRange(start, end), null, attributes);
        }
        catch (RangeTooLargeChkException e) {
            // A GenericRange is not expected to be too large, so this is reported as an internal
            // error.
            throw new InternalErrorUchkException(this,
                                                 "UnexpectedException",
                                                 new Object[] { e.toString() } );
        }
    }


    /**
     * Return a {@link TiqObject} representing a copy of the object itself,
     * restricted to the given range and scaled as requested.
     * If the underlying FF pointer turns out to be obsolete, it is recovered
     * and the request is retried.
     *
     * @param range the RequestRange
     * @param scaling the TimeScaling desired
     * @param attributes String[] All attributes wanted.
     * @param properties Properties The properties governing the attributes
     *                   and other details of how the object will be built.
     * @return the requested TiqObject
     * @exception ObjectAccessChkException 
     */
    public final TiqObject getTiqObjectCopy(RequestRange range,
                                            TimeScaling scaling,
                                            String[] attributes,
                                            Properties properties)
            throws ConnectionFailedChkException,
                   ObjectAccessChkException,
                   RangeTooLargeChkException {
        checkExceptions();

        _dataStore.checkDataStoreOpen("getTiqObjectCopy");

        // A null Properties is replaced by an empty one, so every lookup falls back to its
        // default.
        if (properties == null) {
            properties= defaultProperties;
        }

        // Each ObsoleteFFException is handled by recoverFromObsoleteFF() and then a full rebuild
        // from scratch, so no partly built object is ever returned. The loop has no retry limit.
        // It ends only when a build succeeds or when recovery or the build throws a checked
        // exception.
        while (true) {
            try {
                return buildTiqObject(range,
                                      scaling,
                                      attributes,
                                      properties);
            }
            catch (ObsoleteFFException e) {
                recoverFromObsoleteFF();
            }
        }
    }


    private TiqObject buildTiqObject(RequestRange range,
                                     TimeScaling scaling,
                                     String[] attributes,
                                     Properties properties)
            throws ConnectionFailedChkException,
                   ObjectAccessChkException,
                   RangeTooLargeChkException,
                   ObsoleteFFException {
        // The flag is read once so the whole build follows one path.
        final boolean fallback = FameDbConnection.fallbackEnabled;

        // Collect the requested attributes
        AttributeMap attrMap= buildAttributeMap(attributes);

        // Determine if the user wants minimum info
        boolean minimumInfoWanted=
            TiqHelper.getBooleanPropertyUchk(this, properties,
                                             "minimumInfo", false);

        GLOID gloid= null;
        if (!minimumInfoWanted) {
            // A GLOID is built only for full info. Otherwise null is stored on the result.
            gloid= _dataStore.makeGloid(getTrueName());
        }

        // Determine the TiqClass of this FameDbObjectInfo
        TiqClass ic= getTiqClass();

        // set up first & last data indices & calendars;
        // Long.MIN_VALUE + 1 marks an object without data
        long dataFirst= Long.MIN_VALUE + 1;
        long dataLast= Long.MIN_VALUE + 1;

        boolean needsCaseRangeRestriction= false;
        boolean needsDateRangeRestriction= false;
        TiqObject rv= null;


        // buildFormulaObject fills dcr with the ends the server already restricted.
        DateCaseRange dcr= new DateCaseRange(null);
        RegularCalendar objectCalendar;
        if (ic == TiqClass.FORMULA) {
            rv= buildFormulaObject(range, scaling, properties, dcr);

            objectCalendar= rv.getCalendar();

            if (rv.isSeries()) {
                dataFirst= rv.getMinIndex();
                dataLast= rv.getMaxIndex();
            }


        } else {
            objectCalendar= getCalendar();
            dataFirst= getFirstIndex();
            dataLast= getLastIndex();
        }

        // Compute the indices of the limits for which to get data.
        long requestStarts= Long.MIN_VALUE;
        long requestEnds= Long.MIN_VALUE;

        calendarLimits:
        if (objectCalendar != null) {
            // Case-frequency objects are limited by case ranges, and all others by date ranges.
            if (objectCalendar.getFrequency() == TiqFrequency.CASE) {
                needsCaseRangeRestriction= true;
                if (fallback) {
                    needsDateRangeRestriction= true;
                }
            } else {
                needsDateRangeRestriction= true;
            }

            if (dataFirst == Long.MIN_VALUE + 1) {
                // No data: request an empty range
                requestStarts= 2;
                requestEnds= 1;
                if (!fallback) {
                    break calendarLimits;
                }
            }
            rangeLimits:
            if (range != null) {
                if (needsCaseRangeRestriction) {
                    // A case-frequency object given a date-only range gets no explicit limits
                    // here. The start and end later default to the data limits.
                    if (!range.isCaseRange()) {
                        break rangeLimits;
                    }
                    // dcr flags are set by buildFormulaObject when the server already applied that
                    // end of the restriction. In that case the evaluated result is already
                    // trimmed, so the object's own data limit is used here instead of the
                    // requested one.
                    if (dcr.caseStart == 0) {
                        requestStarts= range.getStartIndex(dataFirst,
                                                           dataLast,
                                                           objectCalendar,
                                                           scaling);

                        if (fallback) {
                            requestStarts= dataFirst;
                        }
                    } else {
                        requestStarts= dataFirst;
                    }

                    if (dcr.caseEnd == 0) {
                        requestEnds= range.getEndIndex(dataFirst,
                                                       dataLast,
                                                       objectCalendar,
                                                       scaling );

                        if (fallback) {
                            requestEnds= dataLast;
                        }
                    } else {
                        requestEnds= dataLast;
                    }
                    if (!fallback) {
                        break rangeLimits;
                    }
                }
                if (needsDateRangeRestriction && range.isDateRange()) {
                    if (dcr.dateStart == 0) {
                        requestStarts= range.getStartIndex(dataFirst,
                                                           dataLast,
                                                           objectCalendar,
                                                           scaling);

                        if (fallback) {
                            requestStarts= dataFirst;
                        }
                    } else {
                        requestStarts= dataFirst;
                    }
                    if (dcr.dateEnd == 0) {
                        requestEnds= range.getEndIndex(dataFirst,
                                                       dataLast,
                                                       objectCalendar,
                                                       scaling);
                        if (fallback) {
                            requestEnds= dataLast;
                        }
                    } else {
                        requestEnds= dataLast;
                    }
                }
            }

            // Account for the possiblity that the desired range starts
            // outside of the object's data range.
            startLimits: {
                if (requestStarts == Long.MIN_VALUE) {
                    requestStarts= dataFirst;
                    if (!fallback) {
                        break startLimits;
                    }
                }
                // A start before the data is pulled back to the period that starts strictly before
                // dataFirst. At the calendar minimum there is no earlier period, so dataFirst
                // itself is used.
                if( requestStarts < dataFirst ) {
                    if (dataFirst == objectCalendar.minIndex() ) {
                        requestStarts= dataFirst;
                    } else {
                        requestStarts=
                                      objectCalendar.startsStrictlyBefore(dataFirst);
                    }
                    if (!fallback) {
                        break startLimits;
                    }
                }

                // A start past the end of the data yields an empty request. The end becomes the
                // calendar minimum and the start comes strictly after it, so start > end.
                if (requestStarts >= objectCalendar.endOfPeriod(dataLast)) {
                    requestEnds= objectCalendar.minIndex();
                    requestStarts=
                                  objectCalendar.startsStrictlyAfter(requestEnds);
                    if (fallback) {
                        requestStarts=
                                       objectCalendar.endsStrictlyAfter(requestStarts);
                    }
                } else {
                    // Moves the start onto the first index whose period ends strictly after the
                    // requested one.
                    requestStarts= objectCalendar.endsStrictlyAfter( requestStarts );
                }
            }

            // Similarly handle the desired end
            if (requestEnds == Long.MIN_VALUE) {
                requestEnds= dataLast;
                if (!fallback) {
                    break calendarLimits;
                }
            }
            // The end is clamped only when the range is not already empty, so the empty marker
            // (start > end) made above is kept.
            if (requestEnds >= requestStarts) {
                if (requestEnds >= dataLast) {
                    requestEnds= dataLast;
                    if (!fallback) {
                        break calendarLimits;
                    }
                }
                // An end before the data also yields an empty request (start after the calendar
                // minimum, end at it).
                if (requestEnds < dataFirst) {
                    requestEnds= objectCalendar.minIndex();
                    requestStarts=
                                   objectCalendar.startsStrictlyAfter(requestEnds);
                    if (fallback) {
                        requestEnds=
                                     objectCalendar.startsBefore(requestEnds);
                    }
                } else {
                    requestEnds=
                                 objectCalendar.startsBefore( requestEnds);
                }
            }
        }

        // For formulas, it may not be necessary to create a new object
        objectBuilt:
        if (rv == null) {
            if (ic.isSeries()) {
                // Make a RegularSeries
                getTiqType();

                long startIndex= requestStarts;
                long endIndex= requestEnds;
                // Widen these if the scaling needs more data
                // than requested.
                scalingLimits:
                if ((scaling != null) && needsDateRangeRestriction) {
                    // Long.MIN_VALUE on both ends makes createRegularSeries fetch the object's
                    // full data range. Scalings that need all observations rely on this.
                    if (scaling.needsAllData()) {
                        startIndex= Long.MIN_VALUE;
                        endIndex= Long.MIN_VALUE;
                        if (!fallback) {
                            break scalingLimits;
                        }
                    }
                    if (requestStarts != Long.MIN_VALUE) {
                        RegularCalendar cal1= getCalendar();
                        RegularCalendar cal2= scaling.getCalendar();

                        // The start is widened to the start of the scaling-calendar period that
                        // contains it, then mapped back to the object calendar. Without this the
                        // first scaled period would be built from partial data.
                        startIndex= cal2.startsBefore(requestStarts);
                        startIndex= cal1.startsBefore(startIndex);
                    }
                    if (requestEnds != Long.MIN_VALUE) {
                        RegularCalendar cal1= getCalendar();
                        RegularCalendar cal2= scaling.getCalendar();

                        // Likewise, the end is extended to the end of its scaling period and then
                        // to an object-calendar index at or after it.
                        endIndex= cal2.endOfPeriod(requestEnds);
                        endIndex= cal1.endsAfter(endIndex);
                    }

                }
                rv= createRegularSeries(startIndex, endIndex,
                                        minimumInfoWanted);

                if (!fallback) {
                    break objectBuilt;
                }
            }

            if (ic == TiqClass.SCALAR) {
                rv= createScalarValue();

                if (!fallback) {
                    break objectBuilt;
                }
            }

            // Any class other than series or scalar cannot be built here.
            throw new InternalErrorUchkException(this,
                                       "AlgorithmConsistency", null);
        }

        // Formulas that evaluated to data and scaled objects are
        // restricted by taking the desired copy.
        if ((ic == TiqClass.FORMULA && rv.getTiqClass() != TiqClass.FORMULA)
                || (scaling != null && needsDateRangeRestriction)) {
            rv= rv.getTiqObjectCopy(requestStarts, requestEnds,
                                    scaling,
                                    TiqConstants.ALL_ATTRIBUTES);
        }

        // Set the properties
        rv.setDataStore(_dataStore);
        rv.setGLOID(gloid);
        if (attrMap != null) {
            rv.setAttributes(attrMap);
        }

        // Always set the name
        rv.setName(getName());

        // Ask for all attributes unless minimumInfoWanted
        TiqDate creatDate;
        TiqDate modDate;
        String trueName;
        if (minimumInfoWanted) {
            creatDate= null;
            modDate= null;
            trueName= null;
        } else {
            creatDate= getCreationDate();
            modDate= getModificationDate();
            trueName= getTrueName();
        }
        // The info records the object's full first and last indices, not the requested range.
        rv.createObjectInfo(getFirstIndex(), getLastIndex(),
                            creatDate, modDate, trueName, ic);
        return rv;
    }

    private TiqObject buildFormulaObject(RequestRange range,
                                         TimeScaling scaling,
                                         Properties properties,
                                         DateCaseRange dcr)
            throws ConnectionFailedChkException,
                   ObjectAccessChkException
    {
        final boolean fallback= FameDbConnection.fallbackEnabled;

        TiqObject rv;
        boolean doEval=
            TiqHelper.getBooleanPropertyUchk(this, properties,
                                             "formulaEvaluation",
                                             true);
        // This first name (data store, apostrophe, object name) appears only in error messages.
        // Line 869 replaces it with the best-name form for evaluation.
        String objectName=
            _dataStore.toString() + '\'' + getName();

        evaluation: {
            if (!doEval) {
                rv= new Formula();
                if (!fallback) {
                    break evaluation;
                }
            }
            if (!_connection.allowsRemEval()) {
                // An empty port is taken to mean a local connection, which gets a different error
                // than a remote server without remote evaluation.
                if (_connection.getPort().equals("")) {
                    throw new ObjectClassChkException(this,
                                                      "LocalFormula",
                                                      new Object[] {objectName});
                } else {
                    throw new ObjectClassChkException(this,
                                                      "FormulaRequiresRemEval",
                                                      new Object[] {objectName,
                                                                    _connection.getPort(),
                                                                    _connection.getHost()});
                }
            }

            // The default is restrictRemEvalRange= "auto".
            String restrict= properties.getProperty("restrictRemEvalRange", "auto");
            BooleanOrAuto boa= BooleanOrAuto.fromString(restrict);
            if (boa == null) {
                throw new IllegalArgumentUchkException(this,
                        "BadOptionValue",
                        new Object[] { "restrictRemEvalRange", restrict });
            }

            boolean reallyRestrict= false;
            // The codes are 0 auto, 1 true and 2 false. Auto restricts only over a slow
            // connection.
            switch (boa.getCode()) {
            case 0: // auto
                reallyRestrict= _connection.isSlow();
                if (!fallback) {
                    break;
                }
            case 1: // true
                reallyRestrict= true;
                if (!fallback) {
                    break;
                }
            case 2: // false
                reallyRestrict= false;
            }

            // A requested restriction is dropped if the server cannot restrict ranges.
            if (reallyRestrict) {
                reallyRestrict= _connection.hasRemEvalRangeSupport();
            }

            objectName= _dataStore.toString() + '\'' + getBestName();

            if (reallyRestrict) {

                String restrictionMethod= properties.getProperty("rangeRestrictionMethod",
                                                                 "result");
                RangeRestrictionMethod method
                    = RangeRestrictionMethod.fromString(restrictionMethod);
                if (method == null) {
                    throw new IllegalArgumentUchkException(this,
                                                           "BadOptionValue",
                                                           new Object[] { "rangeRestrictionMethod", restrictionMethod });
                }

                // Evaluation-time restriction needs both the "evaluation" method and extended
                // range support. Otherwise the result is restricted after evaluation.
                boolean recalculate= ((method == RangeRestrictionMethod.EVALUATION)
                        && _connection.hasExtendedRangeSupport());

                StringBuffer sb= new StringBuffer(objectName.length()+50);
                StringBuffer caseRange= new StringBuffer(50);
                // No server-side restriction is built when scaling is requested, because scaling
                // needs data beyond the requested range.
                restriction:
                if (scaling == null) {
                    if (recalculate) {
                        appendEvaluationRestriction(objectName,
                                                    range,
                                                    sb, caseRange,
                                                    dcr);
                        if (!fallback) {
                            break restriction;
                        }
                    }
                    if (_connection.hasExtendedRangeSupport()) {
                        appendRelativeRestriction(objectName,
                                                          range, sb, dcr);
                        if (fallback) {
                            appendRangeRestriction(objectName, range, sb,
                                                   caseRange, dcr);
                        }
                    } else {
                        appendRangeRestriction(objectName, range, sb,
                                               caseRange, dcr);
                    }
                }
                // An open range or scaling leaves sb empty, so the plain name is evaluated.
                if (sb.length() == 0) {
                    sb.append(objectName);
                }
                // The case range travels as a separate argument, not inside the expression.
                rv= _connection.remEval(sb.toString(),
                                        caseRange.toString());
                if (fallback) {
                    rv= _connection.remEval(objectName);
                }
            } else {
                rv= _connection.remEval(objectName);
            }

            // A formula result has no stored observed attribute, so it is marked undefined.
            if (rv instanceof RegularSeries) {
                ((RegularSeries)rv).setObserved(TiqObserved.UNDEFINED);
            }

        }

        // Add the source if needed
        if (TiqHelper.getBooleanPropertyUchk(this, properties,
                                             "formulaSource", true)) {
            // The source is fetched by a second remote evaluation, using objectName as last set
            // above.
            rv.setSourceCode(_connection.remEval("SOURCE(" + objectName + ")",
                    "").getTiqValue().getStringValue());
        }
        return rv;
    }


    /**
     * Return a RegularSeries that includes the observations specified by the
     * starting and ending indices given.  This is a helper for
     * <CODE>getTiqObjectCopy</CODE>, which performs other necessary analysis.
     * <BR>
     * <BR>
     * If the start is greater than the end, then a "empty" series that has
     * no value for any period will be returned, but the TiqFrequency and
     * TiqType of the underlying object will be maintained.
     *
     * @param startIndex long--the index indicating the first observation
     *     to include in the RegularSeries
     * @param endIndex long--the index indicating the last observation to
     *     include in the RegularSeries
     * @param minimumInfoWanted boolean--select more or less info
     * @exception ConnectionFailedChkException
     * @exception ObjectAccessChkException
     * @return the new RegularSeries
     */
    private RegularSeries createRegularSeries(long startIndex,
                                              long endIndex,
                                              boolean minimumInfoWanted)
            throws ConnectionFailedChkException,
                   ObjectAccessChkException,
                   ObsoleteFFException
    {
        final boolean fallback = FameDbConnection.fallbackEnabled;

        RegularSeries series= null;

        RegularCalendar cal= getCalendar();
        TiqType type= getTiqType();
        RegularCalendar valueCal= null;
        TiqObserved observed= TiqObserved.UNDEFINED;
        RegularCalendar calBasis= null;

        if (type == TiqType.DATE) {
            valueCal= getValueCalendar();
        }

        if (type.isNumeric() && !minimumInfoWanted) {
            observed= getObserved();
            calBasis= getBasis();
        }

        // Long.MIN_VALUE marks an open end, which is replaced by the object's data limit.
        if (startIndex == Long.MIN_VALUE) {
            startIndex= getFirstIndex();
        }
        if (endIndex == Long.MIN_VALUE) {
            endIndex= getLastIndex();
        }

        // Handle the case where the object is an empty series (no obs)
        if ((startIndex == Long.MIN_VALUE + 1) ||
            (endIndex == Long.MIN_VALUE + 1) ||
            (endIndex < startIndex)) {

            if (type == TiqType.DATE) {
                series= new RegularSeries(cal, valueCal);
            } else if (getTiqClass() == TiqClass.NAMELIST) {
                Namelist nl = new Namelist( new String[0] );
                nl.setStatus(getNamelistStatus());
                return nl;
            } else {
                series= new RegularSeries(cal,
                                          type, observed,
                                          calBasis);
            }
            return series;
        }


        // The count is inclusive of both ends. For example, indices 10..14 give 4 periods between
        // them plus one, which is 5 values. The range must fit in an int.
        int nValues= (int)cal.periodsBetween(startIndex, endIndex)+1;

        // Holidays count as missing only for non-case series
        boolean windowsDatesMissing= _dataStore.getHoliday() && cal != RegularCalendar.CASE;

        ArrayAdapter adapter= null;

        // Status of each value
        byte[] statusBytes= new byte[ nValues ];

        // The type codes are 8 boolean, 5 float, 6 double, 7 string and 9 date. Any other code
        // leaves adapter null.
        switch (type.getCode()) {

        case 8: { // boolean
            byte[] values= getBooleanValues(nValues, startIndex, endIndex);
            boolean[] tValues= new boolean[nValues];
            for (int j= 0; j < nValues; j++) {
                statusBytes[j]=
                               FrdbHelper.booleanStatus(values[j],
                                                        windowsDatesMissing);
                if (statusBytes[j] == 0) {
                    // Only a stored 1 is true. Values with a non-zero status become false, and the
                    // status byte carries their meaning.
                    tValues[j]= (values[j] == 1);

                    if (fallback) {
                        tValues[j]= false;
                    }
                } else {
                    tValues[j]= false;
                }
                if (fallback) {
                    break;
                }
            }
            adapter= new BooleanList(tValues);
            break;
        }

        case 5: { // float
            float[] values= getFloatValues(nValues, startIndex, endIndex);
            for (int j= 0; j < nValues; j++) {
                statusBytes[j]= FrdbHelper.floatStatus(values[j],
                                                       windowsDatesMissing );
                if (statusBytes[j] != 0) {
                    // A value with a non-zero status is replaced by NaN, so the list never carries
                    // the raw database value. statusBytes keeps the actual status.
                    values[j]= Float.NaN;
                }
                if (fallback) {
                    break;
                }
            }
            adapter= new FloatList(values);
            break;
        }
        case 6: { // double
            double[] values= getDoubleValues(nValues, startIndex, endIndex);
            for (int j= 0; j < nValues; j++) {
                statusBytes[j]= FrdbHelper.doubleStatus(values[j],
                                                        windowsDatesMissing);
                if (statusBytes[j] != 0) {
                    values[j]= Double.NaN;
                }
                if (fallback) {
                    break;
                }
            }
            adapter= new DoubleList(values);
            break;
        }
        case 7: { // string
            // The string getter fills statusBytes itself rather than returning raw sentinels.
            String[] values= getStringValues(statusBytes,
                                             startIndex, endIndex,
                                             windowsDatesMissing);
            // A namelist is returned as its plain values, without an ObservationList or status
            // bytes.
            if (getTiqClass() == TiqClass.NAMELIST) {
                return new Namelist(values);
            }
            adapter= new StringList(values);
            break;
        }
        case 9: { // date
            int[] values= getDateValues(nValues, startIndex, endIndex);
            long[] javaDates= new long[nValues];
            for (int j= 0; j < nValues; j++) {
                statusBytes[j]= FrdbHelper.dateStatus(values[j],
                                                      windowsDatesMissing);
                if (statusBytes[j] == 0) {
                    // Only values with status 0 are converted from the database date form. All
                    // others become DATE_MISSING.
                    javaDates[j]= FrdbHelper.fromFrdbDate(values[j], valueCal);

                    if (fallback) {
                        javaDates[j]= TiqConstants.DATE_MISSING;
                    }
                } else {
                    javaDates[j]= TiqConstants.DATE_MISSING;
                }
                if (fallback) {
                    break;
                }
            }
            adapter= new DateList(javaDates, valueCal.getFrequency());
            break;
        }
        default:
            break;
        }
        ObservationList obsList= new ObservationList(cal,
                                                     startIndex,
                                                     endIndex,
                                                     adapter,
                                                     statusBytes);
        series= new RegularSeries(cal, obsList, observed,
                                  calBasis, true);
        // valueCal was read from this same object, so an alignment failure here signals an
        // internal inconsistency.
        if (type == TiqType.DATE) {
            try {
                series.setValueCalendar(valueCal);
            }
            catch (DateAlignmentChkException e) {
                throw new InternalErrorUchkException(this,
                                                     "UnexpectedException",
                                                     new Object[] { e.toString() } );
            }
        }
        return series;
    }


    private Scalar createScalarValue()
        throws ConnectionFailedChkException,
               ObjectAccessChkException,
               ObsoleteFFException
    {
        Scalar scalar;
        TiqType type= getTiqType();

        switch (type.getCode()) {
        case 8: // boolean
            {
            byte value= getBooleanValue();

            byte statusByte=
                FrdbHelper.booleanStatus(value, false);
            if (statusByte == 0) {
                scalar=
                               new Scalar(value == 1 ? Boolean.TRUE : Boolean.FALSE);
            } else {
                // A missing value yields a typed scalar that keeps its status code.
                scalar= new Scalar(TiqType.BOOLEAN, statusByte);
            }
            return scalar;
            }
        case 9: // date
            {
            RegularCalendar calendar= getValueCalendar();
            int iValue= getDateValue();

            byte statusByte= FrdbHelper.dateStatus(iValue, false);

            if (statusByte == 0) {
                long value= FrdbHelper.fromFrdbDate(iValue, calendar);
                try {
                    scalar= new Scalar(new TiqDate(value, calendar.getFrequency()), calendar);
                }
                catch (DateAlignmentChkException dace) {
                    // Shouldn't happen because we obtained it from the calendar
                    throw new InternalErrorUchkException(this, "AlgorithmConsistency", null);
                }
                return scalar;
            } else {
                // A non-present date still keeps its calendar.
                scalar= new Scalar(statusByte, calendar);
                return scalar;
            }
            }
        case 5: // float
            {
            float value= getFloatValue();

            byte statusByte=
                FrdbHelper.floatStatus(value, false);

            if (statusByte == 0) {
                scalar= new Scalar(new Float(value));
            } else {
                scalar= new Scalar(TiqType.FLOAT, statusByte);
            }
            return scalar;
            }
        case 6: // double
            {
            double value= getDoubleValue();

            byte statusByte=
                FrdbHelper.doubleStatus(value, false);

            if (statusByte == 0) {
                scalar= new Scalar(new Double(value));
            } else {
                scalar= new Scalar(TiqType.DOUBLE, statusByte);
            }
            return scalar;
            }
        case 7: // string
            {
            // One-slot array that receives the status of the single value.
            byte statusCodes[]= new byte[1];
            String value= getStringValue(statusCodes);

            if (statusCodes[0] == 0) {
                scalar= new Scalar(value);
            } else {
                scalar= new Scalar(TiqType.STRING, statusCodes[0]);
            }
            return scalar;
            }
        default:
            throw new InternalErrorUchkException(this,
                                                 "AlgorithmConsistency",
                                                 null);
        }
    }

    private AttributeMap buildAttributeMap(String[] attributes)
    throws ConnectionFailedChkException,
    ObjectAccessChkException
    {
        AttributeMap attrMap= null;
        // A null or empty list returns null, so buildTiqObject leaves the object's attributes
        // unset.
        if (attributes != null && attributes.length != 0) {
            attrMap= new AttributeMap();
            Attribute attr;
            String attrName;

            // A "*" in the first position asks for every attribute in the data store's template,
            // and any other entries are ignored.
            if(attributes[ 0 ].equals("*"))
            {
                for(Iterator i= _dataStore.getObjectAttributesTemplate().iterator(); i.hasNext();) {
                    attr= (Attribute) i.next();
                    attrName= attr.getName();
                    // Attributes the object lacks are skipped, so the map can end up empty but
                    // never null.
                    try {
                        attr= getAttribute(attrName);
                        attrMap.setAttribute(attr);
                    }
                    catch(NotFoundChkException e) {
                        // ignore missing attribute
                    }
                }
            }
            else
            {
                for(int i= 0; i < attributes.length; i++) {
                    try {
                        attr= getAttribute(attributes[ i ]);
                        attrMap.setAttribute(attr);
                    }
                    catch(NotFoundChkException e) {
                        // ignore missing attribute
                    }
                    if (FameDbConnection.fallbackEnabled) {
                        break;
                    }
                }
            }
        }
        return attrMap;
    }


    /**
     * Deletes this object. The DataStore must be writeable and
     * have a transaction in progress.
     *
     * @exception ObjectAccessChkException 
     */
    public final void deleteObject()
            throws ObjectAccessChkException,
                   ConnectionFailedChkException {
        checkExceptions();
        _dataStore.checkWriteable("deleteObject");
        _dataStore.requireTransaction("deleteObject");

        // Deletion uses the best name, which may differ from the name this object was opened with.
        _dataStore.getImpl().delete(getBestName());
    }


    private static void appendRangeRestriction(String objectName,
                                               RequestRange requestRange,
                                               StringBuffer sb,
                                               StringBuffer caseRange,
                                               DateCaseRange dcr) {
        // An open or null range appends nothing. The caller then evaluates the plain name, and dcr
        // stays unchanged.
        if (requestRange == null || requestRange.isOpen()) {
            return;
        }

        RangeEnd first= requestRange.getStart();
        RangeEnd last= requestRange.getEnd();

        String restrictionCaseRange= caseRangeText(requestRange, dcr);
        String startDate= null;
        String endDate= null;

        // We don't need date restrictions for a case range
        if (requestRange.isCaseRange() && !requestRange.isDateRange()) {
            sb.append(objectName);
            caseRange.append(restrictionCaseRange);
            return;
        }


        // Start date will be "*" unless we have an absolute date
        if (!first.isAbsolute() || last.isStartRelative()) {
            startDate= "*";
        } else {
            startDate= RemEvalHelper.bestStartLiteral(first.getIndex());
            // dcr records that the server applies this end, so buildTiqObject does not restrict it
            // again.
            dcr.dateStart= 1;
        }

        // End date will be "*" unless we have an absolute date
        if (!last.isAbsolute() || first.isEndRelative()) {
            endDate= "*";
        } else {
            endDate= RemEvalHelper.bestEndLiteral(last.getIndex());
            dcr.dateEnd= 1;
        }


        // When neither date end is fixed, no wrapper is needed. Otherwise the result has the form
        // $$RESTRICT_RESULT(NAME,"case","start","end").
        if (startDate.equals("*") && endDate.equals("*")) {
            sb.append(objectName);
            caseRange.append(restrictionCaseRange);
        } else {
            sb.append("$$RESTRICT_RESULT(");
            sb.append(objectName).append(commaQuote);
            sb.append(restrictionCaseRange).append(quoteCommaQuote);
            sb.append(startDate).append(quoteCommaQuote).append(endDate).append(quoteParen);
        }
    }



    private static void appendRelativeRestriction(String objectName,
                                                  RequestRange requestRange,
                                                  StringBuffer sb,
                                                  DateCaseRange dcr) {
        final boolean fallback = FameDbConnection.fallbackEnabled;

        if (requestRange == null || requestRange.isOpen()) {
            return;
        }

        RangeEnd first= requestRange.getStart();
        RangeEnd last= requestRange.getEnd();

        String fromDate= "*";
        String toDate= "*";
        String fromCaseDate= "*";
        String toCaseDate= "*";

        int firstOffset= 0;
        int lastOffset= 0;
        long firstAbs= Long.MIN_VALUE;
        long lastAbs= Long.MIN_VALUE;
        boolean firstPeriodFromStart= false;
        boolean lastPeriodFromStart= false;

        // Get the necessary strings for the RangeEnds, accomodating for
        // relative ranges whenever possible

        firstEnd: {
            // Subcase: first RangeEnd is absolute
            if (first.isAbsolute()) {
                firstAbs= first.getIndex();
                if (requestRange.isDateRange()) {
                    fromDate= RemEvalHelper.bestStartLiteral(firstAbs);
                }
                if (!requestRange.isCaseRange()) {
                    break firstEnd;
                }
                fromCaseDate= Fame4GLFrequency.CASE.indexToString(firstAbs);
                if (!fallback) {
                    break firstEnd;
                }
            }
            // Subcase: first RangeEnd is not absolute--check for other errors
            if (!(first instanceof PeriodRelativeRangeEnd)) {
                return;
            }
            PeriodRelativeRangeEnd prre=
                (PeriodRelativeRangeEnd) first;
            firstOffset= prre.getOffset();
            firstPeriodFromStart=
                                         (prre.getWhichEnd() == WhichEnd.START);
            if (fallback) {
                return;
            }
        }

        lastEnd: {
            // Subcase: last RangeEnd is absolute
            if (last.isAbsolute()) {
                lastAbs= last.getIndex();
                if (requestRange.isDateRange()) {
                    toDate= RemEvalHelper.bestEndLiteral(lastAbs);
                }
                if (!requestRange.isCaseRange()) {
                    break lastEnd;
                }
                toCaseDate= Fame4GLFrequency.CASE.indexToString(lastAbs);
                if (!fallback) {
                    break lastEnd;
                }
            }
            // Subcase: last RangeEnd is not absolute--check for other errors
            if (!(last instanceof PeriodRelativeRangeEnd)) {
                return;
            }
            PeriodRelativeRangeEnd prre=
                (PeriodRelativeRangeEnd) last;
            lastOffset= prre.getOffset();
            lastPeriodFromStart= (prre.getWhichEnd()
        == WhichEnd.START);
            if (fallback) {
                return;
            }
        }

        // Both ends have now been encoded, so every dcr flag is set and buildTiqObject uses the
        // data limits.
        dcr.dateStart= 1;
        dcr.dateEnd= 1;
        dcr.caseStart= 1;
        dcr.caseEnd= 1;

        // Absolute start and end

        if (first.isAbsolute()
                && last.isAbsolute()) {
            if (requestRange.isCaseRange()) {
                if (requestRange.isDateRange()) {
                    sb.append("$$RESTRICT_RESULT(");
                    sb.append(objectName).append(commaQuote);
                    sb.append(RemEvalHelper.makeCaseRange(firstAbs,
                                                          lastAbs)).append(quoteCommaQuote);
                    sb.append(fromDate).append(quoteCommaQuote);
                    sb.append(toDate).append(quoteParen);

                    if (!fallback) {
                        return;
                    }
                }
                sb.append("$$CASE_RESTRICT_RESULT(");
                sb.append(objectName).append(commaQuote);
                sb.append(RemEvalHelper.makeCaseRange(firstAbs,
                                                      lastAbs));
                sb.append(quoteParen);
                if (!fallback) {
                    return;
                }
            }
            sb.append("$$DATE_RESTRICT_RESULT(");
            sb.append(objectName).append(commaQuote);
            sb.append(fromDate).append(quoteCommaQuote);
            sb.append(toDate).append(quoteParen);
            if (!fallback) {
                return;
            }
        }

        // Absolute start and relative end

        if (first.isAbsolute()) {
            if (requestRange.isCaseRange()) {
                if (requestRange.isDateRange()) {
                    sb.append("$$GENERIC_RELATIVE_END(").append(objectName).append(',');
                    sb.append(quoteChar).append(fromCaseDate).append(quoteCommaQuote);
                    sb.append(fromDate).append(quoteCommaSeparator);
                    sb.append(lastOffset).append(',');
                    sb.append(lastPeriodFromStart).append(')');
                    if (!fallback) {
                        return;
                    }
                }
                sb.append("$$CASE_RELATIVE_END(").append(objectName).append(',');
                sb.append(quoteChar).append(fromCaseDate).append(quoteCommaSeparator);
                sb.append(lastOffset).append(',');
                sb.append(lastPeriodFromStart).append(')');
                if (!fallback) {
                    return;
                }
            }

            sb.append("$$DATE_RELATIVE_END(").append(objectName).append(',');
            sb.append(quoteChar).append(fromDate).append(quoteCommaSeparator);
            sb.append(lastOffset).append(',');
            sb.append(lastPeriodFromStart).append(')');
            if (!fallback) {
                return;
            }
        }

        // Relative start and absolute end
        if (last.isAbsolute()) {
            if (requestRange.isCaseRange()) {
                if (requestRange.isDateRange()) {
                    sb.append("$$GENERIC_RELATIVE_START(").append(objectName).append(',');
                    sb.append(firstOffset).append(',');
                    sb.append(firstPeriodFromStart).append(commaQuote);
                    sb.append(toCaseDate).append(quoteCommaQuote);
                    sb.append(toDate).append(quoteParen);
                    if (!fallback) {
                        return;
                    }
                }
                sb.append("$$CASE_RELATIVE_START(").append(objectName).append(',');
                sb.append(firstOffset).append(',');
                sb.append(firstPeriodFromStart).append(commaQuote);
                sb.append(toCaseDate).append(quoteParen);
                if (!fallback) {
                    return;
                }
            }
            sb.append("$$DATE_RELATIVE_START(").append(objectName).append(',');
            sb.append(firstOffset).append(',');
            sb.append(firstPeriodFromStart).append(commaQuote);
            sb.append(toDate).append(quoteParen);
            if (!fallback) {
                return;
            }
        }

        // Relative start and end
        if (requestRange.isCaseRange()) {
            if (requestRange.isDateRange()) {
                sb.append("$$GENERIC_RELATIVE_BOTH(");
                if (!fallback) {
                    sb.append(objectName).append(',');
                    sb.append(firstOffset).append(',');
                    sb.append(firstPeriodFromStart).append(',');
                    sb.append(lastOffset).append(',');
                    sb.append(lastPeriodFromStart).append(')');
                    return;
                }
            }
            sb.append("$$CASE_RELATIVE_BOTH(");

            if (fallback) {
                sb.append("$$DATE_RELATIVE_BOTH(");
            }
        } else {
            sb.append("$$DATE_RELATIVE_BOTH(");
        }
        sb.append(objectName).append(',');
        sb.append(firstOffset).append(',');
        sb.append(firstPeriodFromStart).append(',');
        sb.append(lastOffset).append(',');
        sb.append(lastPeriodFromStart).append(')');
        return;
    }


    private static void appendEvaluationRestriction(String objectName,
                                                    RequestRange requestRange,
                                                    StringBuffer sb,
                                                    StringBuffer caseRange,
                                                    DateCaseRange dcr) {
        if (requestRange == null || requestRange.isOpen()) {
            return;
        }

        RangeEnd first= requestRange.getStart();
        RangeEnd last= requestRange.getEnd();

        String restrictionCaseRange= caseRangeText(requestRange, dcr);

        // We don't need date restrictions for a case range
        if (!requestRange.isDateRange()) {
            sb.append(objectName);
            caseRange.append(restrictionCaseRange);
            return;
        }

        long startIdx= Long.MIN_VALUE;
        long endIdx= Long.MIN_VALUE;

        // Use date only if possible
        if (first.isAbsolute() && !last.isStartRelative()) {
            startIdx= first.getIndex();
        }
        if (last.isAbsolute() && !first.isEndRelative()) {
            endIdx= last.getIndex();
        }

        // Handle the case where we must use a relative restriction
        if ((startIdx == Long.MIN_VALUE) && (endIdx == Long.MIN_VALUE)) {
            appendRelativeRestriction(objectName, requestRange, sb, dcr);
            return;
        }
        if (startIdx != Long.MIN_VALUE) {
            dcr.dateStart= 1;
        }

        if (endIdx != Long.MIN_VALUE) {
            dcr.dateEnd= 1;
        }

        String startDate= RemEvalHelper.bestStartLiteral(startIdx);
        String endDate= RemEvalHelper.bestEndLiteral(endIdx);

        // The evaluation range is always expressed at daily frequency.
        String remEvalRange= RemEvalHelper.makeDateRange(Fame4GLFrequency.DAILY,
               startIdx, endIdx);


        // The form is $$RESTRICT_EVALUATION(NAME,"case","evalRange","start","end").
        sb.append("$$RESTRICT_EVALUATION(").append(objectName).append(commaQuote);
        sb.append(restrictionCaseRange).append(quoteCommaQuote);
        sb.append(remEvalRange).append(quoteCommaQuote);
        sb.append(startDate).append(quoteCommaQuote).append(endDate).append(quoteParen);

    }


    private static String caseRangeText(RequestRange requestRange,
                                 DateCaseRange dcr) {
        // A range without a case part imposes no case limit.
        if (!requestRange.isCaseRange()) {
            return "CASE * TO *";
        }

        long caseStart= Long.MIN_VALUE;

        // A case end is fixed only if it is absolute and the other end is not measured from it.
        // Unfixed ends are passed as Long.MIN_VALUE.
        if (requestRange.isAbsoluteAtStart()
                && !requestRange.getEnd().isStartRelative()) {
            dcr.caseStart= 1;
            caseStart= requestRange.getStart().getIndex();
        }
        long caseEnd= Long.MIN_VALUE;
        if (requestRange.isAbsoluteAtEnd()
                && !requestRange.getStart().isEndRelative()) {
            dcr.caseEnd= 1;
            caseEnd= requestRange.getEnd().getIndex();
        }

        return RemEvalHelper.makeCaseRange(caseStart, caseEnd);
    }
}
