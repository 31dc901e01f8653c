package com.telsalio.timeiq.enterprise.connections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.telsalio.timeiq.UnsupportedOperationUchkException;
import com.telsalio.timeiq.dates.DateHelper;
import com.telsalio.timeiq.enterprise.persistence.frdb.FrdbStandInServer;
import com.telsalio.timeiq.persistence.Connection;
import com.telsalio.timeiq.persistence.DataStore;
import com.telsalio.timeiq.persistence.Server;
import com.telsalio.timeiq.testsupport.NativeLicence;

import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A pool with a cache in front, on the frdb stand-in server: repeated reads come from the
 * MRUcache, resource changes drop cached copies, one connection per thread.
 */
public class CachingConnectionPoolTest {

  static FrdbStandInServer server;
  static CachingConnectionPool source;

  @BeforeClass
  public static void behindLicence() throws Exception {
    NativeLicence.pass();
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

  private static double last(FameConnection c) throws Exception {
    return c.getTiqObjectCopy("TEST", "SER").getObservations().getDoubleValue(2);
  }

  @Test(timeout = 20000)
  public void secondReadComesFromTheCache() throws Exception {
    source.clearCache();
    source.resetCacheStatistics();
    FameConnection c = source.getConnection();
    try {
      source.getConnection();
      fail("second connection on one thread");
    } catch (UnsupportedOperationUchkException expected) {
    }
    assertEquals(3.5, last(c), 0);
    assertEquals(3.5, last(c), 0);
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
    ds.setObservation("SER", DateHelper.ymdToIndex(2003, 1, 1), value);
    c.commit();
    c.close();
  }

  @Test(timeout = 20000)
  public void resourceChangeDropsTheCachedCopies() throws Exception {
    FameConnection c = source.getConnection();
    try {
      double cached = last(c);
      writeLast(cached + 1);
      // served from the cache: the server is not asked again
      assertEquals(cached, last(c), 0);
      ResourceChangeEvent other = new ResourceChangeEvent(this, 0);
      other.addResource("OTHER");
      source.resourceChange(other);
      assertEquals(cached, last(c), 0);
      ResourceChangeEvent changed = new ResourceChangeEvent(this, 0);
      changed.addResource("TEST");
      source.resourceChange(changed);
      assertEquals(cached + 1, last(c), 0);
      // unavailable resources clear the whole cache
      source.resourceChange(new ResourceChangeEvent(this, 3));
      assertEquals(0, source.cacheSize());
      writeLast(cached);
    } finally {
      c.close();
    }
  }
}
