package com.telsalio.timeiq.formulas;

import com.telsalio.timeiq.TiqView;

import java.util.Hashtable;

/**
 * <p>TiqViewMap backed by a Hashtable of TiqView objects keyed by name.</p>
 */

class TiqViewTable implements TiqViewMap {
	
	private Hashtable views;
	private final TiqFormulas formulas;
	
	TiqViewTable(TiqFormulas f, Hashtable t) {
		formulas = f;
		views = t;
	}
	
	/**
	 * Get TiqView.
	 */
	 
	public TiqView getTiqView(String key) {
		// Null when nothing is stored under key; a null key throws NullPointerException.
		return (TiqView) views.get(key);
	}
}
