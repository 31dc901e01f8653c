package com.telsalio.timeiq.persistence;

import com.telsalio.timeiq.AbstractEnumeratedType;
import com.telsalio.timeiq.EnumeratedTypeHelper;

/**
 * TiqAccess specifies the mode in which a DataStore is opened.
 */
public final class TiqAccess extends AbstractEnumeratedType {

	// values
	public final static int UNDEFINED_ACCESS        = 0;
	/** Read only. */
	public final static int READ_ONLY_ACCESS        = 1;
	/** Read and write, shared with other writers. */
	public final static int READ_WRITE_ACCESS       = 2;
	/** Creates a new data store. */
	public final static int CREATE_ACCESS           = 3;
	/** Read and write, exclusive. */
	public final static int EXCLUSIVE_ACCESS        = 4;
	/** Exclusive, with the data store's posting turned off. */
	public final static int UNSAFE_EXCLUSIVE_ACCESS = 6;

	/**
	 * Labels are indexed by code. Code 5 has no mode, so its label matches no name.
	 */
	private final static String[] accessLabels = {
		"UNDEFINED", "READ_ONLY", "READ_WRITE", "CREATE", "EXCLUSIVE", "", "UNSAFE_EXCLUSIVE"
	};
	private final static TiqAccess[] accessInstances
		= new TiqAccess[accessLabels.length];
	private static EnumeratedTypeHelper accessHelper
		= new EnumeratedTypeHelper(accessInstances, accessLabels);

	// constants
	public final static TiqAccess UNDEFINED        = new TiqAccess(UNDEFINED_ACCESS);
	public final static TiqAccess READ_ONLY        = new TiqAccess(READ_ONLY_ACCESS);
	public final static TiqAccess READ_WRITE       = new TiqAccess(READ_WRITE_ACCESS);
	public final static TiqAccess CREATE           = new TiqAccess(CREATE_ACCESS);
	public final static TiqAccess EXCLUSIVE        = new TiqAccess(EXCLUSIVE_ACCESS);
	public final static TiqAccess UNSAFE_EXCLUSIVE = new TiqAccess(UNSAFE_EXCLUSIVE_ACCESS);

	private TiqAccess(int code) { super(code, accessHelper); }

	static {
		accessInstances[UNDEFINED_ACCESS]        = UNDEFINED;
		accessInstances[READ_ONLY_ACCESS]        = READ_ONLY;
		accessInstances[READ_WRITE_ACCESS]       = READ_WRITE;
		accessInstances[CREATE_ACCESS]           = CREATE;
		accessInstances[EXCLUSIVE_ACCESS]        = EXCLUSIVE;
		accessInstances[UNSAFE_EXCLUSIVE_ACCESS] = UNSAFE_EXCLUSIVE;
	}

	public static TiqAccess fromString(String str)
		{ return (TiqAccess) accessHelper.fromString(str); }
} // class TiqAccess
