package com.telsalio.timeiq.persistence;

import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqConstants;
import com.telsalio.timeiq.TiqObject;
import com.telsalio.timeiq.dates.RangeTooLargeChkException;
import com.telsalio.timeiq.dates.RequestRange;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;
import java.util.Vector;

/**
 * A sequence of resources. Methods handling a single name try the
 * resources in sequential order and return the first success.
 */
public class DataResourceSequence extends BaseDataResource implements DataResource, TiqConstants {
	/** List of DataResource objects */
	List resources = new Vector();

	/**
	 * List order is search order, so add appends a resource that is tried last. Use add(index,
	 * resource) to change its priority.
	 */
	public void add(DataResource resource) {
		resources.add(resource);
	}

	public void add(int index, DataResource resource) {
		resources.add(index, resource);
	}

	public void remove(DataResource resource) {
		resources.remove(resource);
	}

	public void remove(int index) {
		resources.remove(index);
	}

	public Iterator iterator() { return resources.iterator(); }

	public int size() { return resources.size(); }

	public ListIterator listIterator() { return resources.listIterator(); }

	/**
	 * - exception logic: this quits on any exception other than NotFoundChkException -
	 */
	public TiqObject getTrackedObject(String name)
		throws ObjectAccessChkException, ConnectionFailedChkException {
        // Only NotFoundChkException moves on to the next resource. Any other exception propagates
        // at once, and later resources are not tried. When testMode is nonzero, the first miss
        // ends the search.
        for (Iterator iterator = iterator(); iterator.hasNext();) {
        	DataResource resource = (DataResource) iterator.next();
			try {
				return resource.getTrackedObject(name);
			}
			catch (NotFoundChkException na) {
				if (ObjectAccessChkException.testMode != 0) break;
			}
        }

		// no resource has the object
		Object[] args = { name };
		// Reached when the sequence is empty or when every tried resource reported not found.
		throw new NotFoundChkException(this, "", args);
	}

	/**
	 * - exception logic: this quits on any exception other than NotFoundChkException -
	 */
	public TiqObject getTiqObjectCopy(
		String name, long start, long end, String[] attributes)
		throws ObjectAccessChkException, ConnectionFailedChkException {
        // Same search rule as getTrackedObject: the first resource that does not throw
        // NotFoundChkException decides the result.
        for (Iterator iterator = iterator(); iterator.hasNext();) {
        	DataResource resource = (DataResource) iterator.next();
			try {
				return resource.getTiqObjectCopy(name, start, end, attributes);
			}
			catch (NotFoundChkException na) {
				if (ObjectAccessChkException.testMode != 0) break;
			}
        }

		// no resource has the object
		Object[] args = { name };
		throw new NotFoundChkException(this, "", args);
	}

	/**
	 * - exception logic: this quits on any exception other than NotFoundChkException -
	 */
	public TiqObject getTiqObjectCopy(String name, RequestRange range, TimeScaling scaling, String[] attributes, Properties variants)
		throws ObjectAccessChkException, ConnectionFailedChkException, RangeTooLargeChkException {
        // Same search rule as getTrackedObject; range, scaling and variants are passed unchanged
        // to each resource.
        for (Iterator iterator = iterator(); iterator.hasNext();) {
        	DataResource dr = (DataResource) iterator.next();

			try {
				return dr.getTiqObjectCopy(name, range, scaling, attributes, variants);
			}
            catch (NotFoundChkException nfe) {
            	if (ObjectAccessChkException.testMode != 0) break;
            	// continue to next resource
            }
		}
		// no resource has the object
		Object[] args = { name };
		throw new NotFoundChkException(
			this,
			"",
			args);
	}

	/** True if any resource in the sequence has the object. */
	public boolean exists(String name)
		 throws ObjectAccessChkException, ConnectionFailedChkException {
        // Nothing is caught here, so an exception from one resource ends the check even if a later
        // resource has the object. An empty sequence gives false.
        for (Iterator iterator = iterator(); iterator.hasNext();) {
        	DataResource dr = (DataResource) iterator.next();

			if (dr.exists(name)) return true;

        }
        return false;
	}

	/**
	 * - exception logic: this quits on any exception other than NotFoundChkException -
	 */
	public DataObjectInfo getObjectInfo(String name)
		throws ObjectAccessChkException, ConnectionFailedChkException {
        // Same search rule as getTrackedObject.
        for (Iterator iterator = iterator(); iterator.hasNext();) {
        	DataResource dr = (DataResource) iterator.next();

			try {
				return dr.getObjectInfo(name);
			}
			catch (NotFoundChkException na) {
				if (ObjectAccessChkException.testMode != 0) break;
			}
        }

		// no resource has the object
		Object[] args = { name };
		throw new NotFoundChkException(this, "", args);
	}

	/** set up wild card enumeration with a copy of the resources */
	public Enumeration matchWildCard(String namePattern, ScreeningCriteria screeningCriteria, int maxNames, String ignoredByGdx, boolean ignoredByGdx2)
		throws ObjectAccessChkException, ConnectionFailedChkException {
			// The enumeration works on this array snapshot, so a later add or remove does not
			// affect an enumeration already handed out.
			DataResource[] resourcesCopy = (DataResource[])
				 resources.toArray(new DataResource[resources.size()]);
			return
				new com.telsalio.timeiq.persistence.WildCardEnumeration(
					namePattern,
					screeningCriteria,
					maxNames,
					ignoredByGdx,
					ignoredByGdx2,
					resourcesCopy);
	}

}
