package com.telsalio.timeiq.persistence.fame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telsalio.timeiq.RegularSeries;
import com.telsalio.timeiq.Scalar;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.dates.DateHelper;
import com.telsalio.timeiq.dates.IndexValueRange;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.persistence.Connection;
import com.telsalio.timeiq.persistence.ConnectionAvailabilityChkException;
import com.telsalio.timeiq.persistence.DataStore;
import com.telsalio.timeiq.persistence.Server;
import com.telsalio.timeiq.testsupport.NativeLicence;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Connections to this machine through CfmConnection on the jchli stand-in, whose connection
 * databases are files under the folder that the system property jchli.dir names.
 */
public class CfmRemoteConnectionTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private final List<Connection> connections = new ArrayList<Connection>();

  private static final long JAN2000 = DateHelper.ymdToIndex(2000, 1, 1);
  private static final long FEB2000 = DateHelper.ymdToIndex(2000, 2, 1);

  @BeforeClass
  public static void behindLicence() {
    // NativeLicence skips Cfmini's own library load, so the stand-in is loaded here.
    System.loadLibrary("jchli");
    NativeLicence.pass();
  }

  @Before
  public void databaseFolder() {
    System.setProperty("jchli.dir", folder.getRoot().getPath());
  }

  @After
  public void closeConnections() throws Exception {
    for (Connection c : connections) {
      if (c.hasTransaction())
        c.rollback();
      c.close();
    }
  }

  private Connection connect(String url) throws Exception {
    Properties props = new Properties();
    props.setProperty("kind", "fame");
    Connection c = Server.getInstance().getSession().createConnection(url, "u", "", props);
    connections.add(c);
    return c;
  }

  private static DataStore open(Connection c, String mode) throws Exception {
    Properties props = new Properties();
    props.setProperty("mode", mode);
    return c.getDataStore("remote", props);
  }

  /** Creates the database REMOTE with the series SER and the scalar SCA, committed. */
  private DataStore createDatabase() throws Exception {
    Connection c = connect("svc@localhost");
    DataStore ds = open(c, "READ_WRITE");
    c.begin();
    ds.createObject("SER", new RegularSeries(new IndexValueRange(RegularCalendar.MONTHLY, JAN2000, FEB2000),
        new double[] {1.5, 2.5}, new byte[2], TiqObserved.AVERAGED, RegularCalendar.DAILY));
    ds.createObject("SCA", new Scalar(new Double(42.25)));
    c.commit();
    return ds;
  }

  @Test
  public void committedObjectsReadBackThroughAnotherConnection() throws Exception {
    createDatabase();
    DataStore ds = open(connect("svc@localhost"), "READ_ONLY");
    assertEquals(2.5, ds.getTiqObjectCopy("SER").getObservation(FEB2000).getDoubleValue(), 0.0);
    assertEquals(42.25, ds.getTiqObjectCopy("SCA").getTiqValue().getDoubleValue(), 0.0);
  }

  @Test
  public void rollbackUndoesAnUncommittedChange() throws Exception {
    DataStore ds = createDatabase();
    ds.getConnection().begin();
    ds.deleteObject("SCA");
    assertFalse(ds.exists("SCA"));
    ds.getConnection().rollback();
    assertTrue(ds.exists("SCA"));
  }

  @Test
  public void remEvalReturnsANamedObjectOrANumber() throws Exception {
    Connection c = createDatabase().getConnection();
    assertEquals(2.5, c.remEval("ser").getObservation(FEB2000).getDoubleValue(), 0.0);
    assertEquals(7.5, c.remEval("7.5").getTiqValue().getDoubleValue(), 0.0);
  }

  @Test(expected = ConnectionAvailabilityChkException.class)
  public void anotherHostIsRefused() throws Exception {
    connect("svc@elsewhere");
  }
}
