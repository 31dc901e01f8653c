package com.telsalio.timeiq.functorsupport;

import com.telsalio.timeiq.FunctorConsistencyChkException;
import com.telsalio.timeiq.TimeScaling;
import com.telsalio.timeiq.TiqView;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.WhichEnd;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * This class provides implementations for many of the Functor methods for
 * functors that work on several input TiqView objects.
 * <p/>
 * This base class stores the list of input TiqView objects and records
 * their versions.
 *
 */
public abstract class AbstractMultiFunctor extends AbstractFunctor {

    /**
     * The transient fields below are rebuilt by readObject rather than serialized.
     */
    static final long serialVersionUID = 2l;

    protected TiqView[] tiqViews = null;

	/**
	 * Parallel to tiqViews. Entry j holds the last seen version of tiqViews[j], and entries for
	 * null views stay 0.
	 */
	private transient int[] viewVersions = null;

	/**
	 * This stays 0 until checkInfoConsistent has run at least once.
	 */
	protected transient int viewCount;  //set by checkInfoConsistent
    
	/**
	 * Called when the object is read back into an application and reconstructed.
	 * @param ois
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private void readObject(ObjectInputStream ois) throws IOException,
	                ClassNotFoundException {
		ois.defaultReadObject();  //read all primitives, objects (cast)
		// viewVersions is transient, so it is rebuilt after deserialization. Otherwise
		// getVersionNumber would index a null array.
		recordViewVersions();
	}

	private void recordViewVersions(){
	    if (tiqViews!=null){
	        viewVersions = new int[tiqViews.length];
            for (int j=0; j<tiqViews.length; j++){
                if (tiqViews[j] != null){
                    // Assure that this listens....
                    if (hasListeners())
                        tiqViews[j].addTiqViewChangeListener(this);
                    viewVersions[j] = tiqViews[j].getVersionNumber();
                }
                if (abortLoops) break;
            }
	    }
	}

	public AbstractMultiFunctor(){
	    super();
	}
	
    public AbstractMultiFunctor(TiqView[] tiqViews){
        super();
        this.tiqViews = tiqViews;
        recordViewVersions();
    }
	
	public AbstractMultiFunctor(List tiqViews){
		super();
		// The list is copied into a new array, so later changes to the list do not affect this
		// functor.
		this.tiqViews = new TiqView[tiqViews.size()];
		tiqViews.toArray(this.tiqViews);
        recordViewVersions();
	}

	/** 
     * This implementation copies the array of input views into the clone.
     */
    public Object clone() {
        AbstractMultiFunctor out;
		int len;
		TiqView[] otiq;
        out = (AbstractMultiFunctor)super.clone();
        if (tiqViews == null) {
            out.setTiqViews((TiqView[])null);
            return(out);
        }
    	len = tiqViews.length;  
   		otiq = new TiqView[len]; 
   		// Only the array is duplicated. The TiqView objects are shared with the original.
   		System.arraycopy(tiqViews, 0, otiq, 0, len);
   		// setTiqViews records versions for the clone and resets its check state.
   		out.setTiqViews(otiq);
    	return(out);
    }

    /**
     * Sets the input TiqView list.
     */
    public void setTiqViews(TiqView[] views){

        //clear old events...    but only if old exists
        if ((tiqViews != null) && (super.hasListeners()) ){
            // Subscriptions exist only while this has listeners, so they are removed only in that
            // case.
            for (int j=0; j<this.tiqViews.length; j++){
                if (this.tiqViews[j] != null) 
                    this.tiqViews[j].removeTiqViewChangeListener(this);
                if (super.abortLoops) break;
            }
        }

        tiqViews = views;

        //assure current events....
        recordViewVersions();
        // Versions are recorded before resetChecked, so the next getVersionNumber sees no spurious
        // change.
        resetChecked();
    }

    /**
     * Sets the input TiqView list from a List passed as a parameter.
     */
    public void setTiqViews(List views) {
		TiqView[] ts = new TiqView[views.size()];
		views.toArray(ts);
        setTiqViews(ts);
    }

    
	public TiqView[] getTiqViews(){
	    return(tiqViews);
	}
	
	public TiqView getTiqView(int index){
		return(tiqViews[index]);
	}
	
	public int getTiqViewCount(){
		return(viewCount);
	}

    protected void firstListener(){
        if (tiqViews==null) return;
        for (int i = 0; i<tiqViews.length; i++){
            if (tiqViews[i] != null)tiqViews[i].addTiqViewChangeListener(this); 
			if (super.abortLoops) break;
        }
    }

    protected void noMoreListeners(){
        if (tiqViews==null) return; 
        for (int i = 0; i<tiqViews.length; i++){
            if (tiqViews[i] != null)tiqViews[i].removeTiqViewChangeListener(this);
			if (super.abortLoops) break;
        }
    }
        
    /**
     * Default method to check all information about the Functor. When info has 
     * changed in upstream TiqView objects, or internal
     * state information, this method will be called by checkChecked methods.
     */
	protected void checkInfoConsistent(TimeScaling ts) 
	                throws FunctorConsistencyChkException{
	    // A missing array or any null element makes the functor inconsistent. viewCount is set
	    // before the null scan.
	    if (tiqViews==null)throw(new FunctorConsistencyChkException(this,
	    							"MissingArgument",null));
	    viewCount = tiqViews.length;
	    for (int i=0; i<viewCount; i++){
	        if (tiqViews[i]==null)throw(new FunctorConsistencyChkException(this,
	        							"NullView", null));
			if (super.abortLoops) break;
	    }
	}

	/**
	 * This method checks the version of each input TiqView. If any one
	 * has changed version, then it will record the new version and
	 * trigger a resetChecked.
	 *
	 * @return int  this will always be the "new" version number.
	 */
	public final int getVersionNumber(){
		int    t;
		if (tiqViews != null) {
			for (int i = 0; i < tiqViews.length; ++i) {
				if (tiqViews[i] != null) {
					t = tiqViews[i].getVersionNumber();
					// Any upstream version change invalidates this functor. The returned version
					// then differs from what dependents last saw.
					if (t != viewVersions[i]) {
						viewVersions[i] = t;
						resetChecked();
					}
				}
				if (super.abortLoops) break;
			}
		}
		return(super.getVersion());
	}

	/**
     * Default implementation is to determine value calendar of inputs.
	 * If they all share the same value calendar, then that is "ours",
	 * else null.
     */
	protected RegularCalendar getValueCalendarImpl(TimeScaling tstuff)
	        throws FunctorConsistencyChkException{
	    if (valueCalendar != null) return(valueCalendar);
	    RegularCalendar vc, ocal;
		vc = null;
		// This needs at least one input view. The common value calendar is returned only if every
		// input has a non-null, equal one.
		ocal = tiqViews[0].getValueCalendar(tstuff);
		if (ocal == null) return(null);
		for (int i = 1; i < tiqViews.length; ++i) {
		    vc = tiqViews[i].getValueCalendar(tstuff);
		    if (vc == null) return(null);
		    if (!vc.equals(ocal)) return(null);
			if (super.abortLoops) break;
		}
		return(ocal);
	}

	/**
	 * Returns true if all input views have more potential values at the
	 * given end. Else false. Note there is NO guarantee
	 * that these value are not NaN or NA.
	 *
	 * @return boolean
	 * @param end com.telsalio.timeiq.dates.WhichEnd
	 */
    public boolean hasMoreValues(WhichEnd end) throws FunctorConsistencyChkException{
		boolean ans;
	    ans = true;
		for (int i = 0; i < tiqViews.length; ++i){
		    // &= does not short-circuit, so every input is asked. With an empty view array the
		    // result is true.
		    ans &= tiqViews[i].hasMoreValues(end);
			if (super.abortLoops) break;
		}
		return(ans);
    }

} //class
