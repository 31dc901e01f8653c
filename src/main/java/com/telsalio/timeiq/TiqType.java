/*
 * Defines a closed set of data-type constants, each a shared instance tied to an int code. Lookups
 * by code or by label go through a helper built over an array indexed by code. For each type it
 * answers whether the type is numeric, which other types may be assigned to it, what default value
 * to use, and which Java class holds its values.
 */
package com.telsalio.timeiq;

import com.telsalio.timeiq.dates.TiqDate;

import java.util.Enumeration;

/** 
 * TIQ_TYPE classifies the different timeiq data types.
 */ 
public final class TiqType extends AbstractEnumeratedType {
	/**
	 * Codes double as indexes into typeInstances and typeLabels, so they must stay contiguous from
	 * 0 and follow the label order. The numeric codes 1 to 6 are ordered by widening, which
	 * isNumeric and isAssignableFrom rely on.
	 */
	public final static int UNDEFINED_TYPE = 0;
	public final static int BYTE_TYPE      = 1;
	public final static int SHORT_TYPE     = 2;
	public final static int INTEGER_TYPE   = 3;
	public final static int LONG_TYPE      = 4;
	public final static int FLOAT_TYPE     = 5;
	public final static int DOUBLE_TYPE    = 6;
	public final static int STRING_TYPE    = 7;
	public final static int BOOLEAN_TYPE   = 8;
	public final static int DATE_TYPE      = 9;
	public final static int OBJECT_TYPE    = 10;

	private final static String[]    typeLabels   = {
		"UNDEFINED", "BYTE", "SHORT", "INTEGER", "LONG",
		"FLOAT",     "DOUBLE", "STRING", "BOOLEAN", "DATE",
		"OBJECT"
	};
	private final static TiqType[] typeInstances = new TiqType[typeLabels.length];
	/**
	 * The helper must be created before any constant, because each constructor passes it to the
	 * superclass. The array it holds is still empty at this point and is only filled by the static
	 * block below.
	 */
	private static EnumeratedTypeHelper typeHelper
		= new EnumeratedTypeHelper(typeInstances, typeLabels);

	/**
 	 * This is always undefined.
 	 */
	public final static TiqType UNDEFINED       = new TiqType(UNDEFINED_TYPE);
	public final static TiqType BYTE            = new TiqType(BYTE_TYPE);
	public final static TiqType SHORT           = new TiqType(SHORT_TYPE);
	public final static TiqType INTEGER         = new TiqType(INTEGER_TYPE);
	public final static TiqType LONG            = new TiqType(LONG_TYPE);
	public final static TiqType FLOAT           = new TiqType(FLOAT_TYPE);
	public final static TiqType DOUBLE          = new TiqType(DOUBLE_TYPE);
	public final static TiqType STRING          = new TiqType(STRING_TYPE);
	public final static TiqType BOOLEAN         = new TiqType(BOOLEAN_TYPE);
	public final static TiqType DATE            = new TiqType(DATE_TYPE);
	public final static TiqType OBJECT          = new TiqType(OBJECT_TYPE);
 

	private TiqType(int code) { super(code, typeHelper); }

	static {
        // Runs after every constant above has been constructed, so slots 0 to 10 all hold their
        // instances once class initialization completes.
        typeInstances[UNDEFINED_TYPE] = UNDEFINED;
        typeInstances[BYTE_TYPE]      = BYTE;
        typeInstances[SHORT_TYPE]     = SHORT;
        typeInstances[INTEGER_TYPE]   = INTEGER;
        typeInstances[LONG_TYPE]      = LONG;
        typeInstances[FLOAT_TYPE]     = FLOAT;
        typeInstances[DOUBLE_TYPE]    = DOUBLE;
        typeInstances[STRING_TYPE]    = STRING;
        typeInstances[BOOLEAN_TYPE]   = BOOLEAN;
        typeInstances[DATE_TYPE]      = DATE;
        typeInstances[OBJECT_TYPE]    = OBJECT;
    }
	
	@SuppressWarnings("BoxingBoxedValue")
	private final static Byte     defaultByte =  new Byte((byte) 0);
	@SuppressWarnings("BoxingBoxedValue")
	private final static Short    defaultShort = new Short((short) 0);
	@SuppressWarnings("BoxingBoxedValue")
	private final static Integer  defaultInteger = new Integer(0);
	@SuppressWarnings("BoxingBoxedValue")
	private final static Long     defaultLong = new Long(0L);
	/**
	 * Float and Double default to NaN, while the integer types default to zero.
	 */
	@SuppressWarnings("BoxingBoxedValue")
	private final static Float    defaultFloat = new Float(Float.NaN);
	@SuppressWarnings("BoxingBoxedValue")
	private final static Double   defaultDouble = new Double(Double.NaN);
	private final static String   emptyString = "";
	@SuppressWarnings("BoxingBoxedValue")
	private final static Boolean  defaultBoolean = new Boolean(false);
	private final static Object   defaultObject = TiqConstants.OBJECT_MISSING;

	public static Enumeration elements() {  return typeHelper.elements(); }

	/* Getters and factories: */
	public static TiqType getTiqType(int code) { return fromCode(code);   }
	public static TiqType fromCode(int code) 
		{ return  (TiqType) typeHelper.fromCode(code); }
	public static TiqType fromString(String name) 
		{ return (TiqType) typeHelper.fromString(name);	};
 
	/* Utilities: */
	/**
	 * Returns true if the Type is numeric (i.e. BYTE through DOUBLE Type);
	 * false otherwise.
	 */
	public final boolean isNumeric()  {
		int code = this.getCode();
		return ((code >= BYTE_TYPE)&&(code <= DOUBLE_TYPE));
	}

	/**
	 * Returns true if the given Type may be converted to this Type;
	 * false otherwise.
	 */ 
	public final boolean isAssignableFrom(TiqType toBeAssignedFrom)  {
		// A numeric target accepts any numeric source whose code is not above its own: LONG (4)
		// takes BYTE, SHORT, INTEGER and LONG but not FLOAT (5). OBJECT and STRING accept every
		// type, UNDEFINED included. BOOLEAN, DATE and UNDEFINED accept only themselves.
		int myCode   = this.getCode();
		int otherCode = toBeAssignedFrom.getCode();
    
		if (myCode >= BYTE_TYPE && myCode <= DOUBLE_TYPE) {
				// standard java numeric conversions
				return ((otherCode >= BYTE_TYPE)&&(otherCode <= myCode));
		} else if (myCode == OBJECT_TYPE || myCode == STRING_TYPE) { 
				// always convertable
				return true;
		} else {
			return otherCode == myCode;
		}
	}

	/**
	 * Returns one shared boxed instance per type, except DATE, which builds a new TiqDate at the
	 * missing-date marker on each call. UNDEFINED gives null.
	 */
	public Object defaultValue() { 
		switch (this.getCode()) {
		case TiqType.BYTE_TYPE:    return defaultByte;
		case TiqType.SHORT_TYPE:   return defaultShort;
		case TiqType.INTEGER_TYPE: return defaultInteger;
		case TiqType.LONG_TYPE:    return defaultLong;
		case TiqType.FLOAT_TYPE:   return defaultFloat;
		case TiqType.DOUBLE_TYPE:  return defaultDouble;
		case TiqType.BOOLEAN_TYPE: return defaultBoolean;
		case TiqType.STRING_TYPE:  return emptyString;
		case TiqType.DATE_TYPE:    return new TiqDate(TiqConstants.DATE_MISSING);
		case TiqType.OBJECT_TYPE : return defaultObject;
		default: return null;
		}
	}

	/**
	 * Per-type class caches, each filled on first request by getDataClass and reused afterwards.
	 */
	static Class byteClass, shortClass, integerClass, longClass, floatClass,
			 doubleClass, stringClass, booleanClass, dateClass, objectClass;
		 
	/**
	 * Maps each code to its holder class, loading it by name the first time and storing it in the
	 * matching cache field. UNDEFINED returns null.
	 */
	public Class getDataClass() {
		switch (this.getCode()) {
		case TiqType.BYTE_TYPE:    return (byteClass==null)?
				(byteClass = classForName("java.lang.Byte")):byteClass;
		case TiqType.SHORT_TYPE:   return (shortClass==null)?
				(shortClass = classForName("java.lang.Short")):shortClass;
		case TiqType.INTEGER_TYPE: return (integerClass==null)?
				(integerClass = classForName("java.lang.Integer")):integerClass;
		case TiqType.LONG_TYPE:    return (longClass==null)?
				(longClass = classForName("java.lang.Long")):longClass;
		case TiqType.FLOAT_TYPE:   return (floatClass==null)?
				(floatClass = classForName("java.lang.Float")):floatClass;
		case TiqType.DOUBLE_TYPE:  return (doubleClass==null)?
				(doubleClass = classForName("java.lang.Double")):doubleClass;
		case TiqType.BOOLEAN_TYPE: return (booleanClass==null)?
				(booleanClass = classForName("java.lang.Boolean")):booleanClass;
		case TiqType.STRING_TYPE:  return (stringClass==null)? 
				(stringClass = classForName("java.lang.String")):stringClass;
		case TiqType.DATE_TYPE:    return (dateClass==null)?
				(dateClass = classForName("com.telsalio.timeiq.dates.TiqDate")):dateClass;
		case TiqType.OBJECT_TYPE : return (objectClass==null)?
				(objectClass = classForName("java.lang.Object")):objectClass;
		default: return null;
		}
	}

	/**
	 * Turns a ClassNotFoundException into a NoClassDefFoundError, so callers get an Error rather
	 * than a checked exception.
	 */
	static Class classForName(String className) {
			try {
					return Class.forName(className);
			}
			catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
			}
	}
}   // class TiqType
