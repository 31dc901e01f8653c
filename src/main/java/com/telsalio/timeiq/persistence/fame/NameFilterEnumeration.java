package com.telsalio.timeiq.persistence.fame;

import com.telsalio.cfm.Cfminwc;
import com.telsalio.cfm.Cfmnxwc;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.ObjectAccessChkException;
import com.telsalio.timeiq.persistence.ScreeningCriteria;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Wild card search results, starting at the first name that sorts after the given filter name.
 */
final class NameFilterEnumeration implements Enumeration
{
    CfmObjectInfo current;

    Enumeration source;
    private final Cfminwc initCursor;
    private final Cfmnxwc nextCursor;

    private final FameDbStoreAccess owner;

    /**
     * Reads ahead until current holds the first name that compares greater than objectFilter. If
     * no name compares greater, current is left null.
     */
    NameFilterEnumeration(FameDbStoreAccess owner, String wildCard,
                                 ScreeningCriteria criteria, int bufferSize, String objectFilter, Cfminwc initCursor,
                                 Cfmnxwc nextCursor)
        throws ObjectAccessChkException, ConnectionFailedChkException
    {
        this.owner = owner;
        this.initCursor = initCursor;
        this.nextCursor = nextCursor;
        current = null;
        source = null;

        source = new WildCardSearchEnumeration(owner, wildCard, criteria, bufferSize, this.nextCursor, this.initCursor);

        while (source.hasMoreElements())
        {
            current = (CfmObjectInfo)source.nextElement();

            if (current.getName().compareTo(objectFilter) > 0)
                break;
        }

        if (current != null && current.getName().compareTo(objectFilter) <= 0)
            current = null;
    }

    public boolean hasMoreElements()
    {
        return current != null;
    }

    /**
     * Returns the entry held in current and reads one ahead. When the source runs out, current
     * becomes null and the enumeration ends. A NoSuchElementException from the source yields null
     * rather than propagating.
     */
    public Object nextElement()
    {
        CfmObjectInfo next = current;
		try {
	        if (current != null) {

	            if (source.hasMoreElements()) {
	                current = (CfmObjectInfo)source.nextElement();
	                return next;
	            }

		    current = null;
		}
		} catch (NoSuchElementException nsee) {
			// Fall through and return null
			next = null;
		}

        return next;
    }
}
