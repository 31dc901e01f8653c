/*
 * Declares the read contract for a named store of TiqObject values: copying one object, optionally
 * bounded by start and end longs or a RequestRange, rescaled by a TimeScaling, limited to listed
 * attributes and given variant Properties; getting a tracked object; testing existence and reading
 * DataObjectInfo; enumerating names matching a wildcard; and fetching many objects or infos chosen
 * by an ObjectSelector. Single-name methods fail with ObjectAccessChkException or
 * ConnectionFailedChkException, selector methods with ConnectionFailedChkException or
 * TimeOutChkException, and every overload taking a RequestRange may also throw
 * RangeTooLargeChkException.
 */
package com.telsalio.timeiq.persistence;

import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqConstants;
import com.telsalio.timeiq.TiqObject;
import com.telsalio.timeiq.dates.RangeTooLargeChkException;
import com.telsalio.timeiq.dates.RequestRange;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

public interface DataResource extends TiqConstants {
	/**
	 * Interface fields are implicitly public, static and final, so this 100 is one constant shared
	 * by every implementing class.
	 */
	public static int defaultBufferSize = 100;

	public TiqObject getTiqObjectCopy(String name)
		throws ObjectAccessChkException, ConnectionFailedChkException;

	public TiqObject getTiqObjectCopy(String name, String[] attributes)
		throws ObjectAccessChkException, ConnectionFailedChkException;

	public TiqObject getTiqObjectCopy(String name, long start, long end)
		throws ObjectAccessChkException, ConnectionFailedChkException;

	public TiqObject getTiqObjectCopy(
		String name,
		long start,
		long end,
		String[] attributes)
		throws ObjectAccessChkException, ConnectionFailedChkException;

	public TiqObject getTiqObjectCopy(
		String name,
		RequestRange range,
		TimeScaling scaling,
		String[] attributes)
		throws
			ObjectAccessChkException,
			ConnectionFailedChkException,
			RangeTooLargeChkException;

	/**
	 * The widest single-object overload; DataResourceSequence implements it by asking its
	 * resources in list order and throwing NotFoundChkException, with the name as argument, when
	 * none returns the object.
	 */
	public TiqObject getTiqObjectCopy(
		String name,
		RequestRange range,
		TimeScaling scaling,
		String[] attributes,
		Properties variants)
		throws
			ObjectAccessChkException,
			ConnectionFailedChkException,
			RangeTooLargeChkException;

	public TiqObject getTrackedObject(String name)
		throws ObjectAccessChkException, ConnectionFailedChkException;

	/**
	 * In DataResourceSequence this is true once any resource reports true, false for an empty list
	 * or when all report false, and a resource's exception passes straight up.
	 */
	public boolean exists(String name)
		throws ObjectAccessChkException, ConnectionFailedChkException;

	public DataObjectInfo getObjectInfo(String name)
		throws ObjectAccessChkException, ConnectionFailedChkException;

	public DataObjectInfo[] getObjectInfos(ObjectSelector selector)
		throws ConnectionFailedChkException, TimeOutChkException;

	public Enumeration matchWildCard(String wildcardExpr)
		throws ObjectAccessChkException, ConnectionFailedChkException;

	public Enumeration matchWildCard(String wildcardExpr, int maxNames)
		throws ObjectAccessChkException, ConnectionFailedChkException;

	public Enumeration matchWildCard(String wildcardExpr, String objectType)
		throws ObjectAccessChkException, ConnectionFailedChkException;

	public Enumeration matchWildCard(String wildcardExpr, boolean outputAsTrueNames)
		throws ObjectAccessChkException, ConnectionFailedChkException;

	public Enumeration matchWildCard(String wildcardExpr, ScreeningCriteria screeningCriteria)
		throws ObjectAccessChkException, ConnectionFailedChkException;

	public Enumeration matchWildCard(String wildcardExpr, ScreeningCriteria screeningCriteria, int maxNames)
		throws ObjectAccessChkException, ConnectionFailedChkException;

	public Enumeration matchWildCard(
		String wildcardExpr,
		ScreeningCriteria screeningCriteria,
		String objectType,
		boolean outputAsTrueNames)
		throws ObjectAccessChkException, ConnectionFailedChkException;

	/**
	 * DataResourceSequence implements this overload by giving WildCardEnumeration an array copy of
	 * its resource list, so later add or remove calls on the sequence do not alter an enumeration
	 * already created.
	 */
	public Enumeration matchWildCard(
		String wildcardExpr,
		ScreeningCriteria screeningCriteria,
		int maxNames,
		String objectType,
		boolean outputAsTrueNames)
			throws ObjectAccessChkException, ConnectionFailedChkException;

	public TiqObject[] getTiqObjects(ObjectSelector selector)
		throws ConnectionFailedChkException, TimeOutChkException;

	public TiqObject[] getTiqObjects(
		ObjectSelector selector,
		RequestRange range)
		throws
			ConnectionFailedChkException,
			TimeOutChkException,
			RangeTooLargeChkException;

	public TiqObject[] getTiqObjects(
		ObjectSelector selector,
		RequestRange range,
		TimeScaling scaling)
		throws
			ConnectionFailedChkException,
			TimeOutChkException,
			RangeTooLargeChkException;

	public TiqObject[] getTiqObjects(
		ObjectSelector selector,
		RequestRange range,
		TimeScaling scaling,
		String[] attributes)
		throws
			ConnectionFailedChkException,
			TimeOutChkException,
			RangeTooLargeChkException;

	public TiqObject[] getTiqObjects(
		ObjectSelector selector,
		RequestRange range,
		TimeScaling scaling,
		String[] attributes,
		ArrayList results,
		Properties variants)
			throws
				ConnectionFailedChkException,
				TimeOutChkException,
				RangeTooLargeChkException;
}
