/*
 * Drives FrdbConnection through the generic Server session against an FrdbStandInServer on a free
 * loopback port that the whole class shares. Tests that need a login limit start servers of their
 * own. The tests cover writing, reading, wildcard listing, remote evaluation, refusals,
 * conflicting commits, change announcements and the login limit. Because the server is shared,
 * each test uses its own object names. Two tests put a socket relay in front of a port to break or
 * shape the traffic.
 */
package com.telsalio.timeiq.enterprise.persistence.frdb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telsalio.timeiq.RegularSeries;
import com.telsalio.timeiq.Scalar;
import com.telsalio.timeiq.TiqObject;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.dates.DateHelper;
import com.telsalio.timeiq.dates.IndexValueRange;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.persistence.Connection;
import com.telsalio.timeiq.persistence.ConnectionFailedChkException;
import com.telsalio.timeiq.persistence.ConnectionLimitChkException;
import com.telsalio.timeiq.persistence.DataObjectInfo;
import com.telsalio.timeiq.persistence.DataStore;
import com.telsalio.timeiq.persistence.DataStoreAvailabilityChkException;
import com.telsalio.timeiq.persistence.DataStoreChangeEvent;
import com.telsalio.timeiq.persistence.EvaluationChkException;
import com.telsalio.timeiq.persistence.RollbackChkException;
import com.telsalio.timeiq.persistence.Server;
import com.telsalio.timeiq.testsupport.NativeLicence;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The frdb client against the stand-in server (stubs/frdb-server), started here on 127.0.0.1 at
 * a free port, behind the licence check. A reply that never arrives would hang a test, so each
 * has a time limit.
 */
public class FrdbConnectionTest {

  private static FrdbStandInServer server;

  @BeforeClass
  public static void startServer() throws Exception {
    NativeLicence.pass();
    server = new FrdbStandInServer(0, "TESTDB").start();
  }

  @AfterClass
  public static void stopServer() throws Exception {
    server.close();
  }

  /**
   * Every connection asks for kind frdb and a readTimeout of 10, and logs in as tester with an
   * empty password.
   */
  private static Connection connect(int port) throws Exception {
    Properties props = new Properties();
    props.setProperty("kind", "frdb");
    props.setProperty("readTimeout", "10");
    return Server.getInstance().getSession().createConnection(
        "#" + port + "@127.0.0.1", "tester", "", props);
  }

  /**
   * Tests pass both testdb and TESTDB here, and both open on this server, which was started with
   * TESTDB.
   */
  private static DataStore open(Connection c, String name) throws Exception {
    Properties rw = new Properties();
    rw.setProperty("mode", "READ_WRITE");
    return c.getDataStore(name, rw);
  }

  /**
   * Turns a match enumeration into names in enumeration order, casting each element to
   * DataObjectInfo.
   */
  private static List<String> names(Enumeration e) throws Exception {
    List<String> names = new ArrayList<String>();
    while (e.hasMoreElements())
      names.add(((DataObjectInfo) e.nextElement()).getName());
    return names;
  }

  @Test(timeout = 60000)
  public void writesReadsListsAndEvaluatesRemotely() throws Exception {
    Connection c = connect(server.getPort());
    assertTrue(c instanceof FrdbConnection);
    // remEval is used below, so the test first checks that it is supported.
    assertTrue(c.supportsRemEval());
    DataStore ds = open(c, "testdb");

    RegularSeries gdp = new RegularSeries(new IndexValueRange(RegularCalendar.ANNUAL,
        DateHelper.ymdToIndex(2001, 1, 1), DateHelper.ymdToIndex(2003, 1, 1)),
        new double[] {1.5, 2.5, 3.5}, new byte[3], TiqObserved.AVERAGED, RegularCalendar.DAILY);
    gdp.setDescription("gross product");
    c.begin();
    ds.createObject("GDP", gdp);
    ds.createObject("RATE", new Scalar(Double.valueOf(2.25)));
    ds.setDbDescription("test data");
    c.commit();

    // The attribute list asks for DESCRIPTION, which the getDescription assertion below relies on.
    TiqObject series = ds.getTiqObjectCopy("GDP", new String[] {"DESCRIPTION"});
    ObservationList obs = series.getObservations();
    assertEquals(3, obs.size());
    assertEquals(DateHelper.ymdToIndex(2001, 1, 1), obs.getFirstIndex());
    assertEquals(3.5, obs.getDoubleValue(2), 0.0);
    assertEquals("gross product", series.getDescription());
    assertEquals(TiqObserved.AVERAGED, series.getObserved());
    Scalar rate = (Scalar) ds.getTiqObjectCopy("RATE");
    assertEquals(2.25, rate.getTiqValue().getDoubleValue(), 0.0);
    assertEquals("test data", ds.getDbDescription());

    // G* matches only GDP; ?A* needs A as the second character, which RATE has and GDP does not.
    assertEquals(java.util.Arrays.asList("GDP"), names(ds.matchWildCard("G*")));
    assertEquals(java.util.Arrays.asList("RATE"), names(ds.matchWildCard("?A*")));

    // Evaluated on the server; lower-case gdp still yields the three-value GDP series.
    TiqObject evaluated = c.remEval("gdp");
    assertEquals(3, evaluated.getObservations().size());
    assertEquals(2.5, evaluated.getObservations().getDoubleValue(1), 0.0);
    Scalar number = (Scalar) c.remEval("RATE");
    assertEquals(2.25, number.getTiqValue().getDoubleValue(), 0.0);

    ds.close();
    c.close();
    assertFalse(c.isOpen());
  }

  @Test(timeout = 60000)
  public void stringsReadBackWithTheLegacyDatesSwitchOn() throws Exception {
    Connection c = connect(server.getPort());
    DataStore ds = open(c, "testdb");
    c.begin();
    // Status -64 is set on the middle value, which reads back as an empty string with that status
    // kept.
    ds.createObject("STR", new RegularSeries(new IndexValueRange(RegularCalendar.ANNUAL,
        DateHelper.ymdToIndex(2001, 1, 1), DateHelper.ymdToIndex(2003, 1, 1)),
        new String[] {"a", "bb", "ccc"}, new byte[] {0, -64, 0}));
    c.commit();
    // legacyDates is static, so finally resets it to keep it from affecting other tests.
    FrdbHelper.legacyDates = true;
    try {
      ObservationList obs = ds.getTiqObjectCopy("STR").getObservations();
      assertArrayEquals(new String[] {"a", "", "ccc"}, obs.getValues().getStringArray());
      assertEquals(-64, obs.getStatus(1));
    } finally {
      FrdbHelper.legacyDates = false;
      c.close();
    }
  }

  @Test(timeout = 60000)
  public void reportsWhatTheServerRefuses() throws Exception {
    Connection c = connect(server.getPort());
    try {
      open(c, "nosuchdb");
      fail("a database the server does not have was opened");
    } catch (DataStoreAvailabilityChkException expected) {
    }
    try {
      c.remEval("NO_SUCH_NAME");
      fail("an unknown name was evaluated");
    } catch (EvaluationChkException expected) {
      assertTrue(expected.getMessage(), expected.getMessage().contains("NO_SUCH_NAME"));
    }
    // The connection is still usable after both refusals.
    assertEquals(1.0, ((Scalar) c.remEval("1")).getTiqValue().getDoubleValue(), 0.0);
    c.close();
  }

  @Test(timeout = 60000)
  public void updateThatNoLongerAppliesRollsTheCommitBack() throws Exception {
    Connection a = connect(server.getPort());
    Connection b = connect(server.getPort());
    DataStore dsA = open(a, "TESTDB");
    DataStore dsB = open(b, "TESTDB");
    a.begin();
    dsA.createObject("TMP", new Scalar(Double.valueOf(1)));
    a.commit();

    // b starts a unit of work that deletes TMP, but a commits the same delete first, so b's commit
    // no longer applies and is rolled back.
    b.begin();
    dsB.deleteObject("TMP");
    a.begin();
    dsA.deleteObject("TMP");
    a.commit();
    try {
      b.commit();
      fail("a delete of an object that is gone was committed");
    } catch (RollbackChkException expected) {
    }
    // The failed unit of work is dropped: a new one commits.
    b.begin();
    dsB.createObject("TMP2", new Scalar(Double.valueOf(2)));
    b.commit();
    // Read through a, which shows that b's new unit of work reached the server.
    Scalar tmp = (Scalar) dsA.getTiqObjectCopy("TMP2");
    assertEquals(2.0, tmp.getTiqValue().getDoubleValue(), 0.0);
    a.close();
    b.close();
  }

  private static double seen(DataStore ds) throws Exception {
    return ((Scalar) ds.getTiqObjectCopy("SEEN")).getTiqValue().getDoubleValue();
  }

  @Test(timeout = 60000)
  public void commitIsAnnouncedAndReadsGiveTheCommittedValue() throws Exception {
    Connection a = connect(server.getPort());
    Connection b = connect(server.getPort());
    DataStore dsA = open(a, "TESTDB");
    DataStore dsB = open(b, "TESTDB");
    final BlockingQueue<DataStoreChangeEvent> seen = new LinkedBlockingQueue<DataStoreChangeEvent>();
    ((FrdbConnection) b).addDataStoreChangeListener(seen::add);
    a.begin();
    dsA.createObject("SEEN", new Scalar(Double.valueOf(4)));
    a.commit();
    DataStoreChangeEvent e = seen.poll(10, TimeUnit.SECONDS);
    assertNotNull(e);
    assertEquals(0, e.getType());
    assertEquals(Collections.singleton(dsB), e.getDataStores());
    assertEquals(4.0, seen(dsB), 0.0);
    // a numeric scalar read before a change is read anew after the change's event, and after
    // the reader's own commit
    a.begin();
    dsA.setTiqValue("SEEN", 5.0);
    a.commit();
    assertNotNull(seen.poll(10, TimeUnit.SECONDS));
    assertEquals(5.0, seen(dsB), 0.0);
    b.begin();
    dsB.setTiqValue("SEEN", 7.0);
    b.commit();
    assertEquals(7.0, seen(dsB), 0.0);
    a.close();
    b.close();
  }

  @Test(timeout = 60000)
  public void loginBeyondTheServersLimitIsRefused() throws Exception {
    // This server allows one login, so the second connect is refused.
    FrdbStandInServer small = new FrdbStandInServer(0, 1, "TESTDB").start();
    Connection first = connect(small.getPort());
    try {
      connect(small.getPort());
      fail("connected beyond the server's limit");
    } catch (ConnectionLimitChkException expected) {
    } finally {
      // Closes the first connection and the extra server even if the assertion fails.
      first.close();
      small.close();
    }
  }

  @Test(timeout = 60000)
  public void connectingWhereNothingListensFails() throws Exception {
    int port;
    // Binding port 0 on loopback and then closing it gives a port with no listener.
    ServerSocket probe = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
    port = probe.getLocalPort();
    probe.close();
    try {
      connect(port);
      fail("connected where nothing listens");
    } catch (ConnectionFailedChkException expected) {
    }
  }

  @Test(timeout = 60000)
  public void aNullPatternMatchesLikeAnEmptyOne() throws Exception {
    Connection c = connect(server.getPort());
    DataStore ds = open(c, "TESTDB");
    // The null is cast to String to select that overload of matchWildCard, and the result is
    // empty, as it is for an empty pattern.
    assertEquals(Collections.emptyList(), names(ds.matchWildCard((String) null)));
    c.close();
  }

  /** Copies one socket into another, then closes it; with trickle the first bytes go singly. */
  private static void relay(Socket from, Socket to, boolean trickle) {
    try {
      InputStream in = from.getInputStream();
      OutputStream out = to.getOutputStream();
      // Copies byte by byte; with trickle, each of the first 10 bytes is followed by a 20 ms
      // pause, so the reply arrives in small pieces.
      for (int b, n = 0; (b = in.read()) >= 0; n++) {
        out.write(b);
        if (trickle && n < 10)
          Thread.sleep(20);
      }
      // Closing the target lets its reader see end of stream.
      to.close();
    } catch (Exception closed) {
    }
  }

  @Test(timeout = 60000)
  public void loginRepliesSplitAcrossPacketsAreReadWhole() throws Exception {
    ServerSocket front = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
    // Accepts one client, connects it to the class-wide server and relays both ways; only the
    // server's replies are trickled.
    Thread t = new Thread(() -> {
      try (Socket client = front.accept(); Socket back = new Socket("127.0.0.1", server.getPort())) {
        // Turns off Nagle's delay, so each trickled byte leaves as its own packet instead of being
        // merged with the next.
        client.setTcpNoDelay(true);
        new Thread(() -> relay(client, back, false)).start();
        relay(back, client, true);
      } catch (Exception closed) {
      }
    });
    t.setDaemon(true);
    t.start();
    Connection c = connect(front.getLocalPort());
    // A completed evaluation shows that the login reply was read whole from its pieces.
    assertEquals(1.0, ((Scalar) c.remEval("1")).getTiqValue().getDoubleValue(), 0.0);
    c.close();
    front.close();
  }
}
