package com.telsalio.timeiq;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**	Base class for the closely related TiqChkException classes.
<p>
Subclasses of this class report errors using error codes, which are
integers that identify the error. Each error code value also has a
symbolic name, which can be found with the getCodeName methods.
<p>
Messages are generated from language-specific resources by this class,
based on the type of the exception and other arguments to the
constructor. If there is a mismatch between the message formatting
arguments and the supplied arguments array, a "missing argument for
error message text key" message is returned.
<p>
Subclasses should invoke the constructor below to provide a
localized message.
<p>
If the resource for the message cannot be found, the message is
replaced by "missing resource for error message text key" followed
by the resource key.

@see #getCode
@see #getCodeName()
@see #getCodeName(int)
**/
public abstract class TiqCheckedException extends Exception implements Serializable
{
	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize with
	 * InvalidClassException.
	 */
	static final long serialVersionUID = 2L;
	
	/**
	 * Maps Integer code to code name. It is filled only by the static initializer below and is
	 * static, so it is never serialized with an instance.
	 */
	private static Hashtable codeNames = new Hashtable(151); // map from int code to String name

	/** Error code for undefined error code.
	**/
	public static final int UNDEFINED = 0;
	
	/** Error code for reference to too many points or cases.
	**/
	public static final int TOO_MANY_POINTS = 1;
	
	/** Error code for first_index smaller than first index of series.
	**/
	public static final int FIRST_INDEX_TOO_SMALL = 2;
	
	/** Error code for last_index greater than last index of series.
	**/
	public static final int LAST_INDEX_TOO_LARGE = 3;
	
	/** Error code for missing function argument.
	**/
	public static final int MISSING_ARGUMENT = 101;
	
	/** Error code for argument to a series or case-series function does not designate a series
	**/
	public static final int MUST_BE_SERIES = 102;
	
	/** Error code for evaluating p1 on p2, when p2 cannot expand to the range of p1.
	**/
	public static final int CANNOT_CONFORM = 104;
	
	/** Error code for evaluating p1 on p2, when p1 cannot expand to the range of p2.
	**/
	public static final int CANNOT_CONFORM_TO = 105;
	
	/**
	 * Every code value must be unique in this class and have a matching registerCode call in the
	 * static initializer. A repeated value makes registration throw, and an unregistered value
	 * reads back as "UNDEFINED".
	 */
	public static final int OBSERVED_UNKNOWN = 106;
	
	/** Error code for an invalid value.
	**/
	public static final int INVALID_VALUE = 107;
	
	/** Error code for reference to an undefined series view in a functor argument list.
	**/
	public static final int NULL_VIEW = 108;
	
	/** Error code for evaluation of a function FOO which is not supported when the result would be of class TiqFoo.
	**/
	public static final int UNSUPPORTED_CLASS = 109;
	
	/** Error code for evaluation of a function FOO which is not supported when the result would be of type TiqFoo.
	**/
	public static final int UNSUPPORTED_TYPE = 110;
	
	/** Error code for evaluation of a function FOO on two series with incompatible types
	**/
	public static final int INCOMPATIBLE_SERIES = 111;
	
	/** Error code for evaluation of a function FOO which returned an uninitialized outResult
	**/
	public static final int NULL_RESULT_FUNCTOR = 112;
	
	/** Error code for a missing method.
	**/
	public static final int MISSING_METHOD = 113;
	
	/** Error code for an operation involving data series with different frequencies
	**/
	public static final int DATE_ALIGNMENT = 114;
	
	/** Error code for an invalid case index
	**/
	public static final int INVALID_CASE_INDEX = 115;
	
	/** Error code for a function that must be invoked on a case series
	**/
	public static final int MUST_BE_CASE_SERIES = 116;
	/** Error code for reference to unsupported calendar (or other operation not supported by calendar.)
	**/
	public static final int UNSUPPORTED_CALENDAR = 117;
	
	/** Error code for set operation or function with incompatible sort orders
	**/
	public static final int INCOMPATIBLE_SORT_ORDER = 118;
	
	public static final int OBSERVED_NON_NUMERIC = 119;

	public static final int VALUE_DATE_ALIGNMENT = 120;
	
	/** Error code for a missing value calendar.
	**/
	public static final int NO_VALUE_CALENDAR = 121;
	
	/** Error code for an operation requiring dates strictly increasing, but the assertion fails.
	**/
	public static final int DATES_OUT_OF_ORDER = 122;

	/**
	 * Codes are grouped in numeric bands (1-3, 101-122, 501-504, 1001-1002, 2001-2551, and so on).
	 * A new code should take an unused value inside its band.
	 */
	public static final int PARSE_EXCEPTION = 501; 
	
	public static final int COULD_NOT_INVOKE_METHOD = 502;
	
	public static final int NO_DEFAULT_VALUE_SUPPLIED = 503; 
	
	public static final int DEFAULT_VALUE_MUST_BE_SCALAR = 504;
	
	/** Error code for a calculation that produced a date out of range.
	**/
	public static final int DATE_OVERFLOW = 1001; 
	
	/** Error code for a calculation that produced a case index out of range.
	**/
	public static final int CASE_OVERFLOW = 1002; 

	/** Error code for server authorization failures.
	**/
	public static final int AUTHORIZATION = 2001;
	
	/** Error code for too many active facs master connections from this vchp.
	**/
	public static final int FACS_UNAVAILABLE = 2002;
	
	/** Error code for specifying a name to an anonymous vchp.
	**/
	public static final int NAME_FOR_FACS = 2003;
	
	/** Error code for specifying both a user name and password to an anonymous vchp.
	**/
	public static final int USER_AND_PASSWORD = 2004;
	
	/** Error code for specifying only a password to an anonymous vchp.
	**/
	public static final int PASSWORD = 2005;
	
	/** Error code for using a server account name which is not allowed from the specified named vchp.
	**/
	public static final int USER_NAME_NOT_ALLOWED = 2006;
	
	/** Error code for a non-existent user name for a server account.
	**/
	public static final int BAD_USER = 2007;

	/** Error code for network protocol errors
	**/
	public static final int PROTOCOL = 2101;
	
	/** Error code for network request on an unavailable datastore instance.
	**/
	public static final int UNAVAILABLE = 2102;
	
	/** Error code for specifying a disabled service at a host.
	**/
	public static final int DISABLED = 2103;
	
	/** Error code for bad fork specification.
	**/
	public static final int BAD_FORK = 2104;
	
	/** Error code for requesting a non-existent service at some machine.
	**/
	public static final int NO_SERVICE_AT_HOST = 2105;
	
	public static final int HOST = 2106;
	
	/** Error code for specifying an unknown service.
	**/
	public static final int SERVICE = 2107;
	
	/** Error code for invalid specification of the port name.
	**/
	public static final int PORT_NAME = 2108;
	
	/** Error code for I/O error on network.
	**/
	public static final int CONNECTION_IO_ERROR = 2109;
	
	/** Error code for requesting an enterprise-only feature on a workstation edition client.
	**/
	public static final int NOT_ENTERPRISE = 2110;
	
	/** Error code for unexpected HLI status value.
	**/
	public static final int UNEXP_HLI_STATUS = 2198;
	
	/** Error code for unexpected status
	**/
	public static final int UNEXPECTED_STATUS = 2199;

	/** Error code for exceeding the pre-set soft limit for VchpClient.
	**/
	public static final int SOFT_LIMIT = 2201;
	
	/** Error code for exceeding the pre-set hard limit for VchpClient.
	**/
	public static final int HARD_LIMIT = 2202;
	
	/** Error code for file table full on open database or temp file.
	**/
	public static final int FILE_TABLE_FULL = 2203;
	
	/** Error code for too many open files in process on open database or temp file.
	**/
	public static final int TOO_MANY_OPEN_FILES = 2204;
	
	/** Error code for no reserved descriptor.
	**/
	public static final int NO_RESERVED_DESCRIPTOR = 2205;
	
	/** Error code for exceeding per-user network limits for concurrent connections.
	**/
	public static final int USER_LIMIT = 2206;

	/** Error code for the Connection to the network service host being lost.
	**/
	public static final int LOST = 2301;

	/** Error code for the Connection to the network service host being lost due to a time-out.
	**/
	public static final int LOST_TIMEOUT = 2302;
	
	/** Error code for the Connection to the network service host being lost because of an unexpected exception.
	**/
	public static final int LOST_UNEXPECTED = 2303;
	
	/** Error code for the Connection to the network service host being lost because of a severe HLI error.
	**/
	public static final int LOST_STATUS = 2304;

	/** Error code for configuration error on client.
	**/
	public static final int CONNECTION_CONFIG = 2401;
	
	/** Error code for no additional VCHP server slot available.
	**/
	public static final int CONNECTION_NO_RESOURCES = 2402;

	/** Error code for timeout establishing a vchp connection to a server.
	**/
	public static final int CONNECTION_TIMEOUT = 2501;
	
	/** Error code for general error establishing a vchp connection to a server.
	Look for net exceptions on the stack trace for more details.
	**/
	public static final int CONNECTION_FAILED = 2551;
	
	/**	Error code for insufficient privilege.
	**/
	public static final int INSUFFICIENT_PRIVILEGE = 3001;
	
	/**	Error code for reference by a local name to a non-existent datastore/worksheet.
	**/
	public static final int NONEXISTENT = 3101;
	
	/**	Error code for reference to a non-existent remote datastore/worksheet.
	**/
	public static final int REMOTE_NONEXISTENT = 3102;
	
	public static final int ALREADY_DIRECT = 3103;
	
	public static final int ALREADY_WRITE = 3104;
	
	/**	Error code for failed attempt to write to a read-only datastore.
	**/
	public static final int READ_ONLY = 3105;
	
	/**	Error code for failed attempt to open a suspended datastore.
	**/
	public static final int DATASTORE_SUSPENDED = 3106;
	
	public static final int NOT_FAME_DB = 3107;
	
	/**	Error code for invalid attempt to specified a feature which is not supported by the client.
	**/
	public static final int NEW_FEATURES = 3108;
	
	/**	Error code for syntax error in posting data to a datastore on a server. 
	**/
	public static final int WRITE_SERVER_SYNTAX = 3109;
	
	/**	Error code for I/O Exceptions
	**/
	public static final int DATASTORE_IO_ERROR = 3110;
	
	/**	Error code for unknown error
	**/
	public static final int UNKNOWN_ERROR = 3111;
	
	/**	Aspect of access to database is an error because it requires open in use mode.
	**/
	public static final int IN_USE = 3112;
	
	/**	Error code for degenerate range in last post.
	**/
	public static final int NEVER_POSTED = 3113;
	
	/**	Error code for attempt to post an FRDB mark to a server datastore
	**/
	public static final int MARKED_FRDB_WRITE = 3115;
	
	/**	Error code for exceeding a quota.
	**/
	public static final int QUOTA = 3116;
	
	public static final int UNSAFE_LAST_UPDATE = 3117;
	
	/**	Error code for reference to undefined environment variable in datastore name.
	**/
	public static final int UNDEFINED_ENVVAR = 3118;
	
	public static final int LARGE_NOT_SUPPORTED = 3119;
	
	public static final int OPEN_ONLY_ONCE = 3120;
	
	/**	Error code for an attempt to enable tune access on an unenabled client.
	**/
	public static final int TUNE_ACCESS_NOT_SUPPORTED = 3121;
	
	/**	Error code for number of datastores exceeds local limit.
	**/
	public static final int DATASTORE_LIMIT = 3201;
	
	/**	Error code for an already existing datastore.
	**/
	public static final int DATASTORE_EXISTS = 3301;
	
	public static final int DATASTORE_CONFLICT = 3401;
	
	/** Error code for a datastore timeout.
	**/
	public static final int DATASTORE_TIMEOUT = 3501;
	
	/**	Error code for reference to an object that was not found.
	**/
	public static final int NOT_FOUND = 4001;
	
	/** Error code for reference by a local name to an undefined entity object.
	**/
	public static final int NOT_FOUND_ENTITY = 4002;
	
	/** Error code for reference by a local name to an undefined item objects.
	**/
	public static final int NOT_FOUND_ITEM = 4003;
	
	/** Error code for reference by a local name to an undefined attribute set.
	**/
	public static final int NOT_FOUND_ATTRSET = 4004;

	/** Error code for reference to an attribute that does not exist.
	**/
	public static final int NOT_FOUND_ATTRNOTEXIST = 4005;
	
	/** Error code for reference to an attribute value that is not set.
	**/
	public static final int NOT_FOUND_ATTRNOTSET = 4006;

	/** Error code for reference to an undefined resource.
	**/
	public static final int NOT_FOUND_RESOURCE = 4007;

	/** Error code for attempt to create a duplicate objects (entity, item, or attribute).
	**/
	public static final int EXISTS = 4101;
	
	/** Error code for attempt to create a duplicate alias
	**/
	public static final int EXISTS_ALIAS = 4102;
	
	/** Error code for attempt to create an alias of an existent entity object.
	**/
	public static final int EXISTS_ENTITY_ALIAS = 4103;
	
	/** Error code for attempt to create an alias of an existent item objects.
	**/
	public static final int EXISTS_ITEM_ALIAS = 4104;
	
	/**	Error code for an incompatible data type.
	**/
	public static final int DATA_TYPE = 4201;
	
	/** Error code for reference by a local name to an item object which is not a string.
	**/
	public static final int MUST_BE_STRING = 4202;
	
	/** Error code for reference by a INTPPY series function to a non-unit series.
	**/
	public static final int PPY_VALUES = 4203;
	
	/** Error code for reference by a INTPPY series function to a non-regular series.
	**/
	public static final int PPY_SERIES = 4204;
	
	/** Error code for reference by a local function to a non-numeric item object.
	**/
	public static final int MUST_BE_NUMERIC = 4205;
	
	/** Error code for reference by a local name to an attribute of the wrong type.
	**/
	public static final int ATTR_TYPE = 4206;

	/** Error code for reference to an object of the wrong class.
	**/
	public static final int CLASS = 4301;
	
	/** Error code for a failed attempt to access a series object's formula.
	**/
	public static final int FORMULA = 4302;
	
	/** Error code for actions which can't be performed once the current context has a formula in place, and the formula references foundations which have changed.
	**/
	public static final int FORMULA_REQUIRES_REMEVAL = 4303;
	
	public static final int GLOBAL_NAMES = 4304;
	
	public static final int GLOBAL_FORMULAS = 4305;
	
	/** Error code for reference to a series which must contain a namelist.
	**/
	public static final int MUST_BE_NAMELIST = 4306;
	
	/** Error code for reference to an observed series which is not a time series.
	**/
	public static final int MUST_BE_TIME_SERIES = 4307;
	
	/** Error code for reference to a formula series for which a local formula cannot be evaluated.
	**/
	public static final int LOCAL_FORMULA = 4308;
	
	/** Error code for an invalid object name or item name.
	**/
	public static final int INVALID_NAME = 4401;
	
	/** Error code for an invalid alias name.
	**/
	public static final int INVALID_NAME_ALIAS = 4402;
	
	/** Error code for an evaluation error.
	**/
	public static final int EVALUATION = 4501;
	
	/** Error code for lost server.
	**/
	public static final int LOST_SERVER = 4502;
	
	/** Error code for lost reserved connection.
	**/
	public static final int LOST_RESERVED = 4503;
	
	/** Error code for remote evaluation that is not allowed.
	**/
	public static final int REM_EVAL_NOT_ALLOWED = 4504;
	
	/** Error code for a large number of updates.
	**/
	public static final int HEAVY_UPDATES = 4601;
	
	/** Error code for access to something suspended.
	**/
	public static final int SUSPENDED = 4602;
	
	public static final int GLOBAL_NAMES_ALIASES = 4603;
	
	/** Error code for a locked object.
	**/
	public static final int OBJECT_LOCKED = 4604;
	
	/** Error code for an invalid global name.
	**/
	public static final int BAD_GL_NAME = 4605;
	
	/** Error code for a timeout.
	**/
	public static final int TIMEOUT = 4701;
	
	/** Error code for an attempt to delete an item or entity that is read-only or in a read-only aspect.
	**/
	public static final int OBJECT_ACCESS = 4751;
	
	/** Error code for I/O errors generated reading or writing the datastore.
	Look for IOException on the stack trace for more details.
	**/
	public static final int DATAIO = 4801;
	
	/** Error code for running out of disk space.
	**/
	public static final int  DISKSPACE = 4802;

	/** Error code for data out of range.
	**/
	public static final int DATA_RANGE = 4901;
	
	public static final int CONNECTION_RANGE = 4902;
	
	/** Error code for an unsupported object.
	**/
	public static final int UNSUPPORTED_OBJECT = 4951;
	
	public static final int UNDEFINED_OBSERVED = 4952;
	
	public static final int OBJECT_ACCESS_FUNCTOR_CONSIS = 4980;
	
	/** Error code for misalignment of series dates required by an operation or subset reference.
	**/
	public static final int ALIGNMENT = 6001;
	
	/** Error code for reference to an invalid value in a specification.
	**/
	public static final int VALUE = 6002;
	
	/** Error code for an operation that requires a case.
	**/
	public static final int MUST_BE_CASE = 6003;
	
	/** Error code for an attribute value which is not a valid date.
	**/
	public static final int MUST_BE_DATE = 6004;
	
	/** Error code for an unsupported encoding
	**/
	public static final int UNSUPPORTED_ENCODING = 7001;
	
	/** Error code for an unknown aspect kind
	 **/
	 public static final int UNKNOWN_KIND = 7002;
	 
	 /** Error code for an invalid value of a property
	 **/
	 public static final int INVALID_PROPERTY_VALUE = 7003;
	
	/**	Error code for an invalid configuration name.
	**/
	public static final int CONFIG_NAME = 8001;
	
	/** Error code for an XML parsing problem
	 **/
	 public static final int XML_PARSING = 8002;
	 
	 /** Error code for a parsing problem (other than XML)
	 **/
	 public static final int OTHER_PARSING = 8003;
	
	/** Error code for a failure invoking a formula, or reference to an undefined functor.
	**/
	public static final int NO_REMEVAL = 8004;
	
	/** Error code for open error on a remote database which is already open on that server.
	**/
	public static final int ATOPEN_ERR = 8005;
	
	/** Error code for reference to an undefined resource.
	**/
	public static final int UNDEF_RES = 8006;

	/** Error code for attempt to redefine an item.
	**/
	public static final int REDEFINITION = 8007;
	
	/** Error code for modification of a attribute referenced by the attr-required property.
	**/
	public static final int ATTR_REQUIRED = 8008;
	
	/** Error code describing a rollback of a transaction which was canceled or requires permission for a subsequent operation (post or dispose).
	**/
	public static final int ROLLBACK = 9001;
	
	/** Error code indicating the transaction state is rollback-only.
	**/
	public static final int ROLLBACK_ONLY = 9002;
	
	/** Error code indicating a rollback was caught when the reserve count for the transaction is unknown or when a rollback was encountered in a deeply nested transaction.
	**/
	public static final int ROLLBACK_UNSPEC = 9003;
		
	/** Error code indicating a rollback in a committed local portion of a transaction.
	**/
	public static final int LOCAL_PARTIAL_ROLLBACK = 9101;
	
	/** Error code indicating a remote rollback in a two-tier transaction.
	**/
	public static final int REMOTE_ROLLBACK_ERROR = 9201;
	
	/** Error code indicating a local rollback in a two-tier transaction.
	**/
	public static final int LOCAL_ROLLBACK_ERROR = 9202;

	
	/** The numeric error code of this exception.
	@see #UNDEFINED
	@see #getCodeName()
	@see #getCodeName(int)
	**/
	protected int code;
	
	/** The name of the most-derived class of the object.
	**/
	private String className;
	
	/** Information about the context of the error.
	**/
	private String source;
	
	/** Key for the message resource associated with this Throwable.
	**/
	private String messageKey;
	
	/**	Arguments for the message format string.
	**/
	private Object [] arguments;
	
	/**	Default localized messages
	**/
	private static ResourceBundle defaultMessages;

	/**	Localized messages for this object
	**/
	private transient ResourceBundle messages;

	/** Global flag, off by default.
	**/
	public static boolean reportingEnabled = false;

	/** Switches read by functors and connections; they stay false in normal use. */
	public static boolean checkFlag = false;
	public static boolean isTestMode = false;
	public static boolean toggled = false;

	/** Registers the code names and loads the default messages.
	**/
	static
	{
		// Registration runs once, at class initialization. If registerCode throws for a duplicate
		// value here, initialization fails with ExceptionInInitializerError and the class cannot
		// be used. UNDEFINED is registered as 0, so code 0 and any unregistered code both map to
		// "UNDEFINED".
		registerCode(UNDEFINED,				"UNDEFINED");
		registerCode(TOO_MANY_POINTS,		"TOO_MANY_POINTS");
		registerCode(FIRST_INDEX_TOO_SMALL,	"FIRST_INDEX_TOO_SMALL");
		registerCode(LAST_INDEX_TOO_LARGE,	"LAST_INDEX_TOO_LARGE");
		registerCode(MISSING_ARGUMENT,		"MISSING_ARGUMENT");
		registerCode(MUST_BE_SERIES,		"MUST_BE_SERIES");
		registerCode(CANNOT_CONFORM,		"CANNOT_CONFORM");
		registerCode(CANNOT_CONFORM_TO,		"CANNOT_CONFORM_TO");
		registerCode(OBSERVED_UNKNOWN,		"OBSERVED_UNKNOWN");
		registerCode(INVALID_VALUE,			"INVALID_VALUE");
		registerCode(NULL_VIEW,				"NULL_VIEW");
		registerCode(UNSUPPORTED_CLASS,		"UNSUPPORTED_CLASS");
		registerCode(UNSUPPORTED_TYPE,		"UNSUPPORTED_TYPE");
		registerCode(INCOMPATIBLE_SERIES,	"INCOMPATIBLE_SERIES");
		registerCode(NULL_RESULT_FUNCTOR,	"NULL_RESULT_FUNCTOR");
		registerCode(MISSING_METHOD,		"MISSING_METHOD");
		registerCode(DATE_ALIGNMENT,		"DATE_ALIGNMENT");
		registerCode(INVALID_CASE_INDEX,	"INVALID_CASE_INDEX");
		registerCode(MUST_BE_CASE_SERIES,	"MUST_BE_CASE_SERIES");
		registerCode(UNSUPPORTED_CALENDAR,	"UNSUPPORTED_CALENDAR");
		registerCode(INCOMPATIBLE_SORT_ORDER,	"INCOMPATIBLE_SORT_ORDER");
		registerCode(OBSERVED_NON_NUMERIC,	"OBSERVED_NON_NUMERIC");
		registerCode(VALUE_DATE_ALIGNMENT,	"VALUE_DATE_ALIGNMENT");
		registerCode(NO_VALUE_CALENDAR,		"NO_VALUE_CALENDAR");
		registerCode(DATES_OUT_OF_ORDER,	"DATES_OUT_OF_ORDER");
		registerCode(PARSE_EXCEPTION,			"PARSE_EXCEPTION");
		registerCode(COULD_NOT_INVOKE_METHOD,	"COULD_NOT_INVOKE_METHOD");
		registerCode(NO_DEFAULT_VALUE_SUPPLIED,	"NO_DEFAULT_VALUE_SUPPLIED");
		registerCode(DEFAULT_VALUE_MUST_BE_SCALAR,	"DEFAULT_VALUE_MUST_BE_SCALAR");
		registerCode(DATE_OVERFLOW,			"DATE_OVERFLOW");
		registerCode(CASE_OVERFLOW,			"CASE_OVERFLOW");
		registerCode(AUTHORIZATION,			"AUTHORIZATION");
		registerCode(FACS_UNAVAILABLE,		"FACS_UNAVAILABLE");
		registerCode(NAME_FOR_FACS,			"NAME_FOR_FACS");
		registerCode(USER_AND_PASSWORD,		"USER_AND_PASSWORD");
		registerCode(PASSWORD,				"PASSWORD");
		registerCode(USER_NAME_NOT_ALLOWED,	"USER_NAME_NOT_ALLOWED");
		registerCode(BAD_USER,				"BAD_USER");
		registerCode(PROTOCOL,				"PROTOCOL");
		registerCode(UNAVAILABLE,			"UNAVAILABLE");
		registerCode(DISABLED,				"DISABLED");
		registerCode(BAD_FORK,				"BAD_FORK");
		registerCode(NO_SERVICE_AT_HOST,	"NO_SERVICE_AT_HOST");
		registerCode(HOST,					"HOST");
		registerCode(SERVICE,				"SERVICE");
		registerCode(PORT_NAME,				"PORT_NAME");
		registerCode(CONNECTION_IO_ERROR,	"CONNECTION_IO_ERROR");
		registerCode(NOT_ENTERPRISE,		"NOT_ENTERPRISE");
		registerCode(UNEXP_HLI_STATUS,		"UNEXP_HLI_STATUS");
		registerCode(UNEXPECTED_STATUS,		"UNEXPECTED_STATUS");
		registerCode(SOFT_LIMIT,			"SOFT_LIMIT");
		registerCode(HARD_LIMIT,			"HARD_LIMIT");
		registerCode(FILE_TABLE_FULL,		"FILE_TABLE_FULL");
		registerCode(TOO_MANY_OPEN_FILES,	"TOO_MANY_OPEN_FILES");
		registerCode(NO_RESERVED_DESCRIPTOR,	"NO_RESERVED_DESCRIPTOR");
		registerCode(USER_LIMIT,			"USER_LIMIT");
		registerCode(LOST,					"LOST");
		registerCode(LOST_TIMEOUT,			"LOST_TIMEOUT");
		registerCode(LOST_UNEXPECTED,		"LOST_UNEXPECTED");
		registerCode(LOST_STATUS,			"LOST_STATUS");
		registerCode(CONNECTION_CONFIG,		"CONNECTION_CONFIG");
		registerCode(CONNECTION_NO_RESOURCES,	"CONNECTION_NO_RESOURCES");
		registerCode(CONNECTION_TIMEOUT,	"CONNECTION_TIMEOUT");
		registerCode(CONNECTION_FAILED,		"CONNECTION_FAILED");
		registerCode(INSUFFICIENT_PRIVILEGE,	"INSUFFICIENT_PRIVILEGE");
		registerCode(NONEXISTENT,			"NONEXISTENT");
		registerCode(REMOTE_NONEXISTENT,	"REMOTE_NONEXISTENT");
		registerCode(ALREADY_DIRECT,		"ALREADY_DIRECT");
		registerCode(ALREADY_WRITE,			"ALREADY_WRITE");
		registerCode(READ_ONLY,				"READ_ONLY");
		registerCode(DATASTORE_SUSPENDED,	"DATASTORE_SUSPENDED");
		registerCode(NOT_FAME_DB,			"NOT_FAME_DB");
		registerCode(NEW_FEATURES,			"NEW_FEATURES");
		registerCode(WRITE_SERVER_SYNTAX,	"WRITE_SERVER_SYNTAX");
		registerCode(DATASTORE_IO_ERROR,	"DATASTORE_IO_ERROR");
		registerCode(UNKNOWN_ERROR,			"UNKNOWN_ERROR");
		registerCode(IN_USE,				"IN_USE");
		registerCode(NEVER_POSTED,			"NEVER_POSTED");
		registerCode(MARKED_FRDB_WRITE,		"MARKED_FRDB_WRITE");
		registerCode(QUOTA,					"QUOTA");
		registerCode(UNSAFE_LAST_UPDATE,	"UNSAFE_LAST_UPDATE");
		registerCode(UNDEFINED_ENVVAR,		"UNDEFINED_ENVVAR");
		registerCode(LARGE_NOT_SUPPORTED,	"LARGE_NOT_SUPPORTED");
		registerCode(OPEN_ONLY_ONCE,				"OPEN_ONLY_ONCE");
		registerCode(TUNE_ACCESS_NOT_SUPPORTED,	"TUNE_ACCESS_NOT_SUPPORTED");
		registerCode(DATASTORE_LIMIT,		"DATASTORE_LIMIT");
		registerCode(DATASTORE_EXISTS,		"DATASTORE_EXISTS");
		registerCode(DATASTORE_CONFLICT,	"DATASTORE_CONFLICT");
		registerCode(DATASTORE_TIMEOUT,		"DATASTORE_TIMEOUT");
		registerCode(NOT_FOUND,				"NOT_FOUND");
		registerCode(NOT_FOUND_ENTITY,				"NOT_FOUND_ENTITY");
		registerCode(NOT_FOUND_ITEM,				"NOT_FOUND_ITEM");
		registerCode(NOT_FOUND_ATTRSET,				"NOT_FOUND_ATTRSET");
		registerCode(NOT_FOUND_ATTRNOTEXIST,		"NOT_FOUND_ATTRNOTEXIST");
		registerCode(NOT_FOUND_ATTRNOTSET,			"NOT_FOUND_ATTRNOTSET");
		registerCode(NOT_FOUND_RESOURCE,			"NOT_FOUND_RESOURCE");

		registerCode(EXISTS,				"EXISTS");
		registerCode(EXISTS_ALIAS,			"EXISTS_ALIAS");
		registerCode(EXISTS_ENTITY_ALIAS,			"EXISTS_ENTITY_ALIAS");
		registerCode(EXISTS_ITEM_ALIAS,		"EXISTS_ITEM_ALIAS");
		registerCode(DATA_TYPE,				"DATA_TYPE");
		registerCode(MUST_BE_STRING,		"MUST_BE_STRING");
		registerCode(PPY_VALUES,			"PPY_VALUES");
		registerCode(PPY_SERIES,			"PPY_SERIES");
		registerCode(MUST_BE_NUMERIC,		"MUST_BE_NUMERIC");
		registerCode(ATTR_TYPE,				"ATTR_TYPE");
		registerCode(CLASS,					"CLASS");
		registerCode(FORMULA,				"FORMULA");
		registerCode(FORMULA_REQUIRES_REMEVAL,	"FORMULA_REQUIRES_REMEVAL");
		registerCode(GLOBAL_NAMES,			"GLOBAL_NAMES");
		registerCode(GLOBAL_FORMULAS,		"GLOBAL_FORMULAS");
		registerCode(MUST_BE_NAMELIST,		"MUST_BE_NAMELIST");
		registerCode(MUST_BE_TIME_SERIES,	"MUST_BE_TIME_SERIES");
		registerCode(LOCAL_FORMULA,			"LOCAL_FORMULA");
		registerCode(INVALID_NAME,			"INVALID_NAME");
		registerCode(INVALID_NAME_ALIAS,	"INVALID_NAME_ALIAS");
		registerCode(EVALUATION,			"EVALUATION");
		registerCode(LOST_SERVER,			"LOST_SERVER");
		registerCode(LOST_RESERVED,			"LOST_RESERVED");
		registerCode(REM_EVAL_NOT_ALLOWED,	"REM_EVAL_NOT_ALLOWED");
		registerCode(HEAVY_UPDATES,			"HEAVY_UPDATES");
		registerCode(SUSPENDED,				"SUSPENDED");
		registerCode(GLOBAL_NAMES_ALIASES,	"GLOBAL_NAMES_ALIASES");
		registerCode(OBJECT_LOCKED,			"OBJECT_LOCKED");
		registerCode(BAD_GL_NAME,			"BAD_GL_NAME");
		registerCode(TIMEOUT,				"TIMEOUT");
		registerCode(OBJECT_ACCESS,			"OBJECT_ACCESS");
		registerCode(DATAIO,				"DATAIO");
		registerCode(DISKSPACE,				"DISKSPACE");
		registerCode(DATA_RANGE,			"DATA_RANGE");
		registerCode(CONNECTION_RANGE,		"CONNECTION_RANGE");
		registerCode(UNSUPPORTED_OBJECT,	"UNSUPPORTED_OBJECT");
		registerCode(UNDEFINED_OBSERVED,	"UNDEFINED_OBSERVED");
		registerCode(OBJECT_ACCESS_FUNCTOR_CONSIS,	"OBJECT_ACCESS_FUNCTOR_CONSIS");
		registerCode(ALIGNMENT,				"ALIGNMENT");
		registerCode(VALUE,					"VALUE");
		registerCode(MUST_BE_CASE,			"MUST_BE_CASE");
		registerCode(MUST_BE_DATE,			"MUST_BE_DATE");
		registerCode(UNSUPPORTED_ENCODING,	"UNSUPPORTED_ENCODING");
		registerCode(UNKNOWN_KIND,			"UNKNOWN_KIND");
		registerCode(INVALID_PROPERTY_VALUE,"INVALID_PROPERTY_VALUE");
		registerCode(CONFIG_NAME,			"CONFIG_NAME");
		registerCode(XML_PARSING,			"XML_PARSING");
		registerCode(OTHER_PARSING,			"OTHER_PARSING");
		registerCode(NO_REMEVAL,			"NO_REMEVAL");
		registerCode(ATOPEN_ERR,			"ATOPEN_ERR");
		registerCode(UNDEF_RES,				"UNDEF_RES");
		registerCode(REDEFINITION,			"REDEFINITION");
		registerCode(ATTR_REQUIRED,			"ATTR_REQUIRED");	
		registerCode(ROLLBACK,				"ROLLBACK");
		registerCode(ROLLBACK_ONLY,			"ROLLBACK_ONLY");
		registerCode(ROLLBACK_UNSPEC,		"ROLLBACK_UNSPEC");
		registerCode(LOCAL_PARTIAL_ROLLBACK,	"LOCAL_PARTIAL_ROLLBACK");
		registerCode(REMOTE_ROLLBACK_ERROR,	"REMOTE_ROLLBACK_ERROR");
		registerCode(LOCAL_ROLLBACK_ERROR,	"LOCAL_ROLLBACK_ERROR");
		// The bundle is looked up for the default locale, under the base name shown. Every
		// exception that uses get_messages without overriding it shares this bundle.
		try
		{
			defaultMessages = ResourceBundle.getBundle("com.telsalio.timeiq.CheckedExceptionMessages");
		}
		catch (MissingResourceException error)
		{
			System.err.println("TiqCheckedException could not find CheckedExceptionMessages resource");
			error.printStackTrace();
			// A missing bundle ends the whole JVM on first use of this class, not just the current
			// operation.
			System.exit(1);
		}
	}

	/** Handles serialization by reading the ResourceBundle the same 
	way the constructor does.
	**/
	private void readObject(ObjectInputStream stream)
	throws IOException, ClassNotFoundException
	{
		// Restores code, className, source, messageKey and arguments. Each element of arguments
		// must itself be serializable, or writing the exception fails with
		// NotSerializableException.
		stream.defaultReadObject();

		// set messages using our own get_messages()
		messages = get_messages();
	}


	/** Subclasses should invoke this constructor with the source, the suffix
	of the messageKey (the key is the simple class name without "ChkException",
	followed by "_" and this suffix), and the message arguments.  See the
	MessageFormat class for more information about message arguments.
	**/
	public TiqCheckedException(Object source, String messageSuffix, Object [] messageArgs)
	{
		// A String source is stored as given; any other object is reduced to its class name. A
		// null source throws NullPointerException at getClass().
		if (source instanceof String)
			this.source = (String)source;
		else
			this.source = source.getClass().getName();
		// Starts as UNDEFINED; subclasses assign the protected code field after this constructor
		// returns.
		code = UNDEFINED;
		// getClass() gives the most-derived class, so the key below comes from the subclass name,
		// not from this class.
		className = this.getClass().getName();
		// Example: for "com.telsalio.timeiq.TiqFooChkException" with suffix "BAD", start is just past
		// the last '.', end is where "ChkException" begins, and the key is "TiqFoo_BAD".
		int start = className.lastIndexOf('.')+1;
		// The search starts at the simple name, so "ChkException" inside a package name is not
		// matched.
		int end = className.indexOf("ChkException", start);
		// A class name without "ChkException" keeps its full simple name; for example "TiqFoo"
		// with suffix "BAD" gives "TiqFoo_BAD".
		if (end<0) end = className.length();
		messageKey = className.substring(start, end)+"_"+messageSuffix;
		// The array is kept by reference, not copied. Later changes to it by the caller change the
		// formatted message.
		arguments = messageArgs;
		// This calls an overridable method during construction. A subclass override runs before
		// the subclass's own field initializers, so it must not depend on instance fields.
		messages = get_messages();
	}

	/**	This is used by the constructor and serialization to get the messages
	for the instance. Subclasses should define this method and return
	their own bundles for private messages. 
	**/
	protected ResourceBundle get_messages()
	{
		// Returns the shared static bundle loaded in the static initializer.
		return defaultMessages;
	}

	/** Determines the text of the error identified by this object's
	messageKey.
	@return the formatted message
	**/
	public String getMessage()
	{
		try
		{
			// getString throws MissingResourceException when the key is absent from the bundle. A
			// malformed pattern raises IllegalArgumentException, which is not caught here and
			// reaches the caller.
			return MessageFormat.format(messages.getString(messageKey),arguments);
		}
		catch (MissingResourceException error)
		{
			// The fallback text includes the key, so the failing key can still be identified from
			// the message.
			return "missing resource for error message text key: "+messageKey;
		}
		catch (IndexOutOfBoundsException error)
		{
			// Reached when MessageFormat throws IndexOutOfBoundsException while formatting with
			// the stored arguments.
			return "missing argument for error message text key: "+messageKey;
		}
	}
	
	/** Return the message to be used to print an error message.
	This is simply an alias for getMessage.
	@return the formatted error message
	**/
	public String getLocalizedMessage()
	{
		// Keeps getMessage and getLocalizedMessage identical. Localization already happens in
		// getMessage through the bundle.
		return getMessage();
	}

	/** Returns the class name, the code name and the message of the error.
	@return the full error message
	**/
	public String toString()
	{
		// Example: "com.telsalio.timeiq.TiqFooChkException (code MISSING_ARGUMENT): <message>".
		// Throwable.printStackTrace prints this string as its first line.
		return className+" (code "+getCodeName()+"): "+getMessage();
	}

	/** Returns the arguments for the bundle key.
	@return the arguments for the message
	**/
	public Object [] getArguments()
	{
		// Returns the stored array itself. Changes made by the caller affect later calls to
		// getMessage.
		return arguments;
	}
	
	/** Returns the numeric code for this error.

	@return the numeric error code
	@see #UNDEFINED
	@see #getCodeName()
	@see #getCodeName(int)
	**/
	public int getCode()
	{
		// This is UNDEFINED (0) unless a subclass assigned code after construction.
		return code;
	}
	
	/** Returns the name of the error code that corresponds to the specified
	numeric code, or "UNDEFINED" if there is no such code.

	@param code must be the value of one of the error codes, e.g.
	MISSING_ARGUMENT.
	@see #UNDEFINED
	@see #getCodeName()
	**/
	public static String getCodeName(int code)
	{
		// Integer keys compare by value, so a freshly boxed code finds the registered entry.
		String name = (String)codeNames.get(new Integer(code));
		// An unregistered code cannot be told apart from UNDEFINED by name alone. Use getCode for
		// that.
		return ((name==null) ? "UNDEFINED" : name);
	}

	/** Returns the name of the error code.
	
	@return the code name.
	@see #UNDEFINED
	@see #getCodeName(int)
	**/
	public String getCodeName()
	{
		// An unregistered code set by a subclass reads back as "UNDEFINED".
		return getCodeName(code);
	}

	/** Records the name of a code value; a code value may be registered only once.
	**/
	private static void registerCode(int codeValue,String codeName)
	{
		// Hashtable.put returns the name previously stored for this value. A non-null result means
		// two constants share a code. The new name has already replaced the old one when the
		// exception is thrown.
		String prior = (String)codeNames.put(new Integer(codeValue),codeName);
		if (prior!=null)
			throw new IllegalArgumentException("duplicate code value "+codeValue+" for "+prior+" and "+codeName);
	}

}
