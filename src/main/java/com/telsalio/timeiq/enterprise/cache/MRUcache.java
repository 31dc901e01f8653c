package com.telsalio.timeiq.enterprise.cache;

import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqCheckedException;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqObject;
import com.telsalio.timeiq.UnsupportedOperationUchkException;
import com.telsalio.timeiq.dates.GenericRange;
import com.telsalio.timeiq.dates.RangeTooLargeChkException;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.RequestRange;
import com.telsalio.timeiq.dates.TiqFrequency;
import com.telsalio.timeiq.license.LicenseCheck;
import com.telsalio.timeiq.messages.MessageCenter;
import com.telsalio.timeiq.messages.Messenger;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.DataObjectInfo;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;
import com.telsalio.timeiq.persistence.Server;
import com.telsalio.timeiq.persistence.TimeOutChkException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Properties;

/**
 * Classe que representa o cache, que é um mapa LRU que mantém os objetos 
 * recentemente lidos do banco de dados em memória. Atributos configuráveis para o cache 
 * são o número máximo de objetos e o número máximo de kilobytes, para evitar estourar o cache.
 */
public final class MRUcache {

	/**
	 * MRUcache is a size-bounded map of CacheEntry objects, ordered in mruList from least recently
	 * used (front) to most recently used (end), with an optional byte limit on top of the
	 * entry-count limit.
	 */
	static private final Properties				settings						= new Properties();

/**
 * Map of CacheEntry objects
 */
	private HashMap		entryMap;

/**
 * Maximum number of entries.
 */
	private int			capacity;

	private int			spare;

/**
 * Object getter to read individual and multiple objects from a DB
 */
	private Getter		getter;

/**
 * Doubly linked list of CacheEntry objects with most recently used at end
 */
	private MruList	mruList							= new MruList();

/**
 * Control read logging 
 */
	private boolean		readLogging						= true;

/**
 * Number of reads.
 */
	private int			reads;

/**
 * Number of cache hits.
 */
	private int			hits;

/**
 * Fetch failures.
 */
	private int			failures;

	private boolean		pendingFlag;

/**
 * Target limit.
 */
	private long		maxBytes;

/**
 * Current size.
 */
	private long		bytesUsed;

/**
 * Mode for developing and debugging.
 */
	static public int	debugMode						= 0x0;

/**
 * Constructs a MRUCache of a particular size
 * @param		capacity the number of cache entries
 * @param		getter the getter to get objects from Fame/DB
 */

	public MRUcache (int capacity, Getter getter) {

		// A maxKilobytes of zero means the cache tracks no byte sizes and evicts on entry count
		// alone.
		this(capacity, getter, 0);
		}

/**
 * Constructs a MRUCache of a particular size with estimated Kbytes control
 * @param		capacity the number of cache entries
 * @param		getter the getter to get objects from Fame/DB
 * @param		maxKilobytes target maximum size for the cache
 */

	public MRUcache (int capacity, Getter getter, int maxKilobytes) {

		LicenseCheck.getInstance().checkProduct("TIMEIQ", new Character('F'), Boolean.FALSE,Server.isBeta());

// check common parameters

		checkCapacity(capacity);

// save instance info

		this.capacity = capacity;
		this.getter = getter;

// save Kbytes limit

		maxBytes = 1024L * maxKilobytes;

// create the Entry Map

		entryMap = createMap(capacity);
		}

/**
 * Determines if the capacity is valid
 * @param		i capacity to check
 * @throws		IllegalArgumentUchkException if value is invalid
 */

	private void checkCapacity (int i) {

		// Capacity must be at least one; zero or a negative value is rejected before any field
		// changes.
		if (i < 1)
			throw new IllegalArgumentUchkException(this, "InvalidValue", new Object[] { "capacity", new Integer(i)});
		}

/**
 * Determines if number of kilobytes is valid
 * @param		i number of kilobytes to check
 * @throws		IllegalArgumentUchkException if value is invalid
 */

	private void checkMaxKilobytes (int i) {

		// Zero is allowed here and means no byte limit at all.
		if (i < 0)
			throw new IllegalArgumentUchkException(this, "InvalidValue", new Object[] { "maxKilobytes", new Integer(i)});
		}

/**
 * Creates a precized size HashMap
 * @param		capacity the desired size of the map
 * @return		HashMap the Map object created
 */

	private HashMap createMap (int capacity) {

	//
	// create the entry map with an initial size large enough to accomodate capacity entries
	//
	// the map uses a load factor of .75, so we inflate the capacity by that
	// factor plus add 1
	//

		int mapSize = (int) Math.ceil(capacity / 0.75f) + 1;

// return a new Map

		return new HashMap(mapSize, 0.75f);
		}

/**
 * turns read logging on or off.
 * @param	on true or false
 */

	public void logReads (boolean on) {

		// This flag is handed to each single-object copy and also gates the bulk read log message.
		readLogging = on;
		}

/**
 * Changes the capacity of the cache.
 * If this capacity is less than the current size then "excess" entries
 * are evicted.
 *
 * @param i		an <code>int</code> with the new capacity.
 */

	public synchronized void setCapacity (int i) {

// check o value

		checkCapacity(i);

// update cache capacity

		capacity = i;

// evict if needed

		evictIfNeeded();

// re-hash the map

		HashMap temp = createMap(i);
		// Eviction runs before the rehash, so the new map is sized for the new capacity and
		// receives only the surviving entries.
		temp.putAll(entryMap);
		entryMap = temp;
		}

/**
 * (informative)
 * Gets the current capacity.
 */

	public synchronized int getCapacity () {

		return capacity;
		}

/**
 * Changes the maximum kilobytes allowed for the cache.
 * A value of zero turns size tracking off; turning it on recomputes
 * the current size (may be slow if the cache is large).
 * If maxKilobytes > 0, enforces a max.
 *
 * @param maxK		an <code>int</code> with the new maximum.
 */

	public synchronized void setMaxKilobytes (int maxK) {

		int debugs = MRUcache.debugMode;

// check parm 

		checkMaxKilobytes(maxK);

// determine current size if size tracking is being turned on

		if (maxBytes == 0L) {
			// bytesUsed must be computed while maxBytes is still zero, because computeBytesUsed
			// returns the tracked counter as soon as maxBytes is positive.
			if (maxK > 0)
				bytesUsed = computeBytesUsed(true);
			}

// turn size tracking off for each element if new size is zero

		else if (maxK == 0) {
			// When tracking is turned off, each object stops tracking its size, and bytesUsed is
			// no longer read while maxBytes stays zero.
			ListIterator it = mruList.listIterator();
			while (it.hasNext()) {
				CacheEntry ce = (CacheEntry) it.next();
				ce.getObject().setSizeTracking(false);
				if (debugs != 0)
					break;
				}
			}

// update limit

		maxBytes = 1024L * maxK;

// evict if maxBytes exceeded

		if (maxBytes > 0) {
			// Lowering the limit below the current size evicts least recently used entries right
			// away.
			evictIfNeeded();
			}
		}

/**
 * (informative)
 * Gets the current kilobytes limit.
 */

	public synchronized int getMaxKilobytes () {

		// maxBytes is always set as a whole multiple of 1024, so this division is exact.
		return (int) (maxBytes / 1024L);
		}

/**
 * Gets the bytes used by the cache.
 */

	public synchronized long getBytesUsed () {

		// With a byte limit this returns the tracked counter; without one it sums the entries on
		// every call.
		return computeBytesUsed(false);
		}

/**
 * Computes the current number of bytes used.
 * @param flag	if true and the size is not tracked then each item is set to SizeTracking mode, otherwise no size tracking mode is set
 * @return the number of Bytes used by the cache
 */

	private long computeBytesUsed (boolean flag) {

// if size is tracked then return tracked value

		if (maxBytes > 0L)
			return bytesUsed;

// otherwise, sum the sizes of all entries

		ListIterator it = mruList.listIterator();
		long bytes = 0;

		int debugs = MRUcache.debugMode;

// for each entry in the cache

		while (it.hasNext()) {

// get a copy of the next entry

			CacheEntry ce = (CacheEntry) it.next();

// if flag is set then set flag for each object in the cache

			if (flag) {

// get the object this entry wraps and set the tracking info

				CacheEntry2 co = ce.getObject();
				// Tracking is switched on and the size is read under the object's own lock, so the
				// first size taken agrees with the tracking state.
				synchronized (co) {
					co.setSizeTracking(true);
					bytes += ce.getSize();
					}
				}
			else {
				bytes += ce.getSize();
				if (debugs != 0)
					break;
				}
			}

// return result

		return bytes;
		}

/**
 * Gets the kilobytes used rounded down to an int
 * (maybe Integer.MAX_VALUE if the cache is really large)
 */

	public int getKilobytesUsed () {

		return (int) (getBytesUsed() / 1024L);
		}

/**
 * Checks to see if the cache contains an object for the provided ObjectName.
 */

	public synchronized boolean containsKey (Object on) {

		return entryMap.containsKey(on);
		}

//	------------	------------	------------	------------	------------
//		put/get methods
//	------------	------------	------------	------------	------------

/**
 * add a CacheEntry to the map and MRUlist and perform necessary checks
 */

	private void addEntry (CacheEntry2 co)
			throws ConnectionFailedChkException, ObjectAccessChkException {

// for debug

		MessageCenter.getInstance().send(this.getClass(),
											Messenger.DEVEL_TYPE,
											Messenger.DETAIL_LEVEL,
											"adding " + co.getKey() + " to cache");

// make a new cache entry, and add it to the map and MRU list

		CacheEntry ne = new CacheEntry(co);
		// put replaces any entry with the same key; the old one must be unlinked and its size
		// subtracted, or the list keeps an orphan and bytesUsed counts the key twice.
		CacheEntry ce = (CacheEntry) entryMap.put(co.getKey(), ne);
		if (ce != null) {
			mruList.unlink(ce);
			if (maxBytes > 0L) {
				MessageCenter.getInstance()
						.send(	this.getClass(),
								Messenger.DEVEL_TYPE,
								Messenger.DETAIL_LEVEL,
								"put: bytesUsed -= "+ce.getSize());
				bytesUsed -= ce.getSize();
				}
			}
		// New entries go at the end of the list, which is the most recently used position.
		mruList.append2(ne);

		if (maxBytes > 0L) {
			bytesUsed += ne.getSize();
			MessageCenter.getInstance()
					.send(	this.getClass(),
							Messenger.DEVEL_TYPE,
							Messenger.DETAIL_LEVEL,
							"put: bytesUsed += "+ne.getSize()+" = "+bytesUsed);
			}

// clean up the cache now

		evictIfNeeded();
		}

/**
 * Fetch a single object  with the production defaults.
 */

	final public TiqObject getTiqObjectCopy (Object on)
			throws ConnectionFailedChkException, ObjectAccessChkException {

		// Long.MIN_VALUE for both offset and limit is how this class asks for the whole object.
		return getTiqObjectCopy(on, Long.MIN_VALUE, Long.MIN_VALUE);
		}

/**
 * Fetch a single object segment with default attribute loading.
 */

	final public TiqObject getTiqObjectCopy (Object on, long offset, long limit)
			throws ConnectionFailedChkException, ObjectAccessChkException {

		return getTiqObjectCopy(on, offset, limit, null);
		}

/**
 * Fetch a single object segment.
 */

	public TiqObject getTiqObjectCopy (	Object on, 
										long offset, 
										long limit, 
										String[] attributes)
			throws ConnectionFailedChkException, ObjectAccessChkException {

		return getTiqObjectCopy(on, offset, limit, attributes, true);
		}

/**
 * Fetch a single object segment.
 */

	public TiqObject getTiqObjectCopy (	Object on, 
										long offset,
										long limit,
										String[] attributes,
										boolean attach)
			throws ConnectionFailedChkException, ObjectAccessChkException {

		GenericRange gr = new GenericRange(offset, limit);

		try {
			return getTiqObjectCopy(on, gr, null, attributes, attach);
			}
		catch (RangeTooLargeChkException e) {
			// A range built from two longs is not expected to be too large, so the checked
			// exception is turned into an internal error.
			throw new InternalErrorUchkException(this, "UnexpectedException", new Object[] { e.toString() });
			}
		}

/**
 * Fetch a single object segment.
 * Interpretation of the RequestRange for case-encoded calendars is based
 * on the documentation of the getTiqObjects method of the Object Getter interface.
 * @param		on ObjectName of the object to fetch
 * @param		range range of data to fetch
 * @param		scalingPlan time scaling strategy to apply after attributes are copied to the new object
 * @param		attributes array of attributes, null for default
 * @param		load whether the object is to be kept in the cache and marked as most recently used
 * @return		a new TiqObject created if cache miss or copy of existing object
 * @see			Getter#getTiqObjects(ObjectListSelector,RequestRange,boolean)
 */

	public TiqObject getTiqObjectCopy (	Object on,
										RequestRange range,
										TimeScaling scalingPlan,
										String[] attributes,
										boolean load )
			throws ConnectionFailedChkException, ObjectAccessChkException,
			RangeTooLargeChkException {

		return getTiqObjectCopy(on, range, scalingPlan, attributes, load, null);
		}


/**
 * Fetch a single object segment.
 * Interpretation of the RequestRange for case-encoded calendars is based
 * on the documentation of the getTiqObjects method of the Object Getter interface.
 * @param		on ObjectName of the object to fetch
 * @param		range range of data to fetch
 * @param		scalingPlan time scaling strategy to apply after attributes are copied to the new object
 * @param		attributes array of attributes, null for default
 * @param		load whether the object is to be kept in the cache and marked as most recently used
 * @param		options properties for DB access (ex.: time out)
 * @return		a new TiqObject created if cache miss or copy of existing object
 * @see			Getter#getTiqObjects(ObjectListSelector,RequestRange,boolean)
 */

	public TiqObject getTiqObjectCopy (	Object on,
										RequestRange range,
										TimeScaling scalingPlan,
										String[] attributes,
										boolean load,
										Properties options )
			throws ConnectionFailedChkException, ObjectAccessChkException,
			RangeTooLargeChkException {

		int debugs = MRUcache.debugMode;

// assume no object until one is found

		CacheEntry2 co = null;

		// Only the lookup and the MRU reordering hold the cache lock; the possibly slow database
		// read below runs without it.
		synchronized (this) {

// check if key is present

			MessageCenter.getInstance()
					.send(	this.getClass(),
							Messenger.DEVEL_TYPE,
							Messenger.DETAIL_LEVEL,
							"cache lookup of " + on + " on thread " + Thread.currentThread().getName());
			CacheEntry ce = (CacheEntry) entryMap.get(on);
			if (ce != null) {

// get object from entry

				co = ce.getObject();

// set the current element to be last in the list

				if (load) {

					mruList.moveToEnd(ce);

					// The hit is already moved to the end here; clearing load keeps the later
					// block from moving or re-adding it.
					load = false;	
					}

				MessageCenter.getInstance()
					.send(	this.getClass(),
							Messenger.DEVEL_TYPE,
							Messenger.DETAIL_LEVEL,
							"cache hit for " + on);

				if (debugs != 0)
					TiqCheckedException.reportingEnabled = !TiqCheckedException.reportingEnabled;
				}

// if none on cache (cache miss)

			if (co == null || debugs != 0) {

// create a new one

				co = new CacheEntry2(on);
				// A new object tracks its size only while the cache has a byte limit.
				if (maxBytes > 0L)
					co.setSizeTracking(true);

				MessageCenter.getInstance()
					.send(	this.getClass(),
							Messenger.DEVEL_TYPE,
							Messenger.DETAIL_LEVEL,
							"cache miss for " + on);
				}
			}

// a copy is obtained outside the sync so not to tie up the synchronizer

		TiqObject	copy = null;

		// The copy call fills status: loaded says whether the database was read, and stale with
		// version carry the size before that read for adjustSize.
		CacheStatus status = new CacheStatus();

		try {

// make a copy of the cached object

			copy = co.getTiqObjectCopy(range, scalingPlan, attributes, options, getter, readLogging, status, this);
			}

		finally {

// if an exception was thrown ..

			if (copy == null) {
				// copy is still null only if the copy call threw; the read counts as a failure,
				// and any partial load is still charged to bytesUsed before the exception
				// propagates.
				synchronized (this) {

// increment # of failed attempts to read

					reads++;
					failures++;

// if object was loaded then update the cache's bytes count

					if (status.stale)
						adjustSize(co, status.version);
					}
				}
			}

// if the entry was used and put then put it into the cache

		synchronized (this) {
			if (status.stale)
				adjustSize(co, status.version);
			
			if (load) {
				// The key is looked up again because another thread may have added it while the
				// lock was released.
				CacheEntry ce = (CacheEntry) entryMap.get(on);
				if (ce != null) {
					mruList.moveToEnd(ce);
					CacheEntry2 cc = ce.getObject();
					// If another object now holds this key, the fetched data is merged into it
					// instead of replacing it.
					if (cc != co)
						cc.addDataFrom(copy, (attributes != null && attributes.length != 0), getter, this);
					}
				else {

// add the new cached object to the cache

					addEntry(co);
					}
				}

// check for hits

			reads++;

			// A read counts as a hit only when no database load was needed.
			if (!status.loaded)
				hits++;
			}

		return copy;
		}

/**
 * Updates the cache's estimated size in bytes used.
 */

	synchronized void adjustSize (CacheEntry2 co, int previous) {

// ignore if cache is not doing size management

		if (maxBytes == 0L)
			return;

// get the cache object for this entry

		CacheEntry ce = (CacheEntry) entryMap.get(co.getKey());
		// The size changes only if this object is still the one mapped for its key; an evicted or
		// replaced object no longer counts toward bytesUsed.
		if (ce != null && ce.getObject() == co) {

// apply the difference between the new size and the previous one

			bytesUsed += (co.objectSize() - previous);
			// For example, a previous size of 4000 and a new size of 6500 add 2500 bytes.
			MessageCenter.getInstance()
				.send(	this.getClass(),
						Messenger.DEVEL_TYPE,
						Messenger.DETAIL_LEVEL,
						"adjustSize: bytesUsed += "+co.objectSize()+" - "+previous+" = "+bytesUsed);

// clean up after the change

			evictIfNeeded();
			}
		}

/**
 * retrieve a list of TIQ objects from the Fame database
 */

	final public TiqObject[] getTiqObjects (ObjectListSelector on)
			throws ConnectionFailedChkException, TimeOutChkException {

		try {
			return getTiqObjects(on, null);
			}
		catch (RangeTooLargeChkException e) {
			// With no range given, a too-large range is not expected, so it becomes an internal
			// error.
			throw new InternalErrorUchkException(this, "UnexpectedException", new Object[] { e.toString() });
			}
		}

/**
 * retrieve a list of TIQ objects from the Fame database with a given range
 */

	final public TiqObject[] getTiqObjects (ObjectListSelector on, RequestRange range)
			throws ConnectionFailedChkException, TimeOutChkException, RangeTooLargeChkException {

		return getTiqObjects(on, range, null);
		}

/**
 * retrieve a list of TIQ objects from the Fame database with a timescaled range
 */

	final public TiqObject[] getTiqObjects (	ObjectListSelector on,
												RequestRange range, 
												TimeScaling scaling)
			throws ConnectionFailedChkException, TimeOutChkException,
			RangeTooLargeChkException {

		return getTiqObjects(on, range, scaling, null);
		}

/**
 * retrieve a list of TIQ objects from the Fame database with a timescaled range and attributes
 */

	final public TiqObject[] getTiqObjects (	ObjectListSelector on,
												RequestRange range, 
												TimeScaling scaling,
												String[] attributes)
			throws ConnectionFailedChkException, TimeOutChkException,
			RangeTooLargeChkException {

		return getTiqObjects(on, range, scaling, attributes, true);
		}

/**
 * retrieve a list of TIQ objects from the Fame database with a timescaled range and attributes
 */

	public TiqObject[] getTiqObjects (	ObjectListSelector on,
										RequestRange range, 
										TimeScaling scaling,
										String[] attributes,
										boolean fetch)
			throws ConnectionFailedChkException, TimeOutChkException,
			RangeTooLargeChkException {

		return getTiqObjects(on, range, scaling, attributes, fetch, null, null);
		}

/**
 * retrieve a list of TIQ objects from the Fame database with a timescaled range and attributes
 * and access options and errors plus range and scaling plan
 */

	public TiqObject[] getTiqObjects (	ObjectListSelector on,
										RequestRange range, 
										TimeScaling scaling,
										String[] attributes,
										boolean fetch,
										ArrayList errors,
										Properties options)
			throws ConnectionFailedChkException, TimeOutChkException,
			RangeTooLargeChkException {

		int debugs = MRUcache.debugMode;

//
// if the getter does not support multi object calls, or scaling is requested,
// or errors are requested but the getter lacks the Rel2_2 signatures, then
// each object is retrieved individually through the cache.
//

		if (!getter.supportsRel2_2Signatures())
			options = null;

		// Options are dropped above for getters without the Rel2_2 signatures. The per-object path
		// is taken when the getter cannot read many objects at once, when scaling is asked for, or
		// when errors are wanted but the getter cannot report them.
		if (getter.supportsMultiObject() == false ||
			(scaling != null) ||
			(errors != null && getter.supportsRel2_2Signatures() == false))
			{
			ArrayList result = new ArrayList();

// test for closed range
			
			boolean closedRange = (range != null && range.isOpen() == false);

			Iterator it = on.iterator();
			TiqObject t = null;
			int n = 0;
			while(it.hasNext()) {
				try {
					Object o = it.next();

// for a closed range or when options are given, fetch the requested range directly

					if(closedRange || options != null ) {
						// A closed range or explicit options are passed straight through;
						// otherwise the whole object is fetched, so the cached entry is complete.
						t = getTiqObjectCopy(o, range, scaling, attributes, fetch, options);
						}

					else {
						t = getTiqObjectCopy(o, Long.MIN_VALUE, Long.MIN_VALUE, attributes, fetch);

// if scaling is given and data is not case encoded, we have to
// scale the returned object

						if (scaling != null) {
							// Case-frequency series are returned unscaled.
							if(t.isSeries() && t.getCalendar().getFrequency() != TiqFrequency.CASE) {
								t = t.getTiqObjectCopy(scaling);
								if (debugs != 0)
									t = getTiqObjectCopy(o, range, scaling, attributes, fetch, options);

								}
							}
						}
					}

				catch (TimeOutChkException e) { 	// propagate time outs
					// A time out aborts the whole list; any other access error leaves a null at
					// that position.
					throw e;
					}
				catch (ObjectAccessChkException e1) {
					
// need to postpone the exception throwing
					
					t = null;
					if (errors != null) {
						// errors is kept parallel to the selector: it is padded with nulls so the
						// error lands at index n. For example, with n = 3 and two errors stored,
						// one null is added and the error goes to index 3.
						int nMissing = n - errors.size();
						if (nMissing > 0) {
							errors.ensureCapacity(n+1);
							errors.addAll(Collections.nCopies(nMissing, null));
							}
						errors.add(e1);
						}
					}
// common continuation
				
				result.add(t);
				n++;

				if (debugs != 0)
					break;
				}
			// The result has one element per selector entry, null where the object could not be
			// read.
			return (TiqObject[]) result.toArray(new TiqObject[result.size()]);
			}
		else {

			return fetchObjectsInBulk(on, range, attributes, fetch, errors, options);
			}
		}

/**
 * fetchObjectsInBulk is only called if Getter can delivery multiple objects.
 * @param on			ObjectListSelector
 * @param range			req range
 * @param attributes	set of attrs
 * @param fetchAttrs	whether the fetched objects are put into the cache
 * @param errors		list receiving access errors, or null
 * @param options		properties for DB access, or null
 * @return				TiqObject[]
 */

	private TiqObject[] fetchObjectsInBulk (ObjectListSelector on,
											RequestRange range,
											String[] attributes,
											boolean fetchAttrs,
											ArrayList errors,
											Properties options)
			throws ConnectionFailedChkException, TimeOutChkException,
			RangeTooLargeChkException {

		int debugs = MRUcache.debugMode;

		// i holds the selector size here and is reused as the loop index below.
		int i = on.size();
		TiqObject[] out = new TiqObject[i];
		// ol gets an initial capacity of half the list plus one; it grows if more names miss the
		// cache.
		ObjectListSelector ol = new ObjectListSelector((i / 2) + 1);
		Iterator it = on.iterator();
		// k maps a position in ol back to a position in out: k[n] is the out index of the nth name
		// sent to the getter.
		int[] k = new int[i];
		int n = 0;

		TiqObject t = null;		// reused element

// objects already in the cache are read through the single object path,
// the others are collected in ol and read from the getter in one call

		for (i = 0; i < out.length; i++) {

// get oName of element

			Object o = it.next();

// check if object in cache

			if (containsKey(o)) {
				// The key may be evicted between containsKey and this call; the single-object path
				// then loads it from the getter itself.
				try {

// get it from the cache

					t = getTiqObjectCopy(	o, 
											range, 
											null,
											attributes, 
											fetchAttrs,
											options);
					}
				catch (TimeOutChkException e) { 	// propagate time outs
					throw e;
					}
				catch (ObjectAccessChkException e1) {
				
// need to save exception for later
					
					t = null;
					if (errors != null) {
						int nMissing = i - errors.size();
						if (nMissing > 0) {
							errors.ensureCapacity(i+1);
							errors.addAll(Collections.nCopies(nMissing, null));
							}
						errors.add(e1);
						}
					}

// add to out list and we are done (continuation point)

				out[i] = t;

				if (debugs != 0) {
					ol.add(o);
					k[n] = i;
					n++;
					}
				}
			else {

// add to list of those to get and save out index

				ol.add(o);
				k[n] = i;
				n++;
				}

			if (debugs != 0)
				break;
			}

// check if OK

		if (ol.size() > 0) {
			TiqObject[] in = null;

			// The getter reports errors by position in ol, so they are collected separately and
			// moved to their out positions below.
			ArrayList allErrors = errors==null ? null : new ArrayList();

// test for attributes: if none then its a "Segments Only" retrieve

			boolean attrs =	(attributes != null && attributes.length > 0);

// get all the rest of the elements in one call

			if (readLogging) {
				String msg = "Reading "+ol.size()+" objects from database with";
				if (!attrs)
					msg += "out";
				msg += " attributes";
				MessageCenter.getInstance()
					.send(	this.getClass(),
							Messenger.DEVEL_TYPE,
							Messenger.DETAIL_LEVEL,
							msg);
				}

			try {
				// The shorter getter call is used when neither errors nor options are needed.
				if (errors==null && options==null) {
					in = getter.getTiqObjects(ol, range, attrs);
					}
				else {
					in = getter.getTiqObjects(	ol, 
												range, 
												attrs,
												allErrors,
												options);
					}
				}
			finally {
				// in is still null only if the getter threw; every requested object counts as a
				// failed read.
				if (in == null) {
					synchronized (this) {
						reads += ol.size();
						failures += ol.size();
						}
					}
				}

			synchronized (this) {

//  for each returned object, copy it and put it in the map

				reads += in.length;

				CacheEntry ceTemp;

				for (i = 0; i < in.length; i++) {
				
//  if no such object on the server, record a null and the error

					t = in[i];
					handled: {
						if (t == null) {

// set the null value in the list

							out[k[i]] = null;

// store the returned error at the object's position

							errorsDone: if (errors != null) {
								// A negative nMissing means padding already created this slot, so
								// the error overwrites it. Otherwise nulls are added up to k[i];
								// for example, with k[i] = 5 and two errors stored, three nulls
								// are added and the error goes to index 5.
								int nMissing = k[i] - errors.size();
								if (nMissing < 0) {
									errors.set(k[i], allErrors.get(i));
									if (debugs == 0)
										break errorsDone;
									}
								if (nMissing > 0) {
									errors.ensureCapacity(k[i]+1);
									errors.addAll(Collections.nCopies(nMissing, null));
									}
								errors.add(allErrors.get(i));
								}
							failures++;

							if (debugs == 0)
								break handled;
							}

// copy the returned object with the requested attributes

						try {
							// The caller receives a copy limited to the requested attributes; the
							// fetched object itself is what goes into the cache.
							out[k[i]] =
								t.getTiqObjectCopy(	Long.MIN_VALUE, 
													Long.MIN_VALUE, 
													null, 
													attributes);

// put the object in the cache, if requested
	
							if (fetchAttrs) {
								DataObjectInfo objectInfo = t.getObjectInfo();
								// Object info is needed to decide whether the fetched data reaches
								// the stored first and last values.
								if (objectInfo == null)
									throw new UnsupportedOperationUchkException(this, "NoInfo", null);

// determine whether the fetched data is complete at the start and at the end

								boolean openAtStart = false, openAtEnd = false;

								flags: {
									// A formula that came back as data is complete at an end
									// unless the range is of the matching kind (case or date) and
									// closed at that end.
									if (objectInfo.getTiqClass() == TiqClass.FORMULA &&
										t.getTiqClass() != TiqClass.FORMULA)
										{
										RegularCalendar cal = t.getCalendar();
										boolean timeRange = false;
										if (range != null && cal != null)
											{
											if (cal.getFrequency().isCase())
												{
												timeRange = range.isCaseRange();
												if (debugs != 0)
													timeRange = range.isDateRange();
												}
											else
												timeRange = range.isDateRange();
											}
										openAtStart = (!timeRange || range.isOpenAtStart());
										openAtEnd = (!timeRange || range.isOpenAtEnd());
										if (debugs == 0)
											break flags;
										}

									if (t.getTiqClass() == TiqClass.REGULAR_SERIES) {
										// A regular series is complete at an end when its fetched
										// index equals the stored first or last index.
										openAtStart = t.getMinIndex() == objectInfo.getFirstIndex();
										openAtEnd   = t.getMaxIndex() == objectInfo.getLastIndex();
										if (debugs == 0)
											break flags;
										}

									if (t.getTiqClass() == TiqClass.SCALAR) {
// scalar
										openAtStart = openAtEnd = true;
										}
									}

// a name list is refetched in full if it was not fetched completely

								if (t.getTiqClass() == TiqClass.NAMELIST &&
									(!openAtStart || !openAtEnd)) {
									// A name list that was fetched only in part is read again in
									// full, so its cache entry is always complete.
									t = getter.getTiqObjectCopy(ol.get(i), Long.MIN_VALUE, Long.MIN_VALUE, attrs);
									openAtStart = true;
									openAtEnd   = true;
									}

// do we already have an entry ?

								if ((ceTemp = (CacheEntry) entryMap.get(ol.get(i))) != null) {
									mruList.moveToEnd(ceTemp);
									ceTemp.getObject().addDataFrom(t, attrs, getter, this);
									if (debugs == 0)
										break handled;
									}

// ...if not, add it

								CacheEntry2 cf = new CacheEntry2(ol.get(i),t,attrs,openAtStart,openAtEnd);
								if (maxBytes > 0L)
									cf.setSizeTracking(true);
								addEntry(cf);
								}
							}
						catch (TimeOutChkException e) { 	// propagate time outs
							throw e;
							}
						catch (ObjectAccessChkException e1) {
							// A failure while copying or caching leaves a null in out and
							// records the error at the object's position and a failure.
							out[k[i]] = null;
							if (errors != null) {
								int nMissing = k[i] - errors.size();
								if (nMissing < 0)
									errors.set(k[i], e1);
								else {
									if (nMissing > 0) {
										errors.ensureCapacity(k[i]+1);
										errors.addAll(Collections.nCopies(nMissing, null));
										}
									errors.add(e1);
									}
								}
							failures++;
							}
						}

					if (debugs != 0)
						break;
					}
				}
			}

		return out;
		}

/**
 * forces resizing of cache by evicting until target sizes are met.
 */

	private void evictIfNeeded () {

		int debugs = MRUcache.debugMode;

		if (maxBytes > 0L) {
			// Entries are taken from the front, the least recently used. An entry larger than
			// maxBytes on its own is evicted right after it is added.
			while (size() > capacity || bytesUsed > maxBytes) {

// remove the least recently used entry

				CacheEntry ce = mruList.first();
				removeEntry(ce);
				if (debugs != 0)
					break;
				}
			}

		// This loop alone enforces the count limit when there is no byte limit.
		while (size() > capacity) {

// remove the least recently used entry

			CacheEntry ce = mruList.first();
			removeEntry(ce);
			if (debugs != 0) {
				break;
				}
			}
		}

/**
 * Removes the cache entry for the given key.
 * @return true if an entry was removed
 */

	public synchronized boolean remove (Object name) {

// get the entry

		CacheEntry ce = (CacheEntry) entryMap.get(name);
		if (ce != null) {

// remove the entry

			removeEntry(ce);

// tell em we did it

			return true;
			}
		else {
			return false;
			}
		}

/**
 * Removes cache entries based on a callback object.
 * The predicate object is called with the key of each entry
 * and should return true if the entry is to be removed from the cache.
 *
 * @param pred		a <code>Predicate</code> object.
 */

	public synchronized void remove (Predicate pred) {

// iterate over entries using an iterator

		Iterator it = mruList.iterator();
		int debugs = MRUcache.debugMode;

		while (it.hasNext()) {

// get the next element

			CacheEntry ce = (CacheEntry) it.next();

// check if object should be removed

			if (pred.isTrue(ce.getKey())) {

// remove from map and list 

				if (entryMap.remove(ce.getKey()) != ce) {
					// The list entry must be the very object mapped for its key; any mismatch
					// means the map and list have diverged.
					throw new InternalErrorUchkException(this, "AlgorithmConsistency", null);
					}
				else {
					it.remove();

					if (bytesUsed >= 0L) {
						bytesUsed -= ce.getSize();

						if (debugs != 0)
							break;
						}
					}
				}
			}
		}

/**
 * Removes a cache entry
 * @param				ce cache entry to remove
 */

	private void removeEntry (CacheEntry ce) {

		// The map and the MRU list must always hold the same entries; a mismatch stops with an
		// internal error.
		if (entryMap.remove(ce.getKey()) != ce) {
			throw new InternalErrorUchkException(this, "AlgorithmConsistency", null);
			}

// remove from MRU list

		mruList.unlink(ce);

// subtract estimated size

		if (bytesUsed >= 0L)
			bytesUsed -= ce.getSize();
		}

/**
 * Remove all entries from the cache.
 */

	public synchronized void clear () {

		entryMap.clear();
		mruList.clear();
		// Clearing also zeroes the statistics.
		bytesUsed = 0L;

		resetStatistics();
		}

/**
 * (informative)
 * Gets the number of cache hits.
 */

	public int getHits () {

		return hits;
		}

/**
 * (informative)
 * Gets the number of reads.
 */

	public int getReads () {

		return reads;
		}

/**
 * Gets the number of failures.
 */

	public int getFailures () {

		return failures;
		}

/**
 * (informative)
 * Zeros the hit, read, and miss statistics.
 */

	public synchronized void resetStatistics () {

		hits = 0;
		reads = 0;
		failures = 0;
		}

/**
 * (informative)
 * Gets the number of active cache entries.
 */

	public synchronized int size () {

		return entryMap.size();
		}

	}
