package com.telsalio.timeiq.enterprise.persistence.frdb;

import java.util.EventListener;

/**
 * FrdbStatusListener defines the interface for receiving status events.
 */

interface FrdbStatusListener extends EventListener
{ void frdbStatusChange( DbStatusEvent event );
}
