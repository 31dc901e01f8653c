/*
 * Runs a CachingConnectionPool named cached, with room for 10 objects, against an
 * FrdbStandInServer started on a free port and seeded with SER by FameConnectionPoolTest.seed. The
 * pool is created once for the class and both tests share it, so each test clears or restores what
 * it changes. The first test resets the cache and its counters, and the second writes the original
 * value back and removes its listener. writeLast changes SER through a direct frdb connection, so
 * the pool learns of the change only through a committed-change event.
 */
package com.telsalio.timeiq.enterprise.connections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.telsalio.timeiq.UnsupportedOperationUchkException;
import com.telsalio.timeiq.dates.DateHelper;
import com.telsalio.timeiq.enterprise.persistence.frdb.FrdbStandInServer;
import com.telsalio.timeiq.persistence.Connection;
import com.telsalio.timeiq.persistence.DataStore;
import com.telsalio.timeiq.persistence.Server;
import com.telsalio.timeiq.testsupport.NativeLicence;

import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A pool with a cache in front, on the frdb stand-in server: repeated reads come from the
 * MRUcache, a change committed elsewhere reaches listeners and drops cached copies, one
 * connection per thread.
 */
public class CachingConnectionPoolTest {

  static FrdbStandInServer server;
  static CachingConnectionPool source;

  @BeforeClass
  public static void behindLicence() throws Exception {
    NativeLicence.pass();
    // Port 0 lets the server pick a free port, which is read back to build the service string.
    server = new FrdbStandInServer(0, "TESTDB").start();
    String service = FameConnectionPoolTest.service(server.getPort());
    FameConnectionPoolTest.seed(service);
    FameConnectionPoolFactory.createPool("cached",
        FameConnectionPoolTest.pool("cached", "cachesize='10'", service));
    source = (CachingConnectionPool) FameConnectionPoolFactory.getConnectionSource("cached");
  }

  @AfterClass
  public static void stopServer() throws Exception {
    FameConnectionPoolFactory.destroyPool("cached");
    server.close();
  }

  /**
   * Reads the third observation of SER, 3.5 after seeding, through the pool's TEST resource.
   */
  private static double last(FameConnection c) throws Exception {
    return c.getTiqObjectCopy("TEST", "SER").getObservations().getDoubleValue(2);
  }

  @Test(timeout = 20000)
  public void secondReadComesFromTheCache() throws Exception {
    source.clearCache();
    source.resetCacheStatistics();
    FameConnection c = source.getConnection();
    try {
      // A thread may hold only one connection from this pool at a time, so asking again before
      // closing throws.
      source.getConnection();
      fail("second connection on one thread");
    } catch (UnsupportedOperationUchkException expected) {
    }
    assertEquals(3.5, last(c), 0);
    assertEquals(3.5, last(c), 0);
    // Two reads, the second served from the cache: this gives one hit and one cached object.
    assertEquals(2, source.getReads());
    assertEquals(1, source.getHits());
    assertEquals(1, source.cacheSize());
    c.close();
    // closing frees the thread's place
    source.getConnection().close();
  }

  /** Sets the last observation of SER through a connection of its own, outside the pool. */
  private static void writeLast(double value) throws Exception {
    Properties props = new Properties();
    props.setProperty("kind", "frdb");
    Connection c = Server.getInstance().getSession().createConnection(
        FameConnectionPoolTest.service(server.getPort()), "tester", "", props);
    Properties rw = new Properties();
    rw.setProperty("mode", "READ_WRITE");
    DataStore ds = c.getDataStore("testdb", rw);
    c.begin();
    // Writes at the index of the last seeded observation, the one last() reads.
    ds.setObservation("SER", DateHelper.ymdToIndex(2003, 1, 1), value);
    c.commit();
    c.close();
  }

  @Test(timeout = 20000)
  public void committedChangeReachesListenersAndDropsTheCachedCopy() throws Exception {
    final BlockingQueue<ResourceChangeEvent> events = new LinkedBlockingQueue<ResourceChangeEvent>();
    // Events arrive on another thread, so they are queued and taken with a timeout rather than
    // checked at once.
    ResourceChangeListener listener = events::add;
    source.addResourceChangeListener(listener);
    FameConnection c = source.getConnection();
    try {
      double cached = last(c);
      writeLast(cached + 1);
      // Waits up to 10 seconds for the pool to pass on the server's change announcement.
      ResourceChangeEvent changed = events.poll(10, TimeUnit.SECONDS);
      assertNotNull(changed);
      // Type 0 marks changed resources; the event names only TEST, the resource mapped to the
      // written database.
      assertEquals(0, changed.getType());
      assertEquals(Collections.singleton("TEST"), changed.getResources());
      // The read after the event returns the new value, so the pool did not serve the cached copy.
      assertEquals(cached + 1, last(c), 0);
      // a change of another resource keeps the copy; unavailable resources clear the whole cache
      ResourceChangeEvent other = new ResourceChangeEvent(this, 0);
      other.addResource("OTHER");
      source.resourceChange(other);
      assertEquals(1, source.cacheSize());
      source.resourceChange(new ResourceChangeEvent(this, 3));
      assertEquals(0, source.cacheSize());
      // Restores the seeded value, because the pool and the server are shared with the other test
      // in this class.
      writeLast(cached);
    } finally {
      c.close();
      source.removeResourceChangeListener(listener);
    }
  }
}
