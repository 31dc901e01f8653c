package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqConstants;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.data.Attribute;
import com.telsalio.timeiq.data.AttributeMap;
import com.telsalio.timeiq.data.AttributeType;
import com.telsalio.timeiq.data.BadStatusCodeUchkException;
import com.telsalio.timeiq.dates.DateOverflowChkException;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.SimpleCalendar;
import com.telsalio.timeiq.dates.TiqDate;
import com.telsalio.timeiq.dates.TiqFrequency;
import com.telsalio.timeiq.messages.MessageCenter;
import com.telsalio.timeiq.messages.Messenger;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.DataObjectInfo;
import com.telsalio.timeiq.persistence.DataTypeChkException;
import com.telsalio.timeiq.persistence.DateAlignmentChkException;
import com.telsalio.timeiq.persistence.NotFoundChkException;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;
import com.telsalio.timeiq.persistence.ObjectUnavailableChkException;
import com.telsalio.timeiq.persistence.UnsupportedDataTypeUchkException;
import com.telsalio.timeiq.persistence.fame.FameDbDataStore;
import com.telsalio.timeiq.persistence.fame.FameDbObjectInfo;

import java.util.Locale;

/**
 * Information about a single object in an FRDB data store.
 * Starts with the cursor attributes and fetches the descriptor when it is needed.
 * Also provides direct access to attribute values.
 */
final class FrdbDataObjectInfo extends FameDbObjectInfo
    implements DataObjectInfo, TiqConstants
{
	
	/**
	 * Cache of the data store that holds this object.
	 */
	private FrdbDataStore cache;
	
	/**
	 * Cursor attributes record matching the object.
	 */
	private FieldRecord attrInfo;
	
	/**
	 * Conventional attribute fields from descriptor record matching the object.
	 */
	private AttributeDescriptor attrData;
	
    /**
     * Set when the cursor attributes need no further validation.
     */
    private boolean unresolved;
    
    /**
     * Whether the data store cache is purged when obsolete cursor information is reloaded.
     */
    private boolean reloadable;
    
    
    /**
     * Constructs and binds to an object by name; the object is not reloadable.
     */
    FrdbDataObjectInfo(FameDbDataStore dataStore, FrdbDataStore cache,
                      String name)
        throws ObjectAccessChkException, ConnectionFailedChkException
    {
        this(dataStore, cache, name, false);
    }
    
    /**
     * Constructs and binds to an object by name.
     */
    FrdbDataObjectInfo(FameDbDataStore dataStore, FrdbDataStore cache,
                      String name, boolean reloadable)
        throws ObjectAccessChkException, ConnectionFailedChkException
    {
        // The cursor is loaded at once, so a missing, suspended or unsupported object fails here
        // rather than on first use.
        super(dataStore, name);
        this.cache = cache;
        this.reloadable = reloadable;
        reloadInfo();
    }
    
    /**
     * Constructs with all supporting database information provided.
     */
    FrdbDataObjectInfo(FameDbDataStore dataStore, FrdbDataStore cache,
                       String name, FieldRecord attrInfo, AttributeDescriptor attrData)
    {
        super(dataStore, name);
        this.cache = cache;
        this.attrInfo = attrInfo;
        this.attrData = attrData;
        // Without the extra flag, validateInfo never sends a refresh for this object.
        if (!this.attrInfo.hasExtraFlag()) {
        	unresolved = true;
        }
    }
    
    /**
     * Constructs an invalid object in the event of a connection failure.
     */
    FrdbDataObjectInfo(ConnectionFailedChkException exception)
    {
        super(exception);
    }
    
    /**
     * Constructs an invalid object in the event of an access failure.
     */
    FrdbDataObjectInfo(ObjectAccessChkException exception)
    {
        super(exception);
    }
    
    
    public String getTrueName()
        throws ObjectAccessChkException, ConnectionFailedChkException
    {
    	checkExceptions();
        // When this bit is set, the true name comes from the descriptor, loading it if needed.
        // Otherwise the name given at construction is returned.
        if (attrInfo.hasBit64()) {
        	ensureLoaded();
        	return attrData.getATTname();
        }
    	return _name;
    }

    /**
     * Gets the name by which the object is known.
     */
    protected String getBestName()
        throws ObjectAccessChkException, ConnectionFailedChkException
    {
       return getName();
    }

    public TiqClass getTiqClass()
        throws ObjectAccessChkException, ConnectionFailedChkException
    {
    	checkExceptions();
        return FrdbHelper.classFromCode(attrInfo.getType(), attrInfo.getTypeCode());
    }

    public TiqType getTiqType()
        throws ObjectAccessChkException, ConnectionFailedChkException
    {
    	checkExceptions();
    	return FrdbHelper.typeFromCode(attrInfo.getTypeCode(), attrInfo.getType());
    }

    public RegularCalendar getCalendar()
        throws ObjectAccessChkException, ConnectionFailedChkException
    {
    	checkExceptions();
        int type = attrInfo.getType();
        short typeCode = attrInfo.getTypeCode();
        // This type and type code pair uses the fixed case calendar. All other objects take their
        // calendar from the cursor flags.
        if (type == 1 &&
        	typeCode == -13312) {
            return SimpleCalendar.CASE;
        }
        return FrdbHelper.calendarFromCode(attrInfo.getFlags());
    }

    public RegularCalendar getValueCalendar()
        throws ObjectAccessChkException, ConnectionFailedChkException
    {
    	checkExceptions();
        // The value calendar is derived from the type code, not from the flags used by
        // getCalendar.
        return FrdbHelper.calendarFromCode(attrInfo.getTypeCode());
    }

    public long getFirstIndex()
        throws ObjectAccessChkException, ConnectionFailedChkException
    {
    	checkExceptions();
        int type = getClassCode();
        short typeCode = attrInfo.getTypeCode();
        // For the type 1, -13312 pair, the stored value is returned as is, with no calendar
        // conversion. getCalendar returns SimpleCalendar.CASE for the same pair.
        if (type == 1 &&
        	typeCode == -13312) {
        	int frdbDate = attrInfo.getValueA();
        	if (frdbDate == 0) {
        		// Long.MIN_VALUE + 1 is returned whenever there is no first index: a stored value
        		// of zero, or any class code other than 0.
        		return -9223372036854775807L;
        	}
        	return frdbDate;
        }
    	if (type != 0) {
    		return -9223372036854775807L;
        }
    	// Validation runs only after the early returns, so the special pair and nonzero class
    	// codes never trigger a refresh request.
    	validateInfo();
    	int frdbDate = attrInfo.getValueA();
    	if (frdbDate == 0) {
    		return -9223372036854775807L;
    	}
    	// The stored index is converted using the object's own calendar from getCalendar.
    	return FrdbHelper.fromFrdbDate(frdbDate, getCalendar());
    }

    public long getLastIndex()
        throws ObjectAccessChkException, ConnectionFailedChkException
    {
    	checkExceptions();
        int type = getClassCode();
        short typeCode = attrInfo.getTypeCode();
        if (type == 1 &&
        	typeCode == -13312) {
        	int lastDate = attrInfo.getValueB();
        	if (lastDate == 0) {
        		return -9223372036854775807L;
        	}
        	return lastDate;
        }
    	if (getClassCode() != 0) {
    		return -9223372036854775807L;
        }
    	// Same rules as getFirstIndex, applied to the second stored value.
    	validateInfo();
    	int lastDate = attrInfo.getValueB();
    	if (lastDate == 0) {
    		return -9223372036854775807L;
    	}
    	return FrdbHelper.fromFrdbDate(lastDate, getCalendar());
    }
    

    /**
     * Refreshes and validates the cursor attributes unless no validation is needed.
     */
    private void validateInfo()
        throws ObjectAccessChkException, ConnectionFailedChkException
    {	
    	// Only an object built from supplied records whose cursor has the extra flag reaches the
    	// refresh. Every other path leaves unresolved set.
    	if (!unresolved) {
	    	StatementExecuteRequest request = new StatementExecuteRequest();
	    	request.setParameters(getContext());
	    	request.setCursor(attrInfo);
	    	request.setStatement(_name);
	       FieldsReply sreply = (FieldsReply)sendRequest(request);
	       if (!sreply.isSuccess()) {
	           int status = sreply.getStatus();
	           // Status 512 is not logged, because it becomes an ordinary NotFoundChkException.
	           if (status != 512) {           		
	    			MessageCenter.getInstance().send(getClass(),
															    		   Messenger.DEVEL_TYPE,
															    		   Messenger.METHOD_LEVEL,
															    		   _name + " chkfl failure status: " + status);
	           }
	           switch (status) {
	      	
	           case 512:
	               Object[] args = { _name };
	               throw new NotFoundChkException(this, "", args);
                   
               // Both status codes are reported as a suspended object, not as a bad status.
               case 28965:
               case 28966:
                   throw new ObjectUnavailableChkException(this, "Suspended",
                                                            new Object[]{_name, _dataStore.toString()});
	                   
	           default:
                   args = new Object[]{new Integer(status)};
	               throw new BadStatusCodeUchkException(this, "", args);
	           }
	       }
	       // The refreshed cursor replaces the old one before the type checks run, so a rejected
	       // type still leaves the new cursor in place.
	       attrInfo = sreply.getResult();
	       // An object whose type code or flags are a calendar code is rejected as an unsupported
	       // data type.
	       if (hasUnsupportedType() ||
	           FrdbHelper.isCalendarCode(attrInfo.getFlags())) {
	           Object[] args = { _name };
	    	   throw new DataTypeChkException(this, "PPYValues", args);
	       }
    	}
    }
    
    /**
     * Gets the class code from the cursor attribute buffer.
     */
    int getClassCode()
        throws ObjectAccessChkException, ConnectionFailedChkException 
    {         
    	checkExceptions();
    	return attrInfo.getType();
    }
    
    /**
     * Gets the aliases as a raw text string.
     */
    String getAliasText()
        throws ObjectAccessChkException, ConnectionFailedChkException
    {
    	checkExceptions();
    	ensureLoaded();
    	return attrData.getATTalias();
    }
    
    /**
     * Gets the values of the named attributes from the data store.
     */
    public AttributeMap getAttributes(String[] attributeNames)
        throws ObjectAccessChkException, ConnectionFailedChkException
    {  
    	checkExceptions();
    	ensureLoaded();
        return _dataStore.getAttributes(getName(), attributeNames);
    }
    
    /**
     * Gets calendar basis from the attribute buffer.
     */
    public RegularCalendar getBasis()
        throws ObjectAccessChkException, ConnectionFailedChkException
    {
    	checkExceptions();
    	ensureLoaded();
    	// Basis 1 maps to the business calendar and basis 3 to the daily calendar. Any other value
    	// returns null.
    	short basis = (short)attrData.getATTbasis();
    	if (basis == 1) {
    		return RegularCalendar.BUSINESS;
    	}
    	if (basis == 3) {
    		return RegularCalendar.DAILY;
    	}
        return null;
    }
    
    /**
	 * Gets an attribute value as an Attribute object, with a nonzero status for unreadable values.
	 * Throws NotFoundChkException if the attribute does not exist or is not set.
	 */
    public Attribute getAttribute(String itemName)
        throws ObjectAccessChkException, ConnectionFailedChkException
    {
    	checkExceptions();
        itemName = itemName.toUpperCase(Locale.ENGLISH);
        Attribute guideAttribute = _dataStore.getObjectAttributesTemplate().getAttribute(itemName);
        if (guideAttribute == null) {
            throw new NotFoundChkException(this, "AttrNotExist", new Object[]{itemName, _dataStore.toString()});        	
        }
        AttributeType attributeType = guideAttribute.getAttributeType();
        Attribute attribute = new Attribute(itemName, attributeType);
        Object attributeValue = fetchAttributeValue(attribute);
        // A value of null means the attribute exists in the template but is not set on this
        // object.
        if (attributeValue == null) {
            throw new NotFoundChkException(this, "AttrNotSet", new Object[]{itemName, _name, _dataStore.toString()});
        }
        
    	if (itemName.equals("DESCRIPTION") || itemName.equals("DOCUMENTATION")) {
    		attribute = makeStringAttribute(itemName, (byte[])attributeValue);
    		return attribute;
    	}
    	if (itemName.equals("ASSOCIATE")) {
    		// The associate value is returned as a namelist, parsed from the literal text.
    		return new Attribute("ASSOCIATE",
    				               _dataStore.fromNlLiteral((String)attributeValue),
    				               (byte)0);
    	}
    	
        switch (attributeType.getCode())
        {
        	case 5:
        		byte fstatus = FrdbHelper.floatStatus((Float)attributeValue, false);
        		Float fVal;
        		if (fstatus == 0) {
        			fVal = (Float)attributeValue;
        		} else {
        			fVal = (Float) Attribute.defaultValue(AttributeType.FLOAT);
        		}
		        attribute = new Attribute(itemName, fVal, fstatus);
        		return attribute;
        		
        	case 6:
        		byte dstatus = FrdbHelper.doubleStatus((Double)attributeValue, false);
        		Double dVal;
        		if (dstatus == 0) {
        			dVal = (Double)attributeValue;
        		} else {
        			dVal = (Double) Attribute.defaultValue(AttributeType.DOUBLE);
        		}
        		attribute = new Attribute(itemName, dVal, dstatus);
        		return attribute;
        		
        	case 7:
     			attribute = makeStringAttribute(itemName, (byte[])attributeValue);
        		return attribute;
        		
        	// The namelist case always returns.
        	case 11:
     			attribute = makeNamelistAttribute(itemName, (byte[])attributeValue);
        		return attribute;

        	case 8:
        		boolean boolValue = ((Byte)attributeValue).byteValue() == 1;
        		byte bstatus = FrdbHelper.booleanStatus(
        				((Byte)attributeValue).byteValue(), false);
        		Boolean bVal;
        		if (bstatus == 0) {
        			bVal = new Boolean(boolValue);
        		} else {
        			bVal = (Boolean) Attribute.defaultValue(AttributeType.BOOLEAN);
        		}
        		attribute = new Attribute(itemName, bVal, bstatus);
        		return attribute;

        	case 9:
        		// The raw value here is the ColumnInfo built by fetchAttributeValue: the index in
        		// count and the calendar code in kind.
        		int dateIndex = ((ColumnInfo)attributeValue).count;
        		RegularCalendar cal = FrdbHelper.calendarFromCode(((ColumnInfo)attributeValue).kind);
        		TiqFrequency frequency = cal.getFrequency();
        		TiqDate tiqDate;
        		// A nonzero date status replaces the value with the default date, and the status
        		// is kept on the attribute.
        		byte code = FrdbHelper.dateStatus(dateIndex, false);
        		if (code == 0) {
        			long date = FrdbHelper.fromFrdbDate(dateIndex, cal);
        			tiqDate = new TiqDate(date);
        			tiqDate.setFrequency(frequency);
        		} else {
        			tiqDate = (TiqDate)Attribute.defaultValue(AttributeType.DATE);
        		}
        		try {
					attribute = new Attribute(itemName, tiqDate, cal, code);
				} catch (DateAlignmentChkException e) {
					Object[] args = { e.toString() };
					throw new InternalErrorUchkException(this, "UnexpectedException", args);
				}
        		return attribute;
        }
        // Type codes with no case return the plain attribute built above, with no value set.
        return attribute;
    }

    /**
     * Converts a string buffer to a string Attribute with its status code.
     */
    private Attribute makeStringAttribute(String name, byte[] buf)
    {
        byte code = FrdbHelper.stringStatus(buf, false);
        if (code == 0) {
        	return new Attribute(name, _dataStore.bytesToString(buf), code);
        }
        return new Attribute(name,
        		             Attribute.defaultValue(AttributeType.STRING),
        		                                    code);
    }
    
 
    /**
     * Converts a namelist value as returned by the descriptor buffer to an Attribute.
     */
    private Attribute makeNamelistAttribute(String name, byte[] buf)
    {
        byte code = FrdbHelper.stringStatus(buf, false);
        if (code == 0) {
        	String nlTxt = _dataStore.bytesToString(buf);
        	return new Attribute(name, _dataStore.fromNlLiteral(nlTxt), code);
        }
        return new Attribute(name,
        		             (String[])Attribute.defaultValue(AttributeType.NAMELIST),
        		                                              code);
    }
    
    /**
     * Fetches the raw value of an attribute from the descriptor,
     * or null if the attribute is not set.
     */
    private Object fetchAttributeValue(Attribute att)
    	throws ObjectAccessChkException, ConnectionFailedChkException
    {
    	Object attval = null;
    	String itemName = att.getName().toUpperCase(Locale.ENGLISH);
    	AttributeType attType = att.getAttributeType();
    	AttributeEntry ai = cache.getAttrInfo(itemName);
    	// A value of -1 remains when the attribute table has no entry for the name.
    	byte attCode = -1;
    	if (ai != null) {
    		attCode = ai.getCode();
    	}
    	ensureLoaded();
    	// These three names are resolved from fixed descriptor fields before the attribute table
    	// entry is used.
    	if (itemName.equals("DESCRIPTION")) {
    		return attrData.getATTdesc();
    	}
    	if (itemName.equals("DOCUMENTATION")) {
    		return attrData.getATTdoc();
    	}
    	if (itemName.equals("ASSOCIATE")) {
    		String str = _dataStore.bytesToString(attrData.getATTassoc());
    		// An empty namelist literal counts as not set.
    		if (str.equals("{}")) {
    			return null;
    		}
    		return str;
    	}
    	switch (attType.getCode())
        {
        case 9:
    		ColumnInfo dData = new ColumnInfo(this);
    		dData.count = attrData.getATTudatIndex(attCode);
    		dData.kind = attrData.getATTudatFreq(attCode);
    		// Integer.MAX_VALUE marks an unset date. floatND, doubleND and a boolean byte of -1
    		// play the same role below.
    		if (dData.count != Integer.MAX_VALUE) {
    		    attval = dData;
    		}
    		break;
    			
    	case 7:
    		attval = attrData.getATTustr(attCode);
    		break;
    		
    	case 11:
    		attval = attrData.getATTunl(attCode);
    		break;

    	case 5:
            float fval = attrData.getATTunum(attCode);
            if (fval != FrdbConstants.floatND) {
                attval = new Float(fval);
            }
            break;
    		
    	case 6:
            double dval = attrData.getATTuprec(attCode);
            if (dval != FrdbConstants.doubleND) {
                attval = new Double(dval);
            }
            break;
    		
    	case 8:
            byte bval = attrData.getATTubool(attCode);
            if (bval != -1) {
                attval = new Byte(bval);
            }
            break;
    		
    	// These attribute type codes are rejected, so a template attribute of one of these types
    	// always throws here.
    	case 0:
    	case 1:
    	case 2:
    	case 3:
    	case 4:
    	case 10:
    		throw new UnsupportedDataTypeUchkException(this, "AttrSet",
    				new Object[] {attType.toString(), itemName});
        	
    	default:
    		break;
        }

    	
        return attval;
    }
    
    /**
     * Obtains the documentation as a byte array.
     * Handles cursor staleness and recovery from invalid session.
     */
    protected byte[] getDoc()
    	throws ObjectAccessChkException, ConnectionFailedChkException
    {
    	ensureLoaded();
    	return attrData.getATTdoc();
    }

    /**
     * Obtains the description as a byte array.
     * Handles cursor staleness and recovery from invalid session.
     */
    protected byte[] getDesc()
    	throws ObjectAccessChkException, ConnectionFailedChkException
    {
    	ensureLoaded();
    	return attrData.getATTdesc();
    }
    
    /**
     * Obtains the aliases as text.
     * Handles cursor staleness and recovery from invalid session.
     */
    protected String getAliases()
    	throws ObjectAccessChkException, ConnectionFailedChkException
    {
    	ensureLoaded();
    	return attrData.getATTalias();
    }
    
    /**
     * Obtains and returns the string length of the time series.
     * Handles cursor staleness and recovery from invalid session.
     */
    short getStringLength()
    	throws ObjectAccessChkException, ConnectionFailedChkException
    {
    	checkExceptions();
    	ensureLoaded();
    	return attrData.getATTstrlen();
    }
    
    /**
     * Gets the observed attribute from the descriptor.
     */
    public TiqObserved getObserved()
    	throws ObjectAccessChkException, ConnectionFailedChkException
    {
    	checkExceptions();
    	ensureLoaded();
    	return FrdbHelper.observedFromCode(attrData.getATTobsv());
    }
    
    
    /**
     * Fetches the underlying creation date as a TiqDate.
     */
    public TiqDate getCreationDate()
    	throws ObjectAccessChkException, ConnectionFailedChkException
    {
    	checkExceptions();
    	ensureLoaded();
    	// The descriptor stores creation and modification times at secondly frequency.
    	return new TiqDate(attrData.getATTcredat(), TiqFrequency.SECONDLY);
    }
    
    /**
     * Fetches the underlying modification date as a TiqDate.
     */
    public TiqDate getModificationDate()
    	throws ObjectAccessChkException, ConnectionFailedChkException
    {
    	checkExceptions();
    	ensureLoaded();
    	return new TiqDate(attrData.getATTmoddat(), TiqFrequency.SECONDLY);
    }

    /**
     * Determines whether the object's type code is a calendar code, which is not supported.
     */
    boolean hasUnsupportedType()
    {
    	return FrdbHelper.isCalendarCode(attrInfo.getTypeCode());
    }
    
    /**
     * Gets the cursor object.
     */
    FieldRecord getInfo()
    {
    	return attrInfo;
    }
  
    
    /**
     * Looks up the object by name and reloads its cursor attributes,
     * invalidating the descriptor.
     */
    void reloadInfo()
    	throws ObjectAccessChkException, ConnectionFailedChkException
    {
    	// The descriptor is cleared before the lookup is sent, so it stays cleared even when the
    	// lookup throws. Any later access then fetches it again through ensureLoaded.
    	attrData = null; //invalidates descriptor cache
    	// After a reload, validateInfo does nothing until unresolved is cleared again.
    	unresolved = true;
    	NamedTargetRequest nreq = new NamedTargetRequest();
    	nreq.setName(_name, _dataStore.toString());
    	nreq.setTarget(getContext());
    	NamedColumnReply nr = (NamedColumnReply)sendRequest(nreq);
    	if (!nr.isSuccess()) {
            int status = nr.getStatus();
            if (status != 512) {           		
     			MessageCenter.getInstance().send(getClass(),
														    		   Messenger.DEVEL_TYPE,
														    		   Messenger.METHOD_LEVEL,
														    		   _name + " lookup failure status: " + status);
            }
            switch (status) {
            case 512:
                Object[] args = { _name };
                throw new NotFoundChkException(this, "", args);
                
            case 28965:
            case 28966:
                throw new ObjectUnavailableChkException(this, "Suspended",
                                                         new Object[]{_name, _dataStore.toString()});
                                                        
          default:
                args = new Object[]{new Integer(status)};
                throw new BadStatusCodeUchkException(this, "", args);
            }
        }
        attrInfo = nr.getColumn();
        if (hasUnsupportedType() ||
            FrdbHelper.isCalendarCode(attrInfo.getFlags())) {
            Object[] args = { _name };
     	   throw new DataTypeChkException(this, "PPYValues", args);
        }
              	
    }
    
    /**
     * Reads a single descriptor from the database that corresponds to the buffered object.
     * The new descriptor overwrites the old on each call.
     * Handles cursor staleness and recovery from invalid session. Also checks that the object
     * is still there.
     */
    void fetchAttrData()
    	throws ObjectAccessChkException, ConnectionFailedChkException
    {
    	// Loops until a descriptor is read. A stale cursor, whether caught here or reported by
    	// status 29219, reloads the cursor and tries again, so this only ends by returning or by a
    	// non-obsolete failure.
    	while(true) {  // try again
    		try {
    			// The cursor is stale when its index differs from the index of the data store's
    			// current context handle. A null cursor skips this check and goes straight to the
    			// request.
    			if ((attrInfo != null) && (attrInfo.getIndex() != getContext().getIndex())) {
    				throw new ObsoleteFFException();
    			}
    			CursorTargetRequest creq = new CursorTargetRequest();
    			creq.setCursor(attrInfo);
    			creq.setTarget(getContext());
    			DescriptorReply dreply = null;
    			dreply = (DescriptorReply)sendRequest(creq);
           		if (!dreply.isSuccess()) {
           			int status = dreply.getStatus();
           			switch (status) {
           			case 512:
                        Object[] args = { _name };
                        throw new NotFoundChkException(this, "", args);
                        
                    case 28965:
                    case 28966:
                        throw new ObjectUnavailableChkException(this, "Suspended",
                                                                 new Object[]{_name, _dataStore.toString()});
                                                                
                    case 29219:
                        throw new ObsoleteFFException();
                           
                default:
                        args = new Object[]{new Integer(status)};
                        throw new BadStatusCodeUchkException(this, "", args);
                    }
                }
                attrData = dreply.getDescriptor();
                return;
    			
    			
    		} catch (ObsoleteFFException e) {
    			// The cache is purged only for reloadable objects whose session still refreshes.
    			// Passing false purges every entry, this object included, before reloadInfo
    			// rebuilds the cursor.
    			if (isSessionValid() && reloadable) {
    				purgeCache(false);
    			}
    			// reloadInfo clears attrData, so the next pass of the loop always sends a fresh
    			// descriptor request.
    			reloadInfo();
    		}
    	}
    }
    
    /**
     * A null attribute reference means the information has not been loaded,
     * so fetch it.
     */
    private void ensureLoaded()
    	throws ConnectionFailedChkException
    {
    	if (attrData == null) {
    		// fetchAttrData declares ObjectAccessChkException, including not-found and suspended,
    		// but here it comes back as an unchecked internal error. Only
    		// ConnectionFailedChkException passes through unchanged.
    		try {
				fetchAttrData();
			} catch (ObjectAccessChkException e) {
				Object[] args = { e.toString() };
				throw new InternalErrorUchkException(this, "UnexpectedException", args);
			}
    	}
    }
    
    /**
     * Fetches a block of values starting at the given observation.
     * Throws ObsoleteFFException if the cursor is stale.
     */
    private TypedValueReply fetchValueBlock(int num, long lead)
    	throws ObjectAccessChkException, ConnectionFailedChkException, ObsoleteFFException
    {
    	// This check runs before anything is sent, so a stale cursor is never used for a bulk
    	// read. Callers are expected to recover through recoverFromObsoleteFF.
    	if (attrInfo.getIndex() != getContext().getIndex()) {
    		throw new ObsoleteFFException();
    	}
    	FetchRowsRequest req = new FetchRowsRequest();
    	req.setCursor(attrInfo);
    	req.setTarget(getContext());
    	try {
    		// The first observation is converted to a stored date index. An overflow is treated as
    		// internal, since lead is expected to lie within the calendar.
    		req.setOffset(FrdbHelper.toFrdbDate(lead, getCalendar(), (byte)0));
    	} catch (DateOverflowChkException e) {
			throw new InternalErrorUchkException(this, "UnexpectedException", new Object[] { e.toString()} );
		}
    	// lag is not used. The count alone sets how many values come back.
    	req.setCount(num);
    	TypedValueReply bitwriter = (TypedValueReply)sendRequest(req);
        checkResponse(bitwriter);
        return bitwriter;
    }
    
	/**
     * Fetches a block of indexed string values.
     * Throws ObsoleteFFException if the cursor is stale.
     */
    private BlockWriteReply fetchIndexedValues(int num, int ifrom)
    	throws ObjectAccessChkException, ConnectionFailedChkException, ObsoleteFFException
    {
    	if (attrInfo.getIndex() != getContext().getIndex()) {
    		throw new ObsoleteFFException();
    	}
        FetchRangeRequest req = new FetchRangeRequest();
        req.setCursor(attrInfo);
        req.setTarget(getContext());
        req.setOffset(ifrom);
        req.setCount(num);
        BlockWriteReply bitwriter = (BlockWriteReply)sendRequest(req);
        checkResponse(bitwriter);
        return bitwriter;
    }
    
	 /**
     * Fetches a block of string values of the given length.
     * Throws ObsoleteFFException if the cursor is stale.
     */
    private BlockReadReply fetchStringBlock(int num, int ifrom, short length)
    	throws ObjectAccessChkException, ConnectionFailedChkException, ObsoleteFFException
    {
    	if (attrInfo.getIndex() != getContext().getIndex()) {
    		throw new ObsoleteFFException();
    	}
        ReadRangeRequest req = new ReadRangeRequest();
        req.setCursor(attrInfo);
        req.setTarget(getContext());
        req.setOffset(ifrom);
        req.setCount(num);
        // The flags field carries the fixed string length for this read.
        req.setFlags(length);
        BlockReadReply bitwriter = (BlockReadReply)sendRequest(req);
        checkResponse(bitwriter);
        return bitwriter;
    }
    
    /**
     * Checks response to bulk transfer request.
     * Deduces appropriate exception from status code.
     */	
    private void checkResponse(FrdbReply bitwriter)
    	throws ObjectAccessChkException, ConnectionFailedChkException, ObsoleteFFException
    {
        if (!bitwriter.isSuccess()) {
     	   int status = bitwriter.getStatus();
     	   switch (status) {
     	   case 512:
             		Object[] args = { _name };
                   throw new NotFoundChkException(this, "", args);
                   
            case 28965:
            case 28966:
                   throw new ObjectUnavailableChkException(this, "Suspended",
                                                            new Object[]{_name, _dataStore.toString()});
     	   // Status 29219 means the cursor is obsolete. It is thrown as ObsoleteFFException so the
     	   // caller can reload, not reported as a bad status.
     	   case 29219:
     		   throw new ObsoleteFFException();
     	   default:
                   args = new Object[]{new Integer(status)};
                   throw new BadStatusCodeUchkException(this, "", args);
            }
      }

    }

	 /**
     * Fetches and returns a block of values as a byte array.
     */
    protected byte[] getBooleanValues(int num, long lead, long lag)
        throws ObjectAccessChkException, ConnectionFailedChkException,
               ObsoleteFFException
    {
     	TypedValueReply creq = fetchValueBlock(num, lead);
        return creq.getBytes();
    }


    /**
     * Fetches and returns a block of values as an integer array.
     */
    protected int[] getDateValues(int num, long lead, long lag)
        throws ObjectAccessChkException, ConnectionFailedChkException,
               ObsoleteFFException
    {
     	TypedValueReply creq = fetchValueBlock(num, lead);
        return creq.getInts();
    }
    

    /**
     * Fetches and returns a block of values as a double array.
     */
    protected double[] getDoubleValues(int num, long lead, long lag)
        throws ObjectAccessChkException, ConnectionFailedChkException,
               ObsoleteFFException
    {
     	TypedValueReply creq = fetchValueBlock(num, lead);
        return creq.getDoubles();
    }
    
    
    /**
     * Fetches and returns a block of values as a float array.
     */
    protected float[] getFloatValues(int num, long lead, long lag)
        throws ObjectAccessChkException, ConnectionFailedChkException,
               ObsoleteFFException
    {
     	TypedValueReply creq = fetchValueBlock(num, lead);
        return creq.getFloats();
    }
    
    
    /**
     * Fetches and returns a block of values as a String array.
     * Indexed values are fetched if the string length is zero.
     * @param statuses array to receive status values
     * @param lead effective first observation to return
     * @param lag effective last observation (unused)
     * @param stringdata passed to the string status check
     * @return array of String
     */
    protected String[] getStringValues(byte[] statuses, long lead, long lag, boolean stringdata)
        throws ObjectAccessChkException, ConnectionFailedChkException,
               ObsoleteFFException
    {
    	
    	
    	// The statuses array sets how many values are fetched and must be sized by the caller.
    	int len = statuses.length;
     	short length = getStringLength();
     	String[] sVals = new String[len];     	
    	
        int frdbDate = 0;
        try {
			frdbDate = FrdbHelper.toFrdbDate(lead, getCalendar(), (byte)0);
		} catch (DateOverflowChkException e) {
			Object[] args = { e.toString() };
			throw new InternalErrorUchkException(this, "UnexpectedException", args);
		}
      	byte[][] m;
    	// A string length of zero selects the indexed fetch. Other lengths read fixed-length
    	// blocks.
    	if (length == 0) {
    		BlockWriteReply mr;
    		mr = fetchIndexedValues(len, frdbDate);
    		m = mr.getBlocks();
    	} else {
    		BlockReadReply mr;
    		mr = fetchStringBlock(len, frdbDate, length);
    		m = mr.getBlocks();
    	}

    	for (int i = 0; i < len; i++) {
    		statuses[i] = FrdbHelper.stringStatus(m[i], stringdata);
    		// A value with a nonzero status becomes an empty string.
    		if (statuses[i] != 0) {   
    			sVals[i] = "";
    		} else {
    			sVals[i] = _dataStore.bytesToString(m[i]);
            }
    	}
        return sVals;
    }
    
    /**
     * Gets the one value in a data column buffer as a boolean.
     * To be called immediately after content is loaded, with no checking for staleness.
     */
    protected byte getBooleanValue()
    {
    	// These single-value getters read the cursor as it is, so they are only meaningful right
    	// after a load or reload.
    	return attrInfo.getByteValue();
    }

    /**
     * Gets the one value in a data column buffer as a date (an index into the object's calendar)
     * To be called immediately after content is loaded.
     */    
    protected int getDateValue()
    {
        return attrInfo.getCount();
    }
    
    /**
     * Gets the one value in a data column buffer as a double.
     * To be called immediately after content is loaded, with no checking for staleness.
     */
    protected double getDoubleValue()
    {
    	return attrInfo.getDoubleValue();
    }
    
    /**
     * Gets the one value in a data column buffer as a float.
     * To be called immediately after content is loaded, with no checking for staleness.
     */
    protected float getFloatValue()
    {
    	return attrInfo.getFloatValue();
    }
    

    
    /**
     * Gets the indexed string value at the first index, storing its status.
     */
    
    protected String getStringValue(byte[] status) 
        throws ObjectAccessChkException, ConnectionFailedChkException,
               ObsoleteFFException
    {
		BlockWriteReply mr;
		// Exactly one indexed value is read, at offset 1.
		mr = fetchIndexedValues(1, 1);
		byte[][] m = mr.getBlocks(); 
		status[0] = FrdbHelper.stringStatus(m[0], false);
        if (status[0] == 0) {
			return _dataStore.bytesToString(m[0]);
        }
        return "";
    }

    /**
     * Gets the namelist status coded in the cursor's level byte.
     */
    protected byte getNamelistStatus()
    {
    	// The namelist status is packed into the cursor's level byte and expanded here.
    	return FrdbHelper.expandStatusBits(getInfo().getLevel());
    }
    
    /**
     * Keeps the data store cache from being purged when the cursor is reloaded.
     */
    void clearReloadable()
    {
    	// After this call, a stale cursor reload in fetchAttrData no longer purges the data store
    	// cache.
    	reloadable = false;
    }
    
    /**
     * Restores consistency of the cursor buffers after an obsolete FF,
     * purging the data store cache except for this object.
	 */
	protected void recoverFromObsoleteFF()
		throws ObjectAccessChkException, ConnectionFailedChkException
	{
		// Only the refresh side effect matters here. The result is not checked, unlike in
		// fetchAttrData.
		isSessionValid();
		// The purge keeps this object's entry, and the reload then replaces its cursor and clears
		// its descriptor.
		purgeCache(true);
		reloadInfo();
	}
	
	/**
	 * Purges the cache
	 * @param restore whether to retain cursor and descriptor information for the current object
	 */
	private void purgeCache(boolean restore)
	{
		FrdbDataObjectInfo ignore = this;
		// A null exception reference makes the cache purge every entry.
		if (!restore) {
			ignore = null;
		}
		cache.purgeCacheExcept(ignore);
		return;
	}
	
	/**
	 * Obtains the object handle for the database context used by the data store.
	 * @return the appropriate object handle
	 */
	private ObjectHandle getContext() {
		// Every request and staleness check uses the data store's current handle, so a handle
		// replaced by the cache makes existing cursors stale.
		return cache.getHandle();
	}
    
    /**
	 * Sends a request over the data store's connection.
	 * 
	 * @param request the request.
	 * 
	 * @return the resulting reply.
     */
    private FrdbReply sendRequest(FrdbRequest request)
        throws ConnectionFailedChkException, ObjectAccessChkException
    {
    	FrdbConnection fconn = (FrdbConnection)_connection;
        // All requests go through the timeout-checked send of the shared data store connection.
        return fconn.sendWithTimeOutCheck(request);
    }
    
    /**
     * Refreshes the connection entry used by the data store.
     * @return if the handle is still valid
     */
    private boolean isSessionValid()
        throws ConnectionFailedChkException
    {
    	FrdbConnection fconn = (FrdbConnection)_connection;
        return fconn.refreshEntry(getContext());
    }
}
