package com.telsalio.timeiq.functorsupport;

import com.telsalio.timeiq.TiqView;

import java.util.List;
import java.util.Properties;

/*
 * Functor which can use the ignore functionality.
 */
public abstract class AbstractMultiIgnoreFunctor  extends AbstractMultiElementFunctor {
    static final long serialVersionUID = 2l;

	public AbstractMultiIgnoreFunctor() {
		super();
	}

    public AbstractMultiIgnoreFunctor (TiqView[] vs){
        super(vs);
    }
    public AbstractMultiIgnoreFunctor (List vs){
    	super(vs);
    }
	protected AbstractMultiIgnoreFunctor(TiqView[] tqs, AbstractMultiIgnoreFunctor
	                copyfrom) {
		super(tqs);
	    // The ignore setting is copied from copyfrom. The views come from tqs.
	    ignoreMissing = copyfrom.ignoreMissing;
	}

	public void setOptions(Properties options) {
		super.setOptions(options);
		// The current setting is the default when the "ignore" option is absent.
		ignoreMissing = FunctorHelper.getBooleanOption(this, options, "ignore", ignoreMissing);
	}
	public Properties getOptions() {
	    Properties out = super.getOptions();
		out.put("ignore", ignoreMissing?"true":"false");
		return(out);
	}
	/**
	 * Set whether to ignore values if missing or NAN or NA.
	 * @param ignore boolean
	 */
	public void setIgnore(boolean ignore) {
	    // Listeners are notified only when the value actually changes.
	    if (ignore != ignoreMissing){
	        ignoreMissing = ignore;
	        resetChecked(); 
	    }
	}
	/**
	 * Returns whether to ignore values if missing or NAN or NA.
	 * @return boolean
	 */
	public boolean getIgnore() {
		return(ignoreMissing);
	}
}//class
