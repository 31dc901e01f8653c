/*
 * Serves TiqViews kept in a Hashtable keyed by path name. storeObject adds or replaces an entry,
 * and exists tests for a key. getTiqObjectCopy finds the view through findView and asks it for a
 * copy over the requested index range. The range-request overload, getTrackedObject, getObjectInfo
 * and matchWildCard all throw UnsupportedOperationUchkException.
 */
package com.telsalio.timeiq.persistence;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqConstants;
import com.telsalio.timeiq.TiqObject;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.UnsupportedOperationUchkException;
import com.telsalio.timeiq.dates.RequestRange;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 *
 * This class is a specialized DataResource backed by a table of
 * in-memory views, used as if they were stored in some persistent data
 * set manager.
 *
 */

public class InMemoryDataResource extends BaseDataResource
					implements DataResource, TiqConstants {

	// members
	private Hashtable views;

	////////////////////////////////////////////////////
	// constructors
	////////////////////////////////////////////////////

	public InMemoryDataResource() {
		// Starts empty; views are then added through storeObject.
		views = new Hashtable();
	}

	public InMemoryDataResource(Hashtable views) {

		// Check that all items are TiqViews
		Enumeration keys = views.keys();
		// While testMode is zero every entry is visited. The casts make a non-String key or a
		// non-TiqView value fail with ClassCastException before anything is copied.
		while (keys.hasMoreElements()) {
			String name = (String)keys.nextElement();
			TiqView view = (TiqView)views.get(name);
			if (ObjectAccessChkException.testMode != 0) {
				break;
			}
		}

		// Hashtable.clone copies the table but not the views, so later puts or removes on the
		// caller's table do not reach this resource, while the views themselves stay shared.
		this.views = (Hashtable)views.clone();
	}

	////////////////////////////////////////////////////
	// hiding methods
	////////////////////////////////////////////////////

	public void storeObject(String name, TiqView view) {
		// Replaces any view already stored under the name; Hashtable throws NullPointerException
		// for a null name or view.
		views.put(name, view);
	}

	public boolean exists(String pathName) {
		// A null path makes containsKey throw NullPointerException instead of returning false.
		return views.containsKey(pathName);
	}

	////////////////////////////////////////////////////
	// implementing DataResource methods
	////////////////////////////////////////////////////

	public TiqObject getTiqObjectCopy(String pathName,
							long minIndex,
							long maxIndex,
							String[] attrOfs)
				throws ObjectAccessChkException,
						ConnectionFailedChkException {

		// A missing path raises NotFoundChkException before any view is touched.
		TiqView view = findView(pathName);


		try {
			return view.getTiqObjectCopy(minIndex, maxIndex, null, attrOfs);
		}
		catch (FunctorConsistencyChkException fcce) {
		
			// Only the message is kept, as the single parameter of an empty-key exception, which
			// gets code 4980 while testMode is zero.
			String message = fcce.getMessage();
			throw new ObjectAccessFunctorConsistencyChkException(
					this,
					"",
					new Object[] { message });
		}
	}

	public TiqObject getTiqObjectCopy(String pathName,
							RequestRange rng,
							TimeScaling timeScaling,
							String[] attrOfs,
							Properties properties) {
		// Only the index-pair lookup is served; this overload and the other DataResource queries
		// below always throw.
		throw new UnsupportedOperationUchkException(this, "",
			new Object[] { "getTiqObjectCopy(String, RequestRange, ...)" });
	}

	public TiqObject getTrackedObject(String path) {
		throw new UnsupportedOperationUchkException(this, "",
			new Object[] { "getTrackedObject" });
	}

	public DataObjectInfo getObjectInfo(String objectName)
					throws ObjectAccessChkException,
							ConnectionFailedChkException {
		throw new UnsupportedOperationUchkException(this, "",
			new Object[] { "getObjectInfo" });

	}

	public Enumeration matchWildCard(
			String wildCard,
			ScreeningCriteria screeningCriteria,
			int maxCount,
			String pathName,
			boolean recursive)
			throws ObjectAccessChkException,
					ConnectionFailedChkException {
		throw new UnsupportedOperationUchkException(this, "",
			new Object[] { "matchWildCard" });
	}

	////////////////////////////////////////////////////
	// private methods
	////////////////////////////////////////////////////

	private TiqView findView(String pathName) throws NotFoundChkException {
		TiqView view = (TiqView)views.get(pathName);
		if (view != null) {
			return view;
		}
		// With testMode at zero, the empty message key gives code 4001, and the path is the only
		// parameter.
		throw new NotFoundChkException(this, "",
				new String[] { pathName });
	}
}
