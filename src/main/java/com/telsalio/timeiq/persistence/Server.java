package com.telsalio.timeiq.persistence;

/**
 * The TimeIQ server of this process: a singleton that holds the session and the version of the
 * library. Calls into the native interface are serialized by locking on the instance.
 */
public final class Server {

  /**
   * The encoded version of this library, in the form TiqVersion.getVersionString reads: major
   * times 100000, minor times 10000, stage times 100, and the patch. A stage below 30 is a beta.
   */
  private static final int TIMEIQ_VERSION = 233000;

  private static final Server instance = new Server();

  private final Session session = new Session();

  private Server() {
  }

  public static Server getInstance() {
    return instance;
  }

  public Session getSession() {
    return session;
  }

  public static int getTimeIQVersionInt() {
    return TIMEIQ_VERSION;
  }

  /** True for a beta version, whose products are licensed under their "_BETA" names. */
  public static boolean isBeta() {
    return TIMEIQ_VERSION % 10000 < 3000;
  }
}
