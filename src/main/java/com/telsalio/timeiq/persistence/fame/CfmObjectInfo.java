/*
 * Loads and caches the metadata of one named object in a database reached through the Cfm* call
 * classes, and reads the object's attributes and values. Public getters first call
 * checkExceptions, then an ensure...Loaded method that runs loadFromOsiz or loadFromWhat once.
 * Those resolve the name to a base name with cfmgnam, query the object, and pass the raw codes to
 * setIndexRange and setBaseCodes, which fill the class, type, calendar and index fields and set
 * the loaded flags. Each Cfm call is made while holding the lock on Server.getInstance(), and its
 * status goes through CfmStatusUchkException. FameDbConnection.backwardCompatibilityMode changes
 * several results.
 */
package com.telsalio.timeiq.persistence.fame;

import com.telsalio.cfm.BooleanCfmrrng;
import com.telsalio.cfm.Cfmgdat;
import com.telsalio.cfm.Cfmgnam;
import com.telsalio.cfm.Cfmgtali;
import com.telsalio.cfm.Cfmgtaso;
import com.telsalio.cfm.Cfmgtatt;
import com.telsalio.cfm.Cfmgtnl;
import com.telsalio.cfm.Cfmgtstr;
import com.telsalio.cfm.Cfmgtsts;
import com.telsalio.cfm.Cfmlali;
import com.telsalio.cfm.Cfmlaso;
import com.telsalio.cfm.Cfmlsts;
import com.telsalio.cfm.Cfmnlen;
import com.telsalio.cfm.Cfmosiz;
import com.telsalio.cfm.Cfmwhat;
import com.telsalio.cfm.DateCfmrrng;
import com.telsalio.cfm.DoubleCfmrrng;
import com.telsalio.cfm.FloatCfmrrng;
import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqConstants;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.data.Attribute;
import com.telsalio.timeiq.data.AttributeMap;
import com.telsalio.timeiq.data.AttributeType;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.SimpleCalendar;
import com.telsalio.timeiq.dates.TiqDate;
import com.telsalio.timeiq.dates.TiqFrequency;
import com.telsalio.timeiq.enterprise.persistence.frdb.FrdbHelper;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.ConnectionLostChkException;
import com.telsalio.timeiq.persistence.DataTypeChkException;
import com.telsalio.timeiq.persistence.DateAlignmentChkException;
import com.telsalio.timeiq.persistence.NotFoundChkException;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;
import com.telsalio.timeiq.persistence.ObjectExistsChkException;
import com.telsalio.timeiq.persistence.ObjectUnavailableChkException;
import com.telsalio.timeiq.persistence.Server;

import java.util.Locale;
import java.util.StringTokenizer;

class CfmObjectInfo extends FameDbObjectInfo implements TiqConstants {

    /**
     * Base name returned by cfmgnam; the metadata queries use it instead of _name, and getTrueName
     * returns it.
     */
    private String baseName;

    /**
     * Stays UNDEFINED until setBaseCodes maps the raw class and type codes.
     */
    private TiqClass tiqClass = TiqClass.UNDEFINED;

    private TiqType tiqType = TiqType.UNDEFINED;

    /**
     * Calendar of the object's index, chosen in setBaseCodes from the frequency code, or CASE for
     * namelists outside backward-compatibility mode.
     */
    private RegularCalendar calendar;

    /**
     * Calendar of the values themselves; it is non-null only for date-typed objects of class 1 or
     * 2, as toValueCalendar decides.
     */
    private RegularCalendar valueCalendar;

    /**
     * Long.MIN_VALUE + 1 marks an index that has not been set; setIndexRange also writes it when a
     * string object reports -1.
     */
    private long firstIndex = Long.MIN_VALUE + 1;

    private long lastIndex = Long.MIN_VALUE + 1;

    /**
     * Null unless the basis code read by loadFromWhat is 1 (daily) or 2 (business).
     */
    private RegularCalendar basis;

    /**
     * Code produced by mapFrequencyCode and turned into a TiqObserved by getObserved.
     */
    private int observed = 0;

    /**
     * Index at seconds frequency, built by loadFromWhat from the cfmgdat creation date.
     */
    private long creationDate = Long.MIN_VALUE + 1;

    private long modificationDate = Long.MIN_VALUE + 1;

    /**
     * Raw description bytes from cfmwhat; an empty array means the attribute is not set.
     */
    private byte[] descBytes;

    private byte[] docBytes;

    /**
     * Raw class code; getClassCode returns it and toTiqClass maps it.
     */
    private int classCode = 0;

    private int typeCode = 0;

    /**
     * Raw frequency code, stored only after setBaseCodes resolves a calendar; calendarIndexes
     * passes it to toFrdbTriple.
     */
    private int freqCode = 0;

    /**
     * Set by setBaseCodes; when the five-argument constructor sets it, class, type and calendar
     * getters make no database call.
     */
    private boolean classLoaded;

    /**
     * Set at the end of setIndexRange, which both loaders call, so loadFromWhat also satisfies it.
     */
    private boolean osizLoaded;

    /**
     * Set only by loadFromWhat, after the description, documentation, basis, observed and dates
     * are filled.
     */
    private boolean whatLoaded;

    /**
     * Store access object passed to every status check so that a failed call can attempt recovery.
     */
    private FameDbStoreAccess connectionImpl;

    /**
     * Channel that every Cfm call in this class reads through.
     */
    private int readChannel;

    /**
     * Index triple passed to each single-value read; it is static, so all instances share the same
     * array.
     */
    static final int[] singleValueIndex = new int[3];

    /**
     * Passes the exception to the superclass; no data store, channel or store access is set on
     * this path.
     */
    CfmObjectInfo(ConnectionFailedChkException exc) {
        super(exc);
    }

    CfmObjectInfo(ObjectAccessChkException exc) {
        super(exc);
    }

    /**
     * Captures the store access and read channel up front, because every later Cfm call needs
     * them.
     */
    CfmObjectInfo(FameDbDataStore dataStore, String name) {
        super(dataStore, name);
        connectionImpl = (FameDbStoreAccess) dataStore.getImpl();
        readChannel = dataStore.getReadChannel();
    }

    /**
     * With the codes already known, setBaseCodes marks the class as loaded, but index range and
     * base name still load lazily through loadFromOsiz.
     */
    CfmObjectInfo(FameDbDataStore dataStore, String fameName, int classCode, int typeCode, int freqCode)
            throws DataTypeChkException {
        this(dataStore, fameName);
        setBaseCodes(classCode, typeCode, freqCode);
    }

    @Override
	public String getTrueName() throws ObjectAccessChkException, ConnectionFailedChkException {
        // getTrueName checks only osizLoaded, so a name resolved earlier by loadFromWhat still
        // leads to loadFromOsiz if the index range was never loaded.
        checkExceptions();
        ensureOsizLoaded();
        return baseName;
    }

    @Override
	public TiqClass getTiqClass() throws ObjectAccessChkException, ConnectionFailedChkException {
        checkExceptions();
        ensureClassLoaded();
        return tiqClass;
    }

    @Override
	public TiqType getTiqType() throws ObjectAccessChkException, ConnectionFailedChkException {
        checkExceptions();
        ensureClassLoaded();
        return tiqType;
    }

    @Override
	public RegularCalendar getCalendar() throws ObjectAccessChkException, ConnectionFailedChkException {
        checkExceptions();
        ensureClassLoaded();
        return calendar;
    }

    @Override
	public RegularCalendar getValueCalendar() throws ObjectAccessChkException, ConnectionFailedChkException {
        checkExceptions();
        // Loads through cfmosiz even when the five-argument constructor already set this field,
        // because that constructor leaves osizLoaded false.
        ensureOsizLoaded();
        return valueCalendar;
    }

    @Override
	public long getFirstIndex() throws ObjectAccessChkException, ConnectionFailedChkException {
        checkExceptions();
        ensureOsizLoaded();
        return firstIndex;
    }

    @Override
	public long getLastIndex() throws ObjectAccessChkException, ConnectionFailedChkException {
        checkExceptions();
        ensureOsizLoaded();
        return lastIndex;
    }

    @Override
	public AttributeMap getAttributes(String[] attrNameArray)
            throws ObjectAccessChkException, ConnectionFailedChkException {
        // Delegates to the data store without checkExceptions or any loading on this object.
        return _dataStore.getAttributes(_name, attrNameArray);
    }

    /**
     * Looks up the attribute's type in the store template, fetches the raw value, then builds an
     * Attribute whose status byte says whether it holds the real value (0) or a default. A status
     * of -96 from the FrdbHelper checks, or a null fetch, means the attribute is not set and ends
     * in a NotFoundChkException. For example, a float attribute whose status is neither 0 nor -96
     * becomes an Attribute holding the default float with that status.
     */
    @Override
	public Attribute getAttribute(String attrName) throws ObjectAccessChkException, ConnectionFailedChkException {

        Attribute attr = null;

        // Locale.ENGLISH keeps upper-casing independent of the default locale, so names match the
        // template and the literal names compared below.
        attrName = attrName.toUpperCase(Locale.ENGLISH);

        // Get the template entry for this attribute
        Attribute template = _dataStore.getObjectAttributesTemplate().getAttribute(attrName);
        // Names missing from the template are reported as not existing, unlike names that exist
        // but have no value on this object.
        if (template == null) {
            throw new NotFoundChkException(this, "AttrNotExist", new Object[] { attrName,
                _dataStore.toString() });
        }

        // Determine the type of this attribute
        AttributeType theType = template.getAttributeType();

        // Retrieve the value from Fame
        Object value = fetchAttributeValue(theType, attrName);
        // fetchAttributeValue returns null for an empty description, documentation or associate
        // list and for cfmgtatt status 44.
        if (value == null)
            throw (attrNotSetError(attrName));

        // Construct an appropriate Attribute object
        if (attrName.equals("DESCRIPTION") || attrName.equals("DOCUMENTATION")) {
            // Status is computed from the bytes themselves; makeStringAttribute decodes them only
            // when the status is 0.
            byte fixSTate = FrdbHelper.stringStatus((byte[]) value, false);
            attr = makeStringAttribute(attrName, (byte[]) value, fixSTate);
        }
        else if (attrName.equals("ASSOCIATE")) {
            // The list reaching here is non-empty, so status 0 is passed and the names are used as
            // they are.
            attr = makeNamelistAttribute("ASSOCIATE", (String[]) value, (byte) 0);
        }
        else {
            Cfmgtatt info = (Cfmgtatt) value;
            // The switch covers the attribute type codes the template can give; the code chooses
            // which field of the Cfmgtatt result is read.
            switch (theType.getCode()) {
                case 5 :
                    Float f = null;
                    byte stat = FrdbHelper.floatStatus(info.floatval, false);
                    // 0 keeps the stored float, -96 means not set, and any other status keeps that
                    // status with the default float.
                    if (stat != -96) {
                        if (stat == 0) {
                            f = new Float(info.floatval);
                        }
                        else {
                            f = (Float) Attribute.defaultValue(AttributeType.FLOAT);
                        }
                        attr = new Attribute(attrName, f, stat);
                    }
                    else {
                        throw attrNotSetError(attrName);
                    }
                    break;
                case 6 :
                    Double d = null;
                    stat = FrdbHelper.doubleStatus(info.doubleval, false);
                    if (stat != -96) {
                        if (stat == 0) {
                            d = new Double(info.doubleval);
                        }
                        else {
                            d = (Double) Attribute.defaultValue(AttributeType.DOUBLE);
                        }
                        attr = new Attribute(attrName, d, stat);
                    }
                    else {
                        throw attrNotSetError(attrName);
                    }
                    break;
                case 7 : {
                    stat = FrdbHelper.stringStatus(info.strvalBytes, false);
                    if (stat != -96) {
                        attr = makeStringAttribute(attrName, info.strvalBytes, stat);
                    }
                    else {
                        throw attrNotSetError(attrName);
                    }
                    break;
                }
                case 8 : {
                    Boolean b = null;
                    // The boolean arrives in intval and is narrowed to a byte; only 1 gives true
                    // when the status is 0.
                    byte val = (byte) info.intval;
                    stat = FrdbHelper.booleanStatus(val, false);
                    if (stat != -96) {
                        if (stat == 0) {
                            b = new Boolean(val == 1);
                        }
                        else {
                            b = (Boolean) Attribute.defaultValue(AttributeType.BOOLEAN);
                        }
                        attr = new Attribute(attrName, b, stat);
                    }
                    else
                        throw attrNotSetError(attrName);
                    break;
                }
                // A namelist attribute is stored as one literal string that fromNlLiteral splits
                // into names; a non-zero status leaves strArray null, and makeNamelistAttribute
                // then uses the default.
                case 11 : {
                    String[] strArray = null;
                    stat = FrdbHelper.stringStatus(info.strvalBytes, false);
                    if (stat != -96) {
                        if (stat == 0) {
                            String literal = _dataStore.bytesToString(info.strvalBytes);
                            strArray = _dataStore.fromNlLiteral(literal);
                        }
                        attr = makeNamelistAttribute(attrName, strArray, stat);
                    }
                    else
                        throw attrNotSetError(attrName);
                    break;
                }
                case 9 : {
                    TiqDate date = null;
                    long theLong = 0;
                    RegularCalendar calendar = null;
                    stat = FrdbHelper.dateStatus(info.intval, false);
                    // The calendar comes from the attribute's type code and is resolved before the
                    // status check, so a code that calendarFromCode rejects fails even for an
                    // unset date.
                    calendar = HliCalendarCodes.calendarFromCode(info.atttyp);
                    TiqFrequency frequency = calendar.getFrequency();
                    if (stat != -96) {
                        if (stat == 0) {
                            theLong = FrdbHelper.fromFrdbDate(info.intval, calendar);
                            date = new TiqDate(theLong);
                            date.setFrequency(frequency);
                        }
                        else {
                            date = (TiqDate) Attribute.defaultValue(AttributeType.DATE);
                        }
                    }
                    else
                        throw attrNotSetError(attrName);
                    // A date that does not align with its own calendar is not expected here, so
                    // the checked exception is rethrown as an internal error.
                    try {
                        attr = new Attribute(attrName, date, calendar, stat);
                    } catch (DateAlignmentChkException exc) {
                        throw new InternalErrorUchkException(this, "UnexpectedException", new Object[] { exc
                            .toString() });
                    }
                    break;
                }
                // Any type code outside the cases above is treated as an internal inconsistency.
                default : {
                    throw new InternalErrorUchkException("CfmDataObjectInfo", "AlgorithmConsistency", null);
                }
            }
        }
        return attr;
    }

    /**
     * Only builds the exception; each caller throws it, which lets the compiler see that those
     * branches end.
     */
    private NotFoundChkException attrNotSetError(String attrName) {
        return new NotFoundChkException(this, "AttrNotSet", new Object[] { attrName, _name,
            _dataStore.toString() });
    }

    protected void recoverFromObsoleteFF() {

    }

    /**
     * Unlike the public getters, getDoc and getDesc skip checkExceptions and load straight through
     * ensureWhatLoaded.
     */
    @Override
	protected byte[] getDoc() throws ObjectAccessChkException, ConnectionFailedChkException {
        ensureWhatLoaded();
        return docBytes;
    }

    @Override
	protected byte[] getDesc() throws ObjectAccessChkException, ConnectionFailedChkException {
        ensureWhatLoaded();
        return descBytes;
    }

    /**
     * Two calls under one lock: cfmlali reports the alias text length, then cfmgtali fetches that
     * many characters. Status 13 from either call becomes NotFound, and status 29 from the second
     * becomes ObjectExists. These calls use _name, not the resolved base name.
     */
    @Override
	protected String getAliases() throws ObjectAccessChkException, ConnectionFailedChkException {
        Cfmlali cfmlali = new Cfmlali();
        Cfmgtali cfmgtali = new Cfmgtali();

        synchronized (Server.getInstance()) {
            cfmlali.cfmlali(readChannel, _name);
            switch (cfmlali.status) {
                case 13 :
                    Object[] o = { _name };
                    throw new NotFoundChkException(this, "", o);
                default :
                    CfmStatusUchkException.checkStatusAndRecover(this, cfmlali.status, "cfmlali", _connection,
                        connectionImpl);
            }
            cfmgtali.cfmgtali(readChannel, _name, cfmlali.alilen);
        }
        // The cfmgtali status is checked after the lock is released; only the calls themselves
        // need the lock.
        switch (cfmgtali.status) {
            case 13 :
                Object[] o = { _name };
                throw new NotFoundChkException(this, "", o);
            case 29 :
                Object[] o2 = { _name };
                throw new ObjectExistsChkException(this, "", o2);
            default :
                CfmStatusUchkException.checkStatusAndRecover(this, cfmgtali.status, "cfmgtali", _connection,
                    connectionImpl);
        }
        return cfmgtali.aliass;
    }

    @Override
	public RegularCalendar getBasis() throws ObjectAccessChkException, ConnectionFailedChkException {
        checkExceptions();
        ensureWhatLoaded();
        return basis;
    }

    @Override
	public TiqObserved getObserved() throws ObjectAccessChkException, ConnectionFailedChkException {
        checkExceptions();
        ensureWhatLoaded();
        return TiqObserved.fromCode(observed);
    }

    @Override
	public TiqDate getCreationDate() throws ObjectAccessChkException, ConnectionFailedChkException {
        checkExceptions();
        ensureWhatLoaded();
        // The stored creation index is read at seconds frequency, matching how loadFromWhat
        // converted it.
        return new TiqDate(creationDate, TiqFrequency.SECONDLY);
    }

    @Override
	public TiqDate getModificationDate() throws ObjectAccessChkException, ConnectionFailedChkException {
        checkExceptions();
        ensureWhatLoaded();
        return new TiqDate(modificationDate, TiqFrequency.SECONDLY);
    }

    /**
     * Goes through the osiz load even when the class codes came from the constructor, because
     * classCode is returned only after the index range is loaded.
     */
    int getClassCode() throws ObjectAccessChkException, ConnectionLostChkException {
        ensureOsizLoaded();
        return classCode;
    }

    /**
     * Class data is filled by loadFromOsiz, which also resolves the base name and index range in
     * the same pass.
     */
    private void ensureClassLoaded() throws ObjectAccessChkException, ConnectionLostChkException {
        if (!classLoaded)
            loadFromOsiz();
    }

    private void ensureOsizLoaded() throws ObjectAccessChkException, ConnectionLostChkException {
        if (!osizLoaded)
            loadFromOsiz();
    }

    private void ensureWhatLoaded() throws ObjectAccessChkException, ConnectionLostChkException {
        if (!whatLoaded)
            loadFromWhat();
    }

    /**
     * Derives class, type, value calendar and index calendar from the raw codes, in that order. An
     * IllegalArgumentUchkException from either calendar lookup becomes a DataTypeChkException
     * naming the object. Fields already assigned before the failure keep their new values, but
     * freqCode and classLoaded are set only after both lookups succeed, so a failed call is
     * repeated on the next getter.
     */
    private void setBaseCodes(int classCode, int typeCode, int freqCode) throws DataTypeChkException {
        this.classCode = classCode;
        this.typeCode = typeCode;
        tiqClass = CfmObjectInfo.toTiqClass(this.classCode, this.typeCode);
        tiqType = CfmObjectInfo.toTiqType(this.typeCode, this.classCode);

        try {
            valueCalendar = CfmObjectInfo.toValueCalendar(typeCode, classCode);
        } catch (IllegalArgumentUchkException e) {
            throw new DataTypeChkException(this, "PPYValues", new Object[] { _name } );
        }

        try {
            // Namelists get the CASE calendar whatever the stored frequency, except in
            // backward-compatibility mode, where the frequency code decides as for other classes.
            if (tiqClass == TiqClass.NAMELIST) {
                calendar = SimpleCalendar.CASE;
                if (FameDbConnection.backwardCompatibilityMode) {
                    calendar = HliCalendarCodes.calendarFromCode(freqCode);
                }
            }
            else {
                calendar = HliCalendarCodes.calendarFromCode(freqCode);
            }
        } catch(IllegalArgumentUchkException e) {
            throw new DataTypeChkException(this, "PPYValues", new Object[] { _name } );
        }

        this.freqCode = freqCode;
        classLoaded = true;
    }

    /**
     * Converts the stored first and last period into index values, then marks osiz data as loaded.
     * For a regular series (class 1) with a known first period, frequency code 232 uses the
     * periods as they are, and other frequencies convert year and period through toPeriodIndex;
     * outside backward-compatibility mode the method returns there. For string type (2), -1
     * becomes the unset index value. For example, type 2 with fprd 1 and lprd 5 gives indexes 1
     * and 5.
     */
    private void setIndexRange(int classCode, int typeCode, int freqCode, int fyear, int fprd, int lyear,
            int lprd) throws DataTypeChkException {
        boolean backCompat = FameDbConnection.backwardCompatibilityMode;
        setBaseCodes(classCode, typeCode, freqCode);

        if (classCode == 1 && fprd != -1) { // regular series
            if (freqCode == 232) {
                firstIndex = fprd;
                lastIndex = lprd;
                if (!backCompat) {
                    // skip remaining steps
                    osizLoaded = true;
                    return;
                }
            }
            // normal implementation
            firstIndex = HliCalendarCodes.toPeriodIndex(fyear, fprd, calendar);
            lastIndex = HliCalendarCodes.toPeriodIndex(lyear, lprd, calendar);
            // In backward-compatibility mode execution continues to the type 2 step below instead
            // of returning.
            if (!backCompat) {
                // skip remaining steps
                osizLoaded = true;
                return;
            }
        }
        // A class 1 object whose first period is -1 skips the block above, so it reaches this step
        // with its indexes unchanged unless its type is 2.
        if (typeCode == 2) {
            if (fprd == -1) {
                firstIndex = Long.MIN_VALUE + 1;
                if (backCompat) firstIndex = fprd;
            } else {
                firstIndex = fprd;
            }
            if (lprd == -1) {
                lastIndex = Long.MIN_VALUE + 1;
                if (backCompat) lastIndex = lprd;
            } else {
                lastIndex = lprd;
            }
        }
        osizLoaded = true;
    }

    /**
     * Resolves the name with cfmgnam and queries cfmosiz on the resulting base name, both under
     * one lock so no other call runs between them. Status 58 means the object is locked and 62
     * that it is suspended; other statuses go to the general check.
     */
    private void loadFromOsiz() throws ObjectAccessChkException, ConnectionLostChkException {

        Cfmgnam cfmgnam = null;
        Cfmosiz osiz = new Cfmosiz();

        synchronized (Server.getInstance()) {
            cfmgnam = new Cfmgnam();
            cfmgnam.cfmgnam(readChannel, _name);
            switch (cfmgnam.status) {
                case 58 :
                    throw new ObjectUnavailableChkException(this, "Locked", new Object[] { _name });
                case 62 :
                    throw new ObjectUnavailableChkException(this, "Suspended", new Object[] { _name,
                        _dataStore.toString() });
                default :
                    CfmStatusUchkException.checkStatusAndRecover(this, cfmgnam.status, "cfmgnam", _connection,
                        connectionImpl);
            }

            baseName = cfmgnam.basnam;

            // cfmosiz takes the base name from cfmgnam, so cfmgnam must succeed first.
            osiz.cfmosiz(readChannel, baseName);
        }

        // The cfmosiz status is checked after the lock is released, before its fields are used.
        CfmStatusUchkException.checkStatusAndRecover("DataObjectInfo.getOsiz", osiz.status,
            "cfmosiz", _connection, connectionImpl);

        setIndexRange(osiz.clazz, osiz.type, osiz.freq, osiz.fyear, osiz.fprd, osiz.lyear, osiz.lprd);
    }

    /**
     * Fills the descriptive metadata with cfmwhat and the creation and modification dates with
     * cfmgdat, then reuses setIndexRange, so this load also refreshes the class, type, calendar
     * and index fields and sets osizLoaded.
     */
    private void loadFromWhat() throws ObjectAccessChkException, ConnectionLostChkException {

        Cfmgnam cfmgnam;
        Cfmwhat what = new Cfmwhat();
        Cfmgdat gdat = new Cfmgdat();

        synchronized (Server.getInstance()) {
            // An earlier osiz load already set baseName, so cfmgnam runs only when it has not. Its
            // status here goes only to the general check, with no Locked or Suspended mapping as
            // in loadFromOsiz.
            if (!osizLoaded) {
                cfmgnam = new Cfmgnam();
                cfmgnam.cfmgnam(readChannel, _name);
                CfmStatusUchkException.checkStatusAndRecover(this, cfmgnam.status, "cfmgnam", _connection,
                    connectionImpl);
                baseName = cfmgnam.basnam;
            }

            what.cfmwhat(readChannel, baseName);
            CfmStatusUchkException.checkStatusAndRecover("DataObjectInfo.getwhat", what.status,
                "cfmwhat", _connection, connectionImpl);

            // cfmgdat is made under the same lock as cfmwhat, and its status is checked after
            // release.
            gdat.cfmgdat(readChannel, baseName, 226);
        }

        CfmStatusUchkException.checkStatusAndRecover("CfmDataObjectInfo.getWhat", gdat.status,
            "cfmgdat", _connection, connectionImpl);

        setIndexRange(what.clazz, what.type, what.freq, what.fyear, what.fprd, what.lyear, what.lprd);

        docBytes = what.docBytes;
        descBytes = what.descBytes;
        basis = null;
        if (what.basis == 2)
            basis = SimpleCalendar.BUSINESS;
        else if (what.basis == 1)
            basis = SimpleCalendar.DAILY;
        // The observed code goes through mapFrequencyCode, whose result depends on
        // backward-compatibility mode.
        observed = mapFrequencyCode(what.observ);

        // Both dates are converted at seconds frequency; getCreationDate and getModificationDate
        // read them back at the same frequency.
        creationDate = FrdbHelper.fromFrdbDate(gdat.cdate, RegularCalendar.SECONDLY);
        modificationDate = FrdbHelper.fromFrdbDate(gdat.mdate, RegularCalendar.SECONDLY);

        whatLoaded = true;
    }

    /**
     * Returns the raw value of one attribute, or null when it is not set. Description and
     * documentation come from the cached cfmwhat data, associates from a two-step
     * length-then-fetch call, and every other attribute from cfmgtatt, whose result object is
     * returned as it is for getAttribute to decode.
     */
    private Object fetchAttributeValue(AttributeType theType, String attrName)
            throws ObjectAccessChkException, ConnectionFailedChkException {

        // compareTo == 0 is plain equality here; the name was already upper-cased by getAttribute.
        if (attrName.compareTo("DESCRIPTION") == 0) {
            ensureWhatLoaded();
            if (descBytes.length == 0)
                return null;
            return descBytes;
        }

        else if (attrName.compareTo("DOCUMENTATION") == 0) {
            ensureWhatLoaded();
            if (docBytes.length == 0)
                return null;
            return docBytes;
        }

        else if (attrName.compareTo("ASSOCIATE") == 0) {
            synchronized (Server.getInstance()) {
                Cfmlaso cfmlaso = new Cfmlaso();
                cfmlaso.cfmlaso(readChannel, _name);
                switch (cfmlaso.status) {
                    case 13 :
                        Object[] o = { _name };
                        throw new NotFoundChkException(this, "", o);
                    default :
                        CfmStatusUchkException.checkStatusAndRecover(this, cfmlaso.status, "cfmlaso",
                            _connection, connectionImpl);
                }

                // cfmgtaso is given the length reported by cfmlaso, so the two calls stay under
                // the same lock.
                Cfmgtaso gtaso = new Cfmgtaso();
                gtaso.cfmgtaso(readChannel, _name, cfmlaso.asolen);
                switch (gtaso.status) {
                    case 13 :
                        Object[] o = { _name };
                        throw new NotFoundChkException(this, "", o);
                    case 29 :
                        Object[] o2 = { _name };
                        throw new ObjectExistsChkException(this, "", o2);
                    default :
                        CfmStatusUchkException.checkStatusAndRecover(this, gtaso.status, "cfmgtaso",
                            _connection, connectionImpl);
                }
                String[] names = _dataStore.fromNlLiteral(gtaso.assoc);
                // An empty associate list counts as not set.
                if (names.length == 0)
                    return null;
                return names;
            }
        }

        // See if the object has this attribute set
        Cfmgtatt info = new Cfmgtatt();
        int frdbAttrType = -1;
        synchronized (Server.getInstance()) {
            // The attribute type and name are mapped to the numeric type code that cfmgtatt
            // expects.
            frdbAttrType = HliCalendarCodes.attributeTypeToCode(theType, attrName);
            info.cfmgtatt(readChannel, _name, frdbAttrType, attrName);
            switch (info.status) {
                // Status 44 is the only status taken as an unset attribute; the others go to the
                // general check.
                case 44 :
                    return null; // Not set
                default :
                    CfmStatusUchkException.checkStatusAndRecover(this, info.status, "cfmgtatt", _connection,
                        connectionImpl);
            }
        }
        return info;
    }

    /**
     * Decodes the bytes through the data store only for status 0; any other status keeps the
     * default string and carries the status.
     */
    private Attribute makeStringAttribute(String attrName, byte[] value, byte status) {
        Attribute a = null;
        if (status == 0)
            a = new Attribute(attrName, _dataStore.bytesToString(value), status);
        else
            a = new Attribute(attrName, (String) Attribute.defaultValue(AttributeType.STRING), status);
        return a;
    }

    /**
     * For a non-zero status the passed names are ignored and the namelist default is used.
     */
    private Attribute makeNamelistAttribute(String attrName, String value[], byte status) {
        Attribute a = null;
        if (status == 0)
            a = new Attribute(attrName, value, status);
        else
            a = new Attribute(attrName, (String[]) Attribute.defaultValue(AttributeType.NAMELIST), status);
        return a;
    }

    /** 
     * Map from the raw class code from frdb to the TiqClass. A class code of 2
     * together with a type code of 2 is reported as a namelist.
     */

    static TiqClass toTiqClass(int storedClass, int storedType) {
        // Class 1 maps to regular series, 3 to formula, and 2 to scalar unless the type is also 2.
        // For example, class 2 with type 4 gives SCALAR, and class 0 or any unknown code gives
        // UNDEFINED.
        switch (storedClass) {
            case 1 :
                return TiqClass.REGULAR_SERIES;
            case 3 :
                return TiqClass.FORMULA;
            case 2 : {
                if (storedClass == 2 && storedType == 2)
                    return TiqClass.NAMELIST;
                return TiqClass.SCALAR;
            }
            case 0 : // default - fall through
            default :
                return TiqClass.UNDEFINED;
        }
    }

    /**
     * Codes 1 to 5 map to value types, with 2 and 4 both as strings, and 7 to UNDEFINED. Any other
     * code is read as a date type unless the class is 0 or 3; for example, an unlisted type code
     * with class 1 gives DATE.
     */
    static TiqType toTiqType(int frdbType, int frdbClass) {
        switch (frdbType) {
            case 7 :
                return TiqType.UNDEFINED;
            case 1 :
                return TiqType.FLOAT;
            case 2 :
            case 4 :
                return TiqType.STRING;
            case 3 :
                return TiqType.BOOLEAN;
            case 5 :
                return TiqType.DOUBLE;
            default :
                if (frdbClass == 0 || frdbClass == 3)
                    return TiqType.UNDEFINED;
                return TiqType.DATE;
        }
    }

    /**
     * For a date type in class 1 or 2, the type code is itself a calendar code passed to
     * calendarFromCode, whose IllegalArgumentUchkException setBaseCodes converts. All listed value
     * types and other classes get null.
     */
    static RegularCalendar toValueCalendar(int frdbType, int frdbClass) {
        switch (frdbType) {
            case 1 : // numeric - fall through
            case 2 :
            case 3 :
            case 4 :
            case 5 :
            case 7 :
                return null;
            default :
                if (frdbClass == 1 || frdbClass == 2) {
                    return HliCalendarCodes.calendarFromCode(frdbType);
                }
                else {
                    return null;
                }
        }
    }

    /**
     * Outside backward-compatibility mode each case returns at once: 0→0, 2→2, 1→1, 8→4, 7→3, 3, 5
     * or 6→6, 4→5, and any other code→0. In that mode every case from 0 through 6 falls through to
     * the final assignment, so, for example, 8 returns 5 instead of 4.
     */
    static int mapFrequencyCode(int hliFreq) {
        boolean backCompat = FameDbConnection.backwardCompatibilityMode;
        int result = 0;
        // In backward compatibility mode each case falls through to the next one
        switch (hliFreq) {
            case 0 :
                result = 0;
                if (!backCompat)
                    return result;
            case 2 :
                result = 2;
                if (!backCompat)
                    return result;
            case 1 :
                result = 1;
                if (!backCompat)
                    return result;
            case 8 :
                result = 4;
                if (!backCompat)
                    return result;
            case 7 :
                result = 3;
                if (!backCompat)
                    return result;
            case 3 :
            case 5 :
            case 6 :
                result = 6;
                if (!backCompat)
                    return result;
                result = 5;
                return result;
            case 4 :
                return 5;
            default :
                return result;
        }
    }

    /* Index range converted for the frdb range read calls */
    private int[] calendarIndexes(long firstIndex, long lastIndex) throws ObjectAccessChkException,
            ConnectionFailedChkException {
        // getCalendar may trigger loadFromOsiz, which sets freqCode before toFrdbTriple reads it.
        RegularCalendar base = getCalendar();
        return HliCalendarCodes.toFrdbTriple(freqCode, base, firstIndex, lastIndex);
    }

    /**
     * Reads a range of booleans with cfmrrng and narrows each of the first count values to a byte.
     * count must not exceed the number of values returned. In backward-compatibility mode only the
     * first element is copied.
     */
    protected byte[] getBooleanValues(int count, long firstIndex, long lastIndex)
            throws ObjectAccessChkException, ConnectionFailedChkException {
        boolean backCompat = FameDbConnection.backwardCompatibilityMode;
        BooleanCfmrrng bcfmrrng = new BooleanCfmrrng();
        synchronized (Server.getInstance()) {
            // getTrueName and calendarIndexes run inside the lock and may make their own metadata
            // calls first.
            bcfmrrng.cfmrrng(readChannel, getTrueName(), calendarIndexes(firstIndex, lastIndex), 0, null);
        }

        CfmStatusUchkException.checkStatusAndRecover(this, bcfmrrng.status, "cfmrrng", _connection,
            connectionImpl);
        byte[] result = new byte[count];

        for (int i = 0; i < count; ++i) {
            result[i] = (byte) bcfmrrng.valary[i];
            if (backCompat) break;
        }
        return result;
    }

    protected int[] getDateValues(int count, long firstIndex, long lastIndex)
            throws ObjectAccessChkException, ConnectionFailedChkException {
        DateCfmrrng datecfmrrng = new DateCfmrrng();

        synchronized (Server.getInstance()) {
            datecfmrrng.cfmrrng(readChannel, getTrueName(), calendarIndexes(firstIndex, lastIndex), 0, null);
        }

        CfmStatusUchkException.checkStatusAndRecover(this, datecfmrrng.status, "cfmrrng", _connection,
            connectionImpl);
        // Raw stored date values are returned as they are, without calendar conversion.
        return datecfmrrng.valary;
    }

    protected double[] getDoubleValues(int count, long firstIndex, long lastIndex) throws ObjectAccessChkException,
            ConnectionFailedChkException {
        DoubleCfmrrng dcfmrrng = new DoubleCfmrrng();
        synchronized (Server.getInstance()) {
            dcfmrrng.cfmrrng(readChannel, getTrueName(), calendarIndexes(firstIndex, lastIndex), 0, null);
        }

        CfmStatusUchkException.checkStatusAndRecover(this, dcfmrrng.status, "cfmrrng", _connection,
            connectionImpl);
        return dcfmrrng.valary;
    }

    protected float[] getFloatValues(int count, long firstIndex, long lastIndex) throws ObjectAccessChkException,
            ConnectionFailedChkException {
        FloatCfmrrng flcfmrrng = new FloatCfmrrng();
        synchronized (Server.getInstance()) {
            flcfmrrng.cfmrrng(readChannel, getTrueName(), calendarIndexes(firstIndex, lastIndex), 0, null);
        }
        CfmStatusUchkException.checkStatusAndRecover(this, flcfmrrng.status, "cfmrrng", _connection,
            connectionImpl);
        return flcfmrrng.valary;
    }

    /**
     * fixSTate is both input and output: its length sets how many values are read, and each slot
     * receives the status of its value. Namelists use fetchNamelistRange instead. Other objects
     * use cfmlsts to get each string's length and then cfmgtsts to fetch strings of those lengths.
     */
    protected String[] getStringValues(byte[] fixSTate, long firstIndex, long lastIndex,
            boolean storingData) throws ObjectAccessChkException, ConnectionFailedChkException {
        boolean backCompat = FameDbConnection.backwardCompatibilityMode;
        int count = fixSTate.length;
        String[] array = null;

        if (getTiqClass() == TiqClass.NAMELIST)
            return fetchNamelistRange(count, firstIndex, lastIndex);

        int[] indexes = calendarIndexes(firstIndex, lastIndex);
        Cfmlsts cfmlsts = new Cfmlsts();
        Cfmgtsts cfmgtsts = new Cfmgtsts();

        synchronized (Server.getInstance()) {
            // The cfmlsts status is checked before leaving the lock, so cfmgtsts is not called
            // after that call fails.
            cfmlsts.cfmlsts(readChannel, getTrueName(), indexes);
            CfmStatusUchkException.checkStatusAndRecover(this, cfmlsts.status, "cfmlsts", _connection,
                connectionImpl);

            cfmgtsts.cfmgtsts(readChannel, getTrueName(), indexes, cfmlsts.lenary);
        }

        CfmStatusUchkException.checkStatusAndRecover(this, cfmgtsts.status, "cfmgtsts", _connection,
            connectionImpl);

        array = new String[count];
        for (int i = 0; i < count; i++) {
            // storingData changes how missing code 2 is reported, as statusFromCode shows; a value
            // with non-zero status becomes an empty string.
            fixSTate[i] = statusFromCode(cfmgtsts.misary[i], storingData);
            if (fixSTate[i] == 0) {
                array[i] = _dataStore.bytesToString(cfmgtsts.straryBytes[i], cfmgtsts.outlen[i]);
                // In backward-compatibility mode a present value is replaced by an empty string,
                // and the loop stops after the first element.
                if (backCompat) {
                    array[i] = "";
                }
            }
            else
                array[i] = "";
            if (backCompat) break;
        }
        return array;
    }

    /**
     * Fetches the whole namelist as one literal, using the length from cfmnlen, and then picks
     * names by 1-based position. Braces, commas and spaces act as separators. For example, with
     * "{A, B, C}", firstIndex 2 and lastIndex 3, the loop skips A and fills array[0] with B and
     * array[1] with C. count must be at least lastIndex - firstIndex + 1.
     */
    private String[] fetchNamelistRange(int count, long firstIndex, long lastIndex)
            throws ObjectAccessChkException, ConnectionFailedChkException {

        boolean backCompat = FameDbConnection.backwardCompatibilityMode;
        Cfmnlen cfmnlen = new Cfmnlen();
        Cfmgtnl cfmgtnl = new Cfmgtnl();

        synchronized (Server.getInstance()) {
            cfmnlen.cfmnlen(readChannel, getTrueName(), -1);
            CfmStatusUchkException.checkStatusAndRecover(this, cfmnlen.status, "cfmnlen", _connection,
                connectionImpl);
            int commaCount = cfmnlen.length;

            cfmgtnl.cfmgtnl(readChannel, getTrueName(), -1, commaCount + 1);
        }

        CfmStatusUchkException.checkStatusAndRecover(this, cfmgtnl.status, "cfmgtnl", _connection,
            connectionImpl);

        String bigList = cfmgtnl.strval;
        String[] array = new String[count];

        // Construct a String Tokenizer which recognizes the namelist literal format
        StringTokenizer stringTokenizer = new StringTokenizer(bigList, "{, }");

        // Skip the tokens that come before firstIndex
        int first = (int) firstIndex;
        int i = 1;
        // Tokens before firstIndex are consumed and dropped; in backward-compatibility mode only
        // one token is skipped.
        while (i < first) {
            stringTokenizer.nextToken();
            i++;
            if (backCompat) break;
        }

        // Start reading in tokens to fill up the array
        int last = (int) lastIndex;
        while (i <= last) {
            array[i - first] = stringTokenizer.nextToken();
            i++;
            if (backCompat) break;
        }

        return array;
    }

    /**
     * Single-value reads pass the shared triple and take element 0 of the result.
     */
    protected byte getBooleanValue() throws ObjectAccessChkException, ConnectionFailedChkException {
        BooleanCfmrrng bcfmrrng = new BooleanCfmrrng();
        synchronized (Server.getInstance()) {
            bcfmrrng.cfmrrng(readChannel, getTrueName(), singleValueIndex, 0, null);
        }

        CfmStatusUchkException.checkStatusAndRecover(this, bcfmrrng.status, "cfmrrng", _connection,
            connectionImpl);

        byte theByte = (byte) bcfmrrng.valary[0];

        return theByte;
    }

    protected int getDateValue() throws ObjectAccessChkException, ConnectionFailedChkException {
        DateCfmrrng datecfmrrng = new DateCfmrrng();
        synchronized (Server.getInstance()) {
            datecfmrrng.cfmrrng(readChannel, getTrueName(), singleValueIndex, 0, null);
        }

        CfmStatusUchkException.checkStatusAndRecover(this, datecfmrrng.status, "cfmrrng", _connection,
            connectionImpl);

        return datecfmrrng.valary[0];
    }

    protected double getDoubleValue() throws ObjectAccessChkException, ConnectionFailedChkException {
        DoubleCfmrrng dcfmrrng = new DoubleCfmrrng();
        synchronized (Server.getInstance()) {
            dcfmrrng.cfmrrng(readChannel, getTrueName(), singleValueIndex, 0, null);
        }

        CfmStatusUchkException.checkStatusAndRecover(this, dcfmrrng.status, "cfmrrng", _connection,
            connectionImpl);

        return dcfmrrng.valary[0];
    }

    protected float getFloatValue() throws ObjectAccessChkException, ConnectionFailedChkException {
        FloatCfmrrng flcfmrrng = new FloatCfmrrng();
        synchronized (Server.getInstance()) {
            flcfmrrng.cfmrrng(readChannel, getTrueName(), singleValueIndex, 0, null);
        }

        CfmStatusUchkException.checkStatusAndRecover(this, flcfmrrng.status, "cfmrrng", _connection,
            connectionImpl);

        return flcfmrrng.valary[0];
    }

    protected String getStringValue(byte[] fixSTate) throws ObjectAccessChkException, ConnectionFailedChkException {
        String retValue;
        Cfmgtstr cfmgtstr = new Cfmgtstr();

        synchronized (Server.getInstance()) {
            cfmgtstr.cfmgtstr(readChannel, getTrueName(), singleValueIndex);
        }

        CfmStatusUchkException.checkStatusAndRecover(this, cfmgtstr.status, "cfmgtstr", _connection,
            connectionImpl);

        // Single string reads always pass false, so missing code 2 maps to -64.
        fixSTate[0] = statusFromCode(cfmgtstr.ismiss, false);

        if (fixSTate[0] == 0) {
            retValue = _dataStore.bytesToString(cfmgtstr.strvalBytes, cfmgtstr.outlen);
        }
        else
            retValue = "";

        return retValue;
    }

    protected byte getNamelistStatus() {
        return 0;
    }

    // Maps an frdb missing-value code to a value status byte
    private byte statusFromCode(int code, boolean storingData) {
        switch (code) {
            case 0 :
                return 0;
            case 1 :
                return -32;
            case 2 :
                if (storingData)
                    return -8;
                return -64;
            case 3 :
            case 4 :
                return -96;
            default :
                Object[] pass = { "stat", "" + code };
                throw new IllegalArgumentUchkException(this, "InvalidValue", pass);
        }
    }

    /**
     * The best name is the resolved base name, so calling this can trigger loadFromOsiz.
     */
    @Override
	protected String getBestName() throws ObjectAccessChkException, ConnectionFailedChkException {
        return getTrueName();
    }

}
