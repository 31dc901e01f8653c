package com.telsalio.timeiq;

import java.util.EventListener;

/**
 * Registered through TiqView.addTiqViewChangeListener. Removal needs the same object that was
 * added.
 */
public interface TiqViewChangeListener extends EventListener {

	/**
	 * This hook is called after a TiqView has been modified.
	**/
	void  tiqViewChanged(TiqViewChangedEvent aTiqViewChangedEvent);
}
