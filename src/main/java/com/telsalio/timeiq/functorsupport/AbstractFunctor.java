package com.telsalio.timeiq.functorsupport;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.IllegalArgumentUchkException;
import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.Namelist;
import com.telsalio.timeiq.RegularSeries;
import com.telsalio.timeiq.Scalar;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqClass;
import com.telsalio.timeiq.TiqObject;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.TiqViewChangeListener;
import com.telsalio.timeiq.TiqViewChangedEvent;
import com.telsalio.timeiq.UnsupportedOperationUchkException;
import com.telsalio.timeiq.data.Attribute;
import com.telsalio.timeiq.data.AttributeMap;
import com.telsalio.timeiq.data.Observation;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.data.TiqValue;
import com.telsalio.timeiq.dates.DateHelper;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.WhichEnd;
import com.telsalio.timeiq.persistence.DateAlignmentChkException;

/**
 * This class provides some common framework support for Functor objects.
 * <p>
 * This base class stores the name and attributes of the Functor. It does not
 * actually perform any calculations--that must be done by derived classes.
 * <p> 
 * Functor objects are designed according to the Observer pattern.
 * The Functor is registered as a listener on any other objects on which
 * it depends. When it receives a change event, it notifies any 
 * listeners of the change.
 * <p>
 * There are two methods for use by derived classes: resetChecked and 
 * checkChecked. resetChecked must be called whenever you change any of 
 * the settings; it notifies the listeners of the change. If you write a
 * version of a setter that just sets a variable without calling resetChecked,
 * then these changes will not appear in listeners.
 * checkChecked does nothing most of the time, and will cause a call to 
 * checkInfoConsistent if there were any changes--this should be called 
 * whenever something in your class requests information about the Functor.
 * If checkInfoConsistent detects an inconsistency, it can throw an exception.
 * <p>
 * A setter for a signal attribute should look like:
 * <blockquote><code>
 * 		protected void setXXX(int item) {<br/>
 *		&nbsp;&nbsp;&nbsp;&nbsp;signalXXX = item;<br/>
 *		&nbsp;&nbsp;&nbsp;&nbsp;resetChecked();<br/>
 *	}<br/>
 * </code></blockquote>
 * <p>
 * The value calendar is not reset when the input TiqView changes. This is
 * because it is considered to be a fixed attribute, <i>unless = null</i>.
 */
public abstract class AbstractFunctor implements Functor, TiqViewChangeListener, Cloneable, java.io.Serializable {


    /**
     * Bump this whenever the serialized fields change. The transient fields below are not
     * serialized and restart at their defaults.
     */
    static final long serialVersionUID = 2l;

    //first the attributes (settable options)
    protected String   name = null;
    /**
     * This may be shared with other functors: the copy constructor copies the reference, not the
     * map.
     */
    protected AttributeMap attribs = null; 
    /**
     * This is null unless set explicitly. When null, getValueCalendar falls back to
     * getValueCalendarImpl for DATE types.
     */
    protected RegularCalendar valueCalendar = null;

    //then the stuff which is managed by resetChecked
    private transient java.util.Vector listeners;  //on-demand created
    /**
     * False means checkInfoConsistent must run before info is used again. Only resetChecked clears
     * it, and only checkChecked sets it.
     */
    private transient boolean checked = false; //whether info is checked.
    /**
     * Compared by identity in checkChecked, so an equal but different TimeScaling object forces a
     * recheck.
     */
    private transient TimeScaling lastScaling;  //TimeScaling in last use
    private transient int lastScalingVersion;   //TimeScaling vrsn on last use

    /**
     * Incremented on every resetChecked. Dependents compare it to detect that this functor
     * changed.
     */
    private transient int  version = 0;   //incremented when info changes
    /**
     * This is static, so it affects every functor at once. When true, each listener, attribute and
     * view loop stops after the first element.
     */
    public static boolean abortLoops = false;  // when set, loops stop after the first pass

    //publics...
    public AbstractFunctor () {super();}
	
	/**
	 * This is the copy constructor. Copies the name and attributes, but does NOT
	 * clone them to be independent copies.
	 * @param copy AbstractFunctor  the functor to be copied.
	 */
	public AbstractFunctor(AbstractFunctor copy){
	    // The name and attribute map are shared with copy, not duplicated. Changing attributes on
	    // one affects the other.
	    super();
	    this.name = copy.name;
	    this.attribs = copy.attribs;
	}
	
	public synchronized void addTiqViewChangeListener 
                         (TiqViewChangeListener listener){
	    // The listener vector is created lazily, so a functor nobody listens to holds no vector.
	    if (listeners==null) listeners = new java.util.Vector (10);
	    // firstListener runs before the element is added, while the list is still empty. It
	    // therefore fires only on the empty-to-non-empty transition.
	    if (listeners.size()==0) firstListener();
	    listeners.addElement(listener);
	}
	
	public synchronized void removeTiqViewChangeListener
                         (TiqViewChangeListener listener){
	    if (listeners==null) return;
	    listeners.removeElement(listener);
	    // noMoreListeners fires only when a removal empties the list. Removing an unknown listener
	    // from an already empty list also triggers it.
	    if (listeners.size()==0) noMoreListeners();
	}
	
	/**
	 * Called when the first TiqViewChangeListener is added via the 
	 * addTiqViewChangeListener method. This method is used so that the
	 * Functor can perform any additional processing that is only needed
	 * when there are other TiqView objects dependent on this one.
	 * <p>
	 * This method is called while the Functor is synchronized. In this
	 * method, don't call any methods on other objects that might cause
	 * them to call back to this object.
	 *
	 */
	protected abstract void firstListener();

	/**
	 * Called from removeTiqViewChangeListener when the listener list becomes 
	 * empty. Might be used by functors to stop monitoring other objects.
	 * <p>
	 * This method is called while the Functor is synchronized. In this
	 * method, don't call any methods on other objects that might cause
	 * them to call back to this object.
	 *
	 */
	protected abstract void noMoreListeners();
	
	/**
	 * Used to check if this Functor has any listeners.
	 */
    public synchronized boolean hasListeners(){
        return((listeners!=null) && (listeners.size()!=0));
    }
    
    /**
     * Returns true if there are more values, or more values can be made,
     * in the specified direction. This default implementation returns false.
     *
     * @param end WhichEnd either WhichEnd.BEGINNING or WhichEnd.END
     *
     * @return boolean TRUE if there is at least one possible value.
	 *
     */
    public boolean hasMoreValues(WhichEnd end) throws FunctorConsistencyChkException {
        return(false);
    }
    
    public void tiqViewChanged(TiqViewChangedEvent evt){
        // Upstream changes are only forwarded. Upstream version changes are picked up through
        // getVersionNumber in checkChecked.
        notifyListeners();
    }
    
    /**
     * Every setter must call this so that dependents are told and the next query reruns
     * checkInfoConsistent.
     */
    protected final void resetChecked(){
        checked = false;
        version++;
        notifyListeners();
    }
    
    protected final int getVersion(){
        return version;
    }
    
    /**
     * Listeners are called on a snapshot taken under the lock, and the calls run outside it. A
     * listener can then add or remove listeners without disturbing the iteration. Foreign code is
     * never run while this monitor is held.
     */
    private void notifyListeners(){
        if ((listeners==null)||(listeners.size()==0)) return; //nothing to notify
        java.util.Vector pv = null;
        synchronized (this){
            pv = (java.util.Vector)listeners.clone();
        }
        java.util.Enumeration enume = pv.elements();
        // One event object is shared by all listeners in this pass.
        TiqViewChangedEvent chevt = new TiqViewChangedEvent(this);
        while (enume.hasMoreElements()){
            ((TiqViewChangeListener)enume.nextElement()).tiqViewChanged(chevt);
            if (abortLoops) break;
        }
    }
    
    /**
     * This is the checkChecked method. It does nothing most of the time.
     * However, if this is called with a different TimeScaling or with a
     * TimeScaling whose version has changed since the last time, or if the
     * upstream versions have changed, then it will call the checkInfoConsistent
     * method, which may throw an exception. This method MUST be called by any
     * methods that will result in the use of the dependency objects or the
     * TimeScaling object.
     */
    protected final void checkChecked(TimeScaling tstuff) 
                throws FunctorConsistencyChkException {
        //check dependencies
        getVersionNumber();
        // This is the fast path: it is taken only if nothing upstream changed, the same
        // TimeScaling object is passed, and that object's version is unchanged. A null TimeScaling
        // matches a previous null.
        if ((checked) && (tstuff == lastScaling) && 
            ((tstuff == null) || (tstuff.getVersion() == lastScalingVersion)))
            return;
        // checked is cleared before checkInfoConsistent runs. If that method throws, checked stays
        // false and the next call checks again instead of using inconsistent info.
        checked = false;
        checkInfoConsistent(tstuff); //throw exception if needed
        checked = true;
        // lastScaling and lastScalingVersion are recorded only after a successful check.
        lastScaling = tstuff;
        if (tstuff != null) {
            lastScalingVersion = tstuff.getVersion();
        }
    }
    
    /**
     * Uses no TimeScaling.
     */
    public Observation getObservation(long index) 
                           throws DateAlignmentChkException,
                                  FunctorConsistencyChkException {
	    return(getObservation(index, (TimeScaling)null));
	}

    /**
     * Only series are supported; anything else throws. The index is moved to the first period
     * ending strictly after it, and exactly one observation is fetched there. The ts argument is
     * not passed on.
     */
    public Observation getObservation(long index, TimeScaling ts) 
                           throws DateAlignmentChkException,
                                  FunctorConsistencyChkException {
	    Observation obs;
        if (isSeries()){
		    index = getCalendar().endsStrictlyAfter(index);
		    obs = (Observation)(getObservationsImpl(index, index, null).get(0));
		    return(obs);
	    } 
	    Object[] rep  = new Object[] {"getObservation"};
	    throw(new UnsupportedOperationUchkException(this, "MustBeSeries", rep));
	} //method
	
	/**
	 * Long.MIN_VALUE for either bound means "unbounded" and is passed to getObservationsImpl
	 * unchanged. The other special value is rejected as INDEX_UNDEFINED.
	 */
	public final ObservationList getObservations(long sindex, long eindex, TimeScaling ts) 
	                        throws FunctorConsistencyChkException {
        if (sindex == -9223372036854775807L) {
            Object[] rep = new Object[] {"startIndex", "INDEX_UNDEFINED"};
            throw(new IllegalArgumentUchkException(this, "InvalidValue", rep));
        }
        if (eindex == -9223372036854775807L) {
            Object[] rep = new Object[] {"endIndex", "INDEX_UNDEFINED"};
            throw(new IllegalArgumentUchkException(this, "InvalidValue", rep));
        }
        Object[] rep;
	    if (isSeries(ts)) {
	        RegularCalendar cal = getCalendar(ts);
	        if (sindex != Long.MIN_VALUE){
				// The start snaps forward to the first period ending strictly after sindex.
				sindex = cal.endsStrictlyAfter(sindex);
			}
	        if (eindex != Long.MIN_VALUE){
				// The end snaps back to a period starting before eindex, so only periods inside
				// the requested range are returned.
				eindex = cal.startsBefore(eindex);
			}
			return(getObservationsImpl(sindex, eindex, ts));
		} 
		rep = new Object[] {"getObservations"};     //catch other classes
		throw(new UnsupportedOperationUchkException(this, "MustBeSeries", rep));
	} //method
	
	public final ObservationList getObservations() 
	                        throws FunctorConsistencyChkException {
	    // Long.MIN_VALUE for both bounds requests the whole range.
	    return(getObservations(Long.MIN_VALUE, Long.MIN_VALUE, (TimeScaling)null));
	}
	public final ObservationList getObservations(long sindex, long eindex) 
	                        throws FunctorConsistencyChkException {
	    return(getObservations(sindex, eindex, (TimeScaling)null));
	}
	public final ObservationList getObservations(TimeScaling vts) 
	                        throws FunctorConsistencyChkException {
	    return(getObservations(Long.MIN_VALUE, Long.MIN_VALUE, vts));
	}

	public final boolean isSeries(TimeScaling tstuff) 
	                        throws FunctorConsistencyChkException {
	    // Every class and type query goes through checkChecked first, so consistency is verified
	    // before any Impl method runs.
	    return(getTiqClass(tstuff).isSeries());
	}
	public final boolean isSeries() 
	                        throws FunctorConsistencyChkException {
	    return(isSeries((TimeScaling)null));
	}
	public final boolean isRegular()
	                    throws FunctorConsistencyChkException {
	    return(isRegular(null));
	}
	public final boolean isRegular(TimeScaling tstuff)
	                    throws FunctorConsistencyChkException {
	    return(getTiqClass(tstuff).isRegular());
	}// method
	
	public final TiqValue getTiqValue() 
	                        throws FunctorConsistencyChkException {
	    return(getTiqValue(Long.MIN_VALUE, Long.MIN_VALUE, (TimeScaling)null));
	}// method
	
	/**
     * Returns the value of a scalar as a TiqValue object, computed by
     * getTiqValueImpl. Throws if this is not a scalar.
     */
	public final TiqValue getTiqValue(long sindex, long eindex, TimeScaling tstuff) 
	                        throws FunctorConsistencyChkException {
	    Object [] rep;
	    // Only SCALAR has a value. Series and other classes throw rather than return null.
	    if (getTiqClass(tstuff) == TiqClass.SCALAR) {
	        return(getTiqValueImpl(sindex, eindex, tstuff));
	    }
	    rep = new Object[] {"getTiqValue"};
		throw(new UnsupportedOperationUchkException(this, "MustBeScalar", rep));
	} //method
	
	public final TiqClass getTiqClass() 
	                        throws FunctorConsistencyChkException {
	    return(getTiqClass((TimeScaling)null));
	}
	
	public final TiqClass getTiqClass(TimeScaling tstuff) 
	                        throws FunctorConsistencyChkException {
	    checkChecked(tstuff);
	    return(getTiqClassImpl(tstuff));
	}
	
	public final TiqType getTiqType() 
	                        throws FunctorConsistencyChkException {
	    return(getTiqType((TimeScaling)null));
	}
	
	public final TiqType getTiqType(TimeScaling tstuff) 
	                        throws FunctorConsistencyChkException {
	    checkChecked(tstuff);
	    return(getTiqTypeImpl(tstuff));
	}
	
	public final RegularCalendar getCalendar() 
	                        throws FunctorConsistencyChkException {
	    return(getCalendar((TimeScaling)null));
	}
	
	public final RegularCalendar getCalendar(TimeScaling tstuff) 
	                        throws FunctorConsistencyChkException {
	    // Non-series objects have no calendar and return null instead of throwing.
	    if (isSeries(tstuff)==false) return(null);
	    return(getCalendarImpl(tstuff));
	}     

    public final long getMinIndex(TimeScaling tstuff)
                           throws FunctorConsistencyChkException {
        Object[] rep;
        if (isSeries(tstuff) ) {
			return(getMinIndexImpl(tstuff));
		}
		rep = new Object[] {"getMinIndex"};
		throw(new UnsupportedOperationUchkException(this, "MustBeSeries", rep));
	}
	public final long getMinIndex()
	                         throws FunctorConsistencyChkException {
	    return(getMinIndex((TimeScaling)null));
	}

    public final long getMaxIndex(TimeScaling tstuff)
                           throws FunctorConsistencyChkException {
        Object[] rep;
        if (isSeries(tstuff) ) {
			return(getMaxIndexImpl(tstuff));
		}
		rep = new Object[] {"getMaxIndex"};
		throw(new UnsupportedOperationUchkException(this, "MustBeSeries", rep));
	}
	public final long getMaxIndex()
	                         throws FunctorConsistencyChkException {
	    return(getMaxIndex((TimeScaling)null));
	}
	
	public final boolean isNic(long index, TimeScaling tstuff)
	                        throws FunctorConsistencyChkException {
	    // Both the undefined index and Long.MIN_VALUE are rejected, because a NIC test needs a
	    // concrete index.
	    if ((index == -9223372036854775807L) || (index == Long.MIN_VALUE)) {
	        throw(new IllegalArgumentUchkException(this, "InvalidValue",
	        					new Object[] {"index", DateHelper.indexToString(index, null)}));
	    }
	    if (isSeries(tstuff)) {
	        return(isNicImpl(index, tstuff));
	    }
	    // Non-series objects are never NIC.
	    return(false);
	}
	public final boolean isNic(long index)
	                        throws FunctorConsistencyChkException{
	    return(isNic(index, null));                        
	}
	
	public final TiqObserved getObserved()
	                         throws FunctorConsistencyChkException {
	    return(getObserved(null));
	}
	
	public final TiqObserved getObserved(TimeScaling tstuff)
	                         throws FunctorConsistencyChkException {
	    if(isSeries(tstuff)) return(getObservedImpl(tstuff));
	    // Non-series objects have no observed position.
	    return(TiqObserved.UNDEFINED);
	}
	
	public final RegularCalendar getBasis()
	                         throws FunctorConsistencyChkException {
	    return(getBasis(null));
	}
   
    public final RegularCalendar getBasis(TimeScaling tstuff)
                            throws FunctorConsistencyChkException {
        if (isSeries(tstuff)) return(getBasisImpl(tstuff));
        return(null);
    }
	// ---------------------------------------------------------------
	//implementations for duplication methods
	
	public final TiqObject getTiqObjectCopy() 
	                            throws FunctorConsistencyChkException {
	    return(getTiqObjectCopy(Long.MIN_VALUE, Long.MIN_VALUE,(TimeScaling)null,
	                    (String[])null));
	}
	public final TiqObject getTiqObjectCopy(long sindex, long eindex) 
	                            throws FunctorConsistencyChkException {
	    return(getTiqObjectCopy(sindex, eindex,(TimeScaling)null,(String[])null));
	}
	public final TiqObject getTiqObjectCopy(TimeScaling tstuff) 
	                            throws FunctorConsistencyChkException {
	    return(getTiqObjectCopy(Long.MIN_VALUE, Long.MIN_VALUE,
	                            tstuff,(String[])null));
	}
	public final TiqObject getTiqObjectCopy(long sindex, long eindex, 
	                    TimeScaling tstuff) 
	                            throws FunctorConsistencyChkException {
	    return(getTiqObjectCopy(sindex, eindex, tstuff, (String[])null));
	}
    /**
     * Builds a standalone TiqObject of the matching class: a Scalar, a Namelist, or a
     * RegularSeries. Other series classes throw. With attrnames null, no attributes are copied to
     * the result. Otherwise only the listed names that exist here are copied.
     */
    public final TiqObject getTiqObjectCopy(long sindex, long eindex, 
                            TimeScaling tstuff, String[] attrnames) 
                            throws FunctorConsistencyChkException {
		TiqObject out;  // the output
		TiqClass otc;

        // this is the actual creator
		otc = getTiqClass(tstuff);
		out = null;
		if (otc == TiqClass.SCALAR) {
		    // getTiqValueImpl is called directly because the class has already been checked as
		    // SCALAR.
		    out = new Scalar(this.getTiqValueImpl(sindex, eindex, tstuff));
		}
		else if (otc.isSeries()) {
		    if (otc == TiqClass.NAMELIST) {
		        out = new Namelist(getObservations(sindex, eindex, tstuff));
		    }
		    else if (otc.isRegular()) {
		        TiqObserved to = getObserved(tstuff);
		        // A non-numeric series keeps only a BEGINNING or END observed position. Any other
		        // position becomes UNDEFINED.
		        if ((!getTiqType(tstuff).isNumeric()) && 
		            (to != TiqObserved.BEGINNING && to != TiqObserved.END))
		            to = TiqObserved.UNDEFINED;
		        out = new RegularSeries(getCalendar(tstuff), getObservations(sindex, eindex, tstuff),
		                        to, getBasis(tstuff), true);
		    }
		    else throw(new UnsupportedOperationUchkException(this, "", new Object[] {"SparseSeries"}));
		}
		//finish
		try {
        	if (getValueCalendar(tstuff) != null)
    			out.setValueCalendar(getValueCalendar(tstuff));    // must do first.
		}
		catch(DateAlignmentChkException dexc) {
		    // Alignment failures are rethrown as consistency errors so that this method keeps its
		    // declared exception.
		    throw(new FunctorConsistencyChkException(this, "ValueDateAlignment", new Object[] {dexc.getMessage()}));
		}
		out.setName(this.name);
		if (attribs != null) {
		    AttributeMap nattr = null;
			if (attrnames != null) {
				nattr = new AttributeMap();
				Attribute attr = null;
				for (int i = 0; i < attrnames.length; ++i) {
					attr = attribs.getAttribute(attrnames[i]);
					if (attr != null)
						nattr.setAttribute(attr);
					if (abortLoops) break;
				}
				out.setAttributes(nattr); 
			}
		}
		return(out);
	} // method
	

	// -----------------------------------------------------------
	// peripheral
	
	public String getName(){
	    // Returns the shared reference.
	    return(name);
	}
	
	/**
     * Notifies any Tiq Views which depend on this Functor.
     */
    public void setName(String nm) {
        name = nm;
        resetChecked();
    }
    
	//===Attributes methods to satisfy Attributable ============
	public Attribute getAttribute(String attname) {
	    if(attribs == null) return(null);
	    return(attribs.getAttribute(attname));
	}

    /**
     * Returns a new AttributeMap.
     */
    public AttributeMap getAttributes(){
        // An empty map is created on first access, so the result is never null. Callers receive a
        // clone, so editing it does not change this functor.
        if(attribs == null) attribs = new AttributeMap();
        return((AttributeMap)(attribs.clone()));
    }

    /**
     * Notifies any Tiq Views which depend on this Functor.
     */
    public final void setAttribute(Attribute attr){
        // Listeners are notified even when the attribute turns out to be a removal of an absent
        // name.
		// An attribute with status -96 deletes the attribute of that name instead of being stored.
		if (attr.getStatus() == -96) {
		    if (attribs != null) attribs.deleteAttribute(attr.getName());
		    resetChecked();
		    return;
		}
        if(attribs == null) attribs = new AttributeMap();
        attribs.setAttribute(attr);
        resetChecked();
    }

    /**
     * Notifies any Tiq Views which depend on this Functor.
     */
    public final void setAttributes(AttributeMap attributes){
		// Each entry goes through setAttribute, so each one triggers its own resetChecked and
		// notification. Entries with status -96 delete attributes.
		for (java.util.Iterator it = attributes.iterator(); it.hasNext(); ) {
		    setAttribute((Attribute)it.next());
			if (abortLoops) break;
		}
    }

	// value calendar methods

	/**
     * Returns the value calendar of the series. When this is not null, the
     * date values are retrieved using this calendar. This will generally be 
     * null unless explicitly set by the user.
     * <p>
     * Note that the value calendar is inherently a "fixed" attribute of the
     * functor. It is <i>not</i> reset to null when the inputs change. When it
     * is null and the type is DATE, getValueCalendarImpl is used.
     *
     * @exception FunctorConsistencyChkException if the inputs are inconsistent.
     */
	public RegularCalendar getValueCalendar(TimeScaling tstuff) 
	                  throws FunctorConsistencyChkException {
		// checkChecked runs even when a fixed value calendar is set, so consistency errors still
		// surface here.
		checkChecked(tstuff);
		// An explicitly set value calendar always wins over the computed one.
		if (valueCalendar != null) return(valueCalendar);
		if (getTiqType(tstuff) == TiqType.DATE) {
			return(getValueCalendarImpl(tstuff));
		}
		else {
			// At this point valueCalendar is null, so non-DATE types without an explicit calendar
			// return null.
			return(valueCalendar);
		}
	}
	public RegularCalendar getValueCalendar()
	                 throws FunctorConsistencyChkException {
	    return(getValueCalendar((TimeScaling)null));
	}

	/**
     * Sets the value calendar for the series. When this is not null, the
     * date values are retrieved using this calendar. This does NOT check the
     * type of the series, or verify that it is Date-Value type.
     */
	public void setValueCalendar(RegularCalendar ncal) 
	                         throws DateAlignmentChkException{
	    // This is not type-checked, so it can be set on a non-DATE functor.
		valueCalendar = ncal;
	    resetChecked();
	}

	public void setOptions(java.util.Properties args){
	    // The base class has no options of its own. It only signals a change, and subclasses add
	    // their own parsing.
	    this.resetChecked();
	}

	public java.util.Properties getOptions(){
	    // Returns a fresh Properties object each time, so subclasses can add to it.
	    return(new java.util.Properties());
	}

    public Object clone(){
        AbstractFunctor out=null;
		try {
	        // re-applies a copy of the attributes to the clone
		    out = (AbstractFunctor)super.clone();
		    out.listeners = null;
			// getAttributes already returns a clone, which is cloned again here. setAttributes
			// then applies each entry one by one through setAttribute.
			AttributeMap mv = out.getAttributes();
			out.attribs = null;
			AttributeMap nmv = null;
			if (mv != null) {
				nmv = (AttributeMap)mv.clone();
				out.setAttributes(nmv);
			}
			return(out);
		}
		catch(CloneNotSupportedException cne){
		    // The class implements Cloneable, so this path is reported as an internal error
		    // instead of a checked exception.
		    throw(new InternalErrorUchkException(this, "UnexpectedException",
		                new Object[] {cne.getMessage()}));
		}
    }
	/**
	 * Returns a copy of the AbstractFunctor object, made by clone().
	 *							
	 * @return AbstractFunctor
	 */
	public final AbstractFunctor copy() throws CloneNotSupportedException{
		return((AbstractFunctor)this.clone());
	}
	// --------------------------------------------------------------
	// protected methods which must be implemented
	// by sub classes to make the outer layer work.
	// -----------------------------------------------------------------
	
	/**
     * Gets the observations as a list of Observation objects. This is used
     * to implement the getObservations method when the series is known to be
     * a series. The default implementation throws an
     * UnsupportedOperationUchkException.
     * @param ts  TimeScaling Argument to provide path control, or null.
     *
     * @exception FunctorConsistencyChkException if the inputs are inconsistent.
	 * @param sindexnonNull
	 * @param eindexnonNull
     * @return ObservationList
     */
	protected ObservationList getObservationsImpl(long sindexnonNull, long eindexnonNull,
	                TimeScaling ts)
	                    throws FunctorConsistencyChkException {
	    // Series subclasses must override this. Bounds arrive already snapped to the calendar, or
	    // as Long.MIN_VALUE for an open end.
	    Object[] rep = new Object[] {"getObservations"};  // catch-all
		throw(new UnsupportedOperationUchkException(this, "", rep));
	} // method

	/**
     * Returns the value of a scalar. The default implementation throws an
     * UnsupportedOperationUchkException.
     *
     * @return TiqValue
     *
     * @exception FunctorConsistencyChkException if the inputs are inconsistent.
     */
	protected TiqValue getTiqValueImpl(long sindex, long eindex, 
	                TimeScaling ts) throws FunctorConsistencyChkException {
	    Object[] rep = new Object[] {"getTiqValue"};  // catch-all
		throw(new UnsupportedOperationUchkException(this, "", rep));
	}
	
	/**
     * Verifies that all of the information about the Functor is consistent.
     * Called by checkChecked when something has changed.
     *
     * @exception FunctorConsistencyChkException if the information is inconsistent.
     */
	protected abstract void checkInfoConsistent(TimeScaling ts) 
	                throws FunctorConsistencyChkException;
	
	/**
     * returns the {@link com.telsalio.timeiq.TiqClass} of the result.
     */
	protected abstract TiqClass getTiqClassImpl(TimeScaling ts) 
	                throws FunctorConsistencyChkException;
	
	/**
     * returns the {@link com.telsalio.timeiq.TiqType} of the result.
     */
	protected abstract TiqType getTiqTypeImpl(TimeScaling ts) 
	                throws FunctorConsistencyChkException;
	
	/**
     * returns the regular calendar. If this is a Scalar or has no 
	 * regular calendar for some other reason, then it should be set to null in
	 * subclasses.
     */
	protected abstract RegularCalendar getCalendarImpl(TimeScaling ts) 
	                throws FunctorConsistencyChkException;

	/**
     * returns the regular calendar used for the value of the
     * TiqObject. The default implementation returns the "valueCalendar"
     * object from AbstractFunctor.
     */
    protected RegularCalendar getValueCalendarImpl(TimeScaling ts)
                    throws FunctorConsistencyChkException {
        // Used only when no explicit value calendar is set and the type is DATE.
        return(valueCalendar);
    }

 	/**
     * returns the minimum index of the series.
     */
	protected abstract long getMinIndexImpl(TimeScaling ts) 
	                throws FunctorConsistencyChkException;
	
	/**
     * returns the maximum index of the series.
     */
	protected abstract long getMaxIndexImpl(TimeScaling ts) 
	                throws FunctorConsistencyChkException;
	
	/**
	 * returns true if the value at the given index is NIC.
	 */
	protected abstract boolean isNicImpl(long index, TimeScaling ts) 
	                throws FunctorConsistencyChkException;
	
    /**
     * Returns value of the TiqObserved option, i.e., whether this 
     * is observed at the beginning, end, or undefined. Most functors 
     * simply return the location of their input.
     */
	protected abstract TiqObserved getObservedImpl(TimeScaling vts) 
	                            throws FunctorConsistencyChkException;

    /**
     * Returns the basis calendar for the series. Most functors just
     * return the basis of their input.
     */
	protected abstract RegularCalendar getBasisImpl(TimeScaling vts) 
	            throws FunctorConsistencyChkException;
}
