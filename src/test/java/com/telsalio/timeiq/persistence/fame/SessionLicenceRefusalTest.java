package com.telsalio.timeiq.persistence.fame;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.telsalio.timeiq.UnlicensedProductUchkException;
import com.telsalio.timeiq.persistence.Connection;
import com.telsalio.timeiq.persistence.Server;

import java.io.File;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Without NativeLicence, a local connection through Session is refused by the licence check
 * before any database is made. Runs in a JVM of its own, so Cfmini starts unmarked.
 */
public class SessionLicenceRefusalTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void localConnectionIsRefusedAndCreatesNothing() throws Exception {
    File db = new File(folder.getRoot(), "new.db");
    Properties kind = new Properties();
    kind.setProperty("kind", "fame");
    Properties mode = new Properties();
    mode.setProperty("mode", "CREATE");
    try {
      Connection c = Server.getInstance().getSession().createConnection("", null, null, kind);
      c.getDataStore(db.getPath(), mode);
      fail("licence accepted");
    } catch (UnlicensedProductUchkException e) {
      // refused by the licence check
    }
    assertFalse(db.exists());
  }
}
