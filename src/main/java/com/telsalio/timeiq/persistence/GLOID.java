package com.telsalio.timeiq.persistence;

import com.telsalio.timeiq.TiqHelper;

import java.io.Serializable;

/**
 * A Global Logical Object Identifier is a string of the form:
 *		String ::= ServerName':'DatabaseName'''PathName
 * It uniquely identifies a database object in a FAME installation.
 */


public class GLOID implements Serializable, Cloneable {

	// members
	private String serverName;
	private String databaseName;
	private String objectName;
	private transient boolean hashCached;
	private transient int cachedHash;

	// serialization.
	static final long serialVersionUID = 2;
	private String qualifier;
	private String[] components;
	private int marker;
	boolean isPersistent;
	boolean isDirty;
	char delimiter;
    
	/**
	 * Constructs a GLOID from the 3 qualifiers.
	 * Beware that this constructor does not perform a full syntactic check
	 * for name validity
	 */
	public GLOID(String serverName,
				 String newDatabaseName,
				 String newObjectName) {

		// Names are stored as given, and any of them may be null. hashCode and equals handle null,
		// and toString prints it as "null".
		this.serverName = serverName;
		this.databaseName = newDatabaseName;
		this.objectName = newObjectName;
	}

	/**
	 * Copy constructor
	 */
	public GLOID(GLOID gLOID) {
		// Copies only the three names; qualifier, components and the hash cache start fresh.
		serverName = gLOID.serverName;
		databaseName = gLOID.databaseName;
		objectName = gLOID.objectName;
	}

	/**
	 * Returns a GLOID in the form<br>
	 *		serverName:databaseName'objectName
	 * @return a full qualifier for the object.
	 */
	public String toString() {
		return new StringBuffer()
			.append(serverName).append(":").append(databaseName).append("'")
			.append(objectName).toString();
	}

    public Object clone() {
		// Uses the copy constructor rather than Object.clone, so only the names carry over.
		return new GLOID(this);
	}

	public String getServerName() {
		return this.serverName;
	}

	public String getDatabaseName() {
		return this.databaseName;
	}

	public String getObjectName() {
		return this.objectName;
	}

    public int hashCode() {
		// The cache is transient, so it is recomputed after deserialization; the names are never
		// reassigned after construction, so the cached value stays valid. Because the hash is a
		// sum, names swapped between fields hash alike, while equals compares field by field.
		if (!hashCached) {
			cachedHash = ((serverName == null) ? 0 : serverName.hashCode()) +
			(	(databaseName == null) ? 0 : databaseName.hashCode()) +
			(	(objectName == null) ? 0 : objectName.hashCode());
			hashCached = true;
		}
		return cachedHash;
	}

	public boolean equals(Object o) {
		if (this == o) {
	    	return true;
		}

		if (o == null || getClass() != o.getClass()) {
	    	return false;
		}

		GLOID gloid = (GLOID)o;

		if ((serverName != gloid.serverName &&
			(serverName == null || !serverName.equals(gloid.serverName))) ||
			(databaseName != gloid.databaseName &&
			(databaseName == null || !databaseName.equals(gloid.databaseName))) ||
			(objectName != gloid.objectName &&
			(objectName == null || !objectName.equals(gloid.objectName)))) {
			return false;
		}

		return true;
    }

	public int objectSize() {

		// Counts a fixed 48 plus the size of objectName; the server and database names are not
		// included.
		return 48 + TiqHelper.objectSize(objectName);
	}
}
