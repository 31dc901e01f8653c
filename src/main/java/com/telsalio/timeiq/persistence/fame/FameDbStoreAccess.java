package com.telsalio.timeiq.persistence.fame;

import com.telsalio.cfm.BooleanCfmwrmt;
import com.telsalio.cfm.Cfmalob;
import com.telsalio.cfm.Cfmcldb;
import com.telsalio.cfm.Cfmddes;
import com.telsalio.cfm.Cfmddoc;
import com.telsalio.cfm.Cfmdlob;
import com.telsalio.cfm.Cfmgdba;
import com.telsalio.cfm.Cfmgdbd;
import com.telsalio.cfm.Cfminwc;
import com.telsalio.cfm.Cfmnwob;
import com.telsalio.cfm.Cfmnxwc;
import com.telsalio.cfm.Cfmopdb;
import com.telsalio.cfm.Cfmopdc;
import com.telsalio.cfm.Cfmosiz;
import com.telsalio.cfm.Cfmrnob;
import com.telsalio.cfm.Cfmrsdb;
import com.telsalio.cfm.Cfmsali;
import com.telsalio.cfm.Cfmsaso;
import com.telsalio.cfm.Cfmsatt;
import com.telsalio.cfm.Cfmsbas;
import com.telsalio.cfm.Cfmsdes;
import com.telsalio.cfm.Cfmsdoc;
import com.telsalio.cfm.Cfmsobs;
import com.telsalio.cfm.Cfmsopt;
import com.telsalio.cfm.Cfmspos;
import com.telsalio.cfm.Cfmwstr;
import com.telsalio.cfm.Cfmwsts;
import com.telsalio.cfm.Cfmwtnl;
import com.telsalio.cfm.DateCfmwrmt;
import com.telsalio.cfm.DateCfmwrng;
import com.telsalio.cfm.DoubleCfmwrmt;
import com.telsalio.cfm.FloatCfmwrmt;
import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqConstants;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.UnsupportedOperationUchkException;
import com.telsalio.timeiq.data.AttributeType;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.enterprise.persistence.frdb.FrdbHelper;
import com.telsalio.timeiq.persistence.BadBasisUchkException;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.ConnectionLostChkException;
import com.telsalio.timeiq.persistence.DataIOChkException;
import com.telsalio.timeiq.persistence.DataStoreAccessChkException;
import com.telsalio.timeiq.persistence.DataStoreAvailabilityChkException;
import com.telsalio.timeiq.persistence.DataStoreExistsChkException;
import com.telsalio.timeiq.persistence.DataStoreLimitChkException;
import com.telsalio.timeiq.persistence.DataStoreOpenChkException;
import com.telsalio.timeiq.persistence.DataTypeChkException;
import com.telsalio.timeiq.persistence.InvalidNameChkException;
import com.telsalio.timeiq.persistence.NotFoundChkException;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;
import com.telsalio.timeiq.persistence.ObjectClassChkException;
import com.telsalio.timeiq.persistence.ObjectExistsChkException;
import com.telsalio.timeiq.persistence.ObjectUnavailableChkException;
import com.telsalio.timeiq.persistence.PropertyChkException;
import com.telsalio.timeiq.persistence.PropertyUnsupportedChkException;
import com.telsalio.timeiq.persistence.ScreeningCriteria;
import com.telsalio.timeiq.persistence.Server;
import com.telsalio.timeiq.persistence.TiqAccess;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

final class FameDbStoreAccess implements FameDbDataStoreImpl, TiqConstants
{

    /**
     * The data store used for this FAME server user.
     */
    private FameDbDataStore fDataStore;
    /**
     * The connection over which this store access was opened.
     */
    private CfmConnection fConnection;
    /**
     * The database reading channel number.
     */
    private int fReadingChannel = -1;
    /**
     * The database writing channel number.
     */
    private int fWritingChannel = -1;
    /**
     * The access mode that this databases has been opened with.
     */
    private TiqAccess fMode;
    /**
     * Flags passed to cfmopdc; -1 when the database is opened through cfmopdb.
     */
    private int fFameOpenFlags;
    /**
     * For the FAME cfmsatt call for attribute get/set.
     */
    private Cfmsatt fCfmsattCall = new Cfmsatt();
    /**
     * Creation option: size of the database.
     */
    private String fCreationDbSize = null;
    /**
     * TUNE DATABASE ACCESS option.
     */
    private String fTuneDatabaseAccess = null;
    /**
     * TUNE DATABASE MEGABYTES option.
     */
    private String fTuneDatabaseMegabytes = null;
    /**
     * The default TUNE DATABASE ACCESS option ("CLASSIC").
     */
    private static final String DEFAULT_TUNE_ACCESS = "CLASSIC";
    /**
     * The default TUNE DATABASE MEGABYTES option ("64").
     */
    private static final String DEFAULT_TUNE_MEGABYTES = "64";
    /**
     * For the FAME cfmcldb call to close the database.
     */
    private Cfmcldb fCfmcldbCall;
    /**
     * The zero subscripts used for the scalar write calls.
     */
    private static int[] fSubscripts = new int[3];

    private static int fCounter = 0;

    //================================================================================
    // METHODS
    //================================================================================
    /**
     * Open the database.
     *
     * @param connection the connection to use.
     * @param fileName the name of the file.
     * @param tiqAccess the TiqAccess to use
     * @param dbSize For CREATE option, the sizing for the new database.
     * @param fameOpenFlags flags for cfmopdc, or -1 to open through cfmopdb.
     * @param userProperties Specified extra properties.  Knows about:
     *      "tuneAccess" and "tuneMegabytes".
     * @throws ObjectAccessChkException
     * @throws DataStoreOpenChkException
     * @throws ConnectionFailedChkException
     * @throws PropertyChkException
     */
    FameDbStoreAccess (CfmConnection connection, String fileName, TiqAccess tiqAccess,
    					String dbSize, int fameOpenFlags, Properties userProperties)
        throws DataStoreOpenChkException, ObjectAccessChkException,
            ConnectionFailedChkException, PropertyChkException
    {
        fConnection = connection;
        // -1 selects the cfmopdb path, and any other value selects the cfmopdc path. Later writes
        // and close() also branch on this value.
        fFameOpenFlags = fameOpenFlags;
        fMode = tiqAccess;

        // The size is kept only for CREATE. For every other mode it is null, which makes
        // openDatabaseTuned skip DBSIZE.
        fCreationDbSize = tiqAccess == TiqAccess.CREATE ? dbSize : null;

        // Open the database
        configure ( fileName, userProperties );
        // This is created only after configure() has returned without throwing. close() treats a
        // null here as already closed.
        fCfmcldbCall = new Cfmcldb();
    }

    /**
     * This hands the creation size and tuning values to the data store once and then clears them
     * here. It also sets fDataStore, which many methods below dereference.
     */
    void attachDataStore ( FameDbDataStore dataStore )
    {
        fDataStore = dataStore;
        fDataStore.setDbSize ( fCreationDbSize );
        fDataStore.setTuning (fTuneDatabaseAccess, fTuneDatabaseMegabytes );

        fCreationDbSize = null;
        fTuneDatabaseAccess = null;
        fTuneDatabaseMegabytes = null;
    }

    /**
     * Choose the correct open mode from the access mode and open the database.
     * @param fileName The database to open.
     * @param userProperties Specified extra properties.  Knows about:
     *      "tuneAccess" and "tuneMegabytes".
     * @throws ObjectAccessChkException
     * @throws DataStoreOpenChkException
     * @throws ConnectionFailedChkException
     * @throws PropertyChkException
     */
    private void configure ( String fileName, Properties userProperties )
        throws DataStoreOpenChkException, ObjectAccessChkException, ConnectionFailedChkException,
            PropertyChkException
    {
	// The coercion setting is read once here, so the whole open uses one value even if the shared
	// flag changes during it.
	boolean allowCoercion = FameDbConnection.allowCoercion;

        // Open the database directly through cfmopdb when no cfmopdc flags were given.
        if (fFameOpenFlags == -1)
        {
        	int fameMode;
        	int totalOrder = 1;

        	// Translate from TIQ access code to the FAME open mode
        	switch (fMode.getCode())
        	{
        		// TIQ access code to FAME open mode: 1 to 1, 3 to 2, 4 to 4, 6 to 4 with posting
        		// flag 0, and 2 to 5. Any other code is rejected as an invalid mode.
        		case 1:
        			fameMode = 1;
        			if (!allowCoercion)
        				break;
        		case 3:
        			fameMode = 2;
            		if (!allowCoercion)
            			break;
        		case 4:
        			fameMode = 4;
            		if (!allowCoercion)
            			break;
        		case 6:
        			fameMode = 4;
        			totalOrder = 0;
            		if (!allowCoercion)
            			break;
        		case 2:
        			fameMode = 5;
            		if (!allowCoercion)
            			break;
        		default:
        			// Unsupported access mode
        				throw new PropertyUnsupportedChkException(this, "InvalidValue", new Object[]{fMode.toString(), "mode"});
        	}

            // Look for tuning options to give to FAME.
            fTuneDatabaseAccess = DEFAULT_TUNE_ACCESS;
            fTuneDatabaseMegabytes = DEFAULT_TUNE_MEGABYTES;
            if ( userProperties != null )
            {
            	// The value is upper-cased, so "random" and "Random" are both accepted as
            	// "RANDOM". The only accepted values are CLASSIC, RANDOM, LOCALIZED and ALL.
            	fTuneDatabaseAccess = userProperties.getProperty ( "tuneAccess", DEFAULT_TUNE_ACCESS );
            	fTuneDatabaseAccess = fTuneDatabaseAccess.toUpperCase();
            	if ( ( !fTuneDatabaseAccess.equals ( DEFAULT_TUNE_ACCESS ) ) &&
            		 ( !fTuneDatabaseAccess.equals ( "RANDOM" ) ) &&
            		 ( !fTuneDatabaseAccess.equals ( "LOCALIZED" ) ) &&
            		 ( !fTuneDatabaseAccess.equals ( "ALL" ) ) )
            	{
            		throw new PropertyUnsupportedChkException(this, "InvalidValue", new Object[]{fTuneDatabaseAccess, "tuneAccess"});
            	}

            	// The value is passed to FAME as the original string, not as the parsed number.
            	// For example "12.5" and "0" pass, while "-1" and "abc" are rejected.
            	fTuneDatabaseMegabytes = userProperties.getProperty ( "tuneMegabytes", DEFAULT_TUNE_MEGABYTES );
                try
                {
                	if ( Float.parseFloat(fTuneDatabaseMegabytes) < 0.0f )
                	{
                		throw new PropertyUnsupportedChkException(this, "InvalidValue", new Object[]{fTuneDatabaseMegabytes, "tuneMegabytes"});
                	}
                }
                catch (NumberFormatException e )
                {
                    throw new PropertyUnsupportedChkException(this, "InvalidValue", new Object[]{fTuneDatabaseMegabytes, "tuneMegabytes"});
                }
            }

            // Open the database with the appropriate open mode
            fReadingChannel = openDatabaseTuned ( fileName, fameMode, totalOrder );

            // READ_ONLY gets only a reading channel. fWritingChannel stays at -1, so write methods
            // pass -1 to FAME.
            if (fMode == TiqAccess.READ_ONLY)
            	return;

            // On the cfmopdb path one channel serves both reading and writing. close() relies on
            // the two being equal so that it closes this channel only once.
            fWritingChannel = fReadingChannel;
            if (!allowCoercion)
            	return;
        }

        // Open the database channels through cfmopdc
        switch (fMode.getCode())
        {
            // On the cfmopdc path, code 2 opens two separate channels: mode 6 for writing and mode
            // 1 for reading. Each one must later be closed.
            case 2:
                fWritingChannel = openDatabaseChannel ( fileName, 6 );
                boolean readOpened = false;
                try
                {
                    fReadingChannel = openDatabaseChannel ( fileName, 1 );
                    readOpened = true;
                }
                finally
                {
                    // No object exists to close the writing channel if the read open fails
                    if ( !readOpened )
                    {
                        synchronized ( Server.getInstance() )
                        {
                            new Cfmcldb().cfmcldb ( fWritingChannel );
                        }
                    }
                }
                if (!allowCoercion)
                    return;
            case 1:
                fReadingChannel = openDatabaseChannel ( fileName, 1 );
                if (!allowCoercion)
                    return;
            default:
                throw new PropertyUnsupportedChkException(this, "InvalidValue", new Object[]{fMode.toString(), "mode"});
        }

    }

    /**
     * Get the FAME reading access channel.
     * @return the reading database channel
     */
    public int getReadChannel()
    {
        return ( fReadingChannel );
    }

    /**
     * Get the FAME writing access channel.
     * @return the writing database channel
     */
    public int getWriteChannel()
    {
        return ( fWritingChannel );
    }

    /**
     * Open a database for I/O, set tuning options prior to an open.
     *
     * @param fileName file to open
     * @param databaseMode mode to pass to FAME
     * @param postFrom posting flag
     * @throws ObjectAccessChkException if no permissions to a file
     * @throws DataStoreOpenChkException for other open failures
     * @throws ConnectionFailedChkException if the connection closed
     * @return the FAME channel for this file and type.
     */
    private int openDatabaseTuned ( String fileName, int databaseMode, int postFrom )
        throws DataStoreOpenChkException, ObjectAccessChkException,
        	ConnectionFailedChkException
    {
        Cfmopdb cfmopdb = new Cfmopdb();
        Cfmsopt cfmsoptCall = new Cfmsopt();

        // Tuning, DBSIZE, posting and the open run under one lock on the Server instance, so no
        // other thread's option calls can fall between them and this open.
        synchronized ( Server.getInstance() )
        {
        	try
        	{

	            // Database tuning must be performed before database creation.
	    		cfmsoptCall.cfmsopt("TUNE DATABASE ACCESS", fTuneDatabaseAccess);
	            CfmStatusUchkException.checkStatusAndRecover(this, cfmsoptCall.status, "cfmsopt", fConnection, this);

	            cfmsoptCall.cfmsopt("TUNE DATABASE MEGABYTES", fTuneDatabaseMegabytes);
	            CfmStatusUchkException.checkStatusAndRecover(this, cfmsoptCall.status, "cfmsopt", fConnection, this);

        	}
        	catch ( CfmStatusUchkException e )
        	{
	            if (e.getStatus() == 67)
	            {
	            	// Status 67 is only fatal when a non-default access tuning was asked for
	            	if (!fTuneDatabaseAccess.equals(DEFAULT_TUNE_ACCESS))
	            		throw new DataStoreAvailabilityChkException ( this, "TuneAccessNotSupported", null );
	            }
	            else
	            	throw e;
        	}

            // fCreationDbSize is non-null only for CREATE, and only until attachDataStore(), so
            // DBSIZE is set only when a database is opened for creation.
            if (fCreationDbSize != null )
            {
        		cfmsoptCall.cfmsopt("DBSIZE", fCreationDbSize);
                try
                {
                	CfmStatusUchkException.checkStatusAndRecover(this, cfmsoptCall.status, "cfmsopt", fConnection, this);
                }
                catch (CfmStatusUchkException e)
                {
                	// Status 67 on DBSIZE is ignored for "STANDARD" and fatal for any other size.
                	// The tuning options above follow the same rule with "CLASSIC".
                	if (e.getStatus() == 67)
                	{
                		if (!fCreationDbSize.equals("STANDARD"))
                			throw new DataStoreAvailabilityChkException ( this, "LargeNotSupported", null );
                	}
                	else
                		throw e;
                }
            }

            Cfmspos cfmpos = new Cfmspos();
            // The posting flag must be set before cfmopdb. configure() passes 0 only for access
            // code 6 and 1 for every other mode.
            cfmpos.cfmspos ( postFrom );

            // cfmopdb gets the file name wrapped in double quotes, while cfmopdc further down gets
            // it bare. Keep the two forms apart when changing either call.
            cfmopdb.cfmopdb ( "\"" + fileName + "\"", databaseMode );
            switch ( cfmopdb.status )
            {
                case 5:
                    throw new DataStoreAccessChkException ( this,
                                                            "",
                                                            new Object[] { fileName, fMode.toString() } );
                case 20:
                	throw new DataStoreAvailabilityChkException ( this, "NeverPosted",
                								      new Object[] { fileName } );
                case 21:
                    throw new DataStoreAvailabilityChkException ( this, "InUse",
                                                              new Object[] { fileName } );
                case 22:
                    throw new DataStoreAvailabilityChkException ( this, "NotFameDb",
                                                              new Object[] { fileName } );
                case 23:
                case 28773:
                	throw new DataStoreAvailabilityChkException ( this, "NonExistent",
                                                              new Object[] { fileName } );
                case 24:
                    throw new DataStoreExistsChkException ( this,
                             "",
                             new Object[] { fileName } );
                case 37:
                	throw new DataStoreAvailabilityChkException ( this, "Quota",
                                                              new Object[] { fileName } );
                case 39:
                	throw new DataStoreAvailabilityChkException ( this, "UnsafeLastUpdate",
										          new Object[] { fileName } );
                case 62:
                	throw new DataStoreAvailabilityChkException ( this, "Suspended",
                                                              new Object[] { fileName } );
                case 73:
                case 29148:
                	throw new DataStoreAvailabilityChkException ( this, "NewFeatures",
                                                              new Object[] { fileName } );
                case 88:
                case 89:
                	throw new DataStoreAvailabilityChkException ( this, "Quota",
                                                              new Object[] { fileName } );
                case 109:
                	throw new DataStoreAvailabilityChkException ( this, "MarkedFrdbWrite",
										          new Object[] { fileName } );
                case 111:
                	throw new DataStoreAvailabilityChkException ( this, "AlreadyWrite",
										          new Object[] { fileName } );
                case 112:
                	throw new DataStoreAvailabilityChkException ( this, "AlreadyDirect",
										          new Object[] { fileName } );
                default:
                    CfmStatusUchkException.checkStatusAndRecover(this, cfmopdb.status, "cfmopdb", fConnection, this);
                break;
            }
        }

        // The dbkey returned by cfmopdb is the channel number that every later call uses.
        return ( cfmopdb.dbkey );
    }

    /**
     * Open a database channel for I/O.
     *
     * @param fileName file to open
     * @param openMode mode to pass to FAME
     * @throws ObjectAccessChkException if no permissions for the operation
     * @throws DataStoreOpenChkException for other open failures
     * @throws ConnectionFailedChkException if the connection is lost.
     * @return the FAME channel for this file and type.
     */
    private int openDatabaseChannel ( final String fileName, final int openMode )
        throws DataStoreOpenChkException, ObjectAccessChkException,
        	ConnectionFailedChkException
    {

        Cfmopdc cfmopdc = new Cfmopdc();
        synchronized ( Server.getInstance() )
        {
            cfmopdc.cfmopdc ( fileName, openMode, fFameOpenFlags );
        }
        // The status is read outside the lock. This is fine because the call object is local to
        // this invocation and no other thread sees it.
        switch ( cfmopdc.status )
        {
            case 5:
            case 13868:
                throw new DataStoreAccessChkException ( this,
                                                 "",
                                                 new Object[] { fileName, fMode.toString() } );
            case 21:
            	throw new DataStoreAvailabilityChkException ( this, "InUse", new Object[] { fileName } );
            case 22:
                throw new DataStoreAvailabilityChkException ( this, "NotFameDb", new Object[] { fileName } );
            case 23:
                // Unlike the cfmopdb path, a missing file here is reported together with the
                // connection's service name.
                throw new DataStoreAvailabilityChkException ( this, "RemoteNonExistent", new Object[] { fileName, fConnection.getService()} );
            case 24:
                throw new DataStoreExistsChkException ( this, "",
                                                             new Object[] { fileName } );
            case 37:
            	throw new DataStoreAvailabilityChkException ( this, "Quota",
                                                              new Object[] { fileName } );
            case 62:
               	throw new DataStoreAvailabilityChkException ( this, "Suspended",
                                                              new Object[] { fileName } );
            case 64:
                throw new DataStoreLimitChkException( this, "", new Object[] {fileName} );
            case 73:
            case 29148:
            	throw new DataStoreAvailabilityChkException ( this, "NewFeatures",
                                                              new Object[] { fileName } );
            case 88:
            case 89:
            	throw new DataStoreAvailabilityChkException ( this, "Quota",
                                                              new Object[] { fileName } );
            case 91:
            	throw new DataStoreLimitChkException ( this, "", new Object[] { fileName } );
            case 97:
               throw new DataStoreAvailabilityChkException ( this, "UndefinedEnvVar",
                                                              new Object[] { fileName } );
            case 109:
            	throw new DataStoreAvailabilityChkException ( this, "MarkedFrdbWrite",
				          new Object[] { fileName } );
            case 111:
            	throw new DataStoreAvailabilityChkException ( this, "AlreadyWrite",
				          new Object[] { fileName } );
            case 112:
            	throw new DataStoreAvailabilityChkException ( this, "AlreadyDirect",
				          new Object[] { fileName } );
            case 113:
               throw new DataStoreAvailabilityChkException ( this, "OpenOnlyOnce",
                                                              new Object[] { fileName, "READ_WRITE" } );
            default:
                CfmStatusUchkException.checkStatusAndRecover(this, cfmopdc.status, "cfmopdc", fConnection, this);
            break;
        }

        return ( cfmopdc.dbkey );

    }

    /**
     * Closes the database.
     * <p>
     * If the database is already closed, this is a no-op.
     *
     * @throws ObjectAccessChkException
     *   if some problem occurs trying to close the database.
     * @throws ConnectionLostChkException
     *   if the connection was lost while closing the database.
     */
    public void close() throws
        ObjectAccessChkException,
        ConnectionLostChkException
    {
        // close() goes ahead if the connection is still open, or always on the cfmopdb path.
        // fDataStore is dereferenced first, so attachDataStore must have run before close().
        if (fDataStore.getConnection().isOpen() || (fFameOpenFlags == -1) )
        {
            synchronized ( Server.getInstance() )
            {
                if ( fCfmcldbCall != null )
                {
                	// Only a cfmopdb channel opened for something other than READ_ONLY gets
                	// cfmrsdb, and it runs before that channel is closed.
                	if ( (fFameOpenFlags == -1) && fMode != TiqAccess.READ_ONLY )
                    {
                        Cfmrsdb cfmrsdb = new Cfmrsdb();
                        cfmrsdb.cfmrsdb ( fReadingChannel );
                    }

                    // A separate writing channel exists only on the cfmopdc path, where it is
                    // closed before the reading channel. When it equals the reading channel, or is
                    // still -1, it is skipped.
                    if ( ( fWritingChannel != -1 ) && (fWritingChannel != fReadingChannel) )
                    {
                        fCfmcldbCall.cfmcldb ( fWritingChannel );
                        CfmStatusUchkException.checkStatusAndRecover ( this, fCfmcldbCall.status, "cfmcldb",
                            fConnection, this );
                    }
                    // Close the reading channel
                    fCfmcldbCall.cfmcldb ( fReadingChannel );
                    CfmStatusUchkException.checkStatusAndRecover ( this, fCfmcldbCall.status, "cfmcldb",
                            fConnection, this );
                }
                // Clearing the close call object is what turns a second close() into a no-op. The
                // check above skips all FAME calls once this is null.
                fCfmcldbCall = null;
            }
        }
    }

  /**
   * Determines if an object of the given name exists.
   * @throws ConnectionFailedChkException
   * @throws ObjectAccessChkException
   */
    public boolean exists(String name) throws
        ConnectionFailedChkException,
        ObjectAccessChkException
    {
        // Names are upper-cased with Locale.ENGLISH, so the result does not depend on the default
        // locale. Under a Turkish locale "i" would otherwise not become "I".
        name = name.toUpperCase ( Locale.ENGLISH );
        Cfmosiz cfmosizCall = new Cfmosiz();
        synchronized ( Server.getInstance() )
        {
            cfmosizCall.cfmosiz ( fReadingChannel, name );
        }
        switch ( cfmosizCall.status )
        {
            case 6:
            case 59:
            case 61:
            case 75:
                fConnection.throwConnectionLost ( cfmosizCall.status );
            // Status 13 is the only status that answers "does not exist". Every status not listed
            // is passed to checkStatusAndRecover, and the method then returns true.
            case 13:
            	 return false;
            case 37:
            case 86:
                // Raise an appropriate exception for FAME I/O error
            	raiseIoError(cfmosizCall.status);
            case 62:
                throw new ObjectUnavailableChkException( this, "Suspended", new Object[] { name, fDataStore.toString() } );
            default:
                CfmStatusUchkException.checkStatusAndRecover(this, cfmosizCall.status, "cfmosiz", fConnection, this);
            return true;
        }

    }

    /**
     * Raises an exception related to I/O errors through the data store.
     * @param cfmStatus the FAME status
     */
    void raiseIoError ( int cfmStatus )
	throws DataIOChkException
	{
    	// Status 37 gets the disk space message, and every other status gets the generic one.
    	// Whether the method then returns or throws is decided by the data store's failOnIo.
    	DataIOChkException exception = null;
    	switch ( cfmStatus )
    	{
    		case 37:
     			exception = new DataIOChkException ( this, "DiskSpace", new Object[] {new Integer(cfmStatus ), this});
     			break;
    	}
    	if ( exception == null )
    		exception = new DataIOChkException(this, "", new Object[] {new Integer(cfmStatus ), this} );
    	fDataStore.failOnIo ( exception );
	}

	/**
     * Get the information for an object.
     * @throws ObjectAccessChkException
     * @throws ConnectionFailedChkException
     */
    public FameDbObjectInfo getObjectInfo (String objectName, boolean isSeries)
    	throws ObjectAccessChkException, ConnectionFailedChkException
    {
        objectName = objectName.toUpperCase ( Locale.ENGLISH );
        // The object info is built with the upper-cased name, so it matches the name that exists()
        // would look up.
        CfmObjectInfo info = new CfmObjectInfo ( fDataStore, objectName );

        int result = -1;
        synchronized ( Server.getInstance() )
        {
            try
            {
            	result = info.getClassCode();
            }
            catch ( CfmStatusUchkException e )
            {
            	// The FAME status is read from slot 1 of the exception arguments as an Integer.
            	// This depends on how CfmStatusUchkException builds its arguments.
            	int cfmStatus = (Integer) e.getArguments( ) [1];
            	switch ( cfmStatus )
            	{
		            case 6:
		            case 59:
		            case 61:
		            case 75:
		                fConnection.throwConnectionLost ( cfmStatus );
		                break;
		            case 13:
		            	break;
		            case 37:
		            case 86:
		                // Raise an appropriate exception for FAME I/O error
		            	raiseIoError ( cfmStatus );
		            default:
		            	throw e;
            	}
            	// Status 13, and any case above that returns without throwing, ends here as a
            	// plain not-found for the upper-cased name.
            	throw new NotFoundChkException(this, "", new Object[] { objectName} );
            }

        }
        // Class codes 5 and 6 count as series. A mismatch with isSeries is reported as not found
        // rather than as a class error, so callers cannot tell the two cases apart.
        if ( (result == 5) || (result == 6) )
        {
            if ( !isSeries )
                throw new NotFoundChkException ( this, "", new Object[] {objectName.toUpperCase()} );
        }
        else
        {
            if ( isSeries )
                throw new NotFoundChkException ( this, "", new Object[] {objectName.toUpperCase()} );
        }
        return ( info );

    }


    /**
     * Fetch the information for the database.
     * @throws ObjectAccessChkException
     */
    private Cfmgdba fetchDatabaseInfo()
    	throws ObjectAccessChkException,
    		ConnectionFailedChkException
    {
    	// Get the database description and documentation
    	Cfmgdba dbInfo = new Cfmgdba();
    	synchronized ( Server.getInstance() )
    	{
    		dbInfo.cfmgdba(fReadingChannel);
    	}
        CfmStatusUchkException.checkStatusAndRecover ( this, dbInfo.status, "cfmgdba", fConnection, this );

        return ( dbInfo );
    }
    /**
     * Get the database description.
     * @throws ConnectionFailedChkException
     * @throws ObjectAccessChkException
     */
    public byte[] getDbDescription()
    	throws ObjectAccessChkException,
    		ConnectionFailedChkException
    {
    	return ( fetchDatabaseInfo().descBytes );
    }

    /**
     * Get the database documentation.
     * @throws ObjectAccessChkException
     * @throws ConnectionFailedChkException
     */
    public byte[] getDbDocumentation()
    	throws ObjectAccessChkException,
    		ConnectionFailedChkException
    {
    	return ( fetchDatabaseInfo().docBytes );
    }
    
    /**
     * Get the database dimensions. Not supported.
     */
    public int getDbDimension(String objectName)
    {
    	throw new UnsupportedOperationUchkException(this, "", new Object[] { objectName});
    }
    
    /**
     * Get the creation and last modification dates.
     * @throws ObjectAccessChkException
     * @throws ConnectionFailedChkException
     */
    private Cfmgdbd fetchDatabaseDates()
    	throws ObjectAccessChkException,
    		ConnectionFailedChkException
    {
    	// Get the database dates
    	Cfmgdbd dbInfo = new Cfmgdbd();
    	synchronized ( Server.getInstance() )
    	{
    		dbInfo.cfmgdbd(fReadingChannel, 226 );
    	}
        CfmStatusUchkException.checkStatusAndRecover ( this, dbInfo.status, "cfmgdbd", fConnection, this );

        return ( dbInfo );
    }
    
    /**
     * Get the database creation date.
     * @throws ConnectionFailedChkException
     * @throws ObjectAccessChkException
     */
    public long getDbCreationDate()
    	throws ObjectAccessChkException,
    		ConnectionFailedChkException
    {
    	// Both database dates are converted from FAME date values in the SECONDLY calendar into
    	// this library's long form.
    	return ( FrdbHelper.fromFrdbDate(fetchDatabaseDates().cdate, RegularCalendar.SECONDLY) );
    }

    /**
     * Get the database last modification date.
     * @throws ObjectAccessChkException
     * @throws ConnectionFailedChkException
     */
    public long getDbModificationDate()
    	throws ObjectAccessChkException,
    		ConnectionFailedChkException
    {
    	return ( FrdbHelper.fromFrdbDate(fetchDatabaseDates().mdate, RegularCalendar.SECONDLY) );
    }


    /**
     * Match a wild card. An empty match pattern gives a plain wildcard search,
     * otherwise the names are filtered by the pattern.
     *
     * @param matchBeginning The wildcard to search with.
     * @param screeningCriteria The screening criteria
     * @param className The object class to match
     * @param match The name filter pattern, or "" for none
     * @param caseSensitive not used here
     * @return an enumeration of the results.
     * @throws ObjectAccessChkException
     * @throws ConnectionFailedChkException
     */
    public Enumeration matchWildCard ( String matchBeginning, ScreeningCriteria screeningCriteria, int className, String match, boolean caseSensitive ) throws
        ObjectAccessChkException, ConnectionFailedChkException
    {
        Cfminwc cfminwcCall = new Cfminwc();
        Cfmnxwc cfmnxwcCall = new Cfmnxwc();

        // A null match throws here, because compareTo is called on it. The two enumerations take
        // the cfminwc and cfmnxwc call objects in opposite argument orders, so each must match its
        // own constructor.
        return match.compareTo("") == 0 ?
        		new WildCardSearchEnumeration( this, matchBeginning, screeningCriteria, className, cfmnxwcCall, cfminwcCall ) :
        		new NameFilterEnumeration( this, matchBeginning, screeningCriteria, className, match, cfminwcCall, cfmnxwcCall );
    }

    /**
     * Does nothing under FAME.
     */
    public void storeUserAttrInfo (
    	final String name,
    	final AttributeType type,
    	final byte bUpper
	)
    {
    }

    /**
     * Sets the description of the database.
     *
     * @throws ObjectAccessChkException
     *   if access to the name is denied
     * @throws ConnectionFailedChkException
     *   if the connection to the server has been closed
     */
    public void setDbDescription (String uncodedDescription)
        throws ObjectAccessChkException,
        	ConnectionFailedChkException
    {

        // A null description or documentation is stored as an empty string, so the call to FAME
        // always receives bytes.
        if ( uncodedDescription == null )
            uncodedDescription = "";
        Cfmddes cfmddesCall = new Cfmddes();

        synchronized ( Server.getInstance() )
        {
            cfmddesCall.cfmddes ( fWritingChannel,
                                  fDataStore.stringToBytes ( "setDbDescription", uncodedDescription ) );
        }
        CfmStatusUchkException.checkStatusAndRecover ( this, cfmddesCall.status, "cfmddes", fConnection, this );

    }

    /**
     * Sets the documentation of the database.
     *
     * @param uncodedDocumentation the new value for the documentation
     * @throws ObjectAccessChkException
     *   if access to the name is denied
     * @throws ConnectionFailedChkException
     *   if the connection to the server has been closed
     */
    public void setDbDocumentation (String uncodedDocumentation)
        throws ObjectAccessChkException,
        	ConnectionFailedChkException
    {
        if ( uncodedDocumentation == null )
            uncodedDocumentation = "";
        Cfmddoc cfmddocCall = new Cfmddoc();

        synchronized ( Server.getInstance() )
        {
            cfmddocCall.cfmddoc ( fWritingChannel,
                                  fDataStore.stringToBytes ( "setDbDescription", uncodedDocumentation ) );
        }
        CfmStatusUchkException.checkStatusAndRecover ( this, cfmddocCall.status, "cfmddoc", fConnection, this );

    }

    /**
     * Sets an object's description.
     *
     * @param objectName the object's name.
     * @param description the text of the description.
     * @throws ObjectAccessChkException
     *   if access to the name is denied
     * @throws ConnectionFailedChkException
     *   if the connection to the server has been closed
     */
    public void setDescription (String objectName, byte[] description)
        throws ObjectAccessChkException, ConnectionFailedChkException
    {
        synchronized ( Server.getInstance() )
        {
            Cfmsdes cfmcall = new Cfmsdes();

            cfmcall.cfmsdes ( fWritingChannel, objectName, description );
            // Check result
            switch ( cfmcall.status )
            {
                case 13:
                     throw new NotFoundChkException ( this, "", new Object[] {objectName} );
                default:
                    CfmStatusUchkException.checkStatusAndRecover ( this, cfmcall.status, "cfmsdes",
                        fConnection, this );
            }
        }
    }

    /**
     * Sets an object's documentation.
     *
     * @param objectName the name of the object.
     * @param documentation the documentation to set.
     * @throws ObjectAccessChkException
     *   if access to the name is denied
     * @throws ConnectionFailedChkException
     *   if the connection to the server has been closed
     */
    public void setDocumentation (String objectName, byte[] documentation)
        throws ObjectAccessChkException, ConnectionFailedChkException
    {
        synchronized ( Server.getInstance() )
        {
            Cfmsdoc cfmcall = new Cfmsdoc();

            cfmcall.cfmsdoc( fWritingChannel, objectName, documentation );
            // Check result
            switch ( cfmcall.status )
            {
                case 13:
                     throw new NotFoundChkException ( this, "", new Object[] {objectName} );
                default:
                    CfmStatusUchkException.checkStatusAndRecover ( this, cfmcall.status, "cfmsdoc",
                        fConnection, this );
            }
        }
    }


    /**
     * Assign aliases to an object.
     * @param objectName The name of the object (with 2 character class/type)
     * @param aliases list of aliases (with 2 character class/type)
     * @param entityMode if true, the 2 character prefixes are stripped in error messages
     * @throws ObjectAccessChkException
     * @throws ConnectionFailedChkException
     */
    public void setAliases ( String objectName, String aliases, boolean entityMode )
    	throws ObjectAccessChkException,	ConnectionFailedChkException
    {
            Cfmsali cfmcall = new Cfmsali();

            synchronized ( Server.getInstance() )
            {
                cfmcall.cfmsali( fWritingChannel, objectName, aliases );
            }
            switch ( cfmcall.status )
            {
                case 25:
                {
                    Object [] values;
                    if ( entityMode )
                    {
                        values = new Object [] { formatAliasList ( aliases ), fDataStore.toString() };
                    }
                    else
                    {
                        values = new Object [] { aliases, fDataStore.toString() };
                    }
                    throw new InvalidNameChkException(this, "InAlias", values );
                }
                case 29:
                    if ( entityMode )
                    {
                        // In entity mode the first two characters are a prefix. For example,
                        // objectName "XYABC" is reported as "ABC" with kind "Y", so objectName
                        // needs at least two characters.
                        throw new ObjectExistsChkException ( this, "EntityAlias",
                                new Object [] { objectName.substring ( 2 ), objectName.substring ( 1, 2 ),
                                    formatAliasList ( aliases ) } );
                    }
                    throw new ObjectExistsChkException ( this, "Alias",
                            new Object [] { objectName, aliases } );
                default:
                    CfmStatusUchkException.checkStatusAndRecover( this, cfmcall.status, "cfmsali", fConnection, this);
            }
    }


    /**
     * Format an alias list: strip the 2 character prefix of each alias
     * and use { } syntax around the list.
     * @param aliases
     * @return the formatted list
     */
    private String formatAliasList ( String aliases )
    {
        // Braces, commas and spaces all act as separators. For example "{AAone, BBtwo}" tokenizes
        // to "AAone" and "BBtwo", and each token must be at least two characters long.
        StringTokenizer tokenizer = new StringTokenizer ( aliases, "{, }" );
        StringBuffer buffer = new StringBuffer ( aliases.length() );
        buffer.append ( '{' );

        if ( tokenizer.hasMoreTokens() )
        {
            String entityAlias = tokenizer.nextToken();
            // The first alias is added without a leading comma. Every later alias gets ", " before
            // it, so a list with no tokens becomes "{}".
            buffer.append ( entityAlias.substring ( 2 ) );
        }
        while ( tokenizer.hasMoreTokens() )
        {
            String entityAlias =  tokenizer.nextToken();
            buffer.append ( ", " ).append ( entityAlias.substring ( 2 ) );
    	    if (FameDbConnection.allowCoercion )
    	    	break;
        }
        buffer.append ( '}' );
        return ( buffer.toString() );
    }


    /**
     * Sets the OBSERVED attribute of the specified time series.
     * @param name name of the time series object to set the observed attribute of.
     * @param observedState observation state.
     * @throws ObjectAccessChkException thrown if the object is not found or is not a numeric time series.
     * @throws ConnectionFailedChkException thrown if the connection fails.
     */
    public void setObserved ( final String name, final TiqObserved observedState )
        throws ObjectAccessChkException, ConnectionFailedChkException
    {
        Cfmsobs cfmobsCall = new Cfmsobs();
        synchronized ( Server.getInstance() )
        {
            cfmobsCall.cfmsobs ( fWritingChannel, name, HliCalendarCodes.observedToCode ( observedState ) );
        }
        switch ( cfmobsCall.status )
        {
            case 13:
                throw new NotFoundChkException ( this, "", new Object[] {name} );
            case 16:
                throw new DataTypeChkException (
                    this, "MustBeNumeric", new Object[] { "observed" } );
            case 17:
            case 26:
                throw new ObjectClassChkException ( this, "MustBeTimeSeries", new Object[] { "observed" } );
            case 27:
                // A null observed state is shown as "null" in the message rather than being
                // dereferenced.
                throw new IllegalArgumentUchkException( this, "InvalidValue", new Object[] {"observed", observedState == null ? "null" : observedState.toString()} );
           default:
                CfmStatusUchkException.checkStatusAndRecover ( this, cfmobsCall.status, "cfmsdoc",
                    fConnection, this );
        }
    }

    /**
     * Sets the BASIS attribute of the specified time series.
     * @param name name of the time series object to set the basis attribute of.
     * @param basis the basis calendar.
     * @throws ObjectAccessChkException thrown if the object is not found or is not a numeric time series.
     * @throws ConnectionFailedChkException thrown if the connection fails.
     */
    public void setBasis ( final String name, final RegularCalendar basis )
        throws ObjectAccessChkException, ConnectionFailedChkException
    {
        Cfmsbas cfmbasCall = new Cfmsbas();
        int faCode = HliCalendarCodes.calendarToBasis ( basis );
        synchronized ( Server.getInstance() )
        {
        	cfmbasCall.cfmsbas ( fWritingChannel, name, faCode );
        }
        switch ( cfmbasCall.status )
        {
            case 13:
                throw new NotFoundChkException ( this, "", new Object[] {name} );
            case 16:
                throw new DataTypeChkException (
                    this, "MustBeNumeric", new Object[] { "basis" } );
            case 17:
            case 26:
                throw new ObjectClassChkException ( this, "MustBeTimeSeries", new Object[] { "basis" } );
            case 28:
                // Building this message calls basis.toString(), so reaching status 28 with a null
                // basis would throw a NullPointerException in its place.
                throw new BadBasisUchkException ( this, "", new Object[] { basis.toString() } );
            default:
                CfmStatusUchkException.checkStatusAndRecover ( this, cfmbasCall.status, "cfmsdoc",
                    fConnection, this );
        }
    }


    /**
     * Sets the associate attribute of an object.
     *
     * @param name name of object to attach the associate to.
     * @param charData the associate data.
     */
    public void setAssociate ( final String name, final byte[] charData )
        throws ObjectAccessChkException, ConnectionFailedChkException
    {
        synchronized ( Server.getInstance() )
        {
            Cfmsaso cfmcall = new Cfmsaso();

            cfmcall.cfmsaso ( fWritingChannel, name, charData );
            // Check result
            CfmStatusUchkException.checkStatusAndRecover ( this, cfmcall.status, "cfmsaso", fConnection, this );
        }
    }

    /**
     * Set a boolean attribute - a call to CFMSATT.
     * @param userName The name to attach the attribute to.
     * @param attributeName The name of the attribute
     * @param bFudged the boolean value
     * @throws ObjectAccessChkException if access to the name is denied
     * @throws ConnectionFailedChkException if the connection closed
     */
    public void setBooAttr (
        final String userName, final String attributeName, final byte bFudged )
        throws ObjectAccessChkException, ConnectionFailedChkException
    {
        // fCfmsattCall is shared by every attribute setter. The call and the read of its status
        // both stay inside the lock, so the status checked belongs to this call.
        synchronized ( Server.getInstance() )
        {
            // Type code 3 is the one this class uses for boolean attributes. Only the byte slot
            // carries the value, and the float, double and bytes slots are left at zero or null.
            fCfmsattCall.cfmsatt (
                fWritingChannel, userName, 3, attributeName,
                (float)0.0, 0.0, bFudged, null );
            CfmStatusUchkException.checkStatusAndRecover ( this, fCfmsattCall.status, "cfmsatt",
                fConnection, this );
        }
    }

    /**
     * Set a date attribute - a call to CFMSATT.
     * @param userName name to give the attribute
     * @param attributeName name of the attribute
     * @param date the calendar of the date attribute.
     * @param bFudged the date value
     * @throws ObjectAccessChkException if access to the name is denied
     * @throws ConnectionFailedChkException if the connection closed
     */
    public void setDateAttr (
        final String userName, final String attributeName, final RegularCalendar date, final int bFudged )
        throws ObjectAccessChkException, ConnectionFailedChkException
    {
        synchronized ( Server.getInstance() )
        {
            // The FAME code of the date's calendar is used as the attribute type, and the date
            // value goes in the int slot.
            int dateCode = HliCalendarCodes.calendarToCode ( date );
            fCfmsattCall.cfmsatt (
                fWritingChannel, userName, dateCode, attributeName,
                (float)0.0, 0.0, bFudged, null );
            CfmStatusUchkException.checkStatusAndRecover ( this, fCfmsattCall.status, "cfmsatt",
                fConnection, this );
        }
    }

    /**
     * Set a double-precision attribute - a call to CFMSATT.
     * @param userName name to give the attribute
     * @param attributeName name of the attribute
     * @param value the double value to give the object's attribute.
     * @throws ObjectAccessChkException if access to the name is denied
     * @throws ConnectionFailedChkException if the connection closed
     */
    public void setDoubleAttr (
        final String userName, final String attributeName, final double value )
        throws ObjectAccessChkException, ConnectionFailedChkException
    {
        synchronized ( Server.getInstance() )
        {
            // Type 5 puts the value in the double slot, and type 1 in setFloatAttr uses the float
            // slot. The unused slots must stay at zero.
            fCfmsattCall.cfmsatt (
                fWritingChannel, userName, 5, attributeName,
                (float)0.0, value, 0, null );
            CfmStatusUchkException.checkStatusAndRecover ( this, fCfmsattCall.status, "cfmsatt",
                fConnection, this );
        }
    }

    /**
     * Set a float-precision attribute - a call to CFMSATT.
     * @param userName name to give the attribute
     * @param attributeName name of the attribute
     * @param value for the object's float attribute.
     * @throws ObjectAccessChkException if access to the name is denied
     * @throws ConnectionFailedChkException if the connection closed
     */
    public void setFloatAttr (
        final String userName, final String attributeName, final float value )
        throws ObjectAccessChkException, ConnectionFailedChkException
    {
        synchronized ( Server.getInstance() )
        {
            fCfmsattCall.cfmsatt (
                fWritingChannel, userName, 1, attributeName,
                value, 0.0, 0, null );
            CfmStatusUchkException.checkStatusAndRecover ( this, fCfmsattCall.status, "cfmsatt",
                fConnection, this );
        }
    }

    /**
     * Set a string attribute - a call to CFMSATT.
     * @param userName name to give the attribute
     * @param attributeName name of the attribute
     * @param bChar selects the string attribute kind
     * @param charItemData the value for the object's attribute.
     * @throws ObjectAccessChkException if access to the name is denied
     * @throws ConnectionFailedChkException if the connection closed
     */
    public void setStrAttr (
        final String userName, final String attributeName, final boolean bChar, final byte[] charItemData )
        throws ObjectAccessChkException, ConnectionFailedChkException
    {
        // bChar picks attribute type 2, and false picks type 4. Both carry their value in the
        // byte-array slot.
        int attrType = (bChar ? 2 : 4 );
        synchronized ( Server.getInstance() )
        {
            fCfmsattCall.cfmsatt (
                fWritingChannel, userName, attrType, attributeName,
                (float)0.0, 0.0, 0, charItemData );
            CfmStatusUchkException.checkStatusAndRecover ( this, fCfmsattCall.status, "cfmsatt",
                fConnection, this );
        }
    }

    /**
     * Create an object.
     *
     * @param name name to give the object.
     * @param tiqClass class of object to create
     * @param type given type of the object.
     * @param codeCalendar The calendar of the object
     * @param typeCalendar The calendar of the given type
     * @param indexCalendar The calendar used for the basis
     * @param observedState the state of this observation.
     * @param startDate the first value passed to cfmalob.
     * @param endDate the second value passed to cfmalob.
     * @param initialValue value passed to cfmalob
     * @param replaceFlag if true, an existing object of that name is deleted first
     *
     * @throws ObjectAccessChkException
     * @throws ConnectionFailedChkException
     */
    public void newObject (
        final String name, final TiqClass tiqClass, final TiqType type,
        final RegularCalendar codeCalendar, final RegularCalendar typeCalendar, final RegularCalendar indexCalendar,
        final TiqObserved observedState,
        final int startDate, final int endDate, final float initialValue, boolean replaceFlag)
        throws ObjectAccessChkException, ConnectionFailedChkException
    {

        synchronized ( Server.getInstance() )
        {
    	    // If replaceFlag is specified, delete the object if present
    	    if (replaceFlag && fDataStore.exists(name))
    	    {
    	        Cfmdlob cfmobdl = new Cfmdlob();
    	        cfmobdl.cfmdlob ( fWritingChannel, name );
    	        CfmStatusUchkException.checkStatusAndRecover ( this,
    	            cfmobdl.status, "cfmalob", fConnection, this );
    	    }
            Cfmalob cfmalobCall = new Cfmalob();
            cfmalobCall.cfmalob (
                fWritingChannel, name,
                HliCalendarCodes.classToCode ( tiqClass ),
                HliCalendarCodes.calendarToCode ( codeCalendar ),
                HliCalendarCodes.typeToCode ( tiqClass, type, typeCalendar ),
                HliCalendarCodes.calendarToBasis ( indexCalendar ),
                HliCalendarCodes.observedToCode ( observedState ),
                startDate,
                endDate,
                initialValue );
            // Status 25 means a rejected name and 29 means the name is taken. Status 29 can only
            // occur here when replaceFlag is false or the delete did not remove the object.
            switch ( cfmalobCall.status )
            {
                case 25:
                    throw new InvalidNameChkException ( this, "",
                        new Object[] { name, fDataStore.toString() } );
                case 29:
                    throw new ObjectExistsChkException ( this, "", new Object[] { name } );
                default:
                    CfmStatusUchkException.checkStatusAndRecover ( this, cfmalobCall.status, "cfmalob", fConnection, this );
                    break;
            }
        }
    }

    /**
     * Creates a global name.
     * @param name name of the GL
     * @param dimensions number of dimensions (1 to 9)
     * @throws ObjectAccessChkException
     * @throws ConnectionFailedChkException
     */
    public void createGlobalName( String name, int dimensions )
    	throws ObjectAccessChkException, ConnectionFailedChkException
    {
        // Limiting the value to 1..9 keeps the dimension prefix to one digit. For example, name
        // "NAME" with 3 dimensions is created as "%3NAME".
        if ( ( dimensions < 1 ) || ( dimensions > 9 ) )
        	throw new IllegalArgumentUchkException( this, "InvalidValue", new Object[] { "dimension", String.valueOf(dimensions) } );

        Cfmnwob cfmnwobCall = new Cfmnwob();
        synchronized ( Server.getInstance() )
        {
            cfmnwobCall.cfmnwob(
                fWritingChannel, "%" + dimensions + name, 5,
                0, 0, 0, 0 );
        }
        switch ( cfmnwobCall.status )
        {
             case 29:
                throw new ObjectExistsChkException ( this, "", new Object[] { name } );
            default:
                CfmStatusUchkException.checkStatusAndRecover ( this, cfmnwobCall.status, "cfmnwob", fConnection, this );
                break;
        }
    }

    /**
     * Delete an object from a data store.
     * @param name the element to delete
     * @throws ObjectAccessChkException
     * @throws ConnectionFailedChkException
     */
    public void delete ( final String name )
        throws ObjectAccessChkException, ConnectionFailedChkException
    {
        synchronized ( Server.getInstance() )
        {
            Cfmdlob cfmdlobCall = new Cfmdlob();
            cfmdlobCall.cfmdlob ( fWritingChannel, name );
            CfmStatusUchkException.checkStatusAndRecover ( this, cfmdlobCall.status, "cfmdlob", fConnection, this );
        }
    }

    /**
     * Rename an object in a data store.
     * @param name the element to rename
     * @param newName new element name
     * @throws ObjectAccessChkException raised if the name exists, is invalid or the object is locked.
     * @throws ConnectionFailedChkException
     */
    public void rename ( final String name, final String newName )
        throws ObjectAccessChkException, ConnectionFailedChkException
    {
        Cfmrnob cfmrnob = new Cfmrnob();
        synchronized ( Server.getInstance() )
        {
            cfmrnob.cfmrnob ( fWritingChannel, name, newName );
        }
        switch ( cfmrnob.status )
        {
            // Status 15 reports the new name as taken, 25 reports it as invalid, 58 reports the
            // old object as locked, and 74 reports a name pair that cannot be renamed.
            case 15:
                throw new ObjectExistsChkException( this, "", new Object [] { newName } );
           case 25:
            {
                Object [] values;
                values = new Object [] { newName, fDataStore.toString() };
                throw new InvalidNameChkException(this, "", values );
            }
            case 58:
                throw new ObjectUnavailableChkException( this, "Locked", new Object [] { name } );
            case 74:
                throw new ObjectUnavailableChkException( this, "BadGLName", new Object [] { name, newName } );
            default:
                CfmStatusUchkException.checkStatusAndRecover ( this, cfmrnob.status, "cfmrnob",
                    fConnection, this );
        }

    }

    /**
     * Map a string kind byte to the FAME string write kind.
     */
    private int toStringKind ( final byte stringKind )
    {
        int trueKind;
        switch ( stringKind )
        {
        // -96 and every unknown byte map to 3, -64 and -8 map to 2, -32 maps to 1, and 0 maps to
        // 0. Only 0 marks a real value in writeStrings and writeString.
        case -96:
            trueKind = 3;
            break;
        case -64:
        case -8:
            trueKind = 2;
            break;
        case -32:
            trueKind = 1;
            break;
        case 0:
            trueKind = 0;
            break;
        default:
            trueKind = 3;
        } // end switch
        return ( trueKind );
    }

	/**
	 * Write an array of strings. Entries whose kind is not 0 are written
	 * as blank padding.
	 */
	public void writeStrings(
	    final String name,
	    final String[] source,
	    final byte[] stringKinds,
	    final RegularCalendar codeCalendar,
	    final long numStartDate,
	    final long numEndDate,
	    final String stringRef,
	    final String stringPadding)
	throws ObjectAccessChkException, ConnectionFailedChkException
	{
	    byte[][] stringBuffer = null;
	    int[] triple = null;
	    Cfmwsts cfmwstsCall = new Cfmwsts();
	    int codeKey = HliCalendarCodes.calendarToCode ( codeCalendar );
	    // The start and end values are turned into the FAME index triple in the object's own
	    // calendar, before the lock is taken.
	    triple = HliCalendarCodes.toFrdbTriple (
	            codeKey,codeCalendar, numStartDate, numEndDate );

	    // Both arrays are sized from stringKinds. source is read only at positions whose kind is
	    // 0, so it must be at least that long at those positions.
	    int[] currentStringTypes = new int [ stringKinds.length ];
	    stringBuffer = new byte [ currentStringTypes.length ][];
	    // Entries whose kind is not 0 are written with these encoded blanks, and their kind from
	    // toStringKind tells FAME how to treat them.
	    byte[] padding = fDataStore.stringToBytes ( stringPadding, "  " );

	    for ( int idx=0; idx<stringKinds.length; idx++)
	    {
	        currentStringTypes[idx] = toStringKind(stringKinds[idx]);
	        if ( stringKinds[idx] == 0 )
	        {
	            stringBuffer[idx] = fDataStore.stringToBytes ( stringPadding, source[idx] );
	            if (FameDbConnection.allowCoercion)
	            	stringBuffer[idx] = padding;
	        }
	        else
	            stringBuffer[idx] = padding;
	        if (FameDbConnection.allowCoercion)
	        	break;
	    }
	    synchronized ( Server.getInstance() )
	    {
	        // This call takes both channels, unlike the other writes, which take only the writing
	        // channel.
	        cfmwstsCall.cfmwsts (
	            fReadingChannel, fWritingChannel, name, triple, stringBuffer,
	            currentStringTypes);
	    }
	    CfmStatusUchkException.checkStatusAndRecover ( this, cfmwstsCall.status, "cfmwsts", fConnection, this);
	}

	/**
	 * Write an array of dates.
	 * @param name The name of the object.
	 * @param dates the date values
	 * @param codeCalendar the calendar of the date values
	 * @param indexCalendar the calendar of the index
	 * @param startIndex the index to start writing at
	 * @param endIndex the index to end writing at
	 */
	public void writeDates(
	    final String name,
	    final int[] dates,
	    final RegularCalendar codeCalendar,
	    final RegularCalendar indexCalendar,
	    final long startIndex,
	    final long endIndex)
	throws ObjectAccessChkException, ConnectionFailedChkException
	{
	    int[] triple = null;
	    int codeCal = HliCalendarCodes.calendarToCode ( indexCalendar );
	    triple = HliCalendarCodes.toFrdbTriple (
	            codeCal,indexCalendar, startIndex, endIndex);
	    int calCode = HliCalendarCodes.calendarToCode ( codeCalendar );
	    // Date writes depend on how the database was opened. The cfmopdc path uses cfmwrmt, which
	    // takes the calendar code, and the cfmopdb path uses cfmwrng, which does not.
	    if (fFameOpenFlags != -1 )
	    {
		    DateCfmwrmt cfmwrmtCall = new DateCfmwrmt();
		    synchronized ( Server.getInstance() )
		    {
		    	cfmwrmtCall.cfmwrmt (
		                fWritingChannel, name, calCode, triple,
		                dates, 0, null, 0 );
		    }
		    CfmStatusUchkException.checkStatusAndRecover ( this, cfmwrmtCall.status, "cfmwrmt", fConnection, this);
		    if ( !FameDbConnection.allowCoercion )
		    	return;
	    }
	    DateCfmwrng cfmwrngCall = new DateCfmwrng();
	    synchronized ( Server.getInstance() )
	    {
	    	cfmwrngCall.cfmwrng (fWritingChannel, name, triple, dates, 0, null);
	    }
	    CfmStatusUchkException.checkStatusAndRecover ( this, cfmwrngCall.status, "cfmwrng", fConnection, this);
	}

	/**
	 * Write an array of floats.
	 * @param name The name of the object.
	 * @param floats the values to write
	 * @param indexCalendar the calendar of the index
	 * @param numStartDate the index to start writing at
	 * @param numEndDate the index to end writing at
	 */
	public void writeFloats(
	    final String name,
	    final float[] floats,
	    final RegularCalendar indexCalendar,
	    final long numStartDate,
	    final long numEndDate)
	throws ObjectAccessChkException, ConnectionFailedChkException
	{
	    int[] triple = null;

	    int indexCal = HliCalendarCodes.calendarToCode ( indexCalendar );
	    triple = HliCalendarCodes.toFrdbTriple (
	            indexCal,indexCalendar, numStartDate, numEndDate);
	    FloatCfmwrmt cfmwrmtCall = new FloatCfmwrmt();
	    synchronized ( Server.getInstance() )
	    {
	    	cfmwrmtCall.cfmwrmt (
	                fWritingChannel, name, triple,
	                floats, 0, null, 0);
	    }
	    CfmStatusUchkException.checkStatusAndRecover ( this, cfmwrmtCall.status, "cfmwrmt", fConnection, this);

	}

	/**
	 * Write an array of doubles.
	 * @param name The name of the object.
	 * @param doubles the values to write
	 * @param indexCalendar the calendar of the index
	 * @param numStartDate the index to start writing at
	 * @param numEndDate the index to end writing at
	 */
	public void writeDoubles(
	     final String name,
	    final double[] doubles,
	    final RegularCalendar indexCalendar,
	    final long numStartDate,
	    final long numEndDate)
	throws ObjectAccessChkException, ConnectionFailedChkException
	{
	    int[] triple = null;
	    int indexCal = HliCalendarCodes.calendarToCode ( indexCalendar );
	    triple = HliCalendarCodes.toFrdbTriple (
	            indexCal,indexCalendar, numStartDate, numEndDate);
	    DoubleCfmwrmt cfmwrmtCall = new DoubleCfmwrmt();
	    synchronized ( Server.getInstance() )
	    {
	    	cfmwrmtCall.cfmwrmt (
	                fWritingChannel, name, triple,
	                doubles, 0, null, 0);
	    }
	    CfmStatusUchkException.checkStatusAndRecover ( this, cfmwrmtCall.status, "cfmwrmt", fConnection, this);
	}

	/**
	 * Write an array of booleans.
	 * @param name The name of the object.
	 * @param booleans the values to write
	 * @param indexCalendar the calendar of the index
	 * @param numStartDate the index to start writing at
	 * @param numEndDate the index to end writing at
	 */
	public void writeBooleans(
	     final String name,
	    final byte[] booleans,
	    final RegularCalendar indexCalendar,
	    final long numStartDate,
	    final long numEndDate)
	throws ObjectAccessChkException, ConnectionFailedChkException
	{
	    int[] triple = null;
	    int indexCal = HliCalendarCodes.calendarToCode ( indexCalendar );
	    triple = HliCalendarCodes.toFrdbTriple (
	            indexCal,indexCalendar, numStartDate, numEndDate);
	    int[] boolToWrite = new int[booleans.length];
	    for ( int idx=0;idx<booleans.length; idx++)
	    {
	        // Each byte widens to an int with its sign kept, so a byte of -1 is written as -1, not
	        // 255.
	        boolToWrite[idx] = booleans[idx];
	        if (FameDbConnection.allowCoercion)
	        	break;
	    }
	    BooleanCfmwrmt cfmwrmtCall = new BooleanCfmwrmt();
	    synchronized ( Server.getInstance() )
	    {
	    	cfmwrmtCall.cfmwrmt (
	                fWritingChannel, name, triple,
	                boolToWrite, 0, null, 0);
	    }
	    CfmStatusUchkException.checkStatusAndRecover ( this, cfmwrmtCall.status, "cfmwrmt", fConnection, this);
	}

	/**
	 * Write a FAME string
	 */
	public void writeString (
	    final String name,
	    final String objectReference,
	    final byte byteRef,
	    final String stringKindStr,
	    final String dataValue)
	throws ObjectAccessChkException, ConnectionFailedChkException
	{
	    byte[] toWrite = null;
	    final String stringKind = "  ";
	    // A non-zero byteRef writes two encoded blanks in place of the value. Only byteRef 0
	    // writes the data itself, and its kind is still taken from toStringKind.
	    if ( byteRef != 0 )
	        toWrite = fDataStore.stringToBytes ( dataValue, stringKind );
	    else
	        toWrite = fDataStore.stringToBytes ( dataValue, objectReference );
	    int trueKind = toStringKind( byteRef );
	    Cfmwstr cfmwstrCall = new Cfmwstr();
	    synchronized ( Server.getInstance() )
	    {
	    	cfmwstrCall.cfmwstr (
	                fWritingChannel, name, fSubscripts, toWrite, trueKind);
	    }
	    CfmStatusUchkException.checkStatusAndRecover ( this, cfmwstrCall.status, "cfmwstr", fConnection, this);

	}

	/**
	 * Write a FAME float
	 * @param name of the element
	 * @param floatToWrite value
	 */
	public void writeFloat( final String name, final float floatToWrite )
	 throws ObjectAccessChkException, ConnectionFailedChkException
	{
	    float[] toWrite = new float[1];
	    toWrite[0] = floatToWrite;
	    FloatCfmwrmt cfmwrmtCall = new FloatCfmwrmt();
	    synchronized ( Server.getInstance() )
	    {
	    	// A scalar write passes the shared zero subscripts with a count of 1, while the range
	    	// writes pass a date triple with a count of 0.
	    	cfmwrmtCall.cfmwrmt (
	                fWritingChannel, name, fSubscripts,
	                toWrite, 0, null, 1 );
	    }
	    CfmStatusUchkException.checkStatusAndRecover ( this, cfmwrmtCall.status, "cfmwrmt", fConnection, this);

	}

	/**
     * Write a FAME double
     * @param name of the element
     * @param doubleToWrite value
     */
	public void writeDouble (
	    final String name,
	    final double doubleToWrite )
	 throws ObjectAccessChkException, ConnectionFailedChkException
	{

	    double[] toWrite = new double[1];
	    toWrite[0] = doubleToWrite;
	    DoubleCfmwrmt cfmwrmtCall = new DoubleCfmwrmt();
	    synchronized ( Server.getInstance() )
	    {
	    	cfmwrmtCall.cfmwrmt (
	                fWritingChannel, name, fSubscripts,
	                toWrite, 0, null, 1 );
	    }
	    CfmStatusUchkException.checkStatusAndRecover ( this, cfmwrmtCall.status, "cfmwrmt", fConnection, this);

	}

	/**
     * Write a FAME date.
     * @param name of the element
     * @param dateToWrite the date value
     * @param codeCalendar the calendar of the date
     */
	public void writeDate(
	    final String name,
	    final int dateToWrite,
	    final RegularCalendar codeCalendar)
	throws ObjectAccessChkException, ConnectionFailedChkException
	{
	    int codeCal = HliCalendarCodes.calendarToCode ( codeCalendar );
	    int[] toWrite = { dateToWrite };
	    // As in writeDates, the cfmopdc and cfmopdb paths write through different calls, and only
	    // cfmwrmt takes the date's calendar code.
	    if (fFameOpenFlags != -1 )
	    {
		    DateCfmwrmt cfmwrmtCall = new DateCfmwrmt();
		    synchronized ( Server.getInstance() )
		    {
		    	cfmwrmtCall.cfmwrmt (
		                fWritingChannel, name, codeCal, fSubscripts,
		                toWrite, 0, null, 1 );
		    }
		    CfmStatusUchkException.checkStatusAndRecover ( this, cfmwrmtCall.status, "cfmwrmt", fConnection, this);
		    if ( !FameDbConnection.allowCoercion )
		    	return;
	    }
	    DateCfmwrng cfmwrngCall = new DateCfmwrng();
	    synchronized ( Server.getInstance() )
	    {
	    	cfmwrngCall.cfmwrng (fWritingChannel, name, fSubscripts, toWrite, 0, null);
	    }
	    CfmStatusUchkException.checkStatusAndRecover ( this, cfmwrngCall.status, "cfmwrng", fConnection, this);

	}

	/**
     * Write a FAME boolean.
     * @param name of the element
     * @param booleanToWrite value
     */
	public void writeBoolean( final String name, final byte booleanToWrite )
	 throws ObjectAccessChkException, ConnectionFailedChkException
	{

	    int[] toWrite = new int[1];
	    toWrite[0] = booleanToWrite;
	    BooleanCfmwrmt cfmwrmtCall = new BooleanCfmwrmt();
	    synchronized ( Server.getInstance() )
	    {
	    	cfmwrmtCall.cfmwrmt (
	                fWritingChannel, name, fSubscripts,
	                toWrite, 0, null, 1 );
	    }
	    CfmStatusUchkException.checkStatusAndRecover ( this, cfmwrmtCall.status, "cfmwrmt", fConnection, this);

	}

	/**
     * Write a FAME namelist.
     * @param name of the element
     * @param source the names
     * @param nameListType must be 0
     */
	public void writeNamelist( final String name, final String[] source, byte nameListType )
	throws ObjectAccessChkException, ConnectionFailedChkException
	{

	    // Only namelist type 0 is written. Any other type means an earlier check was not followed
	    // and is reported as an internal error.
	    if ( nameListType != 0 )
	    	throw new InternalErrorUchkException(this, "AlgorithmConsistency", null);
	    String onlyArgument = fDataStore.formatNamelist(source);
	    Cfmwtnl cfmwtnlCall = new Cfmwtnl();
	    synchronized ( Server.getInstance() )
	    {
	    	cfmwtnlCall.cfmwtnl ( fWritingChannel, name, -1, onlyArgument );

	    }
        // Status 25 is reported as an invalid name that includes the data store. All other
        // statuses go to the common recovery check.
        switch ( cfmwtnlCall.status )
        {
         	case 25:
                Object [] values;
                values = new Object [] { name, fDataStore.toString() };
                throw new InvalidNameChkException(this, "", values );
            default:
                CfmStatusUchkException.checkStatusAndRecover ( this, cfmwtnlCall.status, "cfmwtnl", fConnection, this );
                break;
        }
	}

    public void checkNamelistWriteable( int length, byte type )
    {
        if ( type != 0 )
            throw new UnsupportedOperationUchkException(this, "MissingNamelist", null);
    
        // An empty namelist is rejected only when the connection supports remote evaluation. With
        // length 0 and no such support the method returns, and with any other length it also
        // returns.
        if ((length != 0) || !fConnection.supportsRemEval() )
            return; 
        throw new UnsupportedOperationUchkException(this, "EmptyNamelist", null);
    }

	/**
	 * Give external classes access to the data store.
	 */
	static FameDbDataStore getDataStore(FameDbStoreAccess fameDbStoreAccess)
	{
		return ( fameDbStoreAccess.fDataStore );
	}

	/**
	 * Give external classes access to the connection.
	 */
	static CfmConnection getConnection(FameDbStoreAccess fameDbStoreAccess)
	{
		return ( fameDbStoreAccess.fConnection );
	}

	/**
	 * Give external classes access to the reading channel.
	 */
	static int readChannelOf(FameDbStoreAccess fameDbStoreAccess)
	{
		return ( fameDbStoreAccess.fReadingChannel );
	}

	/**
	 * Increment the shared counter.
	 * @return incremented counter.
	 */
	static int incrementCounter()
	{
		// The counter is static, so it counts across every store access loaded by this class's
		// class loader, not for each instance.
		return ( ++fCounter );
	}

	/**
	 * The current counter value.
	 */
	static int getCounter()
	{
		return (fCounter);
	}
}
