/*
 * Runs a background thread that pings a FameDbConnection with remEval once per keep-alive
 * interval. It reports the start, each ping, each failure and its own termination through
 * MessageCenter. The interval and the shared fallback flag both come from FameDbConnection. The
 * loop ends on interruption or when a ping throws ConnectionLostChkException.
 */
package com.telsalio.timeiq.persistence.fame;

import com.telsalio.timeiq.messages.MessageCenter;
import com.telsalio.timeiq.messages.Messenger;
import com.telsalio.timeiq.persistence.ConnectionLostChkException;

class KeepAliveThread extends Thread
{
  /**
   * The connection that is pinged, named in every message by its hashCode in hex.
   */
  private final FameDbConnection connection;

  private KeepAliveThread(FameDbConnection connection)
  {
    this.connection = connection;
  }

  /**
   * Pings the connection once per interval until interrupted or until the connection is lost. Any
   * other exception is reported and ignored. With fallback enabled, both start messages can appear.
   */
  public void run() {
    boolean flag = FameDbConnection.fallbackEnabled;

    if (FameDbConnection.getKeepAliveSeconds(this.connection) % 60 == 0) {
      MessageCenter.getInstance().send(getClass(), Messenger.OPS_TYPE, Messenger.STATUS_LEVEL, "keep alive thread started for FameDbConnection@" + Integer.toHexString(this.connection.hashCode()) + ", interval = " + FameDbConnection.getKeepAliveSeconds(this.connection) / 60 + " minutes");
    }
    if (FameDbConnection.getKeepAliveSeconds(this.connection) % 60 != 0 || flag) {
      MessageCenter.getInstance().send(getClass(), Messenger.OPS_TYPE, Messenger.STATUS_LEVEL, "keep alive thread started for FameDbConnection@" + Integer.toHexString(this.connection.hashCode()) + ", interval = " + FameDbConnection.getKeepAliveSeconds(this.connection) + " seconds");
    }

    // interrupted() clears the interrupt flag when it reports it. An interrupt that arrives during
    // sleep comes instead as InterruptedException, and the catch below ends the thread.
    while (!interrupted()) {
      try {
        // The interval is in seconds.
        Thread.sleep(1000 * FameDbConnection.getKeepAliveSeconds(this.connection));
      } catch (InterruptedException e) {
        MessageCenter.getInstance().send(getClass(), Messenger.OPS_TYPE, Messenger.STATUS_LEVEL, "normal termination of keep alive thread for FameDbConnection@" + Integer.toHexString(this.connection.hashCode()));
        return;
      }
      try {
        // Only ConnectionLostChkException stops the loop. Any other exception is logged, and the
        // next cycle still runs.
        this.connection.remEval("0", "");
        MessageCenter.getInstance().send(getClass(), Messenger.OPS_TYPE, Messenger.LOWEST_LEVEL, "keep alive message sent for FameDbConnection@" + Integer.toHexString(this.connection.hashCode()));
      } catch (ConnectionLostChkException e) {
        MessageCenter.getInstance().send(getClass(), Messenger.OPS_TYPE, Messenger.WARNING_LEVEL, "keep alive thread for FameDbConnection@" + Integer.toHexString(this.connection.hashCode()) + " terminated by exception " + e);
        return;
      } catch (Exception e) {
        MessageCenter.getInstance().send(getClass(), Messenger.OPS_TYPE, Messenger.WARNING_LEVEL, "keep alive thread for FameDbConnection@" + Integer.toHexString(this.connection.hashCode()) + " ignoring exception " + e);
      }
    }
  }

  /**
   * Ignores the second argument and delegates to the private constructor, so this is the only way
   * to create the thread from outside the class.
   */
  KeepAliveThread(FameDbConnection connection, PlaceholderStub placeholderstub) {
    this(connection);
  }
}
