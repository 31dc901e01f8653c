package com.telsalio.timeiq.enterprise.persistence.frdb;

import static org.junit.Assert.*;

import com.telsalio.timeiq.RegularSeries;
import com.telsalio.timeiq.Scalar;
import com.telsalio.timeiq.TiqObject;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.data.ObservationList;
import com.telsalio.timeiq.dates.DateHelper;
import com.telsalio.timeiq.dates.IndexValueRange;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.persistence.Connection;
import com.telsalio.timeiq.persistence.DataStore;
import com.telsalio.timeiq.persistence.Server;
import com.telsalio.timeiq.testsupport.NativeLicence;

import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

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

  private static Connection connect() throws Exception {
    Properties props = new Properties();
    props.setProperty("kind", "frdb");
    props.setProperty("readTimeout", "10");
    return Server.getInstance().getSession().createConnection(
        "#" + server.getPort() + "@127.0.0.1", "tester", "", props);
  }

  @Test
  public void writesAndReadsBack() throws Exception {
    Connection c = connect();
    System.err.println("connected " + c.getClass());
    Properties rw = new Properties();
    rw.setProperty("mode", "READ_WRITE");
    DataStore ds = c.getDataStore("testdb", rw);
    System.err.println("opened " + ds);
    long start = DateHelper.ymdToIndex(2001, 1, 1);
    RegularSeries gdp = new RegularSeries(new IndexValueRange(RegularCalendar.ANNUAL,
        start, DateHelper.ymdToIndex(2003, 1, 1)),
        new double[] {1.5, 2.5, 3.5}, new byte[3], TiqObserved.AVERAGED, RegularCalendar.DAILY);
    gdp.setDescription("gross product");
    c.begin();
    ds.createObject("GDP", gdp);
    ds.createObject("RATE", new Scalar(Double.valueOf(2.25)));
    c.commit();
    System.err.println("committed");
    TiqObject back = ds.getTiqObjectCopy("GDP");
    ObservationList obs = back.getObservations();
    System.err.println("back " + obs.size() + " " + obs.getDoubleValue(0) + " " + back.getDescription());
    TiqObject rate = ds.getTiqObjectCopy("RATE");
    System.err.println("rate " + ((Scalar) rate).getTiqValue().getDoubleValue());
    System.err.println("attr " + ds.getAttribute("GDP", "DESCRIPTION"));
    TiqObject withAttr = ds.getTiqObjectCopy("GDP", new String[] {"DESCRIPTION"});
    System.err.println("withAttr " + withAttr.getDescription() + " " + withAttr.getObserved());
    java.util.Enumeration e = ds.matchWildCard("G*");
    while (e.hasMoreElements()) System.err.println("match " + e.nextElement());
    TiqObject ev = c.remEval("GDP");
    System.err.println("eval " + ev.getObservations().getDoubleValue(2));
    c.close();
  }
}
