package com.telsalio.timeiq.persistence.fame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telsalio.timeiq.Namelist;
import com.telsalio.timeiq.RegularSeries;
import com.telsalio.timeiq.Scalar;
import com.telsalio.timeiq.TiqObject;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.TiqType;
import com.telsalio.timeiq.data.Attribute;
import com.telsalio.timeiq.dates.DateHelper;
import com.telsalio.timeiq.dates.IndexValueRange;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.dates.TiqDate;
import com.telsalio.timeiq.dates.TiqFrequency;
import com.telsalio.timeiq.persistence.Connection;
import com.telsalio.timeiq.persistence.DataObjectInfo;
import com.telsalio.timeiq.persistence.DataStore;
import com.telsalio.timeiq.persistence.DataStoreAvailabilityChkException;
import com.telsalio.timeiq.persistence.DataStoreExistsChkException;
import com.telsalio.timeiq.persistence.NotFoundChkException;
import com.telsalio.timeiq.persistence.ObjectExistsChkException;
import com.telsalio.timeiq.persistence.ScreeningCriteria;
import com.telsalio.timeiq.persistence.Server;
import com.telsalio.timeiq.testsupport.NativeLicence;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Local FAME databases through CfmConnection and FameDbDataStore, on the jchli stand-in.
 */
public class FameDbDataStoreTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private final List<Connection> connections = new ArrayList<Connection>();

  private static final long JAN2000 = DateHelper.ymdToIndex(2000, 1, 1);

  @BeforeClass
  public static void behindLicence() {
    // NativeLicence skips Cfmini's own library load, so the stand-in is loaded here.
    System.loadLibrary("jchli");
    NativeLicence.pass();
  }

  @After
  public void closeConnections() throws Exception {
    for (Connection c : connections) {
      if (c.hasTransaction())
        c.rollback();
      c.close();
    }
  }

  private Connection connect() throws Exception {
    // An empty service gives a local connection without a server.
    Connection c = Server.getInstance().getSession().createConnection("", null, null, new Properties());
    connections.add(c);
    return c;
  }

  private String dbPath(String name) {
    return new File(folder.getRoot(), name).getPath();
  }

  private DataStore open(Connection c, String path, String mode) throws Exception {
    Properties props = new Properties();
    props.setProperty("mode", mode);
    return c.getDataStore(path, props);
  }

  private static RegularSeries monthly(double... values) throws Exception {
    IndexValueRange range = new IndexValueRange(RegularCalendar.MONTHLY, JAN2000,
        RegularCalendar.MONTHLY.periodsFrom(JAN2000, values.length - 1));
    return new RegularSeries(range, values, new byte[values.length], TiqObserved.AVERAGED,
        RegularCalendar.DAILY);
  }

  /** A database with the PRECISION series SER (attribute WEIGHT) and the scalar SCA, posted. */
  private String createDatabase() throws Exception {
    String path = dbPath("test.db");
    Connection c = connect();
    DataStore ds = open(c, path, "CREATE");
    c.begin();
    ds.createObject("PRECISION_ATTRIBUTE_NAMES", new Namelist(new String[] {"WEIGHT"}));
    ds.createObject("SER", monthly(1.5, 2.5, 3.5));
    ds.createObject("SCA", new Scalar(new Double(42.25)));
    ds.setDescription("SER", "monthly test series");
    ds.setDbDescription("test database");
    ds.setAttribute("SER", new Attribute("WEIGHT", new Double(0.5)));
    c.commit();
    c.close();
    return path;
  }

  private static List<String> names(Enumeration e) throws Exception {
    List<String> names = new ArrayList<String>();
    while (e.hasMoreElements())
      names.add(((DataObjectInfo) e.nextElement()).getName());
    return names;
  }

  @Test
  public void writtenObjectsReadBackAfterReopening() throws Exception {
    String path = createDatabase();
    FameDbDataStore ds = (FameDbDataStore) open(connect(), path, "READ_ONLY");

    TiqObject ser = ds.getTiqObjectCopy("ser", null, null, null, null);
    assertEquals(RegularCalendar.MONTHLY, ser.getCalendar());
    assertEquals(TiqType.DOUBLE, ser.getTiqType());
    assertEquals(JAN2000, ser.getMinIndex());
    assertEquals(RegularCalendar.MONTHLY.periodsFrom(JAN2000, 2), ser.getMaxIndex());
    assertEquals(2.5, ser.getObservation(RegularCalendar.MONTHLY.periodsFrom(JAN2000, 1)).getDoubleValue(), 0.0);
    assertEquals(TiqObserved.AVERAGED, ser.getObserved());
    assertEquals(RegularCalendar.DAILY, ser.getBasis());
    assertEquals("monthly test series", ds.getAttribute("SER", "DESCRIPTION").getValue());
    assertEquals(new Double(0.5), ds.getAttribute("SER", "WEIGHT").getValue());
    assertEquals("test database", ds.getDbDescription());

    TiqObject sca = ds.getTiqObjectCopy("SCA", null, null, null, null);
    assertEquals(42.25, sca.getTiqValue().getDoubleValue(), 0.0);
  }

  @Test
  public void wildcardFindsMatchingNames() throws Exception {
    String path = createDatabase();
    DataStore ds = open(connect(), path, "READ_ONLY");
    ScreeningCriteria all = new ScreeningCriteria();
    assertEquals(Arrays.asList("SCA", "SER"), names(ds.matchWildCard("S*", all, 10, "", false)));
    // ? stands for one character; batches of one still walk the whole cursor
    assertEquals(Arrays.asList("SER"), names(ds.matchWildCard("?E?", all, 1, "", false)));
    assertFalse(ds.matchWildCard("X*", all, 10, "", false).hasMoreElements());
    // names after a filter name, with the fallback switch on as well
    FameDbConnection.fallbackEnabled = true;
    try {
      assertEquals(Arrays.asList("SCA", "SER"), names(ds.matchWildCard("S*", all, 10, "A", false)));
    } finally {
      FameDbConnection.fallbackEnabled = false;
    }
  }

  @Test
  public void renameAndDeleteAreKept() throws Exception {
    String path = createDatabase();
    Connection c = connect();
    DataStore ds = open(c, path, "EXCLUSIVE");
    c.begin();
    try {
      ds.renameObject("SER", "SCA");
      fail("renamed onto an existing object");
    } catch (ObjectExistsChkException expected) {
    }
    ds.renameObject("SER", "SERIES");
    ds.deleteObject("SCA");
    c.commit();
    c.close();

    ds = open(connect(), path, "READ_ONLY");
    assertFalse(ds.exists("SER"));
    assertFalse(ds.exists("SCA"));
    assertEquals(1.5, ds.getTiqObjectCopy("SERIES").getObservation(JAN2000).getDoubleValue(), 0.0);
    try {
      ds.getObjectInfo("SCA").getTiqClass();
      fail("deleted object found");
    } catch (NotFoundChkException expected) {
    }
  }

  @Test
  public void rollbackLeavesTheDatabaseAsPosted() throws Exception {
    String path = createDatabase();
    Connection c = connect();
    DataStore ds = open(c, path, "EXCLUSIVE");
    c.begin();
    ds.deleteObject("SCA");
    ds.createObject("NEW", monthly(7.0));
    c.rollback();
    assertTrue(ds.exists("SCA"));
    assertFalse(ds.exists("NEW"));
  }

  @Test
  public void valuesOfEachTypeRoundTrip() throws Exception {
    String path = dbPath("types.db");
    Connection c = connect();
    DataStore ds = open(c, path, "CREATE");
    long day1 = RegularCalendar.DAILY.periodsFrom(JAN2000, 1), day2 = RegularCalendar.DAILY.periodsFrom(day1, 1);
    IndexValueRange days = new IndexValueRange(RegularCalendar.DAILY, JAN2000, day2);
    c.begin();
    // the middle float is "not available"
    ds.createObject("F", new RegularSeries(days, new float[] {1f, 0f, 3f}, new byte[] {0, -64, 0},
        TiqObserved.SUMMED, RegularCalendar.DAILY));
    ds.createObject("B", new RegularSeries(days, new boolean[] {true, false, true}, new byte[3]));
    ds.createObject("S", new RegularSeries(days, new String[] {"a", "bc", ""}, new byte[3]));
    ds.createObject("D", new Scalar(new TiqDate(JAN2000, TiqFrequency.DAILY), RegularCalendar.DAILY));
    ds.createObject("N", new Namelist(new String[] {"X", "Y"}));
    c.commit();
    c.close();

    ds = open(connect(), path, "READ_ONLY");
    TiqObject f = ds.getTiqObjectCopy("F");
    assertEquals(3f, f.getObservation(day2).getFloatValue(), 0f);
    assertEquals(-64, f.getObservation(day1).getStatus());
    TiqObject b = ds.getTiqObjectCopy("B");
    assertTrue(b.getObservation(JAN2000).getBooleanValue());
    assertFalse(b.getObservation(day1).getBooleanValue());
    assertArrayEquals(new String[] {"a", "bc", ""},
        ds.getTiqObjectCopy("S").getObservations().getValues().getStringArray());
    assertEquals(JAN2000, ds.getTiqObjectCopy("D").getTiqValue().getDateValue().toInternal());
    assertArrayEquals(new String[] {"X", "Y"},
        ds.getTiqObjectCopy("N").getObservations().getValues().getStringArray());
  }

  @Test
  public void openingFailsForAMissingOrExistingDatabase() throws Exception {
    Connection c = connect();
    try {
      open(c, dbPath("missing.db"), "READ_ONLY");
      fail("missing database opened");
    } catch (DataStoreAvailabilityChkException expected) {
    }
    String path = createDatabase();
    try {
      open(c, path, "CREATE");
      fail("existing database created again");
    } catch (DataStoreExistsChkException expected) {
    }
  }
}
