/*
 * Implements the generic data store operations against one FAME database opened through a
 * FameDbDataStoreImpl, which performs every read and write. Public calls go through the same
 * gatekeeping: checkDataStoreOpen, then checkWriteable and requireTransaction for changes, and
 * lookupObjectInfo to fetch the object's class, type and calendars. Values are then converted to
 * FAME representations, with statuses mapped to NA, NC or ND sentinels, dates turned into FAME
 * date integers and strings encoded with characterEncoding, before being handed to impl. Entity
 * names are addressed as "%" plus the entity number plus the name. Once closed, through closeImpl
 * or failOnIo, every checked operation is refused.
 */
package com.telsalio.timeiq.persistence.fame;

import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.Namelist;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqConstants;
import com.telsalio.timeiq.TiqHelper;
import com.telsalio.timeiq.TiqObject;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.UnsupportedOperationUchkException;
import com.telsalio.timeiq.data.ArrayAdapter;
import com.telsalio.timeiq.data.Attribute;
import com.telsalio.timeiq.data.AttributeMap;
import com.telsalio.timeiq.data.AttributeType;
import com.telsalio.timeiq.data.BadStatusCodeUchkException;
import com.telsalio.timeiq.data.BadValueUchkException;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.data.TiqValue;
import com.telsalio.timeiq.dates.DateHelper;
import com.telsalio.timeiq.dates.DateOverflowChkException;
import com.telsalio.timeiq.dates.IndexValueRange;
import com.telsalio.timeiq.dates.IndexValues;
import com.telsalio.timeiq.dates.RangeTooLargeChkException;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.RequestRange;
import com.telsalio.timeiq.dates.SimpleCalendar;
import com.telsalio.timeiq.dates.TiqDate;
import com.telsalio.timeiq.dates.TiqFrequency;
import com.telsalio.timeiq.enterprise.persistence.frdb.FrdbConstants;
import com.telsalio.timeiq.enterprise.persistence.frdb.FrdbHelper;
import com.telsalio.timeiq.persistence.BadBasisUchkException;
import com.telsalio.timeiq.persistence.BadObservedUchkException;
import com.telsalio.timeiq.persistence.BadSeriesCalendarUchkException;
import com.telsalio.timeiq.persistence.BadValueCalendarUchkException;
import com.telsalio.timeiq.persistence.Connection;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.ConnectionLostChkException;
import com.telsalio.timeiq.persistence.DataIOChkException;
import com.telsalio.timeiq.persistence.DataObjectInfo;
import com.telsalio.timeiq.persistence.DataResource;
import com.telsalio.timeiq.persistence.DataStore;
import com.telsalio.timeiq.persistence.DataStoreOpenChkException;
import com.telsalio.timeiq.persistence.DataTypeChkException;
import com.telsalio.timeiq.persistence.DateAlignmentChkException;
import com.telsalio.timeiq.persistence.GLOID;
import com.telsalio.timeiq.persistence.NotFoundChkException;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;
import com.telsalio.timeiq.persistence.ObjectClassChkException;
import com.telsalio.timeiq.persistence.ObjectUnavailableChkException;
import com.telsalio.timeiq.persistence.PropertyChkException;
import com.telsalio.timeiq.persistence.ScreeningCriteria;
import com.telsalio.timeiq.persistence.TiqAccess;
import com.telsalio.timeiq.persistence.UnsupportedDataTypeUchkException;
import com.telsalio.timeiq.persistence.UnsupportedObjectChkException;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

/**
	Implementation of <t>DataStore</t> backed by a FAME database.

	@see FameDbConnection
*/
public final class FameDbDataStore extends DataStore implements DataResource, TiqConstants, FrdbConstants
{
	/*
		Performs the actual database access.
	*/
	private FameDbDataStoreImpl impl;

	/**
	 * Chooses which missing-value status dsValidateStatus rejects; it is fixed by the constructor
	 * and reported by getProperties.
	 */
	private boolean holiday;
	
	/**
	 * Optional sizing and tuning settings, set after construction by package code; they are only
	 * read by getProperties, which omits any that are null.
	 */
	private String dbSize;
	private String tuneAccess;
	private String tuneMegabytes;

	/**
	 * Type labels indexed by position; the empty first entry keeps position 0 unused.
	 */
	private static String typeNames[] = { "", "NUMERIC", "NAMELIST", "BOOLEAN", "STRING", "PRECISION", "DATE" };

	/**
	 * Largest encoded byte length accepted for a string value, and the largest character count for
	 * an alias literal.
	 */
	final static int maxValueLength = 65534;
	/**
	 * Earliest allowed intraday date, used as the start point when dsValidateDate counts intraday
	 * periods.
	 */
	private final static long minIntradayIndex = DateHelper.ymdToIndex(1980, 1, 1);
	/**
	 * Cap on the number of intraday periods between minIntradayIndex and a date; dates further out
	 * are rejected.
	 */
	private final static int maxIntradayPeriods = 2147483392;

	/**
	 * Only stores its arguments: mode becomes openMode, which checkWriteable and
	 * checkNamesWriteable test, and holiday selects the status rule in dsValidateStatus.
	 * Connection, database name and encoding go into inherited fields used by makeGloid,
	 * bytesToString and stringToBytes.
	 */
	public
	FameDbDataStore(Connection connection, FameDbDataStoreImpl impl, String dataBaseName, TiqAccess mode,
						boolean holiday, String characterEncoding)
		throws DataStoreOpenChkException, ObjectAccessChkException, ConnectionFailedChkException, PropertyChkException
	{
		this.impl = impl;
		this.holiday = holiday;
		this.connection = connection;
		this.dataBaseName = dataBaseName;
		this.characterEncoding = characterEncoding;
		this.openMode = mode;
	}

	/**
	 * Package-level setter; the value only shows up in getProperties under "dbSize".
	 */
	void
	setDbSize(String dbSize)
	{
		this.dbSize = dbSize;
	}

	/**
	 * Either argument may be null, in which case getProperties leaves out that key.
	 */
	void
	setTuning(String tuneAccess, String tuneMegabytes)
	{
		this.tuneAccess = tuneAccess;
		this.tuneMegabytes = tuneMegabytes;
	}

	/**
	 * Database-level write: the store must be open, writable, and inside a connection transaction,
	 * checked in that order before impl is called.
	 */
	public void
	setDbDescription(String description)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		checkDataStoreOpen("setDbDescription");
		checkWriteable("setDbDescription");
		requireTransaction("setDbDescription");
		impl.setDbDescription(description);
	}

	/**
	 * Same checks and order as setDbDescription, then the documentation text goes to impl
	 * unchanged.
	 */
	public void
	setDbDocumentation(String documentation)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		checkDataStoreOpen("setDbDocumentation");
		checkWriteable("setDbDocumentation");
		requireTransaction("setDbDocumentation");
		impl.setDbDocumentation(documentation);
	}

	public boolean
	getHoliday()
	{
		return holiday;
	}

	/**
		Returns the properties of the DataStore, extended by holiday and, where set,
		dbSize, tuneAccess and tuneMegabytes.
	*/
	public Properties
	getProperties()
	{
		// Starts from the superclass properties and adds to that returned object. Example: holiday
		// true, dbSize "10" and no tuning gives "holiday"="true" and "dbSize"="10", with no
		// tuneAccess or tuneMegabytes keys.
		Properties	properties = super.getProperties();

		properties.put("holiday", (holiday) ? "true" : "false");

		if (dbSize != null)
			properties.put("dbSize", dbSize);

		if (tuneAccess != null)
			properties.put("tuneAccess", tuneAccess);

		if (tuneMegabytes != null)
			properties.put("tuneMegabytes", tuneMegabytes);

		return (properties);
	}

	/**
		Closes the DataStore and its implementation, unless already closed.
	*/
	protected void
	closeImpl()
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		// Setting closed before impl.close() makes a second call a no-op and makes
		// checkDataStoreOpen refuse further work even if impl.close() throws.
		if (closed)
			return;

		closed = true;
		impl.close();
	}

	/**
	 * If holiday handling is on and <code>holidayFlag</code> is set, the status -64 is
	 * rejected; otherwise the status -8 is rejected.
	 */
	public void
	dsValidateStatus(byte status, boolean holidayFlag)
	{
		// Example: with holiday false, status -64 passes and -8 throws; with holiday true and
		// holidayFlag true, -8 passes and -64 throws. Callers pass holidayFlag true only for
		// non-CASE series.
		if (holiday && holidayFlag)
		{
			if (status == -64)
				throw new BadStatusCodeUchkException(this, "", new Object[] { new Byte(status) });
		}
		else if (status == -8)
			throw new BadStatusCodeUchkException(this, "", new Object[] { new Byte(status) });
	}

	/**
		If the value is not valid, then an exception is thrown using the specified name for the entity
		throwing it. If the value is valid, nothing happens.
	*/
	public void
	dsValidateValue(String name, Object value)
	{
		// Float and Double values at or above the NC sentinel are refused, so a real value cannot
		// collide with the sentinels; byte arrays are length-checked; any other object passes.
		boolean	valid = true;
		String	problem = null;

		if (value instanceof Float)
		{
			if (((Float) value).floatValue() >= FrdbConstants.floatNC)
			{
				valid = false;
				problem = "FloatingPoint";
			}
		}
		else
		if (value instanceof Double)
		{
			if (((Double) value).doubleValue() >= FrdbConstants.doubleNC)
			{
				valid = false;
				problem = "FloatingPoint";
			}
		}
		else
		if (value instanceof byte[])
		{
			byte [] bytes = (byte[])value;
 			// Example: a description that encodes to 65535 bytes fails with "StringTooLong", while
 			// 65534 bytes pass.
 			if (bytes.length > maxValueLength)
 			{
 				valid = false;
 				problem = "StringTooLong";
 			}	
		}

		if (!valid)
		{
			// name identifies the operation or attribute in the message; for byte arrays
			// value.toString() is the array's identity text, not its content.
			Object[]	args = { name, value.toString() };

			throw new BadValueUchkException(this, problem, args);
		}
	}

	/**
	 * Range-checks a date against the limits FAME supports for the calendar; a null calendar skips
	 * every check.
	 */
	public void
	dsValidateDate(TiqDate date, RegularCalendar calendar)
	{
		long	index = date.toInternal();

		if (calendar == null) return;

		// Intraday dates must fall in or after 1980 and no more than maxIntradayPeriods periods
		// past minIntradayIndex; other frequencies only need year 1850 or later.
		if (calendar.getFrequency().isIntraday())
		{
			if (DateHelper.indexToYear(index) < 1980)
			{
				Object[]	args = { date.toString() };
	
				throw new BadValueUchkException(this, "Date", args);
			}
				
			if (calendar.periodsBetween(minIntradayIndex, index) > maxIntradayPeriods)
			{
				Object[]	args = { date.toString() };

				throw new BadValueUchkException(this, "Date", args);
			}
		}
		else
		if (DateHelper.indexToYear(index) < 1850)
		{
			Object[]	args = { date.toString() };

			throw new BadValueUchkException(this, "Date", args);
		}
 	}

	/**
	 * Rejects value calendars that FrdbHelper.valid4GLFreq does not accept, with an unchecked
	 * exception carrying the calendar's text.
	 */
	public void
	dsValidateValueCalendar(RegularCalendar calendar)
	{
		if (!FrdbHelper.valid4GLFreq(calendar))
		{
			throw new BadValueCalendarUchkException(this, "", new Object[] {calendar.toString()});
		}
	}

	/**
	 * Unchecked form of the basis rule: DAILY is accepted for any type; otherwise the type must be
	 * numeric and the basis BUSINESS.
	 */
	public void
	dsValidateBasis(TiqType tiqType, RegularCalendar basis)
	{
		if (RegularCalendar.DAILY.equals(basis))
			return;

		if (!tiqType.isNumeric())
		{
			throw new BadBasisUchkException(this, "NonNumeric", null);
		}		

		if (!RegularCalendar.DAILY.equals(basis) &&
				!RegularCalendar.BUSINESS.equals(basis))
			throw new BadBasisUchkException(this, "", new Object[] {basis.toString()});
	}

	/**
	 * Non-numeric types may only carry UNDEFINED; numeric types are not checked here, unlike
	 * checkObservedType.
	 */
	public void
	dsValidateObserved(TiqType tiqType, TiqObserved observed)
	{
		if (!tiqType.isNumeric() && observed != TiqObserved.UNDEFINED)
			throw new BadObservedUchkException(this, "NonNumeric", null);
	}

	/**
	 * Checked-exception form of the basis rule used by storeObject: DAILY always passes, a
	 * non-numeric type with another basis fails as a type error, and a numeric type fails unless
	 * the basis is BUSINESS.
	 */
	private void
	checkBasisType(TiqType tiqType, RegularCalendar basis)
		throws ObjectAccessChkException
	{
		if (RegularCalendar.DAILY.equals(basis))
			return;

		if (!tiqType.isNumeric())
		{
			throw new DataTypeChkException(this, "MustBeNumeric", new Object[] { "basis" });
		}		

		if (!RegularCalendar.BUSINESS.equals(basis))
		{
			Object[]	args = { basis.toString(), "basis", dataBaseName };

			throw new UnsupportedObjectChkException(this, "", args);
		}
	}

	/**
	 * Numeric series must have a defined observed attribute, and non-numeric series must leave it
	 * UNDEFINED; each breach throws a different checked exception.
	 */
	private void
	checkObservedType(TiqType tiqType, TiqObserved observed)
		throws ObjectAccessChkException
	{
		if (tiqType.isNumeric())
		{
			if (observed == TiqObserved.UNDEFINED)
				throw new UnsupportedObjectChkException(this, "UndefinedObserved",
															new Object[] { dataBaseName });
		}
		else
		if (observed != TiqObserved.UNDEFINED)
			throw new DataTypeChkException(this, "MustBeNumeric", new Object[] { "observed" });
	}

	/**
		Returns whether an object of the given name exists.
	*/
	public boolean
	exists(String name)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		// Goes straight to impl without the open check other reads perform.
		return (impl.exists(name));
	}

	/**
		Looks up the object info and returns a copy of the Tiq object it describes.
	*/
	public TiqObject
	getTiqObjectCopy(String name, RequestRange range, TimeScaling scaling,
						String[] attrNames, Properties properties)
		throws ConnectionFailedChkException, ObjectAccessChkException, RangeTooLargeChkException
	{
		// Throws if the name is unknown or the store is closed; otherwise the copy is built by the
		// object info with the given range, scaling, attribute selection and properties.
		FameDbObjectInfo	info;

		info = lookupObjectInfo("getTiqObjectCopy", name, false);
		return (info.getTiqObjectCopy(range, scaling, attrNames, properties));
	}

	public DataObjectInfo
	getObjectInfo(String name)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		return lookupObjectInfo("getObjectInfo", name, false);
	}

	/**
	 * Shared first step of most operations: checks the store is open, then asks impl for the
	 * object. For entities a not-found error is reissued with the name split as built by the "%"
	 * prefix. Example: "%2ACME" is reported as entity "ACME" with number "2".
	 */
	private FameDbObjectInfo
	lookupObjectInfo(String operation, String name, boolean isEntity)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		FameDbObjectInfo	info = null;

		checkDataStoreOpen(operation);

		if (isEntity)
		{
			try
			{
				info = impl.getObjectInfo(name, true);
			}
			catch (NotFoundChkException e)
			{
				Object[]	args = { name.substring(2), name.substring(1, 2) };

				throw new NotFoundChkException(this, "Entity", args);
			}
		}
		else
			info = impl.getObjectInfo(name, false);

		return (info);
	}

	/**
	 * Order is uppercase the name, confirm the object exists, check writability and transaction,
	 * then write; a null description is stored as an empty string after encoding and length
	 * checks.
	 */
	public void
	setDescription(String name, String description)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		name = name.toUpperCase(Locale.ENGLISH);
		lookupObjectInfo("setDescription", name, false);
		checkWriteable("setDescription");
		requireTransaction("setDescription");

		if (description == null)
			description = "";

		impl.setDescription(name, stringToBytes("setDescription (" + name + ")", description));
	}

	/**
	 * Same sequence as setDescription but writes the documentation text.
	 */
	public void
	setDocumentation(String name, String documentation)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		name = name.toUpperCase(Locale.ENGLISH);
		lookupObjectInfo("setDocumentation", name, false);
		checkWriteable("setDocumentation");
		requireTransaction("setDocumentation");

		if (documentation == null)
			documentation = "";

		impl.setDocumentation(name, stringToBytes("setDocumentation (" + name + ")", documentation));
	}

	/**
	 * The object must exist and be writable before the value is checked, so a bad observed value
	 * on a missing object reports the lookup failure first.
	 */
	public void
	setObserved(String name, TiqObserved observed)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		name = name.toUpperCase(Locale.ENGLISH);
		lookupObjectInfo("setObserved", name, false);
		checkWriteable("setObserved");
		requireTransaction("setObserved");

		if (observed == TiqObserved.UNDEFINED || observed == null)
		{
			Object[]	args = { "observed",
									(observed == null) ? "null" : observed.toString() };

			throw new IllegalArgumentUchkException(this, "InvalidValue", args);
		}

		impl.setObserved(name, observed);
	}

	/**
	 * Only DAILY and BUSINESS are accepted here, regardless of the object's type; dsValidateBasis
	 * is not applied.
	 */
	public void
	setBasis(String name, RegularCalendar basis)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		name = name.toUpperCase(Locale.ENGLISH);
		lookupObjectInfo("setBasis", name, false);
		checkWriteable("setBasis");
		requireTransaction("setBasis");

		if (!basis.equals(RegularCalendar.DAILY) && !basis.equals(RegularCalendar.BUSINESS))
		{
			Object[]	args = { basis.toString() };

			throw new BadBasisUchkException(this, "", args);
		}

		impl.setBasis(name, basis);
	}

	/*
		Maps the status to the FAME string literal: -64 and -8 give NA, -32 gives NC,
		0 encodes the value.
	*/
	private byte[]
	encodeAttributeValue(String objectName, byte status, Attribute attribute)
	{
		// objectName is only used as the label for a length error from stringToBytes; status 0
		// requires the attribute value to be a String.
		byte[]	str;

		switch (status)
		{
		case 0 :
			str = stringToBytes(objectName, (String)attribute.getValue());
			break;

		case -32 :
			str = FrdbConstants.stringNC;
			break;

		case -64 :
		case -8 :
			str = FrdbConstants.stringNA;
			break;

		/*
			All other statuses give an empty value.
		*/
		default :
			str = new byte[0];
			break;
		}

		return (str);
	}

	/**
	 * Unlike setDescription, the open, writable and transaction checks run before the name is
	 * uppercased and looked up.
	 */
	public void
	setAttribute(String name, Attribute attribute)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		String				operation = "setAttribute";

		checkDataStoreOpen(operation);
		checkWriteable(operation);
		requireTransaction(operation);

		name = name.toUpperCase(Locale.ENGLISH);
		lookupObjectInfo(operation, name, false);

		setAttributeValue(name, attribute);
	}

	/**
	 * Writes one attribute, choosing the FAME call by name first and by template type second.
	 * DESCRIPTION, DOCUMENTATION and ASSOCIATE are built in; any other name must appear in the
	 * attribute template and match its type exactly. It is also called by storeObject for each
	 * attribute of a new object.
	 */
	private void
	setAttributeValue(String objectName, Attribute attribute)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		Object			value;
		String			attrName;
		String			attrPair;
		AttributeType	attrType;
		byte			status;
		boolean			found = false;
		byte[]			str;
		Boolean			bool;
		float			flt;
		String			stringValue = null;

		attrName = attribute.getName();
		attrType = attribute.getAttributeType();
		status = attribute.getStatus();

		// Built-in names are matched case-sensitively in upper case; found stops later branches
		// from also handling the same attribute.
		if ((attrName.equals("DESCRIPTION")))
		{
			if (attrType != AttributeType.STRING)		/* sanity check */
			{
				Object[]	args = { attrName , toString() , "STRING" , attrType.toString() };

				throw new DataTypeChkException(this, "AttrType", args);
			}

			attrPair = "setAttribute (DESCRIPTION(" + objectName + "))";
			impl.setDescription(objectName, encodeAttributeValue(attrPair, status, attribute));
			found = true;
		}
		if ((!found) && (attrName.equals("DOCUMENTATION")))
		{
			if (attrType != AttributeType.STRING)
			{
				Object[]	args = { attrName, toString(), "STRING",
										attrType.toString() };

				throw new DataTypeChkException(this, "AttrType", args);
			}

			stringValue = (String)attribute.getValue();
			attrPair = "setAttribute (DOCUMENTATION(" + objectName + "))";
			impl.setDocumentation(objectName, encodeAttributeValue(attrPair, status, attribute));
			found = true;
		}
		// ASSOCIATE accepts either a Namelist or a String array; a Namelist is flattened to its
		// string values before formatting.
		if ((!found) && (attrName.equals("ASSOCIATE")))
		{
			if (attrType != AttributeType.NAMELIST)
			{
				Object[]	args = { attrName, toString(), "NAMELIST or String []",
										attrType.toString() };

				throw new DataTypeChkException(this, "AttrType", args);
			}
		
			value = attribute.getValue();
			if (value instanceof Namelist)
			{
				value = ((Namelist)value).getObservations().getValues().getStringArray();
			}

			// Example: names {"gdp", "cpi"} with status 0 become the literal "{GDP, CPI}"; status
			// -32 writes the NC literal, and a status outside the listed ones writes "{}".
			switch (status)
			{
			case -64 :
			case -8 :
				str = FrdbConstants.stringNA;
				break;
	
			case -32 :
				str = FrdbConstants.stringNC;
				break;
	
			case 0 :
				attrPair = "setAttribute (ASSOCIATE(" + objectName + "))";
				str = stringToBytes(attrPair, formatNamelist((String[])value));
				break;
	
			/*
				All other statuses are replaced with the empty namelist literal {}.
			 */
			default :
				 str = stringToBytes("", "{}");
				break;
			}
			impl.setAssociate(objectName, str);
			found = true;
		}

		/*
			Now for the user defined attributes
		*/
		if (!found)
		{
			AttributeMap		template;
			Attribute			templateAttribute;
			
			// The template is built once and cached, so the first user-defined attribute write can
			// read the six attribute-name namelists from the database.
			template = getObjectAttributesTemplate();
			templateAttribute = template.getAttribute(attrName);

			if (templateAttribute == null)
			{
				Object[]	args = { attrName, toString() };

				throw new NotFoundChkException(this, "AttrNotExist", args);
			}

			AttributeType	templateType = templateAttribute.getAttributeType();

			// Types are compared by identity, so a FLOAT value for a PRECISION attribute is
			// refused even though both are numeric.
			if  (attrType != templateType)
			{
				Object[]	args = { attrName, toString(), templateType.toString(),
										attrType.toString() };

				throw new DataTypeChkException(this, "AttrType", args);
			}
	
			value = attribute.getValue();

			// Codes follow the inline type comments; each case maps status 0 to the converted
			// value and the other statuses to FAME sentinels.
			switch (attrType.getCode())
			{
			case 7 :		/* string */
				switch (status)
				{
				case -64 :
				case -8 :
					str = FrdbConstants.stringNA;
					break;

				case -32 :
					str = FrdbConstants.stringNC;
					break;

				case 0 :
					attrPair = "setAttribute (" + attrName + " (" + objectName + "))";
					str = stringToBytes(attrPair, (String)attribute.getValue());
					break;

				default :
					str = FrdbConstants.stringND;
					break;
				}
				// The false flag marks a plain string attribute; the namelist case passes true
				// with the same string-literal encoding.
				impl.setStrAttr(objectName, attrName, false, str);
				found = true;
				break;

			case 11 :		/* namelist */
				if (value instanceof Namelist)
				{
					value = ((Namelist)value).getObservations().getValues().getStringArray();
				}
				switch (status)
				{
				case -64 :
				case -8 :
					str = FrdbConstants.stringNA;
					break;

				case -32 :
					str = FrdbConstants.stringNC;
					break;

				case 0 :
					attrPair = attrName + "(" + objectName + ")";
					str = stringToBytes(attrPair, formatNamelist((String[])value));
					break;

				default :
					str = FrdbConstants.stringND;
					break;
				}
				impl.setStrAttr(objectName, attrName, true, str);
				found = true;
				break;

			case 9 :		/* date */
				RegularCalendar		calendar;
				long				index;
				int					date;

				// The value must be a TiqDate even for non-zero statuses; FrdbHelper.toFrdbDate
				// receives the status and the value calendar, which is validated first.
				index = ((TiqDate)value).toInternal();
				calendar = attribute.getCalendar();
				dsValidateValueCalendar(calendar);

				try
				{
					date = FrdbHelper.toFrdbDate(index, calendar, status);
				}
				catch (DateOverflowChkException e)
				{
					Object[]	args = { e.toString() };

					throw new InternalErrorUchkException(this, "UnexpectedException", args);
				}

				impl.setDateAttr(objectName, attrName, calendar, date);
				found = true;
				break;

			case 6 :		/* precision */
				double	dbl;

				// Here only -64 becomes NA; -8 and any status other than 0, -32 and -64 write ND,
				// unlike the string cases where -8 also becomes NA.
				switch (status)
				{
				case 0 :
					dbl = ((Double)value).doubleValue();
					break;

				case -32 :
					dbl = FrdbConstants.doubleNC;
					break;

				case -64 :
					dbl = FrdbConstants.doubleNA;
					break;

				default :
					dbl = FrdbConstants.doubleND;
				}
				impl.setDoubleAttr(objectName, attrName, dbl);
				found = true;
				break;

			case 5 :		/* float */
				switch (status)
				{
				case 0 :
					flt = ((Float)value).floatValue();
					break;

				case -32 :
					flt = FrdbConstants.floatNC;
					break;

				case -64 :
					flt = FrdbConstants.floatNA;
					break;

				default :
					flt = FrdbConstants.floatND;
				}
				impl.setFloatAttr(objectName, attrName, flt);
				found = true;
				break;

			case 8 :		/* boolean */
				byte	flag;

				// FAME boolean flags: 1 or 0 for a valid value, -3 for status -32, -2 for -64, and
				// -1 for any other status.
				switch (status)
				{
				case 0 :
					bool = ((Boolean)value);
					flag = (byte)((bool.booleanValue()) ? 1 : 0);
					break;

				case -32 :
					flag = -3;
					break;

				case -64 :
					flag = -2;
					break;

				default :
					flag = -1;
				}
				impl.setBooAttr(objectName, attrName, flag);
				found = true;
				break;
			}
		}

		// Reached only when the template type's code has no case above.
		if (!found)
		{
			throw new UnsupportedDataTypeUchkException("FameDbDataStore", "",
													new Object[] { attrType });
		}
	}

	/**
		Called by the client to get the db description. If none exists, "" is returned.
	*/
	public String
	getDbDescription()
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		// FrdbHelper.stringStatus reports whether the raw bytes hold a real string; any other
		// status, such as an NA or NC marker, yields "".
		checkDataStoreOpen("getDbDescription");

		int			status;
		String		description = "";
		
		byte[]		rawDescription = impl.getDbDescription();
		status = FrdbHelper.stringStatus (rawDescription, false);
		if (status == 0)
		{
			description = bytesToString (rawDescription);
		}
		return (description);
	}

 	/**
		Called by the client to get the db documentation. If none exists, "" is returned.
	*/
	public String
	getDbDocumentation()
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		checkDataStoreOpen("getDbDocumentation");

		int			status;
		String 		documentation = "";
		byte[]		rawDocumentation = impl.getDbDocumentation();
		status = FrdbHelper.stringStatus(rawDocumentation, false);
		if (status == 0)
		{
			documentation = bytesToString(rawDocumentation);
		}
		return (documentation);
	}	

	/**
		Called by the client to get the database creation date. <p>
	*/
	public TiqDate
	getDbCreationDate()
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		checkDataStoreOpen("getDbCreationDate");
		// The impl value is treated as a SECONDLY index and wrapped as such.
		return (new TiqDate(impl.getDbCreationDate(),TiqFrequency.SECONDLY));
	}
	
	/**
		Called by the client to get the database modification date. <p>
	*/
	public TiqDate
	getDbModificationDate()
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		checkDataStoreOpen("getDbModificationDate");
		return (new TiqDate(impl.getDbModificationDate(),TiqFrequency.SECONDLY));
	}
	
	
	/**
		Called by the client to get an enumeration of names that matched wild-card.
	*/
	public Enumeration
	matchWildCard (String wildCardString, ScreeningCriteria screeningCriteria,
						int getWhich, String sortOrder, boolean ignoreTempNames )
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		// Delegates directly to impl; the screening criteria, selector, sort order and temp-name
		// flag are interpreted there.
		return (impl.matchWildCard (wildCardString, screeningCriteria, getWhich, sortOrder, ignoreTempNames));
	}

	public void
	dsValidateAttributeType(Attribute attribute)
	{
		// Codes 0 to 4 and 10 are refused for attribute writes; every other code passes without a
		// check.
		switch (attribute.getAttributeType().getCode())
		{
		case 0 :
		case 1 :
		case 2 :
		case 3 :
		case 4 :
		case 10 :
			throw new UnsupportedDataTypeUchkException(this, "AttrSet",
														new Object[] { attribute.getAttributeType().toString(),
																		attribute.getName() });
		}
	}

	public Attribute
	getAttribute(String name, String attributeName)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		FameDbObjectInfo	info;

		// The attribute is read from the object info, so it reflects what lookupObjectInfo
		// returned.
		info = lookupObjectInfo("getAttribute", name, false);
		return (info.getAttribute(attributeName));
	}

	public AttributeMap
	getObjectAttributesTemplate()
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		// Cached in the inherited objectAttributesTemplate until purgeObjectAttributesTemplate
		// clears it, so later changes to the attribute-name namelists are not seen until then.
		if (objectAttributesTemplate == null)
			objectAttributesTemplate = buildAttributeTemplate();

		return (objectAttributesTemplate);
	}

	private AttributeMap
	buildAttributeTemplate()
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		// Builds the template from three built-in entries and the names in six optional namelist
		// objects, one per attribute type. Each name is also registered with impl together with
		// its position in its own list, as a byte.
		AttributeMap		list = new AttributeMap();
		TiqObject			obj;
		String[]			names;
		Namelist			attributeList;

		checkDataStoreOpen("getObjectAttributesTemplate");

		list.setAttribute(new Attribute("DESCRIPTION", "description template"));
		list.setAttribute(new Attribute("DOCUMENTATION", "documentation template"));
		list.setAttribute(new Attribute("ASSOCIATE", new String [] {"associate template"}));

		/*
			Each namelist of attribute names is optional; a missing one is skipped.
		*/
		try
		{
			// NUMERIC names map to FLOAT and PRECISION names to DOUBLE in the later blocks; the
			// other four lists map to the type of the same name.
			obj = getTiqObjectCopy("BOOLEAN_ATTRIBUTE_NAMES");
			attributeList = (Namelist)obj;
			names = attributeList.getObservations().getValues().getStringArray();				
			for (int i=0; i<names.length; i++)
			{
				list.setAttribute(new Attribute(names[i], AttributeType.BOOLEAN));
				impl.storeUserAttrInfo(names[i], AttributeType.BOOLEAN, (byte)i);
			}
		}
		catch (NotFoundChkException e)
		{
		}

		try
		{
			obj = getTiqObjectCopy("DATE_ATTRIBUTE_NAMES");
			attributeList = (Namelist)obj;
			names = attributeList.getObservations().getValues().getStringArray();			
			for (int i=0; i<names.length; i++)
			{
				list.setAttribute(new Attribute(names[i], AttributeType.DATE));
				impl.storeUserAttrInfo(names[i], AttributeType.DATE, (byte)i);
			}
		}
		catch (NotFoundChkException e)
		{
		}

		try
		{
			obj = getTiqObjectCopy("NAMELIST_ATTRIBUTE_NAMES");
			attributeList = (Namelist)obj;
			names = attributeList.getObservations().getValues().getStringArray();				
			for (int i=0; i<names.length; i++)
			{
				list.setAttribute(new Attribute(names[i], AttributeType.NAMELIST));
				impl.storeUserAttrInfo(names[i], AttributeType.NAMELIST, (byte)i);
			}
		}
		catch (NotFoundChkException e)
		{
		}

		try
		{
			obj = getTiqObjectCopy("NUMERIC_ATTRIBUTE_NAMES");
			attributeList = (Namelist)obj;
			names = attributeList.getObservations().getValues().getStringArray();				
			for (int i=0; i<names.length; i++)
			{
				list.setAttribute(new Attribute(names[i], AttributeType.FLOAT));
				impl.storeUserAttrInfo(names[i], AttributeType.FLOAT, (byte)i);
			}
		}
		catch (NotFoundChkException e)
		{
		}

		try
		{
			obj = getTiqObjectCopy("PRECISION_ATTRIBUTE_NAMES");
			attributeList = (Namelist)obj;
			names = attributeList.getObservations().getValues().getStringArray();				
			for (int i=0; i<names.length; i++)
			{
				list.setAttribute(new Attribute(names[i], AttributeType.DOUBLE));
				impl.storeUserAttrInfo(names[i], AttributeType.DOUBLE, (byte)i);
			}
		}
		catch (NotFoundChkException e)
		{
		}

		try
		{
			obj = getTiqObjectCopy("STRING_ATTRIBUTE_NAMES");
			attributeList = (Namelist)obj;
			names = attributeList.getObservations().getValues().getStringArray();				
			for (int i=0; i<names.length; i++)
			{
				list.setAttribute(new Attribute(names[i], AttributeType.STRING));
				impl.storeUserAttrInfo(names[i], AttributeType.STRING, (byte)i);
			}
		}
		catch (NotFoundChkException e)
		{
		}

		// Returns whatever was gathered; if none of the six namelists exist, only the three
		// built-in entries are present.
		return list;
	}

	public void
	purgeObjectAttributesTemplate()
	{
		// Forces the next getObjectAttributesTemplate call to rebuild from the database.
		objectAttributesTemplate = null;
	}

	public Namelist
	getAliases(String name)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		FameDbObjectInfo	info;

		info = lookupObjectInfo("getAliases", name, false);

		// The alias literal from the object info is split into names by fromNlLiteral.
		return (toNamelist(info.getAliases()));
	}

	public Namelist
	getEntityAliases(String name, int which)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		FameDbObjectInfo	info;
		// Entity objects are named "%" plus the entity number plus the name. Example: which 3 and
		// "ACME" give "%3ACME".
		String				entityName = "%" + which + name;
		
		try
		{
			info = lookupObjectInfo("getEntityAliases", entityName, true);
		}
		catch (NotFoundChkException e)
		{
			// Reissues the not-found error with the caller's name and number instead of the pieces
			// cut from the prefixed name.
			Object[]	args = { name, new Integer(which) };

			throw new NotFoundChkException(this, "Entity", args);
		}

		return (parseAliasList(info.getAliases()));
	}

	/**
	 * Splits a stored entity alias literal and drops the first two characters of each token.
	 * Example: "{%1ABC, %1DEF}" becomes ABC and DEF.
	 */
	private Namelist
	parseAliasList(String literal)
	{
		StringTokenizer		tokens;
		String[]			names;
		
		tokens = new StringTokenizer(literal, "{, }");
		names = new String[tokens.countTokens()];
		for (int i = 0; i < names.length; i++)
		{
			names[i] = tokens.nextToken().substring(2);
		}
		return(new Namelist(names));
	}


	public Namelist getItemAliases(String name) throws ObjectAccessChkException, ConnectionFailedChkException
	{
		checkDataStoreOpen("getItemAliases");

		// The entity number for items comes from the database's dimension rather than from the
		// caller.
		int					which = impl.getDbDimension ("getItemAliases");
		FameDbObjectInfo	info;
		String				entityName = "%" + which + name;
		
		try
		{
			info = lookupObjectInfo("getItemAliases", entityName, true);
		}
		catch (NotFoundChkException e)
		{
			Object[]	args = { name };

			throw new NotFoundChkException(this, "Item", args);
		}

		return (parseAliasList(info.getAliases()));
	}

	public void
	setAliases(String itemName, Namelist list)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		setAliasesFromNamelist("setAliases", itemName, list);
	}

	public void
	setAliases(String itemName, String[] list)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		setAliasesFromArray("setAliases", itemName, list);
	}

	/**
	 * Flattens the namelist to strings and applies the same checks and write as the array form.
	 */
	private void
	setAliasesFromNamelist(String operation, String itemName, Namelist list)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		String[]	names = list.getObservations().getValues().getStringArray();

		setAliasesFromArray(operation, itemName, names);
	}

	/**
	 * Replaces the whole alias list of a plain object. The object must exist and be writable, the
	 * names are formatted as an upper-case literal, and the literal's character count must not
	 * exceed maxValueLength.
	 */
	private void
	setAliasesFromArray(String operation, String itemName, String[] names)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		String				s;

		lookupObjectInfo(operation, itemName, false);
		checkWriteable(operation);
		requireTransaction(operation);

		// format namelist
		s = formatNamelist(names);
		if (s.length() > FameDbDataStore.maxValueLength)
		{
			Object[]	args = { operation };

			throw new BadValueUchkException(this, "AliasesTooLong", args);
		}

		// false tells impl these are object aliases; the entity form passes true.
		impl.setAliases(itemName, s, false);
	}

	/**
	 * Read-modify-write: the current aliases are fetched, changed in memory with addName, and the
	 * whole list is written back.
	 */
	public void
	addAlias(String itemName, String alias)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		Namelist	list;

		checkDataStoreOpen("addAliases");
		list = getAliases(itemName);

		list.addName(alias);
		setAliasesFromNamelist("addAlias", itemName, list);
	}

	/**
	 * Same read-modify-write as addAlias, removing the alias with deleteName before the list is
	 * written back.
	 */
	public void
	deleteAlias(String itemName, String alias)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		Namelist	list;

		checkDataStoreOpen("deleteAlias");
		checkDataStoreOpen("addAliases");
		list = getAliases(itemName);

		list.deleteName(alias);
		setAliasesFromNamelist("deleteAlias", itemName, list);
	}
	
	/**
	 * Item aliases can be read through getItemAliases, but this and the three methods below always
	 * throw UnsupportedOperationUchkException.
	 */
	public void
	setItemAliases(String itemName, Namelist list)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		Object[]	args = { "setItemAliases" };

		throw new UnsupportedOperationUchkException(this, "", args);
	}

	public void
	setItemAliases(String itemName, String[] list)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		Object[]	args = { "setItemAliases" };

		throw new UnsupportedOperationUchkException(this, "", args);
	}

	public void
	addItemAlias(String itemName, String alias)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		Object[]	args = { "addItemAliases" };

		throw new UnsupportedOperationUchkException(this, "", args);
	}

	public void
	deleteItemAlias(String itemName, String alias)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		Object[]	args = { "deleteItemAliases" };

		throw new UnsupportedOperationUchkException(this, "", args);
	}

	public void
	setEntityAliases(String itemName, int which, Namelist list)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		setEntityAliasesFromNamelist("setEntityAliases", itemName, which, list);
	}

	public void
	setEntityAliases(String itemName, int which, String[] list)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		setEntityAliasesFromArray("setEntityAliases", itemName, which, list);
	}

	private void
	setEntityAliasesFromNamelist(String operation, String itemName, int which, Namelist list)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		String[]	names = list.getObservations().getValues().getStringArray();

		setEntityAliasesFromArray(operation, itemName, which, names);
	}
	
	/**
	 * Replaces all aliases of entity "%"+which+itemName; each alias is trimmed, upper-cased and
	 * given the same "%"+which prefix. Example: which 2 and {" a", "b"} give "{%2A, %2B}".
	 */
	private void
	setEntityAliasesFromArray(String operation, String itemName, int which, String[] names)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		String				entityName = "%" + which + itemName;
		String				s;
		StringBuffer		buf;

		lookupObjectInfo(operation, entityName, true);
		checkWriteable(operation);
		requireTransaction(operation);

		// format namelist, each name prefixed with the entity marker
		buf = new StringBuffer(20 * names.length);
		buf.append("{");		
		for (int i = 0; i < names.length; i++)
		{
			buf.append((i == 0) ? "%" : ", %").append(which);						
			buf.append(names[i].trim().toUpperCase(Locale.ENGLISH));
		}
		buf.append("}");
				
		s = buf.toString();
		if (s.length() > FameDbDataStore.maxValueLength)
		{
			Object[]	args = { operation };

			throw new BadValueUchkException(this, "AliasesTooLong", args);
		}

		impl.setAliases(entityName, s, true);
	}

	/**
	 * The alias is upper-cased so it matches the stored names returned by getEntityAliases.
	 */
	public void
	addEntityAlias(String itemName, int which, String alias)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		Namelist	list;

		checkDataStoreOpen("addEntityAlias");
		list = getEntityAliases(itemName, which);

		list.addName(alias.toUpperCase(Locale.ENGLISH));
		setEntityAliasesFromNamelist("addEntityAlias", itemName, which, list);
	}
	
	/**
	 * Upper-casing here lets deleteName find a name stored in upper case even if the caller passed
	 * lower case.
	 */
	public void
	deleteEntityAlias(String itemName, int which, String alias)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		Namelist	list;

		checkDataStoreOpen("deleteEntityAlias");
		list = getEntityAliases(itemName, which);

		list.deleteName(alias.toUpperCase(Locale.ENGLISH));
		setEntityAliasesFromNamelist("deleteEntityAlias", itemName, which, list);
	}

	/**
	 * Same checks as overwriteObject; passes overwrite false so impl creates the object instead of
	 * replacing it.
	 */
	public void
	createObject(String name, TiqObject tiqObject, long preAllocLastIndex, int extraStringBytes)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		checkDataStoreOpen("createObject");
		checkWriteable("createObject");
		requireTransaction("createObject");

		storeObject(name, tiqObject, preAllocLastIndex, extraStringBytes, false);
	}

	/**
	 * Creates the object like {@link #createObject}, replacing an object of the
	 * same name in the database.
	 *
	 * @param preAllocLastIndex - last index to pre-allocate for series
	 * @param extraStringBytes - per pre-allocated index
	 */
	public synchronized void
	overwriteObject(String name, TiqObject tiqObject, long preAllocLastIndex, int extraStringBytes)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		checkDataStoreOpen("overwriteObject");
		checkWriteable("overwriteObject");
		requireTransaction("overwriteObject");

		storeObject(name, tiqObject, preAllocLastIndex, extraStringBytes, true);
	}

	/**
	 * Creates the object in impl, then writes its attributes, then its data, and finally stamps
	 * the TiqObject with its new GLOID. Namelist capacity and status are checked before anything
	 * is written, and Long.MIN_VALUE as preAllocLastIndex is refused. Supported class codes are 1,
	 * 4 and 5; any other class throws after the switch.
	 */
	private void
	storeObject(String name, TiqObject tiqObject, long preAllocLastIndex, int extraStringBytes, boolean overwrite)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		AttributeMap		attributes;
		ObservationList		list;
		TiqClass			tiqClass;
		TiqType				tiqType;
		RegularCalendar		calendar, basis, valueCalendar;
		TiqObserved			observed;
		float				density;
		boolean				okay;

		name = name.toUpperCase(Locale.ENGLISH);

		if (tiqObject instanceof Namelist)
		{
			Namelist namelist = (Namelist)tiqObject;
			impl.checkNamelistWriteable(namelist.size(),namelist.getStatus());
		}
		
		if (preAllocLastIndex == Long.MIN_VALUE)
		{
			Object[]	args = { "preAllocLastIndex", "RANGE_OPEN_END" };

			throw new IllegalArgumentUchkException(this, "InvalidValue", args);
		}

		tiqClass = tiqObject.getTiqClass();
		calendar = tiqObject.getCalendar();

		tiqType = tiqObject.getTiqType();
		basis = tiqObject.getBasis();
		observed = tiqObject.getObserved();
		
		valueCalendar = tiqObject.getValueCalendar();

		switch (tiqClass.getCode())
		{
		case 1 :
		case 4 :
		case 5 :
			// For DATE values a missing value calendar is derived from the value frequency, and it
			// must be one FAME accepts.
			if (tiqType == TiqType.DATE)
			{
				if (valueCalendar == null)
					valueCalendar = new SimpleCalendar(tiqObject.getValueFrequency());
				dsValidateValueCalendar(valueCalendar);
			}

			long minIndex = 0, maxIndex = 0;
			if (tiqClass.isSeries())
			{
				minIndex = tiqObject.getMinIndex();
				maxIndex = tiqObject.getMaxIndex();

				if (!FrdbHelper.valid4GLFreq(calendar))
				{
					throw new BadSeriesCalendarUchkException(this, "", new Object[] {calendar.toString()});
				}

				// CASE series carry no basis or observed setting; dated series default the basis
				// to DAILY, then basis and observed must fit the value type.
				if (calendar.equals(RegularCalendar.CASE))
				{
					basis = null;
					observed = TiqObserved.UNDEFINED;
				}
				else
				{
					if (basis == null)
						basis = RegularCalendar.DAILY;

					checkBasisType(tiqType, basis);
					checkObservedType(tiqType, observed);
				}
			}	

			int observationCount = 0;
			int estimatedStringBytes = 0;

			/*
				Pass pre-allocated lastIndex only for series, and only if it was provided.
			*/
			okay = false;

			// The value one above Long.MIN_VALUE means no pre-allocation; only series are
			// pre-allocated.
			if (tiqClass.isSeries() && preAllocLastIndex != -9223372036854775807L)
			{
				int	earlyPeriods = 0;

				okay = true;
	
				// Pre-allocation may not end before the object's existing data.
				if (preAllocLastIndex < maxIndex)
				{
					throw new IllegalArgumentUchkException(this, "PreAllocEarly", null);
				}

				// With no data, maxIndex becomes calendar.endsStrictlyAfter(now) for dated
				// calendars, and the pre-allocation must reach it; a CASE calendar starts at 1.
				// earlyPeriods stays 0 in both branches.
				if (maxIndex == -9223372036854775807L)
				{
					if (!calendar.getFrequency().isCase())
					{
						maxIndex = calendar.endsStrictlyAfter(DateHelper.now());
						if (preAllocLastIndex < maxIndex)
						{
							throw new IllegalArgumentUchkException(this, "PreAllocBeforeToday", null);
						}
					}
					else
						maxIndex = 1;
				}
				else
					earlyPeriods = (int)calendar.periodsBetween(minIndex, maxIndex) + 1;

				// Example: if periodsBetween(minIndex, maxIndex) returns 4 (5 observations) and
				// periodsBetween(maxIndex, preAllocLastIndex) returns 10, observationCount is 5 +
				// 10 = 15.
				int	latePeriods = (int)calendar.periodsBetween(maxIndex, preAllocLastIndex);

				observationCount = earlyPeriods + latePeriods;

				// Existing strings are counted by estimateStringBytes; each late period adds
				// extraStringBytes+1 bytes, or 11 when not given. Example: 10 late periods and
				// extraStringBytes 0 add 110 bytes.
				if (tiqType == TiqType.STRING)
				{
					estimatedStringBytes = estimateStringBytes(tiqObject);

					if (extraStringBytes > 0)
					{
						estimatedStringBytes += ((extraStringBytes + 1) * latePeriods);
					}
					else
					{
						/*
							If not specified by caller then reallocate for at least 10
							extra characters per row. Length byte takes one more byte.
						*/
						estimatedStringBytes += (11 * latePeriods);
					}
				}
			}

			/*
				For string scalars, reserve additional space if caller asked for it.
			*/
			if (!okay && tiqClass == TiqClass.SCALAR &&
				tiqType == TiqType.STRING &&
				extraStringBytes > 0)
			{
				okay = true;
				estimatedStringBytes = extraStringBytes;
				observationCount = 0;
			}

			/*
				Density 0 when space was reserved, otherwise 0.2 without reservation.
			*/
			if (okay)
				density = 0.0F;
			else
			{
				// Without reservation the counts are reset to 0 and the 0.2 density is passed
				// instead.
				okay = true;
				observationCount = 0;
				estimatedStringBytes = 0;

				density = 0.2F;
			}

			impl.newObject(name, tiqClass, tiqType, calendar, valueCalendar,
								basis, observed,
								observationCount, estimatedStringBytes,
								density, overwrite);

			// Attributes are written after newObject because setAttributeValue writes to an object
			// that must already exist in the database.
			attributes = tiqObject.getAttributes();
			if (attributes != null)
			{
				for (Iterator iter = attributes.iterator(); iter.hasNext();)
				{
					setAttributeValue(name, (Attribute)iter.next());
				}
			}	

			// Writes the data by class: namelists as string arrays with their status, series only
			// when they hold observations, and scalars as one value.
			try
			{
				if (tiqClass == TiqClass.NAMELIST)
				{
					Namelist namelist = (Namelist)tiqObject;
					byte status = namelist.getStatus();
					impl.writeNamelist(name, namelist.getObservations().getValues().getStringArray(),status);
				}
				else
				if (tiqClass.isSeries())
				{
					list = tiqObject.getObservations();
					if (list.size() > 0)
						writeObservations(name, list, calendar, valueCalendar);
				}
				else
				if (tiqClass == TiqClass.SCALAR)
				{
					writeTiqValue(name, tiqObject.getTiqValue(), valueCalendar);
				}
			}
			catch (ObjectAccessChkException e)
			{
				// These checked errors are turned into internal errors because the object and its
				// data were already validated.
				Object[]	args = { e.toString() };

				throw new InternalErrorUchkException(this, "UnexpectedException", args);
			}
			catch (DateAlignmentChkException e)
			{
				Object[]	args = { e.toString() };

				throw new InternalErrorUchkException(this, "UnexpectedException", args);
			}

			// The GLOID is set only after every write succeeded; an exception above leaves it
			// unset.
			tiqObject.setGLOID(makeGloid(name));
			return;

		default :
			break;
		}

		// Reached only for class codes other than 1, 4 and 5; the message names the public
		// operation that was called.
		String	operation = (overwrite) ? "overwriteObject" :
											"createObject";
		throw new UnsupportedOperationUchkException(this, "TiqClass",
														new Object[] { operation,
																		tiqClass.toString() });
	}

	/**
	 * Writes a whole observation list during object creation, converting by the list's type code;
	 * DATE values are converted with the value calendar, while indexes stay in the series
	 * calendar.
	 */
	private void
	writeObservations(String name, ObservationList list, RegularCalendar calendar, RegularCalendar valueCalendar)
		throws ObjectAccessChkException, ConnectionFailedChkException, DateAlignmentChkException
	{
		ArrayAdapter values;
		byte[] statuses = list.getStatuses();

		values = list.getValues();
		long firstIndex,lastIndex;
		firstIndex = list.getFirstIndex();
		lastIndex = list.getLastIndex();
		
		switch (list.getTiqType().getCode())
		{
		case 5 :		/* float */
			float[] floats = toFrdbFloats("createObject", values.getFloatArray(), statuses);
			impl.writeFloats(name, floats,calendar,firstIndex,lastIndex);
			break;
		case 6 :		/* precision */
			double[] doubles = toFrdbDoubles("createObject", values.getDoubleArray(), statuses);
			impl.writeDoubles(name, doubles,calendar,firstIndex,lastIndex);
			break;
		case 7 :		/* string */
			// Strings go to impl with their raw statuses and the encoding, so encoding and
			// sentinel mapping happen there; other unlisted type codes write nothing.
			impl.writeStrings(name, values.getStringArray(), statuses,calendar,firstIndex,lastIndex,characterEncoding,"setObservations");
			break;
		case 8 :		/* boolean */
			byte[] booleans = toFrdbBooleans(values.getBooleanArray(), statuses);
			impl.writeBooleans(name, booleans,calendar,firstIndex,lastIndex);
			break;
		case 9 :		/* date */
			int[] l_dates = toFrdbDates(values.getLongArray(), statuses, valueCalendar);
			impl.writeDates(name, l_dates, valueCalendar, calendar, firstIndex,lastIndex);
			break;
		default :
			break;
		}
	}

	/**
	 * Scalar counterpart of writeObservations; an unlisted type code writes nothing.
	 */
	private void
	writeTiqValue(String name, TiqValue tiqValue, RegularCalendar valueCalendar)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		byte status = tiqValue.getStatus();

		switch (tiqValue.getTiqType().getCode())
		{
		case 5 :		/* float */
			float f = toFrdbFloatChecked("createObject", tiqValue.getFloatValue(), status);
			this.impl.writeFloat(name,f);
			break;
		case 6 :		/* precision */
			double d = toFrdbDoubleChecked("createObject", tiqValue.getDoubleValue(), status);
			this.impl.writeDouble(name,d);
			break;
		case 7 :		/* string */
			this.impl.writeString(name, tiqValue.getStringValue(), status, characterEncoding, "setTiqValue");
			break;
		case 8 :		/* boolean */
			byte b = FrdbHelper.toFrdbBoolean(tiqValue.getBooleanValue(), status);
			this.impl.writeBoolean(name, b);
			break;
		case 9 :		/* date */
			int l_date;
			try
			{
				// An alignment failure here is unexpected because the scalar was already built, so
				// it becomes an internal error.
				l_date = toFrdbDateChecked(tiqValue.getLongValue(), status, valueCalendar);
			}
			catch (DateAlignmentChkException e)
			{
				throw new InternalErrorUchkException(this, "UnexpectedException",
														new Object[] { e.toString() });
			}
			this.impl.writeDate(name, l_date, valueCalendar);
			break;
		default :
			break;
		}
	}

	/**
	 * Missing statuses skip validateValue, so a missing value is not checked against the NC
	 * ceiling; the status then decides whether the value or a sentinel is returned.
	 */
	private float
	toFrdbFloatChecked(String operation, float value, byte status)
	{
		float	f;

		if (!TiqHelper.isMissing(status))
			validateValue(operation, new Float(value));

		f = FrdbHelper.toFrdbFloat(value, status);
		return (f);
	}
	/**
	 * Element-wise conversion; statuses must be at least as long as values or the loop throws.
	 */
	private float [] 
	toFrdbFloats(String operation, float[] values, byte[] statuses)
	{
		float[]		floatArray = new float[values.length];

		for (int i = 0;i<floatArray.length;i++)
		{
			floatArray[i] = toFrdbFloatChecked(operation, values[i], statuses[i]);
		}
		return (floatArray);
	}
	
	private double
	toFrdbDoubleChecked(String operation, double value, byte status)
	{
		double	d;

		if (!TiqHelper.isMissing(status))
			validateValue(operation, new Double(value));

		d = FrdbHelper.toFrdbDouble(value, status);
		return (d);
	}
	private double[]
	toFrdbDoubles(String operation, double[] values, byte[] statuses)
	{
		double[]	doubleArray = new double[values.length];

		for (int i = 0; i < doubleArray.length; i++)
		{
			doubleArray[i] = toFrdbDoubleChecked(operation, values[i], statuses[i]);
		}
		return (doubleArray);
	}

	/**
	 * Thin wrapper over FrdbHelper.toFrdbBoolean kept for the setObservation overloads.
	 */
	private byte
	toFrdbBoolean(boolean to, byte status)
	{
		byte	b;

		b = FrdbHelper.toFrdbBoolean(to, status);
		return (b);
	}

	private byte[]
	toFrdbBooleans(boolean[] to, byte[] statuses)
	{
		byte[]		byteArray = new byte[to.length];

		for (int i = 0; i < byteArray.length; i++)
		{
			byteArray[i] = FrdbHelper.toFrdbBoolean(to[i], statuses[i]);
		}
		return (byteArray);
	}

	/**
	 * Only status 0 dates must be aligned and in range; missing statuses are converted without
	 * that check. Overflow is reported with the year, month and day of the index.
	 */
	private int
	toFrdbDateChecked(long index, byte status, RegularCalendar calendar)
		throws DateAlignmentChkException, DataTypeChkException
	{
		if (status == 0)
			checkIndexAligned(index, calendar);

		int	date;

		try
		{
			date = FrdbHelper.toFrdbDate(index, calendar, status);
		}
		catch (DateOverflowChkException e)
		{
			Object[]	args = { "" + DateHelper.indexToYear(index),
									"" + DateHelper.indexToMonth(index),
									"" + DateHelper.indexToDay(index) };

			throw new IllegalArgumentUchkException(this, "YearMonthDay", args);
		}
		return (date);
	}
	/**
	 * Element-wise conversion; the first misaligned or overflowing date stops the conversion with
	 * an exception.
	 */
	private int[]
	toFrdbDates(long[] indexes, byte[] statuses, RegularCalendar calendar)
		throws DateAlignmentChkException, DataTypeChkException
	{
		int[]		intArray = new int[indexes.length];

		for (int i = 0; i < intArray.length; i++)
		{
			intArray[i] = toFrdbDateChecked(indexes[i], statuses[i], calendar);
		}
		return (intArray);
	}

	/**
		Converts a string from the DataStore character encoding to a Java String.
		If characterEncoding is null, then the default character encoding
		is used. All bytes of the valueBuffer are converted.
	*/
	public String
	bytesToString(byte[] valueBuffer)
	{
		// Decodes every byte; use the two-argument form when the buffer has unused trailing bytes.
		return (bytesToString(valueBuffer, valueBuffer.length));
	}

	/**
		Converts a string from the DataStore character encoding to a Java String.
		If characterEncoding is null, then the default character encoding
		is used. The bytes in the valueBuffer between zero and length are converted;
		any remaining bytes are ignored.
	*/
	public String
	bytesToString(byte[] valueBuffer, int length)
	{
		String	stringValue;
		
		try
		{
			// A null characterEncoding falls back to the platform default charset.
			if (characterEncoding != null)
				stringValue = new String(valueBuffer, 0, length, characterEncoding);
			else
				stringValue = new String(valueBuffer, 0, length);
		}
		catch (UnsupportedEncodingException e)
		{
			Object[]	args = { e.toString() };

			throw new InternalErrorUchkException(this, "UnexpectedException", args);
		}

		return (stringValue);
	}

	/**
		Converts a Java String to a byte array of string characters represented in the DataStore
		character encoding and validates its length. If characterEncoding is null, then the
		default character encoding is used.
	*/
	public byte[]
	stringToBytes(String operation, String listStringValue)
	{
		byte[]		bytes;
		
		try
		{
			// The encoded byte length, not the character count, is checked against maxValueLength,
			// using operation as the name in the error.
			if (characterEncoding != null)
			{
				bytes = listStringValue.getBytes(characterEncoding);
				dsValidateValue(operation, bytes);
			}
			else
			{
				bytes = listStringValue.getBytes();
				dsValidateValue(operation, bytes);
			}
		}
		catch (UnsupportedEncodingException e)
		{
			Object[]	args = { e.toString() };

			throw new InternalErrorUchkException(this, "UnexpectedException", args);
		}

		return (bytes);
	}

	/*
		Formats the names as an upper case namelist literal {A, B, ...}.
	*/
	String
	formatNamelist(String[] data)
	{
		StringBuffer		buf;

			buf = new StringBuffer(50 * data.length + 5);
		
			buf.append('{');
			for (int i = 0; i < data.length; i++)
			{
				if (i != 0)
					buf.append(", ");
				buf.append(data[i].toUpperCase());
			}
			buf.append('}');
			
			return (buf.toString());
	}

	/**
	 * Splits on the characters '{', ',', ' ' and '}' so names lose both the braces and the
	 * separators. Example: "{A, B}" gives A and B; "{}" gives an empty array.
	 */
	public String[]
	fromNlLiteral(String literal)
	{
		StringTokenizer		tokens = new StringTokenizer(literal, "{, }", false);
		String[]			names = new String[tokens.countTokens()];

		for (int i = 0; i < names.length; i++)
		{
			names[i] = tokens.nextToken();
		}

		return (names);
	}

	private Namelist
	toNamelist(String literal)
	{
		Namelist	list = new Namelist(fromNlLiteral(literal));

		return (list);
	}

	/**
	 * Replaces every value of a namelist object; the list must use the CASE frequency and hold
	 * strings, and impl checks size and status before writing.
	 */
	public void
	replaceObservations (String namelistName, ObservationList list, byte status)
		throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException
	{
		FameDbObjectInfo	info;

		info = lookupObjectInfo("replaceObservations", namelistName, false);
		checkWriteable("replaceObservations");
		requireTransaction("replaceObservations");

		if (info.getTiqClass() != TiqClass.NAMELIST)
		{
			Object[]	args = { "replaceObservations" };

			throw new ObjectClassChkException(this, "MustBeNamelist", args);
		}

		if (list.getFrequency() != TiqFrequency.CASE)
		{
			throw new DateAlignmentChkException(this, "MustBeCase", null);
		}

		if (list.getValues().getTiqType() != TiqType.STRING)
		{
			throw new DataTypeChkException(this, "MustBeString", null);
		}

		impl.checkNamelistWriteable(list.size(),status);

		impl.writeNamelist(namelistName,list.getValues().getStringArray(),status);
	}

	/**
	 * Deletes observations by writing status -96 over each given index through setObservations, so
	 * all of that method's checks and sentinel handling apply; an empty index set does nothing
	 * after the writable and transaction checks.
	 */
	public void
	deleteObservations(String name, IndexValues indexes)
		throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException
	{
		FameDbObjectInfo	info;

		info = lookupObjectInfo("deleteObservations", name, false);
		checkWriteable("deleteObservations");
		requireTransaction("deleteObservations");

		int	n = indexes.size();

		if (n == 0)
			return;

		if (!info.getTiqClass().isSeries())
		{
			Object[]	args = { "deleteObservations", info.getTiqClass().toString() };

			throw new ObjectClassChkException(this, "", args);
		}

		byte[]			statuses = new byte[n];

		Arrays.fill(statuses, (byte) -96);
		
		ObservationList		list = null;
		// The placeholder values are only there to fill the list; the status array marks every
		// slot.
		ArrayAdapter		data = ArrayAdapter.makeList(this, n,
														info.getTiqType(),
														TiqFrequency.MILLISECONDLY);
		// A range keeps its own calendar so setObservations can write it in one call; loose
		// indexes are given MILLISECONDLY frequency.
		if (indexes instanceof IndexValueRange)
		{
			RegularCalendar		calendar = ((IndexValueRange) indexes).getCalendar();
			long				firstIndex = indexes.getFirstIndex();
			long				lastIndex = indexes.getLastIndex();

			list = new ObservationList(calendar, firstIndex, lastIndex, data, statuses);
		}
		else
		{
			long[]		dates = indexes.getIndexes();

			list = new ObservationList(dates, data, statuses, TiqFrequency.MILLISECONDLY);
		}

		try
		{
			setObservations(name,list);
		}
		catch (DataTypeChkException e)
		{
			throw new InternalErrorUchkException(this, "UnexpectedException",
													new Object[] { e.toString() });
		}
	}

	public void
	deleteObservation(String name, long index)
		throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException
	{
		// Long.MIN_VALUE and the value one above it are not real positions and are rejected before
		// any lookup.
		if (index == -9223372036854775807L || index == Long.MIN_VALUE)
		{
			Object[]	args = { "index", DateHelper.indexToString(index, null) };

			throw new IllegalArgumentUchkException(this, "InvalidValue", args);
		}

		FameDbObjectInfo	info;

		info = lookupObjectInfo("deleteObservation", name, false);
		checkWriteable("deleteObservation");
		requireTransaction("deleteObservation");

		TiqType			tiqType = info.getTiqType();

		try
		{
			// The type's default value goes through the Object overload of setObservation, which
			// chooses the typed overload from its runtime class; status -96 marks the slot.
			setObservation(name, index, tiqType.defaultValue(), (byte) -96);
		}
		catch (DataTypeChkException e)
		{
			Object[]	args = { e.toString() };

			throw new InternalErrorUchkException(this, "UnexpectedException", args);
		}
	}

	/**
	 * Unlike deleteEntity and renameEntity, the name is passed without the "%" prefix; impl
	 * receives the number separately.
	 */
	public void
	createEntity(String name, int which)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		checkDataStoreOpen("createEntity");
		checkWriteable("createEntity");
		requireTransaction("createEntity");

		name = name.toUpperCase(Locale.ENGLISH);

		impl.createGlobalName(name, which);
	}
	
	public void deleteEntity(String name, int which)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		// Builds the "%"+which prefixed name so the entity lookup and delete address the stored
		// object.
		name = "%" + which + name.toUpperCase(Locale.ENGLISH);
		lookupObjectInfo("deleteEntity", name, true);
		checkWriteable("deleteEntity");
		requireTransaction("deleteEntity");
		impl.delete(name);
	}

	public void
	deleteObject(String name)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		// Lookup DataTypeChkExceptions with codes 4204 or 4203 are ignored so the delete still
		// goes ahead; any other error stops it.
		try
		{
			lookupObjectInfo("deleteObject", name, false);
		}
		catch (DataTypeChkException e)
		{
			if (e.getCode() != 4204 &&
					e.getCode() != 4203)
				throw e;
		}

		checkWriteable("deleteObject");
		requireTransaction("deleteObject");

		impl.delete(name);
	}

	public void
	renameObject(String fromName, String toName)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		// Both names are upper-cased; the same two lookup error codes as in deleteObject are
		// tolerated.
		fromName = fromName.toUpperCase(Locale.ENGLISH);
		toName = toName.toUpperCase(Locale.ENGLISH);

		try
		{
			lookupObjectInfo("renameObject", fromName, false);
		}
		catch (DataTypeChkException e)
		{
			if (e.getCode() != 4204 &&
					e.getCode() != 4203)
				throw e;
		}

		checkWriteable("renameObject");
		requireTransaction("renameObject");

		impl.rename(fromName, toName);
	}

	public void
	renameEntity(String fromName, String toName, int which)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		// Both names get the entity prefix, and only the source must exist as an entity.
		fromName = "%" + which + fromName.toUpperCase(Locale.ENGLISH);
		toName = "%" + which + toName.toUpperCase(Locale.ENGLISH);

		lookupObjectInfo("renameEntity", fromName, true);
		checkWriteable("renameEntity");
		requireTransaction("renameEntity");

		impl.rename(fromName, toName);
	}

	/**
	* Change the value calendar of the given object.
	*
	* In case a tiqObject is provided, the original object is deleted and
	* re-created from it under the same name, keeping its aliases.
	*
	* <p><br>In case a null tiqObject is provided, the value calendar of the
	* tracked series or scalar of type DATE is changed and the object updated.
	*
	* @return Returns true if the object was re-created, false otherwise.
	*/
	public boolean
	setValueCalendar(String name, RegularCalendar valueCalendar, TiqObject tiqObject)
		throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException
	{
		TiqClass tiqClass;
		TiqType tiqType;
		Namelist aliases;

		lookupObjectInfo("setValueCalendar", name, false);
		checkWriteable("setValueCalendar");
		requireTransaction("setValueCalendar");

		// With a replacement object: it must be tracked; aliases are read before deleteObject and
		// written back after the object is recreated with overwrite on. Tracking is switched off
		// before create.
		if (tiqObject != null)
		{
			if (!tiqObject.isTrackedForChanges())
			{
				Object[] args = { "tiqObject" };
				throw new IllegalArgumentUchkException(this, "NotTracked", args);
			}

			/* Save aliases */
			aliases = getAliases(name);

			/* For all types: delete and re-create from input */
			deleteObject(name);
			tiqObject.setTracked(false);
			tiqObject.create(this, name, true /* overwrite */);

			/* Restore aliases */
			if (!aliases.isEmpty())
			{
				setAliases(name, aliases);
			}
			return true;
		}
		else
		{
			// Without a replacement object: the tracked copy must be a series or scalar of type
			// DATE; its value calendar is changed and the update is left to afterChange.update().
			TiqObject afterChange = getTrackedObject(name);

			tiqClass = afterChange.getTiqClass();
			if (!afterChange.isSeries() && (tiqClass != TiqClass.SCALAR))
			{
				Object[] args = { "setValueCalendar", tiqClass.toString() };
				throw new ObjectClassChkException(this, "", args);
			}
			tiqType = afterChange.getTiqType();
			if (tiqType != TiqType.DATE)
			{
				Object[] args = { "DATE", tiqType.toString() };
				throw new DataTypeChkException(this, "", args);
			}
			afterChange.setValueCalendar(valueCalendar);
			afterChange.update();
			return false;
		}
	}

	/**
		Looks up the scalar and checks that its type is one of the given types.
	*/
	private TiqType
	checkTiqValueType(String name, byte status, TiqType[] which)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		// Looks up under the "setTiqValue" label and applies the scalar checks; the returned type
		// selects the write path.
		DataObjectInfo	info;
		
		info = lookupObjectInfo("setTiqValue", name, false);
		return (checkScalarType(info, status, which));
	}

	/**
	 * Order: writable, transaction, SCALAR class, allowed type, then status with holidayFlag
	 * false.
	 */
	private TiqType
	checkScalarType(DataObjectInfo info, byte status, TiqType[] which)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		checkWriteable("setTiqValue");
		requireTransaction("setTiqValue");

		if (info.getTiqClass() != TiqClass.SCALAR)
		{
			Object[]	args = { "setTiqValue", "SCALAR" };

			throw new ObjectClassChkException(this, "", args);
		}

		TiqType		tiqType = info.getTiqType();

		checkTypeAllowed(which, tiqType);
		validateStatus(status, false);

		return (tiqType);
	}

	/**
	 * Linear search of the allowed types; on failure the message lists them joined by ", " with
	 * the object's actual type.
	 */
	private void
	checkTypeAllowed(TiqType[] which, TiqType tiqType)
		throws ObjectAccessChkException
	{
		for (int i = 0; i < which.length; i++)
		{
			if (which[i] == tiqType)
				return;
		}

		StringBuffer		buf = new StringBuffer(10 * which.length);

		buf.append(which[0].toString());
		for (int i = 1; i < which.length; i++)
		{
			buf.append(", ").append(which[i].toString());
		}

		Object[]	args = { buf.toString(), tiqType.toString() };

		throw new DataTypeChkException(this, "", args);
	}

	/**
	 * Shared guard for single observations: sentinel indexes are refused, the object must be a
	 * REGULAR_SERIES, its type allowed, the status valid for its frequency, and the index aligned
	 * to its calendar.
	 */
	private TiqType
	checkObservationType(DataObjectInfo info, long index, byte status, TiqType[] which)
		throws DateAlignmentChkException, ObjectAccessChkException, ConnectionFailedChkException
	{
		if (index == -9223372036854775807L || index == Long.MIN_VALUE)
		{
			Object[]	args = { "index", DateHelper.indexToString(index, null) };

			throw new IllegalArgumentUchkException(this, "InvalidValue", args);
		}

		checkWriteable("setObservation");
		requireTransaction("setObservation");
		if (info.getTiqClass() != TiqClass.REGULAR_SERIES)
		{
			Object[]	args = { "setObservation", "SERIES" };

			throw new ObjectClassChkException(this, "", args);
		}

		TiqType		tiqType = info.getTiqType();

		checkTypeAllowed(which, tiqType);
		validateStatus(status,
						info.getCalendar().getFrequency() != TiqFrequency.CASE);
		checkIndexAligned(index, info.getCalendar());

		return (tiqType);
	}

	public void
	setObservation(String name, long index, Object value, byte status)
		throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException
	{
	// Dispatches on runtime class to the typed overloads; anything else is written as text into a
	// STRING series, using value.toString().
	if (value instanceof Float)
	{
		setObservation(name, index, ((Float)value).floatValue(), status);
		return;
	}
	else
	if (value instanceof Double)
	{
		setObservation(name, index, ((Double)value).doubleValue(), status);
		return;
	}
	else
	if (value instanceof Byte)
	{
		setObservation(name, index, ((Byte)value).byteValue(), status);
		return;
	}
	else
	if (value instanceof Short)
	{
		setObservation(name, index, ((Short)value).shortValue(), status);
		return;
	}
	else
	if (value instanceof Integer)
	{
		setObservation(name, index, ((Integer)value).intValue(), status);
		return;
	}
	else
	if (value instanceof Long)
	{
		setObservation(name, index, ((Long)value).longValue(), status);
		return;
	}
	else
	if (value instanceof TiqDate)
	{
		setObservation(name, index, (TiqDate)value, status);
		return;
	}
	else
	if (value instanceof Boolean)
	{
		setObservation(name, index, ((Boolean)value).booleanValue(), status);
		return;
	}

	/*
		Not one of the fixed types
	*/
	TiqType[]			types = { TiqType.STRING };
	DataObjectInfo		info;

	info = lookupObjectInfo("setObservation", name, false);
	checkObservationType(info, index, status, types);

	String[] one = new String[1];
	one[0] = value.toString();
	byte[] statuses = new byte[1];
	statuses[0] = status;

	impl.writeStrings(name, one, statuses,info.getCalendar(),index,index,characterEncoding,"setObservation");
	}

	/**
	 * Each numeric overload accepts FLOAT, DOUBLE or STRING series: the value is cast and
	 * validated for numeric series or written as its text for string series.
	 */
	public void
	setObservation(String name, long index, float value, byte status)
		throws ObjectAccessChkException, DateAlignmentChkException,ConnectionFailedChkException
	{
	TiqType[]			types = { TiqType.FLOAT, TiqType.DOUBLE, TiqType.STRING };
	DataObjectInfo		info;
	TiqType				tiqType;
	RegularCalendar		calendar;

	info = lookupObjectInfo("setObservation", name, false);
	tiqType = checkObservationType(info, index, status, types);

	calendar = info.getCalendar();

	if (tiqType == TiqType.FLOAT)
	{
		float[] floats = new float[1];
		// A one-element array with index as both first and last index writes just that slot.
		floats[0] = toFrdbFloatChecked("setObservation", value, status);
		impl.writeFloats(name, floats,calendar,index,index);
		return;
	}

	if (tiqType == TiqType.DOUBLE)
	{
		double[] doubles = new double[1];
		doubles[0] = toFrdbDoubleChecked("setObservation", (double)value, status);
		impl.writeDoubles(name, doubles,calendar,index,index);
		return;
	}

	String[] one = new String[1];
	one[0] = Float.toString(value);
	byte[] statuses = new byte[1];
	statuses[0] = status;

	impl.writeStrings(name, one, statuses,calendar,index,index,characterEncoding,"setObservation");
	}

	public void
	setObservation(String name, long index, double value, byte status)
		throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException
	{
		TiqType[]			types = { TiqType.FLOAT, TiqType.DOUBLE, TiqType.STRING };
		DataObjectInfo		info;
		TiqType				tiqType;
		RegularCalendar		calendar;

		info = lookupObjectInfo("setObservation", name, false);
		tiqType = checkObservationType(info, index, status, types);

		calendar = info.getCalendar();

		if (tiqType == TiqType.FLOAT)
		{
			float[] floats = new float[1];
			floats[0] = toFrdbFloatChecked("setObservation", (float)value, status);
			impl.writeFloats(name, floats,calendar,index,index);
			return;
		}

		if (tiqType == TiqType.DOUBLE)
		{
			double[] doubles = new double[1];
			doubles[0] = toFrdbDoubleChecked("setObservation", value, status);
			impl.writeDoubles(name, doubles,calendar,index,index);
			return;
		}

		String[] one = new String[1];
		one[0] = Double.toString(value);
		byte[] statuses = new byte[1];
		statuses[0] = status;

		impl.writeStrings(name, one, statuses,calendar,index,index,characterEncoding,"setObservation");
	}

	public void
	setObservation(String name, long index, byte value, byte status)
		throws ObjectAccessChkException, DateAlignmentChkException,ConnectionFailedChkException
	{
		TiqType[]			types = { TiqType.FLOAT, TiqType.DOUBLE, TiqType.STRING };
		DataObjectInfo		info;
		TiqType				tiqType;
		RegularCalendar		calendar;

		info = lookupObjectInfo("setObservation", name, false);
		tiqType = checkObservationType(info, index, status, types);

		calendar = info.getCalendar();

		if (tiqType == TiqType.FLOAT)
		{
			float[] floats = new float[1];
			floats[0] = toFrdbFloatChecked("setObservation", (float)value, status);
			impl.writeFloats(name, floats,calendar,index,index);
			return;
		}

		if (tiqType == TiqType.DOUBLE)
		{
			double[] doubles = new double[1];
			doubles[0] = toFrdbDoubleChecked("setObservation", (double)value, status);
			impl.writeDoubles(name, doubles,calendar,index,index);
			return;
		}

		String[] one = new String[1];
		one[0] = Byte.toString(value);
		byte[] statuses = new byte[1];
		statuses[0] = status;

		impl.writeStrings(name, one, statuses,calendar,index,index,characterEncoding,"setObservation");
	}

	public void
	setObservation(String name, long index, short value, byte status)
		throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException
	{
		TiqType[]			types = { TiqType.FLOAT, TiqType.DOUBLE, TiqType.STRING };
		DataObjectInfo		info;
		TiqType				tiqType;
		RegularCalendar		calendar;

		info = lookupObjectInfo("setObservation", name, false);
		tiqType = checkObservationType(info, index, status, types);

		calendar = info.getCalendar();

		if (tiqType == TiqType.FLOAT)
		{
			float[] floats = new float[1];
			floats[0] = toFrdbFloatChecked("setObservation", (float)value, status);
			impl.writeFloats(name, floats,calendar,index,index);
			return;
		}

		if (tiqType == TiqType.DOUBLE)
		{
			double[] doubles = new double[1];
			doubles[0] = toFrdbDoubleChecked("setObservation", (double)value, status);
			impl.writeDoubles(name, doubles,calendar,index,index);
			return;
		}

		String[] one = new String[1];
		one[0] = Short.toString(value);
		byte[] statuses = new byte[1];
		statuses[0] = status;

		impl.writeStrings(name, one, statuses,calendar,index,index,characterEncoding,"setObservation");
	}

	public void
	setObservation(String name, long index, int value, byte status)
		throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException
	{
		TiqType[]			types = { TiqType.FLOAT, TiqType.DOUBLE, TiqType.STRING };
		DataObjectInfo		info;
		TiqType				tiqType;
		RegularCalendar		calendar;

		info = lookupObjectInfo("setObservation", name, false);
		tiqType = checkObservationType(info, index, status, types);

		calendar = info.getCalendar();

		if (tiqType == TiqType.FLOAT)
		{
			float[] floats = new float[1];
			floats[0] = toFrdbFloatChecked("setObservation", (float)value, status);
			impl.writeFloats(name, floats,calendar,index,index);
			return;
		}

		if (tiqType == TiqType.DOUBLE)
		{
			double[] doubles = new double[1];
			doubles[0] = toFrdbDoubleChecked("setObservation", (double)value, status);
			impl.writeDoubles(name, doubles,calendar,index,index);
			return;
		}

		String[] one = new String[1];
		one[0] = Integer.toString(value);
		byte[] statuses = new byte[1];
		statuses[0] = status;

		impl.writeStrings(name, one, statuses,calendar,index,index,characterEncoding,"setObservation");
	}

	/**
	 * Adds DATE to the allowed types: the long is then read as a date index in the object's value
	 * calendar and must be aligned when status is 0.
	 */
	public void
	setObservation(String name, long index, long value, byte status)
		throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException
	{
		TiqType[]			types = {
								TiqType.FLOAT, TiqType.DOUBLE, TiqType.STRING, TiqType.DATE
									};
		DataObjectInfo info;
		TiqType tiqType;
		RegularCalendar calendar;

		info = lookupObjectInfo("setObservation", name, false);
		tiqType = checkObservationType(info, index, status, types);
		calendar = info.getCalendar();

		if (tiqType == TiqType.FLOAT)
		{
			float[] floats = new float[1];
			floats[0] = toFrdbFloatChecked("setObservation", (float)value, status);
			impl.writeFloats(name, floats,calendar,index,index);
			return;
		}

		if (tiqType == TiqType.DOUBLE)
		{
			double[] doubles = new double[1];
			doubles[0] = toFrdbDoubleChecked("setObservation", (double)value, status);
			impl.writeDoubles(name, doubles,calendar,index,index);
			return;
		}

		if (tiqType == TiqType.DATE)
		{
			RegularCalendar valueCalendar = info.getValueCalendar();
			int[] dates = new int[1];
			dates[0] = toFrdbDateChecked(value, status, valueCalendar);
			impl.writeDates(name, dates, valueCalendar,calendar,index,index);
			return;
		}

		String[] one = new String[1];
		one[0] = Long.toString(value);
		byte[] statuses = new byte[1];
		statuses[0] = status;

		impl.writeStrings(name, one, statuses,calendar,index,index,characterEncoding,"setObservation");
	}

	/**
	 * BOOLEAN series get the FAME flag from the value and status; STRING series get "true" or
	 * "false".
	 */
	public void
	setObservation(String name, long index, boolean value, byte status)
		throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException
	{
		TiqType[]			types = {TiqType.BOOLEAN,TiqType.STRING};
		DataObjectInfo info;
		TiqType tiqType;
		RegularCalendar calendar;

		info = lookupObjectInfo("setObservation", name, false);
		tiqType = checkObservationType(info, index, status, types);

		calendar = info.getCalendar();

		if (tiqType == TiqType.BOOLEAN)
		{
			byte[] one= new byte[1];
			one[0] = toFrdbBoolean(value, status);
			impl.writeBooleans(name, one,calendar,index,index);
			return;
		}

		String[] one = new String[1];
		one[0] = Boolean.toString(value);
		byte[] statuses = new byte[1];
		statuses[0] = status;

		impl.writeStrings(name, one, statuses,calendar,index,index,characterEncoding,"setObservation");
	}

	/**
	 * For DATE series the date's internal index is converted with the value calendar; for STRING
	 * series its text form is written.
	 */
	public void
	setObservation(String name, long index, TiqDate value, byte status)
		throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException
	{
		TiqType[]			types = { TiqType.DATE, TiqType.STRING };
		DataObjectInfo info;
		TiqType tiqType;
		RegularCalendar calendar;

		info = lookupObjectInfo("setObservation", name, false);
		tiqType = checkObservationType(info, index, status, types);

		calendar = info.getCalendar();

		if (tiqType == TiqType.DATE)
		{
			RegularCalendar valueCalendar = info.getValueCalendar();
			long i = value.toInternal();
			int[] dates = new int[1];
			dates[0] = toFrdbDateChecked(i, status, valueCalendar);
			impl.writeDates(name, dates, valueCalendar,calendar,index,index);
			return;
		}

		String[] one = new String[1];
		one[0] = value.toString();
		byte[] statuses = new byte[1];
		statuses[0] = status;

		impl.writeStrings(name, one, statuses,calendar,index,index,characterEncoding,"setObservation");
	}

	/**
	 * Writes a list into a REGULAR_SERIES. The list's frequency must agree with the series on CASE
	 * or dated, its value type must be allowed for the series type, and every status must pass
	 * validateStatus. Values are converted to the series type, then written in one call when
	 * calendars match or run by run otherwise.
	 */
	public void
	setObservations(String name, ObservationList list)
		throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException
	{
		DataObjectInfo		info;

		info = lookupObjectInfo("setObservations", name, false);
		checkWriteable("setObservations");
		requireTransaction("setObservations");

		// An empty list returns after the writable checks and before the class check.
		if (list.size() == 0)
			return;

		if (info.getTiqClass() != TiqClass.REGULAR_SERIES)
		{
			Object[]	args = { "setObservation", "SERIES" };

			throw new ObjectClassChkException(this, "", args);
		}

		TiqFrequency		listFrequency = list.getFrequency();
		RegularCalendar		calendar = info.getCalendar();
		TiqFrequency		calendarFrequency = calendar.getFrequency();

		if (listFrequency == TiqFrequency.CASE)
		{
			if (calendarFrequency != TiqFrequency.CASE)
			{
				throw new DateAlignmentChkException(this, "MustBeDate", null);
			}
		}
		else
		if (calendarFrequency == TiqFrequency.CASE)
		{
			throw new DateAlignmentChkException(this, "MustBeCase", null);
		}

		TiqType				calendarTiqType = info.getTiqType();
		TiqType[]			allowedTypes;

		// List type codes select which series types can take the data: 8 goes to BOOLEAN or
		// STRING, 1 to 6 to FLOAT, DOUBLE or STRING, 9 to DATE or STRING, and 7 or 10 only to
		// STRING.
		switch (list.getTiqType().getCode())
		{
		case 8 :
		{
			allowedTypes = new TiqType[] {
											TiqType.BOOLEAN, TiqType.STRING
										};
			break;
		}
		case 1 :
		case 2 :
		case 3 :
		case 4 :
		case 5 :
		case 6 :
		{
			allowedTypes = new TiqType[] {
											TiqType.FLOAT, TiqType.DOUBLE, TiqType.STRING
										};
			break;
		}
		case 9 :
		{
			allowedTypes = new TiqType[] {
											TiqType.DATE, TiqType.STRING
										};
			break;
		}
		case 7 :
		case 10 :
		{
			allowedTypes = new TiqType[] {
											TiqType.STRING
										};
			break;
		}
		default :
			allowedTypes = new TiqType[0];
			break;
		}
		checkTypeAllowed(allowedTypes, calendarTiqType);

		byte[]				statuses = list.getStatuses();

		// Non-CASE series pass holidayFlag true, so the holiday setting chooses which status is
		// refused.
		for (int i = 0; i < statuses.length; i++)
		{
			validateStatus(statuses[i], calendarFrequency != TiqFrequency.CASE);
		}

		float[]		floats = null;
		double[]	doubles = null;
		byte[]		booleans = null;
		int[]		dates = null;
		String[]	strings = null;
		ArrayAdapter		values = list.getValues();
		RegularCalendar		listCalendar = list.getCalendar();

		RegularCalendar		valueCalendar = null;

		// Converts by the series type, not the list type; strings stay as-is because impl encodes
		// them with the statuses.
		switch (calendarTiqType.getCode())
		{
		case 5 :		/* float */
			floats = toFrdbFloats("setObservations", values.getFloatArray(), statuses);
			break;

		case 6 :		/* precision */
			doubles = toFrdbDoubles("setObservations", values.getDoubleArray(), statuses);
			break;

		case 7 :		/* string */
			strings = values.getStringArray();
			break;

		case 8 :		/* boolean */
			booleans = toFrdbBooleans(values.getBooleanArray(), statuses);
			break;

		case 9 :		/* date */
			valueCalendar = info.getValueCalendar();
			dates = toFrdbDates(values.getLongArray(), statuses, valueCalendar);
			break;

		default :
			throw new InternalErrorUchkException(this, "AlgorithmConsistency", null);
		}

		long firstIndex = 1,lastIndex = 1;

		// Same calendar: the list's first and last index are used directly in one write per type.
		if (calendar.equals(listCalendar))
		{
			firstIndex = list.getFirstIndex();
			lastIndex = list.getLastIndex();

			switch (calendarTiqType.getCode())
			{
			case 5 :
				impl.writeFloats(name,floats,calendar,firstIndex,lastIndex);
				return;
			case 6 :
				impl.writeDoubles(name,doubles,calendar,firstIndex,lastIndex);
				return;
			case 7 :
				impl.writeStrings(name,strings,statuses,calendar,firstIndex,lastIndex,characterEncoding,"setObservations");
				return;
			case 8 :
				impl.writeBooleans(name,booleans,calendar,firstIndex,lastIndex);
				return;
			case 9 :
				impl.writeDates(name,dates,valueCalendar,calendar,firstIndex,lastIndex);
				return;
			default :
				throw new InternalErrorUchkException(this, "AlgorithmConsistency", null);
			}
		}
		else
		{
			float[] floatSlice = null;
			double[] doubleSlice = null;
			byte[] statusSlice = null;
			int[] dateSlice = null;
			String[] stringSlice = null;
			byte[] booleanSlice = null;

			/* 
				Write the observations in runs of consecutive periods of the calendar.
			*/
			long[] indexes = list.getIndexes();

			// Otherwise the list's indexes are grouped into runs where each index is the next
			// period of the series calendar after the previous one, and each run is written
			// separately. Every index is checked for alignment.
			int runStart = 0;

			checkIndexAligned(indexes[0], calendar);
			long runBegin = indexes[0];

			int nextStart = 0;
			int n = 0;

			while (n < indexes.length)
			{
				int runStop = runStart;
				long runEnd = runBegin;

				// Example: indexes for January, February and April of a monthly calendar give run
				// 0..1 (January to February) and run 2..2 (April), two writes of lengths 2 and 1.
				n++;
				while (n < indexes.length)
				{
					nextStart = n;
					checkIndexAligned(indexes[n], calendar);

					// A gap ends the run: n stays on the first index of the next run and nextStart
					// remembers its position.
					if (indexes[nextStart] != calendar.startsStrictlyAfter(indexes[runStop]))
						break;

					runStop = nextStart;
					runEnd = indexes[n];
					n++;
				}

				// The run covers array positions runStart..runStop, and runBegin..runEnd give the
				// calendar indexes sent to impl.
				int thisLength = runStop - runStart + 1;

				switch (calendarTiqType.getCode())
				{
				case 5 :
					floatSlice = new float[thisLength];
					System.arraycopy(floats, runStart, floatSlice, 0, thisLength);
					impl.writeFloats(name,floatSlice,calendar,runBegin,runEnd);
					break;
				case 6 :
					doubleSlice = new double[thisLength];
					System.arraycopy(doubles, runStart, doubleSlice, 0, thisLength);
					impl.writeDoubles(name,doubleSlice,calendar,runBegin,runEnd);
					break;
				case 7 :
					stringSlice = new String[thisLength];
					statusSlice = new byte[thisLength];
					System.arraycopy(strings, runStart, stringSlice, 0, thisLength);
					System.arraycopy(statuses, runStart, statusSlice, 0, thisLength);
					impl.writeStrings(name,stringSlice,statusSlice,calendar,runBegin,runEnd,characterEncoding,"setObservations");
					break;
				case 8 :
					booleanSlice = new byte[thisLength];
					System.arraycopy(booleans, runStart, booleanSlice, 0, thisLength);
					impl.writeBooleans(name,booleanSlice,calendar,runBegin,runEnd);
					break;
				case 9 :
					dateSlice = new int[thisLength];
					System.arraycopy(dates, runStart, dateSlice, 0, thisLength);
					impl.writeDates(name,dateSlice,valueCalendar,calendar,runBegin,runEnd);
					break;
				default :
					throw new InternalErrorUchkException(this, "AlgorithmConsistency", null);
				}

				// Starts the next run at the index that broke this one; when n reaches the end the
				// outer loop stops.
				if (n < indexes.length)
				{
					runStart = nextStart;
					runBegin = indexes[n];
				}
			}
		}
	}

	public void
	setTiqValue(String name, TiqValue value)
		throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException
	{
		Object obj = value.getValue();
		byte status = value.getStatus();

		// LONG values use writeLongTiqValue, which does not allow DATE scalars; other types go
		// through the Object dispatcher.
		if (value.getTiqType() == TiqType.LONG)
		{
			writeLongTiqValue(name, ((Long) obj).longValue(), status);
			return;
		}
		setTiqValue(name, obj, status);
	}

	public void
	setTiqValue(String name, float value, byte status)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		// Each numeric setTiqValue overload follows the same pattern: check the scalar's type,
		// then write a validated float or double, or the value's text for STRING scalars.
		TiqType[]		types = { TiqType.FLOAT, TiqType.DOUBLE, TiqType.STRING };
		TiqType			tiqType = checkTiqValueType(name, status, types);

		if (tiqType == TiqType.FLOAT)
		{
			impl.writeFloat(name, toFrdbFloatChecked("setTiqValue", value, status));
			return;
		}

		if (tiqType == TiqType.DOUBLE)
		{
			impl.writeDouble(name, toFrdbDoubleChecked("setTiqValue", (double)value, status));
			return;
		}

		/*
			Convert to string and use that.
		*/
		impl.writeString(name, Float.toString(value),status,characterEncoding,"setTiqValue");
	}

	public void
	setTiqValue(String name, double value, byte status)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		TiqType[]		types = { TiqType.FLOAT, TiqType.DOUBLE, TiqType.STRING };
		TiqType			tiqType = checkTiqValueType(name, status, types);

		if (tiqType == TiqType.FLOAT)
		{
			impl.writeFloat(name, toFrdbFloatChecked("setTiqValue", (float)value, status));
			return;
		}

		if (tiqType == TiqType.DOUBLE)
		{
			impl.writeDouble(name, toFrdbDoubleChecked("setTiqValue", value, status));
			return;
		}

		/*
			Convert to string and use that.
		*/
		impl.writeString(name, Double.toString(value),status,characterEncoding,"setTiqValue");
	}

	public void
	setTiqValue(String name, byte value, byte status)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		TiqType[]		types = { TiqType.FLOAT, TiqType.DOUBLE, TiqType.STRING };
		TiqType			tiqType = checkTiqValueType(name, status, types);

		if (tiqType == TiqType.FLOAT)
		{
			impl.writeFloat(name, toFrdbFloatChecked("setTiqValue", (float)value, status));
			return;
		}

		if (tiqType == TiqType.DOUBLE)
		{
			impl.writeDouble(name, toFrdbDoubleChecked("setTiqValue", (double)value, status));
			return;
		}

		/*
			Convert to string and use that.
		*/
		impl.writeString(name, Byte.toString(value),status,characterEncoding,"setTiqValue");
	}

	public void
	setTiqValue(String name, short value, byte status)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		TiqType[]		types = { TiqType.FLOAT, TiqType.DOUBLE, TiqType.STRING };
		TiqType			tiqType = checkTiqValueType(name, status, types);

		if (tiqType == TiqType.FLOAT)
		{
			impl.writeFloat(name, toFrdbFloatChecked("setTiqValue", (float)value, status));
			return;
		}

		if (tiqType == TiqType.DOUBLE)
		{
			impl.writeDouble(name, toFrdbDoubleChecked("setTiqValue", (double)value, status));
			return;
		}

		/*
			Convert to string and use that.
		*/
		impl.writeString(name, Short.toString(value),status,characterEncoding,"setTiqValue");
	}

	public void
	setTiqValue(String name, int value, byte status)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		TiqType[]		types = { TiqType.FLOAT, TiqType.DOUBLE, TiqType.STRING };
		TiqType			tiqType = checkTiqValueType(name, status, types);

		if (tiqType == TiqType.FLOAT)
		{
			impl.writeFloat(name, toFrdbFloatChecked("setTiqValue", (float)value, status));
			return;
		}

		if (tiqType == TiqType.DOUBLE)
		{
			impl.writeDouble(name, toFrdbDoubleChecked("setTiqValue", (double)value, status));
			return;
		}

		/*
			Convert to string and use that.
		*/
		impl.writeString(name, Integer.toString(value),status,characterEncoding,"setTiqValue");
	}

	public void
	setTiqValue(String name, long value, byte status)
		throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException
	{
		TiqType[]			types = {
								TiqType.FLOAT, TiqType.DOUBLE, TiqType.STRING, TiqType.DATE
									};
		DataObjectInfo		info;
		TiqType				tiqType;

		// Looks up directly so the value calendar from info is available when the scalar is of
		// type DATE.
		info = lookupObjectInfo("setTiqValue", name, false);
		tiqType = checkScalarType(info, status, types);

		if (tiqType == TiqType.FLOAT)
		{
			impl.writeFloat(name, toFrdbFloatChecked("setTiqValue", (float)value, status));
			return;
		}

		if (tiqType == TiqType.DOUBLE)
		{
			impl.writeDouble(name, toFrdbDoubleChecked("setTiqValue", (double)value, status));
			return;
		}

		if (tiqType == TiqType.DATE)
		{
			// The long is read as a date index in the scalar's value calendar; status 0 requires
			// alignment.
			RegularCalendar		valueCalendar = info.getValueCalendar();
			int					date = toFrdbDateChecked(value, status, valueCalendar);

			impl.writeDate(name, date, valueCalendar);
			return;
		}

		/*
			Convert value to string and use that.
		*/
		impl.writeString(name, Long.toString(value),status,characterEncoding,"setTiqValue");
	}

	/**
		Writes a long taken from a TiqValue; unlike setTiqValue, DATE scalars are not accepted.
	*/
	private void
	writeLongTiqValue(String name, long value, byte status)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		// Same as the long overload of setTiqValue without the DATE branch.
		TiqType[]		types = { TiqType.FLOAT, TiqType.DOUBLE, TiqType.STRING };
		TiqType			tiqType = checkTiqValueType(name, status, types);

		if (tiqType == TiqType.FLOAT)
		{
			impl.writeFloat(name, toFrdbFloatChecked("setTiqValue", (float)value, status));
			return;
		}

		if (tiqType == TiqType.DOUBLE)
		{
			impl.writeDouble(name, toFrdbDoubleChecked("setTiqValue", (double)value, status));
			return;
		}

		impl.writeString(name, Long.toString(value),status,characterEncoding,"setTiqValue");
	}

	public void
	setTiqValue(String name, TiqDate value, byte status)
		throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException
	{
		TiqType[]			types = { TiqType.DATE, TiqType.STRING };
		DataObjectInfo		info;
		TiqType				tiqType;

		// DATE scalars store the date's internal index converted with the value calendar; STRING
		// scalars store its text.
		info = lookupObjectInfo("setTiqValue", name, false);
		tiqType = checkScalarType(info, status, types);

		if (tiqType == TiqType.DATE)
		{
			RegularCalendar		valueCalendar = info.getValueCalendar();
			int					date;

			date = toFrdbDateChecked(value.toInternal(), status, valueCalendar);
			impl.writeDate(name, date, valueCalendar);
			return;
		}

		impl.writeString(name, value.toString(),status,characterEncoding,"setTiqValue");
	}

	public void
	setTiqValue(String name, boolean value, byte status)
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		TiqType[]			types = { TiqType.BOOLEAN, TiqType.STRING };

		// The type check returns either BOOLEAN or STRING; anything else has already thrown.
		if (checkTiqValueType(name, status, types) == TiqType.BOOLEAN)
		{
			impl.writeBoolean(name, FrdbHelper.toFrdbBoolean(value, status));
			return;
		}
		impl.writeString(name, Boolean.toString(value),status,characterEncoding,"setTiqValue");
	}

	public void
	setTiqValue(String name, Object value, byte status)
		throws ObjectAccessChkException, DateAlignmentChkException, ConnectionFailedChkException
	{
		// Runtime-class dispatch to the typed overloads; anything else must go to a STRING scalar
		// and is written via value.toString().
		if (value instanceof Byte)
		{
			setTiqValue(name, ((Byte)value).byteValue(), status);
			return;
		}

		if (value instanceof Short)
		{
			setTiqValue(name, ((Short)value).shortValue(), status);
			return;
		}

		if (value instanceof Integer)
		{
			setTiqValue(name, ((Integer)value).intValue(), status);
			return;
		}

		if (value instanceof Long)
		{
			setTiqValue(name, ((Long)value).longValue(), status);
			return;
		}

		if (value instanceof Float)
		{
			setTiqValue(name, ((Float)value).floatValue(), status);
			return;
		}

		if (value instanceof Double)
		{
			setTiqValue(name, ((Double)value).doubleValue(), status);
			return;
		}

		if (value instanceof Boolean)
		{
			setTiqValue(name, ((Boolean)value).booleanValue(), status);
			return;
		}

		if (value instanceof TiqDate)
		{
			setTiqValue(name, (TiqDate)value, status);
			return;
		}

		TiqType[]			types = { TiqType.STRING };

		checkTiqValueType(name, status, types);

		impl.writeString(name, value.toString(),status,characterEncoding,"setTiqValue");
	}

	/**
		Returns an estimate of how many bytes the string values of the given
		object will occupy: length plus one for valid values, three otherwise.
	*/
	private int
	estimateStringBytes(TiqObject tiqObject)
	{
		int		total;

		// Example: values "AB" with status 0 and "" with a missing status give 3 + 3 = 6 bytes.
		total = 0;

		String[]		values = tiqObject.getObservations().getValues().getStringArray();
		byte[]			statuses = tiqObject.getObservations().getStatuses();

		for (int i = 0; i < values.length; i++)
		{
			if (statuses[i] == 0)
				total += values[i].length() + 1;
			else
				total += (3);
		}

		return (total);
	}

	/**
		Checks that an index slot is aligned as required by the calendar.
	*/
	private void
	checkIndexAligned(long index, RegularCalendar calendar)
		throws DateAlignmentChkException, DataTypeChkException
	{
		// CASE indexes are plain positions and need no alignment or range check.
		if (calendar.getFrequency() == TiqFrequency.CASE)
			return;

		// An index is aligned only if it is the start of its own calendar period, so an index
		// inside a period is refused.
		if (calendar.startsBefore(index) != index)
		{
			Object[]	args = { DateHelper.dateIndexToString(index) };

			throw new DateAlignmentChkException(this, "", args);
		}

		// Also applies the FAME date range limits from dsValidateDate.
		dsValidateDate(new TiqDate(index), calendar);
	}

	void
	requireTransaction(String operation)
	{
		// Writes need an open transaction on the connection; this throws an unchecked exception
		// instead of starting one.
		if (!getConnection().hasTransaction())
		{
			Object[]				args = { operation };

			throw new UnsupportedOperationUchkException(this, "NoTransaction", args);
		}
	}

	public void
	checkDataStoreOpen(String operation)
		throws ConnectionFailedChkException
	{
		ConnectionLostChkException 	lost;

		// When the store closed because the connection was lost, that recorded exception is
		// rethrown so callers see the original cause.
		if (closed)
		{
			lost = getConnection().getLostItException();
			if (lost != null) throw lost; 

			Object[]	args = { operation };

			throw new UnsupportedOperationUchkException(this, "ClosedDataStore", args);
		}
	}

	void
	checkWriteable(String operation)
	{
		// Unchecked refusal for read-only stores; checkNamesWriteable is the checked counterpart
		// for global names and aliases.
		if (openMode == TiqAccess.READ_ONLY)
		{
			Object[] args = { operation };

			throw new UnsupportedOperationUchkException(this, "NotWriteable", args);
		}
	}

	void
	checkNamesWriteable(String operation)
		throws ObjectAccessChkException
	{
		if (openMode == TiqAccess.READ_ONLY)
		{
			throw new ObjectUnavailableChkException(this, "GlobalNamesAliases", null);
		}
	}
	
	/**
	 * Channel numbers are whatever impl reports.
	 */
	public int getReadChannel()
	{
		return(impl.getReadChannel());
	}
	
	public int getWriteChannel()
	{
		return(impl.getWriteChannel());
	}
	
	public FameDbDataStoreImpl getImpl()
	{
		return(impl);
	}
	
	GLOID
	makeGloid(String inName)
	{
		// A GLOID combines the connection's service, this database's name and the object name,
		// which storeObject has already upper-cased.
		return (new GLOID(connection.getService(), dataBaseName, inName));
	}

	void
	failOnIo(DataIOChkException e)
		throws DataIOChkException
	{
		// Records the I/O error and marks the store closed so every later checkDataStoreOpen call
		// refuses, then rethrows the same exception.
		this.setDataIO(e);
		closed=true;
		throw e;
	}

}
