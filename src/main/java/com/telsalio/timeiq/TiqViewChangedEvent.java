/*
 * Event whose source is the TiqView that was modified, delivered to listeners.
 */
package com.telsalio.timeiq;

import java.util.EventObject;

public class TiqViewChangedEvent extends EventObject {
	static final long serialVersionUID = 2L;

	public TiqViewChangedEvent(TiqView source) { super(source);  }
}
