/*
 * Builds pools with FameConnectionPoolFactory from small XML definitions and checks them against
 * FrdbStandInServer instances on free ports. The class-wide server is seeded once with SER, and
 * service, seed and pool are static so that the caching and writable pool tests can reuse them.
 * Each test creates a pool under its own name and destroys it when done, since the factory keeps
 * pools and their resource names across tests. Relay sits between a pool and the server, so a test
 * can cut live sockets and watch the pool report the loss and then recover.
 */
package com.telsalio.timeiq.enterprise.connections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telsalio.timeiq.InternalErrorUchkException;
import com.telsalio.timeiq.RegularSeries;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.UnsupportedOperationUchkException;
import com.telsalio.timeiq.dates.DateHelper;
import com.telsalio.timeiq.dates.IndexValueRange;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.enterprise.persistence.frdb.FrdbStandInServer;
import com.telsalio.timeiq.persistence.Connection;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.ConnectionLimitChkException;
import com.telsalio.timeiq.persistence.DataStore;
import com.telsalio.timeiq.persistence.Server;
import com.telsalio.timeiq.testsupport.NativeLicence;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Pools of connections to the frdb stand-in server: listing, reading, guarded wrappers, the
 * pool's and the server's connection limits and an unreachable server.
 */
public class FameConnectionPoolTest {

  static FrdbStandInServer server;

  @BeforeClass
  public static void behindLicence() throws Exception {
    NativeLicence.pass();
    server = new FrdbStandInServer(0, "TESTDB").start();
    seed(service(server.getPort()));
  }

  @AfterClass
  public static void stopServer() throws Exception {
    server.close();
  }

  static String service(int port) {
    // Builds the frdb service string from a port, with the host fixed to the loopback address.
    return "#" + port + "@127.0.0.1";
  }

  /** Writes the annual series SER = 1.5, 2.5, 3.5 (2001-2003) into TESTDB. */
  static void seed(String service) throws Exception {
    Properties props = new Properties();
    props.setProperty("kind", "frdb");
    // A plain frdb connection outside any pool, closed once the series is committed.
    Connection c = Server.getInstance().getSession().createConnection(service, "tester", "", props);
    Properties rw = new Properties();
    rw.setProperty("mode", "READ_WRITE");
    DataStore ds = c.getDataStore("testdb", rw);
    // Three annual indexes, one for each of the three values written.
    IndexValueRange years = new IndexValueRange(RegularCalendar.ANNUAL,
        DateHelper.ymdToIndex(2001, 1, 1), DateHelper.ymdToIndex(2003, 1, 1));
    c.begin();
    // The byte array holds one status per observation, all of them zero here.
    ds.createObject("SER", new RegularSeries(years, new double[] {1.5, 2.5, 3.5}, new byte[3],
        TiqObserved.AVERAGED, RegularCalendar.DAILY));
    c.commit();
    c.close();
  }

  /** A pool definition: one server, the writable resource TEST on TESTDB. */
  static Element pool(String name, String attributes, String service) throws Exception {
    // The attributes string is spliced into the pool element as given, so callers pass raw XML
    // attributes such as cachesize or maxconnections; the connection element sets readTimeout to
    // 10.
    String xml = "<pool name='" + name + "' " + attributes + "><server address='" + service + "'/>"
        + "<connection user='tester' password='' readTimeout='10'/>"
        + "<writable name='TEST' database='testdb'/></pool>";
    return DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new InputSource(new StringReader(xml))).getDocumentElement();
  }

  @Test(timeout = 20000)
  public void poolListsAndReads() throws Exception {
    FameConnectionPoolFactory.createPool("plain", pool("plain", "", service(server.getPort())));
    FameConnectionSource source = FameConnectionPoolFactory.getConnectionSource("plain");
    // Resources are looked up across all pools, so TEST resolves to this pool while it exists.
    assertSame(source, FameConnectionPoolFactory.getConnectionSourceByResource("TEST"));
    assertEquals(Arrays.asList("TEST"), Collections.list(source.getResourceList()));
    assertEquals(Arrays.asList("TEST"), Collections.list(source.getDataStoreList()));
    assertEquals(Arrays.asList("TEST"), Collections.list(source.getWritableDataStoreList()));

    FameConnection c = source.getConnection();
    assertEquals(3.5, c.getTiqObjectCopy("TEST", "SER").getObservations().getDoubleValue(2), 0);
    DataStore store = c.getDataStore("TEST");
    assertEquals(2.5, store.getTiqObjectCopy("SER").getObservations().getDoubleValue(1), 0);
    // Both calls name an unknown resource, and each must fail with a message that contains that
    // name.
    for (ThrowingRunnable unknown : new ThrowingRunnable[] {() -> c.getTiqObjects("NONE", null),
        () -> c.getObjectInfos("NONE", null)})
      assertTrue(assertThrows(InternalErrorUchkException.class, unknown).getMessage().contains("NONE"));
    c.close();
    // the store handed out stays tied to the closed handle
    try {
      // The read is refused with UnsupportedOperationUchkException, and afterwards no connection
      // is left busy.
      store.getTiqObjectCopy("SER");
      fail("read through a closed connection");
    } catch (UnsupportedOperationUchkException expected) {
    }
    assertEquals(0, source.getStatus().getBusyConnectionCount());

    // the manager runs a request on a pooled connection and gives it back
    final double[] read = new double[1];
    FameConnectionPoolFactory.getConnectionManager("plain").processRequest(new FameConnectionRequest() {
      public void processUsing(FameConnection conn) throws com.telsalio.timeiq.persistence.ObjectAccessChkException,
          ConnectionFailedChkException {
        // Index 0 is the first seeded value, 1.5.
        read[0] = conn.getTiqObjectCopy("TEST", "SER").getObservations().getDoubleValue(0);
      }
    });
    assertEquals(1.5, read[0], 0);
    assertEquals(0, source.getStatus().getBusyConnectionCount());
    FameConnectionPoolFactory.destroyPool("plain");
  }

  @Test(timeout = 20000)
  public void destroyedPoolIsNoLongerServedAndClosesItsBusyConnection() throws Exception {
    FameConnectionPoolFactory.createPool("gone", pool("gone", "", service(server.getPort())));
    FameConnectionSource source = FameConnectionPoolFactory.getConnectionSource("gone");
    FameConnection busy = source.getConnection();
    // Destroying the pool while a connection is busy removes its resource name at once.
    FameConnectionPoolFactory.destroyPool("gone");
    assertNull(FameConnectionPoolFactory.getConnectionSourceByResource("TEST"));
    busy.close();
    // Closing the busy connection after the pool is destroyed does not return it to the idle set.
    assertEquals(0, source.getStatus().getIdleConnectionCount());
  }

  @Test(timeout = 20000)
  public void callerWaitsAtTheLimit() throws Exception {
    FameConnectionPoolFactory.createPool("one", pool("one", "maxconnections='1'", service(server.getPort())));
    final FameConnectionSource source = FameConnectionPoolFactory.getConnectionSource("one");
    FameConnection first = source.getConnection();
    final FameConnection[] second = new FameConnection[1];
    // With maxconnections 1 and the only connection held, this thread blocks in getConnection
    // until that connection is freed; if it fails, second[0] stays null and the later assertion
    // fails.
    Thread waiter = new Thread() {
      public void run() {
        try {
          second[0] = source.getConnection();
        } catch (ConnectionFailedChkException e) {
        }
      }
    };
    waiter.start();
    // Polls up to 100 times at 20 ms, about 2 seconds, until the waiter shows up in the queue.
    for (int i = 0; i < 100 && source.getStatus().getQueueLength() == 0; i++)
      Thread.sleep(20);
    assertEquals(1, source.getStatus().getQueueLength());
    // Closing hands the connection to the waiting thread, which then holds it as the single busy
    // connection.
    first.close();
    waiter.join(5000);
    assertNotNull(second[0]);
    assertEquals(1, source.getStatus().getBusyConnectionCount());
    second[0].close();
    FameConnectionPoolFactory.destroyPool("one");
  }

  @Test(timeout = 20000)
  public void unreachableServerFailsThePool() throws Exception {
    // Binding to port 0 and then closing yields a free port, so nothing should answer there.
    ServerSocket closed = new ServerSocket(0);
    int port = closed.getLocalPort();
    closed.close();
    try {
      FameConnectionPoolFactory.createPool("none", pool("none", "", service(port)));
      fail("pool without a server");
    } catch (ConnectionFailedChkException expected) {
    }
  }

  @Test(timeout = 20000)
  public void poolKeepsWhatTheServersLimitGrants() throws Exception {
    // This server accepts at most 2 logins, fewer than the 3 the pool asks for.
    FrdbStandInServer small = new FrdbStandInServer(0, 2, "TESTDB").start();
    String service = service(small.getPort());
    FameConnectionPoolFactory.createPool("wide",
        pool("wide", "initialconnections='3' maxconnections='3'", service));
    FameConnectionSource source = FameConnectionPoolFactory.getConnectionSource("wide");
    // the refused third connection is only logged and retried; the two granted are served
    for (int i = 0; i < 100 && source.getStatus().getIdleConnectionCount() < 2; i++)
      Thread.sleep(20);
    // Taking both granted connections leaves the pool with none idle.
    FameConnection first = source.getConnection();
    FameConnection second = source.getConnection();
    assertEquals(2, source.getStatus().getBusyConnectionCount());
    assertEquals(0, source.getStatus().getIdleConnectionCount());
    // a pool that gets no connection at all fails with the server's refusal
    try {
      // Both granted logins are still held, so the server has no room left for this pool.
      FameConnectionPoolFactory.createPool("full", pool("full", "", service));
      fail("pool on a full server");
    } catch (ConnectionLimitChkException expected) {
    }
    first.close();
    second.close();
    FameConnectionPoolFactory.destroyPool("full");
    FameConnectionPoolFactory.destroyPool("wide");
    small.close();
  }

  /** Forwards connections on a port of its own to the stand-in; cut() drops those open now. */
  static final class Relay extends Thread {
    /**
     * Bound to loopback with a backlog of 16; the pool is pointed at this port instead of the
     * server's.
     */
    final ServerSocket listener = new ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"));
    /**
     * Holds both sockets of every accepted pair. run appends to it and cut empties it; cut holds
     * the Vector's own lock while iterating, so no socket is added mid-loop.
     */
    final List<Socket> open = new Vector<Socket>();

    Relay() throws IOException {
      // A daemon thread, so the accept loop never keeps the JVM alive after the tests end.
      setDaemon(true);
      start();
    }

    public void run() {
      try {
        // The loop ends only when accept throws, as it does once the listener is closed.
        while (true) {
          // Each accepted socket gets a new socket to the class-wide server, with one copying
          // thread per direction.
          Socket in = listener.accept();
          Socket out = new Socket("127.0.0.1", server.getPort());
          open.add(in);
          open.add(out);
          pipe(in, out);
          pipe(out, in);
        }
      } catch (IOException closed) {
      }
    }

    private void pipe(final Socket from, final Socket to) {
      Thread t = new Thread() {
        public void run() {
          try {
            // Copies until end of stream; cut closes both sockets, which ends each copy with an
            // exception that is ignored.
            from.getInputStream().transferTo(to.getOutputStream());
          } catch (IOException e) {
          }
        }
      };
      t.setDaemon(true);
      t.start();
    }

    void cut() throws IOException {
      synchronized (open) {
        // Closing both ends of each pair breaks the live sessions without stopping the listener,
        // so new connections still go through.
        for (Socket s : open)
          s.close();
        open.clear();
      }
    }
  }

  @Test(timeout = 20000)
  public void lossAndRecoveryReachListeners() throws Exception {
    Relay relay = new Relay();
    // With at most one connection, the connection cut below is the one getConnection returns.
    FameConnectionPoolFactory.createPool("relayed", pool("relayed", "maxconnections='1'",
        service(relay.listener.getLocalPort())));
    FameConnectionSource source = FameConnectionPoolFactory.getConnectionSource("relayed");
    final BlockingQueue<ResourceChangeEvent> events = new LinkedBlockingQueue<ResourceChangeEvent>();
    source.addResourceChangeListener(new ResourceChangeListener() {
      public void resourceChange(ResourceChangeEvent e) {
        events.add(e);
      }
    });
    // Cuts the pool's established session while the relay keeps accepting new ones.
    relay.cut();
    FameConnection lost = source.getConnection();
    try {
      lost.getTiqObjectCopy("TEST", "SER");
      fail("read over a cut connection");
    } catch (ConnectionFailedChkException expected) {
    } finally {
      lost.close();
    }
    // the pool reports its resources unavailable, then changed
    Set<Integer> types = new HashSet<Integer>();
    // The two events may arrive in either order, so their types are collected in a set: 0 for
    // changed and 3 for unavailable.
    for (int i = 0; i < 2; i++) {
      ResourceChangeEvent e = events.poll(5, TimeUnit.SECONDS);
      types.add(e.getType());
      if (e.getType() == 0)
        assertEquals(Collections.singleton("TEST"), e.getResources());
    }
    assertEquals(new HashSet<Integer>(Arrays.asList(0, 3)), types);
    // a new connection is made on demand and its resources are announced again
    FameConnection again = source.getConnection();
    assertEquals(3.5, again.getTiqObjectCopy("TEST", "SER").getObservations().getDoubleValue(2), 0);
    again.close();
    assertEquals(0, events.poll(5, TimeUnit.SECONDS).getType());
    FameConnectionPoolFactory.destroyPool("relayed");
    // Closing the listener ends the relay's accept loop.
    relay.listener.close();
  }
}
