/*
 * Hands up to four change events, on a thread of its own, to each listener in the given vector,
 * taking slots in order, skipping null ones and freezing each event before delivery.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import com.telsalio.timeiq.persistence.DataStoreChangeEvent;
import com.telsalio.timeiq.persistence.DataStoreChangeListener;

import java.util.Vector;

/**
 * Notifies DataStoreChangeListeners of change events on a separate Thread.
 */
class ChangeNotifier extends Thread {

  private final FrdbConnection connection;
  private Vector listeners;
  private DataStoreChangeEvent[] events;

  ChangeNotifier(FrdbConnection fc, Vector l, DataStoreChangeEvent[] e) {
    connection = fc;
    listeners = l;
    events = e;
  }

  public void run() {
    // Only slots 0 to 3 are read, so the array needs at least four entries.
    for (int i = 0; i < 4; i++) {
      if (events[i] != null) {
        events[i].makeUnmodifiable();
        for (int j = 0; j < listeners.size(); j++) {
          ((DataStoreChangeListener)listeners.get(j)).dataStoreChange(events[i]);
        }
      }
    }
  }
}
