/*
 * Writes a scalar into a new local database file in a temporary folder through a direct
 * connection, then reads it back through a pool of kind fame that maps the resource RO to that
 * file. The jchli library is loaded before the licence check runs.
 */
package com.telsalio.timeiq.enterprise.connections;

import static org.junit.Assert.assertEquals;

import com.telsalio.timeiq.Scalar;
import com.telsalio.timeiq.persistence.Connection;
import com.telsalio.timeiq.persistence.DataStore;
import com.telsalio.timeiq.persistence.Server;
import com.telsalio.timeiq.testsupport.NativeLicence;

import java.io.File;
import java.io.StringReader;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A pool of kind "fame": native connections to a local database, on the jchli stand-in.
 */
public class NativeConnectionPoolTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @BeforeClass
  public static void behindLicence() {
    // NativeLicence skips Cfmini's own library load, so the stand-in is loaded here.
    System.loadLibrary("jchli");
    NativeLicence.pass();
  }

  @Test(timeout = 20000)
  public void poolOfKindFameReadsALocalDatabase() throws Exception {
    String path = new File(folder.getRoot(), "one.db").getPath();
    Connection c = Server.getInstance().getSession().createConnection("", null, null, new Properties());
    Properties create = new Properties();
    // CREATE mode makes the database file at path, and TemporaryFolder deletes it after the test.
    create.setProperty("mode", "CREATE");
    DataStore ds = c.getDataStore(path, create);
    c.begin();
    ds.createObject("SC1", new Scalar(new Double(4.5)));
    c.commit();
    c.close();

    // The pool starts with one connection and allows two at most; the single element maps RO to
    // the file written above.
    String xml = "<pool name='fp' initialconnections='1' maxconnections='2'><server address=''/>"
        + "<connection kind='fame'/><single name='RO' database='" + path + "'/></pool>";
    FameConnectionPoolFactory.createPool("fp", DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new org.xml.sax.InputSource(new StringReader(xml))).getDocumentElement());
    FameConnection pooled = FameConnectionPoolFactory.getConnectionSource("fp").getConnection();
    // Reading 4.5 here shows that the pooled connection opened the same file the direct connection
    // wrote.
    assertEquals(4.5, pooled.getTiqObjectCopy("RO", "SC1").getTiqValue().getDoubleValue(), 0);
    pooled.close();
    FameConnectionPoolFactory.destroyPool("fp");
  }
}
