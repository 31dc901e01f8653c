package com.telsalio.timeiq.functorsupport;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqObject;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqViewChangeListener;
import com.telsalio.timeiq.TiqViewChangedEvent;
import com.telsalio.timeiq.data.Attribute;
import com.telsalio.timeiq.data.AttributeMap;
import com.telsalio.timeiq.data.Observation;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.data.TiqValue;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.WhichEnd;
import com.telsalio.timeiq.persistence.DateAlignmentChkException;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public abstract class AbstractCompositeFunctor
implements Functor, TiqViewChangeListener, Cloneable, Serializable
{
	static final long serialVersionUID = 2l;

    /**
     * Serialized, unlike the other state; it stays null until setResultFunctor is called, and
     * every call that runs checkConsistent fails with NullResultFunctor until then.
     */
    private Functor resultFunctor;   // pointer to the final functor
    /**
     * Created lazily by the first addTiqViewChangeListener; being transient, a deserialized
     * instance starts with none.
     */
    private transient Vector listeners; // TiqViewChangeListeners on this functor

    /**
     * These three fields cache the last successful consistency check: whether it ran, the scaling
     * object it ran with (compared by reference), and that scaling's version.
     */
    private transient boolean checked = false;
    private transient TimeScaling checkedScaling = null;
    private transient int checkedVersion;

    /**
     * lastVersionNumber is the result functor's version as last observed; versionNumber is this
     * composite's own counter, which setResultFunctor and getVersionNumber advance.
     */
    transient private int lastVersionNumber;
    transient private int versionNumber;

    /**
     * This functor's subscription is moved from the old to the new result functor only while it
     * has listeners, which keeps to the lazy rule of add/removeTiqViewChangeListener; the checked
     * cache is not cleared here.
     */
    protected void setResultFunctor(Functor result)
    {
        if (hasListeners() && resultFunctor != null)
            resultFunctor.removeTiqViewChangeListener(this);

        resultFunctor = result;

        if (hasListeners() && resultFunctor != null)
            resultFunctor.addTiqViewChangeListener(this);

        versionNumber++;
    }

	// --- FUNCTOR INTERFACE --------------------------------------------------
	public void setOptions(Properties options)
	{ }

	/**
	 * Composites take no options: setOptions ignores its input, and a new empty Properties object
	 * is returned on each call.
	 */
	public Properties getOptions()
	{ return new Properties(); }

    // Subclasses may override this method to validate their inputs.
    protected void checkInfoConsistent(TimeScaling scaling)
    throws FunctorConsistencyChkException
    { }

    /**
     * Forces the next checkConsistent call to rerun checkInfoConsistent, whatever scaling is
     * passed.
     */
    protected final void resetChecked()
	{ checked = false; }


    private void checkConsistent(TimeScaling scaling)
    throws FunctorConsistencyChkException
	{
        // Called only for its side effect of bringing versionNumber up to date with the result
        // functor; the returned value is discarded.
        getVersionNumber();
		// Example: after a check with scaling S at version 3, a call with S at version 3 skips the
		// check, S at version 4 reruns it, and a call with null reruns it too, because the
		// reference differs from S.
		if (!checked || scaling != checkedScaling ||
            (scaling != null && scaling.getVersion() != checkedVersion))
        {
            checkInfoConsistent(scaling);
            checked = true;
            checkedScaling = scaling;
            if (scaling != null)
                checkedVersion = scaling.getVersion();
        }

        // This test runs even when the cached check is skipped, so every guarded query fails here
        // rather than in the delegation line.
        if (resultFunctor == null) {
            String cat = "NullResultFunctor";
            throw new FunctorConsistencyChkException(this, cat, null);
        }
	}


    // --- TIQVIEWCHANGED INTERFACE -------------------------------------------
    public void tiqViewChanged(TiqViewChangedEvent changeEvent)
    {
     	// Read once per event; when it is set, only the first listener in the copy is notified.
     	boolean loopFlag = AbstractFunctor.abortLoops;
        if (listeners == null || listeners.size() == 0) return;

        Vector copyOfListeners;

        //scope of lock
        synchronized (this)
        {
            // Copy the listeners so that they are notified outside the lock.
            copyOfListeners = (Vector) listeners.clone();
        }
        //end of lock

        Enumeration e = copyOfListeners.elements();

        // A single new event whose source is this composite is sent to every listener; the
        // incoming changeEvent is not forwarded.
        TiqViewChangedEvent event = new TiqViewChangedEvent(this);
        while (e.hasMoreElements()) {
           ((TiqViewChangeListener)e.nextElement()).tiqViewChanged(event);
           if (loopFlag)
                break;
        }
        return;

    }

    /**
     * The composite registers itself with the result functor only when the count goes from zero to
     * one, so it subscribes once no matter how many listeners are added.
     */
    public synchronized void addTiqViewChangeListener(TiqViewChangeListener l)
	{
         if (listeners == null) {
            listeners = new Vector(10);
        }
        if ((listeners.size() == 0) && (resultFunctor != null)) {
            resultFunctor.addTiqViewChangeListener(this);
        }
        listeners.addElement(l);
	}

    /**
     * Vector.removeElement removes only the first match, so a listener added twice must be removed
     * twice; removing the last one unsubscribes the composite from the result functor.
     */
    public synchronized void removeTiqViewChangeListener(TiqViewChangeListener l)
    {
    	if (listeners == null)
        	return;
        listeners.removeElement(l);
        if ((listeners.size() == 0) && (resultFunctor != null)) {
            resultFunctor.removeTiqViewChangeListener(this);
        }
    }

    public synchronized boolean hasListeners()
    {
        return !(listeners == null || listeners.size() == 0);
    }

// return the versionNumber
    public final int getVersionNumber()
    {
    	// However many versions the result functor has advanced, a call that sees a change adds
    	// exactly one: with lastVersionNumber 2 and the functor now at 5, versionNumber goes up by
    	// 1 and lastVersionNumber becomes 5.
    	if (resultFunctor != null) {
    		int lastFunctorVersion = resultFunctor.getVersionNumber();

    		if (lastFunctorVersion != lastVersionNumber) {
    			lastVersionNumber = lastFunctorVersion;
    			versionNumber++;
			}
		}
    	return versionNumber;
	}

    // --- FUNCTOR INTERFACE -------------------------------------------------
    public Observation getObservation(long date)
    throws DateAlignmentChkException, FunctorConsistencyChkException
    { return  resultFunctor.getObservation(date); }

    /**
     * Like the one-argument overload, this forwards without running checkConsistent, so no
     * checkInfoConsistent validation happens for single observations.
     */
    public Observation getObservation(long date, TimeScaling scaling)
    throws DateAlignmentChkException, FunctorConsistencyChkException
    { return resultFunctor.getObservation(date, scaling); }

    public final ObservationList getObservations(long startIndex, long endIndex, TimeScaling scaling)
    throws FunctorConsistencyChkException
	{
		// The consistency check must come first because it may call checkInfoConsistent, and it
		// guarantees a non-null resultFunctor before the call is forwarded.
		checkConsistent(scaling);
        return resultFunctor.getObservations(startIndex, endIndex, scaling);
	}

    /**
     * Long.MIN_VALUE for both bounds asks for the full range; the series functor's computeRange
     * swaps such a bound for its own min or max index.
     */
    public final ObservationList getObservations()
    throws FunctorConsistencyChkException
    { return getObservations(Long.MIN_VALUE, Long.MIN_VALUE, null); }

    public final ObservationList getObservations(long startIndex, long endIndex)
    throws FunctorConsistencyChkException
    { return getObservations(startIndex, endIndex, null); }

    public final ObservationList getObservations(TimeScaling scaling)
    throws FunctorConsistencyChkException
    { return getObservations(Long.MIN_VALUE, Long.MIN_VALUE, scaling); }

    // is false for scalars
    public final boolean isSeries(TimeScaling scaling)
    throws FunctorConsistencyChkException
	{
		// The same check-then-forward pattern is used by every scaling-taking query below.
		checkConsistent(scaling);
		return resultFunctor.isSeries(scaling);
	}

    public final boolean isSeries() throws FunctorConsistencyChkException
    { return isSeries(null); }

    public final boolean isRegular(TimeScaling scaling)
    throws FunctorConsistencyChkException
	{
		checkConsistent(scaling);
		return resultFunctor.isRegular(scaling);
	}

    public final boolean isRegular() throws FunctorConsistencyChkException
    { return isRegular(null); }

    public final TiqValue getTiqValue(long startIndex, long endIndex, TimeScaling scaling)
    throws FunctorConsistencyChkException
	{
		checkConsistent(scaling);
        return resultFunctor.getTiqValue(startIndex, endIndex, scaling);
	}

    public final TiqValue getTiqValue()
    throws FunctorConsistencyChkException
    { return getTiqValue(Long.MIN_VALUE, Long.MIN_VALUE, null); }

    // --- TIQOBJECT INTERFACE -----------------------------------------------

    public final TiqClass getTiqClass() throws FunctorConsistencyChkException
    { return getTiqClass(null); }

    public final TiqClass getTiqClass(TimeScaling scaling)
    throws FunctorConsistencyChkException
    {
        checkConsistent(scaling);

        TiqClass newClass = resultFunctor.getTiqClass(scaling);
        return newClass;
    }

    public final TiqType getTiqType() throws FunctorConsistencyChkException
    { return getTiqType(null); }

    public final TiqType getTiqType(TimeScaling scaling)
    throws FunctorConsistencyChkException
    {
        checkConsistent(scaling);
        TiqType t = resultFunctor.getTiqType(scaling);
        return t;
    }

    public final RegularCalendar getCalendar()
    throws FunctorConsistencyChkException
    { return getCalendar(null); }

    public final RegularCalendar getCalendar(TimeScaling scaling)
    throws FunctorConsistencyChkException
	{
		checkConsistent(scaling);
		return resultFunctor.getCalendar(scaling);
	}

    public final long getMinIndex(TimeScaling scaling)
    throws FunctorConsistencyChkException
	{
		checkConsistent(scaling);
		return resultFunctor.getMinIndex(scaling);
	}

    public final long getMinIndex() throws FunctorConsistencyChkException
    { return getMinIndex(null); }

    public final long getMaxIndex(TimeScaling scaling)
    throws FunctorConsistencyChkException
	{
		checkConsistent(scaling);
		return resultFunctor.getMaxIndex(scaling);
	}

    public final long getMaxIndex() throws FunctorConsistencyChkException
    { return getMaxIndex(null); }

    public boolean hasMoreValues(WhichEnd end)
    throws FunctorConsistencyChkException
    { return  resultFunctor.hasMoreValues(end); }

    /**
     * The check runs on every call, so before the cached check becomes stale, per-index NIC tests
     * cost only the version lookup and the comparisons.
     */
    public final boolean isNic(long index, TimeScaling scaling)
    throws FunctorConsistencyChkException
    {
        checkConsistent(scaling);
        boolean result = resultFunctor.isNic(index, scaling);
        return result;
    }

    public final boolean isNic(long index) throws FunctorConsistencyChkException
    { return isNic(index, null); }

    public final TiqObserved getObserved() throws FunctorConsistencyChkException
    { return getObserved(null); }

    public final TiqObserved getObserved(TimeScaling scaling)
    throws FunctorConsistencyChkException
    {
        checkConsistent(scaling);
        TiqObserved nature = resultFunctor.getObserved(scaling);

        return nature;
    }

    public final RegularCalendar getBasis() throws FunctorConsistencyChkException
	{
        // A null scaling is passed through, which uses the cache slot for unscaled queries.
        RegularCalendar defaultCal = getBasis(null);
        return defaultCal;
	}

    public final RegularCalendar getBasis(TimeScaling scaling)
    throws FunctorConsistencyChkException
	{
        checkConsistent(scaling);

        RegularCalendar myBasis = resultFunctor.getBasis(scaling);

        return myBasis;
	}

	/**
	 * The overloads below fill in Long.MIN_VALUE bounds or a null scaling and funnel into the
	 * three-argument form, which performs the check.
	 */
	public final TiqObject getTiqObjectCopy() throws FunctorConsistencyChkException
    { return getTiqObjectCopy(Long.MIN_VALUE,
    						  Long.MIN_VALUE, null); }

	public final TiqObject getTiqObjectCopy(long startIndex, long endIndex)
	throws FunctorConsistencyChkException
	{ return getTiqObjectCopy(startIndex, endIndex, null); }

	public final TiqObject getTiqObjectCopy(TimeScaling scaling)
	throws FunctorConsistencyChkException
	{ return getTiqObjectCopy(Long.MIN_VALUE,
							  Long.MIN_VALUE, scaling); }

	public final TiqObject getTiqObjectCopy(long startIndex, long endIndex,
											TimeScaling scaling)
	throws FunctorConsistencyChkException
	{
        checkConsistent(scaling);
        return resultFunctor.getTiqObjectCopy(startIndex, endIndex, scaling);
	}

    public final TiqObject getTiqObjectCopy(long startIndex,long endIndex,
    										TimeScaling scaling,String[] otherRangeNames)
    throws FunctorConsistencyChkException
    {
        // The four-argument form also checks first, then passes the extra range names to the
        // result functor unchanged.
        checkConsistent(scaling);
        return resultFunctor.getTiqObjectCopy(startIndex,endIndex,
        										scaling,otherRangeNames);
    }


	// create a distinct object: shallow clone
	public Object clone()
	{
		// The copy keeps the original's checked cache and version counters, and because it has no
		// listeners it does not subscribe to the shared result functor until someone adds a
		// listener to the copy.
		Object obj = null;
	    try{
			// Object.clone copies every field, transient ones included, so the clone shares
			// resultFunctor with the original; it starts with no listeners of its own.
			AbstractCompositeFunctor copy = (AbstractCompositeFunctor) super.clone();
			copy.listeners = null;
			obj = copy;

		} catch (CloneNotSupportedException e) {
		    // The class implements Cloneable, so Object.clone does not throw here; the checked
		    // exception is still wrapped as an unchecked internal error.
		    String cat = "UnexpectedException";
		    Object[] args = new Object[1];
		    args[0] = e.getMessage();
		    throw new InternalErrorUchkException(this, cat, args);
		}
		return obj;
	}

	/**
	 * Goes through clone(), so a subclass that overrides clone also changes what copy returns.
	 */
	public final Functor copy()
	{ return (Functor) clone(); }

    /**
     * The name and attribute calls go straight to the result functor without a consistency check,
     * so they read and write its metadata directly.
     */
    public String getName()
    { return resultFunctor.getName(); }

    public void setName(String name)
    { resultFunctor.setName(name); }

    public Attribute getAttribute(String name)
    { return resultFunctor.getAttribute(name); }

    public AttributeMap getAttributes()
    { return resultFunctor.getAttributes(); }

    public void setAttribute(Attribute attr)
    { resultFunctor.setAttribute(attr); }

    public void setAttributes(AttributeMap attributes)
    { resultFunctor.setAttributes(attributes); }

    public RegularCalendar getValueCalendar()
    throws FunctorConsistencyChkException
    { return resultFunctor.getValueCalendar(); }
    
    
    /**
     * The value calendar is delegated directly, with the given scaling passed through and no
     * consistency check.
     */
    public RegularCalendar getValueCalendar(TimeScaling timeScaling)
    throws FunctorConsistencyChkException
    { return resultFunctor.getValueCalendar(timeScaling); }

    // Delegate to resultFunctor.
    public void setValueCalendar(RegularCalendar calendar)
    throws DateAlignmentChkException
    { resultFunctor.setValueCalendar(calendar); }

}


/*
FUNCTOR: ABSTRACT CLASS: AbstractCompositeFunctor
DESCRIPTION: A base for intermediate Functor classes that build one or more
other sub-functors (possibly themselves composites) before creating
their actual result. It holds the result functor and defers all
calculation methods to that result functor.
*/
