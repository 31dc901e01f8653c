/*
 * Supplies the index-pair form of getTiqObjectCopy by packing the two bounds into a GenericRange
 * and calling the range-based overload, with null as its third argument.
 */
package com.telsalio.timeiq.persistence;

import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.TiqObject;
import com.telsalio.timeiq.dates.GenericRange;
import com.telsalio.timeiq.dates.RangeTooLargeChkException;

public abstract class FameDataResource extends BaseDataResource
				 implements DataResource {

    public final TiqObject getTiqObjectCopy(String itemName,
								long minIndex,
								long maxIndex,
								String[] attrOfs)
						throws ObjectAccessChkException,
								ConnectionFailedChkException
	{
		try {
			return getTiqObjectCopy(itemName,
						new GenericRange(minIndex, maxIndex),
						null,
						attrOfs);
		}
		catch (RangeTooLargeChkException e) {
			// A too-large range is treated as unexpected here and rethrown unchecked as
			// InternalErrorUchkException carrying the original exception's text.
			throw new InternalErrorUchkException(this, "UnexpectedException",
				new Object[] { e.toString() });
		}
	}

}
