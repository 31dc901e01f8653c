/*
 * Runs the same write sequence through a plain pool and through a caching pool on one
 * FrdbStandInServer. The sequence creates a two-year series, rolls back a change to its second
 * value and commits a change to its first. A third pool, reader, reads each series back, so the
 * check does not depend on what the writing pool may have cached. Each writing pool is destroyed
 * before the next one is made.
 */
package com.telsalio.timeiq.enterprise.connections;

import static org.junit.Assert.assertEquals;

import com.telsalio.timeiq.RegularSeries;
import com.telsalio.timeiq.TiqObject;
import com.telsalio.timeiq.TiqObserved;
import com.telsalio.timeiq.dates.DateHelper;
import com.telsalio.timeiq.dates.IndexValueRange;
import com.telsalio.timeiq.dates.RegularCalendar;
import com.telsalio.timeiq.enterprise.persistence.frdb.FrdbStandInServer;
import com.telsalio.timeiq.persistence.DataStore;
import com.telsalio.timeiq.testsupport.NativeLicence;

import org.junit.Test;

/**
 * Writing through the writable store of a pool, plain and with a cache, on the frdb stand-in.
 */
public class WritablePoolTest {

  @Test(timeout = 20000)
  public void transactionsThroughPlainAndCachingPools() throws Exception {
    NativeLicence.pass();
    FrdbStandInServer server = new FrdbStandInServer(0, "TESTDB").start();
    String service = FameConnectionPoolTest.service(server.getPort());
    long y2001 = DateHelper.ymdToIndex(2001, 1, 1), y2002 = DateHelper.ymdToIndex(2002, 1, 1);
    FameConnectionPoolFactory.createPool("reader", FameConnectionPoolTest.pool("reader", "", service));
    // The pool name is also the series name, so the two runs write separate objects.
    for (String name : new String[] {"plain", "cached"}) {
      FameConnectionPoolFactory.createPool(name,
          FameConnectionPoolTest.pool(name, name.equals("cached") ? "cachesize='10'" : "", service));
      FameConnection c = FameConnectionPoolFactory.getConnectionSource(name).getConnection();
      DataStore store = c.getDataStore("TEST");
      c.begin();
      store.createObject(name, new RegularSeries(new IndexValueRange(RegularCalendar.ANNUAL, y2001, y2002),
          new double[] {1, 2}, new byte[2], TiqObserved.AVERAGED, RegularCalendar.DAILY));
      c.commit();
      c.begin();
      store.setObservation(name, y2002, 9.0);
      c.rollback();
      c.begin();
      store.setObservation(name, y2001, 5.0);
      c.commit();
      c.close();
      // read back through a connection of another pool
      FameConnection other = FameConnectionPoolFactory.getConnectionSource("reader").getConnection();
      TiqObject read = other.getTiqObjectCopy("TEST", name);
      // 5.0 shows the committed change, and 2.0 shows that the rolled-back 9.0 never reached the
      // server.
      assertEquals(5.0, read.getObservation(y2001).getDoubleValue(), 0);
      assertEquals(2.0, read.getObservation(y2002).getDoubleValue(), 0);
      other.close();
      FameConnectionPoolFactory.destroyPool(name);
    }
    FameConnectionPoolFactory.destroyPool("reader");
    server.close();
  }
}
